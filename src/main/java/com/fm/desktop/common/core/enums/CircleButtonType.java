/*
 * Lists the icon kinds of the round buttons; CircleButtonAction receives the button, and
 * IMainStageRootPane's updateStyleForInformationCircleButton takes one of these values.
 */
package com.fm.desktop.common.core.enums;

/**
 * Kinds of round icon buttons. The type decides the icon that CircleButton draws.
 */
public enum CircleButtonType {
    COLLAPSE_WINDOW_BUTTON,
    COLLAPSE_WINDOW_BUTTON_FT_POPUP,
    CROSS_BUTTON,
    CROSS_BUTTON_WITH_BORDER,
    EXPAND_MANAGE_PANE_BUTTON,
    GO_TO_LK_BUTTON,
    GO_TO_TRAY_BUTTON,
    INFO_2_BUTTON,
    /**
     * The information button with a mark telling that there are alerts.
     */
    INFO_2_BUTTON_WITH_ALERTS,
    SECOND_SCREEN_BUTTON
}
