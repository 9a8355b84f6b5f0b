/*
 * Models the three states of a switch pane, tagged with ids 0 to 2 in declaration order.
 */
package com.fm.desktop.nonet.clients.core.enums;

public enum SwitchPaneState {
    ON(0),
    OFF(1),
    DISABLED(2);

    private int id;
    private SwitchPaneState(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
