/*
 * Builds a fixed-width popup pane that lists playlists and their cached tracks as
 * OnePlaylistInMemManagePane rows inside a vertical scroll pane, with a close cross at the top and
 * a clear-all button at the bottom. Construction, loading and cleaning run on background threads,
 * and scene changes and reads go to the JavaFX thread through
 * publishInMainThreadAsSafeWithWaiting. loadDataInBackThread asks MemoryManageProvider for the
 * playlists, swaps in new rows and later disposes the old ones. Every cleaning path ends in
 * actionWhenCleaningDone, which rebuilds the provider's queues, reloads the existing rows and
 * notifies the cache settings pane. disposedModel is both the lock shared by loading and disposal
 * and the flag that marks the pane as disposed.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.cache.start.CacheManager;
import com.fm.core.PlaylistInMemManage;
import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.ClearCacheEventInitiator;
import com.fm.core.enums.StringKeyFm;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.desktop.common.controllers.component.ParentForPopupPanes;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.interfaces.IMain;
import com.fm.desktop.common.core.interfaces.IMainStageRootPane;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.lib.Locale.Localization;
import com.fm.lib.app.Provider;
import com.fm.lib.config.Config;
import com.fm.lib.core.MemoryManageProvider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.IDisposable;
import com.fm.libcore4all.utils.AnyValueCheckers;
import com.fm.libcore4all.utils.CollectionUtilsFm;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.libcore4all.utils.asynctask.AsyncRXTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * Root popup pane. Its single child is the vertical container, anchored at 0 on all four sides, so
 * the container fills the pane.
 */
public class MemoryManagePane extends AnchorPane implements IDisposable {
    private static final String TAG = MemoryManagePane.class.getName();

    /**
     * Used as minimum, preferred and maximum width at once, so the pane is always exactly 600 wide
     * whatever its parent offers.
     */
    private static final double MY_MIN_MAX_WIDTH = 600d;

    /* vbox*_cont_cont - елементы, представляющие из себя панель, в которой при необходимости будет отоборажаться
    скроллпейн с контентом и крест для закрытия */
    private static final double VBOX_CONT_CONT_ANCHOR = 0d;
    /**
     * Spacer sizes for createEmptyPane, read as width then height. The dimension that does not
     * matter is 1, so (5, 1) is a 5-wide gap and (1, 26) is a 26-high gap.
     */
    private static final PointFM EMPTY_SPACE_WIDTH_05 = new PointFM(5d, 1d);
    private static final PointFM EMPTY_SPACE_BY_LEFT_RIGHT = new PointFM(20d, 1d);
    private static final PointFM EMPTY_SPACE_BY_TOP_BOTTOM = new PointFM(1d, 20d);
    private static final PointFM EMPTY_SPACE_HEIGHT_26 = new PointFM(1d, 26d);
    /**
     * Square size of the close-cross icon pane.
     */
    private static final PointFM CROSS_PANE_SIZE = new PointFM(25d, 25d);

    private VBox vBoxCont = null;
    private HBox hBoxRowForCross;
    private VBox vBoxContForCrossPane;
    private Pane crossPane;
    private HBox hBoxForMemManagementHeader;
    private Label memManagementHeader;
    private HBox hBoxRowForScrollPaneCont;
    private StandardVertScrollPane scrollPaneCont;
    private VBox vBoxForPlaylists;
    private HBox hBoxRowForClearAllBtn;
    private WhiteButtonPane clearAllCacheButton;

    /**
     * Held for the pane's whole life and used as the monitor in loadDataInBackThread and
     * disposeMeInBackThreadAsSafe. Its Boolean becomes true after disposal.
     */
    private volatile Model<Boolean> disposedModel = new Model<Boolean>(false);

    private MemoryManageProvider memoryManageProvider;
    /**
     * Built once in init and shared by the clear-all flow and every row pane created in
     * loadDataInBackThreadCore.
     */
    private RunnableAsSafe actionWhenCleaningDone;

    private ParentForPopupPanes parentForPopupPanes;
    private RunnableAsSafe updateDataInCacheSettingsPane;

