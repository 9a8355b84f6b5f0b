/*
 * Builds a fixed 508 by 352 panel with a rounded background that stacks a close button, a logo
 * image and three localized labels vertically, with fixed spacers between them. createInstance
 * must run off the JavaFX thread. The constructor calls init, which builds the column and places
 * it inside the rounded background, and createInstance then applies the stylesheet and passes the
 * 508 by 352 size to applySizeForMinPrefMax. Clicking the close button only hides the panel; the
 * panel stays in the scene graph.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.common.controllers.component.CircleButton;
import com.fm.desktop.common.controllers.component.EmptyPaneWithRoundedCorners;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.enums.CircleButtonType;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.helpers.ResourceHelper;
import com.fm.lib.Locale.Localization;
import com.fm.lib.app.Provider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.event.EventHandler;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class GusliFMCenterPane2024  extends AnchorPane {
  private static final String TAG = GusliFMCenterPane2024.class.getName();
  private static final String GUSLI_FM_IMAGE = "app/assets/images/gusliFM_blue.png";
  private static final Double PANE_WIDTH = 508.0;
  private static final Double PANE_HEIGHT = 352.0;
  private static final Double PANE_BACKGROUND_RADIUS = 30.0;
  /**
   * 508 - 32 = 476, the width given to the close-button row.
   */
  private static final Double CLOSE_BUTTON_HBOX_AREA_WIDTH = PANE_WIDTH - 32.0;
  private static final Double CLOSE_BUTTON_HBOX_AREA_HEIGHT = 52.0;
  private static final PointFM GUSLI_FM_PANE_SIZE = new PointFM(193.0, 44.0);
  private static final PointFM LONG_VERTICAL_EMPTY_PANE_SIZE = new PointFM(1.0, 31.0);
  private static final PointFM VERTICAL_EMPTY_PANE_SIZE = new PointFM(1.0, 16.0);
  private static final PointFM SHORT_VERTICAL_EMPTY_PANE_SIZE = new PointFM(1.0, 8.0);
  private VBox vBoxCont = null;
  private Label guestChoiceLabel;
  private Label playingNowLabel;
  private Label descriptionLabel;
  private ImageView gusliFmPane;

  /**
   * The constructor builds all children first, so clearing the style classes afterwards only
   * touches this pane's own list before the default class is added.
   */
  public static GusliFMCenterPane2024 createInstance()   throws Throwable {
    ThreadType.checkNoVisualThread();
    GusliFMCenterPane2024 result = new GusliFMCenterPane2024();
    result.getStylesheets().clear();
    StyleController.getInstance().addNewStyleClass("/app/styles/gusliFMCenterPane2024.css");
    result.getStyleClass().clear();
    result.getStyleClass().add("gusli-fm-pane-default2024");
    getJavaFxUtilsIV().applySizeForMinPrefMax(result, PANE_WIDTH, PANE_HEIGHT);
    return result;

  }

  protected void init() throws Throwable {
    ThreadType.checkNoVisualThread();

    createSettingsForMe();

    vBoxCont = createVBoxCont1FtChilds();

    // The rounded background gets the same 508 by 352 size as the panel and a corner radius of 30.
    EmptyPaneWithRoundedCorners emptyPaneWithRoundedCorners =
            EmptyPaneWithRoundedCorners.createInstance(PANE_WIDTH, PANE_HEIGHT, PANE_BACKGROUND_RADIUS);
    emptyPaneWithRoundedCorners.getChildren().add(vBoxCont);

    getChildren().add(emptyPaneWithRoundedCorners);

    // All four anchors are 0 for the column.
    getJavaFxUtilsIV().setAnchors(this, vBoxCont,
                                  0.0, 0.0,
                                  0.0, 0.0);


  }


  private GusliFMCenterPane2024() throws Throwable {
      init();
  }

  private HBox createHBoxContWithCloseButton() throws Throwable {
    HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(),
                                                 "hbox-with-close-button-gusli-fm-pane2024");

    CircleButton closeWindowButton = CircleButton.createInstance(CircleButtonType.CROSS_BUTTON_WITH_BORDER);
    // The handler only delegates, so the same hiding logic is reachable through the public method.
    closeWindowButton.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<javafx.scene.input.MouseEvent>() {
      @Override
      public void handle(javafx.scene.input.MouseEvent mouseEvent) {
        closeWindowButtonClickedProcAsSafe();
      }
    });

    hBox.getChildren().add(closeWindowButton);

    return hBox;
  }

  /**
   * Hides the panel through its visibility on the JavaFX thread and waits. Nothing is removed, so
   * setVisible(true) shows the same panel again with its labels unchanged.
   */
  public void closeWindowButtonClickedProcAsSafe() {
    getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() ->{
      setVisible(false);
    });
  }

  protected ImageView createGusliFmImageView()   throws Throwable  {
    ImageView imageView = new ImageView();
    // Mouse-transparent so clicks over the logo reach the nodes beneath it. With preserveRatio on,
    // the 193 by 44 fit size works as a bounding box, and the image is scaled to fit inside it
    // without distortion.
    imageView.setMouseTransparent(true);
    imageView.setPreserveRatio(true);
    imageView.setSmooth(true);
    imageView.setPickOnBounds(true);

    final Image bgImageSource = ResourceHelper.getInstance().getImageFromResourceByPath(GUSLI_FM_IMAGE);

    imageView.setImage(bgImageSource);
    imageView.setFitWidth(GUSLI_FM_PANE_SIZE.getX());
    imageView.setFitHeight(GUSLI_FM_PANE_SIZE.getY());

    return imageView;
  }

  /**
   * Children are added top to bottom: 16-pixel spacer, close-button row sized 476 by 52, another
   * 16-pixel spacer, logo, 31-pixel spacer, playing-now label, guest-choice label, 16-pixel
   * spacer, description label. The order of these adds is the visual order, so reordering them
   * rearranges the panel.
   */
  private VBox createVBoxCont1FtChilds() throws Throwable {
    ThreadType.checkNoVisualThread();
    VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(),
                                                 "vbox-gusli-fm-pane2024");

    Pane verticalEmptyPaneTopSided = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-gusli-fm-pane2024");
    getJavaFxUtilsIV().applySizeForMinPrefMax(verticalEmptyPaneTopSided, VERTICAL_EMPTY_PANE_SIZE);
    vBox.getChildren().add(verticalEmptyPaneTopSided);

    HBox hBoxWithCloseButton = createHBoxContWithCloseButton();
    getJavaFxUtilsIV().applySizeForMinPrefMax(hBoxWithCloseButton, CLOSE_BUTTON_HBOX_AREA_WIDTH, CLOSE_BUTTON_HBOX_AREA_HEIGHT);
    vBox.getChildren().add(hBoxWithCloseButton);


    Pane verticalEmptyShort = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-gusli-fm-pane2024");
    getJavaFxUtilsIV().applySizeForMinPrefMax(verticalEmptyShort, VERTICAL_EMPTY_PANE_SIZE);
    vBox.getChildren().add(verticalEmptyShort);



    gusliFmPane = createGusliFmImageView();
    vBox.getChildren().add(gusliFmPane);

    Pane verticalEmptyPaneAfterGusliFMImage = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-gusli-fm-pane2024");
    getJavaFxUtilsIV().applySizeForMinPrefMax(verticalEmptyPaneAfterGusliFMImage, LONG_VERTICAL_EMPTY_PANE_SIZE);
    vBox.getChildren().add(verticalEmptyPaneAfterGusliFMImage);

    playingNowLabel = getJavaFxUtilsIV().overrideStyle(new Label(Localization.getString(StringKeyFm.playing_now_text)),
                                                       "playing-now-label-gusli-fm-pane2024");
    vBox.getChildren().add(playingNowLabel);

    // The guest-choice text is lowercased after lookup, unlike the other two labels.
    guestChoiceLabel = getJavaFxUtilsIV().overrideStyle(new Label(Localization.getString(StringKeyFm.guest_choise_text).toLowerCase()),
                                                        "guest-choice-label-gusli-fm-pane2024");
    vBox.getChildren().add(guestChoiceLabel);

    Pane verticalEmptyPane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-gusli-fm-pane2024");
    getJavaFxUtilsIV().applySizeForMinPrefMax(verticalEmptyPane, VERTICAL_EMPTY_PANE_SIZE);
    vBox.getChildren().add(verticalEmptyPane);

    descriptionLabel =  getJavaFxUtilsIV().overrideStyle(new Label(Localization.getString(StringKeyFm.gusli_fm_center_pane_warning)),
                                                         "description-label-gusli-fm-pane2024");
    vBox.getChildren().add(descriptionLabel);


    return vBox;
  }


  protected void createSettingsForMe() {
    // Only the fast-speed setting is applied here; unlike the toolbar pane, no minimum width is
    // set, because createInstance fixes the size itself.
    getJavaFxUtilsIV().applyFastSpeed(this);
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
