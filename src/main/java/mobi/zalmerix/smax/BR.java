/*
 * Holds the integer ids that data binding uses to address layout variables, as in setVariable;
 * notifying a property change with _all refreshes every binding expression of the layout.
 */
package mobi.zalmerix.smax;

/**
 * Ids of the variables declared in the data-bound layouts, as the data-binding compiler numbers
 * them (alphabetical, 0 for all properties).
 */
public class BR {
  public static final int _all = 0;

  public static final int certificationVM = 1;

  public static final int chatViewModel = 2;

  public static final int handler = 3;

  public static final int item = 4;

  public static final int listener = 5;

  public static final int presenter = 6;

  public static final int profile = 7;

  public static final int progressVM = 8;

  public static final int viewModel = 9;
}
