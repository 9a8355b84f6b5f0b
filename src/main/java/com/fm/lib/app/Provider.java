/*
 * Holds one lazily created AppWrapper, PlatformWrapper and AppLogger for the whole process and
 * hands them out through static getters. Each getter reads its volatile field once into a local.
 * Only when that is still null does it enter the shared lock, check again and create the object.
 * So first callers on several threads build a single instance, and later calls take no lock.
 */
package com.fm.lib.app;

import com.fm.libcore4all.core.AppLogger;
import com.fm.libcore4all.core.interfaces.IAppLogger;

/**
 * Static facade of the program's shared objects: the app wrapper (presenter, player, API client, queues...),
 * the platform wrapper (strings, visual utils) and the logger. Each is created once, on first use.
 */
public class Provider
{
    /**
     * One lock serves all three getters. Java monitors are reentrant, so a constructor that calls
     * another getter on the same thread still gets through.
     */
    private static final Object lock = new Object();

    private static volatile AppWrapper appWrapper = null;
    private static volatile PlatformWrapper platformWrapper = null;
    private static volatile IAppLogger appLogger = null;

    private Provider()
    {
    }

    public static AppWrapper getAppWrapper()
    {
        AppWrapper result = appWrapper;
        if (result == null)
        {
            synchronized (lock)
            {
                // Second check: another thread may have created the wrapper while this one waited
                // for the lock.
                if (appWrapper == null)
                {
                    appWrapper = new AppWrapper();
                }
                result = appWrapper;
            }
        }
        return result;
    }

    public static PlatformWrapper getPlatformWrapper()
    {
        PlatformWrapper result = platformWrapper;
        if (result == null)
        {
            synchronized (lock)
            {
                if (platformWrapper == null)
                {
                    platformWrapper = new PlatformWrapper();
                }
                result = platformWrapper;
            }
        }
        return result;
    }

    public static IAppLogger getAppLogger()
    {
        // The volatile field is read once, so the null check and the returned value refer to the
        // same object.
        IAppLogger result = appLogger;
        if (result == null)
        {
            synchronized (lock)
            {
                if (appLogger == null)
                {
                    appLogger = new AppLogger();
                }
                result = appLogger;
            }
        }
        return result;
    }
}
