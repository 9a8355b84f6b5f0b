/*
 * Jackson fills the public fields from the response. Both maps start empty, so a response that
 * omits them leaves empty maps. Keys are day indexes as strings.
 */
package com.fm.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Server response to the get-schedule command: the schedule blocks and the view settings by day
 * index ("0".."6", Monday first), as the change-schedule command sent them. A Jackson bean.
 */
public class GetScheduleResponse {

    /**
     * The day-part ranges of one day ("from;to" in seconds since midnight), in the order shown.
     */
    public static class ViewSettingsItem {

        /**
         * Starts empty so a no-argument instance never holds a null list.
         */
        public List<String> ranges = new ArrayList<>();

        public ViewSettingsItem() {
        }

        public ViewSettingsItem(ArrayList<String> ranges) {
            // Copies the argument, so later changes to the caller's list do not reach this item.
            // Null gives an empty list.
            this.ranges = ranges == null ? new ArrayList<>() : new ArrayList<>(ranges);
        }
    }

    public int success;
    public String error_text;
    /**
     * Day index to the blocks of that day.
     */
    public Map<String, List<ScheduleCommand.Block>> schedule = new HashMap<>();
    /**
     * Day index to the day-part ranges of that day.
     */
    public Map<String, ViewSettingsItem> view_settings = new HashMap<>();

    public GetScheduleResponse() {
    }
}
