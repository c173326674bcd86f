/*
 * Stores items of one type in ZooKeeper, each in the node zkPath/key, converting node data with
 * the given reader and writer. init creates the base path if needed. listItems returns the sorted
 * child names, getItem reads one node together with its version, and getItems reads every listed
 * key. putItem updates a node, or creates it when absent, and deleteItem removes one. Failures
 * become 500 RESTErrors, except in getItems and putItem, which throw unchecked exceptions.
 */
package com.ixsadex.apollo.component;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.google.common.base.Throwables;
import com.ixsadex.apollo.common.error.Errors;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.store.ItemReader;
import com.ixsadex.apollo.store.ItemWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.ws.rs.core.Response;

import org.apache.curator.framework.CuratorFramework;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.data.Stat;

/**
 * Items kept in ZooKeeper, one node per key under zkPath, written and read by the given writer
 * and reader.
 */
public class ItemStore<T> implements ItemReadStore<T> {
  private final String zkPath;
  private final ItemReader<T> reader;
  private final ItemWriter<T> writer;
  /**
   * The timer name joins class, path and "writes" with dots, for example ItemStore's full class
   * name followed by "./index-stages.writes".
   */
  private final Timer writes;
  /**
   * This field is not final because init replaces the client.
   */
  private CuratorFramework curator;

  public ItemStore(CuratorComponent curatorComponent, MetricRegistry metrics, String zkPath,
                   ItemReader<T> reader, ItemWriter<T> writer) {
    this.curator = curatorComponent.get();
    this.zkPath = zkPath;
    this.reader = reader;
    this.writer = writer;
    this.writes = metrics.timer(MetricRegistry.name(ItemStore.class, zkPath, "writes"));
  }

  /**
   * Makes sure the path exists.
   */
  public void init(CuratorComponent curatorComponent) throws RESTError {
    // init swaps in the client of the component passed here, replacing the one set by the
    // constructor.
    this.curator = curatorComponent.get();
    try {
      // Another process can create the path between this check and the create, so
      // NodeExistsException below is ignored.
      if (curator.checkExists().forPath(zkPath) == null) {
        curator.create().creatingParentsIfNeeded().forPath(zkPath);
      }
    } catch (KeeperException.NodeExistsException e) {
      // made meanwhile
    } catch (Exception e) {
      throw error(e);
    }
  }

  @Override
  public List<String> listItems() throws RESTError {
    try {
      // The child names are copied into a new list before sorting. Sorting is by string, so "a10"
      // comes before "a2".
      List<String> keys = new ArrayList<>(curator.getChildren().forPath(zkPath));
      Collections.sort(keys);
      return keys;
    } catch (KeeperException.NoNodeException e) {
      // A missing base path means there are no items, not an error.
      return new ArrayList<>();
    } catch (Exception e) {
      throw error(e);
    }
  }

  /**
   * The item under key, or null if there is none.
   */
  @Override
  public ItemAndVersion<T> getItem(String key) throws RESTError {
    try {
      // getData fills this Stat, and its version is returned with the item.
      Stat stat = new Stat();
      byte[] data = curator.getData().storingStatIn(stat).forPath(path(key));
      return new ItemAndVersion<>(reader.read(data), stat.getVersion());
    } catch (KeeperException.NoNodeException e) {
      return null;
    } catch (Exception e) {
      throw error(e);
    }
  }

  @Override
  public List<T> getItems() {
    List<T> items = new ArrayList<>();
    try {
      for (String key : listItems()) {
        ItemAndVersion<T> item = getItem(key);
        // A key deleted between listing and reading gives null and is skipped.
        if (item != null) {
          items.add(item.get());
        }
      }
    } catch (RESTError e) {
      // Throws the RESTError's cause when it has one, because getItems declares no checked
      // exception. Throwables.propagate wraps checked exceptions in a RuntimeException.
      throw Throwables.propagate(e.getCause() != null ? e.getCause() : e);
    }
    return items;
  }

  /**
   * Creates or replaces the item under key. Failures are unchecked (callers that declare only
   * Exception call it too).
   */
  public void putItem(String key, T item) {
    // The timer covers both serialising the item and writing it to ZooKeeper.
    try (Timer.Context ignored = writes.time()) {
      byte[] data = writer.write(item);
      try {
        // setData is tried first. Only when the node is absent is it created, together with the
        // base path if that is missing too.
        curator.setData().forPath(path(key), data);
      } catch (KeeperException.NoNodeException e) {
        curator.create().creatingParentsIfNeeded().forPath(path(key), data);
      }
    } catch (Exception e) {
      throw Throwables.propagate(e);
    }
  }

  /**
   * Removes the item under key; false if there was none.
   */
  public boolean deleteItem(String key) throws RESTError {
    try {
      // No version is given, so the node is removed whatever its current version.
      curator.delete().forPath(path(key));
      return true;
    } catch (KeeperException.NoNodeException e) {
      return false;
    } catch (Exception e) {
      throw error(e);
    }
  }

  private String path(String key) {
    // The key is used as it stands, so a key containing "/" names a deeper node.
    return zkPath + "/" + key;
  }

  private static RESTError error(Exception e) {
    return new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
  }
}
