/*
 * Drives the running program, started past the licence gate, through its information popup, the
 * header and bottom-bar link buttons and the update alert. The tests run in the given order
 * because each one builds on the screen and server state the one before left. All of them share
 * the static root pane and the System.err copy that startProgram sets up once. A version offer is
 * changed by rewriting fields of config.json in ProgramUnderTest.serverFolder and then invoking
 * the presenter's refreshServerData by reflection, so the change does not wait for the presenter's
 * own period. Changes the program makes asynchronously are awaited with waitUntil, up to
 * TIMEOUT_MS each.
 */
package com.fm.desktop.nonet.clients;

import static com.fm.desktop.nonet.clients.LicenseScreenNodes.text;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.click;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.expectOpened;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.find;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.findAll;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.hasStyle;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.labels;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.onFx;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fm.core.BuildConfigHelper;
import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.common.controllers.SecondScreenFormController;
import com.fm.desktop.common.controllers.component.CircleButton;
import com.fm.desktop.nonet.clients.controllers.component.HeaderForManageExpandedPane2024;
import com.fm.desktop.nonet.clients.controllers.component.InformationPane2024;
import com.fm.desktop.nonet.clients.controllers.component.MainStageRootPane;
import com.fm.desktop.nonet.clients.controllers.component.OneAlertPane2024;
import com.fm.desktop.nonet.clients.controllers.component.OneItemCaseOfCollapsePane;
import com.fm.desktop.nonet.clients.controllers.component.StatusesPane2024;
import com.fm.desktop.nonet.clients.controllers.component.SupportInfoPane2024;
import com.fm.desktop.nonet.clients.controllers.component.UnderTonguePane2024;
import com.fm.desktop.nonet.clients.controllers.component.UpdatePlayerButton2024;
import com.fm.lib.app.MainViewPresenter;
import com.fm.lib.app.Provider;
import com.fm.lib.config.Config;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The information popup of the main screen and the header and bottom-bar links, behind the
 * gate. The server's offer of a newer version is changed in the stand-in's
 * config.json and picked up by the presenter's own periodic refresh step.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class InformationPopupTest {

    /**
     * Twenty seconds for every waitUntil and expectOpened in this class, long enough for a server
     * refresh followed by the FX-side update.
     */
    private static final long TIMEOUT_MS = 20_000;
    /**
     * Offered in tests 4, 5 and 7. The tests expect it to raise the update alert, while the 1.0.0
     * offered in test 6 must not raise it.
     */
    private static final String NEWER = "1.1.0";
    private static final String UPDATE_FILE = "updates/player-1.1.0.zip";
    /**
     * Test 5 counts how often this exact text occurs in the captured log to prove that only one
     * install started, so it must match the program's output character for character.
     */
    private static final String INSTALL_LOG = "would install the file " + UPDATE_FILE;
    private static final String DECLINE_LOG = "update declined";
    /**
     * Each info button carries one of these two style classes depending on whether alerts are
     * pending; infoButton finds a button by either one.
     */
    private static final String WITH_ALERTS_STYLE = "circle-button-info-2-button-with-alerts";
    private static final String NO_ALERTS_STYLE = "circle-button-info-2-button";

    /** What the program wrote to System.err (its logger) since the start. */
    private static ProgramUnderTest.StdErrCopy log;

    /**
     * Main-stage root shared by every test and helper; it is set once in startProgram.
     */
    private static MainStageRootPane root;

    /**
     * Capture starts before the program, so log() also holds the startup output. The program
     * starts past the gate, so the main screen is shown rather than the licence screen.
     */
    @BeforeAll
    static void startProgram() throws Throwable {
        log = ProgramUnderTest.captureStdErr();
        root = (MainStageRootPane) ProgramUnderTest.startBehindGate().getIMainStageRootPane();
    }

    @Test
    @Order(1)
    void headerInfoButtonOpensTheFullPopupWithStatusesVersionAndPlaceId() throws Exception {
        // openPopup returns only once no status value is empty, so the values read below are the
        // filled ones and not blanks.
        InformationPane2024 popup = openPopup(infoButton(HeaderForManageExpandedPane2024.class));
        Map<String, String> statuses = onFx(() -> statuses(popup));
        // The map is keyed by localized titles, so each lookup uses text() of the same key the
        // popup shows.
        assertEquals("v " + BuildConfigHelper.getInstance().getVersionName(), statuses.get(text(StringKeyFm.build_number)));
        assertEquals("1001", statuses.get(text(StringKeyFm.identical_number_status_title)));
        // The address is either a dotted quad or the fixed no-address text, so the check holds
        // with or without a network address.
        assertTrue(statuses.get(text(StringKeyFm.ip_status_title)).matches("\\d+\\.\\d+\\.\\d+\\.\\d+|нет адреса"));
        assertEquals("сервер доступен", statuses.get(text(StringKeyFm.network_status_title)));
        assertEquals("версия актуальна", statuses.get(text(StringKeyFm.check_update_status_title)));
        assertEquals("воспроизведение", statuses.get(text(StringKeyFm.stat_update_status_title)));
        // The day part appears only after a full day; for example "2 ч 5 мин" or "1 д 0 ч 3 мин"
        // both match.
        assertTrue(statuses.get(text(StringKeyFm.up_time_status_title)).matches("(\\d+ д )?\\d+ ч \\d+ мин"));
        // The expected size is computed here by walking the cache folder recursively and dividing
        // by 1024², with one decimal and Locale.ROOT for a dot separator. For example, 3,145,728
        // bytes gives "3.0 МБ".
        assertEquals(String.format(Locale.ROOT, "%.1f МБ", folderSize(new File(Config.getFileCacheFolder())) / (1024.0 * 1024.0)),
                statuses.get(text(StringKeyFm.cache_size_status_title)));
    }

    @Test
    @Order(2)
    void supportContactsComeFromTheBuildAndTheTelegramRowOpensItsLink() throws Exception {
        // Uses the popup that test 1 left open.
        SupportInfoPane2024 support = find(shownPopup(), SupportInfoPane2024.class, p -> true);
        // Only labels attached to a scene count, in the order findAll returns them: phone, email,
        // then the Telegram row.
        List<String> rows = onFx(() -> labels(support, "label-support-info-pane2024", l -> l.getScene() != null));
        BuildConfigHelper build = BuildConfigHelper.getInstance();
        assertEquals(List.of(build.getSupportPhone(), build.getSupportEmail(), text(StringKeyFm.write_to_telegram)), rows);
        // The click target is the row that holds the label, not the label itself.
        Node telegram = find(support, Label.class, l -> text(StringKeyFm.write_to_telegram).equals(l.getText())).getParent();
        expectOpened(telegram, build.getSupportTelegram(), TIMEOUT_MS);
    }

    @Test
    @Order(3)
    void noAlertWhileTheServerOffersNoNewerVersion() throws Exception {
        // Checked in both the app's alert model and the scene, and through the header button's
        // plain style, so a model and a view that disagree fail the test.
        assertTrue(Provider.getAppWrapper().getAlerts().getAlerts().isEmpty());
        assertTrue(onFx(() -> findAll(root, OneAlertPane2024.class, p -> true).isEmpty()));
        assertTrue(onFx(() -> hasStyle(infoButton(HeaderForManageExpandedPane2024.class), NO_ALERTS_STYLE)));
    }

    @Test
    @Order(4)
    void updateAlertShowsWhenTheServerOffersANewerVersion() throws Exception {
        // The config edit and the refresh happen at once, but the scene changes later, hence the
        // wait.
        offerOnServer(NEWER, UPDATE_FILE);
        // The list must equal exactly one alert text, so a duplicated alert label also fails the
        // wait.
        waitUntil("the update alert in the open popup, the info buttons marked", () ->
                labels(root, "alert-text-alert-pane2024", l -> l.getScene() != null).equals(List.of("Доступна новая версия плеера " + NEWER))
                        && hasStyle(infoButton(HeaderForManageExpandedPane2024.class), WITH_ALERTS_STYLE), TIMEOUT_MS);
        assertEquals(1, Provider.getAppWrapper().getAlerts().getAlerts().size());
    }

    @Test
    @Order(5)
    void updateButtonAsksFirstAndStartsOneInstallAtATime() throws Exception {
        // The clickable part of the update button is its inner VBox; only a button attached to a
        // scene is taken.
        Node update = find(find(root, UpdatePlayerButton2024.class, b -> b.getScene() != null), VBox.class, v -> true);
        click(update);
        // answer waits until exactly one dialog shows and then fires the chosen button on the FX
        // thread.
        answer(ButtonType.NO);
        waitUntil("declined", () -> log().contains(DECLINE_LOG), TIMEOUT_MS);
        // Declining must log the decline and must not start an install.
        assertTrue(!log().contains(INSTALL_LOG));

        // Two clicks before answering: the second must neither open a second confirmation nor
        // start a second install.
        click(update);
        click(update);
        answer(ButtonType.YES);
        waitUntil("the file the installer stand-in would install", () -> log().contains(INSTALL_LOG), TIMEOUT_MS);
        // Gives a late second dialog or second install time to show up before the checks below say
        // there is none.
        Thread.sleep(1500);
        assertEquals(0, onFx(() -> dialogs().size()), "a double click asks once");
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences. For example, a log that ends with the line once splits into 2
        // pieces, which gives 1.
        assertEquals(1, log().split(INSTALL_LOG, -1).length - 1, "and installs once");
    }

    @Test
    @Order(6)
    void withoutANewerVersionTheAlertAndItsUpdateButtonGo() throws Exception {
        // Offering 1.0.0 withdraws the alert; the file name is changed along with it.
        offerOnServer("1.0.0", "updates/player-1.0.0.zip");
        // All three must hold together: the alert pane, its update button and the alert style are
        // all gone.
        waitUntil("no alert, no update button, the info buttons plain", () ->
                findAll(root, OneAlertPane2024.class, p -> true).isEmpty()
                        && findAll(root, UpdatePlayerButton2024.class, p -> true).isEmpty()
                        && hasStyle(infoButton(HeaderForManageExpandedPane2024.class), NO_ALERTS_STYLE), TIMEOUT_MS);
        assertTrue(Provider.getAppWrapper().getAlerts().getAlerts().isEmpty());
    }

    @Test
    @Order(7)
    void crossClearsTheAlertForThatVersion() throws Exception {
        // The same newer version is offered again so that the cross is tested against it.
        offerOnServer(NEWER, UPDATE_FILE);
        waitUntil("the alert back", () -> findAll(root, OneAlertPane2024.class, p -> p.getScene() != null).size() == 1, TIMEOUT_MS);
        // The cross is found by its style, among attached nodes only.
        click(find(root, Node.class, n -> hasStyle(n, "close-alert-pane2024") && n.getScene() != null));
        waitUntil("the alert cleared, the list and the buttons follow", () ->
                findAll(root, OneAlertPane2024.class, p -> true).isEmpty()
                        && hasStyle(infoButton(HeaderForManageExpandedPane2024.class), NO_ALERTS_STYLE), TIMEOUT_MS);
        assertTrue(Provider.getAppWrapper().getAlerts().getAlerts().isEmpty());
        // A second refresh with the same offer must not bring the alert back. A newer version does
        // bring it back, as test 9 shows.
        refreshServerData();
        assertTrue(Provider.getAppWrapper().getAlerts().getAlerts().isEmpty(), "a closed alert stays closed for that version");
    }

    @Test
    @Order(8)
    void headerCabinetAndSecondScreenButtonsOpenTheirPages() throws Exception {
        HeaderForManageExpandedPane2024 header = find(root, HeaderForManageExpandedPane2024.class, h -> h.getScene() != null);
        // The expected address is the build's cabinet host with an https prefix.
        expectOpened(circleButton(header, "circle-button-go-to-lk-button"), "https://" + BuildConfigHelper.getInstance().getCabinetHost(), TIMEOUT_MS);
        expectOpened(circleButton(header, "circle-button-second-screen-button"), SecondScreenFormController.SECOND_SCREEN_URL, TIMEOUT_MS);
    }

    @Test
    @Order(9)
    void bottomBarInfoButtonShowsANewAlertInTheFullPopupAndItsCabinetButtonOpensThePage() throws Exception {
        HeaderForManageExpandedPane2024 header = find(root, HeaderForManageExpandedPane2024.class, h -> h.getScene() != null);
        // Collapsing the main window opens the collapse menu, and the item that leads to the
        // bottom bar is chosen from it.
        click(circleButton(header, "circle-button-collapse-window-button-ft-popup"));
        waitUntil("the collapse menu", () -> !findAll(root, OneItemCaseOfCollapsePane.class, this::isBottomBarItem).isEmpty(), TIMEOUT_MS);
        click(find(root, OneItemCaseOfCollapsePane.class, this::isBottomBarItem));
        waitUntil("the bottom bar", () -> !findAll(root, UnderTonguePane2024.class, p -> p.getScene() != null).isEmpty(), TIMEOUT_MS);
        UnderTonguePane2024 bar = find(root, UnderTonguePane2024.class, p -> p.getScene() != null);

        // A version newer than the one whose alert was closed in test 7 must raise the alert
        // again.
        offerOnServer("1.2.0", "updates/player-1.2.0.zip");
        waitUntil("a newer version raises the alert again", () ->
                hasStyle(infoButton(UnderTonguePane2024.class), WITH_ALERTS_STYLE), TIMEOUT_MS);
        // The popup opened from the bottom bar must be the full one, which the statuses check
        // below confirms.
        InformationPane2024 popup = openPopup(infoButton(UnderTonguePane2024.class));
        waitUntil("the alert in the bottom bar's popup", () ->
                labels(popup, "alert-text-alert-pane2024", l -> l.getScene() != null).equals(List.of("Доступна новая версия плеера 1.2.0")), TIMEOUT_MS);
        assertEquals("1001", onFx(() -> statuses(popup)).get(text(StringKeyFm.identical_number_status_title)), "the full popup");
        expectOpened(circleButton(bar, "circle-button-go-to-lk-button"), "https://" + BuildConfigHelper.getInstance().getCabinetHost(), TIMEOUT_MS);
    }

    //- helpers -

    boolean isBottomBarItem(OneItemCaseOfCollapsePane item) {
        // An item counts as the bottom-bar entry when some node in it carries the
        // collapse-to-bottom style.
        return !findAll(item, Node.class, n -> hasStyle(n, "collapse-to-bottom-pane-ocp")).isEmpty();
    }

    /**
     * The info button of the first pane of that kind in the scene.
     */
    static CircleButton infoButton(Class<? extends Parent> paneType) {
        // Takes the first attached pane of that type and, inside it, the first circle button with
        // either info style; get(0) throws IndexOutOfBoundsException when none is shown.
        Parent pane = findAll(root, paneType, p -> p.getScene() != null).get(0);
        return findAll(pane, CircleButton.class, b -> hasStyle(b, NO_ALERTS_STYLE) || hasStyle(b, WITH_ALERTS_STYLE)).get(0);
    }

    static CircleButton circleButton(Parent in, String style) throws Exception {
        return find(in, CircleButton.class, b -> hasStyle(b, style));
    }

    static InformationPane2024 openPopup(CircleButton button) throws Exception {
        // Waits for exactly one attached popup together with its statuses pane, so a leftover
        // second popup fails the wait.
        click(button);
        waitUntil("the information popup", () -> findAll(root, InformationPane2024.class, p -> p.getScene() != null).size() == 1
                && !findAll(root, StatusesPane2024.class, p -> p.getScene() != null).isEmpty(), TIMEOUT_MS);
        InformationPane2024 popup = shownPopup();
        // The statuses are filled in after the popup shows; an empty value means one is not filled
        // yet.
        waitUntil("the statuses filled", () -> !statuses(popup).containsValue(""), TIMEOUT_MS);
        return popup;
    }

    static InformationPane2024 shownPopup() throws Exception {
        return find(root, InformationPane2024.class, p -> p.getScene() != null);
    }

    /**
     * Status title to value, as the popup shows them.
     */
    static Map<String, String> statuses(Parent popup) {
        Map<String, String> result = new LinkedHashMap<>();
        // Each status is a VBox with this style whose first child is the title label and whose
        // second child is the value. A title that occurs twice keeps its first position but takes
        // the last value.
        for (VBox pair : findAll(popup, VBox.class, v -> hasStyle(v, "vbox-labels-statuses-pane2024"))) {
            result.put(((Label) pair.getChildren().get(0)).getText(), ((Label) pair.getChildren().get(1)).getText());
        }
        return result;
    }

    /**
     * Sets the newest version and its update file in the stand-in's config.json and runs the
     * presenter's periodic refresh of the server data.
     */
    static void offerOnServer(String version, String file) throws Exception {
        // The fields are edited with regular expressions on the raw text, so each key must be
        // followed by a colon and exactly one space. A key missing from the file is left out
        // without error.
        Path config = ProgramUnderTest.serverFolder.resolve("config.json");
        String json = Files.readString(config)
                .replaceAll("\"app_version\": \"[^\"]*\"", "\"app_version\": \"" + version + "\"")
                .replaceAll("\"version_name\": \"[^\"]*\"", "\"version_name\": \"" + version + "\"")
                .replaceAll("\"file_name\": \"[^\"]*\"", "\"file_name\": \"" + file + "\"");
        Files.writeString(config, json);
        refreshServerData();
    }

    static void refreshServerData() throws Exception {
        // getDeclaredMethod searches MainViewPresenter itself, not its superclasses. setAccessible
        // lets the call reach the method whatever its visibility, and invoke runs it on the test
        // thread.
        Method refresh = MainViewPresenter.class.getDeclaredMethod("refreshServerData");
        refresh.setAccessible(true);
        refresh.invoke(Provider.getAppWrapper().getMainPresenter());
    }

    static List<DialogPane> dialogs() {
        // Every showing window whose scene root is a DialogPane counts, which includes the
        // confirmation asked before an update.
        return Window.getWindows().stream().filter(Window::isShowing).map(w -> w.getScene().getRoot())
                .filter(r -> r instanceof DialogPane).map(DialogPane.class::cast).toList();
    }

    static void answer(ButtonType buttonType) throws Exception {
        waitUntil("the confirmation", () -> dialogs().size() == 1, TIMEOUT_MS);
        onFx(() -> {
            ((Button) dialogs().get(0).lookupButton(buttonType)).fire();
            return null;
        });
    }

    static String log() {
        return log.text();
    }

    static long folderSize(File folder) {
        long size = 0;
        // listFiles returns null for a missing or unreadable folder, which is counted as size 0.
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            size += file.isDirectory() ? folderSize(file) : file.length();
        }
        return size;
    }
}
