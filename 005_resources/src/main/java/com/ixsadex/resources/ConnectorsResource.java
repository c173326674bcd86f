/*
 * Exposes the connector manager over REST under /connectors: plugins and their schema types, data
 * sources, jobs, uploaded resources, each data source's database, history and usage counts. Nearly
 * every endpoint passes its parameters to the ConnectorManager and turns any exception into a
 * RESTError with status 500 and Errors.General. Data source validation failures become
 * RESTValidationError, and a JobStateException on removal becomes 409 Conflict. The job store is
 * created in init rather than in the constructor, so starting jobs and removing data sources
 * depend on init having run first. Job ids are written to that store when jobs start and deleted
 * from it when their data sources are removed.
 */
package com.ixsadex.resources;

import com.codahale.metrics.MetricRegistry;
import com.google.inject.Inject;
import com.ixsadex.apollo.audit.Audit;
import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.Errors;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.util.DateUtils;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.component.CuratorServiceRegistryComponent;
import com.ixsadex.apollo.component.HistoryStore;
import com.ixsadex.apollo.component.ItemStore;
import com.ixsadex.apollo.pipeline.schema.ObjectType;
import com.ixsadex.apollo.pipeline.schema.validation.RESTValidationError;
import com.ixsadex.apollo.pipeline.schema.validation.ValidationError;
import com.ixsadex.apollo.rest.CuratorRegisteredResource;
import com.ixsadex.apollo.rest.Stateful;
import com.ixsadex.apollo.service.stateful.StatefulJobStoreFactory;
import com.ixsadex.apollo.startup.WhenReady;
import com.ixsadex.client.resources.ConnectorsClientResource;
import com.ixsadex.common.models.DataSource;
import com.ixsadex.common.models.DataSourceType;
import com.ixsadex.common.models.JobStatus;
import com.ixsadex.common.models.Resource;
import com.ixsadex.common.models.SecurityFilter;
import com.ixsadex.connectors.ConnectorManager;
import com.ixsadex.connectors.DataSourceValidationException;
import com.ixsadex.connectors.JobStateException;
import com.ixsadex.connectors.db.ConnectorDb;
import com.ixsadex.connectors.db.DbVisitor;
import com.ixsadex.connectors.security.ConnectorsSecurityEnforcer;
import com.ixsadex.utils.RandomId;
import com.netflix.governator.annotations.AutoBindSingleton;
import com.sun.jersey.core.header.FormDataContentDisposition;
import com.sun.jersey.multipart.FormDataParam;
import com.sun.jersey.spi.resource.Singleton;

import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Marked as a singleton for both Jersey and Governator auto-binding, so one instance, with its
 * single job store, serves every request; JSON is produced and consumed except by uploadResource,
 * which takes multipart form data.
 */
@Singleton
@AutoBindSingleton
@ServiceName(value = "connectors")
@Path("/connectors")
@Produces({MediaType.APPLICATION_JSON})
@Consumes({MediaType.APPLICATION_JSON})
public class ConnectorsResource extends CuratorRegisteredResource implements ConnectorsClientResource {
	// ~ Instance Fields -------------------------------------------------------
	private final ConnectorManager mgr;
	private final ConnectorsSecurityEnforcer securityEnforcer;
	private final MetricRegistry metricRegistry;
	// Null until init runs; saveOrQueueJob checks for that, but the removal endpoints call it
	// directly.
	private ItemStore<String> jobStore;
	// Value stored against every job id: this resource's URI, read in init.
	private String jobStorePayload;

	// ~ Constructors ----------------------------------------------------------

	@Inject
	public ConnectorsResource(CuratorServiceRegistryComponent serviceRegistry, ConfigurationComponent config, HistoryStore history, ConnectorManager mgr, StatefulJobStoreFactory jobStoreFactory, ConnectorsSecurityEnforcer securityEnforcer, ServletContext context, MetricRegistry registry) throws Exception {
		// Only the manager, security enforcer and metric registry are kept here; the job store
		// factory is used later, in init.
		super(serviceRegistry, history, config, context);
		this.mgr = mgr;
		this.securityEnforcer = securityEnforcer;
		this.metricRegistry = registry;
	}

	// ~ Public Methods --------------------------------------------------------

