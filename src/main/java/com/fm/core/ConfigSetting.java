/*
 * Holds the server's configuration, mapped from JSON through the JsonProperty names, and decides
 * whether an app update can be offered. isNewAppVersionAvailableToInstall needs an installer file
 * name. It takes the announced version from app_version, or from the file info when that is blank,
 * and compares it with this build's version through compareVersions. compareVersions splits on
 * dots and reads each part's digits as a number. The Integer flags stay null when the JSON lacks
 * them.
 */
package com.fm.core;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fm.libcore4all.core.interfaces.IAppLogger;

/**
 * Snapshot of the server configuration of this player: the newest app version with its installer,
 * the crossfade flag and the services switched on (announcements, video). Flags are 0/1. A Jackson
 * bean.
 */
public class ConfigSetting {
    private static final String TAG = ConfigSetting.class.getName();

    @JsonProperty("app_version")
    private String appVersion;
    @JsonProperty("update_app_file_info")
    private UpdateAppFileInfo updateAppFileInfo;
    @JsonProperty("fade_enabled")
    private Integer fadeEnabled;
    @JsonProperty("announce_enabled")
    private Integer announceEnabled;
    @JsonProperty("video_enabled")
    private Integer videoEnabled;

    public ConfigSetting() {
    }

    //=================================================================================================================

    /**
     * True when the configuration announces an app version newer than this build's and an installer
     * file for it. False for a null configuration; errors are logged and give false.
     */
    public static boolean isNewAppVersionAvailableToInstall(IAppLogger logger, ConfigSetting configSetting) {
        try {
            if (configSetting == null) {
                return false;
            }
            UpdateAppFileInfo fileInfo = configSetting.getUpdateAppFileInfo();
            // Without an installer file name there is nothing to install, so the answer is false
            // even when the version is newer.
            if (fileInfo == null || fileInfo.getFileName() == null || fileInfo.getFileName().trim().isEmpty()) {
                return false;
            }
            String newVersion = configSetting.getAppVersion();
            if (newVersion == null || newVersion.trim().isEmpty()) {
                // For example, app_version "" with a file info version "2.1" compares "2.1".
                newVersion = fileInfo.getVersionName();
            }
            if (newVersion == null || newVersion.trim().isEmpty()) {
                return false;
            }
            // Only strictly newer counts, so an equal version gives false. If the build's version
            // is missing, it reads as "" and every part compares as 0, so any nonzero version
            // counts as newer.
            return compareVersions(newVersion, BuildConfigHelper.getInstance().getVersionName()) > 0;
        } catch (Throwable ex) {
            if (logger != null) {
                logger.logError(TAG, "", ex);
            }
            return false;
        }
    }

    /**
     * Compares dotted versions ("1.2.10" > "1.2.9") part by part; a missing part counts as 0 and
     * non-digits in a part are ignored.
     */
    static int compareVersions(String a, String b) {
        // The dot is escaped because split takes a regex. "1.2.10" against "1.2.9" gives parts
        // [1,2,10] and [1,2,9], and 10 > 9 returns 1. An empty string splits to [""], which reads
        // as 0.
        String[] pa = (a == null ? "" : a.trim()).split("\\.");
        String[] pb = (b == null ? "" : b.trim()).split("\\.");
        int n = Math.max(pa.length, pb.length);
        // The shorter side is padded with 0, so "1.2" and "1.2.0" compare equal.
        for (int i = 0; i < n; i++) {
            long va = i < pa.length ? versionPart(pa[i]) : 0;
            long vb = i < pb.length ? versionPart(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static long versionPart(String part) {
        // All non-digits are removed and the rest is joined. For example, "3rc1" becomes 31 and
        // "beta" becomes 0.
        String digits = part.replaceAll("\\D", "");
        if (digits.isEmpty()) {
            return 0;
        }
        // A long holds any 18-digit number, so parseLong cannot overflow. Longer parts are
        // compared by their first 18 digits only.
        if (digits.length() > 18) {
            digits = digits.substring(0, 18);
        }
        return Long.parseLong(digits);
    }

    //=================================================================================================================

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public UpdateAppFileInfo getUpdateAppFileInfo() {
        return updateAppFileInfo;
    }

    public void setUpdateAppFileInfo(UpdateAppFileInfo updateAppFileInfo) {
        this.updateAppFileInfo = updateAppFileInfo;
    }

    /**
     * Crossfade flag, 0/1; null when unknown.
     */
    public Integer getFadeEnabled() {
        return fadeEnabled;
    }

    public void setFadeEnabled(Integer fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
    }

    /**
     * Announcements service flag, 0/1; null when unknown.
     */
    public Integer getAnnounceEnabled() {
        return announceEnabled;
    }

    public void setAnnounceEnabled(Integer announceEnabled) {
        this.announceEnabled = announceEnabled;
    }

    /**
     * Video service flag, 0/1; null when unknown.
     */
    public Integer getVideoEnabled() {
        return videoEnabled;
    }

    public void setVideoEnabled(Integer videoEnabled) {
        this.videoEnabled = videoEnabled;
    }
}