    /**
     * Must be called off the JavaFX thread. It drops the pane's own stylesheets and registers
     * memoryManagePane.css through StyleController, then adds the root style class that the
     * stylesheet targets.
     */
    public static MemoryManagePane createInstance(ParentForPopupPanes parentForPopupPanes, RunnableAsSafe updateDataInCacheSettingsPane
                           ) throws Throwable {
        ThreadType.checkNoVisualThread();

        MemoryManagePane memoryManagePane = new MemoryManagePane(parentForPopupPanes, updateDataInCacheSettingsPane);
        memoryManagePane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/memoryManagePane.css");
        memoryManagePane.getStyleClass().add("root-pane-mem-manage-pane");
        return memoryManagePane;
    }

    private MemoryManagePane(ParentForPopupPanes parentForPopupPanes,
                             RunnableAsSafe updateDataInCacheSettingsPane
                                 ) throws Throwable {
        init(parentForPopupPanes, updateDataInCacheSettingsPane);
    }

    /**
     * The provider and actionWhenCleaningDone are set before any children are built, so the later
     * loading and cleaning code can rely on them. createSettingsForMe fixes the width before the
     * container is added.
     */
    protected void init(ParentForPopupPanes parentForPopupPanes,
                        RunnableAsSafe updateDataInCacheSettingsPane
                            ) throws Throwable {
        ThreadType.checkNoVisualThread();

        this.parentForPopupPanes = parentForPopupPanes;
        this.memoryManageProvider = new MemoryManageProvider(getAppLogger());
        this.actionWhenCleaningDone = createActionWhenCleaningDone();

        this.updateDataInCacheSettingsPane = updateDataInCacheSettingsPane;
        createSettingsForMe();

        vBoxCont = createVBoxContFtChilds();
        getChildren().add(vBoxCont);
        getJavaFxUtilsIV().setAnchors(this, vBoxCont, VBOX_CONT_CONT_ANCHOR, VBOX_CONT_CONT_ANCHOR,
                VBOX_CONT_CONT_ANCHOR, VBOX_CONT_CONT_ANCHOR);
    }

