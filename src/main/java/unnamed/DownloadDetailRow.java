package unnamed;

/**
 * The file part of a download task in "goapk_download.db": where the apk goes and how far the
 * download got.
 */
public class DownloadDetailRow {

    private String apkPath;
    private String integrateUrl;
    private int rangeFrom;
    private int rangeTo;
    private int currentBytes;

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public String getIntegrateUrl() {
        return integrateUrl;
    }

    public void setIntegrateUrl(String integrateUrl) {
        this.integrateUrl = integrateUrl;
    }

    public int getRangeFrom() {
        return rangeFrom;
    }

    public void setRangeFrom(int rangeFrom) {
        this.rangeFrom = rangeFrom;
    }

    public int getRangeTo() {
        return rangeTo;
    }

    public void setRangeTo(int rangeTo) {
        this.rangeTo = rangeTo;
    }

    public int getCurrentBytes() {
        return currentBytes;
    }

    public void setCurrentBytes(int currentBytes) {
        this.currentBytes = currentBytes;
    }
}
