package com.priravan.market.model;

import android.content.pm.ResolveInfo;

/**
 * One share target. The screens name its parts differently, one field each: the title is its name,
 * the share type its type, installed is available and enabled, the icon url its icon and path.
 */
public class AppShareInfo {
    private boolean installed;
    private int type;
    private ResolveInfo resolveInfo;
    private String title;
    private String iconUrl;

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return title;
    }

    public void setName(String name) {
        this.title = name;
    }

    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }

    public void setResolveInfo(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isAvailable() {
        return installed;
    }

    public void setAvailable(boolean available) {
        this.installed = available;
    }

    public int getShareType() {
        return type;
    }

    public void setShareType(int shareType) {
        this.type = shareType;
    }

    public String getIconPath() {
        return iconUrl;
    }

    public boolean isEnabled() {
        return installed;
    }

    public void setEnabled(boolean enabled) {
        this.installed = enabled;
    }

    public void setIcon(String icon) {
        this.iconUrl = icon;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
