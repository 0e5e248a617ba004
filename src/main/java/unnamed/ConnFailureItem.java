package unnamed;

/**
 * One failed connection kept for the failure report: url, host, network type, error,
 * time and a count, sent in that order.
 */
public class ConnFailureItem {

    private final String url;
    private final String host;
    private final int networkType;
    private final String error;
    private final long time;
    private final int count;

    public ConnFailureItem(String url, String host, int networkType, String error, long time, int count) {
        this.url = url;
        this.host = host;
        this.networkType = networkType;
        this.error = error;
        this.time = time;
        this.count = count;
    }

    /** The URL that failed. */
    public String getValue0() {
        return url;
    }

    /** Its host. */
    public String getValue1() {
        return host;
    }

    /** The network type at the time. */
    public int getValue2() {
        return networkType;
    }

    /** The error. */
    public String getValue3() {
        return error;
    }

    /** When it happened. */
    public long getValue4() {
        return time;
    }

    /** The count kept with it. */
    public int getValue5() {
        return count;
    }
}
