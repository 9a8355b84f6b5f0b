/*
 * A popup pane that lets the user shift the start and end of one schedule period for the selected
 * day, in steps of 30 minutes, and toggle track shuffling for it. It works in one of two modes. In
 * times-of-day mode, consecutive periods share their boundaries, so each change to one period also
 * moves its neighbour. In hours mode, each period is edited on its own and the whole day is
 * rebuilt on save. init copies the day's periods from ScheduleCacheProvider into the periods list,
 * and all edits change only those copies. Save writes them back to the cache and refreshes
 * LeftOfCenterSchedulePane, while Cancel closes the popup and drops the copies. Building the pane
 * must happen off the visual thread. A click on an arrow queues a RunnableAsSafe through
 * VisualUpdaterProvider; that runnable changes the copied periods and then sets the label text
 * through publishInMainThreadAsSafeWithWaiting.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.Period;
import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.desktop.common.controllers.component.ParentForPopupPanes;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.lib.core.ScheduleCacheProvider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.libcore4all.utils.asynctask.AsyncRXTask;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javafx.event.EventHandler;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

/**
 * The constructor is private, so instances come only from createInstance, which also attaches the
 * stylesheet and root style class.
 */
public class PeriodEditPane extends AnchorPane {
    private static final String TAG = PeriodEditPane.class.getName();
    /**
     * The white content box is held at exactly this width because its min, pref and max widths are
     * all set to this value.
     */
    private static final double PANE_WIDTH = 367;
    private static final double VBOX_CONT_MAIN_ANCHORS = 0;

    private static final double EMPTY_PANE_TOP_BOTTOM_HEIGHT = 32;
    private static final double HEIGHT_BEFORE_AVAILABLE_VERSION_XXX_LABEL = 16;
    private static final double HEIGHT_BEFORE_HBOX_BUTTONS = 24;
    private static final double ANY_BUTTON_VBOX_ANCHORS = 0;
    private static final double EMPTY_SPACE_BEFORE_CANCEL_BUTTON = 8;
    private static final double EMPTY_SPACE_SMALL_WIDTH = 8;
    private static final double LEFT_RIGHT_PADDINGS = 58;

    public static final PointFM CHECK_LINE_PANE_SIZE = new PointFM(24, 24);
    public static final PointFM ARROW_PANE_SIZE = new PointFM(20, 20);
    public static final PointFM CHECKBOX_PANE_SIZE = new PointFM(41, 24);

    private static final String ARROW_UP_STYLE = "arrow-up-pane-period-edit-pane";
    private static final String ARROW_DOWN_STYLE = "arrow-down-pane-period-edit-pane";
    private static final String CHECKBOX_ON_STYLE = "checkbox-on-pane-period-edit-pane";
    private static final String CHECKBOX_OFF_STYLE = "checkbox-off-pane-period-edit-pane";
    private static final String CHECKBOX_DISABLED_STYLE = "checkbox-disabled-pane-period-edit-pane";
    private static final String CHECK_LINE_STYLE = "check-line-pane-period-edit-pane";

    /**
     * All times in this class are seconds from the start of the day, in the range 0 to 86399 after
     * wrapping, so 86400 and 0 both mean midnight.
     */
    private static final int ONE_HOUR_IN_SECONDS = 3600;
    private static final int HALF_HOUR_IN_SECONDS = 1800;
    /**
     * Every arrow click moves a boundary by this many seconds, so 02:00 becomes 02:30 on a click
     * up.
     */
    private static final int ONE_STEP_IN_SECONDS = 1800;
    private static final int ONE_DAY_LENGTH_IN_SECONDS = 86400;
    /**
     * The bounds below exclude time windows. The end of the first times-of-day period may not land
     * strictly between 02:00 and 06:00. The edge of the last period may not land strictly between
     * 06:00 and 09:00. A boundary that the checks compare with the 23:00 cap may not move past
     * 23:00.
     */
    private static final int MIN_MORNING_BAN_TIME_SECONDS = 2 * ONE_HOUR_IN_SECONDS;
    private static final int MAX_MORNING_BAN_TIME_SECONDS = 6 * ONE_HOUR_IN_SECONDS;
    private static final int MIN_NIGHT_BAN_TIME_SECONDS = 6 * ONE_HOUR_IN_SECONDS;
    private static final int MAX_NIGHT_BAN_TIME_SECONDS = 9 * ONE_HOUR_IN_SECONDS;
    private static final int MIN_EVENING_START_BAN_TIME_SECONDS = 23 * ONE_HOUR_IN_SECONDS;

    /**
     * Mode flag chosen by the caller: true selects the times-of-day cache and its
     * contiguous-boundary rules, false selects the hours cache and its independent-period rules.
     */
    private boolean timesOfDayPane;
    /**
     * Current state of the shuffle checkbox. It starts from the period's stored flag only when the
     * period has exactly one playlist; otherwise it stays false.
     */
    private boolean shuffleSelected = false;
    /**
     * Index of the edited period within the selected day's list. It must be a valid index into
     * periods; in times-of-day mode it also indexes dayparts, so it must be 0 to 3 there.
     */
    private int periodIndex;
    private LeftOfCenterSchedulePane leftOfCenterSchedulePane;
    private ScheduleSettingsPane scheduleSettingsPane;
    /**
     * Heading texts for times-of-day mode, picked by periodIndex.
     */
    private String[] dayparts = new String[] {"Утро", "День", "Вечер", "Ночь"};
    private VBox vBoxContMain;
    private VBox vBoxContWhite;
    private Label headLabel;
    private Label bodyLabel;

    private HBox hBoxButtons;
    private AnchorPane okButton;
    private AnchorPane cancelButton;

    private Label labelToHours;
    private Label labelFromHours;
    /**
     * Working copies of the selected day's periods. Every edit changes these and never the cache
     * entries directly, until Save writes them back.
     */
    private ArrayList<Period> periods;
    private AnchorPane checkboxIcon;

