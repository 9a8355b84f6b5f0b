package com.fm.libcore4all.core.interfaces;

/**
 * The application's log.
 */
public interface IAppLogger {
    /**
     * Logs an error record; ex (may be null) is written with its stack trace.
     */
    void logError(String tag, String message, Throwable ex);

    /**
     * Logs an info record.
     */
    void info(String tag, String message);

    /**
     * Logs an info record of a high-volume debug log; callers throttle it themselves.
     */
    void infoForSpamLog(String tag, String message, Throwable ex);
}
