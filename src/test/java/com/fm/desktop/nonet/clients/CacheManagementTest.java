/*
 * Starts the program once behind the gate, opens the settings and drives the cache pane and the
 * memory management popup. The tests share the real cache folder and depend on their order, since
 * each sees the files the previous one added or removed. Figures are read from labels chosen by
 * style class and parsed by countOf and mbOf. Expected values come from listing the tracks folder
 * on disk. Every action that asks for confirmation goes through answer.
 */
package com.fm.desktop.nonet.clients;

import static com.fm.desktop.nonet.clients.MainScreenNodes.findAttached;
import static com.fm.desktop.nonet.clients.MainScreenNodes.isShown;
import static com.fm.desktop.nonet.clients.MainScreenNodes.openSettings;
import static com.fm.desktop.nonet.clients.MainScreenNodes.textNode;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.click;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.find;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.findAll;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.hasStyle;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.labels;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.onFx;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fm.core.TotalMainQTrack;
import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.nonet.clients.controllers.component.CacheSettingPane;
import com.fm.desktop.nonet.clients.controllers.component.ConfirmToClearCachePane;
import com.fm.desktop.nonet.clients.controllers.component.MainStageRootPane;
import com.fm.desktop.nonet.clients.controllers.component.MemoryManagePane;
import com.fm.desktop.nonet.clients.controllers.component.OnePlaylistInMemManagePane;
import com.fm.lib.Locale.Localization;
import com.fm.lib.app.Provider;
import com.fm.lib.config.Config;
import com.fm.lib.core.QueuesContainer;
import com.fm.lib.player.CustomPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The cache figures of the settings and the memory management
 * popup behind the gate, with the sample tracks in the cache and one 3 MB file of no playlist
 * added. The methods run in order on one program: figures, groups, clearing one group, clearing
 * all, closing, the refresh filling the cache again.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CacheManagementTest {

    private static final long TIMEOUT_MS = 20_000;
    /**
     * One mebibyte (1,048,576 bytes); sizes are compared in whole units of it.
     */
    private static final long MB = 1024L * 1024L;

    private static MainStageRootPane root;
    private static File tracksFolder;

    @BeforeAll
    static void startProgram() throws Throwable {
        root = (MainStageRootPane) ProgramUnderTest.startBehindGate().getIMainStageRootPane();
        // Track files lie in a tracks subfolder of the file cache. Its parent is the folder the
        // pane shows, and the images folder beside it holds the covers.
        tracksFolder = new File(Config.getFileCacheFolder(), "tracks");
        // Opening the settings once here leaves the cache pane attached for the first test.
        openSettings(root);
    }

    @Test
    @Order(1)
    void cacheInformationShowsTheFolderFiguresAndUpdates() throws Exception {
        CacheSettingPane cache = findAttached(root, CacheSettingPane.class);
        assertEquals(tracksFolder.getParentFile().getAbsolutePath(), onFx(() -> labels(cache, "path-to-folder-value-cache-setting-pane").get(0)));
        checkCacheFigures(cache);
        // Writes 3 × 1,048,576 = 3,145,728 zero bytes under a name that belongs to no playlist, so
        // the file lands in the fourth group later.
        Files.write(tracksFolder.toPath().resolve("zz-other.mp3"), new byte[(int) (3 * MB)]);
        // Clicks the parent of the hbox-cont-ucbp box; the wait then polls until the shown count
        // matches the number of files in the folder.
        click(find(cache, HBox.class, h -> hasStyle(h, "hbox-cont-ucbp")).getParent());
        waitUntil("the figures updated", () -> countOf(labels(cache, "opt-value-label-cache-setting-pane").get(0)) == trackFiles().size(), TIMEOUT_MS);
        checkCacheFigures(cache);
    }

    @Test
    @Order(2)
    void memoryManagementShowsTheGroupsWithTheirSizes() throws Exception {
        openMemoryManagement();
        List<String> rows = onFx(() -> rowTexts());
        // Four groups in fixed order. The sample tracks round to 0.0 MB, so only the added file
        // shows a size. The 10 main schedule tracks plus the 2 announcements make up the 12 tracks
        // checked elsewhere.
        assertEquals(List.of("Заказы гостей: 0.0 МБ, треки: 0", "Анонсы: 0.0 МБ, треки: 2",
                "Основное расписание: 0.0 МБ, треки: 10", "Прочие файлы: 3.0 МБ, треки: 1"), rows);
    }

    @Test
    @Order(3)
    void clearingOneGroupRemovesOnlyItsFilesAndRebuildsTheQueues() throws Throwable {
        Set<String> covers = files(new File(tracksFolder.getParentFile(), "images"));
        // Row 3 is the fourth group, which holds the added file.
        clickTrash(3);
        answer(false);
        // A cancel leaves nothing on screen to wait for, so a fixed pause gives any deletion, if
        // one were started, time to happen before the check.
        Thread.sleep(1500);
        assertTrue(trackFiles().contains("zz-other.mp3"), "cancel keeps the file");
        clickTrash(3);
        answer(true);
        waitUntil("the other group emptied", () -> rowTexts().get(3).endsWith("треки: 0"), TIMEOUT_MS);
        // The 10 schedule tracks and the 2 announcement tracks must all survive clearing the other
        // group.
        assertEquals(12, trackFiles().size(), "the playlists' tracks are kept");

        clickTrash(2);
        answer(true);
        waitUntil("the main schedule emptied", () -> rowTexts().get(2).endsWith("треки: 0"), TIMEOUT_MS);
        assertEquals(Set.of("ad01.mp3", "ad02.mp3"), trackFiles(), "only the announcements are kept");
        assertEquals(covers, files(new File(tracksFolder.getParentFile(), "images")), "the covers are kept");
        // The settings count must fall to the two announcement files.
        waitUntil("the settings figures dropped", () -> cachedCountShown() == 2, TIMEOUT_MS);
        QueuesContainer queues = Provider.getAppWrapper().getQueuesWrapper().getQueuesContainer();
        CustomPlayer player = Provider.getAppWrapper().getPlayer();
        // Entries of both the main and the previous queue are checked, so neither may still point
        // at a track whose file was just removed.
        List<TotalMainQTrack> entries = new ArrayList<>(queues.cloneTotalMainQueue().getAllTracks());
        entries.addAll(queues.cloneTotalPrevQueue().getAllTracks());
        for (TotalMainQTrack entry : entries) {
            assertTrue(player.hasTrackFile(entry.getPlayerTrack().getTrack()), "no queue entry without file: " + entry);
        }
    }

    @Test
    @Order(4)
    void clearAllAsksFirstThenRemovesEveryTrackFileAndKeepsTheCovers() throws Exception {
        Set<String> covers = files(new File(tracksFolder.getParentFile(), "images"));
        click(textNode(findAttached(root, MemoryManagePane.class), Localization.getString(StringKeyFm.clear_all)));
        answer(true);
        waitUntil("every group empty", () -> rowTexts().stream().allMatch(t -> t.endsWith("0.0 МБ, треки: 0")), TIMEOUT_MS);
        assertEquals(Set.of(), trackFiles());
        // A non-empty cover set keeps the equality below from passing on two empty folders.
        assertFalse(covers.isEmpty());
        assertEquals(covers, files(new File(tracksFolder.getParentFile(), "images")));
        waitUntil("the settings figures dropped to 0", () -> cachedCountShown() == 0, TIMEOUT_MS);
        assertNull(Provider.getAppWrapper().getPlayer().getCurrentTrack(), "nothing left to play");
    }

    @Test
    @Order(5)
    void crossClosesTheMemoryManagementPopup() throws Exception {
        click(find(findAttached(root, MemoryManagePane.class), Node.class, n -> hasStyle(n, "vbox-cont-cross-pane-mem-manage-pane")));
        // The popup counts as closed once no MemoryManagePane is attached to a scene.
        waitUntil("the popup closed", () -> findAll(root, MemoryManagePane.class, p -> p.getScene() != null).isEmpty(), TIMEOUT_MS);
    }

    @Test
    @Order(6)
    void theNextRefreshFillsTheClearedCacheAndPlaybackGoesOn() throws Exception {
        InformationPopupTest.refreshServerData();
        // Checked without waiting, so this relies on refreshServerData returning only once the
        // files are back on disk.
        assertEquals(12, trackFiles().size(), "the tracks of the schedule and the ads");
        CustomPlayer player = Provider.getAppWrapper().getPlayer();
        // Polled, since playback may start some time after the files appear.
        waitUntil("playback goes on", () -> player.getCurrentTrack() != null && player.isPlaying(), TIMEOUT_MS);
    }

    //- helpers -

    void checkCacheFigures(CacheSettingPane cache) throws Exception {
        List<String> values = onFx(() -> labels(cache, "opt-value-label-cache-setting-pane"));
        // Integer division drops the remainder. For example, 3,145,728 bytes plus tracks totalling
        // under 1 MB gives 3.
        long bytes = Arrays.stream(tracksFolder.listFiles()).mapToLong(File::length).sum();
        assertEquals(trackFiles().size(), countOf(values.get(0)));
        assertEquals(bytes / MB, mbOf(values.get(0)));
        // Free space can change while the test runs, so the shown figure may differ from the
        // disk's by up to 50 MB.
        assertEquals(new File(Config.getFileCacheFolder()).getUsableSpace() / MB, mbOf(values.get(1)), 50.0);
        // The third figure counts the tracks of all playlists and ads (10 plus 2), and the added
        // file is not among them.
        assertEquals(12, countOf(values.get(2)), "the tracks of all playlists and ads");
        assertEquals(10_240, mbOf(values.get(3)));
    }

    int cachedCountShown() {
        // Uses the first CacheSettingPane still attached to a scene; any detached one is skipped.
        CacheSettingPane cache = findAll(root, CacheSettingPane.class, p -> p.getScene() != null).get(0);
        return countOf(labels(cache, "opt-value-label-cache-setting-pane").get(0));
    }

    void openMemoryManagement() throws Exception {
        CacheSettingPane cache = findAttached(root, CacheSettingPane.class);
        click(find(cache, Label.class, l -> hasStyle(l, "manage-label-cache-setting-pane")));
        // Waits for exactly one shown popup and for all four group rows, so the row indexes used
        // later are valid.
        waitUntil("the memory management popup", () -> findAll(root, MemoryManagePane.class, p -> isShown(p)).size() == 1
                && rowTexts().size() == 4, TIMEOUT_MS);
    }

    List<String> rowTexts() {
        // Each row reads "name: figures", the form that the expected strings and countOf rely on.
        return findAll(root, OnePlaylistInMemManagePane.class, p -> p.getScene() != null).stream().map(row ->
                labels(row, "playlist-name-label-opimmp").get(0) + ": " + labels(row, "playlist-duration-label-opimmp").get(0)).toList();
    }

    void clickTrash(int row) throws Exception {
        // The row is looked up on the FX thread, then its trash node is clicked.
        OnePlaylistInMemManagePane pane = onFx(() -> findAll(root, OnePlaylistInMemManagePane.class, p -> p.getScene() != null).get(row));
        click(find(pane, Node.class, n -> hasStyle(n, "vbox-for-trash-pane-opimmp")));
    }

    /**
     * Waits for the confirmation and clicks its clear (true) or cancel (false) button.
     */
    void answer(boolean clear) throws Exception {
        // First waits for a dialog attached to a scene, then keeps a reference to it so the test
        // can wait until that same dialog is detached.
        waitUntil("the confirmation", () -> !findAll(root, ConfirmToClearCachePane.class, p -> p.getScene() != null).isEmpty(), TIMEOUT_MS);
        ConfirmToClearCachePane confirm = find(root, ConfirmToClearCachePane.class, p -> p.getScene() != null);
        click(textNode(confirm, Localization.getString(clear ? StringKeyFm.clear_text : StringKeyFm.cancel_text)));
        waitUntil("the confirmation closed", () -> confirm.getScene() == null, TIMEOUT_MS);
    }

    static Set<String> trackFiles() {
        return files(tracksFolder);
    }

    static Set<String> files(File folder) {
        // A missing folder, for which list() returns null, gives an empty set; the TreeSet sorts
        // the names.
        return new TreeSet<>(Arrays.asList(Objects.requireNonNullElse(folder.list(), new String[0])));
    }

    /**
     * The figures are shown as "<MB> МБ, треки: <count>".
     */
    static int countOf(String figures) {
        // "треки: " is seven characters long, so +7 skips past it: "0.0 МБ, треки: 12" gives 12.
        return Integer.parseInt(figures.substring(figures.indexOf("треки: ") + 7));
    }

    static long mbOf(String figures) {
        // Keeps only the digits before " МБ", so a grouped "10 240 МБ" reads as 10240.
        return Long.parseLong(figures.substring(0, figures.indexOf(" МБ")).replaceAll("\\D", ""));
    }
}
