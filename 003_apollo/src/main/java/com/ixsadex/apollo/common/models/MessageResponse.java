/*
 * Collects a send's outcome piece by piece: the add methods append receipts, scheduled records
 * scheduled ids, and removed records removed ids. The error and rate-limit setters record the last
 * failure. The no-argument constructor and the getter and setter pairs let Jackson rebuild it, and
 * the getters hand out the live collections.
 */
package com.ixsadex.apollo.common.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The outcome of a send: one receipt per delivered message, the scheduled and removed message ids,
 * and the last error code and message (0 and null when all went well).
 */
public class MessageResponse {
  private List<Receipt> receipts = new ArrayList<>();
  /**
   * Insertion-ordered; scheduling the same id again replaces its info but keeps its first
   * position.
   */
  private Map<String, Map<String, Object>> scheduled = new LinkedHashMap<>();
  private List<String> removed = new ArrayList<>();
  /**
   * Stays 0 unless the setter changes it; nothing here ties it to the receipts.
   */
  private int errorCode;
  private String errorMessage;
  private boolean rateLimited;

  public MessageResponse() {
  }

  public void add(String id, Date date, String source, Map<String, Object> info) {
    receipts.add(new Receipt(id, date, source, info));
  }

  public void add(List<Receipt> receipts) {
    this.receipts.addAll(receipts);
  }

  public void scheduled(String id, Map<String, Object> info) {
    scheduled.put(id, info);
  }

  /**
   * Appends in array order and keeps duplicates; the array must not be null, since Arrays.asList
   * would throw.
   */
  public void removed(String[] ids) {
    removed.addAll(Arrays.asList(ids));
  }

  public List<Receipt> getReceipts() {
    return receipts;
  }

  public void setReceipts(List<Receipt> receipts) {
    this.receipts = receipts;
  }

  public Map<String, Map<String, Object>> getScheduled() {
    return scheduled;
  }

  public void setScheduled(Map<String, Map<String, Object>> scheduled) {
    this.scheduled = scheduled;
  }

  public List<String> getRemoved() {
    return removed;
  }

  public void setRemoved(List<String> removed) {
    this.removed = removed;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public void setErrorCode(int errorCode) {
    this.errorCode = errorCode;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  public boolean isRateLimited() {
    return rateLimited;
  }

  public void setRateLimited(boolean rateLimited) {
    this.rateLimited = rateLimited;
  }

  /**
   * What one message service reported for one delivered message.
   */
  public static class Receipt {
    public String id;
    public Date date;
    public String source;
    public Map<String, Object> info;

    public Receipt() {
    }

    public Receipt(String id, Date date, String source, Map<String, Object> info) {
      this.id = id;
      this.date = date;
      this.source = source;
      this.info = info;
    }
  }
}
