package com.priravan.market.model;

public class TagInfo {
    private String name;
    private String tagId;
    private int type;
    private int weight;
    private int subType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    /** As an app's category: the category id, which is the tag id. */
    public String getCateId() {
        return tagId;
    }

    /** The same id as getTagId. */
    public String getId() {
        return tagId;
    }

    /** The same name as getName. */
    public String getTagName() {
        return name;
    }
}
