/*
 * Records that the inspiration with a given id was sent to a profile. Both ids are mutable and map
 * to JSON keys of the same names.
 */
package mobi.zalmerix.smax.entity;

import com.google.gson.annotations.Expose;

/**
 * Project: Smax
 * <br/>
 * Package: mobi.zalmerix.smax.entity
 *
 */
public final class InspirationQuestionSent {


    @Expose
    private String inspirationId;

    @Expose
    private String toProfileId;


    public final String getInspirationId() {
        return inspirationId;
    }

    public final String getToProfileId() {
        return toProfileId;
    }

    public final void setInspirationId(String inspirationId) {
        this.inspirationId = inspirationId;
    }

    public final void setToProfileId(String toProfileId) {
        this.toProfileId = toProfileId;
    }

}
