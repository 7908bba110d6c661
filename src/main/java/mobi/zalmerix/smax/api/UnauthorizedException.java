/*
 * Checked exception holding a reason string, empty until setReason is called.
 */
package mobi.zalmerix.Smax.api;

public class UnauthorizedException extends Exception {
    private String reason = "";

    public void setReason(String reason) {
        this.reason = reason;
    }
}
