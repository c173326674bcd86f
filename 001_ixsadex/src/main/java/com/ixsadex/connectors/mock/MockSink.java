/*
 * In-memory document store for tests. Documents are copied in and kept by id in insertion order;
 * they can be deleted by id, by a configurable key field or by a small query language. process
 * applies a document's commands in list order, or simply adds the document when it has none.
 * findMatch parses a query into field clauses, each holding a term or a regex plus an occurrence,
 * then scans every stored document; delete and deleteByQuery both rely on it. Counters and logs of
 * deleted ids and delete queries record what happened, and reset clears everything.
 */
package com.ixsadex.connectors.mock;

import com.ixsadex.apollo.common.pipeline.Command;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.common.pipeline.PipelineField;
import com.ixsadex.apollo.pipeline.PipelineContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import org.apache.lucene.search.BooleanClause;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple mock collection that also implements a minimal and ad-hoc query language.
 * Intended for tests, not for a real life usage (obviously).
 */
public class MockSink {
  private static final Logger LOG = LoggerFactory.getLogger(MockSink.class);

  /**
   * Ids in insertion order; this set drives the order of getDocs, getDocIds and findMatch.
   */
  LinkedHashSet<String> ids = new LinkedHashSet<String>();
  /**
   * Stored copies by id, kept in step with ids by add and delete.
   */
  HashMap<String, PipelineDocument> docs = new HashMap<String, PipelineDocument>();

  /**
   * Holds "+ id" for a removed document and "- id" for an absent one when the key is "id", and the
   * bare id when deleting by another key.
   */
  LinkedHashSet<String> deletedIds = new LinkedHashSet<String>();
  /**
   * Entries are "count query", e.g. "1 f1:51"; because this is a set, the same count and query
   * repeated is recorded once.
   */
  LinkedHashSet<String> deleteQueries = new LinkedHashSet<String>();

  /**
   * Field that delete matches ids against; "id" uses the document id directly.
   */
  String uniqueKey = "id";

  /**
   * Every value put here by incrementCounter is an AtomicLong.
   */
  protected Map<String, Number> counters = new ConcurrentHashMap<>();
  protected Map<String, Object> status = new ConcurrentHashMap<>();

  public void reset() {
    LOG.info("reset");
    status.clear();
    counters.clear();
    // Status holds the counters map only after a reset; a new sink's status is empty.
    status.put("counters", counters);
    docs.clear();
    ids.clear();
    deletedIds.clear();
    deleteQueries.clear();
  }

  public void incrementCounter(String name) {
    incrementCounter(name, 1L);
  }

  /**
   * Synchronized so that the look-up-then-create of a counter cannot race and lose a count.
   */
  public synchronized void incrementCounter(String name, Number value) {
    AtomicLong c = (AtomicLong) counters.get(name);
    if (c == null) {
      c = new AtomicLong();
      counters.put(name, c);
    }
    c.addAndGet(value.longValue());
  }

  private final static Number ZERO = Long.valueOf(0);

  public Number getCounter(String name) {
    Number n = counters.get(name);
    // A counter never incremented reads as 0 instead of null.
    if (n != null) return n;
    return ZERO;
  }

  public Map<String, Number> getCounters() {
    return counters;
  }

  public Map<String, Object> getStatus() {
    return status;
  }

  public String getUniqueKey() {
    return uniqueKey;
  }

  public void setUniqueKey(String uniqueKey) {
    this.uniqueKey = uniqueKey;
  }

  public Set<String> getDeletedIds() {
    // Read-only views: later deletes show through, but callers cannot change them.
    return Collections.unmodifiableSet(deletedIds);
  }

  public Set<String> getDeleteQueries() {
    return Collections.unmodifiableSet(deleteQueries);
  }

  public List<PipelineDocument> process(PipelineDocument doc, PipelineContext ctx) throws Exception {
    String pipelineId = (String) ctx.getProperty("pipeline");

    // Commands are read from a copy, and add stores a further copy; a delete command uses the
    // original document's id.
    PipelineDocument cdoc = new PipelineDocument(doc);
    List<Command> commands = cdoc.getCommands();
    // A document with no commands is treated as a plain add.
    if (commands == null || commands.isEmpty()) {
      add(cdoc);
    } else {
      for (Command command : commands) {
        if (command.getName().equals("delete")) {
          delete(doc.getId());
        } else if (command.getName().equals("add")) {
          add(cdoc);
        } else if (command.getName().equals("delete_query")) {
          // The query comes from the command's "query" parameter.
          deleteByQuery((String)command.getParams().get("query"));
        } else if (command.getName().equals("commit")) {
          commit();
        } else {
          // Unknown commands are logged and skipped, not rejected.
          LOG.warn("Unknown command ignored: " + command);
        }
      }
    }
    // Returns the original document, not the stored copy.
    return Collections.singletonList(doc);
  }

