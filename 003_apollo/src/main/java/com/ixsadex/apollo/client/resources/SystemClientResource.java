/*
 * Declares the JAX-RS client view of the system service mounted under /system, covering thread
 * dumps, buffer flushing, a logging test, metric names and values, and a ping. Each method's own
 * @Path is appended to PATH, so threadDump resolves to /system/threads. The nested ThreadDump and
 * MetricResponse classes are plain holders returned by those calls. MetricResponse carries the
 * metric registry together with the formatting options that the metric calls take as query
 * parameters.
 */
package com.ixsadex.apollo.client.resources;

import com.codahale.metrics.MetricRegistry;
import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.RESTError;

import java.lang.management.ThreadInfo;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * The path and service name both come from the constants below, so changing a constant moves every
 * endpoint in this interface.
 */
@Path(SystemClientResource.PATH)
@ServiceName(SystemClientResource.NAME)
public interface SystemClientResource
{

  static final String NAME = "system";
  static final String PATH = "/system";
  
  @Path("threads")
  @GET
  @Produces({ MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
  ThreadDump threadDump();

  @PUT
  @Path("buffers")
  void flushBuffers();

  @PUT
  @Path("logging/test")
  void testLogging(@QueryParam("logLevel") @DefaultValue("INFO") final String logLevel, @QueryParam("message") final String message, @QueryParam("flush") @DefaultValue("true") final Boolean flush)
          throws RESTError;

  class ThreadDump
  {
    /**
     * The constructor stores the array it is given and the getter returns that same array, so
     * callers share it rather than getting a copy.
     */
    final ThreadInfo[] threads;
    
    public ThreadDump(final ThreadInfo[] threads)
    {
      this.threads = threads;
    }

    public ThreadInfo[] getThreads()
    {
      return threads;
    }
  }

  @GET
  @Path("metricNames")
  @Produces(MediaType.APPLICATION_JSON)
  public Map<String, Collection<String>> getMetricNames(@QueryParam("pattern") String pattern, @QueryParam("prefix") String prefix);
  
  @GET
  @Path("metric/{name}")
  @Produces(MediaType.APPLICATION_JSON)
  public MetricResponse getSingleMetric(@PathParam("name") String name, @QueryParam("pretty") Boolean pretty,
          @QueryParam("rateUnit") String rateUnit, @QueryParam("durationUnit") String durationUnit,
          @QueryParam("showSamples") Boolean showSamples);
  
  @GET
  @Path("metrics")
  @Produces(MediaType.APPLICATION_JSON)
  public MetricResponse getMetrics(@QueryParam("pretty") Boolean pretty, @QueryParam("rateUnit") String rateUnit,
          @QueryParam("durationUnit") String durationUnit, @QueryParam("showSamples") Boolean showSamples,
          @QueryParam("pattern") String pattern, @QueryParam("prefix") String prefix);

  class MetricResponse
  {

    final MetricRegistry metricRegistry;
    /**
     * pretty is boxed and may be null, whereas showSamples is primitive, so a caller building the
     * response must resolve showSamples to a real value first.
     */
    final Boolean pretty;
    final TimeUnit rateUnit;
    final TimeUnit durationUnit;
    final boolean showSamples;

    public MetricResponse(final MetricRegistry metricRegistry, final Boolean pretty, final TimeUnit rateUnit,
            final TimeUnit durationUnit, final boolean showSamples)
    {
      this.metricRegistry = metricRegistry;
      this.pretty = pretty;
      this.durationUnit = durationUnit;
      this.rateUnit = rateUnit;
      this.showSamples = showSamples;
    }

    public MetricRegistry getMetricRegistry()
    {
      return metricRegistry;
    }

    public boolean isPretty()
    {
      // A missing pretty flag is treated as false, so a request without ?pretty behaves like
      // ?pretty=false.
      if (pretty == null)
      {
        return false;
      }
      return pretty.booleanValue();
    }

    public TimeUnit getRateUnit()
    {
      return rateUnit;
    }

    public TimeUnit getDurationUnit()
    {
      return durationUnit;
    }

    public boolean isShowSamples()
    {
      return showSamples;
    }
  }

  @GET
  @Path("ping")
  @Produces({ MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
  String ping();
}
