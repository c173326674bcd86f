package com.ixsadex.apollo.common;

@SuppressWarnings("javadoc")
public class MessagingConstants
{

  public static final String NAME = "messaging";

  public static final String PATH = "/messaging";

  /**
   * Configuration key names, not values; the defaults follow them.
   */
  public static final String RATE_LIMIT = "com.ixsadex.apollo.messaging.rateLimit";

  public static final Integer DEFAULT_RATE_LIMIT = -1; // <0 means do not limit message rate

  public static final String MESSAGE_ID = "Message-ID";

  public static final String STORE_ALL_MESSAGES = "com.ixsadex.apollo.messaging.store_all_messages";

  public static final Boolean DEFAULT_STORE_ALL_MESSAGES = true;

  // Log messages
  public static final String LOGGING_MSG_TYPE = "log"; // type name for log message service
  
  /**
   * This is lowercase "info", while SystemClientResource.testLogging defaults to uppercase "INFO".
   */
  public static final String DEFAULT_LOG_LEVEL = "info"; // the default log level for a log message

  public static final String LOG_LEVEL_KEY = "level"; // key for retrieving the log level from the message, if present

  public static final String LOGGED_KEY = "logged"; // whether message has already been logged

  // SMTP messages
  public static final String SMTP_MSG_TYPE = "smtp"; // type name for smtp message service

  /**
   * These hold config key names only; no credentials are stored here.
   */
  public static final String SMTP_USERNAME = "smtp.username"; // config name for smtp username

  public static final String SMTP_PASSWORD = "smtp.password"; // config name for smtp password

  public static final String DEFAULT_SMTP_SERVER = "localhost";

  /**
   * Ports are kept as strings: 25 for plain SMTP and 465 for SMTP over SSL.
   */
  public static final String DEFAULT_SMTP_PORT = "25";

  public static final String DEFAULT_SMTP_SSL_PORT = "465";

  // Slack messages
  public static final String SLACK_MSG_TYPE = "slack";
  
  /**
   * Kept as the string "false", not a boolean.
   */
  public static final String DEFAULT_SLACK_USE_PROXY = "false";

  public static final String DEFAULT_SLACK_ERROR_CHANNEL = "slack_bot_errors";

  /**
   * Key names read from or written to a Slack message and its reply.
   */
  public static final String SLACK_ACKED = "acked";
  
  public static final String SLACK_REPLY_OK = "isOk";
  
  public static final String SLACK_REPLY_TIMESTAMP = "timestamp";

  public static final String SLACK_REPLY_TO = "replyTo";

  // Collection name where messages will be stored
  public static final String MESSAGE_COLLECTION_NAME = "com.ixsadex.apollo.messaging.collectionName";

  /**
   * Collection used when MESSAGE_COLLECTION_NAME is not configured.
   */
  public static final String DEFAULT_MESSAGE_COLLECTION_NAME = "system_messages";

  // List of Apollo-specific messaging errors

  public static final int NO_ERROR = 0; // Default value for no error

  /**
   * Error codes are consecutive integers from 0 (NO_ERROR) to 5. Each must stay distinct, so a new
   * code takes the next unused value.
   */
  public static final int UNSUPPORTED_TYPE = 1; // Destination type is not supported by messaging service

  public static final int SEND_FAILURE = 2; // Unknown error occurred during send

  public static final int SLACK_INVALID_CHANNEL_NAME = 3; // Channel name provided is invalid

  public static final int INCOMPLETE_SEND = 4; // At least one, but not all channels were successfully sent to
  
  public static final int UNSUPPORTED_LOGGING_LEVEL = 5; // Logging level is not supported by logging driver

}
