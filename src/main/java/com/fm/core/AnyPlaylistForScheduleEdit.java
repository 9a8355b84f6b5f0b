/*
 * A mutable holder with public fields and a no-argument constructor, filled field by field. The id
 * is kept as text even though it holds digits.
 */
package com.fm.core;

/**
 * A playlist from any source (e.g. test data) to be placed into a schedule: a numeric id as text,
 * the total length in seconds and the name. PlaylistInScheduleEdit.setPlaylist turns it into a
 * PlaylistForScheduleEdit.
 */
public class AnyPlaylistForScheduleEdit {

    public String id;
    /**
     * Seconds.
     */
    public int duration;
    public String name;

    public AnyPlaylistForScheduleEdit() {
    }
}
