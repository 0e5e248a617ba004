package unnamed;

import com.priravan.market.model.LaunchBaseInfo;

/** A tab of a page: one id, one title and one type, whichever of their setters a parser calls. */
public class DynamicTabInfo extends BaseModel {
    private int type;
    private int style;
    private int tabId;
    private int totalCount;
    private int flag;
    private String title;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getTabId() {
        return tabId;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    public String getName() {
        return title;
    }

    public void setName(String name) {
        this.title = name;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getId() {
        return tabId;
    }

    public void setId(int id) {
        this.tabId = id;
    }

    public void setTabName(String tabName) {
        this.title = tabName;
    }

    public void setTabType(int tabType) {
        this.type = tabType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** A tab that opens a launch target. */
    public static class LaunchItemEntry extends DynamicTabInfo {
        private LaunchBaseInfo launchInfo;
        private LaunchBaseInfo dynamicInfo;
        private int position;
        private LaunchItemInfo item;
        private int tabStyle;

        public LaunchBaseInfo getLaunchInfo() {
            return launchInfo;
        }

        public void setLaunchInfo(LaunchBaseInfo launchInfo) {
            this.launchInfo = launchInfo;
        }

        /** The page data source of the tab; null for a plain tab. */
        public LaunchBaseInfo getDynamicInfo() {
            return dynamicInfo;
        }

        public void setDynamicInfo(LaunchBaseInfo dynamicInfo) {
            this.dynamicInfo = dynamicInfo;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public LaunchItemInfo getItem() {
            return item;
        }

        public void setItem(LaunchItemInfo item) {
            this.item = item;
        }

        public int getTabStyle() {
            return tabStyle;
        }
    }
}
