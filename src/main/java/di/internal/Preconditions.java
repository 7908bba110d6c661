/*
 * Static checks only; checkNotNull returns its argument, so it can wrap an expression inline.
 */
package di.internal;

/** Argument checks for the di.internal classes. */
public final class Preconditions {
  private Preconditions() {}

  /** Returns {@code reference}, or throws a NullPointerException if it is null. */
  public static <T> T checkNotNull(T reference) {
    if (reference == null) {
      // Thrown without a message.
      throw new NullPointerException();
    }
    return reference;
  }
}
