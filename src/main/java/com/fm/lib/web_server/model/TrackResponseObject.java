/*
 * Builds one display row for a planned announce. The start time and queue come from the
 * ScheduledAd, while name, artist and seconds are looked up by track_id in the announce
 * TrackCache. The public snake_case fields hold the row's data. The queue stays private and is
 * read only through the static getter, which also accepts null. A null cache is treated like a
 * track that is missing from it.
 */
package com.fm.lib.web_server.model;

import com.fm.core.ScheduledAd;
import com.fm.core.Track;
import com.fm.core.TrackCache;
import com.fm.core.enums.PrivacyQueueEnum;

/**
 * One planned announce (ad) play as the lists show it: the track's name, artist and length
 * (seconds) and the planned start (epoch ms). Built from a planned ScheduledAd and the metadata of
 * the announce tracks; a track missing from that metadata is shown by its id with length 0.
 */
public class TrackResponseObject {

    public String track_name;
    public String artist_name;
    /**
     * Seconds.
     */
    public long track_duration;
    /**
     * Epoch ms.
     */
    public long track_planned_start_time_as_timestamp;

    private PrivacyQueueEnum privacyQueueEnum;

    public TrackResponseObject(ScheduledAd scheduledAd, TrackCache announceTrackCache) {
        this.track_planned_start_time_as_timestamp = scheduledAd.planned_start_time;
        this.privacyQueueEnum = scheduledAd.queue;

        Track track = announceTrackCache == null ? null : announceTrackCache.getTrack(scheduledAd.track_id);
        if (track != null) {
            this.track_name = track.name;
            this.artist_name = track.artist;
            this.track_duration = track.durationSeconds;
        } else {
            // For example, an ad whose id is not in the cache shows that id as its name, an empty
            // artist and a length of 0.
            this.track_name = scheduledAd.track_id;
            this.artist_name = "";
            this.track_duration = 0L;
        }
    }

    /**
     * The queue the announce plays in (interrupting, after the track, or important).
     */
    public static PrivacyQueueEnum getPrivacyQueueEnum(TrackResponseObject trackResponseObject) {
        // A null row gives a null queue instead of throwing.
        return trackResponseObject == null ? null : trackResponseObject.privacyQueueEnum;
    }
}
