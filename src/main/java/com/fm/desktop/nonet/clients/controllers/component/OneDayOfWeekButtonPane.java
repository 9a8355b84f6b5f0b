/*
 * Builds a fixed-size day-of-week button: a 40 by 60 pane holding a vertical stack of spacer, text
 * label, spacer, small dot and spacer. Instances come only from createInstance, which lets the
 * private constructor's init build the stack and only then applies the style classes for the
 * current selection, so the label field exists before any restyling. setSelected stores the flag
 * and swaps the root and label style classes between selected and unselected names. The dot has
 * its own empty and non-empty classes, picked by applyNewStyleForCircle. Style failures are logged
 * through the app logger rather than thrown.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Circle;

public class OneDayOfWeekButtonPane extends AnchorPane {
    private static final String TAG = OneDayOfWeekButtonPane.class.getName();

    /**
     * Width 40 and height 60, used as both the minimum and the preferred size in
     * createSettingsForMe.
     */
    private static final PointFM MY_CONST_SIZE = new PointFM(40, 60);

    private static final double VBOX_CONT_ANCHOR = 0;
    /**
     * The three 10-pixel spacers plus the 6-pixel dot (radius 3) take 36 of the 60-pixel height,
     * leaving the rest for the label.
     */
    private static final double TOP_EMPTY_PANE_HEIGHT = 10;
    private static final double EMPTY_PANE_HEIGHT_BEFORE_CIRCLE_HEIGHT = 10;
    private static final double EMPTY_PANE_HEIGHT_AFTER_CIRCLE_HEIGHT = 10;

    private static final double CIRCLE_RADIUS = 3;

    private static final String ROOT_PANE_UNSELECTED_STYLE = "root-pane-unselected-odowbp";
    private static final String ROOT_PANE_SELECTED_STYLE = "root-pane-selected-odowbp";
    private static final String LABEL_UNSELECTED_STYLE = "label-unselected-odowbp";
    private static final String LABEL_SELECTED_STYLE = "label-selected-odowbp";
    private static final String CIRCLE_EMPTY_STYLE = "circle-empty-odowbp";
    private static final String CIRCLE_NOT_EMPTY_STYLE = "circle-not-empty-odowbp";

    private VBox vBoxCont;

    private Label label;

    private Circle circle;

    /**
     * Starts false, so createInstance applies the unselected classes first.
     */
    private boolean selected = false;

    /**
     * Styles are applied after construction because applyNewStyleBySelectedAsSafe restyles the
     * label that init creates. The pane's own stylesheet list is cleared and the shared stylesheet
     * path is registered with StyleController instead.
     */
    public static OneDayOfWeekButtonPane createInstance(String labelText) throws Throwable {
        ThreadType.checkNoVisualThread();

        OneDayOfWeekButtonPane sameWidthButtonsPane = new OneDayOfWeekButtonPane(labelText);
        sameWidthButtonsPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/oneDayOfWeekButtonPane.css");

        sameWidthButtonsPane.applyNewStyleBySelectedAsSafe();

        return sameWidthButtonsPane;
    }

    private OneDayOfWeekButtonPane(String labelText) throws Throwable {
        init(labelText);
    }

    protected void init(String labelText) throws Throwable {
        ThreadType.checkNoVisualThread();

        createSettingsForMe();

        vBoxCont = createVBoxContFtChilds(labelText);
        getChildren().add(vBoxCont);
        // Passing 0 for all four anchors makes the stack follow the pane's bounds.
        getJavaFxUtilsIV().setAnchors(this, vBoxCont, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);
    }

    protected VBox createVBoxContFtChilds(String labelText) throws Throwable {
        ThreadType.checkNoVisualThread();

        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-odowbp");

        vBox.getChildren().add(createEmptyPane(TOP_EMPTY_PANE_HEIGHT));

        // Kept in a field so the selection styling can restyle it later.
        label = createLabel(labelText);
        vBox.getChildren().add(label);

        vBox.getChildren().add(createEmptyPane(EMPTY_PANE_HEIGHT_BEFORE_CIRCLE_HEIGHT));

        // The dot starts in the empty style and is mouse transparent like the label, so clicks on
        // it land on the pane beneath.
        circle = getJavaFxUtilsIV().overrideStyle(new Circle(CIRCLE_RADIUS), CIRCLE_EMPTY_STYLE);
        circle.setMouseTransparent(true);
        vBox.getChildren().add(circle);

        vBox.getChildren().add(createEmptyPane(EMPTY_PANE_HEIGHT_AFTER_CIRCLE_HEIGHT));

        return vBox;
    }

    protected Label createLabel(String labelText) throws Throwable {
        Label labelLoc = getJavaFxUtilsIV().overrideStyle(new Label(labelText), LABEL_UNSELECTED_STYLE);
        // Mouse transparency lets clicks on the text reach the button pane instead of stopping at
        // the label.
        labelLoc.setMouseTransparent(true);

        return labelLoc;
    }

    protected Pane createEmptyPane(double height) throws Throwable {
        // Spacer one pixel wide; only its height counts in the vertical stack.
        Pane pane = getJavaFxUtilsIV().createEmptyPane(1, height, "empty-pane-odowbp");
        return pane;
    }

    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Restyles at once; the helper catches and logs every error, so this setter does not throw.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;

        applyNewStyleBySelectedAsSafe();
    }

    /**
     * Picks a pair of classes from the flag and passes each to overrideStyle. For example, true
     * gives root-pane-selected-odowbp for the pane and label-selected-odowbp for the label. Any
     * Throwable is caught and logged with the class name as tag.
     */
    protected void applyNewStyleBySelectedAsSafe() {
        try {
            String newStyleForRootPane = ROOT_PANE_UNSELECTED_STYLE;
            String newStyleForLabel = LABEL_UNSELECTED_STYLE;
            if (selected) {
                newStyleForRootPane = ROOT_PANE_SELECTED_STYLE;
                newStyleForLabel = LABEL_SELECTED_STYLE;
            }
            getJavaFxUtilsIV().overrideStyle(this, newStyleForRootPane);
            getJavaFxUtilsIV().overrideStyle(label, newStyleForLabel);
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * An argument of true selects circle-empty-odowbp and false selects circle-not-empty-odowbp.
     * Errors are logged, not rethrown.
     */
    protected void applyNewStyleForCircle(boolean empty) {
        try {
            String newStyleForCircle = CIRCLE_NOT_EMPTY_STYLE;
            if (empty) {
                newStyleForCircle = CIRCLE_EMPTY_STYLE;
            }
            getJavaFxUtilsIV().overrideStyle(circle, newStyleForCircle);
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);

        // Min and preferred size are both set, so layout does not shrink the button below 40 by
        // 60; no maximum is set.
        setMinSize(MY_CONST_SIZE.getX(), MY_CONST_SIZE.getY());
        setPrefSize(MY_CONST_SIZE.getX(), MY_CONST_SIZE.getY());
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
}
