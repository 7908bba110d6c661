/*
 * Defines the search filter contract and turns raw age limits into query text. Subclasses supply
 * the raw values, the two ForQuery getters clamp them, and getAgesRange joins the clamped pair.
 */
package mobi.zalmerix.Smax.entity;

import java.util.Locale;

public abstract class ListFilter {

    public static final int AGE_MIN = 17;
    public static final int AGE_MAX = 99;

    public abstract int getAgeMax();

    public abstract int getAgeMin();

    /**
     * A zero or negative maximum counts as unset and becomes 99; any positive value passes
     * through, even one above 99.
     */
    public int getAgeMaxForQuery() {
        int i = getAgeMax();
        return i > 0 ? i : AGE_MAX;
    }

    /**
     * Values at or below 17 become 17, so 0 or 17 gives 17 while 25 stays 25.
     */
    public int getAgeMinForQuery() {
        int i = getAgeMin();
        return i > AGE_MIN ? i : AGE_MIN;
    }

    public abstract String getGender();

    public abstract int getMaxDistance(int currentMaxDistance);

    public abstract String getHereFor();

    public abstract String getBackend();

    public abstract String getSortBy();

    public abstract boolean getOnline();

    public abstract boolean getCertified();

    /**
     * Locale.US keeps the digits ASCII; with a raw min of 0 and max of 0 the result is "17,99".
     */
    public String getAgesRange() {
        return String.format(Locale.US, "%d,%d", this.getAgeMinForQuery(), this.getAgeMaxForQuery());
    }
}
