/*
 * Generic Gson wrapper for a page of results: an error string, a has_more flag exposed to Java as
 * hasMore(), and the items, which default to an empty list.
 */
package mobi.zalmerix.smax.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ResultSet<T> {
	@Expose
    var err: String? = null
	
    @Expose
    @SerializedName("has_more")
    @get:JvmName("hasMore")
    var hasMore: Boolean = false
    
    @Expose
    var data: List<T> = ArrayList()
    
    
}
