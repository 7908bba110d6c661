/*
 * Collects profile ids for Gson in call order, and addProfileId keeps duplicates.
 */
package mobi.zalmerix.smax.entity

import com.google.gson.annotations.Expose

class DislikeProfilesList {
    @Expose
    val profileIds: MutableList<String> = mutableListOf()

    fun addProfileId(id : String) {
        profileIds.add(id)
    }
}
