/*
 * Holds one shared, lock-guarded registry of stylesheet URLs and scenes. addNewStyleClass resolves
 * a classpath path once, appends its URL and pushes it on the JavaFX thread to a snapshot of the
 * known scenes. createNewScene gives a new scene the full list and records it, and
 * deleteSceneFromList stops later pushes to it. Registration and scene creation take the same
 * lock, so a scene cannot miss a sheet registered at the same time: either the URL is already in
 * the list when the scene copies it, or the scene is already in the snapshot that the registration
 * pushes to.
 */
package com.fm.desktop.common.core;

import com.fm.desktop.common.helpers.ResourceHelper;
import com.fm.lib.app.Provider;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.Scene;

/**
 * Keeps the application's stylesheets and the scenes it created. Every stylesheet registered with
 * addNewStyleClass is applied to every scene of the list, in the order of registration, whether the
 * scene was created before or after the registration. Panes clear their own stylesheets and are
 * styled only through the sheets registered here.
 */
public class StyleController {
    private static final String TAG = StyleController.class.getName();

    private static final StyleController instance = new StyleController();

    /**
     * Guards stylesheetUrls, registeredPaths, missingPaths and scenes.
     */
    private final Object lock = new Object();

    /**
     * External forms of the registered stylesheets, in the order of registration.
     */
    private final List<String> stylesheetUrls = new ArrayList<>();
    /**
     * Paths whose URL is already in stylesheetUrls; checked so that a repeated registration adds
     * nothing.
     */
    private final Set<String> registeredPaths = new HashSet<>();
    /**
     * Paths that failed to resolve, remembered so that each one is looked up and logged only once.
     */
    private final Set<String> missingPaths = new HashSet<>();
    private final List<Scene> scenes = new ArrayList<>();

    public static StyleController getInstance() {
        return instance;
    }

    private StyleController() {
    }

    /**
     * Registers a stylesheet by its classpath path (e.g. "/app/styles/settingsPane.css"). A path
     * registered before is ignored, so every pane may call this each time it is created. A path
     * that is not on the classpath is logged once and not registered. May be called on any thread:
     * the scenes are changed on the JavaFX thread.
     */
    public void addNewStyleClass(String cssResourcePath) {
        // A null or empty path is ignored without logging.
        if (cssResourcePath == null || cssResourcePath.isEmpty()) {
            return;
        }
        String url;
        List<Scene> scenesToUpdate;
        synchronized (lock) {
            if (registeredPaths.contains(cssResourcePath) || missingPaths.contains(cssResourcePath)) {
                return;
            }
            URL resource = ResourceHelper.findResource(cssResourcePath);
            if (resource == null) {
                missingPaths.add(cssResourcePath);
                Provider.getAppLogger().logError(TAG, "stylesheet not found on the classpath: " + cssResourcePath, null);
                return;
            }
            url = resource.toExternalForm();
            registeredPaths.add(cssResourcePath);
            stylesheetUrls.add(url);
            // A copy, so the JavaFX thread walks a fixed list while other threads keep adding or
            // removing scenes under the lock.
            scenesToUpdate = new ArrayList<>(scenes);
        }

        if (!scenesToUpdate.isEmpty()) {
            Runnable applyToScenes = () -> {
                for (Scene scene : scenesToUpdate) {
                    // Keeps a sheet that is already on a scene from being listed twice; a new
                    // sheet goes last, so on equal specificity its rules win over those of earlier
                    // sheets.
                    if (!scene.getStylesheets().contains(url)) {
                        scene.getStylesheets().add(url);
                    }
                }
            };
            // Not waiting here keeps the panes that register a sheet while being built off the
            // JavaFX thread from blocking on it.
            if (Platform.isFxApplicationThread()) {
                applyToScenes.run();
            } else {
                Platform.runLater(applyToScenes);
            }
        }
    }

    /**
     * Creates a scene with the given root, applies every registered stylesheet to it and keeps it in
     * the list, so that sheets registered later are applied to it too.
     */
    public Scene createNewScene(Parent root) throws Throwable {
        Scene scene = new Scene(root);
        synchronized (lock) {
            // setAll replaces any sheets the scene had with the registered ones, in registration
            // order.
            scene.getStylesheets().setAll(stylesheetUrls);
            scenes.add(scene);
        }
        return scene;
    }

    /**
     * Forgets the scene: sheets registered later are no longer applied to it. A null scene or a
     * scene not in the list is ignored.
     */
    public void deleteSceneFromList(Scene scene) throws Throwable {
        if (scene == null) {
            return;
        }
        synchronized (lock) {
            scenes.remove(scene);
        }
    }
}
