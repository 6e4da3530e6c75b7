/*
 * Serializable holder that pairs an address description with its UPRN value. Both are set through
 * setters after the no-argument constructor.
 */
package com.raltefen.fifili.model;

import java.io.Serializable;

public class AddressItem implements Serializable {

    private String uprn;
    private String description;

    public AddressItem() {
    }

    public String getUPRN() {
        return uprn;
    }

    public void setUPRN(String aUprn) {
        uprn = aUprn;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String aDescription) {
        description = aDescription;
    }

}