	@WhenReady
	public void init(CuratorServiceRegistryComponent serviceRegistry, HistoryStore historyStore, StatefulJobStoreFactory jobStoreFactory) throws Exception {
		// Runs when startup reports readiness. It registers the connector statistics metric set
		// built from the manager, then reads the URI and creates the job store named connectors,
		// passing true as the second argument.
		super.init(serviceRegistry, historyStore);

		metricRegistry.registerAll(new ConnectorsStatisticsMetricSet(mgr));

		// create stateful job store
		jobStorePayload = this.getUri();
		jobStore = jobStoreFactory.createJobStore("connectors", true);
	}

	// Records a job id in the job store with the URI payload. When init has not yet created the
	// store, it throws a plain Exception; startJob reports that as a 500 and never starts the job.
	private void saveOrQueueJob(String id) throws Exception {
		if (jobStore != null) {
			jobStore.putItem(id, jobStorePayload);
		} else {
			throw new Exception("Job store for stateful jobs is not available.");
		}
	}
	
	// The root GET returns exactly the set that GET plugins returns, by calling that method.
	@Override
	@GET
	public Set<String> getConnectorTypes0() throws RESTError {
		return getConnectorTypes();
	}

  // Adds the manager's connector messages to the base status. Each message map is keyed by a
  // timestamp string, and entries with a null value are skipped. A key that DateUtils cannot parse
  // is logged, and its value is still added without a date, so one bad key never drops a message.
  @Override
  protected CuratorRegisteredResource.ServiceStatus createServiceStatus() {
    CuratorRegisteredResource.ServiceStatus status = super.createServiceStatus();
    ConnectorManager.ConnectorStatus connectorStatus = mgr.getConnectorStatus();

    for (Map<String, Object> message : connectorStatus.messages) {
      for (Map.Entry<String, Object> o : message.entrySet()) {
        if (o.getValue() != null) {
          try {
            status.addMessage(DateUtils.getDefault().parse(o.getKey()).toDate(), o.getValue().toString());
          } catch (ParseException e) {
            log.error("Error parsing " + o.getKey() + " into a date: " + e.getMessage());
            status.addMessage(o.getValue().toString());
          }
        }
      }
    }

    return status;
  }

