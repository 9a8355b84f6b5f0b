package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.MainViewPlayerInfo;
import com.fm.core.enums.PrivacyQueueEnum;
import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.Locale.Localization;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

/**
 * Header row with the localized "playing now" text. A spacer and a guest-choice label follow it
 * only while the current main-queue track comes from the orders queue.
 */
public class PlayNowTextFtGuestChoicePane2024 extends AnchorPane {
    private static final String TAG = PlayNowTextFtGuestChoicePane2024.class.getName();

    private static final double PLAYING_NOW_GROUP_ANCHORS = 0.0;

    /**
     * Spacer, 14 by 1, placed between the header label and the guest-choice label.
     */
    private static final PointFM EMPTY_PANE_BETWEEN_PLAY_NOW_LABEL_SIZE = new PointFM(14, 1);

    private HBox playingNowGroup;
    private Label playingNowHeaderLabel;
    private Pane emptyPane;
    private Label guestChoiceLabel;

    // 1. Create an instance of the component from the main GUI (Usually the Controller)
    public static PlayNowTextFtGuestChoicePane2024 createInstance() throws Throwable {
        ThreadType.checkNoVisualThread();
        PlayNowTextFtGuestChoicePane2024 playNowTextFtGuestChoicePane2024 = new PlayNowTextFtGuestChoicePane2024();
        // Styling comes from the sheet registered through StyleController and the root style
        // class, not from sheets on this pane.
        playNowTextFtGuestChoicePane2024.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/playNowTextFtGuestChoicePane2024.css");
        playNowTextFtGuestChoicePane2024.getStyleClass().add("root-pane-pntgcp2024");
        return playNowTextFtGuestChoicePane2024;
    }

    // 2. Constructor (Use this constructor parameters as for the init method, and call init method immediately).
    private PlayNowTextFtGuestChoicePane2024() throws Throwable {
        init();
    }

    // 3. Init all.
    protected void init() throws Throwable {
        ThreadType.checkNoVisualThread();
        createSettingsForMe();

        // Create all dependent Nodes.
        playingNowGroup = createPlayingNowGroupFtChilds();

        // Add all items owner root elements.
        getChildren().add(playingNowGroup);

        // Set anchors
        getJavaFxUtilsIV().setAnchors(this, playingNowGroup, PLAYING_NOW_GROUP_ANCHORS, PLAYING_NOW_GROUP_ANCHORS,
                PLAYING_NOW_GROUP_ANCHORS, PLAYING_NOW_GROUP_ANCHORS);
    }

    protected HBox createPlayingNowGroupFtChilds() throws Throwable {
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "playing-now-group-pntgcp2024");

        // init playingNowHeaderLabel
        playingNowHeaderLabel = getJavaFxUtilsIV().overrideStyle(
                new Label(Localization.getString(StringKeyFm.playing_now)), "playing-now-header-label-pntgcp2024");
        // Add playingNowHeaderLabel to root
        hBox.getChildren().add(playingNowHeaderLabel);

        // init emptyPane (added to the group only when the guest choice label is shown)
        emptyPane = getJavaFxUtilsIV().createEmptyPane(EMPTY_PANE_BETWEEN_PLAY_NOW_LABEL_SIZE,
                "empty-pane-pntgcp2024");

        // init guestChoiceLabel
        guestChoiceLabel = getJavaFxUtilsIV().overrideStyle(
                new Label(Localization.getString(StringKeyFm.guest_choise_text)), "guest-choice-label-pntgcp2024");

        return hBox;
    }

    // You can call this method to repaint component externally (Usually calls after ViewModel Store operation)
    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    /**
     * Shows the guest-choice label when the current track's queue is ORDERS_QUEUE; a null
     * playerInfo hides it. The decision is made on the calling thread, and the change is applied
     * through the FX-thread publish with waiting.
     */
    public void updateVisibilityForGuestChoiceLabel(MainViewPlayerInfo playerInfo) {
        boolean visible = false;
        if (playerInfo != null) {
            if (playerInfo.currTotalMainQTrack.getQueueId() == PrivacyQueueEnum.ORDERS_QUEUE) {
                visible = true;
            } else {
                // keep guest choice label invisible
            }
        } else {
            // keep guest choice label invisible
        }
        final boolean visibleFinal = visible;
        // publish to main thread as safe to update visibility of GuestChoiceLabel
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            // Membership is checked first so that repeated calls never add a node twice, which
            // JavaFX rejects, and never remove an absent one. The spacer is added before the label
            // so it sits between header and label; removal happens in reverse order.
            boolean containsEmptyPane = playingNowGroup.getChildren().contains(emptyPane);
            boolean containsGuestChoice = playingNowGroup.getChildren().contains(guestChoiceLabel);
            if (visibleFinal) {
                if (!containsEmptyPane) {
                    playingNowGroup.getChildren().add(emptyPane);
                }
                if (!containsGuestChoice) {
                    playingNowGroup.getChildren().add(guestChoiceLabel);
                }
            } else {
                if (containsGuestChoice) {
                    playingNowGroup.getChildren().remove(guestChoiceLabel);
                }
                if (containsEmptyPane) {
                    playingNowGroup.getChildren().remove(emptyPane);
                }
            }
        });
    }

    public void updatePlayingNowHeaderLabel(String playingNowHeaderLabelText) {
        // Calls made before the header label exists do nothing.
        if (playingNowHeaderLabel != null) {
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                playingNowHeaderLabel.setText(playingNowHeaderLabelText);
            });
        }
    }

    protected void createSettingsForMe() throws Throwable {
        ThreadType.checkNoVisualThread();
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    // Usually common class using statically component Utils (pls use constant for tags if you display).
    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
        return JavaFxUtilsIVWrapper.getInstance();
    }

    protected static ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    protected static IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }

    protected static ConvertUtils getConvertUtils() {
        return ConvertUtils.getInstance();
    }

    protected VisualUpdaterProvider getVisualUpdaterProvider() {
        return Provider.getAppWrapper().getVisualUpdaterProvider();
    }
}
