/*
 * Gathers the ids of the app's animation resources from the generated R class into one place, so
 * screens can name them here; each constant equals the R field of the same name.
 */
package app.resources;

/**
 * The animations the screens run.
 */
public class AnimRes {

    public static final int anim_enter = com.norbemex.manrecharge.R.anim.anim_enter;
    public static final int anim_exit = com.norbemex.manrecharge.R.anim.anim_exit;
    public static final int animation = com.norbemex.manrecharge.R.anim.animation;
    public static final int animation2 = com.norbemex.manrecharge.R.anim.animation2;
    public static final int slide_in = com.norbemex.manrecharge.R.anim.slide_in;
    public static final int slide_stay = com.norbemex.manrecharge.R.anim.slide_stay;
    public static final int slide_up = com.norbemex.manrecharge.R.anim.slide_up;
}
