/*
 * Holds the two URLs of one image, mapped from the JSON keys thumb and normal. The fields are
 * public, so they can also be read or set without the accessors.
 */
package mobi.zalmerix.Smax.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Picture {
	@Expose @SerializedName("thumb")
	public String mThumbUrl;

	@Expose @SerializedName("normal")
	public String mUrl;
	
	public void setThumbUrl(String thumbUrl){
	    this.mThumbUrl = thumbUrl ;
    }
	
	public void setUrl(String url){
	    this.mUrl = url ;
    }

    public String getThumbUrl() {
        return mThumbUrl;
    }

    public String getUrl() {
        return mUrl;
    }
}
