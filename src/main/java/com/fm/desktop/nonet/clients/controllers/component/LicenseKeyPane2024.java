/*
 * A JavaFX pane for authorizing a player. The user either types a license key, or, when phone auth
 * is enabled in the build config, asks for an SMS code by phone number and enters that code, which
 * is exchanged for a key and then submitted. The volatile `mode` field drives everything: it picks
 * which white input container sits in `vBoxMain`, what the enter button and the Enter key do, and
 * where error messages go. The tree is built off the visual thread. Click handlers run on the
 * visual thread and hand network calls to `AsyncRXTask` background work, which posts UI changes
 * back through `publishInMainThreadAsSafe` and its waiting variant. After a successful SMS
 * request, a one-second `Timer` counts down and then swaps its label for a resend button.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.BuildConfigHelper;
import com.fm.core.GetCodeByPhoneResponse;
import com.fm.core.GetKeyByCodeResponse;
import com.fm.core.enums.AuthorizeMode;
import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.Locale.Localization;
import com.fm.lib.api.FmApiClient;
import com.fm.lib.api.model.PrivateSession;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.StringUtils;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.libcore4all.utils.asynctask.AsyncRXTask;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * Holds a single VBox anchored to all four edges. The constructor is private, so `createInstance`
 * is the only way to build one.
 */
public class LicenseKeyPane2024 extends AnchorPane {

    /**
     * Tag passed to every `logError` and `info` call in this class.
     */
    private final static String TAG = LicenseKeyPane2024.class.getName();

    /**
     * The same anchor is used on all four sides; with zero, `vBoxMain` fills the whole pane.
     */
    private final static double VBOX_MAIN_ANCHOR = 0.0;

    /**
     * Min, pref and max size for each of the three white containers (key, phone, code). Because
     * all three are 482 by 56, swapping one for another at the same index leaves the layout below
     * it in place.
     */
    private final static PointFM VBOX_WHITE_SIZE = new PointFM(482.0, 56.0);

    /**
     * Fixed min, pref and max size of the spinner shown while authorizing.
     */
    private final static PointFM PROGRESS_INDICATOR_SIZE = new PointFM(12.0, 12.0);

    /**
     * Height of the spacer between the info pane and the button row.
     */
    private final static double EMPTY_PANE_HEIGHT_AFTER_ALERT_PANE_HEIGHT = 24.0;

    /**
     * Height of the spacer between the white container and the info pane.
     */
    private final static double EMPTY_PANE_HEIGHT_BEFORE_ALERT_PANE_HEIGHT = 4.0;

    /**
     * Height of the spacer under the top label.
     */
    private final static double EMPTY_PANE_HEIGHT_AFTER_TOP_LABEL_HEIGHT = 40.0;

    /**
     * Width of the spacer before the spinner. It is also reused as the width of every vertical
     * spacer in `vBoxMain`.
     */
    private final static double EMPTY_PANE_BEFORE_PROGRESS_INDICATOR_WIDTH = 1.0;

    /**
     * Gap between the spinner and its progress text.
     */
    private final static double EMPTY_PANE_AFTER_PROGRESS_INDICATOR_WIDTH = 8.0;

    /**
     * Written into an inline `-fx-text-fill` style by the reset methods, which undoes the error
     * color.
     */
    private final static String LICENSE_KEY_DEFAULT_COLOR = "black";

    /**
     * Written into an inline `-fx-text-fill` style by the `updateAlert*` methods to mark a field
     * as wrong.
     */
    private final static String LICENSE_KEY_ERROR_COLOR = "#FF4C00";

    /**
     * Keeps the disabled "+7" prefix field narrow, so the masked number field gets the rest of the
     * row.
     */
    private final static double PHONE_NUMDER_TEXT_FIELD_START_SYMB_PLUS_7_MAX_WIDTH = 20.0;


    //vertical box
    private VBox vBoxMain;

    //Опреденяет в каком из режимов мы находимся: ввода ключа авторизации или ввода номера телефона для получения sms-сообщения
    private volatile AuthorizeMode mode = AuthorizeMode.KEY;

    // The SMS countdown last started; showDefaultModeAsSafeCore ends it.
    private volatile Timer smsCountdownTimer = null;


    /**
     * White container for key mode. The reference is kept while the container is out of the tree,
     * so `showDefaultModeAsSafeCore` can put it back at the index the other container held.
     */
    private VBox vBoxContWhite = null;

    private HBox hBoxCont2 = null;


    /**
     * Typed by the user, or filled by `getKeyByCodeClickAsSafeCore` after a code exchange.
     * `authorizeInBackThread` reads it on the FX thread.
     */
    private TextField licenseKeyTextField;

    /**
     * Caption above the key field. It is in the tree only while the field has text, and is
     * re-added at index 0 when missing.
     */
    private Label elevatedLabel;

    /**
     * Button row whose children are replaced on each mode change: enter plus get-key in KEY,
     * `getKeyButton` alone in PHONE, enter plus spacer plus timer in CODE, and enter plus resend
     * once the countdown ends.
     */
    private HBox hBoxWithLoginAndGetKeyButtons;

    /**
     * Shared by KEY and CODE modes. It is disabled while a code exchange or an authorization runs
     * in the background.
     */
    private VBox enterButton;

    //Кнопка для перехода на режим получения ключа
    private VBox enterGetKeyPaneButton;

    //Кнопка запроса ключа по номеру телефона
    private VBox getKeyButton;

    /**
     * Null until the first countdown finishes. Each finish builds a fresh button and stores it
     * here.
     */
    private VBox getSmsAgainButton;

    /**
     * Label of the enter button. `createGetKeyButton` uses a local with the same name, so this
     * field keeps the enter button's label.
     */
    private Label enterButtonLabel = null;

    private Label getKeyButtonLabel = null;

    /**
     * Message about the sent SMS. It is inserted at index 1 of `vBoxMain` after the first
     * successful SMS request.
     */
    private Label infoLabel;

    /**
     * A plain Pane stacks the progress row and the alert row at its origin, because Pane does not
     * lay out its children. `showProgressIndicator(true)` hides the alert, so the two do not show
     * together there.
     */
    private Pane infoPane;

    /**
     * Spinner row. It is hidden until `showProgressIndicator(true)`.
     */
    private HBox hBoxProgressCont;

    /**
     * Alert row. It is hidden until one of the `updateAlert*` methods sets its text.
     */
    private HBox hBoxAlertCont;

    private ProgressIndicator progressIndicator;

    private Label progressTextLabel;

    private Label alertTextLabel;

    /**
     * Title at index 0 of `vBoxMain`. Its text changes between the authorization title and the
     * one-time-key title on each mode swap.
     */
    private Label topLabel;

    /**
     * Created anew on each successful SMS request. The countdown task rewrites its text every
     * second.
     */
    private Label timerLabel;

    private VBox vBoxForLicenseKeyDescrLoc;

    private HBox hBoxForSms;

    /**
     * Disabled field that only shows the "+7" prefix. The matching digit 7 is prepended in code
     * when the request is built.
     */
    private TextField phoneNumderTextFieldStartSymbPlus7;

