/*
 * Immutable carrier pairing the typed search text with the progress callback that reports on that
 * search.
 */
package com.fm.core;

import com.fm.core.interfaces.IFindTracksProgress;

/**
 * One track search request: the text typed and the callback that shows or hides the progress.
 */
public class SearchTracksEvent {

    private final String text;
    private final IFindTracksProgress progress;

    public SearchTracksEvent(String text, IFindTracksProgress progress) {
        // Null text becomes "" so the search always gets a string; the progress callback is stored
        // as given and may be null.
        this.text = text == null ? "" : text;
        this.progress = progress;
    }

    public String getText() {
        return text;
    }

    public IFindTracksProgress getProgress() {
        return progress;
    }
}
