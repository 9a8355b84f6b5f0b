/*
 * Builds a scrollable settings screen: an anchor pane filled edge to edge by a scroll pane whose
 * VBox stacks a header pane, a music-options label, fade and track-quality setting panes, a cache
 * label and a cache setting pane, separated by fixed spacer panes. Callers build it through
 * createInstance, which builds the node tree in init and then sets the stylesheet and root style
 * class. Child panes are kept in fields so that loadData and repaintMe can later forward to the
 * track-quality and cache panes. Clicking the header opens a translation-cases popup. The cache
 * pane's callback opens a memory-management popup over the main window behind a preloader, and
 * that popup can call back into loadData here.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.common.controllers.component.CommonPreloaderPane;
import com.fm.desktop.common.controllers.component.ParentForPopupPanes;
import com.fm.desktop.common.core.PaneToShowPopupOfMainWnd;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.enums.NavigationPaneType;
import com.fm.desktop.common.core.interfaces.IMainStageRootPane;
import com.fm.desktop.common.core.interfaces.IPaneToShowPopup;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.providers.DesktopProvider;
import com.fm.lib.Locale.Localization;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.geometry.Bounds;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class SettingsPane extends AnchorPane {
    private static final String TAG = SettingsPane.class.getName();

    /**
     * Zero on all four anchors makes the scroll pane fill this pane completely.
     */
    private static final double SCROLL_PANE_CONT_ANCHOR = 0;

    /**
     * Sizes of the vertical gaps between VBox rows: the first value is 1 for each of them and only
     * the second differs, so the numbers set the gap height (30, 13, 8, 16, 32); the 8 gap is also
     * reused before the cache pane.
     */
    private static final PointFM EMPTY_PANE_BEFORE_TRANSLATION_LABEL_PANE_SIZE = new PointFM(1,30);
    private static final PointFM EMPTY_PANE_BEFORE_MUSIC_OPTIONS_LABEL_SIZE = new PointFM(1,13);
    private static final PointFM EMPTY_PANE_AFTER_MUSIC_OPTIONS_LABEL_SIZE = new PointFM(1,8);
    private static final PointFM EMPTY_PANE_AFTER_FADE_SETTINGS_PANE_SIZE = new PointFM(1,16);
    private static final PointFM EMPTY_PANE_AFTER_TRACKS_QUALITY_SETTINGS_PANE_SIZE = new PointFM(1,32);

    private ScrollPane scrollPaneCont;
    /**
     * Assigned in createScrollPaneContFtChilds; the child fields below are assigned while that
     * VBox is built.
     */
    private VBox vBoxCont = null;

    //some children
    private TopRightSchedulePane topRightSchedulePane;

    private HBox hBoxContForMusicOptionsLabel;
    private Label musicOptionsLabel;

    private HBox hBoxForFadeSettingPane;
    private FadeSettingPane fadeSettingPane;

    private HBox hBoxForTrackQualitySettingPane;
    private TrackQualitySettingPane trackQualitySettingPane;

    private HBox hBoxContForCacheOptLabel;
    private Label cacheOptLabel;

    private HBox hBoxForCacheSettingPane;
    private CacheSettingPane cacheSettingPane;
    //end some children

    private DefaultStatePane2024 defaultStatePane;

    /**
     * Only way to construct the pane, because the constructor is private; stylesheet clearing and
     * style class setup run after init has built the whole tree.
     */
    public static SettingsPane createInstance(DefaultStatePane2024 defaultStatePane) throws Throwable{
        ThreadType.checkNoVisualThread();

        SettingsPane settingsPaneLoc=new SettingsPane(defaultStatePane);

        settingsPaneLoc.getStylesheets().clear();
        // The stylesheet path goes to the shared StyleController rather than into this pane's own
        // stylesheet list, which was emptied just above.
        StyleController.getInstance().addNewStyleClass("/app/styles/settingsPane.css");

        settingsPaneLoc.getStyleClass().add("root-pane-settings-pane");

        return settingsPaneLoc;
    }

    private SettingsPane(DefaultStatePane2024 defaultStatePane) throws Throwable {
        this.init(defaultStatePane);
    }

    /**
     * Order matters: settings are applied to this pane first, then the scroll pane with all
     * children is built, added, and only then anchored, since setAnchors receives both this pane
     * and the already-added child.
     */
    protected void init(DefaultStatePane2024 defaultStatePane) throws Throwable {
        ThreadType.checkNoVisualThread();

        this.defaultStatePane=defaultStatePane;

        this.createSettingsForMe();
        scrollPaneCont=createScrollPaneContFtChilds();
        this.getChildren().add(scrollPaneCont);

        getJavaFxUtilsIV().setAnchors(this,scrollPaneCont,SCROLL_PANE_CONT_ANCHOR,SCROLL_PANE_CONT_ANCHOR,SCROLL_PANE_CONT_ANCHOR,SCROLL_PANE_CONT_ANCHOR);
    }

    protected ScrollPane createScrollPaneContFtChilds() throws Throwable{
        ThreadType.checkNoVisualThread();

        // The node returned by overrideStyle is the one used, so the styled ScrollPane is what
        // receives the content.
        ScrollPane scrollPaneLoc= getJavaFxUtilsIV().overrideStyle(new ScrollPane(),"scroll-pane-settings-pane");

        vBoxCont=createVBoxContFtChilds();
        scrollPaneLoc.setContent(vBoxCont);

        return scrollPaneLoc;
    }

    /**
     * The order of the add calls fixes the on-screen order from top to bottom; each create call
     * also stores its row in a field, which loadData, repaintMe and the header click handler rely
     * on later.
     */
    protected VBox createVBoxContFtChilds() throws Throwable{
        VBox vBoxContLoc= getJavaFxUtilsIV().overrideStyle(new VBox(),"vbox-cont-settings-pane");

        // 30-unit gap above the header row.
        vBoxContLoc.getChildren().add(createEmptyPane(EMPTY_PANE_BEFORE_TRANSLATION_LABEL_PANE_SIZE));
        topRightSchedulePane=createTopRightSchedulePane();
        vBoxContLoc.getChildren().add(topRightSchedulePane);

        vBoxContLoc.getChildren().add(createEmptyPane(EMPTY_PANE_BEFORE_MUSIC_OPTIONS_LABEL_SIZE));
        hBoxContForMusicOptionsLabel=createHBoxContForMusicOptionsLabelFtChilds();
        vBoxContLoc.getChildren().add(hBoxContForMusicOptionsLabel);

        vBoxContLoc.getChildren().add(createEmptyPane(EMPTY_PANE_AFTER_MUSIC_OPTIONS_LABEL_SIZE));
        hBoxForFadeSettingPane=createHBoxForFadeSettingPaneftChilds();
        vBoxContLoc.getChildren().add(hBoxForFadeSettingPane);

        vBoxContLoc.getChildren().add(createEmptyPane(EMPTY_PANE_AFTER_FADE_SETTINGS_PANE_SIZE));
        hBoxForTrackQualitySettingPane=createHBoxForTrackQualitySettingPaneftChilds();
        vBoxContLoc.getChildren().add(hBoxForTrackQualitySettingPane);
        // 32-unit gap after the track-quality row; the cache label row follows it directly.
        vBoxContLoc.getChildren().add(createEmptyPane(EMPTY_PANE_AFTER_TRACKS_QUALITY_SETTINGS_PANE_SIZE));

        hBoxContForCacheOptLabel=createHBoxContForCacheOptLabelFtChilds();
        vBoxContLoc.getChildren().add(hBoxContForCacheOptLabel);

        // Reuses the 8-unit gap, so the space between the cache label and cache pane matches the
        // space between the music label and fade pane.
        vBoxContLoc.getChildren().add(createEmptyPane(EMPTY_PANE_AFTER_MUSIC_OPTIONS_LABEL_SIZE));
        hBoxForCacheSettingPane=createHBoxForCacheSettingPane();
        vBoxContLoc.getChildren().add(hBoxForCacheSettingPane);

        return vBoxContLoc;
    }

    //begin hBoxForCacheSettingPane
    protected HBox createHBoxForCacheSettingPane() throws Throwable{
        ThreadType.checkNoVisualThread();
        // Cache row: the setting pane sits between two 32-unit horizontal spacers, unlike the
        // label rows, which have a left spacer only.
        HBox hBoxLoc= getJavaFxUtilsIV().overrideStyle(new HBox(),"hbox-for-cache-setting-pane-settings-pane");

        hBoxLoc.getChildren().add(createEmptyPane(new PointFM(32,1)));
        cacheSettingPane=createCacheSettingPane();
        hBoxLoc.getChildren().add(cacheSettingPane);
        hBoxLoc.getChildren().add(createEmptyPane(new PointFM(32,1)));

        return hBoxLoc;
    }

    protected CacheSettingPane createCacheSettingPane() throws Throwable{
        // The popup routine is wrapped with the app logger and handed to the cache pane, which
        // decides when to run it.
        RunnableAsSafe openMemoryManagementPane=new RunnableAsSafe(this.getAppLogger(),()->openMemoryManagementPaneProc());

        CacheSettingPane cacheSettingPaneLoc=CacheSettingPane.createInstance(openMemoryManagementPane);
        return cacheSettingPaneLoc;
    }

    protected void openMemoryManagementPaneProc() throws Throwable{
        ThreadType.checkNoVisualThread();
        long timeStart=System.currentTimeMillis();

        IPaneToShowPopup iPaneToShowPopup=new PaneToShowPopupOfMainWnd(getIMainStageRootPane());

        // Drops any popup parent already on the main window, so opening the memory pane again
        // replaces the previous popup instead of stacking a second one.
        iPaneToShowPopup.removeAnyChildByClass(ParentForPopupPanes.class);

        ParentForPopupPanes parentForPopupPanes=ParentForPopupPanes.createInstanceByIPaneToShowPopup(iPaneToShowPopup,true);
        Bounds mainStageRootPaneBounds= iPaneToShowPopup.getLayoutBounds();
        // The popup parent takes the main root pane's full layout size, so it covers the whole
        // window.
        parentForPopupPanes.setPrefSize(mainStageRootPaneBounds.getWidth(),mainStageRootPaneBounds.getHeight());

        CommonPreloaderPane commonPreloaderPane=CommonPreloaderPane.createInstance();
        // The preloader is sized to the parent's preferred size set one step earlier, so it also
        // covers the whole window.
        commonPreloaderPane.setPrefSize(parentForPopupPanes.getPrefWidth(),parentForPopupPanes.getPrefHeight());
        parentForPopupPanes.addAnyChild(commonPreloaderPane,false);

        // The dialog is shown with only the preloader in it, before the memory pane is created or
        // loads data.
        iPaneToShowPopup.showDialogPanel(parentForPopupPanes);

        // Given to the memory pane so it can refresh this settings pane (track-quality and cache
        // rows) through loadData.
        RunnableAsSafe updateDataInCacheSettingsPane=new RunnableAsSafe(this.getAppLogger(),
                ()->{
                    ThreadType.checkNoVisualThread();
                    this.loadData();
                }
        );
        MemoryManagePane memoryManagePane=MemoryManagePane.createInstance(parentForPopupPanes,updateDataInCacheSettingsPane);
        // The memory pane may use at most 70% of the window height, e.g. a 1000-high root allows
        // 700.
        double maxHeight=mainStageRootPaneBounds.getHeight()*0.7;
        memoryManagePane.setMaxHeight(maxHeight);
        // Kept hidden until its data is loaded, so only the preloader shows meanwhile.
        memoryManagePane.setVisible(false);
        parentForPopupPanes.addAnyChild(memoryManagePane,true);

        // Data is loaded here, before the visibility swap below.
        memoryManagePane.loadDataInBackThread();

        // Both visibility changes run in one published block, so the preloader hides and the
        // memory pane appears together; the call waits for that block before continuing.
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(()->{
            commonPreloaderPane.setVisible(false);
            memoryManagePane.setVisible(true);
        });

        // The preloader is removed only after the swap, so there is no moment with neither pane
        // shown.
        parentForPopupPanes.removeAnyChild(commonPreloaderPane);

    }
    //end hBoxForCacheSettingPane

    //begin hBoxContForCacheOptLabel
    protected HBox createHBoxContForCacheOptLabelFtChilds() throws Throwable{
        ThreadType.checkNoVisualThread();
        HBox hBoxLoc= getJavaFxUtilsIV().overrideStyle(new HBox(),"hbox-cont-for-cache-opt-label-settings-pane");

        // Label rows get only a left 32-unit indent, which aligns the label text with the setting
        // panes in the rows below.
        hBoxLoc.getChildren().add(createEmptyPane(new PointFM(32,1)));
        cacheOptLabel = createСacheOptLabel();
        hBoxLoc.getChildren().add(cacheOptLabel);

        return hBoxLoc;
    }

    protected Label createСacheOptLabel() throws Throwable {
        ThreadType.checkNoVisualThread();
        // Text comes from the localized cache_settings key; it shares its label style class with
        // the music-options label.
        String text= Localization.getString(StringKeyFm.cache_settings);
        Label labelLoc= getJavaFxUtilsIV().overrideStyle(new Label(text),"music-cache-options-label-settings-pane");

        return labelLoc;
    }
    //end hBoxContForCacheOptLabel

    //begin hBoxForFadeSettingPane
    protected HBox createHBoxForFadeSettingPaneftChilds() throws Throwable{
        ThreadType.checkNoVisualThread();
        // Shares the style class of the music-options label row.
        HBox hBoxLoc= getJavaFxUtilsIV().overrideStyle(new HBox(),"hbox-cont-for-music-options-label-settings-pane");

        hBoxLoc.getChildren().add(createEmptyPane(new PointFM(32,1)));
        fadeSettingPane=FadeSettingPane.createInstance();
        hBoxLoc.getChildren().add(fadeSettingPane);
        // ALWAYS lets the fade pane take all width left between the two 32-unit spacers.
        HBox.setHgrow(fadeSettingPane,Priority.ALWAYS);
        hBoxLoc.getChildren().add(createEmptyPane(new PointFM(32,1)));

        return hBoxLoc;
    }
    //end hBoxForFadeSettingPane

    //begin hBoxForTrackQualitySettingPane
    protected HBox createHBoxForTrackQualitySettingPaneftChilds() throws Throwable{
        ThreadType.checkNoVisualThread();
        HBox hBoxLoc= getJavaFxUtilsIV().overrideStyle(new HBox(),"hbox-cont-for-music-options-label-settings-pane");

        hBoxLoc.getChildren().add(createEmptyPane(new PointFM(32,1)));
        trackQualitySettingPane=TrackQualitySettingPane.createInstance();
        hBoxLoc.getChildren().add(trackQualitySettingPane);
        // Same stretch rule as the fade row, so both setting panes get the same width.
        HBox.setHgrow(trackQualitySettingPane,Priority.ALWAYS);
        hBoxLoc.getChildren().add(createEmptyPane(new PointFM(32,1)));

        return hBoxLoc;
    }
    //end hBoxForTrackQualitySettingPane

    //begin hBoxContForMusicOptionsLabel
    protected HBox createHBoxContForMusicOptionsLabelFtChilds() throws Throwable{
        ThreadType.checkNoVisualThread();
        HBox hBoxLoc= getJavaFxUtilsIV().overrideStyle(new HBox(),"hbox-cont-for-music-options-label-settings-pane");

        hBoxLoc.getChildren().add(createEmptyPane(new PointFM(32,1)));
        musicOptionsLabel=createMusicOptionsLabel();
        hBoxLoc.getChildren().add(musicOptionsLabel);

        return hBoxLoc;
    }

    protected Label createMusicOptionsLabel() throws Throwable {
        ThreadType.checkNoVisualThread();
        // Localized settings_of_music text, shown above the fade and track-quality rows.
        String text= Localization.getString(StringKeyFm.settings_of_music);
        Label labelLoc= getJavaFxUtilsIV().overrideStyle(new Label(text),"music-cache-options-label-settings-pane");

        return labelLoc;
    }
    //end hBoxContForMusicOptionsLabel

    protected TopRightSchedulePane createTopRightSchedulePane() throws Throwable{
        ThreadType.checkNoVisualThread();

        // The click action is built first so it can be passed to the header pane's factory along
        // with the localized title.
        RunnableAsSafe onClickActionInBackThread=createOnClickByTopRightSchedulePane();
        String topRightSchedulePanetext=Localization.getString(StringKeyFm.app_settings_name);

        TopRightSchedulePane topRightSchedulePaneLoc=TopRightSchedulePane.createInstance(onClickActionInBackThread,topRightSchedulePanetext);

        return topRightSchedulePaneLoc;
    }

    /**
     * The lambda reads the topRightSchedulePane field when it runs, not when it is created; by the
     * time of a click, createVBoxContFtChilds has already set that field.
     */
    protected RunnableAsSafe createOnClickByTopRightSchedulePane(){
        RunnableAsSafe runnableAsSafe=new RunnableAsSafe(this.getAppLogger(),
                ()->{
                    ThreadType.checkNoVisualThread();

                    IPaneToShowPopup iPaneToShowPopup=new PaneToShowPopupOfMainWnd(this.getIMainStageRootPane());
                    // Shows the translation-cases popup over the main window, anchored to the
                    // header pane and tagged with the settings pane navigation type.
                    CasesOfTraslationPane.showCasesOfTraslationPaneAsSafe(iPaneToShowPopup,this.topRightSchedulePane,true,NavigationPaneType.SETTINGS_PANE);
                }
        );
        return runnableAsSafe;
    }

    /**
     * Resolved on every call through DesktopProvider, with no caching in this class.
     */
    protected IMainStageRootPane getIMainStageRootPane(){
        return DesktopProvider.getMainWrapper().getIMainStageRootPane();
    }

    /**
     * All spacers share the empty-pane-settings-pane style class.
     */
    protected Pane createEmptyPane(PointFM size) throws Throwable {
        Pane paneLoc= getJavaFxUtilsIV().createEmptyPane(size,"empty-pane-settings-pane");
        return paneLoc;
    }

    /**
     * Forwards to the track-quality pane and then to the cache pane; the null checks skip any row
     * that is not built yet. The memory popup's callback also calls this method.
     */
    public void loadData() throws Throwable{
        ThreadType.checkNoVisualThread();

        if (trackQualitySettingPane!=null){
            trackQualitySettingPane.loadData();
        }

        if (this.cacheSettingPane!=null){
            this.cacheSettingPane.loadData();
        }

    }

    /**
     * Only the cache pane is repainted; the other rows are left as they are.
     */
    public void repaintMe() throws Throwable{
        ThreadType.checkNoVisualThread();

        if (cacheSettingPane!=null){
            cacheSettingPane.repaintMe();
        }
    }

    public void startResize() throws Throwable{
        ThreadType.checkNoVisualThread();
    }

    /**
     * Runs before any child is created, so applyFastSpeed is applied to this pane while it is
     * still empty.
     */
    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

//<editor-fold desc="info methods">
    protected VisualUpdaterProvider getVisualUpdaterProvider(){
        // These lookups fetch the singletons again on each call and keep nothing in fields.
        return Provider.getAppWrapper().getVisualUpdaterProvider();
    }

    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV(){
        return JavaFxUtilsIVWrapper.getInstance();
    }

    protected static ThreadUtils getThreadUtils(){
        return ThreadUtils.getInstance();
    }

    protected IAppLogger getAppLogger(){
        return Provider.getAppLogger();
    }

//</editor-fold>

}
