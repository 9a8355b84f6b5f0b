/*
 * Sources of main queue entries: orders, two ad queues, important announcements, silence and the
 * main schedule.
 */
package com.fm.core.enums;

/**
 * The queue a track of the main play queue came from.
 */
public enum PrivacyQueueEnum {
    ORDERS_QUEUE,
    ADVERTS_QUEUE_INTERRUPTED,
    ADVERTS_QUEUE_NO_INTERRUPTED,
    OVER_IMPORTANT_QUEUE,
    SILENCE_QUEUE,
    /**
     * A track of the main schedule (a playlist of the current period).
     */
    MAIN_SCHEDULE_QUEUE
}
