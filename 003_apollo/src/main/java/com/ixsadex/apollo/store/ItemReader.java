package com.ixsadex.apollo.store;

import java.io.IOException;

/**
 * Turns the stored bytes of an item back into the item.
 */
public interface ItemReader<T> {
  T read(byte[] data) throws IOException;
}
