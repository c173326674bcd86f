/*
 * Simulates a crawl for tests. start() reads time, count, abort, crash and large-text settings
 * from the data source and hands them to the overload, which sends one document about every 100 ms
 * into the pipeline until a time or count limit is reached. Abort and crash settings halve both
 * limits and then end the job as aborted or failed, while stop() and abort() end the loop through
 * two volatile flags.
 */
package com.ixsadex.connectors.mock;

import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.common.models.JobStatus;
import com.ixsadex.connectors.ConnectorException;
import com.ixsadex.connectors.ConnectorJob;
import com.ixsadex.connectors.ConnectorUtils;

import java.io.UnsupportedEncodingException;
import java.util.Random;

import org.apache.commons.lang.RandomStringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MockConnectorJob extends ConnectorJob
{
  private static final Logger LOG = LoggerFactory.getLogger(MockConnectorJob.class);

  /**
   * Volatile because stop() and abort() set these from another thread while start polls them on
   * each pass.
   */
  volatile boolean stop = false;
  volatile boolean interrupted = false;
  long time;
  boolean abort;
  boolean crash;
  boolean large;
  long count;
  boolean web;
  /**
   * The fixed seed repeats large-text word counts and lengths across runs; the letters come from
   * RandomStringUtils, outside this seed.
   */
  Random r = new Random(1234567890L);

  public MockConnectorJob() { }

  public void start() throws ConnectorException
  {
    long time = (long)getDataSource().getInt(MockConnector.TIME);
    long count = (long)getDataSource().getInt(MockConnector.COUNT);
    boolean abort = getDataSource().getBoolean(MockConnector.ABORT);
    boolean crash = getDataSource().getBoolean(MockConnector.CRASH);
    boolean largeText = getDataSource().getBoolean(MockConnector.LARGE_TEXT);
    boolean web = getDataSource().getType().equals(MockConnector.WEB_TYPE);
    start(time, count, abort, crash, web, largeText);
  }

  public void start(long time, long count, boolean abort, boolean crash, boolean web, boolean large)
  {
    this.time = time;
    this.abort = abort;
    this.crash = crash;
    this.web = web;
    this.count = count;
    this.large = large;
    interrupted = false;
    stop = false;

    LOG.info("mock job @" + Integer.toHexString(hashCode()) + " starting: time=" + this.time + ", count=" + this.count + ", abort=" + this.abort +
        ", crash=" + this.crash + ", web=" + this.web);
    // A limit of zero or less means no limit: it becomes Long.MAX_VALUE.
    if (this.time <= 0L) this.time = Long.MAX_VALUE;
    if (this.count <= 0L) this.count = Long.MAX_VALUE;
    status.starting();
    status.running();
    LOG.info("job RUNNING");
    long endTime = 0L;
    long endCount = 0L;
    // Abort and crash stop at half of each limit, e.g. count 10 ends after 5 documents.
    if (this.abort || this.crash)
    {
      endTime = status.getStartTime() + this.time / 2L;
      endCount = this.count / 2L;
    }
    else
    {
      endTime = status.getStartTime() + this.time;
      // With no time limit, start time plus Long.MAX_VALUE overflows to a negative value, so it is
      // clamped back.
      if (endTime < 0L) endTime = Long.MAX_VALUE;
      endCount = this.count;
    }
    long curCount = 0L;
    while ((!interrupted) && (!stop))
    {
      long curTime = System.currentTimeMillis();
      // Limits are checked before each document; with count 3, documents 0, 1 and 2 are produced
      // before this test holds.
      if ((curTime > endTime) || (curCount >= endCount))
      {
        // Crash marks the status failed and returns without calling end or logging failed
        // documents.
        if (this.crash)
        {
          interrupted = true;
          status.failed(new Exception("simulated exception"));
          return;
        }
        if (!this.abort)
          break;
        // abort() sets interrupted, so the check after the sleep leaves the loop and the job ends
        // as ABORTED.
        abort();
      }
      try
      {
        Thread.sleep(100L);
      }
      catch (InterruptedException e)
      {
        interrupted = true;
      }
      if (interrupted)
      {
        break;
      }
      PipelineDocument doc = new PipelineDocument();
      if (this.web)
      {
        doc.setId("http://localhost/" + curCount + ".html");
        doc.addField("Content-Type", "text/html", new String[] { "creator", getId().toString() });
        doc.addField("Title", "mock html content", new String[] { "creator", getId().toString() });
        doc.addField("mock", "mock crawler", new String[] { "creator", getId().toString() });

        doc.setContent(getHtmlData(curCount));
      }
      else
      {
        doc.setId("file:///tmp/" + curCount + ".txt");
        doc.addField("Content-Type", "text/plain", new String[] { "creator", getId().toString() });
        doc.addField("Title", "mock text content", new String[] { "creator", getId().toString() });
        doc.addField("mock", "mock crawler", new String[] { "creator", getId().toString() });

        doc.setContent(getTextData(curCount));
      }
      curCount += 1L;
      try
      {
        pipeline.process(doc, this.ctx);
        status.incrementCounter("new");
        status.incrementCounter("output");
      }
      catch (Exception e)
      {
        // A pipeline error marks the job failed and returns at once, skipping the end-state
        // handling below.
        processException(e);
        status.incrementCounter("failed");
        return;
      }
    }
    if ((interrupted) || (this.abort))
    {
      addFailedDocs(curCount);
    }
    if (!interrupted)
    {
      if (this.stop)
      {
        status.end(JobStatus.State.STOPPED);
      }
      else
      {
        status.setState(JobStatus.State.FINISHING);
        status.end(JobStatus.State.FINISHED);
      }
    }
    else
    {
      try
      {
        // Interrupted runs wait ten seconds before reporting ABORTED; an interrupt during the wait
        // is ignored.
        Thread.sleep(10000L);
      }
      catch (InterruptedException e) {}
      LOG.info("ABORTED");

      status.end(JobStatus.State.ABORTED);
    }
    LOG.info(status.toString());
  }

  private void processException(Exception e)
  {
    status.failed(e);
  }

  private static final String[] words = {"alpha", "bravo", "charlie", "delta", "echo" };
  /**
   * Size of the longest term run: 5 * 6 / 2 = 15 tokens.
   */
  private static final int maxLen = words.length * (words.length + 1) / 2;

  private byte[] getHtmlData(long id)
  {
    StringBuilder sb = new StringBuilder();
    sb.append("<html><head><title>" + id + "</title></head>\n");
    sb.append("<body><p>MockCrawlState html body id " + id + " .</p>");
    sb.append("<p>Repeating terms:");
    // For id 3, pos is 2: alpha three times, bravo twice, charlie once, so cnt is 6 and word0 to
    // word8 pad to 15; id 0 gives pos -1 and only filler.
    int pos = (int)((id - 1L) % words.length);
    int cnt = 0;
    for (int i = 0; i <= pos; i++) {
      for (int k = 0; k <= pos - i; k++) {
        sb.append(" " + words[i]);
        cnt++;
      }
    }
    for (int i = 0; i < maxLen - cnt; i++) {
      sb.append(" word" + i);
    }
    sb.append("</p>");
    if (this.large)
    {
      sb.append("<p>");
      addLargeText(sb);
      sb.append("</p>");
    }
    sb.append("</body>");
    sb.append("</html>");
    try
    {
      // Every JVM supports UTF-8, so the catch and the null return are not reached in practice.
      return sb.toString().getBytes("UTF-8");
    }
    catch (UnsupportedEncodingException uee) {}
    return null;
  }

  private byte[] getTextData(long id)
  {
    StringBuilder sb = new StringBuilder();
    sb.append("MockCrawlState text body id " + id + " .\n");
    sb.append("Repeating terms:");
    int pos = (int)((id - 1L) % words.length);
    int cnt = 0;
    for (int i = 0; i <= pos; i++) {
      for (int k = 0; k <= pos - i; k++) {
        sb.append(" " + words[i]);
        cnt++;
      }
    }
    for (int i = 0; i < maxLen - cnt; i++) {
      sb.append(" word" + i);
    }
    sb.append('\n');
    if (this.large) {
      addLargeText(sb);
    }
    try
    {
      return sb.toString().getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {}
    return null;
  }

  private void addLargeText(StringBuilder sb)
  {
    sb.append("\nRandom text:");
    // Adds 5000 to 9999 words of 2 to 5 lowercase letters each.
    int cnt = 5000 + this.r.nextInt(5000);
    for (int i = 0; i < cnt; i++) {
      int len = this.r.nextInt(4) + 2;
      sb.append(" " + RandomStringUtils.randomAlphabetic(len).toLowerCase());
    }
    sb.append("\n");
  }

  /**
   * Estimates the documents still owed, logs one failure per document with ids continuing from
   * curCount, then adds them to the failed counter.
   */
  private void addFailedDocs(long curCount)
  {
    int cnt = 0;
    if (this.time < Long.MAX_VALUE)
    {
      // The int cast applies before the division; e.g. a 10000 ms limit aborted near 5000 ms gives
      // 5000 / 500 = 10, with a minimum of 1.
      cnt = (int)Math.abs(status.getStartTime() + this.time - System.currentTimeMillis()) / 500;
      if (cnt == 0) cnt++;
    }
    else if (this.count < Long.MAX_VALUE)
    {
      // With a count limit, owed documents are count minus the new counter, e.g. 10 - 5 = 5.
      cnt = (int)(this.count - status.getCounter("new"));
    }
    for (int i = 0; i < cnt; i++)
    {
      LOG.error(ConnectorUtils.msgDocFailed(getDataSource().getCollection(), getDataSource(), this.web ? "http://localhost/" + (curCount + i) + ".html" : "file:///tmp/" + (curCount + i) + ".txt", "generated failure " + (curCount + i)));
    }
    status.incrementCounter("failed", cnt);
  }

  /**
   * The loop ends at its next condition check, which may come after one more document, and reports
   * STOPPED.
   */
  public void stop() {
    LOG.info("attempting to stop dsId="+ getDataSource().getId());
    getJobStatus().setState(JobStatus.State.STOPPING);
    stop = true;
  }

  /**
   * Also called by the job itself when an abort run reaches its halved limit.
   */
  public void abort()
  {
    LOG.info("attempting to abort dsId="+ getDataSource().getId());
    status.setState(JobStatus.State.ABORTING);
    interrupted = true;
  }
}
