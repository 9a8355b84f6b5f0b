/*
 * Drives the schedule editor in the running program through its scene nodes. Every lookup starts
 * from the static root, which a test must assign before any helper runs, and T is the timeout for
 * every wait. Navigation helpers open the editor through the section menu and wait until it has
 * loaded. Accessors turn the rows, day buttons and edit-pane times into strings or indexes for
 * assertions. The period edit helpers click arrows and then use barrier() to let queued visual
 * updates finish, and drag() moves a real pointer through a Robot.
 */
package com.fm.desktop.nonet.clients;

import static com.fm.desktop.nonet.clients.MainScreenNodes.clickItem;
import static com.fm.desktop.nonet.clients.MainScreenNodes.openSectionMenu;
import static com.fm.desktop.nonet.clients.MainScreenNodes.shown;
import static com.fm.desktop.nonet.clients.MainScreenNodes.textNode;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.click;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.findAll;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.hasStyle;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.labels;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.onFx;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.StringKeyFm;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.desktop.common.controllers.component.CommonPreloaderPane;
import com.fm.desktop.nonet.clients.controllers.component.CasesOfTraslationPane;
import com.fm.desktop.nonet.clients.controllers.component.ConfirmSchedulePublishPane;
import com.fm.desktop.nonet.clients.controllers.component.LeftOfCenterSchedulePane;
import com.fm.desktop.nonet.clients.controllers.component.MainStageRootPane;
import com.fm.desktop.nonet.clients.controllers.component.OneDayOfWeekButtonPane;
import com.fm.desktop.nonet.clients.controllers.component.OneItemCasesOfTraslationPane;
import com.fm.desktop.nonet.clients.controllers.component.OnePlaylistInSchedulePane;
import com.fm.desktop.nonet.clients.controllers.component.PeriodEditPane;
import com.fm.desktop.nonet.clients.controllers.component.PeriodPane;
import com.fm.desktop.nonet.clients.controllers.component.PlaylistInSchedulePane;
import com.fm.desktop.nonet.clients.controllers.component.RightOfCenterSchedulePane;
import com.fm.desktop.nonet.clients.controllers.component.ScheduleSettingsPane;
import com.fm.desktop.nonet.clients.controllers.component.TranslationPane;
import com.fm.lib.Locale.Localization;
import com.fm.lib.app.Provider;
import com.fm.libcore4all.core.RunnableAsSafe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.robot.Robot;
import javafx.scene.shape.Circle;

/**
 * Finds and works the schedule editor's nodes as they stand in the running program's scene (only
 * attached nodes are found): the section menu, the period rows, the period edit pane, and a mouse
 * drag through the window system. Methods without a wait or a click run on the JavaFX thread.
 */
final class ScheduleEditorNodes {

    /**
     * A timeout in milliseconds (20 s), passed to every waitUntil and to barrier's await.
     */
    static final long T = 20_000;
    /**
     * Labels with this style are kept out of the row times and are read by shuffleText instead.
     */
    static final String SHUFFLE_STYLE = "label-shuffle-locsp";
    /**
     * Null until a test assigns it; every lookup here starts from it.
     */
    static MainStageRootPane root;

    private ScheduleEditorNodes() {
    }

    // ---------------------------------------------------------------------------------- navigation

    /** Leaves the editor for the broadcast section when it is open, then opens it through the section menu. */
    static void openEditor() throws Exception {
        // When the editor is already shown, the helper first switches to the broadcast section, so
        // the click below always changes section and a fresh load can be waited for.
        if (onFx(() -> shown(root, ScheduleSettingsPane.class, p -> true) != null)) {
            clickMenuItem(openMenu(), Localization.getString(StringKeyFm.translation_menu), TranslationPane.class);
        }
        clickMenuItem(openMenu(), Localization.getString(StringKeyFm.schedule), ScheduleSettingsPane.class);
        waitLoaded();
    }

    /** Opens the section menu of the shown section. */
    static CasesOfTraslationPane openMenu() throws Exception {
        return openSectionMenu(root, root);
    }

    /** Clicks the menu's item and waits until its section shows and the menu is gone. */
    static void clickMenuItem(CasesOfTraslationPane menu, String text, Class<? extends Node> section) throws Exception {
        clickItem(menu, OneItemCasesOfTraslationPane.class, text);
        // Waits until the target section shows, the menu items are gone and no preloader remains.
        // Unless the editor itself is the target, it also waits until the editor has gone.
        waitUntil(section.getSimpleName() + " shown, the menu closed", () -> shown(root, section, p -> true) != null
                && shown(root, OneItemCasesOfTraslationPane.class, p -> true) == null
                && findAll(root, CommonPreloaderPane.class, p -> true).isEmpty()
                && (section == ScheduleSettingsPane.class || shown(root, ScheduleSettingsPane.class, p -> true) == null), T);
    }

