/*
 * Holds ten public static int string IDs under lettered names. None is final, so each can be
 * reassigned at runtime, and readers see the current value rather than a constant fixed at compile
 * time.
 */
package app.resids;

/**
 * Container for string resource IDs.
 *
 */
public abstract class StringIds {

  public static int stringIdA = 2131951698;
  public static int stringIdB = 2131951966;
  public static int stringIdC = 2131951967;
  public static int stringIdD = 2131951968;
  public static int stringIdE = 2131951969;
  public static int stringIdF = 2131951970;
  public static int stringIdG = 2131951976;
  public static int stringIdH = 2131952065;
  public static int stringIdI = 2131952235;
  public static int stringIdJ = 2131952351;
}
