/*
 * Mutable volume settings that Jackson reads and writes through the getters and setters. Every
 * setter clamps its value with toPercent, so stored volumes stay within 0..100, and any volume
 * missing from the JSON keeps DEFAULT_VOLUME.
 */
package com.fm.core;

/**
 * Volume settings in percent (0..100): overall, guest audio orders, announcements and the main
 * schedule music. A Jackson bean (stored as JSON).
 */
public class SoundOptions {

    /**
     * Full volume, the starting value of every setting.
     */
    public static final int DEFAULT_VOLUME = 100;

    /**
     * All four start at 100, so settings missing from stored JSON stay at full volume.
     */
    private int volumeGeneral = DEFAULT_VOLUME;
    private int volumeOrders = DEFAULT_VOLUME;
    private int volumeAnnounces = DEFAULT_VOLUME;
    private int volumeMainSound = DEFAULT_VOLUME;

    public SoundOptions() {
    }

    /**
     * Clamps to 0..100: 150 becomes 100 and -20 becomes 0.
     */
    private static int toPercent(int value) {
        return Math.max(0, Math.min(100, value));
    }

    public int getVolumeGeneral() {
        return volumeGeneral;
    }

    public void setVolumeGeneral(int volumeGeneral) {
        this.volumeGeneral = toPercent(volumeGeneral);
    }

    public int getVolumeOrders() {
        return volumeOrders;
    }

    public void setVolumeOrders(int volumeOrders) {
        this.volumeOrders = toPercent(volumeOrders);
    }

    public int getVolumeAnnounces() {
        return volumeAnnounces;
    }

    public void setVolumeAnnounces(int volumeAnnounces) {
        this.volumeAnnounces = toPercent(volumeAnnounces);
    }

    public int getVolumeMainSound() {
        return volumeMainSound;
    }

    public void setVolumeMainSound(int volumeMainSound) {
        this.volumeMainSound = toPercent(volumeMainSound);
    }
}
