/*
 * Notification preferences with five flags, each read from its JSON key. Four of them default to
 * true and fav_connected defaults to false, so keys missing from the JSON keep those defaults.
 * copy gives an independent duplicate, and equals compares the settings for value equality.
 */
package mobi.zalmerix.smax.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Project: Smax
 * Package: mobi.zalmerix.smax.entity
 */
public final class NotificationsSettings {


    /**
     * The one flag that defaults to false.
     */
    @Expose
    @SerializedName("fav_connected")
    private boolean favConnected;

    /**
     * The initializer runs in the default constructor that Gson and copy use, so an absent
     * "matches" key reads as true.
     */
    @Expose
    @SerializedName("matches")
    private boolean matches = true;

    /**
     * Stored under the JSON key "smax_from_girl", and exposed as getMatchedBy and setMatchedBy.
     */
    @Expose
    @SerializedName("smax_from_girl")
    private boolean matchedBy = true;

    @Expose
    @SerializedName("news")
    private boolean news = true;

    @Expose
    @SerializedName("message_received")
    private boolean messageReceived = true;


    /**
     * Creates a copy of this {@link NotificationsSettings} object
     *
     * @return the copy
     */
    public final NotificationsSettings copy() {
        // Copies all five flags.
        final NotificationsSettings settings = new NotificationsSettings();
        // The new object starts with the defaults, and every flag is then overwritten, so the
        // result matches this object and not the defaults.
        settings.favConnected = favConnected;
        settings.news = news;
        settings.matchedBy = matchedBy;
        settings.messageReceived = messageReceived;
        settings.matches = matches;

        // Changing the returned object does not affect this one, because all its fields are
        // primitives.
        return settings;
    }


    // Getter/Setters

    public final boolean getMatchedBy() {
        return matchedBy;
    }

    public final boolean getMatches() {
        return matches;
    }

    public final boolean getMessageReceived() {
        return messageReceived;
    }

    public final boolean getNews() {
        return news;
    }

    public final void setMatchedBy(boolean matchedBy) {
        this.matchedBy = matchedBy;
    }

    public final void setMatches(boolean matches) {
        this.matches = matches;
    }

    public final void setMessageReceived(boolean messageReceived) {
        this.messageReceived = messageReceived;
    }

    public final void setNews(boolean news) {
        this.news = news;
    }


    // Object

    @Override
    public boolean equals(final Object o) {
        // Any object that is not a NotificationsSettings, null included, falls through to false.
        if (o != null && o instanceof NotificationsSettings) {
            final NotificationsSettings notificationsSettings = (NotificationsSettings) o;

            // Compares four of the flags, ignoring favConnected. hashCode is not
            // overridden, so equal objects may hash differently.
            return (messageReceived == notificationsSettings.messageReceived
                    && matches == notificationsSettings.matches
                    && matchedBy == notificationsSettings.matchedBy
                    && news == notificationsSettings.news);

        }

        return false;
    }
}
