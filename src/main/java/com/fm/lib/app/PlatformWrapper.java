/*
 * Gives the rest of the program its localized text and its visual helpers. getStrings always
 * returns the same Strings object of this wrapper, which passes each key on to Localization.
 * getVisualUtils asks JavaFxUtilsIVWrapper.getInstance() again on every call.
 */
package com.fm.lib.app;

import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.Locale.Localization;
import com.fm.libcore4all.core.interfaces.VisualUtils;

/**
 * Platform side of the app: localized strings and the visual (FX thread) utilities.
 */
public class PlatformWrapper
{
    private final Strings strings = new Strings();

    /**
     * Package-private, so instances are made by Provider.getPlatformWrapper in this package.
     */
    PlatformWrapper()
    {
    }

    public Strings getStrings()
    {
        return strings;
    }

    public VisualUtils getVisualUtils()
    {
        return JavaFxUtilsIVWrapper.getInstance();
    }

    /**
     * Localized strings by key, read from the program's localization.
     */
    public static class Strings
    {
        public String getString(StringKeyFm key)
        {
            return Localization.getString(key);
        }
    }
}
