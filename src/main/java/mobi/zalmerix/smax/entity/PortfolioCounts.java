/*
 * Holds public and private photo counts nested under a photo object, in the shape Gson reads.
 */
package mobi.zalmerix.Smax.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PortfolioCounts {
    @Expose
    private PhotoCount photo = new PhotoCount();

    public PhotoCount getPhoto() {
        return photo;
    }

    public void setPhoto(PhotoCount photo) {
        this.photo = photo;
    }

    public static class PhotoCount {
        @Expose @SerializedName("public") private int mPublic;
        @Expose @SerializedName("private") private int mPrivate;

        public int getPublic() {
            return mPublic;
        }

        public void setPublic(int mPublic) {
            this.mPublic = mPublic;
        }

        public int getPrivate() {
            return mPrivate;
        }

        public void setPrivate(int mPrivate) {
            this.mPrivate = mPrivate;
        }
    }
}
