/*
 * Builds a text-only button as a transparent AnchorPane holding one Label stretched to all four
 * edges. The label's style class depends on the useBlueText flag given to the factory. As with the
 * other panes, construction must run off the JavaFX application thread.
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

public class TransparentButtonFtBorderPane extends AnchorPane {
    private static final String TAG = TransparentButtonFtBorderPane.class.getName();


    private static final double LABEL_ANCHOR = 0.0d;

    private boolean useBlueText = false;

    private Label label;



    /**
     * Builds the pane, then clears its own stylesheets, registers
     * transparentButtonFtBorderPane.css through StyleController and adds the root-pane-tbfbp style
     * class.
     */
    public static TransparentButtonFtBorderPane createInstance(
      String labelText, boolean useBlueText
    ) throws Throwable {
        ThreadType.checkNoVisualThread();

        TransparentButtonFtBorderPane whiteButtonPane = new TransparentButtonFtBorderPane(
          labelText, useBlueText
        );

        whiteButtonPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass(
          "/app/styles/transparentButtonFtBorderPane.css"
        );
        whiteButtonPane.getStyleClass().add(
          "root-pane-tbfbp"
        );

        return whiteButtonPane;
    }

    private TransparentButtonFtBorderPane(
      String labelText, boolean useBlueText
    ) throws Throwable {
        init(
          labelText, useBlueText
        );
    }

    /**
     * useBlueText is assigned before createLabel runs, because createLabel reads the field to
     * choose the style. Zero anchors make the label fill the pane.
     */
    protected void init(
      String labelText, boolean useBlueText
    ) throws Throwable {
        ThreadType.checkNoVisualThread();
        this.useBlueText = useBlueText;

        createSettingsForMe();

        label = createLabel(
          labelText
        );

        getChildren().add(
          label
        );
        getJavaFxUtilsIV().setAnchors(
          this,
          label,
          LABEL_ANCHOR, LABEL_ANCHOR,
          LABEL_ANCHOR, LABEL_ANCHOR
        );
    }

    /**
     * Uses label-tbfbp by default and blue-label-tbfbp when useBlueText is true. The style is
     * applied through overrideStyle on a new Label with the given text.
     */
    protected Label createLabel(
      String labelText
    ) throws Throwable {

        String style = "label-tbfbp";

        if (useBlueText) {
            style = "blue-label-tbfbp";
        }

        Label labelLoc = getJavaFxUtilsIV().overrideStyle(
          new Label(labelText), style
        );

        return labelLoc;
    }

    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(
          this
        );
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
