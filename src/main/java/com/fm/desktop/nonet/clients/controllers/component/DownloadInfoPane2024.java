/*
 * Shows a one-row progress readout: a wide text label that stretches, then two number labels for
 * the downloaded size and the percent, each after a 16 px spacer. createInstance builds the pane,
 * and init fills it through createHBoxContFtChilds. showProgressInfo turns a ProgressEventParam
 * into three texts and two visibility flags. updateTextForLabels passes them to
 * publishInMainThreadAsSafeWithWaiting, whose lambda calls setOptionsForLabel to size each number
 * label from its text length. init, createHBoxContFtChilds, showProgressInfo and
 * updateTextForLabels require a non-visual thread, while setOptionsForLabel requires the visual
 * thread.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.ProgressEventParam;
import com.fm.core.enums.ProgressEventType;
import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.Locale.Localization;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;

public class DownloadInfoPane2024 extends AnchorPane {

    private static final String TAG = DownloadInfoPane2024.class.getName();

    private static final double HBOX_CONT_ANCHOR = 0.0;
    private static final double EMPTY_PANE_BEFORE_DOWNLOAD_SIZE_LABEL_WIDTH = 16.0;
    /**
     * This preferred width is far wider than any row, so together with Hgrow ALWAYS the info label
     * takes all width left after the fixed-width number labels.
     */
    private static final double DOWNLOAD_INFO_LABEL_PREF_WIDTH = 50000.0;

    /**
     * Rough pixel width per character used by calcMinWidthByText; for example "12.3 mb" has 7
     * characters and gives 63.0.
     */
    private static final double ONE_SYMB_WIDTH = 9.0;
    private static final double LABEL_WIDTH_ZERO = 0.0;

    private HBox hBoxCont = null;

    private Label downloadInfoLabel;

    private Pane emptyPaneBeforeDownloadSizeLabel;
    private Label downloadSizeLabel;

    private Pane emptyPaneBeforeDownloadPercentLabel;
    private Label downloadPercentLabel;

    /**
     * Must run off the visual thread. It clears the pane's own stylesheets, registers the shared
     * css through StyleController, then adds the root style class the css targets.
     */
    public static DownloadInfoPane2024 createInstance() throws Throwable {
        ThreadType.checkNoVisualThread();
        final DownloadInfoPane2024 centerPaneToEnterKey = new DownloadInfoPane2024();
        centerPaneToEnterKey.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass(
                "/app/styles/downloadInfoPane2024.css"
        );
        centerPaneToEnterKey.getStyleClass().add("root-pane-download-info-pane2024");

        return centerPaneToEnterKey;
    }

    private DownloadInfoPane2024() throws Throwable {
        init();
    }

    protected void init() throws Throwable {
        ThreadType.checkNoVisualThread();
        createSettingsForMe();

        hBoxCont = createHBoxContFtChilds();
        getChildren().add(hBoxCont);
        // All four anchors are 0, so the HBox fills the whole pane.
        getJavaFxUtilsIV().setAnchors(this, hBoxCont, HBOX_CONT_ANCHOR, HBOX_CONT_ANCHOR, HBOX_CONT_ANCHOR, HBOX_CONT_ANCHOR);

    }

    protected HBox createHBoxContFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();
        HBox hBox = getJavaFxUtilsIV().overrideStyle(
                new HBox(), "hbox-cont-download-info-pane2024"
        );

        downloadInfoLabel = getJavaFxUtilsIV().overrideStyle(
                new Label(), "any-text-label-download-info-pane2024"
        );
        downloadInfoLabel.setPrefWidth(DOWNLOAD_INFO_LABEL_PREF_WIDTH);
        hBox.getChildren().add(downloadInfoLabel);
        // Only the info label grows; the number labels get exact widths from setOptionsForLabel.
        HBox.setHgrow(downloadInfoLabel, Priority.ALWAYS);

        emptyPaneBeforeDownloadSizeLabel = createEmptyPane(EMPTY_PANE_BEFORE_DOWNLOAD_SIZE_LABEL_WIDTH);
        hBox.getChildren().add(emptyPaneBeforeDownloadSizeLabel);

        downloadSizeLabel = createStandardLabel();
        hBox.getChildren().add(downloadSizeLabel);

        // The spacer before the percent label reuses the size spacer's 16 px width.
        emptyPaneBeforeDownloadPercentLabel = createEmptyPane(EMPTY_PANE_BEFORE_DOWNLOAD_SIZE_LABEL_WIDTH);
        hBox.getChildren().add(emptyPaneBeforeDownloadPercentLabel);

        downloadPercentLabel = createStandardLabel();
        hBox.getChildren().add(downloadPercentLabel);

        return hBox;
    }

    protected Pane createEmptyPane(double width) throws Throwable {
        Pane pane = getJavaFxUtilsIV().overrideStyle(
                new Pane(), "empty-pane-download-info-pane2024"
        );
        getJavaFxUtilsIV().applySizeForMinPrefMax(
                pane, width, 1.0
        );

        return pane;
    }

    /**
     * A null peParam leaves all three texts empty with both flags true, so both number labels are
     * shown with width 0. ANY_PROGRESS_IN_PERCENTS shows the text and the percent. DOWNLOAD_TRACK
     * adds a localized prefix and the size. ANY_PROGRESS_WO_PERCENTS_AND_SIZES hides both numbers.
     * Any other type keeps empty info and size texts and shows both labels.
     */
    public void showProgressInfo(ProgressEventParam peParam) throws Throwable {
        ThreadType.checkNoVisualThread();

        String downloadInfoLabelText = "";
        String downloadSizeLabelText = "";
        String downloadPercentLabelText = "";
        boolean showDownloadSizeLabel = true;
        boolean showDownloadPercentLabel = true;

        if (peParam != null) {
            if (peParam.getProgressEventType() == ProgressEventType.ANY_PROGRESS_IN_PERCENTS) {
                downloadInfoLabelText = peParam.getAnyText();
                showDownloadSizeLabel = false;
                showDownloadPercentLabel = true;

            } else if (peParam.getProgressEventType() == ProgressEventType.DOWNLOAD_TRACK) {
                downloadInfoLabelText = Localization.getString(StringKeyFm.info_message_track_downloading) + ": " + peParam.getAnyText();
                // %.1f rounds to one decimal with the default locale's separator, e.g. 12.34 gives
                // "12.3 mb".
                downloadSizeLabelText = String.format("%.1f mb", peParam.getDownloadedBytesInMb());
                showDownloadSizeLabel = true;
                showDownloadPercentLabel = true;

            } else if (peParam.getProgressEventType() == ProgressEventType.ANY_PROGRESS_WO_PERCENTS_AND_SIZES ) {
                // show downloadInfoLabel
                downloadInfoLabelText = peParam.getAnyText();
                showDownloadSizeLabel = false;
                showDownloadPercentLabel = false;
            }

            // Built for every non-null event, even when the percent label will be hidden; e.g. 42
            // gives "42%".
            downloadPercentLabelText = peParam.getProgressInPercents() + "%";
        }

        updateTextForLabels(downloadInfoLabelText, downloadSizeLabelText, downloadPercentLabelText,
                showDownloadSizeLabel, showDownloadPercentLabel);

    }

    /**
     * Nulls become empty strings, so the lambda never calls setText(null), and calcMinWidthByText
     * sees a real length.
     */
    protected void updateTextForLabels(
            String downloadInfoLabelText,
            String downloadSizeLabelText,
            String downloadPercentLabelText,
            boolean showDownloadSizeLabel,
            boolean showDownloadPercentLabel
    ) throws Throwable {
        ThreadType.checkNoVisualThread();

        // The values are held in final locals because the lambda below captures them.
        final String downloadInfoLabelTextMod = getConvertUtils().convertNullToEmptyString(downloadInfoLabelText);
        final String downloadSizeLabelTextMod = getConvertUtils().convertNullToEmptyString(downloadSizeLabelText);
        final String downloadPercentLabelTextMod = getConvertUtils().convertNullToEmptyString(downloadPercentLabelText);

        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(
                () -> {

                    downloadInfoLabel.setText(downloadInfoLabelTextMod);
                    setOptionsForLabel(downloadSizeLabel, downloadSizeLabelTextMod, showDownloadSizeLabel);
                    setOptionsForLabel(downloadPercentLabel, downloadPercentLabelTextMod, showDownloadPercentLabel);
                }
        );
    }

    /**
     * A visible label gets min, pref and max all set to the estimated text width, so the HBox can
     * neither stretch it nor squeeze it. A hidden label gets 0 for all three, because
     * setVisible(false) alone would still leave its layout space in the row.
     */
    protected void setOptionsForLabel(Label label, String text, boolean visible) throws Throwable {
        ThreadType.checkVisualThread();

        label.setText(text);
        label.setVisible(visible);
        if (visible) {
            final double width = calcMinWidthByText(text);
            label.setMinWidth(width);
            label.setPrefWidth(width);
            label.setMaxWidth(width);
        } else {
            label.setMinWidth(LABEL_WIDTH_ZERO);
            label.setPrefWidth(LABEL_WIDTH_ZERO);
            label.setMaxWidth(LABEL_WIDTH_ZERO);
        }
    }

    /**
     * Null counts as empty, giving 0.0; "42%" gives 3 × 9.0 = 27.0.
     */
    protected double calcMinWidthByText(String text) {
        text = getConvertUtils().convertNullToEmptyString(text);
        double minWidth = text.length() * ONE_SYMB_WIDTH;
        return minWidth;
    }

    protected Label createStandardLabel() throws Throwable {
        final Label label = getJavaFxUtilsIV().overrideStyle(
                new Label(), "numbers-label-download-info-pane2024"
        );

        return label;
    }

    protected ConvertUtils getConvertUtils() {
        return ConvertUtils.getInstance();
    }

    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    //-- provider area

    protected VisualUpdaterProvider getVisualUpdaterProvider() {
        // Looked up from Provider on each call, not cached in a field.
        return Provider.getAppWrapper().getVisualUpdaterProvider();
    }

    //-- util area

    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
        // Static, so the static factory and the constructor path can use it.
        return JavaFxUtilsIVWrapper.getInstance();
    }

    protected static ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    protected IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }
}
