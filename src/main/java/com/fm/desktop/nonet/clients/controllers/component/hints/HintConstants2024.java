/*
 * Maps each circle button type to its localized hint text and to the arrow shift value for its
 * hint pane. Each text is looked up once, when the class is initialized, and kept in a static
 * final field. getHintText and getArrowShift test the type against the same six constants in the
 * same order. Only the tray button's text depends on the operating system, and that check runs on
 * every call. A type that isn't listed gives an empty string and a shift of 0.
 */
package com.fm.desktop.nonet.clients.controllers.component.hints;

import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.common.core.enums.CircleButtonType;
import com.fm.lib.Locale.Localization;
import com.fm.libcore4all.utils.OSValidator;

public class HintConstants2024 {

    public static final double SECOND_SCREEN_HINT_PANE_ARROW_SHIFT = 74.0;
    public static final String SECOND_SCREEN_HINT_PANE_TEXT = Localization.getString(StringKeyFm.second_screen_button_hint);

    public static final double PERSONAL_ACCOUNT_HINT_PANE_ARROW_SHIFT = 134.0;
    public static final String PERSONAL_ACCOUNT_HINT_PANE_TEXT = Localization.getString(StringKeyFm.personal_account_button_hint);

    public static final double COLLAPSE_HINT_PANE_ARROW_SHIFT = 166.0;
    public static final String COLLAPSE_HINT_PANE_TEXT = Localization.getString(StringKeyFm.collapse_button_hint);

    /**
     * Expand uses the same shift as collapse, 166.
     */
    public static final double EXPAND_HINT_PANE_ARROW_SHIFT = 166.0;
    public static final String EXPAND_HINT_PANE_TEXT = Localization.getString(StringKeyFm.expand_button_hint);

    public static final double CROSS_HINT_PANE_ARROW_SHIFT = 226.0;
    public static final String CROSS_HINT_PANE_TEXT = Localization.getString(StringKeyFm.cross_button_hint);

    /**
     * The tray and dock texts share this one shift of 226, because getArrowShift never checks the
     * operating system.
     */
    public static final double GO_TO_TRAY_HINT_PANE_ARROW_SHIFT = 226.0;
    public static final String GO_TO_TRAY_HINT_PANE_TEXT = Localization.getString(StringKeyFm.to_tray);
    public static final String GO_TO_DOCK_PANEL_HINT_PANE_TEXT = Localization.getString(StringKeyFm.to_dock_panel);

    /**
     * The only place getHintText reads the operating system, through the shared OSValidator
     * instance.
     */
    protected static OSValidator getOSValidator() {
        return OSValidator.getInstance();
    }

    /**
     * Compares type by identity with each listed constant in turn; a null or unlisted type matches
     * no branch and returns the empty string set at the start.
     */
    public static String getHintText(CircleButtonType type) {
        String result = "";
        if (type == CircleButtonType.SECOND_SCREEN_BUTTON) {
            result = SECOND_SCREEN_HINT_PANE_TEXT;
        } else if (type == CircleButtonType.GO_TO_LK_BUTTON) {
            result = PERSONAL_ACCOUNT_HINT_PANE_TEXT;
        } else if (type == CircleButtonType.COLLAPSE_WINDOW_BUTTON) {
            result = COLLAPSE_HINT_PANE_TEXT;
        } else if (type == CircleButtonType.CROSS_BUTTON) {
            result = CROSS_HINT_PANE_TEXT;
        } else if (type == CircleButtonType.EXPAND_MANAGE_PANE_BUTTON) {
            result = EXPAND_HINT_PANE_TEXT;
        } else if (type == CircleButtonType.GO_TO_TRAY_BUTTON) {
            // Not cached, so each call asks again: Windows gets the tray text and any other system
            // gets the dock-panel text.
            boolean windows = getOSValidator().isWindows();
            if (windows) {
                result = GO_TO_TRAY_HINT_PANE_TEXT;
            } else {
                result = GO_TO_DOCK_PANEL_HINT_PANE_TEXT;
            }
        }
        return result;
    }

    /**
     * A null or unlisted type matches no branch and keeps the starting value of 0.0.
     */
    public static double getArrowShift(CircleButtonType type) {
        double result = 0;
        if (type == CircleButtonType.SECOND_SCREEN_BUTTON) {
            result = SECOND_SCREEN_HINT_PANE_ARROW_SHIFT;
        } else if (type == CircleButtonType.GO_TO_LK_BUTTON) {
            result = PERSONAL_ACCOUNT_HINT_PANE_ARROW_SHIFT;
        } else if (type == CircleButtonType.COLLAPSE_WINDOW_BUTTON) {
            result = COLLAPSE_HINT_PANE_ARROW_SHIFT;
        } else if (type == CircleButtonType.CROSS_BUTTON) {
            result = CROSS_HINT_PANE_ARROW_SHIFT;
        } else if (type == CircleButtonType.EXPAND_MANAGE_PANE_BUTTON) {
            result = EXPAND_HINT_PANE_ARROW_SHIFT;
        } else if (type == CircleButtonType.GO_TO_TRAY_BUTTON) {
            result = GO_TO_TRAY_HINT_PANE_ARROW_SHIFT;
        }
        return result;
    }
}
