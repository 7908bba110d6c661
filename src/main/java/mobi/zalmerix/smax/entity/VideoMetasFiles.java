/*
 * Read-only holder for three strings that Gson fills from JSON, where thumbBlur comes from the key
 * thumb_blur; with no setters, only deserialization sets them.
 */
package mobi.zalmerix.smax.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class VideoMetasFiles {
    @Expose
    private String thumb;

    @Expose
    @SerializedName("thumb_blur")
    private String thumbBlur;

    @Expose
    private String video;

    public String getThumb() {
        return this.thumb;
    }

    public String getThumbBlur() {
        return this.thumbBlur;
    }

    public String getVideo() {
        return this.video;
    }
}
