/*
 * Provides a rounded picture for a central card and reports where that picture came from. The
 * constructor picks the skin image or the default through ResizableBackImage.loadImageOrNull and
 * records the source in imageSourceEnum. createSettingsForMe sets up the unmanaged view and a
 * rounded clip. On every layout pass, layoutChildren stretches the view and resizes the clip to
 * the pane's full size. repaintMe only requests that layout pass.
 */
package com.fm.desktop.common.controllers.component;

import com.fm.desktop.common.core.enums.ImageSourceEnum;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Rectangle;

/**
 * The background picture of a central card: the image is stretched over the whole pane and its
 * corners are rounded. The image of the skin folder is used when the skin has it, otherwise the
 * default image; callers show the pane only when getImageSourceEnum() is SKIN_FOLDER and give the
 * card a style of its own otherwise.
 */
public class ResizableCentralPartImage extends Pane {
    private final ImageView imageView = new ImageView();
    private final Rectangle clipRectangle = new Rectangle();

    private final Image image;
    private final ImageSourceEnum imageSourceEnum;
    /**
     * Set once in the constructor and never below 0. It is read only when the clip's arcs are set
     * up.
     */
    private final double roundCornersPx;

    /**
     * Off the JavaFX thread. defaultResPath may be "" (no default image); a skin without the image
     * is normal and gives NONE (or DEFAULT_RESOURCE). roundCornersPx is the radius of the corners.
     */
    public static ResizableCentralPartImage createInstance(IAppLogger logger, String defaultResPath, String skinPath,
                                                           double roundCornersPx) throws Throwable {
        ThreadType.checkNoVisualThread();

        ResizableCentralPartImage pane = new ResizableCentralPartImage(defaultResPath, skinPath, roundCornersPx);
        pane.getStylesheets().clear();
        pane.getStyleClass().setAll("resizable-central-part-image");
        return pane;
    }

    private ResizableCentralPartImage(String defaultResPath, String skinPath, double roundCornersPx) {
        // A negative radius is clamped to 0, which gives a square clip. For example, -4 becomes 0.
        this.roundCornersPx = Math.max(0.0, roundCornersPx);
        // The shared loader returns null rather than throwing, so a skin without this image
        // silently falls through to the default.
        Image skinImage = ResizableBackImage.loadImageOrNull(skinPath);
        if (skinImage != null) {
            image = skinImage;
            imageSourceEnum = ImageSourceEnum.SKIN_FOLDER;
        } else {
            image = ResizableBackImage.loadImageOrNull(defaultResPath);
            // When the skin image is missing, "" or an unloadable default gives NONE, and a loaded
            // default gives DEFAULT_RESOURCE.
            imageSourceEnum = (image != null) ? ImageSourceEnum.DEFAULT_RESOURCE : ImageSourceEnum.NONE;
        }
        createSettingsForMe();
    }

    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);

        imageView.setImage(image);
        // The ratio is not kept. A 400x200 image in a 300x300 pane is squeezed horizontally and
        // stretched vertically to fill it.
        imageView.setPreserveRatio(false);
        imageView.setSmooth(true);
        imageView.setManaged(false);
        getChildren().add(imageView);

        // The arc is the diameter of the corner, twice the radius.
        clipRectangle.setArcWidth(roundCornersPx * 2.0);
        clipRectangle.setArcHeight(roundCornersPx * 2.0);
        setClip(clipRectangle);
        // The card's picture takes no mouse events, so the controls laid over it receive them.
        setMouseTransparent(true);
    }

    /**
     * Where the image came from: SKIN_FOLDER, DEFAULT_RESOURCE or NONE.
     */
    public ImageSourceEnum getImageSourceEnum() {
        return imageSourceEnum;
    }

    /**
     * Fits the image to the current size of the pane again. May be called on any thread.
     */
    public void repaintMe() throws Throwable {
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> requestLayout());
    }

    @Override
    protected void layoutChildren() {
        double width = getWidth();
        double height = getHeight();
        clipRectangle.setWidth(width);
        clipRectangle.setHeight(height);
        // Both fit sizes follow the pane exactly and never go below 0.
        imageView.setFitWidth(Math.max(0.0, width));
        imageView.setFitHeight(Math.max(0.0, height));
        imageView.relocate(0.0, 0.0);
        // The view is hidden when there is no image or the pane has no area yet, and shown again
        // on the first layout where both exist.
        imageView.setVisible(image != null && width > 0 && height > 0);
    }

    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
        return JavaFxUtilsIVWrapper.getInstance();
    }
}
