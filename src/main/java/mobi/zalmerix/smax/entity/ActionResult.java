/*
 * Holds a server reply that Gson fills by reflection; there is no constructor, and most fields
 * have no setter, so values arrive only through deserialization. The JSON key _id maps to mId.
 */
package mobi.zalmerix.Smax.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActionResult {

    @Expose
    private boolean ok;
    @Expose
    private String from;
    @Expose
    private String to;
    @Expose
    private boolean match;
    @Expose
    @SerializedName("_id")
    private String mId;

    public boolean isOk() {
        return ok;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public boolean isMatch() {
        return match;
    }

    public String getId() {
        return mId;
    }

    /**
     * Besides Gson, this is the only writer in the class, letting callers replace the id after
     * parsing.
     */
    public void setId(String id) {
        mId = id;
    }
}
