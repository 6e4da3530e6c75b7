/*
 * Serializable record of one activity entry on a report. It holds its own id, the id of the report
 * it belongs to, officer, department, comment, timestamp and action, all as strings.
 */
package com.raltefen.fifili.model;

import java.io.Serializable;

public class ReportActivityNotification implements Serializable {

    private String id;
    private String rarpid;
    private String officer;
    private String thisdepartment;
    private String comment;
    private String stamp;
    private String thisaction;

    public ReportActivityNotification() {
    }

    /**
     * getRpId and setRpId read and write the field rarpid.
     */
    public String getRpId() {
        return rarpid;
    }

    public void setRpId(String rpid) {
        this.rarpid = rpid;
    }

    /**
     * The action and department accessors map to the fields thisaction and thisdepartment.
     */
    public String getAction() {
        return thisaction;
    }

    public void setAction(String action) {
        this.thisaction = action;
    }

    public String getDepartment() {
        return thisdepartment;
    }

    public void setDepartment(String department) {
        this.thisdepartment = department;
    }

    public String getOfficer() {
        return officer;
    }

    public void setOfficer(String officer) {
        this.officer = officer;
    }


    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }


    public String getStamp() {
        return stamp;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }



    /**
     * Prints only id and stamp, for example "[ id=7, stamp=S]", and leaves the other fields out.
     */
    @Override
    public String toString() {
        return "[ id=" + this.id + ", stamp=" + this.stamp + "]";
    }
}
