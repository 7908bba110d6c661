/*
 * Holds a user's profile data (description, looking-for, here-for, height, weight and relationship
 * status), maps here-for and status codes to string resources for display, keeps separate public
 * and private picture lists whose sizes are mirrored into the portfolio counts, and formats
 * distance, height and weight in metric or imperial units. Getters return defaults for unset
 * values instead of null. setPictures sets the private-access flag before it rebuilds the lists
 * through addPicture, because addPicture drops private pictures unless access is set. setPictures
 * and removePicture then post a ProfileSelf.UpdatedEvent on the default EventBus.
 */
package mobi.zalmerix.Smax.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import mobi.zalmerix.Smax.R;
import mobi.zalmerix.Smax.util.UnitHelper;

public class Profile extends ProfileBase {

    public static final String HERE_FOR_LOVE = "love";
    public static final String HERE_FOR_CHAT = "chat";
    public static final String HERE_FOR_HOT = "hot";

    /**
     * Insertion order (chat, love, hot) is the display order, so index i of getHereForLabels
     * matches the i-th key of this map.
     */
    public static final LinkedHashMap<String, Integer> mHereForLabels = new LinkedHashMap<String, Integer>();

    public static final String STATUS_UNDEF = "u";
    public static final String STATUS_SINGLE = "s";
    public static final String STATUS_OPEN = "o";
    public static final String STATUS_IN_RELATION = "r";

    /**
     * Keys stay in insertion order (u, s, o, r), so getStatusValues and getStatusLabels line up by
     * index; for example, picker index 1 maps back to "s" and the status_single label.
     */
    public static final LinkedHashMap<String, Integer> mStatusLabels = new LinkedHashMap<String, Integer>();

    static {
        mHereForLabels.put(Profile.HERE_FOR_CHAT, R.string.chat);
        mHereForLabels.put(Profile.HERE_FOR_LOVE, R.string.love);
        mHereForLabels.put(Profile.HERE_FOR_HOT, R.string.hot);

        mStatusLabels.put(Profile.STATUS_UNDEF, R.string.do_not_show);
        mStatusLabels.put(Profile.STATUS_SINGLE, R.string.status_single);
        mStatusLabels.put(Profile.STATUS_OPEN, R.string.status_open);
        mStatusLabels.put(Profile.STATUS_IN_RELATION, R.string.status_in_relationship);
    }

    /**
     * Returns an empty string for a null or unknown code rather than throwing.
     */
    public static String getHereForLabel(String value, Context c) {
        if (value == null || mHereForLabels.get(value) == null) {
            return "";
        }
        return c.getString(mHereForLabels.get(value));
    }

    public static String[] getHereForLabels(Context c) {
        String[] labels = new String[mHereForLabels.size()];
        int i = 0;
        for (int value : mHereForLabels.values()) {
            labels[i] = c.getString(value);
            i++;
        }
        return labels;
    }

    /**
     * A null value also yields an empty string, because LinkedHashMap.get(null) returns null when
     * no null key was stored.
     */
    public static String getStatusLabel(String value, Context c) {
        if (mStatusLabels.get(value) == null) {
            return "";
        }
        return c.getString(mStatusLabels.get(value));
    }

    public static String[] getStatusLabels(Context c) {
        String[] labels = new String[mStatusLabels.size()];
        int i = 0;
        for (int value : mStatusLabels.values()) {
            labels[i] = c.getString(value);
            i++;
        }
        return labels;
    }

    public static String[] getStatusValues() {
        return mStatusLabels.keySet().toArray(new String[mStatusLabels.size()]);
    }

    // PROFILE DATA
    @SerializedName("age") @Expose(serialize = false)
    private int mAge;
    @SerializedName("description") @Expose
    private String mDescription = null;
    @SerializedName("looking_for") @Expose
    private String mLookingFor = null;
    @SerializedName("here_for") @Expose
    private String mHereFor = null;
    @SerializedName("height") @Expose
    private Integer mHeight = null;
    @SerializedName("weight") @Expose
    private Integer mWeight = null;
    @SerializedName("status") @Expose
    private String mStatus = null;
    /**
     * Counts come from the server and are never sent back; getPorfolioCounts creates an empty
     * instance when none was received.
     */
    @SerializedName("count_portfolio") @Expose(serialize = false)
    private PortfolioCounts mPorfolioCounts;

    private boolean mAccessPrivatePictures = false;
    private boolean mCanAskForPrivatePictures = false;

    private List<PortfolioPicture> mPublicPictures = new ArrayList<PortfolioPicture>();
    private List<PortfolioPicture> mPrivatePictures = new ArrayList<PortfolioPicture>();

