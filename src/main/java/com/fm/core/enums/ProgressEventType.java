/*
 * The three kinds of progress event: with percent, a track download, and with neither percent nor
 * sizes.
 */
package com.fm.core.enums;

/**
 * Kind of a progress event shown in the download info pane.
 */
public enum ProgressEventType {
    ANY_PROGRESS_IN_PERCENTS,
    DOWNLOAD_TRACK,
    ANY_PROGRESS_WO_PERCENTS_AND_SIZES
}
