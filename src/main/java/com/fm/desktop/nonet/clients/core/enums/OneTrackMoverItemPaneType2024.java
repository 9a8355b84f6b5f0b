/*
 * Lists four actions for a queue track item pane: move up one step, move down one step, move to
 * the end, and delete. Each holds an id from 0 to 3 and a CSS style class, both exposed by
 * getters.
 */
package com.fm.desktop.nonet.clients.core.enums;

public enum OneTrackMoverItemPaneType2024 {
    MOVE_UP_ONE_STEP(0, "move-up-one-step-one-track-mover-item-pane2024"),
    MOVE_DOWN_ONE_STEP(1, "move-down-one-step-one-track-mover-item-pane2024"),
    MOVE_DOWN_TO_THE_END(2, "move-down-to-the-end-one-track-mover-item-pane2024"),
    DELETE_FROM_QUEUE(3, "delete-from-queue-one-track-mover-item-pane2024");

    private int id;
    private String styleClass;

    private OneTrackMoverItemPaneType2024(int id, String styleClass){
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
