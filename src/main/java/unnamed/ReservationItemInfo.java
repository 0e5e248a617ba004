package unnamed;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AreaItemInfo;

public class ReservationItemInfo extends LaunchItemInfo {
    private String doneNumber;
    private int state;
    private int subscribeState;
    private String subscribeCount;
    private int buttonState;
    private long subscribeId;
    private int subscribeMode;
    private String subscribeType;
    private String sortTag;
    private String detailText;
    private String iconUrl;
    private String buttonText;
    private String subscribeKey;
    private String subscribeChannel;
    private String dependChannel;
    private String extraText;
    private boolean notifyEnabled;
    private AppInfo appInfo;
    private AreaItemInfo newsContent;
    private int order;
    private int status;
    private String subscribeNumber;
    private long id;
    private int reservationType;
    private String description;
    private String imageUrl;
    private String statusText;
    private String startTimeText;
    private String endTimeText;
    private String detailUrl;
    private String shareUrl;
    private boolean hasGift;
    private AreaItemInfo newsInfo;
    private String subInfo;
    private String subscribeText;
    private int reserveFlag;
    private long reservationId;
    private String time;
    private String subTitle;
    private String subUrl;
    private String subSummary;
    private long gameId;
    private String opLabel;
    private int reserveState;
    private int reserveCount;
    private long reserveTime;
    private String summaryText;
    private String name;
    private int opButtonStyle;

    public String getDoneNumber() {
        return doneNumber;
    }

    public void setDoneNumber(String doneNumber) {
        this.doneNumber = doneNumber;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getSubscribeState() {
        return subscribeState;
    }

    public void setSubscribeState(int subscribeState) {
        this.subscribeState = subscribeState;
    }

    public String getSubscribeCount() {
        return subscribeCount;
    }

    public void setSubscribeCount(String subscribeCount) {
        this.subscribeCount = subscribeCount;
    }

    public void setButtonState(int buttonState) {
        this.buttonState = buttonState;
    }

    public long getSubscribeId() {
        return subscribeId;
    }

    public void setSubscribeId(long subscribeId) {
        this.subscribeId = subscribeId;
    }

    public void setSubscribeMode(int subscribeMode) {
        this.subscribeMode = subscribeMode;
    }

    public void setSubscribeType(String subscribeType) {
        this.subscribeType = subscribeType;
    }

    public void setSortTag(String sortTag) {
        this.sortTag = sortTag;
    }

    public void setDetailText(String detailText) {
        this.detailText = detailText;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setSubscribeKey(String subscribeKey) {
        this.subscribeKey = subscribeKey;
    }

    public void setSubscribeChannel(String subscribeChannel) {
        this.subscribeChannel = subscribeChannel;
    }

    public void setDependChannel(String dependChannel) {
        this.dependChannel = dependChannel;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setNewsContent(AreaItemInfo newsContent) {
        this.newsContent = newsContent;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubscribeNumber(String subscribeNumber) {
        this.subscribeNumber = subscribeNumber;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setReservationType(int reservationType) {
        this.reservationType = reservationType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setStartTimeText(String startTimeText) {
        this.startTimeText = startTimeText;
    }

    public void setEndTimeText(String endTimeText) {
        this.endTimeText = endTimeText;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setHasGift(boolean hasGift) {
        this.hasGift = hasGift;
    }

    public void setNewsInfo(AreaItemInfo newsInfo) {
        this.newsInfo = newsInfo;
    }

    public String getSubInfo() {
        return subInfo;
    }

    public void setSubInfo(String subInfo) {
        this.subInfo = subInfo;
    }

    public String getSubscribeText() {
        return subscribeText;
    }

    public void setSubscribeText(String subscribeText) {
        this.subscribeText = subscribeText;
    }

    public int getReserveFlag() {
        return reserveFlag;
    }

    public long getReservationId() {
        return reservationId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getSubUrl() {
        return subUrl;
    }

    public String getSubSummary() {
        return subSummary;
    }

    public long getGameId() {
        return gameId;
    }

    public String getOpLabel() {
        return opLabel;
    }

    public void setOpLabel(String opLabel) {
        this.opLabel = opLabel;
    }

    public int getReserveState() {
        return reserveState;
    }

    public int getReserveCount() {
        return reserveCount;
    }

    public long getReserveTime() {
        return reserveTime;
    }

    public void setSummaryText(String summaryText) {
        this.summaryText = summaryText;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Style of the op button: 0 new, 1 yellow, 2 open; any other value the default look. */
    public int getOpButtonStyle() {
        return opButtonStyle;
    }

    public void setOpButtonStyle(int opButtonStyle) {
        this.opButtonStyle = opButtonStyle;
    }

    /** Text of the op button: the op label. */
    public String getOpText() {
        return opLabel;
    }

    /** Shown at the right of a subscribe row: the number of people who subscribed. */
    public String getRightInfo() {
        return doneNumber;
    }

    /** The area (news) entry shown in the bottom bar of a subscribe row. */
    public AreaItemInfo getAreaInfo() {
        return newsInfo;
    }

    /** Hands this item's trace info on to the model it opens (the app that gets downloaded). */
    public void setModel(BaseModel model) {
        copyTo(model);
    }

    /** The action page opened for this item: its title, detail url and id. */
    public String getActionName() {
        return getTitle();
    }

    public String getActionUrl() {
        return detailUrl;
    }

    public long getActionId() {
        return id;
    }

    /** True when the reservation is for an app, whose detail page opens on a click. */
    public boolean isAppAction() {
        return appInfo != null;
    }

    public String getPackageName() {
        return appInfo != null ? appInfo.getPackageName() : null;
    }
}
