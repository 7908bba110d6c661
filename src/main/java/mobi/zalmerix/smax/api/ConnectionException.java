/*
 * Checked exception with no fields; its class alone identifies the failure to callers.
 */
package mobi.zalmerix.Smax.api;

public class ConnectionException extends Exception {
}
