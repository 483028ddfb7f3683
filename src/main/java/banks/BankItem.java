package banks;

/**
 * A bank of the Eko bank list: its name, bank code and branch IFSC.
 */
public class BankItem {

    private final String name;
    private final String code;
    private final String ifsc;

    public BankItem(String name, String code, String ifsc) {
        this.name = name;
        this.code = code;
        this.ifsc = ifsc;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getIfsc() {
        return ifsc;
    }
}
