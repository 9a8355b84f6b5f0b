/*
 * Holds an order id and a VIP flag. isVip reads the same public field that callers can also set
 * directly.
 */
package com.fm.core;

/**
 * A guest's audio order attached to a player track.
 */
public class AudioOrder {

    public String id;
    public boolean vip;

    public AudioOrder(String id, boolean vip) {
        this.id = id;
        this.vip = vip;
    }

    public boolean isVip() {
        return vip;
    }
}
