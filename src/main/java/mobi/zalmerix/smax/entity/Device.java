/*
 * Identifies a device by a type string and a uid. Both are plain mutable fields that Gson reads
 * and writes.
 */
package mobi.zalmerix.smax.entity;

import com.google.gson.annotations.Expose;

/**
 * Project: Smax
 * Package: mobi.zalmerix.smax.entity
 */
public final class Device {

    @Expose
    private String type;

    @Expose
    private String uid;

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public void setUid(final String uid) {
        this.uid = uid;
    }

}
