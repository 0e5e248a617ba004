/*
 * Splits installed apps into a phone section and an SD card section, each kept sorted by the base
 * itemComparator, and returns the non-empty ones with the phone section first. classify is not
 * called, so status groups and record states are left as they are.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.priravan.market.model.InstalledAppInfo;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 按安装地点分组
 */
public class InstallLocationGroupBuilder extends AppGroupBuilder<InstalledAppInfo> {

    public InstallLocationGroupBuilder(int type, List<InstalledAppInfo> items, Context context) {
        super(type, items, context);
    }

    @Override
    public List<BaseItemList<InstalledAppInfo>> buildGroups() {
        BaseItemList<InstalledAppInfo> installToPhoneItems = new BaseItemList<InstalledAppInfo>();
        installToPhoneItems.setKey(context.getString(R.string.group_name_install_phone));

        BaseItemList<InstalledAppInfo> installToSDCardItems = new BaseItemList<InstalledAppInfo>();
        installToSDCardItems.setKey(context.getString(R.string.group_name_install_sd));

        List<InstalledAppInfo> tempList = new ArrayList<InstalledAppInfo>();
        tempList.addAll(items);
        for (InstalledAppInfo info : tempList) {
            // FLAG_EXTERNAL_STORAGE is a bit in ApplicationInfo.flags. A record without an
            // ApplicationInfo counts as installed on the phone.
            if (info.getApplicationInfo() != null && (info.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0){
                installToSDCardItems.insertItem(info, Collections.binarySearch(installToSDCardItems.getItems(), info, itemComparator()));
            }
            else {
                installToPhoneItems.insertItem(info, Collections.binarySearch(installToPhoneItems.getItems(), info, itemComparator()));
            }
        }

        // Empty sections are left out, so the result may hold zero, one or two sections.
        if (null != installToPhoneItems && installToPhoneItems.size() > 0) {
            sections.add(installToPhoneItems);
        }
        if (null != installToSDCardItems && installToSDCardItems.size() > 0) {
            sections.add(installToSDCardItems);
        }
        return sections;
    }
}
