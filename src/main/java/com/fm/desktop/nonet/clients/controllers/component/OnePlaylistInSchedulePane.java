/*
 * Builds, off the JavaFX thread, one schedule row for a playlist entry. The row is a vertical
 * stack of a top spacer, a content row, a bottom spacer and a divider line one unit high. The
 * content row holds a rounded picture (from the entry's image bytes, or a bundled default image),
 * the name and duration labels, and a like/dislike pane that is created hidden. Construction runs
 * createInstance, then the private constructor, then init. init stores the entry and the max likes
 * count before building, because the builders read those fields. Dragging the row puts the entry
 * onto the dragboard as JSON, with a snapshot as the drag image, and disposeMeAsSafe releases the
 * children and detaches the row.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.core.PlaylistInScheduleEdit;
import com.fm.desktop.common.controllers.component.RoundedPlaylistPicture;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.lib.start.QhModuleInitializer;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.ILocalization;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.Label;
import javafx.scene.image.WritableImage;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

public class OnePlaylistInSchedulePane extends AnchorPane {

    private static final String TAG = OnePlaylistInSchedulePane.class.getName();

    private static final String DEFAULT_PLAYLIST_IMAGE_PATH = "app/assets/images/default_playlist_image.png";

    private static final double VBOX_CONT_ANCHORS = 0.0d;

    private static final PointFM EMPTY_PANE_TOP_SIZE = new PointFM(1d,8d);
    private static final PointFM EMPTY_PANE_BOTTOM_SIZE = new PointFM(1d,7d);
    /**
     * Used as the min, pref and max height, so the divider line can neither grow nor shrink with
     * the VBox.
     */
    private static final double WHITE_PANE_HEIGHT = 1d;

    private static final PointFM EMPTY_PANE_BEFORE_PLAYLIST_PICT_SIZE = new PointFM(32d, 1d);
    private static final PointFM EMPTY_PANE_AFTER_PLAYLIST_PICT_SIZE = new PointFM(16d, 1d);

    private static final PointFM EMPTY_PANE_BEFORE_REACTIONS_BLOCK_SIZE = new PointFM(16d, 1d);

    private VBox vBoxContMain;
    private HBox hBoxCont;

    private RoundedPlaylistPicture playlistPicture;

    private VBox vBoxAfterPict;
    private Label playlistName;
    private Label playlistDuration;

    private LikeDislikePane likeDislikePane;
    /**
     * The entry shown by this row; it is also the drag payload and the value returned by
     * getPlaylistInScheduleEdit, and it is set to null on dispose.
     */
    private PlaylistInScheduleEdit playlistInScheduleEdit;
    /**
     * Passed along with the like count to the like/dislike pane at creation and on every
     * repaintMe.
     */
    private int maxLikesCount;

    /**
     * Must be called off the JavaFX application thread. It clears the pane's own stylesheet list,
     * registers the shared CSS through StyleController, and tags the root with its style class.
     */
    public static OnePlaylistInSchedulePane createInstance(PlaylistInScheduleEdit playlistInScheduleEdit,
                                                           int maxLikesCount)
                                                           throws Throwable {
        ThreadType.checkNoVisualThread();
        OnePlaylistInSchedulePane onePlaylistInSchedulePane = new OnePlaylistInSchedulePane(
                playlistInScheduleEdit, maxLikesCount);

        onePlaylistInSchedulePane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/onePlaylistInSchedulePane.css");
        onePlaylistInSchedulePane.getStyleClass().add("root-pane-opisp");

        return onePlaylistInSchedulePane;
    }

    private OnePlaylistInSchedulePane(PlaylistInScheduleEdit playlistInScheduleEdit,
                                      int maxLikesCount) throws Throwable {
        this.init(playlistInScheduleEdit, maxLikesCount);
    }

    /**
     * The fields are assigned first because createLikeDislikePane and createVBoxAfterPictFtChilds
     * read this.playlistInScheduleEdit and this.maxLikesCount, not their parameters. Drag handlers
     * are installed before the children are built. The container is then anchored at 0 on all four
     * sides, so it fills the pane.
     */
    protected void init(PlaylistInScheduleEdit playlistInScheduleEdit,
                        int maxLikesCount)
                        throws Throwable {
        ThreadType.checkNoVisualThread();
        this.playlistInScheduleEdit = playlistInScheduleEdit;
        this.maxLikesCount = maxLikesCount;

        this.createSettingsForMe();
        this.vBoxContMain = this.createVBoxContMainFtChilds(playlistInScheduleEdit);
        this.getChildren().add(vBoxContMain);

        this.getJavaFxUtilsIV().setAnchors(this
                , vBoxContMain
                , VBOX_CONT_ANCHORS, VBOX_CONT_ANCHORS
                , VBOX_CONT_ANCHORS, VBOX_CONT_ANCHORS);
    }

    /**
     * The order in which children are added sets the vertical layout: spacer, content row, spacer,
     * divider.
     */
    protected VBox createVBoxContMainFtChilds(PlaylistInScheduleEdit playlistInScheduleEdit) throws Throwable {
        VBox vBox = this.getJavaFxUtilsIV().overrideStyle(new VBox()
                , "vbox-cont-opisp");

        Pane emptyPane1 = this.getJavaFxUtilsIV().createEmptyPane(EMPTY_PANE_TOP_SIZE
                , "empty-pane-opisp");
        vBox.getChildren().add(emptyPane1);

        this.hBoxCont = this.createHBoxContFtChilds(playlistInScheduleEdit);
        vBox.getChildren().add(hBoxCont);

        Pane emptyPane2 = this.getJavaFxUtilsIV().createEmptyPane(EMPTY_PANE_BOTTOM_SIZE
                , "empty-pane-opisp");
        vBox.getChildren().add(emptyPane2);

        Pane whiteLinePane = this.createWhiteLinePane();
        vBox.getChildren().add(whiteLinePane);

        return vBox;
    }

    protected Pane createWhiteLinePane() throws Throwable {
        Pane pane = this.getJavaFxUtilsIV().overrideStyle(new Pane()
                , "white-line-pane-opisp");

        pane.setMinHeight(WHITE_PANE_HEIGHT);
        pane.setPrefHeight(WHITE_PANE_HEIGHT);
        pane.setMaxHeight(WHITE_PANE_HEIGHT);

        return pane;
    }

    /**
     * From left to right: spacer, picture, spacer, name/duration column, spacer, reactions pane.
     * Each built child is also kept in a field, so the update, repaint and dispose methods can
     * reach it.
     */
    protected HBox createHBoxContFtChilds(PlaylistInScheduleEdit playlistInScheduleEdit) throws Throwable {
        HBox hBox = this.getJavaFxUtilsIV().overrideStyle(new HBox()
                , "hbox-cont-opisp");

        Pane emptyPane1 = this.getJavaFxUtilsIV().createEmptyPane(EMPTY_PANE_BEFORE_PLAYLIST_PICT_SIZE
                , "empty-pane-opisp");
        hBox.getChildren().add(emptyPane1);

        this.playlistPicture = this.createRoundedPlaylistPicture(playlistInScheduleEdit);
        hBox.getChildren().add(playlistPicture);

        Pane emptyPane2 = this.getJavaFxUtilsIV().createEmptyPane(EMPTY_PANE_AFTER_PLAYLIST_PICT_SIZE
                , "empty-pane-opisp");
        hBox.getChildren().add(emptyPane2);

        this.vBoxAfterPict = this.createVBoxAfterPictFtChilds();
        hBox.getChildren().add(vBoxAfterPict);

        Pane emptyPane3 = this.getJavaFxUtilsIV().createEmptyPane(EMPTY_PANE_BEFORE_REACTIONS_BLOCK_SIZE
                , "empty-pane-opisp");
        hBox.getChildren().add(emptyPane3);

        this.likeDislikePane = this.createLikeDislikePane();
        // Nothing in this class makes the pane visible. Because a hidden JavaFX node stays
        // managed, it still takes its share of the row's width.
        this.likeDislikePane.setVisible(false);
        hBox.getChildren().add(likeDislikePane);

        return hBox;
    }

    protected LikeDislikePane createLikeDislikePane() throws Throwable {
        ThreadType.checkNoVisualThread();
        LikeDislikePane likeDislikePaneLoc = LikeDislikePane.createInstance();
        // Seeds the pane with the entry's current like count, paired with maxLikesCount.
        likeDislikePaneLoc.updateLikesCount(this.playlistInScheduleEdit.getLikeCount(), this.maxLikesCount);

        return likeDislikePaneLoc;
    }

    protected VBox createVBoxAfterPictFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();
        VBox vBox = this.getJavaFxUtilsIV().overrideStyle(new VBox()
                , "vbox-after-pict-opisp");

        String playlistNameText = this.playlistInScheduleEdit.getPlaylistName();
        this.playlistName = this.getJavaFxUtilsIV().overrideStyle(new Label(playlistNameText)
                , "playlist-name-label-trsp");
        vBox.getChildren().add(this.playlistName);

        // The entry formats its own duration using the module's ILocalization, so the wording
        // follows the active localization.
        String playlistDurationText = this.playlistInScheduleEdit.getPlaylistDurationAsText(getLocalization());
        this.playlistDuration = this.getJavaFxUtilsIV().overrideStyle(new Label(playlistDurationText)
                , "playlist-duration-label-trsp");

        vBox.getChildren().add(this.playlistDuration);

        return vBox;
    }

    protected ILocalization getLocalization() {
        return QhModuleInitializer.getInstance().getiLocalization();
    }

    /**
     * Null bytes and an empty array both fall back to the bundled default image, so an entry
     * without an image still shows a picture.
     */
    protected RoundedPlaylistPicture createRoundedPlaylistPicture(PlaylistInScheduleEdit playlistInScheduleEdit) throws Throwable {
        RoundedPlaylistPicture roundedPlaylistPictureLoc = RoundedPlaylistPicture.createInstance();
        byte[] bytes = playlistInScheduleEdit.getPlaylistImageAsBytes();

        if (bytes != null && bytes.length > 0) {
            roundedPlaylistPictureLoc.updatePlaylistImageByBytes(bytes);
        }
        else {
            roundedPlaylistPictureLoc.updatePlaylistImageByPathInResource(DEFAULT_PLAYLIST_IMAGE_PATH);
        }

        return roundedPlaylistPictureLoc;
    }

    /**
     * Only the reactions pane is refreshed, using the stored maxLikesCount. After a successful
     * disposeMeAsSafe that field is null, so this call does nothing.
     */
    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();

        if (this.likeDislikePane != null) {
            this.likeDislikePane.repaintMe(maxLikesCount);
        }

    }

    public void startResize() throws Throwable {

    }

    /**
     * Registers the drag-source handlers. The drag-done handler ends by consuming the event, so it
     * does not reach parent nodes.
     */
    protected void createSettingsForMe() {
        this.getJavaFxUtilsIV().applyFastSpeed(this);

        this.setOnDragDetected(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                startDnDAsSafe(event);
            }
        });

        this.setOnDragDone(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                if (event.getTransferMode() == TransferMode.MOVE) {

                }

                event.consume();
            }
        });
    }

    /**
     * Runs on the JavaFX thread from the drag-detected handler. Any failure in serialization or in
     * the snapshot is logged and swallowed. The mouse event is consumed in finally in every case.
     */
    protected void startDnDAsSafe(MouseEvent event) {
        try {
            ThreadType.checkVisualThread();
            // startDragAndDrop is only valid inside a drag-detected handler. TransferMode.ANY
            // leaves copy, move or link open to the drop target.
            Dragboard db = this.startDragAndDrop(TransferMode.ANY);

            // The drop target receives the entry as a JSON string from the app-wide Jackson
            // mapper, so the entry type must stay serializable by that mapper.
            String playlistInScheduleEditAsJson = this.getJacksonMapper().writeValueAsString(this.playlistInScheduleEdit);

            ClipboardContent content = new ClipboardContent();
            content.putString(playlistInScheduleEditAsJson);
            db.setContent(content);

            final SnapshotParameters sp = new SnapshotParameters();
            sp.setFill(Color.BLUE);

            // The image size comes from the bounds in the parent. For bounds of 300.7 by 64.2, the
            // casts truncate to 300 and 64, and one row is subtracted, giving a 300 by 63 image.
            Bounds bounds = this.getBoundsInParent();
            final double width = bounds.getWidth();
            final double height = bounds.getHeight();

            final WritableImage snapshot = new WritableImage((int) width, (int) height - 1);
            this.snapshot(sp, snapshot);

            // The cursor offset is one third of the width and half of the height; for 300.7 by
            // 64.2 bounds that is about (100.2, 32.1).
            db.setDragView(snapshot, width / 3d, height / 2d);

        }
        catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
        finally {
            event.consume();
        }
    }

    /**
     * The entry stores the new bytes first, so a later drag serializes them, and then the picture
     * redraws from the same bytes.
     */
    protected void updatePlaylistPicture(byte[] imageAsBytes) throws Throwable {
        this.playlistInScheduleEdit.setPlaylistImageAsBytes(imageAsBytes);
        this.playlistPicture.updatePlaylistImageByBytes(imageAsBytes);
    }

    protected ObjectMapper getJacksonMapper() {
        return Provider.getAppWrapper().getJacksonMapper();
    }

    public PlaylistInScheduleEdit getPlaylistInScheduleEdit() {
        return playlistInScheduleEdit;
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

    protected ConvertUtils getConvertUtils() {
        return ConvertUtils.getInstance();
    }

    /**
     * Releases both labels, disposes the reactions pane, detaches this pane, then clears its
     * references. If any step throws, the error is logged and the later steps are skipped, so some
     * fields may remain set.
     */
    public void disposeMeAsSafe() {
        try {
            this.getJavaFxUtilsIV().releaseResourcesForLabel(playlistName);
            this.getJavaFxUtilsIV().releaseResourcesForLabel(playlistDuration);
            
            if (this.likeDislikePane != null) {
                this.likeDislikePane.disposeMeAsSafe();
            }

            this.getJavaFxUtilsIV().removeMeFromParent(this);
            playlistPicture = null;
            likeDislikePane = null;
            playlistInScheduleEdit = null;
        }
        catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

}
