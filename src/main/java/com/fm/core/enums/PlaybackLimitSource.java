/*
 * Source tag for a playback setting change; it has one value.
 */
package com.fm.core.enums;

/**
 * Where a playback setting change (e.g. the audio quality) came from: this UI (the second screen).
 */
public enum PlaybackLimitSource {
    SECOND_SCREEN
}
