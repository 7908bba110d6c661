/*
 * Holds the signed-in user's own profile on top of Profile. Gson fills the annotated fields from
 * server JSON. Most fields are marked to be read but not written back, while certified_only,
 * birthdate, notification and _ads are exposed both ways. Setters let other code update match
 * counts, credits, device, subscription and picture visibility locally. The birth date is stored
 * as a Date and rebuilt as a Calendar on demand; getAge and getBirthdateString both build on that
 * Calendar, and getAge returns 0 until a birth date exists.
 */
package mobi.zalmerix.Smax.entity;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;

import mobi.zalmerix.Smax.chat.ChatCredentials;

public class ProfileSelf extends Profile {

    public NotificationsSettings getNotificationsSettings() {
        return mNotifSettings;
    }

    public int getNewMatchesCount() {
        return mNewMatchesCount;
    }

    public void setNewMatchesCount(int newMatchesCount) {
        mNewMatchesCount = newMatchesCount;
    }

    public ChatCredentials getChatCredentials() {
        return mChatCredentials;
    }

    public boolean getNewFreeCreditsComputation() {
        return mNewFreeCreditsComputation;
    }

    public void setNewFreeCreditsComputation(boolean newFreeCreditsComputation) {
        mNewFreeCreditsComputation = newFreeCreditsComputation;
    }

    public CreditsCounters getCreditsCounters() {
        return mCreditsCounters;
    }

    public void setCreditsCounters(CreditsCounters creditsCounters) {
        mCreditsCounters = creditsCounters;
    }

    public void setDevice(Device device) {
        mDevice = device;
    }

    public Device getDevice() {
        return mDevice;
    }

    /**
     * Moves the first picture whose id matches from one list to the other and sets its public flag
     * to match. If the source list has no such picture, for example because it is already on the
     * requested side, nothing changes. Removal goes through the iterator so the list can be
     * changed inside the loop, and the loop stops right after the single move.
     */
    public void setPicturePublicValue(String pictureId, boolean isPublic) {
        PortfolioPicture p;
        Iterator<PortfolioPicture> it;

        if (isPublic) {
            it = getPrivatePictures().iterator();
            while (it.hasNext()) {
                p = it.next();
                if (p.getId().equals(pictureId)) {
                    it.remove();
                    p.setPublic(isPublic);
                    getPublicPictures().add(p);
                    break;
                }
            }
        }
        else {
            it = getPublicPictures().iterator();
            while (it.hasNext()) {
                p = it.next();
                if (p.getId().equals(pictureId)) {
                    it.remove();
                    p.setPublic(isPublic);
                    getPrivatePictures().add(p);
                    break;
                }
            }
        }
    }

    /**
     * month is Calendar's zero-based month, so 0 is January. The calendar starts at the current
     * instant and only day, month and year are replaced, so the stored Date keeps the current time
     * of day.
     */
    public void setBirthDate(int day, int month, int year) {
        GregorianCalendar birthDateCal = new GregorianCalendar();
        birthDateCal.set(GregorianCalendar.DAY_OF_MONTH, day);
        birthDateCal.set(GregorianCalendar.MONTH, month);
        birthDateCal.set(GregorianCalendar.YEAR, year);

        mBirthDate = birthDateCal.getTime();
    }

    public String getBirthdateString() {
        // Locale.US keeps the year-month-day output in ASCII digits whatever the device language
        // is.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(getBirthDate().getTime());
    }

    /**
     * Builds a new Calendar on each call, so callers can change it without touching mBirthDate.
     * Returns null when no birth date is known.
     */
    public Calendar getBirthDate() {
        if (mBirthDate == null) {
            return null;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mBirthDate);
        return calendar;
    }

    /**
     * Counts whole years: take the difference of the calendar years, then subtract one if this
     * year's birthday is still ahead. Example: born 30 calendar years ago with a June birthday and
     * checked in March, the difference of 30 becomes 29.
     */
    @Override
    public int getAge() {
        if (mBirthDate == null) {
            return 0;
        }

        Calendar startCal = Calendar.getInstance();
        Calendar endCal = getBirthDate();

        int dateDiff = startCal.get(Calendar.YEAR)
                - endCal.get(Calendar.YEAR);
        Calendar tmpCal = (Calendar) endCal.clone();
        tmpCal.add(Calendar.YEAR, dateDiff);

        if (startCal.before(tmpCal)) {
            dateDiff--;
        }

        return dateDiff;
    }

