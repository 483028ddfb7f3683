/*
 * Holds one wallet day report as twelve string values with getter and setter pairs, and
 * ReportDmrBean reuses all of them by extending this class without adding anything. Fields start
 * as "" and setters store values unchecked, so a figure that is never set reads as empty, not
 * null. The class does no arithmetic: any link between the opening, movement and closing amounts
 * is whatever was stored, never computed or checked here.
 */
package com.norbemex.manrecharge.model;

/**
 * The main wallet day report.
 */
public class ReportMainBean {

    /**
     * To total these figures each must be parsed first, and new BigDecimal("") throws
     * NumberFormatException, so a caller treats the empty default as absent or zero before adding.
     */
    private String addbalance = "";
    private String addoldrefund = "";
    private String baltransfer = "";
    private String closingbalance = "";
    private String commission = "";
    /**
     * diff is stored as given; nothing here derives it from expectedclosing and closingbalance, so
     * it can disagree with the difference between them.
     */
    private String diff = "";
    private String expectedclosing = "";
    private String openingbal = "";
    private String rolename = "";
    private String surcharge = "";
    private String totalrecharge = "";
    private String user = "";

    public String getAddbalance() {
        return addbalance;
    }

    public void setAddbalance(String addbalance) {
        this.addbalance = addbalance;
    }

    public String getAddoldrefund() {
        return addoldrefund;
    }

    public void setAddoldrefund(String addoldrefund) {
        this.addoldrefund = addoldrefund;
    }

    public String getBaltransfer() {
        return baltransfer;
    }

    public void setBaltransfer(String baltransfer) {
        this.baltransfer = baltransfer;
    }

    public String getClosingbalance() {
        return closingbalance;
    }

    public void setClosingbalance(String closingbalance) {
        this.closingbalance = closingbalance;
    }

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public String getDiff() {
        return diff;
    }

    public void setDiff(String diff) {
        this.diff = diff;
    }

    public String getExpectedclosing() {
        return expectedclosing;
    }

    public void setExpectedclosing(String expectedclosing) {
        this.expectedclosing = expectedclosing;
    }

    public String getOpeningbal() {
        return openingbal;
    }

    public void setOpeningbal(String openingbal) {
        this.openingbal = openingbal;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getSurcharge() {
        return surcharge;
    }

    public void setSurcharge(String surcharge) {
        this.surcharge = surcharge;
    }

    public String getTotalrecharge() {
        return totalrecharge;
    }

    public void setTotalrecharge(String totalrecharge) {
        this.totalrecharge = totalrecharge;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