    /**
     * Ten-digit mask field. The value of its `getPlainText()`, prefixed with 7, is what gets sent.
     */
    private MaskedTextField phoneNumberTextFieldMasked;

    private VBox vBoxForPhoneNumberDescr;

    //Надпись которая появляется над полем ввода нашего телефона при его наличии в режиме ввода телефона
    private Label elevatedLabelForPhoneNumber;

    /**
     * Rebuilt each time the pane enters phone mode.
     */
    private HBox hBoxContForPhoneNumber = null;

    /**
     * Phone-mode white container. It is rebuilt by every `showPhoneModeAsSafeCore` and takes the
     * key container's index.
     */
    private VBox vBoxContWhiteForPhoneNumber = null;

    /**
     * Null until the first switch to the code layout, which is why the readers below check it for
     * null.
     */
    private TextField codeTextField;

    private VBox vBoxForCodeDescrLoc;

    private Label elevatedLabelForCode;

    /**
     * Created with the code container when a first SMS request succeeds outside CODE mode.
     */
    private HBox hBoxContForCode = null;

    private VBox vBoxContWhiteForCode = null;

    /**
     * Back button owned by the caller. It is shown in phone mode, and hidden and disabled again
     * when the user goes back.
     */
    private HBox hBoxBackButton = null;


    /**
     * Prompt text of the key field, read once per instance when the pane is constructed.
     */
    private String licenseKeyText = Localization.getString(StringKeyFm.license_key_text);

    /**
     * Caption of the phone field.
     */
    private String phoneNumberText = Localization.getString(StringKeyFm.enter_phone_number);

    /**
     * Used both as the caption and as the prompt of the code field.
     */
    private String codeText = Localization.getString(StringKeyFm.enter_sms_code);

    private String emailText = Localization.getString(StringKeyFm.enter_email);


    /**
     * Must be called off the visual thread, or `checkNoVisualThread` rejects the call. It builds
     * the pane, drops any stylesheets on it, registers the pane's CSS with `StyleController` and
     * adds the root style class.
     */
    public static LicenseKeyPane2024 createInstance(HBox hBoxBackButton) throws Throwable {
        ThreadType.checkNoVisualThread();

        LicenseKeyPane2024 main = new LicenseKeyPane2024(hBoxBackButton);
        main.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/licenseKeyPane2024.css");

        main.getStyleClass().add("root-pane-default-license-key-pane2024");
        return main;
    }

    /**
     * Private, so every instance goes through `createInstance` and its thread check and styling.
     */
    private LicenseKeyPane2024(HBox hBoxBackButton) throws Throwable {
        super();

        init(hBoxBackButton);
    }


    /**
     * Runs `createSettingsForMe` before any child exists. It stores the caller's back button
     * before building the tree, because the phone-mode handler is attached to that button later.
     */
    protected void init(HBox hBoxBackButton) throws Throwable {
        ThreadType.checkNoVisualThread();

        createSettingsForMe();

        this.hBoxBackButton = hBoxBackButton;

        vBoxMain = createVBoxMainFtChilds();
        getChildren().add(vBoxMain);
        getJavaFxUtilsIV().setAnchors(this, vBoxMain,
                VBOX_MAIN_ANCHOR, VBOX_MAIN_ANCHOR, VBOX_MAIN_ANCHOR, VBOX_MAIN_ANCHOR);
    }


    /**
     * Builds the children of `vBoxMain` in order: title (0), 40 px spacer (1), white container
     * (2), 4 px spacer, info pane, 24 px spacer, button row. Swaps look up the white container's
     * index instead of using a fixed 2. For example, once `infoLabel` goes in at 1, the container
     * moves to 3. `getKeyButton` is built here but stays out of the tree until phone mode.
     */
    protected VBox createVBoxMainFtChilds() throws Throwable {
        VBox vBoxLoc;

        vBoxLoc = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-main-license-key-pane2024");

        topLabel = getJavaFxUtilsIV().overrideStyle(new Label(Localization.getString(StringKeyFm.player_authorization))
                , "top-label-license-key-pane2024");

        vBoxLoc.getChildren().add(topLabel);

        vBoxLoc.getChildren().add(createEmptyPane(EMPTY_PANE_BEFORE_PROGRESS_INDICATOR_WIDTH,
                EMPTY_PANE_HEIGHT_AFTER_TOP_LABEL_HEIGHT));

        vBoxContWhite = createVBoxContWhiteFtChilds();
        getJavaFxUtilsIV().applySizeForMinPrefMax(vBoxContWhite, VBOX_WHITE_SIZE.getX(), VBOX_WHITE_SIZE.getY());
        vBoxLoc.getChildren().add(vBoxContWhite);

        vBoxLoc.getChildren().add(createEmptyPane(EMPTY_PANE_BEFORE_PROGRESS_INDICATOR_WIDTH,
                EMPTY_PANE_HEIGHT_BEFORE_ALERT_PANE_HEIGHT));

        hBoxProgressCont = createHBoxProgressContFtChilds();

        hBoxAlertCont = createHBoxAlertContFtChilds();
        // The alert stays hidden until there is an error to show.
        hBoxAlertCont.setVisible(false);

        infoPane = getJavaFxUtilsIV().overrideStyle(new Pane(), "info-pane-license-key-pane2024");
        infoPane.getChildren().addAll(hBoxProgressCont, hBoxAlertCont);


        // The spinner row stays hidden until an authorization starts.
        hBoxProgressCont.setVisible(false);

        vBoxLoc.getChildren().add(infoPane);

        vBoxLoc.getChildren().add(createEmptyPane(EMPTY_PANE_BEFORE_PROGRESS_INDICATOR_WIDTH,
                EMPTY_PANE_HEIGHT_AFTER_ALERT_PANE_HEIGHT));

        vBoxLoc.getChildren().add(createHBoxWithLoginAndGetKeyButtons());

        // Built ahead of time and kept detached. `showPhoneModeAsSafeCore` puts it alone into the
        // button row.
        getKeyButton = createGetKeyButton();

        return vBoxLoc;
    }

    /**
     * Always adds the enter button. The switch to phone mode is added only when
     * `BuildConfigHelper` enables phone auth; otherwise `enterGetKeyPaneButton` stays null. In
     * this class, PHONE and CODE are reached only through that button, so it is set whenever
     * `showDefaultModeAsSafeCore` re-adds it.
     */
    protected HBox createHBoxWithLoginAndGetKeyButtons() throws Throwable {
        hBoxWithLoginAndGetKeyButtons = getJavaFxUtilsIV().overrideStyle(new HBox(),
                "hbox-cont-with-login-and-key-buttons-license-key-pane2024");

        enterButton = createEnterButton();

        hBoxWithLoginAndGetKeyButtons.getChildren().add(enterButton);

        if (BuildConfigHelper.getInstance().isAuthByPhoneEnabled()) {
            enterGetKeyPaneButton = createEnterGetKeyPaneButton();
            hBoxWithLoginAndGetKeyButtons.getChildren().add(enterGetKeyPaneButton);
        }

        return hBoxWithLoginAndGetKeyButtons;
    }

