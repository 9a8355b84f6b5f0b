/*
 * Groups the types used to build the change-schedule command; for now it holds only Block, one
 * entry of a day's block list, which Jackson writes through its public fields.
 */
package com.fm.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Parts of the change-schedule command. The schedule is sent as JSON
 * {"0": [block, ...], ..., "6": [...]} (day index to its blocks).
 */
public class ScheduleCommand {

    /**
     * One block of a day: the playlist ids played in the time range "from;to" (seconds since
     * midnight), shuffled (1) or not (0), and the block type ("playlist"). A Jackson bean.
     */
    public static class Block {

        /**
         * Starts empty, so a block built by Jackson without ids still has a list.
         */
        public List<Integer> ids = new ArrayList<>();
        /**
         * Example: a block from 08:00 to 12:00 has range "28800;43200".
         */
        public String range;
        public int shuffled;
        public String type;

        public Block() {
        }

        public Block(List<Integer> ids, String range, int shuffled, String type) {
            // Copied so later changes to the caller's list do not change the block; null becomes
            // an empty list.
            this.ids = ids == null ? new ArrayList<>() : new ArrayList<>(ids);
            this.range = range;
            this.shuffled = shuffled;
            this.type = type;
        }

        @Override
        public String toString() {
            return "Block{" + type + " " + ids + ", " + range + ", shuffled " + shuffled + "}";
        }
    }

    /**
     * Private and unused, so no ScheduleCommand object can be created outside the class.
     */
    private ScheduleCommand() {
    }
}
