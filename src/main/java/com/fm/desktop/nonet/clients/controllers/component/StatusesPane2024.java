/*
 * Builds a fixed panel of status rows and later fills in their value labels. createInstance
 * constructs it, clears its stylesheets, registers its CSS and adds the root style class, while
 * the constructor's init builds the whole node tree at once. The tree is an outer HBox holding a
 * left spacer and a main VBox, and the main VBox holds a spacer, a localized title and an HBox of
 * label-pair columns. Each pair builder stores its labels in fields; updateStatuses and
 * updatePlaceId later write those labels through publishInMainThreadAsSafe. The short version
 * builds only the build-number pair, so the other label fields stay null and the update methods
 * skip them.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.BuildConfigHelper;
import com.fm.core.MainViewStatusInfo;
import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.Locale.Localization;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import java.util.List;

import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class StatusesPane2024 extends AnchorPane {
    private static final String TAG = StatusesPane2024.class.getName();

    /**
     * Inline text colours that updateStatuses applies to a value label: WARNING_COLOR when the
     * status is flagged as a warning, DEFAULT_COLOR otherwise.
     */
    private static final String DEFAULT_COLOR = "#051257";
    private static final String WARNING_COLOR = "#FC5A5A";

    /**
     * Base spacer size. The bottom and left spacers below are derived from it, each 2 * 16 = 32
     * px, so changing it also changes them.
     */
    private static final double EMPTY_PANE_HEIGHT = 16.0d; // размер пустой панели, px.

    private static final double EMPTY_PANE_BOTTOM_HEIGHT = 2d * EMPTY_PANE_HEIGHT; // размер нижней пустой панели (2 * 16 px).
    private static final double EMPTY_PANE_BETWEEN_STATUSES_BLOCKS_WIDTH = 71.0d; // ширина пустой панели между блоками статусов, px.
    private static final double EMPTY_PANE_LEFT_SIDED_STATUSES_BLOCKS_WIDTH = 2d * EMPTY_PANE_HEIGHT; // ширина левой пустой панели (2 * 16 px).
    /**
     * Given to each status column as both min and pref width, so the two columns of the full
     * version take at least 2 * 210 = 420 px.
     */
    private static final double ONE_SIDE_VBOX_WITH_STATUSES_LABELS_WIDTH = 210.0d; // ширина одной из двух VBox-ок блока статусов.
    /**
     * All four anchors are 0, so hBoxCont is pinned to every edge of this pane and resizes with
     * it.
     */
    private static final double VBOX_CONT_ANCHOR = 0.0d; // универсальное значение анкоров (T, R, B, L).

    // ------ Static part
    public static StatusesPane2024 createInstance(boolean shortVersion) throws Throwable {
        ThreadType.checkNoVisualThread();

        StatusesPane2024 pane = new StatusesPane2024(shortVersion);

        pane.getStylesheets().clear();

        // Привязываем стили текущей view к её окну.
        StyleController.getInstance().addNewStyleClass("/app/styles/statusesPane2024.css");
        // The style class that the stylesheet registered just above targets for the root pane.
        pane.getStyleClass().add("root-pane-statuses-pane2024");

        return pane;
    }

    // ------ Non static part

    // Лейблы описаний и значений статусов.
    private Label labelBuildNumberDesc;
    /**
     * After construction only the value labels change; the description labels keep the localized
     * titles they were created with.
     */
    private Label labelBuildNumberValue;
    /**
     * The identifier, IP and network pairs, and all pairs of the right column, are assigned only
     * in the full version; in the short version these fields remain null.
     */
    private Label labelIdentNumberDesc;
    private Label labelIdentNumberValue;
    private Label labelIPDesc;
    private Label labelIPValue;
    private Label labelNetworkDesc;
    private Label labelNetworkValue;
    private Label labelUpdateDesc;
    private Label labelUpdateValue;
    private Label labelPlayerStatDesc;
    private Label labelPlayerStatValue;
    private Label labelUpTimeDesc;
    private Label labelUpTimeValue;
    private Label labelDiskDesc;
    private Label labelDiskValue;

    private HBox hBoxCont; // внешний контейнер (содержит пустую панельку и основной контейнер).
    private VBox vBoxCont; // основной контейнер (общий для всех выводимых статус-данных, создаётся в методе createVboxWithLabels).
    /**
     * Read by createHboxWithLabels and createVboxWithLabelsLeft while init builds the tree, so it
     * must be assigned before they run.
     */
    private boolean shortVersion;

    /**
     * The private constructor forces callers through createInstance, which adds the stylesheet and
     * root style class after init has built the children.
     */
    private StatusesPane2024(boolean shortVersion) throws Throwable {
        init(shortVersion);
    }

    /**
     * The order is fixed: speed settings on this pane first, then the flag, then the child tree,
     * then anchoring the tree to this pane.
     */
    protected void init(boolean shortVersion) throws Throwable {
        ThreadType.checkNoVisualThread();

        createSettingsForMe();

        // Must come before createHBoxContFtChilds. The builders it calls read this flag, and if it
        // still held its default false here, the full layout would always be built.
        this.shortVersion = shortVersion;

        hBoxCont =  createHBoxContFtChilds(); // hbox (горизонтальный контейнер) - обёртка для вертикального фрагмента.
        getChildren().add(hBoxCont);

        getJavaFxUtilsIV().setAnchors(this, hBoxCont, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);
    }

    /**
     * Создать Vbox с набором Label'ов (заголовок + HBox).
     * @return Vbox с набором Label'ов (заголовок + HBox)
     */
    private VBox createVboxWithLabels() throws Throwable {
        // Stacks, from top to bottom, a 16-px spacer, the localized "system information" title,
        // and the HBox with the status columns.
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-inner-main-statuses-pane2024");

        // пустая панель.
        Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-statuses-pane2024");
        getJavaFxUtilsIV().applySizeForMinPrefMax(pane, EMPTY_PANE_HEIGHT, EMPTY_PANE_HEIGHT);
        vBox.getChildren().add(pane);

        Label label = getJavaFxUtilsIV().overrideStyle(new Label(Localization.getString(StringKeyFm.system_information)), "label-main-statuses-pane2024");
        vBox.getChildren().add(label);

        HBox hBox = createHboxWithLabels();
        vBox.getChildren().add(hBox);

        return vBox;
    }

    /**
     * Lays out the left column, then a gap with a fixed width argument of 71. The full version
     * then adds the right column and a trailing 16-px spacer, while the short version ends after
     * the gap.
     */
    private HBox createHboxWithLabels() throws Throwable {
        HBox hbox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-statuses-pane2024");

        VBox vBoxLeft = createVboxWithLabelsLeft();
        vBoxLeft.setMinWidth(ONE_SIDE_VBOX_WITH_STATUSES_LABELS_WIDTH);
        vBoxLeft.setPrefWidth(ONE_SIDE_VBOX_WITH_STATUSES_LABELS_WIDTH);
        hbox.getChildren().add(vBoxLeft);

        // пустая панель между левым и правым столбцами со статусами.
        Pane pane2 = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-statuses-pane2024");
        getJavaFxUtilsIV().applySizeForMinPrefMax(pane2, EMPTY_PANE_BETWEEN_STATUSES_BLOCKS_WIDTH, 0d);
        hbox.getChildren().add(pane2);

        if( !shortVersion ) {
            VBox vBoxRight = createVboxWithLabelsRight();
            vBoxRight.setMinWidth(ONE_SIDE_VBOX_WITH_STATUSES_LABELS_WIDTH);
            vBoxRight.setPrefWidth(ONE_SIDE_VBOX_WITH_STATUSES_LABELS_WIDTH);
            hbox.getChildren().add(vBoxRight);

            Pane pane3 = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-statuses-pane2024");
            getJavaFxUtilsIV().applySizeForMinPrefMax(pane3, EMPTY_PANE_HEIGHT, EMPTY_PANE_HEIGHT);
            hbox.getChildren().add(pane3);
        }

        return hbox;
    }

    /**
     * Создать HBox (горизонтальный контейнер) для
     * добавления его в AncorPane, и заполнить его
     * потомками.
     */
    private HBox createHBoxContFtChilds() throws Throwable {

        // Builds the outer wrapper, a 32-px left spacer followed by the main VBox. It also sets
        // the vBoxCont field as a side effect.
        HBox hbox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-statuses-pane2024");

        // пустая панель.
        Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-statuses-pane2024");
        getJavaFxUtilsIV().applySizeForMinPrefMax(pane, EMPTY_PANE_LEFT_SIDED_STATUSES_BLOCKS_WIDTH, 0d);
        hbox.getChildren().add(pane);

        // собственно инфо-панель, основной контейнер (VBOX, создаётся в методе createVboxWithLabels).
        vBoxCont = createVboxWithLabels();
        hbox.getChildren().add(vBoxCont);

        return hbox;
    }

    /**
     * Always holds the build-number pair. In the full version the identifier, IP and network pairs
     * follow, separated by growable gaps, and every version ends with a 32-px bottom spacer.
     */
    private VBox createVboxWithLabelsLeft() throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "hbox-inner-cont1-statuses-pane2024");

        // пустая панель.
        Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-statuses-pane2024");
        getJavaFxUtilsIV().applySizeForMinPrefMax(pane, EMPTY_PANE_HEIGHT, EMPTY_PANE_HEIGHT);
        vBox.getChildren().add(pane);

        // Each value label starts with empty text. The build builder fills its own value at once;
        // the other value labels wait for updateStatuses or updatePlaceId.
        VBox vBoxLabels = createVBoxWithBuildDescAndValue(getJavaFxUtilsIV().overrideStyle(new Label(Localization.getString(StringKeyFm.build_number)),
                "label-desc-statuses-pane2024"), getJavaFxUtilsIV().overrideStyle(new Label(""), "label-value-statuses-pane2024"));
        vBox.getChildren().add(vBoxLabels);

        if( !shortVersion ) {
            // пустая панель между 1 и 2 статусами.
            Pane pane1 = createEmptyPane(1.0d, EMPTY_PANE_HEIGHT);
            vBox.getChildren().add(pane1);

            VBox vBoxLabelsIdentNumber = createVBoxWithDescAndValue(getJavaFxUtilsIV().overrideStyle(new Label(Localization.getString(StringKeyFm.identical_number_status_title)),
                    "label-desc-statuses-pane2024"), getJavaFxUtilsIV().overrideStyle(new Label(""), "label-value-statuses-pane2024"));
            vBox.getChildren().add(vBoxLabelsIdentNumber);

            // пустая панель между 2 и 3 статусами.
            Pane pane2 = createEmptyPane(1.0d, EMPTY_PANE_HEIGHT);
            vBox.getChildren().add(pane2);

            VBox vBoxLabelsIp = createVBoxWithIP(getJavaFxUtilsIV().overrideStyle(new Label(Localization.getString(StringKeyFm.ip_status_title)),
                    "label-desc-statuses-pane2024"), getJavaFxUtilsIV().overrideStyle(new Label(""), "label-value-statuses-pane2024"));
            vBox.getChildren().add(vBoxLabelsIp);

            // пустая панель между 3 и 4 статусами.
            Pane pane3 = createEmptyPane(1.0d, EMPTY_PANE_HEIGHT);
            vBox.getChildren().add(pane3);

            VBox vBoxLabelsConnection = createVBoxWithNetwork(getJavaFxUtilsIV().overrideStyle(new Label(Localization.getString(StringKeyFm.network_status_title)),
                    "label-desc-statuses-pane2024"), getJavaFxUtilsIV().overrideStyle(new Label(""), "label-value-statuses-pane2024"));
            vBox.getChildren().add(vBoxLabelsConnection);
        }

        // пустая панель внизу.
        Pane pane5 = createEmptyPane(EMPTY_PANE_BOTTOM_HEIGHT, EMPTY_PANE_BOTTOM_HEIGHT);
        vBox.getChildren().add(pane5);

        return vBox;
    }

    /**
     * Built only in the full version. It holds the update, player-statistics, uptime and disk-size
     * pairs in that order, with the same gaps and bottom spacer as the left column.
     */
    private VBox createVboxWithLabelsRight() throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "hbox-inner-cont1-statuses-pane2024");

        // пустая панель.
        Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-statuses-pane2024");
        getJavaFxUtilsIV().applySizeForMinPrefMax(pane, EMPTY_PANE_HEIGHT, EMPTY_PANE_HEIGHT);
        vBox.getChildren().add(pane);

        VBox vBoxLabels = createVBoxWithUpdate(getJavaFxUtilsIV().overrideStyle(new Label(Localization.getString(StringKeyFm.check_update_status_title)),
                "label-desc-statuses-pane2024"), getJavaFxUtilsIV().overrideStyle(new Label(""), "label-value-statuses-pane2024"));
        vBox.getChildren().add(vBoxLabels);

        // пустая панель между 1 и 2 статусами.
        Pane pane1 = createEmptyPane(1.0d, EMPTY_PANE_HEIGHT);
        vBox.getChildren().add(pane1);

        VBox vBoxLabelsStatistic = createVBoxWithPlayerStat(getJavaFxUtilsIV().overrideStyle(new Label(Localization.getString(StringKeyFm.stat_update_status_title)),
                "label-desc-statuses-pane2024"), getJavaFxUtilsIV().overrideStyle(new Label(""), "label-value-statuses-pane2024"));
        vBox.getChildren().add(vBoxLabelsStatistic);

        // пустая панель между 2 и 3 статусами.
        Pane pane2 = createEmptyPane(1.0d, EMPTY_PANE_HEIGHT);
        vBox.getChildren().add(pane2);

        VBox vBoxLabelsTurnOnTime = createVBoxWithUpTime(getJavaFxUtilsIV().overrideStyle(new Label(Localization.getString(StringKeyFm.up_time_status_title)),
                "label-desc-statuses-pane2024"), getJavaFxUtilsIV().overrideStyle(new Label(""), "label-value-statuses-pane2024"));
        vBox.getChildren().add(vBoxLabelsTurnOnTime);

        // пустая панель между 3 и 4 статусами.
        Pane pane3 = createEmptyPane(1.0d, EMPTY_PANE_HEIGHT);
        vBox.getChildren().add(pane3);

        VBox vBoxLabelsDiskSpace = createVBoxWithDisk(getJavaFxUtilsIV().overrideStyle(new Label(Localization.getString(StringKeyFm.cache_size_status_title)),
                "label-desc-statuses-pane2024"), getJavaFxUtilsIV().overrideStyle(new Label(""), "label-value-statuses-pane2024"));
        vBox.getChildren().add(vBoxLabelsDiskSpace);

        // пустая панель внизу.
        Pane pane5 = createEmptyPane(EMPTY_PANE_BOTTOM_HEIGHT, EMPTY_PANE_BOTTOM_HEIGHT);
        vBox.getChildren().add(pane5);

        return vBox;
    }

    /**
     * Shared helper for the gaps between pairs and for the bottom spacers. It uses the "grow"
     * style class, unlike the fixed spacers created directly in the builders.
     */
    private Pane createEmptyPane(double minPref, double max) throws Throwable {
        Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-grow-pane-statuses-pane2024");
        getJavaFxUtilsIV().applySizeForMinPrefMax(pane, minPref, max);
        return pane;
    }

    /**
     * The build number is the only value set at build time, from BuildConfigHelper's version name,
     * and no status id in updateStatuses maps to it, so it never changes afterwards.
     */
    private VBox createVBoxWithBuildDescAndValue(Label labelDesc, Label labelValue) throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-labels-statuses-pane2024");

        labelBuildNumberDesc = labelDesc;
        labelBuildNumberValue = labelValue;

        // текст вида "v <версия>".
        String buildText = "v " + BuildConfigHelper.getInstance().getVersionName();
        labelBuildNumberValue.setText(buildText);

        vBox.getChildren().addAll(labelBuildNumberDesc, labelBuildNumberValue);

        return vBox;
    }

    /**
     * Stores the identifier pair. Its value label is written only by updatePlaceId and never by
     * updateStatuses.
     */
    private VBox createVBoxWithDescAndValue(Label labelIdentNumberDesc, Label labelIdentNumberValue) throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-labels-statuses-pane2024");

        this.labelIdentNumberDesc = labelIdentNumberDesc;
        this.labelIdentNumberValue = labelIdentNumberValue;

        vBox.getChildren().addAll(this.labelIdentNumberDesc, this.labelIdentNumberValue);

        return vBox;
    }

    /**
     * This and the following pair builders differ only in which field pair they assign. Their
     * parameters shadow the fields, so the this. prefix is what actually stores the labels.
     */
    private VBox createVBoxWithIP(Label labelIPDesc, Label labelIPValue) throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-labels-statuses-pane2024");

        this.labelIPDesc = labelIPDesc;
        this.labelIPValue = labelIPValue;

        vBox.getChildren().addAll(this.labelIPDesc, this.labelIPValue);

        return vBox;
    }

    private VBox createVBoxWithNetwork(Label labelNetworkDesc, Label labelNetworkValue) throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-labels-statuses-pane2024");

        this.labelNetworkDesc = labelNetworkDesc;
        this.labelNetworkValue = labelNetworkValue;

        vBox.getChildren().addAll(this.labelNetworkDesc, this.labelNetworkValue);

        return vBox;
    }

    private VBox createVBoxWithUpdate(Label labelUpdateDesc, Label labelUpdateValue) throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-labels-statuses-pane2024");

        this.labelUpdateDesc = labelUpdateDesc;
        this.labelUpdateValue = labelUpdateValue;

        vBox.getChildren().addAll(this.labelUpdateDesc, this.labelUpdateValue);

        return vBox;
    }

    private VBox createVBoxWithPlayerStat(Label labelPlayerStatDesc, Label labelPlayerStatValue) throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-labels-statuses-pane2024");

        this.labelPlayerStatDesc = labelPlayerStatDesc;
        this.labelPlayerStatValue = labelPlayerStatValue;

        vBox.getChildren().addAll(this.labelPlayerStatDesc, this.labelPlayerStatValue);

        return vBox;
    }

    private VBox createVBoxWithUpTime(Label labelUpTimeDesc, Label labelUpTimeValue) throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-labels-statuses-pane2024");

        this.labelUpTimeDesc = labelUpTimeDesc;
        this.labelUpTimeValue = labelUpTimeValue;

        vBox.getChildren().addAll(this.labelUpTimeDesc, this.labelUpTimeValue);

        return vBox;
    }

    private VBox createVBoxWithDisk(Label labelDiskDesc, Label labelDiskValue) throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-labels-statuses-pane2024");

        this.labelDiskDesc = labelDiskDesc;
        this.labelDiskValue = labelDiskValue;

        vBox.getChildren().addAll(this.labelDiskDesc, this.labelDiskValue);

        return vBox;
    }

    /**
     * Routes each status entry to its value label by id, setting both its text and its warning
     * colour.
     */
    public void updateStatuses(List<MainViewStatusInfo> statuses) throws Throwable {
        ThreadType.checkNoVisualThread();

        // A null or empty list returns at once, so no UI task is scheduled.
        if (null == statuses || statuses.isEmpty()) {
            return;
        }

        // The label writes happen inside the task handed to publishInMainThreadAsSafe, not on the
        // calling thread; the statuses list is read only when that task runs.
        getJavaFxUtilsIV().publishInMainThreadAsSafe(() -> {
            // Обновляем информацию о статусах в UI.
            for (MainViewStatusInfo status : statuses) {
                Label labelToUpdate = null;

                // Only six ids map to labels; any other id falls to default and is ignored. With
                // duplicate ids the later entry wins, since entries are applied in list order.
                switch (status.id) {
                    case STATUS_IP:
                        labelToUpdate = labelIPValue;
                        break;
                    case STATUS_NETWORK:
                        labelToUpdate = labelNetworkValue;
                        break;
                    case STATUS_UPDATE:
                        labelToUpdate = labelUpdateValue;
                        break;
                    case STATUS_PLAYER_STAT:
                        labelToUpdate = labelPlayerStatValue;
                        break;
                    case STATUS_UP_TIME:
                        labelToUpdate = labelUpTimeValue;
                        break;
                    case STATUS_DISK:
                        labelToUpdate = labelDiskValue;
                        break;
                    default:
                        break;
                }

                // In the short version the mapped fields are null, so this check turns those
                // statuses into no-ops instead of failing.
                if (null != labelToUpdate) {
                    labelToUpdate.setText(status.text);

                    // The whole inline style is replaced each time: a warning status gives
                    // "-fx-text-fill: #FC5A5A;" and a normal one gives "-fx-text-fill: #051257;".
                    labelToUpdate.setStyle("-fx-text-fill: "
                            + (status.isWarning ? WARNING_COLOR : DEFAULT_COLOR)
                            + ";");
                }
            }
        });
    }

    /**
     * Writes the given key as the identifier value on the main thread, replacing its empty initial
     * text; the key is set as given, with no colour change.
     */
    public void updatePlaceId(String fetchedKey) {
        getJavaFxUtilsIV().publishInMainThreadAsSafe(() -> {
            // в короткой версии лейбл идентификатора не создаётся.
            if (null != labelIdentNumberValue) {
                labelIdentNumberValue.setText(fetchedKey);
            }
        });
    }

    /** Настраиваем визуальные параметры для текущего экрана. */
    protected void createSettingsForMe() {
        // Runs first in init, before any children exist, and applies its settings to this pane
        // itself.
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

    protected IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }
}
