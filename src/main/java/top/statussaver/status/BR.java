/*
 * Fixed integer ids naming the bindable variables that the binding classes refer to.
 */
package top.statussaver.status;

public class BR {
  public static final int _all = 0;

  public static final int item = 1;

  public static final int tag = 2;
}
