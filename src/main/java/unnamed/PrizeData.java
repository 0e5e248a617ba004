package unnamed;

public class PrizeData extends LotteryItem {
    private int expandState;
    private long prizeId;
    private String iconUrl;
    private long giftId;
    private String title;
    private CharSequence prizeDescription;
    private CharSequence usageMethod;
    private CharSequence usageScope;
    private CharSequence usageTime;
    private String usage;
    private String scope;
    private String remark;
    private String iconKey;
    private Object giftNumber;
    private String giftValue;
    private String useTime;

    public int getExpandState() {
        return expandState;
    }

    public void setExpandState(int expandState) {
        this.expandState = expandState;
    }

    public long getPrizeId() {
        return prizeId;
    }

    public void setPrizeId(long prizeId) {
        this.prizeId = prizeId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public long getGiftId() {
        return giftId;
    }

    public void setGiftId(long giftId) {
        this.giftId = giftId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public CharSequence getPrizeDescription() {
        return prizeDescription;
    }

    public void setPrizeDescription(CharSequence prizeDescription) {
        this.prizeDescription = prizeDescription;
    }

    public CharSequence getUsageMethod() {
        return usageMethod;
    }

    public CharSequence getUsageScope() {
        return usageScope;
    }

    public CharSequence getUsageTime() {
        return usageTime;
    }

    public void setUsageTime(CharSequence usageTime) {
        this.usageTime = usageTime;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getIconKey() {
        return iconKey;
    }

    public Object getGiftNumber() {
        return giftNumber;
    }

    public String getGiftValue() {
        return giftValue;
    }

    public void setGiftValue(String giftValue) {
        this.giftValue = giftValue;
    }

    public String getUseTime() {
        return useTime;
    }

    public void setUseTime(String useTime) {
        this.useTime = useTime;
    }

    /** A prize can be redeemed while it is still available. */
    public boolean canRedeem() {
        return isAvailable();
    }
}
