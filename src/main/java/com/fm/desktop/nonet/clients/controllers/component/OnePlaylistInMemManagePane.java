/*
 * Builds one row of a cache-management screen for a single playlist: a picture chosen by playlist
 * type, the playlist's name and weight text, and a clickable trash area. A click on the trash area
 * asks for confirmation on a background task. If the user confirms, cached tracks are cleared: an
 * OTHER playlist removes cached data while keeping the tracks used by every other shown playlist,
 * and any other type removes its own unique tracks. During clearing the trash pane is swapped for
 * a progress indicator, and a completion callback swaps it back and runs the caller's action.
 * Construction and most methods must run off the JavaFX thread, and after construction UI changes
 * are posted to the JavaFX thread and waited for.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.cache.start.CacheManager;
import com.fm.core.PlaylistInMemManage;
import com.fm.core.enums.ClearCacheEventInitiator;
import com.fm.core.enums.PlaylistInMemManageType;
import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.common.controllers.component.RoundedPlaylistPicture;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.interfaces.IMain;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.lib.Locale.Localization;
import com.fm.lib.app.Provider;
import com.fm.lib.config.Config;
import com.fm.lib.core.MemoryManageProvider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.libcore4all.utils.asynctask.AsyncRXTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javafx.event.EventHandler;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

/**
 * The constructor is private, so instances come only from createInstance; the shown playlist is
 * kept in a field that reLoadData can replace.
 */
public class OnePlaylistInMemManagePane extends AnchorPane
{
    private static final String TAG = OnePlaylistInMemManagePane.class.getName();
    /**
     * Resource paths for the row picture, chosen in determinePathToImage; the OTHER path is the
     * fallback for any type not matched there.
     */
    private static final String ORDER_PLAYLIST_IMAGE_PATH = "app/assets/images/order_playlist_60x60.png";
    private static final String ANNOUNCES_PLAYLIST_IMAGE_PATH = "app/assets/images/announces_playlist_60x60.png";
    private static final String MAIN_SCHEDULE_PLAYLIST_IMAGE_PATH = "app/assets/images/main_schedule_playlist_60x60.png";
    private static final String OTHER_PLAYLIST_IMAGE_PATH = "app/assets/images/other_playlist_60x60.png";

    /**
     * Zero offsets on all four anchors make vBoxContMain fill this pane completely.
     */
    private static final double VBOX_CONT_ANCHORS = 0.0;
    private static final PointFM EMPTY_PANE_TOP_SIZE = new PointFM(1.0, 8.0);
    private static final PointFM EMPTY_PANE_BOTTOM_SIZE = new PointFM(1.0, 7.0);
    private static final PointFM EMPTY_PANE_AFTER_PLAYLIST_PICT_SIZE = new PointFM(16.0, 1.0);
    private static final PointFM EMPTY_PANE_BEFORE_REACTIONS_BLOCK_SIZE = new PointFM(16.0, 1.0);
    /**
     * The progress indicator's min, pref and max sizes are also set from this value, so the
     * indicator and the trash pane take the same slot when they are swapped.
     */
    private static final PointFM TRASH_PANE_SIZE = new PointFM(20, 20);

    //vBoxContMain
    private VBox vBoxContMain;
    //hBoxCont
    private HBox hBoxCont;
    private RoundedPlaylistPicture roundedPlaylistPicture;
    private VBox vBoxAfterPict;
    private Label playlistName;
    private Label playlistWeightDescr;
    private VBox vBoxForTrash;
    private Pane trashPane;
    private ProgressIndicator progressIndicator;

    /**
     * Read again at click time and in each clear path, so after reLoadData those paths use the
     * replacement playlist; disposeMeAsSafe sets it to null.
     */
    private PlaylistInMemManage playlistInMemManage;
    /**
     * May be null; both completion callbacks check it before running it.
     */
    private RunnableAsSafe actionWhenCleaningDone;

