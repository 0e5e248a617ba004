package com.priravan.market.model;

import java.util.List;
import unnamed.Countable;
import unnamed.LaunchInfo;

/** A titled group of events; items and actions name the same list. */
public class ActionGroupInfo implements Countable<LaunchInfo> {
    private String title;
    private List<LaunchInfo> actions;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<LaunchInfo> getItems() {
        return actions;
    }

    public void setItems(List<LaunchInfo> items) {
        this.actions = items;
    }

    public List<LaunchInfo> getActions() {
        return actions;
    }

    public void setActions(List<LaunchInfo> actions) {
        this.actions = actions;
    }

    /** Number of events in the group. */
    public int getCount() {
        return actions == null ? 0 : actions.size();
    }

    @Override
    public int count() {
        return getCount();
    }
}
