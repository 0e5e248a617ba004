package com.priravan.market.model;

/**
 * A newer version of the market itself, as the self-update request answers it: whether it comes
 * as a delta, where the whole package lies and how the update is offered.
 */
public class MarketUpdateInfo extends AppInfo {
    private boolean delta;
    private String targetMd5;
    private String enforceDescription;
    private boolean wifiSilentDownload;
    private String statsTag;

    public boolean isDelta() {
        return delta;
    }

    public void setDelta(boolean delta) {
        this.delta = delta;
    }

    /** The address of the package: the download url, as in DownloadInfo. */
    public String getIntegrateUrl() {
        return getDownloadUrl();
    }

    public void setIntegrateUrl(String integrateUrl) {
        setDownloadUrl(integrateUrl);
    }

    /** The md5 the package must have once a delta is applied. */
    public String getTargetMd5() {
        return targetMd5;
    }

    public void setTargetMd5(String targetMd5) {
        this.targetMd5 = targetMd5;
    }

    /** The text shown when the update is forced. */
    public String getEnforceDescription() {
        return enforceDescription;
    }

    public void setEnforceDescription(String enforceDescription) {
        this.enforceDescription = enforceDescription;
    }

    /** True when the user chose to have it downloaded silently on Wi-Fi. */
    public boolean isWifiSilent() {
        return wifiSilentDownload;
    }

    public void setWifiSilentDownload(boolean wifiSilentDownload) {
        this.wifiSilentDownload = wifiSilentDownload;
    }

    public String getStatsTag() {
        return statsTag;
    }

    public void setStatsTag(String statsTag) {
        this.statsTag = statsTag;
    }
}
