/*
 * Reads build values once, when the class initializes INSTANCE, and serves them through getters
 * that never return null. The constructor reads the resource as UTF-8 into a Properties table. A
 * missing resource or a read error is logged and leaves the table empty, so every string getter
 * then returns "" and both flags return false. All getters go through getValue, which trims the
 * value and turns a missing key into an empty string.
 */
package com.fm.core;

import com.fm.lib.app.Provider;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Build-time values (brand, version, personal-account host, support contacts, phone login switch,
 * build flavour), read once from the UTF-8 properties file {@value #BUILD_CONFIG_RESOURCE} on the
 * classpath.
 */
public class BuildConfigHelper {
    private static final String TAG = BuildConfigHelper.class.getName();

    /**
     * The leading slash makes Class.getResourceAsStream resolve from the classpath root, not from
     * this class's package.
     */
    public static final String BUILD_CONFIG_RESOURCE = "/build_config.properties";

    private static final String FLAVOUR_SERVICE = "service";

    /**
     * Built during class initialization, so the constructor's logging runs on first use of the
     * class.
     */
    private static final BuildConfigHelper INSTANCE = new BuildConfigHelper(BUILD_CONFIG_RESOURCE);

    public static BuildConfigHelper getInstance() {
        return INSTANCE;
    }

    //=================================================================================================================

    private final Properties values = new Properties();

    private BuildConfigHelper(String resourcePath) {
        // The stream is closed by try-with-resources on every path, including the early return
        // when it is null.
        try (InputStream in = BuildConfigHelper.class.getResourceAsStream(resourcePath)) {
            if (in == null) {
                Provider.getAppLogger().logError(TAG, "build config resource not found: " + resourcePath, null);
                return;
            }
            // Read through a UTF-8 Reader because Properties.load on a raw InputStream decodes ISO
            // 8859-1.
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                values.load(reader);
            }
        } catch (Exception ex) {
            Provider.getAppLogger().logError(TAG, "cannot read build config " + resourcePath, ex);
        }
    }

    private String getValue(String name) {
        String value = values.getProperty(name);
        // Surrounding spaces in the file are dropped. For example, "brand_name =  X " gives "X".
        return value == null ? "" : value.trim();
    }

    //=================================================================================================================

    public String getBrandName() {
        return getValue("brand_name");
    }

    public String getVersionName() {
        return getValue("version_name");
    }

    /**
     * Host of the web personal account, without scheme.
     */
    public String getCabinetHost() {
        return getValue("cabinet_host");
    }

    /**
     * Support phone number(s), comma-separated; never null.
     */
    public String getSupportPhone() {
        return getValue("support_phone");
    }

    /**
     * Support e-mail(s), comma-separated; never null.
     */
    public String getSupportEmail() {
        return getValue("support_email");
    }

    /**
     * Telegram link; empty when there is none.
     */
    public String getSupportTelegram() {
        return getValue("support_telegram");
    }

    public boolean isAuthByPhoneEnabled() {
        // Boolean.parseBoolean is true only for "true" in any case, so a missing or misspelled
        // value gives false.
        return Boolean.parseBoolean(getValue("auth_by_phone_enabled"));
    }

    /**
     * True for a service build (its small window starts minimized).
     */
    public boolean isService() {
        // Matches "service" in any letter case. A missing flavour gives false.
        return FLAVOUR_SERVICE.equalsIgnoreCase(getValue("flavour"));
    }
}
