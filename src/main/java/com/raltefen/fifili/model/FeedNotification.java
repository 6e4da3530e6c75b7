/*
 * Holds one notice as plain strings: its id, title and type, its issue stamp and from/to period, a
 * file path, its content and a position. Setters store values as given, with no parsing or checks,
 * so callers convert dates and coordinates themselves. Serializable lets a whole notice travel
 * between screens as an intent extra.
 */
package com.raltefen.fifili.model;

import java.io.Serializable;

/**
 * A notice (general or road closure) as the notices lists and FeedDetail_Activity show it; stamps are the server's "yyyy-MM-dd HH:mm:ss" strings.
 */
public class FeedNotification implements Serializable {

    private String id;
    private String title;
    private String type;
    /**
     * Kept as the server's stamp text; nothing here parses it.
     */
    private String issuedDate;
    private String fromDate;
    /**
     * Together with fromDate, bounds the period the notice covers, still as raw stamp text.
     */
    private String toDate;
    private String filePath;
    private String content;
    /**
     * Latitude and longitude stay text; turning them into numbers is left to the screens that
     * place the notice on a map.
     */
    private String lat;
    private String lon;

    public FeedNotification() {
    }

    public String getId() {
        return id;
    }

    public void setId(String aId) {
        id = aId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String aTitle) {
        title = aTitle;
    }

    public String getType() {
        return type;
    }

    public void setType(String aType) {
        type = aType;
    }

    public String getIssuedDate() {
        return issuedDate;
    }

    public void setIssuedDate(String aIssuedDate) {
        issuedDate = aIssuedDate;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String aFromDate) {
        fromDate = aFromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String aToDate) {
        toDate = aToDate;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String aFilePath) {
        filePath = aFilePath;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String aContent) {
        content = aContent;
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
}
