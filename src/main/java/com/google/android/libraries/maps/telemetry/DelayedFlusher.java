/*
 * Runs one delayed flush of the startup counters. scheduleFlush submits this runnable only when no
 * flush is pending. run sleeps 30 seconds, then, holding lock, clears the pending flag and calls
 * zza on the counters.
 */
package com.google.android.libraries.maps.telemetry;

import android.util.Log;

import com.google.android.libraries.maps.util.LogUtil;

import java.util.concurrent.Executor;

/** Flushes counters after a lengthy delay once {@link #scheduleFlush} is called. */
public class DelayedFlusher implements Runnable {

  private static final String logTag = DelayedFlusher.class.getSimpleName();
  private final Executor executor;
  private final long delayMs;

  public final Object lock = new Object();

  private boolean pending;

  public final StartupMetrics startupMetrics;

  DelayedFlusher(StartupMetrics startupMetrics, Executor executor) {
    this.startupMetrics = startupMetrics;
    this.pending = false;
    this.delayMs = 30000L;
    this.executor = executor;
  }

  /** Schedule flush of counters after delay ({@code delayMs}). */
  final void scheduleFlush() {
    if (!pending) {
      pending = true;
      executor.execute(this);
    }
  }

  @Override
  public void run() {
    if (LogUtil.isLoggable(logTag, 4 /*Log.INFO*/)) {
      Log.i(logTag, "run()");
    }
    // An interrupt only shortens the wait; the flush below still happens.
    try {
      Thread.sleep(delayMs);
    } catch (InterruptedException e) {
      // Ignore.
    }
    synchronized (lock) {
      // Clearing pending before the flush lets the next scheduleFlush queue a fresh run.
      pending = false;
      startupMetrics.counters.zza();
    }
  }
}
