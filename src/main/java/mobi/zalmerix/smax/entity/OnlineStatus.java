/*
 * Holds a status reply about another profile that Gson fills; there are only getters, so every
 * value comes from deserialization. Fields without @SerializedName, such as xmpp_online and
 * lastonlinedisconnect_ts, must match the JSON keys exactly. mNewChatAllowed reads
 * new_chat_allowed.
 */
package mobi.zalmerix.Smax.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OnlineStatus {
    @Expose
    private String from;
    @Expose
    private String to;
    /**
     * Missing JSON booleans and numbers stay false or 0, so an absent key reads the same as a
     * false or zero value.
     */
    @Expose
    private boolean online;
    @Expose
    private boolean xmpp_online;
    @Expose
    private int online_status;
    @Expose
    private boolean blockMe;
    @Expose
    private long lastonlinedisconnect_ts;
    @Expose
    private Profile toProfile;
    @Expose @SerializedName("new_chat_allowed")
    private boolean mNewChatAllowed;
    @Expose private boolean likedMe;

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isXmppOnline() {
        return xmpp_online;
    }

    public int getOnlineStatus() {
        return online_status;
    }

    public long getLastonlinedisconnectTs() {
        return lastonlinedisconnect_ts;
    }

    public boolean isBlockMe() {
        return blockMe;
    }
    
    public Profile getProfil() {
        return toProfile;
    }

    public boolean isNewChatAllowed() {
        return mNewChatAllowed;
    }

    public boolean likedMe() {
        return likedMe;
    }
}
