/*
 * Shares one lazily created thread pool for background tasks; post and execute both submit to it.
 */
package unnamed;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskExecutor {
    public static final ThreadFactory threadFactory = new ThreadFactory() {
        public final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "ToughThread #" + counter.getAndIncrement());
        }
    };

    /**
     * The queue holds at most 200 tasks; the pool grows past 5 threads only when it is full, up to
     * 50, and with all 50 busy and the queue full execute throws RejectedExecutionException.
     */
    public static final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>(200);

    public ThreadPoolExecutor executor;

    public TaskExecutor() {
        final int core = 5;
        final int max = 50;
        // Threads beyond the core 5 end after one idle second.
        final int keepAlive = 1;
        executor = new ThreadPoolExecutor(core, max, keepAlive, TimeUnit.SECONDS, taskQueue, threadFactory);
    }

    public static TaskExecutor instance;

    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public static synchronized TaskExecutor getInstance() {
        if (null == instance) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    /**
     * Post a task
     *
     * @param task task to complete
     */
    public static void post(Runnable task) {
        TaskExecutor.getInstance().execute(task);
    }

    public final void execute(Runnable task) {
        executor.execute(task);
    }
}
