/*
 * A report with a type, a description and chat history. The history is sent under the JSON key
 * "lastmessages". All three fields can be read and set.
 */
package mobi.zalmerix.smax.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Project: Smax
 * Package: mobi.zalmerix.smax.entity
 */
public final class Report {

    @Expose
    private String type;

    /**
     * Held as a single String, so callers must join the messages before calling setChatHistory.
     */
    @Expose
    @SerializedName("lastmessages")
    private String chatHistory;

    @Expose
    private String description;

    public String getChatHistory() {
        return chatHistory;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public final void setChatHistory(final String chatHistory) {
        this.chatHistory = chatHistory;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public final void setType(final String type) {
        this.type = type;
    }

}
