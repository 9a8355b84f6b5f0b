package com.fm.libcore4all.core.interfaces;

import com.fm.libcore4all.core.ThrowingRunnable;

/**
 * Access to the visual (UI) thread of the platform.
 */
public interface VisualUtils {
    /**
     * Runs the action on the visual thread and waits until it has finished; on the visual thread
     * itself it runs at once. Errors of the action are caught and logged.
     */
    void publishInMainThreadAsSafeWithWaiting(ThrowingRunnable action);
}
