/*
 * A 32-pixel round button whose circle colour, outline, icon shapes and alert dot all follow one
 * CircleButtonType. createInstance builds it off the JavaFX thread and applies the first style
 * directly; later type changes go through applyNewStyle, which passes applyStyleCore to the JavaFX
 * thread. applyStyleCore stores the type that updateCircleFill reads on each hover change, so
 * hover colours always match the current type. The hint pane and the click flag are only stored
 * here for the owner to read.
 */
package com.fm.desktop.common.controllers.component;

import com.fm.desktop.common.core.enums.CircleButtonType;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.libcore4all.core.ThreadType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.SVGPath;
import javafx.scene.shape.Shape;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.shape.StrokeLineJoin;

/**
 * A round icon button. Its icon is drawn in code from its CircleButtonType; the click action is
 * added by the caller as a mouse handler. Hovering lightens the circle. It may hold the hint pane
 * that its owner shows on hover, and a plain "enable to click" flag that the owner checks.
 */
public class CircleButton extends StackPane {

    /**
     * Width and height of the button; the circle radius is half of it, so the circle spans the
     * whole pane.
     */
    private static final double BUTTON_SIZE = 32.0;
    private static final double CIRCLE_RADIUS = BUTTON_SIZE / 2.0;
    /**
     * The icon coordinates in createIconShapes are laid out in this 16 x 16 box.
     */
    private static final double ICON_BOX_SIZE = 16.0;
    private static final double ICON_STROKE_WIDTH = 1.6;
    private static final double BORDER_STROKE_WIDTH = 1.0;
    /**
     * Radius of the red dot shown at the top right for INFO_2_BUTTON_WITH_ALERTS.
     */
    private static final double ALERT_MARK_RADIUS = 4.0;

    /**
     * Filled types use translucent white, which becomes more opaque on hover, alpha 0.12 to 0.28.
     */
    private static final Color CIRCLE_FILL = Color.rgb(255, 255, 255, 0.12);
    private static final Color CIRCLE_FILL_HOVER = Color.rgb(255, 255, 255, 0.28);
    private static final Color ICON_COLOR = Color.WHITE;
    /**
     * The bordered type has a transparent circle with a grey outline and grey icon; hover adds a
     * faint dark tint.
     */
    private static final Color BORDERED_CIRCLE_FILL = Color.TRANSPARENT;
    private static final Color BORDERED_CIRCLE_FILL_HOVER = Color.rgb(0, 0, 0, 0.06);
    private static final Color BORDERED_ICON_COLOR = Color.rgb(140, 140, 140);
    private static final Color ALERT_MARK_COLOR = Color.rgb(235, 64, 52);

    private final Circle backCircle = new Circle(CIRCLE_RADIUS);
    private final Group iconGroup = new Group();
    private final Circle alertMark = new Circle(ALERT_MARK_RADIUS, ALERT_MARK_COLOR);

    /**
     * Volatile so a value written on one thread, such as the type set during construction off the
     * JavaFX thread, is seen by reads on another thread.
     */
    private volatile CircleButtonType circleButtonType;
    private volatile boolean enableToClick = true;
    private volatile Node hintPane = null;

    /**
     * Builds the button off the JavaFX thread, before it is put into a scene.
     */
    public static CircleButton createInstance(CircleButtonType circleButtonType) throws Throwable {
        // Throws when called on the JavaFX thread; a null type is rejected before any node is
        // built.
        ThreadType.checkNoVisualThread();
        Objects.requireNonNull(circleButtonType);

        CircleButton circleButton = new CircleButton();
        circleButton.getStylesheets().clear();
        // Applied directly here: the node is not yet in a scene, so it can be changed off the
        // JavaFX thread.
        circleButton.applyStyleCore(circleButtonType);
        return circleButton;
    }

    private CircleButton() {
        // Builds the node tree and hover handlers once; the parts that depend on the type are set
        // later by applyStyleCore.
        createSettingsForMe();
    }

