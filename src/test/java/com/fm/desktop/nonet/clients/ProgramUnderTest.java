package com.fm.desktop.nonet.clients;

import com.fm.stubs.ApiServerStandIn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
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
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.geometry.Point2D;
import javafx.scene.control.Label;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.robot.Robot;

/**
 * Starts the program once per test JVM as its start does (Launcher.start), with its data folder in
 * a temporary folder and the API stand-in on a free port serving a copy of the sample data.
 */
public final class ProgramUnderTest {

    /**
     * Null until start() has run; together with the folders below it is shared by every test in
     * the JVM.
     */
    public static ApiServerStandIn server;
    public static Path dataFolder;
    public static Path serverFolder;
    /**
     * A non-null value marks the one-time setup as done, so later start() calls return it without
     * starting anything again.
     */
    public static MainWrapper mainWrapper;

    private ProgramUnderTest() {
    }

    /**
     * Synchronized so that concurrent callers cannot start a second server or toolkit. The system
     * properties are set before Launcher.start, so they are already in place whenever the program
     * reads them.
     */
    public static synchronized MainWrapper start() throws Throwable {
        if (mainWrapper == null) {
            // Reuses the folder when a test already created and filled it through dataFolder().
            dataFolder();
            serverFolder = Files.createTempDirectory("fm-server");
            copyFolder(Paths.get("stubs/sample-data"), serverFolder);
            server = ApiServerStandIn.start(0, serverFolder);
            System.setProperty("fm.data.dir", dataFolder.toString());
            System.setProperty("fm.api.url", "http://localhost:" + server.getPort());
            // Starts the JavaFX toolkit with nothing to run. Platform.startup may be called only
            // once per JVM, and the mainWrapper guard keeps it to one call.
            Platform.startup(() -> {
            });
            mainWrapper = Launcher.start();
            mainWrapper.showMainStage();
        }
        return mainWrapper;
    }

    /**
     * The program's data folder of this JVM, created on the first call; a test may put files in it
     * before start().
     */
    public static synchronized Path dataFolder() throws IOException {
        if (dataFolder == null) {
            dataFolder = Files.createTempDirectory("fm-data");
        }
        return dataFolder;
    }

    /**
     * Starts the program and passes the licence gate the way the presenter does on the server's
     * yes (its yes-step), then waits until the main screen shows and the player plays.
     */
    public static synchronized MainWrapper startBehindGate() throws Throwable {
        start();
        com.fm.desktop.nonet.clients.controllers.component.MainStageRootPane root =
                (com.fm.desktop.nonet.clients.controllers.component.MainStageRootPane) mainWrapper.getIMainStageRootPane();
        // A null default state pane means the gate has not been passed yet; on later calls it is
        // set, and the acceptance step is skipped.
        if (root.getDefaultStatePane() == null) {
            com.fm.lib.app.Provider.getAppWrapper().getMainPresenter().onLicenseKeyAccepted("TEST-LICENCE-KEY");
            // Both the pane and the player are checked on the JavaFX thread, every 100 ms, for up
            // to 30 s.
            waitUntil("the player plays", () -> {
                com.fm.lib.player.CustomPlayer player = com.fm.lib.app.Provider.getAppWrapper().getPlayer();
                return root.getDefaultStatePane() != null && player != null && player.isPlaying();
            }, 30000);
        }
        return mainWrapper;
    }

    /**
     * Copies a folder tree, overwriting files that already exist in the target.
     */
    public static void copyFolder(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // Files.walk yields the start folder first, where relativize gives an empty path
                // that resolves to the target itself, and it yields each directory before its
                // contents. So the createDirectories calls always come before the copies into
                // those folders.
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Runs the callable on the JavaFX thread and blocks the caller for up to 20 s, throwing
     * TimeoutException after that. A failure inside the callable comes back wrapped in an
     * ExecutionException. It must not be called from the JavaFX thread itself: the queued task
     * would then wait behind the blocked caller until the timeout.
     */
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
        // A timeout of zero or less skips the loop and fails at once. With 10_000 ms, the loop
        // makes at most about 100 polls, 100 ms apart, and fewer when each onFx round trip takes
        // time.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            if (onFx(condition::getAsBoolean)) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting for: " + what);
    }

