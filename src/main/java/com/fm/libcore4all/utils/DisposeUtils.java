/*
 * Singleton whose only method disposes a pane and returns null for the caller to store, as in pane
 * = disposeAnyPane(pane).
 */
package com.fm.libcore4all.utils;

import com.fm.libcore4all.core.interfaces.IDisposable;

/**
 * Disposal of panes that hold resources.
 */
public class DisposeUtils {
    private static final DisposeUtils INSTANCE = new DisposeUtils();

    public static DisposeUtils getInstance() {
        return INSTANCE;
    }

    protected DisposeUtils() {
    }

    /**
     * Disposes the pane when it is not null and always returns null, so the caller writes the
     * result back to its field and builds a new pane the next time.
     */
    public <T extends IDisposable> T disposeAnyPane(T pane) {
        if (pane != null) {
            // Errors are left to the pane, which by its contract catches and logs its own.
            pane.disposeMeInBackThreadAsSafe();
        }
        return null;
    }
}
