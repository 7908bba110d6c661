/*
 * Checked exception carrying no data; handlers distinguish it only by its type.
 */
package mobi.zalmerix.Smax.api;

public class NotImplementedException extends Exception {
}
