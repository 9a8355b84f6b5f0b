/*
 * Names each caller that can ask for a repaint of a list, in Class_method form, so a repaint
 * request carries its source.
 */
package com.fm.core.enums;

/**
 * The method that asked for a repaint of a "my broadcast" list (Class_method).
 */
public enum MyTranslRepainterEventSource {
    DefaultStatePane2024_showTracksListPaneTabCore,
    MyTranslHistEtcTabPane_showTracksHistoryTabPaneCore,
    MyTranslTabPane_showAnnouncesTabCore,
    MyTranslTabPane_showPlaylistsTabCore,
    MyTranslTabPane_showTracksListPaneTabCore,
    RightOfCenterPane2024_showTranslationPaneFtReLoadData,
    /**
     * The track playing, the main queue or the history changed (the player went on, or an entry
     * was moved or deleted).
     */
    QueuesContainer_queuesChanged
}
