/*
 * Request body that carries a number of credits. The value is set through its setter and written
 * out by Gson.
 */
package mobi.zalmerix.smax.entity;

import com.google.gson.annotations.Expose;

/**
 * Project: Smax
 * Package: mobi.zalmerix.smax.entity
 */
public final class CreditsConsume {

    @Expose
    private int credits;

    public final void setCredits(int credits) {
        this.credits = credits;
    }

}
