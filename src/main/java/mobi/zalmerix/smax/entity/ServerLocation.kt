/*
 * Latitude and longitude pair in the form exchanged with the server, both defaulting to zero.
 */
package mobi.zalmerix.smax.entity

import com.google.gson.annotations.Expose

class ServerLocation(
        @Expose var latitude:Double = 0.0,
        @Expose var longitude:Double = 0.0
)
