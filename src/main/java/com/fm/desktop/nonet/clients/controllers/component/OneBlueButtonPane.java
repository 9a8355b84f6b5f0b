/*
 * Builds a label-filled pane that switches between a selected and an unselected pair of style
 * classes, one pair for the pane and one for the label. Each instance gets an id made from the
 * class name plus the next value of a static sequence shared by all instances. setSelected stores
 * the flag and re-applies the matching pair at once, and style errors are logged rather than
 * thrown. Label text is read directly but written through a published, waiting block.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.libcore4all.core.CyclicLongSequence;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

public class OneBlueButtonPane extends AnchorPane {

    private final static String TAG = OneBlueButtonPane.class.getName();

    private static final double LABEL_ANCHOR = 0.0;

    private final static String UNSELECTED_STYLE = "root-pane-unselected-obbp";
    private final static String SELECTED_STYLE = "root-pane-selected-obbp";

    private final static String LABEL_SELECTED_STYLE = "label-selected-obbp";
    private final static String LABEL_UNSELECTED_STYLE = "label-unselected-obbp";


    private final static String ID_PREFIX = OneBlueButtonPane.class.getName() + "_";
    /**
     * Static, so every instance draws from one counter. createNextId increments before reading, so
     * each id uses the freshly advanced value.
     */
    private static CyclicLongSequence throughIdNum = new CyclicLongSequence();

    private Label label;

    private boolean selected = false;

    public static OneBlueButtonPane createInstance(String inLabelText) throws Throwable {
        ThreadType.checkNoVisualThread();
        OneBlueButtonPane obj = new OneBlueButtonPane(inLabelText);
        obj.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass( "/app/styles/oneBlueButtonPane.css");
        // Needed because construction does not apply any state style. With selected still false,
        // this gives the pane and label the unselected pair.
        obj.applyNewStyleBySelectedAsSafe();//selected = false, so unselected style will be applied...
        return obj;
    }

    private OneBlueButtonPane(String inLabelText) throws Throwable {
        init(inLabelText);
    }

    protected void init(String inLabelText) throws Throwable {
        ThreadType.checkNoVisualThread();
        createSettingsForMe();
        label = createLabel(inLabelText);
        getChildren().add(label);
        getJavaFxUtilsIV().setAnchors(this,label,LABEL_ANCHOR,LABEL_ANCHOR,LABEL_ANCHOR,LABEL_ANCHOR);
    }

    protected Label createLabel(String inLabelText) {
        Label lb = new Label(inLabelText);
        lb.setAlignment(Pos.CENTER);
        return lb;
    }

    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();

    }

    public boolean isSelected() {
        return this.selected;
    }

    /**
     * The style swap happens directly in the caller's thread, not through a published block like
     * setLabelText.
     */
    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
        applyNewStyleBySelectedAsSafe();
    }

    /**
     * Both style classes are chosen from the single selected flag, so pane and label always switch
     * together. Any Throwable is logged under TAG with an empty message and is not rethrown.
     */
    protected void applyNewStyleBySelectedAsSafe() {
        try {
            String newStyleForPane = UNSELECTED_STYLE;
            String newStyleForLabel = LABEL_UNSELECTED_STYLE;
            if (this.selected) {
                newStyleForPane = SELECTED_STYLE;
                newStyleForLabel = LABEL_SELECTED_STYLE;
            }
            getJavaFxUtilsIV().overrideStyle(this, newStyleForPane);
            getJavaFxUtilsIV().overrideStyle(this.label, newStyleForLabel);
        } catch (Throwable t) {
            getAppLogger().logError(TAG, "", t);
        }
    }

    /**
     * Returns "" while the label is unset. The text is read directly, without publishing.
     */
    public String getLabelText() {
        String methodResult = "";
        if (null != this.label) {
            methodResult = this.label.getText();
        }
        return methodResult;
    }

    /**
     * Does nothing while the label is unset. Otherwise it waits until the published text change
     * has been handed off.
     */
    public void setLabelText(String labelTextNew) {
        if (null != this.label) {
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(
                    ()->this.label.setText(labelTextNew));
        }
    }


    /**
     * init calls this first, so the id is set before the label is created and before any style is
     * applied.
     */
    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
        String createdNewId = createNextId();
        this.setId(createdNewId);
    }

    protected String createNextId() {
        throughIdNum.increment();
        String result = ID_PREFIX + throughIdNum.getCurrentValue();
        return result;
    }


    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
        return JavaFxUtilsIVWrapper.getInstance();
    }

    protected static ThreadUtils getThreadUtils() { return ThreadUtils.getInstance(); }

    protected static IAppLogger getAppLogger() { return Provider.getAppLogger();}

    protected static ConvertUtils getConvertUtils() { return ConvertUtils.getInstance(); }
}