    /**
     * Snapshot of the edited period's playlist count, taken once in init. It decides whether the
     * shuffle checkbox is clickable and whether the extra info label appears.
     */
    private int playlistCount;

    private ParentForPopupPanes parentForPopupPanes;

    /**
     * Builds the popup on a background thread, clears any stylesheets on the new node, registers
     * the shared periodEditPane.css through StyleController and tags the node with its root style
     * class, so the CSS rules apply.
     */
    public static PeriodEditPane createInstance(
            ParentForPopupPanes parentForPopupPanes,
            int periodIndex,
            LeftOfCenterSchedulePane leftOfCenterSchedulePane,
            ScheduleSettingsPane scheduleSettingsPane,
            boolean timesOfDayPane) throws Throwable {
        // Fails fast if called on the visual thread, because building the nodes here and in init
        // is required to run off it.
        ThreadType.checkNoVisualThread();
        PeriodEditPane result = new PeriodEditPane(
                parentForPopupPanes,
                periodIndex,
                leftOfCenterSchedulePane,
                scheduleSettingsPane,
                timesOfDayPane);

        // Clearing leaves styling to the stylesheet that StyleController registers, rather than
        // any sheet already on the node.
        result.getStylesheets().clear();
        PeriodEditPane.loadMyStyle();
        result.getStyleClass().add("root-pane-period-edit-pane");

        return result;
    }

    /**
     * Registers the stylesheet for this pane with StyleController. The same path is used on each
     * call.
     */
    public static void loadMyStyle() {
        StyleController.getInstance().addNewStyleClass("/app/styles/periodEditPane.css");
    }

    /**
     * Delegates all setup to init, so the fields and child nodes are ready before createInstance
     * styles the instance.
     */
    private PeriodEditPane(
            ParentForPopupPanes parentForPopupPanes,
            int periodIndex,
            LeftOfCenterSchedulePane leftOfCenterSchedulePane,
            ScheduleSettingsPane scheduleSettingsPane,
            boolean timesOfDayPane) throws Throwable {
        super();
        init(parentForPopupPanes,
                periodIndex,
                leftOfCenterSchedulePane,
                scheduleSettingsPane,
                timesOfDayPane);
    }

    /**
     * Stores the inputs, deep-copies the selected day's periods from the cache matching the mode,
     * records the playlist count, blocks mouse events from passing through and builds the whole
     * layout anchored to all four edges. The order matters: the layout builders read periods,
     * playlistCount and timesOfDayPane, so these must be set first.
     */
    protected void init(
            ParentForPopupPanes parentForPopupPanes,
            int periodIndex,
            LeftOfCenterSchedulePane leftOfCenterSchedulePane,
            ScheduleSettingsPane scheduleSettingsPane,
            boolean timesOfDayPane) throws Throwable {
        ThreadType.checkNoVisualThread();
        // parentForPopupPanes is required because closeMe uses it to remove the popup; the other
        // panes may be null, and Save checks leftOfCenterSchedulePane before use.
        this.parentForPopupPanes = Objects.requireNonNull(parentForPopupPanes);
        this.periodIndex = periodIndex;
        this.leftOfCenterSchedulePane = leftOfCenterSchedulePane;
        this.scheduleSettingsPane = scheduleSettingsPane;
        this.timesOfDayPane = timesOfDayPane;
        ArrayList<Period> periodsFromCache;
        // Times-of-day mode reads the day-part cache and hours mode reads the hourly cache, both
        // indexed by the globally selected day.
        if(timesOfDayPane) {
            periodsFromCache = getScheduleCacheProvider().getScheduleCache().
                    get(LeftOfCenterSchedulePane.getSelectedDayIndex());
        } else {
            periodsFromCache = getScheduleCacheProvider().getScheduleCacheForHours().
                    get(LeftOfCenterSchedulePane.getSelectedDayIndex());
        }
        // Each period is copied with cloneAsSafe, so arrow clicks can change boundaries freely and
        // Cancel leaves the cache untouched. rebuildPeriodsForHoursPane also relies on the cache
        // still holding the values from before editing.
        periods = new ArrayList<>();
        for (int j = 0; j < periodsFromCache.size(); j++) {
            Period newPeriod = periodsFromCache.get(j).cloneAsSafe(getAppLogger());
            periods.add(newPeriod);
        }
        // Throws if periodIndex is outside the list or the period has no playlist list, since
        // getPlaylists().size() is called directly.
        playlistCount = periods.get(periodIndex).getPlaylists().size();

        createSettingsForMe();
        vBoxContMain = createVBoxContMainFtChilds();
        getChildren().add(vBoxContMain);
        getJavaFxUtilsIV().setAnchors(this,
                vBoxContMain,
                VBOX_CONT_MAIN_ANCHORS, VBOX_CONT_MAIN_ANCHORS, VBOX_CONT_MAIN_ANCHORS, VBOX_CONT_MAIN_ANCHORS);
    }

