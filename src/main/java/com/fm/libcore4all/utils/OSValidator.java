/*
 * Singleton that tells the platform by substring tests on lower-cased system properties. Each call
 * reads the property again, and getOsName is protected so a subclass can supply another name.
 */
package com.fm.libcore4all.utils;

import java.util.Locale;

/**
 * Tells the operating system from the "os.name" system property.
 */
public class OSValidator {
    private static final OSValidator INSTANCE = new OSValidator();

    public static OSValidator getInstance() {
        return INSTANCE;
    }

    protected OSValidator() {
    }

    protected String getOsName() {
        // A missing property gives "", for which every os.name test is false.
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
    }

    public boolean isWindows() {
        return getOsName().startsWith("windows");
    }

    public boolean isMac() {
        String os = getOsName();
        return os.contains("mac") || os.contains("darwin");
    }

    protected boolean isLinux() {
        return getOsName().contains("linux");
    }

    protected boolean isAndroid() {
        String vmName = System.getProperty("java.vm.name", "").toLowerCase(Locale.ROOT);
        String vendor = System.getProperty("java.vendor", "").toLowerCase(Locale.ROOT);
        return vmName.contains("dalvik") || vendor.contains("android");
    }

    /**
     * True on macOS, Linux and other Unix systems, but not on Android.
     */
    public boolean isMacOrUnixAndNotAndroid() {
        // Checked first, so Android is excluded whatever os.name says.
        if (isAndroid()) {
            return false;
        }
        String os = getOsName();
        // For example, "FreeBSD" lower-cases to "freebsd" and matches "bsd"; "aix" and "sunos"
        // cover those Unix names.
        return isMac() || isLinux() || os.contains("nix") || os.contains("nux") || os.contains("aix")
                || os.contains("sunos") || os.contains("bsd");
    }
}
