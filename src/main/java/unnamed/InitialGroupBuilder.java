/*
 * Classifies each record, files it under a section keyed by the first character of its app name,
 * then sorts the sections by key ignoring case.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.SortAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InitialGroupBuilder<Data extends SortAppInfo> extends AppGroupBuilder<Data> {
    public InitialGroupBuilder(int type, List<Data> items, Context context) {
        super(type, items, context);
    }

    @Override
    public List<BaseItemList<Data>> buildGroups() {
        List<Data> infos = new ArrayList<Data>(items);
        for (Data info : infos) {
            classify(info);
            //区分应用名称首字母
            if (!StringUtils2.isEmpty(info.getAppName())) {
                addToSection(info, String.valueOf(info.getAppName().charAt(0)));
            }
        }
        Collections.sort(sections, sectionComparator());
        return sections;
    }

    @Override
    protected Comparator<BaseItemList<Data>> sectionComparator() {
        return new Comparator<BaseItemList<Data>>() {
            @Override
            public int compare(BaseItemList<Data> list1, BaseItemList<Data> list2) {
                // Keys are single characters, so this orders sections alphabetically. Their page
                // index, always 0 here, plays no part in the order.
                return list1.getKey().compareToIgnoreCase(list2.getKey());
            }
        };
    }
}
