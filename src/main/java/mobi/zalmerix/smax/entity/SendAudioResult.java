/*
 * Reply to an audio upload: the stored file plus an ok value.
 */
package mobi.zalmerix.smax.entity;

import com.google.gson.annotations.Expose;

/**
 * Project: Smax
 * <br/>
 * Package: mobi.zalmerix.smax.entity
 *
 */
public final class SendAudioResult {

    @Expose
    private SendAudioFile file;

    /**
     * Declared as a String rather than a boolean, so getOk returns the raw text or null.
     */
    @Expose
    private String ok;

    public final SendAudioFile getFile() {
        return file;
    }

    public final String getOk() {
        return ok;
    }

}
