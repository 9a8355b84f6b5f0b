/*
 * Finds bundled resources on the classpath and turns image resources into JavaFX images.
 * findResource does the lookup, stripping a leading slash and trying this class's loader before
 * the thread's context loader. Both image getters go through it and throw instead of returning
 * null, so a caller never gets an empty image back.
 */
package com.fm.desktop.common.helpers;

import java.io.FileNotFoundException;
import java.net.URL;

import javafx.scene.image.Image;

/**
 * Loads images bundled with the application from the classpath.
 */
public class ResourceHelper {

    /**
     * Created eagerly when the class loads; the class holds no state, so one instance serves every
     * thread.
     */
    private static final ResourceHelper instance = new ResourceHelper();

    public static ResourceHelper getInstance() {
        return instance;
    }

    private ResourceHelper() {
    }

    /**
     * The image at the classpath path (e.g. "app/assets/images/arrowUp.png"; a leading "/" is
     * allowed). Throws when there is no such resource or it is not a readable image.
     */
    public Image getImageFromResourceByPath(String classpathPath) throws Throwable {
        URL url = findResource(classpathPath);
        if (url == null) {
            throw new FileNotFoundException("image not found on the classpath: " + classpathPath);
        }
        // The JavaFX Image constructor loads synchronously here, so isError already tells whether
        // decoding failed.
        Image image = new Image(url.toExternalForm());
        if (image.isError()) {
            throw new IllegalStateException("image cannot be read: " + classpathPath, image.getException());
        }
        return image;
    }

    /**
     * The image with the file name at the classpath root (e.g. "app_icon.png").
     */
    public Image getImageFromResourceByName(String fileName) throws Throwable {
        return getImageFromResourceByPath(fileName);
    }

    /**
     * The URL of the classpath resource, or null when there is none.
     */
    public static URL findResource(String classpathPath) {
        if (classpathPath == null || classpathPath.isEmpty()) {
            return null;
        }
        // ClassLoader.getResource takes names without a leading slash, so "/app_icon.png" becomes
        // "app_icon.png" before the lookup.
        String path = classpathPath.startsWith("/") ? classpathPath.substring(1) : classpathPath;
        URL url = ResourceHelper.class.getClassLoader().getResource(path);
        if (url == null) {
            // Second try for resources that only the context loader can see; a missing context
            // loader leaves the result null.
            ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
            if (contextClassLoader != null) {
                url = contextClassLoader.getResource(path);
            }
        }
        return url;
    }
}
