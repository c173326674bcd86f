/*
 * Declares saving a message, and loading or deleting one by its id and type, with each failure
 * raised as MessageException.
 */
package com.ixsadex.apollo.messaging.store;

import com.ixsadex.apollo.common.models.Message;
import com.ixsadex.apollo.common.models.MessageException;

/**
 * Stores, loads and deletes messages.
 */
public interface MessageStore {
  void save(Message msg) throws MessageException;

  Message load(String id, String type) throws MessageException;

  void delete(String id, String type) throws MessageException;
}
