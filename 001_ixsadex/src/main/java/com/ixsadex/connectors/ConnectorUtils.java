package com.ixsadex.connectors;

import com.ixsadex.common.models.DataSource;

import java.io.File;

/**
 * Helpers for connectors.
 */
public class ConnectorUtils {
  /**
   * The path as a file; a relative path counts from the working folder.
   */
  public static File resolveRelativePath(String path) {
    File f = new File(path);
    return f.isAbsolute() ? f : new File(System.getProperty("user.dir"), path).getAbsoluteFile();
  }

  /**
   * The log line of a document that failed.
   */
  public static String msgDocFailed(String collection, DataSource ds, String url, String msg) {
    return "Failed document: collection=" + collection + ", ds=" + (ds == null ? null : ds.getId()) + ", url=" + url + ": " + msg;
  }
}
