/*
 * A stand-in for Restlet's Status (org.restlet.data), which no registry serves: Solr 5.5.5 loads this type
 * when a core starts, and uses none of its members there.
 */
package org.restlet.data;

public final class Status {
}
