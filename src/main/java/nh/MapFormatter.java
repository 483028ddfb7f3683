package nh;

import java.util.Map;

/**
 * Writes request parameters as " {key=value, ...}" for the debug log.
 */
public final class MapFormatter {

    private MapFormatter() {
    }

    public static String format(Map map) {
        return " " + map;
    }
}
