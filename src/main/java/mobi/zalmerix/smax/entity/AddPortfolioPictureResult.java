/*
 * Carries the reply to adding a portfolio picture: the created item, read from the "file" key, and
 * the "ok" flag, exposed as isSuccess.
 */
package mobi.zalmerix.smax.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Project: Smax
 * Package: mobi.zalmerix.smax.entity
 */
public final class AddPortfolioPictureResult {


    @Expose
    @SerializedName("file")
    private PortfolioItem picture;

    @Expose
    @SerializedName("ok")
    private boolean success;


    public final PortfolioItem getPicture() {
        return picture;
    }

    public final boolean isSuccess() {
        return success;
    }

}
