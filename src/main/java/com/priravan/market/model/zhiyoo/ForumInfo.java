package com.priravan.market.model.zhiyoo;

import org.json.JSONArray;

public class ForumInfo {
    private String source;
    private String iconUrl;
    private String title;
    private String themeCount;
    private String postCount;
    private boolean fromHistory;
    private boolean gameForum;
    private String id;
    private String description;
    private int type;

    public void setSource(String source) {
        this.source = source;
    }

    /** The same value as getId, under which the history stores the forum. */
    public String getForumId() {
        return id;
    }

    public void setForumId(String forumId) {
        this.id = forumId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThemeCount() {
        return themeCount;
    }

    public void setThemeCount(String themeCount) {
        this.themeCount = themeCount;
    }

    public String getPostCount() {
        return postCount;
    }

    public void setPostCount(String postCount) {
        this.postCount = postCount;
    }

    public void setFromHistory(boolean fromHistory) {
        this.fromHistory = fromHistory;
    }

    public boolean isGameForum() {
        return gameForum;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The forum's name: the same value as getTitle. */
    public String getName() {
        return title;
    }

    public void setName(String name) {
        this.title = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The same value as the icon URL, which the forum rows and header read. */
    public void setIcon(String icon) {
        this.iconUrl = icon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ForumInfo() {
    }

    /** Reads a forum row: id, title, icon URL, theme count, post count, description, type. */
    public ForumInfo(JSONArray row) {
        if (row != null) {
            id = row.optString(0);
            title = row.optString(1);
            iconUrl = row.optString(2);
            themeCount = row.optString(3);
            postCount = row.optString(4);
            description = row.optString(5);
            type = row.optInt(6);
        }
    }
}
