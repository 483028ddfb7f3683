/*
 * Holds one public, non-final static int layout ID, which can be reassigned at runtime.
 */
package app.resids;

/**
 * Container for layout resource IDs.
 *
 */
public abstract class LayoutIds {

  public static int mainLayoutId = 2131558574;
}
