/*
 * Holds one DMR bank as twelve private String fields plus the public verifyStatus. Each field
 * starts as "", so a getter returns null only after a setter was given null. Yes-or-no flags such
 * as impsEnabled and isDown are strings as well, and their spelling is not fixed here. The getters
 * from getName on read the same fields as the plain getters, so the picker and the setters share
 * one state.
 */
package model;

/**
 * A bank of the DMR bank list.
 */
public class Bank {

    private String aepsEnabled = "";
    private String bankIin = "";
    private String bankName = "";
    private String bankSortName = "";
    private String branchIfsc = "";
    private String id = "";
    private String ifscAlias = "";
    private String ifscRequired = "";
    private String impsEnabled = "";
    private String isDown = "";
    private String isVerificationAvailable = "";
    private String neftEnabled = "";
    /** The bank's remitter check state in the DMR picker; "" until checked. */
    public String verifyStatus = "";

    public String getAepsEnabled() {
        return aepsEnabled;
    }

    public void setAepsEnabled(String aepsEnabled) {
        this.aepsEnabled = aepsEnabled;
    }

    public String getBankIin() {
        return bankIin;
    }

    public void setBankIin(String bankIin) {
        this.bankIin = bankIin;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankSortName() {
        return bankSortName;
    }

    public void setBankSortName(String bankSortName) {
        this.bankSortName = bankSortName;
    }

    public String getBranchIfsc() {
        return branchIfsc;
    }

    public void setBranchIfsc(String branchIfsc) {
        this.branchIfsc = branchIfsc;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIfscAlias() {
        return ifscAlias;
    }

    public void setIfscAlias(String ifscAlias) {
        this.ifscAlias = ifscAlias;
    }

    public String getIfscRequired() {
        return ifscRequired;
    }

    public void setIfscRequired(String ifscRequired) {
        this.ifscRequired = ifscRequired;
    }

    public String getImpsEnabled() {
        return impsEnabled;
    }

    public void setImpsEnabled(String impsEnabled) {
        this.impsEnabled = impsEnabled;
    }

    public String getIsDown() {
        return isDown;
    }

    public void setIsDown(String isDown) {
        this.isDown = isDown;
    }

    public String getIsVerificationAvailable() {
        return isVerificationAvailable;
    }

    public void setIsVerificationAvailable(String isVerificationAvailable) {
        this.isVerificationAvailable = isVerificationAvailable;
    }

    public String getNeftEnabled() {
        return neftEnabled;
    }

    public void setNeftEnabled(String neftEnabled) {
        this.neftEnabled = neftEnabled;
    }

    /** The names the DMR bank picker reads. */
    public String getName() {
        // Reads bankName, so setBankName changes what the picker shows.
        return bankName;
    }

    public String getIfsc() {
        // Reads branchIfsc.
        return branchIfsc;
    }

    public String getBankId() {
        // Reads id, the same value getId returns.
        return id;
    }

    public String getExtraFieldsFlag() {
        // Reads ifscRequired; there is no separate field behind this flag.
        return ifscRequired;
    }

    public String getVerifyFlag() {
        // Reads isVerificationAvailable, which only setIsVerificationAvailable changes.
        return isVerificationAvailable;
    }
}
