/*
 * Holds a reply as eight string fields behind plain getters and setters. Each field starts as "",
 * so a field that is never set reads as empty rather than null. Setters store whatever they are
 * given, including null.
 */
package com.norbemex.manrecharge.model;

/**
 * The reply to a recharge or transfer request.
 */
public class RechargeBean {

    /**
     * The balance stays text, and Double.parseDouble("") throws NumberFormatException, so a caller
     * reading a figure from the default has to test for "" before parsing.
     */
    private String balance = "";
    private String field1 = "";
    private String id = "";
    private String remark = "";
    private String status = "";
    private String ec = "";
    private String mn = "";
    private String reqid = "";

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getField1() {
        return field1;
    }

    public void setField1(String field1) {
        this.field1 = field1;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEc() {
        return ec;
    }

    public void setEc(String ec) {
        this.ec = ec;
    }

    public String getMn() {
        return mn;
    }

    public void setMn(String mn) {
        this.mn = mn;
    }

    public String getReqid() {
        return reqid;
    }

    public void setReqid(String reqid) {
        this.reqid = reqid;
    }
}
