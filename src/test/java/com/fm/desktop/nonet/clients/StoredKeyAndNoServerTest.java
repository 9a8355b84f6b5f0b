/*
 * Checks two licence-screen behaviours in order on one shared key pane. Setup writes a
 * private-session file holding a key into the data folder before the program starts, so the first
 * test only waits for that key to appear in the key field. The second stops the server for good
 * and waits for the connection-error alert, first after a key login and then after an SMS request
 * in phone mode.
 */
package com.fm.desktop.nonet.clients;

import static com.fm.desktop.nonet.clients.LicenseScreenNodes.findButton;
import static com.fm.desktop.nonet.clients.LicenseScreenNodes.findKeyField;
import static com.fm.desktop.nonet.clients.LicenseScreenNodes.shownAlert;
import static com.fm.desktop.nonet.clients.LicenseScreenNodes.text;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.click;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.find;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.onFx;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.type;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.waitUntil;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.nonet.clients.controllers.component.LicenseKeyPane2024;
import com.fm.desktop.nonet.clients.controllers.component.MaskedTextField;
import com.fm.lib.api.model.PrivateSession;
import com.fm.lib.app.AppWrapper;
import com.fm.lib.app.MainViewPresenter;

import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * A key stored by an earlier session is in the key field at the start. Then, with the API
 * stand-in stopped, the key login and the SMS request show the connection error instead of
 * hanging (last, as the stand-in stays stopped).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StoredKeyAndNoServerTest {

    /**
     * Every wait for a screen change gets up to 30 seconds.
     */
    private static final long TIMEOUT_MS = 30_000;
    private static final String STORED_KEY = "STORED-KEY-0042";

    private static LicenseKeyPane2024 pane;

    @BeforeAll
    static void startWithAStoredKey() throws Throwable {
        // written as AppWrapper.setPrivateSession writes it
        new ObjectMapper().writerWithDefaultPrettyPrinter().writeValue(
                ProgramUnderTest.dataFolder().resolve(AppWrapper.PRIVATE_SESSION_FILE_NAME).toFile(),
                new PrivateSession(STORED_KEY));
        // The session file exists before start(), so the program finds it at launch.
        MainWrapper main = ProgramUnderTest.start();
        pane = LicenseScreenNodes.findPane((javafx.scene.Parent) main.getIMainStageRootPane());
    }

    @Test
    @Order(1)
    void theStoredKeyIsInTheKeyField() throws Exception {
        TextField keyField = findKeyField(pane);
        waitUntil("the stored key in the key field", () -> STORED_KEY.equals(keyField.getText()), TIMEOUT_MS);
    }

    @Test
    @Order(2)
    void withTheStandInStoppedLoginAndSmsRequestShowTheConnectionError() throws Exception {
        // The server is not restarted, which is why this test runs last.
        ProgramUnderTest.server.stop();

        click(findButton(pane, text(StringKeyFm.login)));
        waitUntil("the connection error after the key login",
                () -> MainViewPresenter.CONNECTION_ERROR_TEXT.equals(shownAlert(pane)), TIMEOUT_MS);

        click(findButton(pane, text(StringKeyFm.get_key)));
        MaskedTextField phoneField = find(pane, MaskedTextField.class, f -> true);
        // Switching to phone mode clears the alert left by the login, so the next alert can only
        // come from the SMS request.
        assertNull(onFx(() -> shownAlert(pane)), "phone mode starts without the alert");
        // Ten digits go into the masked phone field.
        type(phoneField, "9001234567");
        click(findButton(pane, text(StringKeyFm.get_key)));
        waitUntil("the connection error after the SMS request",
                () -> MainViewPresenter.CONNECTION_ERROR_TEXT.equals(shownAlert(pane)), TIMEOUT_MS);
    }
}
