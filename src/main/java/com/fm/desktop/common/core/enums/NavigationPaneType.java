/*
 * The source and target values passed to navigateFromSourceToTargetPane.
 */
package com.fm.desktop.common.core.enums;

/**
 * Panes of the main window that navigation switches between.
 */
public enum NavigationPaneType {
    SCHEDULE_EDIT_PANE,
    SETTINGS_PANE,
    TRASLATION_PANE
}
