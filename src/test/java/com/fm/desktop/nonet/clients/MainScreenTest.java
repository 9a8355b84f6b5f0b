/*
 * UI tests of the main screen reached after the licence gate. ProgramUnderTest.startBehindGate
 * runs once for the class, and every test shares its root pane, so all tests act on one running
 * program and on whatever state the earlier ones left. The first test compares the header and the
 * now-playing label with the server data and the player. The second walks the section menu from
 * the broadcast pane to the settings and back. The third counts clicks on the logo by reading what
 * the program writes to standard error.
 */
package com.fm.desktop.nonet.clients;

import static com.fm.desktop.nonet.clients.MainScreenNodes.TIMEOUT_MS;
import static com.fm.desktop.nonet.clients.MainScreenNodes.clickItem;
import static com.fm.desktop.nonet.clients.MainScreenNodes.itemTexts;
import static com.fm.desktop.nonet.clients.MainScreenNodes.openSectionMenu;
import static com.fm.desktop.nonet.clients.MainScreenNodes.shown;
import static com.fm.desktop.nonet.clients.MainScreenNodes.waitForShown;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.click;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.findAll;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.hasStyle;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.onFx;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.common.controllers.component.CircleButton;
import com.fm.desktop.common.controllers.component.ResizableBackImage;
import com.fm.desktop.nonet.clients.controllers.component.BackPlayNextButtonsPane2024;
import com.fm.desktop.nonet.clients.controllers.component.CasesOfTraslationPane;
import com.fm.desktop.nonet.clients.controllers.component.ColorSliderPane2024;
import com.fm.desktop.nonet.clients.controllers.component.HeaderForManageExpandedPane2024;
import com.fm.desktop.nonet.clients.controllers.component.LogoFmFtPhonesFlowPane;
import com.fm.desktop.nonet.clients.controllers.component.MainStageRootPane;
import com.fm.desktop.nonet.clients.controllers.component.OneItemCasesOfTraslationPane;
import com.fm.desktop.nonet.clients.controllers.component.RightOfCenterPane2024;
import com.fm.desktop.nonet.clients.controllers.component.SettingsPane;
import com.fm.desktop.nonet.clients.controllers.component.ShowSoundPaneButton;
import com.fm.desktop.nonet.clients.controllers.component.TranslationPane;
import com.fm.lib.Locale.Localization;
import com.fm.lib.app.Provider;
import com.fm.lib.player.CustomPlayer;

import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The main screen behind the licence gate, the section menu of its right part and the logo's debug
 * gesture.
 */
class MainScreenTest {

    /**
     * The text that the third logo click makes the program write to standard error; finding it in
     * the captured copy is the test's only signal.
     */
    private static final String PLAYERS_DEBUG_INFO = "SP video players:";

    /**
     * Set once in startBehindGate and read by every test, so it holds the main stage root pane of
     * the single program run.
     */
    private static MainStageRootPane root;

    @BeforeAll
    static void startBehindGate() throws Throwable {
        root = (MainStageRootPane) ProgramUnderTest.startBehindGate().getIMainStageRootPane();
    }

    @Test
    void mainScreenShowsHeaderNowPlayingAndBroadcast() throws Exception {
        // The expected place name is read from place.json in the server folder, the same data the
        // program loads.
        String pointName = new ObjectMapper().readTree(ProgramUnderTest.serverFolder.resolve("place.json").toFile())
                .get("point_name").asText();
        HeaderForManageExpandedPane2024 header = waitForShown(root, HeaderForManageExpandedPane2024.class, p -> true);
        // Polled because the header may fill in after it is shown; the comparison can start before
        // the label exists.
        waitUntil("the place's name in the header", () -> labelText(header, "point-name-label-nfap").equals(pointName), TIMEOUT_MS);
        // All these checks run inside one onFx call, so they see the scene graph at a single
        // moment; the lambda returns null only to give the call a result.
        onFx(() -> {
            assertTrue(shown(header, LogoFmFtPhonesFlowPane.class, p -> true) != null);
            // Exactly four circle buttons must be shown in the header; hidden ones don't count.
            assertEquals(4, findAll(header, CircleButton.class, MainScreenNodes::isShown).size());
            assertTrue(shown(root, BackPlayNextButtonsPane2024.class, p -> true) != null);
            assertTrue(shown(root, ColorSliderPane2024.class, p -> true) != null);
            assertTrue(shown(root, ShowSoundPaneButton.class, p -> true) != null);
            // The broadcast pane must be a direct child of RightOfCenterPane2024, not placed
            // elsewhere in the tree.
            assertTrue(shown(root, TranslationPane.class, p -> p.getParent() instanceof RightOfCenterPane2024) != null);
            ResizableBackImage back = shown(root, ResizableBackImage.class, p -> true);
            assertTrue(back.getImage().getUrl().endsWith("app/assets/images/bg_image_shutterstoct_official.jpg"));
            return null;
        });
        // Polled because the player may not have a current track yet; the name is compared only
        // once getCurrentTrack is not null.
        waitUntil("the playing track's name under 'now playing'", () -> {
            CustomPlayer player = Provider.getAppWrapper().getPlayer();
            return player.getCurrentTrack() != null && labelText(root, "track-name-label-cptp2024")
                    .equals(player.getCurrentTrack().getPlayerTrack().getTrack().name);
        }, TIMEOUT_MS);
    }