    /**
     * Outer container whose single child is the white content box; it is kept in vBoxContMain and
     * anchored to the pane.
     */
    protected VBox createVBoxContMainFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-main-period-edit-pane");
        vBoxContWhite = createVBoxContWhiteFtChilds();
        vBox.getChildren().add(vBoxContWhite);
        return vBox;
    }

    /**
     * Stacks, from top to bottom, the heading (times-of-day mode only), the instruction text, the
     * from/to time row, the shuffle row, an optional info note, and the Save/Cancel buttons.
     * Fixed-height spacer panes sit between them.
     */
    protected VBox createVBoxContWhiteFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-white-period-edit-pane");
        vBox.setMinWidth(PANE_WIDTH);
        vBox.setPrefWidth(PANE_WIDTH);
        vBox.setMaxWidth(PANE_WIDTH);

        vBox.getChildren().add(createEmptyPane(1, EMPTY_PANE_TOP_BOTTOM_HEIGHT));
        // Only times-of-day mode has a heading. It shows the day-part name for periodIndex, so an
        // index above 3 would throw here.
        if (timesOfDayPane) {
            String headText = dayparts[periodIndex];
            headLabel = getJavaFxUtilsIV().overrideStyle(new Label(headText), "head-label-period-edit-pane");
            vBox.getChildren().add(headLabel);
            vBox.getChildren().add(createEmptyPane(1, HEIGHT_BEFORE_AVAILABLE_VERSION_XXX_LABEL));
        }
        String bodyText = "Укажите временной интервал";
        bodyLabel = getJavaFxUtilsIV().overrideStyle(new Label(bodyText), "body-label-period-edit-pane");
        vBox.getChildren().add(bodyLabel);
        vBox.getChildren().add(createEmptyPane(1, HEIGHT_BEFORE_HBOX_BUTTONS));

        HBox hBoxWithTimePanes = createHBoxWithTimePanes();
        vBox.getChildren().add(hBoxWithTimePanes);

        vBox.getChildren().add(createEmptyPane(1, HEIGHT_BEFORE_HBOX_BUTTONS));
        vBox.getChildren().add(createHBoxWithCheckbox());
        // With two or more playlists, the checkbox is shown disabled, and this note explains that
        // shuffling is then always on.
        if (playlistCount >= 2) {
            vBox.getChildren().add(createEmptyPane(EMPTY_SPACE_SMALL_WIDTH, 1));
            Label label = getJavaFxUtilsIV().overrideStyle(new Label("При использовании нескольких плейлистов в одном временном интервале перемешивание треков всегда включено."),
                    "checkbox-label-info-period-edit-pane");
            vBox.getChildren().add(label);
        }
        vBox.getChildren().add(createEmptyPane(1, HEIGHT_BEFORE_HBOX_BUTTONS));
        hBoxButtons = createHBoxButtonsFtChilds();
        vBox.getChildren().add(hBoxButtons);
        vBox.getChildren().add(createEmptyPane(1, EMPTY_PANE_TOP_BOTTOM_HEIGHT));

        return vBox;
    }

    /**
     * Lays out the from controls, a fixed icon between them, and the to controls in one row, with
     * 8-pixel spacers on both sides of the icon.
     */
    protected HBox createHBoxWithTimePanes() throws Throwable {
        ThreadType.checkNoVisualThread();
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-with-time-panes-period-edit-pane");

        HBox hBoxWithFromHours = createHBoxWithFromHours();
        hBox.getChildren().add(hBoxWithFromHours);

        hBox.getChildren().add(createEmptyPane(EMPTY_SPACE_SMALL_WIDTH, 1));
        hBox.getChildren().add(createIconPane(CHECK_LINE_STYLE, CHECK_LINE_PANE_SIZE));
        hBox.getChildren().add(createEmptyPane(EMPTY_SPACE_SMALL_WIDTH, 1));
        HBox hBoxWithToHours = createHBoxWithToHours();
        hBox.getChildren().add(hBoxWithToHours);

        return hBox;
    }

    /**
     * Returns an empty AnchorPane whose CSS class draws the icon; its min, pref and max sizes are
     * all set to the given size so it never stretches.
     */
    public AnchorPane createIconPane(String style, PointFM pointFM) throws Throwable {
        ThreadType.checkNoVisualThread();
        AnchorPane iconPane = getJavaFxUtilsIV().overrideStyle(new AnchorPane(), style);
        getJavaFxUtilsIV().applySizeForMinPrefMax(iconPane, pointFM.getX(), pointFM.getY());
        return iconPane;
    }

    /**
     * Builds the start-time row: a down arrow, the label showing the period's start, and an up
     * arrow. Each arrow runs the from-hours click procedure with its direction.
     */
    protected HBox createHBoxWithFromHours() throws Throwable {
        ThreadType.checkNoVisualThread();

        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-with-hours-period-edit-pane");
        AnchorPane arrowDown = createIconPane(ARROW_DOWN_STYLE, ARROW_PANE_SIZE);
        // The handler only queues the update; the period and the label change when the queued
        // RunnableAsSafe runs.
        arrowDown.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            execRunable(createFromHoursClickProcAsSafe(false));
        });
        hBox.getChildren().add(arrowDown);

        hBox.getChildren().add(createEmptyPane(EMPTY_SPACE_SMALL_WIDTH, 1));
        labelFromHours = getJavaFxUtilsIV().overrideStyle(new Label(),
                "hours-label-period-edit-pane");
         // formatTime renders the stored start, for example 30600 seconds as 08:30.
         labelFromHours.setText(formatTime(periods.get(periodIndex).getFrom()));

        hBox.getChildren().add(labelFromHours);
        hBox.getChildren().add(createEmptyPane(EMPTY_SPACE_SMALL_WIDTH, 1));
        AnchorPane arrowUp = createIconPane(ARROW_UP_STYLE, ARROW_PANE_SIZE);
        arrowUp.addEventHandler(MouseEvent.MOUSE_CLICKED, event->
                execRunable(createFromHoursClickProcAsSafe(true)));
        hBox.getChildren().add(arrowUp);
        return hBox;
    }

    /**
     * Builds the end-time row the same way as the start row, but bound to the period's end and the
     * to-hours procedures.
     */
    protected HBox createHBoxWithToHours() throws Throwable {
        ThreadType.checkNoVisualThread();
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-with-hours-period-edit-pane");
        AnchorPane arrowDown = createIconPane(ARROW_DOWN_STYLE, ARROW_PANE_SIZE);
        arrowDown.addEventHandler(MouseEvent.MOUSE_CLICKED, event->
                execRunable(createToHoursClickProcAsSafe(false)));
        hBox.getChildren().add(arrowDown);
        hBox.getChildren().add(createEmptyPane(EMPTY_SPACE_SMALL_WIDTH, 1));
        labelToHours = getJavaFxUtilsIV().overrideStyle(new Label(),
                "hours-label-period-edit-pane");
        String toText = formatTime(periods.get(periodIndex).getTo());
        // An end stored as a full 86400 seconds formats as 24:00 and is shown as 00:00 instead.
        // Later updates never produce 86400, because incrementHour wraps modulo one day.
        labelToHours.setText(toText.equals("24:00") ? "00:00" : toText);

        hBox.getChildren().add(labelToHours);
        hBox.getChildren().add(createEmptyPane(EMPTY_SPACE_SMALL_WIDTH, 1));
        AnchorPane arrowUp = createIconPane(ARROW_UP_STYLE, ARROW_PANE_SIZE);
        arrowUp.addEventHandler(MouseEvent.MOUSE_CLICKED, event->
                execRunable(createToHoursClickProcAsSafe(true)));
        hBox.getChildren().add(arrowUp);

        return hBox;
    }

    /**
     * Runs the given runnable directly on the caller's thread, and does nothing for null.
     */
    protected void execRunable(Runnable runnableAsSafe) {
        if (runnableAsSafe == null)
            return;
        runnableAsSafe.run();
    }

    /**
     * Returns a runnable that, when run, wraps the start-time change for the current mode in
     * RunnableAsSafe and posts it to VisualUpdaterProvider as an event of its own type. The
     * boundary change happens later, when the provider runs that event, not inside the click.
     */
    protected Runnable createFromHoursClickProcAsSafe(boolean up) {
        Runnable runnableResult = new Runnable() {
            @Override
            public void run() {
                // RunnableAsSafe is given the app logger and wraps the mode-specific update.
                RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {
                    if(timesOfDayPane) {
                        updateFromHoursForTimesOfDayPane(up);
                    } else {
                        updateFromHoursForHoursPane(up);
                    }
                });
                VisualUpdaterEvent event = new VisualUpdaterEvent(VisualUpdaterEventType.periodEditPane_createFromHoursClickProcAsSafe, runnableAsSafe);
                getVisualUpdaterProvider().addEvent(event);
            }
        };
        return runnableResult;
    }

    /**
     * Same scheme as the start-time procedure, routed to the end-time update for the current mode,
     * with its own event type.
     */
    protected Runnable createToHoursClickProcAsSafe(boolean up) {
        Runnable runnableResult = new Runnable() {
            @Override
            public void run() {
                RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {
                    if(timesOfDayPane) {
                        updateToHoursForTimesOfDayPane(up);
                    } else {
                        updateToHoursForHoursPane(up);
                    }
                });
                VisualUpdaterEvent event = new VisualUpdaterEvent(VisualUpdaterEventType.periodEditPane_createToHoursClickProcAsSafe, runnableAsSafe);
                getVisualUpdaterProvider().addEvent(event);
            }
        };
        return runnableResult;
    }

    /**
     * Queues the shuffle toggle through VisualUpdaterProvider in the same way as the arrow clicks.
     */
    protected Runnable createShuffleCheckboxClickProcAsSafe() {
        Runnable runnableResult = new Runnable() {
            @Override
            public void run() {
                RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {
                    updateShuffleCheckbox();
                });
                VisualUpdaterEvent event = new VisualUpdaterEvent(VisualUpdaterEventType.periodEditPane_createShuffleCheckboxClickProcAsSafe, runnableAsSafe);
                getVisualUpdaterProvider().addEvent(event);
            }
        };
        return runnableResult;
    }

    /**
     * Moves the period's start by one step and, so that periods stay contiguous, moves the
     * previous period's end by the same step. Nothing changes unless
     * isPossibleToChangeTimeForFromHours accepts the new start. Example: the day period starts at
     * 12:00 and the morning ends at 12:00; a click up makes both 12:30.
     */
    public void updateFromHoursForTimesOfDayPane(boolean up) {
        if (labelFromHours == null || periods.isEmpty()) {
            return;
        }
        Period currentPeriod = periods.get(periodIndex);
        // The first period has no predecessor, so only its own start moves.
        Period prevPeriod = periodIndex > 0 ? periods.get(periodIndex - 1) : null;
        long newTime;
        boolean changed = false;
        if (up) {
            // The start wraps around midnight: 23:30 plus one step is 00:00.
            newTime = incrementHour(currentPeriod.getFrom(), ONE_STEP_IN_SECONDS);
            if (isPossibleToChangeTimeForFromHours(up, currentPeriod, prevPeriod, newTime)) {
                currentPeriod.setFrom(newTime);
                if (prevPeriod != null) {
                    prevPeriod.setTo(incrementHour(prevPeriod.getTo(), ONE_STEP_IN_SECONDS));
                }
                changed = true;
            }
        } else {
            newTime = decrementHour(currentPeriod.getFrom(), ONE_STEP_IN_SECONDS);
            if (isPossibleToChangeTimeForFromHours(up, currentPeriod, prevPeriod, newTime)) {
                currentPeriod.setFrom(newTime);
                if (prevPeriod != null) {
                    prevPeriod.setTo(decrementHour(prevPeriod.getTo(), ONE_STEP_IN_SECONDS));
                }
                changed = true;
            }
        }
        // The label is updated only on an accepted change, and it waits until the visual thread
        // has applied the text. The neighbour's label is not on this pane; it is refreshed on Save
        // through updateDaytimesLabelsCore.
        if (changed) {
            String newTimeText  = formatTime(newTime);
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                labelFromHours.setText(newTimeText);
            });
        }
    }

    /**
     * Mirror of the start-time update: moves the period's end by one step and the next period's
     * start along with it, if isPossibleToChangeTimeForToHours accepts.
     */
    public void updateToHoursForTimesOfDayPane(boolean up) {
        if (labelToHours == null || periods.isEmpty()) {
            return;
        }
        Period currentPeriod = periods.get(periodIndex);
        // The last period has no successor, so only its own end moves.
        Period nextPeriod = periodIndex < periods.size() - 1 ? periods.get(periodIndex + 1) : null;
        long newTime;
        boolean changed = false;

        if (up) {
            newTime = incrementHour(currentPeriod.getTo(), ONE_STEP_IN_SECONDS);
            if (isPossibleToChangeTimeForToHours(up, currentPeriod, nextPeriod, newTime)) {
                currentPeriod.setTo(newTime);
                if (nextPeriod != null) {
                    nextPeriod.setFrom(incrementHour(nextPeriod.getFrom(), ONE_STEP_IN_SECONDS));
                }
                changed = true;
            }
        } else {
            newTime = decrementHour(currentPeriod.getTo(), ONE_STEP_IN_SECONDS);
            if (isPossibleToChangeTimeForToHours(up, currentPeriod, nextPeriod, newTime)) {
                currentPeriod.setTo(newTime);
                if (nextPeriod != null) {
                    nextPeriod.setFrom(decrementHour(nextPeriod.getFrom(), ONE_STEP_IN_SECONDS));
                }
                changed = true;
            }
        }
        if (changed) {
            String newTimeText = formatTime(newTime);
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                labelToHours.setText(newTimeText);
            });
        }
    }

    /**
     * Decides whether the end may move to newTime. On a click up, the following period shrinks, so
     * it must stay at least one hour long. The first period's end may not land strictly between
     * 02:00 and 06:00. The start of the period following index size-3 may not go past 23:00. The
     * last period's end may not land strictly between 06:00 and 09:00, and there is no neighbour
     * to check. On a click down, only the current period must stay at least one hour.
     */
    private boolean isPossibleToChangeTimeForToHours(boolean up, Period currentPeriod, Period nextPeriod, long  newTime) {
        if (up) {
            // The last-index branch comes first, so a one-element list never reaches the branches
            // that read nextPeriod.
            if (periodIndex == periods.size() - 1) {
                return newTime <= MIN_NIGHT_BAN_TIME_SECONDS || newTime >= MAX_NIGHT_BAN_TIME_SECONDS;
            } else if (periodIndex == 0) {
                long nextFrom = incrementHour(nextPeriod.getFrom(), ONE_STEP_IN_SECONDS);
                return (newTime <= MIN_MORNING_BAN_TIME_SECONDS || newTime >= MIN_NIGHT_BAN_TIME_SECONDS) &&
                        getPeriodLength(nextFrom, nextPeriod.getTo()) >= ONE_HOUR_IN_SECONDS;
            } else if (periodIndex == periods.size() - 3) {
                long nextFrom = incrementHour(nextPeriod.getFrom(), ONE_STEP_IN_SECONDS);
                return nextFrom <= MIN_EVENING_START_BAN_TIME_SECONDS && getPeriodLength(nextFrom, nextPeriod.getTo()) >= ONE_HOUR_IN_SECONDS;
            } else {
                long nextFrom = incrementHour(nextPeriod.getFrom(), ONE_STEP_IN_SECONDS);
                return getPeriodLength(nextFrom, nextPeriod.getTo()) >= ONE_HOUR_IN_SECONDS;
            }
        } else {
            // The length is measured with wrap-around. A start of 06:00 and a new end of 06:30
            // give 1800, which is under an hour, so the change is rejected.
            return getPeriodLength(currentPeriod.getFrom(), newTime) >= ONE_HOUR_IN_SECONDS;
        }
    }

    /**
     * Decides whether the start may move to newTime. On a click up, the current period shrinks and
     * must stay at least one hour; for index size-2 its start is also capped at 23:00. On a click
     * down, the previous period shrinks and must stay at least one hour. For the last period, the
     * start also may not land strictly between 06:00 and 09:00, and the first period's start may
     * not land strictly between 02:00 and 06:00.
     */
    private boolean isPossibleToChangeTimeForFromHours(boolean up, Period currentPeriod, Period prevPeriod, long newTime) {
        if (up) {
            // curFrom equals newTime here, because both are the current start plus one step.
            if (periodIndex == periods.size() - 2) {
                long curFrom = incrementHour(currentPeriod.getFrom(), ONE_STEP_IN_SECONDS);
                return curFrom <= MIN_EVENING_START_BAN_TIME_SECONDS && getPeriodLength(newTime, currentPeriod.getTo()) >= ONE_HOUR_IN_SECONDS;
            } else {
                return getPeriodLength(newTime, currentPeriod.getTo()) >= ONE_HOUR_IN_SECONDS;
            }
        } else {
            // Example for the last period: the start moves from 09:00 down to 08:30, giving 30600,
            // which is inside the excluded window, so the change is rejected.
            if (periodIndex == periods.size() - 1) {
                long prevTo = decrementHour(prevPeriod.getTo(), ONE_STEP_IN_SECONDS);
                return (newTime <= MIN_NIGHT_BAN_TIME_SECONDS || newTime >= MAX_NIGHT_BAN_TIME_SECONDS) &&
                        getPeriodLength(prevPeriod.getFrom(), prevTo) >= ONE_HOUR_IN_SECONDS;
            } else if (periodIndex == 0) {
                return newTime <= MIN_MORNING_BAN_TIME_SECONDS || newTime >= MIN_NIGHT_BAN_TIME_SECONDS;
            } else {
                // Middle periods: the previous period's end moves back one step, and that period
                // must still be at least 3600 seconds long.
                long prevTo = decrementHour(prevPeriod.getTo(), ONE_STEP_IN_SECONDS);
                return getPeriodLength(prevPeriod.getFrom(), prevTo) >= ONE_HOUR_IN_SECONDS;
            }
        }
    }

    /**
     * Hours mode: moves only this period's start. A new start is accepted if the period stays at
     * least 30 minutes long and starts before its end without crossing midnight. Neighbouring
     * periods are not touched here; overlaps are resolved on Save by rebuildPeriodsForHoursPane.
     */
    public void updateFromHoursForHoursPane(boolean up) {
        if (labelFromHours == null || periods.isEmpty()) {
            return;
        }
        Period currentPeriod = periods.get(periodIndex);
        long newTime;
        boolean changed = false;
        if (up) {
            newTime = incrementHour(currentPeriod.getFrom(), ONE_STEP_IN_SECONDS);
        } else {
            newTime = decrementHour(currentPeriod.getFrom(), ONE_STEP_IN_SECONDS);
        }
        // The second test rejects wrapped starts. With an end at 01:00, a click down from 00:00
        // gives 23:30; the wrapped length is 5400, but 3600 > 84600 fails.
        if (getPeriodLength(newTime, currentPeriod.getTo()) >= HALF_HOUR_IN_SECONDS &&
                currentPeriod.getTo() > newTime) {
            currentPeriod.setFrom(newTime);
            changed = true;
        }
        if (changed) {
            String newTimeText = formatTime(newTime);
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                labelFromHours.setText(newTimeText);
            });
        }
    }

    /**
     * Hours mode: moves only this period's end, under the same 30-minute rule, plus the midnight
     * exceptions below.
     */
    public void updateToHoursForHoursPane(boolean up) {
        if (labelFromHours == null || periods.isEmpty()) {
            return;
        }
        Period currentPeriod = periods.get(periodIndex);
        long newTime;
        boolean changed = false;
        if (up) {
            newTime = incrementHour(currentPeriod.getTo(), ONE_STEP_IN_SECONDS);
        } else {
            newTime = decrementHour(currentPeriod.getTo(), ONE_STEP_IN_SECONDS);
        }
        // When the start is 00:00 or the new end is 00:00, the end is accepted without the length
        // check. Example: start 23:00, end 23:30, click up; the new end wraps to 0 and is accepted
        // through the newTime == 0 test, so the label shows 00:00.
        if ((getPeriodLength(currentPeriod.getFrom(), newTime) >= HALF_HOUR_IN_SECONDS &&
                newTime > currentPeriod.getFrom()) || currentPeriod.getFrom() == 0 || newTime == 0) {
            currentPeriod.setTo(newTime);
            changed = true;
        }
        if (changed) {
            String newTimeText = formatTime(newTime);
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                labelToHours.setText(newTimeText);
            });
        }
    }

    /**
     * Converts seconds to HH:mm by taking whole hours, then the minutes left over. Example: 5400
     * gives 1 hour and 90 - 60 = 30 minutes, so 01:30. Seconds are dropped, and 86400 prints as
     * 24:00.
     */
    private String formatTime(long timeInSeconds) {
        long hours = TimeUnit.SECONDS.toHours(timeInSeconds);
        long minutes = TimeUnit.SECONDS.toMinutes(timeInSeconds) - TimeUnit.HOURS.toMinutes(hours);
        return String.format("%02d:%02d", hours, minutes);
    }

    /**
     * Adds with wrap-around. 84600 + 1800 = 86400, and 86400 % 86400 = 0, so 23:30 becomes 00:00.
     */
    private long incrementHour(long hour, long increment) {
        return (hour + increment) % ONE_DAY_LENGTH_IN_SECONDS;
    }

    /**
     * Subtracts with wrap-around, without producing a negative value. 0 - 1800 becomes 86400 + 0 -
     * 1800 = 84600, which is 23:30.
     */
    private long decrementHour(long hour, long decrement) {
        if (hour >= decrement) {
            return hour - decrement;
        } else {
            return ONE_DAY_LENGTH_IN_SECONDS + hour - decrement;
        }
    }

    /**
     * Length of a period that may cross midnight: if the start is after the end, it counts to the
     * end of the day and then from midnight. Example: from 82800 to 3600 gives 86400 - 82800 +
     * 3600 = 7200.
     */
    private long getPeriodLength(long from, long to) {
        if (from <= to) {
            return to - from;
        } else {
            return ONE_DAY_LENGTH_IN_SECONDS - from + to;
        }
    }

    /**
     * Swaps the checkbox style and flips shuffleSelected on the visual thread, waiting for both.
     * The style is computed before the flip, so style and flag end up matching: when the box was
     * selected, the OFF style is applied and the flag becomes false.
     */
    public void updateShuffleCheckbox() {
        if (checkboxIcon == null) {
            return;
        }
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            // getChangedStyle reads the flag before the toggle on the next line.
            getJavaFxUtilsIV().overrideStyle(checkboxIcon, getChangedStyle());
            setShuffleSelected(!isShuffleSelected());
        });
    }

    public void setShuffleSelected(boolean selected) {
        shuffleSelected = selected;
    }

    /**
     * Returns the style for the opposite of the current state, which is the style the checkbox
     * should show after a toggle.
     */
    public String getChangedStyle() {
        return isShuffleSelected() ? CHECKBOX_OFF_STYLE : CHECKBOX_ON_STYLE;
    }

    public boolean isShuffleSelected() {
        return shuffleSelected;
    }

    /**
     * Builds the hours-mode day list for Save. The edited period keeps its new bounds, and every
     * other period with playlists is trimmed so it no longer overlaps it. The bounds from before
     * editing are read from the cache, which is still unchanged because edits went to clones. The
     * elements of oldPeriods are changed in place. The result is sorted by start.
     */
    private ArrayList<Period> rebuildPeriodsForHoursPane(ArrayList<Period> oldPeriods) {
        ArrayList<Period> periods = new ArrayList<>();
        // Both lookups read the cache, not the working copies; this holds only because Save calls
        // this method before updating the cache.
        long fromBeforeEditing = getScheduleCacheProvider().getScheduleCacheForHours().
                get(LeftOfCenterSchedulePane.getSelectedDayIndex()).
                get(periodIndex).getFrom();
        long toBeforeEditing = getScheduleCacheProvider().getScheduleCacheForHours().
                get(LeftOfCenterSchedulePane.getSelectedDayIndex()).
                get(periodIndex).getTo();
        long from = oldPeriods.get(periodIndex).getFrom();
        long to = oldPeriods.get(periodIndex).getTo();
        // Periods with null or empty playlists are skipped and never added, so the result holds
        // only the edited period and periods that have playlists.
        for (int i = 0; i < oldPeriods.size(); i++) {
            if (i != periodIndex &&
                    oldPeriods.get(i).getPlaylists() != null && !oldPeriods.get(i).getPlaylists().isEmpty()) {
                // Plain overlap test without wrap-around. Periods that do not overlap the edited
                // range are kept unchanged through the else branch.
                if (oldPeriods.get(i).getFrom() < to && oldPeriods.get(i).getTo() > from) {
                    // Case where the other period covers the whole edited range. If the edited
                    // start was not moved later, the other period keeps only its part before the
                    // new start; otherwise, if the edited end was not moved earlier, it keeps only
                    // its part after the new end. Example: the other period is 06:00 to 18:00 and
                    // the edited one moved from 10:00 to 09:00, so the other becomes 06:00 to
                    // 09:00. If neither test passes, the other period is left out.
                    if ((oldPeriods.get(i).getFrom() <= from) && (oldPeriods.get(i).getTo() >= to)) {
                        if ((oldPeriods.get(i).getFrom() < from) && (from <= fromBeforeEditing)) {
                            oldPeriods.get(i).setTo(from);
                            periods.add(oldPeriods.get(i));
                        } else if ((oldPeriods.get(i).getTo() > to) && (to >= toBeforeEditing)) {
                            oldPeriods.get(i).setFrom(to);
                            periods.add(oldPeriods.get(i));
                        }
                    } else if ((oldPeriods.get(i).getFrom() < from) && (from < oldPeriods.get(i).getTo())) {
                        oldPeriods.get(i).setTo(from);
                        periods.add(oldPeriods.get(i));
                    } else if ((oldPeriods.get(i).getFrom() < to) && (to < oldPeriods.get(i).getTo())) {
                        oldPeriods.get(i).setFrom(to);
                        periods.add(oldPeriods.get(i));
                    }
                } else {
                    periods.add(oldPeriods.get(i));
                }
            }
        }
        // The edited period is added last and then placed in order by Period.sortByFrom.
        periods.add(oldPeriods.get(periodIndex));
        periods = Period.sortByFrom(periods);
        return periods;
    }

    /**
     * Save and Cancel buttons, side by side with an 8-pixel gap; they are kept in okButton and
     * cancelButton.
     */
    protected HBox createHBoxButtonsFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "any-button-hbox-period-edit-pane");
        okButton = createOkButton();
        hBox.getChildren().add(okButton);
        hBox.getChildren().add(createEmptyPane(EMPTY_SPACE_BEFORE_CANCEL_BUTTON, 1));
        cancelButton = createCancelButton();
        hBox.getChildren().add(cancelButton);
        return hBox;
    }

    /**
     * The checkbox can be clicked only when the period has exactly one playlist. With none or
     * several, it uses the disabled style and gets no click handler, so shuffleSelected stays
     * false.
     */
    protected HBox createHBoxWithCheckbox() throws Throwable {
        ThreadType.checkNoVisualThread();
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-checkbox-period-edit-pane");
        if (playlistCount == 0) {
            checkboxIcon = createIconPane(CHECKBOX_DISABLED_STYLE, CHECKBOX_PANE_SIZE);
        }
        else if (playlistCount == 1) {
            // The checkbox starts from the period's stored shuffle flag, and the style and
            // shuffleSelected are set together so the first toggle stays consistent.
            boolean shuffled = periods.get(periodIndex).isShuffle();
            checkboxIcon = createIconPane(shuffled ? CHECKBOX_ON_STYLE : CHECKBOX_OFF_STYLE, CHECKBOX_PANE_SIZE);
            setShuffleSelected(shuffled);
            checkboxIcon.addEventHandler(MouseEvent.MOUSE_CLICKED, event->
                    execRunable(createShuffleCheckboxClickProcAsSafe()));
        }
        else {
            checkboxIcon = createIconPane(CHECKBOX_DISABLED_STYLE, CHECKBOX_PANE_SIZE);
        }
        hBox.getChildren().add(checkboxIcon);
        hBox.getChildren().add(createEmptyPane(EMPTY_SPACE_SMALL_WIDTH, 1));

        Label label = getJavaFxUtilsIV().overrideStyle(new Label("Перемешивание треков"), "checkbox-label-period-edit-pane");
        hBox.getChildren().add(label);
        return hBox;
    }

    /**
     * Save: stores the shuffle flag (single-playlist periods only), writes the periods back to the
     * cache for the current mode, refreshes the schedule pane if one was given, marks the cache as
     * changed and closes the popup.
     */
    protected AnchorPane createOkButton() throws Throwable {
        ThreadType.checkNoVisualThread();
        final String okText = "Сохранить";
        AnchorPane okButtonLoc = createAnyButton(okText, true);
        okButtonLoc.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                // Consumed so the click does not bubble further.
                mouseEvent.consume();
                // Only a single-playlist period gets the checkbox value; otherwise its copied
                // shuffle flag is saved as it is.
                if(periods.get(periodIndex).getPlaylists() != null && periods.get(periodIndex).getPlaylists().size() == 1) {
                    periods.get(periodIndex).setShuffle(isShuffleSelected());
                }
                // Times-of-day mode: the copies already have contiguous boundaries, so they are
                // written as they are, together with shuffle, and the daypart labels are redrawn
                // from them.
                if(timesOfDayPane) {
                    getScheduleCacheProvider().updateScheduleCachePeriodsFromToAndShuffle(
                            LeftOfCenterSchedulePane.getSelectedDayIndex(), periods);
                    if (leftOfCenterSchedulePane != null) {
                        leftOfCenterSchedulePane.updateDaytimesLabelsCore(periods);
                        if (periods.get(periodIndex).getPlaylists() != null && periods.get(periodIndex).getPlaylists().size() == 1) {
                            leftOfCenterSchedulePane.updateShuffleLabels(periodIndex, isShuffleSelected());
                        }
                        leftOfCenterSchedulePane.updateCurrentPlaylistCount(
                                String.valueOf(getScheduleCacheProvider().getUniquePlaylistCount(timesOfDayPane)));
                    }
                } else {
                    // Hours mode: overlapping periods must be trimmed before the write. Empty gaps
                    // are then handled by fillEmptyPeriodsForHoursPeriods on the cache for the
                    // selected day.
                    periods = rebuildPeriodsForHoursPane(periods); // Пересобираем весь день (periods) после изменения одного периода
                    getScheduleCacheProvider().updateScheduleCacheForHoursPeriods(
                            LeftOfCenterSchedulePane.getSelectedDayIndex(), periods);
                    getScheduleCacheProvider().fillEmptyPeriodsForHoursPeriods(
                            LeftOfCenterSchedulePane.getSelectedDayIndex());
                    if (leftOfCenterSchedulePane != null) {
                        // The hourly grid is regenerated through AsyncRXTask.doInBackgroundAsSafe,
                        // while the playlist count below is updated right away.
                        AsyncRXTask.doInBackgroundAsSafe(() -> {
                            leftOfCenterSchedulePane.updateScheduleHoursWithHBoxesGenerateInBackThread();
                            leftOfCenterSchedulePane.updateWeekDaysCircleStyle(LeftOfCenterSchedulePane.getSelectedDayIndex());
                        });
                        leftOfCenterSchedulePane.updateCurrentPlaylistCount(
                                String.valueOf(getScheduleCacheProvider().getUniquePlaylistCount(timesOfDayPane)));
                    }
                }
                // The change flag and closing run in both modes, after the cache has been written.
                LeftOfCenterSchedulePane.setCacheChanged(true);
                closeMe();
            }
        });
        return okButtonLoc;
    }

    /**
     * Cancel: closes the popup without touching the cache, so every change made to the copies is
     * lost.
     */
    protected AnchorPane createCancelButton() throws Throwable {
        ThreadType.checkNoVisualThread();
        final String cancelText = "Отменить";
        AnchorPane cancelButtonLoc = createAnyButton(cancelText, false);
        cancelButtonLoc.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                mouseEvent.consume();
                closeMe();
            }
        }) ;
        return cancelButtonLoc;
    }

    /**
     * Builds a button as an AnchorPane at most 121.5 pixels wide, with a centred label in an
     * anchored VBox. useBlueBgColor picks the filled confirm styles; otherwise the transparent
     * cancel styles are used.
     */
    protected AnchorPane createAnyButton(String buttonText, boolean useBlueBgColor) throws Throwable {
        ThreadType.checkNoVisualThread();
        String style = "any-button-anchor-pane-transparent-confirm-period-edit-pane";
        String textStyle = "cancel-label-confirm-period-edit-pane";
        if(useBlueBgColor) {
            style = "any-button-anchor-pane-period-edit-pane";
            textStyle = "confirm-label-period-edit-pane";
        }
        AnchorPane pane = getJavaFxUtilsIV().overrideStyle(new AnchorPane(), style);
        double maxWidth = 121.5;
        pane.setMaxWidth(maxWidth);
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "any-button-vbox-period-edit-pane");
        Label label = getJavaFxUtilsIV().overrideStyle(new Label(buttonText), textStyle);
        vBox.getChildren().add(label);
        pane.getChildren().add(vBox);
        getJavaFxUtilsIV().setAnchors(pane,
                vBox,
                ANY_BUTTON_VBOX_ANCHORS, ANY_BUTTON_VBOX_ANCHORS, ANY_BUTTON_VBOX_ANCHORS, ANY_BUTTON_VBOX_ANCHORS);
        return pane;
    }

    /**
     * Fixed-size spacer pane: min, pref and max are all set, so a width of 1 or a height of 1 acts
     * as a pure vertical or horizontal gap.
     */
    protected Pane createEmptyPane(double width, double height) throws Throwable {
        ThreadType.checkNoVisualThread();
        Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-period-edit-pane");
        getJavaFxUtilsIV().applySizeForMinPrefMax(pane, width, height);
        return pane;
    }

    /**
     * Closes the popup by removing the parent container from the pane that shows popups, not this
     * node on its own.
     */
    protected void closeMe() {
        parentForPopupPanes.getIPaneToShowPopup().removeAnyChild(parentForPopupPanes);
    }

    /**
     * Applies the utility's fast-speed setting, then consumes every mouse event that reaches this
     * pane, so clicks on the popup do not pass to the nodes it covers.
     */
    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
        //Останавливаем все события мыши на панели
        addEventHandler(MouseEvent.ANY, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                mouseEvent.consume();
            }
        });
    }

    /**
     * Looked up from the app wrapper on each call, not cached in a field.
     */
    protected VisualUpdaterProvider getVisualUpdaterProvider() {
        return Provider.getAppWrapper().getVisualUpdaterProvider();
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

    /**
     * Shared schedule cache singleton; it is the source in init and the target in Save.
     */
    protected ScheduleCacheProvider getScheduleCacheProvider() {
        return ScheduleCacheProvider.getInstance();
    }
}
