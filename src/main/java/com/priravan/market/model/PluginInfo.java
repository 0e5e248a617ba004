package com.priravan.market.model;

import java.util.Set;

public class PluginInfo {
    private String packageName;
    private long id;
    private String name;
    private int versionCode;
    private String versionName;
    private boolean enforce;
    private boolean delta;
    private String integrateUrl;
    private long totalSize;
    private int deltaSize;
    private String targetMd5;
    private boolean silentDownload;
    private int type;
    private String pluginVersionKey;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setEnforce(boolean enforce) {
        this.enforce = enforce;
        this.updateRequired = enforce;
    }

    public boolean isDelta() {
        return delta;
    }

    public void setDelta(boolean delta) {
        this.delta = delta;
    }

    public String getIntegrateUrl() {
        return integrateUrl;
    }

    public void setIntegrateUrl(String integrateUrl) {
        this.integrateUrl = integrateUrl;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setDeltaSize(int deltaSize) {
        this.deltaSize = deltaSize;
    }

    public void setTargetMd5(String targetMd5) {
        this.targetMd5 = targetMd5;
    }

    public void setSilentDownload(boolean silentDownload) {
        this.silentDownload = silentDownload;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPluginVersionKey() {
        return pluginVersionKey;
    }

    /** Set when the server offers a newer version that must be installed. */
    public boolean needsUpdate() {
        return updateRequired;
    }

    /** A newer version that is fetched in the background. */
    public boolean needsSilentUpdate() {
        return updateRequired && silentDownload;
    }

    private boolean updateRequired;
}
