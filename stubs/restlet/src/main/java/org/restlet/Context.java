/*
 * A stand-in for Restlet's Context (org.restlet), which no registry serves: Solr 5.5.5 loads this type
 * when a core starts, and uses none of its members there.
 */
package org.restlet;

public class Context {
}
