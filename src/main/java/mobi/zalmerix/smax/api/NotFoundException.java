/*
 * Checked exception with no fields; callers tell it apart only by its class.
 */
package mobi.zalmerix.Smax.api;

public class NotFoundException extends Exception {
}
