package com.melralix.processor.manager;

import com.melralix.common.conf.ProcessorConfig;
import com.melralix.common.db.DbException;
import com.melralix.common.jobqueue.JobQueue;
import com.melralix.common.mediaservice.MediaService;
import com.melralix.processor.domain.ProcessorInfo;
import com.melralix.processor.service.JobServicePool;
import com.rendafen.util.log.Logger;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * Singleton that bootstraps the processor and gives access to the Spring beans.
 * Starts the services in this order:
 * 1. Spring container
 * 2. Configuration loading
 * 3. JobQueue and MediaService
 * 4. Job service pool
 * 5. Job arranger
 * Also shuts the job arranger down.
 */
public class Context {
    public static final String APPCONFIG_FILE_DEFAULT = "config.properties"; 
    public static final String APPCONTEXT_FILE_DEFAULT = "applicationContext.xml";

    /**
     * The single shared instance, so every caller shares one root path, one Spring context and one
     * config.
     */
    private static Context INSTANCE = new Context();
    
    private String _rootPath = null;
    private boolean _started = false;
    private boolean _hookRegistered = false;
    private ApplicationContext _appContext = null;
    private Config _config = null;
    private JobArranger _jobArrager = null;
    private JobQueue _jobQueue = null;
    private MediaService _mediaService = null;

    public static Context getInstance() { return INSTANCE; }
    
    public String getRootPath() { return _rootPath; }
    /**
     * Adds the platform's separator when the path has no trailing separator, so "/opt/proc" becomes
     * "/opt/proc/" and the context file resolves to "/opt/proc/applicationContext.xml". A null or
     * empty value is stored as is. Set this before the first bean lookup, because the Spring context
     * is built only once.
     */
    public void setRootPath(String value) { 
        _rootPath = value;
        if (StringUtils.isNotEmpty(_rootPath)) {
            if (!_rootPath.endsWith("\\") && !_rootPath.endsWith("/")) {
                _rootPath += File.separator;
            }
        }
    }

