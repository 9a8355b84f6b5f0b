/*
 * Helpers for the UI tests that look up nodes in the running program's scene graph, wait for them
 * and click them. Almost every lookup goes through isShown, so a node counts only when it is
 * attached to a scene and every node from it up to the root is visible. waitForShown polls with
 * waitUntil for up to TIMEOUT_MS and then repeats the search through onFx to return the node. The
 * popup helpers work as a chain: a click opens a popup, the popup is awaited in the root, and its
 * items are told apart by the text of their labels. waitForWidget works on its own and polls the
 * design provider directly.
 */
package com.fm.desktop.nonet.clients;

import static com.fm.desktop.nonet.clients.ProgramUnderTest.click;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.find;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.findAll;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.hasStyle;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.labels;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.onFx;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.waitUntil;

import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.nonet.clients.controllers.component.CasesOfCollapsePane;
import com.fm.desktop.nonet.clients.controllers.component.CasesOfTraslationPane;
import com.fm.desktop.nonet.clients.controllers.component.LimitedPlayingInfoHeaderPane;
import com.fm.desktop.nonet.clients.controllers.component.OneItemCaseOfCollapsePane;
import com.fm.desktop.nonet.clients.controllers.component.OneItemCasesOfTraslationPane;
import com.fm.desktop.nonet.clients.controllers.component.SettingsPane;
import com.fm.desktop.nonet.clients.controllers.component.TopRightSchedulePane;
import com.fm.desktop.nonet.clients.controllers.component.TranslationPane;
import com.fm.desktop.nonet.clients.controllers.stages.LimitedFuncStage;
import com.fm.desktop.nonet.clients.providers.NoNetClientsDesignProvider;
import com.fm.lib.Locale.Localization;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

/**
 * Finds the nodes of the main screen and of the widget as they stand in the running program's
 * scenes: only nodes attached to a scene and shown (visible up to the root) count.
 */
final class MainScreenNodes {

    /**
     * Upper bound in milliseconds for every wait of these helpers and of the tests that import it.
     */
    static final long TIMEOUT_MS = 20_000;
    /**
     * Style class by which windowModeButton picks the button that opens the window-mode popup.
     */
    static final String WINDOW_MODE_BUTTON_STYLE = "circle-button-collapse-window-button-ft-popup";

    private MainScreenNodes() {
    }

