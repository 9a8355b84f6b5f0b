/*
 * One shared instance offers a sleep that never throws InterruptedException; the protected
 * constructor allows subclasses, while getInstance hands out the single object.
 */
package com.fm.libcore4all.utils;

/**
 * Thread helpers.
 */
public class ThreadUtils {
    private static final ThreadUtils INSTANCE = new ThreadUtils();

    public static ThreadUtils getInstance() {
        return INSTANCE;
    }

    protected ThreadUtils() {
    }

    /**
     * Sleeps for the given time. An interrupt ends the sleep early; the interrupt flag is set
     * again so the thread's owner still sees it.
     */
    public void safeSleep(long ms) {
        // Zero or negative durations return at once and leave the interrupt flag untouched.
        if (ms <= 0) {
            return;
        }
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
