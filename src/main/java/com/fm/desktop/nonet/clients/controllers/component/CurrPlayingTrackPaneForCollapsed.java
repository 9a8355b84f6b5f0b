/*
 * Shows the current track in a collapsed player layout: a play-now header row sits above an
 * optional playlist cover, which is placed beside two text lines for the track title and for the
 * artist with playlist. createInstance builds the pane through init, which sets coverRequired
 * before the layout methods run, because createPictFtDescrContFtChilds reads it to decide whether
 * to add the cover and its spacer. updatePlayerInfo is the refresh path: it builds the second
 * line's text first, sets both labels inside publishInMainThreadAsSafeWithWaiting, then asks the
 * cover to load the current playlist's image when a playlist id is present. Header text changes go
 * through updatePlayingNowHeaderLabelWrapper.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.MainViewPlayerInfo;
import com.fm.core.TotalMainQTrack;
import com.fm.core.enums.PrivacyQueueEnum;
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
import com.fm.libcore4all.utils.StringUtils;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class CurrPlayingTrackPaneForCollapsed extends AnchorPane {
    private static final String TAG = CurrPlayingTrackPaneForCollapsed.class.getName();

    private static final double VBOX_CONT_ANCHOR = 0;

    /**
     * Spacer sizes as width and height: a 12-high gap between the header row and the track block,
     * and a 12-wide gap between cover and description.
     */
    private static final PointFM VERTICAL_EMPTY_PANE_SIZES = new PointFM(1, 12);
    private static final PointFM HORIZONTAL_EMPTY_PANE_SIZES = new PointFM(12, 1);
    /**
     * Separator character placed, with a space on each side, between the artist and the playlist
     * text.
     */
    private static final Character POINT_CHAR = (char) 183;
    private static final PointFM EMPTY_PANE_BETWEEN_PLAY_NOW_LABEL_SIZE = new PointFM(14, 1);

    //=================================================================================================================

    private VBox vBoxCont;
    private RoundedPlaylistPicture52 playlistPictureArea;
    /**
     * Defaults to true, but init overwrites it before any layout is built, since field
     * initializers run before the constructor body calls init.
     */
    private boolean coverRequired = true;

    //block1
    private PlayNowTextFtGuestChoicePaneForCollapsed playNowTextFtGuestChoicePane;

    //block2
    private HBox pictFtDescrCont;
    private VBox vBoxDescrTrack;
    private Label trackNameLabel;
    private Label artistFtPlaylistLabel;


    //==================================================================================================================

    /**
     * Common create method
     */
    public static CurrPlayingTrackPaneForCollapsed createInstance(boolean coverRequired) throws Throwable {
        ThreadType.checkNoVisualThread();

        CurrPlayingTrackPaneForCollapsed enterKeyPane = new CurrPlayingTrackPaneForCollapsed(coverRequired);
        enterKeyPane.getStylesheets().clear();

        StyleController.getInstance().addNewStyleClass("/app/styles/currPlayingTrackPaneForCollapsed.css");
        enterKeyPane.getStyleClass().add("root-pane-cptp2024-coll");
        return enterKeyPane;
    }

    //==================================================================================================================

    private CurrPlayingTrackPaneForCollapsed(boolean coverRequired) throws Throwable{
        init(coverRequired);
    }

    /**
     * Part of constructor; if coverRequired, a playlist cover is shown before the track description
     */
    protected void init(boolean coverRequired) throws Throwable {
        ThreadType.checkNoVisualThread();

        createSettingsForMe();
        // Must be assigned before createVBoxContFtChilds, because createPictFtDescrContFtChilds
        // reads it to decide whether to add the cover.
        this.coverRequired = coverRequired;

        vBoxCont = createVBoxContFtChilds();
        getChildren().add(vBoxCont);

        //anchors
        getJavaFxUtilsIV().setAnchors(
                this,
                vBoxCont,
                VBOX_CONT_ANCHOR,
                VBOX_CONT_ANCHOR,
                VBOX_CONT_ANCHOR,
                VBOX_CONT_ANCHOR
        );
    }


    protected VBox createVBoxContFtChilds() throws Throwable {
        // Stacks the header row, a 12-high spacer and the cover-and-description row, top to
        // bottom.
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont1-cptp2024-coll");

        playNowTextFtGuestChoicePane = PlayNowTextFtGuestChoicePaneForCollapsed.createInstance();
        vBox.getChildren().add(playNowTextFtGuestChoicePane);

        Pane vertEmptyPane = getJavaFxUtilsIV().overrideStyle(
                new Pane(),
                "empty-pane-cptp2024-coll"
        );
        getJavaFxUtilsIV().applySizeForMinPrefMax(vertEmptyPane, VERTICAL_EMPTY_PANE_SIZES);
        vBox.getChildren().add(vertEmptyPane);

        pictFtDescrCont = createPictFtDescrContFtChilds();
        vBox.getChildren().add(pictFtDescrCont);

        return vBox;
    }



    protected Pane createEmptyPane(PointFM size) throws Throwable {
        Pane emptyPane = getJavaFxUtilsIV().overrideStyle(
                new Pane(),
                "empty-pane-cptp2024-coll"
        );
        getJavaFxUtilsIV().applySizeForMinPrefMax(emptyPane, size);
        return emptyPane;
    }

    //part of another create method
    private RoundedPlaylistPicture52 createPictureArea() throws Throwable {
        RoundedPlaylistPicture52 rectangle = RoundedPlaylistPicture52.createInstance();
        return rectangle;
    }

    protected HBox createPictFtDescrContFtChilds() throws Throwable {
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-pict-ft-descr-cont-cptp2024-coll");

        // Without a cover, playlistPictureArea stays null, which updatePlaylistCover checks for,
        // and the description starts at the left edge with no spacer.
        if (coverRequired) {
            playlistPictureArea = createPictureArea();
            hBox.getChildren().add(playlistPictureArea);

            //empty
            hBox.getChildren().add(createEmptyPane(HORIZONTAL_EMPTY_PANE_SIZES));
        }

        vBoxDescrTrack = createVBoxDescrTrackFtChilds();
        hBox.getChildren().add(vBoxDescrTrack);
        return hBox;
    }


    protected VBox createVBoxDescrTrackFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();

        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-descr-track-cptp2024-coll");

        // Initial text is the base string concatenated three times; updatePlayerInfo replaces it
        // with the track title.
        String trackNameLabelText = "Looking for the summer";//start
        trackNameLabelText = trackNameLabelText + trackNameLabelText + trackNameLabelText;
        trackNameLabel = getJavaFxUtilsIV().overrideStyle(new Label(
                trackNameLabelText
        ), "track-name-label-cptp2024-coll");
        vBox.getChildren().add(trackNameLabel);


        // Built the same way; each update replaces it with the result of
        // createTextForArtistFtPlaylistLabel.
        String artistFtPlaylistLabelText = "Chris rea - Playlist: some playlist name";//start
        artistFtPlaylistLabelText = artistFtPlaylistLabelText + artistFtPlaylistLabelText + artistFtPlaylistLabelText;
        artistFtPlaylistLabel = getJavaFxUtilsIV().overrideStyle(new Label(
                artistFtPlaylistLabelText
        ), "artist-ft-playlist-label-cptp2024-coll");
        vBox.getChildren().add(artistFtPlaylistLabel);

        return vBox;
    }


    public void updatePlayerInfo(
            MainViewPlayerInfo playerInfo
    ) throws Throwable {
        ThreadType.checkNoVisualThread();
        // A null playerInfo leaves every label and the cover untouched.
        if (playerInfo != null) {

            //part for NOT-visual-thread
            if (playNowTextFtGuestChoicePane != null) {
                playNowTextFtGuestChoicePane.updateVisibilityForGuestChoiceLabel(playerInfo);
            }
            // The text is built before the published block, so only the two setText calls run
            // inside it; trackTitle is used unchanged.
            String totalText = createTextForArtistFtPlaylistLabel(playerInfo);

            // Both labels are set together in one published block; totalText is effectively final,
            // so the lambda can capture it.
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                //visual part
                trackNameLabel.setText(playerInfo.trackTitle);
                artistFtPlaylistLabel.setText(totalText);
            });

            // Each link from the queue track to the playlist id is null-checked, so a track
            // without a playlist keeps the previous cover.
            if (
                    null != playerInfo.currTotalMainQTrack
                            && null != playerInfo.currTotalMainQTrack.getPlayerTrack()
                            && null != playerInfo.currTotalMainQTrack.getPlayerTrack().playlist
                            && null != playerInfo.currTotalMainQTrack.getPlayerTrack().playlist.getId()
            ) {
                updatePlaylistCover(playerInfo.currTotalMainQTrack.getPlayerTrack().playlist.getId());
            }
        }
    }

    protected String createTextForArtistFtPlaylistLabel(
            MainViewPlayerInfo playerInfo
    ) throws Throwable {
        ThreadType.checkNoVisualThread();

        String playlistText = Localization.getString(StringKeyFm.playlist_ft_colon);
        String totalText = "";

        if (playerInfo != null) {
            String artist = getConvertUtils().convertNullToEmptyString(playerInfo.artist);
            // Artist followed by the separator: artist "X" gives "X", a space, the separator and a
            // space. This prefix is used only when the artist is non-empty.
            String artistStrPart = artist + " " + POINT_CHAR + " ";

            TotalMainQTrack currTrack = playerInfo.currTotalMainQTrack;
            // No track, a missing queue id, or the SILENCE_QUEUE id leaves the result empty, which
            // clears the label on update.
            if (currTrack != null
                    && currTrack.getQueueId() != null//important for get getQueueId
                    && currTrack.getQueueId() != PrivacyQueueEnum.SILENCE_QUEUE
            ) {
                String playlistName = getConvertUtils().convertNullToEmptyString(playerInfo.playlistTitle);
                // An empty playlist title falls back to the localized user_track_text caption.
                if (StringUtils.isEmpty(playlistName)) {
                    playlistName = Localization.getString(StringKeyFm.user_track_text);
                }

                // For example, with playlist "Mix" an empty artist gives playlistText + "Mix",
                // while artist "X" gives the "X" prefix, then playlistText, then "Mix".
                if (StringUtils.isEmpty(artist)) {
                    totalText = playlistText + playlistName;
                } else {
                    totalText = artistStrPart + playlistText + playlistName;
                }
            }
        }
        return totalText;
    }

    //==============================================================================================================
    protected static ConvertUtils getConvertUtils() {
        return ConvertUtils.getInstance();
    }

    /**
     * Forwards without a thread check and does nothing if the header pane is absent.
     */
    public void updatePlayingNowHeaderLabelWrapper(String playingNowHeaderLabelText) {
        if (playNowTextFtGuestChoicePane != null) {
            playNowTextFtGuestChoicePane.updatePlayingNowHeaderLabel(playingNowHeaderLabelText);
        }
    }

    protected void updatePlaylistCover(String playlistId) throws Throwable {
        ThreadType.checkNoVisualThread();

        // Null when the pane was built without a cover, which makes cover updates a no-op.
        if (playlistPictureArea != null) {
            playlistPictureArea.updatePlaylistImageByPlaylistId(playlistId);
        }
    }

    //==============================================================================================================

    protected void createSettingsForMe() {
        // Only applies the shared fast-speed setting; unlike the confirm dialog, this pane
        // consumes no mouse events.
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    //==================================================================================================================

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
}
