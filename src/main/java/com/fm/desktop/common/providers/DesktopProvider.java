/*
 * Static holder of the one IMain instance, written by the start code and read from any thread.
 */
package com.fm.desktop.common.providers;

import com.fm.desktop.common.core.interfaces.IMain;

/**
 * Global access to the host application. The start code sets the main wrapper once, before any
 * window is built.
 */
public class DesktopProvider {

    /**
     * Volatile, so threads such as TrayHelper's background task see the value the start thread
     * wrote.
     */
    private static volatile IMain mainWrapper;

    private DesktopProvider() {
    }

    /**
     * Null until the start code has set it.
     */
    public static IMain getMainWrapper() {
        return mainWrapper;
    }

    public static void setMainWrapper(IMain mainWrapperNew) {
        mainWrapper = mainWrapperNew;
    }
}
