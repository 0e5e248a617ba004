/*
 * Records a status code, a time and an app id, each stored as given.
 */
package unnamed;

public class StatusRecord {

    private int code;

    private long time;

    private long appId;

    public int getCode() {
        return code;
    }

    public long getTime() {
        return time;
    }

    public long getAppId() {
        return appId;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    @Override
    public String toString() {
        // With code 3, time 100 and appId 7, this gives
        // "code:3--------time:100-------------aid:7".
        return "code:" + code + "--------time:" + time + "-------------aid:" + appId;
    }

}
