/*
 * Enumerates the actions of a one-item collapse pane, each pairing a numeric id from 0 to 4,
 * matching declaration order, with a CSS style class string that the two getters return unchanged.
 */
package com.fm.desktop.nonet.clients.core.enums;

//ocp - "One Item Case of Collapse Pane"
public enum  OneItemCaseOfCollapsePaneType {
    FULL_SCREEN(0, "expand-to-full-screen-ocp"),
    COLLAPSE_TO_BOTTOM_PANE(1, "collapse-to-bottom-pane-ocp"),
    COLLAPSE_TO_WIDGET(2, "collapse-to-widget-ocp"),
    COLLAPSE_TO_THE_TRAY(3, "collapse-to-the-tray-ocp"),
    COLLAPSE_TO_THE_DOCK_PANEL(4, "collapse-to-the-tray-ocp");


    private int id;
    private String styleClass;

    private OneItemCaseOfCollapsePaneType(int id, String styleClass){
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
