/*
 * Adapts a ThrowingRunnable to Runnable by catching Throwable around it, so checked exceptions and
 * Errors alike are logged, and it fits wherever a plain Runnable is expected.
 */
package com.fm.libcore4all.core;

import com.fm.libcore4all.core.interfaces.IAppLogger;

/**
 * Wraps an action that may throw. run() executes the action and logs whatever it throws with the
 * given logger, so nothing propagates to the caller. Nothing runs at construction.
 */
public class RunnableAsSafe implements Runnable {
    private static final String TAG = RunnableAsSafe.class.getName();

    private final IAppLogger logger;
    private final ThrowingRunnable action;

    public RunnableAsSafe(IAppLogger logger, ThrowingRunnable action) {
        this.logger = logger;
        this.action = action;
    }

    @Override
    public void run() {
        try {
            // A null action makes run do nothing.
            if (action != null) {
                action.run();
            }
        } catch (Throwable ex) {
            // Logged with an empty message under this class's tag, not the caller's.
            logger.logError(TAG, "", ex);
        }
    }
}
