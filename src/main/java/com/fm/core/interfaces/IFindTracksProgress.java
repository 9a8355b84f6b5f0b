/*
 * Single-method callback handed to a track search through SearchTracksEvent, so the search can
 * show or hide a progress indicator.
 */
package com.fm.core.interfaces;

/**
 * Progress callback of a track search: shows the progress indicator while a search runs and hides
 * it when the search is done.
 */
public interface IFindTracksProgress {

    void showOrHideProgressIndicator(boolean showOrHide);
}
