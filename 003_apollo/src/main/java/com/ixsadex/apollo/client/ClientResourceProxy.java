package com.ixsadex.apollo.client;

import com.ixsadex.apollo.common.error.Errors;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.ResourceDescriptor;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.core.header.InBoundHeaders;
import com.sun.jersey.core.header.OutBoundHeaders;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.HttpMethod;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

import org.apache.curator.x.discovery.ServiceInstance;
import org.apache.curator.x.discovery.ServiceProvider;

/**
 * Turns calls on a JAX-RS client interface into HTTP calls on a service instance: the method's
 * HTTP method and path (with path, query and header parameters), the one unannotated argument as
 * the JSON body, and the reply read as the method's return type. An error reply is thrown as the
 * RESTError (or other exception) the method declares.
 */
public class ClientResourceProxy implements InvocationHandler {
  private final Client client;
  private final OutBoundHeaders headers;
  private final InBoundHeaders responseHeaders;
  private final ServiceInstance<ResourceDescriptor> instance;
  private final ServiceProvider<ResourceDescriptor> provider;
  private final String serviceName;

  public ClientResourceProxy(Client client, OutBoundHeaders headers, InBoundHeaders responseHeaders,
                             ServiceInstance<ResourceDescriptor> instance) {
    this(client, headers, responseHeaders, instance, null, instance.getName());
  }

  public ClientResourceProxy(Client client, OutBoundHeaders headers, InBoundHeaders responseHeaders,
                             ServiceProvider<ResourceDescriptor> provider, String serviceName) {
    this(client, headers, responseHeaders, null, provider, serviceName);
  }

  private ClientResourceProxy(Client client, OutBoundHeaders headers, InBoundHeaders responseHeaders,
                              ServiceInstance<ResourceDescriptor> instance, ServiceProvider<ResourceDescriptor> provider,
                              String serviceName) {
    this.client = client;
    this.headers = headers;
    this.responseHeaders = responseHeaders;
    this.instance = instance;
    this.provider = provider;
    this.serviceName = serviceName;
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    if (method.getDeclaringClass() == Object.class) {
      switch (method.getName()) {
        case "equals":
          return proxy == args[0];
        case "hashCode":
          return System.identityHashCode(proxy);
        default:
          return "Proxy for service " + serviceName;
      }
    }
    String httpMethod = null;
    for (Annotation a : method.getAnnotations()) {
      HttpMethod hm = a.annotationType().getAnnotation(HttpMethod.class);
      if (hm != null) {
        httpMethod = hm.value();
      }
    }
    if (httpMethod == null) {
      throw new UnsupportedOperationException(method + " is not a JAX-RS resource method");
    }

    UriBuilder uri = UriBuilder.fromUri(baseUri());
    Path classPath = method.getDeclaringClass().getAnnotation(Path.class);
    if (classPath != null) {
      uri.path(classPath.value());
    }
    Path methodPath = method.getAnnotation(Path.class);
    if (methodPath != null) {
      uri.path(methodPath.value());
    }

    Object body = null;
    boolean hasBody = false;
    Annotation[][] paramAnnotations = method.getParameterAnnotations();
    Map<String, Object> pathValues = new java.util.HashMap<>();
    Map<String, Object> headerValues = new java.util.LinkedHashMap<>();
    for (int i = 0; i < paramAnnotations.length; i++) {
      Object arg = args[i];
      boolean annotated = false;
      for (Annotation a : paramAnnotations[i]) {
        if (a instanceof PathParam) {
          pathValues.put(((PathParam) a).value(), arg);
          annotated = true;
        } else if (a instanceof QueryParam) {
          if (arg instanceof Collection) {
            for (Object o : (Collection<?>) arg) {
              uri.queryParam(((QueryParam) a).value(), o);
            }
          } else if (arg != null) {
            uri.queryParam(((QueryParam) a).value(), arg);
          }
          annotated = true;
        } else if (a instanceof HeaderParam) {
          if (arg != null) {
            headerValues.put(((HeaderParam) a).value(), arg);
          }
          annotated = true;
        } else if (a instanceof Context || a.annotationType().getPackage().getName().startsWith("javax.ws.rs")) {
          annotated = true;
        }
      }
      if (!annotated) {
        body = arg;
        hasBody = true;
      }
    }

    WebResource.Builder request = client.resource(uri.buildFromMap(pathValues)).getRequestBuilder();
    if (headers != null) {
      for (Map.Entry<String, List<Object>> header : headers.entrySet()) {
        for (Object value : header.getValue()) {
          request.header(header.getKey(), value);
        }
      }
    }
    for (Map.Entry<String, Object> header : headerValues.entrySet()) {
      request.header(header.getKey(), header.getValue());
    }
    request.accept(mediaType(method.getAnnotation(Produces.class), method.getDeclaringClass().getAnnotation(Produces.class)));
    if (hasBody || !"GET".equals(httpMethod)) {
      request.type(mediaType(method.getAnnotation(Consumes.class), method.getDeclaringClass().getAnnotation(Consumes.class)));
    }

    ClientResponse response = hasBody && body != null
        ? request.method(httpMethod, ClientResponse.class, body)
        : request.method(httpMethod, ClientResponse.class);
    if (responseHeaders != null) {
      responseHeaders.putAll(response.getHeaders());
    }
    if (response.getStatus() >= 400) {
      throw error(method, response);
    }
    Type returnType = method.getGenericReturnType();
    if (returnType == void.class || response.getStatus() == 204) {
      response.close();
      return null;
    }
    return response.getEntity(new GenericType<Object>(returnType));
  }

  private String baseUri() throws Exception {
    ServiceInstance<ResourceDescriptor> target = instance != null ? instance : provider.getInstance();
    if (target == null) {
      throw new ClientResourceFactory.ServiceNotAvailableException(serviceName);
    }
    return target.buildUriSpec();
  }

  private static String mediaType(Annotation methodLevel, Annotation classLevel) {
    Annotation a = methodLevel != null ? methodLevel : classLevel;
    String[] values = a instanceof Produces ? ((Produces) a).value() : a instanceof Consumes ? ((Consumes) a).value() : null;
    return values != null && values.length > 0 ? values[0] : MediaType.APPLICATION_JSON;
  }

  /**
   * The exception for an error reply: a RESTError if the method declares one, else the first
   * declared exception that takes a message, else a runtime exception.
   */
  private static Throwable error(Method method, ClientResponse response) {
    String message = "HTTP " + response.getStatus();
    try {
      Map<?, ?> body = response.getEntity(Map.class);
      if (body != null && body.get("message") != null) {
        message = String.valueOf(body.get("message"));
      }
    } catch (RuntimeException e) {
      // body is not JSON
    }
    Response.StatusType status = ClientResponse.Status.fromStatusCode(response.getStatus());
    if (status == null) {
      status = Response.Status.INTERNAL_SERVER_ERROR;
    }
    for (Class<?> declared : method.getExceptionTypes()) {
      if (RESTError.class.isAssignableFrom(declared)) {
        return new RESTError(status, Errors.General, message);
      }
    }
    for (Class<?> declared : method.getExceptionTypes()) {
      try {
        Constructor<?> ctor = declared.getConstructor(String.class);
        return (Throwable) ctor.newInstance(message);
      } catch (ReflectiveOperationException e) {
        // try the next one
      }
    }
    return new IllegalStateException(message);
  }
}
