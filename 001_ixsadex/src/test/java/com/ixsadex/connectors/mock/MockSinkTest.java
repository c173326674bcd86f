/*
 * Unit tests for MockSink's ordering, its deletion by id and by another key field, and its query
 * language. JUnit creates a new test instance for each method, so each test starts with an empty
 * sink. addTestDocs stores doc0..doc5, where docN has f1 "tN1" and f2 "tN2 foo bar".
 */
package com.ixsadex.connectors.mock;

import com.ixsadex.SharedTestBase;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.common.models.Defaults;
import com.ixsadex.connectors.test.Unit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.experimental.categories.Category;

@Category(Unit.class)
public class MockSinkTest extends SharedTestBase {

  MockSink mock = new MockSink();

  @BeforeClass
  public static void init() throws Exception {
    // Installs a new Defaults before any test runs.
    Defaults.INSTANCE = new Defaults();
  }

  @Test
  public void testBasicOps() throws Exception {
    for (int i = 0; i < 10; i++) {
      PipelineDocument doc = new PipelineDocument();
      doc.setId("doc" + i);
      mock.add(doc);
    }
    assertEquals("num docs", 10, mock.getDocIds().size());
    int idx = 0;
    for (String id : mock.getDocIds()) {
      assertEquals("iter order", "doc" + idx, id);
      idx++;
    }
    mock.delete("doc1");
    assertFalse("deleted doc", mock.getDocIds().contains("doc1"));
    assertFalse("deleted doc", mock.docs.containsKey("doc1"));
    PipelineDocument doc = new PipelineDocument();
    doc.setId("doc2");
    // Re-adding doc2 moves it to the end, so the expected order is doc0, doc3 ... doc9, doc2.
    mock.add(doc);
    // check that order is right
    idx = 0;
    for (String id : mock.getDocIds()) {
      assertEquals("iter order", "doc" + idx, id);
      idx++;
      // After doc0 the index jumps to 3, skipping the deleted doc1 and the moved doc2; after doc9
      // it drops to 2 for the last entry.
      if (idx == 2 || idx == 1) {
        idx = 3;
      }
      if (idx == 10) {
        idx = 2;
      }
    }
  }

  private void addTestDocs() throws Exception {
    PipelineDocument doc = new PipelineDocument();
    doc.setId("doc0");
    doc.addField("f1", "t01");
    doc.addField("f2", "t02 foo bar");
    mock.add(doc);
    doc = new PipelineDocument();
    doc.setId("doc1");
    doc.addField("f1", "t11");
    doc.addField("f2", "t12 foo bar");
    mock.add(doc);
    doc = new PipelineDocument();
    doc.setId("doc2");
    doc.addField("f1", "t21");
    doc.addField("f2", "t22 foo bar");
    mock.add(doc);
    doc = new PipelineDocument();
    doc.setId("doc3");
    doc.addField("f1", "t31");
    doc.addField("f2", "t32 foo bar");
    mock.add(doc);
    doc = new PipelineDocument();
    doc.setId("doc4");
    doc.addField("f1", "t41");
    doc.addField("f2", "t42 foo bar");
    mock.add(doc);
    doc = new PipelineDocument();
    doc.setId("doc5");
    doc.addField("f1", "t51");
    doc.addField("f2", "t52 foo bar");
    mock.add(doc);
  }

  @Test
  public void testDeleteByQuery() throws Exception {
    addTestDocs();
    // Substring matching lets "51" hit doc5 through "t51".
    mock.deleteByQuery("f1:51");
    assertNull("should be deleted", mock.getDoc("doc5"));
    assertEquals("should be 5 docs left", 5, mock.getDocIds().size());
    // AND turns both clauses into MUST, so only doc1 matches.
    mock.deleteByQuery("f1:t11 AND f2:foo");
    assertNull("should be deleted", mock.getDoc("doc1"));
    assertNotNull("should not be deleted", mock.getDoc("doc0"));
    assertNotNull("should not be deleted", mock.getDoc("doc2"));
    assertNotNull("should not be deleted", mock.getDoc("doc4"));
    // The first clause becomes MUST and the NOT clause excludes doc2 ("t21"), so doc0, doc3 and
    // doc4 are deleted and only doc2 remains.
    mock.deleteByQuery("f2:foo AND NOT f1:21");
    assertEquals("should be 1 doc left", 1, mock.getDocIds().size());
    assertNotNull("should not be deleted", mock.getDoc("doc2"));

  }

  @Test
  public void testDeleteByOtherUniqueKey() throws Exception {
    addTestDocs();
    mock.setUniqueKey("f1");
    // doc1's key "t11" only contains "t1"
    mock.delete("t1");
    assertNotNull("should not be deleted", mock.getDoc("doc1"));
    mock.delete("t11");
    assertNull("should be deleted", mock.getDoc("doc1"));
    assertEquals("should be 5 docs left", 5, mock.getDocIds().size());
  }


}
