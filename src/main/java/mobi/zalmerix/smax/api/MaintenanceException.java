/*
 * Checked exception whose text is read through getMessageText; getMessage() stays null, since the
 * text never reaches super.
 */
package mobi.zalmerix.Smax.api;

public class MaintenanceException extends Exception  {
    private String message = "";

    public String getMessageText() {
        return this.message;
    }

    public MaintenanceException(String message) {
        this.message = message;
    }
}
