/*
 * Holds one transaction row as ten text fields, each behind a plain getter and setter with no
 * checks or conversion. Every field starts as "", so a getter returns "" rather than null until a
 * setter stores something else, and a setter given null stores null. TransactionBean inherits all
 * of these fields unchanged.
 */
package com.norbemex.manrecharge.model;

/**
 * One of the last ten transactions shown on the home screen.
 */
public class LastTenBean {

    /**
     * The amount is text, so sorting or summing it needs parsing first: compared as strings, "100"
     * sorts before "20" because '1' is less than '2'.
     */
    private String amt = "";
    private String mn = "";
    private String providername = "";
    private String status = "";
    private String timestamp = "";
    /**
     * The two refund values are also plain strings, so code testing them compares text, and a
     * value that was never set reads as "".
     */
    private String isrefundprocessed = "";
    private String isrefundrequest = "";
    private String optranid = "";
    private String reqid = "";
    private String tranid = "";

    public String getAmt() {
        return amt;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public String getMn() {
        return mn;
    }

    public void setMn(String mn) {
        this.mn = mn;
    }

    public String getProvidername() {
        return providername;
    }

    public void setProvidername(String providername) {
        this.providername = providername;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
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

    public String getOptranid() {
        return optranid;
    }

    public void setOptranid(String optranid) {
        this.optranid = optranid;
    }

    public String getReqid() {
        return reqid;
    }

    public void setReqid(String reqid) {
        this.reqid = reqid;
    }

    public String getTranid() {
        return tranid;
    }

    public void setTranid(String tranid) {
        this.tranid = tranid;
    }
}
