/*
 * Declares a single public static int constant, _all, fixed at zero.
 */
package ir.calvitix.pezikato;

public class BR {
  public static final int _all = 0;
}