  public synchronized void add(PipelineDocument input) {
    // "input" counts every attempt, including rejected ones; "new" counts both new documents and
    // replacements.
    incrementCounter("input");
    PipelineDocument doc = new PipelineDocument(input);
    String id = doc.getId();
    // A null or blank id, or the literal text "null" after trimming, counts as "failed" and throws
    // before anything is stored.
    if (id == null || id.trim().equals("") || id.trim().equals("null")) {
      incrementCounter("failed");
      throw new RuntimeException("invalid value of id field " + getUniqueKey() + "=" + id);
    }
    incrementCounter("new");
    // preserve the ordering
    if (ids.remove(id)) {
      LOG.debug("updated doc " + id);
    } else {
      // new document
      LOG.debug("added doc " + id + ":" + doc.toString());
    }
    // Removing the id first and then adding it puts a replaced id at the end: re-adding doc2 to
    // doc0..doc9 gives doc0, doc1, doc3 ... doc9, doc2.
    ids.add(id);
    docs.put(id, doc);
  }

  public void commit() {

  }

  public synchronized void delete(String id) {
    // Counted on every call, whether or not anything is removed.
    incrementCounter("deleted");
    // Any other uniqueKey goes through findMatch, which matches substrings case-insensitively, and
    // only a document whose key equals the id is deleted.
    if ("id".equals(uniqueKey)) {
      if (ids.remove(id)) {
        LOG.debug("deleted doc " + id);
        docs.remove(id);
        deletedIds.add("+ " + id);
      } else {
        deletedIds.add("- " + id);
        LOG.info("delete doc " + id + " (not present)");
      }
    } else {
      // find by uniqueKey
      List<PipelineDocument> docs = findMatch(uniqueKey + ":" + id, true);
      // Only the first value of the key field is compared, and it must equal the id exactly.
      for (PipelineDocument doc : docs) {
        if (!id.equals(String.valueOf(doc.getFirstField(uniqueKey).getValue()))) {
          continue;
        }
        ids.remove(doc.getId());
        this.docs.remove(doc.getId());
        LOG.debug("deleted doc " + doc.getId());
        deletedIds.add(doc.getId());
      }
    }
  }

  public synchronized void deleteByQuery(String query) {
    // A query with a colon and no space, such as "f1:51", takes the term branch, and anything else
    // takes the simple branch. Both match case-insensitively through findMatch and pass each hit's
    // id to delete, so "deleted" rises once per hit.
    if (query.indexOf(' ') == -1 && query.indexOf(':') != -1) {
      // term query
      List<PipelineDocument> docs = findMatch(query, true);
      LOG.info("delete term query " + query + " (matched " + docs.size() + " docs)");
      int cnt = 0;
      for (PipelineDocument doc : docs) {
        String id = doc.getId();
        cnt++;
        delete(id);
      }
      deleteQueries.add(cnt + " " + query);
    } else {
      List<PipelineDocument> docs = findMatch(query, true);
      int cnt = 0;
      LOG.info("delete simple query " + query + " (matched " + docs.size() + " docs)");
      for (PipelineDocument doc : docs) {
        String id = doc.getId();
        cnt++;
        delete(id);
      }
      deleteQueries.add(cnt + " " + query);
    }
  }

  public synchronized List<PipelineDocument> getDocs() {
    List<PipelineDocument> res = new ArrayList<PipelineDocument>(docs.size());
    // Built from ids, so the list follows insertion order.
    for (String id : ids) {
      res.add(docs.get(id));
    }
    return res;
  }

  public Set<String> getDocIds() {
    // Returns the live set, so it reflects later adds and deletes.
    return ids;
  }

  public PipelineDocument getDoc(String id) {
    return docs.get(id);
  }

