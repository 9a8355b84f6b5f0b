/*
 * Builds a search bar: a 24×24 search icon, a 34px spacer, a text field that takes the spare
 * width, and a hidden 24×24 progress indicator, all in an HBox that fills this pane. Each change
 * to the field's text is posted as a SearchTracksEvent to one SearchTracksThread. That thread is
 * static, so it is shared by every SearchPane and started when the first instance is initialized.
 * Each event carries this pane's IFindTracksProgress callback, through which the search side asks
 * the pane to show or hide the progress indicator. The indicator's visibility is then changed on
 * the JavaFX thread.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.core.SearchTracksEvent;
import com.fm.core.enums.StringKeyFm;
import com.fm.core.interfaces.IFindTracksProgress;
import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.Locale.Localization;
import com.fm.lib.app.Provider;
import com.fm.lib.service.VisualUpdaterProvider;
import com.fm.lib.service.tasks.SearchTracksThread;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;

public class SearchPane extends AnchorPane
{
    private static final String TAG = SearchPane.class.getName();

    private static final double VBOX_MAIN_ANCHOR = 0;

    private static final double EMPTY_PANE_BETWEEN_SEARCH_ICON_AND_SEARH_FIELD_WIDTH = 34;

    private static final double SEARCH_TEXT_FIELD_WIDTH = 50000;

    private static final PointFM SEARCH_ICON_PANE_SIZE = new PointFM(24.0d, 24.0d);

    private static final PointFM PROGRESS_INDICATOR_SIZE = new PointFM(24.0d, 24.0d);



    /* Common Methods Region */

    public static SearchPane createInstance() throws Throwable
    {
        ThreadType.checkNoVisualThread();

        SearchPane licenseKeyPane = new SearchPane();
        // Clears the node's own stylesheets so that only searchPane.css, registered through
        // StyleController, styles the root class added below.
        licenseKeyPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/searchPane.css");
        licenseKeyPane.getStyleClass().add("root-pane-search-pane");

        return licenseKeyPane;
    }

    private SearchPane() throws Throwable
    {
        init();
    }

    protected void init() throws Throwable
    {
        ThreadType.checkNoVisualThread();

        // Created before the text field, so every SearchTracksEvent built by the field's listener
        // carries a non-null progress callback.
        iFindTracksProgress = createIFindTracksProgress();

        createSettingsForMe();

        hBoxMain = createHBoxMainFtChilds();
        getChildren().add(hBoxMain);
        getJavaFxUtilsIV().setAnchors(this, hBoxMain, VBOX_MAIN_ANCHOR, VBOX_MAIN_ANCHOR, VBOX_MAIN_ANCHOR, VBOX_MAIN_ANCHOR);

        // Checked against the static field, so only the first SearchPane initialized creates and
        // starts the thread. Later instances post to that same thread.
        if (searchTracksThread == null)
        {
            // Started only once.
            searchTracksThread = SearchTracksThread.createInstance(getAppLogger());
            searchTracksThread.startThread();
        }
    }

    protected IFindTracksProgress createIFindTracksProgress()
    {
        IFindTracksProgress iFindTracksProgress = new IFindTracksProgress()
        {
            @Override
            public void showOrHideProgressIndicator(boolean showOrHide)
            {
                SearchPane.this.showOrHideProgressIndicator(showOrHide);
            }
        };

        return iFindTracksProgress;
    }

    /* Common Methods Region End */




    private HBox hBoxMain;

    private Pane searchPane;

    private TextField searchTextField;

    private ProgressIndicator progressIndicator;

    private IFindTracksProgress iFindTracksProgress;

    /**
     * Static, so it lives beyond any single pane and is shared by every instance's text listener.
     */
    private static SearchTracksThread searchTracksThread = null;


    protected HBox createHBoxMainFtChilds() throws Throwable
    {
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-main-search-pane");

        searchPane = getJavaFxUtilsIV().overrideStyle(new Pane(), "search-icon-search-pane");
        getJavaFxUtilsIV().applySizeForMinPrefMax(searchPane, SEARCH_ICON_PANE_SIZE);
        hBox.getChildren().add(searchPane);

        // A 34×1 fixed-size pane; height 1 only keeps it from adding to the row's height.
        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_BETWEEN_SEARCH_ICON_AND_SEARH_FIELD_WIDTH, 1));

        searchTextField = createSearchTextField();
        hBox.getChildren().add(searchTextField);
        // ALWAYS lets the field take all spare row width. Together with the large preferred width,
        // it fills whatever space the icon, spacer and indicator leave.
        HBox.setHgrow(searchTextField, Priority.ALWAYS);

        progressIndicator = createProgressIndicator();
        hBox.getChildren().add(progressIndicator);

        return hBox;
    }

    protected ProgressIndicator createProgressIndicator() throws Throwable
    {
        ProgressIndicator progressIndicatorLoc = new ProgressIndicator();
        progressIndicatorLoc.getStyleClass().add("progress-indicator-search-pane");
        getJavaFxUtilsIV().applySizeForMinPrefMax(progressIndicatorLoc, PROGRESS_INDICATOR_SIZE);
        // Starts hidden. Because an invisible node still takes part in layout, its 24px slot stays
        // reserved and the field does not jump when it appears.
        progressIndicatorLoc.setVisible(false);
        return progressIndicatorLoc;
    }

    protected TextField createSearchTextField() throws Throwable
    {
        ThreadType.checkNoVisualThread();

        TextField searchTextFieldLoc = getJavaFxUtilsIV().overrideStyle(new TextField(""),"search-text-field-search-pane");

        searchTextFieldLoc.setPromptText(Localization.getString(StringKeyFm.search_track_prompt));

        searchTextFieldLoc.setPrefWidth(SEARCH_TEXT_FIELD_WIDTH);

        // Fires on every text change, typed or set from code, including changes to an empty
        // string. Each change becomes its own event on the search thread with the full new text.
        searchTextFieldLoc.textProperty().addListener(new ChangeListener<String>()
        {
            @Override
            public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue)
            {
                if (searchTracksThread != null)
                {
                    SearchTracksEvent searchTracksEvent = new SearchTracksEvent(newValue, iFindTracksProgress);
                    searchTracksThread.addEvent(searchTracksEvent);
                }
            }
        });

        return searchTextFieldLoc;
    }

    protected void showOrHideProgressIndicator(boolean showOrHide)
    {
        if (progressIndicator != null)
        {
            // Compares against the current state first, so repeated calls with the same value do
            // not post work to the JavaFX thread. For example, two show requests in a row post
            // only once.
            if (progressIndicator.isVisible() != showOrHide)
            {
                // The change is applied on the JavaFX thread, and this call waits until it has run
                // before returning to the search side.
                getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> progressIndicator.setVisible(showOrHide));
            }
        }
    }

    protected Pane createEmptyPane(double width, double height) throws Throwable
    {
        Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-search-pane");
        getJavaFxUtilsIV().applySizeForMinPrefMax(pane, width, height);

        return pane;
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
}
