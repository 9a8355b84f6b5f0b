/*
 * Builds one row of a track queue list as a JavaFX AnchorPane: a VBox holds a top spacer, a
 * horizontal row, a bottom spacer and a divider, and the row shows the track number or a
 * play/pause control, name and artist, markers that depend on the track's queue, an optional
 * three-points button and the duration. reInit can run again on the same pane; each create* method
 * gets the node it built last time and reuses it when non-null, while containers are cleared and
 * refilled, so the child order is rebuilt without new nodes. Clicking the three-points button
 * queues work on the visual updater provider that opens a OneTrackMoverPane2024 popup near the
 * button. The popup's four actions close it and ask the shared TracksMoverForNoNetCli model, under
 * a lock on that model, to move or delete this track in the shared list. clearByData and
 * disposeMeAsSafe detach the click handlers and drop the track references.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.MainViewPlayerInfo;
import com.fm.core.TotalMainQTrack;
import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.PrivacyQueueEnum;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.desktop.common.controllers.component.ParentForPopupPanes;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.interfaces.IMain;
import com.fm.desktop.common.core.interfaces.IMainStageRootPane;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.helpers.ResourceHelper;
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
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class OneTrackPane2024 extends AnchorPane {

    /**
     * Log tag passed to the logger when disposeMeAsSafe catches an error.
     */
    private static final String TAG = OneTrackPane2024.class.getName();


    /**
     * Prefix of generated node ids; isNeedToGenerateId looks for it, so a pane that already got an
     * id keeps it across reInit calls.
     */
    private static final String ID_PREFIX = "OneTrackPane2024_";

    /**
     * Counter shared by every instance, touched only in createNextId under a lock on this model,
     * so two panes never get the same number.
     */
    private static Model<Long> idIndexModel = new Model<>(0L);



    /**
     * Zero on all four sides pins vBoxCont to every edge of this pane, so it always fills the
     * pane.
     */
    private static final double VBOX_CONT_ANCHORS = 0;


    /**
     * One size serves both the spacer above and the spacer below the row.
     */
    private static final PointFM EMPTY_PANE_BEFORE_AFTER_HBOX_CONT = new PointFM(1, 8);


    private static final PointFM EMPTY_PANE_AFTER_ONE_TRACK_NUMBER_OR_BUTTON_SIZE
            = new PointFM(16, 1);

    private static final PointFM EMPTY_PANE_AFTER_TRACK_NAME_ARTIST_SIZE
            = new PointFM(16, 1);


    private static final PointFM EMPTY_PANE_BEFORE_DURATION_LABEL_SIZE = new PointFM(16, 1);


    private static final PointFM EMPTY_PANE_AFTER_GUSLI_FM_SIZE = new PointFM(16, 1);


    /**
     * A preferred width far above any real row; with Priority.ALWAYS set in createHBoxCont, the
     * name/artist block is the one that takes the width left over by the fixed-size items.
     */
    private static final double ONE_TRACK_NAME_ARTIST_PREF_WIDTH = 50000;


    private static final PointFM GUSLI_FM_PICT_PANE_SIZE = new PointFM(61, 15);


    private static final PointFM GUSLI_FM_VIP_OR_NO_SIZE_FOR_VIP = new PointFM(14, 8);

    private static final PointFM GUSLI_FM_VIP_OR_NO_SIZE_FOR_NOT_VIP= new PointFM(7, 8);


    /**
     * Width allowed per character of the duration text, 11 / 1.5 ≈ 7.33; a 4-character text gets
     * about 29.3 as min and preferred width.
     */
    private static final double TRACK_DURATION_LABEL_ONY_SYMB_WIDTH = 11.0 / 1.5;


    private static final PointFM EMPTY_PANE_HBOX_CONT_RIGHT_PADDING_SIZE
            = new PointFM(5,1);

    private static final PointFM ANNOUNCE_PICT_PANE_SIZE = new PointFM(19, 17);

    private static final double THREE_POINTS_BUTTON_PREF_HEIGHT = 50;

    /**
     * Classpath path of the image loaded by createGusliFmVipOrNo.
     */
    private static final String ONE_RUBBLE_PICT_7X8 = "app/assets/images/one_ruble_7x8.png";

    private static final int MY_NUM_1ST_VALUE = 1;




    /**
     * Holds 0 only until reInit stores the constructor argument; passed on to
     * OneTrackNumberOrButton.
     */
    private int myNum = MY_NUM_1ST_VALUE - 1;

    /**
     * This and the node fields below survive reInit calls: each is handed back to its create*
     * method, which reuses it when non-null.
     */
    private VBox vBoxCont;

    private Pane emptyPaneBeforeHBoxCont;

    private HBox hBoxCont;

    private Pane emptyPaneAfterHBoxCont;

    private Pane whiteDividerAfterHBoxCont;

    private Pane paneBeforeOneTrackNumberOrButton;

    private OneTrackNumberOrButton oneTrackNumberOrButton;

    private Pane emptyPaneBeforeOneTrackNameArtist;

    private OneTrackNameArtist oneTrackNameArtist;

    private Pane emptyPaneAfterOneTrackNameArtist;

    private Pane gusliFmPictPane;

    private Pane emptyPaneAfterGusliFmPictPane;

    private ImageView gusliFmVipOrNo;

    private Pane emptyPaneAfterGusliFmVipOrNo;

    private Pane announcePictPane;

    private Pane emptyPaneAfterAnnouncePictPane;

    private ThreePointsButton2024 threePointsButton;

    private Pane emptyPaneAfterThreePointsButton;

    private Label trackDurationLabel;

    private Pane emptyPaneAfterTrackDurationLabel;

    /**
     * True makes the number area show play/pause with a click handler and hides the three-points
     * button.
     */
    private boolean currPlaying;




    /**
     * The list shared with the popup and with the TracksMoverForNoNetCli calls; clearByData sets
     * it to null.
     */
    private Model<List<TotalMainQTrack>> trackListModel = new Model<>(new ArrayList<>());

    /**
     * The track shown; its queue id decides which markers the row gets, and the popup actions read
     * this field when they run.
     */
    private TotalMainQTrack totalMainQTrack;

    /**
     * Kept so the same handler object can be removed later; removeEventHandler only detaches the
     * exact instance that was added.
     */
    private EventHandler oneTrackNumberOrButtonEventHandler = null;

    private EventHandler threePointsButtonEventHandler = null;







    /**
     * Construction runs reInit; the style steps after it register this row's CSS and the styles of
     * both popup pane classes, so they are in place before the first popup is built.
     */
    public static OneTrackPane2024 createInstance(
            Model<List<TotalMainQTrack>> trackListModelArg
            ,TotalMainQTrack totalMainQTrackArg
            ,int myNumArg

            ,boolean currPlayingArg
    ) throws Throwable {

        ThreadType.checkNoVisualThread();


        OneTrackPane2024 result = new OneTrackPane2024(

                trackListModelArg
                ,totalMainQTrackArg
                ,myNumArg

                ,currPlayingArg
        );

        // This pane's own stylesheet list is emptied; its look comes from the file registered
        // through StyleController and the root style class.
        result.getStylesheets().clear();


        StyleController.getInstance().addNewStyleClass("/app/styles/oneTrackPane2024.css");
        result.getStyleClass().add("root-pane-otp2024");



        OneTrackMoverPane2024.loadMyStyle();

        OneTrackMoverItemPane2024.loadMyStyle();




        return result;
    }


    /**
     * All setup goes through reInit, so a new pane and a reused pane are built by the same steps.
     */
    private OneTrackPane2024(
            Model<List<TotalMainQTrack>> trackListModelArg
            ,TotalMainQTrack totalMainQTrackArg
            ,int myNumArg

            ,boolean currPlayingArg
    ) throws Throwable {

        reInit(
                trackListModelArg
                ,totalMainQTrackArg
                ,myNumArg

                ,currPlayingArg
        );
    }

    /**
     * Stores the new data first, because every create* method below reads these fields; then sets
     * the id and speed settings and rebuilds the content.
     */
    public void reInit(
            Model<List<TotalMainQTrack>> trackListModelArg
            ,TotalMainQTrack totalMainQTrackArg
            ,int myNumArg

            ,boolean currPlayingArg
    ) throws Throwable {

        ThreadType.checkNoVisualThread();

        this.trackListModel = trackListModelArg;
        this.totalMainQTrack = totalMainQTrackArg;
        this.myNum = myNumArg;
        this.currPlaying = currPlayingArg;


        createSettingsForMe();



        // Removing before adding leaves vBoxCont as the single last child both on the first build,
        // where remove does nothing, and on later rebuilds, where it is already a child.
        vBoxCont = createVBoxContFtChilds(vBoxCont);
        getChildren().remove(vBoxCont);
        getChildren().add(vBoxCont);

        getJavaFxUtilsIV().setAnchors(this, vBoxCont, VBOX_CONT_ANCHORS, VBOX_CONT_ANCHORS,
                VBOX_CONT_ANCHORS, VBOX_CONT_ANCHORS
        );
    }

    /**
     * Fills the column in fixed order: top spacer, row, bottom spacer, divider; a null argument
     * means first build.
     */
    protected VBox createVBoxContFtChilds(VBox vBoxContOld) throws Throwable {

        if (vBoxContOld == null) {
            vBoxContOld = new VBox();
        }


        VBox vBox = getJavaFxUtilsIV().overrideStyle(vBoxContOld, "vbox-cont-otp2024");


        // Clearing first keeps a rebuild from adding the reused children a second time.
        vBox.getChildren().clear();


        emptyPaneBeforeHBoxCont = createEmptyPane(emptyPaneBeforeHBoxCont, EMPTY_PANE_BEFORE_AFTER_HBOX_CONT);
        vBox.getChildren().add(emptyPaneBeforeHBoxCont);


        hBoxCont = createHBoxCont(hBoxCont);
        vBox.getChildren().add(hBoxCont);


        emptyPaneAfterHBoxCont = createEmptyPane(emptyPaneAfterHBoxCont, EMPTY_PANE_BEFORE_AFTER_HBOX_CONT);
        vBox.getChildren().add(emptyPaneAfterHBoxCont);


        // The divider is created once and then only re-added.
        if (whiteDividerAfterHBoxCont == null) {
            whiteDividerAfterHBoxCont = getJavaFxUtilsIV().overrideStyle(new Pane(),
                                "vert-white-line-divider-otp2024");
        }
        vBox.getChildren().add(whiteDividerAfterHBoxCont);

        return vBox;
    }

    /**
     * Row order is: left spacer, number or button, spacer, name/artist, spacer, then markers
     * chosen by queue id, then duration and a right padding. ORDERS_QUEUE adds a picture pane,
     * spacer, the image when the order is VIP, and a spacer; both advert queues add a picture pane
     * and a spacer; any other queue adds the three-points button and a spacer only when
     * isEnableToShowThreePointsButton allows it.
     */
    protected HBox createHBoxCont(HBox hBoxContOld) throws Throwable {

        ThreadType.checkNoVisualThread();


        if (hBoxContOld == null) {
            hBoxContOld = new HBox();
        }


        HBox hBox = getJavaFxUtilsIV().overrideStyle(hBoxContOld, "hbox-cont-otp2024");


        // Nodes from an earlier branch drop out here, e.g. a three-points button vanishes when the
        // row is rebuilt for an advert track; their fields still hold the nodes for later reuse.
        hBox.getChildren().clear();



        paneBeforeOneTrackNumberOrButton = createEmptyPane(paneBeforeOneTrackNumberOrButton
                ,TranslationPane.EMPTY_PANE_LEFT_SIZE
        );

        hBox.getChildren().add(paneBeforeOneTrackNumberOrButton);


        oneTrackNumberOrButton = createOneTrackNumberOrButton(oneTrackNumberOrButton);

        hBox.getChildren().add(oneTrackNumberOrButton);





        emptyPaneBeforeOneTrackNameArtist = createEmptyPane(emptyPaneBeforeOneTrackNameArtist,
                EMPTY_PANE_AFTER_ONE_TRACK_NUMBER_OR_BUTTON_SIZE
        );

        hBox.getChildren().add(emptyPaneBeforeOneTrackNameArtist);


        oneTrackNameArtist = createOneTrackNameArtist(oneTrackNameArtist);

        hBox.getChildren().add(oneTrackNameArtist);

        // Lets the name/artist block take extra horizontal space ahead of every other child.
        HBox.setHgrow(oneTrackNameArtist, Priority.ALWAYS);


        emptyPaneAfterOneTrackNameArtist = createEmptyPane(emptyPaneAfterOneTrackNameArtist,
                EMPTY_PANE_AFTER_TRACK_NAME_ARTIST_SIZE
        );

        hBox.getChildren().add(emptyPaneAfterOneTrackNameArtist);



        if (totalMainQTrack.getQueueId() == PrivacyQueueEnum.ORDERS_QUEUE) {

            gusliFmPictPane = createGusliFmPictPane(gusliFmPictPane);

            hBox.getChildren().add(gusliFmPictPane);


            emptyPaneAfterGusliFmPictPane = createEmptyPane(emptyPaneAfterGusliFmPictPane,
                    EMPTY_PANE_AFTER_GUSLI_FM_SIZE
            );

            hBox.getChildren().add(emptyPaneAfterGusliFmPictPane);



            // Non-VIP orders get no image; the row goes straight from the spacer after the picture
            // pane to the next spacer.
            boolean vip = totalMainQTrack.getPlayerTrack().audioOrder.isVip();

            if (vip) {
                gusliFmVipOrNo = createGusliFmVipOrNo(gusliFmVipOrNo);
                hBox.getChildren().add(gusliFmVipOrNo);
            }




            emptyPaneAfterGusliFmVipOrNo = createEmptyPane(emptyPaneAfterGusliFmVipOrNo,
                    EMPTY_PANE_BEFORE_DURATION_LABEL_SIZE
            );

            hBox.getChildren().add(emptyPaneAfterGusliFmVipOrNo);

        } else if (totalMainQTrack.getQueueId() == PrivacyQueueEnum.ADVERTS_QUEUE_INTERRUPTED
                || totalMainQTrack.getQueueId() == PrivacyQueueEnum.ADVERTS_QUEUE_NO_INTERRUPTED) {


            announcePictPane = createAnnouncePictPane(announcePictPane);

            hBox.getChildren().add(announcePictPane);




            emptyPaneAfterAnnouncePictPane = createEmptyPane(emptyPaneAfterAnnouncePictPane,
                    EMPTY_PANE_BEFORE_DURATION_LABEL_SIZE
            );

            hBox.getChildren().add(emptyPaneAfterAnnouncePictPane);


        } else {


            // OVER_IMPORTANT_QUEUE tracks land in this branch too, and the check returns false for
            // them, as it does for the playing row, so those rows go straight to the duration
            // label.
            boolean enableToShowThreePointsButton = isEnableToShowThreePointsButton();

            if (enableToShowThreePointsButton) {

                threePointsButton = createThreePointsButton(threePointsButton);
                hBox.getChildren().add(threePointsButton);

                emptyPaneAfterThreePointsButton = createEmptyPane(emptyPaneAfterThreePointsButton,
                        EMPTY_PANE_BEFORE_DURATION_LABEL_SIZE
                );

                hBox.getChildren().add(emptyPaneAfterThreePointsButton);
            }

        }



        // The duration label and right padding are added for every queue type.
        trackDurationLabel = createTrackDurationLabel(trackDurationLabel);
        hBox.getChildren().add(trackDurationLabel);


        emptyPaneAfterTrackDurationLabel = createEmptyPane(emptyPaneAfterTrackDurationLabel,
                EMPTY_PANE_HBOX_CONT_RIGHT_PADDING_SIZE
        );

        hBox.getChildren().add(emptyPaneAfterTrackDurationLabel);

        return hBox;
    }

    /**
     * Starts at true and turns false for OVER_IMPORTANT_QUEUE, for either advert queue, or when
     * this row is currently playing; e.g. a normal queued track that is not playing gets true.
     */
    protected boolean isEnableToShowThreePointsButton() {

        boolean enable = true;

        if (totalMainQTrack.getQueueId() == PrivacyQueueEnum.OVER_IMPORTANT_QUEUE
                || totalMainQTrack.getQueueId() == PrivacyQueueEnum.ADVERTS_QUEUE_INTERRUPTED
                || totalMainQTrack.getQueueId() == PrivacyQueueEnum.ADVERTS_QUEUE_NO_INTERRUPTED
        ) {
            enable = false;
        }


        if (currPlaying) {
            enable = false;
        }


        return enable;
    }

    /**
     * Reuses the existing button when given one; the preferred height and click handler are
     * applied on every call.
     */
    protected ThreePointsButton2024 createThreePointsButton(ThreePointsButton2024 threePointsButtonOld
    ) throws Throwable {

        ThreadType.checkNoVisualThread();


        if (threePointsButtonOld == null) {
            threePointsButtonOld = ThreePointsButton2024.createInstance();
        }


        threePointsButtonOld.setPrefHeight(THREE_POINTS_BUTTON_PREF_HEIGHT);



        final ThreePointsButton2024 threePointsButtonLoc = threePointsButtonOld;


        // The stored handler is returned unchanged when one exists, so its captured button is the
        // first one built; because the button field is reused, that is the same button.
        threePointsButtonEventHandler = createThreePointsButtonEventHandler(
                threePointsButtonEventHandler, threePointsButtonLoc);



        threePointsButtonOld.addEventHandler(MouseEvent.MOUSE_CLICKED, threePointsButtonEventHandler);


        return threePointsButtonOld;
    }

    /**
     * The handler only forwards the click, with the button, to threePointsButtonOnClick, which
     * needs the button to place the popup.
     */
    protected EventHandler createThreePointsButtonEventHandler(EventHandler threePointsButtonEventHandlerOld,
                                final ThreePointsButton2024 threePointsButtonLoc
    ) {

        if (threePointsButtonEventHandlerOld == null) {
            threePointsButtonEventHandlerOld = new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent mouseEvent) {

                    OneTrackPane2024.this.threePointsButtonOnClick(threePointsButtonLoc);
                }
            };
        }

        return threePointsButtonEventHandlerOld;
    }

    /**
     * Style and a fixed min, pref and max size are applied on every call, also to a reused pane.
     */
    protected Pane createAnnouncePictPane(Pane announcePictPaneOld) throws Throwable {

        ThreadType.checkNoVisualThread();


        if (announcePictPaneOld == null) {
            announcePictPaneOld = new Pane();
        }

        Pane pane = getJavaFxUtilsIV().overrideStyle(announcePictPaneOld,
                "any-announce-otp2024"
        );


        getJavaFxUtilsIV().applySizeForMinPrefMax(pane, ANNOUNCE_PICT_PANE_SIZE);



        return pane;
    }

    /**
     * Converts whole seconds to milliseconds for formatMillis, then sizes the label from the text
     * length.
     */
    protected Label createTrackDurationLabel(Label trackDurationLabelOld) throws Throwable {

        ThreadType.checkNoVisualThread();


        // E.g. 225 seconds becomes 225000 ms for formatMillis.
        long durationSecond = totalMainQTrack.getPlayerTrack().getTrack().durationSeconds;

        String totalTimeText = getConvertUtils().formatMillis(durationSecond * 1000);



        if (trackDurationLabelOld == null) {
            trackDurationLabelOld = new Label();
        }

        Label trackDurationLabelLoc = getJavaFxUtilsIV().overrideStyle(
                    trackDurationLabelOld, "track-duration-label-otp2024");

        trackDurationLabelLoc.setText(totalTimeText);


        // E.g. a 5-character text gives 5 × 7.33 ≈ 36.7, used as both minimum and preferred width
        // so the label does not shrink below its text.
        double minWidth = totalTimeText.length() * TRACK_DURATION_LABEL_ONY_SYMB_WIDTH;
        trackDurationLabelLoc.setMinWidth(minWidth);
        trackDurationLabelLoc.setPrefWidth(minWidth);


        return trackDurationLabelLoc;
    }

    /**
     * All setup happens only when the view is first created; a reused view keeps its image and
     * size. It is mouse transparent, so clicks reach the row beneath, and it is fitted to 7 × 8
     * with the ratio kept.
     */
    protected ImageView createGusliFmVipOrNo(ImageView gusliFmVipOrNoOld) throws Throwable {

        ThreadType.checkNoVisualThread();


        String style = "order-one-ruble-pane-otp2024";
        PointFM mySize = GUSLI_FM_VIP_OR_NO_SIZE_FOR_NOT_VIP;


        if (gusliFmVipOrNoOld == null) {
            gusliFmVipOrNoOld = new ImageView();
            gusliFmVipOrNoOld.setMouseTransparent(true);


            gusliFmVipOrNoOld.setPreserveRatio(true);
            gusliFmVipOrNoOld.setSmooth(true);
            gusliFmVipOrNoOld.setPickOnBounds(true);




            Image bgImageSource = ResourceHelper.getInstance()
                    .getImageFromResourceByPath(ONE_RUBBLE_PICT_7X8);

            gusliFmVipOrNoOld.setImage(bgImageSource);

            gusliFmVipOrNoOld.setFitWidth(mySize.getX());
            gusliFmVipOrNoOld.setFitHeight(mySize.getY());

        }


        return gusliFmVipOrNoOld;
    }

    /**
     * Style and fixed size are applied on every call, also to a reused pane.
     */
    protected Pane createGusliFmPictPane(Pane gusliFmPictPaneOld) throws Throwable {

        ThreadType.checkNoVisualThread();


        if (gusliFmPictPaneOld == null) {
            gusliFmPictPaneOld = new Pane();
        }

        Pane pane = getJavaFxUtilsIV().overrideStyle(gusliFmPictPaneOld,
                "gusli-fm-pict-pane-otp2024");

        getJavaFxUtilsIV().applySizeForMinPrefMax(pane, GUSLI_FM_PICT_PANE_SIZE);


        return pane;
    }

    /**
     * Reads name and artist from the track and either builds a new block or re-initialises the
     * existing one with the same three values.
     */
    protected OneTrackNameArtist createOneTrackNameArtist(OneTrackNameArtist oneTrackNameArtistOld)
            throws Throwable {

        ThreadType.checkNoVisualThread();


        String trackName = totalMainQTrack.getPlayerTrack().getTrack().name;

        String trackArtist = totalMainQTrack.getPlayerTrack().getTrack().artist;

        if (oneTrackNameArtistOld == null) {
            oneTrackNameArtistOld = OneTrackNameArtist.createInstance(
                    totalMainQTrack.getQueueId()
                    ,trackName
                    ,trackArtist
            );
        }
        else {
            oneTrackNameArtistOld.reInit(
                    totalMainQTrack.getQueueId()
                    ,trackName
                    ,trackArtist
            );
        }


        oneTrackNameArtistOld.setPrefWidth(ONE_TRACK_NAME_ARTIST_PREF_WIDTH);


        return oneTrackNameArtistOld;
    }

    /**
     * Play/pause mode follows currPlaying exactly; any stored handler is removed before the mode
     * is decided, so a row that stops playing loses its click action and a playing row ends up
     * with one copy of it.
     */
    protected  OneTrackNumberOrButton createOneTrackNumberOrButton(OneTrackNumberOrButton oneTrackNumberOrButtonOld)
            throws Throwable {

        ThreadType.checkNoVisualThread();


        boolean showPlayPauseButtons = false;

        if (currPlaying) {
            showPlayPauseButtons = true;
        }


        if (oneTrackNumberOrButtonOld == null) {
            oneTrackNumberOrButtonOld = OneTrackNumberOrButton.createInstance(
                    myNum
                    ,showPlayPauseButtons
            );
        }
        else {
            oneTrackNumberOrButtonOld.reInit(
                    myNum
                    ,showPlayPauseButtons
            );
        }



        oneTrackNumberOrButtonOld.setPrefHeight(500);

        if (oneTrackNumberOrButtonEventHandler != null) {
            oneTrackNumberOrButtonOld.removeEventHandler(MouseEvent.MOUSE_CLICKED,
                    oneTrackNumberOrButtonEventHandler);
        }



        if (showPlayPauseButtons) {

            oneTrackNumberOrButtonEventHandler = createOneTrackNumberOrButtonEventHandler(
                    oneTrackNumberOrButtonEventHandler);


            oneTrackNumberOrButtonOld.addEventHandler(MouseEvent.MOUSE_CLICKED,
                    oneTrackNumberOrButtonEventHandler);
        }


        return oneTrackNumberOrButtonOld;
    }

    /**
     * A click on the playing row's number area calls the static
     * BackPlayNextButtonsPane2024.playOrPauseButtonOnClick.
     */
    protected EventHandler createOneTrackNumberOrButtonEventHandler(EventHandler oneTrackNumberOrButtonEventHandlerOld) {

        if (oneTrackNumberOrButtonEventHandlerOld == null) {
            oneTrackNumberOrButtonEventHandlerOld = new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent mouseEvent) {

                    BackPlayNextButtonsPane2024.playOrPauseButtonOnClick();
                }
            };
        }


        return oneTrackNumberOrButtonEventHandlerOld;
    }

    /**
     * The size is used only when the spacer is first created; a reused spacer keeps its first
     * size, and each spacer field is always called with the same constant.
     */
    private Pane createEmptyPane(Pane emptyPaneOld, PointFM size) throws Throwable {

        ThreadType.checkNoVisualThread();


        if (emptyPaneOld == null) {
            emptyPaneOld = getJavaFxUtilsIV().createEmptyPane(size, "empty-pane-otp2024");
        }

        return emptyPaneOld;
    }

    protected IMain getIMain() {
        return DesktopProvider.getMainWrapper();
    }

    protected IMainStageRootPane getIMainStageRootPane() {
        return DesktopProvider.getMainWrapper().getIMainStageRootPane();
    }



    /**
     * Returns null after clearByData.
     */
    public TotalMainQTrack getTotalMainQTrack() {
        return totalMainQTrack;
    }


    /**
     * Does no work on the click itself: it wraps the popup setup in a RunnableAsSafe and queues it
     * as a visual updater event. When run, it removes any open ParentForPopupPanes, so at most one
     * such overlay stays from this path, builds the overlay and mover pane, wires the four
     * actions, places the pane above the button and shows the overlay as a dialog.
     */
    protected void threePointsButtonOnClick(final ThreePointsButton2024 threePointsButtonLoc) {

        RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {

            ThreadType.checkNoVisualThread();


            getIMainStageRootPane().removeAnyChildByClass(ParentForPopupPanes.class);




            //pane for popup panes
            final ParentForPopupPanes parentForPopupPanes = ParentForPopupPanes
                    .createInstance(getIMainStageRootPane(),false);

            final OneTrackMoverPane2024 oneTrackMoverPane
                    = OneTrackMoverPane2024.createInstance(trackListModel, totalMainQTrack);



            // The popup's height must be known before placement, because layoutY subtracts it.
            final PointFM oneTrackMoverPaneRealSize = getJavaFxUtilsIV()
                    .getRealSizesWORealRepaint(oneTrackMoverPane);


            Runnable moveUpProcAsSafe = createMoveUpProcAsSafe(parentForPopupPanes,
                    oneTrackMoverPane, trackListModel
            );

            Runnable moveDownProcAsSafe = createMoveDownProcAsSafe(parentForPopupPanes,
                    oneTrackMoverPane,  trackListModel
            );

            Runnable moveDownToEndProcAsSafe = createMoveToEndProcAsSafe(parentForPopupPanes,
                    oneTrackMoverPane, trackListModel
            );

            Runnable deleteFromQueueProcAsSafe = createDeleteFromQueueProcAsSafe(parentForPopupPanes,
                    oneTrackMoverPane, trackListModel
            );


            oneTrackMoverPane.updateRunableProcs(moveUpProcAsSafe, moveDownProcAsSafe, moveDownToEndProcAsSafe,
                    deleteFromQueueProcAsSafe
            );



            PointFM coords = determineCoordinatesForOneTrackMoverPane(oneTrackMoverPane, threePointsButtonLoc);
            oneTrackMoverPane.setLayoutX(coords.getX());
            // coords.y is the button's bottom edge in root coordinates; subtracting popup height
            // and button height puts the popup's bottom at the button's top. E.g. button minY 400,
            // height 50 gives coords.y 450; with popup height 120, layoutY is 450 − 120 − 50 =
            // 280, and the bottom is at 400.
            oneTrackMoverPane.setLayoutY(coords.getY() - oneTrackMoverPaneRealSize.getY()
                    - threePointsButtonLoc.getHeight()
            );


            parentForPopupPanes.getChildren().add(oneTrackMoverPane);

            Bounds mainStageRootPaneBounds = getIMainStageRootPane().getLayoutBounds();

            // The overlay takes the root pane's size so it covers the whole window.
            parentForPopupPanes.setPrefSize(mainStageRootPaneBounds.getWidth(),
                    mainStageRootPaneBounds.getHeight()
            );





            //show dialog panel
            getIMainStageRootPane().showDialogPanel(parentForPopupPanes);



        });


        VisualUpdaterEvent event = new VisualUpdaterEvent(
                VisualUpdaterEventType.oneTrackPane2024_showOneTrackMoverPane
                ,runnableAsSafe
        );

        getVisualUpdaterProvider().addEvent(event);
    }



    /**
     * The returned Runnable only queues a visual updater event; that event closes the overlay,
     * disposes the popup, then asks TracksMoverForNoNetCli to delete this track from the list.
     * totalMainQTrack is read from the field when the event runs, not when the popup opened.
     */
    protected Runnable createDeleteFromQueueProcAsSafe(
            final ParentForPopupPanes parentForPopupPanes
            ,final OneTrackMoverPane2024 oneTrackMoverPane
            ,final Model<List<TotalMainQTrack>> trackListModelLoc

    ) {

        Runnable runnableResult = new Runnable() {

            @Override
            public void run() {

                RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {


                    getIMainStageRootPane().removeAnyChild(parentForPopupPanes);



                    oneTrackMoverPane.disposeMeInBackThreadAsSafe();


                    //update all
                    final Model<TracksMoverForNoNetCli> tracksMoverModel = TracksMoverForNoNetCli.getInstance();

                    // The lock on the shared model object puts this queue change in sequence with
                    // any other code that locks the same object.
                    synchronized (tracksMoverModel) {

                        tracksMoverModel.getObject().deleteFromQueueOneTrackPane(
                                trackListModelLoc
                                ,totalMainQTrack
                        );
                    }



                });


                VisualUpdaterEvent event = new VisualUpdaterEvent(
                        VisualUpdaterEventType.oneTrackPane2024_deleteFromQueueProcAsSafe
                        ,runnableAsSafe
                );


                getVisualUpdaterProvider().addEvent(event);
            }
        };


        return runnableResult;
    }

    /**
     * Same steps as the delete action, but asks TracksMoverForNoNetCli to move this track to the
     * end of the list.
     */
    protected Runnable createMoveToEndProcAsSafe(
            final ParentForPopupPanes parentForPopupPanes
            ,final OneTrackMoverPane2024 oneTrackMoverPane
            ,final Model<List<TotalMainQTrack>> trackListModelLoc

    ) {

        Runnable runnableResult = new Runnable() {

            @Override
            public void run() {

                RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {


                    getIMainStageRootPane().removeAnyChild(parentForPopupPanes);



                    oneTrackMoverPane.disposeMeInBackThreadAsSafe();


                    //update all
                    final Model<TracksMoverForNoNetCli> tracksMoverModel = TracksMoverForNoNetCli.getInstance();

                    synchronized (tracksMoverModel) {

                        tracksMoverModel.getObject().moveToTheEndOneTrackPane(
                                trackListModelLoc
                                ,totalMainQTrack
                        );
                    }



                });

                VisualUpdaterEvent event = new VisualUpdaterEvent(
                        VisualUpdaterEventType.oneTrackPane2024_createMoveToEndProcAsSafe
                        ,runnableAsSafe
                );

                getVisualUpdaterProvider().addEvent(event);
            }
        };


        return runnableResult;
    }

    /**
     * Same steps as the delete action, but moves this track one place down.
     */
    protected Runnable createMoveDownProcAsSafe(
            final ParentForPopupPanes parentForPopupPanes
            ,final OneTrackMoverPane2024 oneTrackMoverPane
            ,final Model<List<TotalMainQTrack>> trackListModelLoc

    ) {

        Runnable runnableResult = new Runnable() {

            @Override
            public void run() {

                RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {


                    getIMainStageRootPane().removeAnyChild(parentForPopupPanes);



                    oneTrackMoverPane.disposeMeInBackThreadAsSafe();


                    //update all
                    final Model<TracksMoverForNoNetCli> tracksMoverModel = TracksMoverForNoNetCli.getInstance();

                    synchronized (tracksMoverModel) {

                        tracksMoverModel.getObject().moveDownOneTrackPane(
                                trackListModelLoc
                                ,totalMainQTrack
                        );
                    }



                });

                VisualUpdaterEvent event = new VisualUpdaterEvent(
                        VisualUpdaterEventType.oneTrackPane2024_createMoveDownProcAsSafe
                        ,runnableAsSafe
                );

                getVisualUpdaterProvider().addEvent(event);
            }
        };


        return runnableResult;
    }

    /**
     * Same steps as the delete action, but moves this track one place up.
     */
    protected Runnable createMoveUpProcAsSafe(
            final ParentForPopupPanes parentForPopupPanes
            ,final OneTrackMoverPane2024 oneTrackMoverPane
            ,final Model<List<TotalMainQTrack>> trackListModelLoc

    ) {

        Runnable runnableResult = new Runnable() {

            @Override
            public void run() {


                RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {

                    getIMainStageRootPane().removeAnyChild(parentForPopupPanes);



                    oneTrackMoverPane.disposeMeInBackThreadAsSafe();



                    //update all
                    final Model<TracksMoverForNoNetCli> tracksMoverModel = TracksMoverForNoNetCli.getInstance();

                    synchronized (tracksMoverModel) {

                        tracksMoverModel.getObject().moveUpOneTrackPane(
                                trackListModelLoc
                                ,totalMainQTrack
                        );
                    }


                });


                VisualUpdaterEvent event = new VisualUpdaterEvent(
                        VisualUpdaterEventType.oneTrackPane2024_createMoveUpProcAsSafe
                        ,runnableAsSafe
                );

                getVisualUpdaterProvider().addEvent(event);
            }
        };


        return runnableResult;
    }

    /**
     * Returns the popup's x and a y at the button's bottom edge, both in root pane coordinates;
     * the caller then shifts y up.
     */
    private PointFM determineCoordinatesForOneTrackMoverPane(final OneTrackMoverPane2024 oneTrackMoverPane,
                        final ThreePointsButton2024 threePointsButtonLoc
    ) throws Throwable {


        ThreadType.checkNoVisualThread();


        //1. Относительно экрана центр три точки мыши
        final Bounds threePointsButtonBounds
                = threePointsButtonLoc.getLayoutBounds();

        // Converting the button's local bounds to screen coordinates and then into the root pane
        // gives its position in the root whatever its depth in the node tree.
        final Bounds screenBounds = threePointsButtonLoc
                .localToScreen(threePointsButtonBounds);



        //2. Относительно root pane
        final Bounds mainStageRootBounds = getIMainStageRootPane()
                .screenToLocal(screenBounds);


        //3. Вычисление координаты пикчи в 2024 ой панели и учёт этого момента.
        final PointFM coordsOfArrowImage = oneTrackMoverPane.getCoordsOfArrow();


        //4. Определяем координаты One Track Mover Pane.
        double x
                = mainStageRootBounds.getMinX()
                + threePointsButtonLoc.getLayoutBounds().getWidth() / 2.0;


        // Starts from the button's horizontal center and shifts by popup width and arrow x. E.g.
        // button minX 600, width 30 gives center 615; popup width 200, arrow x 20 gives 615 − 200
        // + 20 = 435.
        x = x - oneTrackMoverPane.getMyWidth() + coordsOfArrowImage.getX();


        PointFM coords = new PointFM(0, 0);
        coords.setX(x);
        coords.setY(mainStageRootBounds.getMinY() + threePointsButtonLoc.getLayoutBounds().getHeight());


        return coords;
    }

    /**
     * Forwards player info only when both it and the number area exist; before the first build, or
     * with null info, nothing happens.
     */
    public void updatePlayerInfo(MainViewPlayerInfo playerInfo) throws Throwable {

        ThreadType.checkNoVisualThread();


        if (playerInfo != null
                && oneTrackNumberOrButton != null
        ) {

            oneTrackNumberOrButton.updatePlayerInfo(playerInfo);

        }
    }


    protected ConvertUtils getConvertUtils() {
        return ConvertUtils.getInstance();
    }

    /**
     * The id is set once per pane, but applyFastSpeed runs on every reInit.
     */
    protected void createSettingsForMe() throws Throwable {

        ThreadType.checkNoVisualThread();


        boolean needToGenerateId = isNeedToGenerateId();


        if (needToGenerateId) {

            String myId = createNextId();
            setId(myId);
        }


        getJavaFxUtilsIV().applyFastSpeed(this);

    }


    /**
     * The counter starts at 0, so the first call gives "OneTrackPane2024_1", the next
     * "OneTrackPane2024_2".
     */
    protected String createNextId() {


        long nextId = 0L;


        synchronized (idIndexModel) {

            nextId = idIndexModel.getObject() + 1;
            idIndexModel.setObject(nextId);
        }


        String result = ID_PREFIX + nextId;



        return result;
    }

    /**
     * A null id becomes an empty string, which lacks the prefix, so a new pane gets an id; any id
     * already carrying the prefix, even one set elsewhere, counts as generated.
     */
    protected boolean isNeedToGenerateId() {


        boolean needToGenerateId = true;

        String id = getConvertUtils().convertNullToEmptyString(getId());


        if (id.startsWith(ID_PREFIX)) {
            needToGenerateId = false;
        }

        return needToGenerateId;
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
     * Detaches only the stored handler objects; the handler fields keep them, so a later build
     * reuses the same instances.
     */
    protected void removeEventHandlers() {

        if (oneTrackNumberOrButton != null
                && oneTrackNumberOrButtonEventHandler != null
        ) {
            oneTrackNumberOrButton.removeEventHandler(MouseEvent.MOUSE_CLICKED,
                    oneTrackNumberOrButtonEventHandler
            );
        }

        if (threePointsButton != null
                && threePointsButtonEventHandler != null
        ) {
            threePointsButton.removeEventHandler(MouseEvent.MOUSE_CLICKED,
                    threePointsButtonEventHandler
            );
        }

    }

    /**
     * After this, reInit must run before the row is rebuilt, since the create* methods read
     * totalMainQTrack, and popup actions still queued read the same field when they run.
     */
    public void clearByData() {

        removeEventHandlers();


        trackListModel = null;
        totalMainQTrack = null;
    }

    /**
     * Any Throwable from clearing is caught and logged under TAG with an empty message, so
     * disposal never throws to its caller.
     */
    public void disposeMeAsSafe() {
        try {
            clearByData();
        }
        catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }


}
