/*
 * Describes an uploaded audio file by its id and URL. Both are read-only and filled by Gson.
 */
package mobi.zalmerix.smax.entity;

import com.google.gson.annotations.Expose;

/**
 * Project: Smax
 * <br/>
 * Package: mobi.zalmerix.smax.entity
 *
 */
public final class SendAudioFile {

    @Expose
    private String id;

    @Expose
    private String url;

    public final String getId() {
        return id;
    }

    public final String getUrl() {
        return url;
    }

}
