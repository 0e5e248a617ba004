package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One message that the push channel delivered: what it is about (an app, a subject, a web page...),
 * the texts and images its notification shows, and the ids its receipts and statistics report.
 * Each kind of push adds its own fields in a subclass; a push travels in intents as a Parcelable
 * that keeps its kind.
 */
public class PushInfo extends BaseItemInfo implements Parcelable {

    private long pushId;
    private int type;
    private boolean pushWhenUnlaunched;
    private String title;
    private String content;
    private String packageName;
    private String appName;
    private long appId;
    private int versionCode;
    private long size;
    private String pushInfoText;
    private String trackId;
    private String msgId;
    private long pid;
    private String iconUrl;
    private String imageUrl;
    private String bigImageUrl;
    private String bigImageUrlWifi;
    private String smallImageUrl;
    private String smallImageUrlWifi;
    private String launchParams;
    private String extra3;
    private String pushData;
    private String action;
    private int pushType;
    private int fromType;
    private long bytes;
    private int status;
    private String path;

    public PushInfo() {
    }

    public PushInfo(long pushId, int type, boolean pushWhenUnlaunched, String content) {
        this.pushId = pushId;
        this.type = type;
        this.pushWhenUnlaunched = pushWhenUnlaunched;
        this.content = content;
    }

    public long getPushId() { return pushId; }
    public void setPushId(long pushId) { this.pushId = pushId; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public boolean canPushWhenUnlaunched() { return pushWhenUnlaunched; }
    public void setPushWhenUnlaunched(boolean value) { this.pushWhenUnlaunched = value; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    /** The description is the content the notification shows. */
    public void setDesc(String desc) { this.content = desc; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }
    public long getAppId() { return appId; }
    public void setAppId(long appId) { this.appId = appId; }
    public int getVersionCode() { return versionCode; }
    public void setVersionCode(int versionCode) { this.versionCode = versionCode; }
    public long getSize() { return size; }
    public void setAppSize(long size) { this.size = size; }
    /** The text that names this push in statistics and receipts. */
    public String getPushInfoText() { return pushInfoText; }
    public void setPushInfoId(String pushInfoText) { this.pushInfoText = pushInfoText; }
    public String getTrackId() { return trackId; }
    public void setTrackId(String trackId) { this.trackId = trackId; }
    public String getMsgId() { return msgId; }
    public void setMsgId(String msgId) { this.msgId = msgId; }
    public long getPid() { return pid; }
    public void setPid(long pid) { this.pid = pid; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getBigImageUrl() { return bigImageUrl; }
    public void setBigImageUrl(String url) { this.bigImageUrl = url; }
    public String getBigImageUrlWifi() { return bigImageUrlWifi; }
    public void setBigImageUrlWifi(String url) { this.bigImageUrlWifi = url; }
    public String getSmallImageUrl() { return smallImageUrl; }
    public void setSmallImageUrl(String url) { this.smallImageUrl = url; }
    public String getSmallImageUrlWifi() { return smallImageUrlWifi; }
    public void setSmallImageUrlWifi(String url) { this.smallImageUrlWifi = url; }
    public String getLaunchParams() { return launchParams; }
    public void setLaunchParams(String launchParams) { this.launchParams = launchParams; }
    public String getExtra3() { return extra3; }
    public void setExtra3(String extra3) { this.extra3 = extra3; }
    public String getPushData() { return pushData; }
    public void setPushData(String pushData) { this.pushData = pushData; }
    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }
    public int getPushType() { return pushType; }
    public void setPushType(int pushType) { this.pushType = pushType; }
    /** Where the push was opened from: -1 is its notification. */
    public int getFromType() { return fromType; }
    public void setFromType(int fromType) { this.fromType = fromType; }
    public long getBytes() { return bytes; }
    public void setBytes(long bytes) { this.bytes = bytes; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Writes the kind (class name) first, then the fields; a subclass adds its own after. */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getClass().getName());
        writeFields(dest);
    }

    protected void writeFields(Parcel dest) {
        dest.writeLong(pushId);
        dest.writeInt(type);
        dest.writeInt(pushWhenUnlaunched ? 1 : 0);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeLong(appId);
        dest.writeInt(versionCode);
        dest.writeLong(size);
        dest.writeString(pushInfoText);
        dest.writeString(trackId);
        dest.writeString(msgId);
        dest.writeLong(pid);
        dest.writeString(iconUrl);
        dest.writeString(imageUrl);
        dest.writeString(bigImageUrl);
        dest.writeString(bigImageUrlWifi);
        dest.writeString(smallImageUrl);
        dest.writeString(smallImageUrlWifi);
        dest.writeString(launchParams);
        dest.writeString(extra3);
        dest.writeString(pushData);
        dest.writeString(action);
        dest.writeInt(pushType);
        dest.writeInt(fromType);
        dest.writeLong(bytes);
        dest.writeInt(status);
        dest.writeString(path);
    }

    /** Reads back what {@link #writeFields} wrote, in the same order. */
    protected void readFields(Parcel in) {
        pushId = in.readLong();
        type = in.readInt();
        pushWhenUnlaunched = in.readInt() != 0;
        title = in.readString();
        content = in.readString();
        packageName = in.readString();
        appName = in.readString();
        appId = in.readLong();
        versionCode = in.readInt();
        size = in.readLong();
        pushInfoText = in.readString();
        trackId = in.readString();
        msgId = in.readString();
        pid = in.readLong();
        iconUrl = in.readString();
        imageUrl = in.readString();
        bigImageUrl = in.readString();
        bigImageUrlWifi = in.readString();
        smallImageUrl = in.readString();
        smallImageUrlWifi = in.readString();
        launchParams = in.readString();
        extra3 = in.readString();
        pushData = in.readString();
        action = in.readString();
        pushType = in.readInt();
        fromType = in.readInt();
        bytes = in.readLong();
        status = in.readInt();
        path = in.readString();
    }

    public static final Parcelable.Creator<PushInfo> CREATOR = new Parcelable.Creator<PushInfo>() {
        @Override
        public PushInfo createFromParcel(Parcel in) {
            String kind = in.readString();
            PushInfo info;
            try {
                java.lang.reflect.Constructor<? extends PushInfo> c = Class.forName(kind, false,
                        PushInfo.class.getClassLoader()).asSubclass(PushInfo.class).getDeclaredConstructor();
                c.setAccessible(true);
                info = (PushInfo) c.newInstance();
            } catch (Exception e) {
                info = new PushInfo();
            }
            info.readFields(in);
            return info;
        }

        @Override
        public PushInfo[] newArray(int size) {
            return new PushInfo[size];
        }
    };
}
