/*
 * Shows a playlist cover as a 60x60 rounded square painted with an ImagePattern.
 * createSettingsForMe loads the bundled default cover once, or a grey colour if that fails, and
 * uses it as the first fill. Each update method must run off the JavaFX thread. It starts from
 * that default, builds a new paint from the cache, a classpath path or raw bytes, and hands the
 * result to applyFill. applyFill sets it on the JavaFX thread and waits for it.
 */
package com.fm.desktop.common.controllers.component;

import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.helpers.ResourceHelper;
import com.fm.lib.app.Provider;
import com.fm.lib.config.Config;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.StringUtils;
import com.fm.utils.CacheUtils;

import java.io.ByteArrayInputStream;

import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.scene.paint.ImagePattern;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Rectangle;

/**
 * A 60x60 rectangle with rounded corners that shows a playlist cover as an ImagePattern fill,
 * falling back to the bundled default image.
 */
public class RoundedPlaylistPicture extends Rectangle {
    private static final String TAG = RoundedPlaylistPicture.class.getName();

    /**
     * A classpath path resolved through ResourceHelper.
     */
    private static final String PLAYLIST_PICTURE_DEFAULT_PATH = "app/assets/images/default_playlist_image.png";

    private static final double PICTURE_PANE_WIDTH = 60.0;
    private static final double PICTURE_PANE_HEIGHT = 60.0;

    /**
     * The arc is half the side, so each corner is a quarter circle of a quarter of the side.
     */
    private static final double PICTURE_ARC_WIDTH = PICTURE_PANE_WIDTH / 2;
    /**
     * The vertical arc follows the same rule, giving round corners on a square.
     */
    private static final double PICTURE_ARC_HEIGHT = PICTURE_PANE_HEIGHT / 2;

    /**
     * Shown when even the default image cannot be loaded.
     */
    private static final Color NO_PICTURE_COLOR = Color.rgb(200, 200, 200);

    /**
     * Set once in createSettingsForMe to either the default ImagePattern or NO_PICTURE_COLOR, so
     * it is never null afterwards. Every update falls back to it.
     */
    private Paint playlistPictureDefault;

    /**
     * Off the JavaFX thread.
     */
    public static RoundedPlaylistPicture createInstance() throws Throwable {
        ThreadType.checkNoVisualThread();
        return new RoundedPlaylistPicture();
    }

    private RoundedPlaylistPicture() {
        // The rectangle starts at (0, 0) and is 60 wide and 60 high.
        super(0.0, 0.0, PICTURE_PANE_WIDTH, PICTURE_PANE_HEIGHT);
        createSettingsForMe();
    }

    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);

        setArcWidth(PICTURE_ARC_WIDTH);
        setArcHeight(PICTURE_ARC_HEIGHT);

        try {
            // If the bundled image cannot be loaded, the error is logged and the rectangle is
            // painted a plain light grey instead.
            playlistPictureDefault = new ImagePattern(ResourceHelper.getInstance().getImageFromResourceByPath(PLAYLIST_PICTURE_DEFAULT_PATH));
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
            playlistPictureDefault = NO_PICTURE_COLOR;
        }
        setFill(playlistPictureDefault);
    }

    /**
     * These accessors are static, so callers can size cells or layouts without creating an
     * instance.
     */
    public static double getPicturePaneWidth() {
        return PICTURE_PANE_WIDTH;
    }

    public static double getPicturePaneHeight() {
        return PICTURE_PANE_HEIGHT;
    }

    /**
     * Off the JavaFX thread: the cover of the playlist from the file cache, or the default image
     * when none is cached.
     */
    public void updatePlaylistImageByPlaylistId(String playlistId) throws Throwable {
        ThreadType.checkNoVisualThread();

        // The returned string goes to the Image URL constructor, so an empty result means no
        // cached cover and the default stays.
        String path = CacheUtils.getInstance().getCachedImagesAbsoluteFilePathForCSS(Config.getFileCacheFolder(), playlistId);

        // The fill starts as the default and is replaced only when a usable image is built.
        Model<Paint> fillModel = new Model<>(playlistPictureDefault);
        if (!StringUtils.isEmpty(path)) {
            // No background-loading flag is given, so the image loads synchronously. It is scaled
            // to exactly 60x60 without keeping its ratio, and isError is already final on the next
            // line.
            Image image = new Image(path, PICTURE_PANE_WIDTH, PICTURE_PANE_HEIGHT, false, true);
            if (!image.isError()) {
                fillModel.setObject(new ImagePattern(image));
            } else {
                // An unreadable cached file is logged and the default cover is used.
                getAppLogger().logError(TAG, "the cached playlist image cannot be read: " + path, image.getException());
            }
        }
        applyFill(fillModel.getObject());
    }

    /**
     * Off the JavaFX thread: the image at the classpath path (e.g.
     * "app/assets/images/default_playlist_image.png"); a null or empty path gives the default.
     */
    public void updatePlaylistImageByPathInResource(String pathToImageInResource) throws Throwable {
        ThreadType.checkNoVisualThread();

        Model<Paint> fillModel = new Model<>(playlistPictureDefault);
        if (!StringUtils.isEmpty(pathToImageInResource)) {
            // Nothing here catches or checks errors. Any throw from the lookup leaves this method
            // before applyFill, so the current fill stays.
            fillModel.setObject(new ImagePattern(ResourceHelper.getInstance().getImageFromResourceByPath(pathToImageInResource)));
        }
        applyFill(fillModel.getObject());
    }

    /**
     * Off the JavaFX thread: the image encoded in the bytes; null gives the default.
     */
    public void updatePlaylistImageByBytes(byte[] imageAsBytes) throws Throwable {
        ThreadType.checkNoVisualThread();

        Model<Paint> fillModel = new Model<>(playlistPictureDefault);
        if (imageAsBytes != null) {
            // The bytes are decoded synchronously and scaled to 60x60 in the same way. Bytes that
            // are not an image set isError, and the default is kept.
            Image image = new Image(new ByteArrayInputStream(imageAsBytes), PICTURE_PANE_WIDTH, PICTURE_PANE_HEIGHT, false, true);
            if (!image.isError()) {
                fillModel.setObject(new ImagePattern(image));
            } else {
                getAppLogger().logError(TAG, "the playlist image bytes are not an image", image.getException());
            }
        }
        applyFill(fillModel.getObject());
    }

    /**
     * The fill is built on the calling thread; only setFill runs on the JavaFX thread, which this
     * waits for.
     */
    protected void applyFill(Paint fill) {
        // Every update first checks that it is off the JavaFX thread, so this wait never blocks
        // the thread it is waiting on.
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> setFill(fill));
    }

    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
        return JavaFxUtilsIVWrapper.getInstance();
    }

    protected static IAppLogger getAppLogger() {
        // Errors go to the application-wide logger from Provider.
        return Provider.getAppLogger();
    }
}
