package unnamed;

/**
 * One failed connection kept for the failure report: url, host, network type, error,
 * time and a count, sent in that order.
 */
public class ConnFailureItem {

    private final String value0;
    private final String value1;
    private final int value2;
    private final String value3;
    private final long value4;
    private final int value5;

    public ConnFailureItem(String url, String host, int networkType, String error, long time, int count) {
        this.value0 = url;
        this.value1 = host;
        this.value2 = networkType;
        this.value3 = error;
        this.value4 = time;
        this.value5 = count;
    }

    /** The URL that failed. */
    public String getValue0() {
        return value0;
    }

    /** Its host. */
    public String getValue1() {
        return value1;
    }

    /** The network type at the time. */
    public int getValue2() {
        return value2;
    }

    /** The error. */
    public String getValue3() {
        return value3;
    }

    /** When it happened. */
    public long getValue4() {
        return value4;
    }

    /** The count kept with it. */
    public int getValue5() {
        return value5;
    }
}
