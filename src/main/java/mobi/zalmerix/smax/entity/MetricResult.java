/*
 * Reply to a metric call: a group, a type, a long value, a timestamp and an ok flag, each exposed
 * through a getter.
 */
package mobi.zalmerix.smax.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Project: Smax
 * Package: mobi.zalmerix.smax.entity
 */
public final class MetricResult {


    @Expose
    @SerializedName("group")
    private String group;

    /**
     * The JSON key "ok" is stored in isOk, and the isOk() getter returns it.
     */
    @Expose
    @SerializedName("ok")
    private boolean isOk;

    @Expose
    @SerializedName("ts")
    private long ts;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("value")
    private long value;


    public final String getGroup() {
        return group;
    }

    public final long getTs() {
        return ts;
    }

    public final String getType() {
        return type;
    }

    public final long getValue() {
        return value;
    }

    public final boolean isOk() {
        return isOk;
    }

}
