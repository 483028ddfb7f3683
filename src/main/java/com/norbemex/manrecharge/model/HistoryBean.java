/*
 * Holds one recharge history row as sixteen string fields with plain getter and setter pairs. Each
 * field starts empty, and no value is parsed or validated here.
 */
package com.norbemex.manrecharge.model;

/**
 * One row of the recharge history.
 */
public class HistoryBean {

    /**
     * Amounts stay text, so code that computes with amt, balance, comm or deduction must parse
     * them and handle the empty default itself.
     */
    private String amt = "";
    private String balance = "";
    private String comm = "";
    private String deduction = "";
    /**
     * enablecomplaint, isrefundprocessed and isrefundrequest are flags held as strings; this class
     * compares nothing, so their accepted values depend on the code that fills and reads them.
     */
    private String enablecomplaint = "";
    private String isrefundprocessed = "";
    private String isrefundrequest = "";
    private String mn = "";
    private String opname = "";
    private String optranid = "";
    private String providertype = "";
    private String serviceproviderid = "";
    private String status = "";
    private String summary = "";
    private String timestamp = "";
    private String tranid = "";

    /**
     * Setters store whatever they receive, null included, so the empty default holds only until a
     * setter is called.
     */
    public String getAmt() {
        return amt;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getComm() {
        return comm;
    }

    public void setComm(String comm) {
        this.comm = comm;
    }

    public String getDeduction() {
        return deduction;
    }

    public void setDeduction(String deduction) {
        this.deduction = deduction;
    }

    public String getEnablecomplaint() {
        return enablecomplaint;
    }

    public void setEnablecomplaint(String enablecomplaint) {
        this.enablecomplaint = enablecomplaint;
    }

    public String getIsrefundprocessed() {
        return isrefundprocessed;
    }

    public void setIsrefundprocessed(String isrefundprocessed) {
        this.isrefundprocessed = isrefundprocessed;
    }

    public String getIsrefundrequest() {
        return isrefundrequest;
    }

    public void setIsrefundrequest(String isrefundrequest) {
        this.isrefundrequest = isrefundrequest;
    }

    public String getMn() {
        return mn;
    }

    public void setMn(String mn) {
        this.mn = mn;
    }

    public String getOpname() {
        return opname;
    }

    public void setOpname(String opname) {
        this.opname = opname;
    }

    public String getOptranid() {
        return optranid;
    }

    public void setOptranid(String optranid) {
        this.optranid = optranid;
    }

    public String getProvidertype() {
        return providertype;
    }

    public void setProvidertype(String providertype) {
        this.providertype = providertype;
    }

    public String getServiceproviderid() {
        return serviceproviderid;
    }

    public void setServiceproviderid(String serviceproviderid) {
        this.serviceproviderid = serviceproviderid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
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
}
