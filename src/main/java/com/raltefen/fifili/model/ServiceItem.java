package com.raltefen.fifili.model;

import java.io.Serializable;

/**
 * One waste collection service of an address, with its last and next collection dates as the API words them.
 */
public class ServiceItem implements Serializable {

    private String service;
    private String last;
    private String next;

    public ServiceItem() {
    }

    public String getService() {
        return service;
    }

    public void setService(String aService) {
        service = aService;
    }

    public String getLast() {
        return last;
    }

    public void setLast(String aLast) {
        last = aLast;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String aNext) {
        next = aNext;
    }
}
