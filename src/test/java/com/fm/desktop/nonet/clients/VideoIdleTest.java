/*
 * Turns on the video service in the server's config.json, gets the program past the gate, then
 * watches the main screen's expanded pane. The video view counts as shown when only the collapsed
 * header is present and the control pane is absent. The test waits for it to appear on its own,
 * fires a synthetic mouse move to bring the controls back, then checks that the view returns no
 * sooner than the configured delay.
 */
package com.fm.desktop.nonet.clients;

import static com.fm.desktop.nonet.clients.MainScreenNodes.TIMEOUT_MS;
import static com.fm.desktop.nonet.clients.MainScreenNodes.shown;
import static com.fm.desktop.nonet.clients.MainScreenNodes.waitForShown;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.onFx;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.waitUntil;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fm.desktop.nonet.clients.controllers.component.DefaultStatePane2024;
import com.fm.desktop.nonet.clients.controllers.component.ExpandedOverViewPane2024;
import com.fm.desktop.nonet.clients.controllers.component.HeaderForCollapsedOverViewPane2024;
import com.fm.desktop.nonet.clients.controllers.component.MainStageRootPane;
import com.fm.desktop.nonet.clients.controllers.component.ManageExpandedPane2024;
import com.fm.lib.cache.RuntimeCache;
import com.fm.lib.config.Config;

import java.io.File;

import javafx.event.Event;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * With the video service on (the server's configuration says so), an idle mouse
 * gives way to the video view with only the header; moving the mouse brings the controls back.
 */
class VideoIdleTest {

    /**
     * The idle check runs every 7 s.
     */
    private static final long CHECK_PERIOD_MS = 7_000;

    /**
     * Shared by setup and the test; set once the program is past the gate.
     */
    private static MainStageRootPane root;

    @BeforeAll
    static void startBehindGateWithVideoOn() throws Throwable {
        // config.json is edited between start() and startBehindGate(), so the video flag is in
        // place before the program gets past the gate.
        ProgramUnderTest.start();
        File config = ProgramUnderTest.serverFolder.resolve("config.json").toFile();
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode json = (ObjectNode) mapper.readTree(config);
        json.put("video_enabled", 1);
        mapper.writeValue(config, json);
        root = (MainStageRootPane) ProgramUnderTest.startBehindGate().getIMainStageRootPane();
    }

    @Test
    void idleMouseShowsTheVideoWithTheHeaderAndMovingBringsTheControlsBack() throws Exception {
        DefaultStatePane2024 mainScreen = root.getDefaultStatePane();
        // The program picked up the flag from the server's configuration.
        assertTrue(RuntimeCache.getInstance().isVideoEnabled());
        waitUntil("the video layer shown", mainScreen::isVideoPlayerPane2023Visible, TIMEOUT_MS);
        ExpandedOverViewPane2024 expanded = waitForShown(root, ExpandedOverViewPane2024.class, p -> true);
        // No mouse has moved yet, so the first check already finds it idle.
        waitUntil("the video view with the header only", () -> isVideoViewShown(expanded), TIMEOUT_MS);

        onFx(() -> {
            // A MOUSE_MOVED event at (100, 100) is fired on the FX thread straight at the expanded
            // pane; onFx needs a return value, so the block returns null.
            Event.fireEvent(expanded, new MouseEvent(MouseEvent.MOUSE_MOVED, 100, 100, 100, 100, MouseButton.NONE, 0,
                    false, false, false, false, false, false, false, false, false, false, null));
            return null;
        });
        // The idle time is measured from this moment.
        long movedAt = System.currentTimeMillis();
        waitUntil("the controls back after the mouse moved", () -> !isVideoViewShown(expanded)
                && shown(expanded, ManageExpandedPane2024.class, p -> true) != null, TIMEOUT_MS);

        // The configured delay is in seconds. The wait allows that delay plus one idle-check
        // period plus the usual timeout; for example, a 10 s delay gives 10000 + 7000 +
        // TIMEOUT_MS.
        long delayMs = Config.getInstance().getDelayBeforeShowVideoPaneInRange10to120Sec() * 1000L;
        waitUntil("the video view again once the mouse is idle", () -> isVideoViewShown(expanded),
                delayMs + CHECK_PERIOD_MS + TIMEOUT_MS);
        long idleMs = System.currentTimeMillis() - movedAt;
        // With a 10 s delay, the controls must have stayed for at least 10000 ms before the video
        // view returned.
        assertTrue(idleMs >= delayMs, "the controls stay while the mouse is idle less than the delay: " + idleMs);
    }

    private static boolean isVideoViewShown(ExpandedOverViewPane2024 expanded) {
        // The video view is shown when the header is present and the controls are absent.
        return shown(expanded, HeaderForCollapsedOverViewPane2024.class, p -> true) != null
                && shown(expanded, ManageExpandedPane2024.class, p -> true) == null;
    }
}