	// PUT status resets the whole manager. initRegistry is a primitive boolean query parameter, so
	// it is false when the request omits it.
	@Override
	@PUT
	@Path("status")
	public void reset(@QueryParam("initRegistry") boolean initRegistry) throws RESTError {
		try {
			mgr.reset(initRegistry);
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
	}

	// DELETE status only shuts the manager down, whereas shutdown() also shuts down the base
	// resource.
	@Override
	@DELETE
	@Path("status")
	public void connectorsShutdown() throws RESTError {
		try {
			mgr.shutdown();
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
	}

	@Override
	@GET
	@Path("plugins")
	public Set<String> getConnectorTypes() throws RESTError {
		try {
			return mgr.getConnectorTypes();
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
	}

	@Override
	@GET
	@Path("pluginsByCategory")
	public Map<String,Map<String,Collection<String>>> getConnectorTypesByCategory() throws RESTError {
		try {
			return mgr.getConnectorTypesByCategory();
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
	}

	// Registers a connector plugin by alias and class name and returns the manager's boolean
	// answer unchanged.
	@Override
	@POST
	@Path("plugins")
	public boolean initConnector(@QueryParam("alias") String alias, @QueryParam("class_name") String className) throws RESTError {
		try {
			return mgr.initConnector(alias, className);
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
	}

	// Closes connectors for the given controller and collection, with dry_run passed straight
	// through. It returns the list of strings produced by the manager; dry_run is false when
	// absent.
	@Override
	@DELETE
	@Path("plugins")
	@Stateful(collectAll = true)
	public List<String> close(@QueryParam("connector") String connectorController, @QueryParam("collection") String collection, @QueryParam("dry_run") boolean dryRun) throws RESTError {
		try {
			return mgr.close(connectorController, collection, dryRun);
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
	}

	// Alias of getConnectorSchemaTypes, served at the shorter plugins/{connector} path.
	@Override
	@GET
	@Path("plugins/{connector}")
	public Set<String> getConnectorSpecs0(@PathParam("connector") String connector) throws RESTError {
		return getConnectorSchemaTypes(connector);
	}

	// Only the names, which are the keys of the manager's type map, are returned; the
	// DataSourceType values are dropped.
	@Override
	@GET
	@Path("plugins/{connector}/types")
	public Set<String> getConnectorSchemaTypes(@PathParam("connector") String connector) throws RESTError {
		try {
			return mgr.getConnectorSchemaTypes(connector).keySet();
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
	}

	// An unknown type returns null rather than an error; otherwise only the type's schema is
	// returned, not the whole DataSourceType.
	@Override
	@GET
	@Path("plugins/{connector}/types/{type}")
	public ObjectType getConnectorSchemaType(@PathParam("connector") String connector, @PathParam("type") String type) throws RESTError {
		try {
			DataSourceType t = mgr.getConnectorSchemaType(connector, type);
			if (t == null) {
				return null;
			} else {
				return t.getSchema();
			}
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
	}

	// Sets or clears the closing flag for a connector and collection; close is false when the
	// query parameter is absent.
	@Override
	@PUT
	@Path("plugins/{connector}")
	@Stateful(collectAll = true)
	public void setClosing(@PathParam("connector") String connectorController, @QueryParam("collection") String collection, @QueryParam("close") boolean close) throws RESTError {
		try {
			mgr.setClosing(connectorController, collection, close);
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
	}

	// Overload of reset for a single connector and collection, returning the map produced by the
	// manager's resetAll.
	@Override
	@PUT
	@Path("plugins/{connector}/state")
	@Stateful(collectAll = true)
	public Map<String, Object> reset(@PathParam("connector") String connectorController, @QueryParam("collection") String collection) throws RESTError {
		try {
			return mgr.resetAll(connectorController, collection);
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
	}

	// The id is saved before the start call. If saving fails, the manager is never asked to start
	// the job; if the start fails, the id stays in the store. The manager's map result is turned
	// into a JobStatus.
	@Override
	@POST
	@Path("jobs/{id}")
	@Stateful(param = "id")
	public JobStatus startJob(@PathParam("id") String dsId) throws RESTError {
		try {
			// save job info in job store
			saveOrQueueJob(dsId);

			// start job
			return JobStatus.fromMap(mgr.startJob(dsId));
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
	}

	// Only the manager call sits inside the try block. Each map is converted by JobStatus.fromMap
	// outside it, so any exception from that conversion propagates unwrapped. Results keep the
	// manager's order.
	@Override
	@GET
	@Path("jobs")
	@Stateful(collectAll = true)
	public List<JobStatus> listJobs(@QueryParam("connector") String connectorController) throws RESTError {
		List<Map<String, Object>> list;
		List<JobStatus> statuses = new ArrayList<>();

		try {
			list = mgr.listJobs(connectorController);
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
		for (Map<String, Object> entry : list) {
			statuses.add(JobStatus.fromMap(entry));
		}
		return statuses;
	}

	// Returns the manager's JobStatus directly, unlike startJob and listJobs, which convert maps.
	@Override
	@GET
	@Path("jobs/{id}")
	@Stateful(param = "id")
	public JobStatus getJobStatus(@PathParam("id") String jobId) throws RESTError {
		try {
			return mgr.getStatus(jobId);
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
	}

	@Override
	@GET
	@Path("jobs/{id}/pipeline")
	@Stateful(param = "id")
	public Map<String, Object> getPipelineStats(@PathParam("id") String jobId) throws RESTError {
		try {
			return mgr.getPipelineStats(jobId);
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
	}

	// abort is false and wait_time is 0 when the query parameters are absent; the manager's
	// boolean result is returned as is.
	@Override
	@DELETE
	@Path("jobs/{id}")
	@Stateful(param = "id")
	public boolean stopJob(@PathParam("id") String jobId, @QueryParam("abort") boolean abort, @QueryParam("wait_time") long waitTime) throws RESTError {
		try {
			return mgr.stopJob(jobId, abort, waitTime);
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
	}

	// Finishes every job matching the connector and collection filters and returns the manager's
	// list of errors, not an exception, for the jobs that failed.
	@Override
	@DELETE
	@Path("jobs")
	@Stateful(collectAll = true)
	public List<com.ixsadex.connectors.Error> finishAllJobs(@QueryParam("connector") String connectorController, @QueryParam("collection") String collection, @QueryParam("abort") boolean abort, @QueryParam("wait_time") long wait) throws RESTError {
		try {
			return mgr.finishAllJobs(connectorController, collection, abort, wait);
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
	}

	// A missing id is filled with RandomId before the manager sees the data source, so the manager
	// never receives a null id. Validation failures are reported as RESTValidationError carrying
	// the exception's errors.
	@Override
	@com.ixsadex.apollo.audit.Audit(enabled = true, inputEntity = false, outputEntity = false)
	@POST
	@Path("datasources")
	public DataSource addDataSource(DataSource ds) throws RESTError {
		try {
			if (ds.getId() == null) {
				ds.setId(RandomId.create());
			}
			return mgr.addDataSource(ds);
		} catch (DataSourceValidationException dse) {
			throw new RESTValidationError(dse.getErrors());
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
	}

	// Audited without recording the request or response entity; the manager's result is returned,
	// which may be null if it has no such data source.
	@Override
	@com.ixsadex.apollo.audit.Audit(enabled = true, inputEntity = false, outputEntity = false)
	@GET
	@Path("datasources/{id}")
	public DataSource getDataSource(@PathParam("id") String dsId) throws RESTError {
		try {
			return mgr.getDataSource(dsId);
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
	}

	// Lists the data sources for one collection; the no-argument getDataSources used by
	// getUsageNumbers covers all of them.
	@Override
	@com.ixsadex.apollo.audit.Audit(enabled = true, inputEntity = false, outputEntity = false)
	@GET
	@Path("datasources")
	public List<DataSource> getDataSources(@QueryParam("collection") String collection) throws RESTError {
		try {
			return mgr.getDataSources(collection);
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
	}

	// The job store entry is deleted only after the manager removes the data source, so a failed
	// removal leaves the entry in place. A JobStateException from the manager maps to 409
	// Conflict; force is false when absent.
	@Override
	@DELETE
	@Path("datasources/{id}")
	@Stateful(param = "id")
	public void removeDataSource(@PathParam("id") String dsId, @QueryParam("force") boolean force) throws RESTError {
		try {
			mgr.removeDataSource(dsId, force);
			jobStore.deleteItem(dsId);
		} catch (JobStateException je) {
			throw new RESTError(Response.Status.CONFLICT, Errors.General, je);
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
	}
	
	// Deletes the job store entry of each id the manager returns. If one deletion throws, the
	// remaining entries stay in the store and the caller gets a 500 instead of the list.
	@Override
	@DELETE
	@Path("datasources")
	@Stateful(collectAll = true)
	public List<String> removeDataSources(@QueryParam("collection") String collection, @QueryParam("force") boolean force) throws RESTError {
		try {
			List<String> res = mgr.removeDataSources(collection, force);
			for (String id : res) {
			    jobStore.deleteItem(id);
			}
			return res;
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
	}
	
	// The path id wins. For example, path a with body id b is rejected with a validation error on
	// field id, while path a with a null body id sets the id to a. The mismatch check runs outside
	// the try block, so its RESTValidationError is thrown directly.
	@Override
	@com.ixsadex.apollo.audit.Audit(enabled = true, inputEntity = false, outputEntity = false)
	@PUT
	@Path("datasources/{id}")
	public boolean updateDataSource(@PathParam("id") String dsId, DataSource ds) throws DataSourceValidationException, RESTError {
		if (ds.getId() != null && !dsId.equals(ds.getId())) {
		    throw new RESTValidationError(new ValidationError("id", ds.getId(), "value.not.allowed"));
		} else {
			ds.setId(dsId);
		}
		try {
			return mgr.updateDataSource(ds);
		} catch (DataSourceValidationException dse) {
			throw new RESTValidationError(dse.getErrors());
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
	}
	
	@Override
	@GET
	@Path("plugins/{connector}/resources")
	@Stateful(collectAll = true)
	public List<Resource> listResources(@PathParam("connector") String connectorController, @QueryParam("collection") String collection, @QueryParam("id") String dsId) throws RESTError {
		try {
			return mgr.listResources(connectorController, collection, dsId);
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
	}
	
	// Both form parameters name the same part, file: one gives its content disposition and the
	// other its bytes. The Resource is built from the file name and disposition parameters, not
	// from the name in the path.
	@Override
	@POST
	@Path("plugins/{connector}/resources/{name}")
	@Consumes({MediaType.MULTIPART_FORM_DATA})
	@Stateful(collectAll = true)
	public void uploadResource(@PathParam("connector") String connectorController, @FormDataParam("file") FormDataContentDisposition formData, @FormDataParam("file") InputStream is, @QueryParam("collection") String collection, @QueryParam("id") String dsId) throws RESTError {
		Resource res;
		try {
			res = new Resource(formData.getFileName(), formData.getParameters());
			mgr.uploadResource(connectorController, res, is, collection, dsId);
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}		
	}

	@Override
	@DELETE
	@Path("plugins/{connector}/resources/{name}")
	@Stateful(collectAll = true)
	public void deleteResource(@PathParam("connector") String connectorController, @PathParam("name") String name, @QueryParam("collection") String collection, @QueryParam("id") String dsId) throws RESTError {
		try {
			mgr.deleteResource(connectorController, name, collection, dsId);
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}		
	}

	// The stream from the manager is returned as the response entity, so the caller does not close
	// it here.
	@Override
	@GET
	@Path("plugins/{connector}/resources/{name}")
	public InputStream openResource(@PathParam("connector") String connectorController, @PathParam("name") String name, @QueryParam("collection") String collection, @QueryParam("id") String dsId) throws RESTError {
		try {
			return mgr.openResource(connectorController, name, collection, dsId);
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}		
	}
	
	
	// Wraps the single path collection in a one-element set, because the enforcer takes a set of
	// collections.
	@Override
	@GET
	@Path("security_filter/{collection}")
	public SecurityFilter buildSecurityFilter(@PathParam("collection") String collection, @QueryParam("username") String user) throws RESTError {
		try {
			return this.securityEnforcer.buildSecurityFilter(Collections.singleton(collection), user);
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
	}
	
	// Asks the manager to delete the output data of one data source; every exception, including
	// UnsupportedOperationException, becomes a 500.
	@Override
	@DELETE
	@Path("datasources/{id}/output")
	public void deleteOutputData(@PathParam("id") String dsId) throws UnsupportedOperationException, RESTError {
		try {
			mgr.deleteOutputData(dsId);
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
	}

	// The manager is shut down before the base resource.
	@Override
	public void shutdown() throws Exception {
		mgr.shutdown();
		super.shutdown();
	}

	// Lookup and stats use separate try blocks, so a data source without a database yields an
	// empty map rather than an error.
	@Override
	@GET
	@Path("datasources/{id}/db")
	@Stateful(param="id")
	public Map<String, Object> getDb(@PathParam("id") String dsId) throws RESTError {
		ConnectorDb db = null;
		try {
			db = mgr.getConnectorDb(dsId);
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
		if (db == null) {
			return Collections.emptyMap();
		}
		try {
			return db.getStats();
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
	}
	
	// Calls the manager's three-argument reset with null for the first two arguments and the data
	// source id for the third.
	@Override
	@DELETE
	@Path("datasources/{id}/db")
	@Stateful(param="id")
	public void dropDb(@PathParam("id") String dsId) throws RESTError {
		try {
			mgr.reset(null, null, dsId);
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
	}

	// A missing database or missing table both yield an empty map; only failures from the lookup
	// or the stats call produce a 500.
	@Override
	@GET
	@Path("datasources/{id}/db/{table}")
	@Stateful(param="id")
	public Map<String, Object> getTableStats(@PathParam("id") String dsId, @PathParam("table") String table) throws RESTError {
		ConnectorDb db = null;
		try {
			db = mgr.getConnectorDb(dsId);
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
		if (db == null) {
			return Collections.emptyMap();
		}
		try {
			if (!db.hasTable(table)) {
				return Collections.emptyMap();
			}
			return db.getTableStats(table);
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
	}
	
	// Returns false when the data source has no database; otherwise it returns the database's own
	// answer for the drop.
	@Override
	@DELETE
	@Path("datasources/{id}/db/{table}")
	@Stateful(param="id")
	public boolean dropTable(@PathParam("id") String dsId, @PathParam("table") String table) throws RESTError {
		ConnectorDb db = null;
		try {
			db = mgr.getConnectorDb(dsId);
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
		if (db == null) {
			return false;
		}
		try {
			return db.dropTable(table);
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
	}


	// Pages through a table with a visitor. start sets the first key only when it is given, and
	// rows limits the count only when it is positive. An absent rows parameter arrives as 0, so
	// the visitor's default limit applies.
	@Override
	@GET
	@Path("datasources/{id}/db/{table}/items")
	@Stateful(param="id")
	public Map<String, Object> getItems(@PathParam("id") String dsId, @PathParam("table") String table, @QueryParam("start") String startKey, @QueryParam("rows") int rows) throws RESTError {
		ConnectorDb db = null;
		try {
			db = mgr.getConnectorDb(dsId);
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
		if (db == null) {
			return Collections.emptyMap();
		}
		// Insertion order keeps the items in the order the database visits them; the map is final
		// so the anonymous visitor can fill it.
		final Map<String, Object> res = new LinkedHashMap<>();
		DbVisitor v = new DbVisitor() {
			@Override
			public void visit(String key, Object value) {
				res.put(key, value);
			}
		};
		if (startKey != null) {
			v.setStartKey(startKey);
		}
		if (rows > 0) {
			v.setRows(rows);
		}
		try {
			db.visit(table, v);
			return res;
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
	}

	// Returns null when the data source has no database; otherwise it returns the database's value
	// for the item, which may itself be null.
	@Override
	@GET
	@Path("datasources/{id}/db/{table}/items/{item}")
	@Stateful(param="id")
	public Object getItem(@PathParam("id") String dsId, @PathParam("table") String table, @PathParam("item") String item) throws RESTError {
		ConnectorDb db = null;
		try {
			db = mgr.getConnectorDb(dsId);
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
		if (db == null) {
			return null;
		}
		try {
			return db.getItem(table, item);
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
	}

	// A missing database makes the delete a silent no-op rather than an error.
	@Override
	@DELETE
	@Path("datasources/{id}/db/{table}/items/{item}")
	@Stateful(param="id")
	public void deleteItem(@PathParam("id") String dsId, @PathParam("table") String table, @PathParam("item") String item) throws RESTError {
		ConnectorDb db = null;
		try {
			db = mgr.getConnectorDb(dsId);
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
		if (db == null) {
			return;
		}
		try {
			// The current time in milliseconds, as a string, names the update batch. Begin, remove
			// and commit must run in that order with the same id; if the removal throws, commit is
			// skipped.
			String id = System.currentTimeMillis()+"";
			db.beginUpdates(id);
			db.removeItem(table, item);
			db.commitUpdates(id);
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
	}
	
	// Audited validation without saving. remove_unknown_props and verify_access are false when
	// absent, and the manager returns the validated data source.
	@Override
	@com.ixsadex.apollo.audit.Audit(enabled = true, inputEntity = false, outputEntity = false)
	@PUT
	@Path("validation")
	public DataSource validateDataSource(@QueryParam("remove_unknown_props") boolean removeUnknownProps, @QueryParam("verify_access") boolean verifyAccess, DataSource input) throws DataSourceValidationException, RESTError {
		try {
			return mgr.validateDataSource(input, removeUnknownProps, verifyAccess);
		} catch (DataSourceValidationException dse) {
			throw new RESTValidationError(dse.getErrors());
		} catch (Exception e) {
			throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
		}
	}

  // With cumulative set, the single cumulative map is wrapped in a one-element list, so both modes
  // return a list of maps.
  @Override
  @GET
  @Path("history/{id}")
  public List<Map<String, Object>> getHistory(@QueryParam("cumulative") boolean cumulative, @PathParam("id") String id) throws RESTError {
    List<Map<String, Object>> list = new ArrayList<>();

    try {
      if (cumulative) {
        list.add(mgr.getCumulativeHistory(id));
        return list;
      } else {
        return mgr.getHistory(id);
      }
    } catch (Exception e) {
      throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
    }
  }

  // Removes the stored history for one id through the manager.
  @Override
  @DELETE
  @Path("history/{id}")
  public void removeHistory(@PathParam("id") String id) throws RESTError {
    try {
      mgr.removeHistory(id);
    } catch (Exception e) {
      throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
    }
  }

  // Counts every data source under datasources, plus one counter per connector and type pair. For
  // example, two data sources with connector web and type crawl give datasources=2 and
  // datasources.web.crawl=2.
  @Override
  @GET
  @Path("usage")
  @Produces({MediaType.APPLICATION_JSON})
  public Map<String, Long> getUsageNumbers() throws RESTError {
    Map<String, Long> res = new HashMap<>();
    try {
      List<DataSource> dataSources = mgr.getDataSources();
      res.put("datasources", new Long(dataSources.size()));
      for (DataSource ds : dataSources) {
        String key = usageKey(ds.getConnector(), ds.getType());
        Long value = res.get(key);
        if (value == null) {
          value = 1L;
        } else {
          value++;
        }
        res.put(key, value);
      }

    } catch (Exception e) {
      throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
    }

    return res;
  }

  // String concatenation writes a null connector or type as the text null, so such data sources
  // still get a key.
  private static String usageKey(String connector, String type) {
    return "datasources." + connector + "." + type;
  }
}