    /**
     * Must be called off the JavaFX thread. Besides constructing the pane, it clears this pane's
     * stylesheets, registers the row stylesheet through StyleController, adds the root style
     * class, and loads the confirm dialog's style before the dialog can first be opened.
     */
    public static OnePlaylistInMemManagePane createInstance(
        PlaylistInMemManage playlistInScheduleEdit, RunnableAsSafe actionWhenCleaningDone)
        throws Throwable{
        ThreadType.checkNoVisualThread();
        OnePlaylistInMemManagePane onePlaylistInSchedulePane
            = new OnePlaylistInMemManagePane(playlistInScheduleEdit,actionWhenCleaningDone);

        onePlaylistInSchedulePane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/onePlaylistInMemManagePane.css");
        onePlaylistInSchedulePane.getStyleClass().add("root-pane-opimmp");

        ConfirmToClearCachePane.loadMyStyle();

        return onePlaylistInSchedulePane;
    }

    private OnePlaylistInMemManagePane(PlaylistInMemManage playlistInMemManage,
                                                 RunnableAsSafe actionWhenCleaningDone) throws Throwable {
        init(playlistInMemManage, actionWhenCleaningDone);
    }

    /**
     * The fields are stored before the children are built, because the label and picture builders
     * read playlistInMemManage and the click handler uses both fields later.
     */
    protected void init(PlaylistInMemManage playlistInScheduleEdit, RunnableAsSafe actionWhenCleaningDone)
        throws Throwable {
        ThreadType.checkNoVisualThread();

        this.playlistInMemManage = playlistInScheduleEdit;
        this.actionWhenCleaningDone = actionWhenCleaningDone;

        createSettingsForMe();

        //vBoxContMain
        vBoxContMain = createVBoxContMainFtChilds(playlistInScheduleEdit);
        getChildren().add(vBoxContMain);
        getJavaFxUtilsIV().setAnchors(this, vBoxContMain, VBOX_CONT_ANCHORS, VBOX_CONT_ANCHORS,
            VBOX_CONT_ANCHORS, VBOX_CONT_ANCHORS);

    }

    //vBoxContMain
    protected VBox createVBoxContMainFtChilds(PlaylistInMemManage playlistInScheduleEdit) throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-opimmp");

        //empty pane
        Pane emptyPane1 = getJavaFxUtilsIV().createEmptyPane(EMPTY_PANE_TOP_SIZE, "empty-pane-opimmp");
        vBox.getChildren().add(emptyPane1);

        //hBoxCont
        hBoxCont = createHBoxContFtChilds(playlistInScheduleEdit);
        vBox.getChildren().add(hBoxCont);

        //empty pane
        Pane emptyPane2 = getJavaFxUtilsIV().createEmptyPane(EMPTY_PANE_BOTTOM_SIZE, "empty-pane-opimmp");
        vBox.getChildren().add(emptyPane2);

