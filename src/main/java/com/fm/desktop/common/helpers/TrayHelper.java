/*
 * Keeps the client's single tray icon and the window bounds saved before a window is hidden.
 * saveStageCoordsBeforeHideToTray records the bounds and creates the icon, and PlatformTools later
 * takes those bounds back through takeSavedStageCoords when it shows the window. The bounds sit in
 * a WeakHashMap guarded by its own lock, so a window that is otherwise dropped loses its entry.
 * The icon is created lazily under the instance lock and reused by showMessageAsSafe, and using it
 * hands control to the main wrapper's design provider on a background thread.
 */
package com.fm.desktop.common.helpers;

import com.fm.core.BuildConfigHelper;
import com.fm.desktop.common.core.interfaces.IMain;
import com.fm.desktop.common.core.interfaces.INoNetClientsDesignProvider;
import com.fm.desktop.common.core.interfaces.IStage;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.lib.app.Provider;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.OSValidator;
import com.fm.libcore4all.utils.asynctask.AsyncRXTask;

import java.awt.Image;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

import javafx.application.Platform;
import javafx.geometry.Rectangle2D;

/**
 * The client's icon in the system tray. A real tray icon exists only on Windows, and only when the
 * system has a tray; everywhere else the window is iconified instead (the callers decide that by
 * the OS), and the tray methods only log. The icon is put into the tray the first time a window is
 * hidden to it, and using the icon brings the client back.
 */
public class TrayHelper {
    private static final String TAG = TrayHelper.class.getName();

    /**
     * Looked up at the classpath root through ResourceHelper.findResource.
     */
    private static final String TRAY_ICON_RESOURCE = "app_icon.png";

    private static final TrayHelper instance = new TrayHelper();

    /**
     * Place and size of each window before it was hidden, by window.
     */
    private final Map<IStage, Rectangle2D> savedStageCoords = new WeakHashMap<>();

    /**
     * Set only after the icon was added to the tray and never cleared, so the icon is added at
     * most once.
     */
    private TrayIcon trayIcon = null;

    public static TrayHelper getInstance() {
        return instance;
    }

    private TrayHelper() {
    }

    /**
     * Remembers the place and size of the window before it is hidden to the tray or iconified,
     * while they still describe the visible window. An iconified window keeps what was saved
     * before. On Windows with a tray the tray icon is put into the tray here, before the window
     * goes away. A null stage is ignored.
     */
    public void saveStageCoordsBeforeHideToTray(IStage stage) throws Throwable {
        if (stage != null && !stage.isIconified()) {
            Rectangle2D coords = new Rectangle2D(stage.getX(), stage.getY(), stage.getWidth(), stage.getHeight());
            // WeakHashMap is not synchronized and the map is also read by the thread that shows
            // the window, so every access locks the map itself.
            synchronized (savedStageCoords) {
                savedStageCoords.put(stage, coords);
            }
        }
        if (isTrayAvailable()) {
            addTrayIconIfNeeded();
        }
    }

    /**
     * Returns and forgets what saveStageCoordsBeforeHideToTray saved for this window, or null.
     */
    public Rectangle2D takeSavedStageCoords(IStage stage) {
        if (stage == null) {
            return null;
        }
        synchronized (savedStageCoords) {
            return savedStageCoords.remove(stage);
        }
    }

    /**
     * Shows the text as a notification of the tray icon. Without a tray icon the text is only
     * logged. Failures are logged.
     */
    public void showMessageAsSafe(String text) {
        try {
            // Off Windows, or without a tray, no icon is created and the message is only logged.
            TrayIcon icon = isTrayAvailable() ? addTrayIconIfNeeded() : null;
            if (icon != null) {
                icon.displayMessage(getBrandName(), text, TrayIcon.MessageType.INFO);
            } else {
                getAppLogger().info(TAG, "no system tray, message not shown: " + text);
            }
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    protected boolean isTrayAvailable() {
        return OSValidator.getInstance().isWindows() && SystemTray.isSupported();
    }

    /**
     * The method-level lock on the instance makes the null check and the add one step, so two
     * threads hiding or notifying at once cannot put two icons into the tray. A failing add leaves
     * trayIcon null, and the next call tries again.
     */
    protected synchronized TrayIcon addTrayIconIfNeeded() throws Throwable {
        if (trayIcon == null) {
            // The JavaFX runtime must stay alive while the window is hidden to the tray.
            Platform.setImplicitExit(false);

            TrayIcon icon = new TrayIcon(loadTrayImage(), getBrandName());
            // Scales the image to the size the tray gives the icon.
            icon.setImageAutoSize(true);
            icon.addActionListener(event -> showClientFromTray());

            SystemTray.getSystemTray().add(icon);
            trayIcon = icon;
        }
        return trayIcon;
    }

    /**
     * Called on the AWT thread when the tray icon is used; the client is shown from a background
     * thread.
     */
    protected void showClientFromTray() {
        AsyncRXTask.doInBackgroundAsSafe(() -> {
            IMain iMain = DesktopProvider.getMainWrapper();
            // Either may still be null early in start-up, and then using the icon does nothing.
            INoNetClientsDesignProvider designProvider = (iMain == null) ? null : iMain.getINoNetClientsDesignProvider();
            if (designProvider != null) {
                designProvider.showStageFromTrayInBackThread();
            }
        });
    }

    protected Image loadTrayImage() throws Throwable {
        URL url = ResourceHelper.findResource(TRAY_ICON_RESOURCE);
        // ImageIO.read returns null when no reader knows the format, so a missing image and an
        // unreadable one end in the same exception. TrayIcon needs an AWT image, which is why
        // ImageIO is used rather than the JavaFX loader.
        BufferedImage image = (url == null) ? null : ImageIO.read(url);
        if (image == null) {
            throw new IllegalStateException("tray icon image not found: " + TRAY_ICON_RESOURCE);
        }
        return image;
    }

    protected static String getBrandName() {
        return BuildConfigHelper.getInstance().getBrandName();
    }

    protected static IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }
}
