/*
 * Keeps the player's main queue filled from a weekly schedule. updateMainQueueBySchedule turns a
 * moment into a weekday index and a second of the day. It finds the block holding that moment with
 * findBlock and parseRange, then compares a period key with the one kept from the previous call. A
 * new or missing period removes the schedule-tagged entries. While a block lasts,
 * createTracksForBlock builds another round whenever fewer than MIN_SCHEDULE_TRACKS_IN_QUEUE
 * schedule entries remain. All of this runs under one lock, so the kept key and the queue change
 * together.
 */
package com.fm.lib.core;

import com.fm.core.GetScheduleResponse;
import com.fm.core.PlayerTrack;
import com.fm.core.PlaylistInScheduleEdit;
import com.fm.core.ScheduleCommand;
import com.fm.core.TotalMainQTrack;
import com.fm.core.Track;
import com.fm.core.TrackPlaylist;
import com.fm.core.enums.PrivacyQueueEnum;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The player's queues (getQueuesContainer) and how the main queue is filled from the schedule:
 * the tracks of the playlists of the current period (weekday and time of day). When the period
 * changes, the schedule tracks of the old period leave the queue and the new period's tracks come
 * in; when few schedule tracks are left, another round of the period's tracks is added.
 */
public class QueuesWrapper {

    /**
     * Fewer schedule tracks than this in the main queue starts another round of the period.
     */
    public static final int MIN_SCHEDULE_TRACKS_IN_QUEUE = 5;

    /**
     * 86400 is the largest end a range may have; an end of 86400 means the block runs to midnight.
     */
    private static final int SECONDS_IN_DAY = 24 * 60 * 60;

    /**
     * Created once and never replaced, so references taken through getQueuesContainer stay valid.
     */
    private final QueuesContainer queuesContainer = new QueuesContainer();

    /**
     * Guards currentPeriodKey and the remove, count and add steps of an update, so two concurrent
     * updates cannot both see too few tracks and add two rounds.
     */
    private final Object lock = new Object();

    /**
     * "day;from;to" of the period the schedule tracks of the main queue belong to; null before the
     * first fill or outside every period.
     */
    private String currentPeriodKey = null;

    public QueuesWrapper() {
    }

    public QueuesContainer getQueuesContainer() {
        return queuesContainer;
    }

    /**
     * Brings the main queue in line with the schedule period of the given moment (see the class
     * comment). Only tracks the filter accepts (e.g. those with a cached file) are queued. Returns
     * true when the queue changed.
     */
    public boolean updateMainQueueBySchedule(GetScheduleResponse schedule,
                                             Map<Integer, PlaylistInScheduleEdit> playlistsById,
                                             Map<Integer, List<Track>> tracksByPlaylistId,
                                             Calendar now,
                                             Predicate<Track> playableFilter) {
        synchronized (lock) {
            // Example: a Tuesday at 09:00 gives day 1 and second 32400; with a block "28800;43200"
            // the key becomes "1;28800;43200".
            int dayIndex = getDayIndex(now);
            ScheduleCommand.Block block = findBlock(schedule, dayIndex, getSecondOfDay(now));
            String periodKey = block == null ? null : dayIndex + ";" + block.range;

            boolean changed = false;
            // A null key never equals anything, so outside every period the schedule entries are
            // removed on each call, not only on the first.
            if (periodKey == null || !periodKey.equals(currentPeriodKey)) {
                // the period is over: its schedule tracks leave the queue (ads and orders stay)
                changed = queuesContainer.removeFromTotalMainQueueIf(QueuesWrapper::isScheduleTrack) > 0;
                // Stored even when nothing was removed, so the next call in the same period skips
                // the removal and only tops up.
                currentPeriodKey = periodKey;
            }

            if (block != null) {
                int scheduleTracksInQueue = queuesContainer.countInTotalMainQueue(QueuesWrapper::isScheduleTrack);
                // Example: with 4 schedule entries left, a full round of the block is built and
                // added; with 5 or more, nothing is added.
                if (scheduleTracksInQueue < MIN_SCHEDULE_TRACKS_IN_QUEUE) {
                    List<TotalMainQTrack> tracks = createTracksForBlock(block, playlistsById, tracksByPlaylistId,
                            playableFilter);
                    // An empty round leaves the queue and the changed flag as they are; this
                    // happens when no tracks are known for the playlists or none passes the
                    // filter.
                    if (!tracks.isEmpty()) {
                        queuesContainer.addLastToTotalMainQueue(tracks);
                        changed = true;
                    }
                }
            }
            return changed;
        }
    }

