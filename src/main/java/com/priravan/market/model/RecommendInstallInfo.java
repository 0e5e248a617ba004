package com.priravan.market.model;

/**
 * An app offered on the recommend-install screen: whether it is ticked, when it was published,
 * and the download type and path its download is started with.
 */
public class RecommendInstallInfo extends AppInfo {
    private boolean checked;
    private String publishTime;
    private int downloadType;
    private String opPath;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** An item without a package only fills a place in the grid. */
    public boolean isEmptyItem() {
        return getPackageName() == null;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public String getOpPath() {
        return opPath;
    }

    public void setOpPath(String opPath) {
        this.opPath = opPath;
    }
}
