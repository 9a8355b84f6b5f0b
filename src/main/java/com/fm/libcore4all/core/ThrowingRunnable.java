/*
 * Declares throws Throwable, so a lambda body may throw checked exceptions without wrapping them.
 */
package com.fm.libcore4all.core;

/**
 * An action without arguments and without a result that may throw anything. It is the shape of
 * the lambdas handed to RunnableAsSafe and AsyncRXTask, which catch and log what it throws.
 */
@FunctionalInterface
public interface ThrowingRunnable {
    void run() throws Throwable;
}
