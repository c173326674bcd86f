/*
 * Declares the client calls of the connectors service, one method per operation on plug-ins, jobs,
 * data sources, resource files, crawl dbs, security filters and history. Every call can throw
 * RESTError; updateDataSource and validateDataSource also declare DataSourceValidationException,
 * so a caller can handle a rejected data source apart from a failed request. Most signatures
 * parallel the public methods of ConnectorManager, with data sources and jobs addressed by string
 * ids and connectors by their alias.
 */
package com.ixsadex.client.resources;

import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.pipeline.schema.ObjectType;
import com.ixsadex.common.models.DataSource;
import com.ixsadex.common.models.JobStatus;
import com.ixsadex.common.models.Resource;
import com.ixsadex.common.models.SecurityFilter;
import com.ixsadex.connectors.DataSourceValidationException;
import com.sun.jersey.core.header.FormDataContentDisposition;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The connectors service (/connectors): connector plug-ins, data sources, crawl jobs and their
 * history, resource files, crawl dbs and security filters.
 */
public interface ConnectorsClientResource {
  Set<String> getConnectorTypes0() throws RESTError;
  void reset(boolean initRegistry) throws RESTError;
  void connectorsShutdown() throws RESTError;
  Set<String> getConnectorTypes() throws RESTError;
  /**
   * The result nests three levels, category to connector alias to data source type names, the same
   * shape that ConnectorManager.getConnectorTypesByCategory builds from sorted maps.
   */
  Map<String,Map<String,Collection<String>>> getConnectorTypesByCategory() throws RESTError;
  boolean initConnector(String alias, String className) throws RESTError;
  /**
   * ConnectorManager.close, with the same three parameters, returns the aliases it closed, or with
   * dryRun the ones it would close.
   */
  List<String> close(String connectorController, String collection, boolean dryRun) throws RESTError;
  Set<String> getConnectorSpecs0(String connector) throws RESTError;
  Set<String> getConnectorSchemaTypes(String connector) throws RESTError;
  ObjectType getConnectorSchemaType(String connector, String type) throws RESTError;
  void setClosing(String connectorController, String collection, boolean close) throws RESTError;
  /**
   * ConnectorManager.resetAll, with the same parameters, returns a map with the keys closing and
   * reset.
   */
  Map<String, Object> reset(String connectorController, String collection) throws RESTError;
  JobStatus startJob(String dsId) throws RESTError;
  List<JobStatus> listJobs(String connectorController) throws RESTError;
  JobStatus getJobStatus(String jobId) throws RESTError;
  Map<String, Object> getPipelineStats(String jobId) throws RESTError;
  /**
   * ConnectorManager.stopJob takes its wait in milliseconds and does not wait at all when it is 0.
   */
  boolean stopJob(String jobId, boolean abort, long waitTime) throws RESTError;
  /**
   * ConnectorManager.finishAllJobs returns one such Error for each stopped job that has not ended
   * within wait.
   */
  List<com.ixsadex.connectors.Error> finishAllJobs(String connectorController, String collection, boolean abort, long wait) throws RESTError;
  DataSource addDataSource(DataSource ds) throws RESTError;
  DataSource getDataSource(String dsId) throws RESTError;
  List<DataSource> getDataSources(String collection) throws RESTError;
  void removeDataSource(String dsId, boolean force) throws RESTError;
  List<String> removeDataSources(String collection, boolean force) throws RESTError;
  /**
   * The id and the data source are passed separately here, while ConnectorManager.updateDataSource
   * reads the id from the data source itself.
   */
  boolean updateDataSource(String dsId, DataSource ds) throws DataSourceValidationException, RESTError;
  List<Resource> listResources(String connectorController, String collection, String dsId) throws RESTError;
  /**
   * Takes the multipart content disposition and the part's stream, not the Resource that
   * ConnectorManager.uploadResource takes.
   */
  void uploadResource(String connectorController, FormDataContentDisposition formData, InputStream is, String collection, String dsId) throws RESTError;
  void deleteResource(String connectorController, String name, String collection, String dsId) throws RESTError;
  InputStream openResource(String connectorController, String name, String collection, String dsId) throws RESTError;
  SecurityFilter buildSecurityFilter(String collection, String user) throws RESTError;
  /**
   * UnsupportedOperationException is unchecked, so listing it only documents that this call may
   * fail that way.
   */
  void deleteOutputData(String dsId) throws UnsupportedOperationException, RESTError;
  Map<String, Object> getDb(String dsId) throws RESTError;
  void dropDb(String dsId) throws RESTError;
  Map<String, Object> getTableStats(String dsId, String table) throws RESTError;
  boolean dropTable(String dsId, String table) throws RESTError;
  Map<String, Object> getItems(String dsId, String table, String startKey, int rows) throws RESTError;
  Object getItem(String dsId, String table, String item) throws RESTError;
  void deleteItem(String dsId, String table, String item) throws RESTError;
  DataSource validateDataSource(boolean removeUnknownProps, boolean verifyAccess, DataSource input) throws DataSourceValidationException, RESTError;
  List<Map<String, Object>> getHistory(boolean cumulative, String id) throws RESTError;
  void removeHistory(String id) throws RESTError;
  Map<String, Long> getUsageNumbers() throws RESTError;
}
