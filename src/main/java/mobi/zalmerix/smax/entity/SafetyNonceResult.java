/*
 * Carries one nonce string, read from the JSON key "current_nonce" and exposed as getNonce.
 */
package mobi.zalmerix.smax.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Project: Smax
 * Package: mobi.zalmerix.smax.entity
 */
public final class SafetyNonceResult {


    @Expose
    @SerializedName("current_nonce")
    private String nonce;


    public final String getNonce() {
        return nonce;
    }

}
