/*
 * Request body pairing a reason with a free-text comment, both exposed to Gson.
 */
package mobi.zalmerix.smax.entity

import com.google.gson.annotations.Expose

data class ProfileDeleteReason(
        @Expose private val reason: String,
        @Expose private val comment: String)
