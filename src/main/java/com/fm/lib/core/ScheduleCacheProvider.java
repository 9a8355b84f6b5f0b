/*
 * Holds one shared, editable copy of the weekly schedule in two shapes and converts between them.
 * Loading builds each day's hours periods from the server's blocks and derives the day parts from
 * them by largest overlap. It then checks whether turning the day parts back into hours gives the
 * same schedule, which decides the default view. The transfer methods rebuild one cache from the
 * other, always with new period lists and new playlist entries. Covers on disk are set at once;
 * missing ones are downloaded on one daemon thread and published to the user playlists, the caches
 * and the ICoverUpdater. One lock guards both caches, the user playlists and the limit.
 */
package com.fm.lib.core;

import com.fm.core.GetScheduleResponse;
import com.fm.core.Period;
import com.fm.core.PlaylistForScheduleEdit;
import com.fm.core.PlaylistInScheduleEdit;
import com.fm.core.ScheduleCommand;
import com.fm.core.interfaces.ICoverUpdater;
import com.fm.lib.api.FmApiClient;
import com.fm.lib.app.Provider;
import com.fm.lib.config.Config;
import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The schedule being edited, in two caches indexed [weekday 0..6, Monday first][period]:
 * <ul>
 * <li>the day-part cache (getScheduleCache): four periods a day (morning, day, evening, night) whose bounds
 * come from the server's view_settings; a period may run past midnight (from &gt; to, or to = 86400);</li>
 * <li>the hours cache (getScheduleCacheForHours): the periods that tile one day from 00:00 to 24:00 without
 * running past midnight, the ones with playlists as the server's blocks and empty ones in the gaps.</li>
 * </ul>
 * Times are seconds since midnight. The schedule, the user's playlists and the playlist limit are loaded
 * through the API. Playlist covers are read from the cover cache (Config.getFileCacheFolder()/images) or
 * fetched through the API into it, on a background thread, and handed to the ICoverUpdater.
 * <p>
 * The caches are live lists: callers change them in place and hand them back with the setters.
 */
public class ScheduleCacheProvider
{
    private static final String TAG = ScheduleCacheProvider.class.getName();

    public static final int DAYS_IN_WEEK = 7;
    public static final int DAY_PARTS_COUNT = 4;
    /**
     * 86400; an end equal to it means midnight, and it is the modulus for wrapping times round
     * midnight.
     */
    public static final long ONE_DAY_LENGTH_IN_SECONDS = 24 * 60 * 60L;
    private static final long ONE_HOUR_IN_SECONDS = 60 * 60L;

    /** Default day parts: morning 06-12, day 12-18, evening 18-24, night 00-06. */
    private static final long[][] DEFAULT_DAY_PARTS = {
            {6 * ONE_HOUR_IN_SECONDS, 12 * ONE_HOUR_IN_SECONDS},
            {12 * ONE_HOUR_IN_SECONDS, 18 * ONE_HOUR_IN_SECONDS},
            {18 * ONE_HOUR_IN_SECONDS, 24 * ONE_HOUR_IN_SECONDS},
            {0, 6 * ONE_HOUR_IN_SECONDS}};

    private static final String PLAYLIST_BLOCK_TYPE = "playlist";
    private static final String COVERS_FOLDER_ON_SERVER = "covers/";
    private static final String COVERS_FOLDER_IN_CACHE = "images";
    private static final String COVER_FILE_EXTENSION = ".png";

    /**
     * Created eagerly with the class, so getInstance always returns the same object with no setup;
     * init only adds the cover callback.
     */
    private static final ScheduleCacheProvider instance = new ScheduleCacheProvider();

    public static ScheduleCacheProvider getInstance()
    {
        return instance;
    }

    /**
     * Guards scheduleCache, scheduleCacheForHours, userPlaylists and maxPlaylistCount; the cover
     * thread takes it too when publishing.
     */
    private final Object lock = new Object();

    /**
     * Null until a load or a setter puts a list in, which is why the update methods check for null
     * first.
     */
    private ArrayList<ArrayList<Period>> scheduleCache = null;
    private ArrayList<ArrayList<Period>> scheduleCacheForHours = null;
    /**
     * Replaced as a whole by the loads; publishCover writes covers into its entries.
     */
    private List<PlaylistInScheduleEdit> userPlaylists = new ArrayList<>();
    /**
     * Stays 0 until loadMaxPlaylists reads a number.
     */
    private int maxPlaylistCount = 0;

