/*
 * Holds one wallet statement row as nine string fields with getter and setter pairs. Every field
 * starts empty, so an unset value reads as an empty string rather than null.
 */
package com.norbemex.manrecharge.model;

/**
 * One fund-received row: a credit or debit to the wallet and who made it.
 */
public class FundReceivedBean {

    /**
     * The balance is stored as received text; nothing here relates it to the credit or debit
     * fields.
     */
    private String balance = "";
    /**
     * Credit and debit are separate text fields reached through getCREDIT/setCREDIT and
     * getDEBIT/setDEBIT; no arithmetic or number format is applied.
     */
    private String cREDIT = "";
    private String dEBIT = "";
    private String paymentMode = "";
    private String paymentby = "";
    private String paymentinfo = "";
    private String timestamp = "";
    private String tranid = "";
    private String userId = "";

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCREDIT() {
        return cREDIT;
    }

    public void setCREDIT(String cREDIT) {
        this.cREDIT = cREDIT;
    }

    public String getDEBIT() {
        return dEBIT;
    }

    public void setDEBIT(String dEBIT) {
        this.dEBIT = dEBIT;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getPaymentby() {
        return paymentby;
    }

    public void setPaymentby(String paymentby) {
        this.paymentby = paymentby;
    }

    public String getPaymentinfo() {
        return paymentinfo;
    }

    public void setPaymentinfo(String paymentinfo) {
        this.paymentinfo = paymentinfo;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTranid() {
        return tranid;
    }

    public void setTranid(String tranid) {
        this.tranid = tranid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
