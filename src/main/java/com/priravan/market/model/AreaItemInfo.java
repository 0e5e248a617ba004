package com.priravan.market.model;

import android.graphics.drawable.Drawable;

import unnamed.BaseModel;
import unnamed.DrawableCache;

public class AreaItemInfo extends BaseModel {
    private int newsId;
    private String newsTitle;
    private String newsSummary;
    private String newsImage;
    private String newsUrl;
    private String newsSource;
    private int newsType;
    private int type;
    private String title;
    private String subtitle;
    private String summary;
    private int count;
    private int id;
    private String content;
    private String url;
    private int areaType;
    private int areaId;
    private String description;
    private String iconUrl;
    private String source;
    private String browseCount;
    private String time;
    private String mark;
    private String markColor;
    private String nickname;
    private int replies;
    private String countText;
    private String postId;

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    public void setNewsTitle(String newsTitle) {
        this.newsTitle = newsTitle;
    }

    public void setNewsSummary(String newsSummary) {
        this.newsSummary = newsSummary;
    }

    public void setNewsImage(String newsImage) {
        this.newsImage = newsImage;
    }

    public void setNewsUrl(String newsUrl) {
        this.newsUrl = newsUrl;
    }

    public void setNewsSource(String newsSource) {
        this.newsSource = newsSource;
    }

    public void setNewsType(int newsType) {
        this.newsType = newsType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAreaType(int areaType) {
        this.areaType = areaType;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getBrowseCount() {
        return browseCount;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMark() {
        return mark;
    }

    public String getMarkColor() {
        return markColor;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getReplies() {
        return replies;
    }

    public void setReplies(int replies) {
        this.replies = replies;
    }

    public String getCountText() {
        return countText;
    }

    public void setCountText(String countText) {
        this.countText = countText;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    /** The entry's picture: its icon url. */
    public String getImageUrl() {
        return iconUrl;
    }

    /** Shown while the picture loads: the news image, when the entry has one. */
    public String getDefaultImageUrl() {
        return newsImage;
    }

    /** The picture when it is in the small-drawable cache already, else null. */
    public Drawable getCachedDrawable() {
        return DrawableCache.getSmallDrawable(getImageUrl());
    }
}
