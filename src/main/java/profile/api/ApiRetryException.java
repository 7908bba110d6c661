/*
 * Checked exception with no message, cause or fields; only its type distinguishes it.
 */
package profile.api;

public final class ApiRetryException extends Exception {
}
