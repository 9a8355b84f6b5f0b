/*
 * Builds one row of the schedule copy dropdown. The row is an HBox anchored to every edge of this
 * pane, holding a 24x24 styled icon pane that acts as a checkbox, an 8-pixel spacer and a label
 * that takes the remaining width. A row created as disabled gets the selected-disabled icon and
 * disabled styles and no click handler, so its selected flag stays false. On an enabled row each
 * click posts an event to the visual updater; that event calls updateCheckbox, which swaps the
 * icon style to the opposite state and then flips the selected flag. createInstance, init and
 * createIconPane all call ThreadType.checkNoVisualThread, so construction has to happen off the
 * visual thread.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;

/**
 * Юзается в графическом ScheduleCopyDropdownPane. Содержит в себе гор-ный СПИСОК с иконкой и названием.
 */
public class ScheduleCopyDropdownItemPane extends AnchorPane {
    private static final String TAG = ScheduleCopyDropdownItemPane.class.getName();


    private static final double VBOX_CONT_ANCHOR = 0.0;

    private static final double EMPTY_SPACE_BETWEEN_CHECKBOX_AND_TEXT_WIDTH = 8.0;

    private static final String STYLE_SELECTED = "checkbox-selected-schedule-copy-dropdown-item-pane";
    private static final String STYLE_SELECTED_DISABLED = "checkbox-selected-disabled-schedule-copy-dropdown-item-pane";
    private static final String STYLE_EMPTY = "checkbox-empty-schedule-copy-dropdown-item-pane";

    /**
     * Width and height of the checkbox icon, applied as min, pref and max so the icon keeps a
     * fixed size in the row.
     */
    private static final PointFM ICON_DEFAULT_SIZE = new PointFM(24.0,
            24.0);


    private HBox hBoxOuter = null;

    /**
     * Kept so that updateCheckbox restyles the same icon pane the row displays.
     */
    private AnchorPane iconPane;

    private String text;



    /**
     * Flipped after every style swap in applyNewStyle; the dropdown's apply button reads it to
     * build the copy-days list.
     */
    private boolean selected = false;

    private boolean disabled = false;



    /**
     * Clears any stylesheets on the new node, registers the shared CSS file with StyleController,
     * then adds the root style class chosen by disabled, the -disabled variant when it is true.
     */
    public static ScheduleCopyDropdownItemPane createInstance(String text,
            boolean disabled)
            throws Throwable {
        ThreadType.checkNoVisualThread();
        ScheduleCopyDropdownItemPane scheduleCopyDropdownItemPane = new ScheduleCopyDropdownItemPane(
                text,
                disabled);
        scheduleCopyDropdownItemPane.getStylesheets().clear();
        loadMyStyle();
        if(disabled) {
            scheduleCopyDropdownItemPane.getStyleClass().add
                    ("root-schedule-copy-dropdown-item-pane-disabled");
        } else {
            scheduleCopyDropdownItemPane.getStyleClass().add
                    ("root-schedule-copy-dropdown-item-pane");
        }
        return scheduleCopyDropdownItemPane;
    }



    public static void loadMyStyle() {
        StyleController.getInstance().addNewStyleClass("/app/styles/scheduleCopyDropdownItemPane.css");
    }



    private ScheduleCopyDropdownItemPane(String text,
            boolean disabled) throws Throwable {
        init(text,
                disabled);
    }



    protected void init(String text,
            boolean disabled) throws Throwable {
        ThreadType.checkNoVisualThread();
        createSettingsForMe();

        // text and disabled must be set before the row is built, because
        // createHBoxWithIconAndLabel reads both for the label text and the icon and label styles.
        this.text = text;
        this.disabled = disabled;

        hBoxOuter = createHBoxWithIconAndLabel();
        getChildren().add(hBoxOuter);
        // Zero anchors on all four sides make the inner row stretch to this pane's full size.
        getJavaFxUtilsIV().setAnchors(this,
                hBoxOuter,
                VBOX_CONT_ANCHOR,
                VBOX_CONT_ANCHOR,
                VBOX_CONT_ANCHOR,
                VBOX_CONT_ANCHOR);
        // Disabled rows get no handler, so clicks never change their style or selected flag.
        if(!disabled) {
            this.addEventHandler(MouseEvent.MOUSE_CLICKED,
                    event -> execRunable(createCheckboxClickProcAsSafe()));
        }
    }



