/*
 * Holds the free and paid credit balances. Both can be set directly, and their sum is derived on
 * demand.
 */
package mobi.zalmerix.smax.entity;

import com.google.gson.annotations.Expose;

/**
 * Project: Smax
 * Package: mobi.zalmerix.smax.entity
 */
public final class CreditsCounters {

    @Expose
    private int free;

    @Expose
    private int paid;

    public int getFree() {
        return free;
    }

    public int getPaid() {
        return paid;
    }

    /**
     * The total is computed on every call and not stored, for example free 3 and paid 5 give 8.
     * The int sum wraps if it passes Integer.MAX_VALUE.
     */
    public int getTotal() {
        return free + paid;
    }

    public final void setFree(final int free) {
        this.free = free;
    }

    public final void setPaid(final int paid) {
        this.paid = paid;
    }

    /**
     * Has no members and carries no data.
     */
    public static final class UpdatedEvent {

    }

}
