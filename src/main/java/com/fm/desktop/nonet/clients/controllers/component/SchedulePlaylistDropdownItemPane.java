/*
 * Builds one non-interactive row for the schedule playlist dropdown, with no event handlers. The
 * row is an HBox anchored to every edge of this pane, holding a 20x20 icon pane, an 8-pixel spacer
 * and a label that fills the rest of the width. The icon takes the style class supplied by its
 * SchedulePlaylistDropdownItemPaneType. createInstance constructs the row, clears its stylesheets,
 * registers the shared CSS file with StyleController and adds the root style class. Construction
 * has to run off the visual thread.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.nonet.clients.core.enums.SchedulePlaylistDropdownItemPaneType;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;

public class SchedulePlaylistDropdownItemPane extends AnchorPane {
    private static final String TAG = SchedulePlaylistDropdownItemPane.class.getName();


    private static final double VBOX_CONT_ANCHOR = 0.0;

    private static final double EMPTY_SPACE_BETWEEN_ICON_AND_TEXT_WIDTH = 8.0;

    /**
     * Public icon size, applied as min, pref and max so the icon stays exactly 20 by 20.
     */
    public static final PointFM ICON_DEFAULT_SIZE = new PointFM(20.0,
            20.0);


    private HBox hBoxOuter = null;

    private SchedulePlaylistDropdownItemPaneType schedulePlaylistDropdownItemPaneType;
    private String text;



    public static SchedulePlaylistDropdownItemPane createInstance(
            SchedulePlaylistDropdownItemPaneType schedulePlaylistDropdownItemPaneType,
            String text) throws Throwable {
        ThreadType.checkNoVisualThread();
        SchedulePlaylistDropdownItemPane schedulePlaylistDropdownItemPane = new SchedulePlaylistDropdownItemPane(
                schedulePlaylistDropdownItemPaneType,
                text);
        schedulePlaylistDropdownItemPane.getStylesheets().clear();
        loadMyStyle();
        schedulePlaylistDropdownItemPane.getStyleClass().add("root-schedule-playlist-dropdown-item-pane");
        return schedulePlaylistDropdownItemPane;
    }



    public static void loadMyStyle() {
        StyleController.getInstance().addNewStyleClass("/app/styles/schedulePlaylistDropdownItemPane.css");
    }



    private SchedulePlaylistDropdownItemPane(SchedulePlaylistDropdownItemPaneType schedulePlaylistDropdownItemPaneType,
            String text) throws Throwable {
        // Both fields are assigned before init because createIconPane reads the type and the label
        // reads the text. A null type makes createIconPane throw a NullPointerException when it
        // asks for the style class.
        this.schedulePlaylistDropdownItemPaneType = schedulePlaylistDropdownItemPaneType;
        this.text = text;
        init();
    }



    protected void init() throws Throwable {
        ThreadType.checkNoVisualThread();
        createSettingsForMe();

        hBoxOuter = createHBoxWithIconAndLabel();
        getChildren().add(hBoxOuter);
        // Zero anchors on all sides make the row fill this pane.
        getJavaFxUtilsIV().setAnchors(this,
                hBoxOuter,
                VBOX_CONT_ANCHOR,
                VBOX_CONT_ANCHOR,
                VBOX_CONT_ANCHOR,
                VBOX_CONT_ANCHOR);
    }



    /**
     * Built (packed) as AnchorPane */
    public AnchorPane createIconPane() throws Throwable {
        ThreadType.checkNoVisualThread();

        // The icon's look comes entirely from the type's style class, so each type shows a
        // different icon through CSS.
        AnchorPane iconPane = getJavaFxUtilsIV().overrideStyle(new AnchorPane(),
                schedulePlaylistDropdownItemPaneType.getStyleClass());
        getJavaFxUtilsIV().applySizeForMinPrefMax(iconPane,
                ICON_DEFAULT_SIZE.getX(),
                ICON_DEFAULT_SIZE.getY());
        return iconPane;
    }



    protected HBox createHBoxWithIconAndLabel() throws Throwable {
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(),
                "hbox-cont-schedule-playlist-dropdown-item-pane");
        /* ------- */
        AnchorPane iconPane = createIconPane();
        hBox.getChildren().add(iconPane);

        // Fixed 8 by 1 gap between the icon and the label.
        hBox.getChildren().add(createEmptySpaceColumnsPane(EMPTY_SPACE_BETWEEN_ICON_AND_TEXT_WIDTH,
                1.0));

        /* ------- */
        Label label = getJavaFxUtilsIV().overrideStyle(new Label(text),
                "label-schedule-playlist-dropdown-item-pane");
        /* ------- */
        HBox.setHgrow(label,
                Priority.ALWAYS);

        // The label is added last and set to always grow, so it takes all width left over after
        // the fixed icon and spacer.
        hBox.getChildren().add(label);

        /* ------- */
        return hBox;
    }



    protected Pane createEmptySpaceColumnsPane(double width,
            double height) throws Throwable {
        Pane emptySpace = getJavaFxUtilsIV().overrideStyle(new Pane(),
                "empty-pane-schedule-playlist-dropdown-item-pane");
        getJavaFxUtilsIV().applySizeForMinPrefMax(emptySpace,
                width,
                height);
        return emptySpace;
    }



    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
    }



    /**
     * Looked up through Provider on each call rather than cached.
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



    protected IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }
}
