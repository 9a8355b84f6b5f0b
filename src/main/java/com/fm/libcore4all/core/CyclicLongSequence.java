/*
 * Hands out ids from one AtomicLong; updateAndGet makes each step atomic, so concurrent callers
 * never receive the same value within a cycle.
 */
package com.fm.libcore4all.core;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A thread-safe id sequence. It starts at 0; increment() moves it on by one and, after
 * Long.MAX_VALUE, wraps around to 1, so ids are unique within one cycle.
 */
public class CyclicLongSequence {
    private final AtomicLong value = new AtomicLong(0L);

    public CyclicLongSequence() {
    }

    /**
     * Moves the sequence on by one and returns the new value.
     */
    public long increment() {
        // For example, Long.MAX_VALUE - 1 -> Long.MAX_VALUE -> 1; 0 is only the start value and is
        // never returned again.
        return value.updateAndGet(current -> current == Long.MAX_VALUE ? 1L : current + 1L);
    }

    public long getCurrentValue() {
        return value.get();
    }
}
