/*
 * Serializable holder for one location record: id, type, name, first address line, ward, opening
 * hours, telephone and coordinates, plus one text field for each of a set of materials. Every
 * field is a String filled through setters after the no-argument constructor. Nothing here checks
 * or converts the values, so the record carries whatever text it was given. Getters and setters
 * pair one-to-one with fields, though several accessor names differ from the field they touch.
 */
package com.raltefen.fifili.model;

import java.io.Serializable;

/*
 * a location with its address, opening hours and the materials it accepts
 */
public class LocationNotification implements Serializable {

    /**
     * Type is kept as free text; nothing in this class limits it to a fixed set of values.
     */
    private String id;
    private String type;
    private String name;
    private String add1;
    private String ward;
    private String hours;
    private String tel;
    /**
     * Latitude and longitude remain strings, so any caller that needs numbers must parse them and
     * deal with text that is not numeric.
     */
    private String lat;
    private String lon;
    private String doesGlass;
    /**
     * Each does* field holds one material's entry as text; this class attaches no meaning to the
     * values and performs no checks.
     */
    private String doesCans;
    private String doesPlastics;
    private String doesCartons;
    private String doesAerosols;
    private String doesMixedPaper;
    private String doesCardboard;
    private String doesDirectories;
    private String doesTextiles;
    private String doesShoes;
    private String doesBooks;
    private String doesWorms;


    public LocationNotification() {
    }

    public String getId() {
        return id;
    }

    public void setId(String anId) {
        id = anId;
    }

    public String getType() {
        return type;
    }

    public void setType(String aType) {
        type = aType;
    }

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        name = aName;
    }

    public String getAdd1() {
        return add1;
    }

    public void setAdd1(String anAdd1) {
        add1 = anAdd1;
    }

    public String getWard() {
        return ward;
    }

    public void setWard(String aWard) {
        ward = aWard;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String anHours) {
        hours = anHours;
    }

    /**
     * The telephone accessors read and write the field named tel.
     */
    public String getTelephone() {
        return tel;
    }

    public void setTelephone(String aTel) {
        tel = aTel;
    }

    /**
     * The longitude accessors come before the latitude ones here, but each pair touches only its
     * own field.
     */
    public String getLon() {
        return lon;
    }

    public void setLon(String aLon) {
        lon = aLon;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String aLat) {
        lat = aLat;
    }

    /**
     * The material accessors keep a lowercase "does" after get and set, so callers must use these
     * exact names.
     */
    public String getdoesGlass() {
        return doesGlass;
    }

    public void setdoesGlass(String aGlass) {
        doesGlass = aGlass;
    }

    public String getdoesCans() {
        return doesCans;
    }

    public void setdoesCans(String aCans) {
        doesCans = aCans;
    }

    public String getdoesPlastics() {
        return doesPlastics;
    }

    public void setdoesPlastics(String aPlastics) {
        doesPlastics = aPlastics;
    }

    public String getdoesCartons() {
        return doesCartons;
    }

    public void setdoesCartons(String aCartons) {
        doesCartons = aCartons;
    }

    public String getdoesAerosols() {
        return doesAerosols;
    }

    public void setdoesAerosols(String aAerosols) {
        doesAerosols = aAerosols;
    }

    public String getdoesMixedPaper() {
        return doesMixedPaper;
    }

    public void setdoesMixedPaper(String aMixedPaper) {
        doesMixedPaper = aMixedPaper;
    }

    public String getdoesCardboard() {
        return doesCardboard;
    }

    public void setdoesCardboard(String aCardboard) {
        doesCardboard = aCardboard;
    }

    public String getdoesDirectories() {
        return doesDirectories;
    }

    public void setdoesDirectories(String aDirectories) {
        doesDirectories = aDirectories;
    }

    public String getdoesTextiles() {
        return doesTextiles;
    }

    public void setdoesTextiles(String aTextiles) {
        doesTextiles = aTextiles;
    }

    public String getdoesShoes() {
        return doesShoes;
    }

    public void setdoesShoes(String aShoes) {
        doesShoes = aShoes;
    }

    public String getdoesBooks() {
        return doesBooks;
    }

    public void setdoesBooks(String aBooks) {
        doesBooks = aBooks;
    }

    public String getdoesWorms() {
        return doesWorms;
    }

    public void setdoesWorms(String aWorms) {
        doesWorms = aWorms;
    }

}
