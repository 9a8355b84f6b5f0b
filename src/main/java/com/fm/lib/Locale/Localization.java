/*
 * Reads the localized UI strings once into a Properties table, through the private constructor
 * that the static instance initializer calls, and serves every lookup from that single table; the
 * static getString and getArray only delegate to it. A missing or unreadable resource is logged
 * and leaves the table empty. Lookups still work then: texts fall back to the key name and arrays
 * come back empty, so a bad resource shows up as raw key names in the UI rather than as an
 * exception.
 */
package com.fm.lib.Locale;

import com.fm.core.enums.StringKeyFm;
import com.fm.lib.app.Provider;
import com.fm.libcore4all.core.interfaces.ILocalization;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Localized UI strings by StringKeyFm key. The texts are read once, when the class loads, from the
 * UTF-8 properties file {@value #STRINGS_RESOURCE} on the classpath; the property name is the key
 * name. An array is one comma-separated entry. A key without a text gives the key name itself.
 */
public class Localization implements ILocalization {
    private static final String TAG = Localization.class.getName();

    public static final String STRINGS_RESOURCE = "/strings/strings_ru.properties";
    /**
     * Swallows the spaces around each comma, so "a , b,c" splits into "a", "b" and "c".
     */
    private static final String ARRAY_SEPARATOR_REGEX = "\\s*,\\s*";

    /**
     * Built during class initialization, so the resource is read the first time any member of the
     * class is used; on failure the constructor already reaches Provider.getAppLogger() at that
     * point.
     */
    public static final Localization instance = new Localization(STRINGS_RESOURCE);

    //=================================================================================================================

    private final Properties strings = new Properties();

    private Localization(String resourcePath) {
        try (InputStream in = Localization.class.getResourceAsStream(resourcePath)) {
            if (in == null) {
                Provider.getAppLogger().logError(TAG, "strings resource not found: " + resourcePath, null);
                // Leaves the table empty, so every later lookup takes its fallback.
                return;
            }
            // Properties.load on a raw stream would decode the bytes as ISO-8859-1; going through
            // a UTF-8 reader lets the file hold non-Latin text directly.
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                strings.load(reader);
            }
        } catch (Exception ex) {
            Provider.getAppLogger().logError(TAG, "cannot read strings resource " + resourcePath, ex);
        }
    }

    //=================================================================================================================

    /**
     * The text for the key; the key name when the file has no text for it; "" for a null key.
     */
    public String getStringByKey(StringKeyFm key) {
        if (key == null) {
            return "";
        }
        // The key name doubles as the default, so a missing text is visible in the UI instead of
        // showing up as blank.
        return strings.getProperty(key.name(), key.name());
    }

    /**
     * The comma-separated entry of the key split into its items (an empty array when the file has
     * no text for it).
     */
    public String[] getArrayByKey(StringKeyFm key) {
        if (key == null) {
            return new String[0];
        }
        String value = strings.getProperty(key.name());
        // Without this check, split on "" would give one empty item instead of no items.
        if (value == null || value.trim().isEmpty()) {
            return new String[0];
        }
        // Trimming first removes the spaces at the ends that the regex can't reach, and split
        // drops trailing empty items: " x, y, " gives "x" and "y".
        return value.trim().split(ARRAY_SEPARATOR_REGEX);
    }

    //=================================================================================================================

    public static String getString(StringKeyFm key) {
        return instance.getStringByKey(key);
    }

    public static String[] getArray(StringKeyFm key) {
        return instance.getArrayByKey(key);
    }
}
