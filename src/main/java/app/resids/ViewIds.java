/*
 * Holds two public, non-final static int view IDs for other code to read.
 */
package app.resids;

/**
 * Container for view resource IDs.
 *
 */
public abstract class ViewIds {

  public static int firstViewId = 2131362868;
  public static int secondViewId = 2131362869;
}
