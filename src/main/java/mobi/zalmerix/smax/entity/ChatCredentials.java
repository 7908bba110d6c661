/*
 * Holds the chat-server connection details read from JSON: host name, port, user name and token.
 * It also has a local flag that marks the token as used.
 */
package mobi.zalmerix.smax.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Project: Smax
 * Package: mobi.zalmerix.smax.entity
 */
public final class ChatCredentials {

    @Expose
    @SerializedName("hostname")
    private String hostname;

    @Expose
    @SerializedName("port")
    private int port;

    @Expose
    @SerializedName("username")
    private String username;

    @Expose
    @SerializedName("token")
    private String token;

    private boolean isTokenConsumed;

    /**
     * Sets the flag one way. Nothing in this class clears it back to false.
     */
    public final void setTokenConsumed() {
        isTokenConsumed = true;
    }

    public String getHostname() {
        return hostname;
    }

    public int getPort() {
        return port;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public boolean isTokenConsumed() {
        return isTokenConsumed;
    }
}
