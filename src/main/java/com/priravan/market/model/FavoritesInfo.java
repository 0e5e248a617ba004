package com.priravan.market.model;

import java.util.Set;

public class FavoritesInfo extends AppInfo {
    private String packageName;
    private BaseAppInfo.ExpandState expandState;
    private String appName;
    private long size;
    private String adaptiveFlag;
    private String versionName;
    private long productId;
    private int favoriteType;
    private String iconUrl;
    private String bigIconUrl;
    private int versionCode;
    private long fileSize;
    private String signature;
    private String imageUrl;
    private long id;
    private String localApkMd5;
    private int buttonType;
    private String buttonText;
    private int position;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPkgName() {
        return packageName;
    }

    public BaseAppInfo.ExpandState getExpandState() {
        return expandState;
    }

    public void setExpandState(BaseAppInfo.ExpandState expandState) {
        this.expandState = expandState;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getAdaptiveFlag() {
        return adaptiveFlag;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public int getFavoriteType() {
        return favoriteType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getBigIconUrl() {
        return bigIconUrl;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLocalApkMd5() {
        return localApkMd5;
    }

    public int getButtonType() {
        return buttonType;
    }

    public void setButtonType(int buttonType) {
        this.buttonType = buttonType;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** A favourite record of the given app. */
    public static FavoritesInfo from(AppInfo app) {
        FavoritesInfo info = new FavoritesInfo();
        info.setId(app.getAppId());
        info.setProductId(app.getAppId());
        info.setPackageName(app.getPackageName());
        info.setAppName(app.getName());
        info.setVersionName(app.getVersionName());
        info.setVersionCode(app.getVersionCode());
        info.setIconUrl(app.getIconUrl());
        info.setSize(app.getSize());
        info.setSignature(app.getSignature());
        return info;
    }

    public static FavoritesInfo fromAppInfo(AppInfo app) {
        return from(app);
    }

    /** Set when the last download of this app failed. */
    public boolean needsRetry() {
        return retryNeeded;
    }

    private boolean retryNeeded;
}
