/*
 * Immutable value holding an operating system's release, code name and rooted flag, exposed
 * through the OsInfo accessors. Equality is by value against any OsInfo, and the hash mixes the
 * same three fields.
 */
package app.device;

import device.EnvironmentData.OsInfo;

final class OsData extends OsInfo {

    private final String osRelease;
    private final String osCodeName;
    private final boolean isRooted;

    /**
     * Both strings must be non-null, so equals, hashCode and toString can call methods on them
     * without checks.
     */
    OsData(String osRelease, String osCodeName, boolean isRooted) {
        if (osRelease == null) {
            throw new NullPointerException("Null osRelease");
        }
        this.osRelease = osRelease;
        if (osCodeName == null) {
            throw new NullPointerException("Null osCodeName");
        }
        this.osCodeName = osCodeName;
        this.isRooted = isRooted;
    }

    @Override
    public boolean isRooted() {
        return isRooted;
    }

    @Override
    public String osCodeName() {
        return osCodeName;
    }

    @Override
    public String osRelease() {
        return osRelease;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares through the other object's accessors, so an equal-valued OsInfo of another
        // class also matches.
        if (o instanceof OsInfo) {
            OsInfo that = (OsInfo) o;
            return (this.osRelease.equals(that.osRelease()))
                    && (this.osCodeName.equals(that.osCodeName()))
                    && (this.isRooted == that.isRooted());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        // Each field is mixed in by multiplying by 1000003 and then XORing its hash.
        h *= 1000003;
        h ^= this.osRelease.hashCode();
        h *= 1000003;
        h ^= this.osCodeName.hashCode();
        h *= 1000003;
        // Uses 1231 for true and 1237 for false, the same values as Boolean.hashCode.
        h ^= this.isRooted ? 1231 : 1237;
        return h;
    }

    @Override
    public String toString() {
        return "OsData{"
                + "osRelease=" + osRelease
                + ", osCodeName=" + osCodeName
                + ", isRooted=" + isRooted
                + "}";
    }

}
