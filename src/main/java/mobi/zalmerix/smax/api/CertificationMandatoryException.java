/*
 * Checked exception with no state of its own; callers tell it apart only by its class.
 */
package mobi.zalmerix.Smax.api;

public class CertificationMandatoryException extends Exception {
}
