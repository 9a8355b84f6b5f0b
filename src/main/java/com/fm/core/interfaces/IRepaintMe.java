package com.fm.core.interfaces;

/**
 * A pane that can repaint its children and take part in a resize. Both calls run off the visual
 * thread.
 */
public interface IRepaintMe {

    /**
     * Repaints the pane's children.
     */
    void repaintMe() throws Throwable;

    /**
     * Tells the pane (and its children) that a resize starts.
     */
    void startResize() throws Throwable;
}
