/*
 * Holds a labelled app set for a launch entry: a label, a summary and an app list that starts
 * empty, where addApp appends without checking for null or duplicates.
 */
package unnamed;

import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppSetInfo extends LaunchItemInfo {

    private String label;

    private String summary;

    private List<AppInfo> apps = new ArrayList<AppInfo>();

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void addApp(AppInfo app) {
        apps.add(app);
    }

}
