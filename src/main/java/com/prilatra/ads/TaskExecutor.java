/*
 * Lazily creates one process-wide thread pool through the synchronized getInstance and runs tasks
 * on it. The pool keeps 4 core threads and grows toward 15 only once the shared 120-slot queue is
 * full. Threads above the core count end after one idle second, and threads are numbered from 1.
 */
package com.prilatra.ads;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskExecutor {
  public static TaskExecutor instance;
  /**
   * This can use the static queue and factory declared below because statics are set when the
   * class loads, before any instance exists.
   */
  public ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 15, 1L, TimeUnit.SECONDS, TaskExecutor.workQueue, TaskExecutor.threadFactory);

  public static final ThreadFactory threadFactory = new ThreadFactory() {
    public final AtomicInteger threadNumber = new AtomicInteger(1);

    @Override
    public final Thread newThread(Runnable r) {
      return new Thread(r, "TooboxThread #" + threadNumber.getAndIncrement());
    }
  };

  public static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(120);

  public static synchronized TaskExecutor getInstance() {
    if (instance == null) {
      instance = new TaskExecutor();
    }
    return instance;
  }

  /**
   * With the queue full and 15 threads busy, ThreadPoolExecutor's default policy throws
   * RejectedExecutionException.
   */
  public final void execute(Runnable task) {
    executor.execute(task);
  }
}
