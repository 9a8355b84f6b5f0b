/*
 * Static helper that applies a chosen audio quality. It writes the quality through the player's
 * stored settings and, only for a change made on the second screen, sends a change command to the
 * server through the app's API client.
 */
package com.fm.lib.updater;

import com.fm.core.enums.ContentQualityEnum;
import com.fm.core.enums.PlaybackLimitSource;
import com.fm.lib.app.Provider;
import com.fm.lib.player.CustomPlayer;

/**
 * Applies setting changes that come from this UI (the second screen) or from the server.
 */
public class DataUpdater
{
    private static final String TAG = DataUpdater.class.getName();

    private DataUpdater()
    {
    }

    /**
     * Stores the audio quality in the player's stored settings and, when it was chosen here
     * (SECOND_SCREEN), reports it to the server.
     * UNDEFINED (or null) is not a choice and changes nothing. Errors are logged, not thrown.
     */
    public static void updateQualityBySSOrServerAsSafe(ContentQualityEnum quality, PlaybackLimitSource source)
    {
        try
        {
            // Returning early leaves both the stored value and the server untouched.
            if (quality == null || quality == ContentQualityEnum.UNDEFINED)
            {
                return;
            }
            CustomPlayer.getDbApiRead().setAudioQuality(quality);
            // A change that came from the server is stored only and not sent back to it.
            if (source == PlaybackLimitSource.SECOND_SCREEN)
            {
                Provider.getAppWrapper().getApiClient().changeQualityCommand(quality);
            }
        }
        catch (Throwable ex)
        {
            Provider.getAppLogger().logError(TAG, "", ex);
        }
    }
}
