package com.priravan.market.model;

/**
 * An app in the sortable lists of installed apps: install and update times, level and update
 * record.
 */
public class SortAppInfo extends AppInfo {
    private long installTime;
    private int defaultLevel;
    private long updateId;
    private long updateTimeMillis;

    public long getInstallTime() {
        return installTime;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public void setDefaultLevel(int defaultLevel) {
        this.defaultLevel = defaultLevel;
    }

    public void setUpdateId(long updateId) {
        this.updateId = updateId;
    }

    /** Same as getApkSize; the package-size grouping reads it by this name. */
    public long getPackageSize() {
        return getApkSize();
    }

    /** Install state of an app compared with what the market offers. */
    public enum State {
        damaged, uninstalled, installed, same, newVersion, oldVersion
    }

    /** When this record was last brought up to date, in milliseconds. */
    public void setUpdateTime(long updateTime) {
        this.updateTimeMillis = updateTime;
    }
}