    /**
     * Collects the matching nodes under root, root included, in depth-first tree order. It touches
     * the live scene graph, so callers run it on the JavaFX thread.
     */
    public static <T extends Node> List<T> findAll(Parent root, Class<T> type, Predicate<T> filter) {
        List<T> result = new ArrayList<>();
        collect(root, type, filter, result);
        return result;
    }

    private static <T extends Node> void collect(Node node, Class<T> type, Predicate<T> filter, List<T> result) {
        // The node is tested before its children, which keeps parents ahead of their descendants
        // in the result.
        if (type.isInstance(node) && filter.test(type.cast(node))) {
            result.add(type.cast(node));
        }
        if (node instanceof Parent) {
            for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
                collect(child, type, filter, result);
            }
        }
    }

    /**
     * Returns the first match in tree order, and throws an AssertionError when nothing matches.
     */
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
     * The texts of the labels with the style class under the parent, in tree order.
     */
    public static List<String> labels(Parent parent, String style) {
        return labels(parent, style, l -> true);
    }

    /**
     * The texts of the labels with the style class under the parent that pass the filter.
     */
    public static List<String> labels(Parent parent, String style, Predicate<Label> filter) {
        // Label::getText can yield null, so the list may hold nulls.
        return findAll(parent, Label.class, l -> hasStyle(l, style) && filter.test(l)).stream().map(Label::getText)
                .collect(Collectors.toList());
    }

    /**
     * Presses, releases and clicks the primary button in the middle of the node, on the JavaFX
     * thread, as a mouse would.
     */
    public static void click(Node node) throws Exception {
        onFx(() -> {
            // localToScreen returns null for a node that is not in a showing window, so the node
            // must be on screen. For example, bounds with minX 100 and width 40 give a click at x
            // 120.
            Bounds b = node.localToScreen(node.getBoundsInLocal());
            for (javafx.event.EventType<MouseEvent> type : List.of(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED)) {
                mouse(node, type, b.getMinX() + b.getWidth() / 2, b.getMinY() + b.getHeight() / 2);
            }
            return null;
        });
    }

    /**
     * Fires a synthetic primary-button mouse event of the type at the node, at the point of the
     * screen. Call it on the JavaFX thread.
     */
    public static void mouse(Node node, javafx.event.EventType<MouseEvent> type, double screenX, double screenY) {
        Point2D local = node.screenToLocal(screenX, screenY);
        // The arguments after the button are: click count 1; no Shift, Ctrl, Alt or Meta; primary
        // down, middle and secondary up; synthesized; not a popup trigger; still since press; no
        // pick result. The primary button is flagged down even for RELEASED and CLICKED.
        // Event.fireEvent delivers straight to the node, so nodes lying on top of it cannot
        // intercept the event.
        Event.fireEvent(node, new MouseEvent(type, local.getX(), local.getY(), screenX, screenY, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, true, null));
    }

    /**
     * Presses the primary button 10 px inside the handle's top-left corner, drags by half the
     * offset, then by all of it, and releases there, on the JavaFX thread.
     */
    public static void dragBy(Node handle, double dx, double dy) throws Exception {
        onFx(() -> {
            Bounds b = handle.localToScreen(handle.getBoundsInLocal());
            // Example: with dx 100 and dy 0, the press is at (x, y), the drags go to x+50 and then
            // x+100, and the release is at x+100. Every event targets the handle even after the
            // point leaves its bounds, much as a mouse grab would.
            double x = b.getMinX() + 10;
            double y = b.getMinY() + 10;
            mouse(handle, MouseEvent.MOUSE_PRESSED, x, y);
            mouse(handle, MouseEvent.MOUSE_DRAGGED, x + dx / 2, y + dy / 2);
            mouse(handle, MouseEvent.MOUSE_DRAGGED, x + dx, y + dy);
            mouse(handle, MouseEvent.MOUSE_RELEASED, x + dx, y + dy);
            return null;
        });
    }

    /**
     * Types the text into the field one character at a time (KEY_TYPED events, as a keyboard
     * would), with the caret at the end of the field.
     */
    public static void type(TextInputControl field, String text) throws Exception {
        // a field takes typed keys only once its skin exists, i.e. after its first layout pass
        waitUntil("the field is laid out", () -> field.getSkin() != null, 10_000);
        onFx(() -> {
            field.requestFocus();
            // Moving the caret to the end makes the characters append rather than insert wherever
            // the caret was.
            field.end();
            for (char c : text.toCharArray()) {
                // Each KeyEvent carries one character in its character field, with no text and no
                // key code, and no modifiers held.
                Event.fireEvent(field, new KeyEvent(KeyEvent.KEY_TYPED, String.valueOf(c), "", KeyCode.UNDEFINED,
                        false, false, false, false));
            }
            return null;
        });
    }

    /**
     * Presses and releases Enter on the node.
     */
    public static void pressEnter(Node node) throws Exception {
        pressKey(node, KeyCode.ENTER, false);
    }

    /**
     * Presses and releases the key on the node, with Ctrl and Shift held when ctrlShift.
     */
    public static void pressKey(Node target, KeyCode code, boolean ctrlShift) throws Exception {
        onFx(() -> {
            for (javafx.event.EventType<KeyEvent> type : List.of(KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED)) {
                // Only PRESSED and RELEASED are fired, with an empty character, so no KEY_TYPED
                // reaches the node. ctrlShift sets both the Shift and the Control flags.
                Event.fireEvent(target, new KeyEvent(type, "", "", code, ctrlShift, ctrlShift, false, false));
            }
            return null;
        });
    }

    /**
     * Clicks the primary button in the middle of the node through the window system (a Robot), so
     * the click goes to whatever lies on top at that place, as with a real mouse.
     */
    public static void clickOnScreen(Node node) throws Exception {
        onFx(() -> {
            Bounds b = node.localToScreen(node.getBoundsInLocal());
            // A JavaFX Robot must be created and used on the JavaFX thread. The click goes through
            // the operating system, so its effect can arrive after onFx returns, and callers have
            // to wait for it.
            Robot robot = new Robot();
            robot.mouseMove(new Point2D(b.getCenterX(), b.getCenterY()));
            robot.mousePress(MouseButton.PRIMARY);
            robot.mouseRelease(MouseButton.PRIMARY);
            return null;
        });
    }

    /**
     * The lines the URL opener stand-in recorded so far (none while it recorded nothing).
     */
    public static List<String> urlLogLines() {
        // The log path comes from the FM_URL_LOG environment variable or, failing that, a path
        // relative to the working directory. A read failure gives an empty list, the same as a
        // missing file.
        Path log = Paths.get(System.getenv().getOrDefault("FM_URL_LOG", "target/opened-urls.txt"));
        try {
            return Files.exists(log) ? Files.readAllLines(log, StandardCharsets.UTF_8) : List.of();
        } catch (IOException ex) {
            return List.of();
        }
    }

    /**
     * Clicks the node and waits until the URL opener stand-in was handed the URL.
     */
    public static void expectOpened(Node node, String url, long timeoutMs) throws Exception {
        // Only lines logged after this count are searched, so a URL opened earlier does not count.
        // Example: with before 3 and 4 lines after the click, only line index 3 is checked. If the
        // file now has 2 lines, Math.min gives subList(2, 2), which is empty.
        int before = urlLogLines().size();
        click(node);
        waitUntil("opened " + url, () -> {
            List<String> lines = urlLogLines();
            return lines.subList(Math.min(before, lines.size()), lines.size()).contains(url);
        }, timeoutMs);
    }

    /**
     * From now on System.err also writes to a copy; close() puts the stream before back.
     */
    public static StdErrCopy captureStdErr() {
        return new StdErrCopy();
    }

    public static final class StdErrCopy implements AutoCloseable {
        /**
         * Field initializers run before the constructor body, so this holds the stream that was in
         * place before setErr swapped it.
         */
        private final PrintStream before = System.err;
        private final ByteArrayOutputStream copy = new ByteArrayOutputStream();

        private StdErrCopy() {
            System.setErr(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    // The lock keeps each write whole and in the same order in both streams, and
                    // text() takes the same lock, so it never reads halfway through a write.
                    synchronized (copy) {
                        before.write(b);
                        copy.write(b);
                    }
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    synchronized (copy) {
                        before.write(b, off, len);
                        copy.write(b, off, len);
                    }
                }
            }, true, StandardCharsets.UTF_8));
        }

        /** What was written to System.err since the capture began. */
        public String text() {
            synchronized (copy) {
                return copy.toString(StandardCharsets.UTF_8);
            }
        }

        @Override
        public void close() {
            // Puts back the stream captured at construction, even if another capture replaced
            // System.err since then, so nested captures must close in reverse order.
            System.setErr(before);
        }
    }
}