    /**
     * Key-mode white container. All three white containers start with the same default style
     * class, which the error and reset methods swap through `overrideStyle`.
     */
    protected VBox createVBoxContWhiteFtChilds() throws Throwable {
        VBox vBoxLoc;

        vBoxLoc = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-white-default-license-key-pane2024");

        hBoxCont2 = createHBoxCont2FtChilds();

        vBoxLoc.getChildren().add(hBoxCont2);

        return vBoxLoc;
    }

    /**
     * Phone-mode white container. Building it also rebuilds the phone fields and their Enter
     * handler.
     */
    protected VBox createVBoxContWhiteForPhoneNumberFtChilds() throws Throwable {
        VBox vBoxLoc;

        vBoxLoc = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-white-default-license-key-pane2024");

        hBoxContForPhoneNumber = createHBoxContForPhoneNumberFtChilds();

        vBoxLoc.getChildren().add(hBoxContForPhoneNumber);

        return vBoxLoc;
    }

    /**
     * Code-mode white container. Building it replaces `codeTextField` with a new empty field.
     */
    protected VBox createVBoxContWhiteForCodeFtChilds() throws Throwable {
        VBox vBoxLoc;

        vBoxLoc = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-white-default-license-key-pane2024");

        hBoxContForCode = createHBoxContForCodeFtChilds();

        vBoxLoc.getChildren().add(hBoxContForCode);

        return vBoxLoc;
    }

    /**
     * Wraps the key column in an HBox that lets it grow to the full width.
     */
    protected HBox createHBoxCont2FtChilds() throws Throwable {
        HBox hBoxLoc;
        VBox vBoxLoc;

        hBoxLoc = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont2-license-key-pane2024");

        vBoxLoc = createVBoxForLicenseKeyDescrFtChilds();
        hBoxLoc.getChildren().add(vBoxLoc);
        HBox.setHgrow(vBoxLoc, Priority.ALWAYS);

        return hBoxLoc;
    }

    /**
     * Same wrapper as the key row, around the phone column.
     */
    protected HBox createHBoxContForPhoneNumberFtChilds() throws Throwable {
        HBox hBoxLoc;
        VBox vBoxLoc;

        hBoxLoc = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont2-license-key-pane2024");

        vBoxLoc = createVBoxForPhoneNumberDescrFtChilds();
        hBoxLoc.getChildren().add(vBoxLoc);
        HBox.setHgrow(vBoxLoc, Priority.ALWAYS);

        return hBoxLoc;
    }

    /**
     * Same wrapper as the key row, around the code column.
     */
    protected HBox createHBoxContForCodeFtChilds() throws Throwable {
        HBox hBoxLoc;
        VBox vBoxForCodeDescr;

        hBoxLoc = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont2-license-key-pane2024");

        vBoxForCodeDescr = createVBoxForCodeDescrFtChilds();
        hBoxLoc.getChildren().add(vBoxForCodeDescr);
        HBox.setHgrow(vBoxForCodeDescr, Priority.ALWAYS);

        return hBoxLoc;
    }

    /**
     * Progress row: 1 px spacer, 12 px spinner, 8 px spacer, then a label that takes the rest of
     * the width. Must be built off the visual thread.
     */
    protected HBox createHBoxProgressContFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();

        HBox hBoxLoc;
        Pane pane;

        hBoxLoc = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-progress-cont-license-key-pane2024");

        pane = createEmptyPane(EMPTY_PANE_BEFORE_PROGRESS_INDICATOR_WIDTH, 1.0);
        hBoxLoc.getChildren().add(pane);

        progressIndicator = createProgressIndicator();
        hBoxLoc.getChildren().add(progressIndicator);

        pane = createEmptyPane(EMPTY_PANE_AFTER_PROGRESS_INDICATOR_WIDTH, 1.0);
        hBoxLoc.getChildren().add(pane);


        progressTextLabel = getJavaFxUtilsIV().overrideStyle(
                new Label(Localization.getString(StringKeyFm.progress_text_when_authorization)),
                "progress-text-label-license-key-pane2024");

        hBoxLoc.getChildren().add(progressTextLabel);
        HBox.setHgrow(progressTextLabel, Priority.ALWAYS);  // заставляем label расжиматься если после этого лейбла ничего нет

