/*
 * Integer ids for the data binding names _all, item and tag.
 */
package top.statussaver.app;

public class BR {
  public static final int _all = 0;

  public static final int item = 1;

  public static final int tag = 2;
}
