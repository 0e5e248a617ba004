package com.priravan.market.model;

import java.util.List;
import unnamed.BaseModel;

public class CategoryInfo extends BaseModel {
    private int id;
    private String name;
    private String iconUrl;
    private List<CategoryTag> tags;
    private int type;
    private int tagType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public List<CategoryTag> getTags() {
        return tags;
    }

    public void setTags(List<CategoryTag> tags) {
        this.tags = tags;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTagType() {
        return tagType;
    }
}
