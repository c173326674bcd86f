/*
 * Schedules live in one insertion-ordered map guarded by this object's monitor. A single timer
 * thread runs runDue each second. Under the lock, runDue moves every schedule whose start time has
 * passed into the running map. It then makes each call outside the lock, so the synchronized REST
 * methods are not held up by a slow service. Whether the call worked or failed (a failure is only
 * logged), the job entry is removed in a finally block. In this stub the stop methods end no call:
 * stopRunningJobs returns an empty list, and stopRunningJob only checks that the job exists.
 */
package com.ixsadex.stubs.scheduler;

import com.google.inject.Inject;
import com.ixsadex.apollo.client.ServiceCache;
import com.ixsadex.apollo.client.resources.SchedulerClientResource;
import com.ixsadex.apollo.common.Constants;
import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.Errors;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.ResourceDescriptor;
import com.ixsadex.apollo.common.models.Schedule;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.component.CuratorComponent;
import com.ixsadex.apollo.component.CuratorServiceRegistryComponent;
import com.ixsadex.apollo.component.HistoryStore;
import com.ixsadex.apollo.rest.CuratorRegisteredResource;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.curator.x.discovery.ServiceInstance;

/**
 * A stand-in for the remote scheduler service, which exists nowhere in the repository: it keeps
 * schedules in memory and, once a schedule's startTime has come (checked each second), makes its
 * call (callParams: method, uri service://NAME/path, queryParams) on the resource URI of an
 * instance of the named service found in discovery, then drops the schedule. Running jobs are those calls in progress.
 */
@ServiceName("scheduler")
@Path("/scheduler")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class SchedulerResource extends CuratorRegisteredResource implements SchedulerClientResource {
  private final Map<String, Schedule> schedules = new LinkedHashMap<>();
  private final Map<String, Map<String, Object>> running = new LinkedHashMap<>();
  private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
  private final ServiceCache services;
  private final Client client = Client.create();

  @Inject
  public SchedulerResource(CuratorServiceRegistryComponent serviceRegistry, HistoryStore historyStore,
                           ConfigurationComponent config, ServletContext context, CuratorComponent curator) throws Exception {
    super(serviceRegistry, historyStore, config, context);
    services = new ServiceCache(curator.get(), Constants.DEFAULT_CURATOR_SERVICES_PATH);
    services.init();
    timer.scheduleWithFixedDelay(new Runnable() {
      @Override
      public void run() {
        runDue();
      }
    }, 1, 1, TimeUnit.SECONDS);
  }

  @Override
  public synchronized Map<String, Object> addSchedule(Schedule schedule) throws RESTError {
    if (schedule == null || schedule.callParams == null || schedule.callParams.uri == null) {
      throw new RESTError(Response.Status.BAD_REQUEST, Errors.General, "A schedule needs callParams with a uri");
    }
    if (schedule.id == null) {
      schedule.id = UUID.randomUUID().toString();
    }
    if (schedule.startTime == null) {
      schedule.startTime = new Date();
    }
    schedules.put(schedule.id, schedule);
    Map<String, Object> result = new HashMap<>();
    result.put("id", schedule.id);
    result.put("startTime", schedule.startTime);
    return result;
  }

  @Override
  public synchronized void updateSchedule(String id, Schedule schedule) throws RESTError {
    getSchedule(id);
    schedule.id = id;
    schedules.put(id, schedule);
  }

  @Override
  public synchronized void deleteSchedule(String id) throws RESTError {
    if (schedules.remove(id) == null) {
      throw notFound(id);
    }
  }

  @Override
  public synchronized Schedule getSchedule(String id) throws RESTError {
    Schedule schedule = schedules.get(id);
    if (schedule == null) {
      throw notFound(id);
    }
    return schedule;
  }

  @Override
  public synchronized List<String> deleteSchedules(String creatorType, String creatorId) throws RESTError {
    List<String> removed = new ArrayList<>();
    for (Schedule schedule : getSchedules(creatorType, creatorId)) {
      schedules.remove(schedule.id);
      removed.add(schedule.id);
    }
    return removed;
  }

  @Override
  public synchronized List<Schedule> getSchedules(String creatorType, String creatorId) throws RESTError {
    List<Schedule> result = new ArrayList<>();
    for (Schedule schedule : schedules.values()) {
      if ((creatorType == null || creatorType.equals(schedule.creatorType))
          && (creatorId == null || creatorId.equals(schedule.creatorId))) {
        result.add(schedule);
      }
    }
    return result;
  }

  @Override
  public synchronized List<Map<String, Object>> getRunningJobs() throws RESTError {
    return new ArrayList<>(running.values());
  }

  @Override
  public List<String> stopRunningJobs() throws RESTError {
    return Collections.emptyList();
  }

  @Override
  public synchronized Map<String, Object> getRunningJob(String id) throws RESTError {
    Map<String, Object> job = running.get(id);
    if (job == null) {
      throw notFound(id);
    }
    return job;
  }

  @Override
  public void stopRunningJob(String id) throws RESTError {
    getRunningJob(id);
  }

  private void runDue() {
    List<Schedule> due = new ArrayList<>();
    synchronized (this) {
      long now = System.currentTimeMillis();
      for (Schedule schedule : new ArrayList<>(schedules.values())) {
        if (schedule.startTime.getTime() <= now) {
          schedules.remove(schedule.id);
          due.add(schedule);
          Map<String, Object> job = new HashMap<>();
          job.put("id", schedule.id);
          job.put("uri", schedule.callParams.uri);
          job.put("startTime", new Date(now));
          running.put(schedule.id, job);
        }
      }
    }
    for (Schedule schedule : due) {
      try {
        call(schedule);
      } catch (Exception e) {
        log.warn("Scheduled call " + schedule.callParams.uri + " failed", e);
      } finally {
        synchronized (this) {
          running.remove(schedule.id);
        }
      }
    }
  }

  private void call(Schedule schedule) throws Exception {
    String uri = schedule.callParams.uri;
    if (!uri.startsWith("service://")) {
      throw new IllegalArgumentException("Not a service uri: " + uri);
    }
    String rest = uri.substring("service://".length());
    int slash = rest.indexOf('/');
    String name = slash < 0 ? rest : rest.substring(0, slash);
    String path = slash < 0 ? "" : rest.substring(slash);
    List<ServiceInstance<ResourceDescriptor>> instances = services.getServiceInstances(name, "v1");
    if (instances.isEmpty()) {
      throw new IllegalStateException("Service " + name + " is not available");
    }
    WebResource resource = client.resource(instances.get(0).getPayload().uri + path);
    for (Map.Entry<String, Object> param : schedule.callParams.queryParams.entrySet()) {
      resource = resource.queryParam(param.getKey(), String.valueOf(param.getValue()));
    }
    String method = schedule.callParams.method != null ? schedule.callParams.method.name() : "GET";
    ClientResponse response = resource.type(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON).method(method, ClientResponse.class);
    log.info("Scheduled call {} {} answered {}", method, uri, response.getStatus());
    response.close();
  }

  private static RESTError notFound(String id) {
    return new RESTError(Response.Status.NOT_FOUND, Errors.General, "No schedule or job " + id);
  }

  @Override
  public void shutdown() throws Exception {
    timer.shutdownNow();
    services.shutdown();
    client.destroy();
    super.shutdown();
  }
}
