package com.norbemex.manrecharge.model;

/**
 * A payment mode of a fund request or a balance transfer.
 */
public class PaymentMode {

    private String id = "";
    private String paymentmode = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPaymentmode() {
        return paymentmode;
    }

    public void setPaymentmode(String paymentmode) {
        this.paymentmode = paymentmode;
    }
}
