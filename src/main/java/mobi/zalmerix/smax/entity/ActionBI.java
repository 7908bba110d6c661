/*
 * Describes one user action for Gson to write out. The setters fill three fields. With a Gson that
 * honours @Expose, they are written as action, profile_id and notification_type.
 */
package mobi.zalmerix.Smax.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActionBI {
    /**
     * These constants are static but not final, so assigning one changes the value every later
     * reader sees.
     */
    public static String NOTIFICATION_OPEN = "notification_open";
    public static String BLOCK_ADD = "block_add";
    public static String BLOCK_REMOVE = "block_remove";

    @Expose private String action;
    @Expose @SerializedName("profile_id") private String profileId;
    @Expose @SerializedName("notification_type") private String notificationType;

    public ActionBI(){}

    public void setAction(String action) {
        this.action = action;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }
}
