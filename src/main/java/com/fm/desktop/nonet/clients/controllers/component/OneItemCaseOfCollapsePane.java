/*
 * Builds one row for a collapsible list: an icon pane styled by the item's type, a fixed 8-pixel
 * gap and a text label that takes the remaining width, all inside a horizontal box that fills this
 * pane. createInstance runs the private constructor, whose init builds the row from the type and
 * text stored just before it. It then clears the pane's stylesheets, registers the shared
 * stylesheet through loadMyStyle and adds the root style class. The type and text fields must be
 * set before init runs, because createIconPane and the label read them.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.nonet.clients.core.enums.OneItemCaseOfCollapsePaneType;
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

public class OneItemCaseOfCollapsePane extends AnchorPane {
    private static final String TAG = OneItemCaseOfCollapsePane.class.getName();

    private static final double VBOX_CONT_ANCHOR = 0;

    private static final double EMPTY_SPACE_BETWEEN_ICON_AND_TEXT_WIDTH = 8;

    /**
     * Icon width 20 and height 15, applied as min, preferred and max so the icon never resizes.
     */
    public static final PointFM ICON_DEFAULT_SIZE = new PointFM(20, 15);

    private HBox hBoxOuter = null;

    private OneItemCaseOfCollapsePaneType oneTrackMoverItemPaneType;
    private String text;

    public static OneItemCaseOfCollapsePane createInstance(OneItemCaseOfCollapsePaneType oneTrackMoverItemPaneType,
                                                           String text) throws Throwable {
        ThreadType.checkNoVisualThread();

        OneItemCaseOfCollapsePane oneTrackMoverItemPane =
                new OneItemCaseOfCollapsePane(oneTrackMoverItemPaneType, text);
        oneTrackMoverItemPane.getStylesheets().clear();
        loadMyStyle();
        oneTrackMoverItemPane.getStyleClass().add("root-one-item-case-ocp");

        return oneTrackMoverItemPane;
    }

    private OneItemCaseOfCollapsePane(OneItemCaseOfCollapsePaneType oneTrackMoverItemPaneType,
                                      String text) throws Throwable {
        // Assigned before init because the row builders read both fields. A null type fails with a
        // NullPointerException in createIconPane.
        this.oneTrackMoverItemPaneType = oneTrackMoverItemPaneType;
        this.text = text;
        init();
    }

    protected void init() throws Throwable {
        ThreadType.checkNoVisualThread();

        createSettingsForMe();

        hBoxOuter = createHBoxWithIconAndLabel();
        getChildren().add(hBoxOuter);
        // Zero on all four anchors lets the row follow the pane's bounds.
        getJavaFxUtilsIV().setAnchors(this, hBoxOuter, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);
    }

    /**
     * Public and static, so callers can register the stylesheet before any instance exists.
     */
    public static void loadMyStyle() {
        StyleController.getInstance().addNewStyleClass("/app/styles/oneItemCaseOfCollapsePane.css");
    }

    public AnchorPane createIconPane() throws Throwable {
        ThreadType.checkNoVisualThread();

        AnchorPane iconPane = new AnchorPane();
        // Clearing the default classes leaves the type's class as the icon's only style, so that
        // class supplies the icon's look.
        iconPane.getStyleClass().clear();
        iconPane.getStyleClass().add(oneTrackMoverItemPaneType.getStyleClass());
        getJavaFxUtilsIV().applySizeForMinPrefMax(iconPane, ICON_DEFAULT_SIZE.getX(), ICON_DEFAULT_SIZE.getY());

        return iconPane;
    }

    protected HBox createHBoxWithIconAndLabel() throws Throwable {
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-one-item-ocp");

        AnchorPane iconPane = createIconPane();
        hBox.getChildren().add(iconPane);

        // Spacer 8 wide and 1 high, fixed on all size bounds, separating icon and text.
        hBox.getChildren().add(createEmptySpaceColumnsPane(EMPTY_SPACE_BETWEEN_ICON_AND_TEXT_WIDTH, 1));

        Label label = getJavaFxUtilsIV().overrideStyle(new Label(text), "label-one-item-ocp");
        // ALWAYS gives the label all extra row width, so the icon and the gap keep their fixed
        // widths.
        HBox.setHgrow(label, Priority.ALWAYS);
        hBox.getChildren().add(label);

        return hBox;
    }

    protected Pane createEmptySpaceColumnsPane(double width, double height) throws Throwable {
        Pane emptySpace = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-one-item-ocp");
        getJavaFxUtilsIV().applySizeForMinPrefMax(emptySpace, width, height);
        return emptySpace;
    }

    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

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
