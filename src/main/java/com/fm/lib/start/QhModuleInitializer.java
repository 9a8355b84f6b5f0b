/*
 * Eager singleton that hands out the program's localization as an ILocalization; getiLocalization
 * reads Localization.instance on every call, so it returns that field's current value.
 */
package com.fm.lib.start;

import com.fm.lib.Locale.Localization;
import com.fm.libcore4all.core.interfaces.ILocalization;

/**
 * Gives the modules their shared services; here, the program's localization.
 */
public class QhModuleInitializer
{
    private static final QhModuleInitializer instance = new QhModuleInitializer();

    public static QhModuleInitializer getInstance()
    {
        return instance;
    }

    private QhModuleInitializer()
    {
    }

    public ILocalization getiLocalization()
    {
        return Localization.instance;
    }
}
