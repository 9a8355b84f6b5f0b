/*
 * Hands out the one PlatformTools instance, created when this class loads.
 */
package com.fm.desktop.common.tools;

/**
 * Access to the platform-specific window tools.
 */
public class PlatformProvider {

    private static final PlatformTools platformTools = new PlatformTools();

    private PlatformProvider() {
    }

    public static PlatformTools getPlatformTools() {
        return platformTools;
    }
}
