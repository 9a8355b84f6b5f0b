/*
 * Assembles the limited player window's main panel: an optional skin background image with, on top
 * of it, a vertical stack of the LimitedPlayingInfoHeaderPane header and a
 * TrackPaneFtButtonsBigWOLikes body. init creates the background first, because its image source
 * decides both whether it is added and which style the stack uses. The header receives a close
 * handler that opens the collapse-options popup, and the header is also made the handle for moving
 * the window found from the shared LimitedFuncStageRootPane. Player info, position and repaint
 * requests arriving from outside are forwarded to the header and body, skipping either one if it
 * is null.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.MainViewPlayerInfo;
import com.fm.desktop.common.controllers.component.ResizableCentralPartImage;
import com.fm.desktop.common.core.JfxMoveAbility;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.WindowForJfxMoveAbilityHelper;
import com.fm.desktop.common.core.enums.ImageSourceEnum;
import com.fm.desktop.common.core.interfaces.IWindowForJfxMoveAbility;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.desktop.common.providers.SPPlayerProvider;
import com.fm.desktop.nonet.clients.controllers.stages.LimitedFuncStage;
import com.fm.desktop.nonet.clients.core.PaneToShowPopupOfLimitedStage;
import com.fm.desktop.nonet.clients.core.enums.SwitchWindowSource;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.event.EventHandler;
import javafx.scene.Parent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

public class LimitedPlayingInfoPane extends AnchorPane
{
    private static final String TAG = LimitedPlayingInfoPane.class.getName();

    /**
     * Insets shared by the background image and the content stack, in the order top 200, right,
     * bottom, left 20 each, so both occupy exactly the same area.
     */
    public static final double VBOX_CONT_RIGHT_ANCHORS = 20;
    public static final double VBOX_CONT_LEFT_ANCHORS = 20;
    public static final double VBOX_CONT_BOTTOM_ANCHORS = 20;
    public static final double VBOX_CONT_TOP_ANCHOR = 200;

    private static final String BG_SMALL_WINDOW_FROM_SKIN = "win_no_net_cli/drawable/bg_small_window.png";
    private static final double ROUND_CORNERS_PX = 20;

    private ResizableCentralPartImage resizableCentralPartImage = null;

    private VBox vBoxCont;

        private HBox hBoxHeaderCont;

            private LimitedPlayingInfoHeaderPane header;

        private TrackPaneFtButtonsBigWOLikes body;

    private EventHandler<MouseEvent> actionWhenCrossBtnWasClicked = null;
    /**
     * Kept for createHeader and the close handler, which both use it to reach the window; it is
     * assigned in init before the header is built.
     */
    private LimitedFuncStageRootPane limitedFuncStageRootPane;

    //    ######################## Contruction ##############

    public static LimitedPlayingInfoPane createInstance(LimitedFuncStageRootPane limitedFuncStageRootPane) throws Throwable
    {
        ThreadType.checkNoVisualThread();
        LimitedPlayingInfoPane limitedPlayingInfoPane = new LimitedPlayingInfoPane(limitedFuncStageRootPane);
        limitedPlayingInfoPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/limitedPlayingInfoPane.css");
        limitedPlayingInfoPane.getStyleClass().add("root-pane-lpip");
        return limitedPlayingInfoPane;
    }

    private LimitedPlayingInfoPane(LimitedFuncStageRootPane limitedFuncStageRootPane) throws Throwable
    {
        init(limitedFuncStageRootPane);
    }

    // ########### Define Single Components
    protected void init(LimitedFuncStageRootPane limitedFuncStageRootPane) throws Throwable
    {
        ThreadType.checkNoVisualThread();
        this.limitedFuncStageRootPane = limitedFuncStageRootPane;
        createSettingsForMe();
        // Must run before createVBoxContFtChilds, which reads this image's source and would fail
        // on a null field.
        resizableCentralPartImage = ResizableCentralPartImage.createInstance(getAppLogger(), "", BG_SMALL_WINDOW_FROM_SKIN, ROUND_CORNERS_PX);
        ImageSourceEnum imageSourceEnum = resizableCentralPartImage.getImageSourceEnum();
        // The image is added only when it comes from the skin folder; otherwise the stack alone
        // fills the area with its own opaque style.
        if(imageSourceEnum == ImageSourceEnum.SKIN_FOLDER)
        {
            // Added before the stack so it is drawn behind it, as later AnchorPane children paint
            // on top.
            this.getChildren().add(resizableCentralPartImage);
            getJavaFxUtilsIV().setAnchors(this, resizableCentralPartImage, VBOX_CONT_TOP_ANCHOR, VBOX_CONT_RIGHT_ANCHORS, VBOX_CONT_BOTTOM_ANCHORS, VBOX_CONT_LEFT_ANCHORS);
        }
        vBoxCont = createVBoxContFtChilds();
        this.getChildren().add(vBoxCont);
        getJavaFxUtilsIV().setAnchors(this, vBoxCont, VBOX_CONT_TOP_ANCHOR, VBOX_CONT_RIGHT_ANCHORS, VBOX_CONT_BOTTOM_ANCHORS, VBOX_CONT_LEFT_ANCHORS);
    }

    // ###### Adding Elements In Hierarchy

    protected VBox createVBoxContFtChilds() throws Throwable
    {
        ThreadType.checkNoVisualThread();
        String styleForVBoxCont = "vbox-cont-lpip";
        ImageSourceEnum imageSourceEnum = resizableCentralPartImage.getImageSourceEnum();
        if(imageSourceEnum == ImageSourceEnum.SKIN_FOLDER)
        {
            // With a skin image present, the transparent style lets the background show through
            // the header and body.
            styleForVBoxCont = "vbox-cont-lpip-transparent";
        }
        VBox vBoxContLoc = getJavaFxUtilsIV().overrideStyle(new VBox(), styleForVBoxCont);
        hBoxHeaderCont = createHBoxHeaderContFtChilds();
        vBoxContLoc.getChildren().add(hBoxHeaderCont);
        body = createBody();
        vBoxContLoc.getChildren().add(body);
        return vBoxContLoc;
    }

    protected TrackPaneFtButtonsBigWOLikes createBody() throws Throwable
    {
        ThreadType.checkNoVisualThread();
        TrackPaneFtButtonsBigWOLikes bodyLoc = TrackPaneFtButtonsBigWOLikes.createInstance();
        return bodyLoc;
    }

    protected HBox createHBoxHeaderContFtChilds() throws Throwable
    {
        ThreadType.checkNoVisualThread();
        HBox hBoxHeaderContLoc = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-header-cont-lpip");
        header = createHeader();
        hBoxHeaderContLoc.getChildren().add(header);
        return hBoxHeaderContLoc;
    }

    protected LimitedPlayingInfoHeaderPane createHeader() throws Throwable
    {
        ThreadType.checkNoVisualThread();
        // Stored in a field and created before the header, since LimitedPlayingInfoHeaderPane
        // wires it during its own construction.
        actionWhenCrossBtnWasClicked = createActionWhenCrossBtnWasClicked();
        LimitedPlayingInfoHeaderPane headerLoc = LimitedPlayingInfoHeaderPane.createInstance(actionWhenCrossBtnWasClicked);
        Parent nodeOnStage = limitedFuncStageRootPane;
        // The window used for moving is resolved from limitedFuncStageRootPane, while the header
        // is the node passed to JfxMoveAbility, so dragging the header moves the whole limited
        // window.
        IWindowForJfxMoveAbility windowForJfxMoveAbility = WindowForJfxMoveAbilityHelper.createInstance(nodeOnStage);
        JfxMoveAbility jfxMoveAbility = new JfxMoveAbility(windowForJfxMoveAbility, headerLoc);
        jfxMoveAbility.addMovingAbility();
        return headerLoc;
    }

    protected EventHandler<MouseEvent> createActionWhenCrossBtnWasClicked()
    {
        EventHandler<MouseEvent> eventHandler = new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent mouseEvent)
            {
                Object target = mouseEvent.getTarget();
                // Because the header's close-area children are mouse-transparent, the target here
                // is the close HBox, which is also used as the node the popup is positioned
                // against.
                if((target != null) && (target instanceof Parent))
                {
                    Parent parent = (Parent)target;
                    PaneToShowPopupOfLimitedStage paneToShowPopupOfLimitedStage = new PaneToShowPopupOfLimitedStage(limitedFuncStageRootPane);
                    // The collapse-to-bottom option is offered only when SPPlayerProvider reports
                    // that video players cannot be initialised.
                    boolean enableToShowCollapseToBottomPane = !SPPlayerProvider.getInstance().isEnableToInitVideoPlayers();
                    CasesOfCollapsePane.showCasesOfCollapsePaneAsSafe(paneToShowPopupOfLimitedStage, parent, false, enableToShowCollapseToBottomPane, SwitchWindowSource.LIMITED_STAGE);
                }
                // Consumed even when the target is not a Parent, so the click does not reach
                // handlers on ancestor nodes.
                mouseEvent.consume();
            }
        };
        return eventHandler;
    }

    public void showPreloaderForLimitedFuncStageIfPossible() throws Throwable
    {
        ThreadType.checkNoVisualThread();
        // Returns null while this pane is not attached to a shown window, and in that case nothing
        // happens.
        Window window = getJavaFxUtilsIV().getWindowByComponent(this);
        if(window != null)
        {
            // The window is assumed to be a LimitedFuncStage; any other window type makes this
            // cast throw ClassCastException.
            LimitedFuncStage limitedFuncStage = (LimitedFuncStage)(Object)window;
            limitedFuncStage.showPreloader();
            // Blocks the calling thread for 500 ms after asking the stage to show its preloader.
            getThreadUtils().safeSleep(500);
        }
    }

    public void repaintMe() throws Throwable
    {
        ThreadType.checkNoVisualThread();
        // Each part is checked for null separately, so a missing header does not stop the body
        // from repainting.
        if(header != null)
        {
            header.repaintMe();
        }
        if(body != null)
        {
            body.repaintMe();
        }
    }

    public void updatePlayerInfo(MainViewPlayerInfo playerInfo) throws Throwable
    {
        ThreadType.checkNoVisualThread();
        if(header != null)
        {
            // The header shows the artist, title and guest-choice state, while the body receives
            // the same info for its own display.
            header.updatePlayerInfo(playerInfo);
        }
        if(body != null)
        {
            body.updatePlayerInfo(playerInfo);
        }
    }

    public void updatePlayerPosition(long position, long duration) throws Throwable
    {
        ThreadType.checkNoVisualThread();
        // Only the body gets position and duration; the header has no progress display.
        if(body != null)
        {
            body.updatePlayerPosition(position, duration);
        }
    }

    protected void createSettingsForMe() throws Throwable
    {
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV()
    {
        return JavaFxUtilsIVWrapper.getInstance();
    }

    protected static ThreadUtils getThreadUtils()
    {
        return ThreadUtils.getInstance();
    }

    protected static IAppLogger getAppLogger()
    {
        return Provider.getAppLogger();
    }

    protected static ConvertUtils getConvertUtils()
    {
        return ConvertUtils.getInstance();
    }

    protected VisualUpdaterProvider getVisualUpdaterProvider()
    {
        return Provider.getAppWrapper().getVisualUpdaterProvider();
    }
}
