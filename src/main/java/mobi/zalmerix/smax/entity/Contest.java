/*
 * Describes a contest: its code, name, URL and the Period that holds its state flags.
 */
package mobi.zalmerix.smax.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Project: Smax
 * Package: mobi.zalmerix.smax.entity
 */
public final class Contest {

    @Expose
    @SerializedName("code")
    private String code;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("period")
    private final Period period;

    @Expose
    private String url;

    /**
     * Gson uses this no-arg constructor. When the JSON has no "period" key, getPeriod returns this
     * empty Period, whose flags all read false, instead of null.
     */
    public Contest() {
        period = new Period();
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public Period getPeriod() {
        return period;
    }

    public String getUrl() {
        return url;
    }

}
