/*
 * A JavaFX pane that lists upcoming announcement tracks in a vertical scroll area and shows a
 * placeholder label when there are none. It is built off the FX thread through createInstance,
 * which assembles an outer VBox holding the scroll pane and the hidden label; the scroll pane's
 * content is an inner VBox of per-track panes. Each refresh through updateAnnouncesInBackThread
 * fetches the planned announces, builds at most 50 track panes, records their tracks in
 * announcesModel, swaps the panes into the inner VBox on the FX thread and then disposes the panes
 * it replaced. disposedModel is the lock shared by refresh and disposal, and its flag is passed to
 * isEnableToReCreateVisualPanes to decide whether a refresh may run.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.ScheduledAd;
import com.fm.core.TrackCache;
import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.StringKeyFm;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.interfaces.IMain;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.lib.app.Provider;
import com.fm.lib.cache.RuntimeCache;
import com.fm.lib.core.AdvertsQueueCommon;
import com.fm.lib.core.AnnounceTrackCacheTest1;
import com.fm.lib.player.CustomPlayer;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.lib.web_server.model.TrackResponseObject;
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
import java.util.Date;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class MyTranslAnnouncesPane
      extends  AnchorPane
      implements IDisposable {

    /**
     * Log tag used when disposal fails.
     */
    private static final String TAG = MyTranslAnnouncesPane.class.getName();
    private static final double VBOX_CONT_ANCHOR = 0;
    /**
     * Upper bound on the panes built per refresh; any announces beyond it are ignored.
     */
    private static final int MAX_ANNOUNCES_COUNT_TO_SHOW = 50;
    /** для проверок */
    private static final String CALLER_ETALON_TO_UPDATE_ANNOUNCES_QUEUE = "updateAnnouncesInBackThread";

    /**
     * Outer container, anchored at zero offset on all four sides of this pane, holding the scroll
     * pane above the placeholder label.
     */
    private VBox vBoxCont;
    /** Сколяб паня для треков */
    private volatile StandardVertScrollPane scrollPaneCont;
    /** Контейнер для всех анонсов */
    private volatile VBox vBoxContForAnnounces = null;
    private Label labelPlug = null;
    /**
     * Preferred width far above any normal window width, so the label is not sized down to the
     * width of its text.
     */
    private static final double PLUG_LABEL_PREF_WIDTH = 50_000;
    /** Размеры панельки трека */
    private PointFM oneTrackPaneSize = null;

    /**
     * Serves as both the lock and the disposed flag; refresh and disposal each hold this lock for
     * their whole run, so they never overlap.
     */
    private volatile Model<Boolean> disposedModel = new Model<Boolean>(false);
    /**
     * Tracks of the panes last published, written under its own lock; disposal sets it to null.
     */
    private Model<List<TrackResponseObject>> announcesModel = new Model<List<TrackResponseObject>>(new ArrayList<TrackResponseObject>());


    /**
     * Must run off the FX thread. It clears the pane's own stylesheets, registers the pane's CSS
     * with StyleController, then adds the root style class.
     */
    public static MyTranslAnnouncesPane createInstance()
            throws Throwable {
        ThreadType.checkNoVisualThread();
        MyTranslAnnouncesPane schedulePlaylistsPane = new MyTranslAnnouncesPane();
        schedulePlaylistsPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/myTranslAnnouncesPane.css");
        schedulePlaylistsPane.getStyleClass().add("root-pane-my-transl-announce-pane");
        return schedulePlaylistsPane;
    }

    private MyTranslAnnouncesPane()
            throws Throwable {
        init();
    }

    /**
     * Builds the children before adding them, then anchors the outer VBox so it fills this pane.
     */
    protected void init()
            throws Throwable {
        ThreadType.checkNoVisualThread();
        createSettingsForMe();
        vBoxCont = createVBoxContFtChilds();
        this.getChildren().add(vBoxCont);
        getJavaFxUtilsIV().setAnchors(this, vBoxCont, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);
    }

    /**
     * The scroll pane gets Vgrow ALWAYS, so it takes all spare height and the label keeps only its
     * own. The label starts hidden, and the first refresh sets its visibility.
     */
    protected VBox createVBoxContFtChilds()
            throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-my-transl-announce-pane");
        scrollPaneCont = createScrollPaneContFtChilds();
        vBox.getChildren().add(scrollPaneCont);
        String plugText = Provider.getPlatformWrapper().getStrings().getString(StringKeyFm.plug_ad);
        labelPlug = getJavaFxUtilsIV().overrideStyle(new Label(plugText), "plug-label-my-transl-announce-pane");
        labelPlug.setPrefWidth(PLUG_LABEL_PREF_WIDTH);
        labelPlug.setVisible(false);
        vBox.getChildren().add(labelPlug);
        VBox.setVgrow(scrollPaneCont, Priority.ALWAYS);

        return vBox;
    }

    /**
     * Besides building the scroll pane, this assigns the vBoxContForAnnounces field as a side
     * effect; refresh and disposal later read that field.
     */
    protected StandardVertScrollPane createScrollPaneContFtChilds()
            throws Throwable {
        StandardVertScrollPane scrollPane = StandardVertScrollPane.createInstance();
        scrollPane = StandardVertScrollPane.updateScrollPaneContStyle(scrollPane);
        // Each layout-bounds change queues a restyle on the visual updater instead of restyling
        // inline. The lambda reads the scrollPaneCont field rather than the local pane, so it
        // restyles whatever pane the field holds when the event runs.
        scrollPane.layoutBoundsProperty().addListener(new ChangeListener<Bounds>(){
            @Override
            public void changed(ObservableValue<? extends Bounds> observableValue, Bounds bounds, Bounds newBounds) {
                RunnableAsSafe runnableAsSafe =
                        new RunnableAsSafe(MyTranslAnnouncesPane.getAppLogger(),
                                () -> StandardVertScrollPane.updateScrollPaneContStyle(scrollPaneCont));
                VisualUpdaterEvent event = new VisualUpdaterEvent(VisualUpdaterEventType.schedulePlaylistPane_scrollPaneCont_layoutBoundsChanged,
                        runnableAsSafe);
                getVisualUpdaterProvider().addEvent(event);
            }
        });
        vBoxContForAnnounces = createVBoxContForPlaylistFtChilds();

        scrollPane.setContent(vBoxContForAnnounces);
        return scrollPane;
    }

    protected VBox createVBoxContForPlaylistFtChilds()
            throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-for-playlist-my-transl-announce-pane");
        return vBox;
    }

    /**
     * Id of the visual updater thread, passed to checkNoDisabledThread by the refresh methods.
     */
    protected static long getVisualUpdaterProviderThreadId() {
        long result = Provider.getAppWrapper().getVisualUpdaterProvider().getThreadId();
        return result;
    }

    /**
     * Public entry point for a refresh, run on a background thread. It holds the disposedModel
     * lock for the whole refresh, so a dispose started meanwhile waits until the refresh ends.
     */
    public void updateAnnouncesInBackThread()
            throws Throwable {
        ThreadType.checkNoVisualThread();
        ThreadType.checkNoDisabledThread(getVisualUpdaterProviderThreadId());

        synchronized(disposedModel) {
            boolean enableToExec = getJavaFxUtilsIV().isEnableToReCreateVisualPanes(disposedModel, this);
            if (enableToExec) {
                String caller = "updateAnnouncesInBackThread";
                // Passes the fixed caller constant, because updateAnnouncesCore throws for any
                // other caller string.
                updateAnnouncesCore(CALLER_ETALON_TO_UPDATE_ANNOUNCES_QUEUE);
            }
        }
    }

    /**
     * Builds the new panes first, then publishes them, then frees the old ones, so the list is
     * never left with disposed panes in it.
     */
    protected void updateAnnouncesCore(String caller)
            throws Throwable {
        ThreadType.checkNoVisualThread();
        ThreadType.checkNoDisabledThread(getVisualUpdaterProviderThreadId());
        AnyValueCheckers.throwIfClassCallerNoEqualsToEtalon(caller, CALLER_ETALON_TO_UPDATE_ANNOUNCES_QUEUE);

        String myFuncName = "updateAnnouncesCore";
        List<TrackResponseObject> announces = getPlannedAnnounces();
        announces = ConvertUtils.getInstance().convertNullToEmptyCollection(announces);

        List<OneTrackAnnouncePane> oneTrackPaneListNew = new ArrayList<OneTrackAnnouncePane>();
        boolean hasTracks = (announces.size() > 0);
        // The label is hidden or shown on the FX thread before the new panes are published.
        if (hasTracks) {
            updatePlugLabel(false);

            int index = 0;
            for (TrackResponseObject trackResponseObject : announces) {
                index ++;
                OneTrackAnnouncePane onePlaylistPane = createOneTrackAnnouncePane(trackResponseObject);
                oneTrackPaneListNew.add(onePlaylistPane);
                // The index is incremented before the check, so the loop stops after the 50th
                // pane: 80 announces give 50 panes, 3 announces give 3.
                if (index >= MAX_ANNOUNCES_COUNT_TO_SHOW) {
                    break;
                }
            }
        } else {
            updatePlugLabel(true);
        }

        getThreadUtils().safeSleep(200);
        // The model is derived from the built panes, so it holds only the tracks actually shown
        // (at most 50), not the full fetched list.
        List<TrackResponseObject> tracks = convertOneTrackAnnouncePaneListToTracksList(oneTrackPaneListNew);
        synchronized (announcesModel) {
            announcesModel.setObject(tracks);
        }

        // The current children are captured before the swap, so they can still be disposed after
        // the new panes replace them.
        List<OneTrackAnnouncePane> oldAnnouncesPanesToFree = getOneTrackAnnouncePaneListToFree(vBoxContForAnnounces);
        // Clear and addAll run in one FX-thread task, and the call waits for it, so the old and
        // new children are exchanged together before the thread goes on.
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            vBoxContForAnnounces.getChildren().clear();
            vBoxContForAnnounces.getChildren().addAll(oneTrackPaneListNew);
        });
        scrollPaneCont = StandardVertScrollPane.updateScrollPaneContStyle(scrollPaneCont);

        getThreadUtils().safeSleep(500);

        // Old panes are disposed only after they have been removed from the scene graph and the
        // 500 ms pause has passed.
        disposeOldOneTrackAnnouncePane(oldAnnouncesPanesToFree);

        scrollPaneCont = StandardVertScrollPane.updateScrollPaneContStyle(scrollPaneCont);

    }

    /**
     * A null or empty list does nothing, and null elements are skipped.
     */
    protected void disposeOldOneTrackAnnouncePane(List<OneTrackAnnouncePane> panesToFree)
            throws Throwable {
        ThreadType.checkNoVisualThread();
        if (!CollectionUtilsFm.isEmpty(panesToFree)) {
            for (OneTrackAnnouncePane elem : panesToFree) {
                if (elem == null) {
                    continue;
                }
                elem.disposeMeAsSafe();
            }
        }
    }

    /**
     * The children are copied into a new list on the FX thread, and the copy is read after the
     * wait returns. A null container yields an empty list. Every child must be a
     * OneTrackAnnouncePane, since each node is cast to that type.
     */
    protected List<OneTrackAnnouncePane> getOneTrackAnnouncePaneListToFree(VBox vBoxContForPlaylistLoc)
            throws Throwable {
        ThreadType.checkNoVisualThread();
        List<OneTrackAnnouncePane> result = new ArrayList<OneTrackAnnouncePane>();
        Model<List<Node>> nodesModel = new Model<List<Node>>(null);
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            if (vBoxContForPlaylistLoc != null) {
                nodesModel.setObject(new ArrayList<Node>(vBoxContForPlaylistLoc.getChildren()));
            }
        });

        if (!CollectionUtilsFm.isEmpty(nodesModel.getObject())) {
            for (Node node : nodesModel.getObject()) {
                OneTrackAnnouncePane oneTrackPane = (OneTrackAnnouncePane) node;
                result.add(oneTrackPane);
            }
        }
        return result;
    }

    /**
     * Keeps the pane order, so the resulting track list matches the on-screen order.
     */
    protected List<TrackResponseObject> convertOneTrackAnnouncePaneListToTracksList(List<OneTrackAnnouncePane> oneTrackPaneListNew)
            throws Throwable {
        ThreadType.checkNoVisualThread();
        List<TrackResponseObject> announces = new ArrayList<TrackResponseObject>();
        int throughIndex = -1;
        for (OneTrackAnnouncePane oneTrackAnnouncePane : oneTrackPaneListNew) {
            throughIndex++;
            TrackResponseObject oneAnnounce = oneTrackAnnouncePane.getTrackResponseObject();
            announces.add(oneAnnounce);
        }
        return announces;
    }

    /**
     * In dev mode, test announces are used. Otherwise the scheduled ads for the coming period are
     * fetched, and each is wrapped with the announce track cache. The result is never null.
     */
    protected List<TrackResponseObject> getPlannedAnnounces()
            throws Throwable {
        List<TrackResponseObject> result = new ArrayList<TrackResponseObject>();
        boolean useStartWoInitingToDev = getIMain().isDevMode();
        if (useStartWoInitingToDev) {
            AnnounceTrackCacheTest1 announceTrackCacheTest1 = new AnnounceTrackCacheTest1();
            result = announceTrackCacheTest1.createAnnouncesForTest();
        } else {
            Date startTime = new Date();
            // ads for the next 12 hours
            List<ScheduledAd> announces = AdvertsQueueCommon.getInstance().getAdsForPeriodForSS(startTime.getTime(), startTime.getTime() + 43200000L);
            TrackCache adTrackCache = RuntimeCache.getInstance().getAnnounceTrackCache();
            for (ScheduledAd item : announces) {
                result.add(new TrackResponseObject(item, adTrackCache));
            }
        }
        return result;
    }

    /**
     * Only the first pane ever built is measured, and that size is cached for the life of this
     * object. Its height caps every later pane: if the first pane measures 60 high, all panes get
     * a max height of 60.
     */
    protected OneTrackAnnouncePane createOneTrackAnnouncePane(TrackResponseObject oneAnnounce)
            throws Throwable {
        ThreadType.checkNoVisualThread();
        OneTrackAnnouncePane oneTrackAnnouncePane = OneTrackAnnouncePane.createInstance(oneAnnounce);
        if (oneTrackPaneSize == null) {
            oneTrackPaneSize = getJavaFxUtilsIV().getRealSizesWORealRepaint(oneTrackAnnouncePane);
        }
        oneTrackAnnouncePane.setMaxHeight(oneTrackPaneSize.getY());

        return oneTrackAnnouncePane;
    }

    /**
     * Restyles the scroll pane from a background thread, without rebuilding the track list.
     */
    public void repaintMe()
            throws Throwable {
        ThreadType.checkNoVisualThread();
        StandardVertScrollPane.updateScrollPaneContStyle(scrollPaneCont);
    }

    /**
     * Runs on the FX thread, and the calling thread waits until the children are cleared.
     */
    protected void clearVBoxContForAnnounces() {
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            vBoxContForAnnounces.getChildren().clear();
        });
    }

    /**
     * Applied on the FX thread and waited for. The null check covers any call made before the
     * label exists.
     */
    private void updatePlugLabel(boolean show) {
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            if (labelPlug != null) {
                labelPlug.setVisible(show);
            }
        });
    }

    protected IMain getIMain() {
        return DesktopProvider.getMainWrapper();
    }

    protected CustomPlayer getCustomPlayer() {
        return  Provider.getAppWrapper().getPlayer();
    }

    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    protected VisualUpdaterProvider getVisualUpdaterProvider() {
        return  Provider.getAppWrapper().getVisualUpdaterProvider();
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

    /**
     * Runs under the same lock as a refresh. It snapshots the current panes, clears the container,
     * disposes the snapshot, drops announcesModel and sets the disposed flag last. Any Throwable
     * is logged under TAG instead of being thrown to the caller.
     */
    public void disposeMeInBackThreadAsSafe() {
        try {
            ThreadType.checkNoVisualThread();
            synchronized (disposedModel) {
                List<OneTrackAnnouncePane> oldPlaylistPanesToFree = getOneTrackAnnouncePaneListToFree(vBoxContForAnnounces);
                clearVBoxContForAnnounces();
                disposeOldOneTrackAnnouncePane(oldPlaylistPanesToFree);
                announcesModel = null;
                disposedModel.setObject(true);
            }
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

}
