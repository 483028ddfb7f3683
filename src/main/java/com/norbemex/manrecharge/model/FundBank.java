/*
 * Carries one bank record as five string fields, each starting empty and reached through a plain
 * getter and setter.
 */
package com.norbemex.manrecharge.model;

/**
 * A bank a fund request can name as the one the money was deposited in.
 */
public class FundBank {

    private String id = "";
    private String bankname = "";
    /**
     * allowpaymentrequest, ismain and isdmr are kept as strings; this class gives them no boolean
     * meaning and checks none of their values.
     */
    private String allowpaymentrequest = "";
    private String ismain = "";
    private String isdmr = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getAllowpaymentrequest() {
        return allowpaymentrequest;
    }

    public void setAllowpaymentrequest(String allowpaymentrequest) {
        this.allowpaymentrequest = allowpaymentrequest;
    }

    public String getIsmain() {
        return ismain;
    }

    public void setIsmain(String ismain) {
        this.ismain = ismain;
    }

    public String getIsdmr() {
        return isdmr;
    }

    public void setIsdmr(String isdmr) {
        this.isdmr = isdmr;
    }
}
