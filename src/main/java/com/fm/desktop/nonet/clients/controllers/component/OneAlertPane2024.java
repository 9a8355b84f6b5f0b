/*
 * Builds one alert row from an Alert, laid out in columns from left to right: spacer, icon,
 * spacer, text, close button, spacer. init copies the alert's text, id and subtype into fields
 * before building, because the builder methods read those fields. The icon's top gap depends on
 * the line count of the text, and its style class depends on the subtype. UPDATE_VERSION_ALERT
 * rows also get an UpdatePlayerButton2024 beneath the text. Clicking the close pane clears the
 * alert by its id in the app's alert store, then asks the main presenter to update alerts.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.Alert;
import com.fm.core.enums.ApplicationAlertsEnum;
import com.fm.core.enums.ApplicationAlertsType;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class OneAlertPane2024 extends AnchorPane  {

    private final static String TAG = OneAlertPane2024.class.getName();

    private static final double VBOX_TOP_ANCHOR = 0.0;
    private static final double VBOX_BOTTOM_ANCHOR = 0.0;
    private static final double VBOX_CONT_LEFT_ANCHOR = 0;
    private static final double VBOX_CONT_RIGHT_ANCHOR = 0;

    private final static double EMPTY_SPACE_BEFORE_BORDER = 16.0; //вертикальноыне линии вокруг текста сообщений
    private final static double EMPTY_SPACE_BEFORE_TEXT = 8.0;//от горизонтальных дивайдеров до текста алерта
    private final static double EMPTY_SPACE_BEFORE_ALERT_ICON_SMALL = 12.0;//от горизонтальных дивайдеров до иконки если размер иконки 24px
    private final static double EMPTY_SPACE_BEFORE_ALERT_ICON_MEDIUM = 16.0;//от горизонтальных дивайдеров до иконки если размер иконки 32px

    private final static double EMPTY_SPACE_ABOVE_X_BUTTON = 8.0; //иконка кнопки захлопнуть алерт - справа вверху
    private final static double EMPTY_SPACE_AFTER_X_BUTTON = 8.0;

    private static final double EMPTY_SPACE_UNDER_UPDATE_BUTTON_HEIGHT = 16.0;
    private static final double ALERT_LABEL_WIDTH = 480.0;

    private final static PointFM CLOSE_ALERT_PANE_SIZE  = new PointFM(24.0, 24.0);
    private final static PointFM ALERT_ICON_PANE_SIZE   = new PointFM(24.0, 24.0);

    private final static PointFM PLAYER_UPDATE_PANE_SIZE   = new PointFM(156.0, 36.0);

    //HBoxes for dividers and alert text
    private HBox hBoxCont = null;//without button closeAlert
    /**
     * The pane's only child, anchored at 0 on every side so it fills the alert pane.
     */
    private HBox hBoxContWithTwoVBoxes = null;

    /**
     * Protected, so subclasses can reach the label that holds the alert text.
     */
    protected Label alertLabel;
    private String alertText;
    private ApplicationAlertsEnum alertId;
    private ApplicationAlertsType alertSubtype;

    private Pane closeAlertPane;

    private UpdatePlayerButton2024 updatePlayerButton2024;

    //for external creating only
    public static OneAlertPane2024 createInstance(Alert inAlert) throws Throwable {
        ThreadType.checkNoVisualThread();
        OneAlertPane2024 obj = new OneAlertPane2024(inAlert);
        obj.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass( "/app/styles/oneAlertPane2024.css");
        // overrideStyle returns the node it styles, and the result is assigned back to obj.
        obj = getJavaFxUtilsIV().overrideStyle(obj,"root-pane-one-alert-pane2024");
        return obj;
    }

    private OneAlertPane2024(Alert inAlert) throws Throwable {
        init(inAlert);
    }

    /**
     * The alert fields must be set before createHBoxWithTwoVBoxes. The icon column, the text label
     * and the update-button check all read them while building.
     */
    protected void init(Alert inAlert) throws Throwable {
        ThreadType.checkNoVisualThread();
        createSettingsForMe();
        alertText = inAlert.text;
        alertId = inAlert.applicationAlertsEnum;
        alertSubtype = inAlert.subtype;
        hBoxContWithTwoVBoxes = createHBoxWithTwoVBoxes();
        getChildren().add(hBoxContWithTwoVBoxes);
        getJavaFxUtilsIV().setAnchors(this,hBoxContWithTwoVBoxes,
                VBOX_TOP_ANCHOR,VBOX_BOTTOM_ANCHOR,VBOX_CONT_LEFT_ANCHOR,VBOX_CONT_RIGHT_ANCHOR);
    }

    /**
     * The horizontal spacers are 16 before the icon, 8 between icon and text, and 8 after the
     * close column. Each is 1 high, so row height comes from the columns.
     */
    protected HBox createHBoxWithTwoVBoxes() throws Throwable {
        HBox hBoxWithTwoVBoxes = getJavaFxUtilsIV().overrideStyle(
                new HBox(), "hbox-with-v-boxes-one-alert-pane2024");
        Pane leftEmptySpace = createEmptySpaceColumnsPane(
                EMPTY_SPACE_BEFORE_BORDER, 1.0);
        hBoxWithTwoVBoxes.getChildren().add(leftEmptySpace);
        VBox vbox1 = createVBoxWithAlertIcon();
        hBoxWithTwoVBoxes.getChildren().add(vbox1);
        Pane leftEmptySpace2 = createEmptySpaceColumnsPane(
                EMPTY_SPACE_BEFORE_TEXT, 1.0);
        hBoxWithTwoVBoxes.getChildren().add(leftEmptySpace2);
        VBox vbox2 = createVBoxWithText();
        hBoxWithTwoVBoxes.getChildren().add(vbox2);
        VBox vbox3 = createVBoxWithButton();
        hBoxWithTwoVBoxes.getChildren().add(vbox3);
        Pane rightEmptySpace = createEmptySpaceColumnsPane(
                EMPTY_SPACE_AFTER_X_BUTTON, 1.0);
        hBoxWithTwoVBoxes.getChildren().add(rightEmptySpace);
        return hBoxWithTwoVBoxes;
    }

    /**
     * The text column stacks a 16-high top spacer, the text row, an optional 16-high gap plus the
     * update button, and a 16-high bottom spacer.
     */
    protected VBox createVBoxWithText() throws Throwable {
        VBox vbox = getJavaFxUtilsIV().overrideStyle(
               new VBox(), "vbox-cont-one-alert-pane2024");
        Pane topEmptySpace = createEmptySpaceColumnsPane(
                1.0, EMPTY_SPACE_BEFORE_BORDER);
        vbox.getChildren().add(topEmptySpace);
        HBox hBox = createHBoxContFtChilds();
        vbox.getChildren().add(hBox);
        if (alertId == ApplicationAlertsEnum.UPDATE_VERSION_ALERT) {
            Pane updPlayerEmptySpace = createEmptySpaceColumnsPane(
                    1.0, EMPTY_SPACE_UNDER_UPDATE_BUTTON_HEIGHT);
            vbox.getChildren().add(updPlayerEmptySpace);
            updatePlayerButton2024 = UpdatePlayerButton2024.createInstance();
            // The update button's min, pref and max size are all fixed at 156 by 36.
            getJavaFxUtilsIV().applySizeForMinPrefMax(updatePlayerButton2024 ,
                    OneAlertPane2024.PLAYER_UPDATE_PANE_SIZE);
            // Unlike its siblings, the button is added through the published, waiting call. The
            // bottom spacer added next lands below the button only if that published add has
            // already run.
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(
                    ()-> vbox.getChildren().add(updatePlayerButton2024));
        } //end if UPDATE_VERSION_ALERT
        Pane bottomEmptySpace = createEmptySpaceColumnsPane(
                1.0, EMPTY_SPACE_BEFORE_BORDER);
        vbox.getChildren().add(bottomEmptySpace);
        return vbox;
    }

    protected VBox createVBoxWithButton() throws Throwable {
        ThreadType.checkNoVisualThread();
        VBox vbox = getJavaFxUtilsIV().overrideStyle(
                new VBox(), "vbox-cont-with-x-button-one-alert-pane2024");
        Pane pane = createEmptySpaceColumnsPane(
                1.0, EMPTY_SPACE_ABOVE_X_BUTTON);
        vbox.getChildren().add(pane);
        closeAlertPane = getJavaFxUtilsIV().overrideStyle(
                new Pane(), "close-alert-pane2024");
        getJavaFxUtilsIV().applySizeForMinPrefMax(closeAlertPane,
                OneAlertPane2024.CLOSE_ALERT_PANE_SIZE);
        // The click work runs inside a published block. clearAlert must come before updateAlerts
        // so that the presenter's refresh no longer sees this alert.
        closeAlertPane.addEventHandler(javafx.scene.input.MouseEvent.MOUSE_CLICKED, (final MouseEvent mouseEvent) -> {
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                Provider.getAppWrapper().getAlerts().clearAlert(alertId);
                Provider.getAppWrapper().getMainPresenter().updateAlerts();
                mouseEvent.consume();
            });
        });
        vbox.getChildren().add(closeAlertPane);
        return vbox;
    }

    protected VBox createVBoxWithAlertIcon() throws Throwable {
        ThreadType.checkNoVisualThread();
        VBox vbox = getJavaFxUtilsIV().overrideStyle(
                new VBox(), "vbox-cont-with-alert-icon-one-alert-pane2024");
        // countNewlines actually returns a line count. Example: "a\nb" gives 2, so the icon sits
        // 16 below the top. A single line, an empty string or null gives 1, so it sits 12 below.
        int lines = countNewlines(alertText);
        double preferredIconDistanceFromTopEdge = (lines > 1) ?
                EMPTY_SPACE_BEFORE_ALERT_ICON_MEDIUM : EMPTY_SPACE_BEFORE_ALERT_ICON_SMALL;
        Pane pane = createEmptySpaceColumnsPane(
                1.0, preferredIconDistanceFromTopEdge);
        vbox.getChildren().add(pane);
        String styleName = getAlertIconStyle();
        Pane alertIconPane = JavaFxUtilsIVWrapper.getInstance().overrideStyle(
                new Pane(), styleName);
        JavaFxUtilsIVWrapper.getInstance().applySizeForMinPrefMax(alertIconPane,
                OneAlertPane2024.ALERT_ICON_PANE_SIZE);
        vbox.getChildren().add(alertIconPane);
        return vbox;
    }

    /**
     * ERROR and WARNING get their own icon styles. INFO, any other subtype and null all get the
     * info style.
     */
    protected String getAlertIconStyle() {
        String preferedStyleOfTheAlertIcon =  "alert-icon-info-alert-pane2024";//default as INFO
        if (alertSubtype == ApplicationAlertsType.TYPE_ERROR) {
            preferedStyleOfTheAlertIcon = "alert-icon-error-alert-pane2024";
        } else if (alertSubtype == ApplicationAlertsType.TYPE_WARNING) {
            preferedStyleOfTheAlertIcon = "alert-icon-warning-alert-pane2024";
        } else if (alertSubtype == ApplicationAlertsType.TYPE_INFO) {
            preferedStyleOfTheAlertIcon = "alert-icon-info-alert-pane2024";
        }
        return preferedStyleOfTheAlertIcon;
    }

    protected HBox createHBoxContFtChilds() throws Throwable {

        HBox hBox = getJavaFxUtilsIV().overrideStyle(
                new HBox(), "hbox-cont-one-alert-pane2024");
        alertLabel = getJavaFxUtilsIV().overrideStyle(
                new Label(alertText), "alert-text-alert-pane2024");
        // Min and pref width are pinned at 480 so the text column does not shrink. Max width is
        // left unset.
        alertLabel.setMinWidth(ALERT_LABEL_WIDTH);
        alertLabel.setPrefWidth(ALERT_LABEL_WIDTH);
        hBox.getChildren().add(alertLabel);
        // A 16-wide spacer keeps the text off the close-button column.
        Pane emptySpacePane = createEmptySpaceColumnsPane(EMPTY_SPACE_BEFORE_ALERT_ICON_MEDIUM, 1.0);
        hBox.getChildren().add(emptySpacePane);
        return hBox;
    }

    /**
     * Removes the element and then whatever now occupies its old index, which is its next sibling.
     * Example: [A, S, B] with A removed gives [B]. If the element was last, only it goes. If it is
     * absent, nothing changes.
     */
    private void removeElementAndSeparatorFromParent(Pane parent, Pane elementToRemove) {
        int index = parent.getChildren().indexOf(elementToRemove);
        if (index >= 0) {
            // Удаляем элемент
            parent.getChildren().remove(index);
            // Если после элемента есть разделитель, удаляем и его
            if (index < parent.getChildren().size()) {
                parent.getChildren().remove(index);
            }
        }
    }

    private int countNewlines(String inString) {
        // Starting at 1 and adding one per '\n' yields the number of lines. For example, "a\nb\nc"
        // returns 3.
        int methodResult = 1;
        if (null==inString || inString.isEmpty()) return methodResult;
        for (int i = 0; i < inString.length(); i++) {
            if (inString.charAt(i)=='\n') {
                methodResult++;
            }
        }
        return methodResult;
    }

    /**
     * Width comes first, then height. Callers pass 1 for the dimension that should not add space.
     */
    protected Pane createEmptySpaceColumnsPane(double preferedWidth, double
            preferedHeight) throws Throwable {//not override
        Pane emptySpacePane = getJavaFxUtilsIV().overrideStyle(
                new Pane(), "empty-space-alert-pane2024");
        JavaFxUtilsIVWrapper.getInstance().applySizeForMinPrefMax(emptySpacePane, preferedWidth, preferedHeight);
        return emptySpacePane;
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

    protected static ThreadUtils getThreadUtils() { return ThreadUtils.getInstance(); }

    protected IAppLogger getAppLogger() { return Provider.getAppLogger();}
}
