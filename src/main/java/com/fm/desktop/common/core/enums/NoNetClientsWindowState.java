/*
 * The two values that INoNetClientsDesignProvider's window state methods read and set.
 */
package com.fm.desktop.common.core.enums;

/**
 * Where the separate-process video windows are in relation to the main window.
 */
public enum NoNetClientsWindowState {
    VIDEO_WINDOWS_HIDDEN,
    VIDEO_WINDOWS_ON_TOP
}
