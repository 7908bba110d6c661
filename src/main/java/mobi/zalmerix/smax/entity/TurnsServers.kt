/*
 * Holds TURN server settings received as JSON and turns them into WebRTC IceServer entries for a
 * peer connection.
 */
package mobi.zalmerix.smax.entity

import com.google.gson.annotations.Expose

import org.webrtc.PeerConnection
import org.webrtc.PeerConnection.IceServer

class TurnsServers {

    @Expose
    var username: String? = null

    @Expose
    var credential: String? = null

    @Expose
    var urls: List<String>? = null

    /**
     * Builds one IceServer for each URL, and all of them share the same username and credential. A
     * null urls list throws, and an empty list gives an empty result.
     */
    val iceServers: List<IceServer>
        get() {
            val res = ArrayList<IceServer>()
            for (url in urls!!) {
                val iceServerBuilder = PeerConnection.IceServer.builder(url)
                        .setTlsCertPolicy(PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE)

                // A username or password is added to the builder only when the server sent one.
                if (username != null)
                    iceServerBuilder.setUsername(username)
                if (credential != null)
                    iceServerBuilder.setPassword(credential)

                res.add(iceServerBuilder.createIceServer())
            }
            return res
        }
}
