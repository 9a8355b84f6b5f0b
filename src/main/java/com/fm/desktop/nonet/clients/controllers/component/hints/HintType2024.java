/*
 * Lists hint arrow placements, each carrying an integer code that getType returns.
 */
package com.fm.desktop.nonet.clients.controllers.component.hints;

public enum HintType2024 {
    NONE(0),
    TOP_SIDED(1),
    BOTTOM_SIDED(2);

    private int type;

    HintType2024(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
