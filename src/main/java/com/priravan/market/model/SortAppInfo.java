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
    private String filePath;
    private boolean damaged;
    private boolean problemApp;
    private State sortState;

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

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /** True when the file could not be read as a package. */
    public boolean isDamaged() {
        return damaged;
    }

    public void setDamaged(boolean damaged) {
        this.damaged = damaged;
    }

    public boolean isProblemApp() {
        return problemApp;
    }

    public void setProblemApp(boolean problemApp) {
        this.problemApp = problemApp;
    }

    /** The group the app was sorted into by AppGroupBuilder. */
    public void setState(State state) {
        this.sortState = state;
    }

    /** When this record was last brought up to date, in milliseconds. */
    public void setUpdateTime(long updateTime) {
        this.updateTimeMillis = updateTime;
    }
}
