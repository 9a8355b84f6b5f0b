/*
 * Draws a picture that always fills its pane completely, as a page background. The constructor
 * chooses the image once, trying the skin path and then the default path through loadImageOrNull.
 * createSettingsForMe attaches an unmanaged ImageView and a clip. Every layout pass resizes the
 * clip to the pane, and when there is something to draw it scales and centres the view. repaintMe
 * only requests a new layout, and layoutChildren does the actual fitting.
 */
package com.fm.desktop.common.controllers.component;

import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.helpers.ResourceHelper;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Rectangle;

/**
 * A background picture that covers the whole pane whatever its size: the image keeps its ratio,
 * is scaled to cover the pane, centred, and cut to the pane's bounds. The image of the skin folder
 * is used when the skin has it, otherwise the default image of the application.
 */
public class ResizableBackImage extends Pane {
    /**
     * Tag that marks this class's messages in the application log.
     */
    private static final String TAG = ResizableBackImage.class.getName();

    private final ImageView imageView = new ImageView();
    private final Rectangle clipRectangle = new Rectangle();

    /**
     * Chosen once in the constructor and never changed. It is null when neither path loads, and
     * layoutChildren then hides the view.
     */
    private final Image image;

    /**
     * Off the JavaFX thread. defaultResPath is the classpath path of the default image,
     * skinPath the path of the skin image (e.g. "win_no_net_cli/drawable/bg_back.png").
     */
    public static ResizableBackImage createInstance(IAppLogger logger, String defaultResPath, String skinPath) throws Throwable {
        // Fails when called on the JavaFX thread.
        ThreadType.checkNoVisualThread();

        ResizableBackImage resizableBackImage = new ResizableBackImage(logger, defaultResPath, skinPath);
        resizableBackImage.getStylesheets().clear();
        resizableBackImage.getStyleClass().setAll("resizable-back-image");
        return resizableBackImage;
    }

    /**
     * Like createInstance, for callers that need only the chosen image (getImage). Never throws:
     * failures are logged, and the result may hold no image.
     */
    public static ResizableBackImage createImageFromSkinOrDefaultAsSafe(IAppLogger logger, String defaultResPath, String skinPath) {
        // Unlike createInstance, this skips the thread check and the style class reset. If
        // building with the given paths throws, the error is logged and a second pane is built
        // with null paths. loadImageOrNull turns those nulls into null images, so that pane logs
        // the missing-image error and getImage returns null. The second construction is outside
        // the try.
        ResizableBackImage result = null;
        try {
            result = new ResizableBackImage(logger, defaultResPath, skinPath);
        } catch (Throwable ex) {
            logger.logError(TAG, "", ex);
        }
        if (result == null) {
            result = new ResizableBackImage(logger, null, null);
        }
        return result;
    }

    private ResizableBackImage(IAppLogger logger, String defaultResPath, String skinPath) {
        // The skin image wins. The default is loaded only when the skin has none.
        Image skinImage = loadImageOrNull(skinPath);
        if (skinImage != null) {
            image = skinImage;
        } else {
            Image defaultImage = loadImageOrNull(defaultResPath);
            image = defaultImage;
            if (defaultImage == null) {
                // Logged only when both paths fail. A missing skin image alone is not logged.
                logger.logError(TAG, "neither the skin image nor the default image can be loaded: " + skinPath + ", " + defaultResPath, null);
            }
        }
        createSettingsForMe();
    }

    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);

        imageView.setImage(image);
        // The ratio is kept by hand in layoutChildren, which sets both fit sizes in proportion, so
        // the view itself must not adjust them again.
        imageView.setPreserveRatio(false);
        imageView.setSmooth(true);
        // Unmanaged, the view is sized and placed only by layoutChildren, and the image's own size
        // never enlarges the pane's preferred size.
        imageView.setManaged(false);
        getChildren().add(imageView);

        // The clip's size is reset on every layout so it always matches the pane. That clip is
        // what cuts off the overflow of the covering image.
        setClip(clipRectangle);
        // Only a picture: it takes no mouse events from what lies beside or above it.
        setMouseTransparent(true);
    }

    /**
     * The image of the skin folder when it exists, otherwise the default one; null when neither
     * could be loaded.
     */
    public Image getImage() {
        return image;
    }

    /**
     * Fits the image to the current size of the pane again. May be called on any thread.
     */
    public void repaintMe() throws Throwable {
        // requestLayout only marks the pane. The fitting happens in layoutChildren on the next
        // layout pass.
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> requestLayout());
    }

    @Override
    protected void layoutChildren() {
        double width = getWidth();
        double height = getHeight();
        // The clip is resized even when nothing is drawn, so it is already correct once an image
        // can be shown.
        clipRectangle.setWidth(width);
        clipRectangle.setHeight(height);

        // This returns before computing the scale, which would otherwise divide by a zero image
        // size or produce a zero-sized view.
        if (image == null || image.getWidth() <= 0 || image.getHeight() <= 0 || width <= 0 || height <= 0) {
            imageView.setVisible(false);
            return;
        }
        // Cover: the larger of the two scales fills the pane, and the overflow is cut by the clip.
        double scale = Math.max(width / image.getWidth(), height / image.getHeight());
        // For an 800x600 pane and a 400x400 image, the scales are 2 and 1.5 and the larger one, 2,
        // is used. The view becomes 800x800, is relocated to (0, -100), and the clip trims 100
        // from the top and from the bottom.
        double fitWidth = image.getWidth() * scale;
        double fitHeight = image.getHeight() * scale;
        imageView.setFitWidth(fitWidth);
        imageView.setFitHeight(fitHeight);
        imageView.relocate((width - fitWidth) / 2.0, (height - fitHeight) / 2.0);
        imageView.setVisible(true);
    }

    /**
     * The image at the classpath path, or null when there is none (a skin without the image is
     * normal, so this is not logged).
     */
    static Image loadImageOrNull(String path) {
        // A null or empty path returns null without touching the resources.
        if (path == null || path.isEmpty()) {
            return null;
        }
        try {
            // Any failure of the lookup, including a missing resource, comes back as null. The
            // constructor reads that null as "not in this skin".
            return ResourceHelper.getInstance().getImageFromResourceByPath(path);
        } catch (Throwable ex) {
            return null;
        }
    }

    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
        return JavaFxUtilsIVWrapper.getInstance();
    }
}
