/*
 * Shared base for a processing stage driven by a StageProcessorConfig and its ParamConfig list.
 * process runs the stage only when the config is active and the stage is not marked as already
 * processed. It checks that the input files exist, delegates to the subclass's processStage, then
 * checks the output files and registers media-service outputs on the job. The ParamConfig list is
 * also turned into command-line style argument lists, input file paths and output file paths,
 * filtered by parameter type, by whether a parameter is required for success, and in
 * getParamContents by media type. updateProcessingStatus builds a bitmask from the output
 * parameters and sets the processed status that process later reads.
 */
package com.melralix.processor.service;

import com.melralix.common.conf.ParamConfig;
import com.melralix.common.conf.ParamConfig.ParamType;
import com.melralix.common.conf.StageProcessorConfig;
import com.melralix.processor.domain.JobInfo;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public abstract class StageProcessorBase implements StageProcessor {

    /**
     * Stage outcome stored on the job. process sets START on entry; the base class itself sets
     * SUCCESS only for reused stages, FAILURE for missing inputs or missing required outputs, and
     * SKIP for inactive stages.
     */
    public enum StageProcessStatus { SUCCESS, FAILURE, SKIP, START };

    /**
     * Media type names compared case-insensitively with ParamConfig.getMediaType to sort outputs
     * into thumbnail, preview and metadata.
     */
    private static final String MEDIASERVICE_METATYPE_THUMBNAIL = "thumbnail";
    private static final String MEDIASERVICE_METATYPE_PREVIEW = "preview";
    private static final String MEDIASERVICE_METATYPE_METADATA = "metadata";

    /**
     * Bit flags OR-ed into the processing status. Thumbnail and preview each have a plain bit plus
     * processed and not-processed bits, while metadata has only its plain bit. getParamContents
     * tests only the plain bits 0x1, 0x8 and 0x40.
     */
    public static final int PROCESSING_STATUS_THUMBNAIL = 0x1; // 0001
    public static final int PROCESSING_STATUS_THUMBNAIL_PROCESSED = 0x2; // 0010
    public static final int PROCESSING_STATUS_THUMBNAIL_NOTPROCESSED = 0x4; // 0100
    public static final int PROCESSING_STATUS_PREVIEW = 0x8; // 1000
    public static final int PROCESSING_STATUS_PREVIEW_PROCESSED = 0x10;
    public static final int PROCESSING_STATUS_PREVIEW_NOTPROCESSED = 0x20;
    public static final int PROCESSING_STATUS_METADATA = 0x40;

    private final StageProcessorConfig _config;
    /**
     * Read once from the config at construction; every parameter-list helper below returns null
     * when this is null or empty.
     */
    private final ParamConfig[] _paramConfigs;

    /**
     * Filled by updateProcessingStatus; bits are only ever added, so flags set by earlier calls
     * remain.
     */
    private int _processingStatus = 0;
    /**
     * Starts as UNSPECIFIED, which process treats like NOTPROCESSED, so the stage runs unless
     * ISPROCESSED has been set.
     */
    private ProcessedStatus _processedStatus = ProcessedStatus.UNSPECIFIED;
    private String _error = null;
    private String _outputString = null;

    /**
     * The logger category includes the name of the thread that constructed the processor, not that
     * of the thread later calling process.
     */
    protected Logger _logger = Logger.getLogger("melralix.processor." + Thread.currentThread().getName());

    public StageProcessorBase(StageProcessorConfig config) {

        _config = config;
        _paramConfigs = config.getParamConfigs();
    }

    public String getName() {
        return _config.getName();
    }

    public long getMaxProcessWaiting() {

        // Multiplies the configured value by 1000, so 30 becomes 30000; the 1000L literal makes
        // the multiplication use long arithmetic.
        return (1000L * _config.getMaxProcessWaiting());
    }

    public boolean isUseTempInputDirectory() {

        return _config.isUseTempInputDirectory();
    }

    protected StageProcessorConfig getConfig() {

        return _config;
    }

    @Override
    public String getError() {

        return (_error);
    }

    @Override
    public void setError(String error) {

        _error = error;
    }

    @Override
    public String getOutputString() {

        return (_outputString);
    }

    @Override
    public void setOutputString(String outputString) {

        _outputString = outputString;
    }

    public void process(JobInfo job) {

        // Get the implementation specific information.
        // The processing status can be successful, failure, or skipped.

        StageProcessorConfig config = getConfig();
        if (config.isActive()) {
            // Start the processing of the stage
            job.setStageProcessStatus(StageProcessStatus.START);
            // Error and output text are cleared to empty strings on each run, so values from a
            // previous job don't carry over.
            setError("");
            setOutputString("");

            _logger.info(MessageFormat.format("Start processing the \"{0}\" stage", config.getName()));

            // A stage marked ISPROCESSED by updateProcessingStatus is not run again; the else
            // branch reuses the earlier results instead.
            if ((_processedStatus == ProcessedStatus.NOTPROCESSED) ||
                (_processedStatus == ProcessedStatus.UNSPECIFIED)) {

                // When inputs are missing, isValidStatus has already set FAILURE, so processStage
                // and postProcessStage are skipped and the failure branch below logs it.
                if (isValidStatus(job)) {

                    // Defer to the processor specific implementation
                    processStage(job, config);

                    // Do the post processing and update the status.
                    postProcessStage(job, config);
                }

                // The outcome is whatever processStage set, possibly overridden to FAILURE by
                // postProcessStage; if it is still START, none of these branches logs.
                if (job.getStageProcessStatus() == StageProcessStatus.SUCCESS) {
                    _logger.info(MessageFormat.format("Successfully processing the \"{0}\" stage.", config.getName()));
                } else if (job.getStageProcessStatus() == StageProcessStatus.FAILURE) {
                    String msg = MessageFormat.format("Failed to process the \"{0}\" stage.", config.getName());
                    _logger.error(msg);
                    // The failure message is added to the job's status notifications only when the
                    // job asks for them.
                    if (job.isStatusNotified())
                        job.addStatusNotification(msg);
                } else if (job.getStageProcessStatus() == StageProcessStatus.SKIP) {
                    _logger.info(MessageFormat.format("Skipping the \"{0}\" stage.", config.getName()));
                }
            } else {

                // Marks the job as reusing previous output and counts the stage as successful
                // without calling processStage.
                job.setReused(true);
                job.setStageProcessStatus(StageProcessStatus.SUCCESS);

                _logger.info(MessageFormat.format("The \"{0}\" stage was successfuly processed in a previous processing.", config.getName()));
            }
        } else {

            _logger.info(MessageFormat.format("Skipping the inactive \"{0}\" stage ", config.getName()));
            job.setStageProcessStatus(StageProcessStatus.SKIP);
        }
    }

    /**
     * Returns the toString form of parameters of the given type, filtered by the requirement
     * selector and by media type, with empty and duplicate strings dropped. The result is null
     * when no parameters are configured, and otherwise may be an empty array.
     */
    public String[] getParamContents(ParamType type, int existingType, int processingStatus) {

        String[] params = null;

        if ((_paramConfigs != null) && (_paramConfigs.length != 0)) {

            List<String> lst = new ArrayList<String>();
            for (ParamConfig paramConfig : _paramConfigs) {

                if ((paramConfig.getType() == type)) {

                    // Requirement selector: DONTCHECK keeps every parameter, EXISTED keeps only
                    // those required for success, NOTEXISTED keeps only those not required, and
                    // any other value keeps none.
                    if ( existingType == ParamConfig.PARAM_REQUIRE_DONTCHECK ) {
                        // Grab them all, regardless of the the required
                        // status.
                    } else if ((existingType == ParamConfig.PARAM_REQUIRE_EXISTED) &&
                               (!paramConfig.isRequiredForSuccess())) {
                        // just the required
                        continue;
                    } else if ((existingType == ParamConfig.PARAM_REQUIRE_NOTEXISTED)&&
                               (paramConfig.isRequiredForSuccess())) {
                        // just the non-required
                        continue;
                    } else if ((existingType != ParamConfig.PARAM_REQUIRE_EXISTED) && (existingType != ParamConfig.PARAM_REQUIRE_NOTEXISTED)) {
                        // unknown selector matches nothing
                        continue;
                    }

                    String mediaType = paramConfig.getMediaType();
                    // A processingStatus of 0 disables the media filter; otherwise a parameter
                    // passes when the plain bit for its media type is set. For example, 0x41
                    // selects thumbnail and metadata parameters but not preview ones, and a value
                    // holding only processed or not-processed bits, such as 0x2, selects nothing.
                    if ( processingStatus == 0 ||
                         ((processingStatus & PROCESSING_STATUS_THUMBNAIL) == PROCESSING_STATUS_THUMBNAIL &&
                          mediaType.equalsIgnoreCase(MEDIASERVICE_METATYPE_THUMBNAIL)) ||
                         ((processingStatus & PROCESSING_STATUS_PREVIEW) == PROCESSING_STATUS_PREVIEW &&
                          mediaType.equalsIgnoreCase(MEDIASERVICE_METATYPE_PREVIEW)) ||
                         ((processingStatus & PROCESSING_STATUS_METADATA) == PROCESSING_STATUS_METADATA &&
                          mediaType.equalsIgnoreCase(MEDIASERVICE_METATYPE_METADATA)) ) {

                        String content = paramConfig.toString();
                        // The contains check keeps the first occurrence of a repeated string and
                        // preserves configuration order.
                        if (StringUtils.isNotEmpty(content) &&
                            !lst.contains(content))
                            lst.add(content);
                    }
                }
            } // end for

            params = lst.toArray(new String[lst.size()]);
        }

        return params;
    }

    /**
     * Builds arguments from all parameters regardless of type. A separator of exactly one space
     * gives one list element per parameter; any other separator joins everything into a single
     * element.
     */
    protected List<String> getParamsList( String srcPath,
                                          String destPath,
                                          String originalFile,
                                          boolean prefixed,
                                          boolean quoted ) {
        List<String> params = null;
        String separator = _config.getSeparator();
        if ( separator.equals(" ") )
            params = getParamsToList( srcPath, destPath, originalFile, prefixed, quoted );
        else
            params = getParamsToString( srcPath, destPath, originalFile, prefixed, quoted );

        return params;
    }

    /**
     * Original INPUT parameters resolve against srcPath with the original file name, and other
     * INPUT parameters resolve against destPath without it. OUTPUT parameters resolve against
     * destPath with the original file name, and any other type contributes its toString text.
     * Returns one element per parameter, or null when none are configured.
     */
    private List<String> getParamsToList( String srcPath,
                                          String destPath,
                                          String originalFile,
                                          boolean prefixed,
                                          boolean quoted ) {
        List<String> lst = null;
        if ((_paramConfigs != null) && (_paramConfigs.length != 0)) {

            lst = new ArrayList<String>();

            for (ParamConfig paramConfig : _paramConfigs) {
                if (paramConfig.getType() == ParamType.INPUT) {
                    if (paramConfig.isOriginal()) {
                        lst.add(paramConfig.constructPath(srcPath,
                                                          originalFile,
                                                          prefixed,
                                                          quoted));
                    } else {
                        lst.add(paramConfig.constructPath(destPath,
                                                          prefixed,
                                                          quoted));
                    }
                } else if (paramConfig.getType() == ParamType.OUTPUT) {
                    lst.add(paramConfig.constructPath(destPath,
                                                      originalFile,
                                                      prefixed,
                                                      quoted));
                } else {
                    lst.add(paramConfig.toString());
                }
            }
        }

        return (lst);
    }

    /**
     * Applies the same path rules as getParamsToList but joins the pieces with the configured
     * separator; pieces "a", "b" and "c" with separator "," give the one-element list ["a,b,c"].
     */
    private List<String> getParamsToString( String srcPath,
                                            String destPath,
                                            String originalFile,
                                            boolean prefixed,
                                            boolean quoted ) {
        List<String> lst = null;

        if ((_paramConfigs != null) && (_paramConfigs.length != 0)) {

            lst = new ArrayList<String>();
            StringBuilder sb = new StringBuilder();

            String separator = _config.getSeparator();

            for (ParamConfig paramConfig : _paramConfigs) {
                // The separator is added only once the builder holds text, so an empty first piece
                // leaves no separator before the next one.
                if (sb.length() > 0) {
                    sb.append(separator);
                }

                if (paramConfig.getType() == ParamType.INPUT) {
                    if (paramConfig.isOriginal()) {
                        sb.append(paramConfig.constructPath(srcPath,
                                                            originalFile,
                                                            prefixed,
                                                            quoted));
                    } else {
                        sb.append(paramConfig.constructPath(destPath,
                                                            prefixed,
                                                            quoted));
                    }
                } else if (paramConfig.getType() == ParamType.OUTPUT) {
                    sb.append(paramConfig.constructPath(destPath,
                                                        originalFile,
                                                        prefixed,
                                                        quoted));

                } else {
                    sb.append(paramConfig.toString());
                }
            }

            // If every piece is empty, the list stays empty rather than holding an empty string.
            if (sb.length() > 0) {
                lst.add(sb.toString());
            }
        }

        return (lst);
    }

    protected List<String> getParamFilesByType( ParamType type,
                                                String path,
                                                int existingType) {

        // Convenience overload that passes a null original file to constructPath.
        return getParamFilesByType( type, path, null, existingType );
    }

    protected List<String> getParamFilesByType( ParamType type,
                                                String path,
                                                String originalFile,
                                                int existingType) {
        List<String> files = null;

        if ((_paramConfigs != null) && (_paramConfigs.length != 0)) {

            files = new ArrayList<String>();

            for (ParamConfig paramConfig : _paramConfigs) {
                // ParamType.ALL matches every parameter; otherwise only parameters of exactly that
                // type are used, then filtered by the same requirement selector as
                // getParamContents.
                if (type == ParamType.ALL ||
                    (paramConfig.getType() == type)) {

                    if ( existingType == ParamConfig.PARAM_REQUIRE_DONTCHECK ) {
                        // Grab them all, regardless of the the required
                        // status.
                    } else if ((existingType == ParamConfig.PARAM_REQUIRE_EXISTED) &&
                               (!paramConfig.isRequiredForSuccess())) {
                        // just the required
                        continue;
                    } else if ((existingType == ParamConfig.PARAM_REQUIRE_NOTEXISTED)&&
                               (paramConfig.isRequiredForSuccess())) {
                        // just the non-required
                        continue;
                    } else if ((existingType != ParamConfig.PARAM_REQUIRE_EXISTED) && (existingType != ParamConfig.PARAM_REQUIRE_NOTEXISTED)) {
                        // unknown selector matches nothing
                        continue;
                    }

                    // Paths are built unprefixed and unquoted, giving plain file paths rather than
                    // command-line arguments.
                    files.add(paramConfig.constructPath(path, originalFile,
                                                        false, false));
                }
            }
        }

        return (files);
    }

    /**
     * Lists the plain file paths of INPUT parameters, using the same source and destination rules
     * as getParamsToList; other types are ignored, and null is returned when no parameters are
     * configured.
     */
    protected List<String> getInputFilenames( String srcPath,
                                              String destPath,
                                              String originalFile) {

        List<String> lst = null;

        if ( (_paramConfigs != null) && (_paramConfigs.length != 0) ) {

            lst = new ArrayList<String>();

            for (ParamConfig paramConfig : _paramConfigs) {

                if (paramConfig.getType() == ParamType.INPUT) {
                    if (paramConfig.isOriginal()) {
                        lst.add(paramConfig.constructPath(srcPath,
                                                          originalFile,
                                                          false, false));
                    }
                    else {
                        lst.add(paramConfig.constructPath(destPath,
                                                          false, false));
                    }
                }
            }
        }

        return (lst);
    }

    protected void postProcessStage(final JobInfo job, final StageProcessorConfig config) {

        // Examine the results of this stage after the implementation
        // specific processing has finished and determine
        // the overall processing status based on it.
        // For example, for a thumbnail generator we will need to
        // insure that the file exists and register it for the
        // permananent store.

        StringBuilder sb = new StringBuilder();

        // Assume success and look for failure reasons
        File srcFile = job.getWorkingFile();
        // Outputs are expected in the job's output temp location, named from the working file's
        // name.
        File tmpOutPath = job.getOutputTempLocation();

        // Check for the output files, making sure they were generated.
        ParamConfig[] outputParams = getParamsList(ParamType.OUTPUT, ParamConfig.PARAM_REQUIRE_DONTCHECK);
        if (outputParams == null)
            return;

        for (ParamConfig outputParam : outputParams) {

            String filename = outputParam.constructPath(tmpOutPath.getAbsolutePath(),
                                                        srcFile.getName(), false, false);
            File file = new File(filename);

            // A missing optional output is ignored, while a missing required one is appended to
            // the message, giving for example "Missing the following required files: /out/a,
            // /out/b".
            if (!file.exists()) {

                // The output file does not exist. Is it required for
                // success?
                if (outputParam.isRequiredForSuccess()) {
                    if (sb.length() == 0) {
                        sb.append("Missing the following required files: ");
                    } else {
                        sb.append(", ");
                    }
                    sb.append(filename);
                }
            } else if (outputParam.isMediaServiceEntry()) {

                // This file should be moved to its permanent location
                // at the end of processing.
                job.addFileToStore(file);

                String mediaType = outputParam.getMediaType();
                // Media-service outputs with any other media type are still queued for storing but
                // not recorded as thumbnail, preview or metadata.
                if (mediaType.equalsIgnoreCase(MEDIASERVICE_METATYPE_THUMBNAIL)) {
                    job.addThumbnailFilename(file.getName());
                } else if (mediaType.equalsIgnoreCase(MEDIASERVICE_METATYPE_PREVIEW)) {
                    job.addPreviewFilename(file.getName());
                } else if (mediaType.equalsIgnoreCase(MEDIASERVICE_METATYPE_METADATA)) {
                    job.addMetadataFilename(file.getName());
                }
            }

        } // end for

        // Only FAILURE is set here; when all required outputs exist, the status left by
        // processStage is kept.
        if (sb.length() != 0) {
            job.setStageProcessStatus(StageProcessStatus.FAILURE);
            _logger.error(sb.toString());
        }
        return;
    }

    public ProcessedStatus getProccessedStatus() {

        return (_processedStatus);
    }

    public void setProcessedStatus(ProcessedStatus processedStatus) {

        _processedStatus = processedStatus;
    }

    public int getProcessingStatus() {

        return (_processingStatus);
    }

    /**
     * Walks the required OUTPUT parameters in configuration order. A media-service thumbnail or
     * preview the job already has sets its processed bit and ISPROCESSED, while a missing one sets
     * its not-processed bit and NOTPROCESSED, then stops. Non-media-service outputs set the plain
     * bit and UNSPECIFIED, and a metadata output sets its bit and NOTPROCESSED, then stops.
     * Example: an existing thumbnail followed by a missing preview gives 0x2 | 0x20 = 0x22 and
     * NOTPROCESSED.
     */
    public int updateProcessingStatus(final JobInfo job) {

        // Get the type of output and update the processed status.

        ParamConfig[] outputParams = getParamsList(ParamType.OUTPUT, ParamConfig.PARAM_REQUIRE_EXISTED);
        // Returns 0 without changing the processed status when no required outputs exist; the
        // field itself keeps any bits from earlier calls.
        if (outputParams == null || outputParams.length == 0)
            return (0);

        for (ParamConfig outputParam : outputParams) {
            if (outputParam.getMediaType().equalsIgnoreCase(MEDIASERVICE_METATYPE_THUMBNAIL)) {
                if (outputParam.isMediaServiceEntry()) {
                    if (!job.thumbnailExists(outputParam.toString())) {
                        _processingStatus |= PROCESSING_STATUS_THUMBNAIL_NOTPROCESSED;
                        setProcessedStatus(ProcessedStatus.NOTPROCESSED);
                        break;
                    }

                    _processingStatus |= PROCESSING_STATUS_THUMBNAIL_PROCESSED;
                    setProcessedStatus(ProcessedStatus.ISPROCESSED);
                } else {
                    _processingStatus |= PROCESSING_STATUS_THUMBNAIL;
                    setProcessedStatus(ProcessedStatus.UNSPECIFIED);
                }
            } else if (outputParam.getMediaType().equalsIgnoreCase(MEDIASERVICE_METATYPE_PREVIEW)) {
                if (outputParam.isMediaServiceEntry()) {
                    if (!job.previewExists(outputParam.toString())) {
                        _processingStatus |= PROCESSING_STATUS_PREVIEW_NOTPROCESSED;
                        setProcessedStatus(ProcessedStatus.NOTPROCESSED);
                        break;
                    }

                    _processingStatus |= PROCESSING_STATUS_PREVIEW_PROCESSED;
                    setProcessedStatus(ProcessedStatus.ISPROCESSED);
                } else {
                    _processingStatus |= PROCESSING_STATUS_PREVIEW;
                    setProcessedStatus(ProcessedStatus.UNSPECIFIED);
                }
            } else if (outputParam.getMediaType().equalsIgnoreCase(MEDIASERVICE_METATYPE_METADATA)) {
                _processingStatus |= PROCESSING_STATUS_METADATA;
                setProcessedStatus(ProcessedStatus.NOTPROCESSED);
                break;
            }
        } // end for

        return (_processingStatus);
    }

    /**
     * Returns true to let the stage run, or false after setting FAILURE and logging every missing
     * input.
     */
    protected boolean isValidStatus(final JobInfo job) {

        String type = _config.getType();
        if (type.equalsIgnoreCase("XSLTTransformer") ||
            type.equalsIgnoreCase("XmlCombinator")) {
            return (true); // transformers are not checked for input files
        }

        // Make sure the inputs are available prior to running the
        // stage.

        File srcFile = job.getWorkingFile();

        // Original inputs resolve against the input temp location with the working file's name;
        // other inputs resolve against the output temp location.
        List<String> inputFilenames = getInputFilenames(job.getInputTempLocation().getAbsolutePath(),
                                                        job.getOutputTempLocation().getAbsolutePath(),
                                                        srcFile.getName());

        // With no parameters configured there is nothing to check, so the stage counts as valid.
        if (inputFilenames == null)
            return (true);

        StringBuilder sb = new StringBuilder();

        for (String inputFilename : inputFilenames) {
            if (!new File(inputFilename).exists()) {
                if (sb.length() == 0) {
                    sb.append("Missing the following input files: ");
                } else {
                    sb.append(", ");
                }
                sb.append(inputFilename);
            }
        }

        if (sb.length() == 0) {
            return (true);
        }
        job.setStageProcessStatus(StageProcessStatus.FAILURE);
        _logger.error(sb.toString());

        return (false);
    }

    /**
     * Runs only for active, not-yet-processed stages whose inputs exist; the status it sets on the
     * job is what process logs, unless postProcessStage replaces it with FAILURE.
     */
    protected abstract void processStage(JobInfo job, StageProcessorConfig config);

    /**
     * Returns the ParamConfig objects of exactly the given type that pass the same requirement
     * selector as getParamContents; the result is null when none are configured, and otherwise
     * possibly an empty array.
     */
    private ParamConfig[] getParamsList(ParamType type, int existingType) {

        ParamConfig[] paramConfigs = null;
        if ((_paramConfigs != null) && (_paramConfigs.length != 0)) {

            List<ParamConfig> lst = new ArrayList<ParamConfig>();

            for (ParamConfig paramConfig : _paramConfigs) {

                if (!(paramConfig.getType() == type))
                    continue;

                if ((existingType == ParamConfig.PARAM_REQUIRE_DONTCHECK) ||
                    ((existingType == ParamConfig.PARAM_REQUIRE_EXISTED) &&
                     (paramConfig.isRequiredForSuccess()) ||
                    ((existingType == ParamConfig.PARAM_REQUIRE_NOTEXISTED) &&
                     (!paramConfig.isRequiredForSuccess())))) {
                    lst.add(paramConfig);
                }
            }
            paramConfigs = lst.toArray(new ParamConfig[lst.size()]);
        }

        return (paramConfigs);
    }
}
