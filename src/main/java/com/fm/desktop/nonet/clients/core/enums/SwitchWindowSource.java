/*
 * Enumerates four window sources, the limited stage and three main-stage panes, each tagged with
 * an id from 0 to 3.
 */
package com.fm.desktop.nonet.clients.core.enums;

public enum SwitchWindowSource {
    LIMITED_STAGE(0),
    MAIN_STAGE_MANAGE_EXPANDED_PANE(1),
    MAIN_STAGE_MANAGE_COLLAPSED_PANE(2),
    MAIN_STAGE_SCHEDULE_PANE(3);

    private int id;
    private SwitchWindowSource(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
