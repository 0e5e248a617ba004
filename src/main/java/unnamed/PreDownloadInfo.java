package unnamed;

import org.json.JSONObject;

import java.util.Set;

/**
 * A downloaded apk whose install page the market shows later, on a trigger: its trigger, when and
 * how often the page may show, and the apk.
 */
public class PreDownloadInfo extends BaseModel {
    private long id;
    private int type;
    private Set<String> packages;
    private long delay;
    private long startTime;
    private int maxReadTimes;
    private long endTime;
    private int minVersion;
    private String apkPath;
    private String packageName;
    private int versionCode;
    private long lastShownTime;
    private int readTimes;
    private long interval;
    private int optFlag;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /** 1 on opening one of the packages, 2 on opening the launch target, 3 after a delay. */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The packages whose opening shows the install page (type 1). */
    public Set<String> getPackages() {
        return packages;
    }

    public void setPackages(Set<String> packages) {
        this.packages = packages;
    }

    /** Milliseconds to wait before the page shows (type 3). */
    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /** How often the page may show; 0 is no limit. */
    public int getMaxReadTimes() {
        return maxReadTimes;
    }

    public void setMaxReadTimes(int maxReadTimes) {
        this.maxReadTimes = maxReadTimes;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(int minVersion) {
        this.minVersion = minVersion;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public long getLastShownTime() {
        return lastShownTime;
    }

    public void setLastShownTime(long lastShownTime) {
        this.lastShownTime = lastShownTime;
    }

    public int getReadTimes() {
        return readTimes;
    }

    public void setReadTimes(int readTimes) {
        this.readTimes = readTimes;
    }

    /** Least time between two showings, in milliseconds. */
    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /** How the installed version of the package is matched against minVersion. */
    public int getOptFlag() {
        return optFlag;
    }

    public void setOptFlag(int optFlag) {
        this.optFlag = optFlag;
    }

    public boolean containsPackage(String packageName) {
        return packages != null && packages.contains(packageName);
    }

    /** The launch target of a type 2 trigger, as the push gives it. */
    public void setJsonParam(JSONObject json) {
        setLaunchInfo(LaunchManager.getInstance().parse(json));
    }
}
