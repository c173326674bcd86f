/*
 * Holds every registered connector by alias, and runs and tracks crawl jobs by data source id.
 * Construction reads three settings, instantiates the data source manager, registers the plug-in
 * jars and lets that manager load the stored data sources. startJob puts each job in jobs and its
 * Future in runs, and a data source counts as running while that Future is not done; the job's
 * thread ends by appending its status map to history. Closing marks, per-id crawl dbs and a list
 * of timestamped messages are further shared state, which close, reset and removeDataSource clear.
 */
package com.ixsadex.connectors;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.pipeline.Command;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.common.util.DateUtils;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.pipeline.schema.ObjectType;
import com.ixsadex.apollo.pipeline.schema.validation.ValidationError;
import com.ixsadex.common.models.DataSource;
import com.ixsadex.common.models.DataSourceType;
import com.ixsadex.common.models.JobStatus;
import com.ixsadex.common.models.Resource;
import com.ixsadex.connectors.datasource.DataSourceUtils;
import com.ixsadex.connectors.db.ConnectorDb;
import com.ixsadex.connectors.pipeline.ConnectorsCallback;
import com.ixsadex.utils.JarClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the connector plug-ins (by class name, and at start every plug-in jar in the folder the
 * setting connectors.plugins.dir names), keeps the data sources (through the DataSourceManager
 * class the setting connectors.datasource.manager names), runs one crawl job per data source at a
 * time, and keeps the jobs' history, the data sources' crawl dbs and the connectors' resource
 * files (under connectors.resources.dir).
 */
@Singleton
public class ConnectorManager {
  private static final Logger LOG = LoggerFactory.getLogger(ConnectorManager.class);

  public static final String PLUGINS_DIR = "connectors.plugins.dir";
  public static final String RESOURCES_DIR = "connectors.resources.dir";
  public static final String DS_MANAGER = "connectors.datasource.manager";

