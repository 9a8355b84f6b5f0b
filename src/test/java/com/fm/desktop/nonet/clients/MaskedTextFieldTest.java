/*
 * Tests the masked phone field on its own, outside the running program: the JavaFX toolkit is
 * started once, and each field is built and typed into through onFx. typed feeds a text one
 * character at a time through replaceSelection, and the test reads back getText and getPlainText.
 */
package com.fm.desktop.nonet.clients;

import static com.fm.desktop.nonet.clients.ProgramUnderTest.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fm.desktop.nonet.clients.controllers.component.MaskedTextField;

import javafx.application.Platform;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules of the licence screen's phone field: the mask is filled with the digits, getPlainText()
 * gives the digits alone, and anything but digits is left out.
 */
class MaskedTextFieldTest {

    /**
     * Ten digit places: three in the brackets, then groups of three, two and two.
     */
    private static final String MASK = "(###) ###-##-##";

    @BeforeAll
    static void startToolkit() {
        // Platform.startup throws IllegalStateException when the toolkit already runs, and that
        // case is taken as ready.
        try {
            Platform.startup(() -> {
            });
        } catch (IllegalStateException alreadyStarted) {
            // started by another test of this JVM
        }
    }

    /**
     * Types the text as the field's keyboard handling does: each character replaces the selection.
     */
    private static MaskedTextField typed(String text) throws Exception {
        return onFx(() -> {
            MaskedTextField field = new MaskedTextField(MASK);
            for (char c : text.toCharArray()) {
                field.replaceSelection(String.valueOf(c));
            }
            return field;
        });
    }

    @Test
    void onlyDigitsAreTaken() throws Exception {
        assertEquals("", onFx(typed("abc -")::getText));

        MaskedTextField field = typed("9a0 0-1");
        // Each digit fills the next # in order: 9, 0 and 0 go in the brackets, 1 starts the second
        // group, and the rest of the mask stays as underscores.
        assertEquals("(900) 1__-__-__", onFx(field::getText));
        assertEquals("9001", onFx(field::getPlainText));

        onFx(() -> {
            field.selectAll();
            // Pasting a whole number at once also keeps only the digits: 7, 9, 1, 1, 2, 2, 2, 3,
            // 3, 4, 4 are eleven digits for ten places, so the last 4 is dropped and the field
            // shows (791) 122-23-34.
            field.replaceSelection("+7 (911) 222-33-44");
            return null;
        });
        assertEquals("(791) 122-23-34", onFx(field::getText));
    }
}
