/*
 * Holds one RunnableAsSafe for the visual updater; the action is set at construction and handed
 * out by the only getter.
 */
package com.fm.core;

import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.libcore4all.core.RunnableAsSafe;

/**
 * One visual update queued on the VisualUpdaterProvider: the kind of the update (which pane and
 * action posted it) and the action to run. Immutable and cheap, it is built on the FX thread as
 * well as on background threads.
 */
public class VisualUpdaterEvent {

    /**
     * Final and set once, so every reader sees the same action.
     */
    private final RunnableAsSafe runnableAsSafe;

    public VisualUpdaterEvent(VisualUpdaterEventType type, RunnableAsSafe runnableAsSafe) {
        this.runnableAsSafe = runnableAsSafe;
    }

    /**
     * The action; it logs what it throws itself.
     */
    public RunnableAsSafe getRunnableAsSafe() {
        return runnableAsSafe;
    }
}