    /**
     * Forgets the period, so the next update refills the queue from the schedule.
     */
    public void resetCurrentPeriod() {
        synchronized (lock) {
            currentPeriodKey = null;
        }
    }

    /**
     * The tracks of the block's playlists in schedule order, or all of them shuffled when the block
     * is shuffled. Each entry gets its own player track, so every queue entry is distinct.
     */
    public static List<TotalMainQTrack> createTracksForBlock(ScheduleCommand.Block block,
                                                             Map<Integer, PlaylistInScheduleEdit> playlistsById,
                                                             Map<Integer, List<Track>> tracksByPlaylistId,
                                                             Predicate<Track> playableFilter) {
        List<TotalMainQTrack> result = new ArrayList<>();
        if (block == null || block.ids == null) {
            return result;
        }
        // A playlist id listed twice in the block contributes its tracks twice.
        for (Integer playlistId : block.ids) {
            if (playlistId == null) {
                continue;
            }
            List<Track> tracks = tracksByPlaylistId == null ? null : tracksByPlaylistId.get(playlistId);
            if (tracks == null) {
                continue;
            }
            PlaylistInScheduleEdit playlist = playlistsById == null ? null : playlistsById.get(playlistId);
            // One TrackPlaylist is shared by all tracks of that playlist. A playlist missing from
            // playlistsById gets an empty name, but its tracks still come in.
            TrackPlaylist trackPlaylist = new TrackPlaylist(String.valueOf(playlistId),
                    playlist == null ? "" : playlist.getPlaylistName());
            for (Track track : tracks) {
                // A null filter accepts every non-null track.
                if (track != null && (playableFilter == null || playableFilter.test(track))) {
                    PlayerTrack playerTrack = new PlayerTrack(track, trackPlaylist, null);
                    result.add(new TotalMainQTrack(playerTrack, PrivacyQueueEnum.MAIN_SCHEDULE_QUEUE, -1));
                }
            }
        }
        // The shuffle runs over the combined list, so tracks of different playlists are mixed
        // together, not only reordered within each playlist.
        if (block.shuffled == 1) {
            Collections.shuffle(result);
        }
        return result;
    }

    /**
     * The block of that day whose range holds the second of the day, or null.
     */
    public static ScheduleCommand.Block findBlock(GetScheduleResponse schedule, int dayIndex, int secondOfDay) {
        if (schedule == null || schedule.schedule == null) {
            return null;
        }
        // Days are keyed by the index as text, "0" for Monday.
        List<ScheduleCommand.Block> blocks = schedule.schedule.get(String.valueOf(dayIndex));
        if (blocks == null) {
            return null;
        }
        // Blocks are tried in list order and the first one holding the second wins. Ranges are
        // half-open, so with "0;21600" second 21600 already belongs to the next block.
        for (ScheduleCommand.Block block : blocks) {
            long[] range = parseRange(block == null ? null : block.range);
            if (range != null && range[0] <= secondOfDay && secondOfDay < range[1]) {
                return block;
            }
        }
        return null;
    }

    /**
     * "from;to" in seconds since midnight as {from, to}; null when it can't be read.
     */
    public static long[] parseRange(String range) {
        if (range == null) {
            return null;
        }
        String[] parts = range.split(";");
        if (parts.length != 2) {
            return null;
        }
        try {
            long from = Long.parseLong(parts[0].trim());
            long to = Long.parseLong(parts[1].trim());
            // Ends up to 86400 are allowed. A range whose start is not before its end, such as
            // "79200;7200", is rejected, so such a block is never found.
            if (from < 0 || to > SECONDS_IN_DAY || from >= to) {
                return null;
            }
            return new long[]{from, to};
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * Weekday index of the schedule: 0 = Monday .. 6 = Sunday.
     */
    public static int getDayIndex(Calendar calendar) {
        // Calendar counts Sunday as 1 and Monday as 2, so Monday gives (2 + 5) % 7 = 0 and Sunday
        // gives (1 + 5) % 7 = 6.
        return (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    public static int getSecondOfDay(Calendar calendar) {
        // Example: 13:05:07 gives 46800 + 300 + 7 = 47107; results run from 0 to 86399.
        return calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60
                + calendar.get(Calendar.SECOND);
    }

    public static boolean isScheduleTrack(TotalMainQTrack track) {
        // Only entries tagged MAIN_SCHEDULE_QUEUE count, which is the tag createTracksForBlock
        // gives every entry it makes.
        return track != null && track.getQueueId() == PrivacyQueueEnum.MAIN_SCHEDULE_QUEUE;
    }
}