    /**
     * Volatile because the cover thread reads it while init may set it from another thread.
     */
    private volatile ICoverUpdater iCoverUpdater = null;
    /** Covers the server does not have, asked for once a run. */
    private final Set<String> missingCovers = Collections.synchronizedSet(new HashSet<>());
    /**
     * A single thread runs the cover tasks one after another in submit order; as a daemon thread
     * it does not keep the process alive at exit.
     */
    private final ExecutorService coverLoader = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ScheduleCacheProvider-covers");
        thread.setDaemon(true);
        return thread;
    });

    private ScheduleCacheProvider()
    {
    }




    /* Load Region */

    /**
     * Registers the callback that receives each cover once it is loaded.
     */
    public void init(ICoverUpdater iCoverUpdater)
    {
        // Can be called at any time; queued tasks read the field only when they publish a cover.
        this.iCoverUpdater = iCoverUpdater;
    }

    /**
     * Loads the schedule (and, to know the playlists by id, the user's playlists) from the server and fills
     * both caches. Covers are then loaded in the background. Returns true when the day-part view shows the
     * schedule as it is (each block of the schedule is one day part), so that view is the default; false
     * when only the hours view does.
     *
     * @param pictureWidth  width of the playlist pictures (covers are kept as the server gives them)
     * @param pictureHeight height of the playlist pictures
     */
    public boolean loadScheduleFromBackend(int pictureWidth, int pictureHeight)
    {
        FmApiClient api = Provider.getAppWrapper().getApiClient();
        GetScheduleResponse response = api.getScheduleCommand();
        // Throwing here leaves both caches and the user playlists as they were, since nothing is
        // stored before the lock below.
        if (response == null || response.success != 1)
        {
            throw new IllegalStateException("The schedule was not loaded: "
                    + (response == null ? "no answer" : response.error_text));
        }
        List<PlaylistInScheduleEdit> playlists = api.getUserPlaylistsCommand();

        // Keyed by the numeric id; when two entries share an id, the later one wins.
        Map<Integer, PlaylistInScheduleEdit> playlistsById = new HashMap<>();
        for (PlaylistInScheduleEdit playlist : playlists)
        {
            if (playlist != null && playlist.getPlaylist() != null)
            {
                playlistsById.put(playlist.getPlaylist().getId(), playlist);
            }
        }

        ArrayList<ArrayList<Period>> hours = new ArrayList<>();
        ArrayList<ArrayList<Period>> dayParts = new ArrayList<>();
        boolean dayPartsShowSchedule = true;
        for (int day = 0; day < DAYS_IN_WEEK; day++)
        {
            String dayKey = String.valueOf(day);
            // Days are keyed "0" to "6". A missing day gives null blocks and so a day made of one
            // empty period from 0 to 86400.
            List<ScheduleCommand.Block> blocks = response.schedule == null ? null : response.schedule.get(dayKey);
            ArrayList<Period> dayHours = createHoursPeriodsFromBlocks(blocks, playlistsById);
            hours.add(dayHours);

            GetScheduleResponse.ViewSettingsItem viewSettings =
                    response.view_settings == null ? null : response.view_settings.get(dayKey);
            // Day parts come from the hours, not from the blocks, so each block is mapped to the
            // day part it overlaps most.
            ArrayList<Period> dayDayParts = createDayPartsFromHours(
                    parseDayPartRanges(viewSettings == null ? null : viewSettings.ranges), dayHours);
            dayParts.add(dayDayParts);

            // Example: blocks 06:00-09:00 with A and 09:00-12:00 with B both fall in the morning
            // part, which gets A, B and shuffle. Turned back into hours, that is one period
            // 21600-43200, so the keys differ and the result becomes false.
            if (!isSameSchedule(createHoursPeriodsFromDayParts(dayDayParts), dayHours))
            {
                dayPartsShowSchedule = false;
            }
        }

        // Everything is built outside the lock and swapped in together, so a reader through the
        // getters never sees one cache from a new load and the other from an old one.
        synchronized (lock)
        {
            scheduleCacheForHours = hours;
            scheduleCache = dayParts;
            userPlaylists = new ArrayList<>(playlists);
        }

        // Each period holds its own copies, so covers are set on the entries of both caches, not
        // just once per id.
        List<PlaylistInScheduleEdit> scheduledPlaylists = collectPlaylists(dayParts);
        scheduledPlaylists.addAll(collectPlaylists(hours));
        applyCachedCovers(scheduledPlaylists);
        // Only the hours ids are passed, because the day parts were built from the hours and hold
        // the same playlists.
        loadMissingCoversInBackground(collectPlaylistIds(hours));

        return dayPartsShowSchedule;
    }

    /**
     * Loads the playlists the user may schedule, with the covers already in the cover cache; missing covers
     * are loaded in the background.
     */
    public List<PlaylistInScheduleEdit> loadUserPlaylists(int pictureWidth, int pictureHeight)
    {
        List<PlaylistInScheduleEdit> playlists = new ArrayList<>(Provider.getAppWrapper().getApiClient()
                .getUserPlaylistsCommand());
        // Null entries and entries without a playlist are dropped before the indexes are set.
        playlists.removeIf(playlist -> playlist == null || playlist.getPlaylist() == null);
        for (int i = 0; i < playlists.size(); i++)
        {
            // The index is the position after the drop, so it runs from 0 to size - 1 without
            // holes.
            playlists.get(i).setIndex(i);
        }
        synchronized (lock)
        {
            userPlaylists = playlists;
        }
        applyCachedCovers(playlists);

        // A LinkedHashSet drops repeated ids and keeps the list order for the downloads.
        Set<String> ids = new LinkedHashSet<>();
        for (PlaylistInScheduleEdit playlist : playlists)
        {
            ids.add(playlist.getPlaylistId());
        }
        loadMissingCoversInBackground(ids);

        // A new list of the same entries: reordering it leaves userPlaylists as it is, but a cover
        // set later on an entry shows in both.
        return new ArrayList<>(playlists);
    }

    /**
     * Loads the most playlists the schedule may use; returns it as the server's text.
     */
    public String loadMaxPlaylists()
    {
        String text = Provider.getAppWrapper().getApiClient().getMaxPlaylistsCommand();
        try
        {
            // On a non-number the old limit stays and only the log records it; a negative number
            // becomes 0.
            int value = Integer.parseInt(text.trim());
            synchronized (lock)
            {
                maxPlaylistCount = Math.max(0, value);
            }
        }
        catch (NumberFormatException ex)
        {
            getAppLogger().logError(TAG, "The playlist limit is not a number: " + text, ex);
        }
        // The server's text is returned unchanged in both cases, so callers see it even when it
        // did not parse.
        return text;
    }

    public int getMaxPlaylistCount()
    {
        synchronized (lock)
        {
            return maxPlaylistCount;
        }
    }

    /* Load Region End */




    /* Caches Region */

    /**
     * The day-part cache (the live list), or null before the schedule was loaded.
     */
    public ArrayList<ArrayList<Period>> getScheduleCache()
    {
        synchronized (lock)
        {
            // Only reading the reference is guarded; the lists themselves are changed in place by
            // callers and by the methods here.
            return scheduleCache;
        }
    }

    /**
     * The hours cache (the live list), or null before the schedule was loaded.
     */
    public ArrayList<ArrayList<Period>> getScheduleCacheForHours()
    {
        synchronized (lock)
        {
            return scheduleCacheForHours;
        }
    }

    public void setScheduleCache(ArrayList<ArrayList<Period>> scheduleCache)
    {
        synchronized (lock)
        {
            // The given list becomes the live cache as it is, without a copy.
            this.scheduleCache = scheduleCache;
        }
    }

    public void setScheduleCacheForHours(ArrayList<ArrayList<Period>> scheduleCacheForHours)
    {
        synchronized (lock)
        {
            this.scheduleCacheForHours = scheduleCacheForHours;
        }
    }

    /**
     * Rebuilds the hours cache from the day-part cache: each day part with playlists becomes one hours
     * period (split at midnight when it runs past it), the rest of the day empty periods.
     */
    public void transferInfoFromScheduleCacheToScheduleCacheForHours(ArrayList<ArrayList<Period>> dayPartCache)
    {
        if (dayPartCache == null)
        {
            return;
        }
        synchronized (lock)
        {
            ArrayList<ArrayList<Period>> hours = new ArrayList<>();
            for (int day = 0; day < dayPartCache.size(); day++)
            {
                // Each day goes through createHoursPeriodsFromDayParts, so the new hours hold
                // copies, and editing them later does not change the day parts.
                hours.add(createHoursPeriodsFromDayParts(dayPartCache.get(day)));
            }
            // The number of days follows the given list, not DAYS_IN_WEEK.
            scheduleCacheForHours = hours;
        }
    }

    /**
     * Rebuilds the day-part cache from the hours cache: the day parts keep their bounds, and each hours
     * period's playlists go to the day part it overlaps most.
     */
    public void transferInfoFromScheduleCacheForHoursToScheduleCache(ArrayList<ArrayList<Period>> hoursCache)
    {
        if (hoursCache == null)
        {
            return;
        }
        synchronized (lock)
        {
            ArrayList<ArrayList<Period>> dayParts = new ArrayList<>();
            for (int day = 0; day < hoursCache.size(); day++)
            {
                // The bounds come from that day's current day parts; with no cache, or without
                // exactly four parts, rangesOf gives the default bounds.
                List<Period> oldDayParts = scheduleCache != null && day < scheduleCache.size()
                        ? scheduleCache.get(day) : null;
                // Example: an hours period 05:00-08:00 shares 3600 seconds with night 00-06 and
                // 7200 with morning 06-12, so its playlists go to the morning part.
                dayParts.add(createDayPartsFromHours(rangesOf(oldDayParts), hoursCache.get(day)));
            }
            scheduleCache = dayParts;
        }
    }

    /**
     * True when a playlist with the same id (ignoring case) is in any period of the cache.
     */
    public boolean containsByIdField(ArrayList<ArrayList<Period>> cache, PlaylistInScheduleEdit playlist)
    {
        if (cache == null || playlist == null)
        {
            return false;
        }
        String id = playlist.getPlaylistId();
        synchronized (lock)
        {
            for (List<Period> day : cache)
            {
                for (Period period : nullToEmpty(day))
                {
                    for (PlaylistInScheduleEdit entry : nullToEmpty(period.getPlaylists()))
                    {
                        // The match ignores case; a null id matches no entry.
                        if (entry != null && entry.getPlaylistId().equalsIgnoreCase(id))
                        {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Number of distinct playlists used in the day-part cache (timesOfDay) or in the hours cache.
     */
    public int getUniquePlaylistCount(boolean timesOfDay)
    {
        synchronized (lock)
        {
            // The set compares ids exactly, so ids differing only in case count twice here, while
            // containsByIdField treats them as one.
            return collectPlaylistIds(timesOfDay ? scheduleCache : scheduleCacheForHours).size();
        }
    }

    /**
     * Rebuilds the day's hours periods: the ones with playlists in time order (an overlap is cut off the
     * later one), with empty periods filling the gaps, from 00:00 to 24:00.
     */
    public void fillEmptyPeriodsForHoursPeriods(int day)
    {
        synchronized (lock)
        {
            if (scheduleCacheForHours == null || day < 0 || day >= scheduleCacheForHours.size())
            {
                return;
            }
            ArrayList<Period> periods = scheduleCacheForHours.get(day);
            // Built before the clear below, because fillHoursPeriods reads the old list; the
            // periods with playlists are the same objects, so they survive the clear and addAll.
            ArrayList<Period> filled = fillHoursPeriods(periods);
            if (periods == null)
            {
                scheduleCacheForHours.set(day, filled);
            }
            else
            {
                // The list is cleared and refilled rather than replaced, so views that hold this
                // day's list see the new periods.
                periods.clear();
                periods.addAll(filled);
            }
        }
    }

    /**
     * Replaces the day's hours periods by the given ones.
     */
    public void updateScheduleCacheForHoursPeriods(int day, ArrayList<Period> periods)
    {
        synchronized (lock)
        {
            if (scheduleCacheForHours == null || day < 0 || day >= scheduleCacheForHours.size())
            {
                return;
            }
            ArrayList<Period> dayPeriods = scheduleCacheForHours.get(day);
            if (dayPeriods == null)
            {
                // A missing day gets a new list holding the given periods.
                scheduleCacheForHours.set(day, new ArrayList<>(nullToEmpty(periods)));
            }
            else if (dayPeriods != periods)
            {
                // The identity check above matters: if the caller passed the cache's own list,
                // clear would empty it before addAll reads it.
                dayPeriods.clear();
                dayPeriods.addAll(nullToEmpty(periods));
            }
        }
    }

    /**
     * Writes the bounds and shuffle flags of the day's day parts from the given (edited) periods; the
     * playlists in the cache stay. A list of another length replaces the day's periods.
     */
    public void updateScheduleCachePeriodsFromToAndShuffle(int day, ArrayList<Period> periods)
    {
        if (periods == null)
        {
            return;
        }
        synchronized (lock)
        {
            if (scheduleCache == null || day < 0 || day >= scheduleCache.size())
            {
                return;
            }
            ArrayList<Period> dayPeriods = scheduleCache.get(day);
            // When the size differs, the day is replaced by new periods with new playlist lists
            // over the same entries, taking the playlists from the edited list rather than the
            // cache.
            if (dayPeriods == null || dayPeriods.size() != periods.size())
            {
                ArrayList<Period> copies = new ArrayList<>();
                for (Period period : periods)
                {
                    copies.add(new Period(period.getFrom(), period.getTo(),
                            new ArrayList<>(nullToEmpty(period.getPlaylists())), period.isShuffle()));
                }
                scheduleCache.set(day, copies);
                return;
            }
            // When the size matches, periods are paired by position and only bounds and shuffle
            // are written, so the cache's playlists stay put.
            for (int i = 0; i < periods.size(); i++)
            {
                Period target = dayPeriods.get(i);
                Period source = periods.get(i);
                target.setFrom(source.getFrom());
                target.setTo(source.getTo());
                target.setShuffle(source.isShuffle());
            }
        }
    }

    /**
     * Today's weekday index, 0 = Monday .. 6 = Sunday.
     */
    public int getCurrentDayOfWeekIndex()
    {
        // DayOfWeek counts Monday as 1 and Sunday as 7, so this gives 0 to 6 in the system default
        // time zone.
        return LocalDate.now().getDayOfWeek().getValue() - 1;
    }

    /**
     * True when a day part of that day has playlists.
     */
    public boolean isScheduleCacheHasPlaylistsForCurrentDay(int day)
    {
        synchronized (lock)
        {
            // The parameter may be any day index, not only today's; an index out of range, or no
            // cache, gives false.
            return hasPlaylists(scheduleCache, day);
        }
    }

    /**
     * True when an hours period of that day has playlists.
     */
    public boolean isScheduleCacheForHoursHasPlaylistsForCurrentDay(int day)
    {
        synchronized (lock)
        {
            return hasPlaylists(scheduleCacheForHours, day);
        }
    }

    /**
     * Puts the cover into every entry of that playlist in the day-part cache.
     */
    public void updateCoverInScheduleCache(String playlistAndPeriodId, byte[] imageAsBytes)
    {
        synchronized (lock)
        {
            setCover(scheduleCache, playlistAndPeriodId, imageAsBytes);
        }
    }

    /**
     * Puts the cover into every entry of that playlist in the hours cache.
     */
    public void updateCoverInScheduleCacheForHours(String playlistAndPeriodId, byte[] imageAsBytes)
    {
        synchronized (lock)
        {
            setCover(scheduleCacheForHours, playlistAndPeriodId, imageAsBytes);
        }
    }

    /* Caches Region End */




    /* Periods Region */

    /**
     * The hours periods of one day from the server's blocks. Playlist ids the user has no playlist for are
     * left out (and logged).
     */
    protected ArrayList<Period> createHoursPeriodsFromBlocks(List<ScheduleCommand.Block> blocks,
                                                             Map<Integer, PlaylistInScheduleEdit> playlistsById)
    {
        ArrayList<Period> periods = new ArrayList<>();
        for (ScheduleCommand.Block block : nullToEmpty(blocks))
        {
            // A block with no type counts as a playlist block; blocks of other types are skipped.
            if (block == null || (block.type != null && !PLAYLIST_BLOCK_TYPE.equals(block.type)))
            {
                continue;
            }
            long[] range = parseRange(block.range);
            if (range == null)
            {
                // The day keeps its other blocks; the time of this one becomes part of a gap.
                getAppLogger().logError(TAG, "Schedule block with a bad range: " + block, null);
                continue;
            }
            List<PlaylistInScheduleEdit> playlists = new ArrayList<>();
            for (Integer id : nullToEmpty(block.ids))
            {
                // Ids without a user playlist are dropped with a log line; a block whose ids are
                // all unknown leaves a gap.
                PlaylistInScheduleEdit playlist = id == null ? null : playlistsById.get(id);
                if (playlist == null)
                {
                    getAppLogger().logError(TAG, "Schedule block names an unknown playlist " + id, null);
                }
                else if (!containsId(playlists, playlist.getPlaylistId()))
                {
                    playlists.add(copyOf(playlist));
                }
            }
            if (playlists.isEmpty())
            {
                continue;
            }
            // Two or more playlists always mean shuffle, the same rule the day parts and
            // scheduleKeys use, so round trips compare equal.
            boolean shuffle = block.shuffled == 1 || playlists.size() >= 2;
            addSplitAtMidnight(periods, range[0], range[1], playlists, shuffle);
        }
        // Overlapping blocks are cut and the day is padded to 00:00-24:00 here.
        return fillHoursPeriods(periods);
    }

    /**
     * Hours periods from one day's day parts: each day part with playlists (split at midnight when it runs
     * past it), with copies of its playlists, and empty periods in the gaps.
     */
    protected ArrayList<Period> createHoursPeriodsFromDayParts(List<Period> dayParts)
    {
        ArrayList<Period> periods = new ArrayList<>();
        for (Period dayPart : nullToEmpty(dayParts))
        {
            if (dayPart == null || dayPart.getPlaylists() == null || dayPart.getPlaylists().isEmpty())
            {
                continue;
            }
            // The copies make the hours entries separate objects from the day-part entries; the
            // shuffle rule matches createHoursPeriodsFromBlocks.
            addSplitAtMidnight(periods, dayPart.getFrom(), dayPart.getTo(), copyAll(dayPart.getPlaylists()),
                    dayPart.isShuffle() || dayPart.getPlaylists().size() >= 2);
        }
        return fillHoursPeriods(periods);
    }

    /**
     * One day's day parts with the given bounds, each with the playlists of the hours periods that overlap
     * it most.
     */
    protected ArrayList<Period> createDayPartsFromHours(List<long[]> ranges, List<Period> hours)
    {
        ArrayList<Period> dayParts = new ArrayList<>();
        // Every day part starts empty and unshuffled, so old playlists and flags are not kept.
        for (long[] range : ranges)
        {
            dayParts.add(new Period(range[0], range[1], new ArrayList<>(), false));
        }
        for (Period hoursPeriod : nullToEmpty(hours))
        {
            if (hoursPeriod == null || hoursPeriod.getPlaylists() == null || hoursPeriod.getPlaylists().isEmpty())
            {
                continue;
            }
            // Each hours period goes whole to one day part, even when it spans two; the larger
            // overlap decides which.
            Period dayPart = dayParts.get(findDayPartFor(dayParts, hoursPeriod));
            for (PlaylistInScheduleEdit playlist : hoursPeriod.getPlaylists())
            {
                // Several hours periods may bring the same playlist, but it is added once per day
                // part.
                if (playlist != null && !containsId(dayPart.getPlaylists(), playlist.getPlaylistId()))
                {
                    dayPart.getPlaylists().add(copyOf(playlist));
                }
            }
            // Shuffle only ever turns on, so one shuffled hours period makes its day part
            // shuffled.
            if (hoursPeriod.isShuffle())
            {
                dayPart.setShuffle(true);
            }
        }
        // This runs after all periods are placed, since only then is each day part's playlist
        // count final.
        for (Period dayPart : dayParts)
        {
            if (dayPart.getPlaylists().size() >= 2)
            {
                dayPart.setShuffle(true);
            }
        }
        return dayParts;
    }

    /**
     * Index of the day part the hours period overlaps most; with no overlap, the day part that starts
     * last before the period's start (going round midnight).
     */
    protected int findDayPartFor(List<Period> dayParts, Period hoursPeriod)
    {
        long from = hoursPeriod.getFrom();
        // The end is normalized so an hours period ending at 0 counts as ending at 86400.
        long to = normalizeHoursEnd(hoursPeriod.getFrom(), hoursPeriod.getTo());
        // Ties in overlap go to the lower index, because only a larger overlap replaces the best.
        int best = 0;
        long bestOverlap = -1;
        for (int i = 0; i < dayParts.size(); i++)
        {
            long overlap = getOverlap(dayParts.get(i), from, to);
            if (overlap > bestOverlap)
            {
                bestOverlap = overlap;
                best = i;
            }
        }
        // bestOverlap starts at -1 and every overlap is at least 0, so a best of 0 means no day
        // part touches the period.
        if (bestOverlap > 0)
        {
            return best;
        }
        long bestDistance = Long.MAX_VALUE;
        for (int i = 0; i < dayParts.size(); i++)
        {
            // floorMod keeps the distance within 0..86399. Example: for a start of 10800, a part
            // starting at 0 is 10800 away and one starting at 21600 is 75600 away, so the first
            // wins.
            long distance = Math.floorMod(from - dayParts.get(i).getFrom(), ONE_DAY_LENGTH_IN_SECONDS);
            if (distance < bestDistance)
            {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    /**
     * Seconds the day part (which may run past midnight) shares with [from, to) of one day.
     */
    protected long getOverlap(Period dayPart, long from, long to)
    {
        long partFrom = dayPart.getFrom();
        long partTo = dayPart.getTo();
        // A part whose end is at or before its start wraps: 22:00-02:00 (79200, 7200) becomes
        // 79200-93600, and a part with equal start and end is taken as a full day.
        if (partTo <= partFrom)
        {
            partTo += ONE_DAY_LENGTH_IN_SECONDS;
        }
        // Example for 79200-93600: the range 82800-86400 gets 3600 here and 0 from the shifted
        // term. The range 0-7200 gets 0 here and min(7200, 7200) - max(-7200, 0) = 7200 from the
        // shifted term.
        long overlap = Math.max(0, Math.min(partTo, to) - Math.max(partFrom, from));
        // the part of the day part after midnight
        overlap += Math.max(0, Math.min(partTo - ONE_DAY_LENGTH_IN_SECONDS, to) - Math.max(partFrom - ONE_DAY_LENGTH_IN_SECONDS, from));
        return overlap;
    }

    /**
     * The periods with playlists in time order, an overlap cut off the later one, and empty periods in the
     * gaps, from 00:00 to 24:00. The periods with playlists are the same objects (their bounds may be
     * changed); an end of 00:00 counts as 24:00.
     */
    protected ArrayList<Period> fillHoursPeriods(List<Period> periods)
    {
        ArrayList<Period> withPlaylists = new ArrayList<>();
        for (Period period : nullToEmpty(periods))
        {
            if (period != null && period.getPlaylists() != null && !period.getPlaylists().isEmpty())
            {
                // The periods passed in are changed in place: their end is normalized before
                // sorting.
                period.setTo(normalizeHoursEnd(period.getFrom(), period.getTo()));
                withPlaylists.add(period);
            }
        }
        // Only the periods with playlists are sorted; empty periods in the input are discarded and
        // rebuilt as gaps.
        withPlaylists = Period.sortByFrom(withPlaylists);

        ArrayList<Period> result = new ArrayList<>();
        // cursor is the end of the time already covered, starting at midnight.
        long cursor = 0;
        for (Period period : withPlaylists)
        {
            // Example: A 0-36000 and B 28800-50400 give B a start of 36000. A period lying wholly
            // before cursor ends up empty and is dropped at the next check.
            if (period.getFrom() < cursor)
            {
                period.setFrom(cursor);
            }
            if (period.getTo() <= period.getFrom())
            {
                continue;
            }
            // A gap before the period becomes an empty period, so the result covers the day
            // without holes.
            if (period.getFrom() > cursor)
            {
                result.add(createEmptyPeriod(cursor, period.getFrom()));
            }
            result.add(period);
            cursor = period.getTo();
        }
        // The last empty period runs to 86400; if the last period with playlists already ends
        // there, nothing is added.
        if (cursor < ONE_DAY_LENGTH_IN_SECONDS)
        {
            result.add(createEmptyPeriod(cursor, ONE_DAY_LENGTH_IN_SECONDS));
        }
        return result;
    }

    /**
     * An hours period ends at 24:00 at the latest; an end of 00:00 (or a value of a day or more) means
     * 24:00.
     */
    protected long normalizeHoursEnd(long from, long to)
    {
        if (to == 0 || to >= ONE_DAY_LENGTH_IN_SECONDS)
        {
            return ONE_DAY_LENGTH_IN_SECONDS;
        }
        return to;
    }

    /**
     * Adds [from, to) to the hours periods; a range that runs past midnight (to &lt;= from, or past 24:00)
     * becomes two periods, each with its own copies of the playlists.
     */
    protected void addSplitAtMidnight(List<Period> periods, long from, long to, List<PlaylistInScheduleEdit> playlists,
                                      boolean shuffle)
    {
        // A start of 86400 becomes 0.
        from = Math.floorMod(from, ONE_DAY_LENGTH_IN_SECONDS);
        long end = to;
        // Ends past a day move into the morning, and an end of exactly 86400 becomes 0, meaning
        // midnight.
        if (end > ONE_DAY_LENGTH_IN_SECONDS)
        {
            end = end - ONE_DAY_LENGTH_IN_SECONDS;
        }
        else if (end == ONE_DAY_LENGTH_IN_SECONDS)
        {
            end = 0;
        }
        // Example: 64800 to 86400 gives end 0 and one period 64800-86400, while 79200 to 7200 goes
        // on to the split.
        if (end == 0 || end > from)
        {
            periods.add(new Period(from, end == 0 ? ONE_DAY_LENGTH_IN_SECONDS : end, playlists, shuffle));
            return;
        }
        // runs past midnight: the evening part and the morning part of the same day
        periods.add(new Period(from, ONE_DAY_LENGTH_IN_SECONDS, playlists, shuffle));
        // The morning half gets copies, so the two periods never share entries; the evening half
        // uses the given list itself.
        periods.add(new Period(0, end, copyAll(playlists), shuffle));
    }

    /**
     * True when both hours schedules have the same periods with playlists (bounds, playlist ids, shuffle).
     */
    protected boolean isSameSchedule(List<Period> a, List<Period> b)
    {
        // Key order matters, which holds in loadScheduleFromBackend because both lists come sorted
        // from fillHoursPeriods.
        List<String> keysA = scheduleKeys(a);
        List<String> keysB = scheduleKeys(b);
        return keysA.equals(keysB);
    }

    private List<String> scheduleKeys(List<Period> periods)
    {
        List<String> keys = new ArrayList<>();
        for (Period period : nullToEmpty(periods))
        {
            // Empty periods are left out, so only the periods with playlists decide equality, not
            // how the gaps are cut.
            if (period.getPlaylists() == null || period.getPlaylists().isEmpty())
            {
                continue;
            }
            List<String> ids = new ArrayList<>();
            for (PlaylistInScheduleEdit playlist : period.getPlaylists())
            {
                ids.add(playlist.getPlaylistId());
            }
            // Sorting makes the order of playlists within a period irrelevant.
            Collections.sort(ids);
            boolean shuffle = period.isShuffle() || ids.size() >= 2;
            // Example key: "21600;43200;[1, 2];true"; an end of 0 is written as 86400, so both
            // forms compare equal.
            keys.add(period.getFrom() + ";" + normalizeHoursEnd(period.getFrom(), period.getTo()) + ";" + ids + ";" + shuffle);
        }
        return keys;
    }

    /**
     * The day-part bounds from view_settings ("from;to" each); the defaults when they are missing or are
     * not four valid ranges.
     */
    protected List<long[]> parseDayPartRanges(List<String> ranges)
    {
        List<long[]> result = new ArrayList<>();
        // A list of another size goes to the defaults without a log line.
        if (ranges != null && ranges.size() == DAY_PARTS_COUNT)
        {
            for (String text : ranges)
            {
                long[] range = parseRange(text);
                if (range == null)
                {
                    // The first bad text stops the loop, leaving fewer than four ranges and so the
                    // defaults.
                    break;
                }
                result.add(range);
            }
            if (result.size() == DAY_PARTS_COUNT)
            {
                return result;
            }
            getAppLogger().logError(TAG, "Bad day-part settings " + ranges + ", the defaults are used", null);
        }
        return defaultDayPartRanges();
    }

    private List<long[]> rangesOf(List<Period> dayParts)
    {
        if (dayParts == null || dayParts.size() != DAY_PARTS_COUNT)
        {
            return defaultDayPartRanges();
        }
        List<long[]> result = new ArrayList<>();
        for (Period period : dayParts)
        {
            // New arrays, so the new day parts share no bounds with the old ones.
            result.add(new long[] {period.getFrom(), period.getTo()});
        }
        return result;
    }

    private static List<long[]> defaultDayPartRanges()
    {
        // Fresh arrays on each call, so a caller changing one cannot alter DEFAULT_DAY_PARTS.
        List<long[]> result = new ArrayList<>();
        for (long[] range : DEFAULT_DAY_PARTS)
        {
            result.add(new long[] {range[0], range[1]});
        }
        return result;
    }

    /**
     * "from;to" in seconds, each within 0..86400; null when the text is not that.
     */
    protected static long[] parseRange(String text)
    {
        if (text == null)
        {
            return null;
        }
        String[] parts = text.split(";");
        if (parts.length != 2)
        {
            return null;
        }
        try
        {
            long from = Long.parseLong(parts[0].trim());
            long to = Long.parseLong(parts[1].trim());
            // Unlike the parser in QueuesWrapper, a start after the end is accepted as a range
            // past midnight: "79200;7200" gives {79200, 7200}, while "1;2;3" gives null.
            if (from < 0 || to < 0 || from > ONE_DAY_LENGTH_IN_SECONDS || to > ONE_DAY_LENGTH_IN_SECONDS)
            {
                return null;
            }
            return new long[] {from, to};
        }
        catch (NumberFormatException ex)
        {
            return null;
        }
    }

    private static Period createEmptyPeriod(long from, long to)
    {
        // A new list each time, so playlists added to one gap do not show in another.
        return new Period(from, to, new ArrayList<>(), false);
    }

    private static boolean hasPlaylists(ArrayList<ArrayList<Period>> cache, int day)
    {
        if (cache == null || day < 0 || day >= cache.size())
        {
            return false;
        }
        for (Period period : nullToEmpty(cache.get(day)))
        {
            if (period != null && period.getPlaylists() != null && !period.getPlaylists().isEmpty())
            {
                return true;
            }
        }
        return false;
    }

    private static boolean containsId(List<PlaylistInScheduleEdit> playlists, String id)
    {
        for (PlaylistInScheduleEdit playlist : nullToEmpty(playlists))
        {
            // The comparison ignores case, as in containsByIdField.
            if (playlist != null && playlist.getPlaylistId().equalsIgnoreCase(id))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * A new entry for the same playlist (its own object, so removing it from one period touches no other).
     */
    protected static PlaylistInScheduleEdit copyOf(PlaylistInScheduleEdit source)
    {
        PlaylistInScheduleEdit copy = new PlaylistInScheduleEdit();
        PlaylistForScheduleEdit playlist = source.getPlaylist();
        if (playlist != null)
        {
            copy.setPlaylist(new PlaylistForScheduleEdit(playlist.getId(), playlist.getName(),
                    playlist.getCount_content(), playlist.getDuration()));
        }
        copy.setLocalPlaylist(source.isLocalPlaylist());
        copy.setLikeCount(source.getLikeCount());
        // The cover is carried over, so a copy made after a cover was set shows it too.
        copy.setPlaylistImageAsBytes(source.getPlaylistImageAsBytes());
        copy.setIndex(source.getIndex());
        return copy;
    }

    private static List<PlaylistInScheduleEdit> copyAll(List<PlaylistInScheduleEdit> playlists)
    {
        List<PlaylistInScheduleEdit> copies = new ArrayList<>();
        for (PlaylistInScheduleEdit playlist : nullToEmpty(playlists))
        {
            if (playlist != null)
            {
                copies.add(copyOf(playlist));
            }
        }
        return copies;
    }

    private static Set<String> collectPlaylistIds(List<? extends List<Period>> cache)
    {
        // A LinkedHashSet keeps the order in which ids are first seen and drops exact repeats.
        Set<String> ids = new LinkedHashSet<>();
        for (PlaylistInScheduleEdit playlist : collectPlaylists(cache))
        {
            ids.add(playlist.getPlaylistId());
        }
        return ids;
    }

    private static List<PlaylistInScheduleEdit> collectPlaylists(List<? extends List<Period>> cache)
    {
        List<PlaylistInScheduleEdit> result = new ArrayList<>();
        if (cache == null)
        {
            return result;
        }
        for (List<Period> day : cache)
        {
            for (Period period : nullToEmpty(day))
            {
                if (period == null)
                {
                    continue;
                }
                for (PlaylistInScheduleEdit playlist : nullToEmpty(period.getPlaylists()))
                {
                    if (playlist != null)
                    {
                        result.add(playlist);
                    }
                }
            }
        }
        return result;
    }

    private static void setCover(ArrayList<ArrayList<Period>> cache, String playlistId, byte[] imageAsBytes)
    {
        if (playlistId == null)
        {
            return;
        }
        for (PlaylistInScheduleEdit playlist : collectPlaylists(cache))
        {
            // An exact, case-sensitive match; every entry of the playlist on every day gets the
            // cover.
            if (playlistId.equals(playlist.getPlaylistId()))
            {
                playlist.setPlaylistImageAsBytes(imageAsBytes);
            }
        }
    }

    private static <T> List<T> nullToEmpty(List<T> list)
    {
        // The empty list cannot be changed, so it is only ever read.
        return list == null ? Collections.emptyList() : list;
    }

    /* Periods Region End */




    /* Covers Region */

    /**
     * The cover file of the playlist in the cover cache.
     */
    public static File getCoverFile(String playlistId)
    {
        // Example: id "12" gives <cache folder>/images/12.png.
        return new File(Config.getFileCacheFolder() + File.separator + COVERS_FOLDER_IN_CACHE,
                playlistId + COVER_FILE_EXTENSION);
    }

    /**
     * Sets the covers the cover cache already holds; the others stay as they are.
     */
    protected void applyCachedCovers(List<PlaylistInScheduleEdit> playlists)
    {
        Map<String, byte[]> read = new HashMap<>();
        for (PlaylistInScheduleEdit playlist : playlists)
        {
            String id = playlist.getPlaylistId();
            if (id.isEmpty())
            {
                continue;
            }
            // containsKey also remembers misses, so each id reads the disk once per call even when
            // its file is absent.
            byte[] bytes = read.containsKey(id) ? read.get(id) : readCachedCover(id);
            read.put(id, bytes);
            if (bytes != null)
            {
                playlist.setPlaylistImageAsBytes(bytes);
            }
        }
    }

    protected byte[] readCachedCover(String playlistId)
    {
        File file = getCoverFile(playlistId);
        // A zero-length file counts as no cover.
        if (!file.isFile() || file.length() == 0)
        {
            return null;
        }
        try
        {
            return Files.readAllBytes(file.toPath());
        }
        catch (IOException ex)
        {
            getAppLogger().logError(TAG, "", ex);
            return null;
        }
    }

    /**
     * Fetches, one after another on the cover thread, the covers of these playlists that the cover cache
     * lacks, and hands each to the caches, the user playlists and the ICoverUpdater.
     */
    protected void loadMissingCoversInBackground(Set<String> playlistIds)
    {
        // Copied before the task is queued, so later changes to the caller's set do not reach it.
        List<String> ids = new ArrayList<>(playlistIds);
        coverLoader.execute(() -> {
            for (String id : ids)
            {
                try
                {
                    // Checked when the task runs, so a cover written by an earlier task is not
                    // fetched again, and an id that got a 404 is skipped for the rest of the run.
                    if (id == null || id.isEmpty() || getCoverFile(id).isFile() || missingCovers.contains(id))
                    {
                        continue;
                    }
                    byte[] bytes = downloadCover(id);
                    if (bytes != null)
                    {
                        publishCover(id, bytes);
                    }
                }
                catch (Throwable ex)
                {
                    // Any failure is logged and the loop goes on with the next id.
                    getAppLogger().logError(TAG, "", ex);
                }
            }
        });
    }

    protected byte[] downloadCover(String playlistId) throws IOException
    {
        File file = getCoverFile(playlistId);
        try
        {
            // The server path is covers/<id>.png, and the result is written to the cover file.
            Provider.getAppWrapper().getApiClient().downloadFileCommand(
                    COVERS_FOLDER_ON_SERVER + playlistId + COVER_FILE_EXTENSION, file);
        }
        catch (FmApiClient.ApiConnectionException ex)
        {
            // Only a 404 is remembered; other errors are rethrown into the loop's handler, so that
            // id is tried again on a later load.
            if (ex.getStatusCode() == 404)
            {
                missingCovers.add(playlistId);
                getAppLogger().info(TAG, "No cover on the server for playlist " + playlistId);
                return null;
            }
            throw ex;
        }
        // The bytes are read back from the file just written.
        return Files.readAllBytes(file.toPath());
    }

    protected void publishCover(String playlistId, byte[] bytes)
    {
        synchronized (lock)
        {
            // The user playlist entries are separate from the cache entries, so they are updated
            // here on their own.
            for (PlaylistInScheduleEdit playlist : userPlaylists)
            {
                if (playlistId.equals(playlist.getPlaylistId()))
                {
                    playlist.setPlaylistImageAsBytes(bytes);
                }
            }
        }
        // Read once, so a concurrent init cannot switch the updater partway through.
        ICoverUpdater updater = iCoverUpdater;
        if (updater == null)
        {
            // Without an updater the caches are updated here; with one,
            // updateCoverInScheduleCaches is left to do it.
            updateCoverInScheduleCache(playlistId, bytes);
            updateCoverInScheduleCacheForHours(playlistId, bytes);
            return;
        }
        // Not wrapped: if it throws, the panes below are skipped and the loop logs the error.
        updater.updateCoverInScheduleCaches(playlistId, bytes);
        try
        {
            // Each pane is tried on its own, so a failure in the left one still lets the right one
            // update.
            updater.updateCoverInLeftPane(playlistId, bytes);
        }
        catch (Throwable ex)
        {
            getAppLogger().logError(TAG, "", ex);
        }
        try
        {
            updater.updateCoverInRightPane(playlistId, bytes);
        }
        catch (Throwable ex)
        {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /* Covers Region End */

    protected static IAppLogger getAppLogger()
    {
        return Provider.getAppLogger();
    }
}
