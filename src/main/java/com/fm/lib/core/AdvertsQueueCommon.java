/*
 * Holds the daily ads schedule and expands it into dated plays for a time range. setAds swaps in a
 * filtered copy under the lock. getAdsForPeriodForSS takes its own snapshot under the same lock
 * and plans outside it, so a schedule replaced mid-planning does not change the result being
 * built.
 */
package com.fm.lib.core;

import com.fm.core.ScheduledAd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

/**
 * The ads (announcements) schedule of the place, as loaded from the API: each ad plays every day at
 * its start second. It plans the plays of a time range (for the announces list and for the
 * player). Thread-safe.
 */
public class AdvertsQueueCommon {

    private static final AdvertsQueueCommon instance = new AdvertsQueueCommon();

    public static AdvertsQueueCommon getInstance() {
        return instance;
    }

    private final Object lock = new Object();

    private List<ScheduledAd> ads = new ArrayList<>();

    private AdvertsQueueCommon() {
    }

    /**
     * Replaces the ads schedule (a copy of the list is kept).
     */
    public void setAds(List<ScheduledAd> newAds) {
        // Null entries are dropped here so that the planning loop can read ad.start_sec without
        // checks; a null list gives an empty schedule.
        List<ScheduledAd> copy = new ArrayList<>();
        if (newAds != null) {
            for (ScheduledAd ad : newAds) {
                if (ad != null) {
                    copy.add(ad);
                }
            }
        }
        synchronized (lock) {
            ads = copy;
        }
    }

    /**
     * Every play of the ads planned in [fromMs, toMs) (epoch ms), ordered by time. Each entry is a
     * copy of the ad with planned_start_time set to that play.
     */
    public List<ScheduledAd> getAdsForPeriodForSS(long fromMs, long toMs) {
        List<ScheduledAd> adsLoc;
        synchronized (lock) {
            adsLoc = new ArrayList<>(ads);
        }

        List<ScheduledAd> result = new ArrayList<>();
        // An empty or reversed range, or no ads, gives an empty list without any calendar work.
        if (toMs <= fromMs || adsLoc.isEmpty()) {
            return result;
        }

        // Starts at local midnight of the day holding fromMs and steps one day at a time in the
        // default time zone, so a range touching several days plans each ad once per day.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(fromMs);
        setStartOfDay(day);

        while (day.getTimeInMillis() < toMs) {
            for (ScheduledAd ad : adsLoc) {
                // Start seconds outside 0..86399 are skipped rather than rolled into another day.
                if (ad.start_sec < 0 || ad.start_sec >= 24L * 60 * 60) {
                    continue;
                }
                Calendar play = (Calendar) day.clone();
                // For example, start_sec 3725 gives 01:02:05: 3725 / 3600 = 1, 125 / 60 = 2, and
                // 3725 % 60 = 5.
                play.set(Calendar.HOUR_OF_DAY, (int) (ad.start_sec / 3600));
                play.set(Calendar.MINUTE, (int) ((ad.start_sec % 3600) / 60));
                play.set(Calendar.SECOND, (int) (ad.start_sec % 60));
                long playMs = play.getTimeInMillis();
                // Plays on the first and last day can fall outside the range. From 10:00 one day
                // to 10:00 the next, a 01:00 ad is dropped on the first day and kept on the
                // second.
                if (playMs >= fromMs && playMs < toMs) {
                    result.add(copyPlanned(ad, playMs));
                }
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }

        // The loop emits plays day by day in list order, so this sort puts the plays of each day
        // in time order.
        result.sort(Comparator.comparingLong(ad -> ad.planned_start_time));
        return result;
    }

    /**
     * A fresh copy per play, so the stored schedule entries never get a planned_start_time written
     * into them.
     */
    private static ScheduledAd copyPlanned(ScheduledAd ad, long plannedStartTime) {
        ScheduledAd copy = new ScheduledAd();
        copy.id = ad.id;
        copy.track_id = ad.track_id;
        copy.queue = ad.queue;
        copy.start_sec = ad.start_sec;
        copy.planned_start_time = plannedStartTime;
        return copy;
    }

    private static void setStartOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