    protected void createSettingsForMe() {
        // BUTTON_SIZE is passed for both dimensions, so the button is square.
        getJavaFxUtilsIV().applySizeForMinPrefMax(this, BUTTON_SIZE, BUTTON_SIZE);
        setCursor(Cursor.HAND);
        // With pickOnBounds off, clicks and hover hit only the painted circle, not the square
        // corners of the pane.
        setPickOnBounds(false);

        // The icon and alert dot ignore the mouse, so the pointer over them still reaches the
        // circle beneath.
        iconGroup.setMouseTransparent(true);
        alertMark.setMouseTransparent(true);
        StackPane.setAlignment(alertMark, Pos.TOP_RIGHT);

        // The order sets the stacking: circle at the back, icon above it, alert dot on top.
        getChildren().addAll(backCircle, iconGroup, alertMark);

        // isHover() has already changed when these handlers run.
        addEventHandler(MouseEvent.MOUSE_ENTERED, event -> updateCircleFill());
        addEventHandler(MouseEvent.MOUSE_EXITED, event -> updateCircleFill());
    }

    /**
     * Restyles the button for the new type. May be called on any thread; the change is made on
     * the JavaFX thread.
     */
    public void applyNewStyle(CircleButtonType circleButtonTypeNew) {
        // A null type is ignored and the current style stays.
        if (circleButtonTypeNew == null) {
            return;
        }
        // The button may already be in a live scene, so the restyle runs on the JavaFX thread
        // through the wrapper.
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> applyStyleCore(circleButtonTypeNew));
    }

    protected void applyStyleCore(CircleButtonType type) {
        // Stored first because updateCircleFill, called below and by the hover handlers, reads it.
        this.circleButtonType = type;

        // Adds a class derived from the type, e.g. CROSS_BUTTON_WITH_BORDER gives
        // circle-button-cross-button-with-border; setAll drops the class of the previous type.
        getStyleClass().setAll("circle-button", "circle-button-" + type.name().toLowerCase(Locale.ROOT).replace('_', '-'));

        boolean bordered = isBordered(type);
        // Only the bordered type gets an outline; a null stroke removes it when another type
        // replaces the bordered one.
        backCircle.setStroke(bordered ? BORDERED_ICON_COLOR : null);
        backCircle.setStrokeWidth(BORDER_STROKE_WIDTH);
        updateCircleFill();

        Color iconColor = bordered ? BORDERED_ICON_COLOR : ICON_COLOR;
        // New shapes are built on every call, so no node is shared between two styles.
        List<Shape> shapes = createIconShapes(type);
        for (Shape shape : shapes) {
            // A null fill marks a line shape, which gets a round-capped stroke; filled shapes such
            // as the info dot are recoloured instead.
            if (shape.getFill() == null) {
                shape.setStroke(iconColor);
                shape.setStrokeWidth(ICON_STROKE_WIDTH);
                shape.setStrokeLineCap(StrokeLineCap.ROUND);
                shape.setStrokeLineJoin(StrokeLineJoin.ROUND);
            } else {
                // Replaces the fill set in createIconShapes, so a filled shape follows the icon
                // colour of the type.
                shape.setFill(iconColor);
            }
        }
        // A transparent frame keeps every icon the same size, so the icons are centred alike.
        Rectangle frame = new Rectangle(0, 0, ICON_BOX_SIZE, ICON_BOX_SIZE);
        frame.setFill(Color.TRANSPARENT);
        // setAll removes the previous icon before the frame and the new shapes go in.
        iconGroup.getChildren().setAll(frame);
        iconGroup.getChildren().addAll(shapes);

        // Only INFO_2_BUTTON_WITH_ALERTS shows the alert dot; every other type hides it.
        alertMark.setVisible(type == CircleButtonType.INFO_2_BUTTON_WITH_ALERTS);
    }

    protected void updateCircleFill() {
        // Reads the stored type, so a hover change after a restyle uses the colours of the new
        // type.
        boolean bordered = isBordered(circleButtonType);
        boolean hovered = isHover();
        if (bordered) {
            backCircle.setFill(hovered ? BORDERED_CIRCLE_FILL_HOVER : BORDERED_CIRCLE_FILL);
        } else {
            backCircle.setFill(hovered ? CIRCLE_FILL_HOVER : CIRCLE_FILL);
        }
    }

    protected static boolean isBordered(CircleButtonType type) {
        // Only CROSS_BUTTON_WITH_BORDER is bordered; a null type counts as not bordered.
        return type == CircleButtonType.CROSS_BUTTON_WITH_BORDER;
    }

    /**
     * The icon in a 16 x 16 box. Shapes without a fill are drawn as lines, shapes with one are
     * filled.
     */
    protected static List<Shape> createIconShapes(CircleButtonType type) {
        List<Shape> shapes = new ArrayList<>();

        // CROSS_BUTTON shares its shape with the bordered cross and INFO_2_BUTTON with its alert
        // variant; any other type reaches default, gets no shapes and shows only the empty frame.
        switch (type) {
            case COLLAPSE_WINDOW_BUTTON:
                shapes.add(path("M4 11 L12 11"));
                break;
            case COLLAPSE_WINDOW_BUTTON_FT_POPUP:
                shapes.add(path("M4 6 L8 10 L12 6"));
                break;
            case CROSS_BUTTON:
            case CROSS_BUTTON_WITH_BORDER:
                shapes.add(path("M4.5 4.5 L11.5 11.5 M11.5 4.5 L4.5 11.5"));
                break;
            case EXPAND_MANAGE_PANE_BUTTON:
                shapes.add(path("M9.5 3 L13 3 L13 6.5 M13 3 L9 7 M6.5 13 L3 13 L3 9.5 M3 13 L7 9"));
                break;
            case GO_TO_LK_BUTTON:
                // Fill set to null so applyStyleCore strokes this circle as an outline.
                Circle head = new Circle(8, 5.5, 2.5);
                head.setFill(null);
                shapes.add(head);
                shapes.add(path("M3.5 13.5 C3.5 9.5 12.5 9.5 12.5 13.5"));
                break;
            case GO_TO_TRAY_BUTTON:
                shapes.add(path("M8 3 L8 10 M5 7 L8 10 L11 7 M3.5 13 L12.5 13"));
                break;
            case INFO_2_BUTTON:
            case INFO_2_BUTTON_WITH_ALERTS:
                // Given a fill so applyStyleCore treats it as a filled dot, not a line.
                Circle dot = new Circle(8, 4.5, 1.1);
                dot.setFill(Color.WHITE);
                shapes.add(dot);
                shapes.add(path("M8 7.5 L8 12.5"));
                break;
            case SECOND_SCREEN_BUTTON:
                shapes.add(path("M2.5 3.5 L13.5 3.5 L13.5 10.5 L2.5 10.5 Z M6 13.5 L10 13.5 M8 10.5 L8 13.5"));
                break;
            default:
                break;
        }
        return shapes;
    }

    protected static SVGPath path(String content) {
        SVGPath svgPath = new SVGPath();
        svgPath.setContent(content);
        // Without this, SVGPath would be filled black by default; a null fill makes every path a
        // line in applyStyleCore.
        svgPath.setFill(null);
        return svgPath;
    }

    //region Hint pane and click flag

    /**
     * The hint pane shown on hover, or null when the button has none.
     */
    public Node getHintPane() {
        return hintPane;
    }

    public void setHintPane(Node hintPane) {
        // Only stored; nothing in this class shows or hides the pane.
        this.hintPane = hintPane;
    }

    /**
     * A plain flag the owner of the button checks before it runs the click action.
     */
    public boolean isEnableToClick() {
        return enableToClick;
    }

    public void setEnableToClick(boolean enableToClick) {
        // Neither disables the node nor blocks mouse events; it only changes what isEnableToClick
        // returns.
        this.enableToClick = enableToClick;
    }

    //endregion Hint pane and click flag

    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
        // Fetched on every call, not kept in a field.
        return JavaFxUtilsIVWrapper.getInstance();
    }
}
