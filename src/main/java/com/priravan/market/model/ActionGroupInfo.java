package com.priravan.market.model;

import java.util.List;
import unnamed.LaunchInfo;

public class ActionGroupInfo {
    private String title;
    private List<LaunchInfo> items;
    private List<LaunchInfo> actions;
    private int count;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<LaunchInfo> getItems() {
        return items;
    }

    public void setItems(List<LaunchInfo> items) {
        this.items = items;
    }

    public List<LaunchInfo> getActions() {
        return actions;
    }

    public void setActions(List<LaunchInfo> actions) {
        this.actions = actions;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
