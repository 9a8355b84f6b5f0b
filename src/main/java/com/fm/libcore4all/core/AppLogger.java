/*
 * Logs by formatting each call into one text record and printing it to System.err; the three
 * public methods differ only in the level word they pass to write. A record reads "time LEVEL
 * [thread] tag: message", with the stack trace on the lines that follow. Locking the stream keeps
 * the println and flush of one record together.
 */
package com.fm.libcore4all.core;

import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * The application logger: writes one record per call to System.err (time, level, thread, tag,
 * message and, when given, the stack trace).
 */
public class AppLogger implements IAppLogger {
    /**
     * DateTimeFormatter is immutable and thread-safe, so one shared instance serves all threads;
     * the time is local, with no zone.
     */
    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    public AppLogger() {
    }

    @Override
    public void logError(String tag, String message, Throwable ex) {
        write("ERROR", tag, message, ex);
    }

    @Override
    public void info(String tag, String message) {
        write("INFO", tag, message, null);
    }

    @Override
    public void infoForSpamLog(String tag, String message, Throwable ex) {
        write("SPAM", tag, message, ex);
    }

    protected void write(String level, String tag, String message, Throwable ex) {
        StringBuilder sb = new StringBuilder();
        sb.append(TIME_FORMATTER.format(LocalDateTime.now()))
                .append(' ').append(level)
                .append(" [").append(Thread.currentThread().getName()).append("] ")
                .append(tag == null ? "" : tag);
        // A null or empty message leaves out ": ", so the record ends with the tag alone.
        if (message != null && !message.isEmpty()) {
            sb.append(": ").append(message);
        }
        if (ex != null) {
            StringWriter stackTrace = new StringWriter();
            // printStackTrace ends with a line break, and println adds one more after it.
            ex.printStackTrace(new PrintWriter(stackTrace));
            sb.append(System.lineSeparator()).append(stackTrace);
        }
        PrintStream err = System.err;
        synchronized (err) {
            err.println(sb);
            err.flush();
        }
    }
}
