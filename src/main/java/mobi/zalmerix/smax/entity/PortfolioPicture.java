/*
 * Describes one portfolio image: its _id, a nested Picture under urls holding both sizes, and a
 * public flag. Gson fills all three, and setId and setPublic let callers change the id and
 * visibility afterwards.
 */
package mobi.zalmerix.Smax.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PortfolioPicture {
	@Expose @SerializedName("_id")
	public String mId;

	@Expose @SerializedName("urls")
    public Picture mPicture;

	@Expose @SerializedName("public")
	public boolean mPublic;

    public String getId() {
        return mId;
    }

    public boolean isPublic() {
        return mPublic;
    }

    public void setId(String id){
        this.mId = id;
    }

    public void setPublic(boolean isPublic) {
        this.mPublic = isPublic;
    }

    /**
     * Returns null when the reply had no urls object, since nothing else initialises mPicture.
     */
    public Picture getPicture(){
        return mPicture;
    }
}
