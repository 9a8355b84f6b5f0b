/*
 * Builds and refreshes a scrollable list of playlist panes, one OnePlaylistInSchedulePane per
 * PlaylistInScheduleEdit returned by MyTranslPlaylistPaneProvider, and shows a hidden label
 * instead when that list is empty. Construction and each refresh are guarded by
 * ThreadType.checkNoVisualThread, and their scene-graph changes go through
 * publishInMainThreadAsSafeWithWaiting, which runs them on the JavaFX thread and waits for them to
 * finish. A refresh enters through updatePlaylistsInBackThread, which passes a fixed caller token
 * to updatePlaylistsCore. That method builds the new panes, stores their playlists in
 * playlistsModel, swaps the container's children and then disposes the old panes. The
 * disposedModel monitor keeps a refresh and disposal from running at the same time.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.AnyPlaylistForScheduleEdit;
import com.fm.core.PlaylistInScheduleEdit;
import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.StringKeyFm;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.interfaces.IMain;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.lib.app.Provider;
import com.fm.lib.player.CustomPlayer;
import com.fm.lib.provider.MyTranslPlaylistPaneProvider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.IDisposable;
import com.fm.libcore4all.utils.AnyValueCheckers;
import com.fm.libcore4all.utils.CollectionUtilsFm;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.FilesUtilsAll;
import com.fm.libcore4all.utils.ThreadUtils;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class MyTranslPlaylistsPane extends AnchorPane implements IDisposable {

    private static final String TAG = MyTranslPlaylistsPane.class.getName();

    /**
     * Static, so it is shared by every instance; in the code here it is only ever cleared, when
     * the test re-creation loop ends.
     */
    private static final AtomicBoolean unlimitedCycleInAction = new AtomicBoolean(false);

    /**
     * A zero offset on all four sides anchors vBoxCont to the pane's edges, so it fills the whole
     * pane.
     */
    private static final double VBOX_CONT_ANCHOR = 0;

    /**
     * Token that updatePlaylistsCore compares with its caller argument, so the core update runs
     * only when updatePlaylistsInBackThread passes it.
     */
    private static final String CALLER_ETALON_TO_UPDATE_TOTAL_MAIN_QUEUE = "updatePlaylistsInBackThread";

    private VBox vBoxCont;
    /**
     * Reassigned from the background update thread and read by the restyle runnable posted to the
     * visual updater.
     */
    private volatile StandardVertScrollPane scrollPaneCont;
    private volatile VBox vBoxContForPlaylist = null;
    private Label labelPlug = null;
    private static final double PLUG_LABEL_PREF_WIDTH = 50_000;

    /**
     * Measured from the first pane built and then reused for every later pane in every refresh.
     */
    private PointFM oneTrackPaneSize = null;
    /**
     * Used both as the disposed flag and as the lock that keeps a refresh and disposal from
     * interleaving.
     */
    private volatile Model<Boolean> disposedModel = new Model<>(false);
    /**
     * Guarded by its own monitor; each refresh replaces its list, and disposal sets the field to
     * null.
     */
    private Model<List<PlaylistInScheduleEdit>> playlistsModel = new Model<>(new ArrayList<>());

    /**
     * Must be called off the JavaFX thread because init builds the whole scroll pane and label
     * tree before the pane is returned.
     */
    public static MyTranslPlaylistsPane createInstance() throws Throwable {
        ThreadType.checkNoVisualThread();

        final MyTranslPlaylistsPane myTranslPlaylistsPane = new MyTranslPlaylistsPane();
        myTranslPlaylistsPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/myTranslPlaylistsPane.css");
        myTranslPlaylistsPane.getStyleClass().add("root-pane-my-transl-playlist-pane");

        unlimitedPanesReCreatingForTests(myTranslPlaylistsPane);

        return myTranslPlaylistsPane;

    }

    private static void unlimitedPanesReCreatingForTests(final MyTranslPlaylistsPane myTranslPlaylistsPane) {
    }

    private MyTranslPlaylistsPane() throws Throwable {
        init();
    }

    protected void init() throws Throwable {
        ThreadType.checkNoVisualThread();
        createSettingsForMe();

        this.vBoxCont = createVBoxContFtChilds();
        getChildren().add(this.vBoxCont);
        // Anchors the content box at VBOX_CONT_ANCHOR on all sides of this pane.
        getJavaFxUtilsIV().setAnchors(this, this.vBoxCont, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);
    }

    /**
     * Puts the scroll pane above the initially hidden placeholder label; updatePlugLabel later
     * toggles the label depending on whether any playlists exist.
     */
    protected VBox createVBoxContFtChilds() throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-my-transl-playlist-pane");

        this.scrollPaneCont = createScrollPaneContFtChilds();
        vBox.getChildren().add(this.scrollPaneCont);

        String plugText = Provider.getPlatformWrapper().getStrings().getString(StringKeyFm.plug_playlists);
        this.labelPlug = getJavaFxUtilsIV().overrideStyle(new Label(plugText), "plug-label-my-transl-playlist-pane");
        // A preferred width far larger than any window, so the label asks for more than the box
        // can give and its width follows the container rather than its text.
        this.labelPlug.setPrefWidth(PLUG_LABEL_PREF_WIDTH);

        this.labelPlug.setVisible(false);
        vBox.getChildren().add(this.labelPlug);

        // Gives all spare vertical space to the scroll pane, so the placeholder label keeps only
        // its own height.
        VBox.setVgrow(this.scrollPaneCont, Priority.ALWAYS);

        return vBox;

    }

    protected StandardVertScrollPane createScrollPaneContFtChilds() throws Throwable {
        StandardVertScrollPane scrollPane = StandardVertScrollPane.createInstance();
        scrollPane = StandardVertScrollPane.updateScrollPaneContStyle(scrollPane);

        // Each layout-bounds change queues a restyle with the visual updater instead of restyling
        // inside the listener.
        scrollPane.layoutBoundsProperty().addListener(new ChangeListener<Bounds>() {
            @Override
            public void changed(ObservableValue<? extends Bounds> observableValue, Bounds oldBounds, Bounds newBounds) {

                // Refers to the scrollPaneCont field rather than the local, so it restyles
                // whatever instance the field holds when the event runs.
                RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> StandardVertScrollPane.updateScrollPaneContStyle(MyTranslPlaylistsPane.this.scrollPaneCont));
                VisualUpdaterEvent event = new VisualUpdaterEvent(VisualUpdaterEventType.schedulePlaylistPane_scrollPaneCont_layoutBoundsChanged, runnableAsSafe);
                getVisualUpdaterProvider().addEvent(event);

            }
        });

        // The field must be set here, because updatePlaylistsCore, clearVBoxContForPlaylist and
        // disposal all work on this exact box as the scroll content.
        this.vBoxContForPlaylist = createVBoxContForPlaylistFtChilds();

        scrollPane.setContent(this.vBoxContForPlaylist);

        return scrollPane;

    }

    protected VBox createVBoxContForPlaylistFtChilds() throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-for-playlist-my-transl-playlist-pane");

        return vBox;

    }

    protected static long getVisualUpdaterProviderThreadId() {
        return Provider.getAppWrapper().getVisualUpdaterProvider().getThreadId();
    }

    public void updatePlaylistsInBackThread() throws Throwable {
        ThreadType.checkNoVisualThread();
        // The update sleeps and waits on the JavaFX thread, so it is refused on the visual
        // updater's own thread as well.
        ThreadType.checkNoDisabledThread(getVisualUpdaterProviderThreadId());

        synchronized (this.disposedModel) {

            // Checked while holding the disposedModel lock, so a concurrent dispose cannot slip in
            // between the check and the update.
            boolean enableToExec = getJavaFxUtilsIV().isEnableToReCreateVisualPanes(this.disposedModel, this);
            if (enableToExec) {
                String caller = CALLER_ETALON_TO_UPDATE_TOTAL_MAIN_QUEUE;
                updatePlaylistsCore(caller);
            }

        }

    }

    protected void updatePlaylistsCore(String caller) throws Throwable {
        ThreadType.checkNoVisualThread();
        ThreadType.checkNoDisabledThread(getVisualUpdaterProviderThreadId());
        // Throws unless the caller argument equals CALLER_ETALON_TO_UPDATE_TOTAL_MAIN_QUEUE, which
        // ties this method to updatePlaylistsInBackThread.
        AnyValueCheckers.throwIfClassCallerNoEqualsToEtalon(caller, CALLER_ETALON_TO_UPDATE_TOTAL_MAIN_QUEUE);

        String myFuncName = "updatePlaylistsCore";
        List<PlaylistInScheduleEdit> playlists = getPlaylistsToShow();

        // A null result from the provider becomes an empty list, so the empty branch shows the
        // placeholder rather than failing.
        playlists = ConvertUtils.getInstance().convertNullToEmptyCollection(playlists);
        List<OnePlaylistInSchedulePane> oneTrackPaneListNew = new ArrayList<>();

        // Computed once over all playlists and passed to every pane, so each pane sees the same
        // maximum.
        int maxLikesCount = PlaylistInScheduleEdit.determineMaxLikesCount(playlists);

        if (playlists.size() > 0) {
            updatePlugLabel(false);
            for (PlaylistInScheduleEdit playlist : playlists) {
                OnePlaylistInSchedulePane onePlaylistPane = createOnePlaylistInSchedulePane(playlist, maxLikesCount);
                oneTrackPaneListNew.add(onePlaylistPane);
            }
        } else {
            updatePlugLabel(true);
        }

        getThreadUtils().safeSleep(200);

        // Also renumbers each playlist's index to its pane position before the list is published.
        List<PlaylistInScheduleEdit> tracks = convertOneTrackPaneListToTracksList(oneTrackPaneListNew);
        synchronized (this.playlistsModel) {
            this.playlistsModel.setObject(tracks);
        }

        // Must be captured before the swap below; after the clear, the container holds only the
        // new panes and the old ones could no longer be found to dispose.
        final List<OnePlaylistInSchedulePane> oldPlaylistPanesToFree = getOnePlaylistInSchedulePaneListToFree(this.vBoxContForPlaylist);

        // Replace the shown panes with the new ones on the FX thread
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            this.vBoxContForPlaylist.getChildren().clear();
            this.vBoxContForPlaylist.getChildren().addAll(oneTrackPaneListNew);
        });

        // Restyled once right after the new children are shown, and again after the old panes are
        // freed.
        this.scrollPaneCont = StandardVertScrollPane.updateScrollPaneContStyle(this.scrollPaneCont);

        getThreadUtils().safeSleep(500);
        // Old panes are disposed only after they have been removed from the scene graph and after
        // a 500 ms pause.
        disposeOldPlaylistsPanes(oldPlaylistPanesToFree);

        this.scrollPaneCont = StandardVertScrollPane.updateScrollPaneContStyle(this.scrollPaneCont);

    }

    protected List<PlaylistInScheduleEdit> getPlaylistsToShow() throws Throwable {

        boolean devMode = getIMain().isDevMode();

        List<PlaylistInScheduleEdit> result = new ArrayList<>();

        // devMode is passed straight to the provider, which decides which playlists are returned.
        result = new MyTranslPlaylistPaneProvider().getPlaylistsToShow(devMode);

        return result;

    }

    protected FilesUtilsAll getFilesUtilsAll() {
        return FilesUtilsAll.getInstance();
    }

    protected static IMain getIMain() {
        return DesktopProvider.getMainWrapper();
    }

    protected void disposeOldPlaylistsPanes(final List<OnePlaylistInSchedulePane> panesToFree) throws Throwable {
        ThreadType.checkNoVisualThread();

        // An empty or null list does nothing, and null entries are skipped.
        if (!CollectionUtilsFm.isEmpty(panesToFree)) {

            for (OnePlaylistInSchedulePane elem : panesToFree) {

                if (elem != null) {
                    elem.disposeMeAsSafe();
                }
            }
        }
    }

    protected List<OnePlaylistInSchedulePane> getOnePlaylistInSchedulePaneListToFree(final VBox vBoxContForPlaylistLoc) throws Throwable {
        ThreadType.checkNoVisualThread();

        List<OnePlaylistInSchedulePane> result = new ArrayList<>();

        Model<List<Node>> nodesModel = new Model<>(null);

        // Children are read on the FX thread
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            if (vBoxContForPlaylistLoc != null) {
                nodesModel.setObject(new ArrayList<>(vBoxContForPlaylistLoc.getChildren()));
            }
        });

        if (!CollectionUtilsFm.isEmpty(nodesModel.getObject())) {
            for (Node node : nodesModel.getObject()) {
                // Assumes the container holds only OnePlaylistInSchedulePane children; any other
                // node type throws ClassCastException.
                OnePlaylistInSchedulePane oneTrackPane = (OnePlaylistInSchedulePane) node;
                result.add(oneTrackPane);
            }
        }

        return result;

    }

    protected List<OnePlaylistInSchedulePane> createPanesToFree() throws Throwable {
        ThreadType.checkNoVisualThread();

        List<OnePlaylistInSchedulePane> result = new ArrayList<>();

        // Locks on the box object itself and casts each child the same way as
        // getOnePlaylistInSchedulePaneListToFree.
        synchronized (this.vBoxContForPlaylist) {
            for (Node node : this.vBoxContForPlaylist.getChildren()) {
                OnePlaylistInSchedulePane oneTrackPane = (OnePlaylistInSchedulePane) node;
                result.add(oneTrackPane);
            }
        }

        return result;

    }

    protected PlaylistInScheduleEdit determineNextTrack() {

        PlaylistInScheduleEdit result = null;

        synchronized (this.playlistsModel) {
            List<PlaylistInScheduleEdit> tracks = this.playlistsModel.getObject();
            // Returns the first playlist only when there are at least two; for example, with three
            // entries it returns the one at position 0, and with one entry it returns null.
            if (!CollectionUtilsFm.isEmpty(tracks) && tracks.size() > 1) {
                result = tracks.get(0);
            }
        }

        return result;

    }

    protected List<PlaylistInScheduleEdit> convertOneTrackPaneListToTracksList(List<OnePlaylistInSchedulePane> oneTrackPaneListNew) throws Throwable {
        ThreadType.checkNoVisualThread();

        List<PlaylistInScheduleEdit> playlists = new ArrayList<>();

        // Starts at -1 so the first pane gets index 0; three panes get indices 0, 1 and 2, written
        // into the playlist objects themselves.
        int throughIndex = -1;
        for (OnePlaylistInSchedulePane onePlaylistInSchedulePane : oneTrackPaneListNew) {
            throughIndex++;
            PlaylistInScheduleEdit playlistInScheduleEdit = onePlaylistInSchedulePane.getPlaylistInScheduleEdit();
            playlistInScheduleEdit.setIndex(throughIndex);

            playlists.add(playlistInScheduleEdit);
        }

        return playlists;

    }

    protected OnePlaylistInSchedulePane createOnePlaylistInSchedulePane(PlaylistInScheduleEdit playlist, int maxLikesCount) throws Throwable {
        ThreadType.checkNoVisualThread();

        OnePlaylistInSchedulePane onePlaylistPane = OnePlaylistInSchedulePane.createInstance(playlist, maxLikesCount);

        // Only the first pane built is measured; every later pane gets the same maximum height,
        // even if its own content would be taller.
        if (this.oneTrackPaneSize == null) {
            this.oneTrackPaneSize = getJavaFxUtilsIV().getRealSizesWORealRepaint(onePlaylistPane);
        }

        onePlaylistPane.setMaxHeight(this.oneTrackPaneSize.getY());

        onePlaylistPane.repaintMe();

        return onePlaylistPane;

    }

    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();
        StandardVertScrollPane.updateScrollPaneContStyle(this.scrollPaneCont);
    }

    protected void clearVBoxContForPlaylist() {
        // Blocks the caller until the JavaFX thread has cleared the children.
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
        this.vBoxContForPlaylist.getChildren().clear();
        });
    }

    protected CustomPlayer getCustomPlayer() {
        return Provider.getAppWrapper().getPlayer();
    }

    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    protected VisualUpdaterProvider getVisualUpdaterProvider() {
        return Provider.getAppWrapper().getVisualUpdaterProvider();
    }

    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
        return JavaFxUtilsIVWrapper.getInstance();
    }

    protected static ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    protected static IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }

    public static List<PlaylistInScheduleEdit> createPlaylistsForTests() throws Throwable {
        ThreadType.checkNoVisualThread();

        int count = 5;
        List<PlaylistInScheduleEdit> result = new ArrayList<>();
        Random random = new Random();

        // Builds 15 entries; for example, i = 0 gives id "100" and a duration of 100 times a
        // random value from 0 to 269, so between 0 and 26,900.
        for (int i = 0; i < 15; i++) {

            PlaylistInScheduleEdit playlistInScheduleEdit = new PlaylistInScheduleEdit();

            AnyPlaylistForScheduleEdit playlist = new AnyPlaylistForScheduleEdit();
            playlist.id = String.valueOf(i + 100);
            playlist.duration = (i + 100) * random.nextInt(270);
            playlist.name = "Some playlist_" + i;

            playlistInScheduleEdit.setPlaylist(playlist);
            playlistInScheduleEdit.setLocalPlaylist(false);

            String somePlaylistImagePath = "c:\\cache\\store\\images\\242.png";
            // Each entry reads the same image file; if the file is missing, FileInputStream throws
            // and no list is returned.
            byte [] imageAsBytes = FilesUtilsAll.getInstance().convertInputStreamToBytes(getAppLogger(), new FileInputStream(somePlaylistImagePath));
            playlistInScheduleEdit.setPlaylistImageAsBytes(imageAsBytes);

            int likesCount = 0;
            likesCount = makeLikesCount(random, i);

            playlistInScheduleEdit.setLikeCount(likesCount);

            result.add(playlistInScheduleEdit);
        }

        return result;

    }

    /**
     * Entries 1 to 8 get fixed counts that grow from 0 to 15,050,118; entry 0 and entries 9 to 14
     * get a random count from 0 to 99,999.
     */
    private static int makeLikesCount(Random random, int i) {
        int likesCount = 0;

        if (i == 1) {
            likesCount = 0;
        } else if (i == 2) {
            likesCount = 10;
        } else if (i == 3) {
            likesCount = 156;
        } else if (i == 4) {
            likesCount = 2_751;
        } else if (i == 5) {
            likesCount = 18_044;
        } else if (i == 6) {
            likesCount = 578_009;
        } else if (i == 7) {
            likesCount = 4_004_472;
        } else if (i == 8) {
            likesCount = 15_050_118;
        } else {
            likesCount = random.nextInt(100_000);
        }

        return likesCount;

    }

    /**
     * Runs on the JavaFX thread and waits; the null check covers calls made before the label is
     * created.
     */
    private void updatePlugLabel(boolean show) {
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            if (labelPlug != null) {
                labelPlug.setVisible(show);
            }
        });
    }

    @Override
    public void disposeMeInBackThreadAsSafe() {

        try {
            ThreadType.checkNoVisualThread();

            // Holds the same lock as updatePlaylistsInBackThread, so disposal waits for any
            // refresh already running to finish.
            synchronized (this.disposedModel) {
                // Captured before the clear; clearing first would leave nothing to collect, and
                // the old panes would never be disposed.
                final List<OnePlaylistInSchedulePane> oldPlaylistPanesToFree = getOnePlaylistInSchedulePaneListToFree(this.vBoxContForPlaylist);

                clearVBoxContForPlaylist();
                disposeOldPlaylistsPanes(oldPlaylistPanesToFree);
                this.playlistsModel = null;
                // Sets the flag that isEnableToReCreateVisualPanes receives as disposedModel.
                this.disposedModel.setObject(true);
            }

        } catch (Throwable ex) {
            // Any failure during disposal is logged and not rethrown, so the caller always returns
            // normally.
            getAppLogger().logError(TAG, "", ex);
        }
    }

    // Keeps re-creating the playlist panes until the pane may no longer be re-created
    private static void runUnlimitedPanesReCreatingForTests(final MyTranslPlaylistsPane myTranslPlaylistsPane) throws Throwable {
        getThreadUtils().safeSleep(5_000);

        boolean exit = false;

        long countCycles = 0;

        boolean devMode = getIMain().isDevMode();
        // Each cycle re-checks isEnableToReCreateVisualPanes on the pane's disposedModel and stops
        // the loop when it returns false.
        while (!exit) {
            countCycles = countCycles + 1;
            boolean enableToExec = getJavaFxUtilsIV().isEnableToReCreateVisualPanes(myTranslPlaylistsPane.disposedModel, myTranslPlaylistsPane);
            if (enableToExec) {
                myTranslPlaylistsPane.updatePlaylistsInBackThread();
                getThreadUtils().safeSleep(2_000);
                // Logs only every tenth cycle, at cycles 10, 20, 30 and so on, to keep the log
                // small.
                if (countCycles % 10 == 0) {
                    String message = String.format("unlimitedPanesReCreatingForTests: countCycles = %s", countCycles);
                    getAppLogger().infoForSpamLog(TAG, message, null);
                }
            } else {
                exit = true;
            }
        }

        // Clears the shared flag only after the loop has stopped re-creating panes.
        unlimitedCycleInAction.set(false);

    }

}
