/*
 * Starts the program on the licence screen, then checks the initial layout and the header's three
 * circle buttons: info toggles the information pane, cabinet passes its address to the URL opener,
 * and tray iconifies the window. The tests share the static main wrapper, stage and root set in
 * startProgram. headerButton picks a button by its index in findAll's order, which the layout test
 * pins to exactly three.
 */
package com.fm.desktop.nonet.clients;

import static com.fm.desktop.nonet.clients.ProgramUnderTest.click;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.clickOnScreen;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.expectOpened;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.find;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.findAll;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.onFx;
import static com.fm.desktop.nonet.clients.ProgramUnderTest.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fm.core.BuildConfigHelper;
import com.fm.desktop.common.controllers.component.CircleButton;
import com.fm.desktop.nonet.clients.controllers.component.EnterKeyPane2024;
import com.fm.desktop.nonet.clients.controllers.component.HeaderForEnterKeyPane2024;
import com.fm.desktop.nonet.clients.controllers.component.InformationPane2024;
import com.fm.desktop.nonet.clients.controllers.component.LicenseKeyPane2024;
import com.fm.desktop.nonet.clients.controllers.component.MainStageRootPane;

import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The start on the licence screen and the header's jobs (dragging it is in WindowModesTest). The tray
 * test iconifies the window, so it runs last.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LicenseScreenStartTest {

    /**
     * Fifteen seconds for every wait in this class.
     */
    private static final long TIMEOUT_MS = 15_000;

    private static MainWrapper main;
    private static Stage stage;
    private static MainStageRootPane root;

    @BeforeAll
    static void startProgram() throws Throwable {
        main = ProgramUnderTest.start();
        stage = (Stage) main.getIMainStage();
        root = (MainStageRootPane) main.getIMainStageRootPane();
    }

    /**
     * The first header pane found under the root.
     */
    private static HeaderForEnterKeyPane2024 header() throws Exception {
        return find(root, HeaderForEnterKeyPane2024.class, h -> true);
    }

    /**
     * The header's circle buttons in their order: info, personal cabinet, tray.
     */
    private static CircleButton headerButton(int index) throws Exception {
        HeaderForEnterKeyPane2024 header = header();
        // Indices 0, 1 and 2 depend on findAll returning the buttons in scene order; an index past
        // the count throws.
        return onFx(() -> findAll(header, CircleButton.class, b -> true)).get(index);
    }

    @Test
    @Order(1)
    void startShowsTheLicenceScreenWithTheKeyField() throws Exception {
        // The stage may show only after start returns, hence the wait.
        waitUntil("the main stage shows", stage::isShowing, TIMEOUT_MS);
        // The root pane must be the scene's root, and the enter-key pane must be its direct child.
        assertSame(root, onFx(() -> stage.getScene().getRoot()));
        EnterKeyPane2024 enterKeyPane = find(root, EnterKeyPane2024.class, p -> true);
        assertSame(root, onFx(enterKeyPane::getParent));
        LicenseKeyPane2024 licenseKeyPane = find(enterKeyPane, LicenseKeyPane2024.class, p -> true);
        TextField keyField = find(licenseKeyPane, TextField.class,
                f -> f.getStyleClass().contains("key-text-field-license-key-pane2024"));
        // At start the key field must be visible, editable and empty.
        assertTrue(onFx(() -> keyField.isVisible() && keyField.isEditable() && keyField.getText().isEmpty()));
        HeaderForEnterKeyPane2024 header = header();
        // Exactly three buttons, matching the indices headerButton uses.
        assertEquals(3, onFx(() -> findAll(header, CircleButton.class, b -> true)).size());
    }

    @Test
    @Order(2)
    void infoButtonOpensTheInformationPaneAndASecondClickClosesIt() throws Exception {
        CircleButton infoButton = headerButton(0);
        // The click lands at the button's place on screen, and a visible information pane must
        // follow.
        clickOnScreen(infoButton);
        waitUntil("the information pane is shown in the root",
                () -> !findAll(root, InformationPane2024.class, p -> p.isVisible()).isEmpty(), TIMEOUT_MS);
        InformationPane2024 informationPane = find(root, InformationPane2024.class, p -> true);
        // placed under the button
        assertTrue(onFx(() -> informationPane.localToScreen(informationPane.getBoundsInLocal()).getMinY()
                >= infoButton.localToScreen(infoButton.getBoundsInLocal()).getMaxY()));

        // A second click on the same button must remove the pane from the root entirely, not just
        // hide it.
        clickOnScreen(infoButton);
        waitUntil("the information pane is closed",
                () -> findAll(root, InformationPane2024.class, p -> true).isEmpty(), TIMEOUT_MS);
    }

    @Test
    @Order(3)
    void cabinetButtonHandsTheCabinetAddressToTheUrlOpener() throws Exception {
        // Built the same way as the other cabinet checks: an https prefix plus the build's cabinet
        // host.
        String expected = "https://" + BuildConfigHelper.getInstance().getCabinetHost();

        expectOpened(headerButton(1), expected, TIMEOUT_MS);
    }

    @Test
    @Order(5)
    void trayButtonIconifiesTheWindowWhereThereIsNoTray() throws Exception {
        // Where there is no tray, the tray button iconifies the window instead of hiding it.
        click(headerButton(2));
        waitUntil("the window is iconified", stage::isIconified, TIMEOUT_MS);
        // An iconified stage still counts as showing; a hidden one would not.
        assertTrue(onFx(stage::isShowing), "iconified, not hidden");
    }
}
