/*
 * Turns a configuration class into an ObjectType by reflection. processObject walks the class
 * hierarchy; for each annotated field, processField picks the schema type from the Java type and
 * recurses into arrays, collections and nested classes. The property's own annotation then sets
 * title, description, group, hints and default, and convert parses the default into the type's
 * value class. A default that does not parse as a number ends in a RESTError with status 500.
 */
package com.ixsadex.apollo.pipeline.schema;

import com.ixsadex.apollo.common.error.Errors;
import com.ixsadex.apollo.common.error.RESTError;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.ws.rs.core.Response;

/**
 * Builds the JSON schema of a class from its Annotations: each field carrying @SchemaProperty,
 * in this class and its superclasses, becomes a property.
 */
public class SchemaGenerator {

  public static ObjectType processObject(Class<?> cls) throws RESTError {
    ObjectType result = ObjectType.create();
    Annotations.Schema schema = cls.getAnnotation(Annotations.Schema.class);
    if (schema != null) {
      result.title = emptyToNull(schema.title());
      result.description = emptyToNull(schema.description());
    }
    List<Class<?>> hierarchy = new ArrayList<>();
    // Superclasses are put first, so their properties come before the subclass's in the
    // LinkedHashMap; the walk stops before Object.
    for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
      hierarchy.add(0, c);
    }
    for (Class<?> c : hierarchy) {
      for (Field field : c.getDeclaredFields()) {
        Annotations.SchemaProperty prop = field.getAnnotation(Annotations.SchemaProperty.class);
        if (prop == null || Modifier.isStatic(field.getModifiers())) {
          continue;
        }
        String name = prop.name().isEmpty() ? field.getName() : prop.name();
        SchemaType<?> type = processField(field, field.getType(), field.getGenericType());
        // These replace whatever processObject set from a nested class's @Schema, and set null
        // when the property leaves them empty.
        type.title = emptyToNull(prop.title());
        type.description = emptyToNull(prop.description());
        type.group = emptyToNull(prop.group());
        if (prop.hints().length > 0) {
          type.hints = Arrays.asList(prop.hints());
        }
        // Applied after processField, so this default replaces one from @StringProperty; e.g. "5"
        // on an int field becomes Long 5.
        if (!prop.defaultValue().isEmpty()) {
          type.defaultValue = convert(type, prop.defaultValue(), cls, name);
        }
        // A field of the same name met again, e.g. redeclared in a subclass, replaces the schema
        // but keeps the earlier position.
        result.withProperty(name, type);
        if (prop.required()) {
          result.withRequired(name);
        }
      }
    }
    return result;
  }

  private static SchemaType<?> processField(Field field, Class<?> cls, Type generic) throws RESTError {
    // Strings, chars and enums all map to a string schema; for an enum, allowedValues holds its
    // constant names in declaration order.
    if (cls == String.class || cls.isEnum() || cls == Character.class || cls == char.class) {
      StringType type = StringType.create();
      // field is null for array and collection items, so item schemas never take annotation
      // constraints.
      Annotations.StringProperty sp = field == null ? null : field.getAnnotation(Annotations.StringProperty.class);
      if (cls.isEnum()) {
        type.allowedValues = new ArrayList<>();
        for (Object constant : cls.getEnumConstants()) {
          type.allowedValues.add(((Enum<?>) constant).name());
        }
      }
      if (sp != null) {
        // Given allowed values replace the enum's constant names rather than adding to them.
        if (sp.allowedValues().length > 0) {
          type.allowedValues = Arrays.asList(sp.allowedValues());
        }
        if (!sp.defaultValue().isEmpty()) {
          type.defaultValue = sp.defaultValue();
        }
        // -1 is the annotation's unset marker, so 0 is a real bound.
        if (sp.minLength() >= 0) {
          type.minLength = sp.minLength();
        }
        if (sp.maxLength() >= 0) {
          type.maxLength = sp.maxLength();
        }
      }
      return type;
    }
    if (cls == Integer.class || cls == int.class || cls == Long.class || cls == long.class
        || cls == Short.class || cls == short.class || cls == Byte.class || cls == byte.class
        || cls == BigInteger.class) {
      IntegerType type = IntegerType.create();
      Annotations.IntegerProperty ip = field == null ? null : field.getAnnotation(Annotations.IntegerProperty.class);
      // Long.MIN_VALUE marks an unset minimum, so it cannot itself be set as a bound.
      if (ip != null && ip.minimum() != Long.MIN_VALUE) {
        type.minimum = ip.minimum();
      }
      return type;
    }
    if (cls == Double.class || cls == double.class || cls == Float.class || cls == float.class
        || cls == BigDecimal.class) {
      NumberType type = new NumberType();
      Annotations.NumberProperty np = field == null ? null : field.getAnnotation(Annotations.NumberProperty.class);
      if (np != null && np.minimum() != -Double.MAX_VALUE) {
        type.minimum = np.minimum();
      }
      return type;
    }
    if (cls == Boolean.class || cls == boolean.class) {
      return BooleanType.create();
    }
    if (Collection.class.isAssignableFrom(cls) || cls.isArray()) {
      ArrayType type = new ArrayType();
      Annotations.ArrayProperty ap = field == null ? null : field.getAnnotation(Annotations.ArrayProperty.class);
      if (ap != null && ap.minItems() >= 0) {
        type.minItems = ap.minItems();
      }
      // An int[] field yields integer items; a Collection's items come from its first type
      // argument only when that is a plain class, so a raw List, List<?> or List<List<String>>
      // leaves items null.
      if (cls.isArray()) {
        type.items = processField(null, cls.getComponentType(), cls.getComponentType());
      } else if (generic instanceof ParameterizedType
          && ((ParameterizedType) generic).getActualTypeArguments()[0] instanceof Class) {
        Class<?> item = (Class<?>) ((ParameterizedType) generic).getActualTypeArguments()[0];
        type.items = processField(null, item, item);
      }
      return type;
    }
    // Other JDK classes, e.g. java.util.Date or Map, become an object schema with no properties
    // instead of being reflected on.
    if (cls.getName().startsWith("java.")) {
      return ObjectType.create();
    }
    return processObject(cls);
  }

  /**
   * Parses an annotation default into the value class the schema type expects; string, array and
   * object types keep the text unchanged.
   */
  private static Object convert(SchemaType<?> type, String value, Class<?> cls, String name) throws RESTError {
    try {
      if (type instanceof IntegerType) {
        return Long.valueOf(value);
      } else if (type instanceof NumberType) {
        return Double.valueOf(value);
      } else if (type instanceof BooleanType) {
        // Boolean.valueOf does not throw: any text other than "true", in any case, gives false.
        return Boolean.valueOf(value);
      }
      return value;
    } catch (NumberFormatException e) {
      throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General,
          "Bad default value '" + value + "' of " + cls.getName() + "." + name);
    }
  }

  /**
   * Maps an unset annotation attribute to null so that SchemaType's NON_NULL serialization leaves
   * the keyword out.
   */
  private static String emptyToNull(String s) {
    return s == null || s.isEmpty() ? null : s;
  }
}