    @Expose(serialize = false)
    private long matchTs;
    @Expose(serialize = false)
    private long likeTs;
    @Expose(serialize = false)
    @SerializedName("isNewMatch")
    private boolean mIsNewMatch = false;

    /**
     * Written when sending the profile but never read from a response.
     */
    @Expose(deserialize = false) @SerializedName("language")
    private String mLanguage;
    @Expose(deserialize = false)
    @SerializedName("notification_token")
    private String mNotificationToken;
    @Expose(deserialize = false)
    @SerializedName("aaid")
    private String mAdvertisingId;

    @Expose
    @SerializedName("wpush_id")
    private String wonderpushId = null;

    public Profile() {
        super();
    }

    public String getDescription() {
        if (mDescription == null) {
            return "";
        }
        return mDescription;
    }

    /**
     * An unset value reads as chat, the first entry of the label map.
     */
    public String getHereFor() {
        if (mHereFor == null) {
            return HERE_FOR_CHAT;
        }
        return mHereFor;
    }

    /**
     * BOTH_GENDER is the "a" code inherited from ProfileBase.
     */
    public String getLookingFor() {
        if (mLookingFor == null) {
            return BOTH_GENDER;
        }
        return mLookingFor;
    }

    /**
     * -1 marks an unset height; check for it before passing the value to formatSize.
     */
    public int getHeight() {
        if (mHeight == null) {
            return -1;
        }
        return mHeight;
    }

    /**
     * An unset status reads as STATUS_UNDEF, which is labelled do_not_show.
     */
    public String getStatus() {
        if (mStatus == null) {
            return STATUS_UNDEF;
        }
        return mStatus;
    }

