/*
 * Checked exception with no state; callers tell it apart only by its class.
 */
package mobi.zalmerix.Smax.api;

public class ProfileModeratedException extends Exception {
}
