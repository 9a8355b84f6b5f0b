/*
 * A single schedule row for one playlist inside a period. From left to right it shows a dots
 * handle, a rounded cover image, a "track count • duration" line above the name, a stretching gap
 * and a delete icon. createInstance and init build it off the visual thread from a
 * PlaylistInScheduleEdit, its period index, and the owning period and schedule panes. Dragging the
 * row serializes that edit to JSON on the dragboard with a snapshot as the drag image. Clicking
 * delete queues a visual-updater job that removes the edit from the shared schedule cache,
 * refreshes the matching view, and marks the cache as changed.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.core.Period;
import com.fm.core.PlaylistInScheduleEdit;
import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.StringKeyFm;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.desktop.common.controllers.component.RoundedPlaylistPicture;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.interfaces.IMainStageRootPane;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.lib.Locale.Localization;
import com.fm.lib.app.Provider;
import com.fm.lib.core.ScheduleCacheProvider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.lib.start.QhModuleInitializer;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.ILocalization;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.libcore4all.utils.asynctask.AsyncRXTask;

import java.util.ArrayList;
import java.util.List;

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
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

public class PlaylistInSchedulePane extends AnchorPane {

  // #region common constants;
  private static final String TAG = PlaylistInSchedulePane.class.getName();

  private static final double HBOX_CONT_ANCHORS = 0.0;

  private static final double EMPTY_PANE_AT_THE_END_WIDTH = 9.0;
  private static final double EMPTY_PANE_BEFORE_DOTS_IMAGE_WIDTH = 16.0;
  private static final double EMPTY_PANE_BETWEEN_DOTS_AND_PLAYLIST_IMAGE_WIDTH = 12.0;
  private static final double EMPTY_PANE_BETWEEN_PLAYLIST_TRACK_COUNT_AND_DOT_WIDTH = 8.0;
  private static final double EMPTY_PANE_BETWEEN_PLAYLIST_TRACK_COUNT_AND_TRACK_NAME_HEIGHT = 8.0;
  private static final double EMPTY_PANE_BETWEEN_DOT_AND_PLAYLIST_LENGTH_WIDTH = 8.0;
  private static final double EMPTY_PANE_BETWEEN_PLAYLIST_IMAGE_AND_PLAYLIST_INFO_WIDTH = 12.0;
  private static final double EMPTY_PANE_ONE_PIXEL = 1.0;

  private static final double EMPTY_SPACE_BELOW_BUTTON = 36.0;

  /**
   * Minimum and preferred height of the row, in pixels.
   */
  private static final double PANE_PREF_HEIGHT = 90.0;

  private static final PointFM DOTS_PANE_SIZE =
          new PointFM(6.0, 22.0);
  private static final PointFM DELETE_PLAYLIST_PANE_SIZE =
          new PointFM(32.0, 33.0);

  private static final double CIRCLE_RADIUS = 1.5;

  private static final String DEFAULT_PLAYLIST_IMAGE_PATH =
          "app/assets/images/default_playlist_image.png";
  // #endregion     

  // #region components;
  private Pane emptyGrowPane = null;

  private Circle circle;
  private HBox hBoxCont;
    private RoundedPlaylistPicture playlistPicture;
      /**
       * The three text fields are computed in init before the label builders read them.
       */
      private String playlistTrackCountText;
      private Label playlistTrackCountLabel;
      private String playlistLengthText;
      private Label playlistLengthLabel;
      private String playlistNameText;
      private Label playlistNameLabel;
      private byte[] playlistImageAsBytes;
    private Pane dotsIconPane;
    private Pane deletePlaylistIconPane;

  /**
   * The model this row shows. It is what drag serializes and what delete removes from the schedule
   * cache by list equality.
   */
  private PlaylistInScheduleEdit playlistInScheduleEdit;
  /**
   * Position of this row's period in the selected day's period list of the schedule cache.
   */
  private int periodIndex;
  /**
   * Refreshed after a delete when times-of-day periods are active.
   */
  private PeriodPane periodPane;
  /**
   * Supplies the active period mode and receives the count, day-circle and hours-view refreshes
   * after a delete.
   */
  private LeftOfCenterSchedulePane leftOfCenterSchedulePane;
  // #endregion     

  // #region ctors;
  public static PlaylistInSchedulePane createInstance(PlaylistInScheduleEdit playlist,
                                                      int periodIndex, PeriodPane periodPane,
                                                      LeftOfCenterSchedulePane leftOfCenterSchedulePane)
          throws Throwable {
    ThreadType.checkNoVisualThread();

    PlaylistInSchedulePane playlistInSchedulePane = new PlaylistInSchedulePane(playlist, periodIndex,
            periodPane, leftOfCenterSchedulePane);
    
    playlistInSchedulePane.getStylesheets().clear();
    StyleController.getInstance().addNewStyleClass("/app/styles/playlistInSchedulePane.css");
    playlistInSchedulePane.getStyleClass().add("root-pane-pisp");

    return playlistInSchedulePane;
  }

  private PlaylistInSchedulePane(PlaylistInScheduleEdit playlist, int periodIndex,
                                 PeriodPane periodPane,
                                 LeftOfCenterSchedulePane leftOfCenterSchedulePane)
          throws Throwable {
    init(playlist, periodIndex, periodPane, leftOfCenterSchedulePane);
  }
  // #endregion     

  // #region init/create gui;
  protected void init(PlaylistInScheduleEdit playlist, int periodIndex, PeriodPane periodPane,
                      LeftOfCenterSchedulePane leftOfCenterSchedulePane) throws Throwable {
    ThreadType.checkNoVisualThread();

    // Drag handlers are installed first; the fields are then stored before createHBoxContFtChilds
    // because the builders read playlistInScheduleEdit and the text fields.
    createSettingsForMe();

    this.leftOfCenterSchedulePane = leftOfCenterSchedulePane;
    this.periodPane = periodPane;
    this.periodIndex = periodIndex;
    this.playlistInScheduleEdit = playlist;

    // Localized prefix, a space, then the playlist's content count; for example, a count of 12
    // gives "<prefix> 12".
    playlistTrackCountText =
            Localization.getString(StringKeyFm.tracks_text_capital_letter)
                    + " " + playlist.getPlaylist().getCount_content();

    // Duration text is formatted with the module's ILocalization rather than the static
    // Localization.
    playlistLengthText = playlist.getPlaylistDurationAsText(getLocalization());
    playlistNameText = playlist.getPlaylist().getName();
    playlistImageAsBytes = playlist.getPlaylistImageAsBytes();

    hBoxCont = createHBoxContFtChilds();
    getChildren().add(hBoxCont);
    getJavaFxUtilsIV().setAnchors(this, hBoxCont, HBOX_CONT_ANCHORS,
            HBOX_CONT_ANCHORS, HBOX_CONT_ANCHORS, HBOX_CONT_ANCHORS);
  }

  protected HBox createHBoxContFtChilds() throws Throwable {
    HBox hBoxLoc = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-pisp");

    // Min and pref height are both 90 so the row keeps that height when its parent is short of
    // space.
    hBoxLoc.setMinHeight(PANE_PREF_HEIGHT);
    hBoxLoc.setPrefHeight(PANE_PREF_HEIGHT);

    // empty pane before dots image;
    hBoxLoc.getChildren().add(createEmptyPane(EMPTY_PANE_BEFORE_DOTS_IMAGE_WIDTH, EMPTY_PANE_ONE_PIXEL));

    // dots image;
    dotsIconPane = createDotsIconPane();
    hBoxLoc.getChildren().add(dotsIconPane);
    // empty pane between dots and playlist image;
    hBoxLoc.getChildren().add(
            createEmptyPane(EMPTY_PANE_BETWEEN_DOTS_AND_PLAYLIST_IMAGE_WIDTH,
                    EMPTY_PANE_ONE_PIXEL));

    // playlist picture;
    playlistPicture = createRoundedPlaylistPicture(playlistInScheduleEdit);
    hBoxLoc.getChildren().add(playlistPicture);
    // empty pane between playlist image and playlist info content;
    hBoxLoc.getChildren().add(
            createEmptyPane(EMPTY_PANE_BETWEEN_PLAYLIST_IMAGE_AND_PLAYLIST_INFO_WIDTH,
                    EMPTY_PANE_ONE_PIXEL));

    // vbox with playlist track count & length and playlist name;
    VBox vBoxWithPlaylistInformation = createVBoxWithPlaylistInformation();
    hBoxLoc.getChildren().add(vBoxWithPlaylistInformation);
    hBoxLoc.getChildren().add(
            createEmptyPane(EMPTY_PANE_BETWEEN_PLAYLIST_IMAGE_AND_PLAYLIST_INFO_WIDTH,
                    EMPTY_PANE_ONE_PIXEL)
    );

    // empty grow pane between playlist info and delete button cont;
    emptyGrowPane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-pisp");
    hBoxLoc.getChildren().add(emptyGrowPane);
    // Only this pane grows, so any extra width collects here and pushes the delete column to the
    // right edge; the last spacer stays a fixed 9 px.
    HBox.setHgrow(emptyGrowPane, Priority.ALWAYS);

    // vbox with delete playlist button;
    VBox vBoxWithDropDownButton = createVBoxWithButton();
    hBoxLoc.getChildren().add(vBoxWithDropDownButton);
    hBoxLoc.getChildren().add(createEmptyPane(EMPTY_PANE_AT_THE_END_WIDTH, EMPTY_PANE_ONE_PIXEL));

    return hBoxLoc;
  }

  /**
   * A null or zero-length image array falls back to the bundled default playlist image; otherwise
   * the bytes are shown directly.
   */
  protected RoundedPlaylistPicture createRoundedPlaylistPicture(PlaylistInScheduleEdit playlistInScheduleEdit) throws Throwable {
    RoundedPlaylistPicture roundedPlaylistPictureLoc =
            RoundedPlaylistPicture.createInstance();

    byte[] bytes = playlistInScheduleEdit.getPlaylistImageAsBytes();
    if (bytes != null && bytes.length > 0) {
      roundedPlaylistPictureLoc.updatePlaylistImageByBytes(bytes);
    } else {
      roundedPlaylistPictureLoc.updatePlaylistImageByPathInResource(DEFAULT_PLAYLIST_IMAGE_PATH);
    }

    return roundedPlaylistPictureLoc;
  }
  
  /**
   * The model is updated before the picture, so the edit that drag later serializes holds the same
   * bytes as the image on screen.
   */
  protected void updatePlaylistPicture(byte[] imageAsBytes) throws Throwable {
    playlistInScheduleEdit.setPlaylistImageAsBytes(imageAsBytes);
    
    playlistPicture.updatePlaylistImageByBytes(imageAsBytes);
  }
  
  protected VBox createVBoxWithPlaylistInformation() throws Throwable {
    VBox vBox = getJavaFxUtilsIV()
            .overrideStyle(new VBox(), "vbox-with-playlist-information-pisp");

    HBox hBoxWithPlaylistTrackCountAndLength = createHBoxWithPlaylistTrackCountAndLength();
    vBox.getChildren().add(hBoxWithPlaylistTrackCountAndLength);
    // A 1 x 8 spacer gives the vertical gap between the count/duration line and the name.
    vBox.getChildren().add(
            createEmptyPane(EMPTY_PANE_ONE_PIXEL,EMPTY_PANE_BETWEEN_PLAYLIST_TRACK_COUNT_AND_TRACK_NAME_HEIGHT));

    playlistNameLabel = createPlaylistNameLabel();
    vBox.getChildren().add(playlistNameLabel);

    return vBox;
  }

  protected HBox createHBoxWithPlaylistTrackCountAndLength() throws Throwable {
    HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-with-track-count-and-length-pisp");

    playlistTrackCountLabel = createPlaylistTrackCountLabel();
    hBox.getChildren().add(playlistTrackCountLabel);
    hBox.getChildren().add(createEmptyPane(EMPTY_PANE_BETWEEN_PLAYLIST_TRACK_COUNT_AND_DOT_WIDTH,
            EMPTY_PANE_ONE_PIXEL));

    // Small circle of radius 1.5 that separates the track count from the duration, with 8 px on
    // each side.
    circle = getJavaFxUtilsIV().overrideStyle(new Circle(CIRCLE_RADIUS), "circle-pisp");
    hBox.getChildren().add(circle);
    hBox.getChildren().add(createEmptyPane(EMPTY_PANE_BETWEEN_DOT_AND_PLAYLIST_LENGTH_WIDTH,
            EMPTY_PANE_ONE_PIXEL));

    playlistLengthLabel = createPlaylistLengthLabel();
    hBox.getChildren().add(playlistLengthLabel);

    return hBox;
  }

  protected Pane createDotsIconPane() throws Throwable {
    ThreadType.checkNoVisualThread();

    Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(), "dots-pane-pisp");
    getJavaFxUtilsIV().applySizeForMinPrefMax(pane, DOTS_PANE_SIZE);

    // Mouse-transparent, so the handle is never the target of clicks or drags; those fall through
    // to the nodes beneath it.
    pane.setMouseTransparent(true);

    return pane;
  }

  protected VBox createVBoxWithButton() throws Throwable {
    ThreadType.checkNoVisualThread();
    
    VBox vBox = getJavaFxUtilsIV()
            .overrideStyle(new VBox(), "vbox-cont-with-button-pisp");

    deletePlaylistIconPane = createDeletePlaylistIconPane();
    vBox.getChildren().add(deletePlaylistIconPane);

    // A 36 px spacer under the 32 x 33 icon keeps the icon near the top of the 90 px row.
    vBox.getChildren().add(createEmptyPane(EMPTY_PANE_ONE_PIXEL, EMPTY_SPACE_BELOW_BUTTON));

    return vBox;
  }

  protected Pane createDeletePlaylistIconPane() throws Throwable {
    ThreadType.checkNoVisualThread();
    
    Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(), "delete-playlist-icon-pane-pisp");
    getJavaFxUtilsIV().applySizeForMinPrefMax(pane, DELETE_PLAYLIST_PANE_SIZE);

    pane.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
      public void handle(MouseEvent mouseEvent) {
        deletePlaylistIconPaneProc();
      }
    });

    return pane;
  }

  /**
   * The removal is wrapped in RunnableAsSafe with the app logger and queued on the visual updater
   * rather than run in the click handler. Its body asserts that it runs off the visual thread.
   */
  protected void deletePlaylistIconPaneProc() {
    RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {
      ThreadType.checkNoVisualThread();

      int currentDayIndex = LeftOfCenterSchedulePane.getSelectedDayIndex();
      ArrayList<ArrayList<Period>> scheduleCache = null;

      // The period mode decides which cache is edited, so periodIndex must index the list for the
      // mode that was active when this row was built.
      if (leftOfCenterSchedulePane.isTimesOfDayPeriodsActive()) {
        scheduleCache = getScheduleCacheProvider().getScheduleCache();
      } else {
        scheduleCache = getScheduleCacheProvider().getScheduleCacheForHours();
      }

      List<PlaylistInScheduleEdit> playlistInScheduleEditList =
              scheduleCache.get(currentDayIndex).get(periodIndex).getPlaylists();

      // List.remove deletes only the first element equal to this edit; it does nothing if the edit
      // is no longer there.
      playlistInScheduleEditList.remove(playlistInScheduleEdit);

      if (!leftOfCenterSchedulePane.isTimesOfDayPeriodsActive()) {

        // In hours mode the day's empty hour periods are refilled first. The hours grid is then
        // rebuilt on a background task instead of just this period.
        getScheduleCacheProvider().fillEmptyPeriodsForHoursPeriods(currentDayIndex);

        if (leftOfCenterSchedulePane != null) {
          AsyncRXTask.doInBackgroundAsSafe(
                  () -> leftOfCenterSchedulePane.updateScheduleHoursWithHBoxesGenerateInBackThread()
          );
        }
      } else {
        // In times-of-day mode only the owning period pane is redrawn, using the already shortened
        // list.
        periodPane.updatePeriodInBackThread(playlistInScheduleEditList);
      }

      if (leftOfCenterSchedulePane != null) {
        leftOfCenterSchedulePane.updateWeekDaysCircleStyle(currentDayIndex);

        // The unique playlist count is recomputed over the cache of the active mode and shown as a
        // string.
        leftOfCenterSchedulePane.updateCurrentPlaylistCount(String.valueOf(
                getScheduleCacheProvider().getUniquePlaylistCount(
                        leftOfCenterSchedulePane.isTimesOfDayPeriodsActive())));
      }

      // The flag is set last, after both the cache edit and the refresh requests.
      LeftOfCenterSchedulePane.setCacheChanged(true);
    });

    VisualUpdaterEvent event = new VisualUpdaterEvent(
            VisualUpdaterEventType.playlistInSchedulePane_createRemovePlaylistProcAsSafe,
            runnableAsSafe
    );
    getVisualUpdaterProvider().addEvent(event);
  }

  protected IMainStageRootPane getIMainStageRootPane() {
    return DesktopProvider.getMainWrapper().getIMainStageRootPane();
  }

  protected VisualUpdaterProvider getVisualUpdaterProvider() {
    return Provider.getAppWrapper().getVisualUpdaterProvider();
  }

  protected Label createPlaylistTrackCountLabel() throws Throwable {
    ThreadType.checkNoVisualThread();

    Label label = getJavaFxUtilsIV()
            .overrideStyle(new Label(playlistTrackCountText), "playlist-track-count-label-pisp");
    return label;
  }

  protected Label createPlaylistLengthLabel() throws Throwable {
    ThreadType.checkNoVisualThread();

    Label label = getJavaFxUtilsIV().overrideStyle(new Label(playlistLengthText),
            "playlist-length-label-pisp");
    return label;
  }

  protected Label createPlaylistNameLabel() throws Throwable {
    ThreadType.checkNoVisualThread();

    Label label = getJavaFxUtilsIV().overrideStyle(new Label(playlistNameText),
            "playlist-name-label-pisp");
    return label;
  }

  /**
   * Fixed-size spacer; the same width and height are applied as min, pref and max so the layout
   * never stretches or shrinks it.
   */
  protected Pane createEmptyPane(double width, double height) throws Throwable {
    Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-pisp");
    getJavaFxUtilsIV().applySizeForMinPrefMax(pane, width, height);

    return pane;
  }

  public void repaintMe() throws Throwable {
    ThreadType.checkNoVisualThread();
  }

  /**
   * Drag starts on the whole row. The drag-done handler consumes the event so it does not reach
   * parent panes.
   */
  protected void createSettingsForMe() {
    getJavaFxUtilsIV().applyFastSpeed(this);

    setOnDragDetected(new EventHandler<MouseEvent>() {
      public void handle(MouseEvent event) {
        startDnDAsSafe(event);
      }
    });

    setOnDragDone(new EventHandler<DragEvent>() {
      public void handle(DragEvent event) {
        if (event.getTransferMode() == TransferMode.MOVE) {
        }
        event.consume();
      }
    });
  }

  /**
   * Must run on the JavaFX thread, which the check enforces. Any failure, including JSON
   * serialization, is logged and not thrown, and the mouse event is consumed in every case.
   */
  protected void startDnDAsSafe(MouseEvent event) {
    try {
      ThreadType.checkVisualThread();

      // TransferMode.ANY lets the drop target choose copy, move or link.
      Dragboard db = startDragAndDrop(TransferMode.ANY);
      String playlistInScheduleEditAsJson =
              getJacksonMapper().writeValueAsString(playlistInScheduleEdit);
      ClipboardContent content = new ClipboardContent();
      content.putString(playlistInScheduleEditAsJson);
      db.setContent(content);

      SnapshotParameters sp = new SnapshotParameters();
      // Transparent parts of the snapshot are filled with blue.
      sp.setFill(Color.BLUE);

      Bounds bounds = getBoundsInParent();
      double width = bounds.getWidth();
      double height = bounds.getHeight();
      // The image size is truncated from the row's bounds in its parent, with one pixel less
      // height; for example, bounds of 300.6 x 90 give a 300 x 89 image.
      WritableImage snapshot = new WritableImage((int) width, (int) height - 1);
      snapshot(sp, snapshot);

      // The cursor is placed at one third of the width and half the height of the image; a 300 x
      // 90 row gives an offset of (100, 45).
      db.setDragView(snapshot, width / 3, height / 2);
    } catch (Throwable ex) {
      getAppLogger().logError(TAG, "", ex);
    } finally {
      event.consume();
    }
  }

  public PlaylistInScheduleEdit getPlaylistInScheduleEdit() {
    return playlistInScheduleEdit;
  }
  // #endregion     

  // #region common protected methods;
  protected ObjectMapper getJacksonMapper() {
    // The application's shared Jackson mapper, used to turn the edit into the JSON drag payload.
    return Provider.getAppWrapper().getJacksonMapper();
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

  protected static ConvertUtils getConvertUtils() {
    return ConvertUtils.getInstance();
  }

  protected ScheduleCacheProvider getScheduleCacheProvider() {
    return ScheduleCacheProvider.getInstance();
  }

  protected ILocalization getLocalization() {
    return QhModuleInitializer.getInstance().getiLocalization();
  }
  // #endregion     

} // end of the class;
