/*
 * Serializable description of one report category: its id and name, the parent category's id and
 * name, an SLA name and text, and an alternative URL. Every value is a string set through a setter
 * after the no-argument constructor.
 */
package com.raltefen.fifili.model;

import java.io.Serializable;

public class ReportTypeItem implements Serializable {

    // main param
    private String id;
    private String name;
    /**
     * Parent id and name are held as plain strings with no reference to another ReportTypeItem, so
     * grouping by parent means matching these strings.
     */
    private String parent_name;
    private String parent_id;

    // SLA details and alternative URL
    private String cat_sla_name;
    private String cat_sla_text;
    private String cat_alt_url;

    public ReportTypeItem() {
    }

    public String getId() {
        return id;
    }

    public void setId(String anID) {
        id = anID;
    }

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        name = aName;
    }

    public String getParentName() {
        return parent_name;
    }

    public void setParentName(String aParentName) {
        parent_name = aParentName;
    }

    /**
     * Accessor names use ParentID while the field is parent_id; the SLA and URL accessors follow
     * the same camel-case pattern over snake-case fields.
     */
    public String getParentID() {
        return parent_id;
    }

    public void setParentID(String aParentID) {
        parent_id = aParentID;
    }

    public String getCatSLAName() {
        return cat_sla_name;
    }

    public void setCatSLAName(String aCatSLAName) {
        cat_sla_name = aCatSLAName;
    }

    public String getCatSLAText() {
        return cat_sla_text;
    }

    public void setCatSLAText(String aCatSLAText) {
        cat_sla_text = aCatSLAText;
    }

    public String getCatAltURL() {
        return cat_alt_url;
    }

    public void setCatAltURL(String aCatAltURL) {
        cat_alt_url = aCatAltURL;
    }
}
