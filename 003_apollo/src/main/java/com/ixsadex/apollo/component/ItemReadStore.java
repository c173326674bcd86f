package com.ixsadex.apollo.component;

import com.ixsadex.apollo.common.error.RESTError;

import java.util.List;

/**
 * Reads items kept under one ZooKeeper path, by key.
 */
public interface ItemReadStore<T> {

  List<String> listItems() throws RESTError;

  ItemAndVersion<T> getItem(String key) throws RESTError;

  List<T> getItems();

  /**
   * An item with the ZooKeeper version of its node.
   */
  class ItemAndVersion<T> {
    private final T item;
    private final int version;

    public ItemAndVersion(T item, int version) {
      this.item = item;
      this.version = version;
    }

    public T get() {
      return item;
    }

    public int getVersion() {
      return version;
    }
  }
}