  private final Map<String, Connector> connectors = new ConcurrentHashMap<>();
  /**
   * Filled only by initConnector, so reset(true) can register those connectors again; plug-in
   * connectors are found again by loadPlugins instead.
   */
  private final Map<String, String> classNames = new ConcurrentHashMap<>();
  /**
   * Only plug-ins loaded from jars have an entry, and each loader is closed when its connector is
   * unloaded.
   */
  private final Map<String, JarClassLoader> loaders = new ConcurrentHashMap<>();
  private final Set<String> closing = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
  /**
   * A job stays here after it ends, so its status and pipeline stats can still be read; starting
   * the next job of the data source replaces it.
   */
  private final Map<String, ConnectorJob> jobs = new ConcurrentHashMap<>();
  private final Map<String, Future<?>> runs = new ConcurrentHashMap<>();
  /**
   * Filled lazily by getConnectorDb and emptied by reset and removeDataSource.
   */
  private final Map<String, ConnectorDb> dbs = new ConcurrentHashMap<>();
  /**
   * Appends are synchronized, but iteration is not, which is why getConnectorStatus copies the
   * list while holding its lock.
   */
  private final List<Map<String, Object>> messages = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
  private final DataSourceHistory history = new DataSourceHistory();
  private final DataSourceManager dsMgr;
  private final String pluginsDir;
  private final File resourcesDir;
  /**
   * A cached pool gives each concurrent job its own thread, reusing idle ones; daemon threads do
   * not keep the JVM alive at exit.
   */
  private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
    @Override
    public Thread newThread(Runnable r) {
      Thread t = new Thread(r, "connector-job");
      t.setDaemon(true);
      return t;
    }
  });

  /**
   * The status messages: each a map from its time (as DateUtils writes it) to its text.
   */
  public static class ConnectorStatus {
    public Iterable<Map<String, Object>> messages;
  }

  @Inject
  public ConnectorManager(ConfigurationComponent config) throws Exception {
    // With no setting this is null and loadPlugins loads nothing.
    pluginsDir = config.getString(PLUGINS_DIR, null);
    resourcesDir = new File(config.getString(RESOURCES_DIR, new File(System.getProperty("java.io.tmpdir"), "connectors-resources").getPath()));
    // The named class must have a public no-argument constructor and be a DataSourceManager,
    // otherwise construction fails with a reflective exception or a ClassCastException.
    dsMgr = (DataSourceManager) Class.forName(config.getString(DS_MANAGER, "com.ixsadex.connectors.mock.MockDataSourceManager")).newInstance();
    // Plug-ins are registered before initialLoad runs, so every plug-in connector is present when
    // the stored data sources are loaded.
    loadPlugins();
    LOG.info("Loaded {} data sources", dsMgr.initialLoad(this));
  }

  private void message(String text) {
    LOG.info(text);
    // Each message is its own singleton map, so two messages with the same formatted time both
    // stay in the list.
    messages.add(Collections.<String, Object>singletonMap(DateUtils.getDefault().format(new Date()), text));
  }

  private void loadPlugins() throws Exception {
    // listFiles returns null when the folder does not exist or is not a directory, and either way
    // nothing is loaded.
    File[] jars = pluginsDir == null ? null : new File(pluginsDir).listFiles();
    if (jars == null) {
      return;
    }
    for (File jar : jars) {
      if (jar.isFile() && jar.getName().endsWith(".jar")) {
        JarClassLoader loader = new JarClassLoader(jar, getClass().getClassLoader());
        // The loader supplies the alias and the class name; a jar that fails here throws out of
        // loadPlugins and stops the jars that follow.
        register(loader.getAlias(), (Connector) loader.loadClass(loader.getClassName()).newInstance());
        loaders.put(loader.getAlias(), loader);
        message("Loaded plug-in " + loader.getAlias() + " from " + jar);
      }
    }
  }

  private void register(String alias, Connector connector) {
    // The fields are set before init() so that init can already use them; the connector enters the
    // map only after init returns, so a failing init leaves it unregistered.
    connector.dsMgr = dsMgr;
    connector.history = history;
    connector.mgr = this;
    connector.init();
    connectors.put(alias, connector);
  }

  public Connector getConnector(String alias) {
    // The null check is needed because ConcurrentHashMap.get throws NullPointerException on a null
    // key.
    return alias == null ? null : connectors.get(alias);
  }

  private Connector connector(String alias) throws ConnectorException {
    Connector connector = getConnector(alias);
    if (connector == null) {
      throw new ConnectorException("No connector " + alias);
    }
    return connector;
  }

  private DataSource dataSource(String dsId) throws Exception {
    DataSource ds = dsMgr.doGetDataSource(dsId);
    if (ds == null) {
      throw new ConnectorException("No data source " + dsId);
    }
    return ds;
  }

  private boolean running(String dsId) {
    Future<?> run = runs.get(dsId);
    // isDone is true for a run that finished, failed or was cancelled; a data source that never
    // had a run is not running.
    return run != null && !run.isDone();
  }

  private static boolean matches(DataSource ds, String connector, String collection) {
    // A null connector or collection matches anything, so matches(ds, null, "c1") holds for every
    // data source in c1.
    return (connector == null || connector.equals(ds.getConnector())) && (collection == null || collection.equals(ds.getCollection()));
  }

  // ~ plug-ins ---------------------------------------------------------------

  public boolean initConnector(String alias, String className) throws Exception {
    // An alias already taken, by a plug-in or an earlier call, is left in place and reported as
    // false.
    if (connectors.containsKey(alias)) {
      return false;
    }
    // The class is loaded and initialised through this manager's own class loader, not through a
    // plug-in jar's loader.
    register(alias, (Connector) Class.forName(className, true, getClass().getClassLoader()).newInstance());
    classNames.put(alias, className);
    message("Loaded connector " + alias + " (" + className + ")");
    return true;
  }

  public ConnectorStatus getConnectorStatus() {
    ConnectorStatus status = new ConnectorStatus();
    synchronized (messages) {
      status.messages = new ArrayList<>(messages);
    }
    return status;
  }

  public Set<String> getConnectorTypes() throws Exception {
    // The TreeSet is a sorted snapshot, so later registrations do not change the returned set.
    return new TreeSet<>(connectors.keySet());
  }

  /**
   * Example: a connector "web" with a type "site" of category "Web" and a type "sitemap" of the
   * same category gives {Web={web=[site, sitemap]}}.
   */
  public Map<String, Map<String, Collection<String>>> getConnectorTypesByCategory() throws Exception {
    Map<String, Map<String, Collection<String>>> result = new TreeMap<>();
    for (Map.Entry<String, Connector> e : connectors.entrySet()) {
      for (Map.Entry<String, DataSourceType> t : e.getValue().getDataSourceTypes().entrySet()) {
        Map<String, Collection<String>> byConnector = result.get(t.getValue().getCategory());
        if (byConnector == null) {
          byConnector = new TreeMap<>();
          result.put(t.getValue().getCategory(), byConnector);
        }
        if (!byConnector.containsKey(e.getKey())) {
          byConnector.put(e.getKey(), new TreeSet<String>());
        }
        byConnector.get(e.getKey()).add(t.getKey());
      }
    }
    return result;
  }

  public Map<String, DataSourceType> getConnectorSchemaTypes(String connector) throws Exception {
    return connector(connector).getDataSourceTypes();
  }

  public DataSourceType getConnectorSchemaType(String connector, String type) throws Exception {
    return connector(connector).getDataSourceTypes().get(type);
  }

  /**
   * Closes the connector (all when null): without a collection it stops the connector's jobs and
   * unloads it; with one it stops its jobs there and marks it closing there. The connectors
   * closed; with dryRun only those that would be.
   */
  public synchronized List<String> close(String connector, String collection, boolean dryRun) throws Exception {
    // An unknown alias throws here, before any job is stopped.
    if (connector != null) {
      connector(connector);
    }
    List<String> result = new ArrayList<>();
    // Iterates over a sorted copy because the loop removes entries from connectors.
    for (String alias : connector == null ? new TreeSet<>(connectors.keySet()) : Collections.singleton(connector)) {
      result.add(alias);
      if (dryRun) {
        continue;
      }
      // With wait 0 the jobs are only asked to stop; any that have not already ended come back as
      // errors, which close does not use.
      finishAllJobs(alias, collection, false, 0);
      if (collection != null) {
        setClosing(alias, collection, true);
      } else {
        connectors.remove(alias);
        classNames.remove(alias);
        JarClassLoader loader = loaders.remove(alias);
        // Connectors added through initConnector have no loader, hence the null check.
        if (loader != null) {
          loader.close();
        }
        message("Unloaded connector " + alias);
      }
    }
    return result;
  }

  private static String closingKey(String connector, String collection) {
    return connector + "/" + (collection == null ? "*" : collection);
  }

  /**
   * While a connector is closing (in a collection, or everywhere) no job of it starts there.
   */
  public void setClosing(String connector, String collection, boolean close) throws Exception {
    if (close) {
      closing.add(closingKey(connector, collection));
    } else {
      closing.remove(closingKey(connector, collection));
    }
  }

  /**
   * Clears the connector's closing marks and drops the crawl dbs of its data sources (in the
   * collection, if given).
   */
  public Map<String, Object> resetAll(String connector, String collection) throws Exception {
    setClosing(connector, collection, false);
    setClosing(connector, null, false);
    Map<String, Object> result = new LinkedHashMap<>();
    result.put("closing", false);
    result.put("reset", reset(connector, collection, null));
    return result;
  }

  /**
   * Drops the crawl db of the data source, or of all data sources of the connector and
   * collection; the ids of the dbs dropped.
   */
  public List<String> reset(String connector, String collection, String dsId) throws Exception {
    List<String> result = new ArrayList<>();
    for (DataSource ds : dsMgr.getDataSources()) {
      // When dsId is given, connector and collection are ignored.
      if (dsId != null ? dsId.equals(ds.getId()) : matches(ds, connector, collection)) {
        // Only ids that had a crawl db are reported.
        if (dbs.remove(ds.getId()) != null) {
          result.add(ds.getId());
        }
      }
    }
    return result;
  }

  /**
   * Stops all jobs and clears the closing marks; with initRegistry it loads the plug-ins again.
   */
  public synchronized void reset(boolean initRegistry) throws Exception {
    finishAllJobs(null, null, false, 0);
    closing.clear();
    if (initRegistry) {
      // Copied before close because close(null, null, false) removes every entry from classNames.
      Map<String, String> byClass = new HashMap<>(classNames);
      close(null, null, false);
      // Plug-in jars are read again first, then the remembered class names are registered once
      // more.
      loadPlugins();
      for (Map.Entry<String, String> e : byClass.entrySet()) {
        initConnector(e.getKey(), e.getValue());
      }
    }
    message("Reset" + (initRegistry ? " with the plug-ins loaded again" : ""));
  }

  public synchronized void shutdown() throws Exception {
    // Jobs are aborted without waiting, before the loaders are closed and dsMgr.syncSave is
    // called.
    finishAllJobs(null, null, true, 0);
    for (JarClassLoader loader : loaders.values()) {
      loader.close();
    }
    loaders.clear();
    connectors.clear();
    dsMgr.syncSave();
    message("Shut down");
  }

  // ~ jobs -------------------------------------------------------------------

  public synchronized Map<String, Object> startJob(final String dsId) throws Exception {
    // The checks run in order: data source exists, its connector is registered, the connector is
    // not closing there, no job of it runs. The method is synchronized, so two concurrent calls
    // for one data source cannot both pass the running check.
    final DataSource ds = dataSource(dsId);
    Connector connector = connector(ds.getConnector());
    if (closing.contains(closingKey(ds.getConnector(), null)) || closing.contains(closingKey(ds.getConnector(), ds.getCollection()))) {
      throw new JobStateException("Connector " + ds.getConnector() + " is closing");
    }
    if (running(dsId)) {
      throw new JobStateException("The job of " + dsId + " is running");
    }
    // No pipeline is passed in, so job.pipeline may still be null, which the next line allows for.
    final ConnectorJob job = connector.createConnectorJob(ds, null);
    if (job.pipeline != null) {
      job.pipeline.reset();
    }
    // Status is reset before the job is published in jobs, so listJobs never shows the previous
    // run's counters beside the new job.
    job.getJobStatus().starting();
    jobs.put(dsId, job);
    // The run's finally block appends the final status to history whether start returned or threw;
    // a thrown exception first marks the status FAILED.
    runs.put(dsId, executor.submit(new Runnable() {
      @Override
      public void run() {
        try {
          job.start();
        } catch (Exception e) {
          LOG.error("Job of " + dsId + " failed", e);
          job.getJobStatus().failed(e);
        } finally {
          history.add(dsId, job.getJobStatus().toMap());
        }
      }
    }));
    // A snapshot taken on the calling thread: usually STARTING, but later states if the job's
    // thread has already moved on.
    return job.getJobStatus().toMap();
  }

  public List<Map<String, Object>> listJobs(String connector) throws Exception {
    List<Map<String, Object>> result = new ArrayList<>();
    // Includes jobs that have ended, since entries stay in jobs.
    for (ConnectorJob job : jobs.values()) {
      if (connector == null || connector.equals(job.getDataSource().getConnector())) {
        result.add(job.getJobStatus().toMap());
      }
    }
    return result;
  }

  public JobStatus getStatus(String dsId) throws Exception {
    ConnectorJob job = jobs.get(dsId);
    return job == null ? null : job.getJobStatus();
  }

  /**
   * The status of the job's pipeline, with the callback's counters.
   */
  public Map<String, Object> getPipelineStats(String dsId) throws Exception {
    Map<String, Object> result = new LinkedHashMap<>();
    ConnectorJob job = jobs.get(dsId);
    if (job != null) {
      if (job.pipeline != null) {
        result.putAll(job.pipeline.getStatus());
      }
      // Only a ConnectorsCallback adds counters; because they are put after the pipeline status, a
      // counter replaces a status entry of the same name.
      Object callback = job.ctx.getProperty(DataSourceUtils.CALLBACK);
      if (callback instanceof ConnectorsCallback) {
        for (Map.Entry<String, com.codahale.metrics.Counter> e : ((ConnectorsCallback) callback).getRegistry().getCounters().entrySet()) {
          result.put(e.getKey(), e.getValue().getCount());
        }
      }
    }
    return result;
  }

  /**
   * Stops (or aborts) the data source's job and waits up to waitTime ms for it to end; false if
   * it was not running.
   */
  public boolean stopJob(String dsId, boolean abort, long waitTime) throws Exception {
    ConnectorJob job = jobs.get(dsId);
    // A job that has already ended is reported as not stopped.
    if (job == null || !running(dsId)) {
      return false;
    }
    if (abort) {
      job.abort();
    } else {
      job.stop();
    }
    // With waitTime 0 or less it returns at once, and a timeout is only logged, so true means the
    // stop was requested, not that the job has ended.
    if (waitTime > 0) {
      try {
        runs.get(dsId).get(waitTime, TimeUnit.MILLISECONDS);
      } catch (TimeoutException e) {
        LOG.warn("The job of {} did not end within {} ms", dsId, waitTime);
      }
    }
    return true;
  }

  /**
   * Stops the running jobs of the connector and collection (all when null); an error for each
   * that has not ended after wait ms.
   */
  public List<Error> finishAllJobs(String connector, String collection, boolean abort, long wait) throws Exception {
    List<String> stopped = new ArrayList<>();
    // Every matching job is signalled first, with no wait, so all of them wind down in parallel
    // against one shared deadline.
    for (ConnectorJob job : jobs.values()) {
      String dsId = job.getDataSource().getId();
      if (matches(job.getDataSource(), connector, collection) && stopJob(dsId, abort, 0)) {
        stopped.add(dsId);
      }
    }
    long end = System.currentTimeMillis() + wait;
    List<Error> errors = new ArrayList<>();
    for (String dsId : stopped) {
      try {
        // Example: wait 5000 and three stopped jobs; if the first takes 3000 ms, the other two
        // share the remaining 2000 ms, and after the deadline Math.max gives 0, so get only checks
        // whether the run is done.
        runs.get(dsId).get(Math.max(0, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
      } catch (TimeoutException e) {
        errors.add(new Error(dsId, "The job has not ended within " + wait + " ms"));
      }
    }
    return errors;
  }

  // ~ data sources -----------------------------------------------------------

  public DataSource addDataSource(DataSource ds) throws Exception {
    // Validated with access verification and unknown properties kept; the id is checked for
    // duplicates only after validation, and the cast data source is what gets stored.
    ds = validateDataSource(ds, false, true);
    if (dsMgr.doGetDataSource(ds.getId()) != null) {
      throw new ConnectorException("Data source " + ds.getId() + " exists");
    }
    dsMgr.addDataSource(ds);
    return ds;
  }

  public DataSource getDataSource(String dsId) throws Exception {
    return dsMgr.doGetDataSource(dsId);
  }

  public List<DataSource> getDataSources() throws Exception {
    return dsMgr.getDataSources();
  }

  public List<DataSource> getDataSources(String collection) throws Exception {
    return dsMgr.getDataSources(collection);
  }

  /**
   * Removes the data source; while its job runs only with force, which aborts the job.
   */
  public synchronized void removeDataSource(String dsId, boolean force) throws Exception {
    // Throws ConnectorException for an unknown id before anything is removed.
    dataSource(dsId);
    if (running(dsId)) {
      if (!force) {
        throw new JobStateException("The job of " + dsId + " is running");
      }
      // The job is aborted without waiting, so it may still be ending while its data source is
      // removed.
      stopJob(dsId, true, 0);
    }
    dsMgr.removeDataSource(dsId);
    dbs.remove(dsId);
    // Removing the job also drops its status and pipeline stats.
    jobs.remove(dsId);
  }

  /**
   * Removes the collection's data sources (all when null), those with a running job only with
   * force; the ids removed.
   */
  public List<String> removeDataSources(String collection, boolean force) throws Exception {
    List<String> removed = new ArrayList<>();
    for (DataSource ds : dsMgr.getDataSources(collection)) {
      // This check and the one inside removeDataSource are separate; if a job starts in between,
      // the call throws JobStateException when force is false.
      if (force || !running(ds.getId())) {
        removeDataSource(ds.getId(), force);
        removed.add(ds.getId());
      }
    }
    return removed;
  }

  public boolean updateDataSource(DataSource ds) throws Exception {
    // Only the existence check matters here; the stored value is the validated, cast data source,
    // and the result is whatever dsMgr reports.
    dataSource(ds.getId());
    return dsMgr.doUpdateDataSource(validateDataSource(ds, false, true));
  }

  /**
   * Checks the data source against its connector's type and casts its properties; without
   * verifyAccess the connector is told (property verify_access false, unless set) not to check
   * that the source can be reached.
   */
  public DataSource validateDataSource(DataSource ds, boolean removeUnknownProps, boolean verifyAccess) throws Exception {
    Connector connector = getConnector(ds.getConnector());
    // An unknown connector or type gives a single ValidationError on the connector or the type
    // field.
    DataSourceType type = connector == null ? null : connector.getDataSourceTypes().get(ds.getType());
    if (type == null) {
      throw new DataSourceValidationException(Collections.singletonList(connector == null
          ? new ValidationError("connector", "value.not.allowed", "no connector " + ds.getConnector())
          : new ValidationError("type", "value.not.allowed", "connector " + ds.getConnector() + " has no type " + ds.getType())));
    }
    if (removeUnknownProps) {
      // retainAll on the key set removes entries from ds's own properties: if the type declares
      // only commit_on_finish, then {commit_on_finish, foo} loses foo.
      ds.getProperties().keySet().retainAll(((ObjectType) type.getSchema().properties.get("properties")).properties.keySet());
    }
    if (!verifyAccess && ds.getProperty("verify_access") == null) {
      ds.setProperty("verify_access", false);
    }
    List<ValidationError> errors = type.validate(ds);
    if (!errors.isEmpty()) {
      throw new DataSourceValidationException(errors);
    }
    // cast changes the values in ds itself and returns it, so the caller's object is converted
    // too.
    return type.cast(ds);
  }

  // ~ resources --------------------------------------------------------------

  private File resourceDir(String connector, String collection, String dsId) throws ConnectorException {
    // The connector part of the path is never an arbitrary string, because it must be a registered
    // alias.
    connector(connector);
    File base = new File(resourcesDir, connector);
    // Files live under resourcesDir/connector/collection/dsId, with _all for a missing collection
    // or id.
    File dir = new File(new File(base, collection == null ? "_all" : collection), dsId == null ? "_all" : dsId);
    // The normalized path must stay inside the connector's folder: a collection such as "../other"
    // resolves outside it and is refused.
    if (!dir.toPath().toAbsolutePath().normalize().startsWith(base.toPath().toAbsolutePath().normalize())) {
      throw new ConnectorException("Invalid resource location " + collection + "/" + dsId);
    }
    return dir;
  }

  private File resourceFile(String connector, String name, String collection, String dsId) throws ConnectorException {
    File file = new File(resourceDir(connector, collection, dsId), name);
    // Names with a path separator or a leading dot, which includes "..", are refused; the File
    // built above is not touched before this check.
    if (name.contains("/") || name.contains("\\") || name.startsWith(".")) {
      throw new ConnectorException("Invalid resource name " + name);
    }
    return file;
  }

  public List<Resource> listResources(String connector, String collection, String dsId) throws Exception {
    List<Resource> result = new ArrayList<>();
    File[] files = resourceDir(connector, collection, dsId).listFiles();
    if (files != null) {
      // A TreeSet of File sorts by path, so resources are listed by name; the size parameter is
      // the length as text.
      for (File f : new TreeSet<>(java.util.Arrays.asList(files))) {
        result.add(new Resource(f.getName(), Collections.singletonMap("size", String.valueOf(f.length()))));
      }
    }
    return result;
  }

  public void uploadResource(String connector, Resource res, InputStream is, String collection, String dsId) throws Exception {
    File file = resourceFile(connector, res.getName(), collection, dsId);
    // copyInputStreamToFile creates missing parent folders and overwrites a file of the same name.
    FileUtils.copyInputStreamToFile(is, file);
  }

  public void deleteResource(String connector, String name, String collection, String dsId) throws Exception {
    // forceDelete throws when the file does not exist.
    FileUtils.forceDelete(resourceFile(connector, name, collection, dsId));
  }

  public InputStream openResource(String connector, String name, String collection, String dsId) throws Exception {
    // The caller owns the stream and must close it.
    return new FileInputStream(resourceFile(connector, name, collection, dsId));
  }

  // ~ output, crawl db, history ----------------------------------------------

  /**
   * Deletes the data source's documents from where its last job sent them (a delete by query on
   * _lw_data_source_s, then a commit).
   */
  public void deleteOutputData(String dsId) throws Exception {
    dataSource(dsId);
    ConnectorJob job = jobs.get(dsId);
    // Without a job, or with a job that has no pipeline, nothing is deleted and no error is
    // raised.
    if (job == null || job.pipeline == null) {
      return;
    }
    PipelineDocument doc = new PipelineDocument();
    // The delete and the commit travel in one document, delete first, through the last job's
    // pipeline and context.
    doc.getCommands().add(new Command("delete_query", Collections.<String, Object>singletonMap("query", "_lw_data_source_s:" + dsId)));
    doc.getCommands().add(new Command("commit", null));
    job.pipeline.process(doc, job.ctx);
  }

  public ConnectorDb getConnectorDb(String dsId) throws Exception {
    // An unknown data source has no db, and none is created for it.
    if (dsMgr.doGetDataSource(dsId) == null) {
      return null;
    }
    ConnectorDb db = dbs.get(dsId);
    if (db == null) {
      // putIfAbsent followed by get makes callers that race here share one db: both may see null,
      // but only the first instance is stored and both read it back.
      dbs.putIfAbsent(dsId, new ConnectorDb());
      db = dbs.get(dsId);
    }
    return db;
  }

  public List<Map<String, Object>> getHistory(String dsId) throws Exception {
    return history.getHistory(dsId);
  }

  public Map<String, Object> getCumulativeHistory(String dsId) throws Exception {
    return history.getCumulativeHistory(dsId);
  }

  public void removeHistory(String dsId) throws Exception {
    history.removeHistory(dsId);
  }
}
