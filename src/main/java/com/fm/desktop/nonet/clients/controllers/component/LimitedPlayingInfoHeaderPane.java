/*
 * Builds the compact "playing now" header: a fixed stack of rows showing the playing-now caption,
 * a clickable close area, the track title and the artist. createInstance constructs the pane, and
 * init then builds every row top-down through the create* methods, storing each container and
 * label in a field as it goes. Later, updatePlayerInfo reads a MainViewPlayerInfo and writes into
 * the stored labels and playingNowPane. Only the label text changes after that point; the row
 * structure stays fixed. The click handler supplied by the caller is attached only to the close
 * container, so clicks elsewhere in the header are not routed to it.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.MainViewPlayerInfo;
import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.Locale.Localization;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class LimitedPlayingInfoHeaderPane extends AnchorPane
{
    private static final String TAG = LimitedPlayingInfoHeaderPane.class.getName();
    /**
     * Width and height of each spacer beside the close pane; with the 32 px close pane between two
     * of them the close area is 8 + 32 + 8 = 48 px wide.
     */
    private static final PointFM EMPTY_PANE_FOR_CLOSE_SIZE = new PointFM(8, 1);
    private static final PointFM ARROW_UP_OR_CLOSE_PANE_MIN_MAX_SIZE = new PointFM(32, 32);
    private static final double VBOX_CONT_ANCHORS = 0;
    private static final double EMPTY_PANE_LEFT = 24;
    private static final double EMPTY_PANE_TOP_HEIGHT = 8;
    private static final double EMPTY_PANE_BEFORE_TRACK_NAME_LABEL_HEIGHT = 5;

    private VBox vBoxCont;

        private HBox hBoxCont1;

            private PlayNowTextFtGuestChoicePaneForCollapsed playingNowPane;
            private HBox hBoxCont2;
                private Pane closePane;

                private HBox hBoxContForTrackNameLabel;

                    private Label trackNameLabel;

                private HBox hBoxContForArtistLabel;

                    private Label artistLabel;

    /**
     * Set in init before any row is built, because createHBoxCont2FtChilds reads it when wiring
     * the close area.
     */
    private EventHandler<MouseEvent> actionWhenCrossBtnWasClicked = null;

    //    ######################## Contruction ##############

    public static LimitedPlayingInfoHeaderPane createInstance(EventHandler<MouseEvent> actionWhenCrossBtnWasClicked) throws Throwable
    {
        ThreadType.checkNoVisualThread();
        LimitedPlayingInfoHeaderPane limitedPlayingInfoHeaderPane = new LimitedPlayingInfoHeaderPane(actionWhenCrossBtnWasClicked);
        // Styling happens after construction: the pane's own stylesheet list is emptied, the
        // shared sheet is registered through StyleController, and the root class is added so the
        // rules in that sheet match this pane.
        limitedPlayingInfoHeaderPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/limitedPlayingInfoHeaderPane.css");
        limitedPlayingInfoHeaderPane.getStyleClass().add("root-pane-lpihp");
        return limitedPlayingInfoHeaderPane;
    }

    private LimitedPlayingInfoHeaderPane(EventHandler<MouseEvent> actionWhenCrossBtnWasClicked) throws Throwable
    {
        init(actionWhenCrossBtnWasClicked);
    }

    // ########### Define Single Components
    protected void init(EventHandler<MouseEvent> actionWhenCrossBtnWasClicked) throws Throwable
    {
        ThreadType.checkNoVisualThread();
        // Must be stored before createVBoxContFtChilds runs, since building row one attaches this
        // handler.
        this.actionWhenCrossBtnWasClicked = actionWhenCrossBtnWasClicked;
        createSettingsForMe();
        vBoxCont = createVBoxContFtChilds();
        this.getChildren().add(vBoxCont);
        // Anchors the stack to top, right and left at 0 but leaves bottom unset, so the header's
        // height follows its content instead of stretching to the parent.
        getJavaFxUtilsIV().setAnchors(this, vBoxCont, VBOX_CONT_ANCHORS, VBOX_CONT_ANCHORS, null, VBOX_CONT_ANCHORS);
    }

    // ############# Adding To Hierarchy

    protected VBox createVBoxContFtChilds() throws Throwable
    {
        ThreadType.checkNoVisualThread();
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-main-lpihp");
        // A 1 px wide, 8 px high pane used purely as vertical spacing above the first row.
        vBox.getChildren().add(createEmptyPane(1, EMPTY_PANE_TOP_HEIGHT));
        hBoxCont1 = createHBoxCont1FtChilds();
        vBox.getChildren().add(hBoxCont1);
        // 5 px of vertical space between the caption row and the track-title row.
        vBox.getChildren().add(createEmptyPane(1, EMPTY_PANE_BEFORE_TRACK_NAME_LABEL_HEIGHT));
        hBoxContForTrackNameLabel = createHBoxContForTrackNameLabelFtChilds();
        vBox.getChildren().add(hBoxContForTrackNameLabel);
        hBoxContForArtistLabel = createHBoxContForArtistLabelFtChilds();
        vBox.getChildren().add(hBoxContForArtistLabel);
        return vBox;
    }

    protected HBox createHBoxContForArtistLabelFtChilds() throws Throwable
    {
        ThreadType.checkNoVisualThread();
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-for-artist-label-lpihp");
        // 24 px panes on both sides inset the artist label the same as the track-title row and the
        // left edge of row one.
        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_LEFT, 1));
        String artistText = "Some artist1 Some artist2 ";
        // Five copies of the seed string make the initial label text; updatePlayerInfo replaces it
        // later.
        artistText = artistText + artistText + artistText + artistText + artistText;
        artistLabel = getJavaFxUtilsIV().overrideStyle(new Label(artistText), "artist-label-lpibp");
        hBox.getChildren().add(artistLabel);
        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_LEFT, 1));
        return hBox;
    }

    protected HBox createHBoxContForTrackNameLabelFtChilds() throws Throwable
    {
        ThreadType.checkNoVisualThread();
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-for-track-name-label-lpihp");
        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_LEFT, 1));
        String testText = "Looking for something ";
        // Four copies of the seed string form the initial title text until updatePlayerInfo sets
        // the real title.
        testText = testText + testText + testText + testText;
        trackNameLabel = getJavaFxUtilsIV().overrideStyle(new Label(testText), "track-name-label-lpibp");
        hBox.getChildren().add(trackNameLabel);
        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_LEFT, 1));
        return hBox;
    }

    protected HBox createHBoxCont2FtChilds() throws Throwable
    {
        ThreadType.checkNoVisualThread();
        HBox hBoxContLoc = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont2-lpihp");
        // The handler sits on the container rather than on closePane, so a click anywhere across
        // the 48 px close area triggers it.
        hBoxContLoc.addEventHandler(MouseEvent.MOUSE_CLICKED, actionWhenCrossBtnWasClicked);
        Pane emptyPane1 = getJavaFxUtilsIV().createEmptyPane(EMPTY_PANE_FOR_CLOSE_SIZE, "empty-pane-lpihp");
        hBoxContLoc.getChildren().add(emptyPane1);
        closePane = getJavaFxUtilsIV().overrideStyle(new Pane(), "limited-func-close-button-lpihp");
        getJavaFxUtilsIV().applySizeForMinPrefMax(closePane, ARROW_UP_OR_CLOSE_PANE_MIN_MAX_SIZE);
        hBoxContLoc.getChildren().add(closePane);
        Pane emptyPane2 = getJavaFxUtilsIV().createEmptyPane(EMPTY_PANE_FOR_CLOSE_SIZE, "empty-pane-lpihp");
        hBoxContLoc.getChildren().add(emptyPane2);
        // add mouse transparent
        for(Node child : hBoxContLoc.getChildren())
        {
            child.setMouseTransparent(true);
        }
        return hBoxContLoc;
    }

    protected HBox createHBoxCont1FtChilds() throws Throwable
    {
        ThreadType.checkNoVisualThread();
        HBox hBoxContLoc = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont1-lpihp");
        hBoxContLoc.getChildren().add(createEmptyPane(EMPTY_PANE_LEFT, 1));
        playingNowPane = PlayNowTextFtGuestChoicePaneForCollapsed.createInstance();
        playingNowPane.updatePlayingNowHeaderLabel(Localization.getString(StringKeyFm.playing_now));
        // The very large preferred width together with Hgrow ALWAYS makes the caption pane take
        // all spare width in the row, pushing the close area to the right edge.
        playingNowPane.setPrefWidth(10000);
        hBoxContLoc.getChildren().add(playingNowPane);
        HBox.setHgrow(playingNowPane, Priority.ALWAYS);

        // Row two is nested inside row one, so the close area shares a line with the caption.
        hBoxCont2 = createHBoxCont2FtChilds();
        hBoxContLoc.getChildren().add(hBoxCont2);
        return hBoxContLoc;
    }

    protected Pane createEmptyPane(double width, double height) throws Throwable
    {
        // Arguments are width then height, so createEmptyPane(24, 1) gives a horizontal gap and
        // createEmptyPane(1, 8) a vertical one.
        Pane pane = getJavaFxUtilsIV().createEmptyPane(width, height, "empty-pane-lpihp");
        return pane;
    }

    public void updatePlayerInfo(MainViewPlayerInfo playerInfo) throws Throwable
    {
        ThreadType.checkNoVisualThread();
        updateArtistFtTrackTitleByPlayerInfo(playerInfo);
        // A null playerInfo still clears both labels through the call above, but the guest-choice
        // label's visibility is left as it was.
        if((playerInfo != null) && (playingNowPane != null))
        {
            playingNowPane.updateVisibilityForGuestChoiceLabel(playerInfo);
        }
    }

    protected void updateArtistFtTrackTitleByPlayerInfo(MainViewPlayerInfo playerInfo) throws Throwable
    {
        ThreadType.checkNoVisualThread();
        // Defaults used when playerInfo is null, so the labels are blanked rather than keeping the
        // previous track.
        String artist = "";
        String trackTitle = "";
        if(playerInfo != null)
        {
            artist = getConvertUtils().convertNullToEmptyString(playerInfo.artist);
            trackTitle = getConvertUtils().convertNullToEmptyString(playerInfo.trackTitle);
        }

        // The lambda needs effectively final values, and artist and trackTitle are reassigned
        // above, so they are copied first.
        String artistFinal = artist;
        String trackTitleFinal = trackTitle;
        // The label writes go through publishInMainThreadAsSafeWithWaiting, so they run on the
        // main thread and this method returns only after that work is done.
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            trackNameLabel.setText(trackTitleFinal);
            artistLabel.setText(artistFinal);
        });
    }

    public void repaintMe() throws Throwable
    {
        ThreadType.checkNoVisualThread();
    }

    protected void createSettingsForMe() throws Throwable
    {
        ThreadType.checkNoVisualThread();
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV()
    {
        return JavaFxUtilsIVWrapper.getInstance();
    }

    protected static ThreadUtils getThreadUtils()
    {
        return ThreadUtils.getInstance();
    }

    protected static IAppLogger getAppLogger()
    {
        return Provider.getAppLogger();
    }

    protected static ConvertUtils getConvertUtils()
    {
        return ConvertUtils.getInstance();
    }

    protected VisualUpdaterProvider getVisualUpdaterProvider()
    {
        return Provider.getAppWrapper().getVisualUpdaterProvider();
    }
}
