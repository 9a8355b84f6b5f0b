/*
 * Builds one menu row made of a square icon, a fixed gap and a text label that takes the remaining
 * width. createInstance calls the private constructor, which stores the item type and text and
 * then runs init. init applies speed settings to the pane, builds the row and anchors it to all
 * four edges, so the row fills the pane. The icon's look comes only from the CSS class that the
 * item type supplies. The shared stylesheet is registered through StyleController rather than on
 * each instance.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.nonet.clients.core.enums.OneTrackMoverItemPaneType2024;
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

public class OneTrackMoverItemPane2024 extends AnchorPane{
    private static final String TAG = OneTrackMoverItemPane2024.class.getName();

    private static final double VBOX_CONT_ANCHOR = 0.0;
    /**
     * Width of the spacer between icon and label; createHBoxWithIconAndLabel pairs it with a
     * height of 1, so the spacer adds width only.
     */
    private static final double EMPTY_SPACE_BETWEEN_ICON_AND_TEXT_WIDTH = 8.0;

    /**
     * Public so callers can read the icon size; it is used as min, pref and max, which fixes the
     * icon at 24 by 24.
     */
    public static final PointFM ICON_DEFAULT_SIZE = new PointFM(24.0,24.0);


    private HBox hBoxOuter = null;

    private OneTrackMoverItemPaneType2024 oneTrackMoverItemPaneType;

    private String text;

    /**
     * The constructor has already built the children, so this only finishes styling. It empties
     * this node's own stylesheet list, registers the shared CSS file through StyleController, then
     * tags the root with its style class.
     */
    public static OneTrackMoverItemPane2024 createInstance(OneTrackMoverItemPaneType2024 oneTrackMoverItemPaneType, String text) throws Throwable {
        ThreadType.checkNoVisualThread();
        OneTrackMoverItemPane2024 oneTrackMoverItemPane = new OneTrackMoverItemPane2024(oneTrackMoverItemPaneType, text);
        oneTrackMoverItemPane.getStylesheets().clear();
        loadMyStyle();
        oneTrackMoverItemPane.getStyleClass().add("root-one-track-mover-item-pane2024");
        return oneTrackMoverItemPane;
    }

    public static void loadMyStyle()
    {
        StyleController.getInstance().addNewStyleClass("/app/styles/oneTrackMoverItemPane2024.css");

    }

    /**
     * Both fields must be set before init, because init builds the icon and label from them.
     */
    private OneTrackMoverItemPane2024(OneTrackMoverItemPaneType2024 oneTrackMoverItemPaneType, String text) throws Throwable {
        this.oneTrackMoverItemPaneType = oneTrackMoverItemPaneType;
        this.text = text;
        init();
    }

    /**
     * Settings go first, then the row is built, added as a child and anchored, since setAnchors
     * applies to a node that is already a child.
     */
    protected void init() throws Throwable {
        ThreadType.checkNoVisualThread();
        createSettingsForMe();
        hBoxOuter = createHBoxWithIconAndLabel();
        getChildren().add(hBoxOuter);
        getJavaFxUtilsIV().setAnchors(this, hBoxOuter, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);

    }

    /**
     * The icon pane's style class list is emptied first, so only the type's class remains to style
     * it.
     */
    public AnchorPane createIconPane() throws Throwable {
        ThreadType.checkNoVisualThread();

        AnchorPane iconPane = new AnchorPane();
        iconPane.getStyleClass().clear();

        iconPane.getStyleClass().add(oneTrackMoverItemPaneType.getStyleClass());


        // With min, pref and max all equal, the HBox cannot stretch or shrink the icon.
        getJavaFxUtilsIV().applySizeForMinPrefMax(iconPane, ICON_DEFAULT_SIZE.getX(), ICON_DEFAULT_SIZE.getY());


        return iconPane;
    }


    /**
     * Children go left to right: icon, an 8 by 1 spacer, then the label.
     */
    protected HBox createHBoxWithIconAndLabel() throws Throwable {

        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-one-track-mover-item-pane2024");


        AnchorPane iconPane = createIconPane();
        hBox.getChildren().add(iconPane);


        hBox.getChildren().add(createEmptySpaceColumnsPane(EMPTY_SPACE_BETWEEN_ICON_AND_TEXT_WIDTH, 1));


        Label label = getJavaFxUtilsIV().overrideStyle(new Label(text), "label-one-track-mover-item-pane2024");
        // ALWAYS gives the label all extra width, so a wide row widens the label, not the icon or
        // the gap.
        HBox.setHgrow(label, Priority.ALWAYS);
        hBox.getChildren().add(label);



        return hBox;
    }

    /**
     * min, pref and max are all set to the given size, so the spacer stays fixed.
     */
    protected Pane createEmptySpaceColumnsPane(double width, double height) throws Throwable {
        Pane emptySpace = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-one-track-mover-item-pane2024");
        getJavaFxUtilsIV().applySizeForMinPrefMax(emptySpace, width, height);

        return emptySpace;
    }

    protected void createSettingsForMe()
    {
        getJavaFxUtilsIV().applyFastSpeed(this);
    }



    protected VisualUpdaterProvider getVisualUpdaterProvider()
    {
        return Provider.getAppWrapper().getVisualUpdaterProvider();
    }


    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV()
    {
        return JavaFxUtilsIVWrapper.getInstance();
    }


    protected static ThreadUtils getThreadUtils()
    {
        return ThreadUtils.getInstance();
    }

    protected IAppLogger getAppLogger()
    {
        return Provider.getAppLogger();
    }

}
