/*
 * Shows a dimmed cover with a spinning indicator in its centre and blocks all mouse input to
 * whatever lies beneath it. createInstance checks that it runs off the JavaFX thread, builds the
 * pane and then resets its stylesheets and style class. The private constructor does all the
 * visual setup through createSettingsForMe. Because the constructor is private, no outside
 * subclass can override that protected method.
 */
package com.fm.desktop.common.controllers.component;

import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.libcore4all.core.ThreadType;

import javafx.geometry.Insets;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

/**
 * A "loading" overlay: a dimmed area with a spinning indicator in its middle. The owner sizes it
 * (or anchors it) to the area it covers. It takes every mouse event, so nothing under it can be
 * clicked while it is shown.
 */
public class CommonPreloaderPane extends StackPane {

    /**
     * The spinner's min, pref and max are all fixed to this value, so the StackPane cannot stretch
     * it to the overlay's size and it stays a 48x48 square in the middle.
     */
    private static final double INDICATOR_SIZE = 48.0;
    /**
     * Black at alpha 0.25, a quarter-opaque shade laid over whatever is covered.
     */
    private static final Color BACKGROUND_COLOR = Color.rgb(0, 0, 0, 0.25);

    /**
     * Builds the overlay off the JavaFX thread, before it is put into a scene.
     */
    public static CommonPreloaderPane createInstance() throws Throwable {
        ThreadType.checkNoVisualThread();

        CommonPreloaderPane commonPreloaderPane = new CommonPreloaderPane();
        // Dropping any attached stylesheets and replacing the class list with setAll leaves
        // exactly one style class, so the look comes only from the scene's rules for that class.
        commonPreloaderPane.getStylesheets().clear();
        commonPreloaderPane.getStyleClass().setAll("common-preloader-pane");
        return commonPreloaderPane;
    }

    private CommonPreloaderPane() {
        createSettingsForMe();
    }

    protected void createSettingsForMe() {
        setBackground(new Background(new BackgroundFill(BACKGROUND_COLOR, CornerRadii.EMPTY, Insets.EMPTY)));
        // Presses anywhere in the pane's rectangle hit the pane itself, so the covered nodes below
        // never become the target.
        setPickOnBounds(true);

        ProgressIndicator progressIndicator = new ProgressIndicator(ProgressIndicator.INDETERMINATE_PROGRESS);
        getJavaFxUtilsIV().applySizeForMinPrefMax(progressIndicator, INDICATOR_SIZE, INDICATOR_SIZE);
        getChildren().add(progressIndicator);

        // This is a handler rather than a filter, so events aimed at the spinner reach it first,
        // then bubble up here and are consumed as well.
        addEventHandler(MouseEvent.ANY, mouseEvent -> mouseEvent.consume());
    }

    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
        return JavaFxUtilsIVWrapper.getInstance();
    }
}
