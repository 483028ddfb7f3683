/*
 * Holds one transfer row as eight private String fields, each starting as "" so unset values read
 * as empty rather than null. Amount, cost and timestamp stay text; nothing here parses or formats
 * them.
 */
package model;

/**
 * One payout transfer of the transfer report.
 */
public class Transaction {

    private String acName = "";
    private String acNo = "";
    /**
     * Kept as text, so any summing or sorting must parse it first.
     */
    private String amount = "";
    private String ifsc = "";
    private String rrn = "";
    private String status = "";
    /**
     * Also text; nothing here parses it into a time.
     */
    private String timestamp = "";
    private String yourCost = "";

    public String getAcName() {
        return acName;
    }

    public void setAcName(String acName) {
        this.acName = acName;
    }

    public String getAcNo() {
        return acNo;
    }

    public void setAcNo(String acNo) {
        this.acNo = acNo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getIfsc() {
        return ifsc;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public String getRrn() {
        return rrn;
    }

    public void setRrn(String rrn) {
        this.rrn = rrn;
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

    public String getYourCost() {
        return yourCost;
    }

    public void setYourCost(String yourCost) {
        this.yourCost = yourCost;
    }
}
