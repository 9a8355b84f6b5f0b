/*
 * Follows a user through the licence screen against the API server started for the tests: login
 * with a key, a six-character code, phone entry with an SMS and a code, a resend after the
 * countdown, and the return to key mode. The tests run in the given order and share the static
 * root and pane. Each test relies on the mode the previous one left, and two of them wait out real
 * countdowns. Refusal texts are compared with ApiServerStandIn's constants, and screen nodes are
 * read through LicenseScreenNodes.
 */
package com.fm.desktop.nonet.clients;

import static com.fm.desktop.nonet.clients.LicenseScreenNodes.backArrow;
import static com.fm.desktop.nonet.clients.LicenseScreenNodes.button;
import static com.fm.desktop.nonet.clients.LicenseScreenNodes.codeField;
import static com.fm.desktop.nonet.clients.LicenseScreenNodes.findButton;
import static com.fm.desktop.nonet.clients.LicenseScreenNodes.findKeyField;
import static com.fm.desktop.nonet.clients.LicenseScreenNodes.hasCodeField;
import static com.fm.desktop.nonet.clients.LicenseScreenNodes.isMarked;
import static com.fm.desktop.nonet.clients.LicenseScreenNodes.labelWithStyle;
import static com.fm.desktop.nonet.clients.LicenseScreenNodes.shownAlert;
import static com.fm.desktop.nonet.clients.LicenseScreenNodes.text;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.click;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.find;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.findAll;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.hasStyle;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.onFx;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.pressEnter;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.type;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.nonet.clients.controllers.component.LicenseKeyPane2024;
import com.fm.desktop.nonet.clients.controllers.component.MainStageRootPane;
import com.fm.desktop.nonet.clients.controllers.component.MaskedTextField;
import com.fm.stubs.ApiServerStandIn;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The licence screen's jobs against the API stand-in. The methods follow the user through the
 * screen in order: key mode, phone and code mode, the resend after the countdown (waits about a
 * minute), back to key mode during the countdown and past its end (waits about a minute).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LicenseKeyJobsTest {

    /**
     * Fifteen seconds for ordinary waits; the waits that outlast a countdown use their own longer
     * times.
     */
    private static final long TIMEOUT_MS = 15_000;
    private static final String INFO_LABEL_STYLE = "info-label-license-key-pane2024";
    private static final String TIMER_LABEL_STYLE = "timer-label-license-key-pane2024";
    private static final String SEND_AGAIN_TEXT = "Отправить СМС повторно";
    /**
     * find, not matches, is used, so surrounding text is allowed; for example "57 сек" yields
     * group 1 = 57.
     */
    private static final Pattern SECONDS = Pattern.compile("(\\d+) сек");

    private static MainStageRootPane root;
    private static LicenseKeyPane2024 pane;

    @BeforeAll
    static void startProgram() throws Throwable {
        // The program starts on the licence screen. Its pane is found once here and reused by
        // every test.
        MainWrapper main = ProgramUnderTest.start();
        root = (MainStageRootPane) main.getIMainStageRootPane();
        pane = LicenseScreenNodes.findPane(root);
    }

    @Test
    @Order(1)
    void keyLoginShowsTheRefusalAndMarksTheFieldUntilTyping() throws Exception {
        TextField keyField = findKeyField(pane);
        // This key is not six characters long, so it goes to the licence check and gets the
        // licence refusal.
        type(keyField, "ABCD-EFGH-1234");
        click(findButton(pane, text(StringKeyFm.login)));

        waitUntil("the licence refusal in the alert label, the key field marked",
                () -> ApiServerStandIn.LICENSE_REFUSAL_TEXT.equals(shownAlert(pane)) && isMarked(keyField), TIMEOUT_MS);

        // Typing any character must clear both the alert and the field's error mark.
        type(keyField, "5");
        waitUntil("typing hides the alert and the mark",
                () -> shownAlert(pane) == null && !isMarked(keyField), TIMEOUT_MS);
    }

    @Test
    @Order(2)
    void sixCharacterKeyIsExchangedAsACode() throws Exception {
        TextField keyField = findKeyField(pane);
        // The field is cleared on the FX thread so that typing starts from empty.
        onFx(() -> {
            keyField.clear();
            return null;
        });
        type(keyField, "123456");
        // Enter submits the field; six characters take the code path, so the code refusal is
        // expected instead of the licence one.
        pressEnter(keyField);

        waitUntil("the code refusal in the alert label",
                () -> ApiServerStandIn.CODE_REFUSAL_TEXT.equals(shownAlert(pane)), TIMEOUT_MS);
    }

    @Test
    @Order(3)
    void phoneNumberGetsAnSmsAndTheCodeIsRefused() throws Exception {
        // phone mode
        click(findButton(pane, text(StringKeyFm.get_key)));
        // Phone mode must show the +7 prefix field, the masked field and the back arrow, with the
        // key field gone, all at once.
        waitUntil("phone mode: +7 field, masked field, back arrow", () ->
                !findAll(pane, TextField.class, f -> hasStyle(f, "start-plus7-text-field-license-key-pane2024")
                        && "+7".equals(f.getText())).isEmpty()
                        && !findAll(pane, MaskedTextField.class, f -> true).isEmpty()
                        && findAll(pane, TextField.class, f -> f.getPromptText() != null
                        && f.getPromptText().equals(text(StringKeyFm.license_key_text))).isEmpty()
                        && backArrowShown(), TIMEOUT_MS);

        // number + get key
        MaskedTextField phoneField = find(pane, MaskedTextField.class, f -> true);
        // Ten digits after +7, so the info label must then show the full number +79001234567.
        type(phoneField, "9001234567");
        click(findButton(pane, text(StringKeyFm.get_key)));
        waitUntil("the SMS info, the code field and the countdown", () -> {
            Label info = labelWithStyle(pane, INFO_LABEL_STYLE);
            Label timer = labelWithStyle(pane, TIMER_LABEL_STYLE);
            return info != null && info.getText().contains("+79001234567") && hasCodeField(pane)
                    && timer != null && SECONDS.matcher(timer.getText()).find();
        }, TIMEOUT_MS);

        // the code field takes digits only; code + login is refused
        TextField codeField = onFx(() -> codeField(pane));
        // The code field drops letters, so typing "12ab3" leaves "123", and no alert is raised by
        // it.
        type(codeField, "12ab3");
        assertEquals("123", onFx(codeField::getText));
        assertNull(onFx(() -> shownAlert(pane)));
        // Logging in with the partial code must bring the code refusal and mark the code field.
        click(findButton(pane, text(StringKeyFm.login)));
        waitUntil("the code refusal in code mode, the code field marked",
                () -> ApiServerStandIn.CODE_REFUSAL_TEXT.equals(shownAlert(pane)) && isMarked(codeField), TIMEOUT_MS);
    }

    @Test
    @Order(4)
    void afterTheCountdownSendAgainRequestsAgainAndRestartsIt() throws Exception {
        // Relies on test 3 having left the code field and a running countdown.
        assertTrue(onFx(() -> hasCodeField(pane)), "runs after the SMS request of the test before");
        // The 75-second wait covers a countdown of about a minute plus margin.
        waitUntil("the countdown ends in the send-again button",
                () -> button(pane, SEND_AGAIN_TEXT) != null && labelWithStyle(pane, TIMER_LABEL_STYLE) == null, 75_000);

        click(findButton(pane, SEND_AGAIN_TEXT));

        // A restarted countdown shows the timer again with no send-again button and at least 50
        // seconds left, which rules out a leftover timer near its end.
        waitUntil("the countdown restarts", () -> {
            Label timer = labelWithStyle(pane, TIMER_LABEL_STYLE);
            if (timer == null || button(pane, SEND_AGAIN_TEXT) != null) {
                return false;
            }
            Matcher m = SECONDS.matcher(timer.getText());
            return m.find() && Integer.parseInt(m.group(1)) >= 50;
        }, TIMEOUT_MS);
    }

    @Test
    @Order(5)
    void backArrowReturnsToKeyMode() throws Exception {
        assertTrue(onFx(LicenseKeyJobsTest::backArrowShown), "runs after phone mode was entered");
        // The remaining seconds are read before leaving phone mode, so the sleep below can run
        // past this countdown's end.
        Matcher countdown = SECONDS.matcher(onFx(() -> labelWithStyle(pane, TIMER_LABEL_STYLE).getText()));
        assertTrue(countdown.find(), "runs while the countdown of the test before runs");
        // The back arrow lives in the root, outside the licence pane.
        click(onFx(() -> backArrow(root)));

        waitUntil("key mode: key field, login and get-key buttons, no back arrow, no code field", () ->
                !findAll(pane, TextField.class, f -> text(StringKeyFm.license_key_text).equals(f.getPromptText())).isEmpty()
                        && !hasCodeField(pane)
                        && findAll(pane, MaskedTextField.class, f -> true).isEmpty()
                        && button(pane, text(StringKeyFm.login)) != null
                        && button(pane, text(StringKeyFm.get_key)) != null
                        && !backArrowShown(), TIMEOUT_MS);

        // Sleeps the remaining seconds plus three; for example, 42 left gives 45,000 ms. A
        // countdown that ends after key mode is entered must not swap in the send-again button.
        Thread.sleep((Integer.parseInt(countdown.group(1)) + 3) * 1000L);
        assertTrue(onFx(() -> button(pane, text(StringKeyFm.login)) != null && button(pane, text(StringKeyFm.get_key)) != null
                && button(pane, SEND_AGAIN_TEXT) == null), "past the countdown's end: still login and get-key");
        TextField keyField = findKeyField(pane);
        onFx(() -> {
            keyField.clear();
            return null;
        });
        // After all the mode changes, a key login must still reach the licence check.
        type(keyField, "ABCD-EFGH-1234");
        click(findButton(pane, text(StringKeyFm.login)));
        waitUntil("the key goes to the licence check and is refused",
                () -> ApiServerStandIn.LICENSE_REFUSAL_TEXT.equals(shownAlert(pane)), TIMEOUT_MS);
    }

    private static boolean backArrowShown() {
        // backArrow throws if no node carries the style. Visibility, not presence, tells which
        // mode is shown.
        return backArrow(root).isVisible();
    }
}
