/*
 * Distinguishes a previous button from a next button, giving each an id (0 or 1) and the CSS style
 * class to apply, both read through getters.
 */
package com.fm.desktop.nonet.clients.core.enums;

public enum PrevOrNextButtonType2024 {
    PREV_BUTTON(0, "prev-button-prev-or-next-button2024"),
    NEXT_BUTTON(1, "next-button-prev-or-next-button2024");

    private int id;
    private String styleClass;

    private PrevOrNextButtonType2024(int id, String styleClass) {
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
