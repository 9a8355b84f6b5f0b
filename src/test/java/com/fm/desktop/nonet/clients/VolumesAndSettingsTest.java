/*
 * Drives one running program through the volume panel, the crossfade switch and the quality
 * settings, and checks each change in three places: on screen, in the stored options and, for
 * quality, in what the test server reports. All test methods share the static root, so each one
 * starts from the screen state the one before left. The third test saves a description of the
 * volume panel in volumesBeforeRestart, and the seventh compares that, plus the stored volumes and
 * the settings, with what a second JVM prints after starting on a copy of the data folder. The
 * helpers find nodes by style class and fire mouse events on the FX thread through onFx.
 */
package com.fm.desktop.nonet.clients;

import static com.fm.desktop.nonet.clients.MainScreenNodes.clickItem;
import static com.fm.desktop.nonet.clients.MainScreenNodes.findAttached;
import static com.fm.desktop.nonet.clients.MainScreenNodes.isShown;
import static com.fm.desktop.nonet.clients.MainScreenNodes.openSectionMenu;
import static com.fm.desktop.nonet.clients.MainScreenNodes.openSettings;
import static com.fm.desktop.nonet.clients.MainScreenNodes.shown;
import static com.fm.desktop.nonet.clients.MainScreenNodes.waitForShown;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.click;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.find;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.findAll;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.hasStyle;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.mouse;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.onFx;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fm.core.SoundOptions;
import com.fm.core.enums.ContentQualityEnum;
import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.nonet.clients.controllers.component.AnySoundVolumePane2024;
import com.fm.desktop.nonet.clients.controllers.component.FadeSettingPane;
import com.fm.desktop.nonet.clients.controllers.component.MainStageRootPane;
import com.fm.desktop.nonet.clients.controllers.component.OneItemCasesOfTraslationPane;
import com.fm.desktop.nonet.clients.controllers.component.SettingsPane;
import com.fm.desktop.nonet.clients.controllers.component.ShowSoundPaneButton;
import com.fm.desktop.nonet.clients.controllers.component.SwitchPane;
import com.fm.desktop.nonet.clients.controllers.component.TrackQualitySettingPane;
import com.fm.desktop.nonet.clients.controllers.component.TranslationPane;
import com.fm.desktop.nonet.clients.controllers.component.VolumeManageMainPane2024;
import com.fm.desktop.nonet.clients.core.enums.SwitchPaneState;
import com.fm.lib.Locale.Localization;
import com.fm.lib.app.Provider;
import com.fm.lib.player.CustomPlayer;
import com.fm.providers.SoundCacheProvider;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Volumes and the fade and quality settings on the main screen behind the
 * gate. The methods run in order on one program: volumes, fade, quality, then a restart (a second
 * program in its own JVM on a copy of the data folder). The cache part is CacheManagementTest.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VolumesAndSettingsTest {

    /**
     * Upper bound for every waitUntil poll in both the parent and the restarted program, 20
     * seconds.
     */
    private static final long TIMEOUT_MS = 20_000;

    /**
     * Set once in startProgram and read by every ordered test and by the static helpers.
     */
    private static MainStageRootPane root;
    /**
     * Filled at the end of the third test and read by the seventh; if the third fails earlier, it
     * stays null and the expected text contains "null".
     */
    private static String volumesBeforeRestart;

    @BeforeAll
    static void startProgram() throws Throwable {
        // The cast is needed because the node searches walk the MainStageRootPane subtree.
        root = (MainStageRootPane) ProgramUnderTest.startBehindGate().getIMainStageRootPane();
    }

    //- volumes -

    @Test
    @Order(1)
    void volumeButtonShowsAndHidesTheVolumePanel() throws Exception {
        // The second click on the same button must hide the panel, so the wait checks two things:
        // no volume panel is shown, and the translation pane has come back.
        openVolumePanel(root);
        click(soundButton(root));
        waitUntil("the volume panel hidden, the translation pane back",
                () -> shown(root, VolumeManageMainPane2024.class, p -> true) == null && shown(root, TranslationPane.class, p -> true) != null, TIMEOUT_MS);
    }

    @Test
    @Order(2)
    void eachSliderSetsItsVolumeLabelAndStoredValue() throws Exception {
        // The first test left the panel hidden, so it is opened again here.
        openVolumePanel(root);
        // The panes are paired by index with the getters and the JSON keys below, so the panes
        // must come back in the order general, main sound, announces, orders.
        List<AnySoundVolumePane2024> panes = onFx(() -> findAll(root, AnySoundVolumePane2024.class, p -> true));
        List<Function<SoundOptions, Integer>> stored = List.of(SoundOptions::getVolumeGeneral,
                SoundOptions::getVolumeMainSound, SoundOptions::getVolumeAnnounces, SoundOptions::getVolumeOrders);
        List<String> keys = List.of("volumeGeneral", "volumeMainSound", "volumeAnnounces", "volumeOrders");
        // Press points as fractions of each catcher's width; all are below 1, so every slider ends
        // under 100 and the wait can tell that it moved.
        double[] places = {0.2, 0.4, 0.6, 0.8};
        for (int i = 0; i < 4; i++) {
            AnySoundVolumePane2024 pane = panes.get(i);
            Function<SoundOptions, Integer> value = stored.get(i);
            mouseAt(catcher(pane), MouseEvent.MOUSE_PRESSED, places[i]);
            // Three values must agree before the loop goes on: the pane's volume, its label ending
            // in ": N%" (for example ": 52%"), and the same field of the current SoundOptions.
            waitUntil("slider " + i + " moved, its label and value follow", () -> pane.getCurrentVolume() < 100
                    && volumeLabel(pane).endsWith(": " + pane.getCurrentVolume() + "%")
                    && value.apply(SoundCacheProvider.getInstance().getCurrSoundOptionsAsSafe()) == pane.getCurrentVolume(), TIMEOUT_MS);
            int volume = pane.getCurrentVolume();
            // Checks the file's exact text, a quoted key, then " : " and the number, so it depends
            // on the spacing the writer uses.
            assertTrue(Files.readString(ProgramUnderTest.dataFolder.resolve("sound_options.json")).contains("\"" + keys.get(i) + "\" : " + volume));
        }
        // The first pane is the general one, and its value appears on the sound button as for
        // example "52%".
        int general = panes.get(0).getCurrentVolume();
        waitUntil("the general volume on the button", () -> (general + "%").equals(soundButtonText(root)), TIMEOUT_MS);
    }

    @Test
    @Order(3)
    void volumesStayWithin30And100() throws Exception {
        // find returns the first pane, which the order used in the second test makes the general
        // one.
        AnySoundVolumePane2024 general = find(root, AnySoundVolumePane2024.class, p -> true);
        Node catcher = catcher(general);
        // Kept so that the last press can be checked against it; that press is at 0.2, the same
        // point the second test used for this slider, so it must give back the same value.
        int before = general.getCurrentVolume();
        // The press in the middle starts a drag; dragging to three widths left of the node's left
        // edge must clamp at 30, and the later drag to four widths must clamp at 100.
        mouseAt(catcher, MouseEvent.MOUSE_PRESSED, 0.5);
        mouseAt(catcher, MouseEvent.MOUSE_DRAGGED, -3.0);
        waitUntil("dragged far left: 30 %", () -> general.getCurrentVolume() == 30 && volumeLabel(general).endsWith(": 30%")
                && "30%".equals(soundButtonText(root)), TIMEOUT_MS);
        mouseAt(catcher, MouseEvent.MOUSE_DRAGGED, 4.0);
        waitUntil("dragged far right: 100 %", () -> general.getCurrentVolume() == 100
                && SoundCacheProvider.getInstance().getCurrSoundOptionsAsSafe().getVolumeGeneral() == 100, TIMEOUT_MS);
        mouseAt(catcher, MouseEvent.MOUSE_PRESSED, 0.2);
        waitUntil("back at the old value", () -> general.getCurrentVolume() == before
                && (before + "%").equals(soundButtonText(root)), TIMEOUT_MS);
        // Recorded after the old value is back, so the panel description matches the stored
        // volumes the restart will read.
        volumesBeforeRestart = onFx(() -> describeVolumes(root));
        // The cross inside the panel closes it as the sound button does, and leaves the
        // translation pane shown for the settings tests.
        click(find(root, Node.class, n -> hasStyle(n, "cross-pane-vmm2024")));
        waitUntil("the cross hid the panel", () -> shown(root, VolumeManageMainPane2024.class, p -> true) == null && shown(root, TranslationPane.class, p -> true) != null, TIMEOUT_MS);
    }

    //- fade and quality -

    @Test
    @Order(4)
    void fadeSwitchTurnsCrossfadeOffAndOn() throws Exception {
        openSettings(root);
        // The crossfade switch is the first SwitchPane inside the attached FadeSettingPane.
        SwitchPane fade = find(findAttached(root, FadeSettingPane.class), SwitchPane.class, s -> true);
        assertEquals(SwitchPaneState.ON, fade.getSwitchPaneState(), "the server's crossfade flag is on");
        click(fade);
        // Waits for both the switch state and the database config value (0 for off), because the
        // click updates them at different times.
        waitUntil("crossfade off and stored", () -> fade.getSwitchPaneState() == SwitchPaneState.OFF
                && CustomPlayer.getDbApiRead().getConfigSettingAsSafe().getFadeEnabled() == 0, TIMEOUT_MS);
        // the switch ignores clicks until its toggle's background task has ended, just after the state shows
        Thread.sleep(300);
        // Switching back to ON with fadeEnabled 1 leaves the setting as the server gave it, and
        // the restart test expects that state.
        click(fade);
        waitUntil("crossfade on and stored", () -> fade.getSwitchPaneState() == SwitchPaneState.ON
                && CustomPlayer.getDbApiRead().getConfigSettingAsSafe().getFadeEnabled() == 1, TIMEOUT_MS);
    }

    @Test
    @Order(5)
    void normalisationAndQualityAreStoredAndReported() throws Exception {
        // Quality combines the normalisation switch with the chosen row. From ORIG_HIGH, turning
        // the switch on gives NORM_HIGH, choosing row 0 (low) gives NORM_LOW, and turning the
        // switch off gives ORIG_LOW.
        TrackQualitySettingPane quality = findAttached(root, TrackQualitySettingPane.class);
        assertEquals(ContentQualityEnum.ORIG_HIGH, quality.getCurrContentQualityEnum(), "none chosen yet: the default");
        assertEquals(SwitchPaneState.OFF, normalisationSwitch(quality).getSwitchPaneState());
        click(normalisationSwitch(quality));
        // waitForQuality requires the stored value, the server's report and the pane to agree
        // after each step.
        waitForQuality(ContentQualityEnum.NORM_HIGH);
        click(qualityRow(quality, 0));
        waitForQuality(ContentQualityEnum.NORM_LOW);
        click(normalisationSwitch(quality));
        waitForQuality(ContentQualityEnum.ORIG_LOW);
    }

    @Test
    @Order(6)
    void quickQualityClicksSendOneChangeTheLastOneSecondAfterTheLastClick() throws Exception {
        // Starts from ORIG_LOW, which the fifth test left. Row 1, the switch on, then row 0 would
        // pass through ORIG_HIGH and NORM_HIGH before ending at NORM_LOW, with 300 ms between
        // clicks.
        TrackQualitySettingPane quality = findAttached(root, TrackQualitySettingPane.class);
        List<String> seen = new ArrayList<>();
        click(qualityRow(quality, 1));
        Thread.sleep(300);
        click(normalisationSwitch(quality));
        Thread.sleep(300);
        click(qualityRow(quality, 0));
        long lastClick = System.currentTimeMillis();
        String reported;
        do {
            // Polls the server every 10 ms and keeps a value only when it differs from the last
            // one kept, so seen holds every change in order.
            reported = ProgramUnderTest.server.getReportedQuality();
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(reported)) {
                seen.add(reported);
            }
            Thread.sleep(10);
        } while (!"NORM_LOW".equals(reported) && System.currentTimeMillis() - lastClick < TIMEOUT_MS);
        long sentAfter = System.currentTimeMillis() - lastClick;
        // The first poll still sees ORIG_LOW from the fifth test, so exactly two entries mean the
        // values in between were never sent.
        assertEquals(List.of("ORIG_LOW", "NORM_LOW"), seen, "one change reported, the last");
        // Allows 50 ms under one second for timer and polling slack.
        assertTrue(sentAfter >= 950, "sent " + sentAfter + " ms after the last click");
        assertEquals(ContentQualityEnum.NORM_LOW, storedQuality());
    }

    //- restart -

    @Test
    @Order(7)
    void volumesFadeAndQualityAreTheSameAfterARestart() throws Exception {
        // Built in the same order the restarted program prints: button text, stored and played
        // volumes, panel description (which already ends with the button text), then quality and
        // fade.
        String expected = onFx(() -> "button " + soundButtonText(root) + "; ") + storedAndPlayedVolumes() + volumesBeforeRestart
                + onFx(() -> describeQualityAndFade(root));
        // The second program writes to its own copy, so the running program's folder is not
        // changed under it.
        Path copy = Files.createTempDirectory("fm-data-restart");
        ProgramUnderTest.copyFolder(ProgramUnderTest.dataFolder, copy);
        // Uses the same java binary and class path as this JVM, with RestartedProgram as the main
        // class and the copied folder as its only argument; stderr is merged, so stack traces land
        // in the same stream.
        Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), RestartedProgram.class.getName(), copy.toString())
                .redirectErrorStream(true).start();
        // Reads the output on another thread while waitFor blocks here, so the child cannot stall
        // on a full pipe.
        CompletableFuture<String> output = CompletableFuture.supplyAsync(() -> {
            try {
                return new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException ex) {
                return ex.toString();
            }
        });
        // If the child has not ended within 120 seconds it is killed, and the assertion below
        // fails.
        boolean ended = process.waitFor(120, TimeUnit.SECONDS);
        if (!ended) {
            process.destroyForcibly();
        }
        assertTrue(ended, "the restarted program ended");
        // Takes the first line that starts with the marker; if there is none, for example because
        // only a stack trace was printed, the result is null and the comparison fails.
        String described = output.get().lines().filter(l -> l.startsWith(RestartedProgram.PREFIX)).findFirst()
                .map(l -> l.substring(RestartedProgram.PREFIX.length())).orElse(null);
        assertEquals(expected, described);
    }

    /**
     * The program started again on a data folder (args[0]); it prints what its volume button shows
     * at once, the stored and played volumes after Трансляция → Настройки → Трансляция, then what
     * its volume panel and settings show, and exits.
     */
    static final class RestartedProgram {
        /**
         * Marks the one result line among everything else the child prints.
         */
        static final String PREFIX = "RESTARTED: ";

        public static void main(String[] args) {
            try {
                // Must be set before startBehindGate, so that the program and
                // storedAndPlayedVolumes both use the copy.
                ProgramUnderTest.dataFolder = Paths.get(args[0]);
                MainStageRootPane restarted = (MainStageRootPane) ProgramUnderTest.startBehindGate().getIMainStageRootPane();
                // Read before any navigation, to capture what the button shows right after start.
                String button = onFx(() -> "button " + soundButtonText(restarted) + "; ");
                openSettings(restarted);
                clickItem(openSectionMenu(restarted, waitForShown(restarted, SettingsPane.class, p -> true)),
                        OneItemCasesOfTraslationPane.class, Localization.getString(StringKeyFm.translation_menu));
                waitForShown(restarted, TranslationPane.class, p -> true);
                // Read only after the menu round trip back to the translation pane, as the parent
                // expects.
                String stored = storedAndPlayedVolumes();
                openVolumePanel(restarted);
                String volumes = button + stored + onFx(() -> describeVolumes(restarted));
                // Hides the panel again and waits for an attached translation pane before opening
                // settings, where the quality and fade panes are described.
                click(soundButton(restarted));
                waitUntil("the translation pane", () -> !findAll(restarted, TranslationPane.class, p -> p.getScene() != null).isEmpty(), TIMEOUT_MS);
                openSettings(restarted);
                System.out.println(PREFIX + volumes + onFx(() -> describeQualityAndFade(restarted)));
            } catch (Throwable ex) {
                // Any failure is printed and the marker line is left out; that missing line is how
                // the parent sees it.
                ex.printStackTrace();
            } finally {
                // Always exits with status 0, so the parent learns of success only from the marker
                // line.
                System.exit(0);
            }
        }
    }

    //- helpers: volumes -

    static ShowSoundPaneButton soundButton(Parent in) throws Exception {
        // Only a button that is in a scene and shown counts, so a detached copy is skipped.
        return find(in, ShowSoundPaneButton.class, b -> b.getScene() != null && isShown(b));
    }

    static String soundButtonText(Parent in) {
        // Takes the first shown label with the button's style; if there is none, get(0) throws,
        // and inside waitUntil that throw ends the poll.
        return findAll(in, Label.class, l -> hasStyle(l, "main-sound-label-sspb") && isShown(l)).get(0).getText();
    }

    static void openVolumePanel(Parent in) throws Exception {
        click(soundButton(in));
        // Returns once at least one VolumeManageMainPane2024 is shown.
        waitUntil("the volume panel shown", () -> !findAll(in, VolumeManageMainPane2024.class, MainScreenNodes::isShown).isEmpty(), TIMEOUT_MS);
    }

    /**
     * sound_options.json without blanks, and the player's volumes (general, main, announces, orders).
     */
    static String storedAndPlayedVolumes() throws Exception {
        // The player's volumes are read by reflection from a declared field of CustomPlayer on the
        // app's player instance.
        Field field = CustomPlayer.class.getDeclaredField("soundOptions");
        field.setAccessible(true);
        SoundOptions played = (SoundOptions) field.get(Provider.getAppWrapper().getPlayer());
        // All whitespace is removed, so the comparison does not depend on file formatting:
        // "volumeGeneral" : 52 becomes "volumeGeneral":52.
        return "stored " + Files.readString(ProgramUnderTest.dataFolder.resolve("sound_options.json")).replaceAll("\\s", "")
                + ", played " + played.getVolumeGeneral() + "," + played.getVolumeMainSound() + ","
                + played.getVolumeAnnounces() + "," + played.getVolumeOrders() + "; ";
    }

    static Node catcher(AnySoundVolumePane2024 pane) throws Exception {
        // The node with this style takes the presses and drags that move the slider.
        return find(pane, Node.class, n -> hasStyle(n, "event-catch-pane-crp2024"));
    }

    static String volumeLabel(AnySoundVolumePane2024 pane) {
        return findAll(pane, Label.class, l -> hasStyle(l, "volume-name-label-asvp2024")).get(0).getText();
    }

    static String describeVolumes(Parent in) {
        // Each pane's label followed by "; ", in findAll order, then "button N%; ".
        return findAll(in, AnySoundVolumePane2024.class, p -> true).stream().map(p -> volumeLabel(p) + "; ")
                .collect(Collectors.joining()) + "button " + soundButtonText(in) + "; ";
    }

    /**
     * Fires a mouse event at the node at a fraction of its width (outside it for < 0 or > 1).
     */
    static void mouseAt(Node node, javafx.event.EventType<MouseEvent> type, double fraction) throws Exception {
        onFx(() -> {
            // Screen coordinates: for minX 100, width 200 and fraction 0.2, x is 140; for -3.0, x
            // is -500. y is always the vertical middle.
            Bounds b = node.localToScreen(node.getBoundsInLocal());
            mouse(node, type, b.getMinX() + b.getWidth() * fraction, b.getMinY() + b.getHeight() / 2);
            return null;
        });
    }

    //- helpers: settings -

    static SwitchPane normalisationSwitch(TrackQualitySettingPane pane) {
        // The first SwitchPane inside the quality pane is the normalisation switch.
        return findAll(pane, SwitchPane.class, s -> true).get(0);
    }

    /**
     * The clickable group of the low (0) or high (1) quality row.
     */
    static Node qualityRow(TrackQualitySettingPane pane, int index) {
        return findAll(pane, HBox.class, h -> hasStyle(h, "hbox-group-for-high-low-quality-tracks-quality-setting-pane")).get(index);
    }

    static String describeQualityAndFade(Parent in) {
        TrackQualitySettingPane quality = findAll(in, TrackQualitySettingPane.class, p -> true).get(0);
        SwitchPane fade = findAll(findAll(in, FadeSettingPane.class, p -> true).get(0), SwitchPane.class, s -> true).get(0);
        // Gives for example "quality NORM_LOW, normalisation ON, fade ON", with no trailing
        // separator, so it must come last in the compared text.
        return "quality " + quality.getCurrContentQualityEnum() + ", normalisation " + normalisationSwitch(quality).getSwitchPaneState()
                + ", fade " + fade.getSwitchPaneState();
    }

    /**
     * An instance method that uses the static root; it checks the pane only after both the
     * database and the server have the value.
     */
    void waitForQuality(ContentQualityEnum expected) throws Exception {
        waitUntil("quality " + expected + " stored and reported", () -> storedQuality() == expected
                && expected.name().equals(ProgramUnderTest.server.getReportedQuality()), TIMEOUT_MS);
        assertEquals(expected, findAttached(root, TrackQualitySettingPane.class).getCurrContentQualityEnum());
    }

    static ContentQualityEnum storedQuality() {
        // Reads the stored quality from the player's database options.
        return CustomPlayer.getDbApiRead().getQualityOptionsAsSafe().getAudio().getActualQuality();
    }
}
