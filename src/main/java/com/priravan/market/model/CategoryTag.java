package com.priravan.market.model;

import unnamed.BaseModel;

public class CategoryTag extends BaseModel {
    private int id;
    private String name;
    private int type;
    private String description;
    private String iconUrl;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    /** The tag's id as the filter list compares it. */
    public String getSelectId() {
        return String.valueOf(id);
    }

    public int getTagType() {
        return tagType;
    }

    /** Kinds of category list requests with their protocol values. */
    public enum RequestType {
        REQUEST_FORM_LABLE(1);

        private final int value;

        RequestType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
