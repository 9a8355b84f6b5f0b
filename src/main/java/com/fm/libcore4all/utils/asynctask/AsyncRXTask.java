/*
 * Each task is wrapped in a RunnableAsSafe bound to the app logger. It then goes either to one
 * shared cached pool or to a fresh thread of its own. Both paths take names from the same counter,
 * so every thread started here has a distinct numbered name.
 */
package com.fm.libcore4all.utils.asynctask;

import com.fm.lib.app.Provider;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThrowingRunnable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Starts tasks on background (never visual) threads. Both methods return at once; whatever the
 * task throws is caught and logged.
 */
public final class AsyncRXTask {
    private static final AtomicLong THREAD_COUNTER = new AtomicLong(0L);

    /**
     * A shared pool of daemon threads, which are reused for short tasks.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        // A cached pool makes a new thread whenever none is idle and has no upper bound, so a
        // burst of long tasks here grows the thread count.
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "async-rx-task-" + THREAD_COUNTER.incrementAndGet());
            // Daemon threads do not keep the JVM alive, so work still running when the program
            // exits is dropped.
            thread.setDaemon(true);
            return thread;
        }
    });

    private AsyncRXTask() {
    }

    /**
     * Runs the task on a thread of the shared background pool.
     */
    public static void doInBackgroundAsSafe(ThrowingRunnable task) {
        POOL.execute(new RunnableAsSafe(Provider.getAppLogger(), task));
    }

    /**
     * Runs the task on a new dedicated daemon thread of its own, so it never waits for a pool
     * thread and never holds one (for tasks that may block for long).
     */
    public static void doInBackgroundHardAsSafe(ThrowingRunnable task) {
        Thread thread = new Thread(new RunnableAsSafe(Provider.getAppLogger(), task),
                "async-rx-task-hard-" + THREAD_COUNTER.incrementAndGet());
        thread.setDaemon(true);
        thread.start();
    }
}
