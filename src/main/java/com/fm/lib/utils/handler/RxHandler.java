/*
 * Schedules runnables on one shared single-thread timer, and each handler keeps a map from each
 * posted runnable instance to its still-pending futures. postDelayed schedules a wrapper that
 * first removes its own future from that map, then runs the runnable and logs anything it throws.
 * removeCallbacks takes the runnable's whole list out of the map and cancels each future. Both
 * methods and the wrapper lock the same map, so its lists change only under that lock.
 */
package com.fm.lib.utils.handler;

import com.fm.lib.app.Provider;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs runnables after a delay on a timer thread (not the FX thread), like a message handler. Runnables are
 * known by identity: removeCallbacks(r) cancels every pending run of that same instance, so
 * "removeCallbacks(r); postDelayed(r, d)" debounces. Usable from any thread.
 */
public class RxHandler
{
    private static final String TAG = RxHandler.class.getName();

    /** One timer thread for all handlers; the runnables posted here only queue work or flip flags. */
    private static final ScheduledThreadPoolExecutor timer = createTimer();

    /**
     * IdentityHashMap, so equal but distinct runnables are tracked separately; a list, because one
     * instance may be posted several times, each with its own future.
     */
    private final Map<Runnable, List<ScheduledFuture<?>>> pending = new IdentityHashMap<>();

    public RxHandler()
    {
    }

    public void postDelayed(Runnable runnable, long delayMs)
    {
        if (runnable == null)
        {
            return;
        }
        synchronized (pending)
        {
            // The one-element array lets the lambda reach its own future, which exists only once
            // schedule returns; a negative delay is raised to 0 there and runs as soon as the
            // timer is free.
            final ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
            Runnable task = () -> {
                synchronized (pending)
                {
                    List<ScheduledFuture<?>> futures = pending.get(runnable);
                    if (futures != null)
                    {
                        // Only this run's future is removed, so other pending posts of the same
                        // runnable stay cancellable.
                        futures.remove(self[0]);
                        if (futures.isEmpty())
                        {
                            // An empty list is dropped, so the map keeps no runnables with nothing
                            // pending.
                            pending.remove(runnable);
                        }
                    }
                }
                try
                {
                    runnable.run();
                }
                catch (Throwable ex)
                {
                    Provider.getAppLogger().logError(TAG, "", ex);
                }
            };
            // The future is registered before the task can look for it, because the task takes the same
            // lock first.
            self[0] = timer.schedule(task, Math.max(0L, delayMs), TimeUnit.MILLISECONDS);
            pending.computeIfAbsent(runnable, r -> new ArrayList<>()).add(self[0]);
        }
    }

    public void removeCallbacks(Runnable runnable)
    {
        if (runnable == null)
        {
            return;
        }
        synchronized (pending)
        {
            List<ScheduledFuture<?>> futures = pending.remove(runnable);
            if (futures != null)
            {
                for (ScheduledFuture<?> future : futures)
                {
                    // cancel(false) does not interrupt a run that has already begun; the
                    // remove-on-cancel policy takes cancelled futures out of the timer queue at
                    // once.
                    future.cancel(false);
                }
            }
        }
    }

    private static ScheduledThreadPoolExecutor createTimer()
    {
        // One core thread, so posts from all handlers run one after another and a slow runnable
        // delays every other one.
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, runnable -> {
            Thread thread = new Thread(runnable, "RxHandler-timer");
            thread.setDaemon(true);
            return thread;
        });
        executor.setRemoveOnCancelPolicy(true);
        return executor;
    }
}
