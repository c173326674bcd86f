/*
 * Builds a Jersey 1 client that maps JSON through the caller's ObjectMapper and registers four
 * custom message body providers alongside Jackson. Every call builds a new configuration and a new
 * Client; nothing is cached.
 */
package com.ixsadex.apollo.common;

import com.codahale.metrics.MetricRegistry;
import com.ixsadex.apollo.rest.providers.JSONResponseMessageBodyProvider;
import com.ixsadex.apollo.rest.providers.PipelineDocumentMessageBodyProvider;
import com.ixsadex.apollo.rest.providers.RawResponseMessageBodyProvider;
import com.ixsadex.apollo.rest.providers.XMLResponseMessageBodyProvider;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.api.json.JSONConfiguration;

import org.codehaus.jackson.jaxrs.JacksonJsonProvider;
import org.codehaus.jackson.map.ObjectMapper;

@SuppressWarnings("deprecation")
public class JerseyClientFactory
{

  public static Client create(final MetricRegistry metricRegistry, final ObjectMapper mapper)
  {
    final ClientConfig clientConfig = new DefaultClientConfig();
    // This feature makes Jersey map JSON to and from plain Java objects through Jackson rather
    // than JAXB.
    clientConfig.getFeatures().put(JSONConfiguration.FEATURE_POJO_MAPPING, Boolean.TRUE);

    /*
     * Register a Jackson provider that uses the given object mapper for all plain JSON types
     */
    final JacksonJsonProvider jacksonProvider = new JacksonJsonProvider();
    // With the mapper set here, any settings configured on it apply to every plain JSON body this
    // client reads or writes.
    jacksonProvider.setMapper(mapper);
    clientConfig.getSingletons().add(jacksonProvider);

    // Only the pipeline document provider takes the shared mapper and the metric registry; the
    // other three are built without arguments.
    final PipelineDocumentMessageBodyProvider pipelineDocumentProvider = new PipelineDocumentMessageBodyProvider(mapper, metricRegistry);
    final RawResponseMessageBodyProvider rawProvider = new RawResponseMessageBodyProvider();
    final XMLResponseMessageBodyProvider xmlProvider = new XMLResponseMessageBodyProvider();
    final JSONResponseMessageBodyProvider jsonProvider = new JSONResponseMessageBodyProvider();

    // Providers are registered as singletons, so each instance is shared by every request made
    // through the resulting client.
    clientConfig.getSingletons().add(pipelineDocumentProvider);
    clientConfig.getSingletons().add(rawProvider);
    clientConfig.getSingletons().add(xmlProvider);
    clientConfig.getSingletons().add(jsonProvider);
    return Client.create(clientConfig);
  }
}
