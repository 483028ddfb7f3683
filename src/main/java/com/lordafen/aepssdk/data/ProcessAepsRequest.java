package com.lordafen.aepssdk.data;

/**
 * The JSON body of PelreVia.processDynamic. Each field name is its JSON key; a field left null is
 * left out of the body (authentication sends no txnid, iin, amount or mobile).
 */
public class ProcessAepsRequest {

    private String userid;
    private String userkey;
    private String txnid;
    private String aadhaar;
    private String iin;
    private String amount;
    private String mobile;
    private String piddata;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUserkey() {
        return userkey;
    }

    public void setUserkey(String userkey) {
        this.userkey = userkey;
    }

    public String getTxnid() {
        return txnid;
    }

    public void setTxnid(String txnid) {
        this.txnid = txnid;
    }

    public String getAadhaar() {
        return aadhaar;
    }

    public void setAadhaar(String aadhaar) {
        this.aadhaar = aadhaar;
    }

    public String getIin() {
        return iin;
    }

    public void setIin(String iin) {
        this.iin = iin;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /** The PID_DATA XML the fingerprint RD service returned. */
    public String getPiddata() {
        return piddata;
    }

    public void setPiddata(String piddata) {
        this.piddata = piddata;
    }
}
