/*
 * Builds a paged discover screen whose pages are either one placeholder list controller or a set
 * of server-defined tabs. updateLayout picks the mode. It either creates the placeholder
 * controller, or it fetches the tab list and the first tab's data and caches that data in
 * SparseArrays keyed by page position. loadPage then fetches each page's data, and createPageView
 * wraps the resulting list or dynamic view in a PopBannerView; ordinary tabs get a pull-to-refresh
 * list backed by DiscoverGroupAdapter, with banner and item headers built by bindHeaderAdapter.
 * Pull-to-refresh reruns the group request through setTabSelected and rebinds headers and sections
 * through post, and most page callbacks first branch on whether placeholderView is set.
 */
package unnamed;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.NewServerInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SubscribeActionAppActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.market.ui.widget.MarketViewPager;
import com.azyx.play.R;
import unnamed.TypedSectionAdapter.AppCardHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Implements both pull listeners itself. Each PullToRefreshView it creates carries its tab
 * position as its view id, and onRefresh and onStateChanged read that id back to find the page's
 * caches and preference keys.
 */
public class DiscoverTabPage extends BaseTabListView implements PullToRefreshView.OnPullEventListener, PullToRefreshView.OnRefreshListener {

   /** View has its own onActivityResult, so this listener forwards to handleActivityResult. */
   private final PreferenceManager.OnActivityResultListener resultListener = new PreferenceManager.OnActivityResultListener() {
      @Override
      public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
         return handleActivityResult(requestCode, resultCode, data);
      }
   };

   /**
    * Starts as the tab id from the PAGE_CHANNEL_ID extra and is rewritten by updateLayout into the
    * index of the matching tab, or 0 when none matches. After that, applyStyle and loadPage treat
    * it as a page position, not an id.
    */
   private int channelId;
   /**
    * Created anew in loadPage for type 1703936 tabs. createPageView hands it headerInfo only if
    * loadPage has already run for that tab.
    */
   DynamicPageManager.TabListListener dynamicTabAdapter;
   private ProductListAdapter2 newServerHeader;
   private DynamicPageManager.SubscribeListListener subscribeHelper;
   private SubscribeActionAppActivity.SubscribeAdapter subscribeListener;
   /**
    * Group list shared with the type 1703936 tab view. hasPageData treats that tab as loaded once
    * this list is non-empty.
    */
   private List<BaseItemList<AppInfo>> appGroups;
   /**
    * Banner controllers by page position. The pager touch dispatcher installed in
    * bindHeaderAdapter looks up the selected page's entry here to forward touches.
    */
   private SparseArray<AdBannerController> headerAdapters;
   /**
    * Banner header containers by position. They are kept so that a refresh can swap their children
    * instead of adding a second header view to the list.
    */
   private SparseArray<RelativeLayout> headerLayouts;
   /**
    * Containers for the section item view by position. They are added with addHeaderView, after
    * the banner header when both exist, and are reused on refresh in the same way as
    * headerLayouts.
    */
   private SparseArray<RelativeLayout> footerLayouts;
   /**
    * Section item holders by position. createPageView passes the entry to
    * ItemViewFactory.notifyItemView together with the new group adapter.
    */
   private SparseArray<BaseCardItem> groupSectionAdapters;
   /**
    * List views of ordinary tabs by position, used by scrollToTop and by the rebinding step in
    * onRefresh.
    */
   private SparseArray<ListView> groupListViews;
   private SparseArray<PullToRefreshView> refreshLayouts;
   private MarketListView navListView;
   private MarketListView newServerListView;
   private MarketListView subscribeListView;
   private TabListAdapter headerInfo;
   /**
    * Adapters of ordinary tabs by position. onLayoutRefresh and onHostDestroy walk every entry,
    * while handleActivityResult reads only the entry at dockedIndex.
    */
   private SparseArray<DiscoverGroupAdapter> groupAdapters;
   /**
    * Pages in display order. Every tab-mode callback indexes it by page position, so it must be
    * set by updateLayout before them.
    */
   private List<DynamicTabInfo> tabs;
   /**
    * The four group caches from here on are keyed by page position and always written together, by
    * storeGroup or the matching block in updateLayout. They hold banner items, the current launch
    * item, all launch items and the section pages.
    */
   private SparseArray<List<AppSearchInfo>> groupItems;
   private SparseArray<LaunchItemInfo> groupCurrentItems;
   private SparseArray<List<LaunchItemInfo>> groupLaunchItems;
   private SparseArray<List<ResultPage>> groupPages;
   /**
    * List shared with the type 4718592 tab view. loadPage clears it in place before the request
    * refills it.
    */
   private List<BaseItemList<NewServerInfo>> newServerGroups;
   private List<LaunchItemInfo> newServerHeads;
   /**
    * Replaced by a new list on each type 55640064 load. hasPageData treats that tab as loaded once
    * it is non-empty.
    */
   private List<SubscribeItem> subscribeList;
   /**
    * -1 until onPageShownNow records a page. onPageHidden falls back to position 0 while it is
    * still -1.
    */
   private int lastSelectedTab;
   /**
    * Non-null selects placeholder mode: a single page at position 0 rendered by this controller.
    * It is created in updateLayout and cleared in onHostDestroy.
    */
   private AppListController placeholderView;
   /**
    * Titles used only in placeholder mode. Its length is also the page count in that mode.
    */
   private static final int[] titleResIds;
   /**
    * Set by applyStyle in both modes and read by isPageLoaded.
    */
   private boolean loaded;
   /**
    * Last page that settled without scrolling. handleActivityResult picks its adapter by this
    * position.
    */
   private int dockedIndex;

   static {
      titleResIds = new int[]{R.string.discover_recommend};
   }

   /**
    * Creates every cache up front so later get and put calls never meet a null container. tabs
    * stays null until updateLayout runs in tab mode.
    */
   public DiscoverTabPage(MarketBaseActivity activity, boolean showTabBar) {
      super(activity, showTabBar, false);
      this.lastSelectedTab = -1;
      this.groupItems = new SparseArray<>();
      this.headerAdapters = new SparseArray<>();
      this.groupLaunchItems = new SparseArray<>();
      this.groupPages = new SparseArray<>();
      this.groupCurrentItems = new SparseArray<>();
      this.groupSectionAdapters = new SparseArray<>();
      this.groupListViews = new SparseArray<>();
      this.headerLayouts = new SparseArray<>();
      this.footerLayouts = new SparseArray<>();
      this.refreshLayouts = new SparseArray<>();
      this.groupAdapters = new SparseArray<>();
      this.appGroups = new ArrayList<>();
      this.newServerGroups = new ArrayList<>(20);
      this.newServerHeads = new ArrayList<>();
   }

   @Override
   public long getRootUiNode() {
      // Returns one of two fixed root node ids depending on the mode. The tab-mode value is also
      // the base from which getPageUiNode, getPageItemId and updateLayout derive per-tab ids.
      return this.placeholderView != null ? 41943040L : 54788096L;
   }

   @Override
   public long getPageUiNode(int position) {
      long id = 0L;
      switch (position) {
         // Without a placeholderView, case 0 falls through to default, so position 0 is handled as
         // an ordinary tab. The same pattern is used in getPageItemId, scrollToTop and
         // hasPageData.
         case 0:
            if (this.placeholderView != null) {
               id = this.placeholderView.getLoadingLayoutId();
               break;
            }
         default:
            if (this.placeholderView == null) {
               DynamicTabInfo tab = this.tabs.get(position);
               if (tab instanceof DynamicTabInfo.LaunchItemEntry) {
                  // The position is shifted into the high 32 bits. For example, a dynamic tab at
                  // position 1 gets its tab id plus the fixed offset plus (1 + 1) << 32 =
                  // 8589934592.
                  id = tab.getId() + (7696581394432L + (((long) position + 1L) << 32));
               } else {
                  // An ordinary tab at position 3 gets 54788096 + 5, which matches the id
                  // updateLayout appends for its initial channel.
                  id = (long) (54788096 + position + 2);
               }
            }
      }

      return id;
   }

   @Override
   public long getPageItemId(int position) {
      long id = 0L;
      switch (position) {
         case 0:
            if (this.placeholderView != null) {
               id = this.placeholderView.getErrorLayoutId();
               break;
            }
         default:
            if (this.placeholderView == null) {
               DynamicTabInfo tab = this.tabs.get(position);
               if (tab instanceof DynamicTabInfo.LaunchItemEntry) {
                  // A dynamic tab uses the tab type the manager reports for its entry.
                  id = (long) DynamicPageManager.getInstance(this.getActivity()).getTabType((DynamicTabInfo.LaunchItemEntry) tab);
               } else {
                  // Shift binds looser than addition, so position 2 gives 54788096 + (3 << 8) =
                  // 54788096 + 768.
                  id = (long) (54788096 + (position + 1 << 8));
               }
            }
      }

      return id;
   }

   @Override
   public void scrollToTop(int position) {
      switch (position) {
         case 0:
            if (this.placeholderView != null) {
               this.placeholderView.scrollToTop();
               break;
            }
         default:
            // Each page scrolls the view it owns: web tabs through the manager's web controller,
            // list-type dynamic tabs through the list stored by createPageView, and ordinary tabs
            // through groupListViews. The null checks skip views that have not been created yet.
            DynamicTabInfo tab = this.tabs.get(position);
            if (tab instanceof DynamicTabInfo.LaunchItemEntry) {
               DynamicTabInfo.LaunchItemEntry entry = (DynamicTabInfo.LaunchItemEntry) tab;
               if (entry.getDynamicInfo() != null) {
                  DynamicPageManager.getInstance(this.getActivity());
                  switch (entry.getDynamicInfo().getType()) {
                     case 65552:
                     case 1507328: {
                        H5WebController webController = DynamicPageManager.getInstance(this.activity).getWebController(this);
                        if (webController != null) {
                           webController.getWebView().scrollTo(0, 0);
                        }
                        break;
                     }
                     case 1703936:
                        if (this.navListView != null) {
                           this.navListView.setSelection(0);
                        }
                        break;
                     case 4718592:
                        if (this.newServerListView != null) {
                           this.newServerListView.setSelection(0);
                        }
                        break;
                     case 55640064:
                        if (this.subscribeListView != null) {
                           this.subscribeListView.setSelection(0);
                        }
                        break;
                     default:
                        break;
                  }
               }
            } else {
               ListView listView = this.groupListViews.get(position);
               if (listView != null) {
                  listView.setSelection(0);
               }
            }
      }

   }

   @Override
   protected boolean isTabBarStyle() {
      // In tab mode, more than five tabs forces the tab-bar style; every other case defers to the
      // base class.
      return this.placeholderView == null && this.tabs != null && this.tabs.size() > 5 ? true : super.isTabBarStyle();
   }

   @Override
   public int getPageCount() {
      // Tab mode has one page per tab; placeholder mode has titleResIds.length pages, which is
      // one.
      return this.placeholderView == null ? this.tabs.size() : titleResIds.length;
   }

   @Override
   public CharSequence getPageTitle(int position) {
      // In placeholder mode the position indexes titleResIds, so only position 0 is valid.
      return this.placeholderView == null ? this.tabs.get(position).getTitle() : this.activity.getResString(titleResIds[position]);
   }

   @Override
   protected boolean updateLayout() {
      // Stays false only when the activity is missing or finishing, or when the tab request
      // returns a status other than 200. In that case tabs may stay empty and canShowPages decides
      // what follows.
      boolean result = false;
      if (this.activity != null && !this.activity.isFinishing()) {
         if (this.isDataCooperative()) {
            // Paired with the unregister call in onHostDestroy's tab-mode branch, so activity
            // results reach handleActivityResult only in this mode.
            this.activity.registerActivityResultListener(resultListener);
            this.channelId = this.getMainActivity().getIntent().getIntExtra("PAGE_CHANNEL_ID", 0);
            this.tabs = new ArrayList<>();
            ArrayList<AppSearchInfo> appItems = new ArrayList<>();
            ArrayList<LaunchItemInfo> launchItems = new ArrayList<>();
            AtomicInteger updateCount = new AtomicInteger(0);
            AtomicLong refreshTime = new AtomicLong(0L);
            ArrayList<ResultPage> pages = new ArrayList<>();
            CooperateChannelGroupListRequest protocol = new CooperateChannelGroupListRequest(this.activity);
            protocol.setPath(OpPathLabels.getPath());
            ArrayList<DynamicTabInfo> loadedTabs = new ArrayList<>();
            // Unlike the later group requests, this one passes 1 as the first argument and a tab
            // list to be filled. It also collects the initial group's banner items, launch items,
            // pages, update count and refresh time. Status 200 is the only value treated as
            // success.
            if (200 == protocol.setParams(Integer.valueOf(1), Integer.valueOf(this.channelId), Integer.valueOf(1), Integer.valueOf(0), Integer.valueOf(20), Integer.valueOf(0)).request(loadedTabs, appItems, launchItems, pages, updateCount, refreshTime).getStatusCode()) {
               // Fills this.tabs from the loaded tabs and a cached preference value; the rest of
               // the method reads only this.tabs.
               DynamicPageManager.mergeTabs(loadedTabs, this.tabs, PrefsCache.getInstance(this.getActivity()).getMainPageTabCooperate(), "DATA_COORPERATE");
               DynamicTabInfo tab = null;
               int index = 0;

               // Runs once. It turns channelId from a tab id into the index of the first tab with
               // that id, or into 0 when none matches. Example: tab ids [7, 12, 30] with extra 12
               // give channelId 1, and extra 99 gives 0.
               while (true) {
                  if (index < this.tabs.size()) {
                     tab = this.tabs.get(index);
                     if (this.channelId != tab.getId()) {
                        ++index;
                        continue;
                     }

                     this.channelId = index;
                  }

                  if (index >= this.tabs.size()) {
                     this.channelId = 0;
                  }

                  // With an empty tab list, channelId 0 fails this check and tab stays null.
                  // Because null is not a LaunchItemEntry, the data is still cached under position
                  // 0.
                  if (this.channelId < this.tabs.size()) {
                     tab = this.tabs.get(this.channelId);
                  }

                  // Data from the initial request is cached only for ordinary tabs. Dynamic tabs
                  // fill their own lists later through loadPage.
                  if (!(tab instanceof DynamicTabInfo.LaunchItemEntry)) {
                     this.saveRefreshTime(refreshTime.get(), this.channelId);
                     this.saveLoadedTime(System.currentTimeMillis(), this.channelId);
                     // This is the same value getPageUiNode returns for an ordinary tab at this
                     // position (base + position + 2).
                     OpPathLabels.appendId(54788096 + (this.channelId + 2));
                     this.groupItems.put(this.channelId, appItems);
                     this.groupCurrentItems.put(this.channelId, ItemViewFactory.takeUnassigned(launchItems));
                     this.groupLaunchItems.put(this.channelId, launchItems);
                     this.groupPages.put(this.channelId, pages);
                  }

                  result = true;
                  break;
               }
            }
         } else {
            // Placeholder mode needs no request here; its controller loads its own data when
            // loadPage runs for position 0.
            this.placeholderView = new AppListController(this);
            result = true;
         }
      }

      return result;
   }

   @Override
   protected boolean canShowPages() {
      // Pages can show in placeholder mode, or in tab mode once at least one tab exists.
      return this.placeholderView != null || this.tabs != null && this.tabs.size() > 0;
   }

   private boolean isDataCooperative() {
      // updateLayout chooses its mode by this value, and the statistics hooks and getTabId depend
      // on it. It returns the constant false, so updateLayout builds the placeholder controller.
      return false;
   }

   public boolean isPageLoaded() {
      return this.loaded;
   }

   public int indexOfTabId(int tabId) {
      // Linear search by tab id. An unknown id or a null tab list yields 0, the same result as a
      // match on the first tab.
      if (this.tabs != null) {
         for(int i = 0; i < this.tabs.size(); ++i) {
            DynamicTabInfo tab = this.tabs.get(i);
            if (tabId == tab.getId()) {
               return i;
            }
         }
      }

      return 0;
   }

   @Override
   protected void applyStyle() {
      if (this.placeholderView == null) {
         // The tab bar is shown only when there is more than one tab.
         if (this.tabs.size() > 1) {
            this.setTabBarVisibility(View.VISIBLE);
         } else {
            this.setTabBarVisibility(View.GONE);
         }

         // channelId holds an index by now (see updateLayout), so the page chosen by the launch
         // extra is selected without animation.
         this.selectTab(this.channelId, false);
      } else {
         this.setTabBarVisibility(View.GONE);
      }

      // Marked loaded in both modes, even when no tab bar is shown.
      this.loaded = true;
   }

   @Override
   public boolean loadPage(int position, View view) {
      boolean result;
      if (this.activity != null && !this.activity.isFinishing()) {
         switch (position) {
            // In placeholder mode only position 0 is loaded, through the controller; other
            // positions fall through and return true without work.
            case 0:
               if (this.placeholderView != null) {
                  return this.placeholderView.loadData();
               }
               break;
            default:
               break;
         }
         if (this.placeholderView == null) {
            // Dynamic tabs are requested through the manager with a type-specific argument array
            // that the request fills. Ordinary tabs fall through to the group request below.
            DynamicTabInfo tab = this.tabs.get(position);
            if (tab instanceof DynamicTabInfo.LaunchItemEntry) {
               DynamicTabInfo.LaunchItemEntry entry = (DynamicTabInfo.LaunchItemEntry) tab;
               if (entry.getDynamicInfo() == null) {
                  return false;
               }

               DynamicPageManager manager = DynamicPageManager.getInstance(this.getActivity());
               switch (entry.getDynamicInfo().getType()) {
                  case 65552:
                  case 1507328:
                     // Web-type tabs pass only their dynamic info; the page itself is built by the
                     // manager, and isPageCreateDisabled reports true for them.
                     return manager.requestTab(this.getActivity(), entry.getDynamicInfo().getType(), new Object[]{entry.getDynamicInfo()});
                  case 1703936:
                     this.dynamicTabAdapter = new DynamicPageManager.TabListListener(this.getActivity());
                     // The list is cleared in place rather than replaced, because createPageView hands
                     // this same instance to createTabView.
                     this.appGroups.clear();
                     return manager.requestTab(this.getActivity(), entry.getDynamicInfo().getType(), new Object[]{this.appGroups, this.dynamicTabAdapter});
                  case 4718592:
                     // Both lists are cleared in place because createPageView passes these same
                     // field instances to the new-server tab view.
                     this.newServerGroups.clear();
                     this.newServerHeads.clear();
                     return manager.requestTab(this.getActivity(), entry.getDynamicInfo().getType(), new Object[]{this.newServerGroups, this.newServerHeads});
                  case 55640064:
                     this.subscribeHelper = new DynamicPageManager.SubscribeListListener(this.getActivity());
                     // A new list and helper are created on each click. createPageView passes
                     // this.subscribeList and this.subscribeHelper, so it picks up these instances
                     // only if it runs after this point.
                     this.subscribeList = new ArrayList<>();
                     return manager.requestTab(this.getActivity(), entry.getDynamicInfo().getType(), new Object[]{this.subscribeList, this.subscribeHelper});
                  default:
                     // Other dynamic types pass an empty argument array.
                     return manager.requestTab(this.getActivity(), entry.getDynamicInfo().getType(), new Object[0]);
               }
            }
            // The initial tab at channelId already received its data in updateLayout, so it is
            // refetched only when that data is missing. Every other ordinary tab is fetched on
            // each call, and the request's success becomes the result.
            if (this.channelId != position || !this.hasPageData(position)) {
               return this.setTabSelected(position, false);
            }
         }
         result = true;
      } else {
         result = false;
      }
      return result;
   }

   private boolean setTabSelected(int position, boolean notify) {
      // Used by loadPage: the lists are stored immediately, and the toast and timestamp writes are
      // skipped.
      return this.setTabSelected(position, notify, false);
   }

   /**
    * With deferStore set, the cached lists are replaced on the UI thread through post.
    */
   private boolean setTabSelected(final int position, boolean notify, boolean deferStore) {
      final ArrayList<AppSearchInfo> appItems = new ArrayList<>();
      final ArrayList<LaunchItemInfo> launchItems = new ArrayList<>();
      final ArrayList<ResultPage> pages = new ArrayList<>();
      AtomicInteger updateCount = new AtomicInteger(0);
      AtomicLong refreshTime = new AtomicLong(0L);
      // Sends back the server refresh time that saveRefreshTime stored for this position under the
      // key DiscoverGroup plus the position, for example DiscoverGroup2. Without one, the cache
      // returns whatever default it holds.
      long lastUpdate = PrefsCache.getInstance(this.getActivity()).getLastUpdateTimestampCommit("DiscoverGroup" + position);
      CooperateChannelGroupListRequest protocol = new CooperateChannelGroupListRequest(this.activity);
      protocol.setPath(OpPathLabels.getPath());
      // Only status 200 counts. On any other status nothing is stored, and the caches keep their
      // previous lists.
      boolean success = 200 == protocol.setParams(Integer.valueOf(0), Integer.valueOf(this.tabs.get(position).getId()), Integer.valueOf(1), Integer.valueOf(0), Integer.valueOf(20), Long.valueOf(lastUpdate)).request(null, appItems, launchItems, pages, updateCount, refreshTime).getStatusCode();
      if (success) {
         if (deferStore) {
            // With deferStore, the lists are replaced on the view's thread. The posts onRefresh
            // makes later are queued after this one, so they see the new lists.
            this.post(new Runnable() {
               @Override
               public void run() {
                  DiscoverTabPage.this.storeGroup(position, appItems, launchItems, pages);
               }
            });
         } else {
            this.storeGroup(position, appItems, launchItems, pages);
         }
         if (notify) {
            // The toast appears only when the server reports at least one update, and it shows
            // that count.
            if (updateCount.get() > 0) {
               this.getActivity().showToast(this.getActivity().getResources().getString(R.string.toast_navi_update_count, Integer.valueOf(updateCount.get())), 0);
            }

            // Timestamps are written only when notify is set, so the pull-to-refresh path updates
            // them and loadPage does not.
            this.saveRefreshTime(refreshTime.get(), position);
            this.saveLoadedTime(System.currentTimeMillis(), position);
         }
      }

      return success;
   }

   private void storeGroup(int position, ArrayList<AppSearchInfo> appItems, ArrayList<LaunchItemInfo> launchItems, ArrayList<ResultPage> pages) {
      // Puts new list instances in all four caches for the position. onRefresh later hands the new
      // pages to the page's adapter through setSections.
      this.groupItems.put(position, appItems);
      this.groupCurrentItems.put(position, ItemViewFactory.takeUnassigned(launchItems));
      this.groupLaunchItems.put(position, launchItems);
      this.groupPages.put(position, pages);
   }

   private void saveRefreshTime(long time, int position) {
      // Stores the server-supplied refresh time under the commit key that setTabSelected sends
      // back on its next request for this position.
      PrefsCache.getInstance(this.getActivity()).setLastUpdateTimestampCommit(time, "DiscoverGroup" + position);
   }

   private void saveLoadedTime(long time, int position) {
      // Stores the local wall-clock time of the last load under the cooperate key. onStateChanged
      // formats this value into the pull label.
      PrefsCache.getInstance(this.getActivity()).setLastUpdateTimestampCooperate(time, "DiscoverGroup" + position);
   }

   /**
    * Returns true when the tab already holds data, and with a placeholderView at position 0.
    * loadPage relies on this meaning: it skips the reload only when the result is true.
    */
   @Override
   public boolean hasPageData(int position) {
      switch (position) {
         case 0:
            if (this.placeholderView != null) {
               this.placeholderView.hasData();
               break;
            }
         default:
            if (this.placeholderView == null) {
               DynamicTabInfo tab = this.tabs.get(position);
               if (tab instanceof DynamicTabInfo.LaunchItemEntry) {
                  DynamicTabInfo.LaunchItemEntry entry = (DynamicTabInfo.LaunchItemEntry) tab;
                  if (entry.getDynamicInfo() == null) {
                     return false;
                  }

                  DynamicPageManager.getInstance(this.getActivity());
                  switch (entry.getDynamicInfo().getType()) {
                     case 1703936:
                        // The three list-backed dynamic types count as loaded once their shared
                        // list is non-empty; other dynamic types defer to the base class.
                        return this.appGroups != null && this.appGroups.size() > 0;
                     case 4718592:
                        return this.newServerGroups != null && this.newServerGroups.size() > 0;
                     case 55640064:
                        return this.subscribeList != null && this.subscribeList.size() > 0;
                     default:
                        return super.hasPageData(position);
                  }
               }
               // An ordinary tab counts as loaded once its cached page list is non-empty. A
               // position that was never fetched returns null, which reads as no data.
               List<ResultPage> pages = this.groupPages.get(position);
               return pages != null && pages.size() > 0;
            }
            break;
      }
      return true;
   }

   @Override
   public void onPageShown(int position) {
      // The activity is notified before the base class handles the newly shown page.
      this.getActivity().onTabPageChanged();
      super.onPageShown(position);
   }

   @Override
   public void onPageDocked(int position, boolean scrolling) {
      // Only a settled dock updates dockedIndex, so handleActivityResult targets the page the user
      // stopped on rather than one passed while swiping.
      if (!scrolling) {
         this.dockedIndex = position;
      }

      // Falls back to channelId when the position is outside the tab list, which includes
      // placeholder mode, where tabs is null.
      this.setLaunchedParams(this.tabs != null && this.tabs.size() > position ? this.tabs.get(position).getId() : this.channelId);
      super.onPageDocked(position, scrolling);
      // A display is recorded only for a visible page that has settled and shows a dynamic tab.
      if (this.getVisibility() == View.VISIBLE && !scrolling) {
         DynamicTabInfo.LaunchItemEntry currentTab = this.getCurrentSelectedDynamicTab();
         if (currentTab != null) {
            AdAnalyticsManager.getInstance().recordDisplayed(currentTab);
         }
      }

   }

   @Override
   public void selectTab(int position, boolean smooth) {
      // When this view is shown, the target is docked first, so the launched params and
      // dockedIndex update before the base class moves the pager.
      if (this.isShown()) {
         this.onPageDocked(position, false);
      }

      super.selectTab(position, smooth);
   }

   @Override
   public boolean isPageCreateDisabled(int position) {
      // Web-type dynamic tabs (65552 and 1507328) report page creation as disabled; every other
      // case, including a null tab list, defers to the base class.
      if (this.tabs != null) {
         DynamicTabInfo tab = this.tabs.get(position);
         if (tab instanceof DynamicTabInfo.LaunchItemEntry) {
            DynamicTabInfo.LaunchItemEntry entry = (DynamicTabInfo.LaunchItemEntry) tab;
            if (entry.getDynamicInfo() != null) {
               int type = entry.getDynamicInfo().getType();
               if (type == 65552 || type == 1507328) {
                  return true;
               }
            }
         }
      }

      return super.isPageCreateDisabled(position);
   }

   @Override
   public View createPageView(final int position) {
      View view;
      if (this.getActivity() == null) {
         view = null;
      } else {
         switch (position) {
            case 0:
               if (this.placeholderView != null) {
                  return this.placeholderView.createView(null);
               }
               break;
            default:
               break;
         }
         if (this.placeholderView == null) {
            DynamicTabInfo tab = this.tabs.get(position);
            // Wraps every tab page except the default dynamic case. Its tag id is read from the
            // tab at this position on each call and falls back to the base id when tabs is null.
            PopBannerView popBannerView = new PopBannerView(this.getActivity()) {
               @Override
               protected int getTagId() {
                  return DiscoverTabPage.this.tabs == null ? super.getTagId() : DiscoverTabPage.this.tabs.get(position).getId();
               }
            };
            View contentView;
            if (tab instanceof DynamicTabInfo.LaunchItemEntry) {
               DynamicTabInfo.LaunchItemEntry entry = (DynamicTabInfo.LaunchItemEntry) tab;
               // The statistic is posted for every dynamic tab, before the null-info check that
               // can return no view.
               this.postStat("BK_COORPERATE_DYNAMIC_TAB", tab.getId());
               if (entry.getDynamicInfo() == null) {
                  return null;
               }
               DynamicPageManager manager = DynamicPageManager.getInstance(this.getActivity());
               switch (entry.getDynamicInfo().getType()) {
                  case 65552:
                  case 1507328:
                     contentView = manager.createTabView(this.getActivity(), this, entry.getDynamicInfo().getType(), new Object[]{entry, null, popBannerView});
                     // The web view is registered with the pager as an interceptor view.
                     this.getViewPager().addInterceptorView(contentView);
                     break;
                  case 1703936:
                     contentView = manager.createTabView(this.getActivity(), this, entry.getDynamicInfo().getType(), new Object[]{this.headerInfo, this.appGroups});
                     // dynamicTabAdapter is created by loadPage, so it receives headerInfo here
                     // only if loadPage ran for this tab first.
                     if (this.dynamicTabAdapter != null) {
                        this.dynamicTabAdapter.setAdapter(this.headerInfo);
                     }

                     this.navListView = (MarketListView) contentView;
                     // Dynamic list tabs get the navigation bar as bottom overlay; ordinary tab
                     // lists below get none.
                     this.navListView.setBottomOverlay(this.getNaviBar());
                     ((ListAdapterBase) ((ListView) contentView).getAdapter()).setScrollListener(popBannerView);
                     break;
                  case 4718592: {
                     contentView = manager.createTabView(this.getActivity(), this, entry.getDynamicInfo().getType(), new Object[]{this.newServerGroups, this.newServerHeads, this.newServerHeader});
                     MarketListView listView = (MarketListView) contentView;
                     this.newServerListView = listView;
                     listView.setBottomOverlay(this.getNaviBar());
                     ListAdapter adapter = listView.getAdapter();
                     // The new-server list may wrap its adapter in a HeaderViewListAdapter. In
                     // that case the scroll listener goes to the wrapped adapter, which is
                     // expected to be a ListAdapterBase, as it is in the unwrapped case.
                     if (adapter instanceof HeaderViewListAdapter) {
                        ((ListAdapterBase) ((HeaderViewListAdapter) adapter).getWrappedAdapter()).setScrollListener(popBannerView);
                        break;
                     }
                     ((ListAdapterBase) adapter).setScrollListener(popBannerView);
                     break;
                  }
                  case 55640064:
                     contentView = manager.createTabView(this.getActivity(), this, entry.getDynamicInfo().getType(), new Object[]{this.subscribeListener, this.subscribeList});
                     if (this.subscribeHelper != null) {
                        this.subscribeHelper.setAdapter(this.subscribeListener);
                     }

                     this.subscribeListView = (MarketListView) contentView;
                     this.subscribeListView.setBottomOverlay(this.getNaviBar());
                     ((ListAdapterBase) ((ListView) contentView).getAdapter()).setScrollListener(popBannerView);
                     break;
                  default:
                     // The default dynamic case returns the manager's view without the
                     // PopBannerView wrapper, so pageViews gets no entry for it.
                     return manager.createTabView(this.getActivity(), this, entry.getDynamicInfo().getType(), new Object[0]);
               }
            } else {
               MarketListView listView = new MarketListView(this.activity);
               PullToRefreshView refreshView = new PullToRefreshView(this.getActivity(), listView);
               refreshView.setLabels(R.string.update_refresh_state_tip_pull, R.string.update_refresh_state_tip_release, R.string.update_refresh_state_tip_refreshing);
               refreshView.setOnRefreshListener(this);
               refreshView.setOnPullEventListener(this);
               refreshView.setHeaderHeight(this.getActivity().getDimensionPixel(R.dimen.update_pull_refresh_height));
               // The view id carries the position for onRefresh and onStateChanged.
               refreshView.setId(position);
               // The group type 1 makes the adapter take each section's style from the section
               // height. The adapter starts from whatever page and launch lists the caches hold
               // for this position, which may be null if nothing was fetched.
               DiscoverGroupAdapter groupAdapter = new DiscoverGroupAdapter(this.activity, this.groupPages.get(position), this.groupLaunchItems.get(position), listView, this, this.tabs.get(position), 1);
               // bindHeaderAdapter adds the list headers before setAdapter below. On older Android
               // releases, ListView accepts header views only before an adapter is set.
               this.bindHeaderAdapter(position, listView, groupAdapter);
               groupAdapter.registerListeners();
               groupAdapter.setLoadMoreEnabled(true);
               // Passes the section item that bindHeaderAdapter just stored, or null if it built
               // none.
               ItemViewFactory.notifyItemView(groupAdapter, this.groupSectionAdapters.get(position));
               groupAdapter.setScrollListener((DrawableProvider) popBannerView);
               listView.setBottomOverlay(null);
               listView.setAdapter(groupAdapter);
               this.groupAdapters.put(position, groupAdapter);
               this.groupListViews.put(position, listView);
               contentView = refreshView;
            }

            popBannerView.setContentView(contentView);
            // Each wrapped page gets a GifImageView stored in pageViews at its position and
            // registered as an interceptor. It is handed to the banner with the flag 2097152, the
            // same value getPopDisplay returns in cooperative mode.
            this.pageViews[position] = new GifImageView(this.getActivity());
            this.addInterceptorView(this.pageViews[position]);
            popBannerView.showGifView(this.pageViews[position], 2097152);
            view = popBannerView;
         } else {
            view = null;
         }
      }
      return view;
   }

   @Override
   public DynamicTabInfo.LaunchItemEntry getCurrentSelectedDynamicTab() {
      int selection = this.getSelection();
      // Returns null for a null tab list, an out-of-range selection or an ordinary tab.
      if (this.tabs == null) {
         return null;
      } else if (selection < this.tabs.size() && selection >= 0) {
         DynamicTabInfo tab = this.tabs.get(selection);
         return tab instanceof DynamicTabInfo.LaunchItemEntry ? (DynamicTabInfo.LaunchItemEntry) tab : null;
      } else {
         return null;
      }
   }

   private void bindHeaderAdapter(final int position, ListView listView, ListAdapterBase adapter) {
      AdBannerController bannerController = new AdBannerController(this.activity, this);
      View bannerView = null;
      // A banner is built only when the position has banner items. headerAdapters keeps its
      // controller for touch forwarding.
      if (this.groupItems != null && this.groupItems.get(position).size() > 0) {
         bannerView = bannerController.createLayout(this.groupItems.get(position), 6);
         this.headerAdapters.put(position, bannerController);
         this.addInterceptorView(bannerView);
         // One dispatcher serves all pages. It forwards each event to the banner of the currently
         // selected page and returns false when that page has none.
         if (!this.hasTouchDispatcher()) {
            this.setPagerTouchDispatcher(new MarketViewPager.TouchDispatcher() {
               @Override
               public boolean dispatch(MotionEvent event) {
                  AdBannerController controller = DiscoverTabPage.this.headerAdapters.get(DiscoverTabPage.this.getSelection());
                  return controller != null && controller.getTouchTracker().forwardTouchEvent(event);
               }
            });
         }
      }

      // Reusing the stored container keeps refreshes from stacking extra header views. With no
      // banner, an existing container is emptied but stays in the list.
      RelativeLayout headerLayout = this.headerLayouts.get(position);
      if (bannerView != null) {
         if (headerLayout != null) {
            headerLayout.removeAllViews();
            headerLayout.addView(bannerView);
         } else {
            headerLayout = new RelativeLayout(this.activity);
            headerLayout.addView(bannerView);
            this.headerLayouts.put(position, headerLayout);
            listView.addHeaderView(headerLayout);
         }
      } else if (headerLayout != null) {
         headerLayout.removeAllViews();
      }

      // The section item is built from the position's current launch item. Its id provider maps
      // indexes through getTagIdForItem, and a selection writes the chosen item back to
      // groupCurrentItems, so a later rebind starts from it.
      BaseCardItem sectionItem = ItemViewFactory.createItemViewHolder(this.activity, listView, this.groupCurrentItems.get(position), true, false, adapter, new ItemViewFactory.ItemIdProvider() {
         @Override
         public long idAt(int index) {
            return DiscoverTabPage.this.getTagIdForItem(index);
         }
      }, new ItemViewFactory.ItemSelectListener() {
         @Override
         public void onSelect(LaunchItemInfo item) {
            DiscoverTabPage.this.groupCurrentItems.put(position, item);
         }
      });
      RelativeLayout footerLayout = this.footerLayouts.get(position);
      if (sectionItem != null) {
         this.groupSectionAdapters.put(position, sectionItem);
         // Only ItemView holders contribute a root view to the header; other holders are stored
         // but not placed in the list.
         if (sectionItem instanceof ItemView) {
            View rootView = ((ItemView) sectionItem).getRootView();
            if (footerLayout != null) {
               footerLayout.removeAllViews();
               footerLayout.addView(rootView);
            } else {
               footerLayout = new RelativeLayout(this.activity);
               footerLayout.addView(rootView);
               this.footerLayouts.put(position, footerLayout);
               listView.addHeaderView(footerLayout);
            }
         }
      } else if (footerLayout != null) {
         footerLayout.removeAllViews();
      }

   }

   @Override
   public void onLayoutRefresh() {
      // Redraws every ordinary-tab adapter, or the placeholder list, and then lets the manager
      // refresh the selected dynamic tab.
      if (this.placeholderView == null) {
         for(int i = 0; i < this.groupAdapters.size(); ++i) {
            this.groupAdapters.valueAt(i).notifyDataSetChanged();
         }
      } else {
         this.placeholderView.refreshList();
      }

      DynamicPageManager.getInstance(this.activity).refreshSelectedTab(this);
   }

   @Override
   public void onHostDestroy() {
      if (this.placeholderView == null) {
         // Undoes the registration from updateLayout and detaches each group adapter's listeners
         // that createPageView registered.
         this.activity.unregisterActivityResultListener(resultListener);

         for(int i = 0; i < this.groupAdapters.size(); ++i) {
            this.groupAdapters.valueAt(i).unregisterListeners();
         }
      } else {
         // In placeholder mode the controller is reset and destroyed, and the field is cleared, so
         // later mode checks take the tab branch.
         this.placeholderView.resetAdapter();
         this.placeholderView.destroyList();
         this.placeholderView = null;
      }

      super.onHostDestroy();
   }

   @Override
   public void onPageClosed(int position) {
   }

   public long getTagIdForItem(int index) {
      // Maps item indexes 0 to 4 to the last UI node id plus 4 to 8. Example: node id 1000 and
      // index 2 give 1006. Any other index, or no last node, gives 0.
      // DiscoverGroupAdapter.getItemStatId uses the same mapping.
      long tagId = 0L;
      LeafNode node = OpPathLabels.getLastUiNode();
      if (node != null) {
         switch (index) {
            case 0:
               tagId = node.getNodeId() + 4L;
               break;
            case 1:
               tagId = node.getNodeId() + 5L;
               break;
            case 2:
               tagId = node.getNodeId() + 6L;
               break;
            case 3:
               tagId = node.getNodeId() + 7L;
               break;
            case 4:
               tagId = node.getNodeId() + 8L;
               break;
            default:
               break;
         }
      }

      return tagId;
   }

   @Override
   public void onStateChanged(PullToRefreshView refreshView, int state) {
      // When the pull enters state 1, the label shows the wall-clock time that saveLoadedTime
      // stored for this page's position.
      if (state == 1) {
         long lastUpdate = PrefsCache.getInstance(this.getActivity()).getLastUpdateTimestampCooperate("DiscoverGroup" + refreshView.getId());
         refreshView.setLastUpdatedLabel(FormatUtils.formatRefreshTime(this.getActivity(), lastUpdate));
      }

   }

   @Override
   public void onRefresh(final PullToRefreshView refreshView) {
      // With the network disabled, no request is made; the error toast and the end of the refresh
      // are delayed by one second.
      if (MarketApplication.isNetworkDisabled()) {
         this.postDelayed(new Runnable() {
            @Override
            public void run() {
               DiscoverTabPage.this.getActivity().showToast(DiscoverTabPage.this.getActivity().getResString(R.string.update_net_error_txt), 0);
               refreshView.completeRefresh();
            }
         }, 1000L);
      } else {
         // The group request and the wait run inside the TaskRunner task, and all view work goes
         // back through post.
         TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
               long startTime = System.currentTimeMillis();
               // Passes notify and deferStore, so the toast and timestamps are updated and the
               // lists are swapped through post.
               boolean success = DiscoverTabPage.this.setTabSelected(refreshView.getId(), true, true);
               long elapsed = System.currentTimeMillis() - startTime;
               // keeps the refresh indicator visible for a minimum time
               if (elapsed < 1800L) {
                  try {
                     // Example: a 500 ms request sleeps 1700 ms and ends about 2200 ms after the
                     // start. A request taking 1800 ms or more skips the wait.
                     Thread.sleep(2200L - elapsed);
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }
               }

               // Nothing more happens, not even completeRefresh, once the activity is gone or
               // finishing.
               if (DiscoverTabPage.this.getActivity() != null && !DiscoverTabPage.this.getActivity().isFinishing()) {
                  DiscoverTabPage.this.post(new Runnable() {
                     @Override
                     public void run() {
                        refreshView.completeRefresh();
                     }
                  });
                  final int id = refreshView.getId();
                  if (success) {
                     // Queued after the storeGroup post, so groupPages already holds the new pages
                     // when this runs. Headers are rebuilt and sections replaced only when the new
                     // page list is non-empty.
                     DiscoverTabPage.this.post(new Runnable() {
                        @Override
                        public void run() {
                           if (DiscoverTabPage.this.groupPages.get(id).size() > 0) {
                              DiscoverTabPage.this.bindHeaderAdapter(id, DiscoverTabPage.this.groupListViews.get(id), DiscoverTabPage.this.groupAdapters.get(id));
                              DiscoverTabPage.this.groupAdapters.get(id).setSections(DiscoverTabPage.this.groupPages.get(id));
                           }
                        }
                     });
                  }
               }

            }
         });
      }
   }

   public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
      // Handles only request code 19079474 with data and a non-empty EXTRA_ID. It searches the
      // docked page's sections for the first block of index 1 whose video id matches, adds one to
      // its numeric tag (tag 41 becomes 42) and stops. It returns false on every path, after
      // notifying the found adapter.
      if (requestCode == 19079474 && data != null) {
         String extraId = data.getStringExtra("EXTRA_ID");
         if (this.groupAdapters != null && !StringUtils2.isEmpty((CharSequence) extraId)) {
            DiscoverGroupAdapter adapter = this.groupAdapters.get(this.dockedIndex);
            if (adapter != null) {
               pages: for (ResultPage page : adapter.getSectionList()) {
                  Iterator<CooperateBlockInfo> iterator = page.getItems().iterator();
                  while (true) {
                     if (!iterator.hasNext()) {
                        // When one page's blocks run out, the search moves on to the next page.
                        continue pages;
                     }
                     CooperateBlockInfo block = iterator.next();
                     // A block that throws, for example one with a non-numeric tag or without
                     // info, is skipped and the scan goes on.
                     try {
                        if (block.getIndex() == 1) {
                           CooperateVideoInfo info = block.getInfo();
                           if (extraId.equals(info.getId())) {
                              info.setTag("" + (Long.parseLong(info.getTag()) + 1L));
                              break;
                           }
                        }
                     } catch (Exception e) {
                     }
                  }
                  // Reached only after a match, so it ends the whole search.
                  break;
               }
               this.getActivity().notifyAdapter(adapter);
               return false;
            }
         }
      }

      return false;
   }

   @Override
   public void onPageHidden() {
      super.onPageHidden();
      // Reports with the last shown tab, or position 0 when none was recorded. Outside cooperative
      // mode getTabId yields -1.
      CooperateStats.showPopBanner(this.activity, this.getPopDisplay(), this.getTabId(this.lastSelectedTab == -1?0:this.lastSelectedTab));
      CooperateStats.checkSpaceInsufficient(this.activity, this.getPopDisplay(), this.getTabId(this.lastSelectedTab != -1?this.lastSelectedTab:0));
   }

   @Override
   public void onPageShownNow(int index) {
      super.onPageShownNow(index);
      // Reports only in cooperative mode and only when the shown page differs from the last one
      // recorded.
      if(this.isDataCooperative() && this.lastSelectedTab != index) {
         this.lastSelectedTab = index;
         CooperateStats.showPopBanner(this.activity, this.getPopDisplay(), this.getTabId(index));
         CooperateStats.checkSpaceInsufficient(this.activity, this.getPopDisplay(), this.getTabId(index));
      }

   }

   public int getPopDisplay() {
      // Returns the display flag for the pop banner: 2097152 in cooperative mode, otherwise 65536.
      return this.isDataCooperative()?2097152:65536;
   }

   public int getTabId(int index) {
      // Returns -1 unless in cooperative mode with an index below the size of a non-empty tab
      // list.
      return this.isDataCooperative() && this.tabs != null && this.tabs.size() > 0 && this.tabs.size() > index?this.tabs.get(index).getId():-1;
   }

   /**
    * Section list adapter for one ordinary tab. Each ResultPage is a section of CooperateBlockInfo
    * items, rendered by view types 27 to 31 and paged through loadItems.
    */
   public static class DiscoverGroupAdapter extends SectionListAdapter<CooperateBlockInfo, ResultPage, Void> {
      /**
       * Used only to supply the tab id to paging requests.
       */
      private DynamicTabInfo defaultTab;
      /**
       * Group type 1 makes createDefaultView take the style from each section's height; any other
       * value is used as the style itself. It is also sent in every loadItems request.
       */
      private int groupType;

      /**
       * A null tab is replaced by an empty DynamicTabInfo, so loadItems can always read an id. Launch
       * items are added only when given.
       */
      public DiscoverGroupAdapter(MarketBaseActivity activity, List<ResultPage> pages, List<LaunchItemInfo> launchItems, ListView listView, BaseChannelView pageGroup, DynamicTabInfo tab, int groupType) {
         super(activity, pages, listView, pageGroup);
         if (tab == null) {
            this.defaultTab = new DynamicTabInfo();
         } else {
            this.defaultTab = tab;
         }

         this.groupType = groupType;
         if (launchItems != null) {
            this.addItems(launchItems);
         }

      }

      @Override
      protected List<ResultPage> getSectionList() {
         return super.getSectionList();
      }

      @Override
      public long getItemStatId(int position, int index) {
         long itemId = 0L;
         LeafNode node = OpPathLabels.getLastUiNode();
         if (node != null) {
            switch (index) {
               case 0:
                  itemId = node.getNodeId() + 4L;
                  break;
               case 1:
                  itemId = node.getNodeId() + 5L;
                  break;
               case 2:
                  itemId = node.getNodeId() + 6L;
                  break;
               case 3:
                  itemId = node.getNodeId() + 7L;
                  break;
               case 4:
                  itemId = node.getNodeId() + 8L;
                  break;
               default:
                  break;
            }
         }

         return itemId;
      }

      @Override
      public SectionHeader<ResultPage> createHolder() {
         // The template header has zero height and is GONE, so it takes no space in the list.
         SectionHeaderHolder holder = new SectionHeaderHolder(this.getActivity(), new ResultPage(), this);
         RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
         holder.getRootView().setLayoutParams(params);
         holder.getRootView().setVisibility(View.GONE);
         return holder;
      }

      @Override
      protected boolean isMultiList() {
         return true;
      }

      @Override
      protected void updateItemPositions(List<LaunchItemInfo> items) {
         // Items already placed inside the current sections and not selected are left alone. Any
         // other item is moved to the last section index and marked selected. Example with 3
         // sections: an unselected item at 5 moves to 2, an unselected item at 1 stays, and a
         // selected item at 1 moves to 2.
         if (items != null) {
            int sectionCount = this.sections == null?0:this.sections.size();

            for (LaunchItemInfo item : items) {
               if (item.getPosition() < this.sections.size() && !item.isSelected()) {
                  continue;
               }
               item.setPosition(sectionCount - 1);
               item.setSelected(true);
            }
         }

      }

      @Override
      protected int getInnerViewType(int position, int section, int index) {
         // Only base type 3 is refined. Blocks of index 1 map video position 1, 3 and 2 to 27, 28
         // and 31, and blocks of index 2 map single-column 1 and 2 to 29 and 30. Any other
         // combination keeps 3, for which createDefaultView returns null.
         int viewType = super.getInnerViewType(position, section, index);
         if (viewType == 3) {
            Object item = this.getChildItem(position, section, index);
            if (item instanceof CooperateBlockInfo) {
               CooperateBlockInfo block = (CooperateBlockInfo)item;
               if (block.getIndex() == 1) {
                  CooperateVideoInfo info = block.getInfo();
                  if (info != null) {
                     if (info.getPosition() == 1) {
                        viewType = 27;
                     } else if (info.getPosition() == 3) {
                        viewType = 28;
                     } else if (info.getPosition() == 2) {
                        viewType = 31;
                     }
                  }
               } else if (block.getIndex() == 2) {
                  CooperateVideoLineInfo line = block.getLine();
                  if (line != null) {
                     if (line.getSingleColumn() == 1) {
                        viewType = 29;
                     } else if (line.getSingleColumn() == 2) {
                        viewType = 30;
                     }
                  }
               }
            }
         }

         return viewType;
      }

      @Override
      protected ItemView createDefaultView(int position, int section, int index, ItemView convertView) {
         Object item = this.getChildItem(position, section, index);
         ItemView result;
         if (!(item instanceof CooperateBlockInfo)) {
            result = null;
         } else {
            CooperateBlockInfo block = (CooperateBlockInfo)item;
            int viewType = this.getInnerViewType(position, section, index);
            int style;
            // Example: with group type 1, a section whose height is 2 renders its items with style
            // 2.
            if (this.groupType == 1) {
               style = this.getSectionList().get(section).getHeight();
            } else {
               style = this.groupType;
            }
            // Each case reuses convertView when it already has the right class and rebinds it with
            // the new data and style; otherwise it builds a new view. Both paths then set the list
            // position and bind.
            switch (viewType) {
               case 27: {
                  TypedSectionAdapter.AppCardHolder singleHolder;
                  if (convertView instanceof TypedSectionAdapter.AppCardHolder) {
                     singleHolder = (TypedSectionAdapter.AppCardHolder)convertView;
                     result = singleHolder;
                     singleHolder.bindWithPosition(block.getInfo(), style);
                  } else {
                     singleHolder = new TypedSectionAdapter.AppCardHolder(this.getActivity(), block.getInfo(), this, style);
                     result = singleHolder;
                  }
                  singleHolder.setPosition(position);
                  singleHolder.bindData();
                  break;
               }
               case 28: {
                  ThreeImageItemView threeImageView;
                  if (convertView instanceof ThreeImageItemView) {
                     threeImageView = (ThreeImageItemView)convertView;
                     result = threeImageView;
                     threeImageView.setData(block.getInfo(), style);
                  } else {
                     threeImageView = new ThreeImageItemView(this.getActivity(), block.getInfo(), this, style);
                     result = threeImageView;
                  }
                  threeImageView.setPosition(position);
                  threeImageView.bind();
                  break;
               }
               case 29: {
                  CooperateVideoItem videoItem;
                  if (convertView instanceof CooperateVideoItem) {
                     videoItem = (CooperateVideoItem)convertView;
                     result = videoItem;
                     videoItem.updateData(block.getLine(), style);
                  } else {
                     videoItem = new CooperateVideoItem(this.getActivity(), block.getLine(), this, style);
                     result = videoItem;
                  }
                  videoItem.setPosition(position);
                  videoItem.bindData();
                  break;
               }
               case 30: {
                  CooperateVideoCard videoCard;
                  if (convertView instanceof CooperateVideoCard) {
                     videoCard = (CooperateVideoCard)convertView;
                     result = videoCard;
                     videoCard.bindItem(block.getLine(), style);
                  } else {
                     videoCard = new CooperateVideoCard(this.getActivity(), block.getLine(), this, style);
                     result = videoCard;
                  }
                  videoCard.setPosition(position);
                  videoCard.updateViews();
                  break;
               }
               case 31: {
                  AppCardHolder cardHolder;
                  if (convertView instanceof AppCardHolder) {
                     cardHolder = (AppCardHolder)convertView;
                     result = cardHolder;
                     cardHolder.bindWithPosition(block.getInfo(), style);
                  } else {
                     cardHolder = new AppCardHolder(this.getActivity(), block.getInfo(), this, style);
                     result = cardHolder;
                  }
                  cardHolder.setPosition(position);
                  cardHolder.bindData();
                  break;
               }
               default:
                  result = null;
                  break;
            }
         }
         return result;
      }

      @Override
      protected int loadItems(List<ResultPage> pages, List<LaunchItemInfo> launchItems, int start, int count) {
         // Fetches a range of sections for this tab by start and count, filling the given launch
         // items and pages. It returns the request's status code.
         CooperateChannelGroupListRequest protocol = new CooperateChannelGroupListRequest(this.getActivity());
         protocol.setPath(OpPathLabels.getPath());
         return protocol.setParams(Integer.valueOf(0), Integer.valueOf(this.defaultTab.getId()), Integer.valueOf(this.groupType), Integer.valueOf(start), Integer.valueOf(count), Integer.valueOf(0)).requestPage(null, null, launchItems, pages).getStatusCode();
      }

      @Override
      protected int loadSectionCount(List<ResultPage> pages, int start, int count) {
         // Returns 0 for any range.
         return 0;
      }

      @Override
      protected CharSequence getSectionTitle(int section) {
         return null;
      }

      @Override
      protected int getSectionHeaderCount() {
         // Adds five to the base class's header count.
         return super.getSectionHeaderCount() + 5;
      }

      @Override
      public Object getItemAt(int position, int section, int index) {
         // Returns null when there is no section list; otherwise the section page resolves the
         // index.
         return this.getSectionList() != null?this.getSectionList().get(section).getItemAt(index):null;
      }

      @Override
      protected ItemView getSectionHeaderView(int position, int section, ItemView convertView) {
         SectionHeaderHolder holder;
         // Reuses a header holder of the right class with the new section; otherwise builds one.
         // Both paths then set the position and bind.
         if (convertView instanceof SectionHeaderHolder) {
            holder = (SectionHeaderHolder)convertView;
            holder.setData(this.getSectionList().get(section));
         } else {
            holder = new SectionHeaderHolder(this.getActivity(), this.getSectionList().get(section), this);
         }

         holder.setPosition(position);
         holder.bindData();
         return holder;
      }

      @Override
      protected void refreshItemById(long id, Integer extra) {
         try {
            // Every item view is offered the id, whatever earlier views returned. An
            // IndexOutOfBoundsException ends the pass without an error.
            List<ItemView> itemViews = this.getItemViews();

            for(int i = 0; i < itemViews.size(); ++i) {
               if (this.refreshItemWith(id, itemViews.get(i))) {
               }
            }
         } catch (IndexOutOfBoundsException e) {
         }

      }

      @Override
      protected void refreshItemByPackage(String packageName, Integer extra) {
         // A null package name is ignored. Otherwise every item view is offered the package, and
         // an IndexOutOfBoundsException ends the pass without an error.
         if (packageName != null) {
            try {
               List<ItemView> itemViews = this.getItemViews();

               for(int i = 0; i < itemViews.size(); ++i) {
                  if (this.refreshPackageItemWith(packageName, itemViews.get(i))) {
                  }
               }
            } catch (IndexOutOfBoundsException e) {
            }
         }

      }

      @Override
      public void onOpViewClick(AppItemViewHolder<?> holder) {
      }
   }
}
