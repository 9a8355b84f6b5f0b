package com.fm.desktop.nonet.clients;

import static com.fm.desktop.nonet.clients.ProgramUnderTest.click;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.findAll;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.hasStyle;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.onFx;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.waitUntil;

import com.fm.desktop.nonet.clients.controllers.component.CasesOfCollapsePane;
import com.fm.desktop.nonet.clients.controllers.component.OneItemCaseOfCollapsePane;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;

/**
 * Finds the nodes of the main screen and of the widget as they stand in the running program's
 * scenes: only nodes attached to a scene and shown (visible up to the root) count.
 */
final class MainScreenNodes {

    static final long TIMEOUT_MS = 20_000;
    static final String WINDOW_MODE_BUTTON_STYLE = "circle-button-collapse-window-button-ft-popup";

    private MainScreenNodes() {
    }

    static boolean isShown(Node node) {
        if (node.getScene() == null) {
            return false;
        }
        for (Node n = node; n != null; n = n.getParent()) {
            if (!n.isVisible()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Waits until a shown node of the type (and filter) is in the tree and returns it.
     */
    static <T extends Node> T waitForShown(Parent root, Class<T> type, java.util.function.Predicate<T> filter) throws Exception {
        waitUntil("a shown " + type.getSimpleName(), () -> shown(root, type, filter) != null, TIMEOUT_MS);
        return onFx(() -> shown(root, type, filter));
    }

    static <T extends Node> T shown(Parent root, Class<T> type, java.util.function.Predicate<T> filter) {
        return findAll(root, type, n -> isShown(n) && filter.test(n)).stream().findFirst().orElse(null);
    }

    static Node windowModeButton(Parent root) throws Exception {
        return waitForShown(root, Node.class, n -> hasStyle(n, WINDOW_MODE_BUTTON_STYLE));
    }

    /**
     * Clicks the node and waits for the window-mode popup it opens in the root.
     */
    static CasesOfCollapsePane openWindowModePopup(Parent root, Node caller) throws Exception {
        click(caller);
        return waitForShown(root, CasesOfCollapsePane.class, p -> true);
    }

    /**
     * The texts of the window-mode popup's items, top to bottom.
     */
    static List<String> itemTexts(Parent popup) throws Exception {
        return itemTexts(popup, OneItemCaseOfCollapsePane.class);
    }

    /**
     * The texts of the popup's items of the given type, top to bottom.
     */
    static List<String> itemTexts(Parent popup, Class<? extends Parent> itemType) throws Exception {
        return onFx(() -> findAll(popup, itemType, i -> true).stream()
                .map(i -> findAll(i, Label.class, l -> true).get(0).getText())
                .collect(Collectors.toList()));
    }

    static void clickItem(Parent popup, String text) throws Exception {
        clickItem(popup, OneItemCaseOfCollapsePane.class, text);
    }

    static void clickItem(Parent popup, Class<? extends Parent> itemType, String text) throws Exception {
        Parent item = onFx(() -> findAll(popup, itemType,
                i -> findAll(i, Label.class, l -> text.equals(l.getText())).size() > 0).get(0));
        click(item);
    }
}
