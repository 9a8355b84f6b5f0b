/*
 * Lays out day-of-week buttons in a horizontal row with fixed spacers between them, and provides
 * static helpers that create the buttons and manage their selection. createDayOfWeekButtonPane is
 * used first to make one button per localized short day name, each wired to a click handler; the
 * resulting list is then passed to createInstance for layout. A click on an unselected button
 * selects it, deselects every other button in the same list, and asks the optional schedule pane
 * to rebuild its schedule, all inside a background task.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.Locale.Localization;
import com.fm.lib.app.Provider;
import com.fm.lib.core.ScheduleCacheProvider;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.CollectionUtilsFm;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ObjectUtils;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.libcore4all.utils.asynctask.AsyncRXTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

public class DayOfWeekButtonsPane extends AnchorPane {
  private static final String TAG = DayOfWeekButtonsPane.class.getName();
  private static final double EMPTY_PANE_HEIGHT = 1.0;
  private static final double EMPTY_PANE_WIDTH = 12.0;
  private HBox hBoxCont;
  /**
   * Set in init before the row is built, because addButtonsToHboxCont uses this field's size, not
   * its parameter's size, to decide where spacers go.
   */
  private List<OneDayOfWeekButtonPane> buttons = null;

  public static DayOfWeekButtonsPane createInstance(List<OneDayOfWeekButtonPane> buttons) throws Throwable {
    ThreadType.checkNoVisualThread();
    DayOfWeekButtonsPane dayOfWeekButtonsPane = new DayOfWeekButtonsPane(buttons);
    dayOfWeekButtonsPane.getStylesheets().clear();
    StyleController.getInstance().addNewStyleClass("/app/styles/dayOfWeekButtonsPane.css");
    dayOfWeekButtonsPane.getStyleClass().add("root-pane-dowbp");
    return dayOfWeekButtonsPane;
  }

  private DayOfWeekButtonsPane(List<OneDayOfWeekButtonPane> buttons) throws Throwable {
    init(buttons);
  }

  protected void init(List<OneDayOfWeekButtonPane> buttons) throws Throwable {
    ThreadType.checkNoVisualThread();
    this.buttons = getConvertUtils().convertNullToEmptyCollection(buttons);
    createSettingsForMe();
    hBoxCont = createHBoxContFtChilds(buttons);
    getChildren().add(hBoxCont);
  }

  protected HBox addButtonsToHboxCont(HBox hBoxLoc, List<OneDayOfWeekButtonPane> buttonsLoc) throws Throwable {
    ThreadType.checkNoVisualThread();
    // The row must not be attached to a scene yet, so its children are replaced before it is
    // displayed.
    ObjectUtils.requireNull(hBoxLoc.getScene());
    hBoxLoc.getChildren().clear();
    if (!CollectionUtilsFm.isEmpty(buttonsLoc)) {
      int i = -1;
      // count is the index of the last button; a spacer follows each earlier button. For example,
      // 7 buttons give count 6, spacers after indices 0 to 5, and 13 children in total.
      int count = buttons.size() - 1;
      for (OneDayOfWeekButtonPane oneButton : buttonsLoc) {
        ++i;
        hBoxLoc.getChildren().add(oneButton);
        if (i < count) {
          hBoxLoc.getChildren().add(createEmptyPane(EMPTY_PANE_WIDTH, EMPTY_PANE_HEIGHT));
        }
      }
    }
    return hBoxLoc;
  }

  protected Pane createEmptyPane(double width, double height) throws Throwable {
    Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-dowbp");
    getJavaFxUtilsIV().applySizeForMinPrefMax(pane, width, height);
    return pane;
  }

  protected HBox createHBoxContFtChilds(List<OneDayOfWeekButtonPane> buttonsLoc) throws Throwable {
    HBox hBoxLoc = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-dowbp");
    hBoxLoc = addButtonsToHboxCont(hBoxLoc,buttonsLoc);
    return hBoxLoc;
  }

  public void repaintMe() throws Throwable {
    ThreadType.checkNoVisualThread();
  }

  protected void createSettingsForMe() {
    getJavaFxUtilsIV().applyFastSpeed(this);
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

  /**
   * Only clears the selection of the other buttons, compared with equals; the caller must select
   * the chosen button itself. A null selection or an empty list changes nothing.
   */
  public static void updateSelectionForAll(OneDayOfWeekButtonPane selectedOneBlueButtonPane, List<OneDayOfWeekButtonPane> buttons)
      throws Throwable {
    ThreadType.checkNoVisualThread();
    if (selectedOneBlueButtonPane != null && !CollectionUtilsFm.isEmpty(buttons)) {
      for (OneDayOfWeekButtonPane elem : buttons) {
        if (!elem.equals(selectedOneBlueButtonPane)) {
          elem.setSelected(false);
        }
      }
    }
  }

  /**
   * Buttons follow the order of the localized short day-name array. Every handler captures the
   * same weekButtons list, which is already complete by the time any click is handled.
   * leftOfCenterSchedulePane may be null, and then clicks only change the selection.
   */
  public static List<OneDayOfWeekButtonPane> createDayOfWeekButtonPane(LeftOfCenterSchedulePane leftOfCenterSchedulePane)
      throws Throwable {
    List<OneDayOfWeekButtonPane> weekButtons = new ArrayList<>();
    final List<String> daysOfWeek = Arrays.asList(Localization.getArray(StringKeyFm.days_of_week_short));
    for (String oneDayName : daysOfWeek) {
      OneDayOfWeekButtonPane oneDayOfWeekButtonPane = OneDayOfWeekButtonPane.createInstance(oneDayName);
      weekButtons.add(oneDayOfWeekButtonPane);
      oneDayOfWeekButtonPane.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent mouseEvent) {
          changeSelectionAndUpdateSchedule(weekButtons, oneDayOfWeekButtonPane,leftOfCenterSchedulePane);
        }
      });
    }
    return weekButtons;
  }

  protected static void changeSelection(final List<OneDayOfWeekButtonPane> buttonsLoc,
      final OneDayOfWeekButtonPane oneUnderliningTextButtonPane) {
    // Clicking an already selected button does nothing; otherwise selection happens in a
    // background task, without a schedule refresh.
    if (!oneUnderliningTextButtonPane.isSelected()) {
      AsyncRXTask.doInBackgroundAsSafe(() -> {
        oneUnderliningTextButtonPane.setSelected(true);
        updateSelectionForAll(oneUnderliningTextButtonPane, buttonsLoc);
      });
    }
  }

  /**
   * Selects the clicked day button, deselects the others and, if a schedule pane is given,
   * updates the schedule for the newly selected day in the background.
   **/
  protected static void changeSelectionAndUpdateSchedule(final List<OneDayOfWeekButtonPane> buttonsLoc,
      final OneDayOfWeekButtonPane oneUnderliningTextButtonPane, LeftOfCenterSchedulePane leftOfCenterSchedulePane) {
    // isSelected is read on the calling thread before the task starts. If the time-of-day periods
    // are active, that refresh is used even when hour periods are also active. If neither mode is
    // active, only the selection changes.
    if (!oneUnderliningTextButtonPane.isSelected()) {
      AsyncRXTask.doInBackgroundAsSafe(() -> {
        oneUnderliningTextButtonPane.setSelected(true);
        updateSelectionForAll(oneUnderliningTextButtonPane, buttonsLoc);
        if (leftOfCenterSchedulePane != null) {
          if (leftOfCenterSchedulePane.isTimesOfDayPeriodsActive()) {
            leftOfCenterSchedulePane.updateScheduleInBackThread();
          } else if (leftOfCenterSchedulePane.isHoursPeriodsActive()) {
            leftOfCenterSchedulePane.updateScheduleHoursWithHBoxesGenerateInBackThread();
          }
        }
      });
    }
  }

  protected ScheduleCacheProvider getScheduleCacheProvider() {
    return ScheduleCacheProvider.getInstance();
  }
}
