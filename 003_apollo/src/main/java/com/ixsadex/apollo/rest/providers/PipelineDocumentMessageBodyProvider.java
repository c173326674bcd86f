/*
 * JAX-RS reader and writer for bodies of type PipelineDocument, limited to JSON by @Consumes and
 * @Produces. Both directions go through the injected ObjectMapper, and each document read or
 * written marks its own meter in the shared MetricRegistry.
 */
package com.ixsadex.apollo.rest.providers;

import com.codahale.metrics.Meter;
import com.codahale.metrics.MetricRegistry;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Reads and writes single PipelineDocuments as JSON with the shared mapper, counting them.
 */
@Provider
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class PipelineDocumentMessageBodyProvider implements MessageBodyReader<PipelineDocument>, MessageBodyWriter<PipelineDocument> {
  private final ObjectMapper mapper;
  private final Meter read;
  private final Meter written;

  public PipelineDocumentMessageBodyProvider(ObjectMapper mapper, MetricRegistry metrics) {
    this.mapper = mapper;
    // MetricRegistry.name joins the class name and suffix with dots, and meter() returns the
    // existing meter for a name, so several provider instances share the counts.
    this.read = metrics.meter(MetricRegistry.name(PipelineDocumentMessageBodyProvider.class, "read"));
    this.written = metrics.meter(MetricRegistry.name(PipelineDocumentMessageBodyProvider.class, "written"));
  }

  @Override
  public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
    // Exact class match: a subclass of PipelineDocument is not handled here.
    return type == PipelineDocument.class;
  }

  @Override
  public PipelineDocument readFrom(Class<PipelineDocument> type, Type genericType, Annotation[] annotations,
                                   MediaType mediaType, MultivaluedMap<String, String> httpHeaders,
                                   InputStream entityStream) throws IOException, WebApplicationException {
    PipelineDocument doc = mapper.readValue(entityStream, PipelineDocument.class);
    // Marked only after parsing succeeds, so a malformed body that throws is not counted.
    read.mark();
    return doc;
  }

  @Override
  public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
    return type == PipelineDocument.class;
  }

  @Override
  public long getSize(PipelineDocument doc, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
    // -1 tells JAX-RS that the length is unknown, so no Content-Length comes from here.
    return -1;
  }

  @Override
  public void writeTo(PipelineDocument doc, Class<?> type, Type genericType, Annotation[] annotations,
                      MediaType mediaType, MultivaluedMap<String, Object> httpHeaders,
                      OutputStream entityStream) throws IOException, WebApplicationException {
    mapper.writeValue(entityStream, doc);
    // Counted only once the whole document has been written without an exception.
    written.mark();
  }
}
