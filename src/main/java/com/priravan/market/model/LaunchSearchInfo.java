package com.priravan.market.model;

public class LaunchSearchInfo extends LaunchBaseInfo {
    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