    public int getWeight() {
        if (mWeight == null) {
            return -1;
        }
        return mWeight;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setHereFor(String hereFor) {
        mHereFor = hereFor;
    }

    public void setLookingFor(String lookingFor) {
        mLookingFor = lookingFor;
    }

    /**
     * The value is stored boxed, so once a height is set getHeight no longer returns -1.
     */
    public void setHeight(int height) {
        mHeight = height;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public void setWeight(int weight) {
        mWeight = weight;
    }

    /**
     * The access flag is set first so that addPicture keeps private pictures. The private count is
     * reset only when access is granted, so otherwise the server count stays. Example: with no
     * access, a private count of 3 and a portfolio of 2 public and 3 private pictures, the lists
     * end up 2 and 0 but the counts are 2 and 3.
     */
    public void setPictures(Portfolio portfolio) {
        setAccessPrivatePictures(portfolio.isPrivateAllowed());
        setCanAskForPrivatePictures(portfolio.canAskForPrivate());

        mPublicPictures.clear();
        getPorfolioCounts().getPhoto().setPublic(0);
        mPrivatePictures.clear();
        if (mAccessPrivatePictures) {
            getPorfolioCounts().getPhoto().setPrivate(0);
        }
        for (int i = 0; i < portfolio.getPictures().size(); i++) {
            addPicture(portfolio.getPictures().get(i));
        }
        // Records the server update timestamp at which the pictures were last loaded.
        mLastPortfolioUpdate = mUpdatedTs;

        EventBus.getDefault().post(new ProfileSelf.UpdatedEvent());
    }

    /**
     * Creates the counts lazily, so callers of this getter never get null.
     */
    public PortfolioCounts getPorfolioCounts() {
        if (mPorfolioCounts == null) {
            mPorfolioCounts = new PortfolioCounts();
        }
        return mPorfolioCounts;
    }

    /**
     * Public pictures are always kept and private ones only with access; any others are dropped.
     * Each count is set to the list size rather than incremented.
     */
    public void addPicture(PortfolioPicture pic) {
        if (pic.isPublic()) {
            mPublicPictures.add(pic);
            mPorfolioCounts.getPhoto().setPublic(mPublicPictures.size());
        } else if (accessPrivatePictures()) {
            mPrivatePictures.add(pic);
            mPorfolioCounts.getPhoto().setPrivate(mPrivatePictures.size());
        }

    }

    /**
     * Both lists are searched because the id may be in either one; only the first match in each
     * list is removed. Both counts are then set to the list sizes even when nothing matched.
     */
    public void removePicture(String id) {

        for (Iterator<PortfolioPicture> iter = mPublicPictures.iterator(); iter.hasNext(); ) {
            if (iter.next().getId().equals(id)) {
                iter.remove();
                break;
            }
        }
        mPorfolioCounts.getPhoto().setPublic(mPublicPictures.size());

        for (Iterator<PortfolioPicture> iter = mPrivatePictures.iterator(); iter.hasNext(); ) {
            if (iter.next().getId().equals(id)) {
                iter.remove();
                break;
            }
        }
        mPorfolioCounts.getPhoto().setPrivate(mPrivatePictures.size());

        EventBus.getDefault().post(new ProfileSelf.UpdatedEvent());
    }

    public List<PortfolioPicture> getPublicPictures() {
        if (mPublicPictures == null) {
            mPublicPictures = new ArrayList<PortfolioPicture>();
        }
        return mPublicPictures;
    }

    public List<PortfolioPicture> getPrivatePictures() {
        if (mPrivatePictures == null) {
            mPrivatePictures = new ArrayList<PortfolioPicture>();
        }
        return mPrivatePictures;
    }

    /**
     * Returns a new list, public pictures first, so changing it leaves the profile's lists
     * untouched.
     */
    public List<PortfolioPicture> getAllPictures() {
        List<PortfolioPicture> pics = new ArrayList<PortfolioPicture>();

        pics.addAll(mPublicPictures);
        pics.addAll(mPrivatePictures);

        return pics;
    }

    /**
     * Uses the counts, not the lists, so private pictures hidden from this viewer still count. The
     * avatar adds 1 only when hasAvatar is true.
     */
    public int getNbPicturesTotal(boolean includeAvatare) {
        int nb = getPorfolioCounts().getPhoto().getPublic() + getPorfolioCounts().getPhoto().getPrivate();
        if (includeAvatare && hasAvatar()) {
            nb++;
        }
        return nb;
    }

    /**
     * Clears only the lists; the portfolio counts keep their values.
     */
    public void resetAllPictures() {
        mPublicPictures.clear();
        mPrivatePictures.clear();
    }

    /**
     * Imperial gives miles to one decimal. Metric gives metres below 1 km (0.4567 becomes "457
     * m"), one decimal below 10 km (3.24 becomes "3.2 km") and whole kilometres above that (12.6
     * becomes "13 km"). The default locale sets the decimal separator.
     */
    public static String formatDistance(SharedPreferences prefs, double km) {
        if (UnitHelper.getUnitSystem(prefs).equals(UnitHelper.IMPERIAL)) {
            return String.format("%.1f miles", UnitHelper.kmToMiles(km));
        } else {
            if (km < 1) {
                return String.format("%d m", Math.round(km * 1000));
            } else if (km < 10) {
                return String.format("%.1f km", km);
            } else {
                return String.format("%.0f km", km);
            }
        }
    }

    /**
     * Integer division gives the metres and %02d pads the rest, so 175 becomes "1m75" and 205
     * becomes "2m05".
     */
    public static String formatSize(SharedPreferences prefs, int cm) {
        if (UnitHelper.getUnitSystem(prefs).equals(UnitHelper.IMPERIAL)) {
            return UnitHelper.formatHeightImperial(cm);
        } else {
            return String.format("%dm%02d", Math.round(cm / 100), cm % 100);
        }
    }

    /**
     * Metric shows whole kilograms, for example 70 becomes "70 kg".
     */
    public static String formatWeight(SharedPreferences prefs, int kg) {
        if (UnitHelper.getUnitSystem(prefs).equals(UnitHelper.IMPERIAL)) {
            return String.format("%d lbs", UnitHelper.kgToLbs(kg));
        } else {
            return String.format("%d kg", kg);
        }
    }

    public boolean isNewMatch() {
        return mIsNewMatch;
    }

    public void setNotificationToken(String notificationToken) {
        mNotificationToken = notificationToken;
    }

    public boolean accessPrivatePictures() {
        return mAccessPrivatePictures;
    }

    public void setAccessPrivatePictures(boolean accessPrivatePictures) {
        mAccessPrivatePictures = accessPrivatePictures;
    }

    public boolean canAskForPrivatePictures() {
        return mCanAskForPrivatePictures;
    }

    public void setCanAskForPrivatePictures(boolean mCanAskForPrivatePictures) {
        this.mCanAskForPrivatePictures = mCanAskForPrivatePictures;
    }

    public int getAge() {
        return mAge;
    }

    public void setAge(int age) {
        mAge = age;
    }

    public long getMatchTs() {
        return matchTs;
    }

    public long getLikeTs() {
        return likeTs;
    }
    public void setLanguage(String mLanguage) {
        this.mLanguage = mLanguage;
    }

    public void setAdvertisingId(String mAdvertisingId) {
        this.mAdvertisingId = mAdvertisingId;
    }

    public String getWonderpushId() {
        return wonderpushId;
    }

    public void setWonderpushId(String pushId) {
        this.wonderpushId = pushId;
    }
}
