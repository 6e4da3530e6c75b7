/*
 * Holds one report as the server's strings: type code, stamp, position, street and ward, comment,
 * three image paths and a status code. Setters store values as given, with no parsing or checks,
 * so screens format the stamp and parse coordinates themselves. Serializable lets the whole report
 * travel as an intent extra.
 */
package com.raltefen.fifili.model;

import java.io.Serializable;

/**
 * A report made from this device, as list_requests returns it; passed between screens as the extra "feed".
 */
public class ReportNotification implements Serializable {

    private String id;
    /**
     * Single-letter type code; the tests use F for Fix It, L for Love It and M for a missed
     * collection.
     */
    private String type;
    /**
     * Raw "yyyy-MM-dd HH:mm:ss" text; the report list and details show it as dd/MM/yyyy HH:mm.
     */
    private String stamp;
    /**
     * Text, not a number; in the tests an empty position keeps a report off the map.
     */
    private String lat;
    private String lon;
    private String street;
    private String ward;
    private String comment;
    /**
     * Path under the server's images root, such as reports/<id>_1.jpg; an empty string means the
     * slot has no photo.
     */
    private String image1Path;
    private String image2Path;
    private String image3Path;
    /**
     * Status code; in the report list "1" shows ACTIVE, and "0" shows CLOSED, or LOVED! for a Love
     * It report.
     */
    private String status;

    public ReportNotification() {
    }

    public String getId() {
        return id;
    }

    public void setId(String aId) {
        id = aId;
    }

    public String getType() {
        return type;
    }

    public void setType(String aType) {
        type = aType;
    }

    public String getStamp() {
        return stamp;
    }

    public void setStamp(String aStamp) {
        stamp = aStamp;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String aLat) {
        lat = aLat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String aLon) {
        lon = aLon;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String aStreet) {
        street = aStreet;
    }

    public String getWard() {
        return ward;
    }

    public void setWard(String aWard) {
        ward = aWard;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String aComment) {
        comment = aComment;
    }

    public String getImage1Path() {
        return image1Path;
    }

    public void setImage1Path(String aImage1Path) {
        image1Path = aImage1Path;
    }

    public String getImage2Path() {
        return image2Path;
    }

    public void setImage2Path(String aImage2Path) {
        image2Path = aImage2Path;
    }

    public String getImage3Path() {
        return image3Path;
    }

    public void setImage3Path(String aImage3Path) {
        image3Path = aImage3Path;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String aStatus) {
        status = aStatus;
    }
}