    /**
     * Stacks, top to bottom: spacer, cross row, header, 26-high gap, scroll row, 26-high gap,
     * button row, spacer. Only the scroll row gets Vgrow ALWAYS, so any extra height goes to the
     * playlist list and the other rows keep their size.
     */
    protected VBox createVBoxContFtChilds() throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-mem-manage-pane");
        vBox.getChildren().add(createEmptyPane(EMPTY_SPACE_BY_TOP_BOTTOM));
        hBoxRowForCross = createHBoxRowForCrossFtChilds();
        vBox.getChildren().add(hBoxRowForCross);
        hBoxForMemManagementHeader = createHBoxForMemManagementHeader();
        vBox.getChildren().add(hBoxForMemManagementHeader);
        vBox.getChildren().add(createEmptyPane(EMPTY_SPACE_HEIGHT_26));
        hBoxRowForScrollPaneCont = createHBoxRowForScrollPaneContFtChilds();
        vBox.getChildren().add(hBoxRowForScrollPaneCont);
        VBox.setVgrow(hBoxRowForScrollPaneCont, Priority.ALWAYS);
        vBox.getChildren().add(createEmptyPane(EMPTY_SPACE_HEIGHT_26));
        hBoxRowForClearAllBtn = createHBoxRowForClearAllBtnFtChilds();
        vBox.getChildren().add(hBoxRowForClearAllBtn);
        vBox.getChildren().add(createEmptyPane(EMPTY_SPACE_BY_TOP_BOTTOM));
        return vBox;
    }


    /**
     * Centres the button between two 20-wide spacers.
     */
    protected HBox createHBoxRowForClearAllBtnFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();

        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-row-for-clear-all-btn-mem-manage-pane");
        hBox.getChildren().add(createEmptyPane(EMPTY_SPACE_BY_LEFT_RIGHT));
        clearAllCacheButton = createClearAllCacheButton();
        hBox.getChildren().add(clearAllCacheButton);
        hBox.getChildren().add(createEmptyPane(EMPTY_SPACE_BY_LEFT_RIGHT));
        return hBox;
    }

    protected WhiteButtonPane createClearAllCacheButton() throws Throwable {
        ThreadType.checkNoVisualThread();

        String clearAllCacheButtonText = Localization.getString(StringKeyFm.clear_all);
        WhiteButtonPane button = WhiteButtonPane.createInstance(clearAllCacheButtonText);
        // enableToClick belongs to this one handler instance and blocks repeated clicks while a
        // confirmation or cleaning task is running. The finally block turns it back on even when
        // the task throws.
        button.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            boolean enableToClick = true;

            @Override
            public void handle(MouseEvent mouseEvent) {
                if(enableToClick == true) {
                    enableToClick = false;
                    AsyncRXTask.doInBackgroundAsSafe(() -> {
                        try {
                            String questionText = "Вы действительно желаете очистить весь кеш?";
                            questionText = Localization.instance.getStringByKey(StringKeyFm.clear_all_cache_question);
                            // Cleaning starts only when the confirmation returns true. Any other
                            // answer just re-enables the button.
                            boolean needToClear = ConfirmToClearCachePane.showConfirmToClearCachePane(questionText);

                            if(needToClear == true) {
                                clearAllCacheAfterConfirm();
                            }
                        } catch (Throwable ex){
                            throw ex;
                        } finally {
                            enableToClick = true;
                        }
                    });
                }
            }
        });
        return button;
    }

    /**
     * Shows progress in every row, then starts two cache operations on the file cache folder. The
     * first one is not awaited. The second one ends by calling actionWhenDone, which hides the
     * progress again.
     */
    protected void clearAllCacheAfterConfirm() throws Throwable {
        showOrHideProgressInAllPanes(true);
        //вызвали, никакого результата не ждем, просто знаем вдруг там что есть чистим и трек, который отправляется
        //вне нашего лимита
        CacheManager.getInstance().cleanUnusedTracksAsync(Config.getFileCacheFolder()
                , ClearCacheEventInitiator.memoryManagePane_clearAllCacheAfterConfirm1);

        // Current used size of the same folder the removal below works on. It is passed as the
        // amount to remove, together with 0 and an empty exclusion list.
        long cachedBytes = getCacheManager().getUsedSpace(getConfig().getFileCacheFolder());

        List<String> tracksToExcludeByDel = new ArrayList<>();
        // Runs the shared cleaning callback before hiding progress, so the rows are reloaded while
        // their indicators are still shown.
        RunnableAsSafe actionWhenDone = new RunnableAsSafe(getAppLogger(), ()-> {
            ThreadType.checkNoVisualThread();

            if(actionWhenCleaningDone != null) {
                actionWhenCleaningDone.run();
            }

            showOrHideProgressInAllPanes(false);
        });

        CacheManager.getInstance().removeTracksFromCacheOnlyAsyncExceptExcluded(Config.getFileCacheFolder()
                , cachedBytes, 0l
                , tracksToExcludeByDel, ClearCacheEventInitiator.memoryManagePane_clearAllCacheAfterConfirm2, actionWhenDone);
    }

    /**
     * Three steps in order: rebuild the provider queues, then reload the rows from the rebuilt
     * provider, then refresh the settings pane. A null updateDataInCacheSettingsPane is allowed
     * and skipped.
     */
    protected RunnableAsSafe createActionWhenCleaningDone(){
        RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), ()-> {
            ThreadType.checkNoVisualThread();

            memoryManageProvider.reBuildSomeQueuesAfterCleaning();
            updateInfoInPanesWOreCreating();

            if(updateDataInCacheSettingsPane != null) {
                updateDataInCacheSettingsPane.run();
            }
        });
        return runnableAsSafe;
    }

    protected CacheManager getCacheManager(){
        return CacheManager.getInstance();
    }

    protected Config getConfig(){
        return Config.getInstance();
    }

    /**
     * Reloads data into the rows already on screen and never adds or removes rows. Each row gets
     * the full fresh playlist list. If the number of playlists changed, the row set stays the same
     * until the next loadDataInBackThread.
     */
    protected void updateInfoInPanesWOreCreating() throws Throwable{
        ThreadType.checkNoVisualThread();

        boolean devMode = getIMain().isDevMode();
        List<PlaylistInMemManage> playlists = memoryManageProvider.createPlaylistsToShow(devMode);

        List<OnePlaylistInMemManagePane> panes = getOnePlaylistInMemManagePaneListToFree(vBoxForPlaylists);

        if(!CollectionUtilsFm.isEmpty(panes)) {
            for (OnePlaylistInMemManagePane onePane : panes) {
                onePane.reLoadData(playlists);
            }
        }
    }

    //берем все треки из вэлайстов, это должны быть уникальные значения
    protected HashSet<String> getAllUniqueTracksToDel() throws Throwable {
        // The HashSet merges identifiers shared between playlists. For example, rows holding
        // tracks {a, b} and {b, c} give {a, b, c}, three entries instead of four. An empty list
        // returns an empty set.
        ThreadType.checkNoVisualThread();

        HashSet<String> result = new HashSet<>();

        List<OnePlaylistInMemManagePane> panes = getOnePlaylistInMemManagePaneListToFree(vBoxForPlaylists);

        for(OnePlaylistInMemManagePane onePlaylistInMemManagePane : panes) {
            result.addAll(onePlaylistInMemManagePane.getPlaylistInMemManage().getUniqueTracksIdents());
        }

        return result;
    }

    /**
     * Applies to whichever rows are present right now. With no rows it does nothing.
     */
    protected void showOrHideProgressInAllPanes(boolean showProgress) throws Throwable {
        ThreadType.checkNoVisualThread();

        List<OnePlaylistInMemManagePane> panes = getOnePlaylistInMemManagePaneListToFree(vBoxForPlaylists);

        for(OnePlaylistInMemManagePane onePlaylistInMemManagePane : panes) {
            onePlaylistInMemManagePane.showHideProgressIndicator(showProgress);
        }
    }

    /**
     * The scroll pane takes all extra width via Hgrow. The left gap is 20 wide and the right gap
     * only 5.
     */
    protected HBox createHBoxRowForScrollPaneContFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();

        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-row-for-scroll-pane-cont-mem-manage-pane");
        hBox.getChildren().add(createEmptyPane(EMPTY_SPACE_BY_LEFT_RIGHT));
        scrollPaneCont = createScrollPaneContFtChilds();
        hBox.getChildren().add(scrollPaneCont);
        HBox.setHgrow(scrollPaneCont, Priority.ALWAYS);
        hBox.getChildren().add(createEmptyPane(EMPTY_SPACE_WIDTH_05));
        return hBox;
    }

    protected StandardVertScrollPane createScrollPaneContFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();

        StandardVertScrollPane scrollPane = StandardVertScrollPane.createInstance();
        scrollPane = StandardVertScrollPane.updateScrollPaneContStyle(scrollPane);
        // Each layout-bounds change queues a style update as a VisualUpdaterEvent instead of
        // running it inline. The update reads the field scrollPaneCont when the event runs, and
        // that field is only assigned after this method returns.
        scrollPane.layoutBoundsProperty().addListener(new ChangeListener<Bounds>() {
            @Override
            public void changed(ObservableValue<? extends Bounds> observableValue, Bounds bounds, Bounds t1) {
                RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(),
                        () -> StandardVertScrollPane.updateScrollPaneContStyle(scrollPaneCont));
                VisualUpdaterEvent visualUpdaterEvent = new VisualUpdaterEvent(VisualUpdaterEventType.memoryManagePane_scrollPaneCont_layoutBoundsChanged
                        , runnableAsSafe);
                getVisualUpdaterProvider().addEvent(visualUpdaterEvent);
            }
        });

        // Assigned here, inside scroll pane creation, because every later row lookup and swap
        // reads this VBox's children.
        vBoxForPlaylists = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-for-playlists-mem-manage-pane");

        scrollPane.setContent(vBoxForPlaylists);
        return scrollPane;
    }

    /**
     * The check and the load run under the same lock as disposal, so a load cannot overlap a
     * dispose. Whether a load may run is decided by isEnableToReCreateVisualPanes from the
     * disposed flag and this pane.
     */
    public void loadDataInBackThread() throws Throwable {
        ThreadType.checkNoVisualThread();

        synchronized (disposedModel) {
            boolean enableToExec = getJavaFxUtilsIV().isEnableToReCreateVisualPanes(disposedModel, this);
            if(enableToExec == true) {
                String caller = "loadDataInBackThread";
                loadDataInBackThreadCore(caller);
            }
        }
    }

    private void loadDataInBackThreadCore(String caller) throws Throwable {
        ThreadType.checkNoVisualThread();

        // Throws unless caller is exactly "loadDataInBackThread", so this core runs only through
        // the locked public entry point.
        AnyValueCheckers.throwIfClassCallerNoEqualsToEtalon(caller, "loadDataInBackThread");

        List<OnePlaylistInMemManagePane> newPanes = new ArrayList<>();

        boolean devMode = getIMain().isDevMode();
        List<PlaylistInMemManage> playlists = memoryManageProvider.createPlaylistsToShow(devMode);

        // One row per playlist, in the provider's order. Each row is handed the shared cleaning
        // callback.
        for(PlaylistInMemManage playlist : playlists){
            OnePlaylistInMemManagePane onePlaylistInMemManagePane = OnePlaylistInMemManagePane
                    .createInstance(playlist, actionWhenCleaningDone);

            newPanes.add(onePlaylistInMemManagePane);
        }

        // The current rows are captured before the swap so they can be disposed after the new rows
        // replace them.
        List<OnePlaylistInMemManagePane> oldPanesToFree = getOnePlaylistInMemManagePaneListToFree(
                vBoxForPlaylists);

        // The clear and add happen in one task on the JavaFX thread, and this thread waits for it.
        // The list never shows old and new rows mixed.
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            vBoxForPlaylists.getChildren().clear();
            vBoxForPlaylists.getChildren().addAll(newPanes);
        });

        // With the two 500 ms sleeps, the old rows are disposed about one second after leaving the
        // scene, with a style refresh of the scroll pane in between.
        ThreadUtils.getInstance().safeSleep(500);

        scrollPaneCont = StandardVertScrollPane.updateScrollPaneContStyle(scrollPaneCont);

        getThreadUtils().safeSleep(500);
        disposeOldOnePlaylistInMemManagePane(oldPanesToFree);
    }



    /**
     * Skips a null or empty list and any null element. Each remaining row is disposed through its
     * own disposeMeAsSafe.
     */
    protected void disposeOldOnePlaylistInMemManagePane(List<OnePlaylistInMemManagePane> panesToFree) throws Throwable {
        ThreadType.checkNoVisualThread();

        if(!CollectionUtilsFm.isEmpty(panesToFree)) {
            for(OnePlaylistInMemManagePane elem : panesToFree ) {
                if(elem != null) {
                    elem.disposeMeAsSafe();
                }
            }
        }
    }

    /**
     * Copies the children on the JavaFX thread into a new list, so the loop below runs on a
     * snapshot. A null VBox gives an empty result. The cast assumes every child is an
     * OnePlaylistInMemManagePane; any other node type would throw ClassCastException.
     */
    protected List<OnePlaylistInMemManagePane> getOnePlaylistInMemManagePaneListToFree(VBox vBoxForPlaylistsLoc) throws Throwable {
        ThreadType.checkNoVisualThread();

        List<OnePlaylistInMemManagePane> result = new ArrayList<>();

        Model<List<Node>> nodesModel = new Model<>(null);
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            if(vBoxForPlaylistsLoc != null) {
                nodesModel.setObject(new ArrayList<>(vBoxForPlaylistsLoc.getChildren()));
            }
        });

        if(!CollectionUtilsFm.isEmpty(nodesModel.getObject())) {
            for(final Node node : nodesModel.getObject()) {
                OnePlaylistInMemManagePane oneTrackPane = (OnePlaylistInMemManagePane) node;
                result.add(oneTrackPane);
            }
        }

        return result;
    }

    protected IMain getIMain(){
        return DesktopProvider.getMainWrapper();
    }

    /**
     * The cross container comes first and a 20-wide spacer follows it.
     */
    protected HBox createHBoxRowForCrossFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();

        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-row-for-cross-pane-mem-manage-pane");
        vBoxContForCrossPane = createVBoxContForCrossPaneFtChilds();
        hBox.getChildren().add(vBoxContForCrossPane);
        hBox.getChildren().add(createEmptyPane(EMPTY_SPACE_BY_LEFT_RIGHT));
        return hBox;
    }

    protected VBox createVBoxContForCrossPaneFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();

        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-cross-pane-mem-manage-pane");
        // The click handler sits on the container, not on the cross. The cross pane below is
        // mouse-transparent, so clicks on it reach this VBox. The pane is disposed first and then
        // the popup host is removed from its parent view, with a flag that guards against double
        // clicks.
        vBox.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            boolean enableToClick = true;

            @Override
            public void handle(MouseEvent mouseEvent) {
                if(enableToClick == true) {
                    enableToClick = false;
                    AsyncRXTask.doInBackgroundAsSafe(() -> {
                        try {
                            disposeMeInBackThreadAsSafe();
                            parentForPopupPanes.getIPaneToShowPopup().removeAnyChild(parentForPopupPanes);
                        } catch (Throwable ex){
                            throw ex;
                        } finally {
                            enableToClick = true;
                        }
                    });
                }
            }
        });
        crossPane = getJavaFxUtilsIV().createEmptyPane(CROSS_PANE_SIZE, "cross-pane-mem-manage-pane");
        crossPane.setMouseTransparent(true);
        vBox.getChildren().add(crossPane);
        return vBox;
    }

    /**
     * Header label with the localized memory management title between two 20-wide spacers.
     */
    protected HBox createHBoxForMemManagementHeader() throws Throwable {
        ThreadType.checkNoVisualThread();

        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-for-mem-management-header-mem-manage-pane");
        hBox.getChildren().add(createEmptyPane(EMPTY_SPACE_BY_LEFT_RIGHT));
        String memManagementHeaderText = Localization.getString(StringKeyFm.memory_management);
        memManagementHeader = getJavaFxUtilsIV().overrideStyle(
                new Label(memManagementHeaderText), "label-mem-management-header-mem-manage-pane");
        hBox.getChildren().add(memManagementHeader);
        hBox.getChildren().add(createEmptyPane(EMPTY_SPACE_BY_LEFT_RIGHT));
        return hBox;
    }

    protected IMainStageRootPane getIMainStageRootPane(){
       return DesktopProvider.getMainWrapper().getIMainStageRootPane();
    }

    /**
     * Spacer pane of the given size with the shared empty-pane style class.
     */
    protected Pane createEmptyPane(PointFM size) throws Throwable {
        Pane pane = getJavaFxUtilsIV().createEmptyPane(size, "empty-pane-mem-manage-pane");
        return pane;
    }

    /**
     * Only enforces the background-thread rule. Nothing is repainted.
     */
    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    /**
     * Like repaintMe, this only checks the thread.
     */
    public void startResize() throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    /**
     * Width is pinned to 600. Every mouse event that reaches this pane is consumed, so clicks and
     * moves inside the popup do not propagate to the nodes that host it.
     */
    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
        this.setMinWidth(MY_MIN_MAX_WIDTH);
        this.setPrefWidth(MY_MIN_MAX_WIDTH);
        this.setMaxWidth(MY_MIN_MAX_WIDTH);

        this.addEventHandler(MouseEvent.ANY, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                mouseEvent.consume();
            }
        });
    }

    /**
     * Queue used by the scroll pane listener to schedule style updates.
     */
    protected VisualUpdaterProvider getVisualUpdaterProvider(){
        return Provider.getAppWrapper().getVisualUpdaterProvider();
    }

    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV(){
        return JavaFxUtilsIVWrapper.getInstance();
    }

    protected static ThreadUtils getThreadUtils(){
        return ThreadUtils.getInstance();
    }

    protected IAppLogger getAppLogger(){
        return Provider.getAppLogger();
    }

    /**
     * Disposes the current rows and sets the disposed flag under the lock that
     * loadDataInBackThread also takes. The rows stay in the VBox. Any failure, including being
     * called on the JavaFX thread, is logged and not rethrown.
     */
    public void disposeMeInBackThreadAsSafe() {
        try {
            ThreadType.checkNoVisualThread();
            synchronized (disposedModel) {
                List<OnePlaylistInMemManagePane> oldPanesToFree = getOnePlaylistInMemManagePaneListToFree(
                        vBoxForPlaylists);

                disposeOldOnePlaylistInMemManagePane(oldPanesToFree);
                disposedModel.setObject(true);
            }
        } catch (Throwable ex){
            getAppLogger().logError(TAG, "", ex);
        }
    }

}
