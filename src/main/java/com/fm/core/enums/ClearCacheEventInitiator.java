/*
 * Names each button handler that can start a cache clean, so the clean can report its source; each
 * handler has two constants, one per suffix.
 */
package com.fm.core.enums;

/**
 * The UI action that started a cache clean (Pane_method; suffix 1 = clean unused tracks, 2 = remove tracks from cache).
 */
public enum ClearCacheEventInitiator {
    memoryManagePane_clearAllCacheAfterConfirm1,
    memoryManagePane_clearAllCacheAfterConfirm2,
    onePlaylistInMemManagePane_clearCacheForNoOtherPlaylists1,
    onePlaylistInMemManagePane_clearCacheForNoOtherPlaylists2,
    onePlaylistInMemManagePane_clearCacheForOtherPlaylist1,
    onePlaylistInMemManagePane_clearCacheForOtherPlaylist2
}
