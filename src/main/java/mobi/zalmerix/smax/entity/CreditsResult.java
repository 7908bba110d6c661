/*
 * Reply to a credits query: the balance counters, when the next free credits come as a timestamp,
 * the pack, and two subscriber flags. Gson fills it and getters expose each field.
 */
package mobi.zalmerix.smax.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Project: Smax
 * Package: mobi.zalmerix.smax.entity
 */
public final class CreditsResult {

    @Expose
    private CreditsCounters credits;

    /**
     * Read from "next_free_ts" into a long, and 0 when the key is absent.
     */
    @Expose
    @SerializedName("next_free_ts")
    private long nextFreeCreditsTs;

    @Expose
    private Pack pack;

    /**
     * Both subscriber flags read false when their keys are missing from the JSON.
     */
    @Expose
    @SerializedName("is_subscriber")
    private boolean isSubscriber;

    @Expose
    @SerializedName("is_subscriber_gift")
    private boolean isSubscriberGift;

    public CreditsCounters getCredits() {
        return credits;
    }

    public long getNextFreeCreditsTs() {
        return nextFreeCreditsTs;
    }

    public Pack getPack() {
        return pack;
    }

    public boolean isSubscriber() {
        return isSubscriber;
    }

    public boolean isSubscriberGift() {
        return isSubscriberGift;
    }

}
