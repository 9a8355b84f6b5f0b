/*
 * Guards for code that must or must not run on a given thread. Each check asks the JavaFX Platform
 * or compares thread ids, then throws an IllegalStateException naming the current thread, so a
 * call on the wrong thread fails at its entry rather than later.
 */
package com.fm.libcore4all.core;

import javafx.application.Platform;

/**
 * Thread checks. Each check throws an IllegalStateException when the current thread is not the
 * one the calling code expects.
 */
public final class ThreadType {

    private ThreadType() {
    }

    /**
     * Throws when called on the JavaFX application (visual) thread.
     */
    public static void checkNoVisualThread() {
        if (Platform.isFxApplicationThread()) {
            throw new IllegalStateException("Expects to run off the visual thread, but runs on it: "
                    + Thread.currentThread().getName());
        }
    }

    /**
     * Throws when called off the JavaFX application (visual) thread.
     */
    public static void checkVisualThread() {
        if (!Platform.isFxApplicationThread()) {
            throw new IllegalStateException("Expects to run on the visual thread, but runs on: "
                    + Thread.currentThread().getName());
        }
    }

    /**
     * Throws when the current thread is the thread with the given id (a thread that must not run
     * this code, e.g. the visual updater thread).
     */
    public static void checkNoDisabledThread(long threadId) {
        Thread current = Thread.currentThread();
        // Ids are compared, not Thread instances, so the caller keeps only the id; for example, id
        // 17 throws only on the thread whose getId is 17.
        if (current.getId() == threadId) {
            throw new IllegalStateException("Must not run on the disabled thread: "
                    + current.getName() + " (id " + threadId + ")");
        }
    }
}
