package com.ixsadex.apollo.store;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;

public class ItemWriters {

  /**
   * Writes items as JSON of their own class; a polymorphic base class (cls) adds the type name.
   */
  public static <T> ItemWriter<T> newJacksonWriter(final ObjectMapper mapper, final Class<T> cls) {
    return new ItemWriter<T>() {
      @Override
      public byte[] write(T item) throws IOException {
        return mapper.writeValueAsBytes(cls.cast(item));
      }
    };
  }
}
