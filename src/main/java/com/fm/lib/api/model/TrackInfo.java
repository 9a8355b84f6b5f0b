/*
 * Filled by Jackson from the server's JSON by field name; file is passed as is to
 * downloadFileCommand as the relative path.
 */
package com.fm.lib.api.model;

/**
 * One track of a playlist as the server lists it. {@code file} is the file's name below the server's
 * /files/ path (see FmApiClient.downloadFileCommand); the duration is in whole seconds.
 */
public class TrackInfo
{
    public String id;
    public String name;
    public String artist;
    public long duration_sec;
    public String file;
}
