/*
 * Shows a sectioned list of server entries, where each section is a keyed
 * BaseItemList<NewServerInfo> and its key doubles as the title. serverMode (2 or another value)
 * picks the request parameters, strings and report ids used throughout. Pages come from
 * ServerListRequest, entries that FeatureListAdapter.isAutoInstallable accepts are pruned, and
 * rows are drawn as NewServerItemView objects whose op button leads to onOpViewClick, which
 * dispatches on the row state to download, pause, install, launch, reserve, cancel or grab
 * actions. Reservation runs in reserveOrCancel, and code grabbing runs in startGrab once
 * canStartGrab finds the app installed. When a step cannot finish yet, shared fields hold the
 * item: pendingGrabInfo waits for the account page (request 1), svInfo for the details page
 * (request 2), and pendingServers for the package install reported to onPackageAdded.
 * registerListeners and unregisterListeners must be called in pairs so both result sources stop
 * calling back.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.NewServerInfo;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.NewServerActivity;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The lint annotation covers the whole class. The adapter implements both result-listener
 * interfaces so that registerListeners can add the same instance to the host activity and to
 * ActivityResultHub.
 */
@SuppressLint("NewApi")
public class ProductListAdapter2 extends SectionListAdapter implements
        PreferenceManager.OnActivityResultListener, ActivityResultHub.ResultListener {

    /** 正在预约或取消的进度条对话框 */
    private LoadingDialog progressDialog;
    // 登录后待领取的礼包
    private NewServerInfo pendingGrabInfo;

    /**
     * Keyed by package name and filled when the user confirms a dialog built by createGrabDialog;
     * only the first NewServerInfo per package is kept. onPackageAdded removes the entry when that
     * package is installed and, if hasNoLandToken() is false, starts the grab for it.
     */
    private Map<String, NewServerInfo> pendingServers = new HashMap<String, NewServerInfo>();

    /**
     * The row whose details page was last opened from onItemClick with request code 2.
     * onActivityResult writes the returned grab state, activate code and remaining count into it,
     * so it must be set before that result arrives.
     */
    private NewServerInfo svInfo;

    /**
     * Fetched once in each constructor and used by showReserveResult to check whether the package
     * is installed and whether an update exists.
     */
    private AppManager appManager;
    
    /**
     * Index of the section whose title was last written in bindSectionHeader. It starts at -1, so
     * the first bind always sets a title, and later binds of the same section skip the title
     * update and the overlay reset.
     */
    private int lastSectionIndex = -1;

    /** 列表类型，2表示内测列表 */
    private int serverMode;
    

    /**
     * Merging a new page into an existing section is delegated to mergeItems, so the returned
     * value is the incoming section's total, not the merged size.
     */
    @Override
    protected int getSectionDiff(Countable current,
            Countable sub) {
        return mergeItems(
                (BaseItemList<NewServerInfo>) current,
                (BaseItemList<NewServerInfo>) sub);
    }

    /**
     * Pruning is delegated to removeInstalled, which edits the section's item list in place; a
     * true result means the section has no items left to show.
     */
    @Override
    protected boolean shouldSkipSection(Countable item) {
        return removeInstalled(
                (BaseItemList<NewServerInfo>) item);
    }

    /**
     * Bridges the untyped parent call to the typed key comparison below; the casts assume every
     * section in this adapter is a BaseItemList<NewServerInfo>.
     */
    @Override
    public boolean isSameSection(Countable lastSection,
            Countable currentSection) {
        return isSameSection(
                (BaseItemList<NewServerInfo>) lastSection,
                (BaseItemList<NewServerInfo>) currentSection);
    }
    
    /**
     * serverMode is kept for later requests and rendering, and the AppManager instance is taken
     * from the activity after the parent has been set up.
     */
    public ProductListAdapter2(MarketBaseActivity activity,
            List<BaseItemList<NewServerInfo>> sections, ListView listView, int serverMode) {
        super(activity, sections, listView);
        this.serverMode=serverMode;
        appManager = AppManager.getInstance(getActivity());
    }

    /**
     * Same setup as the other constructor, but also hands a BaseChannelView to the parent.
     */
    public ProductListAdapter2(MarketBaseActivity activity,
            List<BaseItemList<NewServerInfo>> sections, ListView listView, int serverMode,
            BaseChannelView pageableView) {
        super(activity, sections, listView, pageableView);
        this.serverMode=serverMode;
        
        appManager = AppManager.getInstance(getActivity());
    }



    /** The page's top (banner) items, as parsed beside the list items. */
    private List topItems;
    /** The header row shown above the list, released with the listeners. */
    private FeedPresenter headItem;

    public void setTopItems(List topItems) {
        this.topItems = topItems;
    }

    /**
     * The bound header row is released in unregisterListeners, so a row bound here needs no
     * separate cleanup call.
     */
    public void bindHeadItem(FeedPresenter headItem) {
        this.headItem = headItem;
    }

    /**
     * Registers the adapter with the host activity, which delivers onActivityResult for requests 1
     * and 2, and with ActivityResultHub. The cast picks the
     * PreferenceManager.OnActivityResultListener overload because the class implements two
     * listener types.
     */
    @Override
    public void registerListeners() {
        super.registerListeners();

        // 监听预约/拉礼包回调
        getActivity().addActivityResultListener((PreferenceManager.OnActivityResultListener) this);
        ActivityResultHub.getInstance().addListener(this);
    }

    /**
     * Undoes registerListeners in the same two places and then releases the bound header row if
     * there is one; calling it without a prior register still releases the row.
     */
    @Override
    public void unregisterListeners() {
        super.unregisterListeners();
        getActivity().removeActivityResultListener(this);
        ActivityResultHub.getInstance().removeListener(this);
        if (headItem != null)
            headItem.release();
    }

    /**
     * Always true, so the parent handles several sections rather than one flat list.
     */
    @Override
    protected boolean isMultiList() {
        return true;
    }

    /**
     * Always true, so the parent pages items from the server through loadItems.
     */
    @Override
    protected boolean hasServerPaging() {
        return true;
    }

    /**
     * Removes auto-installable entries from the section in place. A null section returns false
     * (not skipped), while a null or empty list, or a list that ends empty after pruning, returns
     * true. Example: a section of 3 items where 2 are auto-installable keeps 1 item and returns
     * false; if all 3 are removed it returns true.
     */
    protected boolean removeInstalled(
            BaseItemList<NewServerInfo> items) {
        if (items == null) {
            return false;
        }

        List<NewServerInfo> itemList = items.getItems();
        if (itemList == null) {
            return true;
        }
        if (itemList.size() <= 0) {
            return true;
        }

        // Walks from the end so that removing index i does not shift the items still to be
        // visited; a forward loop would skip the item after each removal.
        for (int i = itemList.size() - 1; i >= 0; i--) {
            NewServerInfo itemInfo = itemList.get(i);
            if (FeatureListAdapter.isAutoInstallable(getContext(), itemInfo)) {
                itemList.remove(i);
            }
        }

        if (itemList.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Builds the reusable header with no divider, white text, title margins from dimensions and a
     * blue default bubble; bindSectionHeader replaces the bubble according to the title.
     */
    @Override
    public SectionHeader<BaseItemList<NewServerInfo>> createHolder() {
        DataItem<BaseItemList<NewServerInfo>> sectionHeader = new DataItem<BaseItemList<NewServerInfo>>(
                getActivity(), new BaseItemList<NewServerInfo>());
        sectionHeader.setShowDivider(false);

        sectionHeader.setPrimaryBackground(getActivity().getDrawableById(
                R.drawable.bubble_blue_normal));
        sectionHeader.setMargins(
                getActivity()
                        .getDimensionPx(R.dimen.section_txt_title_margintop),
                getActivity().getDimensionPx(
                        R.dimen.section_txt_title_marginbottom));
        sectionHeader.setPrimaryTextColor(getActivity()
                .getColorById(R.color.white));

        return sectionHeader;
    }

    /**
     * The section argument is a list position that getSectionForPosition turns into a section
     * index. The title and overlay are refreshed only when that index changes, but the background
     * is recalculated on every call.
     */
    @Override
    public void bindSectionHeader(View v, int section,
            int sectionIndex) {
        if (v != null && v.getTag() instanceof DataItem) {
            DataItem item = (DataItem) v
                    .getTag();
            int sec = getSectionForPosition(section);
            if (sec != lastSectionIndex) {
                
                // Guards the title lookup so a position outside the section list leaves the
                // previous title in place, though lastSectionIndex is still updated.
                if (sections != null && sec >= 0 && sec < sections.size()) {
                    item.setTitle(getSectionTitle(sec));// 时间组标题
                }
                // Only an OverlayListView has a pinned overlay to reset when the header switches
                // to another section.
                if (getListView() instanceof OverlayListView) {
                    ((OverlayListView) getListView())
                            .resetOverlay();
                }
                lastSectionIndex = sec;
            }
            // Checks run in order and the first match wins: a title containing "今日" gets orange,
            // "明日" purple, "即将" green, and anything else, including a null title from an
            // out-of-range index, gets the blue bubble. A title containing both "今日" and "即将" is
            // therefore orange.
            CharSequence sectionTitle = getSectionTitle(sec);
            if (sectionTitle != null
                    && sectionTitle.toString().contains("今日")) {
                item.setPrimaryBackground(getActivity().getDrawableById(
                        R.drawable.bubble_orange));
            } else if (sectionTitle != null
                    && sectionTitle.toString().contains("明日")) {
                item.setPrimaryBackground(getActivity()
                        .getDrawableById(R.drawable.bubble_purple));
            } else if (sectionTitle != null
                    && sectionTitle.toString().contains("即将")) {
                item.setPrimaryBackground(getActivity()
                        .getDrawableById(R.drawable.bubble_green));
            } else {
                item.setPrimaryBackground(getActivity().getDrawableById(
                        R.drawable.bubble_blue_normal));
            }
        }
    }

    /**
     * Always returns 0; no separate section-count request is made here.
     */
    @Override
    protected int loadSectionCount(List req, int respondWid,
            int respCode) {
        return 0;
    }

    /**
     * One ServerListRequest for serverMode fills both output lists for the range starting at start
     * with count entries. In reserveOrCancel the same request receives sections in the first list
     * and items in the second. The returned value is the request's status code.
     */
    @Override
    protected int loadItems(List req, List resp, int start,
            int count) {
        int wid = new ServerListRequest(getActivity())
                .setParams(serverMode, start, count).setOutputs(req, resp)
                .execute();

        return wid;
    }

    /**
     * Appends the incoming items to dest and returns the total reported by source, not dest's new
     * size. Example: dest with 10 items merged with a source of 5 items and total 40 ends with 15
     * items, and the method returns 40.
     */
    protected int mergeItems(BaseItemList<NewServerInfo> dest,
            BaseItemList<NewServerInfo> source) {
        List<NewServerInfo> items = source.getItems();
        dest.addAllItems(items);
        return source.getTotal();
    }

    /**
     * Sections match when their keys are equal. If either section is null the method returns true,
     * so a missing section never splits the list.
     */
    public boolean isSameSection(
            BaseItemList<NewServerInfo> section,
            BaseItemList<NewServerInfo> source) {
        // 标题相同返回true
        if (section != null && source != null) {
            return section.getKey().equals(source.getKey());
        } else {
            return true;
        }
    }

    /**
     * Returns the key of the section at that index, or null when the list is absent or the index
     * is negative or past the end.
     */
    @Override
    protected CharSequence getSectionTitle(int position) {
        CharSequence title = null;
        if (getSectionList() != null && position > -1
                && getSectionList().size() > position) {
            title = ((BaseItemList<NewServerInfo>) getSectionList().get(position)).getKey();
        }

        return title;
    }

    @Override
    protected boolean usesSectionIndex() {
        return true;
    }

    /**
     * Reads childPosition as the index into the section list and flatPosition as the index within
     * that section's items. Any flatPosition at or beyond the item count gives null, as does a
     * missing section list.
     */
    @Override
    public Object getItemAt(int groupPosition, int childPosition,
            int flatPosition) {
        if (getSectionList() != null) {
            BaseItemList<NewServerInfo> section = (BaseItemList<NewServerInfo>) getSectionList().get(
                    childPosition);
            if (flatPosition < section.getItems().size()) {
                return section.getItemOrNull(flatPosition);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Server entries get 27 when isNormalServer() is true and 28 when they are not normal and
     * getOpenState() is 0. Other server entries and all non-server objects use the parent's type.
     * getInnerView builds the same view class for both custom types.
     */
    @Override
    protected int getInnerViewType(int groupPosition,
            int childPosition, int flatPosition) {
        Object obj = getChildItem(groupPosition, childPosition, flatPosition);
        int viewType = -1;
        if (obj instanceof NewServerInfo) {
            NewServerInfo item = (NewServerInfo) obj;
            if (item.isNormalServer()) {
                viewType = 27;
            } else if (item.getOpenState() == 0) {
                viewType = 28;
            } else {
                viewType = super.getInnerViewType(groupPosition,
                        childPosition, flatPosition);
            }
        } else {
            viewType = super.getInnerViewType(groupPosition, childPosition,
                    flatPosition);
        }
        return viewType;
    }

    /**
     * Reports the parent's header count plus two.
     */
    @Override
    protected int getSectionHeaderCount() {
        return super.getSectionHeaderCount() + 2;
    }

    /**
     * Reuses the given view when it is already a DataItem, otherwise creates one for the section,
     * and applies the same title-based bubble colours as bindSectionHeader. Returns null for a
     * section with zero items, so empty sections show no header even though the item has been
     * configured.
     */
    @Override
    protected ItemView getSectionHeaderView(int section, int sectionIndex,
            ItemView view) {
        DataItem item = null;
        if (view instanceof DataItem) {
            item = (DataItem) view;
        } else {
            item = new DataItem(
                    getActivity(), getSectionList().get(
                            sectionIndex));
        }
        CharSequence title = ((BaseItemList<NewServerInfo>) getSectionList().get(sectionIndex)).getKey();
        item.setTitle(title);
        if (title != null
                && title.toString().contains("今日")) {
            item.setPrimaryBackground(getActivity().getDrawableById(
                    R.drawable.bubble_orange));
        } else if (title != null
                && title.toString().contains("明日")) {
            item.setPrimaryBackground(getActivity()
                    .getDrawableById(R.drawable.bubble_purple));
        } else if (title != null
                && title.toString().contains("即将")) {
            item.setPrimaryBackground(getActivity()
                    .getDrawableById(R.drawable.bubble_green));
        } else {
            item.setPrimaryBackground(getActivity().getDrawableById(
                    R.drawable.bubble_blue_normal));
        }
        item.setMargins(
                getActivity()
                        .getDimensionPx(R.dimen.section_txt_title_margintop),
                getActivity()
                        .getDimensionPx(R.dimen.section_txt_title_marginbottom));
        item.setPrimaryTextColor(getActivity()
                .getColorById(R.color.white));

        // Example: a section whose size is 0 returns null here, and any DataItem created above for
        // it is discarded.
        return getSectionSize(sectionIndex) == 0 ? null : item;
    }

    /**
     * Server entries reuse a recycled NewServerItemView when possible and are rebound to the
     * current item; any other view type is replaced by a new one. Both branches do the same work.
     * The row's position is set to groupPosition, and this adapter becomes its state listener.
     */
    @Override
    protected ItemView getInnerView(int groupPosition,
            int childPosition, int flatPosition, ItemView view) {
        Object obj = getChildItem(groupPosition, childPosition, flatPosition);
        if (obj instanceof NewServerInfo) {
            NewServerInfo item = (NewServerInfo) obj;
            if (item.isNormalServer()) {
                NewServerItemView itemView = null;
                if (view == null || !(view instanceof NewServerItemView)) {
                    itemView = new NewServerItemView(
                            getActivity(), this, item);
                } else {
                    itemView = (NewServerItemView) view;
                }

                itemView.bindServer(item);
                itemView.setPosition(groupPosition);
                itemView.setStateListener((AppItemViewHolder.OnItemClickListener) this);
                bindServerItem(flatPosition, itemView, item);
                view = itemView;
            } else {
                NewServerItemView itemView = null;
                if (view == null || !(view instanceof NewServerItemView)) {
                    itemView = new NewServerItemView(
                            getActivity(), this, item);
                } else {
                    itemView = (NewServerItemView) view;
                }
                itemView.bindServer(item);
                itemView.setPosition(groupPosition);
                itemView.setStateListener((AppItemViewHolder.OnItemClickListener) this);
                bindServerItem(flatPosition, itemView, item);
                view = itemView;
            }
        } else {
            // Non-server objects are rendered by the parent. A resulting loading or section-holder
            // view is reported only when the activity is an ActionBarActivity: a NewServerActivity
            // also records its root view as ignored, and onHeaderAttached receives that root view.
            view = super.getInnerView(groupPosition, childPosition,
                    flatPosition, view);

            if (view instanceof ImageLoadingItem
                    || view instanceof SectionHolder) {
                if (getActivity() instanceof ActionBarActivity) {
                    if (getActivity() instanceof NewServerActivity) {
                        ((NewServerActivity) getActivity()).addIgnoredView(view
                                .getRootView());
                    }
                    onHeaderAttached(view.getRootView());
                }
            }
        }
        return view;
    }

    /**
     * Fills the row in a fixed order: padding and hidden rating, then title, update summary and
     * centre text, then the mode-specific right and bottom texts. The right info is made visible
     * at the end whatever branch ran.
     */
    private void bindServerItem(int innerPosition, NewServerItemView itemView,
            NewServerInfo item) {
        itemView.updatePadding();
        itemView.setRatingVisible(false);
        itemView.setCenterContainerImage(itemView.hasImage());

        itemView.setTitle((CharSequence) item.getName());
        // The default centre text is the download count followed by the download-count suffix
        // string; only test entries in mode 2 replace it with getTestTimeText().
        String originSub = item.getDownloadCount()
                + getActivity().getStringById(R.string.downloadnums);

        String subTitle = (serverMode == 2
                && !item.isNormalServer()) ? item.getTestTimeText() : originSub;
        
        itemView.setBottomRightInfo(AppManager.getUpdateSummary(
                getActivity(), item.getSize(), item.getAppId(),
                item.getPackageName()));
        itemView.setCenterInfo((CharSequence) subTitle);
        // Mode 2 shows the open time for normal servers with an empty right label. Test entries
        // get one of four right labels, coloured with new_server_test_model, and the server
        // description below.
        if (serverMode == 2) {
            // 内测列表显示 测试礼包 和 删测
            if (item.isNormalServer()) {
                itemView.setBottomInfo((CharSequence) item.getOpenTimeText(), (Drawable) null);
                itemView.setRightInfo("");
            } else {
                // The code total is read from the view's bound data, cast to NewServerInfo, rather
                // than from the item argument; bindServer runs before this method.
                int testModelText=((NewServerInfo) itemView.getData()).getCodeTotal();
                if (testModelText > 0) {
                    // Two choices decide the label: getDeleteMode() == 1 selects a del_model
                    // string, and a code total above 0 selects the _limit variant. Example: code
                    // total 3 with delete mode 1 gives new_server_test_del_model_limit, and code
                    // total 0 with delete mode 0 gives new_server_test_no_del_mode.
                    itemView.setRightInfo(item.getDeleteMode() == 1 ? getActivity()
                            .getString(R.string.new_server_test_del_model_limit)
                            : getActivity().getString(
                                    R.string.new_server_test_no_del_mode_limit));
                } else {
                    itemView.setRightInfo(item.getDeleteMode() == 1 ? getActivity().getString(
                            R.string.new_server_test_del_model) : getActivity()
                            .getString(R.string.new_server_test_no_del_mode));
                }

                itemView.setRightInfoColor(getActivity().getColorById(
                        R.color.new_server_test_model));
                itemView.setBottomInfo(
                        (CharSequence) item.getServerDesc(), (Drawable) null);
            }
        } else {
            // Other modes format the server name into new_server_name and colour it from index 4
            // to the end. Example: a 10-character formatted string is coloured over characters 4
            // to 9, so it must be at least 4 characters long.
            String serverName = getActivity().getFormattedString(
                    R.string.new_server_name,
                    new Object[] {item.getServerName()});
            itemView.setRightInfo(StringUtils2.highlight(serverName,
                    getActivity().getThemeColor(R.color.general_rule_c_7), 4,
                    serverName.length()));
            itemView.setBottomInfo((CharSequence) item.getServerDesc(), (Drawable) null);
            itemView.setRightInfoColor(getActivity().getThemeColor(
                    R.color.general_rule_c_7));
            // The label width is fixed at 110 dip, converted to pixels, only in this branch.
            itemView.setLabelWidth(getActivity().dipToPx(110.0F));
        }

        itemView.setRightInfoVisible(true);
    }

    /**
     * Each visible row is offered to the parent first. Only rows the parent did not handle, that
     * are NewServerItemView and whose data has this app id, get the new state, posted through
     * runOnUi. An IndexOutOfBoundsException during the walk is logged and ends the loop early.
     */
    @Override
    protected void refreshItemById(final long appId, final Integer state) {
        try {
            List<ItemView> appViews = getItemViews();
            for (int i = 0; i < appViews.size(); i++) {
                final ItemView view = appViews.get(i);
                if (refreshItemWith(appId, view)) {
                    // 已由父类刷新
                } else if (view instanceof NewServerItemView) {
                    final NewServerItemView appView = (NewServerItemView) view;
                    AppInfo app = (AppInfo) appView.getData();
                    if (appId == app.getAppId()) {
                        getActivity().runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                appView.updateState(state);
                            }
                        });
                    }
                }
            }
        } catch (IndexOutOfBoundsException ioe) {
            Logger.error(ioe);
        }
    }

    /**
     * Works like refreshItemById but matches on package name. The null check comes first because
     * the name is the receiver of equals, and with a null name nothing is refreshed.
     */
    @Override
    protected void refreshItemByPackage(final String packageName,
            final Integer state) {
        if (packageName == null) {
            return;
        }

        try {
            List<ItemView> appViews = getItemViews();
            for (int i = 0; i < appViews.size(); i++) {
                final ItemView view = appViews.get(i);
                if (refreshPackageItemWith(packageName, view)) {
                    // 已由父类刷新
                } else if (view instanceof NewServerItemView) {
                    final NewServerItemView appView = (NewServerItemView) view;
                    AppInfo app = (AppInfo) appView.getData();
                    if (packageName.equals(app.getPackageName())) {
                        getActivity().runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                appView.updateState(state);
                            }
                        });
                    }
                }
            }
        } catch (IndexOutOfBoundsException ioe) {
            Logger.error(ioe);
        }
    }

    /**
     * Returns one of two fixed ids chosen by serverMode, equal to the innerPos 0 values in
     * getItemStatId.
     */
    @Override
    protected int getHeaderCount() {
        return serverMode == 2 ? 0x03020007 : 0x03010007;
    }

    /**
     * Returns one of two fixed ids chosen by serverMode, the same for every section position.
     */
    @Override
    protected int getSectionHeaderId(int sectionPos) {
        return serverMode == 2 ? 0x0302000C : 0x0301000C;
    }

    /**
     * Positions 0 to 4 map to consecutive ids, with one set for mode 2 and another for other
     * modes; sectionPos is not used. Example: innerPos 2 gives 0x03020009 in mode 2 and 0x03010009
     * otherwise. A position of 5 or more reaches the second switch's default in either mode and
     * returns 0.
     */
    @Override
    protected long getItemStatId(int sectionPos,
            int innerPos) {
        if (serverMode == 2) {
            switch (innerPos) {
                case 0:
                    return 0x03020007L;
                case 1:
                    return 0x03020008L;
                case 2:
                    return 0x03020009L;
                case 3:
                    return 0x0302000AL;
                case 4:
                    return 0x0302000BL;
                default:
                    break;
            }
        }

        long listId = 0;
        switch (innerPos) {
            case 0:
                listId = 0x03010007L;
                break;
            case 1:
                listId = 0x03010008L;
                break;
            case 2:
                listId = 0x03010009L;
                break;
            case 3:
                listId = 0x0301000AL;
                break;
            case 4:
                listId = 0x0301000BL;
                break;
            default:
                break;
        }
        return listId;
    }

    /**
     * Lets the parent consume the click first, then converts the list position into an adapter
     * position by removing ListView header rows and drops out-of-range clicks. Only rows tagged
     * with a NewServerItemView open anything. Example: a click at 5 with 2 header views becomes 3
     * and is stored as the item's list position.
     */
    @Override
    public void onItemClick(AdapterView parent, final View view,
            int position, long id) {
        if (handleItemClick(position)) {
            return;
        }

        AbsListView listView = getListView();

        if (listView instanceof ListView) {
            position -= ((ListView) listView).getHeaderViewsCount();
        }
        // 判断越界
        if (position < 0 || position >= getCount()) {
            return;
        }
        if (view == null) {
            return;
        }
        Object tag = view.getTag();
        if (tag instanceof NewServerItemView) {
            // The list's offset id is appended to OpPathLabels before either navigation branch
            // runs.
            OpPathLabels.appendId(this.getHeaderOffset());
            NewServerItemView serverItemView = (NewServerItemView) tag;
            AppInfo item = (AppInfo) serverItemView.getData();
            item.setListPosition(position);
            // Link type 2 opens a web page and leaves svInfo unchanged. Other types open the
            // details page with request code 2, whose result updates svInfo in onActivityResult.
            if (item.getLinkType() == 2) {
                FeatureListAdapter.openWebPage(getActivity(),
                        item);
            } else {
                Intent intent = new Intent(getActivity(),
                        AppDetailsActivity.class);
                intent.putExtra("EXTRA_DATA_TYPE", 3);
                intent.putExtra("EXTRA_DATA", item);
                getActivity().startActivityForResult(intent, 2);
                // Assigned after launching, which works because the result is delivered later
                // through onActivityResult.
                svInfo = (NewServerInfo) serverItemView.getData();
            }
        }
    }

    /**
     * Returns one of two fixed ids by serverMode; onItemClick appends it to OpPathLabels.
     */
    protected int getHeaderOffset() {
        return serverMode == 2 ? 0x03020001 : 0x03010001;
    }

    /**
     * Maps a row state to a report id. States 0, 5 and 8 have ids in both modes, state 13 only in
     * mode 2, and anything else returns 0. Example: state 5 in a mode other than 2 gives
     * 0x03010003, while state 13 there gives 0.
     */
    @Override
    protected int getClickReportId(int itemState) {
        if (serverMode == 2) {
            switch (itemState) {
                case 0:
                    return 0x03020002;
                case 5:
                    return 0x03020003;
                case 8:
                    return 0x03020004;
                case 13:
                    return 0x0302000D;
                default:
                    break;
            }
        } else {
            switch (itemState) {
                case 0:
                    return 0x03010002;
                case 5:
                    return 0x03010003;
                case 8:
                    return 0x03010004;
                default:
                    break;
            }
        }
        return 0;
    }

    /**
     * Only request 1 with RESULT_OK returns true. Request 2 with RESULT_OK updates svInfo but
     * still returns false, and every other combination is ignored.
     */
    @Override
    public boolean onActivityResult(final int requestCode,
            final int resultCode, final Intent data) {
        boolean handled = false;
        // Request 1 comes from the account page opened in case 13. On RESULT_OK the pending grab
        // is retried after 1000 ms, and only if hasNoLandToken is now false.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // pendingGrabInfo is not cleared here, and the delayed task reads the field when it
            // runs, so it grabs whatever item the field holds at that moment.
            if (pendingGrabInfo != null
                    && !AppPreferenceStore.getInstance(getActivity())
                            .hasNoLandToken()) {
                getActivity().runOnUiDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startGrab(pendingGrabInfo);
                    }
                }, 1000L);
            }
            handled = true;
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // EXTRA_OBTAIN_STATE defaults to -1. State 0 marks a fresh grab and uses up one code,
            // state 3 marks an existing grab without changing the count, and any other state only
            // refreshes the adapter.
            int result = data.getIntExtra("EXTRA_OBTAIN_STATE", -1);
            if (svInfo != null) {
                if (result == 0) {
                    String code = data.getStringExtra("EXTRA_ACTIVATE_CODE");
                    svInfo.setGrabState(1);
                    svInfo.setActivateCode(code);
                    int restNumber = svInfo.getRemainCount();
                    // A remaining count of 0 or less becomes 0; any other value is decremented, e.g.
                    // 5 becomes 4.
                    svInfo.setRemainCount(restNumber <= 0 ? 0
                            : restNumber - 1);
                } else if (result == 3) {
                    String code = data.getStringExtra("EXTRA_ACTIVATE_CODE");
                    svInfo.setGrabState(1);
                    svInfo.setActivateCode(code);
                }
                // The adapter is refreshed only when svInfo is set, whatever obtain state came
                // back.
                getActivity()
                        .notifyAdapter((BaseAdapter) this);
            }
        }
        return handled;
    }

    /**
     * Dispatches on the row's view state. States 0 and 5 download (state 0 opens a web page
     * instead for link type 2), 1 and 7 pause, 2 installs, 4 launches, 6 resumes, 8 starts a
     * download, 11 reserves, 12 asks before cancelling, 13 grabs a code and 14 reuses an existing
     * code. Every other state does nothing.
     */
    @Override
    public void onOpViewClick(final AppItemViewHolder item) {
        if (!(item instanceof NewServerItemView)) {
            return;
        }

        NewServerItemView serverItem = (NewServerItemView) item;
        final NewServerInfo app = (NewServerInfo) serverItem.getData();
        long appId = app.getAppId();
        switch (serverItem.getState()) {
            case 0:
                // The list position is recorded before either branch so the web page or download
                // sees it; the report id is appended only on the download path.
                app.setListPosition(item.getPosition());
                if (app.getLinkType() == 2) {
                    FeatureListAdapter.openWebPage(getActivity(), app);
                } else {
                    OpPathLabels
                            .appendId(getClickReportId(serverItem.getState()));
                    getTaskManager().downloadApp(getActivity(), app);
                }
                break;
            case 1:
                getTaskManager().pauseTaskById(appId);
                break;
            case 2:
                getTaskManager().installTask(appId, false, false);
                break;
            case 4:
                getActivity().launchApp(
                        ((NewServerInfo) serverItem.getData()).getPackageName(),
                        appId);
                break;
            case 5:
                OpPathLabels
                        .appendId(getClickReportId(serverItem.getState()));
                app.setListPosition(item.getPosition());
                getTaskManager().downloadApp(getActivity(), app);
                break;
            case 6:
                getTaskManager().startTaskById(getActivity(), appId);
                break;
            case 7:
                getTaskManager().pauseTaskById(appId);
                break;
            case 8:
                OpPathLabels
                        .appendId(getClickReportId(serverItem.getState()));
                getTaskManager().startDownload(getActivity(), appId);
                break;
            case 11:
                // 预约
                OpPathLabels
                        .appendId(serverMode == 2 ? 0x03020005L
                                : 0x03010005L);
                // The progress dialog opens before the request is queued; reserveOrCancel closes
                // it through isFirstItemSpecial on its result paths.
                showProgressDialog(0);
                reserveOrCancel(app, 1);
                break;
            case 12:
                // 取消预约
                OpPathLabels
                        .appendId(serverMode == 2 ? 0x03020006L
                                : 0x03010006L);
                // Cancelling goes through a confirmation dialog; the progress dialog and the
                // request with action 0 start only from its positive button.
                new BaseMarketDialog.Builder(getActivity())
                        .setTitle(R.string.dialog_exit_title)
                        .setContentText(
                                serverMode == 2 ? R.string.dlg_cancel_server_test_alarm
                                        : R.string.dlg_cancel_server_alarm)
                        .setPositiveButtonListener(
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        showProgressDialog(1);
                                        reserveOrCancel(app, 0);
                                    }
                                }).create().show();
                break;
            case 13:
                // When codes exist but none remain, the click downloads the app instead of
                // grabbing. Example: code total 50 with 0 remaining downloads; code total 0 with 0
                // remaining falls through to the grab path.
                if (app.getCodeTotal() > 0 && app.getRemainCount() == 0) {
                    OpPathLabels
                            .appendId(getClickReportId(serverItem.getState()));
                    app.setListPosition(item.getPosition());
                    getTaskManager().downloadApp(getActivity(), app);
                    break;
                }

                // Without a land token, the item is parked in pendingGrabInfo and the account page
                // opens with request 1. The grab resumes in onActivityResult.
                if (AppPreferenceStore.getInstance(getActivity())
                        .hasNoLandToken()) {
                    pendingGrabInfo = app;

                    Intent intent = new Intent(getActivity(),
                            AccountTransactionsActivity.class);
                    intent.putExtra("PAGE_TYPE", 10);
                    getActivity().startActivityForResult(intent, 1);
                } else {
                    startGrab(app);
                }
                break;
            case 14:
                // 删测
                if (canStartGrab(app, getActivity())) {
                    copyToClipboard(getActivity(),
                            app.getGiftCode());
                    showGrabSuccessDialog(app, getActivity());
                }
                break;
            default:
                break;
        }
    }

    /**
     * canStartGrab must pass before a loading dialog opens and BetaGrabCodeTask runs on TaskRunner
     * for the item's server id. Result code 0 stores and copies the new code, shows the success
     * dialog and adds a point. Code 3 stores the code already held, codes 1 and 2 mark the item as
     * failed with a server or fallback message, and other codes mark it failed with the raw
     * message. The loading dialog is dismissed at the end of the task on every path.
     */
    private void startGrab(final NewServerInfo app) {
        // 拉取新区礼包
        OpPathLabels.appendId(0x0302000DL);

        if (canStartGrab(app, getActivity())) {
            getActivity().showLoading("领取中");
            // The path is read before queuing so the task carries the path current at click time
            // rather than whatever it holds later.
            final String parentPath = OpPathLabels.getPath();
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    BetaGrabCodeTask dg_task = new BetaGrabCodeTask(
                            getActivity());
                    // These objects serve as out-parameters that execute() fills. The code starts
                    // at -1, so a 200 reply that never sets it falls into the final else branch.
                    AtomicInteger code = new AtomicInteger(-1);
                    StringBuilder activateCode = new StringBuilder();
                    StringBuilder messageBuilder = new StringBuilder();
                    dg_task.setPath(parentPath);

                    int wid = dg_task.setParams(new Object[] {
                            app.getServerId()
                    }).setOutputs(code, activateCode, messageBuilder).execute();
                    if (wid == 200) {
                        if (code.get() == 0) { // 领取成功礼包
                            app.setGrabState(1);
                            app.setActivateCode(activateCode.toString());
                            copyToClipboard(getActivity(),
                                    activateCode.toString());
                            showGrabSuccessDialog(app, getActivity());
                            getActivity().notifyAdapter(
                                    (BaseAdapter) ProductListAdapter2.this);
                            // The count drops by one but not below zero. Example: 1 remaining
                            // becomes 0, and 0 remaining gives -1, which is clamped to 0.
                            int count = app.getRemainCount() - 1;
                            app.setRemainCount(count >= 0 ? count : 0);
                            // 增加一分
                            AppStateManager.getInstance().addPoints(1);
                        } else if (code.get() == 3) {// 已领取过该礼包
                            app.setGrabState(1);
                            app.setActivateCode(activateCode.toString());
                            getActivity().notifyAdapter(
                                    (BaseAdapter) ProductListAdapter2.this);
                            getActivity().showMessageRes(R.string.new_server_grab_repeat,
                                    0);
                        } else if (code.get() == 1) {// 已被领光
                            app.setGrabState(-1);
                            getActivity().notifyAdapter(
                                    (BaseAdapter) ProductListAdapter2.this);
                            // An empty server message falls back to the built-in toast text;
                            // otherwise the server's message is shown as is.
                            String codeString = messageBuilder.toString();
                            getActivity()
                                    .toast(StringUtils2.isEmpty(codeString) ? "内测码已被抢完"
                                            : codeString, 0);
                        } else if (code.get() == 2) {// 删测：已被删除/过期
                            app.setGrabState(-1);
                            getActivity().notifyAdapter(
                                    (BaseAdapter) ProductListAdapter2.this);
                            String codeString = messageBuilder.toString();
                            getActivity().toast(
                                    StringUtils2.isEmpty(codeString) ? "没测码已被删除或过期"
                                            : codeString, 0);
                        } else {
                            app.setGrabState(-1);
                            getActivity().notifyAdapter(
                                    (BaseAdapter) ProductListAdapter2.this);
                            getActivity().toast(messageBuilder.toString(), 0);
                        }
                    } else if (BaseRequest.isErrorCode(wid)) {
                        getActivity().toast("网络异常，请重试", 0);
                    }
                    getActivity().dismissLoadingDialog(0x02);
                }
            });
        }
    }

    /**
     * 向服务器发出预约和取消预约的请求
     * @param actionId 0是取消预约礼包提醒1是预约礼包提醒
     */
    private void reserveOrCancel(final NewServerInfo app, final int actionId) {
        // Sends the reserve (1) or cancel (0) request for the item's server id and serverMode on
        // TaskRunner, using the path read before queuing. A 200 reply is handled by the parsed
        // result value, and any other status closes the progress dialog and shows the failure
        // toast. The adapter is refreshed only after a 200 reply.
        final String path = OpPathLabels.getPath();
        TaskRunner.execute(new Runnable() {

            @Override
            public void run() {
                NewServerAlarmRequest alarmRequest = new NewServerAlarmRequest(
                        getActivity());
                StringBuffer otherMsg = new StringBuffer();

                alarmRequest.setPath(path);

                int wid = alarmRequest.setParams(app.getServerId(), actionId, serverMode)
                        .setOutputs(otherMsg).execute();
                if (wid == 200) {
                    // An empty reply counts as success (1). Non-empty text is parsed as a number;
                    // text that does not parse closes the progress dialog and shows the failure toast.
                    int actionResult = 1;
                    // Example: an empty reply or "1" leads to success handling; "2" or "0" reloads
                    // the list; "abc" becomes -1, which closes the dialog and shows the failure
                    // toast but takes neither branch below.
                    if (!TextUtils.isEmpty(otherMsg)) {
                        try {
                            actionResult = Integer.parseInt(otherMsg.toString());
                        } catch (NumberFormatException e) {
                            Logger.error(e);
                            actionResult = -1;
                            isFirstItemSpecial();
                            isSeparatorNeeded(actionId);
                        }
                    }
                    // On success the local alarm list is updated before the dialog closes.
                    // Reserving then sets state 1 and shows a result dialog, cancelling sets state
                    // 0 and shows a toast, and both notify ActivityResultHub so other listeners
                    // see the change.
                    if (actionResult == 1) {
                        saveReserveLocal(actionId, app);
                        isFirstItemSpecial();
                        if (actionId == 1) {
                            // 设置为已预约
                            app.setReserveState(1);
                            // Mode 2 shows a fixed message dialog; other modes show a dialog that
                            // depends on the app's download and install state.
                            if (serverMode == 2) {
                                showMessageDialog(getActivity().getString(
                                        R.string.new_server_test_dlg_reserve_success_installed));
                            } else {
                                showReserveResult(app);
                            }
                            ActivityResultHub.getInstance().notifyReserveChanged(app);
                        } else if (actionId == 0) {
                            // 取消预约
                            // 设置为未预约
                            app.setReserveState(0);
                            showToast(getActivity().getString(
                                    serverMode == 2 ? R.string.new_server_test_dlg_cancel_reserve_dlg_success
                                            : R.string.new_server_dlg_cancel_reserve_dlg_success));
                            ActivityResultHub.getInstance().notifyReserveChanged(app);
                        }
                    } else if (actionResult == 2 || actionResult == 0) {
                        // A result of 2 or 0 reloads the first page (start 0, count 20) with the
                        // same request as loadItems. The section and item lists are replaced on
                        // the UI thread only when that request returns 200, and the failure toast
                        // is shown either way.
                        final List<BaseItemList<NewServerInfo>> mSections = new ArrayList<BaseItemList<NewServerInfo>>(
                                20);
                        final List<LaunchItemInfo> mItems = new ArrayList<LaunchItemInfo>();
                        int resultCode = new ServerListRequest(getActivity()).setParams(
                                serverMode, 0, 20).setOutputs(mSections, mItems).execute();
                        if (200 == resultCode) {
                            if (mSections != null) {
                                getActivity().runOnUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Clearing first keeps old sections from surviving
                                        // alongside the reloaded ones.
                                        sections.clear();
                                        setItems(mItems);
                                        setSections(mSections);
                                    }
                                });
                            }
                        }

                        isFirstItemSpecial();
                        isSeparatorNeeded(actionId);
                    }
                    getActivity().notifyAdapter((BaseAdapter) ProductListAdapter2.this);
                } else {
                    isFirstItemSpecial();
                    isSeparatorNeeded(actionId);
                }
            }
        });

    }

    /**
     * 预约和取消预约结果
     */
    private void saveReserveLocal(int actionId, NewServerInfo app) {
        // 保存预约id到本地
        if (actionId == 1) { // 1是预约
            // Reserving adds the server id to the stored alarm ids and cancelling removes it; any
            // other actionId leaves storage unchanged.
            AppPreferenceStore.getInstance(getActivity())
                    .addNewServerAlarmId(app.getServerId());
        } else if (actionId == 0) {
            AppPreferenceStore.getInstance(getActivity())
                    .removeNewServerAlarmId(app.getServerId());
        }

    }

    /**
     * Shows the message as a toast through the host activity, with the same duration argument used
     * elsewhere in this adapter.
     */
    public void showToast(String msg) {
        getActivity().toast(msg, 0);
    }

    /**
     * Shows the failure toast for a reserve or cancel. actionId 1 picks the reserve text and any
     * other value the cancel text, each with a separate string for mode 2.
     */
    public void isSeparatorNeeded(int actionId) {
        // 预约／取消预约失败

        String text = null;

        if (actionId == 1) {
            text = getActivity().getString(
                    serverMode == 2 ? R.string.new_server_test_dlg_reserve_dlg_fail
                            : R.string.new_server_dlg_reserve_dlg_fail);
        } else {
            text = getActivity().getString(
                    serverMode == 2 ? R.string.new_server_test_dlg_cancel_reserve_dlg_fail
                            : R.string.new_server_dlg_cancel_reserve_dlg_fail);
        }

        getActivity().toast(text, 0);

    }

    /**
     * 展示预约结果的dialog
     */
    private void showReserveResult(final NewServerInfo app) {
        // The dialog is built inside runOnUi because reserveOrCancel calls this from its
        // TaskRunner task.
        if (app == null) {
            return;
        }

        getActivity().runOnUi(new Runnable() {
            @Override
            public void run() {
                String msg = "";
                String btnText = "";
                int action = -1;
                // A null or 0 task state means not downloaded, so the dialog offers a download
                // (action 2). That becomes action 1 if the package is installed, or action 3 when
                // AppManager also has update info for the item's update key.
                Integer type = AppDownloadManager.getInstance(getActivity())
                        .getTaskState(app.getAppId());
                if (type == null || type == 0) {
                    // 未下载
                    msg = getActivity().getStringById(
                            R.string.new_server_dlg_reserve_success_notinstalled);
                    btnText = getActivity().getStringById(R.string.download);
                    action = 2;
                    if (appManager.hasInstalled(app.getPackageName())) {
                        // 已安装
                        msg = getActivity().getStringById(
                                R.string.new_server_dlg_reserve_success_installed);
                        btnText = getActivity()
                                .getStringById(R.string.new_server_dlg_reserve_success_installed_btn);
                        if (appManager.getUpdateInfo(app.getUpdateKey()) != null) {
                            // 有更新
                            msg = getActivity()
                                    .getStringById(R.string.new_server_dlg_reserve_success_update);
                            btnText = getActivity().getStringById(R.string.update);
                            action = 3;
                        } else {
                            action = 1;
                        }
                    }
                } else {
                    // States 1, 2, 3, 4, 8 and 9 count as downloading (action 4), 5 as downloaded
                    // (action 5) and 6 as installed (action 1). Any other state leaves the message
                    // and button empty and the action at -1.
                    switch (type) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 8:
                        case 9:
                            // 正在下载
                            msg = getActivity()
                                    .getStringById(R.string.new_server_dlg_reserve_success_downloading);
                            btnText = getActivity().getStringById(R.string.sure);
                            action = 4;
                            break;
                        case 5:
                            // 已下载未安装
                            msg = getActivity()
                                    .getStringById(R.string.new_server_dlg_reserve_success_downloaded);
                            btnText = getActivity().getStringById(R.string.install);
                            action = 5;
                            break;
                        case 6:
                            // 已安装
                            msg = getActivity()
                                    .getStringById(R.string.new_server_dlg_reserve_success_installed);
                            btnText = getActivity()
                                    .getStringById(R.string.new_server_dlg_reserve_success_installed_btn);
                            action = 1;
                            break;
                        default:
                            break;
                    }
                }
                // The cancel button is hidden for actions 1 and 4, where the positive button has
                // nothing to do. Example: an app already installed with no update gets a single
                // button.
                String cancelButton = btnText.trim();
                String tip = getActivity().getStringById(
                        R.string.toast_reserve_gift_success);
                BaseMarketDialog dialog = createActionDialog(tip, msg,
                        cancelButton, action, app, action == 1 || action == 4);
                if (dialog != null) {
                    dialog.show();
                }
            }
        });
    }

    /**
     * A one-button success dialog with no cancel button, built on the UI thread because it is
     * called from the reserve task.
     */
    private void showMessageDialog(final String message) {
        getActivity().runOnUi(new Runnable() {
            @Override
            public void run() {
                new BaseMarketDialog.Builder(getActivity())
                        .setContentText(message)
                        .setTitle(
                                getActivity().getStringById(
                                        R.string.toast_reserve_gift_success))
                        .setNegativeButtonVisible(false).create().show();
            }
        });

    }

    /**
     * Builds a dialog whose positive button acts on the action value. Actions 2 and 3 open the
     * details page with a small AppInfo holding only the package name and name, and data type 5;
     * action 5 installs the task. Every other value, including 1, 4 and 6, only closes the dialog.
     * noButton hides the cancel button.
     */
    private BaseMarketDialog createActionDialog(String title, String msg,
            String btnText, final int action, final NewServerInfo info,
            boolean noButton) {

        BaseMarketDialog.Builder mBuilder = new BaseMarketDialog.Builder(
                getActivity());
        if (!noButton) {
            mBuilder.setNegativeButtonVisible(true).setNegativeButtonText(
                    getActivity().getString(R.string.cancel));
        } else {
            mBuilder.setNegativeButtonVisible(false);
        }
        return mBuilder.setTitle(title).setContentText(msg)
                .setPositiveButtonListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (action) {
                            case 2:
                            case 3: // 下载或更新
                                Intent intent = new Intent(getActivity(),
                                        AppDetailsActivity.class);
                                AppInfo appInfo = new AppInfo();
                                appInfo.setPackageName(info
                                        .getPackageName());
                                appInfo.setName(info.getName());
                                intent.putExtra("EXTRA_DATA", appInfo);
                                intent.putExtra("EXTRA_DATA_TYPE", 5);
                                // A failure to start the details page is logged instead of
                                // crashing the click handler.
                                try {
                                    getActivity().startActivity(intent);
                                } catch (Exception e) {
                                    Logger.error(e);
                                }
                                break;
                            case 5:
                                // 安装
                                AppDownloadManager.getInstance(
                                        getActivity())
                                        .installTask(
                                                info.getAppId(), false,
                                                false);
                                break;
                            default:
                                break;
                        }
                    }
                }).setPositiveButtonText(btnText).create();
    }

    /**
     * One LoadingDialog is created on first use and reused afterwards, with its message and title
     * updated each time. Action 0 uses the reserve text, action 1 the cancel text, and any other
     * value an empty message. An already visible dialog is not shown again.
     */
    public void showProgressDialog(int action) {
        String title = "";
        switch (action) {
            case 0:
                title = getActivity().getString(
                        R.string.new_server_dlg_reserve);
                break;
            case 1:
                title = getActivity().getString(
                        R.string.new_server_dlg_cancle_reserve);
                break;
            default:
                break;
        }
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity());
            progressDialog.setDialogMessage(title);
            progressDialog.setTitle(getActivity().getString(
                    R.string.dlg_title_common));
            progressDialog.showDialog();
        } else {
            progressDialog.setDialogMessage(title);
            progressDialog.setTitle(getActivity().getString(
                    R.string.dlg_title_common));
            if (!progressDialog.isShowing()) {
                progressDialog.showDialog();
            }
        }
    }

    /**
     * Closes the shared progress dialog; it does nothing if showProgressDialog has never created
     * one.
     */
    public void isFirstItemSpecial() {
        if (progressDialog != null) {
            getActivity().dismissDialog(progressDialog);
        }
    }

    /**
     * The clipboard is written inside runOnUi, so startGrab can call this from its TaskRunner
     * task. The passed activity supplies the service, and a null service skips the copy.
     */
    public void copyToClipboard(final MarketBaseActivity activity,
            final String text) {
        getActivity().runOnUi(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) activity
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(text);
                }
            }
        });
    }

    /**
     * 判断是否能拉取礼包码
     */
    public boolean canStartGrab(NewServerInfo info, MarketBaseActivity activity) {
        // A null item returns false. An installed package returns true and nothing else happens.
        // Otherwise the method shows a prompt that depends on the download state and returns
        // false, since result is never set to true.
        if (info == null) {
            return false;
        }
        boolean result = false;
        String pkgName = info.getPackageName();

        AppManager appmanager = AppManager.getInstance(activity);
        if (appmanager.hasInstalled(pkgName)) {
            return true;
        } else {
            Integer type = AppDownloadManager.getInstance(activity)
                    .getTaskState(info.getAppId());

            
            // Grab type 1 uses the common dialog title and the new_server_grab_ok wording; other
            // types use the grab title and the grab_dlg_obtain wording.
            String dialogTitle = getActivity().getString(R.string.dlg_newserver_grab_title);
            if (info.getGrabType() == 1) {
                dialogTitle = getActivity().getString(R.string.dlg_title_common);
            }
            // Task states null, 0 and 3 offer a download (action 0) with the package size in the
            // summary. States 1, 2, 4, 8 and 9 only toast that a download is running, state 5
            // offers an install (action 5), and other states show nothing.
            if (type == null || type == 0 || type == 3) {
                String summary = String.format(activity.getStringById(R.string.gift_downloaded),
                        FormatUtils.formatSizeBytes(info.getSize()));
                createGrabDialog(dialogTitle, info.getGrabType() == 1 ?
                        activity.getString(R.string.new_server_grab_ok_dlg_not_download)
                        : activity.getString(R.string.grab_dlg_obtain_download), null, summary, 0, info, false, activity).show();
            } else {
                switch (type) {
                    case 1:
                    case 2:
                    case 4:
                    case 8:
                    case 9:
                        activity.toast(activity.getString(R.string.gift_toast_download), 0);
                        break;
                    case 5:
                        // 提示安装
                        createGrabDialog(dialogTitle, info.getGrabType() == 1 ?
                                activity.getString(R.string.new_server_grab_ok_dlg_not_installed)
                                : activity.getString(R.string.grab_dlg_obtain_downloaded), null,
                                activity.getString(R.string.install),
                                5, info, false, activity).show();
                        break;
                    default:
                        break;
                }
            }
            return result;
        }
    }

    /**
     * An empty dialogTitle falls back to dialog_exit_title. The dialog fills the width. With an
     * empty subtitle the title is plain content text; otherwise the title and subtitle go into two
     * stacked text views. Every positive click records the item in pendingServers before running
     * the action, so a later install of that package can resume the grab.
     */
    private BaseMarketDialog createGrabDialog(final String dialogTitle, String title, String subtitle, String btnText,
                                              final int action, final NewServerInfo info, boolean noButton, final MarketBaseActivity activity) {
        String tip = dialogTitle;
        if (StringUtils2.isEmpty(tip)) {
            tip = activity.getString(R.string.dialog_exit_title);
        }
        // The anonymous subclass only overrides the default width so the dialog spans the screen.
        BaseMarketDialog.Builder mBuilder = new BaseMarketDialog.Builder(activity) {
            @Override
            protected int getDefaultDialogWidth() {
                return  ViewGroup.LayoutParams.MATCH_PARENT;
            }
        };
        if (!noButton) {
            mBuilder.setNegativeButtonVisible(true)
                    .setNegativeButtonText(activity.getString(R.string.cancel));
        } else {
            mBuilder.setNegativeButtonVisible(false);
        }
        if (StringUtils2.isEmpty(subtitle)) {
            mBuilder.setContentText(title);
        } else {
            LinearLayout content = new LinearLayout(activity);
            content.setOrientation(LinearLayout.VERTICAL);

            TextView tipView = new WrapTextView(activity);
            tipView.setTextColor(activity.getThemeColor(R.color.dlg_msg));
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    activity.getDimensionPx(R.dimen.dlg_msg_title_size));
            tipView.setGravity(Gravity.CENTER_VERTICAL);

            tipView.setText(title);
            LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            tipParams.bottomMargin = (activity.dipToPx(11.0F));
            content.addView(tipView, tipParams);

            TextView subTv = new WrapTextView(activity);
            subTv.setTextColor(activity.getThemeColor(R.color.dlg_msg_cb));
            subTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    activity.getDimensionPx(R.dimen.text_size_16_pt));
            subTv.setGravity(Gravity.CENTER_VERTICAL);

            subTv.setText(subtitle);
            LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            content.addView(subTv, subParams);
            // The subtitle's layout params are reused for the whole content block, giving it full
            // width and wrapped height.
            mBuilder.addContentView(content, subParams);
        }
        return mBuilder.setTitle(tip)
                .setPositiveButtonListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the first item per package is kept; a second confirmation for the
                        // same package does not replace it.
                        if (!pendingServers.containsKey(info.getPackageName())) {
                            pendingServers.put(info.getPackageName(), info);
                        }
                        // Action 0 downloads, 3 resumes the task, 5 installs and 6 launches the
                        // app; other values only record the pending entry. Action 6 also leaves
                        // the entry in pendingServers until a package-added event for that name
                        // arrives.
                        switch (action) {
                            case 0:
                                // 先下载，安装后再领取礼包码
                                AppInfo appInfo = new AppInfo();
                                appInfo.setAppId(info.getAppId());
                                appInfo.setPackageName(info
                                        .getPackageName());
                                appInfo.setIconUrl(info.getIconUrl());
                                appInfo.setName(info.getName());
                                appInfo.setVersionName(
                                        info.getVersionName());
                                appInfo.setDownloadUrl(info.getDownloadUrl());
                                appInfo.setSize(info.getSize());
                                appInfo.setMd5(info
                                        .getMd5());
                                appInfo.setVersionCode(info.getVersionCode());
                                appInfo.setChannelId(info.getChannelId());
                                appInfo.setAuthor(info.getAuthor());
                                appInfo.setSource(info.getSource());
                                appInfo.setTrackInfo(info.getTrackInfo());
                                AppDownloadManager.getInstance(activity).downloadAppWithPath(
                                        activity, appInfo, new AppDownloadManager.AppIdCallback() {
                                    @Override
                                    public void onCallback(long id) {
                                        activity.toast(
                                                activity.getString(R.string.gift_toast_download),
                                                0);
                                    }
                                }, null, false, false, OpPathLabels.getPath());
                                break;
                            case 3:
                                AppDownloadManager.getInstance(activity)
                                        .startTaskById(activity, info.getAppId());
                                break;
                            case 5:
                                AppDownloadManager.getInstance(activity).installTask(info.getAppId(), false, false);
                                break;
                            case 6:
                                // With noButton false, action 6 launches the app and reports gift
                                // use on TaskRunner, using the path captured on this
                                // thread.
                                if (!noButton) {
                                    activity.launchApp(
                                            info.getPackageName(), info.getAppId());
                                    // 上报礼包码使用事件
                                    final String parentPath = OpPathLabels.getPath();
                                    TaskRunner.execute(new Runnable() {

                                        @Override
                                        public void run() {
                                            // The use report sends the fixed value 7, the app id
                                            // twice and the package name, with the path read
                                            // before queuing.
                                            GiftUseTask giftUseTask = new GiftUseTask(
                                                    ProductListAdapter2.this.getActivity());
                                            giftUseTask
                                                    .setParams(7,
                                                            info.getAppId(),
                                                            info.getAppId(),
                                                            info.getPackageName());
                                            giftUseTask.setPath(parentPath);
                                            giftUseTask.execute();

                                        }
                                    });
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }).setPositiveButtonText(btnText).create();
    }

    /**
     * Returns at once for a null or finishing activity and checks again inside runOnUi, since the
     * activity may finish before the post runs. Grab type 1 swaps the success title for
     * dialog_exit_title.
     */
    public void showGrabSuccessDialog(final NewServerInfo info, final MarketBaseActivity activity) {
        if(activity == null || activity.isFinishing()){
            return;
        }
        activity.runOnUi(new Runnable() {
            @Override
            public void run() {
                if(activity.isFinishing()){
                    return;
                }
                String tip = getActivity().getStringById(R.string.gift_obtain_dlg_title_success);
                if (info.getGrabType() == 1) {
                    tip = getActivity().getString(R.string.dialog_exit_title);
                }
                // When getOpenState() is 0 the dialog comes from createActionDialog with action 6
                // and no cancel button, so OK only closes it. Otherwise createGrabDialog with
                // action 6 and an empty subtitle adds a launch button that opens the app and
                // reports the code's use.
                if (info.getOpenState() == 0) {
                    String msg = getActivity().getString(R.string.new_server_grab_ok_no_start);
                    BaseMarketDialog dialog = createActionDialog(tip, msg, getActivity()
                            .getString(R.string.ok), 6, info, true);
                    dialog.show();
                } else {
                    String msg = activity.getString(R.string.new_server_dlg_installed);
                    createGrabDialog(tip, msg, "",
                            activity.getString(R.string.gift_use_dlg_btn_launcher),
                            6, info, false, activity).show();
                }
            }

        });
    }

    /**
     * Copies the reserve state of the given item to every listed entry with the same app id whose
     * open state is not 1, and refreshes the adapter once per match. The local sections list
     * shadows the parent field of the same name.
     */
    public void onItemClick2Grab(NewServerInfo app) {
        List<BaseItemList<NewServerInfo>> sections = getSectionList();
        if(sections==null||sections.size()==0){
            return;
        }
        for(BaseItemList<NewServerInfo> bi:sections){
            List<NewServerInfo> infos = bi.getItems();
            if(infos==null||infos.size()==0){
                continue;
            }
            for(NewServerInfo info:infos){
            	if(info==null) continue;
                if(info.getAppId()==app.getAppId()){
                    if(info.getOpenState()!=1){
                        info.setReserveState(app.getReserveState());
                        getActivity().notifyAdapter((BaseAdapter) ProductListAdapter2.this);
                    }
                }
            }
        }
    }

    /**
     * After the parent's handling, the lock on pendingServers guards the check and removal. The
     * entry is removed even when hasNoLandToken() is true, so in that case the grab is not started
     * now and will not be resumed by a later install.
     */
    @Override
    public void onPackageAdded(PackageInfo info, boolean isUpdate) {
        super.onPackageAdded(info, isUpdate);

        synchronized (pendingServers) {
            if (pendingServers.containsKey(info.packageName)) {
                final NewServerInfo pendingServer = pendingServers
                        .remove(info.packageName);
                if (!AppPreferenceStore.getInstance(getActivity())
                        .hasNoLandToken()) {
                    getActivity().runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            // startGrab runs inside runOnUi because canStartGrab may open dialogs
                            // and startGrab shows the loading dialog.
                            startGrab(pendingServer);
                        }
                    });
                }
            }
        }
    }

}
