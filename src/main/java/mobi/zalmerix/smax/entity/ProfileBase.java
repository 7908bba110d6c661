/*
 * Shared base for profile types: server id, username, avatar, location, online state, gender,
 * distance, and like, match and certification flags read from the server, plus local bookkeeping
 * fields (added order, unread count, last received) that are never serialized. The gender code
 * picks the fallback image in displaySmallAvatar. sendVisitHit reports a visit from
 * App.selfProfile to this profile on a background thread.
 */
package mobi.zalmerix.Smax.entity;

import android.location.Location;
import android.widget.ImageView;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import mobi.zalmerix.Smax.App;
import mobi.zalmerix.Smax.R;
import mobi.zalmerix.Smax.api.ApiClient;

public class ProfileBase {

    /**
     * Gender codes as stored in mGender; Profile uses BOTH_GENDER as its looking-for default.
     */
    public final static String MAN = "m";
    public final static String WOMAN = "f";
    public final static String BOTH_GENDER = "a";

    /**
     * Possible values of mOnlineStatus as read from online_status.
     */
    public final static int ONLINE_STATUS_OFFLINE = 0;
    public final static int ONLINE_STATUS_RECENTLY = 1;
    public final static int ONLINE_STATUS_FAKE_ONLINE = 2;
    public final static int ONLINE_STATUS_XMPP_ONLINE = 3;

    /**
     * serialize = false fields are read from server responses but never sent.
     */
    @Expose(serialize = false) @SerializedName("_id")
    protected String mId;
    @Expose @SerializedName("pseudo")
    protected String mUsername;
    @Expose(serialize = false) @SerializedName("avatar")
    protected Picture mAvatar;
    @Expose @SerializedName("location")
    protected ServerLocation mLocation;
    @Expose(serialize = false) @SerializedName("online")
    protected boolean mOnline = false;
    @Expose(serialize = false) @SerializedName("online_status")
    protected int mOnlineStatus = ONLINE_STATUS_OFFLINE;
    @SerializedName("gender") @Expose
    protected String mGender = null;
    /**
     * Server-computed distance ("dis") that ProfileList.sortByDistance orders by.
     */
    @Expose(serialize = false) @SerializedName("dis")
    private double mDistance;
    @Expose(serialize = false) @SerializedName("lastonlinedisconnect_ts")
    private long mLastOnlineTs = 0l;
    @SerializedName("updatedTs") @Expose(serialize = false)
    protected long mUpdatedTs;
    protected long mLastPortfolioUpdate;
    @Expose(serialize = false) @SerializedName("isLiked")
    private boolean mIsLiked = false;
    @Expose(serialize = false) @SerializedName("isMatch")
    private boolean mIsMatch = false;
    @Expose(serialize = false) @SerializedName("is_certified")
    private boolean mIsCertified = false;

    private boolean mAnswered = false;

    private int mAddedOrder;
    private int mUnreadMsg = 0;
    private long mLastReceived;

    public ProfileBase() {
    }

    /**
     * Creates an empty ServerLocation so getLocation is not null; the no-arg constructor leaves
     * the location null until Gson or a setter fills it.
     */
    public ProfileBase(String id, String username) {
        mLocation = new ServerLocation();
        mId = id;
        mUsername = username;
    }

    public int getAddedOrder() {
        return mAddedOrder;
    }

    public boolean getAnswered() {
        return mAnswered;
    }

    public Picture getAvatar() {
        return mAvatar;
    }

    public double getDistance() {
        return mDistance;
    }

    /**
     * Returns an empty string when unset, so the equals checks in displaySmallAvatar work without
     * a null check.
     */
    public String getGender() {
        if (mGender == null) {
            return "";
        } else {
            return mGender;
        }
    }

    public String getId() {
        return mId;
    }

    public long getLastOnlineTs() {
        return mLastOnlineTs;
    }

    public long getLastReceived() {
        return mLastReceived;
    }

    public ServerLocation getLocation() {
        return mLocation;
    }

    /**
     * A thumbnail URL that is null or empty counts as no avatar.
     */
    public boolean hasAvatar() {
        return mAvatar != null && mAvatar.getThumbUrl() != null && mAvatar.getThumbUrl().length() > 0;
    }

    public int getUnreadMsg() {
        return mUnreadMsg;
    }

    public String getUsername() {
        return mUsername;
    }

    public boolean isLiked() {
        return mIsLiked;
    }

    public void setLiked(boolean liked) {
        mIsLiked = liked;
    }

    public boolean isOnline() {
        return mOnline;
    }

    public void setAddedOrder(int addedOrder) {
        mAddedOrder = addedOrder;
    }

    public void setAvatar(Picture avatar) {
        mAvatar = avatar;
    }

    public void setDistance(double distance) {
        mDistance = distance;
    }

    public void setGender(String gender) {
        mGender = gender;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setLastReceived(long lastReceived) {
        mLastReceived = lastReceived;
    }

    /**
     * Builds a new ServerLocation instead of changing the current one, so an earlier reference
     * from getLocation keeps the old coordinates.
     */
    public void setLocation(double lat, double lon) {
        mLocation = new ServerLocation();
        mLocation.setLatitude(lat);
        mLocation.setLongitude(lon);
    }

    public void setLocation(ServerLocation location) {
        mLocation = location;
    }

    public void setLocation(Location location) {
        mLocation = new ServerLocation();
        mLocation.setLatitude(location.getLatitude());
        mLocation.setLongitude(location.getLongitude());
    }

    public void setOnline(boolean online) {
        mOnline = online;
    }

    public void setUnreadMsg(int unreadMsg) {
        mUnreadMsg = unreadMsg;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    /**
     * Picasso loads the thumbnail asynchronously. Without an avatar, a gender placeholder is
     * shown, or a transparent image for an unknown or empty gender.
     */
    public void displaySmallAvatar(ImageView avatarView) {
        if (this.hasAvatar()) {
            Picasso.with(avatarView.getContext())
                    .load(getAvatar().getThumbUrl())
                    .into(avatarView);
        } else {
            if (this.getGender().equals(WOMAN)) {
                avatarView.setImageResource(R.drawable.avatar_f);
            } else if (this.getGender().equals(MAN)) {
                avatarView.setImageResource(R.drawable.avatar_m);
            } else {
                avatarView.setImageResource(R.drawable.transparent);
            }
        }
    }

    public long getUpdatedTs() {
        return mUpdatedTs;
    }

    public long getLastPortfolioUpdate() {
        return mLastPortfolioUpdate;
    }

    public boolean isMatch() {
        return mIsMatch;
    }

    public void setIsMatch(boolean isMatch) {
        mIsMatch = isMatch;
    }

    public boolean isCertified() {
        return mIsCertified;
    }

    public void setCertified(boolean isCertified) {
        mIsCertified = isCertified;
    }

    /**
     * The request runs on a new thread and this method returns at once. A null api sends nothing,
     * and an IOException is only printed, never retried. The visitor id comes from
     * App.selfProfile, which must be set before this runs.
     */
    public void sendVisitHit(final ApiClient api, final String biContext) {
        Thread t = new Thread() {
            @Override
            public void run() {
                if (api != null) {
                    try {
                        api.service().visitPost(App.selfProfile.getId(), ProfileBase.this.getId(), biContext).execute();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        t.start();
    }

    public int getOnlineStatus() {
        return mOnlineStatus;
    }
}
