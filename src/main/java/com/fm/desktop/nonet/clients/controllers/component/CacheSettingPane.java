/*
 * Builds a JavaFX pane that shows disk-cache statistics in three parts: a header row with a
 * caption, a refresh button pane and a clickable manage label; a row holding the cache folder
 * path; and a bottom row of two columns, each with two caption/value pairs. Instances come only
 * from createInstance, which must run off the JavaFX thread. The build methods store the labels in
 * fields, and loadData later writes to those labels. loadData asks CacheManager for an overview
 * and formats the texts on the calling thread, then passes all five label writes to the JavaFX
 * thread in one publishInMainThreadAsSafeWithWaiting call. The refresh button runs loadData in the
 * background, and repaintMe splits the bottom row's width between its two columns.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.cache.core.CacheOverviewToShow;
import com.fm.cache.start.CacheManager;
import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.interfaces.IMainStageRootPane;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.lib.Locale.Localization;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.libcore4all.utils.asynctask.AsyncRXTask;

import javafx.event.EventHandler;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class CacheSettingPane extends AnchorPane {
    private static final String TAG = CacheSettingPane.class.getName();
    /**
     * The same offset is used for the top, left and right anchors of the content box, and the
     * bottom anchor stays unset.
     */
    private static final double VBOX_CONT_CONT_ANCHOR = 0.0;
    private static final PointFM EMPTY_SPACE_BY_LEFT_RIGHT = new PointFM(16, 1);
    private static final PointFM EMPTY_SPACE_AFTER_UPDATE_CACHE_BTN_PANE = new PointFM(24, 1);
    private static final PointFM EMPTY_SPACE_BY_TOP = new PointFM(1, 11);
    private static final PointFM EMPTY_SPACE_BY_BOTTOM = new PointFM(1, 16);
    private static final PointFM EMPTY_SPACE_HEIGHT_11 = new PointFM(1, 11);
    private static final PointFM EMPTY_SPACE_HEIGHT_3 = new PointFM(1, 3);
    /**
     * The cast applies to 84 before the division, so the value is 8.4; without it, integer
     * division would give 8.
     */
    private static final double MANAGE_LABEL_ONY_SYMB_WIDTH = (double) 84/10;
    private static final double MANAGE_LABEL_LEFT_PADDING = 5;
    /**
     * Static, so it is shared by every instance: the first button pane created is measured once,
     * and later panes reuse that size.
     */
    private static PointFM updateCacheBtnPaneRealSize = null;

    private VBox vBoxCont = null;
    private HBox hBoxRow1;
    private Label pathToFolderLabel;
    private UpdateCacheBtnPane updateCacheBtnPane;
    private Label manageLabel;
    private HBox hBoxForPathToFolderValue;
    private Label pathToFolderValue;
    private HBox hBoxRow3;
    private VBox vBoxForRow3Left;
    private Label filledByCacheLabel;
    private Label filledByCacheValue;
    private Label availableInDiskLabel;
    private Label availableInDiskValue;
    private VBox vBoxForRow3Right;
    private Label allPlaylistSizeLabel;
    private Label allPlaylistSizeValue;
    private Label cacheLimitLabel;
    private Label cacheLimitValue;
    /**
     * Read when the manage label is clicked, not when the pane is built; a null value makes the
     * click do nothing.
     */
    private RunnableAsSafe manageLabelOnClickProc;

    /**
     * Fails unless called off the JavaFX thread. After the tree is built, it clears the pane's own
     * stylesheets, registers the cache pane CSS with StyleController and adds the root style
     * class.
     */
    public static CacheSettingPane createInstance(RunnableAsSafe manageLabelOnClickProc) throws Throwable {
        ThreadType.checkNoVisualThread();

        CacheSettingPane fadeSettingPane = new CacheSettingPane(manageLabelOnClickProc);
        fadeSettingPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/cacheSettingPane.css");
        fadeSettingPane.getStyleClass().add("root-pane-cache-setting-pane");
        return fadeSettingPane;
    }

    /**
     * Private, so createInstance is the only way in and the styling steps there always follow
     * construction.
     */
    private CacheSettingPane(RunnableAsSafe manageLabelOnClickProc) throws Throwable {
        init(manageLabelOnClickProc);
    }

    /**
     * Applies the speed settings to the pane before building children. It then anchors the content
     * box to the top, left and right at zero offset, with no bottom anchor, so its height follows
     * its content.
     */
    protected void init(RunnableAsSafe manageLabelOnClickProc) throws Throwable {
        ThreadType.checkNoVisualThread();
        this.manageLabelOnClickProc = manageLabelOnClickProc;

        createSettingsForMe();

        vBoxCont = createVBoxContFtChilds();
        getChildren().add(vBoxCont);
        getJavaFxUtilsIV().setAnchors(this, vBoxCont, VBOX_CONT_CONT_ANCHOR, VBOX_CONT_CONT_ANCHOR, null, VBOX_CONT_CONT_ANCHOR);
    }

    /**
     * Vertical order: top spacer, header row, path row, an 11-high gap, the two-column row, then
     * the bottom spacer. The row fields set here are the ones repaintMe reads.
     */
    protected VBox createVBoxContFtChilds() throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-cache-setting-pane");
        vBox.getChildren().add(createEmptyPane(EMPTY_SPACE_BY_TOP));
        hBoxRow1 = createHBoxRow1FtChilds();
        vBox.getChildren().add(hBoxRow1);
        hBoxForPathToFolderValue = createHBoxForPathToFolderValueFtChilds();
        vBox.getChildren().add(hBoxForPathToFolderValue);
        vBox.getChildren().add(createEmptyPane(EMPTY_SPACE_HEIGHT_11));
        hBoxRow3 = createHBoxRow3FtChilds();
        vBox.getChildren().add(hBoxRow3);
        vBox.getChildren().add(createEmptyPane(EMPTY_SPACE_BY_BOTTOM));
        return vBox;
    }

    /**
     * Lays out spacer, left column, spacer, right column, spacer. The columns get their widths
     * later from repaintMe, not here.
     */
    protected HBox createHBoxRow3FtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-row3-cache-setting-pane");
        hBox.getChildren().add(createEmptyPane(EMPTY_SPACE_BY_LEFT_RIGHT));

        vBoxForRow3Left = createVBoxForRow3LeftFtChilds();
        hBox.getChildren().add(vBoxForRow3Left);

        hBox.getChildren().add(createEmptyPane(EMPTY_SPACE_BY_LEFT_RIGHT));

        vBoxForRow3Right = createVBoxForRow3RightFtChilds();
        hBox.getChildren().add(vBoxForRow3Right);

        hBox.getChildren().add(createEmptyPane(EMPTY_SPACE_BY_LEFT_RIGHT));
        return hBox;
    }

    /**
     * Each pair is a caption, a 3-high gap and a value label. The value labels start with empty
     * text until loadData fills them, and an 11-high gap separates the two pairs.
     */
    protected VBox createVBoxForRow3LeftFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-for-row3-left-cache-setting-pane");

        filledByCacheLabel = createLabelForOptHead(Provider.getPlatformWrapper().getStrings().getString(StringKeyFm.filled_by_cache));
        vBox.getChildren().add(filledByCacheLabel);

        vBox.getChildren().add(createEmptyPane(EMPTY_SPACE_HEIGHT_3));

        filledByCacheValue = createLabelForOptValue("");
        vBox.getChildren().add(filledByCacheValue);

        vBox.getChildren().add(createEmptyPane(EMPTY_SPACE_HEIGHT_11));

        availableInDiskLabel = createLabelForOptHead(Provider.getPlatformWrapper().getStrings().getString(StringKeyFm.available_on_disk));
        vBox.getChildren().add(availableInDiskLabel);

        vBox.getChildren().add(createEmptyPane(EMPTY_SPACE_HEIGHT_3));

        availableInDiskValue = createLabelForOptValue("");
        vBox.getChildren().add(availableInDiskValue);
        return vBox;
    }

    /**
     * Captions and values differ only in the style class passed to overrideStyle.
     */
    protected Label createLabelForOptHead(String text) throws Throwable {
        Label label = getJavaFxUtilsIV().overrideStyle(new Label(text), "opt-head-label-cache-setting-pane");
        return label;
    }

    protected Label createLabelForOptValue(String text) throws Throwable {
        Label label = getJavaFxUtilsIV().overrideStyle(new Label(text), "opt-value-label-cache-setting-pane");
        return label;
    }

    /**
     * Mirrors the left column with the collection-size and caching-limit pairs, and its value
     * labels also start empty.
     */
    protected VBox createVBoxForRow3RightFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-for-row3-right-cache-setting-pane");
        allPlaylistSizeLabel = createLabelForOptHead(Provider.getPlatformWrapper().getStrings().getString(StringKeyFm.size_of_all_collections));
        vBox.getChildren().add(allPlaylistSizeLabel);

        vBox.getChildren().add(createEmptyPane(EMPTY_SPACE_HEIGHT_3));

        allPlaylistSizeValue = createLabelForOptValue("");
        vBox.getChildren().add(allPlaylistSizeValue);

        vBox.getChildren().add(createEmptyPane(EMPTY_SPACE_HEIGHT_11));

        cacheLimitLabel = createLabelForOptHead(Provider.getPlatformWrapper().getStrings().getString(StringKeyFm.caching_limit));
        vBox.getChildren().add(cacheLimitLabel);

        vBox.getChildren().add(createEmptyPane(EMPTY_SPACE_HEIGHT_3));

        cacheLimitValue = createLabelForOptValue("");
        vBox.getChildren().add(cacheLimitValue);
        return vBox;
    }

    /**
     * The path label starts blank and gets the cache folder path in loadData.
     */
    protected HBox createHBoxForPathToFolderValueFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-row2-cache-setting-pane");
        hBox.getChildren().add(createEmptyPane(EMPTY_SPACE_BY_LEFT_RIGHT));

        String pathToFolderValueText = "";
        pathToFolderValue = getJavaFxUtilsIV().overrideStyle(new Label(pathToFolderValueText), "path-to-folder-value-cache-setting-pane");
        hBox.getChildren().add(pathToFolderValue);

        hBox.getChildren().add(createEmptyPane(EMPTY_SPACE_BY_LEFT_RIGHT));
        return hBox;
    }

    protected HBox createHBoxRow1FtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-row1-cache-setting-pane");
        hBox.getChildren().add(createEmptyPane(EMPTY_SPACE_BY_LEFT_RIGHT));

        String pathToFolderLabeltext = Provider.getPlatformWrapper().getStrings().getString(StringKeyFm.path_to_folder);
        pathToFolderLabel = getJavaFxUtilsIV().overrideStyle(new Label(pathToFolderLabeltext),
                "path-to-folder-label-cache-setting-pane");
        // A very large preferred width, together with Hgrow ALWAYS, lets the caption take all
        // leftover width, which pushes the button pane and the manage label to the right end of
        // the row.
        pathToFolderLabel.setPrefWidth(10000);
        hBox.getChildren().add(pathToFolderLabel);
        hBox.setHgrow(pathToFolderLabel, Priority.ALWAYS);

        hBox.getChildren().add(createEmptyPane(EMPTY_SPACE_BY_LEFT_RIGHT));

        updateCacheBtnPane = createUpdateCacheBtnPane();
        hBox.getChildren().add(updateCacheBtnPane);

        hBox.getChildren().add(createEmptyPane(EMPTY_SPACE_AFTER_UPDATE_CACHE_BTN_PANE));

        manageLabel = createManageLabel();
        hBox.getChildren().add(manageLabel);

        hBox.getChildren().add(createEmptyPane(EMPTY_SPACE_BY_LEFT_RIGHT));
        return hBox;
    }

    /**
     * Builds the refresh button and fixes its size. The click handler runs the refresh on a
     * background task and shows a progress indicator around it.
     */
    protected UpdateCacheBtnPane createUpdateCacheBtnPane() throws Throwable {
        ThreadType.checkNoVisualThread();
        UpdateCacheBtnPane updateCacheBtnPaneLoc = UpdateCacheBtnPane.createInstance();

        updateCacheBtnPaneLoc.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            // One flag per handler, so clicks that arrive while a refresh is running are ignored
            // rather than queued.
            boolean enableToClick = true;

            @Override
            public void handle(MouseEvent mouseEvent) {
                if(enableToClick) {
                    enableToClick = false;
                    AsyncRXTask.doInBackgroundAsSafe(() -> {
                        try {
                            updateCacheBtnPaneLoc.showHideProgressIndicator(true);
                            // The 500 ms pause keeps the progress indicator visible even when
                            // loadData returns quickly.
                            getThreadUtils().safeSleep(500);
                            loadData();
                        } catch (Throwable ex) {
                            throw ex;
                        } finally {
                            // Done in finally, so a failing loadData still hides the indicator and
                            // re-enables clicks before the exception is rethrown.
                            updateCacheBtnPaneLoc.showHideProgressIndicator(false);
                            enableToClick = true;
                        }
                    });
                }
            }
        });
        if(updateCacheBtnPaneRealSize == null) {
            updateCacheBtnPaneRealSize = getJavaFxUtilsIV().getRealSizesWORealRepaint(updateCacheBtnPaneLoc);
        }
        // Uses the same measured size as minimum, preferred and maximum, so the row layout can
        // neither stretch nor shrink the button pane.
        getJavaFxUtilsIV().applySizeForMinPrefMax(updateCacheBtnPaneLoc, updateCacheBtnPaneRealSize);

        return updateCacheBtnPaneLoc;
    }

    protected Label createManageLabel() throws Throwable {
        ThreadType.checkNoVisualThread();
        String manageLabelText = Provider.getPlatformWrapper().getStrings().getString(StringKeyFm.manage_text);
        Label manageLabelLoc = getJavaFxUtilsIV().overrideStyle(new Label(manageLabelText),
                "manage-label-cache-setting-pane");
        // Estimates the width from the character count. For example, 6 characters give 6 × 8.4 + 5
        // = 55.4, which keeps the text from being truncated when the caption grabs space.
        double minWidth = ((manageLabelText.length() * MANAGE_LABEL_ONY_SYMB_WIDTH) + MANAGE_LABEL_LEFT_PADDING);
        manageLabelLoc.setMinWidth(minWidth);
        manageLabelLoc.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            // Same guard as the refresh button: a second click is ignored until the callback has
            // finished, and the flag is reset in finally.
            boolean enableClick = true;
            @Override
            public void handle(MouseEvent mouseEvent) {
                if(enableClick) {
                    enableClick = false;
                    AsyncRXTask.doInBackgroundAsSafe(() -> {
                        try {
                            if(manageLabelOnClickProc != null) {
                                manageLabelOnClickProc.run();
                            }
                        } catch (Throwable ex) {
                            throw ex;
                        } finally {
                            enableClick = true;
                        }
                    });
                }
                // Consumed even when the click is ignored, so a click on the label does not reach
                // handlers further up the scene.
                mouseEvent.consume();
            }
        });
        return manageLabelLoc;
    }

    protected IMainStageRootPane getIMainStageRootPane() {
        return DesktopProvider.getMainWrapper().getIMainStageRootPane();
    }

    /**
     * Spacer sizes come from the PointFM constants, and every spacer shares one style class.
     */
    protected Pane createEmptyPane(PointFM size) throws Throwable {
        Pane pane = getJavaFxUtilsIV().createEmptyPane(size, "empty-pane-cache-setting-pane");
        return pane;
    }

    /**
     * Halves the current layout width of the bottom row and gives each column that half. For
     * example, a 600-wide row gives each column a preferred width of 300. The null checks let it
     * be called before the rows exist.
     */
    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();
        if(hBoxRow3 != null)
        {
            double halfWidth = hBoxRow3.getLayoutBounds().getWidth() / 2;
            if(vBoxForRow3Left != null)
            {
                vBoxForRow3Left.setPrefWidth(halfWidth);
            }
            if(vBoxForRow3Right != null)
            {
                vBoxForRow3Right.setPrefWidth(halfWidth);
            }
        }
    }

    /**
     * Currently only checks that it is not on the JavaFX thread.
     */
    public void startResize() throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    protected void createSettingsForMe(){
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

    protected ConvertUtils getConvertUtils() {
        return ConvertUtils.getInstance();
    }

    /**
     * Must run off the JavaFX thread, because it reads the cache overview and builds all strings
     * before touching the UI. Each size text is a spaced number followed by the localized MB word,
     * and the two size-plus-count texts add ", ", the localized tracks word, ": " and the count.
     */
    public void loadData() throws Throwable {
        ThreadType.checkNoVisualThread();
        CacheManager cacheManager = CacheManager.getInstance();
        CacheOverviewToShow cacheOverviewToShow = cacheManager.createCacheOverviewToShow();
        String filledByCacheValueStr = getConvertUtils().convertNumToStrFtSpaces(cacheOverviewToShow.getCachedTracksInMb())
                + " "
                + Localization.getString(StringKeyFm.any_mb)
                + ", "
                + Localization.getString(StringKeyFm.tracks_text)
                + ": "
                + cacheOverviewToShow.getCachedTracksCount();
        String availableInDiskValueStr = getConvertUtils().convertNumToStrFtSpaces(cacheOverviewToShow.getAvailableSpaceInMb())
                + " "
                + Localization.getString(StringKeyFm.any_mb);
        String allPlaylistSizeValueStr = getConvertUtils().convertNumToStrFtSpaces(cacheOverviewToShow.getAllTracksInMb())
                + " "
                + Localization.getString(StringKeyFm.any_mb)
                + ", "
                + Localization.getString(StringKeyFm.tracks_text)
                + ": "
                + cacheOverviewToShow.getAllTracksCount();
        String cacheLimitValueStr = getConvertUtils().convertNumToStrFtSpaces(cacheOverviewToShow.getCacheSpaceLimitInMb())
                + " "
                + Localization.getString(StringKeyFm.any_mb);
        // All five label writes happen in one JavaFX-thread call, so the labels are updated
        // together. The lambda uses only the overview and the strings prepared above.
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(()-> {
            pathToFolderValue.setText(cacheOverviewToShow.getPathToCacheFolder());
            filledByCacheValue.setText(filledByCacheValueStr);
            availableInDiskValue.setText(availableInDiskValueStr);
            allPlaylistSizeValue.setText(allPlaylistSizeValueStr);
            cacheLimitValue.setText(cacheLimitValueStr);
        });
    }
}
