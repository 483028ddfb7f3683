package cache;

import java.util.ArrayList;
import java.util.List;

/**
 * The current remitter's limits and registration fields, from the last remitter look-up.
 */
public final class RemittanceCache {

    private RemittanceCache() {
    }

    public static List remitterLimits = new ArrayList<>();
    public static List registrationFields = new ArrayList<>();
}
