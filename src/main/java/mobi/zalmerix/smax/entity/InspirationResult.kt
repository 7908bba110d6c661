/*
 * Gson model of a questions reply: isSuccess is false and questions is empty unless the reply sets
 * them.
 */
package mobi.zalmerix.smax.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class InspirationResult {
    @Expose
    @SerializedName("ok")
    var isSuccess = false
    @Expose
    @SerializedName("questions")
    var questions: List<InspirationItem> = ArrayList()
}
