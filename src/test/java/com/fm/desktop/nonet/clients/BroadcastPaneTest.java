/*
 * Starts the program once behind the gate and drives its main screen, with the tests run in @Order
 * sequence on one shared root. Expected rows are built independently, either from the sample files
 * in the server folder or from the program's providers. They are compared with the texts of the
 * shown rows, which the helpers gather by node class and style. Each test that alters the
 * schedule, the ad queue or the config puts it back in finally and asks the root to redraw.
 * Changes on screen are awaited by polling waitUntil.
 */
package com.fm.desktop.nonet.clients;

import static com.fm.desktop.nonet.clients.MainScreenNodes.TIMEOUT_MS;
import static com.fm.desktop.nonet.clients.MainScreenNodes.isShown;
import static com.fm.desktop.nonet.clients.MainScreenNodes.rows;
import static com.fm.desktop.nonet.clients.MainScreenNodes.shown;
import static com.fm.desktop.nonet.clients.MainScreenNodes.waitForShown;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.click;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.findAll;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.hasStyle;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.onFx;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.core.ConfigSetting;
import com.fm.core.PlaylistInScheduleEdit;
import com.fm.core.ScheduleCommand;
import com.fm.core.ScheduledAd;
import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.common.controllers.component.RoundedPlaylistPicture;
import com.fm.desktop.nonet.clients.controllers.component.MainStageRootPane;
import com.fm.desktop.nonet.clients.controllers.component.OnePlaylistInSchedulePane;
import com.fm.desktop.nonet.clients.controllers.component.OneTrackAnnouncePane;
import com.fm.lib.Locale.Localization;
import com.fm.lib.app.Provider;
import com.fm.lib.cache.RuntimeCache;
import com.fm.lib.core.AdvertsQueueCommon;
import com.fm.lib.core.QueuesWrapper;
import com.fm.lib.player.CustomPlayer;
import com.fm.lib.provider.MyTranslPlaylistPaneProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.paint.ImagePattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The playlists tab and the ads tab of the broadcast pane, from behind the
 * licence gate with the sample data of the API stand-in, and the rules they rest on.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BroadcastPaneTest {

    /**
     * Twelve hours in milliseconds (43,200,000). An ad falls inside the ads tab's window when its
     * next play is earlier than now plus this.
     */
    private static final long WINDOW_MS = 12L * 60 * 60 * 1000;

    private static MainStageRootPane root;

    @BeforeAll
    static void startBehindGate() throws Throwable {
        root = (MainStageRootPane) ProgramUnderTest.startBehindGate().getIMainStageRootPane();
    }

    @Test
    @Order(1)
    void playlistsTabListsTodaysPlaylistsWithCoverNameAndDuration() throws Throwable {
        openTab(StringKeyFm.playlists_text_for_button);
        // The expected rows come from MyTranslPlaylistPaneProvider. Its choice is first checked
        // against today's block ids as sets, so order and repeats do not matter there.
        List<PlaylistInScheduleEdit> expected = new MyTranslPlaylistPaneProvider().getPlaylistsToShow(false);
        assertEquals(todaysPlaylistIds(), expected.stream().map(p -> p.getPlaylist().getId()).collect(Collectors.toSet()));

        // Joined with | in the provider's order; the wait passes only when the shown rows match in
        // exactly that order.
        List<String> texts = expected.stream().map(p -> p.getPlaylistName() + "|" + p.getPlaylistDurationAsText(Localization.instance))
                .collect(Collectors.toList());
        waitUntil("the playlist rows", () -> rows(root, OnePlaylistInSchedulePane.class).equals(texts), TIMEOUT_MS);
        for (int i = 0; i < expected.size(); i++) {
            File cover = new File(ProgramUnderTest.serverFolder.toFile(), "files/covers/" + expected.get(i).getPlaylist().getId() + ".png");
            // A copy the lambda below can capture, since i keeps changing.
            int row = i;
            // On the FX thread, takes the image of the fill of the first RoundedPlaylistPicture in
            // the row-th shown pane.
            Image shown = onFx(() -> ((ImagePattern) findAll(findAll(root, OnePlaylistInSchedulePane.class, MainScreenNodes::isShown).get(row),
                    RoundedPlaylistPicture.class, p -> true).get(0).getFill()).getImage());
            Image file = new Image(cover.toURI().toString());
            // Compares a single pixel: (4,4) of the file against the centre of the shown, possibly
            // rescaled, image. The check therefore holds only when both points carry the same
            // colour in the sample cover.
            assertEquals(file.getPixelReader().getArgb(4, 4),
                    shown.getPixelReader().getArgb((int) shown.getWidth() / 2, (int) shown.getHeight() / 2), "cover of " + texts.get(i));
        }
    }

    @Test
    @Order(2)
    void withoutPlaylistsTheTabShowsItsPlaceholder() throws Throwable {
        CustomPlayer player = Provider.getAppWrapper().getPlayer();
        var schedule = player.getSchedule();
        // A copy of the playlists, so the same list can be handed back when the schedule is
        // restored.
        var playlists = new ArrayList<>(player.getPlaylistsById().values());
        var tracks = player.getTracksByPlaylistId();
        String plug = Localization.getString(StringKeyFm.plug_playlists);
        try {
            // Only the schedule is removed while playlists and tracks stay, so the placeholder
            // must come from the empty schedule alone.
            player.setBroadcastData(null, playlists, tracks);
            root.updatePlaylistsInBackThread();
            waitUntil("the placeholder instead of rows", () -> shown(root, Label.class, l -> plug.equals(l.getText())) != null
                    && shown(root, OnePlaylistInSchedulePane.class, p -> true) == null, TIMEOUT_MS);
        } finally {
            player.setBroadcastData(schedule, playlists, tracks);
            root.updatePlaylistsInBackThread();
        }
        // Reached only when the try block passed; it confirms that the restore brought the rows
        // back for the next tests.
        waitUntil("the rows back", () -> shown(root, OnePlaylistInSchedulePane.class, p -> true) != null, TIMEOUT_MS);
    }

    @Test
    @Order(3)
    void adsTabListsTheAdsOfTheApiForTheNext12Hours() throws Throwable {
        // Expected rows come straight from the sample ads.json rather than from the program, so an
        // error in the program's own time arithmetic shows up here.
        JsonNode ads = new ObjectMapper().readTree(new File(ProgramUnderTest.serverFolder.toFile(), "ads.json"));
        long now = System.currentTimeMillis();
        List<long[]> plays = new ArrayList<>(); // {time, index of the ad}
        for (int i = 0; i < ads.get("ads").size(); i++) {
            // Example: at 14:00, an ad with start_sec 3600 (01:00) next plays tomorrow at 01:00,
            // 11 hours ahead, and is kept. One with 10800 (03:00) is 13 hours ahead and is left
            // out.
            long time = nextPlay(ads.get("ads").get(i).get("start_sec").asLong(), now);
            if (time < now + WINDOW_MS) {
                plays.add(new long[] {time, i});
            }
        }
        // Sorted by actual time rather than by start_sec, so an ad just after midnight tomorrow
        // comes after one this evening.
        plays.sort((a, b) -> Long.compare(a[0], b[0]));
        List<String> expected = new ArrayList<>();
        for (long[] play : plays) {
            String trackId = ads.get("ads").get((int) play[1]).get("track_id").asText();
            // An ad whose track_id matches no track adds no row.
            for (JsonNode track : ads.get("tracks")) {
                if (track.get("id").asText().equals(trackId)) {
                    long seconds = track.get("duration_sec").asLong();
                    // Durations print as minutes and two-digit seconds: 95 seconds gives "1:35".
                    expected.add(hhmm(play[0]) + "|" + track.get("name").asText() + "|"
                            + String.format("%d:%02d", seconds / 60, seconds % 60));
                }
            }
        }
        // Without this check, an empty window would make both lists empty and the comparison would
        // pass without testing anything.
        assertTrue(!expected.isEmpty(), "the sample data plans an ad within any 12 hours");

        openTab(StringKeyFm.ads);
        waitUntil("the ad rows", () -> adRows().equals(expected), TIMEOUT_MS);
    }

    @Test
    @Order(4)
    void onlyAdsInsideTheWindowAtMost50AndPlaceholderWithoutAds() throws Throwable {
        openTab(StringKeyFm.ads);
        long now = System.currentTimeMillis();
        try {
            // one ad in an hour; one 13 hours ahead and one an hour ago (its next play is tomorrow)
            AdvertsQueueCommon.getInstance().setAds(List.of(ad(now, 60), ad(now, 13 * 60), ad(now, -60)));
            root.updateAnnouncesInBackThread();
            // The 13-hour ad and the one whose next play is about 23 hours ahead both fall past
            // the window, so a single row at now plus one hour must remain.
            waitUntil("only the ad inside the window", () -> adRows().size() == 1
                    && adRows().get(0).startsWith(hhmm(now + 60 * 60_000)), TIMEOUT_MS);

            List<ScheduledAd> many = new ArrayList<>();
            // Sixty ads at 30, 35, … 325 minutes from now all lie inside 12 hours, so only the cap
            // can bring the rows down to 50.
            for (int i = 0; i < 60; i++) {
                many.add(ad(now, 30 + 5 * i));
            }
            AdvertsQueueCommon.getInstance().setAds(many);
            root.updateAnnouncesInBackThread();
            waitUntil("50 rows, the earliest first", () -> adRows().size() == 50
                    && adRows().get(0).startsWith(hhmm(now + 30 * 60_000)), TIMEOUT_MS);

            AdvertsQueueCommon.getInstance().setAds(List.of());
            root.updateAnnouncesInBackThread();
            String plug = Localization.getString(StringKeyFm.plug_ad);
            waitUntil("the placeholder", () -> shown(root, Label.class, l -> plug.equals(l.getText())) != null
                    && adRows().isEmpty(), TIMEOUT_MS);
        } finally {
            // Puts back the ads from the API client, so later tests see the sample ads again.
            AdvertsQueueCommon.getInstance().setAds(Provider.getAppWrapper().getApiClient().getAdsCommand());
            root.updateAnnouncesInBackThread();
        }
    }

    @Test
    @Order(5)
    void adsTabIsOfferedOnlyWhileTheAdsServiceIsOn() throws Throwable {
        openTab(StringKeyFm.tracks_text_for_button);
        String ads = Localization.getString(StringKeyFm.ads);
        ConfigSetting config = RuntimeCache.getInstance().getConfigSetting();
        // The sample config must have the ads service on; otherwise turning it off below would
        // prove nothing.
        assertEquals(Integer.valueOf(1), config.getAnnounceEnabled());
        try {
            config.setAnnounceEnabled(0);
            root.updateFormsWhenServicesWasChanged();
            waitUntil("the ads tab gone", () -> shown(root, Label.class, l -> ads.equals(l.getText())) == null, TIMEOUT_MS);
        } finally {
            config.setAnnounceEnabled(1);
            root.updateFormsWhenServicesWasChanged();
        }
        // Reached only when the tab did disappear; it confirms the tab came back for later tests.
        waitUntil("the ads tab back", () -> shown(root, Label.class, l -> ads.equals(l.getText())) != null, TIMEOUT_MS);
    }

    @Test
    @Order(6)
    void adsStayWhenTheRefreshCanNotLoadThem() throws Throwable {
        openTab(StringKeyFm.ads);
        waitUntil("the ad rows", () -> !adRows().isEmpty(), TIMEOUT_MS);
        // The rows as shown after the normal load, which the failed refresh must bring back
        // exactly.
        List<String> loaded = adRows();
        File ads = new File(ProgramUnderTest.serverFolder.toFile(), "ads.json");
        File aside = new File(ads.getPath() + ".aside");
        try {
            // The queue is emptied first, so the later wait can pass only if the refresh without
            // ads.json puts the earlier ads back. A screen left untouched would stay empty.
            AdvertsQueueCommon.getInstance().setAds(List.of());
            root.updateAnnouncesInBackThread();
            waitUntil("no ad rows", () -> adRows().isEmpty(), TIMEOUT_MS);
            // renameTo returns false on failure, so this stops the test if ads.json could not be
            // moved aside.
            assertTrue(ads.renameTo(aside));
            InformationPopupTest.refreshServerData();
            waitUntil("the ads as loaded before", () -> adRows().equals(loaded), TIMEOUT_MS);
        } finally {
            // Moves the file back and refreshes, so later tests start from the sample data.
            aside.renameTo(ads);
            InformationPopupTest.refreshServerData();
        }
    }

    //- helpers -

    private static void openTab(StringKeyFm key) throws Exception {
        // Tabs are found by their localized label text, so this works in whatever language
        // Localization is set to.
        String text = Localization.getString(key);
        click(waitForShown(root, Label.class, l -> text.equals(l.getText())));
    }

    /** The ids of the playlists of today's blocks in the schedule the player holds. */
    private static Set<Integer> todaysPlaylistIds() {
        Set<Integer> ids = new LinkedHashSet<>();
        // Today's entry in the schedule map is keyed by the day index as a string.
        String today = String.valueOf(QueuesWrapper.getDayIndex(Calendar.getInstance()));
        for (ScheduleCommand.Block block : Provider.getAppWrapper().getPlayer().getSchedule().schedule.get(today)) {
            ids.addAll(block.ids);
        }
        return ids;
    }

    /** "HH:mm|name|duration" of each shown ad row (the line under the name tells the ad's kind). */
    private static List<String> adRows() {
        // Only the three labels with these styles are joined, in node order, giving
        // "HH:mm|name|duration"; any other label in the row is left out.
        return findAll(root, OneTrackAnnouncePane.class, MainScreenNodes::isShown).stream()
                .map(r -> findAll(r, Label.class, l -> isShown(l) && (hasStyle(l, "planned-time-label-ot-announce-p")
                        || hasStyle(l, "track-name-otna") || hasStyle(l, "track-duration-label-ot-announce-p")))
                        .stream().map(Label::getText).collect(Collectors.joining("|")))
                .collect(Collectors.toList());
    }

    /** An ad of the sample data that plays every day, "minutes" from now. */
    private static ScheduledAd ad(long now, int minutes) {
        Calendar at = Calendar.getInstance();
        // The long literal keeps minutes times 60,000 in long arithmetic; a negative count gives a
        // time in the past.
        at.setTimeInMillis(now + minutes * 60_000L);
        ScheduledAd ad = new ScheduledAd();
        ad.id = "test-" + minutes;
        ad.track_id = "ad01";
        // Only the time of day survives: at 14:00, minutes -60 gives 13:00, which has already
        // passed today, so that ad next plays tomorrow.
        ad.start_sec = QueuesWrapper.getSecondOfDay(at);
        return ad;
    }

    /** The first play at or after "now" of an ad that plays every day at the second of the day. */
    private static long nextPlay(long startSec, long now) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(now);
        // Midnight of today in the default time zone; start_sec is added to it next.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.SECOND, (int) startSec);
        // Only a time strictly earlier than now moves to tomorrow; a play exactly at now stays
        // today.
        if (day.getTimeInMillis() < now) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return day.getTimeInMillis();
    }

    private static String hhmm(long time) {
        return new SimpleDateFormat("HH:mm").format(new Date(time));
    }
}
