/*
 * Builds a two-line track entry: a track name label above a second label that shows either the
 * artist or, for three queue kinds, a localized announcement text with its own style class. The
 * static factory constructs the pane, whose constructor runs reInit, and only afterwards clears
 * the pane's own stylesheets, registers the shared stylesheet and adds the root style class.
 * reInit can be called again to show another track; it reuses the existing VBox and labels rather
 * than building new ones. disposeMeAsSafe releases both labels and detaches the pane, logging
 * errors instead of throwing them.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.enums.PrivacyQueueEnum;
import com.fm.core.enums.StringKeyFm;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.Locale.Localization;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

public class OneTrackNameArtist extends AnchorPane
{

    private static final String TAG = OneTrackNameArtist.class.getName();

    private static final double HBOX_CONT_ANCHOR = 0d;

    private VBox vBoxCont = null;
    private PrivacyQueueEnum privacyQueueEnum;
    private String trackNameText;
    private String artistText;
    private Label trackNameLabel;
    private Label artistLabel;

    /**
     * Each call passes the stylesheet path to StyleController, and the pane is already fully
     * populated by the constructor by the time the root style class is added.
     */
    public static OneTrackNameArtist createInstance(PrivacyQueueEnum privacyQueueEnum, String trackName, String artist)
            throws Throwable
    {

        ThreadType.checkNoVisualThread();

        OneTrackNameArtist centerPaneToEnterKey = new OneTrackNameArtist(privacyQueueEnum, trackName, artist);
        centerPaneToEnterKey.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/oneTrackNameArtist.css");
        centerPaneToEnterKey.getStyleClass().add("root-pane-otna");

        return centerPaneToEnterKey;
    }

    /**
     * The class constructor.
     */
    private OneTrackNameArtist(PrivacyQueueEnum privacyQueueEnum, String trackNameText, String artist)
            throws Throwable
    {
        super();

        reInit(privacyQueueEnum, trackNameText, artist);
    }

    /**
     * Stores the three values before building children, because createVBoxCont1FtChilds and
     * createArtistLabel read them from the fields rather than taking them as arguments.
     */
    public void reInit(PrivacyQueueEnum privacyQueueEnum, String trackName, String artist)
            throws Throwable
    {

        ThreadType.checkNoVisualThread();

        this.privacyQueueEnum = privacyQueueEnum;
        this.trackNameText = trackName;
        this.artistText = artist;

        createSettingsForMe();

        vBoxCont = createVBoxCont1FtChilds(vBoxCont);

        // Removing before adding keeps the VBox in the children list exactly once: on a second
        // reInit the same VBox is already a child, and JavaFX rejects adding a duplicate child.
        getChildren().remove(vBoxCont);
        getChildren().add(vBoxCont);

        // All four anchors are 0, so the VBox stretches to fill this pane on every side.
        getJavaFxUtilsIV().setAnchors(this, vBoxCont, HBOX_CONT_ANCHOR, HBOX_CONT_ANCHOR,
                HBOX_CONT_ANCHOR, HBOX_CONT_ANCHOR);
    }

    /**
     * Clearing the VBox children first means repeated reInit calls swap in the current labels
     * instead of stacking new ones. The track name label is created and styled only on the first
     * pass, and later passes change only its text.
     */
    protected VBox createVBoxCont1FtChilds(VBox vBoxContOld) throws Throwable
    {
        if (vBoxContOld == null)
        {
            vBoxContOld = new VBox();
        }

        VBox vBox = getJavaFxUtilsIV().overrideStyle(vBoxContOld, "vbox-cont-otna");
        vBox.getChildren().clear();

        if (trackNameLabel == null)
        {
            trackNameLabel = getJavaFxUtilsIV().overrideStyle(new Label(), "track-name-otna");
        }
        trackNameLabel.setText(trackNameText);

        vBox.getChildren().add(trackNameLabel);

        artistLabel = createArtistLabel(artistLabel);
        vBox.getChildren().add(artistLabel);

        return vBox;
    }

    /**
     * Picks text and style from privacyQueueEnum. OVER_IMPORTANT_QUEUE shows
     * important_announce_text with the over-important style. Both advert queue values share the
     * announce style but use different texts, so ADVERTS_QUEUE_INTERRUPTED yields
     * interrupted_announce_text. Any other value, null included, keeps artistText with the default
     * style. The passed label is reused when present, and its style is set again on each call so a
     * queue change restyles it.
     */
    protected Label createArtistLabel(Label artistLabel) throws Throwable
    {
        ThreadType.checkNoVisualThread();

        String text = artistText;
        String labelStyle = "track-artist-default-otna";

        if (privacyQueueEnum == PrivacyQueueEnum.OVER_IMPORTANT_QUEUE)
        {
            text = Localization.getString(StringKeyFm.important_announce_text);
            labelStyle = "track-artist-over-important-otna";
        }
        else if (privacyQueueEnum == PrivacyQueueEnum.ADVERTS_QUEUE_INTERRUPTED)
        {
            text = Localization.getString(StringKeyFm.interrupted_announce_text);
            labelStyle = "track-artist-announce-otna";
        }
        else if (privacyQueueEnum == PrivacyQueueEnum.ADVERTS_QUEUE_NO_INTERRUPTED)
        {
            text = Localization.getString(StringKeyFm.announce_at_the_end_of_track);
            labelStyle = "track-artist-announce-otna";
        }

        if (artistLabel == null)
        {
            artistLabel = new Label();
        }

        Label artistLabelLoc = getJavaFxUtilsIV().overrideStyle(artistLabel, labelStyle);
        artistLabelLoc.setText(text);

        return artistLabelLoc;
    }

    public void repaintMe() throws Throwable
    {
        ThreadType.checkNoVisualThread();

    }

    public void startResize() throws Throwable
    {
        ThreadType.checkNoVisualThread();

    }

    protected void createSettingsForMe()
    {

        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    protected VisualUpdaterProvider getVisualUpdaterProvider()
    {
        return Provider.getAppWrapper().getVisualUpdaterProvider();
    }

    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV()
    {
        return JavaFxUtilsIVWrapper.getInstance();
    }

    protected static ThreadUtils getThreadUtils()
    {
        return ThreadUtils.getInstance();
    }

    protected IAppLogger getAppLogger()
    {
        return Provider.getAppLogger();
    }

    /**
     * Any Throwable from releasing the labels or detaching is logged under TAG with an empty
     * message and not rethrown, so callers can dispose without handling errors. A failure on the
     * first label skips the remaining steps.
     */
    public void disposeMeAsSafe()
    {
        try
        {
            getJavaFxUtilsIV().releaseResourcesForLabel(trackNameLabel);
            getJavaFxUtilsIV().releaseResourcesForLabel(artistLabel);

            getJavaFxUtilsIV().removeMeFromParent(this);
        }
        catch (Throwable ex)
        {
            getAppLogger().logError(TAG, "", ex);
        }
    }
}
