/*
 * Shows a category's apps in two swipeable pages, hot (page 0) and new (page 1), each a
 * MarketListView backed by its own FeatureListAdapter subclass. The base channel view drives the
 * pages: loadPage fetches the first 20 apps for a page into the shared hotApps or newApps list,
 * hasPageData checks that list, and createPageView builds or refills the list view from it. The
 * inner adapters read the outer cateId, tagId, sortType, labelRequestType and pageType to request
 * further pages and to pick statistics ids. Adapter listeners are registered when a list is built
 * and on onResume, and unregistered on onStop and onHostDestroy.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.CategoryTag;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class CategoryDetailGroup extends BaseChannelView {

  /**
   * Receives tab indexes from notifyTabChanged, which uses it without a null check, so set it with
   * setOnHotNewChangeListener before any tab can dock or change.
   */
  public HotNewChangeListener hotNewListener;

  /**
   * Tag filter sent with every request; the constructor stores -1 as 0, and onPageDocked reports 0
   * back as -1.
   */
  private int
  tagId;
  private int
  cateId;
  /**
   * Sort value that the adapters' paging requests send in the sixth input; the first-page requests
   * in loadPage send 0 there instead.
   */
  private int
  sortType;

  MarketListView
  hotList;
  MarketListView
  newList;

  private HotAppAdapter
  hotAdapter;
  private NewAppAdapter
  newAdapter;

  /**
   * The constructor replaces these four lists with the caller's lists, so the caller and this view
   * share the same list objects; loadPage clears and refills the app lists, and the adapters page
   * into them.
   */
  private List<AppInfo>
  hotApps = new ArrayList<AppInfo>(20);
  private List<LaunchItemInfo>
  hotExtras = new ArrayList<LaunchItemInfo>(20);
  private List<AppInfo>
  newApps = new ArrayList<AppInfo>(20);
  private List<LaunchItemInfo>
  newExtras = new ArrayList<LaunchItemInfo>(20);

  /**
   * Passed as a third output to both first-page requests; here it is only logged by size.
   */
  private List<CategoryTag>
  categoryTags = new ArrayList<CategoryTag>();

  /**
   * Cleared by the first updateLayout call, so only that one call reports a first load.
   */
  private boolean
  firstRequest = true;

  private int
  labelRequestType;

  private int
  pageType;

  /**
   * Hold the first-page requests from loadPage. Each adapter receives the outer request as it
   * stands when the adapter is built, which is null if loadPage has not yet sent one for that
   * page.
   */
  private CategoryAppListRequest
  hotRequest;

  private CategoryAppListRequest
  newRequest;

  /**
   * Index 0 is hot and 1 is new; the length fixes getPageCount at 2 and the index picks the title
   * in getPageTitle.
   */
  private static final int[]
  TAB_TITLE_RES_IDS = new int[]{
          R.string.tab_apps_category_hot,
          R.string.tab_apps_category_new
  };

  private List<View>
  pageViewList = new ArrayList<View>();

  /**
   * The list arguments become the page data directly. hotFirst picks the tab selected first: true
   * selects 0 and false selects 1, after all fields are set.
   */
  public CategoryDetailGroup(MarketBaseActivity activity, int labelRequestType,
                             int cateId, int tagId, boolean hotFirst, int pageType, boolean isPhone, boolean hideTab,
                             List<AppInfo> hotApps, List<AppInfo> newApps, List<LaunchItemInfo> hotExtras, List<LaunchItemInfo> newExtras) {
    super(activity, hideTab, isPhone);

    this.hotApps = hotApps;
    this.newApps = newApps;
    this.hotExtras = hotExtras;
    this.newExtras = newExtras;
    this.pageType = pageType;
    this.labelRequestType = labelRequestType;
    this.cateId = cateId;
    this.tagId = (tagId == -1) ? 0 : tagId;
    if (hotFirst) {
      this.selectTab(0);
    } else {
      this.selectTab(1);
    }
  }

  @Override
  protected void init() {
    super.init();
  }

  @Override
  protected void layoutTabBar() {
    // The tab bar is detached from this view and from any other parent first, because Android
    // throws when a view that already has a parent is added again.
    removeView(this.getTabBar());
    // The tab bar is a fixed 192dp wide at the top; the background view placed to its right fills
    // the rest of the row at the same height.
    RelativeLayout.LayoutParams tabParams =
            new RelativeLayout.LayoutParams(getActivity().dipToPx(192f), this.getTabHeight());
    if (getTabBar().getParent() instanceof ViewGroup) {
      ((ViewGroup) getTabBar().getParent()).removeView(getTabBar());
    }
    this.addView(this.getTabBar(), tabParams);

    View bgView = new View(getActivity());
    RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams
            (RelativeLayout.LayoutParams.MATCH_PARENT, this.getTabHeight());
    bgParams.addRule(RelativeLayout.RIGHT_OF, this.getTabBar().getId());
    bgView.setBackgroundDrawable(DrawableUtils.copyDrawable(activity.loadDrawable(R.drawable.bg_tab)));
    removeView(bgView);
    this.addView(bgView, bgParams);

    // The pager is re-added below the tab bar, filling the remaining space, with a top margin
    // taken from resources.
    removeView(getPager());

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
    params.addRule(RelativeLayout.BELOW, this.getTabBar().getId());
    params.topMargin = activity.getDimenSize(R.dimen.view_pager_top_margin);
    this.addView(getPager(), params);

  }

  /**
   * Returns true only on the first call and false on every later one, because the first call
   * clears firstRequest.
   */
  public boolean updateLayout() {
    boolean firstNetLoaded = false;
    if (firstRequest) {
      firstNetLoaded = true;
      firstRequest = false;
    }
    return firstNetLoaded;
  }

  public void setCateId(int cateId) {
    this.cateId = cateId;
  }

  public void setTagId(int tagId) {
    this.tagId = tagId;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return super.onInterceptTouchEvent(ev);
  }

  @Override
  public int getPageCount() {
    return TAB_TITLE_RES_IDS.length;
  }

  @Override
  public CharSequence getPageTitle(int arg0) {
    return getActivity().getResString(TAB_TITLE_RES_IDS[arg0]);
  }

  @Override
  public float getTagTextSize() {
    return activity.getDimenSize(R.dimen.text_size_17_pt);
  }

  @Override
  public boolean loadPage(int arg0, View view) {

    // The first load skips the network and returns true at once, so the first page shows the lists
    // passed to the constructor. Example: the first loadPage(0) returns true with hotApps
    // untouched; the next loadPage(0) clears and re-fetches them.
    boolean firstNetLoaded = this.updateLayout();

    Logger.debug("firstRequest:" + this.updateLayout());
    Logger.debug("CategoryDetailGroup->firstRequest->" + firstNetLoaded);

    if ((firstNetLoaded ? "1" : "0") == "1") {
      return true;
    }

    Logger.info("--> loadPage mLableRequetType=" + labelRequestType);

    boolean ret;
    int httpCode;
    switch (arg0) {
      // The hot and new first-page requests differ only in the fifth input, 1 for hot and 0 for
      // new. The first two inputs are start index 0 and count 20, in the same places where the
      // adapters' loadData passes startIndex and offset.
      case 0:
        // hot
        hotRequest = new CategoryAppListRequest(getActivity());
        hotRequest.setPath(getPath());
        hotRequest.setInput(
                Integer.valueOf(0),
                Integer.valueOf(20),
                Integer.valueOf(cateId),
                Integer.valueOf(tagId),
                Integer.valueOf(1),
                Integer.valueOf(0),
                Integer.valueOf(labelRequestType)
        );
        // Emptied before send; the request fills this same list, which the hot adapter also
        // displays.
        hotApps.clear();
        httpCode = hotRequest.setOutput(hotApps, hotExtras, categoryTags).send();
        // A page counts as loaded on HTTP 200 and also on any other code that
        // BaseRequest.isErrorCode does not flag; only flagged codes return false.
        ret = HttpURLConnection.HTTP_OK == httpCode ? true : !BaseRequest.isErrorCode(httpCode);
        break;
      case 1:
        // new
        newRequest = new CategoryAppListRequest(getActivity());
        newRequest.setPath(getPath());
        newRequest.setInput(
                Integer.valueOf(0),
                Integer.valueOf(20),
                Integer.valueOf(cateId),
                Integer.valueOf(tagId),
                Integer.valueOf(0),
                Integer.valueOf(0),
                Integer.valueOf(labelRequestType)
        );
        newApps.clear();
        httpCode = newRequest.setOutput(newApps, newExtras, categoryTags).send();
        ret = HttpURLConnection.HTTP_OK == httpCode ? true : !BaseRequest.isErrorCode(httpCode);
        break;
      // Any other index has no request and reports success.
      default:
        ret = true;
        break;
    }
    return ret;
  }


  /**
   * Returns null while the activity is missing or finishing, and for indexes other than 0 and 1.
   */
  @Override
  public View createPageView(int arg0) {
    View view = null;
    MarketListView listView;
    if ((getActivity() == null) || getActivity().isFinishing()) {
      return null;
    }
    switch (arg0) {
      case 0:
        Logger.debug("categoryTagInfos->hot.size:" + categoryTags.size());
        // The first call builds the list and an adapter over the shared hotApps and hotExtras,
        // then registers the adapter's listeners. Later calls reuse both, hand the adapter the
        // current lists and scroll back to the first row.
        if (hotList == null) {
          hotList = new MarketListView(getActivity());
          hotAdapter = new HotAppAdapter(getActivity(), hotApps, hotExtras, hotList, this, getPath());
          hotList.setAdapter(hotAdapter);
          hotAdapter.setFlagEnabled(true);
          hotAdapter.registerListeners();
        } else {
          hotAdapter.setItemsAndBanners(hotApps, hotExtras);
          hotList.setSelection(0);
        }
        listView = hotList;
        view = listView;
        break;
      case 1:
        Logger.debug("categoryTagInfos->news.size:" + categoryTags.size());
        // Same build-once, refill-later pattern as the hot page, over newApps and newExtras.
        if (newList == null) {
          newList = new MarketListView(getActivity());
          newAdapter = new NewAppAdapter(getActivity(), newApps, newExtras, newList, this, getPath());
          newList.setAdapter(newAdapter);
          newAdapter.setFlagEnabled(true);
          newAdapter.registerListeners();
        } else {
          newAdapter.setItemsAndBanners(newApps, newExtras);
          newList.setSelection(0);
        }
        listView = newList;
        view = listView;
        break;
    }
    return view;
  }

  /** Loads the selected page again, after its pages were reset. */
  public void reloadData() {
    startPageLoad(getSelection());
  }

  @Override
  public boolean hasPageData(int arg0) {
    // Starts true, so any index other than 0 and 1 reports data; for pages 0 and 1 a null or empty
    // list counts as no data.
    boolean hasData = true;
    switch (arg0) {
      case 0:
        hasData = hotApps != null && hotApps.size() > 0;
        break;
      case 1:
        hasData = newApps != null && newApps.size() > 0;
        break;
    }

    return hasData;
  }

  @Override
  public void onPageShown(int arg0) {
    refreshAdapter(arg0);
  }

  @Override
  public void onPageDocked(int arg0, boolean refreshPage) {
    // pageType 2 uses its own tab nodes from getPageUiNode; every other pageType uses the pageType 1
    // tab nodes.
    int sourceType = (pageType == 2) ? (int) getPageUiNode(arg0) : ((arg0 == 0) ? 3342338 : 3342337);
    // Example: with pageType 3 on tab 0 this sends 3342338, while getPageUiNode would give 0 for
    // that pageType. A stored tagId of 0 is sent as -1.
    setLaunchedParams(sourceType, cateId, (tagId == 0) ? -1 : tagId, pageType);
    // Docking reports the launch parameters, runs the base handling, tells the listener and then
    // clears a leftover loading state on the page's adapter.
    super.onPageDocked(arg0, refreshPage);
    notifyTabChanged(arg0);
    refreshAdapter(arg0);
  }

  @Override
  public void onTabChanged(int arg0) {
    super.onTabChanged(arg0);
    notifyTabChanged(arg0);
  }

  /**
   * Acts only when the page's adapter exists and is still in its loading state; it clears that
   * state and asks the activity to refresh the adapter. Indexes other than 0 and 1 do nothing.
   */
  private void refreshAdapter(int arg0) {
    if (arg0 == 0 && hotAdapter != null) {
      if (hotAdapter.isLoading()) {
        hotAdapter.setLoading(false);
        getActivity().notifyAdapter(hotAdapter);
      }
    } else if (arg0 == 1 && newAdapter != null) {
      if (newAdapter.isLoading()) {
        newAdapter.setLoading(false);
        getActivity().notifyAdapter(newAdapter);
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Listeners removed in onStop are registered again, and each existing adapter is passed to the
    // activity's notifyAdapter.
    if (this.hotAdapter != null) {
      this.hotAdapter.registerListeners();
      getActivity().notifyAdapter(this.hotAdapter);
    }
    if (this.newAdapter != null) {
      this.newAdapter.registerListeners();
      getActivity().notifyAdapter(this.newAdapter);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    if (this.hotAdapter != null) {
      this.hotAdapter.unregisterListeners();
    }
    if (this.newAdapter != null) {
      this.newAdapter.unregisterListeners();
    }
  }

  @Override
  public void onHostDestroy() {
    // Adapters are unregistered and dropped before the base teardown; after this, refreshAdapter
    // and onResume skip them because they check for null.
    if (this.hotAdapter != null) {
      this.hotAdapter.unregisterListeners();
      this.hotAdapter = null;
    }
    if (this.newAdapter != null) {
      this.newAdapter.unregisterListeners();
      this.newAdapter = null;
    }
    super.onHostDestroy();
  }

  @Override
  public long getRootUiNode() {
    // pageType 1 and 2 have their own root ids; any other pageType gets 0.
    return (pageType == 1) ? 3342336 :
            (pageType == 2) ? 4390912 :
                    0;
  }

  @Override
  public long getPageUiNode(int i) {
    // Each pageType has fixed ids for the hot (0) and new (1) tabs; any other pageType or index
    // falls through to 0.
    if (pageType == 1) {
      switch (i) {
        case 0:      // 最热 tab
          return 3342338;
        case 1:      // 最新 tab
          return 3342337;
      }
    } else if (pageType == 2) {
      switch (i) {
        case 0:      // 最热 tab
          return 4390914;
        case 1:      // 最新 tab
          return 4390913;
      }
    }

    return 0L;
  }


  @Override
  public long getPageItemId(int i) {
    // Same shape as getPageUiNode, with a separate set of ids for each pageType and tab.
    if (pageType == 1) {
      switch (i) {
        case 0:      // 最热 tab
          return 3473408;
        case 1:      // 最新 tab
          return 3407872;
      }
    } else if (pageType == 2) {
      switch (i) {
        case 0:      // 最热 tab
          return 4521984;
        case 1:      // 最新 tab
          return 4456448;
      }
    }
    return 0L;
  }

  @Override
  public void scrollToTop(int index) {
    // Only a list that has already been built is scrolled; other indexes are ignored.
    switch (index) {
      case 0:
        if (hotList != null) {
          hotList.setSelection(0);
        }
        break;
      case 1:
        if (newList != null) {
          newList.setSelection(0);
        }
        break;
      default:
        break;
    }
  }


  /**
   * Hot page adapter: titles include the app's title tag, descriptions show the download count,
   * and further pages are requested with 1 in the fifth input, matching the hot first-page
   * request.
   */
  class HotAppAdapter extends FeatureListAdapter {
    private String
    path;
    /**
     * Set by onRefreshClick and consumed by the next loadData, which then appends a fixed segment
     * to the path for that one request.
     */
    private boolean
    pendingTag = false;

    public HotAppAdapter(MarketBaseActivity activity,
                         List<AppInfo> list, List<LaunchItemInfo> extralist, ListView listView, BaseChannelView pageGroup, String path) {
      super(activity, list, extralist, listView, pageGroup, hotRequest);
      this.path = path;
    }

    @Override
    protected CharSequence getItemCenterInfo(int position, AppInfo appInfo) {
      return AppManager.buildTagTitle(getActivity(), appInfo.getTitle(), appInfo.getTitleStyle(), appInfo.getTitleLabel(), appInfo.getTitleTag());
    }

    @Override
    protected CharSequence getItemDescription(int position, AppInfo appInfo) {
      return appInfo.getDownloadCount() + getActivity().getResString(R.string.downloadnums);
    }

    @Override
    protected BaseRequest loadData(List<AppInfo> list, List<LaunchItemInfo> extralist, int startIndex, int offset) {
      CategoryAppListRequest request;
      request = new CategoryAppListRequest(getActivity());
      // Example: after a refresh click the path is path + ",3473413" for this request only; the
      // flag is reset so later pages use the plain path.
      if (pendingTag) {
        request.setPath(path + ",3473413");
        pendingTag = false;
      } else {
        request.setPath(path);
      }
      // Unlike the first-page request, this one sends sortType in the sixth input and passes no
      // categoryTags output.
      return request.setInput(
              Integer.valueOf(startIndex),
              Integer.valueOf(offset),
              Integer.valueOf(cateId),
              Integer.valueOf(tagId),
              Integer.valueOf(1),
              Integer.valueOf(sortType),
              Integer.valueOf(labelRequestType)
      ).setOutput(list, extralist);
    }

    @Override
    protected int getClickSourceId() {
      // Click source id per pageType; other pageTypes give 0.
      return (pageType == 1) ? 3473409 :
              (pageType == 2) ? 4521985 :
                      0;
    }

    @Override
    protected void onRefreshClick() {
      pendingTag = true;
      super.onRefreshClick();
    }

    // statistics node for the given list position
    @Override
    protected int getExtraViewType(int position) {
      // Only positions 0, 5 and 8 have ids for pageType 1 or 2; every other position, or any other
      // pageType, gives 0.
      if (pageType == 1) {
        switch (position) {
          case 0:
            return 3473410;
          case 5:
            return 3473411;
          case 8:
            return 3473412;
        }
      } else if (pageType == 2) {
        switch (position) {
          case 0:
            return 4521986;
          case 5:
            return 4521987;
          case 8:
            return 4521988;
        }
      }
      return 0;
    }


    // statistics node for the given item area type
    @Override
    public int getItemStats(int position, int type) {
      // Types 0 to 4 map to fixed ids per pageType, other types fall back to the base adapter, and
      // a pageType other than 1 or 2 gives 0 without asking the base.
      if (pageType == 1) {
        switch (type) {
          case 0:
            return 3473414;
          case 1:
            return 3473415;
          case 2:
            return 3473416;
          case 3:
            return 3473417;
          case 4:
            return 3473418;
        }
        return super.getItemStats(position, type);
      } else if (pageType == 2) {
        switch (type) {
          case 0:
            return 4521990;
          case 1:
            return 4521991;
          case 2:
            return 4521992;
          case 3:
            return 4521993;
          case 4:
            return 4521994;
        }
        return super.getItemStats(position, type);
      }
      return 0;
    }


    @Override
    public int getStatsForPosition(int position) {
      // pageType 1 and 2 use one id for every position; other pageTypes defer to the base.
      return (pageType == 1) ? 3473419 :
              (pageType == 2) ? 4521995 :
                      super.getStatsForPosition(position);
    }


    @Override
    public int getTopPadding() {
      return (pageType == 1) ? 3473414 :
              (pageType == 2) ? 4521990 :
                      super.getTopPadding();
    }


    @Override
    public int getListPadding() {
      return (pageType == 1) ? 3473420 :
              (pageType == 2) ? 4521996 :
                      0;
    }
  }


  /**
   * New page adapter: it differs from the hot adapter in its title builder, which leaves out the
   * title tag, in sending 0 as the fifth input, in its refresh path segment and in its set of ids.
   */
  class NewAppAdapter extends FeatureListAdapter {
    private String
    path;
    private boolean
    pendingTag = false;

    public NewAppAdapter(MarketBaseActivity activity,
                         List<AppInfo> list, List<LaunchItemInfo> extralist, ListView listView, BaseChannelView pageGroup, String path) {
      super(activity, list, extralist, listView, pageGroup, newRequest);
      this.path = path;
    }

    @Override
    protected CharSequence getItemCenterInfo(int position, AppInfo appInfo) {
      return AppManager.buildTitle(getActivity(), appInfo.getTitle(), appInfo.getTitleStyle(), appInfo.getTitleLabel());
    }

    @Override
    protected CharSequence getItemDescription(int position, AppInfo appInfo) {
      return appInfo.getDownloadCount() + getActivity().getResString(R.string.downloadnums);
    }

    @Override
    protected BaseRequest loadData(List<AppInfo> list, List<LaunchItemInfo> extralist, int startIndex,
                                   int offset) {
      CategoryAppListRequest request;
      request = new CategoryAppListRequest(getActivity());
      // As in the hot adapter, the refresh segment applies to one request only.
      if (pendingTag) {
        request.setPath(path + ",3407877");
        pendingTag = false;
      } else {
        request.setPath(path);
      }
      return request.setInput(
              Integer.valueOf(startIndex),
              Integer.valueOf(offset),
              Integer.valueOf(cateId),
              Integer.valueOf(tagId),
              Integer.valueOf(0),
              Integer.valueOf(sortType),
              Integer.valueOf(labelRequestType)
      ).setOutput(list, extralist);
    }

    @Override
    protected int getClickSourceId() {
      return (pageType == 1) ? 3407873 :
              (pageType == 2) ? 4456449 :
                      0;
    }

    @Override
    protected void onRefreshClick() {
      pendingTag = true;
      super.onRefreshClick();
    }

    // statistics node for the given list position
    @Override
    protected int getExtraViewType(int position) {
      if (pageType == 1) {
        switch (position) {
          case 0:
            return 3407874;
          case 5:
            return 3407875;
          case 8:
            return 3407876;
        }
      } else if (pageType == 2) {
        switch (position) {
          case 0:
            return 4456450;
          case 5:
            return 4456451;
          case 8:
            return 4456452;
        }
      }
      return 0;
    }


    // statistics node for the given item area type
    @Override
    public int getItemStats(int position, int type) {
      if (pageType == 1) {
        switch (type) {
          case 0:
            return 3407878;
          case 1:
            return 3407879;
          case 2:
            return 3407880;
          case 3:
            return 3407881;
          case 4:
            return 3407882;
        }
        return super.getItemStats(position, type);
      } else if (pageType == 2) {
        switch (type) {
          case 0:
            return 4456454;
          case 1:
            return 4456455;
          case 2:
            return 4456456;
          case 3:
            return 4456457;
          case 4:
            return 4456458;
        }
        return super.getItemStats(position, type);
      }
      return 0;
    }

    @Override
    public int getTopPadding() {
      return (pageType == 1) ? 3407878 :
              (pageType == 2) ? 4456454 :
                      super.getTopPadding();
    }

    @Override
    public int getStatsForPosition(int position) {
      return (pageType == 1) ? 3407883 :
              (pageType == 2) ? 4456459 :
                      super.getStatsForPosition(position);
    }


    @Override
    public int getListPadding() {
      return (pageType == 1) ? 3407884 :
              (pageType == 2) ? 4456460 :
                      0;
    }
  }

  /**
   * Lets the host follow which of the two tabs is active; notifyTabChanged calls it from
   * onPageDocked and onTabChanged.
   */
  public interface HotNewChangeListener {
    public abstract void onTabChanged(int idx);
  }

  public void notifyTabChanged(int idx) {
    hotNewListener.onTabChanged(idx);
  }

  public void setOnHotNewChangeListener(HotNewChangeListener listener) {
    this.hotNewListener = listener;
  }
}
