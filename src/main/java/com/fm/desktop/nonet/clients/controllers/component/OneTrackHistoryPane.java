/*
 * Builds one row of a track history list as a JavaFX AnchorPane. createInstance constructs the
 * row, and reInit fills it: it disposes any earlier content, stores the track, its list model and
 * its number, then builds a VBox of spacers, a content HBox and a divider. The HBox ends
 * differently by queue: orders get a picture and a VIP or non-VIP badge, the two adverts queues
 * get an announce picture, and other queues can get a three-points button. A click on that button
 * posts an event to the visual updater that opens a popup, and each of the popup's four actions
 * posts another event that closes it and asks the shared TracksMoverForNoNetCli to move or delete
 * the track.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.TotalMainQTrack;
import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.PrivacyQueueEnum;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.desktop.common.controllers.component.ParentForPopupPanes;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.interfaces.IMain;
import com.fm.desktop.common.core.interfaces.IMainStageRootPane;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.lib.app.Provider;
import com.fm.lib.core.TracksMoverForNoNetCli;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class OneTrackHistoryPane extends AnchorPane {

    private final static String TAG = OneTrackHistoryPane.class.getName();
    /**
     * All four anchors of vBoxCont are set to this value in reInit, so the column fills the whole
     * row.
     */
    private static final double VBOX_CONT_ANCHORS         = 0.0;

    private final static PointFM EMPTY_PANE_BEFORE_AFTER_HBOX_CONT = new PointFM(1.0, 8.0);
    private final static PointFM EMPTY_PANE_AFTER_ONE_TRACK_NUMBER_OR_BUTTON_SIZE = new PointFM(16.0, 1.0);
    private final static PointFM EMPTY_PANE_AFTER_TRACK_NAME_ARTIST_SIZE = new PointFM(16.0, 1.0);
    private final static PointFM EMPTY_PANE_BEFORE_DURATION_LABEL_SIZE = new PointFM(16.0, 1.0);
    private final static PointFM EMPTY_PANE_AFTER_GUSLI_FM_SIZE = new PointFM(16.0, 1.0);
    /**
     * Used as the preferred width of the name/artist block so that, together with its ALWAYS
     * horizontal grow, it claims the width left over after the fixed-size parts of the row.
     */
    private final static double ONE_TRACK_NAME_ARTIST_PREF_WIDTH = 50000.0;
    private final static PointFM GUSLI_FM_PICT_PANE_SIZE = new PointFM(61.0, 15.0);
    private final static PointFM GUSLI_FM_VIP_OR_NO_SIZE_FOR_VIP = new PointFM(14.0, 8.0);
    private final static PointFM GUSLI_FM_VIP_OR_NO_SIZE_FOR_NOT_VIP = new PointFM(7.0, 8.0);
    /**
     * Width per character of the duration text; createTrackDurationLabel multiplies it by the text
     * length to size the label.
     */
    private final static double TRACK_DURATION_LABEL_ONY_SYMB_WIDTH          = 7.333333333333333;

    private final static PointFM EMPTY_PANE_HBOX_CONT_RIGHT_PADDING_SIZE = new PointFM(5.0, 1.0);

    private final static PointFM ANNOUNCE_PICT_PANE_SIZE = new PointFM(19.0, 17.0);

    private final static double THREE_POINTS_BUTTON_PREF_HEIGHT = 50.0;

    /**
     * Set by reInit and passed to OneTrackNumberOrButton when the row is built, so it must be
     * assigned before createVBoxContFtChilds runs.
     */
    private int myNum = 0;

    private VBox vBoxCont;
    private HBox hBoxCont;
    private OneTrackNumberOrButton oneTrackNumberOrButton;
    private OneTrackNameArtist oneTrackNameArtist;
    private Pane gusliFmPictPane;
    private Pane gusliFmVipOrNo;
    private Pane announcePictPane;
    private ThreePointsButton2024 threePointsButton;

    private Label trackDurationLabel;

    /**
     * The list model handed to the popup pane and to the move and delete actions. disposeMeAsSafe
     * sets it to null.
     */
    private Model<List<TotalMainQTrack>> trackListModel;

    /**
     * Read by every builder to pick text, duration, queue branch and VIP state, so it must be
     * non-null before the HBox is built.
     */
    private TotalMainQTrack totalMainQTrack;

    public static OneTrackHistoryPane createInstance(Model<List<TotalMainQTrack>> trackListModel, TotalMainQTrack totalMainQTrack, int myNum) throws Throwable {

        // Construction runs the full build through reInit, so the same check as in the builders is
        // made here before the constructor is called.
        ThreadType.checkNoVisualThread();

        OneTrackHistoryPane oneTrackPane = new OneTrackHistoryPane(trackListModel, totalMainQTrack, myNum);

        // The row's own stylesheets are cleared, and the style sheet path is registered through
        // StyleController. The root style class is then added to the row.
        oneTrackPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/oneTrackHistoryPane.css");
        oneTrackPane.getStyleClass().add("root-pane-ot-hist-p");

        return oneTrackPane;

    }

    private OneTrackHistoryPane(Model<List<TotalMainQTrack>> trackListModel, TotalMainQTrack totalMainQTrack, int myNum) throws Throwable {

        // reInit replaces this model straight away with the caller's model.
        this.trackListModel = new Model<>(new ArrayList<>());

        reInit(trackListModel, totalMainQTrack, myNum);
    }

    public void reInit(Model<List<TotalMainQTrack>> trackListModel, TotalMainQTrack totalMainQTrack, int myNum) throws Throwable {

        ThreadType.checkNoVisualThread();

        // vBoxCont is null only on the first build. On later calls the old tree is detached and
        // its children disposed before the new one is made.
        if (vBoxCont != null) {
            getChildren().remove(vBoxCont);
            disposeMeAsSafe();
        }

        // These assignments must come after disposeMeAsSafe, which nulls trackListModel and
        // totalMainQTrack. Setting them before it would leave the builders below with a null
        // track.
        this.trackListModel = trackListModel;
        this.totalMainQTrack = totalMainQTrack;
        this.myNum = myNum;

        createSettingsForMe();

        // The new column is added and then anchored. setAnchors applies the anchor values to
        // vBoxCont inside this pane.
        vBoxCont = createVBoxContFtChilds();
        getChildren().add(vBoxCont);
        getJavaFxUtilsIV().setAnchors(this, vBoxCont, VBOX_CONT_ANCHORS, VBOX_CONT_ANCHORS, VBOX_CONT_ANCHORS, VBOX_CONT_ANCHORS);

    }

    protected VBox createVBoxContFtChilds() throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-ot-hist-p");

        // The same 1 x 8 spacer sits above and below the HBox, giving equal vertical padding
        // around the content.
        vBox.getChildren().add(createEmptyPane(EMPTY_PANE_BEFORE_AFTER_HBOX_CONT));

        hBoxCont = createHBoxCont();
        vBox.getChildren().add(hBoxCont);

        vBox.getChildren().add(createEmptyPane(EMPTY_PANE_BEFORE_AFTER_HBOX_CONT));
        Pane whiteDivider = getJavaFxUtilsIV().overrideStyle(new Pane(), "vert-white-line-divider-ot-hist-p");
        vBox.getChildren().add(whiteDivider);

        return vBox;
    }

    protected HBox createHBoxCont() throws Throwable {

        ThreadType.checkNoVisualThread();

        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-ot-hist-p");

        // Row order, left to right: a spacer sized by TranslationPane's left constant, the number,
        // a spacer, the name/artist block that grows, a spacer, a queue-dependent part, the
        // duration label and a 5-wide right padding.
        hBox.getChildren().add(createEmptyPane(TranslationPane.EMPTY_PANE_LEFT_SIZE));

        oneTrackNumberOrButton = createOneTrackNumberOrButton();
        hBox.getChildren().add(oneTrackNumberOrButton);

        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_AFTER_ONE_TRACK_NUMBER_OR_BUTTON_SIZE));

        oneTrackNameArtist = createOneTrackNameArtist();
        hBox.getChildren().add(oneTrackNameArtist);
        HBox.setHgrow(oneTrackNameArtist, Priority.ALWAYS);

        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_AFTER_TRACK_NAME_ARTIST_SIZE));

        // Only the orders queue gets the picture and badge pair. The final else branch is reached
        // only for ADVERTS_QUEUE_INTERRUPTED and ADVERTS_QUEUE_NO_INTERRUPTED, because the middle
        // branch excludes exactly those two.
        if (totalMainQTrack.getQueueId() == PrivacyQueueEnum.ORDERS_QUEUE) {
            gusliFmPictPane = createGusliFmPictPane();
            hBox.getChildren().add(gusliFmPictPane);
            hBox.getChildren().add(createEmptyPane(EMPTY_PANE_AFTER_GUSLI_FM_SIZE));

            gusliFmVipOrNo = createGusliFmVipOrNo();
            hBox.getChildren().add(gusliFmVipOrNo);
            hBox.getChildren().add(createEmptyPane(EMPTY_PANE_BEFORE_DURATION_LABEL_SIZE));

        } else if ((totalMainQTrack.getQueueId() != PrivacyQueueEnum.ADVERTS_QUEUE_INTERRUPTED) &&
                (totalMainQTrack.getQueueId() != PrivacyQueueEnum.ADVERTS_QUEUE_NO_INTERRUPTED)) {
            // they have no this button

            boolean enableToShowThreePointsButton = isEnableToShowThreePointsButton();
            // When this is false, no button and no spacer are added, so the duration label follows
            // the name/artist spacer directly.
            if (enableToShowThreePointsButton) {
                threePointsButton = createThreePointsButton();
                hBox.getChildren().add(threePointsButton);
                hBox.getChildren().add(createEmptyPane(EMPTY_PANE_BEFORE_DURATION_LABEL_SIZE));
            }

        } else {
            announcePictPane = createAnnouncePictPane();;
            hBox.getChildren().add(announcePictPane);
            hBox.getChildren().add(createEmptyPane(EMPTY_PANE_BEFORE_DURATION_LABEL_SIZE));
        }

        trackDurationLabel = createTrackDurationLabel();
        hBox.getChildren().add(trackDurationLabel);

        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_HBOX_CONT_RIGHT_PADDING_SIZE));

        return hBox;
    }

    protected boolean isEnableToShowThreePointsButton() {

        boolean enable = true;

        // OVER_IMPORTANT_QUEUE and both adverts queues set the flag to false here. The assignment
        // after this block sets false regardless, so the method returns false for every queue.
        if ((totalMainQTrack.getQueueId() == PrivacyQueueEnum.OVER_IMPORTANT_QUEUE) ||
            (totalMainQTrack.getQueueId() == PrivacyQueueEnum.ADVERTS_QUEUE_INTERRUPTED) ||
            (totalMainQTrack.getQueueId() == PrivacyQueueEnum.ADVERTS_QUEUE_NO_INTERRUPTED)) {
            enable = false;
        }

        enable = false; // the button is disabled for all queues
        return enable;
    }

    protected ThreePointsButton2024 createThreePointsButton() throws Throwable {

        ThreadType.checkNoVisualThread();

        // The button keeps its own instance as threePointsButtonLoc, so the click handler passes
        // the very button that was clicked. The popup is positioned from that button's bounds.
        ThreePointsButton2024 threePointsButtonLoc = ThreePointsButton2024.createInstance();

        threePointsButtonLoc.setPrefHeight(THREE_POINTS_BUTTON_PREF_HEIGHT);

        threePointsButtonLoc.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {

                // Only delegates. All popup work is deferred through the visual updater inside
                // threePointsButtonOnClick.
                OneTrackHistoryPane.this.threePointsButtonOnClick(threePointsButtonLoc);
            }
        });

        return threePointsButtonLoc;
    }

    protected Pane createAnnouncePictPane() throws Throwable {

        ThreadType.checkNoVisualThread();

        Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(), "any-announce-ot-hist-p");
        // The same 19 x 17 size is applied to min, pref and max, so the picture neither grows nor
        // shrinks in the HBox.
        getJavaFxUtilsIV().applySizeForMinPrefMax(pane, ANNOUNCE_PICT_PANE_SIZE);

        return pane;
    }

    protected Label createTrackDurationLabel() throws Throwable {

        ThreadType.checkNoVisualThread();

        // The track stores whole seconds, while formatMillis takes milliseconds. For example, 225
        // seconds becomes 225000 ms.
        long durationSecond = totalMainQTrack.getPlayerTrack().getTrack().durationSeconds;

        String totalTimeText = getConvertUtils().formatMillis(durationSecond * 1000L);
        Label trackDurationLabelLoc = getJavaFxUtilsIV().overrideStyle(new Label(totalTimeText), "track-duration-label-ot-hist-p");

        // The width scales with the formatted text. A four-character text gives 4 × 7.3333 ≈
        // 29.33, used as both min and pref width so the label is not squeezed by the growing name
        // block.
        double minWidth = totalTimeText.length() * TRACK_DURATION_LABEL_ONY_SYMB_WIDTH;
        trackDurationLabelLoc.setMinWidth(minWidth);
        trackDurationLabelLoc.setPrefWidth(minWidth);

        return trackDurationLabelLoc;
    }

    protected Pane createGusliFmVipOrNo() throws Throwable {

        ThreadType.checkNoVisualThread();

        // The default is the non-VIP style with a 7 × 8 size. A VIP order switches to the other
        // style and to 14 × 8.
        boolean vip = totalMainQTrack.getPlayerTrack().audioOrder.isVip();

        String style = "order-one-ruble-pane-ot-hist-p";
        PointFM mySize = GUSLI_FM_VIP_OR_NO_SIZE_FOR_NOT_VIP;
        if (vip) {
            style = "order-two-rubles-pane-ot-hist-p";
            mySize = GUSLI_FM_VIP_OR_NO_SIZE_FOR_VIP;
        }

        Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(), style);
        getJavaFxUtilsIV().applySizeForMinPrefMax(pane, mySize);

        return pane;
    }

    protected Pane createGusliFmPictPane() throws Throwable {

        ThreadType.checkNoVisualThread();

        Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(), "gusli-fm-pict-pane-ot-hist-p");
        getJavaFxUtilsIV().applySizeForMinPrefMax(pane, GUSLI_FM_PICT_PANE_SIZE);

        return pane;
    }

    protected OneTrackNameArtist createOneTrackNameArtist() throws Throwable {

        ThreadType.checkNoVisualThread();

        String trackName = totalMainQTrack.getPlayerTrack().getTrack().name;
        String trackArtist = totalMainQTrack.getPlayerTrack().getTrack().artist;

        // The queue id is passed along with name and artist, so the block can vary by queue. The
        // pref width set next lets it take the row's spare space.
        OneTrackNameArtist oneTrackNameArtistLoc = OneTrackNameArtist.createInstance(totalMainQTrack.getQueueId(), trackName, trackArtist);
        oneTrackNameArtistLoc.setPrefWidth(ONE_TRACK_NAME_ARTIST_PREF_WIDTH);

        return oneTrackNameArtistLoc;
    }

    protected OneTrackNumberOrButton createOneTrackNumberOrButton() throws Throwable {

        ThreadType.checkNoVisualThread();

        boolean showPlayPauseButtons = false;

        // The number shown comes from the myNum field, which reInit sets before the build.
        OneTrackNumberOrButton oneTrackNumberOrButtonLoc = OneTrackNumberOrButton.createInstance(this.myNum, showPlayPauseButtons);
        oneTrackNumberOrButtonLoc.setPrefHeight(500.0);

        if (showPlayPauseButtons) {
            oneTrackNumberOrButtonLoc.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent mouseEvent) {
                }
            });
        }

        return oneTrackNumberOrButtonLoc;
    }

    private Pane createEmptyPane(PointFM size) throws Throwable {

        ThreadType.checkNoVisualThread();

        // Every spacer shares one style class. Only the size differs between them.
        Pane pane = getJavaFxUtilsIV().createEmptyPane(size, "empty-pane-ot-hist-p");

        return pane;
    }

    protected IMain getIMain() {
        return DesktopProvider.getMainWrapper();
    }

    protected IMainStageRootPane getIMainStageRootPane() {

        return DesktopProvider.getMainWrapper().getIMainStageRootPane();
    }

    public TotalMainQTrack getTotalMainQTrack() {
        return totalMainQTrack;
    }

    protected void threePointsButtonOnClick(ThreePointsButton2024 threePointsButtonLoc) {

        // The whole popup setup runs inside RunnableAsSafe with the app logger, and is handed to
        // the visual updater as an event rather than run on the click.
        RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {

            ThreadType.checkNoVisualThread();
            // event in others threads
            getIMainStageRootPane().removeAnyChildByClass(ParentForPopupPanes.class);

            ParentForPopupPanes parentForPopupPanes = ParentForPopupPanes.createInstance(getIMainStageRootPane(), false);

            OneTrackMoverPane2024 oneTrackMoverPane = OneTrackMoverPane2024.createInstance(trackListModel, totalMainQTrack);

            // The popup's size is measured before it is shown, because the vertical placement
            // below needs its height.
            PointFM oneTrackMoverPaneRealSize = getJavaFxUtilsIV().getRealSizesWORealRepaint(oneTrackMoverPane);

            Runnable moveUpProcAsSafe = this.createMoveUpProcAsSafe(parentForPopupPanes, trackListModel);
            Runnable moveDownProcAsSafe = this.createMoveDownProcAsSafe(parentForPopupPanes, trackListModel);
            Runnable moveDownToEndProcAsSafe = this.createMoveToEndProcAsSafe(parentForPopupPanes, trackListModel);
            Runnable deleteFromQueueProcAsSafe = this.createDeleteFromQueueProcAsSafe(parentForPopupPanes, trackListModel);

            oneTrackMoverPane.updateRunableProcs(moveUpProcAsSafe, moveDownProcAsSafe, moveDownToEndProcAsSafe, deleteFromQueueProcAsSafe);

            PointFM coords = this.determineCoordinatesForOneTrackMoverPane(oneTrackMoverPane, threePointsButtonLoc);
            oneTrackMoverPane.setLayoutX(coords.getX());
            // coords.getY() already adds the button height to the button's top. Subtracting that
            // height and the popup height puts the popup's bottom edge on the button's top edge.
            // For example: top 200, button 50 and popup 120 give 250 − 120 − 50 = 80, so the popup
            // spans 80 to 200.
            oneTrackMoverPane.setLayoutY(coords.getY() - oneTrackMoverPaneRealSize.getY() - threePointsButtonLoc.getHeight());

            parentForPopupPanes.addAnyChild(oneTrackMoverPane, false);

            Bounds mainStageRootPaneBounds = getIMainStageRootPane().getLayoutBounds();
            // The popup parent is sized to the root pane's layout bounds, so it covers the whole
            // stage area behind the popup.
            parentForPopupPanes.setPrefSize(mainStageRootPaneBounds.getWidth(), mainStageRootPaneBounds.getHeight());

            getIMainStageRootPane().showDialogPanel(parentForPopupPanes);
        });

        VisualUpdaterEvent event = new VisualUpdaterEvent(VisualUpdaterEventType.oneTrackPane2024_showOneTrackMoverPane, runnableAsSafe);
        getVisualUpdaterProvider().addEvent(event);
    }

    protected Runnable createDeleteFromQueueProcAsSafe(ParentForPopupPanes parentForPopupPanes, Model<List<TotalMainQTrack>> trackListModelLoc) {
        Runnable runnableResult = new Runnable() {
            @Override
            public void run() {

                // This is a second deferral: the popup's action posts its own visual updater
                // event, and the work happens when that event runs.
                RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {

                    // The popup is closed first, then the queue is changed. The same two steps
                    // appear in all four action factories.
                    getIMainStageRootPane().removeAnyChild(parentForPopupPanes);

                    Model<TracksMoverForNoNetCli> tracksMoverModel = TracksMoverForNoNetCli.getInstance();

                    // Every row locks on the one model returned by
                    // TracksMoverForNoNetCli.getInstance(), so queue edits from different rows do
                    // not interleave. totalMainQTrack is read from the field when the event runs,
                    // not when the popup is built, while the list model is the captured argument.
                    synchronized (tracksMoverModel) {
                        tracksMoverModel.getObject().deleteFromQueueOneTrackPane(trackListModelLoc, totalMainQTrack);
                    }

                });

                VisualUpdaterEvent event = new VisualUpdaterEvent(VisualUpdaterEventType.oneTrackPane2024_deleteFromQueueProcAsSafe, runnableAsSafe);
                getVisualUpdaterProvider().addEvent(event);

            }
        };

        return runnableResult;
    }

    protected Runnable createMoveToEndProcAsSafe(ParentForPopupPanes parentForPopupPanes, Model<List<TotalMainQTrack>> trackListModelLoc) {
        Runnable runnableResult = new Runnable() {
            @Override
            public void run() {

                RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {

                    getIMainStageRootPane().removeAnyChild(parentForPopupPanes);

                    Model<TracksMoverForNoNetCli> tracksMoverModel = TracksMoverForNoNetCli.getInstance();

                    synchronized (tracksMoverModel) {
                        // Moves this row's track to the end of the list model, under the same
                        // shared lock as delete.
                        tracksMoverModel.getObject().moveToTheEndOneTrackPane(trackListModelLoc, totalMainQTrack);
                    }

                });

                VisualUpdaterEvent event = new VisualUpdaterEvent(VisualUpdaterEventType.oneTrackPane2024_createMoveToEndProcAsSafe, runnableAsSafe);
                getVisualUpdaterProvider().addEvent(event);

            }
        };

        return runnableResult;
    }


    protected Runnable createMoveDownProcAsSafe(ParentForPopupPanes parentForPopupPanes, Model<List<TotalMainQTrack>> trackListModelLoc) {
        Runnable runnableResult = new Runnable() {
            @Override
            public void run() {

                RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {

                    getIMainStageRootPane().removeAnyChild(parentForPopupPanes);

                    Model<TracksMoverForNoNetCli> tracksMoverModel = TracksMoverForNoNetCli.getInstance();

                    synchronized (tracksMoverModel) {
                        // Moves this row's track one step down, under the shared lock.
                        tracksMoverModel.getObject().moveDownOneTrackPane(trackListModelLoc, totalMainQTrack);
                    }

                });

                VisualUpdaterEvent event = new VisualUpdaterEvent(VisualUpdaterEventType.oneTrackPane2024_createMoveDownProcAsSafe, runnableAsSafe);
                getVisualUpdaterProvider().addEvent(event);

            }
        };

        return runnableResult;
    }


    protected Runnable createMoveUpProcAsSafe(ParentForPopupPanes parentForPopupPanes, Model<List<TotalMainQTrack>> trackListModelLoc) {
        Runnable runnableResult = new Runnable() {
            @Override
            public void run() {

                RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {

                    getIMainStageRootPane().removeAnyChild(parentForPopupPanes);

                    Model<TracksMoverForNoNetCli> tracksMoverModel = TracksMoverForNoNetCli.getInstance();

                    synchronized (tracksMoverModel) {
                        // Moves this row's track one step up, under the shared lock.
                        tracksMoverModel.getObject().moveUpOneTrackPane(trackListModelLoc, totalMainQTrack);
                    }

                });

                VisualUpdaterEvent event = new VisualUpdaterEvent(VisualUpdaterEventType.oneTrackPane2024_createMoveUpProcAsSafe, runnableAsSafe);
                getVisualUpdaterProvider().addEvent(event);

            }
        };

        return runnableResult;
    }

    private PointFM determineCoordinatesForOneTrackMoverPane(OneTrackMoverPane2024 oneTrackMoverPane, ThreePointsButton2024 threePointsButtonLoc) throws Throwable {

        ThreadType.checkNoVisualThread();

        Bounds threePointsButtonBounds = threePointsButtonLoc.getLayoutBounds();

        // The button's bounds are taken local, then to screen, then into the root pane's
        // coordinates, so the result is in the same space as the popup parent that covers the root
        // pane.
        Bounds screenBounds = threePointsButtonLoc.localToScreen(threePointsButtonBounds);

        Bounds mainStageRootBounds = this.getIMainStageRootPane().screenToLocal(screenBounds);

        PointFM coordsOfArrowImage = oneTrackMoverPane.getCoordsOfArrow();

        // Worked example: left edge 300, button width 40, popup width 180 and arrow x 150 give 300
        // + 20 − 180 + 150 = 290.
        double x =  (mainStageRootBounds.getMinX() + // left edge of ThreePointsButton
                         (threePointsButtonLoc.getLayoutBounds().getWidth() / 2)) - // so this is always in the center of the ThreePointsButton control
                        oneTrackMoverPane.getMyWidth()
                        + coordsOfArrowImage.getX(); // here we calculate the first part of the oneTrackMoverPane; since we placed arrow in the center, -- we will have {x} in the center too

        PointFM coords = new PointFM(0.0, 0.0);

        coords.setX(x);

        // The y value is the button's bottom edge in root coordinates. threePointsButtonOnClick
        // subtracts from it to place the popup above the button.
        coords.setY(mainStageRootBounds.getMinY() +
                         threePointsButtonLoc.getLayoutBounds().getHeight()); // so this is below (+) ThreePointsButton
        return coords;
    }

    protected ConvertUtils getConvertUtils() {
        return ConvertUtils.getInstance();
    }

    protected void createSettingsForMe() throws Throwable {

        ThreadType.checkNoVisualThread();
        // Called from reInit before the column is built, so the setting is applied to this pane
        // ahead of its content.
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

    /**
     * Called by reInit before each rebuild as well as by outside code. Any Throwable is logged
     * under TAG with an empty message and is not rethrown, so a failing child dispose does not
     * stop a rebuild.
     */
    public void disposeMeAsSafe() {
        try {
            if (oneTrackNumberOrButton != null) {
                oneTrackNumberOrButton.disposeMeAsSafe();
            }
            if (oneTrackNameArtist != null) {
                oneTrackNameArtist.disposeMeAsSafe();
            }

            // Releases the duration label through the shared utility before the other references
            // are cleared.
            getJavaFxUtilsIV().releaseResourcesForLabel(trackDurationLabel);

            this.oneTrackNumberOrButton = null;
            this.oneTrackNameArtist = null;
            this.threePointsButton = null;

            // After this the row holds no track or list model until reInit assigns new ones. Any
            // builder or pending action that reads these fields meanwhile sees null.
            this.trackListModel = null;
            this.totalMainQTrack = null;

        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

}
