/*
 * Checked exception with a message text fixed at construction and a detail string that starts
 * empty and is set later through setDetail. getMessage() itself stays null.
 */
package mobi.zalmerix.Smax.api;

public class ValidationException extends Exception {
    private String detail = "";
    private String message = "";

    public String getMessageText() {
        return this.message;
    }

    public String getDetail() {
        return this.detail;
    }
    public void setDetail(String detail) {
        this.detail = detail;
    }

    public ValidationException(String message) {
        this.message = message;
    }
}