        return hBoxLoc;
    }

    /**
     * Alert row with one label that grows. The text is empty until an `updateAlert*` method fills
     * it.
     */
    protected HBox createHBoxAlertContFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();

        HBox hBoxLoc;

        hBoxLoc = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-alert-cont-license-key-pane2024");

        alertTextLabel = getJavaFxUtilsIV().overrideStyle(
                new Label(""),
                "alert-text-label-license-key-pane2024");
        hBoxLoc.getChildren().add(alertTextLabel);
        HBox.setHgrow(alertTextLabel, Priority.ALWAYS);  // заставляем label расжиматься если после этого лейбла ничего нет

        return hBoxLoc;
    }

    /**
     * May be called from any thread: `mode` is read and changed on the caller's thread, and only
     * the styling is posted to the FX thread without waiting. The waiting modes fall back to KEY
     * or CODE, which makes the enter button and the Enter key active again, since their handlers
     * ignore the waiting modes. In PHONE or CODE nothing is shown. Example: KEY_WITH_WAITING
     * becomes KEY, with the key field red.
     */
    protected void updateAlertTextLabel(String text) {
        if (mode == AuthorizeMode.KEY) {
            getJavaFxUtilsIV().publishInMainThreadAsSafe(() -> {
                alertTextLabel.setText(text);
                hBoxAlertCont.setVisible(true);
                //Подсвечиваем ошибку в поле ввода ключа
                licenseKeyTextField.setStyle("-fx-text-fill: " + LICENSE_KEY_ERROR_COLOR + ";");
                getJavaFxUtilsIV().overrideStyle(vBoxContWhite, "vbox-cont-white-error-license-key-pane2024");
            });
        } else if (mode == AuthorizeMode.CODE_WITH_WAITING) {
            mode = AuthorizeMode.CODE;
            getJavaFxUtilsIV().publishInMainThreadAsSafe(() -> {
                alertTextLabel.setText(text);
                hBoxAlertCont.setVisible(true);
                //Подсвечиваем ошибку в поле ввода кода
                codeTextField.setStyle("-fx-text-fill: " + LICENSE_KEY_ERROR_COLOR + ";");
                getJavaFxUtilsIV().overrideStyle(vBoxContWhiteForCode, "vbox-cont-white-error-license-key-pane2024");
            });
        } else if (mode == AuthorizeMode.KEY_WITH_WAITING) {
            mode = AuthorizeMode.KEY;
            getJavaFxUtilsIV().publishInMainThreadAsSafe(() -> {
                alertTextLabel.setText(text);
                hBoxAlertCont.setVisible(true);
                //Подсвечиваем ошибку в поле ввода ключа
                licenseKeyTextField.setStyle("-fx-text-fill: " + LICENSE_KEY_ERROR_COLOR + ";");
                getJavaFxUtilsIV().overrideStyle(vBoxContWhite, "vbox-cont-white-error-license-key-pane2024");
            });
        }
    }

    /**
     * Shows the message only in PHONE mode. In any other mode the text is dropped, so a failed
     * resend from CODE mode reaches the user only through `updateAlertTextLabelForCodeMode`.
     */
    protected void updateAlertTextLabelForPhoneMode(String text) {
        if (mode == AuthorizeMode.PHONE) {
            getJavaFxUtilsIV().publishInMainThreadAsSafe(() -> {
                alertTextLabel.setText(text);
                hBoxAlertCont.setVisible(true);
                //Подсвечиваем ошибку в полях ввода телефона
                phoneNumderTextFieldStartSymbPlus7.setStyle("-fx-text-fill: " + LICENSE_KEY_ERROR_COLOR + ";");
                phoneNumberTextFieldMasked.setStyle("-fx-text-fill: " + LICENSE_KEY_ERROR_COLOR + ";");
                getJavaFxUtilsIV().overrideStyle(vBoxContWhiteForPhoneNumber, "vbox-cont-white-error-license-key-pane2024");
            });
        }
    }

    /**
     * Has no mode check and changes no mode. It colors the code field when that field exists, and
     * the key field when it exists. The key field exists from construction, so it is marked red
     * along with the code field.
     */
    protected void updateAlertTextLabelForCodeMode(String text) {
        getJavaFxUtilsIV().publishInMainThreadAsSafe(() -> {
            alertTextLabel.setText(text);
            hBoxAlertCont.setVisible(true);
            if (codeTextField != null && vBoxContWhiteForCode != null) {
                //Подсвечиваем ошибку в поле ввода кода
                codeTextField.setStyle("-fx-text-fill: " + LICENSE_KEY_ERROR_COLOR + ";");
                getJavaFxUtilsIV().overrideStyle(vBoxContWhiteForCode, "vbox-cont-white-error-license-key-pane2024");
            }
            if (licenseKeyTextField != null && vBoxContWhite != null) {
                licenseKeyTextField.setStyle("-fx-text-fill: " + LICENSE_KEY_ERROR_COLOR + ";");
                getJavaFxUtilsIV().overrideStyle(vBoxContWhite, "vbox-cont-white-error-license-key-pane2024");
            }
        });
    }

    /**
     * Sized through min, pref and max, so the layout cannot stretch the 12 by 12 spinner.
     */
    protected ProgressIndicator createProgressIndicator() throws Throwable {
        ProgressIndicator progressIndicatorLoc;

        progressIndicatorLoc = new ProgressIndicator();
        progressIndicatorLoc.getStyleClass().add("progress-indicator-license-key-pane2024");

        getJavaFxUtilsIV().applySizeForMinPrefMax(progressIndicatorLoc, PROGRESS_INDICATOR_SIZE);

        return progressIndicatorLoc;
    }

    /**
     * Fixed-size spacer: min, pref and max are all set to the given width and height.
     */
    protected Pane createEmptyPane(double width, double height) throws Throwable {
        Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-grow-pane-license-key-pane2024");
        getJavaFxUtilsIV().applySizeForMinPrefMax(pane, width, height);
        return pane;
    }

    /**
     * The click handler runs on the FX thread. In KEY mode, a 6-character text is treated as a
     * one-time code and exchanged first: "123456" goes to the code endpoint, while a 9-character
     * key goes straight to authorization. In CODE mode the code field's text is sent, or "" if
     * that field is not built yet. In PHONE and the waiting modes the click is consumed and
     * ignored.
     */
    protected VBox createEnterButton() throws Throwable {
        VBox buttonVBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "enter-button-pane-license-key-pane2024");

        enterButtonLabel = getJavaFxUtilsIV().overrideStyle(new Label(),
                "enter-button-label-license-key-pane2024");
        enterButtonLabel.setText(Localization.getString(StringKeyFm.login));
        buttonVBox.getChildren().add(enterButtonLabel);

        buttonVBox.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                mouseEvent.consume();
                if (mode == AuthorizeMode.KEY) {
                    String key = licenseKeyTextField.getText();
                    if (key.length() == 6) {
                        getKeyByCodeClickAsSafeCore(key);
                    } else {
                        authorizeInVisualThread();
                    }
                } else if (mode == AuthorizeMode.CODE) {
                    String code = codeTextField != null ? codeTextField.getText() : "";
                    getKeyByCodeClickAsSafeCore(code);
                }
            }
        });

        return buttonVBox;
    }

    /**
     * Requests an SMS code. Its label uses the localized get-key text and is stored in a local
     * only.
     */
    protected VBox createGetKeyButton() throws Throwable {
        VBox buttonVBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "enter-button-pane-license-key-pane2024");

        Label enterButtonLabel = getJavaFxUtilsIV().overrideStyle(new Label(),
                "enter-button-label-license-key-pane2024");
        enterButtonLabel.setText(Localization.getString(StringKeyFm.get_key));
        buttonVBox.getChildren().add(enterButtonLabel);

        buttonVBox.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                mouseEvent.consume();
                getKeyByPhoneNumberClick();
            }
        });

        return buttonVBox;
    }

    /**
     * Builds a new button on each call. A click runs the same request as the get-key button, which
     * disables this button until the request finishes.
     */
    protected VBox createGetSmsAgainButton() throws Throwable {
        VBox buttonVBox = getJavaFxUtilsIV().overrideStyle(new VBox(),
                "get-key-button-pane-license-key-pane2024");

        Label label = getJavaFxUtilsIV().overrideStyle(new Label(),
                "get-key-button-label-license-key-pane2024");
        label.setText("Отправить СМС повторно");
        buttonVBox.getChildren().add(label);

        buttonVBox.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                mouseEvent.consume();
                getKeyByPhoneNumberClick();
            }
        });

        return buttonVBox;
    }


    /**
     * Disables itself before switching to phone mode, and `showPhoneMode` re-enables it in its
     * finally block, even if the switch fails.
     */
    protected VBox createEnterGetKeyPaneButton() throws Throwable {
        VBox buttonVBox = getJavaFxUtilsIV().overrideStyle(new VBox(),
                "get-key-button-pane-license-key-pane2024");

        getKeyButtonLabel = getJavaFxUtilsIV().overrideStyle(new Label(),
                "get-key-button-label-license-key-pane2024");
        getKeyButtonLabel.setText(Localization.getString(StringKeyFm.get_key));
        buttonVBox.getChildren().add(getKeyButtonLabel);

        buttonVBox.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                mouseEvent.consume();
                if (enterGetKeyPaneButton != null) {
                    enterGetKeyPaneButton.setDisable(true);
                }
                showPhoneMode();
            }
        });

        return buttonVBox;
    }

    /**
     * Any Throwable from the switch is logged, not thrown, so the click handler never sees it.
     */
    protected void showPhoneMode() {
        try {
            showPhoneModeAsSafeCore();
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        } finally {
            if (enterGetKeyPaneButton != null) {
                enterGetKeyPaneButton.setDisable(false);
            }
        }
    }

    /**
     * Sets PHONE before the swap and clears key-field error styling, caption and alert through
     * `licenseKeyTextFieldChanged(true)`. The new phone container takes the key container's index.
     * If the key container is not in `vBoxMain`, the index is negative and the container, the
     * title and the buttons stay unchanged, while the mode is already PHONE.
     */
    protected void showPhoneModeAsSafeCore() {
        if (hBoxWithLoginAndGetKeyButtons != null && vBoxMain != null) {
            mode = AuthorizeMode.PHONE;
            licenseKeyTextFieldChanged(true);
            //Показываем кнопку "назад", по нажатию на неё возвращаемся в режим ввода ключа
            hBoxBackButton.setVisible(true);
            // Registered on each call of this method. The handler disables the button until
            // `showDefaultMode` re-enables it, then hides it.
            hBoxBackButton.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent mouseEvent) {
                    hBoxBackButton.setDisable(true);
                    mouseEvent.consume();
                    showDefaultMode();
                    hBoxBackButton.setVisible(false);
                }
            });
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                vBoxContWhiteForPhoneNumber = createVBoxContWhiteForPhoneNumberFtChilds();
                getJavaFxUtilsIV().applySizeForMinPrefMax(vBoxContWhiteForPhoneNumber,
                        VBOX_WHITE_SIZE.getX(), VBOX_WHITE_SIZE.getY());
                int index = getJavaFxUtilsIV().getChildIndexInParent(vBoxMain, vBoxContWhite);
                if (index >= 0) {
                    vBoxMain.getChildren().remove(vBoxContWhite);
                    vBoxMain.getChildren().add(index, vBoxContWhiteForPhoneNumber);
                    topLabel.setText(Localization.getString(StringKeyFm.get_one_time_key));
                    hBoxWithLoginAndGetKeyButtons.getChildren().clear();
                    hBoxWithLoginAndGetKeyButtons.getChildren().add(getKeyButton);
                }
            });
        }
    }

    /**
     * Logs any failure of the swap back. The finally block re-enables the back button whatever
     * happens.
     */
    protected void showDefaultMode() {
        try {
            showDefaultModeAsSafeCore();
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        } finally {
            if (hBoxBackButton != null) {
                hBoxBackButton.setDisable(false);
            }
        }
    }

    /**
     * The mode is still the old one during the swap, because it decides which container to take
     * out. It is set to KEY only afterwards. Calling licenseKeyTextFieldChanged(true) removes the
     * floating label and any key error styling. A running SMS countdown ends, so it cannot put the
     * resend button into the key mode's button row.
     */
    protected void showDefaultModeAsSafeCore() throws Throwable {
        if (hBoxWithLoginAndGetKeyButtons != null && vBoxMain != null) {
            // `Timer.cancel` drops the countdown's future runs. A second cancel on the same timer
            // has no effect.
            if (smsCountdownTimer != null) {
                smsCountdownTimer.cancel();
            }
            //Сбрасываем отображение ошибки в поле ввода ключа
            licenseKeyTextFieldChanged(true);
            // Only PHONE and CODE have a container to swap out. From KEY or a waiting mode, only
            // the style reset and the mode write below happen.
            if (mode == AuthorizeMode.PHONE) {
                getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                    //Если пришли из подрежима PHONE
                    int index = getJavaFxUtilsIV().getChildIndexInParent(vBoxMain, vBoxContWhiteForPhoneNumber);
                    if (index >= 0) {
                        vBoxMain.getChildren().remove(vBoxContWhiteForPhoneNumber);
                        vBoxMain.getChildren().add(index, vBoxContWhite);
                        topLabel.setText(Localization.getString(StringKeyFm.player_authorization));
                        hBoxWithLoginAndGetKeyButtons.getChildren().clear();
                        hBoxWithLoginAndGetKeyButtons.getChildren().add(enterButton);
                        hBoxWithLoginAndGetKeyButtons.getChildren().add(enterGetKeyPaneButton);
                    }
                });
            } else if (mode == AuthorizeMode.CODE) {
                //Если пришли из подрежима CODE
                getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                    int index = getJavaFxUtilsIV().getChildIndexInParent(vBoxMain, vBoxContWhiteForCode);
                    if (index >= 0) {
                        vBoxMain.getChildren().remove(vBoxContWhiteForCode);
                        vBoxMain.getChildren().add(index, vBoxContWhite);
                        topLabel.setText(Localization.getString(StringKeyFm.player_authorization));
                        hBoxWithLoginAndGetKeyButtons.getChildren().clear();
                        hBoxWithLoginAndGetKeyButtons.getChildren().add(enterButton);
                        hBoxWithLoginAndGetKeyButtons.getChildren().add(enterGetKeyPaneButton);
                    }
                });
            }
            // Written only after the waiting post of the swap, so the swap still sees the old
            // mode.
            mode = AuthorizeMode.KEY;
        }
    }

    /**
     * Must run on the FX thread. It disables both SMS buttons, runs the request in the background,
     * and re-enables them in a finally block posted back to the FX thread. The outer catch logs a
     * failed thread check or a failed submission.
     */
    protected void getKeyByPhoneNumberClick() {
        try {
            ThreadType.checkVisualThread();

            if(getKeyButton != null) {
                getKeyButton.setDisable(true);
            }

            if(getSmsAgainButton != null) {
                getSmsAgainButton.setDisable(true);
            }

            AsyncRXTask.doInBackgroundAsSafe(() -> {
                try {
                    getKeyByPhoneNumberClickAsSafeCore();
                } catch (Throwable ex) {
                    getAppLogger().logError(TAG, "", ex);
                } finally {
                    getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                        if(getKeyButton != null) {
                            getKeyButton.setDisable(false);
                        }

                        if (getSmsAgainButton != null) {
                            getSmsAgainButton.setDisable(false);
                        }
                    });
                }
            });
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * Runs in the background. The number is "7" plus the mask's plain digits, so plain digits
     * 9001112233 are sent as 79001112233 and shown as +79001112233. On success outside CODE mode,
     * the info label is inserted and the code container replaces the phone container. Every
     * success rebuilds the timer label and button row, starts the countdown, and then sets CODE.
     */
    protected void getKeyByPhoneNumberClickAsSafeCore() throws Throwable {
        ThreadType.checkNoVisualThread();

        GetCodeByPhoneResponse response = null;

        try {
            String phoneNumber = "7" + phoneNumberTextFieldMasked.getPlainText();
            String phoneNumberForInfo = "+" + phoneNumber;
            response = Provider.getAppWrapper().getApiClient().getCodeByPhoneCommand(phoneNumber);
            // Only `success == 1` counts. A null response or any other value is reported as a
            // connection error.
            if (response != null && response.success == 1) {
                if (hBoxWithLoginAndGetKeyButtons != null) {
                    getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                        hBoxAlertCont.setVisible(false);
                        // Если мы не находимся в режиме ввода кода, то меняем layout на режим ввода кода: убираем поле ввода номера телефона
                        if (mode != AuthorizeMode.CODE) {
                            // Needs more than one child, because the label goes in at index 1. It
                            // skips the insert if an earlier request already added the label; on
                            // the first request `infoLabel` is null, so `contains` is false.
                            if (vBoxMain != null && vBoxMain.getChildren().size() > 1 &&
                                    !vBoxMain.getChildren().contains(infoLabel)) {
                                //После того как мы получили корректный номер телефона , то добавляем label для вывода сообщения пользователю на экран
                                String infoLabelText = "На ваш номер " + phoneNumberForInfo +
                                        " отправлено СМС сообщение\nс ключом для авторизации плеера";
                                infoLabel = getJavaFxUtilsIV().overrideStyle(new Label(infoLabelText),
                                        "info-label-license-key-pane2024");
                                vBoxMain.getChildren().add(1, infoLabel);
                            }
                            //В следующем блоке кода меняем vBoxContWhiteForPhoneNumber на vBoxContWhiteForCode(убираем поле ввода номера телефона и вставляем на это место поле ввода кода)
                            vBoxContWhiteForCode = createVBoxContWhiteForCodeFtChilds();
                            getJavaFxUtilsIV().applySizeForMinPrefMax(vBoxContWhiteForCode,
                                    VBOX_WHITE_SIZE.getX(), VBOX_WHITE_SIZE.getY());
                            int index = getJavaFxUtilsIV().getChildIndexInParent(vBoxMain, vBoxContWhiteForPhoneNumber);
                            if (index >= 0) {
                                vBoxMain.getChildren().remove(vBoxContWhiteForPhoneNumber);
                                vBoxMain.getChildren().add(index, vBoxContWhiteForCode);
                            }
                        }
                        String timerLabelText = "Запросить ключ повторно можно через 60 сек.";
                        timerLabel = getJavaFxUtilsIV().overrideStyle(new Label(timerLabelText),
                                "timer-label-license-key-pane2024");
                        hBoxWithLoginAndGetKeyButtons.getChildren().clear();
                        hBoxWithLoginAndGetKeyButtons.getChildren().add(enterButton);
                        // 24 by 1 spacer between the enter button and the countdown text.
                        hBoxWithLoginAndGetKeyButtons.getChildren().add(createEmptyPane(24, 1));
                        hBoxWithLoginAndGetKeyButtons.getChildren().add(timerLabel);
                    });
                    //Производим запуск таймера
                    applyTextTickAsSafe(timerLabel);
                    //Меняем режим
                    mode = AuthorizeMode.CODE;
                }
            } else {
                updateAlertTextLabelForPhoneMode("Ошибка подключения к серверу");
            }
        } catch (FmApiClient.GetCodeByPhoneNumberException ex) {
            // The server's error text goes to whichever field the user is on. In any other mode it
            // is not shown.
            if (mode == AuthorizeMode.PHONE) {
                updateAlertTextLabelForPhoneMode(ex.getErrorText());
            } else if (mode == AuthorizeMode.CODE) {
                updateAlertTextLabelForCodeMode(ex.getErrorText());
            }
        } catch (Throwable ex) {
            updateAlertTextLabelForPhoneMode("Ошибка подключения к серверу");
            // Rethrown after the message so that `getKeyByPhoneNumberClick` logs it.
            throw ex;
        }
    }

    /**
     * Despite its name, it must be called on the FX thread. It disables the enter button and
     * exchanges the code in the background. On success it writes the returned key into the key
     * field, moves KEY or CODE to its waiting mode, and submits the key through
     * `authorizeInBackThread`. Failures use the code-mode alert. The enter button is re-enabled in
     * finally, on the FX thread.
     */
    protected void getKeyByCodeClickAsSafeCore(String code) {
        try {
            ThreadType.checkVisualThread();

            enterButton.setDisable(true);

            AsyncRXTask.doInBackgroundAsSafe(() -> {
                    GetKeyByCodeResponse response = null;
                    try {
                        response = Provider.getAppWrapper().getApiClient().getKeyByCodeCommand(code);
                        if (response != null && response.success == 1) {
                            String key = response.getFilialKey();
                            // When `setCurrLicenseKeyAsSafe` has installed its listener, this
                            // write also runs `licenseKeyTextFieldChanged` with non-empty text.
                            licenseKeyTextField.setText(key);
                            // The waiting mode blocks the enter button and the Enter key until
                            // `updateAlertTextLabel` moves it back.
                            if (mode == AuthorizeMode.KEY) {
                                mode = AuthorizeMode.KEY_WITH_WAITING;
                            } else if (mode == AuthorizeMode.CODE) {
                                mode = AuthorizeMode.CODE_WITH_WAITING;
                            }
                            authorizeInBackThread();
                        } else {
                            updateAlertTextLabelForCodeMode("Ошибка подключения к серверу");
                        }
                    } catch (FmApiClient.GetKeyByCodeException ex1) {
                        updateAlertTextLabelForCodeMode(ex1.getErrorText());
                        // Server-reported errors are both shown and logged. Other failures are
                        // shown and rethrown into the background task.
                        getAppLogger().logError(TAG, "", ex1);
                    } catch (Throwable ex1) {
                        updateAlertTextLabelForCodeMode("Ошибка подключения к серверу");
                        throw ex1;
                    } finally {
                        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                            enterButton.setDisable(false);
                        });
                    }
                });
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * Public wrapper: a failed start, such as a non-Label node, is logged and never thrown.
     */
    public void applyTextTickAsSafe(Node node) {
        try {
            applyTextTick(node);
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * Must run off the visual thread; a null node does nothing. It creates a new `Timer` and
     * stores it for `showDefaultModeAsSafeCore`, with a first tick at 0 ms and then one every 1000
     * ms. `getAndDecrement` shows the current value before lowering it, so the text runs 60, 59 …
     * 0. The tick that shows 0 leaves -1, which ends the task and brings in the resend button,
     * about 60 seconds after the start.
     */
    protected void applyTextTick(Node node) throws Exception {
        if (node != null) {
            ThreadType.checkNoVisualThread();

            // The cast throws for any node that is not a Label, and `applyTextTickAsSafe` logs
            // that.
            Label label = (Label) node;
            Timer timer = new Timer();
            smsCountdownTimer = timer;
            AtomicInteger i = new AtomicInteger(60);
            // Создаем задачу, которая будет вызываться каждую секунду
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    Platform.runLater(() -> {
                        try {
                            label.setText("Запросить ключ повторно можно через " + i.getAndDecrement() + " сек.");
                            if (i.get() < 0) {
                                // `TimerTask.cancel` stops only this task's later runs. `cancel()`
                                // is also called when a tick throws, so a failing update does not
                                // repeat every second.
                                cancel(); // Отменяем задачу, когда время отсчета завершено
                                //Заменяем timerLabel на getSmsAgainButton
                                replaceTimerLabelWithGetSmsAgainLabel();
                            }
                        } catch (Throwable ex) {
                            getAppLogger().logError(TAG, "", ex);
                            cancel();
                        }
                    });
                }
            }, 0, 1000); // Задаем задержку 1000 мс (1 секунда) между каждым запуском
        }
    }

    /**
     * Called on the FX thread from the last tick. It builds a new resend button and clears the
     * row, which drops the spacer and the timer label, leaving enter plus resend.
     */
    protected void replaceTimerLabelWithGetSmsAgainLabel() throws Throwable {
        getSmsAgainButton = createGetSmsAgainButton();
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            hBoxWithLoginAndGetKeyButtons.getChildren().clear();
            hBoxWithLoginAndGetKeyButtons.getChildren().addAll(enterButton, getSmsAgainButton);
        });
    }

    /**
     * Must be called on the FX thread. It disables the enter button for the whole background
     * authorization and re-enables it in a finally block posted to the FX thread, whether the
     * attempt fails or not.
     */
    protected void authorizeInVisualThread() {
        try {
            ThreadType.checkVisualThread();

            enterButton.setDisable(true);

            AsyncRXTask.doInBackgroundAsSafe(() -> {
                try {
                    authorizeInBackThread();
                } catch (Throwable ex) {
                    throw ex;
                } finally {
                    getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                        enterButton.setDisable(false);
                    });
                }
            });
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * Must run off the visual thread. It shows the spinner, waits 200 ms, reads the key on the FX
     * thread into a `Model` holder, and passes it to the main presenter's `onSubmitLicenseKey`.
     * Failures are logged, not thrown. The logged time includes the 200 ms wait: a 300 ms submit
     * logs about 500 ms.
     */
    protected void authorizeInBackThread() throws Throwable {
        ThreadType.checkNoVisualThread();

        long startTime = System.currentTimeMillis();
        long endTime;
        long diffMs;

        try {
            showProgressIndicator(true);
            getThreadUtils().safeSleep(200);

            final Model<String> keyModel = new Model(null);
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                // JavaFX nodes in a live scene are read on the FX thread, so the text goes back
                // through the holder.
                keyModel.setObject(licenseKeyTextField.getText());
            });

            Provider.getAppWrapper().getMainPresenter().onSubmitLicenseKey(keyModel.getObject());
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        } finally {
            showProgressIndicator(false);

            endTime = System.currentTimeMillis();
            diffMs = endTime - startTime;
            String message = String.format("trying authorization time: %s ms", diffMs);
            getAppLogger().info(TAG, message);
        }
    }

    /**
     * Posted with the waiting variant, so a caller on a background thread sees the change in order
     * with its own steps. Showing the spinner also hides the alert and resets only the key
     * container's style; the code and phone containers keep their error style.
     */
    protected void showProgressIndicator(boolean needToShow) {
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            if (needToShow) {
                hBoxAlertCont.setVisible(false);
                //Восстанавливаем стиль vbox контейнера по умолчанию
                getJavaFxUtilsIV().overrideStyle(vBoxContWhite, "vbox-cont-white-default-license-key-pane2024");
            }
            hBoxProgressCont.setVisible(needToShow);
        });
    }

    /**
     * The caption is added at first; `setCurrLicenseKeyAsSafe` and the text listener later remove
     * or restore it. The Enter handler repeats the enter button's KEY branch: 6 characters are
     * exchanged as a code, any other length is submitted as a key. In other modes Enter is
     * ignored.
     */
    protected VBox createVBoxForLicenseKeyDescrFtChilds() throws Throwable {

        vBoxForLicenseKeyDescrLoc = getJavaFxUtilsIV().overrideStyle(new VBox(),
                "vbox-cont-key-descr-license-key-pane2024");

        elevatedLabel = getJavaFxUtilsIV().overrideStyle(new Label(
                Localization.getString(StringKeyFm.license_key_text)),
                "license-key-label-license-key-pane2024");
        vBoxForLicenseKeyDescrLoc.getChildren().add(elevatedLabel);

        licenseKeyTextField = getJavaFxUtilsIV().overrideStyle(new TextField(""),
                "key-text-field-license-key-pane2024");

        licenseKeyTextField.setPromptText(licenseKeyText);

        licenseKeyTextField.addEventHandler(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent keyEvent) {
                if (keyEvent.getCode() == KeyCode.ENTER && mode == AuthorizeMode.KEY) {
                    String key = licenseKeyTextField.getText();
                    if (key.length() == 6) {
                        getKeyByCodeClickAsSafeCore(key);
                    } else {
                        authorizeInVisualThread();
                    }
                }
            }
        });

        vBoxForLicenseKeyDescrLoc.getChildren().add(licenseKeyTextField);

        return vBoxForLicenseKeyDescrLoc;
    }

    /**
     * The phone caption is placed at index 0 and stays there. The row holds the disabled +7 field,
     * a 7 by 1 spacer and the masked field. Enter in the masked field sends the SMS request
     * whatever the mode; the field is in the tree only after phone mode builds it.
     */
    protected VBox createVBoxForPhoneNumberDescrFtChilds() throws Throwable {
        vBoxForPhoneNumberDescr = getJavaFxUtilsIV().overrideStyle(new VBox(),
                "vbox-cont-key-descr-license-key-pane2024");

        elevatedLabelForPhoneNumber = getJavaFxUtilsIV().overrideStyle(new Label(phoneNumberText),
                "license-key-label-license-key-pane2024");
        vBoxForPhoneNumberDescr.getChildren().add(0, elevatedLabelForPhoneNumber);

        hBoxForSms = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-for-sms-license-key-pane2024");
        vBoxForPhoneNumberDescr.getChildren().add(hBoxForSms);

        phoneNumderTextFieldStartSymbPlus7 = getJavaFxUtilsIV().overrideStyle(
                new TextField("+7"), "start-plus7-text-field-license-key-pane2024");
        phoneNumderTextFieldStartSymbPlus7.setMaxWidth(PHONE_NUMDER_TEXT_FIELD_START_SYMB_PLUS_7_MAX_WIDTH);
        phoneNumderTextFieldStartSymbPlus7.setDisable(true);
        hBoxForSms.getChildren().add(phoneNumderTextFieldStartSymbPlus7);

        //Отступ между префиксом "+7" и полем ввода номера
        Pane emptyPane = getJavaFxUtilsIV().createEmptyPane(7.0, 1.0, "empty-grow-pane-license-key-pane2024");
        hBoxForSms.getChildren().add(emptyPane);

        // Each # in the mask takes one digit, ten in all.
        phoneNumberTextFieldMasked = getJavaFxUtilsIV().overrideStyle(new MaskedTextField("(###) ###-##-##"),
                "masked-key-text-field-license-key-pane2024");
        hBoxForSms.getChildren().add(phoneNumberTextFieldMasked);

        phoneNumberTextFieldMasked.addEventHandler(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent keyEvent) {
                if (keyEvent.getCode() == KeyCode.ENTER) {
                    getKeyByPhoneNumberClick();
                }
            }
        });

        return vBoxForPhoneNumberDescr;
    }

    /**
     * The caption is not added here. `codeTextFieldChanged` inserts it at index 0 once the field
     * has text. A text listener keeps the field digits-only, and Enter sends the code only in CODE
     * mode.
     */
    protected VBox createVBoxForCodeDescrFtChilds() throws Throwable {
        vBoxForCodeDescrLoc = getJavaFxUtilsIV().overrideStyle(new VBox(),
                "vbox-cont-key-descr-license-key-pane2024");

        elevatedLabelForCode = getJavaFxUtilsIV().overrideStyle(new Label(codeText),
                "license-key-label-license-key-pane2024");

        codeTextField = getJavaFxUtilsIV().overrideStyle(new TextField(""),
                "key-text-field-license-key-pane2024");
        codeTextField.setPromptText(codeText);

        // В поле кода допускаются только цифры
        codeTextField.textProperty().addListener((observable, oldValue, newValue) -> {
            // `\d*` also matches "", so clearing the field is accepted and hides the caption. A
            // rejected edit is undone with `setText(oldValue)`, which fires the listener again
            // with a value that passes. Typing "12a" leaves "12".
            if (!newValue.matches("\\d*")) {
                codeTextField.setText(oldValue);
            } else {
                codeTextFieldChanged(newValue.length() == 0);
            }
        });

        codeTextField.addEventHandler(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent keyEvent) {
                if (keyEvent.getCode() == KeyCode.ENTER && mode == AuthorizeMode.CODE) {
                    String code = codeTextField != null ? codeTextField.getText() : "";
                    getKeyByCodeClickAsSafeCore(code);
                }
            }
        });

        vBoxForCodeDescrLoc.getChildren().add(codeTextField);

        return vBoxForCodeDescrLoc;
    }

    /**
     * Acts only in KEY mode while the key field is empty. It prefills the field with the private
     * session's key, or "" when there is no session. On the FX thread it sets the text, fixes
     * caption and styling, and only then adds the listener, so the prefill itself does not run
     * `licenseKeyTextFieldChanged`.
     */
    public void setCurrLicenseKeyAsSafe() {
        try {
            if (licenseKeyTextField != null && StringUtils.isEmpty(licenseKeyTextField.getText()) && mode == AuthorizeMode.KEY) {
                final Model<String> keyModel = new Model("");

                PrivateSession privateSession = Provider.getAppWrapper().getPrivateSession();
                if (privateSession != null) {
                    keyModel.setObject(privateSession.key);
                }

                getJavaFxUtilsIV().publishInMainThreadAsSafe(() -> {
                    licenseKeyTextField.setText(keyModel.getObject());
                    configureLicenseKeyTextFieldOnPlayerStart(licenseKeyTextField.getText().length() == 0);
                    licenseKeyTextField.textProperty().addListener((observable, oldValue, newValue) -> {
                        //при изменении ключа обновляем состояние поля ввода
                        licenseKeyTextFieldChanged(newValue.length() == 0);
                    });
                });
            }
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * Touches nodes, so it must run on the FX thread. An empty field loses its caption; a
     * non-empty one gets it back at index 0 if it is missing. Either way it hides the alert and
     * resets the key field's color and container style. Mode switches call it with true as a full
     * reset.
     */
    private void licenseKeyTextFieldChanged(boolean empty) {
        if (empty) {
            vBoxForLicenseKeyDescrLoc.getChildren().remove(elevatedLabel);
        } else {
            if (!vBoxForLicenseKeyDescrLoc.getChildren().contains(elevatedLabel)) {
                vBoxForLicenseKeyDescrLoc.getChildren().add(0, elevatedLabel);
            }
        }
        //Если пользователь начал писать ключ , то скроем ошибку
        hBoxAlertCont.setVisible(false);
        //Восстанавливаем черный цвет текста после ошибки на начальный
        licenseKeyTextField.setStyle("-fx-text-fill: " + LICENSE_KEY_DEFAULT_COLOR + ";");
        //Восстанавливаем стиль vbox контейнера по умолчанию
        try {
            getJavaFxUtilsIV().overrideStyle(vBoxContWhite, "vbox-cont-white-default-license-key-pane2024");
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * Phone-field version of the same reset: it moves the phone caption, hides the alert and
     * restores the default color on both the prefix field and the masked field.
     */
    private void phoneNumberTextFieldChanged(boolean empty) {
        if (empty) {
            vBoxForPhoneNumberDescr.getChildren().remove(elevatedLabelForPhoneNumber);
        } else {
            if (!vBoxForPhoneNumberDescr.getChildren().contains(elevatedLabelForPhoneNumber)) {
                vBoxForPhoneNumberDescr.getChildren().add(0, elevatedLabelForPhoneNumber);
            }
        }
        //Если пользователь начал писать телефон , то скроем ошибку
        hBoxAlertCont.setVisible(false);
        //Восстанавливаем черный цвет текста после ошибки на начальный
        phoneNumderTextFieldStartSymbPlus7.setStyle("-fx-text-fill: " + LICENSE_KEY_DEFAULT_COLOR + ";");
        phoneNumberTextFieldMasked.setStyle("-fx-text-fill: " + LICENSE_KEY_DEFAULT_COLOR + ";");
        //Восстанавливаем стиль vbox контейнера по умолчанию
        try {
            getJavaFxUtilsIV().overrideStyle(vBoxContWhiteForPhoneNumber, "vbox-cont-white-default-license-key-pane2024");
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * Run by the code field's digit filter on each accepted edit. An empty field loses its
     * caption; typing brings it back and clears any code error styling.
     */
    private void codeTextFieldChanged(boolean empty) {
        if (empty) {
            vBoxForCodeDescrLoc.getChildren().remove(elevatedLabelForCode);
        } else {
            if (!vBoxForCodeDescrLoc.getChildren().contains(elevatedLabelForCode)) {
                vBoxForCodeDescrLoc.getChildren().add(0, elevatedLabelForCode);
            }
        }
        //Если пользователь начал писать код , то скроем ошибку
        hBoxAlertCont.setVisible(false);
        //Восстанавливаем черный цвет текста после ошибки на начальный
        codeTextField.setStyle("-fx-text-fill: " + LICENSE_KEY_DEFAULT_COLOR + ";");
        //Восстанавливаем стиль vbox контейнера по умолчанию
        try {
            getJavaFxUtilsIV().overrideStyle(vBoxContWhiteForCode, "vbox-cont-white-default-license-key-pane2024");
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * On an empty start field it removes the caption and resets alert and styling. On a prefilled
     * one it only ensures the caption; unlike `licenseKeyTextFieldChanged`, it keeps the current
     * alert and style.
     */
    private void configureLicenseKeyTextFieldOnPlayerStart(boolean empty) {
        if (empty) {
            vBoxForLicenseKeyDescrLoc.getChildren().remove(elevatedLabel);
            //Скрываем ошибку
            hBoxAlertCont.setVisible(false);
            //Восстанавливаем черный цвет текста после ошибки на начальный
            licenseKeyTextField.setStyle("-fx-text-fill: " + LICENSE_KEY_DEFAULT_COLOR + ";");
            //Восстанавливаем стиль vbox контейнера по умолчанию
            try {
                getJavaFxUtilsIV().overrideStyle(vBoxContWhite, "vbox-cont-white-default-license-key-pane2024");
            } catch (Throwable ex) {
                getAppLogger().logError(TAG, "", ex);
            }
        } else {
            if (!vBoxForLicenseKeyDescrLoc.getChildren().contains(elevatedLabel)) {
                vBoxForLicenseKeyDescrLoc.getChildren().add(0, elevatedLabel);
            }
        }
    }

    /**
     * Called first in `init`, before any child exists.
     */
    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
    }


    /**
     * Looked up through `Provider` on each call; nothing is cached here.
     */
    protected VisualUpdaterProvider getVisualUpdaterProvider() {
        return Provider.getAppWrapper().getVisualUpdaterProvider();
    }

    /**
     * Shared helper used for styling, sizing and posting work to the FX thread.
     */
    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
        return JavaFxUtilsIVWrapper.getInstance();
    }

    /**
     * Supplies `safeSleep` for the 200 ms wait before a key is submitted.
     */
    protected static ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    /**
     * Logger looked up through `Provider` on each call.
     */
    protected IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }
}
