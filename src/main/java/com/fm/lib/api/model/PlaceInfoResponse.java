/*
 * Its fields use the server's JSON names, so the mapper fills them directly.
 */
package com.fm.lib.api.model;

/**
 * The place (point) the licence belongs to: its address, its name and its id.
 */
public class PlaceInfoResponse
{
    public String address;
    public String point_name;
    public String place_id;
}
