/*
 * Shows a playlist picture as a 52 by 52 rounded-corner rectangle filled with an ImagePattern. The
 * rectangle starts with a bundled default image. Three update methods build an image from a cached
 * file found by playlist id, from a resource path, or from raw bytes, and fall back to the default
 * when the source is empty or null. Image loading runs on the calling background thread; only
 * setFill is posted to the main thread, and the caller waits until it has been applied.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.lib.config.Config;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.StringUtils;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.utils.CacheUtils;

import java.io.ByteArrayInputStream;

import javafx.scene.image.Image;
import javafx.scene.paint.ImagePattern;
import javafx.scene.shape.Rectangle;

public class RoundedPlaylistPicture52 extends Rectangle {

    private static final String TAG = RoundedPlaylistPicture52.class.getName();

    private static final String PLAYLIST_PICTURE_DEFAULT_PATH = "/app/assets/images/default_playlist_image.png";

    private static final double PICTURE_PANE_HEIGHT = 52.0;
    private static final double PICTURE_PANE_WIDTH = 52.0;

    /**
     * Arc width and height are the diameters of the corner arcs. Half of 52 is 26, which gives
     * corners with a radius of 13.
     */
    private static final double PICTURE_ARC_WIDTH = PICTURE_PANE_WIDTH / 2;
    private static final double PICTURE_ARC_HEIGHT = PICTURE_PANE_HEIGHT / 2;

    /**
     * Built once in createSettingsForMe and reused by every update method as the fallback fill.
     */
    private ImagePattern playlistPictureDefault;

    public static RoundedPlaylistPicture52 createInstance() throws Throwable {
        RoundedPlaylistPicture52 roundedPlaylistPicture = new RoundedPlaylistPicture52();
        return roundedPlaylistPicture;
    }

    private RoundedPlaylistPicture52() throws Throwable {
        // Both sides are 52, so this is a square at the origin.
        super(0.0, 0.0, PICTURE_PANE_HEIGHT, PICTURE_PANE_WIDTH);
        init();
    }

    private void init() throws Throwable {
        ThreadType.checkNoVisualThread();

        createSettingsForMe();
    }

    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);

        setArcWidth(PICTURE_ARC_WIDTH);
        setArcHeight(PICTURE_ARC_HEIGHT);

        // With preserveRatio false the image is stretched to exactly 52 by 52 regardless of its
        // own proportions, and with smooth false it is scaled without the smoother filtering.
        playlistPictureDefault = new ImagePattern(
                new Image(
                        PLAYLIST_PICTURE_DEFAULT_PATH,
                        PICTURE_PANE_WIDTH,
                        PICTURE_PANE_HEIGHT,
                        false,
                        false
                )
        );

        setFill(playlistPictureDefault);
    }

    public void updatePlaylistImageByPlaylistId(String playlistId) throws Throwable {
        ThreadType.checkNoVisualThread();

        // An empty result means there is no usable cached file for this id, so the default picture
        // is kept.
        String path = CacheUtils.getInstance().getCachedImagesAbsoluteFilePathForCSS(Config.getFileCacheFolder(), playlistId);

        // The holder starts with the default pattern and is replaced only when a real source is
        // available.
        Model<ImagePattern> imagePatternModel = new Model<>(playlistPictureDefault);

        if (!StringUtils.isEmpty(path)) {
            imagePatternModel.setObject(new ImagePattern(new Image(path, PICTURE_PANE_WIDTH, PICTURE_PANE_HEIGHT, false, false)));
        }

        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            setFill(imagePatternModel.getObject());
        });
    }

    public void updatePlaylistImageByPathInResource(String pathToImageInResource) throws Throwable {
        ThreadType.checkNoVisualThread();

        Model<ImagePattern> imagePatternModel = new Model<>(playlistPictureDefault);

        // A null or empty resource path leaves the default picture in place.
        if (!StringUtils.isEmpty(pathToImageInResource)) {
            imagePatternModel.setObject(new ImagePattern(new Image(pathToImageInResource, PICTURE_PANE_WIDTH, PICTURE_PANE_HEIGHT, false, false)));
        }

        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            setFill(imagePatternModel.getObject());
        });
    }

    public void updatePlaylistImageByBytes(byte[] imageAsBytes) throws Throwable {
        ThreadType.checkNoVisualThread();

        Model<ImagePattern> imagePatternModel = new Model<>(playlistPictureDefault);

        // Null bytes keep the default picture. Non-null bytes are decoded through a stream at the
        // same fixed size and with the same settings as the other sources.
        if (imageAsBytes != null) {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(imageAsBytes);

            imagePatternModel.setObject(
                    new ImagePattern(
                            new Image(
                                    byteArrayInputStream,
                                    PICTURE_PANE_WIDTH,
                                    PICTURE_PANE_HEIGHT,
                                    false,
                                    false
                            )
                    )
            );
        }

        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            setFill(imagePatternModel.getObject());
        });
    }

    /**
     * Lets layout code size surrounding panes to the picture without creating an instance.
     */
    public static double getPicturePaneHeight() {
        return PICTURE_PANE_HEIGHT;
    }

    public static double getPicturePaneWidth() {
        return PICTURE_PANE_WIDTH;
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
