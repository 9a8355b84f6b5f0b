/*
 * Follows one main window and its widget through the window-mode popup: bottom bar, full view,
 * iconify to dock or tray, the widget, the Ctrl+Shift+E and ESC keys, header drags, and system
 * close. main, root and mainStage are set once in startBehindGate and shared by the ordered tests.
 * Modes are chosen by clicking popup items by their localized text, and the widget stage is
 * tracked through the design provider: waitForWidget waits for one to exist and waitForNoWidget
 * for none.
 */
package com.fm.desktop.nonet.clients;

import static com.fm.desktop.nonet.clients.MainScreenNodes.TIMEOUT_MS;
import static com.fm.desktop.nonet.clients.MainScreenNodes.clickItem;
import static com.fm.desktop.nonet.clients.MainScreenNodes.itemTexts;
import static com.fm.desktop.nonet.clients.MainScreenNodes.openWindowModePopup;
import static com.fm.desktop.nonet.clients.MainScreenNodes.shown;
import static com.fm.desktop.nonet.clients.MainScreenNodes.waitForShown;
import static com.fm.desktop.nonet.clients.MainScreenNodes.waitForWidget;
import static com.fm.desktop.nonet.clients.MainScreenNodes.windowModeButton;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.click;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.dragBy;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.hasStyle;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.labels;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.onFx;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.pressKey;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.common.controllers.component.CircleButton;
import com.fm.desktop.nonet.clients.controllers.component.CasesOfCollapsePane;
import com.fm.desktop.nonet.clients.controllers.component.CenterPaneOfManageExpandedPane2024;
import com.fm.desktop.nonet.clients.controllers.component.CollapsedOverViewPane2024;
import com.fm.desktop.nonet.clients.controllers.component.ExpandedOverViewPane2024;
import com.fm.desktop.nonet.clients.controllers.component.HeaderForManageExpandedPane2024;
import com.fm.desktop.nonet.clients.controllers.component.LimitedFuncStageRootPane;
import com.fm.desktop.nonet.clients.controllers.component.LimitedPlayingInfoHeaderPane;
import com.fm.desktop.nonet.clients.controllers.component.MainStageRootPane;
import com.fm.desktop.nonet.clients.controllers.component.RightOfCenterPane2024;
import com.fm.desktop.nonet.clients.controllers.stages.LimitedFuncStage;
import com.fm.desktop.nonet.clients.core.enums.SwitchWindowSource;
import com.fm.desktop.nonet.clients.providers.NoNetClientsDesignProvider;
import com.fm.lib.Locale.Localization;
import com.fm.lib.app.Provider;
import com.fm.lib.player.CustomPlayer;
import com.fm.libcore4all.utils.OSValidator;

import java.util.List;

