/*
 * Holds one app group from the launch data: the group's own package, version, download url, size
 * and md5, its display settings, and the list of AppInfo entries it gathers. Callers fill it
 * through the setters. The apps list starts empty. addApp builds a new list if setApps has set it
 * to null, so appending never hits a null list.
 */
package unnamed;

import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppGroup extends LaunchItemInfo {

    private String title;

    private String packageName;

    private String versionName;

    private int versionCode;

    private String downloadUrl;

    private long fileSize;

    private String description;

    private int selectedFlag;

    /**
     * Starts as an empty list, not null. setApps may replace it with null or with a caller's list,
     * and getApps returns that reference, so changes made through it show up here.
     */
    private List<AppInfo> apps = new ArrayList<AppInfo>();

    private String md5;

    private int sortOrder;

    private int extraFlag;

    /** Kept as the server sends them with a group banner. */
    private String groupKey;

    private String textColor;

    private int buttonType;

    private long refreshTime;

    private String title7;

    private int columnCount;

    private int rowCount;

    /**
     * sortOrder is stored as given. Nothing in this class orders groups by it or checks its range.
     */
    public int getSortOrder() {
        return sortOrder;
    }

    public String getTitle() {
        return title;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getDescription() {
        return description;
    }

    public List<AppInfo> getApps() {
        return apps;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Stores the reference it is given, with no copy. After a null, getApps returns null until
     * addApp creates a fresh list.
     */
    public void setApps(List<AppInfo> apps) {
        this.apps = apps;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Creates a new list when apps is null, then appends. A null appInfo is appended like any
     * other value, and duplicates are not checked.
     */
    public void addApp(AppInfo appInfo) {
        if (apps == null) {
            apps = new ArrayList<AppInfo>();
        }
        apps.add(appInfo);
    }

    public int getSelectedFlag() {
        return selectedFlag;
    }

    public void setSelectedFlag(int flag) {
        selectedFlag = flag;
    }

    public void setExtraFlag(int flag) {
        extraFlag = flag;
    }

    public int getExtraFlag() {
        return extraFlag;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void setButtonType(int buttonType) {
        this.buttonType = buttonType;
    }

    public void setRefreshTime(long refreshTime) {
        this.refreshTime = refreshTime;
    }

    public void setTitle7(String title7) {
        this.title7 = title7;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

}
