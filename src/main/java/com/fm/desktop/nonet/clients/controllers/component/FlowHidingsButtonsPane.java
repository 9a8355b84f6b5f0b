/*
 * Builds a horizontal toolbar that shows as many buttons from a list as fit in a given width, and
 * moves the rest into a popup opened from a fixed trigger area at the right end. An anchored
 * ScrollPane holds an HBox whose children are, in order, the visible-button pane, a grow spacer, a
 * 10-pixel spacer and the 36x36 trigger. repaintMe rebuilds the visible pane with fewer and fewer
 * leading buttons until the measured row fits. A click on the trigger posts an event that collects
 * the buttons missing from the current visible pane and shows them in a popup under the trigger.
 * Most methods must run off the JavaFX thread and hand scene changes to it with waiting.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.desktop.common.controllers.component.ParentForPopupPanes;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.interfaces.IMainStageRootPane;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.CollectionUtilsFm;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ObjectUtils;
import com.fm.libcore4all.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

public class FlowHidingsButtonsPane extends AnchorPane {

  private static final String TAG = FlowHidingsButtonsPane.class.getName();
  private static final double MY_WIDTH_MIN = 500.0;
  private static final double EMPTY_PANE_HEIGHT = 1.0;
  private static final double SCROLL_PANE_CONT_ACNHORS = 0.0;
  private static final PointFM SHOW_HIDDING_BUTTONS_PANE_SIZE = new PointFM(36.0, 36.0);
  private static final PointFM EMPTY_PANE_SIZE = new PointFM(10.0, EMPTY_PANE_HEIGHT);
  private static final int MIN_BUTTONS_COUNT_TO_SHOW = 1;
  private ScrollPane scrollPaneCont;
  private HBox hBoxCont;
  /**
   * Holds the leading buttons currently on screen; repaintMe replaces it, and
   * getShowingButtonsList locks on it while reading its buttons.
   */
  private volatile SameWidthButtonsPane sameWidthButtonsPane;
  private Pane emptyGrowPane;
  private Pane showHiddingButtonsPane;
  /**
   * Full ordered list of buttons, which must not be null after init because it is used as the lock
   * whenever it is copied or iterated.
   */
  private volatile List<OneBlueButtonPane> buttons = null;

  /**
   * Must be called off the JavaFX thread. The constructor builds the children, then the first
   * repaintMe at the minimum width of 500 trims the visible buttons, so the pane is fitted only
   * after this method returns.
   */
  static public FlowHidingsButtonsPane createInstance(List<OneBlueButtonPane> buttons) throws Throwable {
    ThreadType.checkNoVisualThread();

    FlowHidingsButtonsPane pane = new FlowHidingsButtonsPane(buttons);
    pane.getStylesheets().clear();
    StyleController.getInstance()
            .addNewStyleClass("/app/styles/flowHidingsButtonsPane.css");
    pane.getStyleClass().add("root-pane-fhbp");
    pane.repaintMe(MY_WIDTH_MIN); //first paint

    return pane;
  }

  private FlowHidingsButtonsPane(List<OneBlueButtonPane> buttons) throws Throwable {

    init(buttons);

  }

  protected void init(List<OneBlueButtonPane> buttons) throws Throwable {
    ThreadType.checkNoVisualThread();

    // Later code iterates and synchronizes on buttons, so a null argument must not reach the
    // field.
    this.buttons = getConvertUtils().convertNullToEmptyCollection(buttons);

    createSettingsForMe();

    scrollPaneCont = createScrollPaneContFtChilds();

    getChildren().add(scrollPaneCont);

    // All four anchors are 0, so the scroll pane fills this pane.
    getJavaFxUtilsIV().setAnchors(this, scrollPaneCont,
            SCROLL_PANE_CONT_ACNHORS, SCROLL_PANE_CONT_ACNHORS,
            SCROLL_PANE_CONT_ACNHORS, SCROLL_PANE_CONT_ACNHORS);

  }

  protected ScrollPane createScrollPaneContFtChilds() throws Throwable {
    ScrollPane scrollPane = getJavaFxUtilsIV().overrideStyle(new ScrollPane(),
            "scroll-pane-cont-fhbp");

    hBoxCont = createHBoxContFtChilds(buttons);
    scrollPane.setContent(hBoxCont);

    return scrollPane;
  }

  protected HBox createHBoxContFtChilds(List<OneBlueButtonPane> buttonsLoc) throws Throwable {

    HBox hBoxLoc = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-fhbp");

    // The visible pane gets its own copy, so whatever it does with its list cannot change the full
    // list in buttons.
    List<OneBlueButtonPane> buttonsLocDouble = new ArrayList<>(buttonsLoc);
    // Starts out with every button. repaintMe later removes this pane and inserts a shorter
    // replacement at index 0, which relies on it staying the first child.
    sameWidthButtonsPane = SameWidthButtonsPane.createInstance(buttonsLocDouble);
    hBoxLoc.getChildren().add(sameWidthButtonsPane);

    emptyGrowPane = createEmptyGrowPane();
    hBoxLoc.getChildren().add(emptyGrowPane);
    // The spacer takes all leftover width and pushes the trigger to the right edge, which is why
    // getWidthOfHboxContChilds leaves it out.
    HBox.setHgrow(emptyGrowPane, Priority.ALWAYS);

    Pane emptyPane = getJavaFxUtilsIV().createEmptyPane(EMPTY_PANE_SIZE, "empty-pane-fhbp");
    hBoxLoc.getChildren().add(emptyPane);

    showHiddingButtonsPane = createShowHiddingButtonsPane();
    hBoxLoc.getChildren().add(showHiddingButtonsPane);


    return hBoxLoc;
  }

  protected Pane createShowHiddingButtonsPane() throws Throwable {

    final Pane showHiddingButtonsPaneLoc =
            getJavaFxUtilsIV().createEmptyPane(SHOW_HIDDING_BUTTONS_PANE_SIZE,
                    "show-hidding-buttons-pane-fhbp");

    showHiddingButtonsPaneLoc.addEventHandler(
            MouseEvent.MOUSE_CLICKED, new EventHandler<javafx.scene.input.MouseEvent>() {
      @Override
      public void handle(javafx.scene.input.MouseEvent mouseEvent) {

        showHiddingButtonsPaneProc(showHiddingButtonsPaneLoc);
      }

    });
    return showHiddingButtonsPaneLoc;
  }

  protected void showHiddingButtonsPaneProc(final Pane showHiddingButtonsPaneLoc) {
    // The popup work is wrapped in RunnableAsSafe with the app logger and queued on the visual
    // updater rather than run in the click handler, since each step inside asserts a non-visual
    // thread.
    RunnableAsSafe runnable = new RunnableAsSafe(getAppLogger(), () -> {
      ThreadType.checkNoVisualThread();

      List<OneBlueButtonPane> buttonsToShowInPopup = determineButtonsInPopup();
      showTextOfButtonsToShowInPopupToDebug(buttonsToShowInPopup);
      IMainStageRootPane iMainStageRootPane = getIMainStageRootPane();
      // Removes a popup parent left from an earlier click before a new one is created.
      iMainStageRootPane.removeAnyChildByClass(ParentForPopupPanes.class);

      ParentForPopupPanes parentForPopupPanes = ParentForPopupPanes.createInstance(getIMainStageRootPane(), false);

      ButtonsToPopupPane buttonsToPopupPane =
              ButtonsToPopupPane.createInstance(parentForPopupPanes, buttonsToShowInPopup);

      // Position is computed only after the popup exists, because it needs the popup's width and
      // arrow coordinates.
      PointFM coords = determineCoordinatesForButtonsToPopupPane(buttonsToPopupPane, showHiddingButtonsPaneLoc);

      buttonsToPopupPane.setLayoutX(coords.getX());
      buttonsToPopupPane.setLayoutY(coords.getY());
      parentForPopupPanes.addAnyChild(buttonsToPopupPane, false);

      Bounds mainStageRootPaneBounds = getIMainStageRootPane().getLayoutBounds();
      // The popup parent is sized to the whole root layout area before being shown as a dialog.
      parentForPopupPanes.setPrefSize(mainStageRootPaneBounds.getWidth(), mainStageRootPaneBounds.getHeight());

      getIMainStageRootPane().showDialogPanel(parentForPopupPanes);


    });

    VisualUpdaterEvent event = new VisualUpdaterEvent(VisualUpdaterEventType.flowHidingsButtonsPane_showHiddingButtons, runnable);
    getVisualUpdaterProvider().addEvent(event);
  }

  protected IMainStageRootPane getIMainStageRootPane() {
    return DesktopProvider.getMainWrapper().getIMainStageRootPane();
  }

  /**
   * Maps the trigger bounds into the main root's coordinates by going to the screen and back. x
   * places the point arrowX left of the popup's right edge on the trigger's horizontal centre, and
   * y places the popup's top at the trigger's bottom. Example: trigger minX 900, minY 50, size 36
   * gives centre 918; popup width 300 and arrowX 280 give x = 918 - 300 + 280 = 898 and y = 50 +
   * 36 = 86.
   */
  private PointFM determineCoordinatesForButtonsToPopupPane(ButtonsToPopupPane buttonsToPopupPane, Pane showHiddingButtonsPaneLoc) throws Throwable {
    ThreadType.checkNoVisualThread();
    //bounds are converted through the screen (localToScreen and back), not taken from getLayoutBounds directly

    Bounds threePointsButtonBounds = showHiddingButtonsPaneLoc.getLayoutBounds();

    Bounds screenBounds = showHiddingButtonsPaneLoc.localToScreen(threePointsButtonBounds);
    Bounds mainStageRootBounds = getIMainStageRootPane().screenToLocal(screenBounds);
    PointFM coordsOfArrowImage = buttonsToPopupPane.getCoordsOfArrow();

    double x = mainStageRootBounds.getMinX() + showHiddingButtonsPaneLoc.getLayoutBounds().getWidth()/2;
    x = x -buttonsToPopupPane.getMyWidth() + coordsOfArrowImage.getX();

    PointFM coords = new PointFM(0.0, 0.0);
    coords.setX(x);
    coords.setY(mainStageRootBounds.getMinY() + showHiddingButtonsPaneLoc.getLayoutBounds().getHeight());

    return coords;
  }

  /**
   * Joins the label texts of the given buttons with ", " separators; an empty list leaves the
   * builder empty.
   */
  protected void showTextOfButtonsToShowInPopupToDebug(List<OneBlueButtonPane> buttonsToShowInPopup) {
    StringBuilder sb = new StringBuilder();
    if(!CollectionUtilsFm.isEmpty(buttonsToShowInPopup)) {
      for(OneBlueButtonPane oneButton : buttonsToShowInPopup) {
        if(sb.length() > 0) {
          sb.append(", ");
        }
        sb.append(oneButton.getLabelText());
      }

    }
  }

  /**
   * Returns, in their original order, the buttons that are not in the current visible pane,
   * compared with nullSafeEquals; an empty buttons list gives an empty result. Example: buttons A,
   * B, C, D with A and B visible gives C, D. The visible list is copied before buttons is locked,
   * so this method never holds both locks at once.
   */
  protected List<OneBlueButtonPane> determineButtonsInPopup() throws Throwable {
    ThreadType.checkNoVisualThread();
    List<OneBlueButtonPane> result = new ArrayList<>();

    if(!CollectionUtilsFm.isEmpty(buttons)) {
      List<OneBlueButtonPane> showingButtonsList = getShowingButtonsList();


      synchronized (buttons) {
        for (OneBlueButtonPane oneBlueButtonPane : buttons) {
          boolean showingButtonFlag = false;
          for (OneBlueButtonPane showingButton : showingButtonsList) {
            if (ObjectUtils.nullSafeEquals(oneBlueButtonPane, showingButton)) {
              showingButtonFlag = true;
              break;
            }
          }
          if (!showingButtonFlag) {
            result.add(oneBlueButtonPane);
          }
        }
      }
    }

    return result;

  }

  /**
   * Copies the visible pane's buttons under that pane's lock; if no visible pane exists yet the
   * result is empty.
   */
  protected List<OneBlueButtonPane> getShowingButtonsList() throws Throwable {
    ThreadType.checkNoVisualThread();
    List<OneBlueButtonPane> showingButtonsList = new ArrayList<>();
    if(sameWidthButtonsPane != null) {
      synchronized (sameWidthButtonsPane) {
        showingButtonsList.addAll(sameWidthButtonsPane.getButtonsClone());
        }
    }
    return showingButtonsList;
  }

  protected Pane createEmptyGrowPane() throws Throwable {
    Pane emptyGrowPaneLoc = getJavaFxUtilsIV().overrideStyle(new Pane(),
                                                             "empty-grow-pane-fhbp");

    // Height is pinned to 1 on min, pref and max so the spacer only takes width.
    emptyGrowPaneLoc.setMinHeight(EMPTY_PANE_HEIGHT);
    emptyGrowPaneLoc.setPrefHeight(EMPTY_PANE_HEIGHT);
    emptyGrowPaneLoc.setMaxHeight(EMPTY_PANE_HEIGHT);


    return emptyGrowPaneLoc;
  }

  /**
   * Widths are set on the JavaFX thread and waited for, so the layout passes below see the new
   * width. With two or fewer buttons the loop is skipped and the visible pane keeps whatever it
   * already holds.
   */
  public void repaintMe(double newWidth) throws Throwable {
    ThreadType.checkNoVisualThread();


    getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(()->{
             setPrefWidth(newWidth);
             setMaxWidth(newWidth);
             hBoxCont.setPrefWidth(newWidth);
             hBoxCont.setMaxWidth(newWidth);
    });

    List<OneBlueButtonPane> buttonsDouble = new ArrayList<>();
    int count = 0;
    synchronized (buttons) {
      buttonsDouble.addAll(buttons);
      count = buttons.size();
    }
    if(count > 2) {
      boolean exit = false;
      //rebuild the visible buttons pane with one button less until everything fits
      while(!exit) {

        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(()-> hBoxCont.getChildren().remove(sameWidthButtonsPane));
        // Takes the first count buttons of the previous list, which is one longer; the first pass
        // keeps every button. Example: 5 buttons with a row too wide at 5 and 4 builds panes of 5,
        // 4, then 3 and stops once 3 fit.
        buttonsDouble = new ArrayList<>(buttonsDouble.subList(0, count));

        sameWidthButtonsPane = SameWidthButtonsPane.createInstance(buttonsDouble);


        // applyCss and layout force sizes to be computed now, so isNeedToExit measures the new
        // pane instead of stale widths.
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(()-> {
          hBoxCont.getChildren().add(0, sameWidthButtonsPane);
          hBoxCont.applyCss();
          hBoxCont.layout();

        });
        exit = isNeedToExit(newWidth, hBoxCont, count);
        // count is lowered after the check, so at the check it equals the size of the pane just
        // built. At count 1 the loop ends with a single button even if the row is still too wide.
        count--;
      }
    }

  }

  /**
   * Stops when the measured children are strictly narrower than newWidth, or when the pane just
   * built holds one button or fewer. Example: a sum of 600 against newWidth 600 keeps looping,
   * while 599 stops.
   */
  protected boolean isNeedToExit(double newWidth, HBox hBoxContLoc, int count) throws Throwable
  {
    ThreadType.checkNoVisualThread();
    boolean exit = false;
    double hBoxContWidth = getWidthOfHboxContChilds(hBoxContLoc);
    if (hBoxContWidth < newWidth)
    {
      exit = true;
    }
    if (count <= 1)
    {
      exit = true;
    }
    return exit;
  }

  /**
   * Sums the actual widths of every child except the grow spacer, since the spacer's width would
   * make the sum follow the available space instead of the content. Each child is cast to Region.
   */
  protected double getWidthOfHboxContChilds(HBox hBoxContLoc) throws Throwable {
    ThreadType.checkNoVisualThread();
    double result = 0.0;

    for(Node node : hBoxContLoc.getChildren()) {
      final Node nodeLoc = node;
      boolean equalToEmptyGrowPane = nodeLoc.equals(emptyGrowPane);
      if(!equalToEmptyGrowPane) {
        double nodeWidth = getJavaFxUtilsIV().getActualWidth((Region) nodeLoc);

        result += nodeWidth;
      }

    }
    return result;
  }

  protected void createSettingsForMe() {
    getJavaFxUtilsIV().applyFastSpeed(this);
    // Matches the 500 used for the first repaint in createInstance.
    setMinWidth(MY_WIDTH_MIN);
  }

  protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV()
  {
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

}
