package unnamed;

/**
 * Pull-to-refresh settings shared by the refreshable views.
 */
public class PullRefresh {
    /** From which end a pull refreshes. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }
}
