/*
 * Chat status of another profile as seen from the current one. It holds the two profile ids, that
 * profile, presence data, a device type and the block, like, video-call and new-chat flags. Gson
 * fills it from JSON, and read-only getters expose every field.
 */
package mobi.zalmerix.smax.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Project: Smax
 * Package: mobi.zalmerix.smax.entity
 */
public final class OtherProfileChatStatus {

    @Expose
    private String from;

    /**
     * Filled from the JSON key "toProfile", which is a different key from the plain "to" id
     * string.
     */
    @Expose
    @SerializedName("toProfile")
    private Profile profile;

    @Expose
    @SerializedName("accept_video_call")
    private boolean acceptVideoCall;

    @Expose
    @SerializedName("xmpp_online")
    private boolean xmppOnline;

    @Expose
    @SerializedName("device_type")
    private String deviceType;

    /**
     * "blockMe" and "likedMe" map to blockMe and likedMe, which are returned by getBlockMe and
     * getLikedMe.
     */
    @Expose
    @SerializedName("blockMe")
    private boolean blockMe;

    @Expose
    @SerializedName("likedMe")
    private boolean likedMe;

    /**
     * A long timestamp read from "lastonlinedisconnect_ts", and 0 when it is absent.
     */
    @Expose
    @SerializedName("lastonlinedisconnect_ts")
    private long lastOnlineDisconnectTs;

    /**
     * An int status code that is kept apart from the boolean "online" flag.
     */
    @Expose
    @SerializedName("online_status")
    private int onlineStatus;

    /**
     * There are two presence flags: "online" here and "xmpp_online". They can differ, and each has
     * its own getter.
     */
    @Expose
    @SerializedName("online")
    private boolean online;

    @Expose
    @SerializedName("new_chat_allowed")
    private boolean newChatAllowed;

    /**
     * The "to" id string, the counterpart to the "from" id at the top of the class.
     */
    @Expose
    private String to;

    public boolean getAcceptVideoCall() {
        return acceptVideoCall;
    }

    public boolean getBlockMe() {
        return blockMe;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getFrom() {
        return from;
    }

    public long getLastOnlineDisconnectTs() {
        return lastOnlineDisconnectTs;
    }

    public boolean getLikedMe() {
        return likedMe;
    }

    public boolean getNewChatAllowed() {
        return newChatAllowed;
    }

    public boolean getOnline() {
        return online;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public Profile getProfile() {
        return profile;
    }

    public String getTo() {
        return to;
    }

    public boolean getXmppOnline() {
        return xmppOnline;
    }

}
