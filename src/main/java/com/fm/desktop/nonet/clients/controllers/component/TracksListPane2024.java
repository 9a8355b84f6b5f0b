/*
 * Keeps a scrollable vertical list of per-track panes in sync with the queue of tracks, and shows
 * a placeholder label when the queue is empty. A background caller passes the queue to
 * updateTotalMainQueueInFormsInBackThread. Holding the disposedModel lock, that method picks one
 * of two paths by comparing the queue with trackListModel. If the queue is unchanged, it only
 * refreshes the currently playing pane. If it has changed, it builds or reuses panes, records the
 * new track list, swaps the panes in on the visual thread, and returns the old panes to
 * OneTrackPane2024Storage. disposeMeInBackThreadAsSafe takes the same lock, so disposal and
 * rebuilds never run at the same time. Visual changes are passed as tasks to
 * publishInMainThreadAsSafeWithWaiting.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.MainViewPlayerInfo;
import com.fm.core.TotalMainQTrack;
import com.fm.core.TrackFtFlagCurrPlaying;
import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.StringKeyFm;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.interfaces.IMain;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.desktop.nonet.clients.core.OneTrackPane2024Storage;
import com.fm.lib.app.Provider;
import com.fm.lib.player.CustomPlayer;
import com.fm.lib.provider.TrackListPaneDataProvider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.IDisposable;
import com.fm.libcore4all.utils.AnyValueCheckers;
import com.fm.libcore4all.utils.CollectionUtilsFm;
import com.fm.libcore4all.utils.SerializationUtils;
import com.fm.libcore4all.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class TracksListPane2024 extends AnchorPane implements IDisposable {
    private static final String TAG = TracksListPane2024.class.getName();

    private static final double VBOX_CONT_ANCHOR = 0;
    /**
     * Token that updateTotalMainQueueInFormsInBackThreadCore checks its caller argument against,
     * so that method is reached only with this exact string.
     */
    private static final String CALLER_ETALON_TO_UPDATE_TOTAL_MAIN_QUEUE = "updateTotalMainQueueInFormsInBackThread";
    private VBox vBoxCont;
    private volatile StandardVertScrollPane scrollPaneCont;

    private volatile VBox vBoxContForTracks = null;
    private Label labelPlug = null;
    /**
     * A very large preferred width lets the placeholder label take the whole width its container
     * offers.
     */
    private static final double PLUG_LABEL_PREF_WIDTH = 50000.0;
    private PointFM oneTrackPaneSize = null;

    /**
     * Used both as the disposed flag and as the lock that serializes queue rebuilds with disposal.
     */
    private volatile Model<Boolean> disposedModel = new Model<>(false);
    /**
     * The track list currently displayed, with indexes 0..n-1. The core method compares the next
     * queue against it, and it is also handed to each OneTrackPane2024. It is set to null on
     * disposal.
     */
    private Model<List<TotalMainQTrack>> trackListModel = new Model<>(new ArrayList<>());

    public static TracksListPane2024 createInstance() throws Throwable {
        ThreadType.checkNoVisualThread();

        TracksListPane2024 tracksListPane = new TracksListPane2024();

        tracksListPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/tracksListPane2024.css");
        tracksListPane.getStyleClass().add("root-pane-track-list-pane2024");

        unlimitedPanesReCreatingForTests(tracksListPane);

        return tracksListPane;
    }

    private static void unlimitedPanesReCreatingForTests(TracksListPane2024 tracksListPane) {
    }

    private TracksListPane2024() throws Throwable {
        init();
    }

    protected void init() throws Throwable {
        ThreadType.checkNoVisualThread();

        createSettingsForMe();

        vBoxCont = createVBoxContFtChilds();
        getChildren().add(vBoxCont);

        getJavaFxUtilsIV().setAnchors(this, vBoxCont,
                VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR,
                VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);
    }

    protected VBox createVBoxContFtChilds() throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-tlp2024");

        scrollPaneCont = createScrollPaneContFtChilds();
        vBox.getChildren().add(scrollPaneCont);

        String plugText = Provider.getPlatformWrapper().getStrings().getString(StringKeyFm.plug_tracks);
        labelPlug = getJavaFxUtilsIV().overrideStyle(
                new Label(plugText), "plug-label-track-list-pane2024"
        );
        labelPlug.setPrefWidth(PLUG_LABEL_PREF_WIDTH);
        labelPlug.setVisible(false);
        vBox.getChildren().add(labelPlug);

        // Only the scroll pane grows vertically, so it takes the leftover height while the
        // placeholder label keeps its own height.
        VBox.setVgrow(scrollPaneCont, Priority.ALWAYS);

        return vBox;
    }

    protected StandardVertScrollPane createScrollPaneContFtChilds() throws Throwable {
        StandardVertScrollPane scrollPane = StandardVertScrollPane.createInstance();
        scrollPane = StandardVertScrollPane.updateScrollPaneContStyle(scrollPane);

        // Each change in the scroll pane's layout bounds queues a restyle as a
        // VisualUpdaterProvider event instead of restyling inside the listener. RunnableAsSafe is
        // given the app logger along with the restyle.
        scrollPane.layoutBoundsProperty().addListener(
                new ChangeListener<Bounds>() {
                    @Override
                    public void changed(ObservableValue<? extends Bounds> observableValue, Bounds bounds, Bounds t1) {
                        RunnableAsSafe runnableAsSafe = new RunnableAsSafe(
                                getAppLogger(),
                                () -> StandardVertScrollPane.updateScrollPaneContStyle(scrollPaneCont)
                        );
                        VisualUpdaterEvent event = new VisualUpdaterEvent(
                                VisualUpdaterEventType.trackListPane2024_scrollPaneCont_layoutBoundsChanged,
                                runnableAsSafe
                        );
                        getVisualUpdaterProvider().addEvent(event);
                    }
                }
        );

        vBoxContForTracks = createVBoxContForTracksFtChilds();
        scrollPane.setContent(vBoxContForTracks);

        return scrollPane;
    }

    protected VBox createVBoxContForTracksFtChilds() throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-for-tracks-track-list-pane2024");
        return vBox;
    }

    public void updatePlayerPosition(long position, long duration) throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    public void updatePlayerInfo(MainViewPlayerInfo playerInfo) throws Throwable {
        ThreadType.checkNoVisualThread();

        // A null info does nothing. Otherwise only the first child pane gets the info, and that
        // child must be a OneTrackPane2024 for the cast to succeed.
        if (playerInfo != null) {
            boolean isPlaying = playerInfo.isPlaying;

            // Works on a copy of the children, so later changes to the container do not alter the
            // list being read.
            List<Node> nodes = new ArrayList<>(vBoxContForTracks.getChildren());

            if (!CollectionUtilsFm.isEmpty(nodes)) {
                OneTrackPane2024 oneTrackPaneFirst = null;

                oneTrackPaneFirst = (OneTrackPane2024)nodes.get(0);

                oneTrackPaneFirst.updatePlayerInfo(playerInfo);
            }
        }
    }

    public void updateTotalMainQueueInFormsInBackThread(List<TrackFtFlagCurrPlaying> tracksToShow) throws Throwable {
        ThreadType.checkNoVisualThread();
        // Also rejects being run on the VisualUpdaterProvider's thread, whose id is read from the
        // provider.
        ThreadType.checkNoDisabledThread(getVisualUpdaterProviderThreadId());

        synchronized (disposedModel) {
            // The disposedModel and this pane go to isEnableToReCreateVisualPanes, which decides
            // whether a rebuild may run. Because this check happens inside the lock, a disposal
            // cannot slip in between the check and the rebuild.
            boolean enableToExec = getJavaFxUtilsIV().isEnableToReCreateVisualPanes(disposedModel, this);

            if (enableToExec) {
                String caller = CALLER_ETALON_TO_UPDATE_TOTAL_MAIN_QUEUE;
                updateTotalMainQueueInFormsInBackThreadCore(tracksToShow, CALLER_ETALON_TO_UPDATE_TOTAL_MAIN_QUEUE);
            }
        }
    }

    protected void updateTotalMainQueueInFormsInBackThreadCore(List<TrackFtFlagCurrPlaying> tracksToShow, String caller) throws Throwable {
        ThreadType.checkNoVisualThread();
        // Rejects any caller string that differs from CALLER_ETALON_TO_UPDATE_TOTAL_MAIN_QUEUE.
        // Core1 and Core2 use the same pattern with this method's name as the token.
        AnyValueCheckers.throwIfClassCallerNoEqualsToEtalon(caller, CALLER_ETALON_TO_UPDATE_TOTAL_MAIN_QUEUE);
        String myFuncName = "updateTotalMainQueueInFormsInBackThreadCore";
        String funcCallerMe = "updateTotalMainQueueInFormsInBackThreadCore";

        // Null or empty input shows the placeholder label; any tracks hide it.
        if (!CollectionUtilsFm.isEmpty(tracksToShow)) {
            updatePlugLabel(false);
        } else {
            updatePlugLabel(true);
        }
        boolean equalsLists = false;

        // Reads trackListModel under its own lock, because Core2 replaces the list under that same
        // lock.
        synchronized (trackListModel) {
            equalsLists = TrackListPaneDataProvider.isEqualsListsByTotalMainQTrack(tracksToShow, trackListModel.getObject());
        }

        if (equalsLists) {
            updateTotalMainQueueInFormsInBackThreadCore1(tracksToShow, "updateTotalMainQueueInFormsInBackThreadCore");
        } else {
            updateTotalMainQueueInFormsInBackThreadCore2(tracksToShow, "updateTotalMainQueueInFormsInBackThreadCore");
        }
    }

    // Same track list: only refreshes the currently playing pane
    protected void updateTotalMainQueueInFormsInBackThreadCore1(
            List<TrackFtFlagCurrPlaying> tracksToShow, String caller) throws Throwable {
        ThreadType.checkNoVisualThread();
        AnyValueCheckers.throwIfClassCallerNoEqualsToEtalon(caller, "updateTotalMainQueueInFormsInBackThreadCore");

        if (!CollectionUtilsFm.isEmpty(tracksToShow)) {
            // Pane i is paired with track i. This needs at least as many panes as tracks, which
            // holds when the lists matched. If there are fewer, List.get throws
            // IndexOutOfBoundsException.
            List<OneTrackPane2024> currentPanes = getCurrentOneTrackPane2024List(vBoxContForTracks);
            int i = -1;

            for(TrackFtFlagCurrPlaying trackFtFlagCurrPlaying: tracksToShow) {
                i++;

                OneTrackPane2024 oneTrackPane = currentPanes.get(i);
                // The track is taken from the existing pane rather than from the incoming entry,
                // so the pane is refreshed with the data it already holds.
                TotalMainQTrack totalMainQTrackCloned = oneTrackPane.getTotalMainQTrack();

                updateOneTrackPaneIfCurrPlaying(trackFtFlagCurrPlaying, totalMainQTrackCloned, oneTrackPane);
            }
        }
        scrollPaneCont = StandardVertScrollPane.updateScrollPaneContStyle(scrollPaneCont);

        // Pauses the calling background thread for 500 ms before returning.
        getThreadUtils().safeSleep(500);
    }

    // Changed track list: rebuilds all panes and returns the old ones to the storage
    protected void updateTotalMainQueueInFormsInBackThreadCore2(
            List<TrackFtFlagCurrPlaying> tracksToShow, String caller) throws Throwable {
        ThreadType.checkNoVisualThread();
        AnyValueCheckers.throwIfClassCallerNoEqualsToEtalon(caller, "updateTotalMainQueueInFormsInBackThreadCore");

        // Built entirely off the visual thread. It stays empty for a null or empty queue, so the
        // swap below simply clears the list.
        List<OneTrackPane2024> oneTrackPaneListNew = new ArrayList<>();

        if (!CollectionUtilsFm.isEmpty(tracksToShow)) {
            int myNumToShow = 0;

            for(TrackFtFlagCurrPlaying trackFtFlagCurrPlaying: tracksToShow) {
                // Display numbers start at 1. With three tracks the panes get 1, 2, 3, while
                // convertOneTrackPaneListToTracksList gives them indexes 0, 1, 2.
                myNumToShow++;

                TotalMainQTrack totalMainQTrackCloned = TotalMainQTrack.clone(trackFtFlagCurrPlaying.getTotalMainQTrack());

                OneTrackPane2024 oneTrackPane = createOneTrackPane(trackFtFlagCurrPlaying, myNumToShow);
                oneTrackPaneListNew.add(oneTrackPane);

                updateOneTrackPaneIfCurrPlaying(trackFtFlagCurrPlaying, totalMainQTrackCloned, oneTrackPane);
            }
        }

        getThreadUtils().safeSleep(200);

        List<TotalMainQTrack> tracks = convertOneTrackPaneListToTracksList(oneTrackPaneListNew);

        // The new list is recorded before the panes are shown, so the next comparison already sees
        // the new queue.
        synchronized (trackListModel) {
            trackListModel.setObject(tracks);
        }

        // Snapshot of the panes being replaced, taken before the swap, so they can be returned to
        // the storage afterwards.
        List<OneTrackPane2024> oldPanesToFree = getCurrentOneTrackPane2024List(vBoxContForTracks);

        // Clear and add run in one task, so the container goes straight from the old panes to the
        // new ones.
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(
                () -> {
                    vBoxContForTracks.getChildren().clear();
                    vBoxContForTracks.getChildren().addAll(oneTrackPaneListNew);
                }
        );

        scrollPaneCont = StandardVertScrollPane.updateScrollPaneContStyle(scrollPaneCont);

        getThreadUtils().safeSleep(500);

        // The old panes are handed back only after the new ones are on screen. The new list is
        // passed too, so the storage receives both sets.
        disposeOldOneTrackPane2024(oldPanesToFree, oneTrackPaneListNew);

        scrollPaneCont = StandardVertScrollPane.updateScrollPaneContStyle(scrollPaneCont);
    }

    protected void updateOneTrackPaneIfCurrPlaying(
            TrackFtFlagCurrPlaying trackFtFlagCurrPlaying,
            TotalMainQTrack totalMainQTrackCloned,
            OneTrackPane2024 oneTrackPane) throws Throwable {

        ThreadType.checkNoVisualThread();

        // Only the entry flagged as currently playing gets player info. Other panes keep what
        // reInit or createInstance set.
        if (trackFtFlagCurrPlaying.isCurrPlaying()) {
            MainViewPlayerInfo playerInfo = new MainViewPlayerInfo(totalMainQTrackCloned);
            // The playing state comes from the live player, not from the queue entry.
            playerInfo.isPlaying = isCurrTrackPlaying();
            oneTrackPane.updatePlayerInfo(playerInfo);
        }
    }

    private void updatePlugLabel(boolean show) {
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(
                ()-> {
                    if (labelPlug != null) {
                        labelPlug.setVisible(show);
                    }
                }
        );
    }


    protected boolean isCurrTrackPlaying() {
        boolean playing = false;

        CustomPlayer customPlayer = getCustomPlayer();

        // With no player available, the track counts as not playing.
        if (customPlayer != null) {
            playing = customPlayer.isPlaying();
        }

        return playing;
    }

    protected CustomPlayer getCustomPlayer() {
        return Provider.getAppWrapper().getPlayer();
    }

    protected void disposeOldOneTrackPane2024(List<OneTrackPane2024> panesToFree,
                                              List<OneTrackPane2024> oneTrackPaneListNew) throws Throwable {
        ThreadType.checkNoVisualThread();

        String myFuncName = "disposeOldOneTrackPane2024";

        getOneTrackPane2024Storage().updateOneTrackPanesCache(
                getAppLogger(), panesToFree, oneTrackPaneListNew, myFuncName
        );
    }

    protected List<OneTrackPane2024> getCurrentOneTrackPane2024List(VBox vBoxContForTracksLoc) throws Throwable {
        ThreadType.checkNoVisualThread();

        List<OneTrackPane2024> result = new ArrayList<>();
        // The lambda cannot assign a local variable, so the children are copied into this model on
        // the visual thread and read back here once the call returns.
        final Model<List<Node>> nodesModel = new Model<>(null);

        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(
                () -> {
                    // A null container leaves the model empty, and the method then returns an
                    // empty list.
                    if (vBoxContForTracksLoc != null) {
                        nodesModel.setObject(new ArrayList<>(vBoxContForTracksLoc.getChildren()));
                    }
                }
        );

         if (!CollectionUtilsFm.isEmpty(nodesModel.getObject())) {
            for(Node node: nodesModel.getObject()) {
                // Every child is cast, so the container must hold only OneTrackPane2024 nodes.
                OneTrackPane2024 oneTrackPane = (OneTrackPane2024) node;
                result.add(oneTrackPane);
            }
        }

        return result;
    }

    protected static IMain getIMain() {
        return DesktopProvider.getMainWrapper();
    }

    protected List<TotalMainQTrack> convertOneTrackPaneListToTracksList(List<OneTrackPane2024> oneTrackPaneListNew) throws Throwable {
        ThreadType.checkNoVisualThread();

        List<TotalMainQTrack> tracks = new ArrayList<>();
        int throughIndex = -1;

        for(OneTrackPane2024 oneTrackPane: oneTrackPaneListNew) {
            throughIndex++;

            // Each track is cloned before it is re-indexed, so the panes' own tracks keep their
            // original index.
            TotalMainQTrack totalMainQTrack = TotalMainQTrack.clone(oneTrackPane.getTotalMainQTrack());
            totalMainQTrack.setIndex(throughIndex);
            tracks.add(totalMainQTrack);
        }

        return tracks;
    }

    // Reuses a free pane from the storage when available, otherwise creates a new one
    protected OneTrackPane2024 createOneTrackPane(TrackFtFlagCurrPlaying trackFtFlagCurrPlaying, int myNumToShow) throws Throwable {
        ThreadType.checkNoVisualThread();

        TotalMainQTrack totalMainQTrackCloned = TotalMainQTrack.clone(trackFtFlagCurrPlaying.getTotalMainQTrack());

        // Asks the storage for a free pane. If one is available it is re-initialized with the new
        // track; otherwise a fresh pane is created.
        OneTrackPane2024 oneTrackPane = getOneTrackPane2024Storage().getFirstFreeOneTrackPane();
        boolean currPlaying = trackFtFlagCurrPlaying.isCurrPlaying();

        if (oneTrackPane != null) {
            oneTrackPane.reInit(trackListModel, totalMainQTrackCloned, myNumToShow, currPlaying);
        } else {
            oneTrackPane = OneTrackPane2024.createInstance(trackListModel, totalMainQTrackCloned, myNumToShow, currPlaying);
        }

        // The size is measured only for the first pane this object builds. Every later pane gets
        // that same height as its maximum height.
        if (oneTrackPaneSize == null) {
            oneTrackPaneSize = getJavaFxUtilsIV().getRealSizesWORealRepaint(oneTrackPane);
        }
        oneTrackPane.setMaxHeight(oneTrackPaneSize.getY());

        return oneTrackPane;
    }

    protected void clearVBoxContForTracks() {
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> vBoxContForTracks.getChildren().clear());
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

    protected IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }

    protected SerializationUtils getSerializationUtils() {
        return SerializationUtils.getInstance();
    }

    protected static long getVisualUpdaterProviderThreadId() {
        return Provider.getAppWrapper().getVisualUpdaterProvider().getThreadId();
    }

    protected OneTrackPane2024Storage getOneTrackPane2024Storage() {
        return OneTrackPane2024Storage.getInstance();
    }

    public void disposeMeInBackThreadAsSafe() {
        try {
            ThreadType.checkNoVisualThread();

            // Holds the same lock as the update method, so a rebuild cannot run while the panes
            // are being released.
            synchronized (disposedModel) {
                List<OneTrackPane2024> oldPanesToFree = getCurrentOneTrackPane2024List(vBoxContForTracks);
                clearVBoxContForTracks();
                // An empty new list is passed, since no panes remain in use after disposal.
                disposeOldOneTrackPane2024(oldPanesToFree, new ArrayList<>());

                trackListModel = null;

                // Set last, after the panes have been released and the model cleared.
                disposedModel.setObject(true);
            }
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    // Stress test: endlessly rebuilds the track panes from generated queues
    private static void runUnlimitedPanesReCreatingForTests(TracksListPane2024 tracksListPane) throws Throwable {
        boolean exit = false;
        long countCycles = 0;
        boolean devMode = getIMain().isDevMode();

        while(!exit) {
            countCycles++;

            // Each cycle generates a queue from TrackListPaneDataProvider, with devMode taken from
            // the main wrapper, and sends it through the same update path as the application does.
            List<TrackFtFlagCurrPlaying> tracksToShow = new TrackListPaneDataProvider().
                    createQueueToShow(devMode);

            tracksListPane.updateTotalMainQueueInFormsInBackThread(tracksToShow);

            getThreadUtils().safeSleep(1500);

            // Prints the cycle count every tenth cycle, for example at 10, 20 and 30.
            if ((countCycles % 10) == 0) {
                String message = String.format("countCycles = %s", countCycles);
                System.out.println(message);
            }
        }
    }

}
