/*
 * Lays out the central area of the schedule settings screen as a row of spacer, left schedule
 * pane, spacer, vertical divider and right playlist pane, and relays schedule and playlist updates
 * to those two panes. Both children are built from the ScheduleSettingsPane passed to the factory,
 * while the DefaultStatePane2024 is only stored and later cleared. Repainting resizes the two
 * panes from this pane's width before repainting them. The update methods call
 * ThreadType.checkNoVisualThread() and then forward to the matching child, skipping a child that
 * is null. Disposal tears down both children and drops the stored references.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.PlaylistInScheduleEdit;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.IDisposable;
import com.fm.libcore4all.utils.ThreadUtils;

import java.util.List;

import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;

public class CenterPaneOfScheduleSettingsPane extends AnchorPane implements IDisposable
{
    private static final String TAG = CenterPaneOfScheduleSettingsPane.class.getName();
    private static final double HBOX_CONT1_ANCHOR = 0;
    private HBox hBoxCont = null;
    private LeftOfCenterSchedulePane leftPane;
    private RightOfCenterSchedulePane rightPane;
    private DefaultStatePane2024 defaultStatePane;
    private ScheduleSettingsPane scheduleSettingsPane;

    /**
     * The private constructor forces creation through here. After building, stylesheets and style
     * classes are cleared, so root-pane-cpossp is the node's only style class.
     */
    public static CenterPaneOfScheduleSettingsPane createInstance(
            DefaultStatePane2024 defaultStatePane, ScheduleSettingsPane scheduleSettingsPane) throws Throwable {

        ThreadType.checkNoVisualThread();
        CenterPaneOfScheduleSettingsPane centerPaneToEnterKey = new CenterPaneOfScheduleSettingsPane(defaultStatePane, scheduleSettingsPane);

        //applying css
        centerPaneToEnterKey.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/centerPaneOfScheduleSettingsPane.css");
        centerPaneToEnterKey.getStyleClass().clear();
        centerPaneToEnterKey.getStyleClass().add("root-pane-cpossp");

        return centerPaneToEnterKey;
    }

    private CenterPaneOfScheduleSettingsPane(DefaultStatePane2024 defaultStatePane, ScheduleSettingsPane scheduleSettingsPane) throws Throwable {
        init(defaultStatePane, scheduleSettingsPane);
    }

    /**
     * Both references are stored before the row is built, because createHBoxCont1FtChilds reads
     * scheduleSettingsPane to create the child panes. Built in the other order, the children would
     * receive null.
     */
    protected void init(DefaultStatePane2024 defaultStatePaneWrapper, ScheduleSettingsPane scheduleSettingsPane) throws Throwable
    {
        ThreadType.checkNoVisualThread();
        this.defaultStatePane = defaultStatePaneWrapper;
        this.scheduleSettingsPane = scheduleSettingsPane;

        createSettingsForMe();

        hBoxCont = createHBoxCont1FtChilds();

        this.getChildren().add(hBoxCont);
        // Zero anchors on every side stretch the row to this pane's full size.
        getJavaFxUtilsIV().setAnchors(this, hBoxCont,
                HBOX_CONT1_ANCHOR, HBOX_CONT1_ANCHOR, HBOX_CONT1_ANCHOR, HBOX_CONT1_ANCHOR);
    }

    protected HBox createHBoxCont1FtChilds() throws Throwable
    {
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-cpossp");

        Pane paneLoc = createEmptyPane(26);
        hBox.getChildren().add(paneLoc);

        // The left pane gets a min width of 600 and Priority.ALWAYS, so it takes any extra
        // horizontal space the HBox has left over.
        leftPane = LeftOfCenterSchedulePane.createInstance(scheduleSettingsPane);
        leftPane.setMinWidth(600);
        hBox.getChildren().add(leftPane);
        HBox.setHgrow(leftPane, Priority.ALWAYS);

        paneLoc = createEmptyPane(26);
        hBox.getChildren().add(paneLoc);

        paneLoc = getJavaFxUtilsIV().overrideStyle(new Pane(), "vert-white-line-divider-cpossp");
        hBox.getChildren().add(paneLoc);

        // The right pane starts at 400 wide and has no Hgrow, so it keeps its preferred width
        // unless repaintMe changes it. Its min width stays 400 throughout.
        rightPane = RightOfCenterSchedulePane.createInstance(scheduleSettingsPane);
        rightPane.setMinWidth(400);
        rightPane.setPrefWidth(400);

        hBox.getChildren().add(rightPane);
        return hBox;
    }

    /**
     * Min, pref and max all get the same value, which fixes the spacer's width.
     */
    protected Pane createEmptyPane(double width) throws Throwable {
        Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-cpossp");
        pane.setMinWidth(width);
        pane.setPrefWidth(width);
        pane.setMaxWidth(width);
        return pane;
    }

    /**
     * Sets both preferred widths from the current layout width, then asks each child to repaint.
     * For a width of 1200, left gets 600 - 26 - 26 = 548 and right gets 600. Because the left
     * pane's min width is 600, the HBox still lays it out at no less than 600 despite the 548
     * preference.
     */
    public void repaintMe() throws Throwable
    {
        ThreadType.checkNoVisualThread();

        double layoutBoundWidth = this.getLayoutBounds().getWidth();

        if (leftPane != null) {
            //subtracting 2 paddings
            double forLeftPane = layoutBoundWidth * 0.5 - 26 - 26;
            leftPane.setPrefWidth(forLeftPane);
        }

        if (rightPane != null)
            rightPane.setPrefWidth(layoutBoundWidth * 0.5);

        if (leftPane != null)
            leftPane.repaintMe();

        if (rightPane != null)
            rightPane.repaintMe();
    }


    /**
     * Only the left pane is told to resize here, and no widths are recomputed, unlike in
     * repaintMe.
     */
    public void startResize() throws Throwable
    {
        ThreadType.checkNoVisualThread();

        if (leftPane != null)
            leftPane.startResize();
    }

    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    protected VisualUpdaterProvider getVisualUpdaterProvider() {
        return Provider.getAppWrapper().getVisualUpdaterProvider();
    }

    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV()
    {
        return JavaFxUtilsIVWrapper.getInstance();
    }
    protected static ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }
    protected IAppLogger getAppLogger() {return Provider.getAppLogger();}

    public void updatePlaylistsInBackThread(List<PlaylistInScheduleEdit> playlistsToShow) throws Throwable {

        ThreadType.checkNoVisualThread();

        if (rightPane != null)
            rightPane.updatePlaylistsInBackThread(playlistsToShow);
    }

    public void updateScheduleInBackThread() throws Throwable {
        ThreadType.checkNoVisualThread();

        if (leftPane != null)
            leftPane.updateScheduleWithHBoxesGenerateInBackThread();
    }

    public void updateScheduleHoursInBackThread() throws Throwable {
        ThreadType.checkNoVisualThread();
        if (leftPane != null)
            leftPane.updateScheduleHoursWithHBoxesGenerateInBackThread();
    }

    /**
     * The schedule id and cover bytes are passed to the left pane unchanged.
     */
    public void updateScheduleCoversInBackThread(String scheduleId, byte[] imageAsBytesToUpdateCover) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (leftPane != null)
            leftPane.updateScheduleCoversInBackThread(scheduleId, imageAsBytesToUpdateCover);
    }

    public void updateRightPaneCoversInBackThread(String playlistId, byte[] imageAsBytesToUpdateCover) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (rightPane != null)
            rightPane.updateRightPaneCoversInBackThread(playlistId, imageAsBytesToUpdateCover);
    }

    /**
     * Passing true selects the times-of-day view in the left pane; false selects the hours view.
     */
    public void changeSelectionForTimesOfDayAndHoursButtons(boolean isTimesOfDayShowingCurrent) throws Exception {

        ThreadType.checkNoVisualThread();

        if (leftPane != null)
        {
            if (isTimesOfDayShowingCurrent)
                leftPane.changeSelectionToTimesOfDayPane();
            else
                leftPane.changeSelectionToHoursPane();
        }
    }

    public void selectWeekDaysCurrentDay() throws Throwable {
        ThreadType.checkNoVisualThread();
        if (leftPane != null)
            leftPane.selectWeekDaysCurrentDay();
    }

    public void updateCurrentPlaylistCount(String txtToUpdateCurrent) throws Throwable {
        ThreadType.checkNoVisualThread();
        if (leftPane != null)
            leftPane.updateCurrentPlaylistCount(txtToUpdateCurrent);
    }

    public void updateMaxPlaylistCount(String txtToUpdateCurrent) throws Throwable {
        ThreadType.checkNoVisualThread();
        if (leftPane != null)
            leftPane.updateMaxPlaylistCount(txtToUpdateCurrent);
    }

    public void updateWeekDaysCircleStyle() throws Throwable {
        ThreadType.checkNoVisualThread();
        if (leftPane != null)
            leftPane.updateWeekDaysCircleStyle();
    }

    /**
     * This overload forwards the index exactly as given; the left pane decides which values it
     * accepts.
     */
    public void updateWeekDaysCircleStyle(int index) throws Throwable {
        ThreadType.checkNoVisualThread();
        if (leftPane != null)
            leftPane.updateWeekDaysCircleStyle(index);
    }

    /**
     * Children are disposed first, then both stored references are cleared. Any Throwable is
     * logged under TAG with an empty message and not rethrown, so a throw from the left pane's
     * disposal skips the right pane's disposal and the clearing.
     */
    @Override
    public void disposeMeInBackThreadAsSafe() {
        try {
            if (leftPane != null)
                leftPane.disposeMeInBackThreadAsSafe();

            if (rightPane != null)
                rightPane.disposeMeInBackThreadAsSafe();

            defaultStatePane = null;
            scheduleSettingsPane = null;
        }
        catch (Throwable throwable) {
            getAppLogger().logError(TAG, "",  throwable);
        }
    }
}
