/*
 * Runs posted visual update actions one by one on a single daemon thread started by the
 * constructor. Callers hand events to an unbounded blocking queue, and the loop takes them in
 * order and runs each event's action, logging any failure and moving on.
 */
package com.fm.lib.service;

import com.fm.core.VisualUpdaterEvent;
import com.fm.lib.app.Provider;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The app's queue of visual update jobs. Panes post VisualUpdaterEvents from any thread (FX listeners
 * included); one background daemon thread of its own runs their RunnableAsSafe actions, in the order they
 * were posted, off the FX thread. getThreadId() is that thread's id, so code that must not run on it (it
 * would wait for itself) can check.
 */
public class VisualUpdaterProvider
{
    private static final String TAG = VisualUpdaterProvider.class.getName();

    private final LinkedBlockingQueue<VisualUpdaterEvent> events = new LinkedBlockingQueue<>();
    private final Thread thread;

    public VisualUpdaterProvider()
    {
        // Started in the constructor, so events posted right after construction already have a
        // consumer; as a daemon it does not keep the JVM alive.
        thread = new Thread(this::runLoop, "VisualUpdaterProvider");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Queues the event; never blocks (the queue is unbounded). A null event is ignored.
     */
    public void addEvent(VisualUpdaterEvent event)
    {
        if (event != null)
        {
            events.offer(event);
        }
    }

    public long getThreadId()
    {
        return thread.getId();
    }

    private void runLoop()
    {
        while (true)
        {
            VisualUpdaterEvent event;
            try
            {
                // Blocks until an event is available.
                event = events.take();
            }
            catch (InterruptedException ex)
            {
                // Nothing stops this thread on purpose; an interrupt only ends a wait.
                continue;
            }
            try
            {
                // A null action is skipped.
                Runnable action = event.getRunnableAsSafe();
                if (action != null)
                {
                    action.run();
                }
            }
            catch (Throwable ex)
            {
                // A throwing action is only logged, so one failing update never stops later ones.
                Provider.getAppLogger().logError(TAG, "", ex);
            }
        }
    }
}
