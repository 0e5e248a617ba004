package unnamed;

/**
 * A row of the update_settings table of the settings database: an app's update setting.
 */
public class AppRow {

    private String packageName;
    private long settingTime;
    private long silentDuration;
    private int versionCode;
    private int ignoreFlag;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getSettingTime() {
        return settingTime;
    }

    public void setSettingTime(long settingTime) {
        this.settingTime = settingTime;
    }

    public long getSilentDuration() {
        return silentDuration;
    }

    public void setSilentDuration(long silentDuration) {
        this.silentDuration = silentDuration;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getIgnoreFlag() {
        return ignoreFlag;
    }

    public void setIgnoreFlag(int ignoreFlag) {
        this.ignoreFlag = ignoreFlag;
    }
}
