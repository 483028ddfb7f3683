package data;

import java.util.ArrayList;
import java.util.List;

/**
 * The last plan and product lists loaded.
 */
public final class AppData {

    private AppData() {
    }

    public static List planList = new ArrayList<>();
    public static List productList = new ArrayList<>();
}
