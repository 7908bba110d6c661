/*
 * Holds version strings that Gson fills from JSON and writes back through the setters. The fields
 * marked with SerializedName read snake_case keys, and the others use the field name as the key. A
 * key that is absent from the JSON leaves its field null, and the getters return that null
 * unchanged.
 */
package mobi.zalmerix.smax.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class VersionInfo {
    @Expose
    @SerializedName("current_version")
    private String currentVersion;

    /**
     * There is no SerializedName here, so Gson maps the JSON key "env" straight from the field
     * name.
     */
    @Expose
    private String env;

    @Expose
    @SerializedName("min_supported_version")
    private String minSupportedVersion;

    @Expose
    @SerializedName("smax_env")
    private String smaxEnv;

    /**
     * This field is read from the plain key "version", which is separate from the
     * "current_version" key mapped above.
     */
    @Expose
    private String version;

    public String getCurrentVersion() {
        return this.currentVersion;
    }

    public String getEnv() {
        return this.env;
    }

    public String getMinSupportedVersion() {
        return this.minSupportedVersion;
    }

    public String getSmaxEnv() {
        return this.smaxEnv;
    }

    public String getVersion() {
        return this.version;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public void setMinSupportedVersion(String minSupportedVersion) {
        this.minSupportedVersion = minSupportedVersion;
    }

    public void setSmaxEnv(String smaxEnv) {
        this.smaxEnv = smaxEnv;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
