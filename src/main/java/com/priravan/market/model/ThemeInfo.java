package com.priravan.market.model;

public class ThemeInfo {
    private long id;
    private String skinPackage;
    private String skinId;
    private boolean valid;
    private String name;
    private String iconUrl;
    private int versionCode;
    private long size;
    private String downloadUrl;
    private String previewUrl;
    private String description;
    private int redDot;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSkinPackage() {
        return skinPackage;
    }

    public void setSkinPackage(String skinPackage) {
        this.skinPackage = skinPackage;
    }

    public void setSkinId(String skinId) {
        this.skinId = skinId;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRedDot(int redDot) {
        this.redDot = redDot;
    }
}
