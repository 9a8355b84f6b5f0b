/*
 * Builds and refreshes a JavaFX pane that lists the playback history as one row pane per track.
 * createInstance and init must run off the JavaFX thread and assemble a spacer, a header row, a
 * second spacer and a growing scroll pane whose content VBox holds the track rows.
 * updateTracksHistoryInBackThread rebuilds the rows under the disposedModel lock: it reads the
 * tracks, creates a pane per cloned track, stores the reindexed tracks in trackListModel (which
 * every row pane receives), swaps the rows on the JavaFX thread, then disposes the previous rows.
 * disposeMeInBackThreadAsSafe takes the same lock, so a refresh and a disposal cannot interleave.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.MainViewPlayerInfo;
import com.fm.core.TotalMainQTrack;
import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.StringKeyFm;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.interfaces.IMain;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.lib.app.Provider;
import com.fm.lib.core.TotalQueueTest1;
import com.fm.lib.core.interfaces.ITotalQueue;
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
import com.fm.libcore4all.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class HistoryTabPane extends AnchorPane implements IDisposable {
    private static final String TAG = HistoryTabPane.class.getName();

    /**
     * Zero offset applied to all four anchors in init, so the outer VBox fills this pane.
     */
    private static final double VBOX_CONT_ANCHOR = 0D;

    /**
     * Width 1, height 24; used as a vertical gap above the header row.
     */
    private static final PointFM EMPTY_PANE_BEFORE_HEADER = new PointFM(1d, 24d);
    private static final PointFM EMPTY_PANE_AFTER_HEADER = new PointFM(1d, 24d);
    private VBox vBoxCont;
    private HBox hBoxContForHeaderLabel;
    private Label headerLabel;

    /**
     * Volatile because these are assigned during construction and read from the background refresh
     * thread and from JavaFX-thread lambdas.
     */
    private volatile StandardVertScrollPane scrollPaneCont;
    private volatile VBox vBoxContForTracks = null;

    /**
     * Holds the disposed flag and doubles as the lock shared by the refresh and disposal paths.
     */
    private volatile Model<Boolean> disposedModel = new Model<>(false);

    /**
     * Measured once from the first row pane created, then reused as the height cap for every later
     * row.
     */
    private PointFM oneTrackPaneSize = null;
    /**
     * Passed to each OneTrackHistoryPane, so rows see the list stored by the latest refresh;
     * writes synchronize on the model.
     */
    private Model<List<TotalMainQTrack>> trackListModel = new Model<>(new ArrayList<>());

    private DefaultStatePane2024 defaultStatePane;

    /**
     * Only entry point for creation, because the constructor is private; this adds the styling the
     * constructor does not. It throws if called on the JavaFX thread.
     */
    public static HistoryTabPane createInstance(DefaultStatePane2024 defaultStatePane) throws Throwable {
        ThreadType.checkNoVisualThread();
        final HistoryTabPane historyTabPane = new HistoryTabPane(defaultStatePane);

        historyTabPane.getStylesheets().clear();

        // Registers the stylesheet through StyleController after clearing the instance's own
        // stylesheets.
        StyleController.getInstance().addNewStyleClass("/app/styles/historyTabPane.css");

        final String styleClass = "root-pane-history-tp";
        historyTabPane.getStyleClass().add(styleClass);

        return historyTabPane;
    }


    private HistoryTabPane(DefaultStatePane2024 defaultStatePane) throws Throwable {
        super();
        init(defaultStatePane);
    }

    /**
     * Stores the owner pane and builds the child tree; vBoxCont is anchored at the zero offset on
     * every side.
     */
    protected void init(DefaultStatePane2024 defaultStatePane) throws Throwable {
        ThreadType.checkNoVisualThread();

        this.defaultStatePane = defaultStatePane;

        createSettingsForMe();

        vBoxCont = createVBoxContFtChilds();
        this.getChildren().add(vBoxCont);


        getJavaFxUtilsIV().setAnchors(this, vBoxCont,
                VBOX_CONT_ANCHOR,
                VBOX_CONT_ANCHOR,
                VBOX_CONT_ANCHOR,
                VBOX_CONT_ANCHOR);
    }

    /**
     * Children are added top to bottom in this order; the scroll pane gets Vgrow ALWAYS so it
     * takes all height left after the fixed spacers and header.
     */
    protected VBox createVBoxContFtChilds() throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-history-tp");
        vBox.getChildren().add(createEmptyPane(EMPTY_PANE_BEFORE_HEADER));
        hBoxContForHeaderLabel = createHBoxContForHeaderLabel();
        vBox.getChildren().add(hBoxContForHeaderLabel);
        vBox.getChildren().add(createEmptyPane(EMPTY_PANE_AFTER_HEADER));

        // Also sets vBoxContForTracks as a side effect, which the refresh and disposal code depend
        // on.
        scrollPaneCont = createScrollPaneContFtChilds();
        vBox.getChildren().add(scrollPaneCont);

        VBox.setVgrow(scrollPaneCont, Priority.ALWAYS);

        return vBox;
    }


    protected StandardVertScrollPane createScrollPaneContFtChilds() throws Throwable {
        StandardVertScrollPane scrollPane = StandardVertScrollPane.createInstance();
        scrollPane = StandardVertScrollPane.updateScrollPaneContStyle(scrollPane);

        scrollPane.layoutBoundsProperty().addListener(new ChangeListener<Bounds>() {
            @Override
            public void changed(ObservableValue<? extends Bounds> observableValue, Bounds bounds, Bounds newBounds) {
                RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {
                    StandardVertScrollPane.updateScrollPaneContStyle(scrollPaneCont);
                });
                VisualUpdaterEvent event = new VisualUpdaterEvent(VisualUpdaterEventType.trackListPane2024_scrollPaneCont_layoutBoundsChanged, runnableAsSafe);
                getVisualUpdaterProvider().addEvent(event);
            }
        });

        // Assigns the field here so the refresh code can later replace this VBox's children.
        vBoxContForTracks = createVBoxContForTracksFtChilds();
        scrollPane.setContent(vBoxContForTracks);

        return scrollPane;
    }

    protected VBox createVBoxContForTracksFtChilds() throws Throwable {
        return getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-for-tracks-track-list-history-tp");
    }


    protected HBox createHBoxContForHeaderLabel() throws Throwable {
        ThreadType.checkNoVisualThread();

        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-for-header-label-history-tp");
        // Left spacer size is taken from TranslationPane.EMPTY_PANE_LEFT_SIZE.
        hBox.getChildren().add(createEmptyPane(TranslationPane.EMPTY_PANE_LEFT_SIZE));
        headerLabel = createHeaderLabel();
        hBox.getChildren().add(headerLabel);

        return hBox;
    }

    protected Label createHeaderLabel() throws Throwable {
        ThreadType.checkNoVisualThread();

        // Header text is looked up from the platform string resources, not hard-coded.
        String text = Provider.getPlatformWrapper().getStrings().getString(StringKeyFm.playback_history_text);
        Label label = getJavaFxUtilsIV().overrideStyle(new Label(text), "header-label-history-tp");

        return label;
    }

    protected Pane createEmptyPane(PointFM size) throws Throwable {
        Pane pane = getJavaFxUtilsIV().createEmptyPane(size, "empty-pane-history-tp");
        return pane;
    }


    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    public void startResize() throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    public void updatePlayerInfo(MainViewPlayerInfo playerInfo) throws Throwable {
        ThreadType.checkNoVisualThread();
    }


    /**
     * Must run off the JavaFX thread; the visual updater provider's thread id is also passed to
     * checkNoDisabledThread before the lock is taken.
     */
    public void updateTracksHistoryInBackThread() throws Throwable {
        ThreadType.checkNoVisualThread();
        ThreadType.checkNoDisabledThread(getVisualUpdaterProviderThreadId());


        synchronized (disposedModel) {
            // The rebuild runs only when isEnableToReCreateVisualPanes allows it for the current
            // disposedModel and this pane.
            final boolean enableToExec = getJavaFxUtilsIV().isEnableToReCreateVisualPanes(disposedModel, this);
            if (enableToExec) {
                String caller = "updateTracksHistoryInBackThread";
                updateTracksHistoryInBackThreadCore(caller);
            }
        }

    }

    protected void updateTracksHistoryInBackThreadCore(String caller) throws Throwable {
        ThreadType.checkNoVisualThread();
        ThreadType.checkNoDisabledThread(getVisualUpdaterProviderThreadId());
        // Throws unless the caller string is exactly "updateTracksHistoryInBackThread", so the
        // core is reached only through the locked wrapper.
        AnyValueCheckers.throwIfClassCallerNoEqualsToEtalon(caller, "updateTracksHistoryInBackThread");


        List<TotalMainQTrack> allTracks = getTracksToHistoryShow();
        // A null list becomes empty, so the loop is skipped and the swap below just empties the
        // rows container.
        allTracks = getConvertUtils().convertNullToEmptyCollection(allTracks);

        final List<OneTrackHistoryPane> oneTrackPaneListNew = new ArrayList<>();

        // Row indexes start at 1: three tracks give rows 1, 2, 3.
        int indexForAddedPanes = 0;
        for (TotalMainQTrack totalMainQTrack : allTracks) {
            indexForAddedPanes++;
            OneTrackHistoryPane oneTrackPane = createOneTrackHistoryPane(totalMainQTrack, indexForAddedPanes);
            oneTrackPaneListNew.add(oneTrackPane);
        }


        getThreadUtils().safeSleep(200);
        // The model list is built from the new panes, not from allTracks, so it holds the tracks
        // the rows actually carry.
        final List<TotalMainQTrack> tracks = convertOneTrackHistoryPaneListToTracksList(oneTrackPaneListNew);
        synchronized (this.trackListModel) {
            this.trackListModel.setObject(tracks);
        }

        // Old rows are captured before the swap so they can still be disposed after they leave the
        // scene graph.
        final List<OneTrackHistoryPane> oldPanesToFree = getOneTrackHistoryPaneListToFree(vBoxContForTracks);
        // Waits for the JavaFX thread, so the new rows are attached before the scroll pane is
        // restyled.
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            vBoxContForTracks.getChildren().clear();
            vBoxContForTracks.getChildren().addAll(oneTrackPaneListNew);
        });

        scrollPaneCont = StandardVertScrollPane.updateScrollPaneContStyle(scrollPaneCont);

        // Old rows are disposed only after they are detached and after a 500 ms pause, with a
        // restyle before and after the pause.
        getThreadUtils().safeSleep(500);

        disposeOldOneTrackHistoryPane(oldPanesToFree);

        scrollPaneCont = StandardVertScrollPane.updateScrollPaneContStyle(scrollPaneCont);
    }

    /**
     * A null or empty list does nothing; null entries are skipped.
     */
    protected void disposeOldOneTrackHistoryPane(List<OneTrackHistoryPane> panesToFree) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (!CollectionUtilsFm.isEmpty(panesToFree)) {
            for (OneTrackHistoryPane elem : panesToFree) {
                if (elem != null) {
                    elem.disposeMeAsSafe();
                }
            }

        }
    }

    protected List<TotalMainQTrack> getTracksToHistoryShow() throws Throwable {
        ThreadType.checkNoVisualThread();

        List<TotalMainQTrack> allTracks = null;
        final boolean devMode = this.getIMain().isDevMode();
        // Dev mode builds a test queue of 10 tracks and shuffles it twice; otherwise the tracks
        // come from a clone of the previous-tracks queue.
        if (devMode) {
            ITotalQueue totalMainQueue = new TotalQueueTest1(10);

            allTracks = totalMainQueue.getAllTracks();
            Collections.shuffle(allTracks);
            Collections.shuffle(allTracks);
        } else {
            ITotalQueue totalPrevQueue = Provider.getAppWrapper().getQueuesWrapper().getQueuesContainer().cloneTotalPrevQueue();
            allTracks = totalPrevQueue.getAllTracks();
        }

        return allTracks;
    }


    protected static long getVisualUpdaterProviderThreadId() {
        return Provider.getAppWrapper().getVisualUpdaterProvider().getThreadId();
    }

    protected IMain getIMain() {
        return DesktopProvider.getMainWrapper();
    }


    /**
     * The children are copied on the JavaFX thread and iterated here on the calling thread; a null
     * container yields an empty result.
     */
    protected List<OneTrackHistoryPane> getOneTrackHistoryPaneListToFree(VBox vBoxContForTracksLoc
    ) throws Throwable {
        ThreadType.checkNoVisualThread();
        final List<OneTrackHistoryPane> result = new ArrayList<OneTrackHistoryPane>();

        final Model<List<Node>> nodesModel = new Model<>(null);

        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            if (vBoxContForTracksLoc != null) {
                nodesModel.setObject(new ArrayList<>(vBoxContForTracksLoc.getChildren()));
            }
        });

        if (!CollectionUtilsFm.isEmpty(nodesModel.getObject())) {
            for (Node node : nodesModel.getObject()) {
                // Every child is cast, so any node that is not a OneTrackHistoryPane throws
                // ClassCastException.
                OneTrackHistoryPane oneTrackPane = (OneTrackHistoryPane) node;
                result.add(oneTrackPane);
            }
        }


        return result;
    }

    /**
     * Each row gets a clone of the source track; the first row measured sets oneTrackPaneSize, and
     * every row's max height is set to its Y value.
     */
    protected OneTrackHistoryPane createOneTrackHistoryPane(TotalMainQTrack totalMainQTrackSource, int index) throws Throwable {
        ThreadType.checkNoVisualThread();
        final TotalMainQTrack totalMainQTrack = TotalMainQTrack.clone(totalMainQTrackSource);
        final OneTrackHistoryPane oneTrackPane = OneTrackHistoryPane.createInstance(this.trackListModel, totalMainQTrack, index);
        if (oneTrackPaneSize == null) {
            oneTrackPaneSize = getJavaFxUtilsIV().getRealSizesWORealRepaint(oneTrackPane);
        }

        oneTrackPane.setMaxHeight(oneTrackPaneSize.getY());

        return oneTrackPane;
    }

    /**
     * Renumbers from 0 in list order, so rows labelled 1, 2, 3 hold tracks with index 0, 1, 2;
     * setIndex is called on the object each pane returns.
     */
    protected List<TotalMainQTrack> convertOneTrackHistoryPaneListToTracksList(List<OneTrackHistoryPane> oneTrackPaneListNew) throws Throwable {
        ThreadType.checkNoVisualThread();
        final List<TotalMainQTrack> tracks = new ArrayList<>();
        int throughIndex = -1;
        for (OneTrackHistoryPane oneTrackPane : oneTrackPaneListNew) {
            throughIndex++;
            TotalMainQTrack totalMainQTrack = oneTrackPane.getTotalMainQTrack();
            totalMainQTrack.setIndex(throughIndex);
            tracks.add(totalMainQTrack);
        }
        return tracks;
    }

    /**
     * Waits until the JavaFX thread has emptied the rows container.
     */
    protected void clearVBoxContForTracks() {
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            vBoxContForTracks.getChildren().clear();
        });
    }

    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    protected VisualUpdaterProvider getVisualUpdaterProvider() {
        return com.fm.lib.app.Provider.getAppWrapper().getVisualUpdaterProvider();
    }

    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
        return JavaFxUtilsIVWrapper.getInstance();
    }

    protected static ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    protected IAppLogger getAppLogger() {
        return com.fm.lib.app.Provider.getAppLogger();
    }

    protected ConvertUtils getConvertUtils() {
        return ConvertUtils.getInstance();
    }


    /**
     * Under the same lock as the refresh, it collects the current rows, clears the container,
     * disposes the rows, drops the references and sets the disposed flag last.
     */
    public void disposeMeInBackThreadAsSafe() {
        try {
            ThreadType.checkNoVisualThread();
            synchronized (disposedModel) {
                final List<OneTrackHistoryPane> oldPanesToFree = getOneTrackHistoryPaneListToFree(vBoxContForTracks);
                clearVBoxContForTracks();
                disposeOldOneTrackHistoryPane(oldPanesToFree);
                defaultStatePane = null;
                trackListModel = null;
                disposedModel.setObject(true);
            }

        } catch (Throwable ex) {
            final IAppLogger logger = getAppLogger();
            logger.logError(TAG, "", ex);
        }
    }
}
