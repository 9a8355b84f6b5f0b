/*
 * Its field names match the server's JSON, so the mapper fills it directly; track nests a
 * TrackInfo.
 */
package com.fm.lib.api.model;

/**
 * A guest's order as the server hands it out (each order once): its id, whether it is a VIP order
 * (vip 1) and the ordered track with its file.
 */
public class OrderInfo
{
    public String id;
    public int vip;
    public TrackInfo track;
}
