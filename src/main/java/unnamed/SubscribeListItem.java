package unnamed;

import java.util.ArrayList;
import java.util.List;

public class SubscribeListItem extends BannerPlanInfo {
    private String name;
    private int subscribeState;
    private String subscribeCount;
    private long subscribeId;
    private int subscribeMode;
    private String subscribeType;
    private String sortTag;
    private String detailText;
    private String iconUrl;
    private int buttonState;
    private String buttonText;
    private String subscribeKey;
    private String subscribeChannel;
    private String dependChannel;
    private boolean notifyEnabled;
    private int state;
    private String doneNumber;
    private int status;
    private int reserveFlag;
    private long bannerId;
    private long id;
    private long gameId;
    private long reservationId;
    private String subscribeText;
    private String statusText;
    private long time;
    private String subText;
    private String subInfo;
    private int reserveState;
    private int reserveCount;
    private long reserveTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public int getButtonState() {
        return buttonState;
    }

    public void setButtonState(int buttonState) {
        this.buttonState = buttonState;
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

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setDoneNumber(String doneNumber) {
        this.doneNumber = doneNumber;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getReserveFlag() {
        return reserveFlag;
    }

    public long getBannerId() {
        return bannerId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getGameId() {
        return gameId;
    }

    public long getReservationId() {
        return reservationId;
    }

    public void setSubscribeText(String subscribeText) {
        this.subscribeText = subscribeText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    public String getSubInfo() {
        return subInfo;
    }

    public void setSubInfo(String subInfo) {
        this.subInfo = subInfo;
    }

    public void setReserveState(int reserveState) {
        this.reserveState = reserveState;
    }

    public void setReserveCount(int reserveCount) {
        this.reserveCount = reserveCount;
    }

    public void setReserveTime(long reserveTime) {
        this.reserveTime = reserveTime;
    }

    /** A new item holding the plan's base fields, launch info, app and images. */
    public static SubscribeListItem from(BannerPlanInfo plan) {
        SubscribeListItem item = new SubscribeListItem();
        BannerItem.copyPlan(plan, item);
        return item;
    }

    /** The reservation shown by a subscribe banner, built from the banner's fields. */
    public static ReservationItemInfo copyOf(SubscribeListItem item) {
        ReservationItemInfo info = new ReservationItemInfo();
        item.copyTo(info);
        info.setLaunchInfo(item.getLaunchInfo());
        info.setTitle(item.getTitle());
        info.setId(item.getSubscribeId());
        info.setName(item.getName());
        info.setIconUrl(item.getIconUrl());
        info.setState(item.getButtonState());
        info.setSubscribeCount(item.getSubscribeCount());
        return info;
    }

    public static ReservationItemInfo convert(SubscribeListItem item) {
        return copyOf(item);
    }

    public static ReservationItemInfo toItem(SubscribeListItem item) {
        return copyOf(item);
    }

    public static ReservationItemInfo toItemInfo(SubscribeListItem item) {
        return copyOf(item);
    }

    /** The banner's reservation as a one-item list. */
    public static List<ReservationItemInfo> toList(SubscribeListItem item) {
        List<ReservationItemInfo> list = new ArrayList<ReservationItemInfo>();
        list.add(copyOf(item));
        return list;
    }
}
