package unnamed;

/**
 * A row of the well-chosen soft limit table: an app's download, install and first-open times and the limits on it.
 */
public class WellChosenSoftLimitRow {

    private long aid;
    private String pkgName;
    private int softType;
    private long downloadTime;
    private long installTime;
    private long firstOpenTime;
    private int version;
    private String parentPkgName;
    private int typeLimit;
    private long numLimit;
    private String appName;

    public long getAid() {
        return aid;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public int getSoftType() {
        return softType;
    }

    public void setSoftType(int softType) {
        this.softType = softType;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public long getInstallTime() {
        return installTime;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public long getFirstOpenTime() {
        return firstOpenTime;
    }

    public void setFirstOpenTime(long firstOpenTime) {
        this.firstOpenTime = firstOpenTime;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getParentPkgName() {
        return parentPkgName;
    }

    public void setParentPkgName(String parentPkgName) {
        this.parentPkgName = parentPkgName;
    }

    public int getTypeLimit() {
        return typeLimit;
    }

    public void setTypeLimit(int typeLimit) {
        this.typeLimit = typeLimit;
    }

    public long getNumLimit() {
        return numLimit;
    }

    public void setNumLimit(long numLimit) {
        this.numLimit = numLimit;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
