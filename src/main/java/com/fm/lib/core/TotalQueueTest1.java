/*
 * Builds a fixed list of generated queue entries for development use and hands out copies of it
 * through ITotalQueue. The constructor walks the numbers 1 to count, and each number decides the
 * entry's track length, its queue kind and whether it carries an audio order. The list is filled
 * once and never changed afterwards.
 */
package com.fm.lib.core;

import com.fm.core.AudioOrder;
import com.fm.core.PlayerTrack;
import com.fm.core.TotalMainQTrack;
import com.fm.core.Track;
import com.fm.core.TrackPlaylist;
import com.fm.core.enums.PrivacyQueueEnum;
import com.fm.lib.core.interfaces.ITotalQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * A generated queue for dev mode: count tracks of a test playlist, with a guest's audio order
 * (every fourth, every eighth a VIP one) and an important announcement (every seventh) among them.
 */
public class TotalQueueTest1 implements ITotalQueue {

    private final List<TotalMainQTrack> tracks = new ArrayList<>();

    public TotalQueueTest1(int count) {
        TrackPlaylist playlist = new TrackPlaylist("1", "Тестовый плейлист");
        for (int i = 1; i <= count; i++) {
            // The length stays between 150 and 269 seconds; for example i = 1 gives 150 + 37 =
            // 187, and i = 4 gives 150 + 148 % 120 = 178.
            Track track = new Track("test-" + i, "Тестовый трек " + i, "Исполнитель " + i, 150 + (i * 37) % 120);
            PrivacyQueueEnum queueId = PrivacyQueueEnum.MAIN_SCHEDULE_QUEUE;
            AudioOrder audioOrder = null;
            TrackPlaylist trackPlaylist = playlist;
            // The multiple-of-7 test comes first, so i = 28 is an announcement rather than an
            // order; announcements carry no playlist.
            if (i % 7 == 0) {
                queueId = PrivacyQueueEnum.OVER_IMPORTANT_QUEUE;
                trackPlaylist = null;
            } else if (i % 4 == 0) {
                queueId = PrivacyQueueEnum.ORDERS_QUEUE;
                // The flag is true for every eighth entry, so i = 8 and i = 16 get it, while i = 4
                // and i = 12 do not.
                audioOrder = new AudioOrder("order-" + i, i % 8 == 0);
            }
            PlayerTrack playerTrack = new PlayerTrack(track, trackPlaylist, audioOrder);
            // The last argument is the zero-based position in the list.
            tracks.add(new TotalMainQTrack(playerTrack, queueId, i - 1));
        }
    }

    @Override
    public List<TotalMainQTrack> getAllTracks() {
        // A new list each time, so a caller that shuffles its copy leaves the stored order intact.
        return new ArrayList<>(tracks);
    }
}
