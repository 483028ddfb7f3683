/*
 * Carries one beneficiary as seventeen private String fields, each starting as "" and changed only
 * through its setter. Look-alike pairs stay separate: acName and name, acNo and account, bank and
 * bankName each hold their own value, and nothing here keeps them in step. BeneficiaryFragment
 * builds its rows from name, bank and account and sends id, so those are the fields a list entry
 * needs.
 */
package model;

/**
 * A money-transfer beneficiary of a remitter.
 */
public class Beneficiary {

    private String acName = "";
    private String acNo = "";
    /**
     * Shown in the beneficiary row after bank; acNo is not read there.
     */
    private String account = "";
    /**
     * The row shows this field, not bankName.
     */
    private String bank = "";
    private String bankName = "";
    /**
     * Sent as the beneficiary id of a transfer; if never set, "" is sent.
     */
    private String id = "";
    private String ifsc = "";
    private String imps = "";
    private String isActive = "";
    private String lastSuccessDate = "";
    private String lastSuccessImps = "";
    private String lastSuccessName = "";
    private String mobile = "";
    /**
     * First line of the list row. If set to null, it shows as the text null, since the row is
     * built by string concatenation.
     */
    private String name = "";
    /**
     * Plain text; nothing here parses it or fills other fields from it.
     */
    private String rawJson = "";
    private String status = "";
    private String upiHandle = "";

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

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIfsc() {
        return ifsc;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public String getImps() {
        return imps;
    }

    public void setImps(String imps) {
        this.imps = imps;
    }

    public String getIsActive() {
        return isActive;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public String getLastSuccessDate() {
        return lastSuccessDate;
    }

    public void setLastSuccessDate(String lastSuccessDate) {
        this.lastSuccessDate = lastSuccessDate;
    }

    public String getLastSuccessImps() {
        return lastSuccessImps;
    }

    public void setLastSuccessImps(String lastSuccessImps) {
        this.lastSuccessImps = lastSuccessImps;
    }

    public String getLastSuccessName() {
        return lastSuccessName;
    }

    public void setLastSuccessName(String lastSuccessName) {
        this.lastSuccessName = lastSuccessName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRawJson() {
        return rawJson;
    }

    public void setRawJson(String rawJson) {
        this.rawJson = rawJson;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUpiHandle() {
        return upiHandle;
    }

    public void setUpiHandle(String upiHandle) {
        this.upiHandle = upiHandle;
    }
}
