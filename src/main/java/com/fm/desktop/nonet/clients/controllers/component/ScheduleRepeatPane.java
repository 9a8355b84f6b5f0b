/*
 * Builds a one-row "repeat schedule" control: a 20×20 icon pane, an 8×1 spacer and a localized
 * label, packed into an HBox that is anchored to fill this AnchorPane. createInstance is the only
 * way to build it, since the constructor is private. It runs init, which creates the row, then
 * clears the node's own stylesheets, registers the shared scheduleRepeatPane.css through
 * StyleController and adds the root style class. Appearance comes from that stylesheet via the
 * style classes set in the create methods. repaintMe does nothing beyond its thread guard.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.Locale.Localization;
import com.fm.lib.app.Provider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

public class ScheduleRepeatPane extends AnchorPane
{
    private static final String TAG = ScheduleRepeatPane.class.getName();

    private static final double PERIOD_PANE_ANCHOR = 0;

    private static final double EMPTY_PANE_BETWEEN_COPY_ICON_AND_COPY_TEXT_WIDTH = 8;

    private static final double EMPTY_PANE_ONE_PIXEL = 1;

    private static final PointFM COPY_PANE_SIZE = new PointFM(20.0d, 20.0d);



    /* Common Methods Region */

    public static ScheduleRepeatPane createInstance() throws Throwable
    {
        // Same ThreadType.checkNoVisualThread guard that init and the create methods call, so
        // building runs under one threading rule throughout.
        ThreadType.checkNoVisualThread();

        ScheduleRepeatPane scheduleRepeatPane = new ScheduleRepeatPane();
        // Clearing the node-level stylesheets leaves only what StyleController registers, so the
        // style classes added below are resolved from scheduleRepeatPane.css.
        scheduleRepeatPane.getStylesheets().clear();
        loadMyStyle();
        scheduleRepeatPane.getStyleClass().add("root-pane-schedule-repeat-pane");

        return scheduleRepeatPane;
    }

    private ScheduleRepeatPane() throws Throwable
    {
        init();
    }

    protected void init() throws Throwable
    {
        ThreadType.checkNoVisualThread();

        createSettingsForMe();

        scheduleRepeatPane = createScheduleRepeatPane();
        getChildren().add(scheduleRepeatPane);
        // All four anchors are 0, so the HBox is stretched to the full bounds of this pane on
        // every layout pass.
        getJavaFxUtilsIV().setAnchors(this, scheduleRepeatPane, PERIOD_PANE_ANCHOR, PERIOD_PANE_ANCHOR, PERIOD_PANE_ANCHOR, PERIOD_PANE_ANCHOR);
    }

    /* Common Methods Region End */




    /* Style Region */

    public static void loadMyStyle()
    {
        // Static so a parent can register the stylesheet before any instance exists;
        // ScheduleSettingsPane.loadChildStyles calls it this way. createInstance calls it again
        // for each new instance.
        StyleController.getInstance().addNewStyleClass("/app/styles/scheduleRepeatPane.css");
    }

    /* Style Region End */




    private HBox scheduleRepeatPane;

    /**
     * Holds the icon pane; its look comes only from the "copy-pane-schedule-repeat-pane" style
     * class.
     */
    private Pane copyPane;

    /**
     * Holds the text label, created once with the localized schedule_repeat string.
     */
    private Label copyLabel;

    protected HBox createScheduleRepeatPane() throws Throwable
    {
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-pane-schedule-repeat-pane");

        copyPane = createCopyPane();
        hBox.getChildren().add(copyPane);

        // An 8-wide, 1-high pane whose min, pref and max sizes are all fixed, giving an exact 8px
        // gap between icon and text that HBox cannot grow or shrink.
        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_BETWEEN_COPY_ICON_AND_COPY_TEXT_WIDTH, EMPTY_PANE_ONE_PIXEL));

        copyLabel = createCopyLabel();
        hBox.getChildren().add(copyLabel);

        return hBox;
    }

    protected Label createCopyLabel() throws Throwable
    {
        ThreadType.checkNoVisualThread();

        Label label = getJavaFxUtilsIV().overrideStyle(new Label(Localization.getString(StringKeyFm.schedule_repeat)), "copy-label-schedule-repeat-pane");

        return label;
    }

    protected Pane createCopyPane() throws Throwable
    {
        ThreadType.checkNoVisualThread();

        Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(), "copy-pane-schedule-repeat-pane");
        // Min, pref and max are all set to 20×20, so the icon keeps its size whatever width the
        // row gets.
        getJavaFxUtilsIV().applySizeForMinPrefMax(pane, COPY_PANE_SIZE);
        // Mouse-transparent, so clicks on the icon go to the nodes beneath it rather than being
        // consumed by this decorative pane.
        pane.setMouseTransparent(true);

        return pane;
    }

    protected Pane createEmptyPane(double width, double height) throws Throwable
    {
        Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-schedule-repeat-pane");
        getJavaFxUtilsIV().applySizeForMinPrefMax(pane, width, height);

        return pane;
    }

    /**
     * Holds only the thread guard; calling it changes nothing on screen.
     */
    public void repaintMe() throws Throwable
    {
        ThreadType.checkNoVisualThread();


    }



    protected void createSettingsForMe()
    {
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    protected ObjectMapper getJacksonMapper()
    {
        return Provider.getAppWrapper().getJacksonMapper();
    }


    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV()
    {
        return JavaFxUtilsIVWrapper.getInstance();
    }

    protected static ThreadUtils getThreadUtils()
    {
        return com.fm.libcore4all.utils.ThreadUtils.getInstance();
    }

    protected static IAppLogger getAppLogger()
    {
        return Provider.getAppLogger();
    }

    protected static ConvertUtils getConvertUtils()
    {
        return ConvertUtils.getInstance();
    }

}
