package com.norbemex.manrecharge.model;

/**
 * A payment mode of a fund request or a balance transfer.
 */
public class PaymentMode {

    private String id = "";
    private String name = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
