/*
 * Carries the reply to adding a picture: the URLs of the stored photo, read from the "photo" key,
 * and a success flag read from "ok".
 */
package mobi.zalmerix.smax.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Project: Smax
 * Package: mobi.zalmerix.smax.entity
 */
public final class AddPictureResult {


    @Expose
    @SerializedName("photo")
    private PortfolioItemUrls portfolioItemUrls;

    /**
     * This is false when the JSON has no "ok" key.
     */
    @Expose
    @SerializedName("ok")
    private boolean success;


    public final PortfolioItemUrls getPortfolioItemUrls() {
        return portfolioItemUrls;
    }

    public final boolean isSuccess() {
        return success;
    }

}
