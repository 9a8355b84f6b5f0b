/*
 * Builds, off the JavaFX thread, one announce row for a TrackResponseObject. The row is a vertical
 * stack of a spacer, a content row, a spacer and a divider pane styled only by CSS. The content
 * row shows the planned start time as HH:mm, a name/artist block that grows to take the spare
 * width, and the duration in a label sized by its character count. reInit can be called again with
 * another track. It releases the old labels and name block, then swaps in a freshly built
 * container, so one pane instance can be reused. disposeMeAsSafe runs the same release steps, then
 * detaches the pane.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.enums.PrivacyQueueEnum;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.interfaces.IMain;
import com.fm.desktop.common.core.interfaces.IMainStageRootPane;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.lib.web_server.model.TrackResponseObject;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ThreadUtils;

import java.util.Date;

import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class OneTrackAnnouncePane extends AnchorPane {

    private static final String TAG = OneTrackAnnouncePane.class.getName();

    private static final double VBOX_CONT_ANCHORS = 0d;

    private static final PointFM EMPTY_PANE_BEFORE_AFTER_HBOX_CONT = new PointFM(1d, 8d);
    private static final PointFM EMPTY_PANE_AFTER_ONE_TRACK_NUMBER_OR_BUTTON_SIZE = new PointFM(16d, 1d);

    private static final PointFM EMPTY_PANE_AFTER_TRACK_NAME_ARTIST_SIZE = new PointFM(16d, 1d);

    private static final PointFM EMPTY_PANE_BEFORE_DURATION_LABEL_SIZE = new PointFM(16d, 1d);
    /**
     * This very large preferred width, combined with Hgrow ALWAYS, makes the name/artist block
     * take all free width, while the other children keep their fixed sizes.
     */
    private static final double ONE_TRACK_NAME_ARTIST_PREF_WIDTH = 50000.0;

    /**
     * 88 / 12 is about 7.33 units per character; a five-character duration text gives about 36.7
     * units.
     */
    private static final double TRACK_DURATION_LABEL_ONY_SYMB_WIDTH = 88.0 / 12.0; // width per character of the duration text

    private static final PointFM EMPTY_PANE_HBOX_CONT_RIGHT_PADDING_SIZE = new PointFM(5d, 1d);

    private static final PointFM ANNOUNCE_PICT_PANE_SIZE = new PointFM(19d, 17d);
    /**
     * Stops the HBox from shrinking the time label below 33 units when the row is narrow.
     */
    private static final double PLANNED_TIME_LABEL_MIN_WIDTH = 33d;

    private VBox vBoxCont;
    private HBox hBoxCont;

    private Label plannedTimeLabel;
    private OneTrackNameArtist oneTrackNameArtist;
    private Pane announcePictPane;
    private Label trackDurationLabel;
    private TrackResponseObject trackResponseObject;

    /**
     * Must be called off the JavaFX thread. It clears the pane's own stylesheet list, registers
     * the shared CSS through StyleController, and adds the root style class.
     */
    public static OneTrackAnnouncePane createInstance(TrackResponseObject totalMainQTrack) throws Throwable {
        ThreadType.checkNoVisualThread();
        OneTrackAnnouncePane oneTrackPane = new OneTrackAnnouncePane(totalMainQTrack);

        oneTrackPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/oneTrackAnnouncePane.css");
        oneTrackPane.getStyleClass().add("root-pane-ot-announce-p");

        return oneTrackPane;
    }

    private OneTrackAnnouncePane(TrackResponseObject trackResponseObject) throws Throwable {
        this.reInit(trackResponseObject);
    }


    /**
     * Must run off the JavaFX thread. The track is stored first because every builder reads
     * this.trackResponseObject. On the first call, from the constructor, vBoxCont is null and the
     * release step is skipped. On later calls the old labels and name block are released and the
     * old container is removed before the new one is built.
     */
    public void reInit(TrackResponseObject totalMainQTrack) throws Throwable {
        ThreadType.checkNoVisualThread();
        this.trackResponseObject = totalMainQTrack;

        if (this.vBoxCont != null) {
            this.getJavaFxUtilsIV().releaseResourcesForLabel(this.plannedTimeLabel);
            if (this.oneTrackNameArtist != null) {
                this.oneTrackNameArtist.disposeMeAsSafe();
            }
            this.getJavaFxUtilsIV().releaseResourcesForLabel(this.trackDurationLabel);
            this.getChildren().remove(this.vBoxCont);
        }

        this.createSettingsForMe();
        this.vBoxCont = this.createVBoxContFtChilds();
        this.getChildren().add(vBoxCont);

        this.getJavaFxUtilsIV().setAnchors(this
                , vBoxCont
                , VBOX_CONT_ANCHORS, VBOX_CONT_ANCHORS
                , VBOX_CONT_ANCHORS, VBOX_CONT_ANCHORS);
    }

    /**
     * The same spacer constant is used above and below the content row, so the vertical padding is
     * symmetric. No size is set for the divider here, so its look comes only from its style class.
     */
    protected VBox createVBoxContFtChilds() throws Throwable {
        VBox vBox = this.getJavaFxUtilsIV().overrideStyle(new VBox()
                , "vbox-cont-ot-announce-p");

        vBox.getChildren().add(this.createEmptyPane(EMPTY_PANE_BEFORE_AFTER_HBOX_CONT));

        this.hBoxCont = this.createHBoxCont();
        vBox.getChildren().add(this.hBoxCont);

        vBox.getChildren().add(this.createEmptyPane(EMPTY_PANE_BEFORE_AFTER_HBOX_CONT));


        Pane whiteDivider = this.getJavaFxUtilsIV().overrideStyle(new Pane()
                , "vert-white-line-divider-ot-announce-p");
        vBox.getChildren().add(whiteDivider);

        return vBox;
    }

    protected HBox createHBoxCont() throws Throwable {
        ThreadType.checkNoVisualThread();
        HBox hBox = this.getJavaFxUtilsIV().overrideStyle(new HBox()
                , "hbox-cont-ot-announce-p");

        // The leading spacer uses TranslationPane's left inset constant, so both panes start their
        // content at the same offset.
        hBox.getChildren().add(this.createEmptyPane(TranslationPane.EMPTY_PANE_LEFT_SIZE));

        this.plannedTimeLabel = this.createPlannedTimeLabel();
        hBox.getChildren().add(this.plannedTimeLabel);

        hBox.getChildren().add(this.createEmptyPane(EMPTY_PANE_AFTER_ONE_TRACK_NUMBER_OR_BUTTON_SIZE));

        this.oneTrackNameArtist = this.createOneTrackNameArtist();
        hBox.getChildren().add(this.oneTrackNameArtist);
        HBox.setHgrow(oneTrackNameArtist, Priority.ALWAYS);

        // Two adjacent spacers, one after the name block and one before the duration, together
        // form the gap between them.
        hBox.getChildren().add(this.createEmptyPane(EMPTY_PANE_AFTER_TRACK_NAME_ARTIST_SIZE));

        hBox.getChildren().add(this.createEmptyPane(EMPTY_PANE_BEFORE_DURATION_LABEL_SIZE));
        this.trackDurationLabel = this.createTrackDurationLabel();
        hBox.getChildren().add(this.trackDurationLabel);

        hBox.getChildren().add(this.createEmptyPane(EMPTY_PANE_HBOX_CONT_RIGHT_PADDING_SIZE));

        return hBox;
    }

    protected Label createPlannedTimeLabel() throws Throwable {
        ThreadType.checkNoVisualThread();

        // Date reads the timestamp as epoch milliseconds. Formatting with "HH:mm" drops the date,
        // so only the clock time is shown.
        Date date = new Date(trackResponseObject.track_planned_start_time_as_timestamp);
        String text = this.getConvertUtils().convertDateToStr(date, "HH:mm");
        Label plannedTimeLabelLoc = this.getJavaFxUtilsIV().overrideStyle(new Label(text)
                , "planned-time-label-ot-announce-p");
        plannedTimeLabelLoc.setMinWidth(PLANNED_TIME_LABEL_MIN_WIDTH);

        return plannedTimeLabelLoc;
    }

    protected Pane createAnnouncePictPane() throws Throwable {
        ThreadType.checkNoVisualThread();
        Pane pane = this.getJavaFxUtilsIV().overrideStyle(new Pane()
                , "any-announce-ot-announce-p");

        this.getJavaFxUtilsIV().applySizeForMinPrefMax(pane, ANNOUNCE_PICT_PANE_SIZE);

        return pane;
    }

    protected Label createTrackDurationLabel() throws Throwable {
        ThreadType.checkNoVisualThread();

        // track_duration is taken as seconds and multiplied to milliseconds for formatMillis; for
        // example, 225 becomes 225000.
        long durationSecond = trackResponseObject.track_duration;
        final String totalTimeText = this.getConvertUtils().formatMillis(durationSecond * 1000L);

        Label trackDurationLabelLoc = this.getJavaFxUtilsIV().overrideStyle(new Label(totalTimeText)
                , "track-duration-label-ot-announce-p");

        // The width scales with the text length; it is set as both min and pref so the HBox will
        // not shrink the label below it. A five-character text gives 5 × 88/12 ≈ 36.7.
        double minWidth = totalTimeText.length() * TRACK_DURATION_LABEL_ONY_SYMB_WIDTH;
        trackDurationLabelLoc.setMinWidth(minWidth);
        trackDurationLabelLoc.setPrefWidth(minWidth);

        return trackDurationLabelLoc;
    }

    protected OneTrackNameArtist createOneTrackNameArtist() throws Throwable {
        ThreadType.checkNoVisualThread();

        String trackName = this.trackResponseObject.track_name;
        String trackArtist = this.trackResponseObject.artist_name;
        // The privacy level is derived from the track by TrackResponseObject and passed to the
        // name/artist block along with both texts.
        PrivacyQueueEnum privacyQueueEnum = TrackResponseObject.getPrivacyQueueEnum(this.trackResponseObject);

        OneTrackNameArtist oneTrackNameArtistLoc = OneTrackNameArtist
                .createInstance(privacyQueueEnum
                        , trackName
                        , trackArtist);

        oneTrackNameArtistLoc.setPrefWidth(ONE_TRACK_NAME_ARTIST_PREF_WIDTH);

        return oneTrackNameArtistLoc;
    }

    private Pane createEmptyPane(PointFM size) throws Throwable {
        ThreadType.checkNoVisualThread();
        Pane pane = this.getJavaFxUtilsIV().createEmptyPane(size, "empty-pane-ot-announce-p");
        return pane;
    }

    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();

    }

    public void startResize() throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    protected IMain getIMain() {
        return DesktopProvider.getMainWrapper();
    }

    protected IMainStageRootPane getIMainStageRootPane() {
        return DesktopProvider.getMainWrapper().getIMainStageRootPane();
    }

    public TrackResponseObject getTrackResponseObject() {
        return trackResponseObject;
    }

    protected ConvertUtils getConvertUtils() {
        return ConvertUtils.getInstance();
    }

    /**
     * Called on every reInit, so applyFastSpeed is applied again to this same pane each time a
     * track is swapped in.
     */
    protected void createSettingsForMe() throws Throwable {
        ThreadType.checkNoVisualThread();
        this.getJavaFxUtilsIV().applyFastSpeed(this);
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
     * Repeats the release steps of reInit, detaches the pane, and clears the track. Any exception
     * is logged, and the steps after it are skipped. The label and name-block fields are not
     * cleared.
     */
    public void disposeMeAsSafe() {
        try {
            this.getJavaFxUtilsIV().releaseResourcesForLabel(this.plannedTimeLabel);
            if (this.oneTrackNameArtist != null) {
                this.oneTrackNameArtist.disposeMeAsSafe();
            }
            this.getJavaFxUtilsIV().releaseResourcesForLabel(this.trackDurationLabel);
            this.getJavaFxUtilsIV().removeMeFromParent(this);
            this.trackResponseObject = null;
        }
        catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }
}
