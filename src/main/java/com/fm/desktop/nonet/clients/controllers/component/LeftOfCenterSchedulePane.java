/*
 * Builds and drives a JavaFX schedule editor with three parts: a row of week-day buttons with a
 * copy trigger, a switch between a fixed four-row times-of-day view and a variable hours view, and
 * a scrollable list of period rows above publish and save-draft buttons. Widgets are created off
 * the visual thread and attached in single publishInMainThreadAsSafeWithWaiting calls, while
 * clicks become VisualUpdaterEvent jobs queued on the VisualUpdaterProvider. Both views read
 * per-day Period lists from ScheduleCacheProvider, and the static isCacheChanged flag makes a view
 * switch copy one cache into the other first. Saving serializes the hours cache plus the
 * times-of-day ranges to JSON for the API client, and publishing saves first. The two background
 * rebuild entry points lock disposedModel and do nothing once disposeMeInBackThreadAsSafe has set
 * it.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fm.core.ChangeScheduleResponse;
import com.fm.core.GetScheduleResponse;
import com.fm.core.Period;
import com.fm.core.PlaylistInScheduleEdit;
import com.fm.core.PublishScheduleResponse;
import com.fm.core.ScheduleCommand;
import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.desktop.common.controllers.component.ParentForPopupPanes;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.interfaces.IMainStageRootPane;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.helpers.ResourceHelper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.lib.app.Provider;
import com.fm.lib.core.ScheduleCacheProvider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.IDisposable;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.DisposeUtils;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.libcore4all.utils.asynctask.AsyncRXTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class LeftOfCenterSchedulePane extends AnchorPane implements IDisposable {
    private static final String TAG = LeftOfCenterSchedulePane.class.getName();
    private static final double ROOT_PANE_ANCHORS = 0.0;
    private static final double ROOT_PANE_ANCHORS_TOP = 32.0;
    private static final double ROOT_PANE_ANCHORS_BOTTOM = 24.0;
    private static final double EMPTY_PANE_BETWEEN_LABELS_AND_PLAYLISTS_WIDTH = 36.0;
    private static final double EMPTY_PANE_BETWEEN_DAYPART_LABEL_AND_ICON_WIDTH = 4.0;
    private static final double EMPTY_PANE_INSIDE_PLAYLIST_LIMIT_HBOX_WIDTH = 4.0;
    private static final double EMPTY_PANE_AFTER_PLAYLIST_LIMIT_HBOX_WIDTH = 12.0;
    private static final double EMPTY_PANE_BETWEEN_TO_LABEL_AND_SHUFFLE_LABEL_HEIGHT = 5.0;
    private static final String SCROLL_PANE_CONT_WO_SCROLLER_STYLE = "scroll-pane-cont-wo-vert-scroll-bar-locsp";
    private static final String SCROLL_PANE_CONT_WITH_SCROLLER_STYLE = "scroll-pane-cont-locsp";
    private static final long ONE_DAY_LENGTH_IN_SECONDS = 24 * 60 * 60L; // 24 hours, 60 minutes, 60 seconds
    private static final double LABEL_VBOX_MIN_WIDTH = 138.0;
    private static final double EMPTY_PANE_BETWEEN_WEEK_DAYS_AND_COPY_PANEL_WIDTH = 32.0;
    private static final double EMPTY_PANE_ONE_PIXEL = 1.0;
    /**
     * Fit box for every pen icon made by createIconPane: 16 by 16 pixels, with the image's ratio
     * kept inside it.
     */
    public static final PointFM ICON_PANE_SIZE = new PointFM(16, 16);
    public static final String PEN_IMAGE_PATH = "app/assets/images/pen.png";
    /**
     * Every shuffle label starts with this text, and updateShuffleLabels switches a row between
     * this and SHUFFLE_OFF_TEXT by row index.
     */
    public static final String SHUFFLE_ON_TEXT = "Перемешивание вкл.";
    public static final String SHUFFLE_OFF_TEXT = "Перемешивание выкл.";

    /**
     * Serves as both the disposed flag and the lock. The rebuild methods and
     * disposeMeInBackThreadAsSafe synchronize on this same object, so a rebuild already running
     * finishes before disposal sets it to true, and any rebuild started afterwards reads true and
     * skips its work.
     */
    private volatile Model<Boolean> disposedModel = new Model(false);
    /**
     * Static, so getSelectedDayIndex, selectWeekDaysCurrentDay and the circle-style methods all
     * read the buttons of whichever instance last ran createTopHBox.
     */
    private static List<OneDayOfWeekButtonPane> weekDaysList;
    /**
     * Static value shared by all instances; this class only stores and returns it through
     * setCopyDaysList and getCopyDaysList.
     */
    private static List<Boolean> copyDaysList;
    /**
     * Static pending-transfer flag, set through setCacheChanged. The next view switch copies the
     * cache that was edited into the other cache and then clears the flag, and init also resets it
     * to false.
     */
    private static boolean isCacheChanged;
    private ScheduleSettingsPane scheduleSettingsPane;
    private VBox vBoxCont;
    private VBox vBoxContWithPeriods;
    private SameWidthButtonsPane sameWidthButtonsPane;
    private List<Label> daytimes;
    private List<Label> shuffleLabelsList;
    private List<PeriodPane> periodPanes;
    private StandardVertScrollPane scrollPaneCont;
    private HBox hBoxButtons;
    private WhiteButtonPane publishWhiteButtonPane;
    private TransparentButtonFtBorderPane saveTransparentButtonFtBorderPane;
    /**
     * Click guards for the two action buttons. A click clears its flag before queuing the job, so
     * further clicks are ignored until the job's finally block sets the flag back to true.
     */
    boolean publishWhiteButtonPaneEnabled = true;
    boolean saveTransparentButtonFtBorderPaneEnabled = true;
    /**
     * Titles of the four times-of-day rows, looked up by periodIndex 0 to 3 in
     * createHBoxWithPeriodLabelAndIcon; any other index would throw.
     */
    private String[] dayparts = { "Утро", "День", "Вечер", "Ночь" };
    private List<OneBlueButtonPane> timesOfDayAndHoursButtons;
    private OneBlueButtonPane timesOfDayButton;
    private OneBlueButtonPane hoursButton;
    /**
     * Row lists for the two views, each rebuilt from scratch when its view is shown.
     */
    private ArrayList<HBox> timesOfDayPeriodsList;
    private ArrayList<HBox> hoursPeriodsList;
    private Label currentPlaylistCountLabel;
    private Label maxPlaylistCountLabel;

    /**
     * The thread check runs before construction, so building from the visual thread stops here.
     * The pane's own stylesheet list is cleared and its CSS file is registered through
     * StyleController before the root style class is added.
     */
    public static LeftOfCenterSchedulePane createInstance(
            ScheduleSettingsPane scheduleSettingsPane) throws Throwable {
        ThreadType.checkNoVisualThread();
        LeftOfCenterSchedulePane pane = new LeftOfCenterSchedulePane(scheduleSettingsPane);
        pane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/leftOfCenterSchedulePane.css");
        pane.getStyleClass().add("root-pane-locsp");
        return pane;
    }

    private LeftOfCenterSchedulePane(ScheduleSettingsPane scheduleSettingsPane)
            throws Throwable {
        init(scheduleSettingsPane);
    }

    protected void init(ScheduleSettingsPane scheduleSettingsPane) throws Throwable {
        ThreadType.checkNoVisualThread();
        // Speed settings are applied to the pane before any child exists.
        createSettingsForMe();
        this.scheduleSettingsPane = scheduleSettingsPane;
        // Clears any pending transfer left by an earlier instance, because the flag is static.
        isCacheChanged = false;
        vBoxCont = createVBoxContFtChilds();
        getChildren().add(vBoxCont);
        // Anchors vBoxCont inside this pane with 32.0 and 24.0 in the top and bottom slots and 0.0
        // in the other two, so the column follows the pane's size.
        getJavaFxUtilsIV().setAnchors(
            this, vBoxCont, ROOT_PANE_ANCHORS_TOP, ROOT_PANE_ANCHORS, ROOT_PANE_ANCHORS_BOTTOM, ROOT_PANE_ANCHORS);
    }

    /**
     * Returns the scroll pane that holds the period rows. It starts empty, and the rows are added
     * later by the show and update methods.
     */
    protected StandardVertScrollPane createScrollPaneContFtChilds() throws Throwable {
        StandardVertScrollPane scrollPane = StandardVertScrollPane.createInstance();
        scrollPane = StandardVertScrollPane.updateScrollPaneContStyleForLeftOfCenterSchedulePane(scrollPane);
        // Every change of the scroll pane's layout bounds queues a style refresh as a visual
        // updater event instead of restyling inside the listener.
        scrollPane.layoutBoundsProperty().addListener(new ChangeListener<Bounds>() {
            @Override
            public void changed(ObservableValue<? extends Bounds> observableValue, Bounds oldValue,
                                Bounds newValue) {
                // The lambda reads the scrollPaneCont field, which createVBoxContFtChilds assigns
                // from this method's return value, so the refresh reaches the pane that is
                // actually shown.
                RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () ->
                    StandardVertScrollPane.updateScrollPaneContStyleForLeftOfCenterSchedulePane(scrollPaneCont));
                VisualUpdaterEvent event = new VisualUpdaterEvent(
                    VisualUpdaterEventType.leftOfCenterSchedulePane_scrollPaneCont_layoutBoundsChanged,
                    runnableAsSafe);
                getVisualUpdaterProvider().addEvent(event);
            }
        });

        vBoxContWithPeriods = createVBoxContWithPeriods();
        scrollPane.setContent(vBoxContWithPeriods);
        return scrollPane;
    }

    /**
     * Assigns the field as well as returning it; createScrollPaneContFtChilds stores the same box
     * again.
     */
    protected VBox createVBoxContWithPeriods() throws Throwable {
        // vBoxContWithPeriods container
        vBoxContWithPeriods = getJavaFxUtilsIV().overrideStyle(
                new VBox(), "vbox-cont-with-periods-locsp");
        return vBoxContWithPeriods;
    }

    /**
     * Builds exactly four times-of-day rows, indexes 0 to 3, each with an empty daytime text that
     * updateDaytimesLabelsCore fills in later. createHBoxTimesOfDay appends to daytimes,
     * shuffleLabelsList and periodPanes, so those lists must be fresh beforehand, as
     * generateDefaultHBoxesWithPeriods ensures.
     */
    protected ArrayList<HBox> generatePeriods() throws Throwable {
        timesOfDayPeriodsList = new ArrayList<>(4);
        timesOfDayPeriodsList.add(createHBoxTimesOfDay(0, ""));
        timesOfDayPeriodsList.add(createHBoxTimesOfDay(1, ""));
        timesOfDayPeriodsList.add(createHBoxTimesOfDay(2, ""));
        timesOfDayPeriodsList.add(createHBoxTimesOfDay(3, ""));
        return timesOfDayPeriodsList;
    }

    /**
     * Resets only the lists for the hours view. Rows are then appended to hoursPeriodsList by
     * updateScheduleHoursInBackThread, once per period of the selected day.
     */
    protected ArrayList<HBox> generateHoursPeriods() {
        periodPanes = new ArrayList<>();
        hoursPeriodsList = new ArrayList<>();
        shuffleLabelsList = new ArrayList<>();
        return hoursPeriodsList;
    }

    /**
     * Stacks four parts from top to bottom: the week-day row, the view switch with the playlist
     * counter, the growing scroll area, and the action buttons.
     */
    protected VBox createVBoxContFtChilds() throws Throwable {
        // vBoxCont container
        vBoxCont = getJavaFxUtilsIV().overrideStyle(
                new VBox(), "vbox-cont-locsp");

        // hBoxWeekDays container
        HBox topHBox = createTopHBox();
        vBoxCont.getChildren().add(topHBox);

        // hBoxTimesOfDayAndHoursButtons container
        HBox hBoxWithButtonsAndPlaylistLimit = createHBoxWithTimesOfDayAndHoursButtonsAndPlaylistLimit();
        vBoxCont.getChildren().add(hBoxWithButtonsAndPlaylistLimit);

        scrollPaneCont = createScrollPaneContFtChilds();
        vBoxCont.getChildren().add(scrollPaneCont);
        // Only the scroll area grows vertically, so the top rows and the bottom buttons keep their
        // preferred heights.
        VBox.setVgrow(scrollPaneCont, Priority.ALWAYS);

        // hBoxButtons container
        hBoxButtons = createHBoxButtonsFtChilds();
        vBoxCont.getChildren().add(hBoxButtons);

        return vBoxCont;
    }

    /**
     * The times-of-day button starts selected, so isTimesOfDayPeriodsActive is true right after
     * construction.
     */
    private List<OneBlueButtonPane> createDaytimeAndHoursButtons() throws Throwable {
        List<OneBlueButtonPane> result = new ArrayList<>();

        timesOfDayButton = OneBlueButtonPane.createInstance("Время суток");
        timesOfDayButton.setSelected(true);
        result.add(timesOfDayButton);
        timesOfDayButton.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                // A click on the button that is already selected does nothing, which avoids
                // clearing and rebuilding the same view.
                if (!timesOfDayButton.isSelected()) showTimesOfDayPaneAsSafe();
            }
        });

        hoursButton = OneBlueButtonPane.createInstance("Часы");
        hoursButton.setSelected(false);
        result.add(hoursButton);
        hoursButton.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                if (!hoursButton.isSelected()) showHoursPaneAsSafe();
            }
        });

        // paddings & margins
        for (OneBlueButtonPane elem : result) {
            // Both buttons get the same 114-pixel minimum width.
            elem.setMinWidth(114);
        }
        return result;
    }

    /**
     * Queues the view switch as an event. Any failure while building or queuing the event is
     * logged rather than thrown back to the click handler.
     */
    protected void showTimesOfDayPaneAsSafe() {
        try {
            RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () ->
                    showTimesOfDayPaneCore());
            VisualUpdaterEventType eventType =
                    VisualUpdaterEventType.leftOfCenterSchedulePane_showTimesOfDayPaneAsSafe;
            VisualUpdaterEvent event = new VisualUpdaterEvent(eventType,
                runnableAsSafe);
            getVisualUpdaterProvider().addEvent(event);
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * Step order matters. The button selection changes first because updateWeekDaysCircleStyle
     * picks its cache from the selected button. The cache transfer runs before the circles are
     * styled so they reflect the merged data.
     */
    protected void showTimesOfDayPaneCore() throws Throwable {
        ThreadType.checkNoVisualThread();
        changeSelectionToTimesOfDayPane();
        // Copies edits made in the hours view into the times-of-day cache before that view is
        // rebuilt from it.
        if (isCacheChanged) {
            getScheduleCacheProvider().transferInfoFromScheduleCacheForHoursToScheduleCache(
                    getScheduleCacheProvider().getScheduleCacheForHours());
            isCacheChanged = false;
        }
        updateWeekDaysCircleStyle();
        clearHBoxTabsCont();
        // clearHBoxTabsCont waits for the visual thread, so the box is normally empty here and the
        // four rows are rebuilt on a background task.
        if (vBoxContWithPeriods.getChildren().isEmpty())
            AsyncRXTask.doInBackgroundAsSafe(() -> updateScheduleWithHBoxesGenerateInBackThread());
    }

    /**
     * Mirror of showTimesOfDayPaneAsSafe for the hours view, queued under its own event type.
     */
    protected void showHoursPaneAsSafe() {
        try {
            RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () ->
                    showHoursPaneAsSafeCore());
            VisualUpdaterEventType eventType =
                    VisualUpdaterEventType.leftOfCenterSchedulePane_showHoursPaneAsSafe;
            VisualUpdaterEvent event = new VisualUpdaterEvent(eventType,
                    runnableAsSafe);
            getVisualUpdaterProvider().addEvent(event);
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    protected void showHoursPaneAsSafeCore() throws Throwable {
        ThreadType.checkNoVisualThread();
        changeSelectionToHoursPane();
        if (isCacheChanged) {
            // The transfer runs the other way here: the times-of-day cache feeds the hours cache.
            getScheduleCacheProvider().transferInfoFromScheduleCacheToScheduleCacheForHours(
                    getScheduleCacheProvider().getScheduleCache());
            isCacheChanged = false;
        }
        updateWeekDaysCircleStyle();
        clearHBoxTabsCont();
        if (vBoxContWithPeriods.getChildren().isEmpty())
            AsyncRXTask.doInBackgroundAsSafe(() -> updateScheduleHoursWithHBoxesGenerateInBackThread());
    }

    /**
     * Marks only the times-of-day button as selected among the two switch buttons, through
     * SameWidthButtonsPane.
     */
    protected void changeSelectionToTimesOfDayPane() throws Exception {
        ThreadType.checkNoVisualThread();
        SameWidthButtonsPane.changeSelectionForOneBlueButtonPane(
                timesOfDayAndHoursButtons, timesOfDayButton);
    }

    protected void changeSelectionToHoursPane() throws Exception {
        ThreadType.checkNoVisualThread();
        SameWidthButtonsPane.changeSelectionForOneBlueButtonPane(
                timesOfDayAndHoursButtons, hoursButton);
    }

    /**
     * The three index-aligned lists are replaced before generatePeriods appends to them, so row i,
     * daytimes i, shuffle label i and periodPanes i all refer to the same period.
     */
    private void generateDefaultHBoxesWithPeriods() throws Throwable{
        // HBoxes with periods generation
        daytimes = new ArrayList<>(4);
        shuffleLabelsList = new ArrayList<>(4);
        periodPanes = new ArrayList<>(4);
        ArrayList<HBox> periods = generatePeriods();
        // All four rows are attached in one call that waits, so updateScheduleInBackThread, which
        // runs next, sees them in the scene.
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(
            () -> vBoxContWithPeriods.getChildren().addAll(periods));
    }

    /**
     * Empties the period container on the visual thread and waits. The per-view lists are not
     * touched here; the generate methods replace them.
     */
    protected void clearHBoxTabsCont() throws Throwable {
        ThreadType.checkNoVisualThread();
        disposeAllPanes();
        if (vBoxContWithPeriods != null) {
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(
                    () -> vBoxContWithPeriods.getChildren().clear());
        }
    }

    protected void disposeAllPanes() throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    protected DisposeUtils getDisposeUtils() {
        return DisposeUtils.getInstance();
    }

    protected HBox createTopHBox() throws Throwable {
        // hBox top container
        HBox hBox = getJavaFxUtilsIV().overrideStyle(
            new HBox(), "hbox-top-locsp");

        // Stores the week-day buttons in the static list and passes this pane as their owner.
        weekDaysList = DayOfWeekButtonsPane.createDayOfWeekButtonPane(this);
        DayOfWeekButtonsPane dayOfWeekButtonsPane = DayOfWeekButtonsPane.createInstance(weekDaysList);
        hBox.getChildren().add(dayOfWeekButtonsPane);

        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_BETWEEN_WEEK_DAYS_AND_COPY_PANEL_WIDTH,
            EMPTY_PANE_ONE_PIXEL));

        ScheduleRepeatPane scheduleRepeatPane = ScheduleRepeatPane.createInstance();
        // A click on the repeat pane opens the copy dropdown positioned under that pane.
        scheduleRepeatPane.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                scheduleRepeatPaneProc(scheduleRepeatPane);
            }
        });
        hBox.getChildren().add(scheduleRepeatPane);

        return hBox;
    }

    protected  HBox createHBoxWithTimesOfDayAndHoursButtonsAndPlaylistLimit() throws Throwable {
        // hbox with buttons & playlist limit container
        HBox hBox = getJavaFxUtilsIV().overrideStyle(
                new HBox(), "hbox-with-buttons-and-playlist-limit-locsp");

        // The switch buttons are kept in a list so changeSelectionForOneBlueButtonPane can
        // deselect the other one.
        timesOfDayAndHoursButtons = createDaytimeAndHoursButtons();
        sameWidthButtonsPane = SameWidthButtonsPane.createInstance(timesOfDayAndHoursButtons);
        hBox.getChildren().add(sameWidthButtonsPane);

        Pane emptyGrowPane = getJavaFxUtilsIV().overrideStyle(
                new Pane(), "empty-grow-pane-locsp");
        // A preferred width of 10000 together with Hgrow ALWAYS lets the spacer absorb all free
        // width, which pushes the playlist counter to the right edge.
        emptyGrowPane.setPrefWidth(10000);
        hBox.getChildren().add(emptyGrowPane);
        HBox.setHgrow(emptyGrowPane, Priority.ALWAYS);

        HBox hBoxWithPlaylistLimit = createHBoxWithPlaylistLimit();
        // Minimum width keeps the counter from being squeezed by the growing spacer.
        hBoxWithPlaylistLimit.setMinWidth(300);
        hBox.getChildren().add(hBoxWithPlaylistLimit);

        return hBox;
    }

    protected  HBox createHBoxWithPlaylistLimit() throws Throwable {
        // hbox with playlist limit container
        HBox hBox = getJavaFxUtilsIV().overrideStyle(
                new HBox(), "hbox-with-playlist-limit-locsp");

        Label label = getJavaFxUtilsIV().overrideStyle(
                new Label("Выбрано плейлистов"),
                "label-playlists-selected-locsp");
        hBox.getChildren().add(label);

        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_INSIDE_PLAYLIST_LIMIT_HBOX_WIDTH,
                EMPTY_PANE_ONE_PIXEL));

        HBox hBoxWithNumbers = getJavaFxUtilsIV().overrideStyle(
                new HBox(), "hbox-cont-for-playlist-limit-locsp");
        // Both counters show "?" until updateCurrentPlaylistCount and updateMaxPlaylistCount set
        // them.
        currentPlaylistCountLabel = getJavaFxUtilsIV().overrideStyle(
                new Label("?"), "label-playlists-limit-numbers-locsp");
        Label labelWithNumbers = getJavaFxUtilsIV().overrideStyle(
                new Label(" из "), "label-playlists-limit-numbers-locsp");
        maxPlaylistCountLabel = getJavaFxUtilsIV().overrideStyle(
                new Label("?"), "label-playlists-limit-numbers-locsp");
        hBoxWithNumbers.getChildren().add(currentPlaylistCountLabel);
        hBoxWithNumbers.getChildren().add(labelWithNumbers);
        hBoxWithNumbers.getChildren().add(maxPlaylistCountLabel);
        hBox.getChildren().add(hBoxWithNumbers);

        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_AFTER_PLAYLIST_LIMIT_HBOX_WIDTH,
                EMPTY_PANE_ONE_PIXEL));

        return hBox;
    }

    /**
     * The queued job replaces any open popup layer, builds the copy dropdown, gives it the
     * callback that opens the copy confirmation, places it under the clicked pane, and shows a
     * layer as large as the main root pane.
     */
    protected void scheduleRepeatPaneProc(Pane scheduleRepeatPane) {
        RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {
            // next let's create dropdown dialog with checboxes for copy
            ThreadType.checkNoVisualThread();
            // Removing every existing ParentForPopupPanes first keeps only one popup layer on the
            // root pane.
            getIMainStageRootPane().removeAnyChildByClass(ParentForPopupPanes.class);

            ParentForPopupPanes parentForPopupPanes = ParentForPopupPanes.createInstance(
                    getIMainStageRootPane(), false);
            ScheduleCopyDropdownPane scheduleCopyDropdownPane = ScheduleCopyDropdownPane.createInstance();
            Runnable scheduleCopyProcAsSafe = createScheduleCopyProcAsSafe(parentForPopupPanes);
            scheduleCopyDropdownPane.updateRunableProcs(scheduleCopyProcAsSafe);
            // Coordinates are computed before the dropdown is added, from its own reported width
            // and arrow offset.
            PointFM coords = determineCoordinatesForDropdownIconPane(
                    scheduleCopyDropdownPane, scheduleRepeatPane);
            scheduleCopyDropdownPane.setLayoutX(coords.getX());
            scheduleCopyDropdownPane.setLayoutY(coords.getY());
            parentForPopupPanes.addAnyChild(scheduleCopyDropdownPane, false);
            // The layer is sized to the root pane's current layout bounds so it covers the whole
            // window area.
            Bounds mainStageRootPaneBounds = getIMainStageRootPane().getLayoutBounds();
            parentForPopupPanes.setPrefSize(mainStageRootPaneBounds.getWidth(),
                    mainStageRootPaneBounds.getHeight());
            getIMainStageRootPane().showDialogPanel(parentForPopupPanes);
        });
        VisualUpdaterEvent event = new VisualUpdaterEvent(
            VisualUpdaterEventType.leftOfCenterSchedulePane_scheduleRepeatPaneProc,
                runnableAsSafe);
        getVisualUpdaterProvider().addEvent(event);
    }

    /**
     * Converts the icon pane's bounds from its local space to screen space and then into the main
     * root pane's space, so the result works as layoutX and layoutY inside the popup layer.
     */
    private PointFM determineCoordinatesForDropdownIconPane(
            ScheduleCopyDropdownPane scheduleCopyDropdownPane, Pane dropdownIconPane) throws Throwable {
        ThreadType.checkNoVisualThread();
        Bounds threePointsButtonBounds = dropdownIconPane.getLayoutBounds();
        Bounds screenBounds = dropdownIconPane.localToScreen(threePointsButtonBounds);
        Bounds mainStageRootBounds = getIMainStageRootPane().screenToLocal(screenBounds);

        // on arrow image has special transparent pixels area, let's received from ScheduleCopyDropdownPane
        PointFM coordsOfArrowImage = scheduleCopyDropdownPane.getCoordsOfArrow();
        // Starts from the horizontal centre of the icon. For example, minX 500 and width 20 give
        // 510; with a dropdown width of 300 and an arrow x of 280 the result is 510 - 300 + 280 =
        // 490.
        double x = mainStageRootBounds.getMinX() + dropdownIconPane.getLayoutBounds().getWidth() / 2;
        x = x - scheduleCopyDropdownPane.getMyWidth() + coordsOfArrowImage.getX();

        PointFM coords = new PointFM(0, 0);
        coords.setX(x);
        // The top edge of the dropdown is set at the icon's bottom edge: minY plus the icon's
        // height.
        coords.setY(mainStageRootBounds.getMinY() + dropdownIconPane.getLayoutBounds().getHeight());
        return coords;
    }

    /**
     * The returned Runnable only queues an event, so the dropdown can call it directly. The queued
     * job closes the dropdown layer, then shows a full-size confirmation layer with a
     * ConfirmScheduleCopyPane tied to this pane and to scheduleSettingsPane.
     */
    protected Runnable createScheduleCopyProcAsSafe(ParentForPopupPanes parentForPopupPanes) {
        Runnable runnableResult = new Runnable() {
            @Override
            public void run() {
                RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {
                    IMainStageRootPane mainStageRootPane = getIMainStageRootPane();
                    // The dropdown layer must be removed before the confirmation layer is shown,
                    // otherwise both would stay on the root pane.
                    mainStageRootPane.removeAnyChild(parentForPopupPanes);

                    // next let's show new parentForPopupPanes with new confirm pane
                    ParentForPopupPanes confirmPopupPanes = ParentForPopupPanes.createInstance(
                            mainStageRootPane, true);
                    Bounds mainStageRootPaneBounds = mainStageRootPane.getLayoutBounds();
                    confirmPopupPanes.setPrefSize(mainStageRootPaneBounds.getWidth(),
                            mainStageRootPaneBounds.getHeight());

                    ConfirmScheduleCopyPane confirmPane = ConfirmScheduleCopyPane
                            .createInstance(confirmPopupPanes, scheduleSettingsPane,
                                    LeftOfCenterSchedulePane.this);
                    confirmPopupPanes.addAnyChild(confirmPane, false);
                    // Zero anchors stretch the confirmation pane over the whole layer.
                    getJavaFxUtilsIV().setAnchors(
                            confirmPopupPanes, confirmPane, 0.0, 0.0, 0.0, 0.0);
                    mainStageRootPane.showDialogPanel(confirmPopupPanes);
                });
                VisualUpdaterEvent event = new VisualUpdaterEvent(
                        VisualUpdaterEventType.leftOfCenterSchedulePane_createScheduleCopyProcAsSafe,
                        runnableAsSafe);
                getVisualUpdaterProvider().addEvent(event);
            }
        };
        return runnableResult;
    }

    /**
     * Queues save and publish as one job and shows the confirmation dialog only when both requests
     * report success. A false result closes nothing and shows nothing.
     */
    protected void schedulePublishProcAsSafe() {
        try {
            RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {
                try {
                    boolean result = publishScheduleToBackend();
                    if (result) {
                        IMainStageRootPane mainStageRootPane = getIMainStageRootPane();
                        ParentForPopupPanes parentForPopupPanes = ParentForPopupPanes.createInstance(
                                mainStageRootPane, true);
                        Bounds mainStageRootPaneBounds = mainStageRootPane.getLayoutBounds();
                        parentForPopupPanes.setPrefSize(mainStageRootPaneBounds.getWidth(),
                                mainStageRootPaneBounds.getHeight());
                        String headText = "Публикация расписания";
                        String bodyText = "Новое расписание обновится на плеере и выйдет в эфир в "
                                + "течение 15 минут";
                        ConfirmSchedulePublishPane confirmPane = ConfirmSchedulePublishPane.createInstance(
                                parentForPopupPanes, headText, bodyText);
                        parentForPopupPanes.addAnyChild(confirmPane, false);
                        getJavaFxUtilsIV().setAnchors(
                                parentForPopupPanes, confirmPane, 0.0, 0.0, 0.0, 0.0);
                        mainStageRootPane.showDialogPanel(parentForPopupPanes);
                    }
                } catch (Throwable e) {
                    // The error is logged here and then rethrown, so the logger wrapped into the
                    // RunnableAsSafe also receives it.
                    getAppLogger().logError(TAG, "", e);
                    throw e;
                } finally {
                    // Runs on success, on a false result and on an exception, so the publish
                    // button always accepts clicks again after the job.
                    publishWhiteButtonPaneEnabled = true;
                }
            });
            VisualUpdaterEvent event = new VisualUpdaterEvent(
                VisualUpdaterEventType.leftOfCenterSchedulePane_createSchedulePublishProcAsSafe,
                    runnableAsSafe);
            getVisualUpdaterProvider().addEvent(event);
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * Produces two JSON strings. The schedule maps day index keys "0", "1", and so on to playlist
     * blocks taken from the hours cache. The settings map "view_settings" to each day's
     * times-of-day ranges. Returns true only when the API response has success equal to 1.
     */
    protected boolean saveScheduleToBackend() throws JsonProcessingException {
        HashMap<String, ArrayList<ScheduleCommand.Block>> json_schedule;
        json_schedule = new HashMap<>();
        HashMap<String, HashMap<String, GetScheduleResponse.ViewSettingsItem>> json_settings;
        json_settings = new HashMap<>();

        // In the times-of-day view, that cache is first copied into the hours cache, so the saved
        // blocks include edits that have not been transferred yet.
        if (isTimesOfDayPeriodsActive()) {
            getScheduleCacheProvider().transferInfoFromScheduleCacheToScheduleCacheForHours(
                    getScheduleCacheProvider().getScheduleCache());
        }
        ArrayList<ArrayList<Period>> cacheForHours = getScheduleCacheProvider().getScheduleCacheForHours();

        for (int i = 0; i < cacheForHours.size(); i++) {
            ArrayList<ScheduleCommand.Block> jsonScheduleBlockList = new ArrayList<>();
            for (int j = 0; j < cacheForHours.get(i).size(); j++) {
                List<PlaylistInScheduleEdit> playlists = cacheForHours.get(i).get(j).getPlaylists();
                // Periods without playlists produce no block, so a day with none still gets a key,
                // mapped to an empty list.
                if (!playlists.isEmpty()) {
                    List<Integer> ids = new ArrayList<>();
                    for (int k = 0; k < playlists.size(); k++) {
                        // Collects the ids of every playlist in the period into one block.
                        ids.addAll(Arrays.asList(playlists.get(k).getPlaylist().id));
                    }

                    // With more than one id the block is always sent as shuffled (1). With exactly
                    // one id the period's own shuffle flag decides, for example 0 when that flag
                    // is off.
                    int shuffled = 1;
                    if (ids.size() == 1) { // If there are more ids, we do shuffle.
                        shuffled = cacheForHours.get(i).get(j).isShuffle() ? 1 : 0;
                    }

                    // The time range is sent as "from;to" in raw seconds. For example, a period
                    // from 21600 to 43200 holding playlists 5 and 9 becomes Block([5, 9],
                    // "21600;43200", 1, "playlist").
                    jsonScheduleBlockList.add(new ScheduleCommand.Block(
                        ids, cacheForHours.get(i).get(j).getFrom() + ";"
                        + cacheForHours.get(i).get(j).getTo(), shuffled, "playlist"));
                }
            }
            json_schedule.put(i + "", jsonScheduleBlockList);
        }

        // View settings list every period of each day, including periods without playlists, as
        // "from;to" strings from the times-of-day cache.
        HashMap<String, GetScheduleResponse.ViewSettingsItem> viewSettings = new HashMap<>();
        for (int i = 0; i < getScheduleCacheProvider().getScheduleCache().size(); i++) {
            ArrayList<String> ranges = new ArrayList<>();
            for (int j = 0; j < getScheduleCacheProvider().getScheduleCache().get(i).size(); j++) {
                Period period = getScheduleCacheProvider().getScheduleCache().get(i).get(j);
                ranges.add(period.getFrom() + ";" + period.getTo());
            }
            viewSettings.put(i + "", new GetScheduleResponse.ViewSettingsItem(ranges));
        }
        json_settings.put("view_settings", viewSettings);
        // Both maps go through the app's shared Jackson mapper; a serialization failure surfaces
        // as JsonProcessingException before any request is sent.
        String jsonSchedule = Provider.getAppWrapper().getJacksonMapper()
                .writeValueAsString(json_schedule);
        String jsonSettings = Provider.getAppWrapper().getJacksonMapper()
                .writeValueAsString(json_settings);

        ChangeScheduleResponse response = Provider.getAppWrapper().getApiClient()
                .changeScheduleCommand(jsonSchedule, jsonSettings);
        if (response.success == 1) {
            return true;
        }
        return false;
    }

    /**
     * Publishing depends on a successful save. If the save reports failure, the publish request is
     * never sent and the result is false.
     */
    protected boolean publishScheduleToBackend() throws JsonProcessingException {
        boolean result = saveScheduleToBackend();
        if (result) {
            PublishScheduleResponse publishScheduleResponse = Provider.getAppWrapper().getApiClient()
                .publishScheduleCommand();
            if (publishScheduleResponse.success == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * The Runnable queues a job that opens a full-size PeriodEditPane for the given row index.
     * timesOfDayPane tells the editor which view the index belongs to: true for times-of-day rows,
     * false for hours rows.
     */
    protected Runnable createPeriodEditProcAsSafe(int periodIndex, boolean timesOfDayPane) {
        Runnable runnableResult = new Runnable() {
            @Override
            public void run() {
                RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {
                    IMainStageRootPane mainStageRootPane = getIMainStageRootPane();

                    // next let's show new parentForPopupPanes with period edit pane
                    ParentForPopupPanes parentForPopupPanes = ParentForPopupPanes
                            .createInstance(mainStageRootPane, true);
                    Bounds mainStageRootPaneBounds = mainStageRootPane.getLayoutBounds();
                    parentForPopupPanes.setPrefSize(mainStageRootPaneBounds.getWidth(),
                            mainStageRootPaneBounds.getHeight());

                    PeriodEditPane pane = PeriodEditPane.createInstance(parentForPopupPanes,
                            periodIndex, LeftOfCenterSchedulePane.this,
                            scheduleSettingsPane, timesOfDayPane);
                    parentForPopupPanes.addAnyChild(pane, false);
                    getJavaFxUtilsIV().setAnchors(
                            parentForPopupPanes, pane, 0.0, 0.0, 0.0, 0.0);
                    mainStageRootPane.showDialogPanel(parentForPopupPanes);
                });
                VisualUpdaterEvent event = new VisualUpdaterEvent(
                    VisualUpdaterEventType.leftOfCenterSchedulePane_createPeriodEditProcAsSafe,
                        runnableAsSafe);
                getVisualUpdaterProvider().addEvent(event);
            }
        };
        return runnableResult;
    }

    protected IMainStageRootPane getIMainStageRootPane() {
        return DesktopProvider.getMainWrapper().getIMainStageRootPane();
    }

    protected HBox createHBoxButtonsFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();
        // hBoxButtons container
        HBox hBox = getJavaFxUtilsIV().overrideStyle(
                new HBox(), "hbox-buttons-locsp");

        publishWhiteButtonPane = WhiteButtonPane.createInstance("В эфир");
        publishWhiteButtonPane.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                // Clearing the flag before queuing blocks double clicks from starting a second
                // publish while the first one is pending.
                if (publishWhiteButtonPaneEnabled) {
                    publishWhiteButtonPaneEnabled = false;
                    schedulePublishProcAsSafe();
                }
            }
        });
        hBox.getChildren().add(publishWhiteButtonPane);

        saveTransparentButtonFtBorderPane = TransparentButtonFtBorderPane.createInstance(
                "Сохранить черновик", false);
        saveTransparentButtonFtBorderPane.addEventHandler(MouseEvent.MOUSE_CLICKED,
                new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                // Same guard for saving a draft; scheduleSaveProcAsSafe resets the flag in its
                // finally block.
                if (saveTransparentButtonFtBorderPaneEnabled) {
                    saveTransparentButtonFtBorderPaneEnabled = false;
                    scheduleSaveProcAsSafe();
                }
            }
        });
        hBox.getChildren().add(saveTransparentButtonFtBorderPane);

        return hBox;
    }

    /**
     * A null Runnable is ignored.
     */
    protected void execRunable(Runnable runnableAsSafe) {
        if (runnableAsSafe != null) {
            runnableAsSafe.run();
        }
    }

    /**
     * One times-of-day row: the label column at a fixed minimum width, a 36-pixel gap, and a
     * PeriodPane that takes the rest of the width.
     */
    protected HBox createHBoxTimesOfDay(int periodIndex, String daytime) throws Throwable {
        // hBoxCont container
        HBox hBox = getJavaFxUtilsIV().overrideStyle(
                new HBox(), "hbox-cont-locsp");

        VBox vBox = createVBoxContWithLabels(periodIndex, daytime);
        vBox.setMinWidth(LABEL_VBOX_MIN_WIDTH);
        hBox.getChildren().add(vBox);

        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_BETWEEN_LABELS_AND_PLAYLISTS_WIDTH,
                EMPTY_PANE_ONE_PIXEL));

        PeriodPane periodPane = PeriodPane.createInstance(periodIndex,
                scheduleSettingsPane, this);
        // A preferred width of 10000 makes the period pane claim all remaining width in the row.
        periodPane.setPrefWidth(10000);
        hBox.getChildren().add(periodPane);
        // Registration order gives periodPanes index i for period i, which
        // updateScheduleInBackThread relies on when it hands out playlists by index.
        periodPanes.add(periodPane);
        return hBox;
    }

    /**
     * Same layout as createHBoxTimesOfDay, but the labels show the period's start and end times,
     * formatted from seconds into HH:mm.
     */
    protected HBox createHBoxHours(int periodIndex, Period period) throws Throwable {
        // hBoxCont container
        HBox hBox = getJavaFxUtilsIV().overrideStyle(
                new HBox(), "hbox-cont-locsp");

        VBox vBox = createVBoxContWithHoursLabel(
                convertTimeFromLongToString(period.getFrom()),
                convertTimeFromLongToString(period.getTo()), periodIndex);
        vBox.setMinWidth(LABEL_VBOX_MIN_WIDTH);
        hBox.getChildren().add(vBox);

        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_BETWEEN_LABELS_AND_PLAYLISTS_WIDTH,
                EMPTY_PANE_ONE_PIXEL));

        PeriodPane periodPane = PeriodPane.createInstance(periodIndex,
                scheduleSettingsPane, this);
        periodPane.setPrefWidth(10000);
        hBox.getChildren().add(periodPane);
        periodPanes.add(periodPane);
        return hBox;
    }

    /**
     * Title row of a times-of-day period: the day-part title, a 4-pixel gap and the pen icon.
     */
    protected HBox createHBoxWithPeriodLabelAndIcon(int periodIndex) throws Throwable {
        HBox hBox = getJavaFxUtilsIV().overrideStyle(
                new HBox(), "hbox-with-period-label-and-icon-locsp");

        Label daypartLabel = createDaypartLabel(dayparts[periodIndex]);
        hBox.getChildren().add(daypartLabel);

        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_BETWEEN_DAYPART_LABEL_AND_ICON_WIDTH,
                EMPTY_PANE_ONE_PIXEL));

        hBox.getChildren().add(createIconPane(PEN_IMAGE_PATH));

        return hBox;
    }

    protected HBox createHBoxWithFromLabelAndIcon(String from) throws Throwable {
        HBox hBox = getJavaFxUtilsIV().overrideStyle(
                new HBox(), "hbox-with-from-label-and-icon-locsp");

        Label label = createHoursLabel(from);
        hBox.getChildren().add(label);

        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_BETWEEN_DAYPART_LABEL_AND_ICON_WIDTH,
            EMPTY_PANE_ONE_PIXEL));

        hBox.getChildren().add(createIconPane(PEN_IMAGE_PATH));

        return hBox;
    }

    /**
     * Builds a 16 by 16 image view from a resource path. pickOnBounds lets clicks on transparent
     * pixels still hit the icon.
     */
    public ImageView createIconPane(String path) throws Throwable {
        ThreadType.checkNoVisualThread();
        ImageView imageView = new ImageView();
        // imageView settings
        imageView.setPreserveRatio(true);
        imageView.setSmooth(true);
        imageView.setPickOnBounds(true);

        Image image = ResourceHelper.getInstance().
                getImageFromResourceByPath(path);
        imageView.setFitWidth(ICON_PANE_SIZE.getX());
        imageView.setFitHeight(ICON_PANE_SIZE.getY());
        imageView.setImage(image);

        return imageView;
    }

    protected VBox createVBoxContWithLabels(int periodIndex, String daytime) throws Throwable {
        // vBoxCont container
        VBox vBox = getJavaFxUtilsIV().overrideStyle(
                new VBox(), "vbox-cont-with-labels-locsp");

        HBox hBox = createHBoxWithPeriodLabelAndIcon(periodIndex);
        // Clicking the title row opens the period editor in times-of-day mode for this row's
        // index.
        hBox.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                Runnable runnable = createPeriodEditProcAsSafe(periodIndex, true);
                execRunable(runnable);
            }
        });
        vBox.getChildren().add(hBox);

        Label daytimeLabel = createDaytimeLabel(daytime);
        vBox.getChildren().add(daytimeLabel);
        // Daytime labels are collected in row order so updateDaytimesLabelsCore can fill label i
        // from period i.
        daytimes.add(daytimeLabel);

        Label shuffleLabel = createShuffleLabel(SHUFFLE_ON_TEXT);
        vBox.getChildren().add(shuffleLabel);
        // Every row starts with the shuffle-on text until updateShuffleLabels changes it by index.
        shuffleLabelsList.add(shuffleLabel);

        return vBox;
    }

    protected VBox createVBoxContWithHoursLabel(String from, String to, int periodIndex) throws Throwable {
        // vBoxCont container
        VBox vBox = getJavaFxUtilsIV().overrideStyle(
                new VBox(), "vbox-cont-with-hours-label-locsp");

        HBox hBox = createHBoxWithFromLabelAndIcon(from);
        // Clicking the start-time row opens the period editor in hours mode for this row's index.
        hBox.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                Runnable runnable = createPeriodEditProcAsSafe(periodIndex, false);
                execRunable(runnable);
            }
        });
        vBox.getChildren().add(hBox);

        // The end time is shown under the start time, prefixed with a dash.
        Label label = createToLabel("– " + to);
        vBox.getChildren().add(label);

        Label shuffleLabel = createShuffleLabel(SHUFFLE_ON_TEXT);
        vBox.getChildren().add(shuffleLabel);
        shuffleLabelsList.add(shuffleLabel);

        return vBox;
    }

    protected Label createDaypartLabel(String labelText) throws Throwable {
        Label labelLoc = getJavaFxUtilsIV().overrideStyle(
                new Label(labelText),
                "label-daypart-locsp");
        return labelLoc;
    }

    protected Label createDaytimeLabel(String labelText) throws Throwable {
        Label labelLoc = getJavaFxUtilsIV().overrideStyle(
                new Label(labelText),
                "label-daytime-locsp");
        return labelLoc;
    }

    protected Label createShuffleLabel(String labelText) throws Throwable {
        Label labelLoc = getJavaFxUtilsIV().overrideStyle(
                new Label(labelText),
                "label-shuffle-locsp");
        return labelLoc;
    }

    protected Label createHoursLabel(String labelText) throws Throwable {
        Label labelLoc = getJavaFxUtilsIV().overrideStyle(
                new Label(labelText),
                "label-hours-locsp");
        return labelLoc;
    }

    protected Label createToLabel(String labelText) throws Throwable {
        Label labelLoc = getJavaFxUtilsIV().overrideStyle(
            new Label(labelText),
            "label-to-locsp");
        return labelLoc;
    }

    protected Pane createEmptyPane(double width, double height) throws Throwable {
        Pane pane = getJavaFxUtilsIV().createEmptyPane(width, height, "empty-space-pane-locsp");
        return pane;
    }

    /**
     * Refreshes the times-of-day view for the selected day. It writes each period's time range
     * into the daytime labels, passes each period's playlists to the PeriodPane at the same index,
     * waits 100 ms, then recomputes the scroll pane style.
     */
    public void updateScheduleInBackThread() throws Throwable {
        ThreadType.checkNoVisualThread();
        int currentDayIndex = getSelectedDayIndex();
        ArrayList<ArrayList<Period>> scheduleCache = getScheduleCacheProvider().getScheduleCache();
        if (scheduleCache != null) {
            // Labels are updated before the playlists, and both use the same day index.
            updateDaytimesLabelsCore(scheduleCache.get(currentDayIndex));
        }
        if (periodPanes != null && !periodPanes.isEmpty()) {
            for (int i = 0; i < periodPanes.size(); i++) {
                periodPanes.get(i).updatePeriodInBackThread(
                    scheduleCache.get(currentDayIndex).get(i).getPlaylists());
            }
        }
        // The 100 ms pause comes before the scroll style is recomputed.
        getThreadUtils().safeSleep(100);
        updateScrollPaneContStyle();
    }

    /**
     * Rebuilds the four times-of-day rows and fills them, while holding the dispose lock so
     * disposal cannot run halfway through.
     */
    public void updateScheduleWithHBoxesGenerateInBackThread() throws Throwable{
        ThreadType.checkNoVisualThread();
        synchronized (disposedModel) {
            boolean enableToExec = ! disposedModel.getObject();
            if (enableToExec) {
                generateDefaultHBoxesWithPeriods();
                updateScheduleInBackThread();
            }
        }
    }

    /**
     * Clears the container, appends one row per period of the selected day, attaches all rows at
     * once, then hands each PeriodPane its period's playlists. The row count follows the cache,
     * unlike the fixed four rows of the other view.
     */
    public void updateScheduleHoursInBackThread(ArrayList<ArrayList<Period>> scheduleCache) throws Throwable{
        ThreadType.checkNoVisualThread();
        clearHBoxTabsCont();
        int currentDayIndex = getSelectedDayIndex();
        // Appends to hoursPeriodsList, which generateHoursPeriods must have reset; otherwise rows
        // from an earlier build would be attached again.
        for (int i = 0; i < scheduleCache.get(currentDayIndex).size(); i++) {
            hoursPeriodsList.add(createHBoxHours(i, scheduleCache.get(currentDayIndex).get(i)));
        }

        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(
            () -> vBoxContWithPeriods.getChildren().addAll(hoursPeriodsList));

        if (periodPanes != null && !periodPanes.isEmpty()) {
            for (int i = 0; i < periodPanes.size(); i++) {
                periodPanes.get(i).updatePeriodInBackThread(
                        scheduleCache.get(currentDayIndex).get(i).getPlaylists());
            }
        }
        getThreadUtils().safeSleep(100);
        updateScrollPaneContStyle();
    }

    /**
     * The hours cache is read before the lists are reset and the rows are built, all while holding
     * the dispose lock.
     */
    public void updateScheduleHoursWithHBoxesGenerateInBackThread() throws Throwable{
        ThreadType.checkNoVisualThread();
        synchronized (disposedModel) {
            boolean enableToExec = ! disposedModel.getObject();
            if (enableToExec) {
                ArrayList<ArrayList<Period>> scheduleCache = getScheduleCacheProvider().getScheduleCacheForHours();
                generateHoursPeriods();
                updateScheduleHoursInBackThread(scheduleCache);
            }
        }
    }

    /**
     * Passes a cover image for the given id to every period pane, and only when
     * isEnableToReCreateVisualPanes allows it for this pane and its disposed flag.
     */
    public void updateScheduleCoversInBackThread(String id, byte[] imageAsBytes) throws Throwable {
        ThreadType.checkNoVisualThread();
        synchronized (disposedModel) {
            boolean enableToExec = getJavaFxUtilsIV().isEnableToReCreateVisualPanes(
                    disposedModel, this);
            if (enableToExec) {
                if (periodPanes != null && !periodPanes.isEmpty()) {
                    for (int i = 0; i < periodPanes.size(); i++) {
                        periodPanes.get(i).updatePeriodCoversInBackThread(id, imageAsBytes);
                    }
                }
            }
        }
    }

    /**
     * Sets label i to "с HH:MM до HH:MM" from period i. For example, from 21600 and to 43200 give
     * "с 06:00 до 12:00". There must be at least as many periods as labels.
     */
    protected void updateDaytimesLabelsCore(ArrayList<Period> periods)  {
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            for (int i = 0; i < daytimes.size(); i++) {
                daytimes.get(i).setText("с "
                        + convertTimeFromLongToString(periods.get(i).getFrom()) + " до "
                        + convertTimeFromLongToString(periods.get(i).getTo()));
            }
        });
    }

    /**
     * Returns the index of the first selected week-day button. If none is selected, the loop runs
     * off the end and returns the list size, for example 7 for seven buttons.
     */
    protected static int getSelectedDayIndex() {
        int currentDayIndex;
        for (currentDayIndex = 0; currentDayIndex < weekDaysList.size()
                && ! weekDaysList.get(currentDayIndex).isSelected(); currentDayIndex++) { }
        return currentDayIndex;
    }

    /**
     * Selects the button at the cache's current day index without deselecting any other button.
     */
    protected void selectWeekDaysCurrentDay () {
            weekDaysList.get(getScheduleCacheProvider().getCurrentDayOfWeekIndex())
                    .setSelected(true);
    }

    protected void updateWeekDaysCircleStyle() {
        for (int i = 0; i < weekDaysList.size(); i++) {
            updateWeekDaysCircleStyle(i);
        }
    }

    /**
     * Both counter setters wait until the visual thread has applied the text.
     */
    protected void updateCurrentPlaylistCount(String count) {
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() ->
            currentPlaylistCountLabel.setText(count));
    }

    protected void updateMaxPlaylistCount(String count) {
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() ->
            maxPlaylistCountLabel.setText(count));
    }

    /**
     * The circle style flag is true when the day has no playlists in the cache of the active view.
     * If neither switch button is selected, the style stays unchanged.
     */
    protected void updateWeekDaysCircleStyle(int day) {
        if (isTimesOfDayPeriodsActive()) {
            weekDaysList.get(day).applyNewStyleForCircle(
                !getScheduleCacheProvider().isScheduleCacheHasPlaylistsForCurrentDay(day));
        } else if (isHoursPeriodsActive()) {
            weekDaysList.get(day).applyNewStyleForCircle(
                !getScheduleCacheProvider().isScheduleCacheForHoursHasPlaylistsForCurrentDay(day));
        }
    }

    /**
     * Folds the value into one day, then prints hours and the remaining minutes; seconds are
     * dropped. For example, 90000 becomes 3600 and prints "01:00", and 45900 prints "12:45".
     */
    private String convertTimeFromLongToString(long seconds) {
        seconds = seconds % (24 * 3600);

        return String.format("%02d:%02d",
            TimeUnit.SECONDS.toHours(seconds),
            TimeUnit.SECONDS.toMinutes(seconds) -
                TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(seconds))
        );
    }

    /**
     * Same flow as schedulePublishProcAsSafe, but it only saves and shows a draft-saved dialog.
     * The finally block re-enables the save button in every outcome.
     */
    protected void scheduleSaveProcAsSafe() {
        try {
            RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {
                try {
                    boolean result = saveScheduleToBackend();
                    if (result) {
                        IMainStageRootPane mainStageRootPane = getIMainStageRootPane();
                        ParentForPopupPanes parentForPopupPanes = ParentForPopupPanes.createInstance(
                                mainStageRootPane, true);
                        Bounds mainStageRootPaneBounds = mainStageRootPane.getLayoutBounds();
                        parentForPopupPanes.setPrefSize(mainStageRootPaneBounds.getWidth(),
                                mainStageRootPaneBounds.getHeight());
                        String headText = "Сохранение расписания";
                        String bodyText = "Новое расписание сохранено на плеере без выхода в эфир";
                        ConfirmSchedulePublishPane confirmPane = ConfirmSchedulePublishPane.createInstance(
                                parentForPopupPanes, headText, bodyText);
                        parentForPopupPanes.addAnyChild(confirmPane, false);
                        getJavaFxUtilsIV().setAnchors(
                                parentForPopupPanes, confirmPane, 0.0, 0.0, 0.0, 0.0);
                        mainStageRootPane.showDialogPanel(parentForPopupPanes);
                    }
                } catch (Throwable e) {
                    getAppLogger().logError(TAG, "", e);
                    throw e;
                } finally {
                    saveTransparentButtonFtBorderPaneEnabled = true;
                }
            });
            VisualUpdaterEvent event = new VisualUpdaterEvent(
                VisualUpdaterEventType.leftOfCenterSchedulePane_scheduleSaveProcAsSafe,
                    runnableAsSafe);
            getVisualUpdaterProvider().addEvent(event);
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * Both mode checks read the button selection, so they depend on createDaytimeAndHoursButtons
     * having run.
     */
    public boolean isTimesOfDayPeriodsActive() {
        return timesOfDayButton.isSelected();
    }

    public boolean isHoursPeriodsActive() {
        return hoursButton.isSelected();
    }

    /**
     * Static accessors: the copy day list is shared by every instance.
     */
    public static List<Boolean> getCopyDaysList() {
        return copyDaysList;
    }

    public static void setCopyDaysList(List<Boolean> copyDaysList) {
        LeftOfCenterSchedulePane.copyDaysList = copyDaysList;
    }

    /**
     * Index follows shuffleLabelsList order, the same order as the rows of the current view.
     */
    protected void updateShuffleLabels(int index, boolean shuffled) {
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(
            () -> shuffleLabelsList.get(index).setText(
                shuffled ? SHUFFLE_ON_TEXT : SHUFFLE_OFF_TEXT));
    }

    /**
     * Stores the returned pane back into the field, since the style helper returns the pane to
     * keep using.
     */
    protected void updateScrollPaneContStyle() throws Throwable {
        scrollPaneCont = StandardVertScrollPane
                .updateScrollPaneContStyleForLeftOfCenterSchedulePane(
                scrollPaneCont);
    }

    /**
     * Static, so a change reported for any instance affects the next view switch of every
     * instance.
     */
    public static void setCacheChanged(boolean cacheChanged) {
        isCacheChanged = cacheChanged;
    }

    // ------------------------------------VeryTopPaneSubPanes(start)--------------------------------------------------
    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    public void startResize() throws Throwable {

    }
    // ------------------------------------VeryTopPaneSubPanes(finish)-------------------------------------------------

    protected void createSettingsForMe() {
        // Called from init before the field assignments and child creation.
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    // ------------------------------------more(start)-----------------------------------------------------------------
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

    protected ConvertUtils getConvertUtils() {
        return ConvertUtils.getInstance();
    }

    protected ScheduleCacheProvider getScheduleCacheProvider() {
        return ScheduleCacheProvider.getInstance();
    }
    // ------------------------------------more(finish)----------------------------------------------------------------

    // ------------------------------------IDisposable(start)----------------------------------------------------------
    @Override
    public void disposeMeInBackThreadAsSafe() {
        try {
            ThreadType.checkNoVisualThread();
            // Taking the same lock as the rebuild methods means a rebuild already running finishes
            // first, and the rebuilds that check the flag see true afterwards and skip their work.
            synchronized (disposedModel) {
                scheduleSettingsPane = null;
                disposedModel.setObject(true);
            }
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }
    // ------------------------------------IDisposable(finish)---------------------------------------------------------
}