    public ApplicationContext getApplicationContext() { return _appContext; }
    /**
     * Generate an id based on the machine's host name
     */
    public String generateId() { 
        // After logging, returns null when the local host name cannot be resolved;
        // startJobArranger then does not start the arranger.
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException ex) {
            Logger.logError("melralix.processor", "Unexpected error: " + ex.toString() + "Melralix processor is terminated.");
        }
        return null;
    }
    /**
     * Starts all underling services
     */
    public void start() {
        // A call after a successful start does nothing.
        if (_started) {
            return;
        }

        // The hook is registered once, before any service starts, so a partly started processor still
        // runs shutdown on JVM exit; shutdown copes with a missing arranger.
        if (!_hookRegistered) {
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() { shutdown(false); }
            });
            _hookRegistered = true;
        }

        // Order matters: the pool is given the job queue and media service, so they must exist
        // first, and the pool must be configured before the arranger drives it.
        try {
            initApplicationContext();
            initJobQueue();
            initMediaService();
            
            // _started stays false here, so a later start() call runs the whole sequence again.
            if (_jobQueue == null || _mediaService == null) {   
                return;
            }
  
            initJobServicePool();
            startJobArranger();

            _started = true;
        }
        catch (Exception ex) {
            // Failures are only logged; start() returns normally and _started stays false.
            Logger.logError("melralix.processor", "Unexpected error: " + ex.toString() + "Melralix processor is terminated.");
        }
    }
    /**
     * Shuts down the job arranger
     * @param force -- passed on to the job arranger
     */
    public void shutdown(boolean force) {
        Logger.log("melralix.processor", "Melralix Processor is shutting down...");
        if (_jobArrager != null) _jobArrager.shutdown(force);
        Logger.log("melralix.processor", "Melralix Processor has shutdown.");
    }
    /**
     * Returns config objects. 
     * @return -- config
     * @throws ConfigException
     */
    public Config getConfig() throws ConfigException
    {
        // The config is cached only after a successful load. A failed load throws ConfigException,
        // and the next call fetches and loads the bean again.
        if (_config == null) {
            Config config = (Config)getRequiredBean("Config", Config.class);
            if (config != null) {
                // The root path replaces the bean's own only when it is non-empty, and it is set
                // before loadConfig runs.
                if (StringUtils.isNotEmpty(_rootPath)) {
                    config.setRootPath(_rootPath);
                }
                if (config.loadConfig(APPCONFIG_FILE_DEFAULT)) {
                    _config = config;
                }
                else {
                    throw new ConfigException(config.getError());
                }
            }
        }
        return _config;
    }
    /**
     * Returns the processor configuration understands by melralix.common.
     * @return processor configuration
     * @throws ConfigException
     */
    protected ProcessorConfig getProcessorConfig() throws ConfigException {
        return getConfig().getProcessorConfig();
    }
    /**
     * Gets a bean that must exist
     * @param beanName -- the name of bean to find
     * @param clazz -- the class of the bean to find
     * @return -- a Object representation of bean to find
     * @throws IllegalStateException
     */
    public Object getRequiredBean(String beanName, Class<?> clazz) throws IllegalStateException {
        // Never returns null: a missing bean and any Spring failure both become
        // IllegalStateException.
        try {
            Object result = getBean(beanName, clazz);
            if (result == null) {
                throw new IllegalStateException("The context has no " + beanName);
            }
            return result;
        }
        catch (BeansException ex) {
            throw new IllegalStateException("Could not instantiate " + beanName + ": (" + ex.toString() + ")", ex);
        }
    }
    /**
     * Get a bean with a bean name
     * @param beanName -- name of bean to find
     * @param clazz -- the class of the bean to find
     * @return Object representation of identified name
     * @throws BeansException
     */
    public Object getBean(String beanName, Class<?> clazz) throws BeansException {
        // Builds the Spring context on first use, so any bean lookup can trigger loading
        // applicationContext.xml.
        initApplicationContext();
        return getBean(_appContext, beanName, clazz);
    }
    /**
     * Gets a bean with a class type and name
     * @param beanFactory -- the bean factory to search
     * @param beanName -- name of the bean to find
     * @param clazz -- the class of the bean to find
     * @return Object representation of identified name
     * @throws BeansException
     */
    public Object getBean(ListableBeanFactory beanFactory, String beanName, Class<?> clazz) throws BeansException {
        Object result = null;
        // A null or empty name returns null without asking the factory. Spring's getBean(name,
        // type) throws a BeansException when the bean is missing or has another type.
        if (beanName != null && beanName.length() > 0) {
            result = beanFactory.getBean(beanName, clazz);
            if (result != null) {
                return result;
            }
            else {
                Logger.logWarn("melralix.processor", "The context has no " + beanName + " with the " + clazz.getName() + " type.");
            }
        }
        return null;
    }
    
    private void initApplicationContext() {
        if (_appContext == null) {
            // With no root path, the file is looked up relative to the working directory.
            // The "file:" prefix keeps an absolute path such as "/opt/proc/" absolute; without it
            // Spring drops the leading slash and resolves the path under the working directory.
            String contextPath = StringUtils.isNotEmpty(_rootPath) ? _rootPath : ""; 
            _appContext = new FileSystemXmlApplicationContext("file:" + contextPath + APPCONTEXT_FILE_DEFAULT);
        }
    }
    
    private void initJobQueue() throws IllegalStateException {
        Config config = null; 
        try {
            // ConfigException is rethrown as IllegalStateException, so start() logs it and stops
            // before the media service is built.
            config = getConfig();
        } catch (ConfigException ex) {
            throw new IllegalStateException(ex.toString(), ex);
        }
        try {
            Logger.log("melralix.processor", "Initializing the job queue ...");
            _jobQueue = new JobQueue(config.getComponentConfig());
            Logger.log("melralix.processor", "Completed the initialization process for the job queue.");
        } catch (DbException ex) {
            Logger.logError("melralix.processor", ex.toString());
            throw new IllegalStateException(ex.toString(), ex);
        }
    }
    
    private void initMediaService() throws IllegalStateException {
        Config config = null; 
        try {
            config = getConfig();
        } catch (ConfigException ex) {
            throw new IllegalStateException(ex.toString(), ex);
        }           
        try {
            Logger.log("melralix.processor", "Initializing the media service ...");
            _mediaService = new MediaService(config.getComponentConfig()) ;
            Logger.log("melralix.processor", "Completed the initialization process for the media service.");
        } catch (DbException ex) {
            Logger.logError("melralix.processor", ex.toString());
            throw new IllegalStateException(ex.toString(), ex);
        }
    }
    /**
     * Initializes the job service pool with the job queue, the media service
     * and the maximum number of threads.
     * @throws IllegalStateException
     */
    private void initJobServicePool() throws IllegalStateException {
        Config config = null; 
        ProcessorConfig procConfig = null;
        try {
            config = getConfig();
            procConfig = config.getProcessorConfig();
            // With no processor configuration, the pool is left unconfigured and no exception is
            // raised; startJobArranger hits the same check and also returns.
            if (procConfig == null) {
                Logger.log("melralix.processor", "There is no processor configuration. Melralix processor is terminated.");
                return;
            }
        } catch (ConfigException ex) {
            throw new IllegalStateException(ex.toString(), ex);
        }
        Logger.log("melralix.processor", "Initializing the job manager ...");
        // getRequiredBean throws rather than returning null.
        JobServicePool jobServicePool = (JobServicePool)getRequiredBean("JobServicePool", JobServicePool.class);
        if (jobServicePool != null) {
            jobServicePool.setJobQueue(_jobQueue);
            jobServicePool.setMediaService(_mediaService);
            // The thread count comes from the processor configuration; JobArranger reads it back
            // to decide how many per-thread logs to create.
            jobServicePool.setMaxThreads(procConfig.getMaxThreads());
        }
        Logger.log("melralix.processor", "Completed the initialization process for the job manager.");
    }
    /**
     * Sets up and starts the job arranger
     * @throws IllegalStateException
     */
    private void startJobArranger() throws IllegalStateException {
        Config config = null; 
        ProcessorConfig procConfig = null;
        try {
            config = getConfig();
            procConfig = config.getProcessorConfig();
            if (procConfig == null) {
                Logger.log("melralix.processor", "There is no processor configuration. Melralix processor is terminated.");
                return;
            }
        } catch (ConfigException ex) {
            throw new IllegalStateException(ex.toString(), ex);
        }
        Logger.log("melralix.processor", "Starting the job arranger ...");
        _jobArrager = (JobArranger)getRequiredBean("JobArranger", JobArranger.class);
        if (_jobArrager != null) {
            String[] pipelineNames = config.getPipelineNames();             
            // Start-up stops here without the arranger thread, and start() is not told.
            if (pipelineNames == null) { 
                Logger.log("melralix.processor", "There is no stage pipeline in the configuration. Melralix Processor is terminated.");
                return;
            }
            
            String processorId = generateId();
            // A null or empty host name leaves the arranger uninitialised, so no jobs are
            // scheduled.
            if (StringUtils.isNotEmpty(processorId)) {
                // setProcessorInfo also passes the info to the pool when the arranger already
                // holds one, so it must come before init(), which refuses to start without it.
                ProcessorInfo processorInfo = new ProcessorInfo(processorId, procConfig, pipelineNames);
                _jobArrager.setProcessorInfo(processorInfo);
                _jobArrager.init();
                Logger.log("melralix.processor", "Started the job arranger sucessfully.");
            }
        }
    }
}