    public long getNextFreeCreditsTs() {
        return nextFreeCreditsTs;
    }

    static public class UpdatedEvent {};

    public boolean isCertificationGiftAllowed() {
        return certificationGiftAllowed;
    }

    public void setNotifSettings(NotificationsSettings settings) {
        mNotifSettings = settings;
    }

    /**
     * certified_only is a boxed Boolean, so a key missing from the JSON leaves it null, which is
     * reported as false.
     */
    public boolean getAcceptMessagesOnlyFromCertified() {
        if (mAcceptMessagesOnlyFromCertified == null) {
            return false;
        }

        return mAcceptMessagesOnlyFromCertified;
    }

    public void setAcceptMessagesOnlyFromCertified(boolean accept) {
        mAcceptMessagesOnlyFromCertified = accept;
    }

    public boolean isLoyalCustomer() {
        return mLoyalCustomer;
    }

    public int getFreeCreditsCountPerDuration() {
        return mFreeCreditsCountPerDuration;
    }

    /**
     * A gifted subscription counts as a subscription here; isSubscriberGift is the way to tell the
     * two apart.
     */
    public boolean isSubscriber() {
        return mSubscriber || mSubscriberGift;
    }

    public boolean isSubscriberGift() {
        return mSubscriberGift;
    }

    public void setSubscriber(boolean subscriber) {
        mSubscriber = subscriber;
    }

    @Expose(serialize = false)
    @SerializedName("_client_message")
    private ClientMessage mClientMessage;

    @Expose(serialize = false)
    @SerializedName("count_new")
    private NewEventsCount        mNewEventsCounts;

    private int                   mNewMatchesCount = 0;

    @Expose(serialize = false)
    @SerializedName("chat")
    private ChatCredentials       mChatCredentials;

    @Expose(serialize = false)
    @SerializedName("new_free_credits_computation")
    private boolean               mNewFreeCreditsComputation = false;

    @Expose(serialize = false)
    @SerializedName("credits")
    private CreditsCounters mCreditsCounters;

    @Expose(serialize = false)
    @SerializedName("device")
    private Device mDevice;

    @Expose(serialize = false)
    @SerializedName("next_free_ts")
    private long nextFreeCreditsTs;

    @Expose(serialize = false)
    @SerializedName("certification_gift_allowed")
    private boolean certificationGiftAllowed;

    /**
     * Exposed in both directions, so this messaging preference is included when the profile is
     * serialized.
     */
    @Expose
    @SerializedName("certified_only")
    private Boolean               mAcceptMessagesOnlyFromCertified;

    @Expose
    @SerializedName("birthdate")
    protected Date                mBirthDate = null;

    @Expose(serialize = false)
    @SerializedName("loyal_customer")
    private boolean               mLoyalCustomer = false;

    @Expose(serialize = false)
    @SerializedName("free_credits_per_duration")
    private int mFreeCreditsCountPerDuration;

    @Expose(serialize = false)
    @SerializedName("is_subscriber")
    private boolean mSubscriber = false;

    @Expose(serialize = false)
    @SerializedName("is_subscriber_gift")
    private boolean mSubscriberGift = false;

    @Expose
    @SerializedName(value = "notification")
    protected NotificationsSettings mNotifSettings;

    @Expose
    @SerializedName(value = "_ads")
    private Ads ads;

    public Ads getAds() {
        return ads;
    }

    /**
     * The user's own profile can always see its private pictures.
     */
    @Override
    public boolean accessPrivatePictures() {
        return true;
    }

    public ClientMessage getClientMessage() {
        return mClientMessage;
    }

    /**
     * Returns true only for a bare profile: no pictures, an empty description, status "u", and
     * neither weight nor height above zero. Filling in any one of these makes it false.
     */
    public boolean needToBeeCompleted(){
        return  getAllPictures().size() <= 0 &&
                TextUtils.isEmpty(getDescription()) &&
                getStatus().equals("u") &&
                getWeight() <= 0 &&
                getHeight() <= 0;
    }
}
