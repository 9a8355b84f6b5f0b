/*
 * Builds announce test data in two steps. The constructor fills a private TrackCache with tracks
 * whose ids "announce-1".."announce-12" match the track_id of the ads that createAnnouncesForTest
 * makes. Each ad is then wrapped together with that cache in a TrackResponseObject, so its track
 * can be found.
 */
package com.fm.lib.core;

import com.fm.core.ScheduledAd;
import com.fm.core.Track;
import com.fm.core.TrackCache;
import com.fm.core.enums.PrivacyQueueEnum;
import com.fm.lib.web_server.model.TrackResponseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Generated announces for dev mode: a few announce tracks of each kind (interrupting, at the end of
 * the track, important), planned every 20 minutes from now on.
 */
public class AnnounceTrackCacheTest1 {

    private static final int ANNOUNCES_COUNT = 12;
    private static final long STEP_MS = 20L * 60L * 1000L;

    private final TrackCache trackCache = new TrackCache();

    public AnnounceTrackCacheTest1() {
        for (int i = 1; i <= ANNOUNCES_COUNT; i++) {
            // The last argument, 15 + (i * 11) % 45, stays within 15..59: i = 1 gives 26, i = 5
            // gives 25.
            trackCache.putTrack(new Track("announce-" + i, "Тестовый анонс " + i, "Объявление", 15 + (i * 11) % 45));
        }
    }

    public List<TrackResponseObject> createAnnouncesForTest() {
        PrivacyQueueEnum[] queues = {
                PrivacyQueueEnum.ADVERTS_QUEUE_NO_INTERRUPTED,
                PrivacyQueueEnum.ADVERTS_QUEUE_INTERRUPTED,
                PrivacyQueueEnum.OVER_IMPORTANT_QUEUE
        };
        long start = System.currentTimeMillis();
        List<TrackResponseObject> result = new ArrayList<>();
        for (int i = 1; i <= ANNOUNCES_COUNT; i++) {
            ScheduledAd ad = new ScheduledAd();
            ad.id = "test-ad-" + i;
            ad.track_id = "announce-" + i;
            // i % 3 cycles the kinds: i = 1 is interrupting, 2 is important and 3 is not
            // interrupting.
            ad.queue = queues[i % queues.length];
            // The first ad is planned 20 minutes after the call and the twelfth four hours after
            // it.
            ad.planned_start_time = start + i * STEP_MS;
            result.add(new TrackResponseObject(ad, trackCache));
        }
        return result;
    }
}
