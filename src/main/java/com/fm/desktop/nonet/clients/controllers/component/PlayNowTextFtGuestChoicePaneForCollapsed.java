/*
 * A one-line "playing now" header for the collapsed view, with a spacer and a guest-choice label
 * that are built once but only attached when the current main-queue track comes from the orders
 * queue. createInstance builds the pane off the visual thread through init. It then registers the
 * stylesheet and root style class. After that, the text and the guest-choice visibility are
 * changed by posting small edits to the JavaFX thread and waiting for them.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.MainViewPlayerInfo;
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
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

public class PlayNowTextFtGuestChoicePaneForCollapsed extends AnchorPane {
  
  private static final String TAG = PlayNowTextFtGuestChoicePaneForCollapsed.class.getName();

  //#region common constants;
  private static final double PLAYING_NOW_GROUP_ANCHORS = 0;

  /**
   * Fixed 14 x 1 spacer that sits between the header and the guest-choice label while that label
   * is shown.
   */
  private static final PointFM EMPTY_PANE_BETWEEN_PLAY_NOW_LABEL_SIZE =
          new PointFM(14.0, 1.0);

  // #endregion     

  // #region components;
  private HBox playingNowGroup;
    private Label playingNowHeaderLabel;
      private Pane emptyPane;
      private Label guestChoiceLabel;
  // #endregion     

  // #region ctors;
  public static PlayNowTextFtGuestChoicePaneForCollapsed createInstance() throws Throwable {
    // Construction and the style setup below must run off the visual thread; the check enforces
    // that before any node is built.
    ThreadType.checkNoVisualThread();
    
    PlayNowTextFtGuestChoicePaneForCollapsed playNowTextFtGuestChoicePane2024 =
            new PlayNowTextFtGuestChoicePaneForCollapsed();

    playNowTextFtGuestChoicePane2024.getStylesheets().clear();
    StyleController.getInstance().addNewStyleClass(
            "/app/styles/playNowTextFtGuestChoicePaneForCollapsed.css");
    playNowTextFtGuestChoicePane2024.getStyleClass()
            .add("root-pane-pntgcp2024-coll");

    return playNowTextFtGuestChoicePane2024;
  }

  private PlayNowTextFtGuestChoicePaneForCollapsed() throws Throwable {
    init();
  }
  // #endregion     

  // #region init/create gui;
  protected void init() throws Throwable {
    ThreadType.checkNoVisualThread();
    
    createSettingsForMe();

    playingNowGroup = createPlayingNowGroupFtChilds();
    getChildren().add(playingNowGroup);
    // Zero on all four sides stretches the row over the whole pane.
    getJavaFxUtilsIV().setAnchors(this, playingNowGroup, PLAYING_NOW_GROUP_ANCHORS,
            PLAYING_NOW_GROUP_ANCHORS, PLAYING_NOW_GROUP_ANCHORS, PLAYING_NOW_GROUP_ANCHORS);
  }

  /**
   * Only the header label is attached here. The spacer and guest-choice label are kept in fields
   * so updateVisibilityForGuestChoiceLabel can add and remove them later.
   */
  protected HBox createPlayingNowGroupFtChilds() throws Throwable {
    HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(),
            "playing-now-group-pntgcp2024-coll");


    playingNowHeaderLabel = getJavaFxUtilsIV()
            .overrideStyle(new Label(
                            Localization.getString(StringKeyFm.playing_now)),
                    "playing-now-header-label-pntgcp2024-coll");
    hBox.getChildren().add(playingNowHeaderLabel);

    emptyPane = getJavaFxUtilsIV().createEmptyPane(EMPTY_PANE_BETWEEN_PLAY_NOW_LABEL_SIZE,
            "empty-pane-pntgcp2024-coll");

    guestChoiceLabel = getJavaFxUtilsIV()
            .overrideStyle(new Label(
                            Localization.getString(StringKeyFm.guest_choise_text)),
                    "guest-choice-label-pntgcp2024-coll");

    return hBox;
  }

  public void repaintMe() throws Throwable {
    ThreadType.checkNoVisualThread();
  }

  /**
   * Shows the guest-choice suffix only for a non-null player info whose current main-queue track
   * has the orders-queue id; null input or any other queue hides it. The row edit is applied on
   * the JavaFX thread, and the caller waits for it.
   */
  public void updateVisibilityForGuestChoiceLabel(MainViewPlayerInfo playerInfo) {
    boolean visible = false;

    if(playerInfo != null){
      if(playerInfo.currTotalMainQTrack.getQueueId() == PrivacyQueueEnum.ORDERS_QUEUE){
        visible = true;
      }
    }

    // The lambda needs an effectively final copy of the flag.
    boolean visibleFinal = visible;

    getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(
            () -> {
        // Membership is checked first so repeated calls with the same visibility neither add a
        // node twice, which JavaFX rejects, nor remove one that is absent.
        boolean containsEmptyPane = playingNowGroup.getChildren().contains(emptyPane);
        boolean containsGuestChoice = playingNowGroup.getChildren().contains(guestChoiceLabel);

        if(visibleFinal){
          if(!containsEmptyPane){
            // Adding the spacer before the label keeps the order header, spacer, guest choice.
            playingNowGroup.getChildren().add(emptyPane);
          }
          if(!containsGuestChoice){
            playingNowGroup.getChildren().add(guestChoiceLabel);
          }
        } else {
          if(containsGuestChoice){
            playingNowGroup.getChildren().remove(guestChoiceLabel);
          }
          if(containsEmptyPane){
            playingNowGroup.getChildren().remove(emptyPane);
          }
        }
      });
  }

  public void updatePlayingNowHeaderLabel(String playingNowHeaderLabelText) {
    // When the label does not exist nothing is posted; otherwise the text change runs on the
    // JavaFX thread.
    if(playingNowHeaderLabel != null) {
      getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(
              () -> playingNowHeaderLabel.setText(playingNowHeaderLabelText));
    }
  }

  protected void createSettingsForMe() throws Throwable {
    ThreadType.checkNoVisualThread();

    getJavaFxUtilsIV().applyFastSpeed(this);
  }
  // #endregion     

  // #region common protected methods;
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

  protected VisualUpdaterProvider getVisualUpdaterProvider() {
    return Provider.getAppWrapper().getVisualUpdaterProvider();
  }

  // #endregion     
  
} // EOC;
