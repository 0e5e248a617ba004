/*
 * Presents the status groups that classify fills, labelling each from string resources and adding
 * only the non-empty ones to sections. The append order below matches page indices 1 to 6, so no
 * sort is needed. Items inside each group keep the package-then-version order that classify
 * maintains.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.SortAppInfo;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

public class StatusGroupBuilder<Data extends SortAppInfo> extends AppGroupBuilder<Data> {
    private final int sameOrder = 1;
    private final int damagedOrder = 2;
    private final int oldVersionOrder = 3;
    private final int installedOrder = 4;
    private final int newVersionOrder = 5;
    private final int uninstalledOrder = 6;

    public StatusGroupBuilder(int type, List<Data> items, Context context) {
        super(type, items, context);
    }

    @Override
    public List<BaseItemList<Data>> buildGroups() {

        installedGroup.setKey(context.getString(R.string.installed));
        installedGroup.setPageIndex(installedOrder);

        uninstalledGroup.setKey(context.getString(R.string.uninstalled));
        uninstalledGroup.setPageIndex(uninstalledOrder);

        damagedGroup.setKey(context.getString(R.string.damage));
        damagedGroup.setPageIndex(damagedOrder);

        newVersionGroup.setKey(context.getString(R.string.new_version));
        newVersionGroup.setPageIndex(newVersionOrder);

        oldVersionGroup.setKey(context.getString(R.string.old_version));
        oldVersionGroup.setPageIndex(oldVersionOrder);

        sameGroup.setKey(context.getString(R.string.same));
        sameGroup.setPageIndex(sameOrder);

        List<Data> arrayList = new ArrayList<Data>(items);
        // Each record lands in one of the six groups. A download-directory duplicate also pushes
        // the earlier entry into the same group.
        for (Data mdl : arrayList) {
            classify(mdl);
        }

        // The same and damaged groups come first and the uninstalled group last; empty groups are
        // omitted.
        if (sameGroup.size() > 0) {
            sections.add(sameGroup);
        }
        if (damagedGroup.size() > 0) {
            sections.add(damagedGroup);
        }
        if (oldVersionGroup.size() > 0) {
            sections.add(oldVersionGroup);
        }
        if (installedGroup.size() > 0) {
            sections.add(installedGroup);
        }
        if (newVersionGroup.size() > 0) {
            sections.add(newVersionGroup);
        }
        if (uninstalledGroup.size() > 0) {
            sections.add(uninstalledGroup);
        }
        return sections;
    }
}
