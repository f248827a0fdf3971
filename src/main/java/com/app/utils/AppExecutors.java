/*
 * Runs background tasks on one shared, fixed-size pool of daemon threads. run drops null tasks and
 * any task submitted after JVM shutdown has begun. When the bounded queue is full, the task runs
 * on the calling thread instead.
 */
package com.app.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class AppExecutors {

    private static final AtomicBoolean shutdownFlag = new AtomicBoolean(false);

    static {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> shutdownFlag.set(true), "AppExecutors-ShutdownHook"));
    }


    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * The CPU count is clamped to 2..4: one CPU gives 2 threads and eight CPUs give 4.
     */
    private static final int threadCount = Math.max(2, Math.min(cpuCount, 4));
    private static final ExecutorService executor = createExecutor();


    private static ExecutorService createExecutor() {
        // Up to 128 tasks can wait; beyond that, CallerRunsPolicy runs the task on the submitting
        // thread.
        return createThreadPool(new LinkedBlockingQueue<>(128), new ThreadFactory() {
            private final AtomicInteger threadNumber = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "AppExecutor-" + threadNumber.getAndIncrement());
                // Daemon threads do not keep the JVM alive at exit.
                thread.setDaemon(true);
                thread.setPriority(Thread.NORM_PRIORITY);
                return thread;
            }
        });
    }

    private static ThreadPoolExecutor createThreadPool(BlockingQueue<Runnable> queue, ThreadFactory factory) {
        ThreadPoolExecutor.CallerRunsPolicy handler = new ThreadPoolExecutor.CallerRunsPolicy();
        ThreadPoolExecutor tp = new ThreadPoolExecutor(threadCount, threadCount, 30L, TimeUnit.SECONDS, queue, factory, handler);
        // Core threads also end after 30 idle seconds, so an idle pool holds no threads.
        tp.allowCoreThreadTimeOut(true);
        return tp;
    }

    public static void run(Runnable runnable) {
        if (runnable == null || shutdownFlag.get()) {
            return;
        }
        try {
            // A RejectedExecutionException or InternalError is caught and ignored, so that task
            // simply does not run.
            executor.execute(runnable);
        } catch (RejectedExecutionException | InternalError ignored) {
        }
    }
}
