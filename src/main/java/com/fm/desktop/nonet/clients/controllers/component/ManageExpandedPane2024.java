/*
 * Layers a background container under a VBox that holds a header, a white divider line and a
 * centre pane, all stretched to fill the pane. It is built once through createInstance off the
 * visual thread, and afterwards its public methods relay updates to the one child that owns the
 * data. Playback, queue, playlist, sound, settings and navigation calls go to the centre pane,
 * while address, place, status, alert and information-button calls go to the header. A background
 * image with 16 px rounded corners is loaded at build time. Where that image comes from decides
 * whether it sits behind a transparent container or the container paints its own background.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.Alert;
import com.fm.core.MainViewPlayerInfo;
import com.fm.core.MainViewStatusInfo;
import com.fm.core.ProgressEventParam;
import com.fm.core.TrackFtFlagCurrPlaying;
import com.fm.desktop.common.controllers.component.ResizableCentralPartImage;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.enums.CircleButtonType;
import com.fm.desktop.common.core.enums.ImageSourceEnum;
import com.fm.desktop.common.core.enums.NavigationPaneType;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import java.util.List;

import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class ManageExpandedPane2024 extends AnchorPane {    
    private final static String TAG = ManageExpandedPane2024.class.getName();
    
    private final static double VBOX_CONT_ANCHOR = 0d;

    private final static double ROUND_CORNERS_PX = 16d;
    
    private AnchorPane contForResizableCentralPartImage;
    private ResizableCentralPartImage resizableCentralPartImage = null;
    private VBox vBoxCont = null;
    private HeaderForManageExpandedPane2024 headerForManageExpandedPane2024 = null;
    
    private Pane whiteLineDivider = null;
        
    private CenterPaneOfManageExpandedPane2024 centerPane;
    
    protected DefaultStatePane2024 defaultStatePane;

    /**
     * This is the only entry point, as the constructor is private. init runs inside the
     * constructor, so all children exist before the pane's stylesheet list is cleared, the
     * stylesheet path is passed to StyleController and the root style class is added.
     */
    public static ManageExpandedPane2024 createInstance(DefaultStatePane2024 defaultStatePane) throws Throwable {
        ThreadType.checkNoVisualThread();

        ManageExpandedPane2024 manageExpandedPane2024 = new ManageExpandedPane2024(defaultStatePane);
        manageExpandedPane2024.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/manageExpandedPane2024.css");
        manageExpandedPane2024.getStyleClass().add("root-pane-mep2024");

        return manageExpandedPane2024;
    }
    
    private ManageExpandedPane2024(DefaultStatePane2024 defaultStatePane) throws Throwable {
        init(defaultStatePane);
    }
    
    /**
     * defaultStatePane must be set before the child builders run, since the header and centre pane
     * receive it. Children are added in drawing order: in JavaFX later children paint on top, so
     * the background container goes first and the VBox with the visible content goes last. With a
     * skin image the final order is image, container, VBox, because the image is added to this
     * pane inside createContForResizableCentralPartImage, before the container itself is added.
     */
    protected void init(DefaultStatePane2024 defaultStatePane) throws Throwable {
        ThreadType.checkNoVisualThread();

        this.defaultStatePane = defaultStatePane;
        
        createSettingsForMe();
        
        contForResizableCentralPartImage = createContForResizableCentralPartImage();
        getChildren().add(contForResizableCentralPartImage);
        getJavaFxUtilsIV().setAnchors(this, contForResizableCentralPartImage, 0d, 0d, 0d, 0d);        
        
        vBoxCont = createVBoxContFtChilds();
        getChildren().add(vBoxCont);
        getJavaFxUtilsIV().setAnchors(this, vBoxCont, 0d, 0d, 0d, 0d);        
    }

    /**
     * Builds the background container and, as a side effect, fills the resizableCentralPartImage
     * field from a bundled drawable path and ROUND_CORNERS_PX. The source the image reports then
     * picks the style. SKIN_FOLDER puts the image directly into this pane, anchored to all edges,
     * and gives the container a transparent style so the image shows through. Any other source
     * leaves the image unadded here and gives the container its own background style.
     */
    protected AnchorPane createContForResizableCentralPartImage() throws Throwable {
        ThreadType.checkNoVisualThread();
        
        AnchorPane anchorPane = new AnchorPane();
        anchorPane.getStyleClass().clear();        
        
        resizableCentralPartImage = ResizableCentralPartImage.createInstance(getAppLogger(), "", "win_no_net_cli/drawable/bg_central_pane.png", ROUND_CORNERS_PX);
        
        ImageSourceEnum imageSourceEnum = resizableCentralPartImage.getImageSourceEnum();
        
        // A skin image is placed under the container, which then stays transparent
        if(imageSourceEnum == ImageSourceEnum.SKIN_FOLDER){
            getChildren().add(resizableCentralPartImage);            
            getJavaFxUtilsIV().setAnchors(this, resizableCentralPartImage, 0d, 0d, 0d, 0d);
            
            anchorPane.getStyleClass().add("cont-for-resizable-central-part-image-transparent-mep2024");
        }else{
            anchorPane.getStyleClass().add("cont-for-resizable-central-part-image-mep2024");
        }
        
        return anchorPane;
    }
    
    /**
     * The order in which children are added sets the vertical layout: header on top, then the
     * divider, then the centre pane. The header and centre pane are kept in fields so the relay
     * methods can reach them.
     */
    protected VBox createVBoxContFtChilds() throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-mep2024");
        
        headerForManageExpandedPane2024 = HeaderForManageExpandedPane2024.createInstance(defaultStatePane);
        vBox.getChildren().add(headerForManageExpandedPane2024);
        
        whiteLineDivider = createWhiteLineDivider();
        vBox.getChildren().add(whiteLineDivider);
                
        centerPane = CenterPaneOfManageExpandedPane2024.createInstance(defaultStatePane);
        vBox.getChildren().add(centerPane);
        
        return vBox;
    }
    
    /**
     * The divider is an empty Pane whose look comes entirely from its style class.
     */
    protected Pane createWhiteLineDivider() throws Throwable {
        Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(), "white-line-divider-mep2024");

        return pane;
    }

    /**
     * Repaints the header, the centre pane and the background image in that order, skipping any
     * that are null.
     */
    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();        
        
        if(headerForManageExpandedPane2024 != null){
            headerForManageExpandedPane2024.repaintMe();
        }
        
        if(centerPane != null){
            centerPane.repaintMe();
        }
        
        if(resizableCentralPartImage != null){
            resizableCentralPartImage.repaintMe();
        }
    }
    
    /**
     * From here on, each relay method requires a non-visual calling thread and forwards its
     * arguments unchanged to one child, doing nothing when that child is null.
     */
    public void startResize() throws Throwable {
        ThreadType.checkNoVisualThread();

        if(centerPane != null){
            centerPane.startResize();     
        }        
    }
    
    public void updatePlayerPosition(long position, long duration) throws Throwable {
        ThreadType.checkNoVisualThread();                
        
        if(centerPane != null){
            centerPane.updatePlayerPosition(position, duration);
        }        
    }

    public void updatePlayerInfo(MainViewPlayerInfo playerInfo) throws Throwable {
        ThreadType.checkNoVisualThread();
        
        if(centerPane != null){
            centerPane.updatePlayerInfo(playerInfo);
        }        
    }

    public void showOrHideProgressInfo(ProgressEventParam progressEventParam, boolean showProgress) throws Throwable {
        ThreadType.checkNoVisualThread();
        
        if(centerPane != null){
            centerPane.showOrHideProgressInfo(progressEventParam, showProgress);
        }        
    }

    public void showOrHideVolumeOptionsPane() throws Throwable {
        ThreadType.checkNoVisualThread();
        
        if(centerPane != null){
            centerPane.showOrHideVolumeOptionsPane();
        }        
    }
    
    public void updateSoundOptionsAtForms() throws Throwable {
        ThreadType.checkNoVisualThread();
        
        if(centerPane != null){
            centerPane.updateSoundOptionsAtForms();
        }        
    }

    public void updateSoundOptionsInLeftPaneOnly() throws Throwable {
        ThreadType.checkNoVisualThread();
        
        if(centerPane != null){
            centerPane.updateSoundOptionsInLeftPaneOnly();
        }        
    }

    public void updateFormsWhenServicesWasChanged() throws Throwable {
        ThreadType.checkNoVisualThread();
        
        if(centerPane != null){
            centerPane.updateFormsWhenServicesWasChanged();
        }        
    }

    /**
     * The list is passed on as given, with no null or empty check at this level.
     */
    public void updateTotalMainQueueInFormsInBackThread(List<TrackFtFlagCurrPlaying> tracksToShow) throws Throwable {
        ThreadType.checkNoVisualThread();
        
        if(centerPane != null){
            centerPane.updateTotalMainQueueInFormsInBackThread(tracksToShow);
        }        
    }
    
    public void updatePlaylistsInBackThread() throws Throwable {
        ThreadType.checkNoVisualThread();
        
        if(centerPane != null){
            centerPane.updatePlaylistsInBackThread();
        }        
    }

    public void updateAnnouncesInBackThread() throws Throwable {
        ThreadType.checkNoVisualThread();
        
        if(centerPane != null){
            centerPane.updateAnnouncesInBackThread();
        }        
    }
    
    public void updateTracksHistoryInBackThread() throws Throwable {
        ThreadType.checkNoVisualThread();
        
        if(centerPane != null){
            centerPane.updateTracksHistoryInBackThread();
        }        
    }
    
    /**
     * Header-bound updates start here: address, place, status, alert and information-button data
     * go to the header rather than the centre pane.
     */
    public void updateAddressAndPointName(String address, String pointName) throws Throwable {
        ThreadType.checkNoVisualThread();
        
        if(headerForManageExpandedPane2024 != null){
            headerForManageExpandedPane2024.updateAddressAndPointName(address, pointName);
        }
    }
    
    public void updateStyleForInformationCircleButton(CircleButtonType circleButtonType) throws Throwable {
        ThreadType.checkNoVisualThread();
        
        if(headerForManageExpandedPane2024 != null){
            headerForManageExpandedPane2024.updateStyleForInformationCircleButton(circleButtonType);
        }
    }
    
    public void updatePlaceId(String placeTitle) throws Throwable {
        ThreadType.checkNoVisualThread();
        
        if(headerForManageExpandedPane2024 != null){
            headerForManageExpandedPane2024.updatePlaceId(placeTitle);
        }
    }

    public void updateStatuses(List<MainViewStatusInfo> statuses) throws Throwable {
        ThreadType.checkNoVisualThread();
        
        if(headerForManageExpandedPane2024 != null){
            headerForManageExpandedPane2024.updateStatuses(statuses);
        }
    }

    public void updateAlerts(List<Alert> alerts) throws Throwable {
        ThreadType.checkNoVisualThread();
        
        if(headerForManageExpandedPane2024 != null){
            headerForManageExpandedPane2024.updateAlerts(alerts);
        }
    }
    
    /**
     * Unlike the relay methods, this query has no thread check; it returns false when there is no
     * header.
     */
    public boolean isInformationPaneVisible(){        
        boolean visibleInfoPane = false;
        
        if(headerForManageExpandedPane2024 != null){
            visibleInfoPane = headerForManageExpandedPane2024.isInformationPaneVisible();
        }
        
        return visibleInfoPane;
    }
    
    public void navigateFromSourceToTargetPane(NavigationPaneType paneCaller, NavigationPaneType paneTarget) throws Throwable {
        ThreadType.checkNoVisualThread();
        
        if(centerPane != null){
            centerPane.navigateFromSourceToTargetPane(paneCaller, paneTarget);
        }                
    }    
    
    /**
     * Unlike isInformationPaneVisible, this query does require a non-visual thread; with no centre
     * pane it answers false.
     */
    public boolean isSettingsPaneShowing() throws Throwable {
        ThreadType.checkNoVisualThread();        
        
        boolean settingsPaneShowing = false;
        
        if(centerPane != null){
            settingsPaneShowing = centerPane.isSettingsPaneShowing();
        }        
        
        return settingsPaneShowing;
    }
    
    /**
     * Applies the helper's fast-speed setting to this pane; init calls it before any child is
     * added.
     */
    protected void createSettingsForMe() {        
        getJavaFxUtilsIV().applyFastSpeed(this);
    }
    
    protected VisualUpdaterProvider getVisualUpdaterProvider(){
        return Provider.getAppWrapper().getVisualUpdaterProvider();
    }
    
    /**
     * Both static helpers fetch their singletons on every call instead of caching them in fields.
     */
    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV(){
        return JavaFxUtilsIVWrapper.getInstance();
    }
    
    protected static ThreadUtils getThreadUtils(){
        return ThreadUtils.getInstance();
    }
    
    /**
     * Supplies the logger that createContForResizableCentralPartImage hands to the resizable
     * image.
     */
    protected IAppLogger getAppLogger(){
        return Provider.getAppLogger();        
    }    
}
