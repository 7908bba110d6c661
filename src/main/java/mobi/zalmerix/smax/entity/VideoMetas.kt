/*
 * Gson-mapped record of a video's files, from/to values, status, timestamp and failure reason; the
 * JSON key "_id" fills id, and any field absent from the JSON stays null.
 */
package mobi.zalmerix.smax.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VideoMetas {

    @Expose
    val files: VideoMetasFiles? = null
    @Expose
    @SerializedName("_id")
    val id: String? = null
    @Expose
    val from: String? = null
    @Expose
    val to: String? = null
    @Expose
    val status: String? = null
    @Expose
    val timestamp: Long? = null
    @Expose
    val failedreason: String? = null

    companion object {
        const val STATUS_OK = "ok"
        const val STATUS_PENDING = "pending"
        const val STATUS_FAILED = "failed"
    }
}
