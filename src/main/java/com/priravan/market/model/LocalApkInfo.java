package com.priravan.market.model;

/**
 * An apk file found on storage by ApkFiles: where it lies, whether it is picked in the list, and
 * the text shown for its date. Package, version, name and size come from AppInfo.
 */
public class LocalApkInfo extends SortAppInfo {
    private boolean checked;
    private boolean updatable;
    private String deltaText;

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
}
