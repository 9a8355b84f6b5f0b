/*
 * Builds the translation screen as a transparent AnchorPane whose only child is a scroll pane
 * stretched to all four edges. The scroll pane holds one VBox stacking, top to bottom: a spacer, a
 * clickable header that opens a popup of cases, a spacer, a tab pane, a spacer, a row with the
 * download-progress pane, and a final spacer. The public update and dispose methods pass their
 * calls to the tab pane, and the progress method feeds the download pane and shows or hides its
 * row. Construction and every public method first call ThreadType.checkNoVisualThread, so all of
 * them must run off the JavaFX application thread.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.MainViewPlayerInfo;
import com.fm.core.ProgressEventParam;
import com.fm.core.TrackFtFlagCurrPlaying;
import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.common.core.PaneToShowPopupOfMainWnd;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.enums.NavigationPaneType;
import com.fm.desktop.common.core.interfaces.IMainStageRootPane;
import com.fm.desktop.common.core.interfaces.IPaneToShowPopup;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import java.util.List;

import javafx.scene.control.ScrollPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class TranslationPane extends AnchorPane {
    private static final String TAG = TranslationPane.class.getName();

    private static final double SCROLL_PANE_CONT_ANCHOR = 0.0d;
    /**
     * Vertical gap of 30 above the header pane; each spacer size is passed to createEmptyPane as a
     * PointFM.
     */
    private static final PointFM EMPTY_PANE_BEFORE_TRANSLATION_LABEL_PANE_SIZE = new PointFM(1.0, 30.0);
    private static final PointFM EMPTY_PANE_AFTER_TRANSLATION_LABEL_PANE_SIZE = new PointFM(1.0, 23.0);
    /**
     * Horizontal indent of 32 placed left of the download info pane; this is the only spacer size
     * with public access.
     */
    public static final PointFM EMPTY_PANE_LEFT_SIZE = new PointFM(32.0, 1.0);
    /**
     * Preferred height of 50,000 given to the tab pane, far taller than any window.
     */
    private static final double MY_TRANSL_HIST_ETC_TAB_PANE_PREF_HEIGHT = 50_000;
    private static final PointFM EMPTY_PANE_BEFORE_STATUS_PANE_SIZE = new PointFM(1.0, 9.0);
    private static final PointFM EMPTY_PANE_AFTER_STATUS_PANE_SIZE = new PointFM(1.0, 8.0);
    private static final PointFM EMPTY_PANE_AFTER_STATUS_PANE_TO_RIGHT_SIZE = new PointFM(17.0, 1.0);

    private ScrollPane scrollPaneCont;

    /**
     * Set during construction by createScrollPaneContFtChilds and kept as the scroll pane's
     * content.
     */
    private VBox vBoxCont = null;

    private TopRightSchedulePane topRightSchedulePane;

    private MyTranslHistEtcTabPane myTranslHistEtcTabPane;

    private HBox hBoxForDownloadInfoPane;

    private DownloadInfoPane2024 downloadInfoPane;

    private DefaultStatePane2024 defaultStatePane;


    /**
     * Public factory and the only way to get an instance, since the constructor is private. After
     * the whole tree is built, it clears the pane's own stylesheets, registers translationPane.css
     * through StyleController and adds the root-pane-transp style class.
     */
    public static TranslationPane createInstance(DefaultStatePane2024 defaultStatePane) throws Throwable {
        ThreadType.checkNoVisualThread();

        TranslationPane centerPaneToEnterKey = new TranslationPane(
          defaultStatePane
        );

        centerPaneToEnterKey.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass(
          "/app/styles/translationPane.css"
        );
        centerPaneToEnterKey.getStyleClass().add(
          "root-pane-transp"
        );

        return centerPaneToEnterKey;
    }

    private TranslationPane(DefaultStatePane2024 defaultStatePane) throws Throwable {
        init(
          defaultStatePane
        );
    }

    /**
     * defaultStatePane must be stored before the children are built, because
     * createMyTranslHistEtcTabPane passes it on to the tab pane. Zero anchors on all four sides
     * make the scroll pane resize with this pane.
     */
    protected void init(
      DefaultStatePane2024 defaultStatePane
    ) throws Throwable {
        ThreadType.checkNoVisualThread();

        this.defaultStatePane = defaultStatePane;

        createSettingsForMe();


        scrollPaneCont = createScrollPaneContFtChilds();
        getChildren().add(
          scrollPaneCont
        );
        getJavaFxUtilsIV().setAnchors(
          this,
          scrollPaneCont,
          SCROLL_PANE_CONT_ANCHOR, SCROLL_PANE_CONT_ANCHOR,
          SCROLL_PANE_CONT_ANCHOR, SCROLL_PANE_CONT_ANCHOR
        );
    }


    protected ScrollPane createScrollPaneContFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();

        ScrollPane scrollPane = getJavaFxUtilsIV().overrideStyle(
          new ScrollPane(), "scroll-pane-transp"
        );

        vBoxCont = createVBoxContFtChilds();
        scrollPane.setContent(
          vBoxCont
        );

        return scrollPane;
    }

    /**
     * Fills the fields for the header, the tab pane and the download row as it builds them. The
     * order of the adds sets the on-screen order from top to bottom.
     */
    protected VBox createVBoxContFtChilds() throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(
          new VBox(), "vbox-cont-transp"
        );

        vBox.getChildren().add(
          createEmptyPane(EMPTY_PANE_BEFORE_TRANSLATION_LABEL_PANE_SIZE)
        );

        // The header's click handler reads the topRightSchedulePane field when it runs, not when
        // it is created. So the field has to be assigned here before any click can reach it.
        topRightSchedulePane = createTopRightSchedulePane();
        vBox.getChildren().add(
          topRightSchedulePane
        );

        vBox.getChildren().add(
          createEmptyPane(EMPTY_PANE_AFTER_TRANSLATION_LABEL_PANE_SIZE)
        );

        myTranslHistEtcTabPane = createMyTranslHistEtcTabPane();
        vBox.getChildren().add(
          myTranslHistEtcTabPane
        );


        vBox.getChildren().add(
          createEmptyPane(EMPTY_PANE_BEFORE_STATUS_PANE_SIZE)
        );

        hBoxForDownloadInfoPane = createHBoxForDownloadInfoPaneFtChilds();
        vBox.getChildren().add(
          hBoxForDownloadInfoPane
        );

        vBox.getChildren().add(
          createEmptyPane(EMPTY_PANE_AFTER_STATUS_PANE_SIZE)
        );

        return vBox;
    }

    /**
     * Builds the progress row: a left indent of 32, the download info pane, then a right gap of
     * 17. showOrHideProgressInfo toggles this whole row.
     */
    protected HBox createHBoxForDownloadInfoPaneFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();

        HBox hBox = getJavaFxUtilsIV().overrideStyle(
          new HBox(), "hbox-for-download-info-pane-transp"
        );
        hBox.getChildren().add(
          createEmptyPane(EMPTY_PANE_LEFT_SIZE)
        );

        downloadInfoPane = DownloadInfoPane2024.createInstance();
        hBox.getChildren().add(
          downloadInfoPane
        );

        hBox.getChildren().add(
          createEmptyPane(EMPTY_PANE_AFTER_STATUS_PANE_TO_RIGHT_SIZE)
        );


        return hBox;
    }

    protected MyTranslHistEtcTabPane createMyTranslHistEtcTabPane() throws Throwable {
        ThreadType.checkNoVisualThread();

        // Takes the stored defaultStatePane, so init must have assigned it first.
        MyTranslHistEtcTabPane myTranslHistEtcTabPaneLoc = MyTranslHistEtcTabPane.createInstance(
          defaultStatePane
        );
        myTranslHistEtcTabPaneLoc.setPrefHeight(
          MY_TRANSL_HIST_ETC_TAB_PANE_PREF_HEIGHT
        );

        return myTranslHistEtcTabPaneLoc;
    }


    protected TopRightSchedulePane createTopRightSchedulePane() throws Throwable {
        ThreadType.checkNoVisualThread();

        RunnableAsSafe onClickActionInBackThread = createOnClickByTopRightSchedulePane();

        String topRightSchedulePanetext = "Трансляция";
        topRightSchedulePanetext = Provider.getPlatformWrapper().getStrings().getString(StringKeyFm.translation_menu);

        // The click action and the localized title from StringKeyFm.translation_menu are handed to
        // the header pane. The CasesOfTraslationPane styles are then loaded ahead of any popup.
        final TopRightSchedulePane topRightSchedulePaneLoc = TopRightSchedulePane.createInstance(
          onClickActionInBackThread, topRightSchedulePanetext
        );

        CasesOfTraslationPane.loadMyStyle();

        return topRightSchedulePaneLoc;
    }

    /**
     * The action is wrapped in RunnableAsSafe with the app logger and checks that it is off the
     * visual thread. On each click it builds a new PaneToShowPopupOfMainWnd over the main stage
     * root pane. It then asks CasesOfTraslationPane to show its popup anchored to the header,
     * tagged with TRASLATION_PANE.
     */
    protected RunnableAsSafe createOnClickByTopRightSchedulePane() {
        RunnableAsSafe runnableAsSafe = new RunnableAsSafe(
          getAppLogger(),
          () -> {
              ThreadType.checkNoVisualThread();

              IPaneToShowPopup iPaneToShowPopup = new PaneToShowPopupOfMainWnd(
                getIMainStageRootPane()
              );

              CasesOfTraslationPane.showCasesOfTraslationPaneAsSafe(
                iPaneToShowPopup, topRightSchedulePane, true,
                NavigationPaneType.TRASLATION_PANE
              );
          }
        );

        return runnableAsSafe;
    }

    protected IMainStageRootPane getIMainStageRootPane() {
        return DesktopProvider.getMainWrapper().getIMainStageRootPane();
    }

    protected Pane createEmptyPane(PointFM size) throws Throwable {
        Pane pane = getJavaFxUtilsIV().createEmptyPane(
          size,
          "empty-pane-transp"
        );

        return pane;
    }

    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    public void startResize() throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    /**
     * This method and the update, show and dispose methods below do nothing while the tab pane
     * field is null. Otherwise they pass the call straight to it.
     */
    public void updatePlayerInfo(MainViewPlayerInfo playerInfo) throws Throwable {
        ThreadType.checkNoVisualThread();
        if (this.myTranslHistEtcTabPane != null) {
            this.myTranslHistEtcTabPane.updatePlayerInfo(
              playerInfo
            );
        }
    }

    public void updateFormsWhenServicesWasChanged() throws Throwable {
        ThreadType.checkNoVisualThread();
        if (this.myTranslHistEtcTabPane != null) {
            this.myTranslHistEtcTabPane.updateFormsWhenServicesWasChanged();
        }
    }

    public void updateTotalMainQueueInFormsInBackThread(List<TrackFtFlagCurrPlaying> tracksToShow) throws Throwable {
        ThreadType.checkNoVisualThread();
        if (this.myTranslHistEtcTabPane != null) {
            this.myTranslHistEtcTabPane.updateTotalMainQueueInFormsInBackThread(
              tracksToShow
            );
        }
    }

    public void updatePlaylistsInBackThread() throws Throwable {
        ThreadType.checkNoVisualThread();
        if (this.myTranslHistEtcTabPane != null) {
            this.myTranslHistEtcTabPane.updatePlaylistsInBackThread();
        }
    }

    public void updateAnnouncesInBackThread() throws Throwable {
        ThreadType.checkNoVisualThread();
        if (this.myTranslHistEtcTabPane != null) {
            this.myTranslHistEtcTabPane.updateAnnouncesInBackThread();
        }
    }

    public void updateTracksHistoryInBackThread() throws Throwable {
        ThreadType.checkNoVisualThread();
        if (this.myTranslHistEtcTabPane != null) {
            this.myTranslHistEtcTabPane.updateTracksHistoryInBackThread();
        }
    }

    /**
     * Progress data reaches the download pane only when showProgress is true. Hiding leaves the
     * pane's last content in place and only makes the row invisible.
     */
    public void showOrHideProgressInfo(
      ProgressEventParam progressEventParam, boolean showProgress
    ) throws Throwable {
        ThreadType.checkNoVisualThread();
        if (showProgress) {
            if (this.downloadInfoPane != null) {
                this.downloadInfoPane.showProgressInfo(progressEventParam);
            }
        }

        // JavaFX nodes must be changed on the application thread, so visibility is set through
        // publishInMainThreadAsSafeWithWaiting. setVisible(false) leaves the row's layout space
        // reserved.
        if (this.hBoxForDownloadInfoPane != null) {
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                this.hBoxForDownloadInfoPane.setVisible(showProgress);
            });
        }
    }


    public void showDefaultPane() throws Throwable {
        ThreadType.checkNoVisualThread();
        if (this.myTranslHistEtcTabPane != null) {
            this.myTranslHistEtcTabPane.showDefaultTab();
        }
    }


    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(
          this
        );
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


    public void disposeForInnerPanes() throws Throwable {
        ThreadType.checkNoVisualThread();
        if (this.myTranslHistEtcTabPane != null) {
            this.myTranslHistEtcTabPane.disposeForInnerPanes();
        }
    }
}
