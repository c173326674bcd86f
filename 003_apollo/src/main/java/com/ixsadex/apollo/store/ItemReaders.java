/*
 * Adapts a Jackson ObjectMapper into an ItemReader that parses each stored byte array as JSON of
 * the given class.
 */
package com.ixsadex.apollo.store;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;

public class ItemReaders {

  public static <T> ItemReader<T> newJacksonReader(final ObjectMapper mapper, final Class<T> cls) {
    return new ItemReader<T>() {
      @Override
      public T read(byte[] data) throws IOException {
        return mapper.readValue(data, cls);
      }
    };
  }
}
