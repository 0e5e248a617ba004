/*
 * Holds the common fields of one cooperation entry as a BaseModel: name, version, numeric app id,
 * category, summary, description, rating, download count, sort order, source and download urls,
 * and an optional AppInfo. CooperateVideoInfo and CooperateVideoItemInfo extend it. The video item
 * returns getAppId as its tag id and getDownloadUrl as its download dialog text, so those two
 * fields carry different meanings in that subclass.
 */
package unnamed;

import com.priravan.market.model.AppInfo;

public class CooperateItemInfo extends BaseModel {

    private String name;

    private String version;

    private int appId;

    private String downloadUrl;

    private String category;

    private String summary;

    private String description;

    /**
     * Null until setAppInfo runs; it is not derived from appId or any other field.
     */
    private AppInfo appInfo;

    private int rating;

    private int downloads;

    private String sourceUrl;

    private int sortOrder;

    public String getName() {
        return name;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public String getSummary() {
        return summary;
    }

    public String getCategory() {
        return category;
    }

    public int getRating() {
        return rating;
    }

    public String getVersion() {
        return version;
    }

    public int getDownloads() {
        return downloads;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getDescription() {
        return description;
    }

    public int getAppId() {
        return appId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Stores the id as given. For CooperateVideoItemInfo, this same value is what getTagId
     * returns.
     */
    public void setAppId(int aid) {
        appId = aid;
    }

}
