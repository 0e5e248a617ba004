package unnamed;

/**
 * One app of the soft-task table: when it was downloaded, installed and first opened.
 */
public class SoftTask {

    private long aid;
    private String pkgName;
    private int softType;
    private long downloadTime;
    private long installTime;
    private long firstOpenTime;
    private int version;

    public long getAid() { return aid; }
    public void setAid(long aid) { this.aid = aid; }
    public String getPkgName() { return pkgName; }
    public void setPkgName(String pkgName) { this.pkgName = pkgName; }
    public int getSoftType() { return softType; }
    public void setSoftType(int softType) { this.softType = softType; }
    public long getDownloadTime() { return downloadTime; }
    public void setDownloadTime(long downloadTime) { this.downloadTime = downloadTime; }
    public long getInstallTime() { return installTime; }
    public void setInstallTime(long installTime) { this.installTime = installTime; }
    public long getFirstOpenTime() { return firstOpenTime; }
    public void setFirstOpenTime(long firstOpenTime) { this.firstOpenTime = firstOpenTime; }
    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }
}
