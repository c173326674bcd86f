/*
 * Shared string constants for the processor service: charset and delimiter values, pipeline stage
 * ids, XML tag and meta attribute names, and log and termination messages. Templates containing
 * {0} take a single argument through java.text.MessageFormat-style substitution.
 */
package com.melralix.processor.service;

public class Constants {

  // charset
  public static final String UTF8 = "UTF-8";

  // string delimiter
  public static final String DELIMITER_COMMA = ",";
  /**
   * Used by ExternalStageProcessor to join a program's arguments into one string when it looks for
   * a related process after a timeout.
   */
  public static final String DELIMITER_SPACE = " ";

  /**
   * Application logger name.
   */
  public static final String APP_LOGGER_NAME = "melralix.processor";

  // pipeline stages processor ids
  public static final String PROCESSOR_STAGE_EXTERNALPROGRAMPROCESSOR = "ExternalProgramProcessor";
  public static final String PROCESSOR_STAGE_XSLTTRANSFOMER = "XSLTTransformer";
  public static final String PROCESSOR_STAGE_XMLCOMBINATOR = "XmlCombinator";
  public static final String STR_NAME = "name";

  // XML TAG
  public static final String XML_TAG_MATADATAFILE = "MetadataFile";
  public static final String XML_TAG_DOC = "doc";
  public static final String XML_TAG_META = "meta";

  public static final String META_ACTION = "action";
  public static final String META_GOOGLE_FEEDID = "google:feedid";
  public static final String META_CONTENT = "content";
  public static final String META_PROCESSINGMESSAGE = "processingMessage";

  public static final String MSG_NOSTAGEPIPELINE = "There is no stage pipeline in the configuration. Melralix Processor is terminated.";
  // {0} - list of all supported processors
  public static final String MSG_ALLPIPELINESNOTDEFINED = "All supported pipelines ({0}) are not defined in the configuration. Melralix Processor is terminated.";

  /**
   * Each of these three takes the job service name as {0}; the escaped quotes print it in double
   * quotes, e.g. Allocated the "A" job service.
   */
  public static final String LOGGING_ALLOCATEJOBSERVICE = "Allocated the \"{0}\" job service";
  public static final String LOGGING_STARTJOBSERVICE = "Start executing the \"{0}\" job service";
  public static final String LOGGING_REMOVEJOBSERVICE = "Removed the \"{0}\" job service";

  public static final String LOGGING_GETJOB = "Getting a job from the job queue ...";
  /**
   * {0} is the job service name, as in the templates above.
   */
  public static final String LOGGING_NOJOB = "There is no more job in the job queue. The \"{0}\" job service will be removed from the pool.";
  public static final String LOGGING_SUBMITJOB = "Submitting the \"{0}\" job for processing";
  public static final String LOGGING_PROCESS_JOB_UNKNOWNEXCEPTION = "Unknown exception! The \"{0}\" could not be processed.";

  /**
   * {0} is the file path in both templates.
   */
  public static final String LOGGING_FILE_NOTFOUND = "File \"{0}\" not found.";
  public static final String LOGGING_INPUT_FILE_NOTFOUND = "Input file \"{0}\" not found.";

}
