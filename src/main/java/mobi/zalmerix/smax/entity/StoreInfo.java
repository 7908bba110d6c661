/*
 * Store purchase evidence made of a data string and a signature, both set by callers and written
 * out by Gson. No getters are declared.
 */
package mobi.zalmerix.smax.entity;

import com.google.gson.annotations.Expose;

/**
 * Project: Smax
 * Package: mobi.zalmerix.smax.entity
 */
public final class StoreInfo {

    @Expose
    private String data;

    @Expose
    private String sign;

    public final void setData(final String data) {
        this.data = data;
    }

    public final void setSign(final String sign) {
        this.sign = sign;
    }

}
