/*
 * Keeps a process-wide list of Closeable resources so they can be shut down together. register
 * appends under registerLock. closeAll sets closing and closes the entries in registration order,
 * after which register throws until reset clears both the flag and the list. Sharing one lock
 * keeps a registration from racing a shutdown.
 */
package com.ixsadex.apollo.common;

import com.google.common.io.Closeables;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloseableRegistry
{

  private static final Logger log = LoggerFactory.getLogger(CloseableRegistry.class);

  /**
   * The list is a plain ArrayList, and only the methods here guard it with registerLock.
   */
  public static final List<Closeable> closeables = new ArrayList<>();

  public static volatile boolean closing = false;

  public final static Lock registerLock = new ReentrantLock();

  public static void register(final Closeable closeable)
  {
    registerLock.lock();
    try
    {
      // The flag is checked inside the lock, so no closeable can slip in once closeAll has begun.
      if (closing)
      {
        throw new IllegalStateException("Shutting down; cannot register a new closeable object. See earlier errors for details.");
      }

      log.info("Registering a new closeable: " + closeable.toString());

      closeables.add(closeable);
    }
    finally
    {
      registerLock.unlock();
    }
  }

  public static void closeAll()
  {
    registerLock.lock();
    try
    {
      // closeAll does not clear the list, so calling it twice closes every entry again.
      closing = true;
      for (final Closeable closeable : closeables)
      {
        try
        {
          log.info("Closing " + closeable);

          try
          {
            // With swallowIOException true, Guava logs and suppresses any IOException. Other
            // exceptions reach the catch below, so one failing resource does not stop the loop.
            Closeables.close(closeable, true);
          }
          catch (final Exception e)
          {
            log.error("Error closing " + closeable.toString() + "; resources may not be cleaned up", e);
          }
        }
        catch (final Exception e)
        {
          // Log and continue with the remaining closeables
          log.warn("Error closing " + closeable + ": ", e);
        }
      }
      log.info("Finished closing");
    }
    finally
    {
      registerLock.unlock();
    }
  }

  public static void reset()
  {
    registerLock.lock();
    try
    {
      closing = false;
      // reset closes nothing, so entries still in the list are dropped without being closed.
      closeables.clear();
    }
    finally
    {
      registerLock.unlock();
    }
  }
}
