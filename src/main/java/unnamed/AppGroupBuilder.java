/*
 * Sorts a list of app records into display sections for a grouped list. Subclasses implement
 * buildGroups, usually by copying items, calling classify on each record, passing it to
 * addToSection with a key and page index, and finally sorting sections. classify compares each
 * record's version code with the installed version from AppManager, files the record into one of
 * six status groups held as fields, and sets its state and problem flag. addToSection keeps named
 * sections, each sorted by itemComparator. Nothing resets the groups or sections, so results pile
 * up across calls on the same instance.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.SortAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class AppGroupBuilder<Data extends SortAppInfo> {

    /**
     * Tells addMatchedToSame which status group the matching entry was found in.
     */
    enum SectionType {
        Type_installed,
        Type_uninstalled,
        Type_damaged,
        Type_newVersion,
        Type_oldVersion
    }

    /**
     * Shared by every builder. When false, classify and addMatchedToSame still set states but
     * never flag a record as a problem app.
     */
    public static boolean markEnabled = true;

    protected Context context;
    protected AppManager appManager;
    protected int type;

    protected List<Data> items;
    /**
     * Output of addToSection, in first-seen order until a subclass sorts it.
     */
    protected List<BaseItemList<Data>> sections;

    /**
     * Status groups filled by classify, each kept sorted by versionComparator. sameGroup receives
     * records whose package and version duplicate an entry already filed.
     */
    protected BaseItemList<Data> installedGroup;
    protected BaseItemList<Data> uninstalledGroup;
    protected BaseItemList<Data> damagedGroup;
    protected BaseItemList<Data> newVersionGroup;
    protected BaseItemList<Data> oldVersionGroup;
    protected BaseItemList<Data> sameGroup;

    /**
     * Download directory path. A record whose file path starts with it takes over the existing
     * entry when addMatchedToSame resolves a duplicate.
     */
    private String prefix;

    public AppGroupBuilder(int type, List<Data> items, Context context) {
        this.items = items;
        this.sections = new ArrayList<BaseItemList<Data>>();
        this.type = type;
        // A null context falls back to the application context, so callers may pass null.
        this.context = context == null ? MarketApplication.getInstance().getApplicationContext() : context;
        this.appManager = AppManager.getInstance(this.context);
        this.installedGroup = new BaseItemList<Data>();
        this.uninstalledGroup = new BaseItemList<Data>();
        this.damagedGroup = new BaseItemList<Data>();
        this.newVersionGroup = new BaseItemList<Data>();
        this.oldVersionGroup = new BaseItemList<Data>();
        this.sameGroup = new BaseItemList<Data>();

        prefix = AzplayStorage.getDownloadDirectory(this.context);
    }

    public abstract List<BaseItemList<Data>> buildGroups();

    /**
     * Damaged records skip the version check. Otherwise the installed version code picks the
     * group: null means not installed; a code lower than the record's means the record is newer
     * (installed 10, record 12 gives newVersion); a higher code gives oldVersion; an equal one
     * gives installed. Inside the chosen group a binary search looks for an entry with the same
     * package and version. If none exists, the record goes in at its sorted spot; otherwise
     * addMatchedToSame decides which copy stays.
     */
    public void classify(Data info) {
        SortAppInfo.State state;

        if (info.isDamaged()) {
            damagedGroup.addItem(info);
            state =  SortAppInfo.State.damaged;
        } else {
            Integer installedVerCode = appManager.getVersionCode(info.getPackageName());
            if (installedVerCode == null) {
                int pos = Collections.binarySearch(uninstalledGroup.getItems(), info, versionComparator());
                // A negative result from Collections.binarySearch means no match. It encodes the
                // insertion point as -(point)-1 and is passed unchanged to insertItem.
                if (pos < 0) {
                    uninstalledGroup.insertItem(info, pos);
                    state =  SortAppInfo.State.uninstalled;
                } else {
                    // True means this record took the existing entry's place and keeps the group's
                    // state. False means the record itself went to sameGroup.
                    if (addMatchedToSame(uninstalledGroup, pos, info, SectionType.Type_uninstalled)) {
                        state =  SortAppInfo.State.uninstalled;
                    } else {
                        state =  SortAppInfo.State.same;
                    }
                }

            } else if (installedVerCode < info.getVersionCode()) {
                int pos = Collections.binarySearch(newVersionGroup.getItems(), info, versionComparator());
                if (pos < 0) {
                    newVersionGroup.insertItem(info, pos);
                    state =  SortAppInfo.State.newVersion;
                } else {
                    if (addMatchedToSame(newVersionGroup, pos, info, SectionType.Type_newVersion)) {
                        state =  SortAppInfo.State.newVersion;
                    } else {
                        state =  SortAppInfo.State.same;
                    }
                }
            } else if (installedVerCode > info.getVersionCode()) {
                int pos = Collections.binarySearch(oldVersionGroup.getItems(), info, versionComparator());
                if (pos < 0) {
                    oldVersionGroup.insertItem(info, pos);
                    state =  SortAppInfo.State.oldVersion;
                } else {
                    if (addMatchedToSame(oldVersionGroup, pos, info, SectionType.Type_oldVersion)) {
                        state =  SortAppInfo.State.oldVersion;
                    } else {
                        state =  SortAppInfo.State.same;
                    }
                }
            } else {
                int pos = Collections.binarySearch(installedGroup.getItems(), info, versionComparator());
                if (pos < 0) {
                    installedGroup.insertItem(info, pos);
                    state =  SortAppInfo.State.installed;
                } else {
                    if (addMatchedToSame(installedGroup, pos, info, SectionType.Type_installed)) {
                        state =  SortAppInfo.State.installed;
                    } else {
                        state =  SortAppInfo.State.same;
                    }
                }
            }
        }
        info.setState(state); // 比较版本后给info标状态

        // Only duplicates and damaged records are flagged here. Entries displaced from a group are
        // flagged inside addMatchedToSame.
        if (markEnabled) {
            switch (state) {
                case same:
                case damaged:
                    info.setProblemApp(true);  // 设置为问题软件
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Resolves a record whose package and version already sit at index in parent. A record from
     * the download directory replaces that entry; whatever replaceItem hands back is marked same
     * and filed in sameGroup, and true is returned. A record from elsewhere is filed in sameGroup
     * itself, and false is returned. Both paths keep sameGroup sorted by versionComparator.
     */
    private boolean addMatchedToSame(BaseItemList<Data> parent, int index, Data info, SectionType type) {
        boolean result = false;
        if (info.getFilePath().startsWith(prefix)) {
            Data ret = parent.replaceItem(index, info);

            // 设置状态
            ret.setState( SortAppInfo.State.same);

            // Every caller passes one of these four types, so only markEnabled decides the flag.
            if (markEnabled && (type == SectionType.Type_newVersion || type == SectionType.Type_uninstalled ||
                    type == SectionType.Type_installed || type == SectionType.Type_oldVersion)) {
                ret.setProblemApp(true);  // 设置为问题软件
            }

            int newPos = Collections.binarySearch(sameGroup.getItems(), ret, versionComparator());
            sameGroup.insertItem(ret, newPos); // 插入到相同版本组
            result = true;
        } else {
            // 当info的文件不在下载目录下时，将info放入相同组
            int newPos = Collections.binarySearch(sameGroup.getItems(), info, versionComparator());
            sameGroup.insertItem(info, newPos);
        }
        return result;
    }

    /**
     * Orders by package name ignoring case, then by descending version code within the same
     * package. For example, com.a v5 sorts before com.a v3, which sorts before com.b v9. The
     * binary searches in classify rely on the groups being kept in this order.
     */
    private Comparator<? super Data> versionComparator() {
        return new Comparator<Data>() {
            @Override
            public int compare(Data model1, Data model2) {
                return model1.getPackageName().compareToIgnoreCase(model2.getPackageName()) == 0 ? -(model1.getVersionCode() - model2.getVersionCode()) :
                        (model1.getPackageName().compareToIgnoreCase(model2.getPackageName()));
            }
        };
    }

    /**
     * A section created through this overload gets page index 0.
     */
    protected void addToSection(Data item, String key) {
        addToSection(item, key, 0);
    }
    /**
     * Finds the section by key or creates it. The index is recorded only when the section is
     * created, so later calls for the same key with another index leave it unchanged. New sections
     * are appended to sections, and each item goes in at the position that a binary search with
     * itemComparator gives.
     */
    protected void addToSection(Data item, String key, int index) {
        BaseItemList<Data> section = findSection(key);
        if (section == null) {
            section = new BaseItemList<Data>();
            section.setKey(key);
            section.setPageIndex(index);
            int position = Collections.binarySearch(section.getItems(), item, itemComparator());
            section.insertItem(item, position);
            sections.add(section);
        } else {
            int position = Collections.binarySearch(section.getItems(), item, itemComparator());
            section.insertItem(item, position);
        }
    }

    /**
     * Linear scan comparing keys with equals. Returns null when no section has the key.
     */
    private BaseItemList<Data> findSection(String key) {
        BaseItemList<Data> section = null;
        for (BaseItemList<Data> tmp : sections) {
            if (tmp.getKey().equals(key)) {
                section = tmp;
                break;
            }
        }
        return section;
    }

    /**
     * Within the same package, the newest version comes first. Otherwise app names are compared
     * ignoring case, but only when both are non-empty; if either is empty, the two records count
     * as equal.
     */
    protected Comparator<Data> itemComparator() {
        return new Comparator<Data>() {
            @Override
            public int compare(Data model1, Data model2) {
                return model1.getPackageName().compareToIgnoreCase(model2.getPackageName()) == 0 ? -(model1.getVersionCode() - model2.getVersionCode()) :
                        ((!StringUtils2.isEmpty(model2.getAppName()) && !StringUtils2.isEmpty(model1.getAppName()) ? model1.getAppName().compareToIgnoreCase(model2.getAppName()) : 0));
            }
        };
    }

    /**
     * Ascending page index. Subclasses either use this or supply their own ordering.
     */
    protected Comparator<BaseItemList<Data>> sectionComparator() {
        return new Comparator<BaseItemList<Data>>() {
            @Override
            public int compare(BaseItemList<Data> list1, BaseItemList<Data> list2) {
                return list1.getPageIndex() - list2.getPageIndex();
            }
        };
    }
}
