package mobi.zalmerix.smax.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Project: Smax
 * Package: mobi.zalmerix.smax.entity
 */
public final class Portfolio {

    @Expose
    private PortfolioItemUrls avatar;

    /**
     * Read from "data"; null when absent, not an empty list.
     */
    @Expose
    @SerializedName("data")
    private List<PortfolioItem> medias;

    @Expose
    @SerializedName("private_allowed")
    private boolean isPrivateAllowed;

    private boolean canAskForPrivate;

    public boolean canAskForPrivate() {
        return canAskForPrivate;
    }

    public PortfolioItemUrls getAvatar() {
        return avatar;
    }

    public List<PortfolioItem> getMedias() {
        return medias;
    }

    public boolean isPrivateAllowed() {
        return isPrivateAllowed;
    }

    /**
     * Sets the avatar.
     *
     * @param avatar the avatar
     */
    public void setAvatar(final PortfolioItemUrls avatar) {
        this.avatar = avatar;
    }

    /**
     * Sets whether the user can ask for private access.
     *
     * @param canAskForPrivate true if it can ask for private access
     */
    public void setCanAskForPrivate(final boolean canAskForPrivate) {
        this.canAskForPrivate = canAskForPrivate;
    }

    /**
     * Sets the portfolio items.
     *
     * @param medias the portfolio items
     */
    public void setMedias(final List<PortfolioItem> medias) {
        // Stores the given list itself, so later changes to it show here.
        this.medias = medias;
    }

    /**
     * Sets whether the private items are visible.
     *
     * @param isPrivateAllowed true if they are visible
     */
    public void setPrivateAllowed(final boolean isPrivateAllowed) {
        this.isPrivateAllowed = isPrivateAllowed;
    }

}
