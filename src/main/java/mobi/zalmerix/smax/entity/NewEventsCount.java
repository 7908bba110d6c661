/*
 * Counts new events. It wraps a Matches object that holds a match count and a timestamp.
 */
package mobi.zalmerix.smax.entity;

import com.google.gson.annotations.Expose;

/**
 * Project: Smax
 * Package: mobi.zalmerix.smax.entity
 */
public final class NewEventsCount {

    @Expose
    private Matches matches;

    public Matches getMatches() {
        return matches;
    }

    public void setMatches(final Matches matches) {
        this.matches = matches;
    }



    /**
     * Project: Smax
     * Package: mobi.zalmerix.smax.entity
     */
    public static final class Matches {

        /**
         * Boxed as Integer, so getCount returns null rather than 0 when the JSON has no "count"
         * key.
         */
        @Expose
        private Integer count;

        @Expose
        private Long ts;

        public final Integer getCount() {
            return count;
        }

        /**
         * The count setter goes by the name setC.
         */
        public final void setC(Integer count) {
            this.count = count;
        }

    }



}