    static void waitLoaded() throws Exception {
        // Fixed counts: exactly 4 playlist names in the right pane and at least 4 period rows,
        // with no preloader left.
        waitUntil("the editor loaded", () -> findAll(root, CommonPreloaderPane.class, p -> true).isEmpty()
                && labels(rightPane(), "playlist-name-label-trsp").size() == 4 && rows().size() >= 4, T);
    }

    // ---------------------------------------------------------------------------------- editor parts

    static LeftOfCenterSchedulePane left() {
        return shown(root, LeftOfCenterSchedulePane.class, p -> true);
    }

    static RightOfCenterSchedulePane rightPane() {
        return shown(root, RightOfCenterSchedulePane.class, p -> true);
    }

    static List<OneDayOfWeekButtonPane> days() {
        return findAll(left(), OneDayOfWeekButtonPane.class, p -> true);
    }

    /**
     * Checks the day buttons at indexes 0 to 6 in tree order, so at least seven must exist. The
     * tree is walked again on each iteration.
     */
    static List<Integer> selectedDays() {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            if (hasStyle(days().get(i), "root-pane-selected-odowbp")) {
                result.add(i);
            }
        }
        return result;
    }

    static boolean dotIsEmpty(int day) {
        // Looks only at the first Circle under the day button.
        return hasStyle(findAll(days().get(day), Circle.class, c -> true).get(0), "circle-empty-odowbp");
    }

    /** Each period row as "its time labels: its playlist names". */
    static List<String> rows() {
        List<String> result = new ArrayList<>();
        // An empty list while the left pane is not shown, so waitRows keeps polling instead of
        // failing.
        if (left() == null) {
            return result;
        }
        for (HBox row : findAll(left(), HBox.class, h -> hasStyle(h, "hbox-cont-locsp"))) {
            // The row's first child holds the time labels, joined with spaces. Example: times
            // 08:00 and 10:00 with playlists A and B give "08:00 10:00: A, B".
            String times = findAll((Parent) row.getChildren().get(0), Label.class, l -> !hasStyle(l, SHUFFLE_STYLE))
                    .stream().map(Label::getText).collect(Collectors.joining(" "));
            result.add(times + ": " + String.join(", ", labels(row, "playlist-name-label-pisp")));
        }
        return result;
    }

    static void waitRows(List<String> expected) throws Exception {
        try {
            waitUntil("rows " + expected, () -> rows().equals(expected), T);
        } catch (AssertionError ex) {
            // On timeout, the rows are read once more and compared with assertEquals, so the
            // failure shows the expected and actual lists instead of just the timeout message.
            assertEquals(expected, onFx(ScheduleEditorNodes::rows));
        }
    }

    static String shuffleText(int row) {
        // The row index counts all shuffle labels under the left pane in tree order.
        return labels(left(), SHUFFLE_STYLE).get(row);
    }

    static PeriodPane periodPane(int row) throws Exception {
        // Fewer rows than the index gives an IndexOutOfBoundsException, which onFx rethrows
        // wrapped in an ExecutionException.
        return onFx(() -> findAll(left(), PeriodPane.class, p -> true).get(row));
    }

    static OnePlaylistInSchedulePane source(String name) throws Exception {
        // Returns the first playlist in the right pane whose name labels include the name.
        return onFx(() -> findAll(rightPane(), OnePlaylistInSchedulePane.class,
                p -> labels(p, "playlist-name-label-trsp").contains(name)).get(0));
    }

    /** Clicks the delete icon of the playlist in the period row. */
    static void removeFromPeriod(int row, String name) throws Exception {
        // Finds the playlist only within that row's PeriodPane, so a playlist of the same name in
        // another row is not touched.
        PlaylistInSchedulePane playlist = onFx(() -> findAll(findAll(left(), PeriodPane.class, p -> true).get(row),
                PlaylistInSchedulePane.class,
                p -> labels(p, "playlist-name-label-pisp").contains(name)).get(0));
        click(onFx(() -> findAll(playlist, Pane.class, p -> hasStyle(p, "delete-playlist-icon-pane-pisp")).get(0)));
    }

    static Node button(String text) throws Exception {
        return textNode(onFx(() -> shown(root, ScheduleSettingsPane.class, p -> true)), text);
    }

    static void closeConfirmation(String head) throws Exception {
        waitUntil("the popup " + head, () -> !findAll(root, ConfirmSchedulePublishPane.class,
                p -> labels(p, "head-label-confirm-schedule-publish-pane").contains(head)).isEmpty(), T);
        // Once the popup with this head shows, the helper clicks the node in the first popup whose
        // text is the wrap_volume_text string.
        click(textNode(onFx(() -> findAll(root, ConfirmSchedulePublishPane.class, p -> true).get(0)),
                Localization.getString(StringKeyFm.wrap_volume_text)));
        waitUntil("the popup closed", () -> findAll(root, ConfirmSchedulePublishPane.class, p -> true).isEmpty(), T);
    }

    // ---------------------------------------------------------------------------------- period edit pane

    /** Clicks the pen of the period row and waits for its edit pane. */
    static PeriodEditPane openPeriodEdit(int row) throws Exception {
        // Waiting first for any earlier edit pane to close makes the wait and get(0) below pick
        // the pane that this click opens.
        waitUntil("no period edit pane", () -> findAll(root, PeriodEditPane.class, p -> true).isEmpty(), T);
        // The row index counts the HBoxes that carry either style, in tree order.
        click(onFx(() -> findAll(left(), HBox.class, h -> hasStyle(h, "hbox-with-period-label-and-icon-locsp")
                || hasStyle(h, "hbox-with-from-label-and-icon-locsp")).get(row)));
        waitUntil("the period edit pane", () -> !findAll(root, PeriodEditPane.class, p -> true).isEmpty(), T);
        return onFx(() -> findAll(root, PeriodEditPane.class, p -> true).get(0));
    }

    /** Clicks the up or down arrow of the start (to = false) or the end (to = true). */
    static void step(PeriodEditPane edit, boolean to, boolean up) throws Exception {
        click(onFx(() -> {
            // Box 0 holds the start and box 1 the end; the last child is taken as the up arrow and
            // the first as the down arrow.
            HBox box = findAll(edit, HBox.class, h -> hasStyle(h, "hbox-with-hours-period-edit-pane")).get(to ? 1 : 0);
            return box.getChildren().get(up ? box.getChildren().size() - 1 : 0);
        }));
    }

    static List<String> times(PeriodEditPane edit) {
        return labels(edit, "hours-label-period-edit-pane");
    }

    static void waitTimes(PeriodEditPane edit, String from, String to) throws Exception {
        waitUntil("times " + from + "-" + to, () -> times(edit).equals(List.of(from, to)), T);
        // After the times match, the barrier lets already-queued updates run, and the times are
        // asserted again, so a later queued change that alters them still fails the test.
        barrier();
        assertEquals(List.of(from, to), onFx(() -> times(edit)));
    }

    /** Waits until the visual updater has run every event posted before. */
    static void barrier() throws Exception {
        // Posts an event whose only work is to count down. This relies on the updater running
        // events in the order they were posted, and it fails if the event has not run within T.
        CountDownLatch done = new CountDownLatch(1);
        Provider.getAppWrapper().getVisualUpdaterProvider().addEvent(new VisualUpdaterEvent(
                VisualUpdaterEventType.periodEditPane_createToHoursClickProcAsSafe,
                new RunnableAsSafe(Provider.getAppLogger(), done::countDown)));
        assertTrue(done.await(T, TimeUnit.MILLISECONDS));
    }

    // ---------------------------------------------------------------------------------- mouse, server

    /** Drags with the mouse (through the window system) from the middle of one node to the middle of the other. */
    static void drag(Node from, Node to) throws Exception {
        // Both centres are read once, before the pointer moves, so the path does not follow nodes
        // that shift during the drag.
        Point2D a = onFx(() -> centre(from));
        Point2D b = onFx(() -> centre(to));
        Robot robot = onFx(Robot::new);
        onFx(() -> {
            robot.mouseMove(a);
            robot.mousePress(MouseButton.PRIMARY);
            return null;
        });
        // Twenty steps, 40 ms apart (about 0.8 s), so the program sees a run of moves rather than
        // one jump. Example: from (100,100) to (300,100), step 1 is at (110,100), step 10 at
        // (200,100) and step 20 at the target.
        for (int i = 1; i <= 20; i++) {
            Point2D at = a.add(b.subtract(a).multiply(i / 20.0));
            onFx(() -> {
                robot.mouseMove(at);
                return null;
            });
            Thread.sleep(40);
        }
        onFx(() -> {
            robot.mouseRelease(MouseButton.PRIMARY);
            return null;
        });
        // A fixed 500 ms after release gives the drop time to be handled; callers still wait for
        // its result.
        Thread.sleep(500);
    }

    static Point2D centre(Node node) {
        // Must run on the JavaFX thread with the node in a showing window; otherwise localToScreen
        // returns null.
        Bounds bounds = node.localToScreen(node.getBoundsInLocal());
        return new Point2D(bounds.getCenterX(), bounds.getCenterY());
    }
}
