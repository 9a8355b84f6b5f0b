/*
 * Drives the running program's schedule editor through its JavaFX nodes and checks the rows,
 * times, counters and dots it shows, the schedule cache it writes into, and the JSON the test
 * server stores. JUnit runs the tests by their @Order values, not by their place in the source:
 * jobs 1 to 8 first, then rules 20 to 22, then 30 to 33, where the draft save, the publishing and
 * the menu switches come last. Setup rewrites the server's data folder and pushes a schedule
 * through the program's own API client, so every test starts from the same served data. UI actions
 * come from ScheduleEditorNodes; the private helpers here read the cache, the play queue and the
 * stored schedule.json.
 */
package com.fm.desktop.nonet.clients;

import static com.fm.desktop.nonet.clients.MainScreenNodes.textNode;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.click;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.findAll;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.hasStyle;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.labels;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.onFx;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.urlLogLines;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.waitUntil;
import static com.fm.desktop.nonet.clients.ScheduleEditorNodes.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fm.core.BuildConfigHelper;
import com.fm.core.Period;
import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.nonet.clients.controllers.component.CasesOfTraslationPane;
import com.fm.desktop.nonet.clients.controllers.component.ConfirmScheduleCopyPane;
import com.fm.desktop.nonet.clients.controllers.component.MainStageRootPane;
import com.fm.desktop.nonet.clients.controllers.component.PeriodEditPane;
import com.fm.desktop.nonet.clients.controllers.component.ScheduleCopyDropdownItemPane;
import com.fm.desktop.nonet.clients.controllers.component.ScheduleRepeatPane;
import com.fm.desktop.nonet.clients.controllers.component.ScheduleSettingsPane;
import com.fm.desktop.nonet.clients.controllers.component.SettingsPane;
import com.fm.desktop.nonet.clients.controllers.component.TranslationPane;
import com.fm.lib.Locale.Localization;
import com.fm.lib.app.Provider;
import com.fm.lib.core.ScheduleCacheProvider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.Label;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The schedule editor's jobs behind the licence gate, then the period rules, the
 * day parts / hours transfer and the JSON a save sends. The stand-in serves the sample data with a
 * fourth playlist, a limit of 3 playlists and tomorrow's schedule emptied. Each test opens the
 * editor afresh through the section menu, so the unsaved edits of the one before are gone; the
 * rules run before the save changes what the stand-in serves.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ScheduleEditorTest {

    /**
     * DayOfWeek.getValue runs from 1 for Monday to 7 for Sunday, so subtracting 1 gives the 0 to 6
     * index used as the schedule's day key and as the index into days(). For example, Wednesday
     * gives 3 - 1 = 2.
     */
    private static final int TODAY = LocalDate.now().getDayOfWeek().getValue() - 1;
    /**
     * Wraps Sunday to Monday: (6 + 1) % 7 = 0.
     */
    private static final int TOMORROW = (TODAY + 1) % 7;
    /**
     * Playlist names as the served data carries them; NIGHT is the fourth playlist that setup
     * adds.
     */
    private static final String JAZZ = "Утренний джаз";
    private static final String POP = "Дневной поп";
    private static final String LOUNGE = "Вечерний лаунж";
    private static final String NIGHT = "Ночной эфир";
    /**
     * Row label prefixes in the day-parts view. A row's text is its prefix followed by its
     * playlist names joined with ", ", so an empty period shows only its prefix, as tomorrow's
     * rows do.
     */
    private static final String MORNING = "Утро с 06:00 до 12:00: ";
    private static final String DAY = "День с 12:00 до 18:00: ";
    private static final String EVENING = "Вечер с 18:00 до 00:00: ";
    private static final String NIGHT_PART = "Ночь с 00:00 до 06:00: ";
    /** Today's day parts as the sample schedule has them. */
    private static final List<String> DAY_PARTS = List.of(MORNING + JAZZ, DAY + POP,
            EVENING + LOUNGE + ", " + JAZZ, NIGHT_PART + POP);

    /**
     * One shared mapper reads and writes every JSON file and also builds the expected trees.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @BeforeAll
    static void startAndServeTheData() throws Throwable {
        // Helpers in ScheduleEditorNodes look for nodes under this root, so it must be set before
        // any of them is called.
        ScheduleEditorNodes.root = (MainStageRootPane) ProgramUnderTest.startBehindGate().getIMainStageRootPane();
        Path folder = ProgramUnderTest.serverFolder;
        // Appends a playlist with id 104 and one track to the served playlist array, then writes
        // the array back to the same file.
        ArrayNode playlists = (ArrayNode) MAPPER.readTree(folder.resolve("playlists.json").toFile());
        playlists.addObject().put("id", 104).put("name", NIGHT).put("like_count", 5).putArray("tracks").addObject()
                .put("id", "t1041").put("name", "Тишина").put("artist", "Трио Пример").put("duration_sec", 240)
                .put("file", "tracks/t1011.mp3");
        MAPPER.writeValue(folder.resolve("playlists.json").toFile(), playlists);
        // With four playlists available and a limit of 3, adding a fourth distinct playlist to a
        // day must be refused (test 6).
        Files.writeString(folder.resolve("limit.txt"), "3");
        JsonNode kept = served();
        // putArray replaces tomorrow's existing array with an empty one in the copy, which leaves
        // the served file untouched until the command below succeeds.
        ObjectNode days = ((ObjectNode) kept.get("schedule")).deepCopy();
        days.putArray(String.valueOf(TOMORROW));
        // The view settings are sent unchanged, wrapped under their "view_settings" key.
        ObjectNode settings = MAPPER.createObjectNode().set("view_settings", kept.get("view_settings"));
        // Setup fails unless the command's success field is 1.
        assertEquals(1, Provider.getAppWrapper().getApiClient()
                .changeScheduleCommand(MAPPER.writeValueAsString(days), MAPPER.writeValueAsString(settings)).success);
    }

    // ---------------------------------------------------------------------------------- jobs

    @Test
    @Order(1)
    void menuOpensTheEditorOnTodayWithItsPeriodsPlaylistsAndCount() throws Exception {
        openEditor();
        // Only today is selected when the editor opens.
        assertEquals(List.of(TODAY), onFx(ScheduleEditorNodes::selectedDays));
        waitRows(DAY_PARTS);
        assertEquals(List.of(JAZZ, POP, LOUNGE, NIGHT), onFx(() -> labels(rightPane(), "playlist-name-label-trsp")));
        // The limit reads as three labels: the used count, " из " and the limit. Today's periods
        // use three distinct playlists (jazz, pop, lounge), and limit.txt gives 3.
        assertEquals(List.of("3", " из ", "3"), onFx(() -> labels(left(), "label-playlists-limit-numbers-locsp")));
        // Tomorrow's dot is empty because setup sent an empty array for that day.
        assertTrue(onFx(() -> dotIsEmpty(TOMORROW)) && !onFx(() -> dotIsEmpty(TODAY)), "tomorrow's dot empty, today's filled");
    }

    @Test
    @Order(2)
    void pickingAWeekdayShowsThatDay() throws Exception {
        openEditor();
        // Tomorrow's rows show only their prefixes, because setup emptied the day.
        click(onFx(() -> days().get(TOMORROW)));
        waitRows(List.of(MORNING, DAY, EVENING, NIGHT_PART));
        assertEquals(List.of(TOMORROW), onFx(ScheduleEditorNodes::selectedDays));
        // Going back shows that the view follows the selected day and that today's data is
        // unchanged.
        click(onFx(() -> days().get(TODAY)));
        waitRows(DAY_PARTS);
    }

    @Test
    @Order(3)
    void dayPartsAndHoursSwitch() throws Exception {
        openEditor();
        // The hours view lists periods from midnight, with start and end joined by an en dash, so
        // the night period comes first.
        click(button("Часы"));
        waitRows(List.of("00:00 – 06:00: " + POP, "06:00 – 12:00: " + JAZZ, "12:00 – 18:00: " + POP,
                "18:00 – 00:00: " + LOUNGE + ", " + JAZZ));
        click(button("Время суток"));
        waitRows(DAY_PARTS);
    }

    @Test
    @Order(4)
    void editingAPeriodsTimesMovesItsNeighbourAndARefusedStepChangesNothing() throws Exception {
        openEditor();
        PeriodEditPane edit = openPeriodEdit(0);
        // The step calls move the start (first flag false) or the end (true), down (second flag
        // false) or up (true), by 30 minutes, as the traced times in these tests show.
        step(edit, false, false); // morning may not start before 06:00 (02:00-06:00 is barred)
        step(edit, true, false);
        // Only the second step took effect: the start stays at 06:00 and the end goes from 12:00
        // to 11:30.
        waitTimes(edit, "06:00", "11:30");
        click(textNode(edit, "Сохранить"));
        // The day part's start follows the morning's end, so the 30 minutes pass to the neighbour
        // and no gap is left.
        waitRows(List.of("Утро с 06:00 до 11:30: " + JAZZ, "День с 11:30 до 18:00: " + POP,
                DAY_PARTS.get(2), DAY_PARTS.get(3)));
        assertTrue(onFx(() -> findAll(root, PeriodEditPane.class, p -> true).isEmpty()), "the edit pane closed");
    }

    @Test
    @Order(5)
    void shuffleOnAPeriodWithOnePlaylist() throws Exception {
        openEditor();
        assertEquals("Перемешивание выкл.", onFx(() -> shuffleText(0)));
        PeriodEditPane edit = openPeriodEdit(0);
        // Clicks the off checkbox, then waits for the on style, since the click is handled
        // asynchronously.
        click(onFx(() -> findAll(edit, Pane.class, p -> hasStyle(p, "checkbox-off-pane-period-edit-pane")).get(0)));
        waitUntil("the checkbox on", () -> !findAll(edit, Pane.class,
                p -> hasStyle(p, "checkbox-on-pane-period-edit-pane")).isEmpty(), T);
        click(textNode(edit, "Сохранить"));
        waitUntil("shuffle shown on", () -> "Перемешивание вкл.".equals(shuffleText(0)), T);
        // The change from the period pane's save already shows in the shared schedule cache,
        // before any schedule save.
        assertTrue(todaysDayParts().get(0).isShuffle());

        // The evening has two playlists (lounge and jazz), so its shuffle checkbox carries the
        // disabled style.
        PeriodEditPane evening = openPeriodEdit(2);
        assertFalse(onFx(() -> findAll(evening, Pane.class,
                p -> hasStyle(p, "checkbox-disabled-pane-period-edit-pane")).isEmpty()), "two playlists: shuffle fixed");
        // Cancel leaves the evening as it was.
        click(textNode(evening, "Отменить"));
    }

    @Test
    @Order(6)
    void draggingAPlaylistOntoAPeriodAddsItUnlessThereOrPastTheLimit() throws Exception {
        openEditor();
        // Of these three drops, the first is refused because jazz is already in the morning. The
        // second is refused because night would be a fourth distinct playlist over the limit of 3.
        // Only the third changes the rows.
        drag(source(JAZZ), periodPane(0)); // already in the morning
        drag(source(NIGHT), periodPane(1)); // a fourth playlist, the limit is 3
        drag(source(LOUNGE), periodPane(0));
        waitRows(List.of(MORNING + JAZZ + ", " + LOUNGE, DAY_PARTS.get(1), DAY_PARTS.get(2), DAY_PARTS.get(3)));
        // With two playlists the morning row reports shuffle on, as the evening did in test 5.
        assertEquals("Перемешивание вкл.", onFx(() -> shuffleText(0)));
        // The used count stays 3, because lounge was already counted for the day.
        assertEquals("3", onFx(() -> labels(left(), "label-playlists-limit-numbers-locsp").get(0)));
    }

    @Test
    @Order(7)
    void removingAPlaylistFromAPeriod() throws Exception {
        openEditor();
        removeFromPeriod(2, JAZZ);
        waitRows(List.of(DAY_PARTS.get(0), DAY_PARTS.get(1), EVENING + LOUNGE, DAY_PARTS.get(3)));
        // The edit reaches the cache: the evening keeps only lounge.
        assertEquals(1, todaysDayParts().get(2).getPlaylists().size());
    }

    @Test
    @Order(8)
    void copyingADayOntoOtherDaysAfterTheConfirmation() throws Exception {
        openEditor();
        // The repeat pane opens a list of 7 day items, indexed the same way as TODAY.
        click(onFx(() -> findAll(left(), ScheduleRepeatPane.class, p -> true).get(0)));
        waitUntil("the day list", () -> findAll(root, ScheduleCopyDropdownItemPane.class, p -> true).size() == 7, T);
        List<ScheduleCopyDropdownItemPane> items = onFx(() -> findAll(root, ScheduleCopyDropdownItemPane.class, p -> true));
        // The source day cannot be picked as a target.
        assertTrue(onFx(() -> hasStyle(items.get(TODAY), "root-schedule-copy-dropdown-item-pane-disabled")));
        click(items.get(TOMORROW));
        waitUntil("tomorrow ticked", () -> !findAll(items.get(TOMORROW), Pane.class,
                p -> hasStyle(p, "checkbox-selected-schedule-copy-dropdown-item-pane")).isEmpty(), T);
        // Apply asks for confirmation first; the copy waits for the replace answer.
        click(textNode(root, Localization.getString(StringKeyFm.apply)));
        waitUntil("the confirmation", () -> !findAll(root, ConfirmScheduleCopyPane.class, p -> true).isEmpty(), T);
        // Tomorrow's periods in the cache are still empty while the confirmation is open.
        assertTrue(dayParts(TOMORROW).stream().allMatch(p -> p.getPlaylists().isEmpty()), "nothing copied before the yes");
        click(textNode(onFx(() -> findAll(root, ConfirmScheduleCopyPane.class, p -> true).get(0)),
                Localization.getString(StringKeyFm.zamenit_text)));
        waitUntil("tomorrow's dot filled", () -> !dotIsEmpty(TOMORROW), T);
        // After the copy, tomorrow shows exactly today's rows.
        click(onFx(() -> days().get(TOMORROW)));
        waitRows(DAY_PARTS);
    }

    @Test
    @Order(30)
    void savingADraftKeepsItOnTheServerAndTheEditorShowsIt() throws Exception {
        // Runs after the rules tests, because saving changes what the server serves.
        openEditor();
        removeFromPeriod(2, JAZZ);
        waitRows(List.of(DAY_PARTS.get(0), DAY_PARTS.get(1), EVENING + LOUNGE, DAY_PARTS.get(3)));
        click(button("Сохранить черновик"));
        closeConfirmation("Сохранение расписания");

        JsonNode kept = served().get("draft");
        // Ranges are in seconds of the day (21600 is 06:00, 43200 is 12:00, 64800 is 18:00, 86400
        // is midnight), and the blocks are sorted from midnight. By the rows, 101 is jazz, 102 pop
        // and 103 lounge; the evening block lost jazz (id 101). The trees are compared as trees,
        // so key order and spacing do not matter.
        assertEquals(MAPPER.readTree("[" + block(102, "0;21600", 0) + "," + block(101, "21600;43200", 0) + ","
                + block(102, "43200;64800", 1) + "," + block(103, "64800;86400", 1) + "]"),
                kept.get("schedule").get(String.valueOf(TODAY)));
        // Tomorrow is still an empty array: the copy from test 8 was never saved.
        assertEquals(MAPPER.createArrayNode(), kept.get("schedule").get(String.valueOf(TOMORROW)));
        // Unlike the schedule blocks, view_settings keeps the day parts in display order, starting
        // with the morning.
        assertEquals(MAPPER.readTree("[\"21600;43200\",\"43200;64800\",\"64800;86400\",\"0;21600\"]"),
                kept.get("view_settings").get(String.valueOf(TODAY)).get("ranges"));

        // Reopening reloads from the server and shows the saved draft.
        openEditor();
        waitRows(List.of(DAY_PARTS.get(0), DAY_PARTS.get(1), EVENING + LOUNGE, DAY_PARTS.get(3)));
    }

    @Test
    @Order(31)
    void aDraftStaysOffAirAndAPublishedScheduleGoesOnAirAtTheRefresh() throws Exception {
        openEditor();
        int hour = LocalTime.now().getHour();
        // Picks the row of the day part that is playing now: hours 0 to 5 give the night (row 3),
        // 6 to 11 the morning (0), 12 to 17 the day (1), and the rest the evening (2). For
        // example, 14:00 gives row 1.
        int row = hour < 6 ? 3 : hour < 12 ? 0 : hour < 18 ? 1 : 2;
        // The evening already holds lounge, so pop is added there; every other day part lacks
        // lounge, so lounge is added.
        String added = row == 2 ? POP : LOUNGE;
        drag(source(added), periodPane(row));
        waitUntil("the playlist added now", () -> rows().get(row).contains(added), T);
        click(button("Сохранить черновик"));
        closeConfirmation("Сохранение расписания");
        InformationPopupTest.refreshServerData();
        // Absence cannot be waited for, so a fixed pause gives the refresh time to reach the queue
        // before the check.
        Thread.sleep(1500);
        assertFalse(queueHolds(added), "a draft stays off air");

        click(button("В эфир"));
        closeConfirmation("Публикация расписания");
        // Publishing removes the draft key from the stored schedule.
        assertFalse(served().has("draft"));
        InformationPopupTest.refreshServerData();
        // Once the schedule is published, the refresh puts the added playlist's tracks into the
        // main queue.
        waitUntil("the queue follows the published schedule", () -> queueHolds(added), T);
    }

    @Test
    @Order(32)
    void addPlaylistsHandsTheServicesPageToTheUrlOpener() throws Exception {
        openEditor();
        // The expected page is built from the brand name in lower case.
        String url = "https://account." + BuildConfigHelper.getInstance().getBrandName().toLowerCase()
                + ".ru/?main_tab=services";
        // Only lines logged after the click count.
        long before = urlLogLines().size();
        click(button("Добавить плейлисты"));
        waitUntil("the URL recorded", () -> urlLogLines().size() > before, T);
        List<String> all = urlLogLines();
        assertEquals(url, all.get(all.size() - 1));
    }

    @Test
    @Order(33)
    void sectionMenuLeadsBackToBroadcastOrSettings() throws Exception {
        openEditor();
        CasesOfTraslationPane menu = openMenu();
        // The menu offers exactly two item labels: broadcast and app settings.
        assertEquals(List.of(Localization.getString(StringKeyFm.translation_menu),
                Localization.getString(StringKeyFm.app_settings_name)), onFx(() -> findAll(root, Label.class,
                l -> hasStyle(l, "label-one-item-otp")).stream().map(Label::getText).collect(Collectors.toList())));
        clickMenuItem(menu, Localization.getString(StringKeyFm.translation_menu), TranslationPane.class);

        openEditor();
        clickMenuItem(openMenu(), Localization.getString(StringKeyFm.app_settings_name), SettingsPane.class);
        // From settings, the menu leads back to the schedule screen, which must finish loading
        // before the next test.
        clickMenuItem(openMenu(), Localization.getString(StringKeyFm.schedule), ScheduleSettingsPane.class);
        waitLoaded();
    }

    // ---------------------------------------------------------------------------------- rules

    @Test
    @Order(20)
    void dayPartsKeepOneHourAndTheirBoundaries() throws Exception {
        openEditor();
        PeriodEditPane morning = openPeriodEdit(0);
        // Ten steps take the end from 12:00 to 07:00; the eleventh is refused, so the morning
        // keeps at least one hour.
        for (int i = 0; i < 11; i++) {
            step(morning, true, false); // 12:00 down to 07:00; the eleventh would leave 30 min
        }
        // A refused step gives nothing new to wait for, so barrier() is used here instead of
        // waitTimes before the times are read.
        barrier();
        assertEquals(List.of("06:00", "07:00"), onFx(() -> times(morning)));
        click(textNode(morning, "Отменить"));

        PeriodEditPane night = openPeriodEdit(3);
        // Moving the end from 06:00 to 06:30 is refused.
        step(night, true, true); // night may not end between 06:00 and 09:00
        barrier();
        assertEquals(List.of("00:00", "06:00"), onFx(() -> times(night)));
        click(textNode(night, "Отменить"));

        PeriodEditPane evening = openPeriodEdit(2);
        // Ten steps take the start from 18:00 to 23:00; the eleventh is refused.
        for (int i = 0; i < 11; i++) {
            step(evening, false, true); // 18:00 up to 23:00; evening starts at 23:00 at the latest
        }
        barrier();
        assertEquals(List.of("23:00", "00:00"), onFx(() -> times(evening)));
        click(textNode(evening, "Отменить"));
        // Every edit was cancelled, so today's rows are unchanged.
        waitRows(DAY_PARTS);
    }

    @Test
    @Order(21)
    void hoursPeriodsKeepHalfAnHourAndDoNotRunPastMidnight() throws Exception {
        openEditor();
        click(button("Часы"));
        waitUntil("hours rows", () -> rows().size() == 4 && rows().get(0).startsWith("00:00 – 06:00"), T);

        PeriodEditPane last = openPeriodEdit(3);
        // An end at midnight stepped up would wrap to 00:30, so the step is refused.
        step(last, true, true); // 24:00 up would wrap to 00:30
        barrier();
        assertEquals(List.of("18:00", "00:00"), onFx(() -> times(last)));
        click(textNode(last, "Отменить"));

        PeriodEditPane first = openPeriodEdit(0);
        step(first, false, false); // 00:00 down would wrap to 23:30
        barrier();
        assertEquals(List.of("00:00", "06:00"), onFx(() -> times(first)));
        click(textNode(first, "Отменить"));

        PeriodEditPane morning = openPeriodEdit(1);
        // Eleven steps take the end from 12:00 to 06:30; the twelfth would leave a zero-length
        // period and is refused.
        for (int i = 0; i < 12; i++) {
            step(morning, true, false); // 12:00 down to 06:30; the twelfth would leave nothing
        }
        waitTimes(morning, "06:00", "06:30");
        click(textNode(morning, "Сохранить"));
        // Unlike the day parts in test 4, the hours view does not stretch a neighbour: the freed
        // half hour becomes a new empty period from 06:30 to 12:00.
        waitRows(List.of("00:00 – 06:00: " + POP, "06:00 – 06:30: " + JAZZ, "06:30 – 12:00: ",
                "12:00 – 18:00: " + POP, "18:00 – 00:00: " + LOUNGE + ", " + JAZZ));
    }

    @Test
    @Order(22)
    void dayPartsAndHoursCarryTheirEditsOver() throws Exception {
        openEditor();
        drag(source(LOUNGE), periodPane(0));
        waitRows(List.of(MORNING + JAZZ + ", " + LOUNGE, DAY_PARTS.get(1), DAY_PARTS.get(2), DAY_PARTS.get(3)));
        click(button("Часы"));
        // The playlist added in the day-parts view shows in the matching hours period.
        waitRows(List.of("00:00 – 06:00: " + POP, "06:00 – 12:00: " + JAZZ + ", " + LOUNGE, "12:00 – 18:00: " + POP,
                "18:00 – 00:00: " + LOUNGE + ", " + JAZZ));

        PeriodEditPane morning = openPeriodEdit(1);
        // Two steps move the end from 12:00 to 11:00, which leaves a new empty period from 11:00
        // to 12:00.
        step(morning, true, false);
        step(morning, true, false);
        waitTimes(morning, "06:00", "11:00");
        click(textNode(morning, "Сохранить"));
        waitRows(List.of("00:00 – 06:00: " + POP, "06:00 – 11:00: " + JAZZ + ", " + LOUNGE, "11:00 – 12:00: ",
                "12:00 – 18:00: " + POP, "18:00 – 00:00: " + LOUNGE + ", " + JAZZ));
        // Emptying 12:00 to 18:00 leaves it next to the empty 11:00 to 12:00, and the two show as
        // one empty period from 11:00 to 18:00.
        removeFromPeriod(3, POP);
        waitRows(List.of("00:00 – 06:00: " + POP, "06:00 – 11:00: " + JAZZ + ", " + LOUNGE, "11:00 – 18:00: ",
                "18:00 – 00:00: " + LOUNGE + ", " + JAZZ));
        click(button("Время суток"));
        // The day-parts rows keep their fixed boundaries: the morning shows what covered 06:00 to
        // 11:00, and the day, all empty in the hours view, shows no playlist.
        waitRows(List.of(MORNING + JAZZ + ", " + LOUNGE, DAY, DAY_PARTS.get(2), DAY_PARTS.get(3)));
    }

    private static List<Period> todaysDayParts() {
        return dayParts(TODAY);
    }

    private static List<Period> dayParts(int day) {
        // The cache is indexed by the 0 to 6 day index, like TODAY.
        return ScheduleCacheProvider.getInstance().getScheduleCache().get(day);
    }

    private static boolean queueHolds(String playlist) {
        try {
            // Searches a clone of the main queue for a track whose playlist has the given name;
            // tracks with no playlist are skipped.
            return Provider.getAppWrapper().getQueuesWrapper().getQueuesContainer().cloneTotalMainQueue().getAllTracks()
                    .stream().anyMatch(e -> e.getPlayerTrack().playlist != null && playlist.equals(e.getPlayerTrack().playlist.getName()));
        } catch (Throwable ex) {
            // Wraps any failure in an unchecked exception, so the method can be used inside
            // waitUntil lambdas.
            throw new IllegalStateException(ex);
        }
    }

    /** The schedule the stand-in keeps (it writes it back to its data folder on each change). */
    private static JsonNode served() throws Exception {
        return MAPPER.readTree(ProgramUnderTest.serverFolder.resolve("schedule.json").toFile());
    }

    /**
     * Builds one schedule block with a single playlist id; for example, block(102, "0;21600", 0)
     * gives pop from midnight to 06:00, not shuffled.
     */
    private static String block(int id, String range, int shuffled) {
        return "{\"ids\":[" + id + "],\"range\":\"" + range + "\",\"shuffled\":" + shuffled + ",\"type\":\"playlist\"}";
    }
}
