/*
 * Models the server record of a certification request, with its code, id, sender profile, status,
 * timestamp, ok flag and photo URLs. Gson fills it from JSON, and setters let callers build or
 * change every field except the photo.
 */
package mobi.zalmerix.smax.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Project: Smax
 * Package: mobi.zalmerix.smax.entity
 */
public final class CertificationRequestResult {


    @Expose
    @SerializedName("code")
    private String code;

    @Expose
    @SerializedName("_id")
    private String id;

    /**
     * The JSON key "from" lands in profileId, and getFrom and setFrom read and write this same
     * field.
     */
    @Expose
    @SerializedName("from")
    private String profileId;

    @Expose
    @SerializedName("ok")
    private boolean ok;

    @Expose
    @SerializedName("status")
    private String status;

    /**
     * Kept as a long, so values beyond the int range are read without loss.
     */
    @Expose
    @SerializedName("ts")
    private long ts;

    @Expose
    private PortfolioItemUrls photo;


    public final String getCode() {
        return code;
    }

    public final String getId() {
        return id;
    }

    public final String getFrom() {
        return profileId;
    }

    public final String getStatus() {
        return status;
    }

    public final long getTs() {
        return ts;
    }

    public final boolean isOk() {
        return ok;
    }

    public final PortfolioItemUrls getPhoto() {
        return photo;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final void setFrom(String from) {
        this.profileId = from;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setOk(boolean isOk) {
        this.ok = isOk;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final void setTs(long ts) {
        this.ts = ts;
    }


}
