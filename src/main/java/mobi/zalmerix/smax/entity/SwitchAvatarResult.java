/*
 * Reply to switching the avatar: the new avatar URLs, the new item id read from "item_new_id", and
 * an ok flag.
 */
package mobi.zalmerix.smax.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Project: Smax
 * <br/>
 * Package: mobi.zalmerix.smax.entity
 *
 */

public final class SwitchAvatarResult {


    @Expose
    @SerializedName("avatar")
    private PortfolioItemUrls avatar;

    @Expose
    @SerializedName("item_new_id")
    private String itemNewId;

    @Expose
    private boolean ok;


    public final PortfolioItemUrls getAvatar() {
        return avatar;
    }

    public final String getItemNewId() {
        return itemNewId;
    }

    /**
     * Returns false when the JSON has no "ok" key.
     */
    public final boolean getOk() {
        return ok;
    }

}