import javafx.event.Event;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The window modes and the widget, from behind the licence gate.
 * The methods follow one user through the modes in order; each starts from the state the one
 * before it leaves.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WindowModesTest {

    /**
     * Item texts come from Localization, so the expected lists match whatever the program shows.
     */
    private static final String FULL = Localization.getString(StringKeyFm.to_full_screen);
    private static final String BOTTOM = Localization.getString(StringKeyFm.to_collapsed_pane);
    private static final String WIDGET = Localization.getString(StringKeyFm.to_widget);
    /**
     * The last item is "to tray" on Windows and "to dock panel" on other systems.
     */
    private static final String LAST = Localization.getString(
            OSValidator.getInstance().isWindows() ? StringKeyFm.to_tray : StringKeyFm.to_dock_panel);
    /**
     * Style classes used to find the widget header's close box, which opens the popup, and the
     * information button.
     */
    private static final String CLOSE_BOX_STYLE = "hbox-cont2-lpihp";
    private static final String INFO_STYLE = "circle-button-info-2-button";

    private static MainWrapper main;
    private static MainStageRootPane root;
    private static Stage mainStage;

    @BeforeAll
    static void startBehindGate() throws Throwable {
        main = ProgramUnderTest.startBehindGate();
        root = (MainStageRootPane) main.getIMainStageRootPane();
        // A Stage, so the tests can read its position and its iconified and showing states.
        mainStage = (Stage) main.getIMainStage();
    }

    @Test
    @Order(1)
    void popupOffersItemsByItsSource() throws Throwable {
        SwitchWindowSource source = SwitchWindowSource.MAIN_STAGE_MANAGE_EXPANDED_PANE;
        // With both flags true there are four items; with both false BOTTOM is left out; the
        // schedule-pane source offers only LAST.
        assertEquals(List.of(FULL, BOTTOM, WIDGET, LAST), itemTexts(CasesOfCollapsePane.createInstance(true, true, source)));
        assertEquals(List.of(FULL, WIDGET, LAST), itemTexts(CasesOfCollapsePane.createInstance(false, false, source)));
        assertEquals(List.of(LAST), itemTexts(CasesOfCollapsePane.createInstance(true, true, SwitchWindowSource.MAIN_STAGE_SCHEDULE_PANE)));
    }

    @Test
    @Order(2)
    void windowModeButtonOpensThePopupAndEscClosesIt() throws Exception {
        CasesOfCollapsePane popup = openWindowModePopup(root, windowModeButton(header()));
        assertEquals(List.of(FULL, BOTTOM, WIDGET, LAST), itemTexts(popup));

        // With the flag false the key is sent without the modifiers used for Ctrl+Shift+E in the
        // eighth test.
        pressKey(root, KeyCode.ESCAPE, false);
        waitUntil("ESC closes the popup", () -> shown(root, CasesOfCollapsePane.class, p -> true) == null, TIMEOUT_MS);
    }

    @Test
    @Order(3)
    void bottomPaneShowsTheBarOfTheCollapsedView() throws Exception {
        clickItem(openWindowModePopup(root, windowModeButton(header())), BOTTOM);

        // Checks that the bar replaced the full view and that the popup closed.
        waitUntil("the bottom bar instead of the full view", () -> shown(root, CollapsedOverViewPane2024.class, p -> true) != null
                && shown(root, ExpandedOverViewPane2024.class, p -> true) == null
                && shown(root, CasesOfCollapsePane.class, p -> true) == null, TIMEOUT_MS);
    }

    @Test
    @Order(4)
    void fullScreenFromTheBottomBarBringsTheFullViewBack() throws Exception {
        CollapsedOverViewPane2024 bar = waitForShown(root, CollapsedOverViewPane2024.class, p -> true);
        // The popup is opened from the bar's own mode button and still offers all four items.
        CasesOfCollapsePane popup = openWindowModePopup(root, windowModeButton(bar));
        assertEquals(List.of(FULL, BOTTOM, WIDGET, LAST), itemTexts(popup));
        Thread.sleep(1500); // the bottom bar's own repaint, 1.5 s after it opened, is over
        clickItem(popup, FULL);

        waitUntil("the full view instead of the bottom bar", () -> shown(root, ExpandedOverViewPane2024.class, p -> true) != null
                && shown(root, CollapsedOverViewPane2024.class, p -> true) == null, TIMEOUT_MS);
        // Switching back to the full view must fill the screen again.
        assertMainWindowFillsTheScreenWithTheRightHalfAtItsWidth();
    }

    @Test
    @Order(5)
    void draggingTheHeaderMovesTheMainWindow() throws Exception {
        assertWindowFollowsDrag(mainStage, header());
    }

    @Test
    @Order(6)
    void dockIconifiesTheMainWindow() throws Exception {
        // LAST iconifies the main window.
        clickItem(openWindowModePopup(root, windowModeButton(header())), LAST);

        waitUntil("the main window iconified", mainStage::isIconified, TIMEOUT_MS);
        // Restoring it is the window system's part (the dock); the next steps work on it as it is.
    }

    @Test
    @Order(7)
    void widgetIsASmallWindowAtTheBottomRightAndTheMainWindowHides() throws Exception {
        clickItem(openWindowModePopup(root, windowModeButton(header())), WIDGET);

        // Choosing WIDGET creates the widget stage and hides the main window.
        LimitedFuncStage widget = waitForWidget();
        waitUntil("the main window hidden", () -> !mainStage.isShowing(), TIMEOUT_MS);
        onFx(() -> {
            Rectangle2D screen = Screen.getPrimary().getVisualBounds();
            // Right and bottom edges sit 20 px inside the visual bounds, within 1 px; for a visual
            // maxX of 1920 the right edge is at 1900.
            assertEquals(screen.getMaxX() - 20, widget.getX() + widget.getWidth(), 1.0);
            assertEquals(screen.getMaxY() - 20, widget.getY() + widget.getHeight(), 1.0);
            assertEquals(LimitedFuncStageRootPane.PREF_SIZE.getX(), widget.getWidth(), 1.0);
            return null;
        });
        // Waits for a current track as well as the label, because both can be missing at first;
        // the label must then show that track's name.
        waitUntil("the playing track's name in the widget", () -> {
            CustomPlayer player = Provider.getAppWrapper().getPlayer();
            Label name = shown(widget.getLimitedFuncStageRootPane(), Label.class, l -> hasStyle(l, "track-name-label-lpibp"));
            return player.getCurrentTrack() != null && name != null
                    && name.getText().equals(player.getCurrentTrack().getPlayerTrack().getTrack().name);
        }, TIMEOUT_MS);
    }

    @Test
    @Order(8)
    void ctrlShiftETogglesFullScreenAndEscClosesThePopupInTheWidget() throws Exception {
        LimitedFuncStage widget = waitForWidget();
        Parent widgetRoot = widget.getLimitedFuncStageRootPane();
        // The same shortcut sent twice must turn full screen on and then off.
        pressKey(widgetRoot, KeyCode.E, true);
        waitUntil("the widget in full screen", widget::isFullScreen, TIMEOUT_MS);
        pressKey(widgetRoot, KeyCode.E, true);
        waitUntil("the widget out of full screen", () -> !widget.isFullScreen(), TIMEOUT_MS);

        openWidgetPopup(widget);
        pressKey(widgetRoot, KeyCode.ESCAPE, false);
        waitUntil("ESC closes the widget's popup", () -> shown(widgetRoot, CasesOfCollapsePane.class, p -> true) == null, TIMEOUT_MS);
    }

    @Test
    @Order(9)
    void draggingTheWidgetHeaderMovesTheWidget() throws Exception {
        LimitedFuncStage widget = waitForWidget();
        // The widget is moved by its LimitedPlayingInfoHeaderPane rather than by the main header.
        assertWindowFollowsDrag(widget, waitForShown(widget.getLimitedFuncStageRootPane(), LimitedPlayingInfoHeaderPane.class, p -> true));
    }

    @Test
    @Order(10)
    void closeBoxOpensThePopupAndDockIconifiesTheWidget() throws Exception {
        LimitedFuncStage widget = waitForWidget();
        CasesOfCollapsePane popup = openWidgetPopup(widget);
        assertEquals(List.of(FULL, BOTTOM, WIDGET, LAST), itemTexts(popup));
        // LAST now iconifies the widget rather than the main window.
        clickItem(popup, LAST);

        waitUntil("the widget iconified", widget::isIconified, TIMEOUT_MS);
    }

    @Test
    @Order(11)
    void bottomPaneFromTheWidgetShowsTheMainWindowWithTheBar() throws Exception {
        // BOTTOM from the widget closes the widget and shows the main window with the bar.
        clickItem(openWidgetPopup(waitForWidget()), BOTTOM);

        waitForNoWidget();
        waitUntil("the main window with the bottom bar", () -> mainStage.isShowing()
                && shown(root, CollapsedOverViewPane2024.class, p -> true) != null, TIMEOUT_MS);
    }

    @Test
    @Order(12)
    void fullScreenFromTheWidgetShowsTheMainWindowOverTheWholeScreen() throws Exception {
        CollapsedOverViewPane2024 bar = waitForShown(root, CollapsedOverViewPane2024.class, p -> true);
        clickItem(openWindowModePopup(root, windowModeButton(bar)), WIDGET);
        LimitedFuncStage widget = waitForWidget();
        // The server now offers a newer version; the alert comes while the main window is hidden.
        InformationPopupTest.offerOnServer("1.1.0", "updates/player-1.1.0.zip");
        clickItem(openWidgetPopup(widget), FULL);

        waitForNoWidget();
        waitUntil("the main window with the full view", () -> mainStage.isShowing()
                && shown(root, ExpandedOverViewPane2024.class, p -> true) != null, TIMEOUT_MS);
        assertMainWindowFillsTheScreenWithTheRightHalfAtItsWidth();

        // The expected list is taken from the app's alerts at this moment, in their order.
        List<String> alerts = Provider.getAppWrapper().getAlerts().getAlerts().stream().map(alert -> alert.text).toList();
        // The info button has either the base style or the "-with-alerts" variant, so both are
        // accepted.
        click(waitForShown(header(), CircleButton.class, b -> hasStyle(b, INFO_STYLE) || hasStyle(b, INFO_STYLE + "-with-alerts")));
        waitUntil("the alert list of the information popup as the alerts are now",
                () -> labels(root, "alert-text-alert-pane2024", l -> l.getScene() != null).equals(alerts), TIMEOUT_MS);
    }

    @Test
    @Order(13)
    void systemCloseHidesTheWidget() throws Exception {
        // The twelfth test left the full view, so the header's button is used here.
        clickItem(openWindowModePopup(root, windowModeButton(header())), WIDGET);
        LimitedFuncStage widget = waitForWidget();

        onFx(() -> {
            // Fired on the FX thread, as the window system's close button would be; the widget
            // must hide.
            Event.fireEvent(widget, new WindowEvent(widget, WindowEvent.WINDOW_CLOSE_REQUEST));
            return null;
        });
        waitUntil("the widget hidden", () -> !widget.isShowing(), TIMEOUT_MS);
    }

    //- helpers -

    /**
     * The main window has its screen's bounds, and the right half of the full view the width
     * CenterPaneOfManageExpandedPane2024 gives it for that size (half of the centre, at least its
     * minimum).
     */
    private static void assertMainWindowFillsTheScreenWithTheRightHalfAtItsWidth() throws Exception {
        // Uses the screen's full bounds, not the visual bounds used for the widget, and requires
        // exact equality.
        assertEquals(onFx(() -> Screen.getPrimary().getBounds()),
                onFx(() -> new Rectangle2D(mainStage.getX(), mainStage.getY(), mainStage.getWidth(), mainStage.getHeight())));
        CenterPaneOfManageExpandedPane2024 centre = waitForShown(root, CenterPaneOfManageExpandedPane2024.class, p -> true);
        RightOfCenterPane2024 right = waitForShown(centre, RightOfCenterPane2024.class, p -> true);
        // For a centre of 1600 and a minimum of 700 the right half must be 800; for a centre of
        // 1200 it must be 700, within 1 px.
        waitUntil("the right half at half the centre's width", () ->
                Math.abs(right.getWidth() - Math.max(right.getMinWidth(), centre.getWidth() / 2)) < 1, TIMEOUT_MS);
    }

    private static HeaderForManageExpandedPane2024 header() throws Exception {
        return waitForShown(root, HeaderForManageExpandedPane2024.class, p -> true);
    }

    private static NoNetClientsDesignProvider designProvider() {
        // The cast gives access to getLimitedFuncStage, which waitForNoWidget polls.
        return (NoNetClientsDesignProvider) main.getINoNetClientsDesignProvider();
    }

    private static void waitForNoWidget() throws Exception {
        // Polls every 100 ms until the provider has no widget, and throws AssertionError once
        // TIMEOUT_MS has passed.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (designProvider().getLimitedFuncStage() != null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the widget to close");
            }
            Thread.sleep(100);
        }
    }

    private static CasesOfCollapsePane openWidgetPopup(LimitedFuncStage widget) throws Exception {
        Parent widgetRoot = widget.getLimitedFuncStageRootPane();
        // The close box is found by its style in the widget's root, and the popup opens from it.
        Node closeBox = waitForShown(widgetRoot, Node.class, n -> hasStyle(n, CLOSE_BOX_STYLE));
        return openWindowModePopup(widgetRoot, closeBox);
    }

    /**
     * Presses the primary button on the handle, drags it by (-60, -40) and releases; the window
     * must have moved by the same amount.
     */
    private static void assertWindowFollowsDrag(Stage stage, Node handle) throws Exception {
        // The position is read on the FX thread into an array so the lambda can use it. For a
        // start at (300, 200) the window must end at (240, 160).
        double[] before = onFx(() -> new double[] {stage.getX(), stage.getY()});
        dragBy(handle, -60, -40);
        waitUntil("the window moved with the drag", () -> Math.abs(stage.getX() - (before[0] - 60)) < 1
                && Math.abs(stage.getY() - (before[1] - 40)) < 1, TIMEOUT_MS);
    }
}
