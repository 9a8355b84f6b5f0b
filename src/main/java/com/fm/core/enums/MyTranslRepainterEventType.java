/*
 * The four lists a repaint request can target.
 */
package com.fm.core.enums;

/**
 * Which list of the "my broadcast" tabs is to be repainted.
 */
public enum MyTranslRepainterEventType {
    REPAINT_TOTAL_MAIN_QUEUE,
    REPAINT_PLAYLISTS,
    REPAINT_ANNOUNCES,
    REPAINT_HISTORY_TRACKS
}
