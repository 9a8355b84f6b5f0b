/*
 * Locates licence-screen nodes by style class, prompt text and label text through
 * ProgramUnderTest's find and findAll, and reads their state for the tests. The key field and the
 * SMS code field share one style and differ only in their localized prompt. button, codeField and
 * labelWithStyle return null when nothing matches. shownAlert and backArrow take the first match
 * and throw IndexOutOfBoundsException when there is none.
 */
package com.fm.desktop.nonet.clients;

import static com.fm.desktop.nonet.clients.ProgramUnderTest.find;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.findAll;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.hasStyle;

import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.nonet.clients.controllers.component.LicenseKeyPane2024;
import com.fm.lib.Locale.Localization;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

/**
 * Finds the nodes of the licence screen as they stand in the running program's scene (only nodes
 * attached to the scene are found). The methods without "find" run on the JavaFX thread.
 */
final class LicenseScreenNodes {

    /**
     * Shared by the key field and the code field; the prompt tells them apart.
     */
    static final String FIELD_STYLE = "key-text-field-license-key-pane2024";
    /**
     * The white box around a field carries one of these two styles; isMarked climbs to the nearest
     * such box.
     */
    static final String BOX_ERROR_STYLE = "vbox-cont-white-error-license-key-pane2024";
    static final String BOX_DEFAULT_STYLE = "vbox-cont-white-default-license-key-pane2024";
    static final String ALERT_STYLE = "alert-text-label-license-key-pane2024";
    static final String BACK_ARROW_STYLE = "hbox-back-button-center-pane-to-enter-key2024";

    private LicenseScreenNodes() {
    }

    static LicenseKeyPane2024 findPane(Parent root) throws Exception {
        return find(root, LicenseKeyPane2024.class, p -> true);
    }

    static TextField findKeyField(Parent root) throws Exception {
        String prompt = Localization.getString(StringKeyFm.license_key_text);
        return find(root, TextField.class, f -> hasStyle(f, FIELD_STYLE) && prompt.equals(f.getPromptText()));
    }

    static boolean hasCodeField(Parent root) {
        return codeField(root) != null;
    }

    static TextField codeField(Parent root) {
        String prompt = Localization.getString(StringKeyFm.enter_sms_code);
        return findAll(root, TextField.class, f -> hasStyle(f, FIELD_STYLE) && prompt.equals(f.getPromptText()))
                .stream().findFirst().orElse(null);
    }

    /**
     * The button (a VBox with a label) of the licence pane that shows the text; null when none is
     * attached.
     */
    static VBox button(Parent root, String text) {
        // Any VBox with a direct Label child showing that text counts, and the first one in
        // findAll's order is returned.
        return findAll(root, VBox.class, v -> v.getChildrenUnmodifiable().stream()
                .anyMatch(n -> n instanceof Label && text.equals(((Label) n).getText())))
                .stream().findFirst().orElse(null);
    }

    static VBox findButton(Parent root, String text) throws Exception {
        return find(root, VBox.class, v -> v.getChildrenUnmodifiable().stream()
                .anyMatch(n -> n instanceof Label && text.equals(((Label) n).getText())));
    }

    /**
     * The text of the alert label while its row is shown, else null.
     */
    static String shownAlert(Parent root) {
        Label alert = findAll(root, Label.class, l -> hasStyle(l, ALERT_STYLE)).get(0);
        // The label stays in the scene; whether its parent row is visible decides whether the
        // alert counts as shown.
        return alert.getParent().isVisible() ? alert.getText() : null;
    }

    /**
     * Whether the white box holding the field is in its error style and the field's text is red.
     */
    static boolean isMarked(TextField field) {
        Node box = field;
        // Climbs from the field to the nearest ancestor with either box style. A field outside any
        // such box is never marked.
        while (box != null && !hasStyle(box, BOX_ERROR_STYLE) && !hasStyle(box, BOX_DEFAULT_STYLE)) {
            box = box.getParent();
        }
        // Spaces are removed and letters upper-cased, so "color: #ff4c00" and "#FF4C00" both
        // match.
        return box != null && hasStyle(box, BOX_ERROR_STYLE)
                && field.getStyle().replace(" ", "").toUpperCase().contains("#FF4C00");
    }

    static Node backArrow(Parent root) {
        return findAll(root, Node.class, n -> hasStyle(n, BACK_ARROW_STYLE)).get(0);
    }

    static Label labelWithStyle(Parent root, String style) {
        return findAll(root, Label.class, l -> hasStyle(l, style)).stream().findFirst().orElse(null);
    }

    static String text(StringKeyFm key) {
        return Localization.getString(key);
    }
}
