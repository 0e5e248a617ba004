package unnamed;

import com.priravan.market.model.AppInfo;
import org.json.JSONArray;
import org.json.JSONException;

public class AppSearchInfo extends EntryInfo {
    private int type;
    private String summary;
    private long startTime;
    private String pinyinName;
    private String name;
    private String searchKey;
    private String subtitle;
    private String title;
    private String packageName;
    private AppInfo appInfo;
    private int count;
    private JSONArray extraInfo;
    private Object name3;
    private String keyword;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getPinyinName() {
        return pinyinName;
    }

    public void setPinyinName(String pinyinName) {
        this.pinyinName = pinyinName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public JSONArray getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(JSONArray extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Object getName3() {
        return name3;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /** Reads the extra info array from its JSON text; bad text leaves it empty. */
    public void buildExtraInfo(String json) {
        try {
            extraInfo = json == null || json.length() == 0 ? null : new JSONArray(json);
        } catch (JSONException e) {
            extraInfo = null;
        }
    }
}
