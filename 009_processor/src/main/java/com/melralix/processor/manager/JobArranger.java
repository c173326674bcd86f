package com.melralix.processor.manager;

import com.melralix.processor.domain.ProcessorInfo;
import com.melralix.processor.service.JobServicePool;
import com.rendafen.util.io.FileHelper;
import com.rendafen.util.io.InvalidPathException;
import com.rendafen.util.log.Logger;

import java.io.File;
import java.text.MessageFormat;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.PropertyConfigurator;

/**
 * JobArranger drives the JobServicePool from its own thread. It creates
 * the temporary directories, sets up a log4j log file for each job service
 * thread, and periodically asks the job service pool to schedule jobs.
 */
public class JobArranger implements Runnable {
    private ProcessorInfo _processorInfo;
    private JobServicePool _jobServicePool;
    private volatile boolean _isInitialized = false;
    private volatile boolean _isShutdown = false;
    private boolean _isInitializedLogging = false;
    /**
     * Returns the processor information
     * @return processor information
     */
    public ProcessorInfo getProcessorInfo() {
        return _processorInfo;
    }
    /**
     * Sets the procerssor info. If job service pool is set, then set the job service pool also.
     * @param processorInfo -- processor information
     */
    public void setProcessorInfo(ProcessorInfo processorInfo) {
        _processorInfo = processorInfo;
        if (_jobServicePool != null) {
            _jobServicePool.setProcessorInfo(processorInfo);
        }
    }
    /**
     * Sets the job service pool driven by this arranger
     */
    public void setJobServicePool(JobServicePool jobServicePool) {
        _jobServicePool = jobServicePool;
    }
    /**
     * Initializes the job arranager
     */
    public void init() {
        // Runs at most once. _isInitialized is set before the checks below, so an init that fails
        // on missing info or directories is not retried by later calls.
        if (_isInitialized) {
            return;
        }
        _isInitialized = true;
        _isShutdown = false;

        if (_processorInfo == null) {
            Logger.logError("melralix.processor", "Unexpected error: Processor info has not set yet.");
            return;
        }

        try {
            if (!makeTempDirectories()) {
                return;
            }
        } catch (InvalidPathException ex) {
            Logger.logError("melralix.processor", ex.toString());
            return;
        }
        
        // The loop runs on its own thread named "Job Arranger"; init() returns as soon as the
        // thread is started.
        new Thread(this, "Job Arranger").start();;
    }
    /**
     * Shuts down the job service pool
     * @param interupt -- not use
     * @return shutdown status
     */
    public boolean shutdown(boolean interupt) {
        // Stops the run loop at its next check, so a pass already under way finishes its
        // scheduling and sleep first. The job service pool must be set. Always returns true.
        _isShutdown = true;
        try {
            _jobServicePool.shutdown();
        } catch (InterruptedException ex) {
            Logger.logWarn("melralix.processor", ex.toString());
        }
        return _isShutdown;
    }
    /**
     * Runs the thread to schedule jobs
     */
    public void run() {
        for (;;) {  
            if (!isRunning()) {
                Logger.log("melralix.processor", "Job Arranger stopped!");
                return;
            }

            try {
                // Per-thread logs are set up once, on the first pass, and only when the pool has
                // more than one thread.
                if (!_isInitializedLogging) {
                    int maxThreads = _jobServicePool.getMaxThreads();
                    if (maxThreads > 1) {
                        createLogs(maxThreads);
                    } 
                    _isInitializedLogging = true;
                }
                // The pool does the scheduling; the arranger only paces it by the polling
                // interval, in milliseconds.
                _jobServicePool.scheduleJobs();
                Thread.sleep(_processorInfo.getPollingInterval());
            } catch (InterruptedException ex) {
                Logger.logError("melralix.processor", ex.toString());
            }
        }
    }
    /**
     * If the job service pool has more threads, then create more logs.
     * @param numLogs -- number of logs to create.
     */
    private void createLogs(int numLogs) {
        // Without the "props" logger parameter no per-thread logs are created, and the run loop
        // still marks logging as set up.
        Properties props = (Properties)Logger.getParam("props");
        if (props != null) {
            for (int idx = 0; idx < numLogs; idx++) {
                Properties loggingProps = new Properties();

                String file = props.getProperty("log4j.appender.Daily.File");
                if (StringUtils.isNotEmpty(file)) {
                    String ext = FileHelper.getExtension(file);
                    // Strips the extension and adds the thread suffix: "logs/proc.log" becomes
                    // "logs/procJS0.log", and "logs/proc" also becomes "logs/procJS0.log".
                    file = (StringUtils.isNotEmpty(ext)) ? file.substring(0, file.length() - (ext.length() + 1)) : file;
                    file += "JS" + String.valueOf(idx) + ".log";
                    loggingProps.setProperty("log4j.appender.file.File", file);
                }
                String tmp = props.getProperty("log4j.appender.Daily");
                if (StringUtils.isNotEmpty(tmp)) {
                    loggingProps.setProperty("log4j.appender.file", tmp);
                }
                tmp = props.getProperty("log4j.appender.Daily.ImmediateFlush");
                if (StringUtils.isNotEmpty(tmp)) {
                    loggingProps.setProperty("log4j.appender.file.ImmediateFlush", tmp);
                }
                tmp = props.getProperty("log4j.appender.Daily.Append");
                if (StringUtils.isNotEmpty(tmp)) {
                    loggingProps.setProperty("log4j.appender.file.Append", tmp);
                }
                tmp = props.getProperty("log4j.appender.Daily.DatePattern");
                if (StringUtils.isNotEmpty(tmp)) {
                    loggingProps.setProperty("log4j.appender.file.DatePattern", tmp);
                }
                tmp = props.getProperty("log4j.appender.Daily.layout");
                if (StringUtils.isNotEmpty(tmp)) {
                    loggingProps.setProperty("log4j.appender.file.layout", tmp);
                }
                tmp = props.getProperty("log4j.appender.Daily.layout.ConversionPattern");
                if (StringUtils.isNotEmpty(tmp)) {
                    loggingProps.setProperty("log4j.appender.file.layout.ConversionPattern", tmp);
                }
                // Logger "melralix.processor.JS<idx>" gets its own file. StageFactoryBase logs to
                // "melralix.processor." plus the current thread name, so a thread named JS<idx>
                // writes to this file.
                loggingProps.setProperty("log4j.logger.melralix.processor.JS" + String.valueOf(idx), "DEBUG, file");
                // Configured once per index, so the shared appender name "file" takes this index's
                // file name.
                PropertyConfigurator.configure(loggingProps);
                loggingProps.clear();
            }
        }
    }
    /**
     * return Job Arranger running status
     * @return -- true for running
     */
    private boolean isRunning()     {
        // True only between init() and shutdown().
        return _isInitialized && !_isShutdown;
    }  
    /**
     * Make the temporary directory
     * @return -- true for directory creation successful
     * @throws InvalidPathException
     */
    private boolean makeTempDirectories() throws InvalidPathException {
        // The base directory is created first because InputTemp and OutputTemp go inside it. Any
        // failure is logged and keeps the run thread from starting.
        File tempLocation = _processorInfo.getTempFilesBaseLocation();
        if (tempLocation == null) {
            Logger.logError("melralix.processor", "Temporay files directory should be set in the configuration.");
            return false;
        }

        boolean ret = FileHelper.makeDirectory(tempLocation);
        if (!ret) {
            Logger.logError("melralix.processor", 
                    MessageFormat.format("Can not create the temporay files directory at \"{0}\".", tempLocation.getAbsolutePath()));
            return false;
        }

        File tempInput = new File(tempLocation, "InputTemp/");
        ret = FileHelper.makeDirectory(tempInput);
        if (!ret) {
            Logger.logError("melralix.processor", 
                    MessageFormat.format("Can not create the temporay input directory at \"{0}\".", tempInput.getAbsolutePath()));
            return false;
        }

        File tempOutput = new File(tempLocation, "OutputTemp/");
        ret = FileHelper.makeDirectory(tempOutput);
        if (!ret) {
            Logger.logError("melralix.processor", 
                    MessageFormat.format("Can not create the temporay output directory at \"{0}\".", tempOutput.getAbsolutePath()));
            return false;
        }
        return ret;
    }
}
