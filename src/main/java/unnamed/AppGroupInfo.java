/*
 * Holds a named app group for a launch entry: a name, a description and an app list that starts
 * empty and grows only through addApp, which appends in call order without checking for null or
 * duplicates.
 */
package unnamed;

import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppGroupInfo extends LaunchItemInfo {

    private String groupName;

    private String groupDescription;

    private List<AppInfo> apps = new ArrayList<AppInfo>();

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setDescription(String description) {
        this.groupDescription = description;
    }

    public void addApp(AppInfo app) {
        apps.add(app);
    }
}
