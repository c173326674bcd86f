/*
 * A stand-in for Restlet's TemplateRoute (org.restlet.routing), which no registry serves: Solr 5.5.5 loads this type
 * when a core starts, and uses none of its members there.
 */
package org.restlet.routing;

public class TemplateRoute {
}
