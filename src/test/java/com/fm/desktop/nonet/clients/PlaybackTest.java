/*
 * End-to-end playback tests that run in a fixed order against one running program, each relying on
 * the queue, history and screen mode the earlier ones left. The setup starts the program, then
 * hooks a listener on the root's children so the download progress row is watched from the moment
 * the main screen is attached, and only then passes the licence gate. Tests drive the screen with
 * clicks and simulated mouse events, then check the outcome both on screen and in the player and
 * queues reached through Provider. Tests that change the queue or the broadcast data restore them
 * in finally blocks. The last tests switch the screen to the collapsed bar and then to the widget.
 */
package com.fm.desktop.nonet.clients;

import static com.fm.desktop.nonet.clients.MainScreenNodes.TIMEOUT_MS;
import static com.fm.desktop.nonet.clients.MainScreenNodes.clickItem;
import static com.fm.desktop.nonet.clients.MainScreenNodes.isShown;
import static com.fm.desktop.nonet.clients.MainScreenNodes.openWindowModePopup;
import static com.fm.desktop.nonet.clients.MainScreenNodes.rows;
import static com.fm.desktop.nonet.clients.MainScreenNodes.shown;
import static com.fm.desktop.nonet.clients.MainScreenNodes.shownLabels;
import static com.fm.desktop.nonet.clients.MainScreenNodes.waitForShown;
import static com.fm.desktop.nonet.clients.MainScreenNodes.waitForWidget;
import static com.fm.desktop.nonet.clients.MainScreenNodes.windowModeButton;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.click;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.findAll;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.hasStyle;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.mouse;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.onFx;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fm.core.PlayerTrack;
import com.fm.core.TotalMainQTrack;
import com.fm.core.Track;
import com.fm.core.enums.PrivacyQueueEnum;
import com.fm.core.enums.StringKeyFm;
import com.fm.core.MyTranslRepainterEvent;
import com.fm.core.enums.MyTranslRepainterEventSource;
import com.fm.core.enums.MyTranslRepainterEventType;
import com.fm.desktop.common.controllers.component.CircleButton;
import com.fm.desktop.common.controllers.component.RoundedPlaylistPicture;
import com.fm.desktop.nonet.clients.controllers.component.BackPlayNextButtonsPane2024;
import com.fm.desktop.nonet.clients.controllers.component.CollapsedOverViewPane2024;
import com.fm.desktop.nonet.clients.controllers.component.ColorSliderPane2024;
import com.fm.desktop.nonet.clients.controllers.component.CurrPlayingTrackPaneForExpanded;
import com.fm.desktop.nonet.clients.controllers.component.DefaultStatePane2024;
import com.fm.desktop.nonet.clients.controllers.component.GusliFMCenterPane2024;
import com.fm.desktop.nonet.clients.controllers.component.HeaderForManageExpandedPane2024;
import com.fm.desktop.nonet.clients.controllers.component.HistoryTabPane;
import com.fm.desktop.nonet.clients.controllers.component.MainStageRootPane;
import com.fm.desktop.nonet.clients.controllers.component.MyTranslHistEtcTabPane;
import com.fm.desktop.nonet.clients.controllers.component.OneTrackHistoryPane;
import com.fm.desktop.nonet.clients.controllers.component.OneTrackMoverItemPane2024;
import com.fm.desktop.nonet.clients.controllers.component.OneTrackMoverPane2024;
import com.fm.desktop.nonet.clients.controllers.component.OneTrackPane2024;
import com.fm.desktop.nonet.clients.controllers.component.ThreePointsButton2024;
import com.fm.desktop.nonet.clients.controllers.component.TracksListPane2024;
import com.fm.lib.Locale.Localization;
import com.fm.lib.app.Provider;
import com.fm.lib.cache.RuntimeCache;
import com.fm.lib.config.Config;
import com.fm.lib.core.QueuesContainer;
import com.fm.lib.core.interfaces.ITotalQueue;
import com.fm.lib.player.CustomPlayer;
import com.fm.lib.service.tasks.MyTranslRepainterTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javafx.collections.ListChangeListener;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.ImagePattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Playback from behind the licence gate with the sample
 * data of the API stand-in, and the rules the jobs rest on. The methods run in order on one
 * running program.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PlaybackTest {

    /**
     * Longer than TIMEOUT_MS because the ad test waits for the ad to play to its end.
     */
    private static final long END_OF_AD_TIMEOUT_MS = 40_000;

    /**
     * Set in the setup; afterwards only its root pane is used.
     */
    private static MainWrapper main;
    private static MainStageRootPane root;
    /** Texts of the download progress row's labels while it was fetching, each with the row's visibility. */
    private static final List<String> progressTexts = new ArrayList<>();
    /**
     * The main screen's download progress row, set by watchProgressRow when the main screen is
     * attached; the first and last tests read its visibility.
     */
    private static Node progressRow;

    @BeforeAll
    static void passTheGateWatchingTheDownloads() throws Throwable {
        main = ProgramUnderTest.start();
        root = (MainStageRootPane) main.getIMainStageRootPane();
        // the main screen is built before it is attached: watch its progress row from then on
        onFx(() -> {
            // Every added DefaultStatePane2024 gets its labels watched; a ListChangeListener
            // change has to be advanced with next() before each batch of it is read.
            root.getChildren().addListener((ListChangeListener<Node>) change -> {
                while (change.next()) {
                    change.getAddedSubList().stream().filter(n -> n instanceof DefaultStatePane2024)
                            .forEach(n -> watchProgressRow((Parent) n));
                }
            });
            return null;
        });
        // The gate is passed only after the listener is in place, so the texts of the first
        // downloads are recorded.
        ProgramUnderTest.startBehindGate();
    }

    private static void watchProgressRow(Parent mainScreen) {
        // A plain findAll would miss the row inside scroll panes that have no skin yet, hence
        // findInContent.
        progressRow = findInContent(mainScreen, "hbox-for-download-info-pane-transp");
        for (Label label : findAll((Parent) progressRow, Label.class, l -> true)) {
            // There is one listener per label, so a single update of the row may add several
            // entries; each entry records the new text and whether the row was visible at that
            // moment, as in "<text> [shown]".
            label.textProperty().addListener((o, old, text) -> {
                // The listeners add entries from whichever thread changes the label, while the
                // tests read on their own thread, so both sides lock the list.
                synchronized (progressTexts) {
                    progressTexts.add(text + (progressRow.isVisible() ? " [shown]" : " [hidden]"));
                }
            });
        }
    }

    /**
     * The node with the style class, also inside scroll panes whose skins are not made yet (the
     * main screen is not laid out when it is attached).
     */
    private static Node findInContent(Node node, String style) {
        // Searches depth-first in pre-order: the node itself is tested before its children, and
        // the first match wins.
        if (hasStyle(node, style)) {
            return node;
        }
        List<Node> children = new ArrayList<>();
        // A ScrollPane's content is taken directly, since its children list stays empty until its
        // skin is created; other parents give their unmodifiable children.
        if (node instanceof ScrollPane && ((ScrollPane) node).getContent() != null) {
            children.add(((ScrollPane) node).getContent());
        } else if (node instanceof Parent) {
            children.addAll(((Parent) node).getChildrenUnmodifiable());
        }
        for (Node child : children) {
            Node found = findInContent(child, style);
            if (found != null) {
                return found;
            }
        }
        // Null when nothing in the subtree has the style.
        return null;
    }

    @Test
    @Order(1)
    void downloadProgressShowsWhileTracksAreFetchedAndHidesAfter() throws Exception {
        String downloading = Localization.getString(StringKeyFm.info_message_track_downloading);
        synchronized (progressTexts) {
            // At least one entry must have been recorded while the row was visible and must start
            // with the localized downloading text followed by ": ".
            assertTrue(progressTexts.stream().anyMatch(t -> t.startsWith(downloading + ": ") && t.endsWith("[shown]")), progressTexts.toString());
        }
        // By now the downloads are over and the row must be hidden.
        assertFalse(onFx(progressRow::isVisible));
        String trackId = player().getCurrentTrack().getPlayerTrack().getTrack().id;
        // The current track's file has to be in the cache under tracks/<id>.mp3.
        assertTrue(new File(Config.getFileCacheFolder(), "tracks/" + trackId + ".mp3").isFile());
    }

    @Test
    @Order(2)
    void nowPlayingShowsTitleArtistPlaylistCoverAndTime() throws Exception {
        CurrPlayingTrackPaneForExpanded pane = waitForShown(root, CurrPlayingTrackPaneForExpanded.class, p -> true);
        waitUntil("the playing track shown", () -> {
            TotalMainQTrack current = player().getCurrentTrack();
            PlayerTrack track = current.getPlayerTrack();
            String second = label(pane, "artist-ft-playlist-label-cptp2024");
            // The cover is the fill of the first RoundedPlaylistPicture in the pane; it must be an
            // ImagePattern whose image URL ends with /images/<playlist id>.png.
            Object fill = findAll(pane, RoundedPlaylistPicture.class, p -> true).get(0).getFill();
            // The second label has to begin with the artist and end with the playlist name; the
            // text between them is not checked.
            return track.getTrack().name.equals(label(pane, "track-name-label-cptp2024"))
                    && second.startsWith(track.getTrack().artist) && second.endsWith(track.playlist.getName())
                    && fill instanceof ImagePattern
                    && ((ImagePattern) fill).getImage().getUrl().endsWith("/images/" + track.playlist.getId() + ".png");
        }, TIMEOUT_MS);
        // The current time is read once and then awaited to change, which shows that playback
        // moves.
        String time = onFx(() -> label(root, "curr-time-label-css2024"));
        waitUntil("the time goes on", () -> !time.equals(label(root, "curr-time-label-css2024")), TIMEOUT_MS);
        long duration = player().getCurrentTrack().getPlayerTrack().getTrack().durationSeconds;
        // Total time is minutes plus zero-padded seconds: a duration of 200 seconds gives 3:20,
        // and 65 gives 1:05.
        assertEquals(String.format("%d:%02d", duration / 60, duration % 60), onFx(() -> label(root, "total-time-label-css2024")));
    }

    @Test
    @Order(3)
    void queueShowsNumberedRowsWithDurationsAndMarkers() throws Exception {
        TotalMainQTrack ad = adEntry();
        // The ad is added at the end and the list is repainted by hand, as the player does after a
        // queue change.
        queues().addLastToTotalMainQueue(List.of(ad));
        repaintQueue();
        try {
            List<String> rows = waitForQueueRows();
            List<TotalMainQTrack> queue = all(queues().cloneTotalMainQueue());
            for (int i = 0; i < queue.size(); i++) {
                Track track = queue.get(i).getPlayerTrack().getTrack();
                // The ad is told apart by the identity of its PlayerTrack; its row shows the
                // announce text where other rows show the artist. A normal second row of a
                // 200-second track reads 2|<name>|<artist>|3:20.
                String second = queue.get(i).getPlayerTrack() == ad.getPlayerTrack()
                        ? Localization.getString(StringKeyFm.announce_at_the_end_of_track) : track.artist;
                assertEquals((i + 1) + "|" + track.name + "|" + second + "|"
                        + String.format("%d:%02d", track.durationSeconds / 60, track.durationSeconds % 60), rows.get(i));
            }
            // Exactly one shown announce marker is allowed: the ad's.
            assertEquals(1, onFx(() -> findAll(root, Node.class, n -> isShown(n) && hasStyle(n, "any-announce-otp2024")).size()));
            // the tabs fit the window and the first rows lie inside it (drawn, not pushed away)
            onFx(() -> {
                double windowHeight = root.getScene().getHeight();
                assertTrue(findAll(root, MyTranslHistEtcTabPane.class, p -> true).get(0).getHeight() <= windowHeight);
                // subList(0, 3) needs at least three shown rows; the bottom of each, in scene
                // coordinates, must not exceed the scene height.
                for (OneTrackPane2024 row : findAll(root, OneTrackPane2024.class, MainScreenNodes::isShown).subList(0, 3)) {
                    assertTrue(row.localToScene(row.getBoundsInLocal()).getMaxY() <= windowHeight, "row inside the window");
                }
                return null;
            });
        } finally {
            // The ad is removed and the list repainted even when an assertion failed, so later
            // tests start from the schedule's queue.
            queues().deleteEntry(ad);
            repaintQueue();
        }
    }

    @Test
    @Order(4)
    void anEmptyQueueShowsItsPlaceholder() throws Exception {
        CustomPlayer player = player();
        // The schedule, playlists and tracks are saved so finally can give them back.
        var schedule = player.getSchedule();
        var playlists = new ArrayList<>(player.getPlaylistsById().values());
        var tracks = player.getTracksByPlaylistId();
        try {
            // A null schedule with the same playlists and tracks leaves the queue without rows,
            // and the placeholder label should appear in their place.
            player.setBroadcastData(null, playlists, tracks);
            String plug = Localization.getString(StringKeyFm.plug_tracks);
            waitUntil("the placeholder instead of rows", () -> shown(root, Label.class, l -> plug.equals(l.getText())) != null
                    && shown(root, OneTrackPane2024.class, p -> true) == null, TIMEOUT_MS);
        } finally {
            player.setBroadcastData(schedule, playlists, tracks);
        }
        // Later tests need rows to act on, so this waits until the restored schedule has refilled
        // at least three queue entries.
        waitUntil("the queue back", () -> all(queues().cloneTotalMainQueue()).size() >= 3, TIMEOUT_MS);
    }

    @Test
    @Order(5)
    void playPauseOnTheMainScreen() throws Exception {
        // While playing, the button carries the pause style; the same node switches to the play
        // style when paused.
        Node button = waitForShown(root, Node.class, n -> hasStyle(n, "pause-button-back-play-next-pane2024"));
        click(button);
        waitUntil("paused, the button shows play", () -> !player().isPlaying() && hasStyle(button, "play-button-back-play-next-pane2024"), TIMEOUT_MS);
        long position = player().getPositionMs();
        // After 1.2 s, the paused position must be unchanged to the millisecond.
        Thread.sleep(1200);
        assertEquals(position, player().getPositionMs());
        click(button);
        waitUntil("playing again, the button shows pause", () -> player().isPlaying() && hasStyle(button, "pause-button-back-play-next-pane2024"), TIMEOUT_MS);
    }

    @Test
    @Order(6)
    void nextAndPreviousFollowQueueAndHistory() throws Exception {
        PlayerTrack before = current();
        // The head is read before the click; next must play exactly this entry.
        PlayerTrack head = queues().peekFirstFromTotalMainQueue().getPlayerTrack();
        click(prevOrNext(1));
        waitUntil("the head of the queue plays", () -> current() == head, TIMEOUT_MS);
        // The track that was playing goes to the front of the history.
        assertSame(before, history().get(0));
        waitUntil("the title follows", () -> head.getTrack().name.equals(label(root, "track-name-label-cptp2024")), TIMEOUT_MS);

        click(prevOrNext(0));
        waitUntil("the previous track plays again", () -> current() == before, TIMEOUT_MS);
        // Previous brings back the front of the history and puts the skipped head back at the
        // front of the queue.
        assertSame(head, queues().peekFirstFromTotalMainQueue().getPlayerTrack());
    }

    @Test
    @Order(7)
    void previousWithAnEmptyHistoryStartsTheTrackOver() throws Throwable {
        // With the history emptied, previous has nothing to go back to.
        queues().removeFromTotalPrevQueueIf(e -> true);
        // Seeking to 30 s lets the check below 5 s tell a restart from staying in place.
        player().seekAsync(30_000, true);
        PlayerTrack playing = current();
        click(prevOrNext(0));
        waitUntil("the same track from its start", () -> current() == playing && player().getPositionMs() < 5_000, TIMEOUT_MS);
    }

    @Test
    @Order(8)
    void draggingTheSliderSeeks() throws Exception {
        dragSlider(0.3, 0.5);
        long duration = player().getDurationMs();
        // For a 200 s track, the position must be within 20 s of 100 s.
        waitUntil("the position near the middle", () -> Math.abs(player().getPositionMs() - duration / 2) < duration / 10, TIMEOUT_MS);
    }

    @Test
    @Order(9)
    void anAdCanNotBeSoughtSkippedOrPausedAndItsEndPlaysTheNextTrack() throws Exception {
        TotalMainQTrack ad = adEntry();
        // The ad is put at the front of the queue, so the next click makes it the current track.
        queues().addFirstToTotalMainQueue(ad);
        // Index 1 is the entry right behind the ad, the one expected to play once the ad ends.
        PlayerTrack afterAd = all(queues().cloneTotalMainQueue()).get(1).getPlayerTrack();
        click(prevOrNext(1));
        waitUntil("the ad plays", () -> current() == ad.getPlayerTrack(), TIMEOUT_MS);

        // Seeking, skipping and pausing are all tried during the ad; after 1.5 s it must still be
        // the ad, still playing, and not past half its length.
        dragSlider(0.3, 0.8);
        click(prevOrNext(1));
        click(waitForShown(root, Node.class, n -> hasStyle(n, "pause-button-back-play-next-pane2024")));
        Thread.sleep(1500);
        assertSame(ad.getPlayerTrack(), current());
        assertTrue(player().isPlaying());
        assertTrue(player().getPositionMs() < player().getDurationMs() / 2, "no seek: " + player().getPositionMs());

        // Waits for the ad to end on its own, using the longer timeout.
        waitUntil("the ad ended, the next track plays", () -> current() == afterAd, END_OF_AD_TIMEOUT_MS);
        assertSame(ad.getPlayerTrack(), history().get(0));
    }

    @Test
    @Order(10)
    void tabsAndHistoryListsThePlayedTracks() throws Exception {
        // Tabs are switched by clicking the shown label with the localized tab name.
        click(waitForShown(root, Label.class, l -> Localization.getString(StringKeyFm.history_text).equals(l.getText())));
        waitForShown(root, HistoryTabPane.class, p -> true);
        List<String> played = history().stream().map(t -> t.getTrack().name).collect(Collectors.toList());
        // The history rows must list the played tracks by name, in the same order as the history
        // queue, newest first.
        waitUntil("the history rows", () -> rowNames(OneTrackHistoryPane.class).equals(played), TIMEOUT_MS);

        click(waitForShown(root, Label.class, l -> Localization.getString(StringKeyFm.my_translation).equals(l.getText())));
        waitForShown(root, TracksListPane2024.class, p -> true);
        // Going back to the queue tab hides the history pane; later tests expect the queue rows to
        // be shown.
        assertTrue(shown(root, HistoryTabPane.class, p -> true) == null);
    }

    @Test
    @Order(11)
    void rowActionsChangeTheQueueAndTheNextTrack() throws Exception {
        // Five entries leave room for the prefix checks below, which read up to index 2 after each
        // change.
        waitUntil("five tracks queued", () -> all(queues().cloneTotalMainQueue()).size() >= 5, TIMEOUT_MS);

        List<PlayerTrack> before = queue();
        // Move up on row 1 swaps the first two: [a, b, c] becomes [b, a, c].
        rowAction(1, StringKeyFm.move_up_text);
        assertQueueStartsWith(List.of(before.get(1), before.get(0), before.get(2)));

        before = queue();
        // Move down on row 0 swaps them back, which again reads as the first two of the previous
        // order swapped.
        rowAction(0, StringKeyFm.move_down_text);
        assertQueueStartsWith(List.of(before.get(1), before.get(0), before.get(2)));

        before = queue();
        // Move to the end sends the first entry to the back: [a, b, c, d] becomes [b, c, d, a].
        // The check is on a prefix only, since the queue may grow.
        rowAction(0, StringKeyFm.move_to_the_end_text);
        List<PlayerTrack> expected = new ArrayList<>(before.subList(1, before.size()));
        expected.add(before.get(0));
        assertQueueStartsWith(expected);

        before = queue();
        // Delete drops row 0, so the rest moves up by one.
        rowAction(0, StringKeyFm.delete_from_queue_text);
        assertQueueStartsWith(before.subList(1, before.size()));

        PlayerTrack head = queue().get(0);
        click(prevOrNext(1));
        waitUntil("the new head plays next", () -> current() == head, TIMEOUT_MS);
    }

    @Test
    @Order(12)
    void guestsOrdersFromTheServerPlayAfterTheCurrentTrackWithTheirLabelAndMarks() throws Exception {
        PlayerTrack playing = current();
        // Two orders, o1 with vip 0 and o2 with vip 1, are written to the server and fetched by a
        // refresh.
        ordersOnServer(order("o1", 0), order("o2", 1));
        // Both orders go right after the current track, in the server's order, without
        // interrupting it.
        waitUntil("both orders next in the queue", () -> orderIds(queue().subList(0, 2)).equals(List.of("o1", "o2")), TIMEOUT_MS);
        assertSame(playing, current());
        waitForQueueRows();
        onFx(() -> {
            List<OneTrackPane2024> rows = findAll(root, OneTrackPane2024.class, MainScreenNodes::isShown);
            // Each of the first two rows shows the guest picture once; the ruble image appears vip
            // times, so none for o1 and once for o2.
            for (int vip = 0; vip < 2; vip++) {
                assertEquals(1, findAll(rows.get(vip), Node.class, n -> hasStyle(n, "gusli-fm-pict-pane-otp2024")).size());
                assertEquals(vip, findAll(rows.get(vip), ImageView.class, v -> v.getImage().getUrl().endsWith("one_ruble_7x8.png")).size());
            }
            return null;
        });

        String guestChoice = Localization.getString(StringKeyFm.guest_choise_text);
        for (String id : List.of("o1", "o2")) {
            click(prevOrNext(1));
            // Each next click plays the following order and shows the guest-choice label exactly
            // once.
            waitUntil(id + " plays with the guest-choice label", () -> current().audioOrder != null && id.equals(current().audioOrder.id)
                    && shownLabels(root, "guest-choice-label-pntgcp2024").equals(List.of(guestChoice)), TIMEOUT_MS);
        }
        click(prevOrNext(1));
        // After the orders, a track without an order shows no guest-choice label.
        waitUntil("a schedule track without the label", () -> current().audioOrder == null
                && shownLabels(root, "guest-choice-label-pntgcp2024").isEmpty(), TIMEOUT_MS);

        // History is newest first, so o2 comes before o1.
        assertEquals(List.of("o2", "o1"), orderIds(history().subList(0, 2)));
        click(waitForShown(root, Label.class, l -> Localization.getString(StringKeyFm.history_text).equals(l.getText())));
        waitUntil("the history marks the VIP order with two rubles, the other with one", () -> {
            List<OneTrackHistoryPane> rows = findAll(root, OneTrackHistoryPane.class, MainScreenNodes::isShown);
            // The history rows mark the vip order o2 with the two-rubles pane and o1 with the
            // one-ruble pane.
            return rows.size() > 1 && findAll(rows.get(0), Node.class, n -> hasStyle(n, "order-two-rubles-pane-ot-hist-p")).size() == 1
                    && findAll(rows.get(1), Node.class, n -> hasStyle(n, "order-one-ruble-pane-ot-hist-p")).size() == 1;
        }, TIMEOUT_MS);
        // Returns to the queue tab for the following tests.
        click(waitForShown(root, Label.class, l -> Localization.getString(StringKeyFm.my_translation).equals(l.getText())));
    }

    @Test
    @Order(13)
    void playPauseNextPreviousOnTheBottomBarAndTheGuestChoiceNotice() throws Exception {
        // The window-mode popup is opened from the expanded header's button and its collapse item
        // is clicked, leaving the collapsed bar on screen for this test and the next.
        clickItem(openWindowModePopup(root, windowModeButton(waitForShown(root, HeaderForManageExpandedPane2024.class, p -> true))),
                Localization.getString(StringKeyFm.to_collapsed_pane));
        CollapsedOverViewPane2024 bar = waitForShown(root, CollapsedOverViewPane2024.class, p -> true);
        String next = queues().peekFirstFromTotalMainQueue().getPlayerTrack().getTrack().name;
        // The bar shows the name of the queue's head.
        waitUntil("the next track on the bar", () -> shownLabels(bar, "track-name-label-cptp2024-coll").contains(next), TIMEOUT_MS);

        // The bar's play/pause button is found by its style and clicked twice: pause, then play.
        Node playPause = waitForShown(bar, Node.class, n -> hasStyle(n, "root-stack-pane-track-pane-ft-buttons2024"));
        click(playPause);
        waitUntil("paused from the bar", () -> !player().isPlaying(), TIMEOUT_MS);
        click(playPause);
        waitUntil("playing from the bar", () -> player().isPlaying(), TIMEOUT_MS);
        PlayerTrack before = current();
        click(waitForShown(bar, Node.class, n -> hasStyle(n, "next-button-track-pane-ft-buttons2024")));
        // Next and then back must return to the same PlayerTrack instance.
        waitUntil("next from the bar", () -> current() != before, TIMEOUT_MS);
        click(waitForShown(bar, Node.class, n -> hasStyle(n, "back-button-track-pane-ft-buttons2024")));
        waitUntil("previous from the bar", () -> current() == before, TIMEOUT_MS);

        // a guest's order from the server comes next: its notice and the guest-choice mark show when it plays
        ordersOnServer(order("o3", 0));
        // The refresh puts o3 at the head of the queue.
        waitUntil("the order next", () -> orderIds(queue().subList(0, 1)).equals(List.of("o3")), TIMEOUT_MS);
        click(waitForShown(bar, Node.class, n -> hasStyle(n, "next-button-track-pane-ft-buttons2024")));
        // Playing the order shows the notice pane and the guest-choice label on the bar.
        GusliFMCenterPane2024 notice = waitForShown(bar, GusliFMCenterPane2024.class, p -> true);
        assertEquals(List.of("o3"), orderIds(List.of(current())));
        waitForShown(bar, Label.class, l -> hasStyle(l, "guest-choice-label-pntgcp2024-coll"));
        // Clicking the notice's first circle button must hide it, which is checked through the
        // notice's own visible flag.
        click(onFx(() -> findAll(notice, CircleButton.class, b -> true).get(0)));
        waitUntil("the cross hides the notice", () -> !notice.isVisible(), TIMEOUT_MS);
    }

    @Test
    @Order(14)
    void playPauseNextInTheWidget() throws Exception {
        CollapsedOverViewPane2024 bar = waitForShown(root, CollapsedOverViewPane2024.class, p -> true);
        // Starting from the collapsed bar left by the previous test, the popup's widget item opens
        // the widget; waitForWidget returns once the widget shows its header.
        clickItem(openWindowModePopup(root, windowModeButton(bar)), Localization.getString(StringKeyFm.to_widget));
        Parent widget = waitForWidget().getLimitedFuncStageRootPane();
        Node playPause = waitForShown(widget, Node.class, n -> hasStyle(n, "root-stack-pane-track-pane-ft-buttons-big"));
        waitUntil("the widget shows the track", () -> shownLabels(widget, "track-name-label-lpibp").contains(current().getTrack().name), TIMEOUT_MS);

        click(playPause);
        waitUntil("paused from the widget", () -> !player().isPlaying(), TIMEOUT_MS);
        click(playPause);
        waitUntil("playing from the widget", () -> player().isPlaying(), TIMEOUT_MS);
        PlayerTrack head = queues().peekFirstFromTotalMainQueue().getPlayerTrack();
        click(waitForShown(widget, Node.class, n -> hasStyle(n, "next-button-track-pane-ft-buttons-big")));
        // Next plays the queue's head, and the widget's title shows its name.
        waitUntil("next from the widget, its title follows", () -> current() == head
                && shownLabels(widget, "track-name-label-lpibp").contains(head.getTrack().name), TIMEOUT_MS);
    }

    @Test
    @Order(15)
    void atTheRefreshTheRowShowsTheSizeSoFarAndThePercentageOfEachFileOfSeveralMb() throws Exception {
        // Two tracks get 3 MB files of zeros on the server and lose their cached copies, so the
        // refresh downloads each again in several steps.
        for (String id : List.of("t1011", "t1021")) {
            Files.write(ProgramUnderTest.serverFolder.resolve("files/tracks/" + id + ".mp3"), new byte[3 * 1024 * 1024]);
            Files.delete(new File(Config.getFileCacheFolder(), "tracks/" + id + ".mp3").toPath());
        }
        synchronized (progressTexts) {
            // Earlier texts are cleared so only this refresh's progress is examined; the list is
            // copied under the lock before parsing.
            progressTexts.clear();
        }
        InformationPopupTest.refreshServerData();
        List<String> texts;
        synchronized (progressTexts) {
            texts = new ArrayList<>(progressTexts);
        }
        // A text like "1,5 mb ..." gives 1.5 and "42% ..." gives 42; the decimal comma is turned
        // into a point before parsing.
        List<Double> sizes = texts.stream().filter(t -> t.matches("[\\d.,]+ mb .*"))
                .map(t -> Double.parseDouble(t.substring(0, t.indexOf(' ')).replace(',', '.'))).toList();
        List<Double> percents = texts.stream().filter(t -> t.matches("\\d+% .*"))
                .map(t -> Double.parseDouble(t.substring(0, t.indexOf('%')))).toList();
        for (List<Double> values : List.of(sizes, percents)) {
            // Each series needs at least six values strictly between 0 and its largest, so
            // intermediate steps are recorded, not only the start and end.
            assertTrue(values.stream().filter(v -> v > 0 && v < Collections.max(values)).count() >= 6, texts.toString());
            for (int i = 1; i < values.size(); i++) {
                // Values must rise within a file, and a 0 starts the next file: 1.0, 2.0, 3.0,
                // 0.0, 1.5 is accepted.
                assertTrue(values.get(i) > values.get(i - 1) || values.get(i) == 0, "growing within a file: " + values);
            }
        }
        // The largest size must be 3.0 mb, the size of the written files, and the largest
        // percentage 100.
        assertEquals(List.of(3.0, 100.0), List.of(Collections.max(sizes), Collections.max(percents)));
        assertFalse(onFx(progressRow::isVisible));
    }

    //- helpers -

    private static CustomPlayer player() {
        return Provider.getAppWrapper().getPlayer();
    }

    private static QueuesContainer queues() {
        return Provider.getAppWrapper().getQueuesWrapper().getQueuesContainer();
    }

    private static PlayerTrack current() {
        TotalMainQTrack current = player().getCurrentTrack();
        // Null while the player has no current entry.
        return current == null ? null : current.getPlayerTrack();
    }

    private static List<TotalMainQTrack> all(ITotalQueue queue) {
        try {
            // Any Throwable from getAllTracks is wrapped in an IllegalStateException, so the
            // helper can be used inside lambdas passed to waitUntil and streams.
            return queue.getAllTracks();
        } catch (Throwable ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static List<PlayerTrack> queue() {
        // Reads a clone of the main queue, so the list is a snapshot of the entries in play order.
        return all(queues().cloneTotalMainQueue()).stream().map(TotalMainQTrack::getPlayerTrack).collect(Collectors.toList());
    }

    private static List<PlayerTrack> history() {
        return all(queues().cloneTotalPrevQueue()).stream().map(TotalMainQTrack::getPlayerTrack).collect(Collectors.toList());
    }

    /** The order ids of the tracks ("" for a track that is no order). */
    private static List<String> orderIds(List<PlayerTrack> tracks) {
        // A list of [order o1, schedule track] gives [o1, ""].
        return tracks.stream().map(t -> t.audioOrder == null ? "" : t.audioOrder.id).collect(Collectors.toList());
    }

    /** A guest's order of the sample file t1031 as the track "Заказ <id>" (a track id of its own). */
    private static String order(String id, int vip) {
        // order("o1", 0) yields id o1, vip 0 and track id g-o1; every order plays the file t1031
        // and lasts 200 s.
        return String.format("{\"id\": \"%s\", \"vip\": %d, \"track\": {\"id\": \"g-%s\", \"name\": \"Заказ %s\","
                + " \"artist\": \"Гость\", \"duration_sec\": 200, \"file\": \"tracks/t1031.mp3\"}}", id, vip, id, id);
    }

    /** Puts the orders into the stand-in's orders.json and runs the presenter's regular update. */
    private static void ordersOnServer(String... orders) throws Exception {
        // The file holds a JSON array of the given orders; called with none, it writes [].
        Files.writeString(ProgramUnderTest.serverFolder.resolve("orders.json"), "[" + String.join(", ", orders) + "]");
        InformationPopupTest.refreshServerData();
    }

    /**
     * An ad of the sample data as the player queues a planned one (it may be neither skipped nor
     * paused).
     */
    private static TotalMainQTrack adEntry() {
        // A new PlayerTrack is built on each call, so identity checks tell this entry apart from
        // all others.
        return new TotalMainQTrack(new PlayerTrack(RuntimeCache.getInstance().getAnnounceTrackCache().getTrack("ad02"), null, null),
                PrivacyQueueEnum.ADVERTS_QUEUE_NO_INTERRUPTED, -1);
    }

    /** As the player has the list repainted after it changed the queue. */
    private static void repaintQueue() {
        // Queues a repaint event for the main queue's list; the list updates only once the task
        // handles it, which callers then wait for.
        MyTranslRepainterTask.getInstance().addEvent(new MyTranslRepainterEvent(MyTranslRepainterEventType.REPAINT_TOTAL_MAIN_QUEUE,
                MyTranslRepainterEventSource.QueuesContainer_queuesChanged), true);
    }

    /** The queue may grow at its end (a new round of the period) while a test runs. */
    private static void assertQueueStartsWith(List<PlayerTrack> expected) throws Exception {
        waitUntil("the queue in the new order", () -> {
            List<PlayerTrack> queue = queue();
            // Only the prefix is compared, so entries appended meanwhile don't fail the check.
            return queue.size() >= expected.size() && queue.subList(0, expected.size()).equals(expected);
        }, TIMEOUT_MS);
        // Then waits for the rows to match the whole queue.
        waitForQueueRows();
    }

    /** Waits until the rows show the queue (number|name|duration) and returns them. */
    private static List<String> waitForQueueRows() throws Exception {
        // Only names are compared while waiting; the full joined rows, such as 1|name|artist|3:20,
        // are returned for the caller's checks.
        waitUntil("the rows show the queue", () -> rowNames(OneTrackPane2024.class).equals(
                queue().stream().map(t -> t.getTrack().name).collect(Collectors.toList())), TIMEOUT_MS);
        return onFx(() -> rows(root, OneTrackPane2024.class));
    }

    private static List<String> rowNames(Class<? extends Parent> rowType) {
        // Each name comes from the first shown label with the track-name-otna style; a row without
        // one gives "".
        return findAll(root, rowType, MainScreenNodes::isShown).stream()
                .map(r -> label(r, "track-name-otna")).collect(Collectors.toList());
    }

    /** Opens the three-points popup of the shown row and clicks the action. */
    private static void rowAction(int row, StringKeyFm action) throws Exception {
        waitForQueueRows();
        // The row index counts shown rows in tree order, which the queue checks take as queue
        // order.
        OneTrackPane2024 pane = onFx(() -> findAll(root, OneTrackPane2024.class, MainScreenNodes::isShown).get(row));
        click(onFx(() -> findAll(pane, ThreePointsButton2024.class, p -> true).get(0)));
        OneTrackMoverPane2024 popup = waitForShown(root, OneTrackMoverPane2024.class, p -> true);
        String text = Localization.getString(action);
        // The popup item is chosen by its localized label text; get(0) throws if the action is
        // missing.
        click(onFx(() -> findAll(popup, OneTrackMoverItemPane2024.class, i -> label(i, "label-one-track-mover-item-pane2024").equals(text)).get(0)));
        // Waits for the popup to close, so the next lookup can't find the old popup.
        waitUntil("the popup closed", () -> shown(root, OneTrackMoverPane2024.class, p -> true) == null, TIMEOUT_MS);
    }

    /** 0 = previous, 1 = next on the main screen. */
    private static Node prevOrNext(int index) throws Exception {
        BackPlayNextButtonsPane2024 buttons = waitForShown(root, BackPlayNextButtonsPane2024.class, p -> true);
        // The two buttons share one style; previous comes first in the tree and next second.
        return onFx(() -> findAll(buttons, Node.class, n -> hasStyle(n, "root-pane-prev-or-next-button2024")).get(index));
    }

    /** Presses the main screen's slider at the part "from" of its width, drags and releases at "to". */
    private static void dragSlider(double from, double to) throws Exception {
        ColorSliderPane2024 slider = waitForShown(root, ColorSliderPane2024.class, p -> true);
        Node catcher = onFx(() -> findAll(slider, Node.class, n -> hasStyle(n, "event-catch-pane-color-slider-pane2024")).get(0));
        onFx(() -> {
            // Positions are in screen coordinates. For a 400 px wide catcher at minX 100, going
            // from 0.3 to 0.5 presses at 220, drags through 260 to 300 and releases at 300, all at
            // mid height.
            Bounds b = catcher.localToScreen(catcher.getBoundsInLocal());
            mouse(catcher, MouseEvent.MOUSE_PRESSED, b.getMinX() + b.getWidth() * from, b.getCenterY());
            mouse(catcher, MouseEvent.MOUSE_DRAGGED, b.getMinX() + b.getWidth() * (from + to) / 2, b.getCenterY());
            mouse(catcher, MouseEvent.MOUSE_DRAGGED, b.getMinX() + b.getWidth() * to, b.getCenterY());
            mouse(catcher, MouseEvent.MOUSE_RELEASED, b.getMinX() + b.getWidth() * to, b.getCenterY());
            return null;
        });
    }

    private static String label(Parent parent, String style) {
        // Gives an empty string when no shown label has the style, so callers can compare with
        // equals.
        return shownLabels(parent, style).stream().findFirst().orElse("");
    }
}
