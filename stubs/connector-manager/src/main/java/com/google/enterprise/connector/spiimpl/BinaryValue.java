/*
 * A stand-in for the connector manager's BinaryValue (com.google.enterprise.connector.spiimpl), which no
 * registry serves: a document's binary content.
 */
package com.google.enterprise.connector.spiimpl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class BinaryValue {

  private final byte[] bytes;

  public BinaryValue(byte[] bytes) {
    this.bytes = bytes;
  }

  /** A new stream over the content on every call. */
  public InputStream getInputStream() {
    return new ByteArrayInputStream(bytes);
  }
}
