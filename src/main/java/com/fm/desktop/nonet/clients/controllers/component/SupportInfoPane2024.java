/*
 * Builds a JavaFX panel of technical support contacts, off the visual thread. The panel is a
 * fixed-width left spacer followed by a column with a localized heading and a two-column row. The
 * left column gets one phone row per entry of the build config's support phone string. The right
 * column gets one row per support email, plus a clickable Telegram row when a Telegram link is
 * configured, or a fixed-height spacer when it is not. Every contact row comes from one shared
 * icon, gap and label helper. The private constructor builds the whole node tree through init, and
 * createInstance then attaches the CSS and the root style class.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.BuildConfigHelper;
import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.Locale.Localization;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class SupportInfoPane2024 extends AnchorPane {
    private static final String TAG = SupportInfoPane2024.class.getName();

    /**
     * Layout sizes passed to applySizeForMinPrefMax. The 24 used when Telegram is absent equals
     * the icon height in ICON_DEFAULT_SIZE, so the spacer takes about the height a Telegram row's
     * icon would.
     */
    private static final double EMPTY_SPACE_BETWEEN_ICON_AND_TEXT_WIDTH = 8.0;
    private static final double EMPTY_PANE_HEIGHT_INSTEAD_OF_TELEGRAM = 24d;
    private static final double EMPTY_PANE_HEIGHT = 8.0;
    private static final double EMPTY_PANE_LEFT_SIDED_STATUSES_BLOCKS_WIDTH = 32.0;
    private static final double EMPTY_PANE_BETWEEN_BLOCKS_WIDTH = 121.0;
    private static final double VBOX_CONT_ANCHOR = 0.0;
    public static final PointFM ICON_DEFAULT_SIZE = new PointFM(24.0, 24.0);

    private HBox hBoxCont;

    /**
     * Checks that the caller is off the visual thread, then builds the full tree through the
     * constructor before any styling is attached.
     */
    public static SupportInfoPane2024 createInstance() throws Throwable {
        ThreadType.checkNoVisualThread();

        SupportInfoPane2024 alertsListPane = new SupportInfoPane2024();

        // The pane's own stylesheet list is emptied and the CSS path is handed to StyleController
        // instead. The root class added next is what that CSS targets.
        alertsListPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/supportInfoPane2024.css");
        alertsListPane.getStyleClass().add("root-pane-support-info-pane2024");

        return alertsListPane;
    }

    private SupportInfoPane2024() throws Throwable {
        init();
    }

    /**
     * Order matters: pane-level settings first, then the child tree, then attaching and anchoring
     * the tree.
     */
    protected void init() throws Throwable {
        ThreadType.checkNoVisualThread();

        createSettingsForMe();

        this.hBoxCont = createHBoxContFtChilds();

        getChildren().add(hBoxCont);
        // Anchoring all four sides at 0 stretches the outer HBox over the whole pane.
        getJavaFxUtilsIV().setAnchors(this, hBoxCont,
                VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);
    }

    /**
     * Root row: a spacer 32 wide and 0 high, then the column with the heading and contacts.
     */
    private HBox createHBoxContFtChilds() throws Throwable {
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-support-info-pane2024");

        Pane emptyPaneLeft = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-support-info-pane2024");
        getJavaFxUtilsIV().applySizeForMinPrefMax(emptyPaneLeft,
                EMPTY_PANE_LEFT_SIDED_STATUSES_BLOCKS_WIDTH,
                0.0
        );
        hBox.getChildren().add(emptyPaneLeft);

        VBox vBox = createVboxWithLabels();
        hBox.getChildren().add(vBox);

        return hBox;
    }

    /**
     * Column, top to bottom: an 8 by 8 spacer, the localized tech support heading, then the row
     * holding the phone and email columns.
     */
    private VBox createVboxWithLabels() throws Throwable {
        VBox vBoxCont = getJavaFxUtilsIV().overrideStyle(new VBox(), "hbox-inner-cont1-support-info-pane2024");

        Pane emptyPane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-support-info-pane2024");
        getJavaFxUtilsIV().applySizeForMinPrefMax(emptyPane, EMPTY_PANE_HEIGHT, EMPTY_PANE_HEIGHT);
        vBoxCont.getChildren().add(emptyPane);

        Label label = getJavaFxUtilsIV().overrideStyle(new Label(Localization.getString(StringKeyFm.tech_support_text)),
                "label-tech-support-info-pane2024");
        vBoxCont.getChildren().add(label);

        HBox hBoxWithLabels = createHboxWithLabels();
        vBoxCont.getChildren().add(hBoxWithLabels);

        return vBoxCont;
    }

    /**
     * Phone column, a spacer 121 wide and 0 high, then the email column.
     */
    private HBox createHboxWithLabels() throws Throwable {
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-inner-cont1-support-info-pane2024");

        VBox vBoxLeft = createVboxWithLeftLabels();
        hBox.getChildren().add(vBoxLeft);

        Pane emptyPaneMiddle = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-statuses-pane2024");
        getJavaFxUtilsIV().applySizeForMinPrefMax(emptyPaneMiddle,
                EMPTY_PANE_BETWEEN_BLOCKS_WIDTH,
                0.0
        );
        hBox.getChildren().add(emptyPaneMiddle);

        VBox vBoxRight = createVboxWithRightLabels();
        hBox.getChildren().add(vBoxRight);

        return hBox;
    }

    private VBox createVboxWithLeftLabels() throws Throwable {
        VBox vBoxLeft = getJavaFxUtilsIV().overrideStyle(new VBox(), "hbox-inner-cont1-support-info-pane2024");

        Pane emptyPane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-support-info-pane2024");
        getJavaFxUtilsIV().applySizeForMinPrefMax(emptyPane, EMPTY_PANE_HEIGHT, EMPTY_PANE_HEIGHT);
        vBoxLeft.getChildren().add(emptyPane);

        // Splits only on the exact two characters comma and space, and trim then strips extra
        // whitespace. "a, b" gives two rows, "a,  b" gives "a" and "b", and "a,b" stays one row.
        // An empty string still yields one row with an empty label, because split returns a
        // one-element array.
        String[] phones = getBuildConfigHelper().getSupportPhone().split(", ");
        for (String phone : phones) {
            HBox hBox1 = createHBoxWithIconAndLabel("image-pane-call-support-info-pane2024", phone.trim());
            vBoxLeft.getChildren().add(hBox1);
        }

        return vBoxLeft;
    }

    private VBox createVboxWithRightLabels() throws Throwable {
        VBox vBoxRight = getJavaFxUtilsIV().overrideStyle(new VBox(), "hbox-inner-cont1-support-info-pane2024");

        Pane emptyPane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-support-info-pane2024");
        getJavaFxUtilsIV().applySizeForMinPrefMax(emptyPane, EMPTY_PANE_HEIGHT, EMPTY_PANE_HEIGHT);
        vBoxRight.getChildren().add(emptyPane);

        // Same splitting rule as the phones: each piece after ", " becomes one email row with the
        // email icon style.
        String[] emails = getBuildConfigHelper().getSupportEmail().split(", ");
        for (String email : emails) {
            HBox hBoxWithEmail = createHBoxWithIconAndLabel("image-pane-email-support-info-pane2024", email.trim());
            vBoxRight.getChildren().add(hBoxWithEmail);
        }

        // add telegram: "Написать в телеграм осмысленную надпись + ссылку в буилд конфиге
        if (BuildConfigHelper.getInstance().getSupportTelegram() != null &&
                !BuildConfigHelper.getInstance().getSupportTelegram().isEmpty()) {
            final HBox hBoxWithTelegram = createHBoxWithIconAndLabel("image-pane-telegram-support-info-pane2024",
                    Localization.getString(StringKeyFm.write_to_telegram)
            );
            // The link is read again at click time, not captured at build time. It is opened
            // inside publishInMainThreadAsSafeWithWaiting, and any Throwable is logged with an
            // empty message instead of escaping the handler.
            hBoxWithTelegram.addEventHandler(MouseEvent.MOUSE_CLICKED, hyperlink -> {
                try {
                    getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                        getJavaFxUtilsIV().openHyperlink(BuildConfigHelper.getInstance().getSupportTelegram());
                    });
                } catch (Throwable ex) {
                    getAppLogger().logError(TAG, "", ex);
                }
            });
            hBoxWithTelegram.setCursor(Cursor.HAND);

            vBoxRight.getChildren().add(hBoxWithTelegram);
        } else {
            // A 1 by 24 spacer takes the Telegram row's place.
            vBoxRight.getChildren().add(
                    createEmptyPane(1d, EMPTY_PANE_HEIGHT_INSTEAD_OF_TELEGRAM)
            );
        }

        return vBoxRight;
    }

    /**
     * Builds one contact row: a 24 by 24 icon pane carrying the given style class, an 8-wide gap,
     * then the text label.
     */
    protected HBox createHBoxWithIconAndLabel(String style, String text) throws Throwable {
        HBox hBoxCont = getJavaFxUtilsIV().overrideStyle(
                new HBox(),
                "hbox-cont-one-item-support-info-pane2024"
        );

        Pane imagePane = createIconPane(style);
        hBoxCont.getChildren().add(imagePane);

        Pane emptyPane1 = createEmptyPane(EMPTY_SPACE_BETWEEN_ICON_AND_TEXT_WIDTH, 1.0);
        hBoxCont.getChildren().add(emptyPane1);

        Label label = getJavaFxUtilsIV().overrideStyle(
                new Label(text),
                "label-support-info-pane2024"
        );
        // Hgrow ALWAYS lets the label take whatever width remains after the icon and gap.
        HBox.setHgrow(label, Priority.ALWAYS);
        hBoxCont.getChildren().add(label);

        return hBoxCont;
    }

    // =================================================================================================================

    public Pane createIconPane(String style) throws Throwable {
        // The icon pane has no children; what it shows comes from the single style class set
        // below. Its size is fixed from ICON_DEFAULT_SIZE, x as width and y as height.
        ThreadType.checkNoVisualThread();

        Pane imagePane = new Pane();
        imagePane.getStyleClass().clear();
        imagePane.getStyleClass().add(style);

        getJavaFxUtilsIV().applySizeForMinPrefMax(imagePane, ICON_DEFAULT_SIZE.getX(), ICON_DEFAULT_SIZE.getY());

        return imagePane;
    }

    /**
     * Both the width and the height are given explicitly; the Telegram fallback uses 1 by 24 and
     * the icon gap uses 8 by 1.
     */
    private Pane createEmptyPane(double width, double height) throws Throwable {
        Pane empty = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-grow-pane-support-info-pane2024");
        getJavaFxUtilsIV().applySizeForMinPrefMax(empty, width, height);

        return empty;
    }

    // =======================

    protected void createSettingsForMe() {
        // Runs from init on the pane itself, before any children are added.
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    protected VisualUpdaterProvider getVisualUpdaterProvider() {
        return Provider.getAppWrapper().getVisualUpdaterProvider();
    }

    /**
     * Each accessor resolves its singleton on every call; none is cached in a field.
     */
    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
        return JavaFxUtilsIVWrapper.getInstance();
    }

    protected static ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    protected IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }

    // =================================================================================================================

    protected BuildConfigHelper getBuildConfigHelper() {
        return BuildConfigHelper.getInstance();
    }

    // =================================================================================================================
}
