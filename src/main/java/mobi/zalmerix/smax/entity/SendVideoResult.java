/*
 * A video message record with the sender and receiver ids, an id read from "_id", a status and a
 * timestamp. Gson fills it, and every field has a getter and a setter.
 */
package mobi.zalmerix.smax.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Project: Smax
 * Package: mobi.zalmerix.smax.entity
 */
public final class SendVideoResult {

    @Expose
    private String from;

    @Expose
    @SerializedName("_id")
    private String id;

    @Expose
    private String status;

    /**
     * A long field named timestamp, so Gson maps it to the JSON key "timestamp", not "ts".
     */
    @Expose
    private long timestamp;

    @Expose
    private String to;

    public String getFrom() {
        return from;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTo() {
        return to;
    }

    public final void setFrom(final String from) {
        this.from = from;
    }

    public final void setId(final String id) {
        this.id = id;
    }

    public final void setStatus(final String status) {
        this.status = status;
    }

    /**
     * Takes an int that widens to the long field, so a caller holding a long must cast it, and any
     * value outside the int range is cut off by that cast.
     */
    public final void setTimestamp(final int timestamp) {
        this.timestamp = timestamp;
    }

    public final void setTo(final String to) {
        this.to = to;
    }

}
