/*
 * Immutable snapshot of one download progress step, normalised once in the constructor: the text
 * is never null and the percent is kept within 0..100, while the MB value is stored as given.
 */
package com.fm.core;

import com.fm.core.enums.ProgressEventType;

/**
 * One progress event for the download info pane: its kind, the text (the track name for a track
 * download), the downloaded size in MB and the progress in percent (0..100).
 */
public class ProgressEventParam {

    private final ProgressEventType progressEventType;
    private final String anyText;
    private final double downloadedBytesInMb;
    private final int progressInPercents;

    public ProgressEventParam(ProgressEventType progressEventType, String anyText,
                              double downloadedBytesInMb, int progressInPercents) {
        this.progressEventType = progressEventType;
        // A null text becomes "" so the pane can show it without a null check.
        this.anyText = anyText == null ? "" : anyText;
        this.downloadedBytesInMb = downloadedBytesInMb;
        // Clamped to 0..100: 120 is stored as 100 and -5 as 0.
        this.progressInPercents = Math.max(0, Math.min(100, progressInPercents));
    }

    public ProgressEventType getProgressEventType() {
        return progressEventType;
    }

    public String getAnyText() {
        return anyText;
    }

    public double getDownloadedBytesInMb() {
        return downloadedBytesInMb;
    }

    public int getProgressInPercents() {
        return progressInPercents;
    }
}
