/*
 * Nested capping configuration. It has an ad block and an auth block, and the auth block leads
 * through Portfolio to Photo, which holds the count, delay and retry values. Every level is
 * read-only and is filled by Gson from JSON.
 */
package mobi.zalmerix.smax.entity;

import com.google.gson.annotations.Expose;

/**
 * Project: Smax
 * Package: mobi.zalmerix.smax.entity
 */
public final class ConfigCapping {


    @Expose
    private AdCapping ad;

    /**
     * Refers to the nested ConfigCapping.Auth, not to any class of that name at package level.
     */
    @Expose
    private Auth auth;


    public final AdCapping getAd() {
        return ad;
    }

    public final Auth getAuth() {
        return auth;
    }




    /**
     * Project: Smax
     * <br/>
     * Package: mobi.zalmerix.smax.entity
     *
     */
    public static final class Auth {


        /**
         * This is the nested ConfigCapping.Portfolio. It is a separate type from the package-level
         * Portfolio entity.
         */
        @Expose
        private Portfolio portfolio;


        public final Portfolio getPortfolio() {
            return portfolio;
        }

    }



    /**
     * Project: Smax
     * <br/>
     * Package: mobi.zalmerix.smax.entity
     *
     */
    public static final class Photo {


        /**
         * Count, delay and retry come from the JSON keys of the same names, and each is 0 when its
         * key is missing.
         */
        @Expose
        private int count;

        @Expose
        private int delay;

        @Expose
        private int retry;


        public final int getCount() {
            return count;
        }

        public final int getDelay() {
            return delay;
        }

        public final int getRetry() {
            return retry;
        }

    }



    /**
     * Project: Smax
     * <br/>
     * Package: mobi.zalmerix.smax.entity
     *
     */
    public static final class Portfolio {


        /**
         * When the JSON omits "photo", this stays null, so callers walking the chain down from the
         * ad capping must check it for null.
         */
        @Expose
        private Photo photo;


        public final Photo getPhoto() {
            return photo;
        }

    }

}