  /**
   * Find matching docs using an ad-hoc query language.
   * @param pattern pattern, one of: fld:term, fld:t?r?m.* or a combination of them with boolean ops (AND, OR, NOT)
   * @param ignoreCase if true then ignore case when matching.
   * @return list of matching docs
   */
  public synchronized List<PipelineDocument> findMatch(String pattern, boolean ignoreCase) {
    List<PipelineDocument> res = new ArrayList<PipelineDocument>();
    // "*:*" returns every document in insertion order without parsing the query.
    if ("*:*".equals(pattern)) {
      for (String id : ids) {
        res.add(docs.get(id));
      }
      return res;
    }
    // Tokens are split on whitespace; AND, NOT and OR set the occurrence of the next clause, and
    // every other token must be field:value.
    String[] parts = pattern.split("\\s+");
    ArrayList<Clause> clauses = new ArrayList<Clause>();
    BooleanClause.Occur occur = null;
    for (String p : parts) {
      // AND also turns the preceding SHOULD clause into MUST, so "a:x AND b:y" requires both
      // clauses.
      if (p.equals("AND")) {
        occur = BooleanClause.Occur.MUST;
        if (clauses.size() > 0) {
          Clause c = clauses.get(clauses.size() - 1);
          if (c.occur.equals(BooleanClause.Occur.SHOULD)) {
            c.occur = BooleanClause.Occur.MUST;
          }
        }
        continue;
      } else if (p.equals("NOT")) {
        occur = BooleanClause.Occur.MUST_NOT;
        continue;
      } else if (p.equals("OR")) {
        // default behavior
        occur = BooleanClause.Occur.SHOULD;
        continue;
      }
      // A clause with no operator before it is SHOULD; an operator applies to one clause and is
      // then reset.
      if (occur == null) occur = BooleanClause.Occur.SHOULD;
      Clause c = new Clause();
      c.occur = occur;
      occur = null;
      int idx = p.indexOf(':');
      if (idx == -1) {
        // A bare "foo" throws here; only the first colon splits, so "f:a:b" searches field f for
        // "a:b".
        throw new UnsupportedOperationException("clause without field is not supported: " + p);
      }
      String fld = p.substring(0, idx);
      String q = p.substring(idx + 1);
      // Only the value is lower-cased, never the field name.
      if (ignoreCase) {
        q = q.toLowerCase(Locale.US);
      }
      c.fld = fld;
      // A value containing ? or * is compiled as a Java regex, where those characters are
      // quantifiers, and it matches anywhere in the field value; any other value is a plain
      // substring term.
      if (q.indexOf('?') == -1 && q.indexOf('*') == -1) {
        c.term = q;
      } else {
        try {
          c.regex = Pattern.compile(q);
        } catch (Exception e) {
          throw new UnsupportedOperationException("unsupported clause '" + q + "' in query '" +
              pattern + "'");
        }
      }
      clauses.add(c);
    }
    // now test for matching
    for (String id : ids) {
      PipelineDocument doc = docs.get(id);
      boolean add = false;
      // add starts true only when the first clause is MUST. SHOULD clauses OR into it, while MUST
      // and NOT can only clear it, so a query made only of NOT clauses matches nothing. For
      // "f2:foo AND NOT f1:21", add starts true for every foo document and is cleared only for the
      // one whose f1 contains "21".
      if (clauses.get(0).occur.equals(BooleanClause.Occur.MUST)) {
        add = true;
      }
      for (Clause c : clauses) {
        boolean matches = false;
        List<PipelineField> flds = doc.getFields(c.fld);
        // A missing field fails a MUST clause but is ignored by SHOULD and NOT clauses, so NOT
        // never excludes a document that lacks the field.
        if (flds == null || flds.isEmpty()) {
          if (c.occur.equals(BooleanClause.Occur.MUST)) {
            add = false;
          }
          continue;
        }
        // For a field with several values, any one matching value is enough.
        for (PipelineField f : flds) {
          Object v = f.getValue();
          String s = String.valueOf(v);
          if (ignoreCase) {
            s = s.toLowerCase(Locale.US);
          }
          if (c.regex != null) {
            if (c.regex.matcher(s).find()) {
              matches = true;
            }
          } else {
            if (s.indexOf(c.term) != -1) {
              matches = true;
            }
          }
        }
        if (c.occur.equals(BooleanClause.Occur.SHOULD)) {
          add = add || matches;
        } else if (c.occur.equals(BooleanClause.Occur.MUST)) {
          add = add && matches;
        } else {
          if (matches) add = false;
        }
      }
      if (add) {
        res.add(doc);
      }
    }
    return res;
  }

}
