/*
 * Root of the client configuration that Gson reads from JSON. It groups the capping rules, a
 * client message, contest details, version info and the external-ads switch. Of these, only the
 * version can be replaced through a setter.
 */
package mobi.zalmerix.smax.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Project: Smax
 * Package: mobi.zalmerix.smax.entity
 */
public final class Config {

    @Expose
    private ConfigCapping capping;

    @Expose(serialize = false)
    @SerializedName("_client_message")
    private ClientMessage clientMessage;

    @Expose
    private Contest contest;

    @Expose
    private VersionInfo version;

    @Expose
    @SerializedName("ext_ads")
    private ExternalAds externalAds;

    public ConfigCapping getCapping() {
        return capping;
    }

    public ClientMessage getClientMessage() {
        return clientMessage;
    }

    public Contest getContest() {
        return contest;
    }

    public ExternalAds getExternalAds() {
        return externalAds;
    }

    public VersionInfo getVersion() {
        return version;
    }

    public final void setVersion(final VersionInfo version) {
        this.version = version;
    }

}
