/*
 * Builds the "now playing" pane: a vertical stack of the play-now header pane, a fixed spacer, and
 * a row with an optional rounded playlist cover followed by a column of title and artist labels.
 * Instances come from createInstance, which must run off the visual thread. Later,
 * updatePlayerInfo refreshes the header, pushes the new label text to the main thread and waits
 * for it, then loads the cover by playlist id. The coverRequired flag, set before the children are
 * built, decides whether a cover node exists at all; without one, cover updates do nothing.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.MainViewPlayerInfo;
import com.fm.desktop.common.controllers.component.RoundedPlaylistPicture;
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

import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class CurrPlayingTrackPaneForExpanded extends AnchorPane {
  private static final String TAG = CurrPlayingTrackPaneForExpanded.class.getName();
  private static final double VBOX_CONT_ANCHOR = 0.0;
  /**
   * Spacer sizes are applied as min, pref and max together, so the gaps keep a fixed size instead
   * of stretching with the layout.
   */
  private static final PointFM VERTICAL_EMPTY_PANE_SIZES = new PointFM(1.0, 12.0);
  private static final PointFM HORIZONTAL_EMPTY_PANE_SIZES = new PointFM(12.0, 1.0);
  private static final Character POINT_CHAR = '\u00B7';
  private static final PointFM EMPTY_PANE_BETWEEN_PLAY_NOW_LABEL_SIZE = new PointFM(14.0, 1.0);
  private VBox vBoxCont;
  private RoundedPlaylistPicture playlistPictureArea;
  /**
   * Overwritten by init before any child is built; the default never reaches
   * createPictFtDescrContFtChilds.
   */
  private boolean coverRequired = true;
  private PlayNowTextFtGuestChoicePane2024 playNowTextFtGuestChoicePane;
  private HBox pictFtDescrCont;
  private VBox vBoxDescrTrack;
  private Label trackNameLabel;
  private Label artistFtPlaylistLabel;

  public static CurrPlayingTrackPaneForExpanded createInstance(boolean coverRequired) throws Throwable {
    ThreadType.checkNoVisualThread();
    CurrPlayingTrackPaneForExpanded enterKeyPane = new CurrPlayingTrackPaneForExpanded(coverRequired);
    // Clears any stylesheets on this node so that styling comes from the sheet registered through
    // StyleController and the root style class added below.
    enterKeyPane.getStylesheets().clear();
    StyleController.getInstance().addNewStyleClass("/app/styles/currPlayingTrackPaneForExpanded.css");
    enterKeyPane.getStyleClass().add("root-pane-cptp2024");
    return enterKeyPane;
  }

  private CurrPlayingTrackPaneForExpanded(boolean coverRequired) throws Throwable {
    init(coverRequired);
  }

  protected void init(boolean coverRequired) throws Throwable {
    ThreadType.checkNoVisualThread();
    createSettingsForMe();
    // Must be assigned before createVBoxContFtChilds runs, because createPictFtDescrContFtChilds
    // reads it to decide whether to add the cover.
    this.coverRequired = coverRequired;
    vBoxCont = createVBoxContFtChilds();
    getChildren().add(vBoxCont);
    // Zero anchors on all four sides make vBoxCont fill this pane exactly.
    getJavaFxUtilsIV().setAnchors(this, vBoxCont, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);
  }

  protected VBox createVBoxContFtChilds() throws Throwable {
    VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont1-cptp2024");
    playNowTextFtGuestChoicePane = PlayNowTextFtGuestChoicePane2024.createInstance();
    vBox.getChildren().add(playNowTextFtGuestChoicePane);
    Pane vertEmptyPane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-cptp2024");
    // Vertical gap between the header pane and the picture-and-description row.
    getJavaFxUtilsIV().applySizeForMinPrefMax(vertEmptyPane, VERTICAL_EMPTY_PANE_SIZES);
    vBox.getChildren().add(vertEmptyPane);
    pictFtDescrCont = createPictFtDescrContFtChilds();
    vBox.getChildren().add(pictFtDescrCont);
    return vBox;
  }

  protected Pane createEmptyPane(PointFM size) throws Throwable {
    Pane emptyPane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-cptp2024");
    getJavaFxUtilsIV().applySizeForMinPrefMax(emptyPane, size);
    return emptyPane;
  }

  private RoundedPlaylistPicture createPictureArea() throws Throwable {
    RoundedPlaylistPicture rectangle = RoundedPlaylistPicture.createInstance();
    return rectangle;
  }

  protected HBox createPictFtDescrContFtChilds() throws Throwable {
    HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-pict-ft-descr-cont-cptp2024");
    // With no cover, neither the picture nor its spacer is added, so the description column starts
    // at the row's left edge and playlistPictureArea stays null.
    if (coverRequired) {
      playlistPictureArea = createPictureArea();
      hBox.getChildren().add(playlistPictureArea);
      hBox.getChildren().add(createEmptyPane(HORIZONTAL_EMPTY_PANE_SIZES));
    }
    vBoxDescrTrack = createVBoxDescrTrackFtChilds();
    hBox.getChildren().add(vBoxDescrTrack);
    return hBox;
  }

  protected VBox createVBoxDescrTrackFtChilds() throws Throwable {
    ThreadType.checkNoVisualThread();
    VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-descr-track-cptp2024");
    String trackNameLabelText = "Looking for the summer";
    // The initial text is the string concatenated three times, and it is shown until
    // updatePlayerInfo sets the real title.
    trackNameLabelText = trackNameLabelText +trackNameLabelText+ trackNameLabelText;
    trackNameLabel = getJavaFxUtilsIV().overrideStyle(new Label(trackNameLabelText), "track-name-label-cptp2024");
    vBox.getChildren().add(trackNameLabel);
    String artistFtPlaylistLabelText = "Chris rea - Playlist: some playlist name";
    artistFtPlaylistLabelText = artistFtPlaylistLabelText+artistFtPlaylistLabelText+ artistFtPlaylistLabelText;
    artistFtPlaylistLabel =
        getJavaFxUtilsIV().overrideStyle(new Label(artistFtPlaylistLabelText), "artist-ft-playlist-label-cptp2024");
    vBox.getChildren().add(artistFtPlaylistLabel);
    return vBox;
  }

  /**
   * Does nothing for a null playerInfo. The artist-and-playlist text is built on the calling
   * thread, and only the two setText calls run on the main thread.
   */
  public void updatePlayerInfo(MainViewPlayerInfo playerInfo) throws Throwable {
    ThreadType.checkNoVisualThread();
    if (playerInfo != null) {
      if (playNowTextFtGuestChoicePane != null) {
        playNowTextFtGuestChoicePane.updateVisibilityForGuestChoiceLabel(playerInfo);
      }
      String totalText = MainViewPlayerInfo.createTextForArtistFtPlaylistLabel(Localization.instance, playerInfo);
      // Waits for the label update, so the labels already show the new track before the cover
      // lookup below starts.
      getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
        trackNameLabel.setText(playerInfo.trackTitle);
        artistFtPlaylistLabel.setText(totalText);
      });
      // the cover is only updated when the track belongs to a playlist with an id
      if (null == playerInfo.currTotalMainQTrack.getPlayerTrack() || null == playerInfo.currTotalMainQTrack.getPlayerTrack().playlist
          || null == playerInfo.currTotalMainQTrack.getPlayerTrack().playlist.getId()) {
        return;
      }
      // Reached only when the track, its playlist and the playlist id are all non-null;
      // updatePlaylistCover then does nothing if the pane was built without a cover.
      updatePlaylistCover(playerInfo.currTotalMainQTrack.getPlayerTrack().playlist.getId());
    }
  }

  protected static ConvertUtils getConvertUtils() {
    return ConvertUtils.getInstance();
  }

  /**
   * Forwards the header text to the play-now pane and is ignored if that pane was never created.
   */
  public void updatePlayingNowHeaderLabelWrapper(String playingNowHeaderLabelText) {
    if (playNowTextFtGuestChoicePane != null) {
      playNowTextFtGuestChoicePane.updatePlayingNowHeaderLabel(playingNowHeaderLabelText);
    }
  }

  /**
   * Guarded by a null check because playlistPictureArea exists only when coverRequired was true at
   * build time.
   */
  protected void updatePlaylistCover(String playlistId) throws Throwable {
    ThreadType.checkNoVisualThread();
    if (playlistPictureArea != null) {
      playlistPictureArea.updatePlaylistImageByPlaylistId(playlistId);
    }
  }

  protected void createSettingsForMe() {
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
}
