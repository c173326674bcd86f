/*
 * Holds one boolean query clause: how it occurs, its field, a regex or plain term, and range
 * bounds that start at -1.
 */
package com.ixsadex.connectors.mock;

import java.util.regex.Pattern;

import org.apache.lucene.search.BooleanClause;

final class Clause {

  BooleanClause.Occur occur;

  Pattern regex;

  String fld, term;

  long rangeStart = -1L, rangeEnd = -1L;

  @Override
  public String toString() {
    return occur.name() + " " + fld + ":" + (regex != null ? regex.pattern() : term);
  }
}
