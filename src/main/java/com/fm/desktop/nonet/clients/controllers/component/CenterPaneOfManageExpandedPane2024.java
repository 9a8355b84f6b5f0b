/*
 * Builds and drives the central area of the expanded manage view. That area is a horizontal row
 * holding a fixed 26-pixel spacer, a left pane, another spacer, a vertical divider and a right
 * pane, with both panes created from one shared DefaultStatePane2024. The static factory
 * constructs the pane and then replaces its style class, and construction builds the row and pins
 * it to all four anchor edges. Resize and repaint calls first recompute the two panes' preferred
 * widths from this pane's current layout width, then forward to the children. Every other public
 * method calls ThreadType.checkNoVisualThread() and then relays player, progress, sound,
 * navigation or list updates to whichever child handles them, skipping a child that is null.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.MainViewPlayerInfo;
import com.fm.core.ProgressEventParam;
import com.fm.core.TrackFtFlagCurrPlaying;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.enums.NavigationPaneType;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import java.util.List;

import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

public class CenterPaneOfManageExpandedPane2024 extends AnchorPane {

    private static final String TAG = CenterPaneOfManageExpandedPane2024.class.getName();
    private static final double HBOX_CONT_ANCHOR = 0;
    private HBox hBoxCont = null;
    private LeftOfCenterPane2024 leftOfCenterPane;
    private RightOfCenterPane2024  rightOfCenterPane;
    private DefaultStatePane2024 defaultStatePane;

    /**
     * The constructor is private, so this is the only way to obtain the pane. Styling happens
     * after construction, when the child tree is already built. Stylesheets and style classes are
     * cleared first, so root-pane-cpomep2024 ends up as the node's only style class.
     */
    public static CenterPaneOfManageExpandedPane2024 createInstance(DefaultStatePane2024 defaultStatePane) throws Throwable {

        ThreadType.checkNoVisualThread();
        CenterPaneOfManageExpandedPane2024 centerPaneToEnterKey = new CenterPaneOfManageExpandedPane2024(defaultStatePane);

        //applying css
        centerPaneToEnterKey.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/centerPaneOfManageExpandedPane2024.css");
        centerPaneToEnterKey.getStyleClass().clear();
        centerPaneToEnterKey.getStyleClass().add("root-pane-cpomep2024");

        return centerPaneToEnterKey;
    }

    private CenterPaneOfManageExpandedPane2024(DefaultStatePane2024 defaultStatePane) throws Throwable {
        init(defaultStatePane);
    }

    protected void init(DefaultStatePane2024 defaultStatePane) throws Throwable {

        ThreadType.checkNoVisualThread();
        this.defaultStatePane = defaultStatePane;
        createSettingsForMe();

        hBoxCont = createHBoxCont1FtChilds();

        this.getChildren().add(hBoxCont);
        // A zero anchor on all four sides makes the row's size follow this AnchorPane's size when
        // it is resized.
        getJavaFxUtilsIV().setAnchors(this, hBoxCont,
                HBOX_CONT_ANCHOR, HBOX_CONT_ANCHOR,
                HBOX_CONT_ANCHOR, HBOX_CONT_ANCHOR);
    }

 /**
  * The order of children added here is the visual left-to-right order: spacer, left pane, spacer,
  * divider, right pane. The two content panes are also kept in fields so later relay calls can
  * reach them.
  */
 protected HBox createHBoxCont1FtChilds() throws Throwable {

     HBox hBox = getJavaFxUtilsIV().overrideStyle(
             new HBox(), "hbox-cont-cpomep2024");

     // This 26 matches the two paddings subtracted from the left pane's width in
     // setPrefWidthForLeftRightPanes.
     Pane pane = createEmptyPane(26);
     hBox.getChildren().add(pane);

     leftOfCenterPane = LeftOfCenterPane2024.createInstance(defaultStatePane);
     hBox.getChildren().add(leftOfCenterPane);

     pane = createEmptyPane(26);
     hBox.getChildren().add(pane);

     // The divider is a plain Pane whose look comes only from the
     // vert-white-line-divider-cpomep2024 style class.
     pane = getJavaFxUtilsIV().overrideStyle(
             new Pane(), "vert-white-line-divider-cpomep2024");
     hBox.getChildren().add(pane);

     rightOfCenterPane = RightOfCenterPane2024.createInstance(defaultStatePane);

     // Min and pref both start at 656. Later resizes change only the preferred width, so the min
     // of 656 remains and the HBox will not lay the right pane out narrower than that.
     rightOfCenterPane.setMinWidth(656);
     rightOfCenterPane.setPrefWidth(656);

     hBox.getChildren().add(rightOfCenterPane);
     return hBox;
 }

 /**
  * Setting min, pref and max to the same width fixes the spacer, so the HBox can neither grow nor
  * shrink it.
  */
 protected Pane createEmptyPane(double width) throws Throwable {
        Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-cpomep2024");
        pane.setMinWidth(width);
        pane.setPrefWidth(width);
        pane.setMaxWidth(width);
        return pane;
 }

    /**
     * Widths are recomputed before the children are told to resize, so each child starts from its
     * new preferred width.
     */
    public void startResize() throws Throwable {
        ThreadType.checkNoVisualThread();

        setPrefWidthForLeftRightPanes();
        if (leftOfCenterPane != null)
            leftOfCenterPane.startResize();
        if (rightOfCenterPane != null)
            rightOfCenterPane.startResize();
    }

    public void repaintMe() throws Throwable {

        ThreadType.checkNoVisualThread();

        setPrefWidthForLeftRightPanes();
        if (leftOfCenterPane != null)
            leftOfCenterPane.repaintMe();
        if (rightOfCenterPane != null)
            rightOfCenterPane.repaintMe();
    }

    /**
     * Splits the current width in half and takes the two 26-pixel spacers around the left pane out
     * of the left half. For a width of 1400, left gets 700 - 26 - 26 = 648 and right gets 700. A
     * width of 0, before any layout has happened, gives left -52 and right 0.
     */
    protected void setPrefWidthForLeftRightPanes() throws Throwable {
        ThreadType.checkNoVisualThread();

        double layoutBoundWidth = this.getLayoutBounds().getWidth();
        if (leftOfCenterPane != null)
        {
            double leftPaneWidth = layoutBoundWidth / 2;
            double paddingLeft = 26;
            double paddingRight = 26;
            double forLeftPane = leftPaneWidth - paddingLeft - paddingRight;
            leftOfCenterPane.setPrefWidth(forLeftPane);
        }

        if (rightOfCenterPane != null)
        {
            rightOfCenterPane.setPrefWidth(layoutBoundWidth / 2);
        }

        // applyCss followed by layout makes the new preferred widths apply at once rather than on
        // a later pulse. The work is handed to publishInMainThreadAsSafeWithWaiting because this
        // method itself runs off the visual thread.
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            applyCss();
            layout();
        });
    }

    /**
     * Position updates go only to the left pane; the right pane never receives them.
     */
    public void updatePlayerPosition(long secsProcessed, long totalSecsDuration) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (leftOfCenterPane != null)
            leftOfCenterPane.updatePlayerPosition(secsProcessed, totalSecsDuration);
    }

    /**
     * Player info goes to both panes, left first, then right.
     */
    public void updatePlayerInfo(MainViewPlayerInfo mainViewPlayerInfo) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (leftOfCenterPane != null)
            leftOfCenterPane.updatePlayerInfo(mainViewPlayerInfo);

        if (rightOfCenterPane != null)
            rightOfCenterPane.updatePlayerInfo(mainViewPlayerInfo);
    }

    public void showOrHideProgressInfo(ProgressEventParam progressEventParam, boolean playerIsPlaying) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (rightOfCenterPane != null)
            rightOfCenterPane.showOrHideProgressInfo(progressEventParam, playerIsPlaying);
    }

    public void showOrHideVolumeOptionsPane() throws Throwable {
        ThreadType.checkNoVisualThread();

        if (rightOfCenterPane != null)
            rightOfCenterPane.showOrHideVolumeOptionsPane();
    }

    /**
     * The left pane is refreshed through updateSoundOptionsInLeftPaneOnly, so the full refresh and
     * the left-only refresh share one path; the right pane is updated after it.
     */
    public void updateSoundOptionsAtForms() throws Throwable {
        ThreadType.checkNoVisualThread();

        updateSoundOptionsInLeftPaneOnly();

        if (rightOfCenterPane != null)
            rightOfCenterPane.updateSoundOptionsAtForms();
    }
    /**
     * Can be called on its own when only the left pane's sound options need refreshing.
     */
    public void updateSoundOptionsInLeftPaneOnly() throws Throwable{
        ThreadType.checkNoVisualThread();

        if (leftOfCenterPane != null)
            leftOfCenterPane.updateSoundOptionsAtForms();
    }

    public void navigateFromSourceToTargetPane(NavigationPaneType paneCaller, NavigationPaneType paneTarget) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (rightOfCenterPane != null)
            rightOfCenterPane.navigateFromSourceToTargetPane(paneCaller, paneTarget);
    }

    public void updateTotalMainQueueInFormsInBackThread(List<TrackFtFlagCurrPlaying> tracksToShow) throws Throwable {

        ThreadType.checkNoVisualThread();

        if (rightOfCenterPane != null)
            rightOfCenterPane.updateTotalMainQueueInFormsInBackThread(tracksToShow);
    }

    public void updatePlaylistsInBackThread() throws Throwable {

        ThreadType.checkNoVisualThread();

        if (rightOfCenterPane != null)
            rightOfCenterPane.updatePlaylistsInBackThread();
    }

    public void updateAnnouncesInBackThread() throws Throwable {

        ThreadType.checkNoVisualThread();

        if (rightOfCenterPane != null)
            rightOfCenterPane.updateAnnouncesInBackThread();
    }

    public void updateTracksHistoryInBackThread() throws Throwable {

        ThreadType.checkNoVisualThread();

        if (rightOfCenterPane != null)
            rightOfCenterPane.updateTracksHistoryInBackThread();
    }

    public void updateFormsWhenServicesWasChanged() throws Throwable {

        ThreadType.checkNoVisualThread();
        if (rightOfCenterPane != null)
            rightOfCenterPane.updateFormsWhenServicesWasChanged();
    }

    /**
     * Returns false when there is no right pane, otherwise whatever the right pane reports.
     */
    public boolean isSettingsPaneShowing() throws Throwable {
        ThreadType.checkNoVisualThread();

        boolean settingsPaneShowing = false;
        if (rightOfCenterPane != null)
            settingsPaneShowing = rightOfCenterPane.isSettingsPaneShowing();
        return settingsPaneShowing;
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
    protected IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }

}
