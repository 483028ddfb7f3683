package holder;

import java.util.ArrayList;
import java.util.List;

/**
 * The DMR bank list and the current remitter's beneficiaries.
 */
public final class ListHolder {

    private ListHolder() {
    }

    public static List bankList = new ArrayList<>();
    public static List beneficiaryList = new ArrayList<>();
}
