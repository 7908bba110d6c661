/*
 * Immutable message sent from the server to the client, with an id, content, type and URL. All
 * four values are set once in the constructor.
 */
package mobi.zalmerix.smax.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Project: Smax
 * Package: mobi.zalmerix.smax.entity
 */
public final class ClientMessage {

    /**
     * Bound to the JSON key "_id". The other three fields use their own names as keys.
     */
    @Expose
    @SerializedName("_id")
    private final String id;

    @Expose
    private final String content;

    @Expose
    private final String type;

    @Expose
    private final String url;

    /**
     * Stores each argument exactly as given, with no null checks.
     */
    public ClientMessage(final String id, final String content, final String type, final String url) {
        this.id = id;
        this.content = content;
        this.type = type;
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

}