    @Test
    void sectionMenuSwitchesBetweenBroadcastAndSettings() throws Exception {
        String broadcast = Localization.getString(StringKeyFm.translation_menu);
        String schedule = Localization.getString(StringKeyFm.schedule);
        String settings = Localization.getString(StringKeyFm.app_settings_name);

        // The menu opened from the broadcast pane lists the other two sections, schedule then
        // settings.
        CasesOfTraslationPane menu = openSectionMenu(root, waitForShown(root, TranslationPane.class, p -> true));
        assertEquals(List.of(schedule, settings), itemTexts(menu, OneItemCasesOfTraslationPane.class));
        clickItem(menu, OneItemCasesOfTraslationPane.class, settings);
        SettingsPane settingsPane = waitForShown(root, SettingsPane.class, p -> true);
        // Both the broadcast pane and the menu have to be gone, so the settings replace the
        // broadcast rather than showing next to it.
        waitUntil("only the settings in the right part", () -> shown(root, TranslationPane.class, p -> true) == null
                && shown(root, CasesOfTraslationPane.class, p -> true) == null, TIMEOUT_MS);

        // In both menus, the section the menu was opened from is absent from its items.
        menu = openSectionMenu(root, settingsPane);
        assertEquals(List.of(broadcast, schedule), itemTexts(menu, OneItemCasesOfTraslationPane.class));
        clickItem(menu, OneItemCasesOfTraslationPane.class, broadcast);
        waitForShown(root, TranslationPane.class, p -> true);
        waitUntil("only the broadcast in the right part", () -> shown(root, SettingsPane.class, p -> true) == null, TIMEOUT_MS);
    }

    @Test
    void threeClicksOnTheLogoWriteThePlayersDebugInfoToTheLog() throws Exception {
        // The logo image is the ImageView whose great-grandparent is the logo flow pane; the null
        // checks keep the walk up the tree from failing on views that sit higher.
        ImageView logo = waitForShown(root, ImageView.class, v -> v.getParent() != null
                && v.getParent().getParent() != null && v.getParent().getParent().getParent() instanceof LogoFmFtPhonesFlowPane);
        // Standard error is copied only while the try block runs; the copy is closed on leaving
        // it.
        try (ProgramUnderTest.StdErrCopy log = ProgramUnderTest.captureStdErr()) {
            click(logo);
            click(logo);
            // The pause gives any output from the first two clicks time to appear before checking
            // that there is none.
            Thread.sleep(1000);
            assertFalse(log.text().contains(PLAYERS_DEBUG_INFO), "two clicks write nothing");
            click(logo);
            // The debug text is awaited only after the third click, so a count of three clicks is
            // what writes it.
            waitUntil("the players' debug info in the log", () -> log.text().contains(PLAYERS_DEBUG_INFO), TIMEOUT_MS);
        }
    }

    //- helpers -

    private static String labelText(Parent parent, String style) {
        // Looks only at shown labels with the style and takes the first; a missing label and a
        // null text both give an empty string, so callers can use equals safely while polling.
        Label label = shown(parent, Label.class, l -> hasStyle(l, style));
        return label == null || label.getText() == null ? "" : label.getText();
    }
}
