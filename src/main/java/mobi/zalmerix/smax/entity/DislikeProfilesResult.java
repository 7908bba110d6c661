/*
 * Reply to a dislike request. It maps each target profile id to a Boolean, and a getter exposes
 * that map.
 */
package mobi.zalmerix.smax.entity;

import com.google.gson.annotations.Expose;

import java.util.Map;

/**
 * Project: Smax
 * Package: mobi.zalmerix.smax.entity
 */
public final class DislikeProfilesResult {

    @Expose
    private String from;

    @Expose
    private boolean ok;

    /**
     * Null when the JSON has no "to" key. Values are boxed, so an entry can itself be null.
     */
    @Expose
    private Map<String, Boolean> to;

    public Map<String, Boolean> getTo() {
        return to;
    }

}