    /**
     * Posts a checkbox update to the visual updater. */
    protected Runnable createCheckboxClickProcAsSafe() {
        // A new runnable is built on every click; it wraps updateCheckbox in RunnableAsSafe with
        // the app logger and queues it as a VisualUpdaterEvent instead of running it directly.
        Runnable runnableResult = new Runnable() {
            @Override
            public void run() {
                RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(),
                        () -> {
                            updateCheckbox();
                        });
                VisualUpdaterEvent event = new VisualUpdaterEvent(
                        VisualUpdaterEventType.playlistInSchedulePane_createCheckboxClickProcAsSafe,
                        runnableAsSafe);
                /* ------- */
                getVisualUpdaterProvider().addEvent(event);
            }
        };
        return runnableResult;
    }



    /**
     * Built (packed) as AnchorPane */
    public AnchorPane createIconPane() throws Throwable {
        ThreadType.checkNoVisualThread();

        // The starting style is selected-disabled for disabled rows and empty otherwise, which
        // matches the initial selected value false on enabled rows.
        AnchorPane iconPane = getJavaFxUtilsIV().overrideStyle(new AnchorPane(),
                disabled ? STYLE_SELECTED_DISABLED : STYLE_EMPTY);
        getJavaFxUtilsIV().applySizeForMinPrefMax(iconPane,
                ICON_DEFAULT_SIZE.getX(),
                ICON_DEFAULT_SIZE.getY());
        return iconPane;
    }



    protected HBox createHBoxWithIconAndLabel() throws Throwable {
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(),
                "hbox-cont-schedule-copy-dropdown-item-pane");
        /* ------- */
        iconPane = createIconPane();
        // The icon pane comes first, then the 8x1 spacer, then the label that grows to fill the
        // rest.
        hBox.getChildren().add(iconPane);

        hBox.getChildren().add(createEmptySpaceColumnsPane(EMPTY_SPACE_BETWEEN_CHECKBOX_AND_TEXT_WIDTH,
                1.0));

        /* ------- */
        String style;
        if(disabled) {
            style = "label-schedule-copy-dropdown-item-pane-disabled";
        } else {
            style = "label-schedule-copy-dropdown-item-pane";
        }
        Label label = getJavaFxUtilsIV().overrideStyle(new Label(text),
                style);
        /* ------- */
        HBox.setHgrow(label,
                Priority.ALWAYS);

        hBox.getChildren().add(label);

        /* ------- */
        return hBox;
    }



    /**
     * Runs the given runnable on the calling thread; a null argument is ignored.
     */
    protected void execRunable(Runnable runnableAsSafe) {
        if(runnableAsSafe != null) {
            runnableAsSafe.run();
        }
    }



    /**
     * A call made while iconPane is still null has no effect.
     */
    public void updateCheckbox() {
        if(iconPane != null) {
            applyNewStyle(iconPane);
        }
    }



    /**
     * iconPane -> pane
     *
     * PublishInMainThreadAsSafeWithWaiting */
    public void applyNewStyle(Pane pane) {
        // The style is chosen before the flag flips. With selected false, getChangedStyle gives
        // STYLE_SELECTED and selected then becomes true; the next click applies STYLE_EMPTY and
        // sets it false. Swapping these two steps would leave the icon showing the wrong state.
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(()
                -> {
            getJavaFxUtilsIV().overrideStyle(pane,
                    getChangedStyle());

            /* Toggle the selection state */
            setSelected(!isSelected());
        });
    }



    /**
     * Returns the style for the state the row is about to enter, not for its current state.
     */
    public String getChangedStyle() {
        return isSelected() ? STYLE_EMPTY : STYLE_SELECTED;
    }



    /**
     * Spacer with a fixed min, pref and max size, used here as an 8 by 1 gap between the icon and
     * the label.
     */
    protected Pane createEmptySpaceColumnsPane(double width,
            double height) throws Throwable {
        Pane emptySpace = getJavaFxUtilsIV().overrideStyle(new Pane(),
                "empty-pane-schedule-copy-dropdown-item-pane");
        getJavaFxUtilsIV().applySizeForMinPrefMax(emptySpace,
                width,
                height);
        return emptySpace;
    }



    public boolean isSelected() {
        return selected;
    }



    public void setSelected(boolean selected) {
        this.selected = selected;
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
