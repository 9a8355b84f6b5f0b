/*
 * Mutable bean for one server playlist, filled by Jackson through its public fields or built
 * directly with the full constructor; the getters only return the fields.
 */
package com.fm.core;

/**
 * A playlist of the user as the server describes it: id, name, number of tracks (count_content)
 * and total length in seconds. A Jackson bean.
 */
public class PlaylistForScheduleEdit {

    public int id;
    public String name;
    public int count_content;
    /**
     * Seconds.
     */
    public long duration;

    /**
     * Jackson creates the bean with this constructor and then sets the public fields.
     */
    public PlaylistForScheduleEdit() {
    }

    public PlaylistForScheduleEdit(int id, String name, int count_content, long duration) {
        this.id = id;
        this.name = name;
        this.count_content = count_content;
        this.duration = duration;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount_content() {
        return count_content;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        // Example: id 7, name Morning, 12 tracks, 3600 s prints PlaylistForScheduleEdit{7,
        // Morning, 12 tracks, 3600s}.
        return "PlaylistForScheduleEdit{" + id + ", " + name + ", " + count_content + " tracks, " + duration + "s}";
    }
}