        return vBox;
    }

    //hBoxCont
    protected HBox createHBoxContFtChilds(PlaylistInMemManage playlistInMemManage) throws Throwable {
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-opimmp");

        //roundedPlaylistPicture
        roundedPlaylistPicture = createRoundedPlaylistPicture(playlistInMemManage);
        hBox.getChildren().add(roundedPlaylistPicture);

        //empty pane
        Pane emptyPane2 = getJavaFxUtilsIV().
            createEmptyPane(EMPTY_PANE_AFTER_PLAYLIST_PICT_SIZE, "empty-pane-opimmp");
        hBox.getChildren().add(emptyPane2);

        //vBoxAfterPict
        vBoxAfterPict = createVBoxAfterPictFtChilds();
        hBox.getChildren().add(vBoxAfterPict);

        //empty pane
        Pane emptyPane3 = getJavaFxUtilsIV()
            .createEmptyPane(EMPTY_PANE_BEFORE_REACTIONS_BLOCK_SIZE, "empty-pane-opimmp");
        hBox.getChildren().add(emptyPane3);

        vBoxForTrash = createVBoxForTrashFtChilds();
        hBox.getChildren().add(vBoxForTrash);

        return hBox;
    }

    //vBoxForTrash
    protected VBox createVBoxForTrashFtChilds() throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-for-trash-pane-opimmp");

        vBox.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            // Per-handler flag that makes the handler ignore further clicks while a confirmation
            // and clear are running; the finally block resets it whether the user declines,
            // confirms or an exception is thrown.
            boolean enableToClick = true;
            @Override
            public void handle(MouseEvent mouseEvent) {
                if(enableToClick){
                    enableToClick = false;
                    // The work runs in the background because the clear methods check that they
                    // are off the visual thread, and the confirm call returns the user's answer as
                    // a boolean.
                    AsyncRXTask.doInBackgroundAsSafe(()->{
                        try{
                            // The localized question prefix, a space, the playlist name and "?";
                            // for a playlist named Ads, the text ends with " Ads?".
                            String questionText = Localization.instance.getStringByKey
                                (StringKeyFm.clear_cache_for_collection_question)
                                + " " + playlistInMemManage.getName() + "?";
                            boolean needToClear = ConfirmToClearCachePane.showConfirmToClearCachePane(
                                questionText);
                            if(needToClear){
                                clearCacheByPlaylistAfterConfirmProc();
                            }
                        }catch(Throwable ex){
                            throw ex;
                        }finally {
                            enableToClick = true;
                        }
                    });
                }
            }
        } );

        trashPane = getJavaFxUtilsIV().createEmptyPane(TRASH_PANE_SIZE, "trash-mem-manage-pane");
        // Lets clicks on the trash icon pass through to the VBox handler.
        trashPane.setMouseTransparent(true);
        vBox.getChildren().add(trashPane);

        progressIndicator = createProgressIndicator();

        return vBox;
    }

    /**
     * Every type other than OTHER, including a null type, goes to clearCacheForNoOtherPlaylists.
     */
    protected void clearCacheByPlaylistAfterConfirmProc() throws Throwable {
        ThreadType.checkNoVisualThread();

        PlaylistInMemManageType playlistType = playlistInMemManage.getPlaylistType();
        if(playlistType != PlaylistInMemManageType.OTHER){
            clearCacheForNoOtherPlaylists();
        }else{
            clearCacheForOtherPlaylist();
        }

    }

    /**
     * For the OTHER playlist, it builds the set of track idents used by all other shown playlists
     * and asks the cache to remove up to this playlist's cached bytes without touching those
     * tracks.
     */
    protected void clearCacheForOtherPlaylist() throws Throwable {
        ThreadType.checkNoVisualThread();

        showHideProgressIndicator(true);

        // The dev-mode flag is passed on so the list of other playlists matches what the memory
        // page shows.
        final boolean devMode = getIMain().isDevMode();
        MemoryManageProvider memoryManageProvider = new MemoryManageProvider(getAppLogger());
        List<PlaylistInMemManage> playlistsWoOther
            = memoryManageProvider.getPlaylistsToShowInMemPageWoOther(devMode);

        // tracks used by the other playlists must stay in the cache
        final HashSet<String> tracksToExclude
            = memoryManageProvider.createUniqueTrackIdentsByPlaylists(playlistsWoOther);
        // Read before the async calls start, so the amount passed to the cache is this playlist's
        // size at click time.
        long cachedBytes = playlistInMemManage.getCachedBytes();

        // Started first and not awaited here; actionWhenDone is attached only to the removal call
        // below.
        CacheManager.getInstance().cleanUnusedTracksAsync(Config.getFileCacheFolder()
            , ClearCacheEventInitiator.onePlaylistInMemManagePane_clearCacheForOtherPlaylist1);

        List<String> tracksToExcludeByDel = new ArrayList<>(tracksToExclude);
        // The only place this path hides the progress indicator; it runs the caller's action first
        // and then restores the trash pane.
        RunnableAsSafe actionWhenDone = new RunnableAsSafe(getAppLogger(), ()->{
            ThreadType.checkNoVisualThread();
            if(actionWhenCleaningDone != null){
                actionWhenCleaningDone.run();
            }
            showHideProgressIndicator(false);
        });

        // cachedBytes and the exclusion list come from above; the progress indicator stays visible
        // until the cache runs actionWhenDone.
        CacheManager.getInstance().removeTracksFromCacheOnlyAsyncExceptExcluded(
            Config.getFileCacheFolder(), cachedBytes, 0L, tracksToExcludeByDel
            , ClearCacheEventInitiator.onePlaylistInMemManagePane_clearCacheForOtherPlaylist2,actionWhenDone);

    }

    /**
     * Unlike the OTHER path, no exclusion set is built; the track idents listed by this playlist
     * are passed for removal as they are.
     */
    protected void clearCacheForNoOtherPlaylists() throws Throwable {
        ThreadType.checkNoVisualThread();

        showHideProgressIndicator(true);

        CacheManager.getInstance().cleanUnusedTracksAsync(Config.getFileCacheFolder()
            , ClearCacheEventInitiator.onePlaylistInMemManagePane_clearCacheForNoOtherPlaylists1);

        // Copied into a new list because the removal call takes a List built from the playlist's
        // ident collection.
        List<String> tracksToDel = new ArrayList<>(playlistInMemManage.getUniqueTracksIdents());
        RunnableAsSafe actionWhenDone = new RunnableAsSafe(getAppLogger(), ()->{
            ThreadType.checkNoVisualThread();
            if(actionWhenCleaningDone != null){
                actionWhenCleaningDone.run();
            }
            showHideProgressIndicator(false);
        });

        CacheManager.getInstance().removeTracksFromCacheOnlyAsync(
            Config.getFileCacheFolder(), tracksToDel
            , ClearCacheEventInitiator.onePlaylistInMemManagePane_clearCacheForNoOtherPlaylists2, actionWhenDone);
    }

    /**
     * Does nothing until all three nodes exist, which is after createVBoxForTrashFtChilds. The
     * contains checks stop a node from being added twice, so calling it twice with true still
     * shows one indicator. It waits for the JavaFX thread, so the swap is done when it returns.
     */
    public void showHideProgressIndicator(final boolean showProgress) throws Throwable {
        ThreadType.checkNoVisualThread();
        if(progressIndicator != null && vBoxForTrash != null && trashPane != null){
            if(showProgress) {
                getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                    vBoxForTrash.getChildren().remove(trashPane);
                    boolean  contains = vBoxForTrash.getChildren().contains(progressIndicator);
                    if(!contains) {
                        vBoxForTrash.getChildren().add(progressIndicator);
                    }
                });
            }else{
                getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                    vBoxForTrash.getChildren().remove(progressIndicator);
                    boolean  contains = vBoxForTrash.getChildren().contains(trashPane);
                    if(!contains) {
                        vBoxForTrash.getChildren().add(trashPane);
                    }
                });
            }
        }
    }

    //vBoxAfterPict
    protected VBox createVBoxAfterPictFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-after-pict-opimmp");

        String playlistNameText = playlistInMemManage.getName();
        playlistName = getJavaFxUtilsIV().overrideStyle(new Label(playlistNameText),
            "playlist-name-label-opimmp");
        vBox.getChildren().add(playlistName);

        String playlistDurationText = playlistInMemManage.getPlaylistWeightDescr(Localization.instance);
        playlistWeightDescr = getJavaFxUtilsIV().overrideStyle(new Label(playlistDurationText),
            "playlist-duration-label-opimmp");
        vBox.getChildren().add(playlistWeightDescr);

        return vBox;
    }

    /**
     * Creates the picture component and loads the type-specific image from resources.
     */
    protected RoundedPlaylistPicture createRoundedPlaylistPicture(PlaylistInMemManage playlistInMemManage)
        throws Throwable {
        RoundedPlaylistPicture roundedPlaylistPictureLoc = RoundedPlaylistPicture.createInstance();

        String pathToImage = determinePathToImage(playlistInMemManage);
        roundedPlaylistPictureLoc.updatePlaylistImageByPathInResource(pathToImage);

        return roundedPlaylistPictureLoc;
    }

    /**
     * Maps ORDER, ANNOUNCES and MAIN_SCHEDULE to their own images; OTHER and any other value keep
     * the default.
     */
    protected  String determinePathToImage(final PlaylistInMemManage playlistInMemManage) throws Throwable {
        ThreadType.checkNoVisualThread();
        //default
        String pathToImage = OTHER_PLAYLIST_IMAGE_PATH;

        PlaylistInMemManageType playlistType = playlistInMemManage.getPlaylistType();
        if(playlistType == PlaylistInMemManageType.ORDER){
            pathToImage = ORDER_PLAYLIST_IMAGE_PATH;
        }else if(playlistType == PlaylistInMemManageType.ANNOUNCES){
            pathToImage = ANNOUNCES_PLAYLIST_IMAGE_PATH;
        }else if(playlistType == PlaylistInMemManageType.MAIN_SCHEDULE){
            pathToImage = MAIN_SCHEDULE_PLAYLIST_IMAGE_PATH;
        }

        return pathToImage;
    }

    /**
     * Matches by playlist type in the new list. If no match is found, the old playlist and its
     * text stay in place. The text is built on the caller's thread, and only setText runs on the
     * JavaFX thread; the name label is not updated.
     */
    public void reLoadData(List<PlaylistInMemManage> playlists) throws Throwable {
        ThreadType.checkNoVisualThread();
        PlaylistInMemManage newMyPlaylist = PlaylistInMemManage
            .findPlaylistByType(playlists, playlistInMemManage.getPlaylistType());
        if(newMyPlaylist != null){
            playlistInMemManage = newMyPlaylist;
            String playlistDurationText = playlistInMemManage.getPlaylistWeightDescr(Localization.instance);
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() ->
                playlistWeightDescr.setText(playlistDurationText));
        }
    }

    /**
     * Only checks that the caller is off the JavaFX thread.
     */
    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();

    }

    /**
     * Only checks that the caller is off the JavaFX thread.
     */
    public void startResize() throws Throwable {
        ThreadType.checkNoVisualThread();

    }


    /**
     * Sized from TRASH_PANE_SIZE so it fits the trash pane's slot in vBoxForTrash.
     */
    protected ProgressIndicator createProgressIndicator() throws Throwable {
        ProgressIndicator progressIndicatorLoc = new ProgressIndicator();
        progressIndicatorLoc.getStyleClass().add("progress-indicator-opimmp");
        getJavaFxUtilsIV().applySizeForMinPrefMax(progressIndicatorLoc, TRASH_PANE_SIZE);
        return progressIndicatorLoc;

    }

    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    protected ObjectMapper getJacksonMapper() {
        return Provider.getAppWrapper().getJacksonMapper();
    }

    public PlaylistInMemManage getPlaylistInMemManage() {
        return playlistInMemManage;
    }

    protected VisualUpdaterProvider getVisualUpdaterProvider(){
        return Provider.getAppWrapper().getVisualUpdaterProvider();
    }

    /**
     * These accessors look up shared singletons or provider services on each call instead of
     * keeping them in fields.
     */
    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV(){
        return JavaFxUtilsIVWrapper.getInstance();
    }

    protected static ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    protected IAppLogger getAppLogger(){
        return Provider.getAppLogger();
    }

    protected ConvertUtils getConvertUtils(){
        return ConvertUtils.getInstance();
    }

    protected IMain getIMain(){
        return DesktopProvider.getMainWrapper();
    }

    /**
     * Only drops the playlist and callback references. The click handler and reLoadData both
     * dereference playlistInMemManage, so they must not run after this.
     */
    public void disposeMeAsSafe() {
        try {
            //clear memory
            playlistInMemManage = null;
            actionWhenCleaningDone = null;
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }
}
