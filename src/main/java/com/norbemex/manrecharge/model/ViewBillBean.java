/*
 * Holds a fetched bill as ten string fields with getter and setter pairs. Every field starts as ""
 * and setters take values unchecked, so any amount, date or flag that is never set reads as empty.
 * Nothing here parses or compares values, so a caller deciding whether or how much may be paid
 * reads and converts them itself.
 */
package com.norbemex.manrecharge.model;

/**
 * A bill fetched for a consumer number.
 */
public class ViewBillBean {

    /**
     * The two accept flags are strings, not booleans; if they are read with Boolean.parseBoolean,
     * only "true" in any case gives true, while "1" or "Y" give false.
     */
    private String acceptPartPay = "";
    private String acceptPayment = "";
    private String billAmount = "";
    private String billdate = "";
    private String billnumber = "";
    private String billperiod = "";
    private String customername = "";
    private String dueDate = "";
    private String maxBillAmount = "";
    private String statusMessage = "";

    public String getAcceptPartPay() {
        return acceptPartPay;
    }

    public void setAcceptPartPay(String acceptPartPay) {
        this.acceptPartPay = acceptPartPay;
    }

    public String getAcceptPayment() {
        return acceptPayment;
    }

    public void setAcceptPayment(String acceptPayment) {
        this.acceptPayment = acceptPayment;
    }

    public String getBillAmount() {
        return billAmount;
    }

    public void setBillAmount(String billAmount) {
        this.billAmount = billAmount;
    }

    public String getBilldate() {
        return billdate;
    }

    public void setBilldate(String billdate) {
        this.billdate = billdate;
    }

    public String getBillnumber() {
        return billnumber;
    }

    public void setBillnumber(String billnumber) {
        this.billnumber = billnumber;
    }

    public String getBillperiod() {
        return billperiod;
    }

    public void setBillperiod(String billperiod) {
        this.billperiod = billperiod;
    }

    public String getCustomername() {
        return customername;
    }

    public void setCustomername(String customername) {
        this.customername = customername;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    /**
     * maxBillAmount is kept beside billAmount with no link between them: nothing here keeps one at
     * or above the other.
     */
    public String getMaxBillAmount() {
        return maxBillAmount;
    }

    public void setMaxBillAmount(String maxBillAmount) {
        this.maxBillAmount = maxBillAmount;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }
}
