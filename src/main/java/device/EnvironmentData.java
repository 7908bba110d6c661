/*
 * Abstract throughout: subclasses of OsInfo supply the release, code name and root flag, and
 * nothing here holds data.
 */
package device;

/**
 * Data about the environment the app runs in.
 */
public abstract class EnvironmentData {

    /** Operating system details. */
    public abstract static class OsInfo {
        public abstract String osRelease();

        public abstract String osCodeName();

        public abstract boolean isRooted();
    }
}
