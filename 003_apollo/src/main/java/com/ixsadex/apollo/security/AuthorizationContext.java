package com.ixsadex.apollo.security;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.net.URI;

import javax.ws.rs.core.UriBuilder;

/**
 * Stores the subject and the authorizer used to check its permissions, so that it can easily be
 * checked whether the subject is authorized to execute some arbitrary action.
 */
public class AuthorizationContext {

	public static final AuthorizationContext DEFAULT = new AuthorizationContext(Authorizer.ALLOW_ALL, Subject.DEFAULT);

	private final Authorizer authorizer;
	private final Subject subject;

	public AuthorizationContext(Authorizer authorizer, Subject subject) {
		this.authorizer = authorizer;
		this.subject = subject;
	}

	/**
	 * Checks access by constructing an access request from the passed method and path.
	 * @param method HTTP method that the user would like to access
	 * @param path Path that the user would like to access
	 * @return true if the user has permission to access (method,path), false otherwise
	 */
	public boolean isAuthorized(HttpMethod method, String path) {
		return authorizer.isAuthorized(subject, new HttpAccessRequest(method, path));
	}

	/**
	 * Checks access by reading an access request directly
	 * @param request Request to check
	 * @return true if the user has permission to access (request.getMethod(), request.getPath()), false otherwise
	 * @see #isAuthorized(HttpMethod, String)
	 */
	public boolean isAuthorized(HttpAccessRequest request) {
		return authorizer.isAuthorized(subject, request);
	}

	/**
	 * Inspects a method by class and method name, checks if it is a JAX-RS method, and determines if
	 * the current subject has permission to access that method
	 * @param clazz Class of the JAX-RS resource
	 * @param methodName Name of the method to authorize
	 * @param params Parameters to the method
	 * @return true if the current subject can access the specified JAX-RS method
	 */
	public boolean isAuthorized(Class<?> clazz, String methodName, Object... params) {
		// Is this class a resource and can you call this method with the required parameters?
		Method[] methods = clazz.getDeclaredMethods();

		// Only the first declared method with this name is used, so overloads are not told apart.
		// getDeclaredMethods returns them in no fixed order and leaves out inherited methods.
		Method theMethod = null;
		for (Method method : methods) {
			if (method.getName().equals(methodName)) {
				theMethod = method;
				break;
			}
		}

		if (theMethod == null) {
			throw new RuntimeException("Method not found with name " + methodName);
		}

		// Find the HTTP method that the method is annotated with
		// Only the first HTTP method annotation found is used
		Annotation[] annotations = theMethod.getAnnotations();
		// Annotations such as @GET are themselves annotated with @HttpMethod, whose value names
		// the verb.
		javax.ws.rs.HttpMethod jaxRsHttpMethod = null;
		for (Annotation annotation : annotations) {
			if (annotation.annotationType().isAnnotationPresent(javax.ws.rs.HttpMethod.class)) {
				jaxRsHttpMethod = annotation.annotationType().getAnnotation(javax.ws.rs.HttpMethod.class);
				break;
			}
		}

		if (jaxRsHttpMethod == null) {
			throw new RuntimeException("Method must be a JAX-RS annotated method");
		}

		// Generate the request path using the passed path template and params
		// This assumes that the target resource is annotated with @Path(<path-template>)
		URI requestedUri = UriBuilder.fromResource(clazz).path(clazz, methodName).build(params);

		// HttpMethod.valueOf throws IllegalArgumentException for a JAX-RS verb that is not in this
		// enum, e.g. OPTIONS.
		return authorizer.isAuthorized(subject, new HttpAccessRequest(HttpMethod.valueOf(jaxRsHttpMethod.value()), requestedUri.getPath()));
	}

	public Subject getSubject() {
		return subject;
	}
}
