package unnamed;

/**
 * A stored connection failure, as read back for the report.
 */
public class ConnFailureInfo extends ConnFailureItem {

    public ConnFailureInfo(String url, String host, int networkType, String error, long time, int count) {
        super(url, host, networkType, error, time, count);
    }
}
