/*
 * Names the two menu actions of a scheduled playlist dropdown item, shuffling its tracks or
 * removing it from the schedule, each with id 0 or 1 and a CSS style class.
 */
package com.fm.desktop.nonet.clients.core.enums;

public enum SchedulePlaylistDropdownItemPaneType {
    SHUFFLE_TRACKS(0, "shuffle-playlist-schedule-playlist-dropdown-item-pane"),
    REMOVE_FROM_SCHEDULE(1, "remove-playlist-schedule-playlist-dropdown-item-pane");

    private int id;
    private String styleClass;

    private SchedulePlaylistDropdownItemPaneType(int id, String styleClass){
        this.id = id;
        this.styleClass = styleClass;
    }

    public int getId() {
        return id;
    }

    public String getStyleClass() {
        return styleClass;
    }
}
