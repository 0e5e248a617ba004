/*
 * Lists only apps whose canMove is true, split into phone and SD card sections by the external
 * storage flag. Each section is sorted largest first by getSize, using the overriding
 * itemComparator. classify is not called, so status groups and record states stay untouched.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.priravan.market.model.InstalledAppInfo;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 「本地安装」分组
 */
public class LocalInstallGroupBuilder extends AppGroupBuilder<InstalledAppInfo> {

    public LocalInstallGroupBuilder(int type, List<InstalledAppInfo> items, Context context) {
        super(type, items, context);
    }

    @Override
    public List<BaseItemList<InstalledAppInfo>> buildGroups() {

        BaseItemList<InstalledAppInfo> installToPhoneItems = new BaseItemList<InstalledAppInfo>();
        installToPhoneItems.setKey(context.getString(R.string.local_install_section_phone));

        BaseItemList<InstalledAppInfo> installToSDCardItems = new BaseItemList<InstalledAppInfo>();
        installToSDCardItems.setKey(context.getString(R.string.local_install_section_sd));

        BaseItemList<InstalledAppInfo> resultList = new BaseItemList<InstalledAppInfo>();
        resultList.setKey(context.getString(R.string.group_name_non_move));

        List<InstalledAppInfo> tempList = new ArrayList<InstalledAppInfo>();

        tempList.addAll(items);
        for (InstalledAppInfo info : tempList) {
            // Records with canMove false are skipped entirely and appear in no returned section.
            if(info.canMove()){
                // A null ApplicationInfo sends the record to the phone section.
                if (info.getApplicationInfo() != null && (info.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0){
                    installToSDCardItems.insertItem(info, Collections.binarySearch(installToSDCardItems.getItems(), info, itemComparator()));
                }
                else {
                    installToPhoneItems.insertItem(info, Collections.binarySearch(installToPhoneItems.getItems(), info, itemComparator()));
                }
            }
        }

        // The phone section comes before the SD card section, and an empty section is dropped, so
        // zero to two sections come back.
        if (null != installToPhoneItems && installToPhoneItems.size() > 0) {
            sections.add(installToPhoneItems);
        }
        if (null != installToSDCardItems && installToSDCardItems.size() > 0) {
            sections.add(installToSDCardItems);
        }

        return sections;
    }

    @Override
    protected Comparator<InstalledAppInfo> itemComparator() {
        return new Comparator<InstalledAppInfo>() {
            @Override
            public int compare(InstalledAppInfo model1, InstalledAppInfo model2) {
                // Descending size, so a 40 MB app sorts before a 12 MB one. Equal sizes compare as
                // 0.
                return model1.getSize() > model2.getSize() ? -1 : (model1.getSize() < model2.getSize() ? 1 : 0);
            }
        };
    }
}
