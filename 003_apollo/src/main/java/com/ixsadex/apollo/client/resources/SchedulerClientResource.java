/*
 * Declares the JSON scheduler contract. Schedules under /scheduler/schedules support create, read,
 * update and delete, singly by id or filtered by creator. Running jobs under /scheduler/jobs can
 * be listed and stopped, singly or all at once.
 */
package com.ixsadex.apollo.client.resources;

import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.Schedule;

import java.util.List;
import java.util.Map;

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

@ServiceName("scheduler")
@Path("/scheduler")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public interface SchedulerClientResource {

  // Job schedules
  @POST
  @Path("schedules")
  Map<String, Object> addSchedule(Schedule schedule) throws RESTError;
  /**
   * The id in the path selects the schedule to replace with the one in the body.
   */
  @PUT
  @Path("schedules/{id}")
  void updateSchedule(@PathParam("id") String id, Schedule schedule) throws RESTError;
  @DELETE
  @Path("schedules/{id}")
  void deleteSchedule(@PathParam("id") String id) throws RESTError;
  @GET
  @Path("schedules/{id}")
  Schedule getSchedule(@PathParam("id") String id) throws RESTError;
  /**
   * creatorType and creatorId are optional query filters, so any one left out arrives as null. The
   * result is a list of strings, returned alongside the delete.
   */
  @DELETE
  @Path("schedules")
  List<String> deleteSchedules(@QueryParam("creatorType") String creatorType, @QueryParam("creatorId") String creatorId) throws RESTError;
  /**
   * This uses the same creatorType and creatorId filters as deleteSchedules, so a GET with given
   * filters shows what a DELETE with the same filters would act on.
   */
  @GET
  @Path("schedules")
  List<Schedule> getSchedules(@QueryParam("creatorType") String creatorType, @QueryParam("creatorId") String creatorId) throws RESTError;

  // Running jobs
  @GET
  @Path("jobs")
  List<Map<String, Object>> getRunningJobs() throws RESTError;
  /**
   * A DELETE on /jobs with no id stops running jobs and returns a list of strings.
   */
  @DELETE
  @Path("jobs")
  List<String> stopRunningJobs() throws RESTError;
  @GET
  @Path("jobs/{id}")
  Map<String, Object> getRunningJob(@PathParam("id") String id) throws RESTError;
  /**
   * This differs from stopRunningJobs only by the id segment, which narrows the stop to one job
   * and returns nothing.
   */
  @DELETE
  @Path("jobs/{id}")
  void stopRunningJob(@PathParam("id") String id) throws RESTError;
}
