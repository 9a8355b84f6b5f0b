/*
 * Picks a CSS style class for a vertically scrolling pane depending on whether its content is
 * taller than the pane. createInstance is the only way to build one, since the constructor is
 * private, and it starts the pane with the with-scroller class. Either update method then measures
 * the pane through isVertScrollBarVisible and passes the chosen class to overrideStyle. The two
 * update methods differ only in the class used when no vertical bar is needed.
 */
package com.fm.desktop.nonet.clients.controllers.component;

import com.fm.desktop.common.core.StyleController;
import com.fm.desktop.common.core.utils.JavaFxUtilsIVWrapper;
import com.fm.lib.app.Provider;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;

import javafx.geometry.Bounds;
import javafx.scene.control.ScrollPane;

/**
 * Стандартный список с вертикальным скролом и стандартным бэкграундом для него.
 */
public class StandardVertScrollPane extends ScrollPane {
    private static final String TAG = StandardVertScrollPane.class.getName();

    /**
     * The two class names without a scroller are fallbacks, a general one and one for the schedule
     * pane; the update methods switch to SCROLL_PANE_CONT_WITH_SCROLLER_STYLE only when content
     * overflows.
     */
    private static final String SCROLL_PANE_CONT_WO_SCROLLER_STYLE = "scroll-pane-cont-wo-vert-scroll-bar-svertsp";
    private static final String SCROLL_PANE_CONT_WO_SCROLLER_STYLE_FOR_SCHEDULE = "scroll-pane-cont-wo-vert-scroll-bar-for-schedule-svertsp";
    private static final String SCROLL_PANE_CONT_WITH_SCROLLER_STYLE = "scroll-pane-cont-svertsp";

    // ------ Static part
    public static StandardVertScrollPane createInstance() throws Throwable {
        ThreadType.checkNoVisualThread();

        StandardVertScrollPane pane = new StandardVertScrollPane();

        // Clears the pane's own stylesheet list, so styling comes only from the sheet registered
        // with StyleController and the style class added below.
        pane.getStylesheets().clear();

        // Привязываем стили текущей view к её окну.
        StyleController.getInstance().addNewStyleClass("/app/styles/standardVertScrollPane.css");
        pane.getStyleClass().add(SCROLL_PANE_CONT_WITH_SCROLLER_STYLE);

        return pane;
    }

    // ------ Non static part
    private StandardVertScrollPane() {
    }

    /**
     * Returns the same pane it was given, so calls can be chained; a null pane is returned as null
     * and no style is applied.
     */
    public static StandardVertScrollPane updateScrollPaneContStyle(StandardVertScrollPane pane) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (null != pane) {
            String style = SCROLL_PANE_CONT_WO_SCROLLER_STYLE;
            boolean isVertScrollBarVisible = isVertScrollBarVisible(pane);
            if (isVertScrollBarVisible) {
                style = SCROLL_PANE_CONT_WITH_SCROLLER_STYLE;
            }
            final String finalStyle = style;
            getJavaFxUtilsIV().overrideStyle(pane, finalStyle);
        }

        return pane;
    }

    /**
     * Same flow as updateScrollPaneContStyle, except that the schedule-specific class is the
     * fallback when the content fits.
     */
    public static StandardVertScrollPane updateScrollPaneContStyleForLeftOfCenterSchedulePane(StandardVertScrollPane pane) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (null != pane) {
            String style = SCROLL_PANE_CONT_WO_SCROLLER_STYLE_FOR_SCHEDULE;
            boolean isVertScrollBarVisible = isVertScrollBarVisible(pane);
            if (isVertScrollBarVisible) {
                style = SCROLL_PANE_CONT_WITH_SCROLLER_STYLE;
            }
            final String finalStyle = style;
            getJavaFxUtilsIV().overrideStyle(pane, finalStyle);
        }

        return pane;
    }

    /**
     * Определяем наличие вертикального скрола
     *
     * @param scrollPane контрол вертикального скрола
     * @return признак наличия видимого вертикального скрола
     */
    public static boolean isVertScrollBarVisible(ScrollPane scrollPane) throws Throwable {
        ThreadType.checkNoVisualThread();

        boolean isVertScrollBarVisible = false;

        // A null pane or a pane with no content counts as having no vertical bar, so the update
        // methods fall back to their no-scroller style.
        if (null != scrollPane) {
            if(scrollPane.getContent() != null) {
                Bounds scrollPaneBounds = scrollPane.getLayoutBounds();

                // границы содержимого скрола
                Bounds cB = scrollPane.getContent().getLayoutBounds();

                // The comparison is strict: with a pane 300 px high, content 450 px high gives
                // true, while content of exactly 300 px gives false.
                if(scrollPaneBounds.getHeight() < cB.getHeight()) {
                    isVertScrollBarVisible = true;
                }
            }
        }

        return isVertScrollBarVisible;
    }

    // ------ Work with external instances part.
    protected static JavaFxUtilsIVWrapper getJavaFxUtilsIV() {
        return JavaFxUtilsIVWrapper.getInstance();
    }

    protected static ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    protected static IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }
}
