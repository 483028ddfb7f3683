package beans;

import model.Beneficiary;

/**
 * A beneficiary as the remitter look-up reads it.
 */
public class BeneficiaryBean extends Beneficiary {

    public void setJson(String json) {
        setRawJson(json);
    }
}