    /**
     * A node detached from any scene is never shown, even if it and all its parents are visible.
     * Otherwise a single invisible ancestor hides it: a visible label inside a hidden pane gives
     * false.
     */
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
        // The waitUntil predicate only tests that a match exists. The node is then looked up
        // again, so the returned node is the first match at that later moment.
        waitUntil("a shown " + type.getSimpleName(), () -> shown(root, type, filter) != null, TIMEOUT_MS);
        return onFx(() -> shown(root, type, filter));
    }

    static <T extends Node> T shown(Parent root, Class<T> type, java.util.function.Predicate<T> filter) {
        // Returns the first match in findAll's order, or null when nothing of the type is shown
        // and passes the filter; callers test for null to check that a pane is gone.
        return findAll(root, type, n -> isShown(n) && filter.test(n)).stream().findFirst().orElse(null);
    }

    static Node windowModeButton(Parent root) throws Exception {
        // The root here is the part of the screen that holds the button, such as the expanded
        // header or the collapsed bar.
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
        // Each item's text is the text of the first Label found in it; an item without any label
        // makes get(0) throw IndexOutOfBoundsException.
        return onFx(() -> findAll(popup, itemType, i -> true).stream()
                .map(i -> findAll(i, Label.class, l -> true).get(0).getText())
                .collect(Collectors.toList()));
    }

    static void clickItem(Parent popup, String text) throws Exception {
        clickItem(popup, OneItemCaseOfCollapsePane.class, text);
    }

    static void clickItem(Parent popup, Class<? extends Parent> itemType, String text) throws Exception {
        // Takes the first item that holds a label with exactly this text; if no item matches,
        // get(0) throws and nothing is clicked.
        Parent item = onFx(() -> findAll(popup, itemType,
                i -> findAll(i, Label.class, l -> text.equals(l.getText())).size() > 0).get(0));
        click(item);
    }

    /**
     * The first node of the type attached to a scene (shown or not).
     */
    static <T extends Node> T findAttached(Parent root, Class<T> type) throws Exception {
        // Unlike shown, this also accepts hidden nodes, so a pane that is attached but not visible
        // can still be returned.
        return find(root, type, n -> n.getScene() != null);
    }

    /**
     * The (button) node holding a label with the text.
     */
    static Node textNode(Parent parent, String text) throws Exception {
        // Returns the parent of the first label whose text matches exactly; it throws when no
        // label has the text.
        return onFx(() -> findAll(parent, Label.class, l -> text.equals(l.getText())).get(0).getParent());
    }

    /**
     * The texts of the shown labels with the style class under the parent.
     */
    static List<String> shownLabels(Parent parent, String style) {
        return labels(parent, style, MainScreenNodes::isShown);
    }

    /**
     * Each shown row of the type as the texts of its shown labels joined by "|".
     */
    static List<String> rows(Parent root, Class<? extends Parent> type) {
        // Both the rows and their labels must pass isShown, so hidden labels are left out of the
        // joined text; a row with labels 1, Song, Artist and 3:20 gives 1|Song|Artist|3:20.
        return findAll(root, type, MainScreenNodes::isShown).stream()
                .map(r -> findAll(r, Label.class, MainScreenNodes::isShown).stream().map(Label::getText).collect(Collectors.joining("|")))
                .collect(Collectors.toList());
    }

    /**
     * Clicks the section title (the row of TopRightSchedulePane) of the section and waits for the
     * section menu in the root.
     */
    static CasesOfTraslationPane openSectionMenu(Parent root, Parent section) throws Exception {
        TopRightSchedulePane title = waitForShown(section, TopRightSchedulePane.class, p -> true);
        // The click goes to the first HBox of the title with the style hbox-cont-trsp, not to the
        // title pane itself.
        Node row = onFx(() -> findAll(title, HBox.class, h -> hasStyle(h, "hbox-cont-trsp")).get(0));
        click(row);
        // The menu is awaited in the whole root rather than inside the section.
        return waitForShown(root, CasesOfTraslationPane.class, p -> true);
    }

    /**
     * Opens the settings through the section menu of the broadcast pane and waits until they show.
     */
    static void openSettings(Parent root) throws Exception {
        // The broadcast pane is taken even when hidden, but openSectionMenu then waits up to
        // TIMEOUT_MS for its title to be shown.
        TranslationPane translation = findAttached(root, TranslationPane.class);
        CasesOfTraslationPane menu = openSectionMenu(root, translation);
        clickItem(menu, OneItemCasesOfTraslationPane.class, Localization.getString(StringKeyFm.app_settings_name));
        // Returns once a SettingsPane is shown in the root; the menu's own state is not checked.
        waitUntil("the settings shown", () -> shown(root, SettingsPane.class, p -> true) != null, TIMEOUT_MS);
    }

    /**
     * Waits until the widget shows with its header and returns it. The design provider's lock is
     * held while it builds the widget on the JavaFX thread, so the widget is asked for here, off
     * that thread.
     */
    static LimitedFuncStage waitForWidget() throws Exception {
        // The provider belongs to the program itself and is reached through the mainWrapper that
        // ProgramUnderTest keeps.
        NoNetClientsDesignProvider designProvider =
                (NoNetClientsDesignProvider) ProgramUnderTest.mainWrapper.getINoNetClientsDesignProvider();
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        // Polls every 100 ms until TIMEOUT_MS has passed; a null widget, a widget not yet showing,
        // or one without a shown header makes it try again.
        while (System.currentTimeMillis() < end) {
            LimitedFuncStage widget = (LimitedFuncStage) designProvider.getLimitedFuncStage();
            if (widget != null && onFx(() -> widget.isShowing()
                    && shown(widget.getLimitedFuncStageRootPane(), LimitedPlayingInfoHeaderPane.class, p -> true) != null)) {
                return widget;
            }
            Thread.sleep(100);
        }
        // Fails the calling test with an AssertionError rather than returning null.
        throw new AssertionError("timed out waiting for the widget");
    }
}
