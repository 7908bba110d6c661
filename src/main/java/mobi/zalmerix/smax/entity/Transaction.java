/*
 * A purchase transaction with a product id, a token, a transaction id and store info. Each is
 * mapped to a JSON key, with snake_case names for three of them. Callers set the fields before
 * Gson writes the object out. Store info has a setter but no getter.
 */
package mobi.zalmerix.smax.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Project: Smax
 * Package: mobi.zalmerix.smax.entity
 */
public final class Transaction {

    @Expose
    @SerializedName("product_id")
    private String productId;

    @Expose
    private String token;

    @Expose
    @SerializedName("transaction_id")
    private String transactionId;

    /**
     * Nested under "store_info" as a StoreInfo object with data and sign.
     */
    @Expose
    @SerializedName("store_info")
    private StoreInfo storeInfo;

    public String getProductId() {
        return productId;
    }

    public String getToken() {
        return token;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public final void setProductId(final String productId) {
        this.productId = productId;
    }

    public final void setStoreInfo(final StoreInfo storeInfo) {
        this.storeInfo = storeInfo;
    }

    public final void setToken(final String token) {
        this.token = token;
    }

    public final void setTransactionId(final String transactionId) {
        this.transactionId = transactionId;
    }

}
