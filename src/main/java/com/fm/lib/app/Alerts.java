/*
 * One lock guards the alert list and the two version fields; getAlerts hands out copies, so
 * callers never touch the stored alerts. updateByConfigSetting keeps the single update alert in
 * step with each configuration: currentUpdateVersion records the version on offer, and
 * closedUpdateVersion suppresses a version the user has dismissed. clearAlert links the two by
 * copying the current version into the closed one when the update alert is removed.
 */
package com.fm.lib.app;

import com.fm.core.Alert;
import com.fm.core.ConfigSetting;
import com.fm.core.UpdateAppFileInfo;
import com.fm.core.enums.ApplicationAlertsEnum;
import com.fm.core.enums.ApplicationAlertsType;

import java.util.ArrayList;
import java.util.List;

/**
 * The application alerts shown in the alerts list, at most one of each kind. An alert is raised
 * where the program meets its condition and goes when the condition is gone or the user closes
 * it; a closed alert comes back only for a new occasion (e.g. a newer version). Thread-safe.
 */
public class Alerts {

    private static final String UPDATE_VERSION_ALERT_TEXT = "Доступна новая версия плеера";

    private final Object lock = new Object();

    private final List<Alert> alerts = new ArrayList<>();

    /**
     * The version whose update alert the user closed; it is not raised again for that version.
     */
    private String closedUpdateVersion = null;

    /**
     * The version the update alert offers now; null while none is offered.
     */
    private String currentUpdateVersion = null;

    public Alerts() {
    }

    /**
     * A copy of the current alerts.
     */
    public List<Alert> getAlerts() {
        synchronized (lock) {
            List<Alert> result = new ArrayList<>();
            for (Alert alert : alerts) {
                // Every alert is copied, so changes the caller makes to the result never reach the
                // list.
                result.add(new Alert(alert.applicationAlertsEnum, alert.subtype, alert.text));
            }
            return result;
        }
    }

    /**
     * Removes the alert of that kind (the user closed it).
     */
    public void clearAlert(ApplicationAlertsEnum alertId) {
        synchronized (lock) {
            Alert removed = findLocked(alertId);
            if (removed != null) {
                alerts.remove(removed);
                if (alertId == ApplicationAlertsEnum.UPDATE_VERSION_ALERT) {
                    // Records which version was dismissed: closing the alert for "4.2" stores
                    // "4.2", so a later configuration still offering 4.2 stays silent while 4.3
                    // raises the alert again.
                    closedUpdateVersion = currentUpdateVersion;
                }
            }
        }
    }

    /**
     * Raises the update alert when the configuration offers a newer version that can be installed,
     * and removes it when it doesn't.
     */
    public void updateByConfigSetting(ConfigSetting configSetting) {
        // The check is evaluated before the lock is taken, so it never runs while the lock is
        // held.
        boolean newVersionAvailable = ConfigSetting.isNewAppVersionAvailableToInstall(Provider.getAppLogger(), configSetting);
        synchronized (lock) {
            Alert existing = findLocked(ApplicationAlertsEnum.UPDATE_VERSION_ALERT);
            if (!newVersionAvailable) {
                // Cleared so that closing an alert later can't record a version that is no longer
                // offered.
                currentUpdateVersion = null;
                if (existing != null) {
                    alerts.remove(existing);
                }
                return;
            }

            String version = getOfferedVersion(configSetting);
            currentUpdateVersion = version;
            // A null version never matches, so an update alert without a version comes back after
            // being closed.
            if (version != null && version.equals(closedUpdateVersion)) {
                return;
            }
            String text = version == null ? UPDATE_VERSION_ALERT_TEXT : UPDATE_VERSION_ALERT_TEXT + " " + version;
            // The same text already shown means nothing changes, which keeps the alert where it is
            // in the list.
            if (existing != null && text.equals(existing.text)) {
                return;
            }
            if (existing != null) {
                alerts.remove(existing);
            }
            // The replaced alert is removed first, so the list keeps at most one update alert, now
            // at its end.
            alerts.add(new Alert(ApplicationAlertsEnum.UPDATE_VERSION_ALERT, ApplicationAlertsType.TYPE_INFO, text));
        }
    }

    private static String getOfferedVersion(ConfigSetting configSetting) {
        // The app version wins; when it is blank, the update file's versionName is used. Blanks
        // end as null and anything else is trimmed.
        String version = configSetting.getAppVersion();
        if (version == null || version.trim().isEmpty()) {
            UpdateAppFileInfo fileInfo = configSetting.getUpdateAppFileInfo();
            version = fileInfo == null ? null : fileInfo.getVersionName();
        }
        return version == null || version.trim().isEmpty() ? null : version.trim();
    }

    /**
     * The caller must hold lock; this returns the first alert of that kind, or null.
     */
    private Alert findLocked(ApplicationAlertsEnum alertId) {
        for (Alert alert : alerts) {
            if (alert.applicationAlertsEnum == alertId) {
                return alert;
            }
        }
        return null;
    }
}
