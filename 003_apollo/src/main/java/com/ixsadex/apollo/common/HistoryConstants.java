package com.ixsadex.apollo.common;

public class HistoryConstants
{

  // History Constants
  public static final String ZK_HISTORY_PATH = "/history";

  public static final String ZK_SERVICE_PARAM = "service";

  /**
   * The {service} placeholder is named by ZK_SERVICE_PARAM; the two must stay in sync.
   */
  public static final String ZK_ITEM_HISTORY_PATH = ZK_HISTORY_PATH + "/{service}/items";

  public static final int HISTORY_LENGTH = 50; // maximum number of history items to keep

  public static final String SERVICE_NAME = "history"; // API name for resource
}
