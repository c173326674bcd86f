package com.ixsadex.connectors.db;

/**
 * Visits the items of a crawl db table in key order, from the start key (or the first key), at
 * most rows items (10 unless set).
 */
public abstract class DbVisitor {
  private String startKey;
  private int rows = 10;

  public abstract void visit(String key, Object value);

  public void setStartKey(String startKey) {
    this.startKey = startKey;
  }

  public String getStartKey() {
    return startKey;
  }

  public void setRows(int rows) {
    this.rows = rows;
  }

  public int getRows() {
    return rows;
  }
}
