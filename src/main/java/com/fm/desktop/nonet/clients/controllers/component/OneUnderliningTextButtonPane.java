/*
 * Provides a text label pane with a selected and an unselected look, toggled by swapping the
 * label's style class. The factory constructs the pane, whose constructor creates the label with
 * the unselected style and anchors it on all sides. The factory then registers the stylesheet,
 * adds the root style class and applies the style for the current selection. setSelected stores
 * the flag and restyles straight away, so the label's style follows the last value set unless
 * restyling fails.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

public class OneUnderliningTextButtonPane extends AnchorPane
{

    private static final String TAG = OneUnderliningTextButtonPane.class.getName();

    private static final double LABEL_ANCHOR = 0d;

    private static final String LABEL_UNSELECTED_STYLE = "label-unselected-outbp";
    private static final String LABEL_SELECTED_STYLE = "label-selected-outbp";

    private Label label;
    /**
     * Starts false, so a new pane shows LABEL_UNSELECTED_STYLE until setSelected(true) is called.
     */
    private boolean selected = false;

    public static OneUnderliningTextButtonPane createInstance(String labelText)
            throws Throwable
    {

        ThreadType.checkNoVisualThread();

        OneUnderliningTextButtonPane oneUnderliningTextButtonPane = new OneUnderliningTextButtonPane(labelText);
        oneUnderliningTextButtonPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/oneUnderliningTextButtonPane.css");
        oneUnderliningTextButtonPane.getStyleClass().add("root-pane-outbp");
        oneUnderliningTextButtonPane.applyNewStyleBySelectedAsSafe();

        return oneUnderliningTextButtonPane;
    }

    /**
     * The class constructor.
     */
    private OneUnderliningTextButtonPane(String labelText)
            throws Throwable
    {
        super();

        init(labelText);
    }

    /**
     * Runs once from the constructor and builds the only child, the label, anchored at 0 on all
     * four sides so that it fills the pane.
     */
    protected void init(String labelText) throws Throwable
    {
        ThreadType.checkNoVisualThread();

        createSettingsForMe();

        label = createLabel(labelText);

        getChildren().add(label);
        getJavaFxUtilsIV().setAnchors(this, label, LABEL_ANCHOR, LABEL_ANCHOR, LABEL_ANCHOR, LABEL_ANCHOR);
    }

    protected Label createLabel(String labelText) throws Throwable
    {
        Label labelLoc = getJavaFxUtilsIV().overrideStyle(new Label(labelText), LABEL_UNSELECTED_STYLE);

        return labelLoc;
    }

    public void repaintMe() throws Throwable
    {
        ThreadType.checkNoVisualThread();

    }

    public boolean isSelected()
    {
        return selected;
    }

    /**
     * The flag is stored before restyling, because applyNewStyleBySelectedAsSafe reads the field
     * rather than a parameter.
     */
    public void setSelected(boolean selected)
    {

        this.selected = selected;

        applyNewStyleBySelectedAsSafe();
    }

    /**
     * Chooses LABEL_SELECTED_STYLE when selected and LABEL_UNSELECTED_STYLE otherwise. Any
     * Throwable is logged under TAG rather than thrown, which keeps setSelected and the factory's
     * last step free of checked exceptions.
     */
    protected void applyNewStyleBySelectedAsSafe()
    {
        try
        {
            String newStyle = LABEL_UNSELECTED_STYLE;
            if (selected)
            {
                newStyle = LABEL_SELECTED_STYLE;
            }

            getJavaFxUtilsIV().overrideStyle(label, newStyle);
        }
        catch (Throwable ex)
        {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    protected void createSettingsForMe()
    {
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV()
    {
        return JavaFxUtilsIVWrapper.getInstance();
    }

    protected static ThreadUtils getThreadUtils()
    {
        return ThreadUtils.getInstance();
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
