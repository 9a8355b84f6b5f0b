/*
 * Builds the playlist list of the broadcast pane from the schedule and playlist map the player
 * holds. The ids of the block playing now are collected first, then those of all of today's blocks
 * sorted by their parsed range, in an insertion-ordered set that drops repeats. Each id that maps
 * to a known playlist becomes a detached copy carrying its cover bytes, taken from the schedule
 * cover cache when the player's playlist has none.
 */
package com.fm.lib.provider;

import com.fm.core.GetScheduleResponse;
import com.fm.core.PlaylistForScheduleEdit;
import com.fm.core.PlaylistInScheduleEdit;
import com.fm.core.ScheduleCommand;
import com.fm.lib.app.Provider;
import com.fm.lib.core.QueuesWrapper;
import com.fm.lib.core.ScheduleCacheProvider;
import com.fm.lib.player.CustomPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The playlists of today's broadcast, from the schedule the player holds: those of the period
 * playing now first, then the other playlists of today in time order, each once. Every entry is a
 * new object (the caller numbers them), with its cover from the file cache when there is one.
 */
public class MyTranslPlaylistPaneProvider {

    public MyTranslPlaylistPaneProvider() {
    }

    public List<PlaylistInScheduleEdit> getPlaylistsToShow(boolean devMode) throws Throwable {
        List<PlaylistInScheduleEdit> result = new ArrayList<>();
        CustomPlayer player = Provider.getAppWrapper().getPlayer();
        if (player == null) {
            return result;
        }
        GetScheduleResponse schedule = player.getSchedule();
        Map<Integer, PlaylistInScheduleEdit> playlistsById = player.getPlaylistsById();
        if (schedule == null || schedule.schedule == null) {
            return result;
        }

        // The time is read once so the day index and the second of day refer to the same instant.
        Calendar now = Calendar.getInstance();
        int dayIndex = QueuesWrapper.getDayIndex(now);
        // The set keeps first-insertion order and ignores re-adds: with current block [5, 2] and
        // today's blocks [1, 2] then [5, 3], the order is 5, 2, 1, 3.
        Set<Integer> ids = new LinkedHashSet<>();

        ScheduleCommand.Block currentBlock = QueuesWrapper.findBlock(schedule, dayIndex, QueuesWrapper.getSecondOfDay(now));
        if (currentBlock != null && currentBlock.ids != null) {
            ids.addAll(currentBlock.ids);
        }

        // Today's blocks are keyed by the day index as a string.
        List<ScheduleCommand.Block> blocks = schedule.schedule.get(String.valueOf(dayIndex));
        if (blocks != null) {
            List<ScheduleCommand.Block> sorted = new ArrayList<>();
            for (ScheduleCommand.Block block : blocks) {
                // Blocks whose range does not parse are dropped here, so the comparator below
                // never gets a null array.
                if (block != null && QueuesWrapper.parseRange(block.range) != null) {
                    sorted.add(block);
                }
            }
            // Sorted by the first value of the parsed range; the range is parsed again on each
            // comparison.
            sorted.sort(Comparator.comparingLong(block -> QueuesWrapper.parseRange(block.range)[0]));
            for (ScheduleCommand.Block block : sorted) {
                if (block.ids != null) {
                    ids.addAll(block.ids);
                }
            }
        }

        for (Integer id : ids) {
            // Null ids and ids with no playlist in the player's map are skipped.
            PlaylistInScheduleEdit source = id == null ? null : playlistsById.get(id);
            if (source != null) {
                result.add(copyWithCover(source));
            }
        }
        return result;
    }

    /**
     * A new object is returned so the caller can number or change it without touching the player's
     * playlist.
     */
    protected PlaylistInScheduleEdit copyWithCover(PlaylistInScheduleEdit source) throws Throwable {
        PlaylistForScheduleEdit playlist = source.getPlaylist();
        PlaylistInScheduleEdit copy = new PlaylistInScheduleEdit();
        // Only the id, name, content count and duration are carried over into the new playlist
        // object.
        copy.setPlaylist(new PlaylistForScheduleEdit(playlist.getId(), playlist.getName(),
                playlist.getCount_content(), playlist.getDuration()));
        copy.setLocalPlaylist(source.isLocalPlaylist());
        copy.setLikeCount(source.getLikeCount());

        byte[] image = source.getPlaylistImageAsBytes();
        File coverFile = ScheduleCacheProvider.getCoverFile(String.valueOf(playlist.getId()));
        // The cached cover is read only when the source has no image bytes; a read failure
        // propagates to the caller.
        if ((image == null || image.length == 0) && coverFile.isFile()) {
            image = Files.readAllBytes(coverFile.toPath());
        }
        copy.setPlaylistImageAsBytes(image);
        return copy;
    }
}
