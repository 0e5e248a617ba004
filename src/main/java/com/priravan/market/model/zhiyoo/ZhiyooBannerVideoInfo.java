/*
 * Pairs a banner video with its CommonInfo as a ViewTypeInfo entry, using plain getters and
 * setters.
 */
package com.priravan.market.model.zhiyoo;

import android.annotation.SuppressLint;

import com.priravan.market.model.BannerVideoInfo;

/**
 * The lint check for a missing CREATOR is suppressed, and no parcel code in this class writes
 * either field.
 */
@SuppressLint("ParcelCreator")
public class ZhiyooBannerVideoInfo extends ViewTypeInfo {
    private CommonInfo commonInfo;
    private BannerVideoInfo bannerVideo;

    public BannerVideoInfo getBannerVideo() {
        return bannerVideo;
    }

    public void setBannerVideo(BannerVideoInfo bannerVideo) {
        this.bannerVideo = bannerVideo;
    }

    public CommonInfo getCommonInfo() {
        return commonInfo;
    }

    public void setCommonInfo(CommonInfo commonInfo) {
        this.commonInfo = commonInfo;
    }
}
