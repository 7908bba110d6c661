/*
 * A credit pack given by a type string and a number of credits, both read-only.
 */
package mobi.zalmerix.smax.entity;

import com.google.gson.annotations.Expose;

/**
 * Project: Smax
 * Package: mobi.zalmerix.smax.entity
 */
public final class Pack {

    @Expose
    private String type;

    @Expose
    private int credits;

    public int getCredits() {
        return credits;
    }

    public String getType() {
        return type;
    }

}
