/*
 * Jackson bean read from the server configuration; the JsonProperty annotations map the snake_case
 * JSON keys to the private fields, and the setters allow building it in code.
 */
package com.fm.core;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The installer of a new app version, as the server configuration announces it: the version, the
 * file (relative to the server's files) and its size. A Jackson bean.
 */
public class UpdateAppFileInfo {

    /**
     * The JSON key version_name fills versionName; file_name and size_bytes map the same way.
     */
    @JsonProperty("version_name")
    private String versionName;
    @JsonProperty("file_name")
    private String fileName;
    /**
     * A missing size_bytes leaves 0.
     */
    @JsonProperty("size_bytes")
    private long sizeBytes;

    /**
     * Jackson creates the bean with this constructor before filling the fields.
     */
    public UpdateAppFileInfo() {
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public void setSizeBytes(long sizeBytes) {
        this.sizeBytes = sizeBytes;
    }

    @Override
    public String toString() {
        return "UpdateAppFileInfo{" + versionName + ", " + fileName + ", " + sizeBytes + " bytes}";
    }
}
