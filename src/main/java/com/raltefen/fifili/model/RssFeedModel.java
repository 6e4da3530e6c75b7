/*
 * Plain holder for one feed entry: title, link, description and thumbnail. All four are set by the
 * constructor and exposed as public, mutable fields.
 */
package com.raltefen.fifili.model;

public class RssFeedModel {
    public String title;
    public String link;
    public String description;
    public String thumb;

    // constructor
    public RssFeedModel(String title, String link, String description, String thumb) {
        this.title = title;
        this.link = link;
        this.description = description;
        this.thumb = thumb;
    }
}
