/*
 * Enumerates the three navigation targets of a one-item translation pane, each carrying a numeric
 * id equal to its declaration position and a CSS style class read through the getters.
 */
package com.fm.desktop.nonet.clients.core.enums;

//"otp" - "One Item Cases of Translation Pane"
public enum  OneItemCasesOfTraslationPaneType {
    TO_TRANSLATION_PANE(0, "go-to-translation-pane-otp"),
    TO_SCHEDULE_EDIT(1, "go-to-schedule-edit-pane-otp"),
    TO_SETTINGS_PANE(2, "go-to-settings-pane-otp");

    private int id;
    private String styleClass;

    private OneItemCasesOfTraslationPaneType(int id, String styleClass){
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
