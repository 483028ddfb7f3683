/*
 * Republishes the three theme colour resource ids from the generated R class. They are resource
 * ids, not ARGB values, and must be resolved through a Context.
 */
package app.resources;

/**
 * The app colours.
 */
public class Colors {

    public static final int colorAccent = com.norbemex.manrecharge.R.color.colorAccent;
    public static final int colorPrimary = com.norbemex.manrecharge.R.color.colorPrimary;
    public static final int colorPrimaryDark = com.norbemex.manrecharge.R.color.colorPrimaryDark;
}
