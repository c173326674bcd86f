/*
 * A stand-in for Restlet's Representation (org.restlet.representation), which no registry serves: Solr 5.5.5 loads this type
 * when a core starts, and uses none of its members there.
 */
package org.restlet.representation;

public abstract class Representation {
}
