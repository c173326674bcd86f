package com.ixsadex.apollo.common.jackson;

import com.google.common.base.Optional;
import com.ixsadex.apollo.common.util.ClassFinder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.Version;
import org.codehaus.jackson.annotate.JsonTypeName;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.module.SimpleModule;

/**
 * Makes the ObjectMapper all services and clients share: it writes Guava Optionals as their value
 * (or null) and knows every @JsonTypeName class under com.ixsadex on the class path, so
 * polymorphic configurations (message service and stage configs) read by their "type".
 */
public class ObjectMapperFactory {
  private static volatile Class<?>[] subtypes;

  public static ObjectMapper create() {
    ObjectMapper mapper = new ObjectMapper();
    SimpleModule module = new SimpleModule("apollo", new Version(1, 0, 0, null));
    module.addSerializer(Optional.class, new JsonSerializer<Optional>() {
      @Override
      public void serialize(Optional value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        if (value.isPresent()) {
          provider.defaultSerializeValue(value.get(), jgen);
        } else {
          jgen.writeNull();
        }
      }
    });
    mapper.registerModule(module);
    mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    mapper.registerSubtypes(getSubtypes());
    return mapper;
  }

  private static Class<?>[] getSubtypes() {
    if (subtypes == null) {
      List<Class<?>> found = new ArrayList<>();
      for (Class<?> cls : ClassFinder.find("com.ixsadex")) {
        if (cls.isAnnotationPresent(JsonTypeName.class)) {
          found.add(cls);
        }
      }
      subtypes = found.toArray(new Class<?>[found.size()]);
    }
    return subtypes;
  }
}
