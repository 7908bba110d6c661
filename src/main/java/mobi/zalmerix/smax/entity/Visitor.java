/*
 * Extends Profile with the time of a visit, which Gson reads as visitTs and which can also be set
 * locally.
 */
package mobi.zalmerix.Smax.entity;

import com.google.gson.annotations.Expose;

public class Visitor extends Profile {
    @Expose
    private long visitTs;

    public long getVisitTs() {
        return visitTs;
    }

    public void setVisitTs(long visitTs) {
        this.visitTs = visitTs;
    }
}
