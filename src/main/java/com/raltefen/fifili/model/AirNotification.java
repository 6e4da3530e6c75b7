/*
 * Serializable holder for one air quality notification: its target date, alert level and version,
 * each set separately after construction.
 */
package com.raltefen.fifili.model;

import java.io.Serializable;

/**
 * Model for an Air Quality Notification
 */

public class AirNotification implements Serializable {

    /**
     * All three values are kept as plain strings, and any parsing into dates or numbers is left to
     * callers.
     */
    private String targetdate;
    private String alertlevel;
    private String version;

    public AirNotification() {
        // Empty constructor
    }

    public String getTargetDate() {
        return targetdate;
    }

    public void setTargetDate(String anTargetdate) {
        targetdate = anTargetdate;
    }

    public String getAlertLevel() {
        return alertlevel;
    }

    public void setAlertLevel(String anAlertLevel) {
        alertlevel = anAlertLevel;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String anVersion) {
        version = anVersion;
    }
}
