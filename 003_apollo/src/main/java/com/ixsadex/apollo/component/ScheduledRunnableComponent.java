/*
 * Runs tasks at a fixed rate on a scheduled executor with a single thread. Because there is one
 * thread, tasks never run at the same time, and a slow task delays the others. close interrupts
 * running tasks and drops those still waiting.
 */
package com.ixsadex.apollo.component;

import com.google.inject.Singleton;

import java.io.Closeable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks at a fixed rate on a shared scheduler.
 */
@Singleton
public class ScheduledRunnableComponent implements Closeable {
  private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

  public ScheduledFuture<?> schedule(Runnable runnable, long period, TimeUnit unit) {
    // The first run happens one period after scheduling, not right away.
    return executor.scheduleAtFixedRate(runnable, period, period, unit);
  }

  @Override
  public void close() {
    executor.shutdownNow();
  }
}
