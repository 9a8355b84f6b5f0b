/*
 * Shows a scrollable, colour-coded list of application alerts and reports its estimated height.
 * `updateAlerts` is the public entry point and acts only while the main stage exists and is
 * showing. It passes a fixed caller token to `updateAlertsCore`, which rejects any other caller.
 * The core builds one styled alert pane per alert off the visual thread, sums an estimated height
 * capped at 282, and interleaves separators. It then swaps the whole list into `vBoxContForAlerts`
 * on the JavaFX thread, waiting for the swap to finish. Finally it switches the information circle
 * button style depending on whether any alert was shown.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.Alert;
import com.fm.core.enums.ApplicationAlertsType;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.enums.CircleButtonType;
import com.fm.desktop.common.core.interfaces.IMain;
import com.fm.desktop.common.core.interfaces.IStage;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.AnyValueCheckers;
import com.fm.libcore4all.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

public class AlertsListPane2024 extends AnchorPane {

    private static final String TAG = AlertsListPane2024.class.getName();
    private static final double VBOX_CONT_ANCHOR = 0.0;
    /**
     * Upper height limit for each alert pane. It is also the height counted for the alert with id
     * 1000.
     */
    private static final double ONE_ALERT_PANE_MAX_HEIGHT = 134.0;
    protected static final double SEPARATOR_HEIGHT = 8.0;
    /**
     * Caps both the scroll pane's max height and the stored `currentHeight`.
     */
    protected static final double ALERTS_LIST_PANE_MAX_HEIGHT = 282.0;

    private static final PointFM VERTICAL_EMPTY_PANE_SIZE = new PointFM(1.0, 16.0);

    private static final Color ERROR_ALERT_BACKGROUND_COLOR = Color.rgb(255, 235, 238, 1.0);
    private static final Color WARNING_ALERT_BACKGROUND_COLOR = Color.rgb(255, 243, 224, 1.0);
    private static final Color INFO_ALERT_BACKGROUND_COLOR = Color.rgb(232, 245, 233, 1.0);

    private static final Color ERROR_ALERT_TEXT_COLOR = Color.rgb(24, 29, 45, 0.8);
    private static final Color WARNING_ALERT_TEXT_COLOR = Color.rgb(24, 29, 45, 0.8);
    private static final Color INFO_ALERT_TEXT_COLOR = Color.rgb(24, 29, 45, 0.8);

    //защита от неправильного использования
    private static final String UPDATE_ALERTS_CORE_CALLER_ETALON = "updateAlerts";

    private VBox vBoxCont;
    private ScrollPane scrollPaneCont;
    /**
     * Created in `createScrollPaneContFtChilds`; its children are replaced as a whole on every
     * core update.
     */
    public VBox vBoxContForAlerts = null;
    /**
     * Estimated total height of the last alert list, separators included, never above
     * `ALERTS_LIST_PANE_MAX_HEIGHT`.
     */
    private double currentHeight = 0;
    private InformationPane2024 informationPane;

    public static AlertsListPane2024 createInstance(InformationPane2024 informationPane) throws Throwable {
        ThreadType.checkNoVisualThread();

        AlertsListPane2024 alertsListPane2024 = new AlertsListPane2024(informationPane);
        alertsListPane2024.getStylesheets().clear();
        loadMyStyle();
        alertsListPane2024.getStyleClass().add("root-pane-alerts2024");
        return alertsListPane2024;
    }

    public static void loadMyStyle() {
        StyleController.getInstance().addNewStyleClass("/app/styles/alertsListPane2024.css");
    }

    private AlertsListPane2024(InformationPane2024 informationPane) throws Throwable {
        super();

        init(informationPane);
    }

    protected void init(InformationPane2024 informationPane) throws Throwable {
        ThreadType.checkNoVisualThread();

        this.informationPane = informationPane;
        createSettingsForMe();

        vBoxCont = createVBoxContFtChilds();
        getChildren().add(vBoxCont);
        getJavaFxUtilsIV().setAnchors(this,
                vBoxCont, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);
    }

    protected double getCurrentHeight() {
        return currentHeight;
    }

    protected void setCurrentHeight(double currentHeight) {
        // Example: alerts summing to 330 are stored as 282, the scroll pane's max height.
        this.currentHeight = Math.min(currentHeight, ALERTS_LIST_PANE_MAX_HEIGHT);
    }

    protected VBox createVBoxContFtChilds() throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-tlp-alerts2024");

        Pane verticalEmptyPane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-alerts2024");
        // 1x16 spacer placed above the scroll pane.
        getJavaFxUtilsIV().applySizeForMinPrefMax(verticalEmptyPane, VERTICAL_EMPTY_PANE_SIZE);
        vBox.getChildren().add(verticalEmptyPane);

        scrollPaneCont = createScrollPaneContFtChilds();
        // A min height of 0 lets the scroll pane collapse when empty. The max height of 282 makes
        // longer lists scroll instead of growing. Vgrow `ALWAYS` lets it take spare height only up
        // to that max.
        scrollPaneCont.setMinHeight(0.0);
        scrollPaneCont.setMaxHeight(ALERTS_LIST_PANE_MAX_HEIGHT);
        scrollPaneCont.setMinWidth(544.0);
        vBox.getChildren().add(scrollPaneCont);
        VBox.setVgrow(scrollPaneCont, Priority.ALWAYS);

        getJavaFxUtilsIV().setAnchors(this,
                scrollPaneCont, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);

        return vBox;
    }

    protected ScrollPane createScrollPaneContFtChilds() throws Throwable {
        ScrollPane scrollPane = getJavaFxUtilsIV().overrideStyle(
                new ScrollPane(), "scroll-pane-cont-tlp-alerts2024");

        vBoxContForAlerts = createvBoxContForAlertsFtChilds();
        scrollPane.setContent(vBoxContForAlerts);
        return scrollPane;
    }

    protected VBox createvBoxContForAlertsFtChilds() throws Throwable {
        VBox vBoxWithAlerts = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-for-alerts2024");
        return vBoxWithAlerts;
    }

    /**
     * Counts lines rather than newline characters, starting at 1. Null or empty text gives 1, "a"
     * gives 1 and "a\nb\nc" gives 3.
     */
    private int countNewlines(String input) {
        int count = 1;

        if (null == input || input.isEmpty())
            return count;

        for (int i = 0; i < input.length(); i++) {
            if (input.charAt(i) == '\n') {
                count++;
            }
        }
        return count;
    }

    /**
     * 47 for the first line plus 18 for each further line. Example: 3 lines give 47 + 18 * 2 = 83.
     * `countNewlines` never returns less than 1, so the result is at least 47.
     */
    private double getOneAlertHeight(int newLinesCount) {
        double sum = 47.0;
        double extra = 18.0;
        return sum + extra * (newLinesCount - 1);
    }

    /**
     * JavaFX channels are 0..1 doubles, so each is scaled to 0..255 and rounded. Opacity stays a
     * 0..1 fraction, as CSS rgba expects. Example: `Color.rgb(255,235,238,1.0)` gives
     * "rgba(255,235,238,1.0)".
     */
    private String convertRGBAtoCssColor(Color color) {
        return "rgba(" +
                Math.round(255 * color.getRed()) + "," +
                Math.round(255 * color.getGreen()) + "," +
                Math.round(255 * color.getBlue()) + "," +
                color.getOpacity() + ")";
    }

    /**
     * When the main stage is null or hidden, nothing changes: the old list, `currentHeight` and
     * the button style all stay as they were.
     */
    public void updateAlerts(List<Alert> alerts) throws Throwable {
        ThreadType.checkNoVisualThread();

        boolean enableToReCreateAlerts = false;

        IStage mainStage = getIMain().getIMainStage();
        if (null != mainStage && mainStage.isShowing())
            enableToReCreateAlerts = true;

        if (enableToReCreateAlerts) {
            updateAlertsCore(alerts, UPDATE_ALERTS_CORE_CALLER_ETALON);
        }
    }

    protected void updateAlertsCore(List<Alert> alerts, String caller) throws Throwable {
        ThreadType.checkNoVisualThread();

        AnyValueCheckers.throwIfClassCallerNoEqualsToEtalon(caller, UPDATE_ALERTS_CORE_CALLER_ETALON);

        ArrayList<OneAlertPane2024> oneAlertPane2024List = new ArrayList<OneAlertPane2024>();

        double height = 0.0;
        // Each alert and its `text`, `subtype` and `applicationAlertsEnum` are dereferenced, so a
        // null list or element makes the update throw before any visual change.
        for (Alert alert : alerts) {
            int lineCount = countNewlines(alert.text);
            OneAlertPane2024 oneAlertPane2024 = OneAlertPane2024.createInstance(alert);
            Color colorBackground = getAlertBackgroundColor(alert.subtype);
            Color colorText = getAlertTextColor(alert.subtype);
            // The colours are applied as inline styles, which take precedence over the rules from
            // the css file.
            oneAlertPane2024.setStyle("-fx-background-color: " + convertRGBAtoCssColor(colorBackground) + ";");
            oneAlertPane2024.alertLabel.setStyle("-fx-text-fill: " + convertRGBAtoCssColor(colorText) + ";");

            oneAlertPane2024.setMaxHeight(ONE_ALERT_PANE_MAX_HEIGHT);

            oneAlertPane2024List.add(oneAlertPane2024);

            // the alert with id 1000 always takes the maximum height
            height += ((alert.applicationAlertsEnum.getId() == 1000) ?
                    ONE_ALERT_PANE_MAX_HEIGHT : getOneAlertHeight(lineCount)) + SEPARATOR_HEIGHT;
        }

        setCurrentHeight(height);

        ArrayList<Node> resultList = new ArrayList<Node>();

        for (OneAlertPane2024 oneAlertPane2024 : oneAlertPane2024List) {
            resultList.add(oneAlertPane2024);

            Separator separator = new Separator(Orientation.HORIZONTAL);
            getJavaFxUtilsIV().overrideStyle(separator, "separator-between-alerts2024");
            resultList.add(separator);
        }

        // Clear and add run in one task on the JavaFX thread, so the list never shows a
        // half-replaced state. Waiting makes the button style update below happen only after the
        // swap.
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            vBoxContForAlerts.getChildren().clear();
            vBoxContForAlerts.getChildren().addAll(resultList);
        });

        // An empty alert list selects the plain `INFO_2_BUTTON` style; any alert selects the style
        // with alerts.
        if (oneAlertPane2024List.isEmpty())
            getIMain().getINoNetClientsDesignProvider().updateStyleForInformationCircleButton(
                    CircleButtonType.INFO_2_BUTTON);
        else
            getIMain().getINoNetClientsDesignProvider().updateStyleForInformationCircleButton(
                    CircleButtonType.INFO_2_BUTTON_WITH_ALERTS);

        if (!informationPane.isTopSided()) {
        }
    }

    /**
     * Any subtype other than error or warning, including null, falls back to the info colours.
     */
    private Color getAlertBackgroundColor(ApplicationAlertsType alertType) {
        Color result = INFO_ALERT_BACKGROUND_COLOR;
        if (alertType == ApplicationAlertsType.TYPE_ERROR) {
            result = ERROR_ALERT_BACKGROUND_COLOR;
        } else if (alertType == ApplicationAlertsType.TYPE_WARNING) {
            result = WARNING_ALERT_BACKGROUND_COLOR;
        } else if (alertType == ApplicationAlertsType.TYPE_INFO) {
            result = INFO_ALERT_BACKGROUND_COLOR;
        }
        return result;
    }

    private Color getAlertTextColor(ApplicationAlertsType alertType) {
        Color result = INFO_ALERT_TEXT_COLOR;
        if (alertType == ApplicationAlertsType.TYPE_ERROR) {
            result = ERROR_ALERT_TEXT_COLOR;
        } else if (alertType == ApplicationAlertsType.TYPE_WARNING) {
            result = WARNING_ALERT_TEXT_COLOR;
        } else if (alertType == ApplicationAlertsType.TYPE_INFO) {
            result = INFO_ALERT_TEXT_COLOR;
        }
        return result;
    }

    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    protected VisualUpdaterProvider getVisualUpdaterProvider() {
        return Provider.getAppWrapper().getVisualUpdaterProvider();
    }

    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
        return JavaFxUtilsIVWrapper.getInstance();
    }

    protected static ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    protected IAppLogger getAppLogger() { return Provider.getAppLogger(); }

    protected IMain getIMain() { return DesktopProvider.getMainWrapper(); }

}
