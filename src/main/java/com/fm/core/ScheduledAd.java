/*
 * Jackson bean for one ad entry, read through its public fields. start_sec counts seconds from
 * local midnight, so 9:30 is 34200. queue falls back to ADVERTS_QUEUE_NO_INTERRUPTED and
 * planned_start_time to 0 when the JSON does not set them.
 */
package com.fm.core;

import com.fm.core.enums.PrivacyQueueEnum;

/**
 * One advertisement / announcement of the ads schedule (JSON from the server). It plays the track
 * track_id every day at start_sec (seconds since midnight), in the given queue: interrupting the
 * current track, after the current track, or as an important announcement. When the ad is planned
 * into a period, planned_start_time is the epoch time (ms) of that play.
 */
public class ScheduledAd {

    public String id;
    public String track_id;
    /**
     * ADVERTS_QUEUE_INTERRUPTED, ADVERTS_QUEUE_NO_INTERRUPTED or OVER_IMPORTANT_QUEUE.
     */
    public PrivacyQueueEnum queue = PrivacyQueueEnum.ADVERTS_QUEUE_NO_INTERRUPTED;
    /**
     * Seconds since midnight, local time.
     */
    public long start_sec;
    /**
     * Epoch ms of the planned play; 0 while not planned.
     */
    public long planned_start_time;

    /**
     * Jackson uses this constructor; fields missing from the JSON keep their initial values.
     */
    public ScheduledAd() {
    }

    @Override
    public String toString() {
        // Prints the raw planned epoch milliseconds, 0 while not planned.
        return "ScheduledAd{" + id + ", track " + track_id + ", " + queue + ", " + start_sec + "s, "
                + planned_start_time + "}";
    }
}
