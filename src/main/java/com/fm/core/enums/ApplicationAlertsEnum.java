/*
 * Gives each application alert a fixed numeric id through getId, kept apart from the constant's
 * name and position.
 */
package com.fm.core.enums;

/**
 * Identity of an application alert. The id is stable; the alert with id 1000 (the update alert,
 * which carries an "update player" button) always takes the maximum height in the alerts list.
 */
public enum ApplicationAlertsEnum {
    UPDATE_VERSION_ALERT(1000);

    private final int id;

    ApplicationAlertsEnum(int id) {
        this.id = id;
    }

    /**
     * Returns the number given in the constructor, 1000 for UPDATE_VERSION_ALERT.
     */
    public int getId() {
        return id;
    }
}
