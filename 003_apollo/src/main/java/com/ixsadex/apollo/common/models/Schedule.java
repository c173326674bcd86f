package com.ixsadex.apollo.common.models;

import java.util.Date;

/**
 * A call to be made at a given time, kept by the scheduler service under its id, with the type and
 * id of whoever created it.
 */
public class Schedule {
  public String id;
  public Date startTime;
  public CallParams callParams;
  public String creatorId;
  public String creatorType;

  public Schedule() {
  }
}
