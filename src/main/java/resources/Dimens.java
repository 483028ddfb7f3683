package resources;

/**
 * Dimensions the views use.
 */
public class Dimens {

    public static final int pin_box_margin = com.norbemex.manrecharge.R.dimen.pin_box_margin;
}
