/*
 * Builds the blank white card that popups and hints put their content on. createInstance passes
 * the requested size and corner radius to the private constructor and then resets its style class.
 * createSettingsForMe fixes the size, paints the rounded background and adds the shadow.
 */
package com.fm.desktop.common.controllers.component;

import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;

import javafx.geometry.Insets;
import javafx.scene.effect.DropShadow;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.paint.Color;

/**
 * The white body of popups and hints: an empty AnchorPane with a white background, rounded
 * corners and a light shadow. The owner adds its content to it.
 */
public class EmptyPaneWithRoundedCorners extends AnchorPane {

    private static final Color BODY_COLOR = Color.WHITE;
    /**
     * Black at alpha 0.25, so the shadow is a soft grey.
     */
    private static final Color SHADOW_COLOR = Color.rgb(0, 0, 0, 0.25);
    private static final double SHADOW_RADIUS = 10.0;

    /**
     * A width or height of -1 (Region.USE_COMPUTED_SIZE) leaves that side to the content; any
     * other value fixes min, pref and max of it.
     */
    public static EmptyPaneWithRoundedCorners createInstance(double width, double height, double cornerRadius) throws Throwable {
        EmptyPaneWithRoundedCorners pane = new EmptyPaneWithRoundedCorners(width, height, cornerRadius);
        pane.getStylesheets().clear();
        pane.getStyleClass().setAll("empty-pane-with-rounded-corners");
        return pane;
    }

    private EmptyPaneWithRoundedCorners(double width, double height, double cornerRadius) {
        createSettingsForMe(width, height, cornerRadius);
    }

    protected void createSettingsForMe(double width, double height, double cornerRadius) {
        getJavaFxUtilsIV().applyFastSpeed(this);

        // With width 300, min, pref and max all become 300, so no parent can resize that side.
        // With -1 the test fails and the width stays computed. A width of 0 passes the test and
        // fixes that side to zero.
        if (width >= 0) {
            setMinWidth(width);
            setPrefWidth(width);
            setMaxWidth(width);
        }
        if (height >= 0) {
            setMinHeight(height);
            setPrefHeight(height);
            setMaxHeight(height);
        }

        // A negative radius is clamped to 0, which gives square corners. For example, -5 becomes
        // 0.
        double radius = Math.max(0.0, cornerRadius);
        setBackground(new Background(new BackgroundFill(BODY_COLOR, new CornerRadii(radius), Insets.EMPTY)));
        // The shadow is an effect, so it is drawn outside the pane without changing its layout
        // bounds or the space its parent gives it.
        setEffect(new DropShadow(SHADOW_RADIUS, SHADOW_COLOR));
    }

    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
        return JavaFxUtilsIVWrapper.getInstance();
    }
}
