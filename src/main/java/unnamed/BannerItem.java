package unnamed;

import com.priravan.market.model.LaunchBaseInfo;

public class BannerItem extends BannerPlanInfo {
    private String materialId;
    private String imageUrl;
    private String materialCode;
    private String sortTag;
    private String channelTag;
    private String channelExtra;
    private int backgroundColor;
    private String textColor;
    private String label;
    private int labelColor;
    /** Text under the title; the parser fills none, and BannerSingleCard.setInfo needs text. */
    private String info = "";
    private String subtitle;
    private int flag;
    private String fallbackUrl;
    private String key;
    private long id;

    /** The banner's launch info under the name the cards use. */
    public LaunchBaseInfo getActionItem() {
        return getLaunchInfo();
    }

    public void setActionItem(LaunchBaseInfo actionItem) {
        setLaunchInfo(actionItem);
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMaterialCode(String materialCode) {
        this.materialCode = materialCode;
    }

    public void setSortTag(String sortTag) {
        this.sortTag = sortTag;
    }

    public void setChannelTag(String channelTag) {
        this.channelTag = channelTag;
    }

    public void setChannelExtra(String channelExtra) {
        this.channelExtra = channelExtra;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getLabelColor() {
        return labelColor;
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
    }

    public String getInfo() {
        return info;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }

    public void setFallbackUrl(String fallbackUrl) {
        this.fallbackUrl = fallbackUrl;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /** A new item holding the plan's base fields, launch info, app and images. */
    public static BannerItem from(BannerPlanInfo plan) {
        BannerItem item = new BannerItem();
        copyPlan(plan, item);
        return item;
    }

    /** Copies what a plan item was parsed with into another plan item. */
    static void copyPlan(BannerPlanInfo from, BannerPlanInfo to) {
        from.copyTo(to);
        to.setCode(from.getCode());
        to.setLaunchInfo(from.getLaunchInfo());
        to.setTitle(from.getTitle());
        to.setLevel(from.getLevel());
        to.setPosition(from.getPosition());
        to.setTimestamp(from.getTimestamp());
        to.setCount(from.getCount());
        to.setSize(from.getSize());
        to.setImageUrl3G(from.getImageUrl3G());
        to.setImageWifiUrl(from.getImageWifiUrl());
        to.setApp(from.getApp());
        to.setMold(from.getMold());
    }
}
