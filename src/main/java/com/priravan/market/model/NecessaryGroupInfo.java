package com.priravan.market.model;

import java.util.List;

public class NecessaryGroupInfo {
    private String name;
    private List<AppInfo> apps;
    private long id;
    private String title;
    private int type;
    private List<AppInfo> appList;
    private int totalCount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<AppInfo> getApps() {
        return apps;
    }

    public void setApps(List<AppInfo> apps) {
        this.apps = apps;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<AppInfo> getAppList() {
        return appList;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
