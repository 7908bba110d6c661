/*
 * An inspiration entry made of an id and a content string. Both can be read and set, and Gson maps
 * them to keys of the same names.
 */
package mobi.zalmerix.smax.entity;

import com.google.gson.annotations.Expose;

/**
 * Project: Smax
 * <br/>
 * Package: mobi.zalmerix.smax.entity
 *
 */
public final class InspirationItem {

    @Expose
    private String content;

    @Expose
    private String id;

    public final String getContent() {
        return content;
    }

    public final String getId() {
        return id;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final void setId(String id) {
        this.id = id;
    }

}
