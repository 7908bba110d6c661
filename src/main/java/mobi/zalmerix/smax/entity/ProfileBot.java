/*
 * ProfileSelf variant whose device and password are written when serialized but never read back,
 * with setters for the birth date and notification settings held in inherited fields.
 */
package mobi.zalmerix.Smax.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;

public class ProfileBot extends ProfileSelf {

    @SerializedName("device") @Expose(deserialize = false)
    private Device mDevice;
    @SerializedName("password") @Expose(deserialize = false)
    private String mPassword;

    @Override
    public void setDevice(Device d) {
        mDevice = d;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    /**
     * Copies the milliseconds into a new Date, so later changes to the Calendar don't affect the
     * stored birth date.
     */
    public void setBirthDate(Calendar cal) {
        mBirthDate = new Date();
        mBirthDate.setTime(cal.getTimeInMillis());
    }

    public void setNotificationSettings(NotificationsSettings ns) {
        mNotifSettings = ns;
    }

}
