/*
 * A single method for freeing resources; DisposeUtils calls it for each pane it disposes.
 */
package com.fm.libcore4all.core.interfaces;

/**
 * Something that frees what it holds. Implementations run off the visual thread and catch and
 * log their own errors.
 */
public interface IDisposable {
    void disposeMeInBackThreadAsSafe();
}
