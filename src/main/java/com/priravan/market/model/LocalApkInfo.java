package com.priravan.market.model;

/**
 * An apk file found on storage by ApkFiles: where it lies, whether it is picked in the list, and
 * the text shown for its date. Package, version, name and size come from AppInfo.
 */
public class LocalApkInfo extends SortAppInfo {
    private String filePath;
    private boolean checked;
    private boolean updatable;
    private String deltaText;
    private boolean damaged;
    private boolean problemApp;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** True when the market offers an update for this package. */
    public boolean isUpdatable() {
        return updatable;
    }

    public void setUpdatable(boolean updatable) {
        this.updatable = updatable;
    }

    public String getDeltaText() {
        return deltaText;
    }

    public void setDeltaText(String deltaText) {
        this.deltaText = deltaText;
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
}
