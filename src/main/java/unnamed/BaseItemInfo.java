package unnamed;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.LaunchBaseInfo;

public class BaseItemInfo extends BaseModel {
    private AppInfo appInfo;
    private int flags;
    private String packageName;
    private int versionCode;
    private long appId;
    private String appName;
    private int optFlag;
    private String updateTime;
    private Object url2;
    private long lastTime;
    private int level;
    private LaunchBaseInfo launchDetail;
    private String idKey;
    private String launchPath;
    private String sortOrder;
    private Object shortcut;
    private String icon;
    private Object cover;
    private long id;

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public int getFlags() {
        return flags;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getOptFlag() {
        return optFlag;
    }

    public void setOptFlag(int optFlag) {
        this.optFlag = optFlag;
    }

    /** The app's version code, as the install checks compare it. */
    public int getState() {
        return getVersionCode();
    }

    public void setState(int state) {
        setVersionCode(state);
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public Object getUrl2() {
        return url2;
    }

    /** The app's package name. */
    public String getPinyin() {
        return getPackageName();
    }

    public long getLastTime() {
        return lastTime;
    }

    public int getLevel() {
        return level;
    }

    public LaunchBaseInfo getLaunchDetail() {
        return launchDetail;
    }

    public String getIdKey() {
        return idKey;
    }

    public String getLaunchPath() {
        return launchPath;
    }

    public void setLaunchPath(String launchPath) {
        this.launchPath = launchPath;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public Object getShortcut() {
        return shortcut;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Object getCover() {
        return cover;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
