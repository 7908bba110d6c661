/*
 * A Profile that also carries an exposed visit timestamp, defaulting to zero.
 */
package mobi.zalmerix.smax.entity

import com.google.gson.annotations.Expose

data class Visitor(@Expose
                   var visitTs: Long = 0) : Profile() {

}
