package com.fm.desktop.nonet.clients;

import com.fm.stubs.ApiServerStandIn;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

/**
 * Starts the program once per test JVM as its start does (Launcher.start), with its data folder in
 * a temporary folder and the API stand-in on a free port serving a copy of the sample data.
 */
public final class ProgramUnderTest {

    public static ApiServerStandIn server;
    public static Path dataFolder;
    public static Path serverFolder;
    public static MainWrapper mainWrapper;

    private ProgramUnderTest() {
    }

    public static synchronized MainWrapper start() throws Throwable {
        if (mainWrapper == null) {
            dataFolder = Files.createTempDirectory("fm-data");
            serverFolder = Files.createTempDirectory("fm-server");
            copyFolder(Paths.get("stubs/sample-data"), serverFolder);
            server = ApiServerStandIn.start(0, serverFolder);
            System.setProperty("fm.data.dir", dataFolder.toString());
            System.setProperty("fm.api.url", "http://localhost:" + server.getPort());
            Platform.startup(() -> {
            });
            mainWrapper = Launcher.start();
            mainWrapper.showMainStage();
        }
        return mainWrapper;
    }

    public static void copyFolder(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    public static <T> T onFx(Callable<T> callable) throws Exception {
        CompletableFuture<T> future = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                future.complete(callable.call());
            } catch (Throwable ex) {
                future.completeExceptionally(ex);
            }
        });
        return future.get(20, TimeUnit.SECONDS);
    }

    /**
     * Polls the condition on the JavaFX thread until it holds; fails after the timeout.
     */
    public static void waitUntil(String what, BooleanSupplier condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            if (onFx(condition::getAsBoolean)) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting for: " + what);
    }

    public static <T extends Node> List<T> findAll(Parent root, Class<T> type, Predicate<T> filter) {
        List<T> result = new ArrayList<>();
        collect(root, type, filter, result);
        return result;
    }

    private static <T extends Node> void collect(Node node, Class<T> type, Predicate<T> filter, List<T> result) {
        if (type.isInstance(node) && filter.test(type.cast(node))) {
            result.add(type.cast(node));
        }
        if (node instanceof Parent) {
            for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
                collect(child, type, filter, result);
            }
        }
    }

    public static <T extends Node> T find(Parent root, Class<T> type, Predicate<T> filter) throws Exception {
        List<T> all = onFx(() -> findAll(root, type, filter));
        if (all.isEmpty()) {
            throw new AssertionError("no " + type.getSimpleName() + " found");
        }
        return all.get(0);
    }

    public static boolean hasStyle(Node node, String styleClass) {
        return node.getStyleClass().contains(styleClass);
    }

    /**
     * Presses, releases and clicks the primary button in the middle of the node, on the JavaFX
     * thread, as a mouse would.
     */
    public static void click(Node node) throws Exception {
        onFx(() -> {
            Bounds b = node.localToScreen(node.getBoundsInLocal());
            double x = b.getWidth() / 2;
            double y = b.getHeight() / 2;
            for (javafx.event.EventType<MouseEvent> type : List.of(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED)) {
                Event.fireEvent(node, new MouseEvent(type, x, y, b.getMinX() + x, b.getMinY() + y, MouseButton.PRIMARY, 1,
                        false, false, false, false, true, false, false, true, false, true, null));
            }
            return null;
        });
    }
}
