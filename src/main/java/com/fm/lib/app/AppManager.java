/*
 * Singleton that forwards string lookups to Localization's shared table, so callers get the same
 * texts and the same key-name fallback.
 */
package com.fm.lib.app;

import com.fm.core.enums.StringKeyFm;
import com.fm.lib.Locale.Localization;

/**
 * App-level helper for texts shown outside the panes (e.g. the tray message).
 */
public class AppManager
{
    private static final AppManager instance = new AppManager();

    public static AppManager getInstance()
    {
        return instance;
    }

    private AppManager()
    {
    }

    public String getString(StringKeyFm key)
    {
        return Localization.getString(key);
    }
}
