/*
 * Builds a text label that fills an AnchorPane, styled through CSS classes to look like a white
 * button. createInstance constructs the pane, whose constructor runs init to create the centred
 * label and anchor it on all four sides, then registers the stylesheet with StyleController and
 * adds the root style class. Only the label is built here; no click handler is attached.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

public class WhiteButtonPane extends AnchorPane {

    private static final String TAG = WhiteButtonPane.class.getName();
    private static final double LABEL_ANCHOR = 0;
    private Label label;

    public static WhiteButtonPane createInstance(String labelText) throws Throwable {
        ThreadType.checkNoVisualThread();
        WhiteButtonPane whiteButtonPane = new WhiteButtonPane(labelText);

        // Unlike the volume panel, the root class is added straight to the style class list here
        // rather than through overrideStyle.
        whiteButtonPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/whiteButtonPane.css");

        whiteButtonPane.getStyleClass().add("root-pane-wbp");

        return whiteButtonPane;
    }

    private WhiteButtonPane(String labelText) throws Throwable {
        init(labelText);
    }

    /**
     * Call this method only from constructor before adding
     */
    protected void init(String labelText) throws Throwable {
        ThreadType.checkNoVisualThread();
        createSettingsForMe();
        label = createLabel(labelText);
        getChildren().add(label);
        // Anchoring all four sides at 0 makes the label span the whole pane, so centring it
        // centres the text in the button area.
        getJavaFxUtilsIV().setAnchors(this, label,
                LABEL_ANCHOR, LABEL_ANCHOR, LABEL_ANCHOR, LABEL_ANCHOR);
    }

    protected Label createLabel(String labelText) throws Throwable {
        Label labelLoc = getJavaFxUtilsIV().overrideStyle(new Label(labelText), "label-wbp");
        labelLoc.setAlignment(Pos.CENTER);
        return labelLoc;
    }

    /**
     * Only runs the thread check; nothing in this pane needs redrawing.
     */
    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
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
