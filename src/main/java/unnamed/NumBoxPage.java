/*
 * Shows the user's gift, code and prize items as tabbed EditListViews, with one GiftListAdapter2
 * per tab. updateLayout fetches all items with one request, and splitItems sorts them by type into
 * per-tab lists and tab names. getPageCount, canShowPages, hasPageData and createPageView then
 * read those arrays, so they see no pages until a fetch succeeds. Because getType returns 0, only
 * the prize tab is built and the tab bar is hidden; the gift and code tabs, the tab selection in
 * applyStyle and the tab analytics in onPageShownNow apply only to a non-zero type.
 */
package unnamed;

import android.view.View;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.ui.NumBoxActivity;
import com.priravan.market.ui.widget.EditListView;
import com.azyx.play.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class NumBoxPage extends BaseTabListView {
  private static int
  TAB_TITLE_RES_IDS[] = new int[]{
          R.string.tab_num_box_gift,
          R.string.tab_num_box_code,
          R.string.tab_num_box_prize,
  };
  private ArrayList<String>
  tabNames = new ArrayList<String>();

  private PrizeData2
  response;

  /**
   * Indexed by tab position; slots stay null until splitItems fills them, and tabLists and
   * tabAdapters use the same indexes.
   */
  private ArrayList<LabeledValue>[]
  tabItems = new ArrayList[3];

  private EditListView[]
  tabLists = new EditListView[3];

  private GiftListAdapter2[]
  tabAdapters = new GiftListAdapter2[3];

  protected int
  selectedTab = -1;

  private int
  resultCode;

  public NumBoxPage(NumBoxActivity act, boolean isPhone) {
    super(act, isPhone);
  }

  public int getType() {

    return 0;
  }

  public int getInitPageTab() {
    return 0;
  }

  public TitleVisibleListener getTitleVisibleListener() {
    return null;
  }

  @Override
  public int getPageCount() {
    if (tabNames == null || tabNames.size() <= 0) {
      return 0;
    }
    // Capped at 3 to match the array sizes; with no names there are no pages.
    return Math.min(tabNames.size(), 3);
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return (getTabName(position) != null) ?
            getTabName(position) :
            null;
  }

  private boolean fetchData() {
    UserGiftListRequest request;
    boolean netLoaded;
    response = new PrizeData2();


    // The request is sent only when hasNoLandToken is false. Otherwise nothing loads, response
    // stays the fresh empty object and the tab lists are left as they were.
    if (!AppPreferenceStore.getInstance(getActivity()).hasNoLandToken()) {
      request = new UserGiftListRequest(getActivity());
      request.setSourcePath(OpPathLabels.getPath());
      resultCode = request.setInput(new Object[0]).setOutput(new Object[]{response}).send();

      if (HttpURLConnection.HTTP_OK == resultCode) {
        splitItems();
        netLoaded = true;
      } else {
        if (MarketApplication.isNetworkDisabled()) {
          netLoaded = false;
        } else if (BaseRequest.isErrorCode(resultCode)) {
          netLoaded = false;
        } else {
          netLoaded = true;
        }
      }
    } else {
      netLoaded = false;
    }

    return netLoaded;
  }

  private void splitItems() {
    ArrayList<LabeledValue> gifts = new ArrayList<LabeledValue>(20);
    ArrayList<LabeledValue> codes = new ArrayList<LabeledValue>(20);
    ArrayList<LabeledValue> prizes = new ArrayList<LabeledValue>(20);
    // sort the items by type into the gift, code and prize lists
    if (response != null && response.getItems() != null) {
      for (LabeledValue item : response.getItems()) {
        // Types 1 and 2 become gifts when they come from source 2 (giftFrom) and prizes otherwise.
        // Type 7 becomes a code, and every other type is a gift.
        switch (item.getType()) {
          case 1:
          case 2:
            if (item.getGiftFrom() == 2) {
              gifts.add(item);
            } else {
              prizes.add(item);
            }
            break;
          case 7:
            codes.add(item);
            break;
          default:
            gifts.add(item);
            break;
        }
      }
    }


    // Tab names are rebuilt on every split, so the page count follows the latest response.
    tabNames = new ArrayList<String>();

    if (getType() == 0) {

      tabItems[0] = prizes;
      tabNames.add(getActivity().getResString(TAB_TITLE_RES_IDS[2]));

      setTabBarVisibility(View.GONE);
    } else {
      tabItems[0] = gifts;

      tabItems[1] = codes;

      tabNames.add(getActivity().getResString(TAB_TITLE_RES_IDS[0]));
      tabNames.add(getActivity().getResString(TAB_TITLE_RES_IDS[1]));


      // For other types the prize tab is added only when the preference allows it and at least one
      // prize arrived; otherwise there are two tabs.
      if (AppPreferenceStore.getInstance(getActivity()).isPrizeTabEnabled() && prizes.size() > 0) {
        tabItems[2] = prizes;
        tabNames.add(getActivity().getResString(TAB_TITLE_RES_IDS[2]));
      }
    }

  }

  @Override
  public boolean loadPage(int position, View view) {
    this.selectedTab = position;
    // No network work happens here; the data comes from updateLayout, so this only records the tab
    // and checks its index.
    return (position < 0 || position >= getPageCount()) ? false : true;
  }

  @Override
  public View createPageView(int position) {

    View view = null;
    EditListView listView;
    if (!canShowPages() || position < 0 || position >= getPageCount()) {
      view = null;
    } else {

      // A single tab hides the tab bar; more tabs show it.
      if (tabNames != null) {
        if (tabNames.size() == 1) {
          setTabBarVisibility(View.GONE);
        } else {
          setTabBarVisibility(View.VISIBLE);
        }

      }

      // A new list and adapter are built on every call, replacing any earlier ones at that index.
      tabLists[position] = new EditListView(activity);
      tabAdapters[position] =
              new GiftListAdapter2(getActivity(), tabItems[position], tabLists[position], "", 0);
      tabLists[position].setAdapter(tabAdapters[position]);
      tabAdapters[position].setItemClickEnabled(true);
      listView = tabLists[position];
      view = listView;
    }
    return view;
  }

  @Override
  public View createNoContentView(int position) {
    return super.createNoContentView(position);
  }


  @Override
  public boolean hasPageData(int position) {

    // position must be 0 to 2, or the array access throws.
    return !(tabItems[position] == null || tabItems[position].size() == 0);
  }

  private String getTabName(int index) {
    if (tabNames != null && index < tabNames.size()) {
      return tabNames.get(index);
    }
    return null;
  }


  @Override
  public void onResume() {
    super.onResume();
  }


  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onPageDocked(int i, boolean refreshPage) {
    setLaunchedParams(i);
    super.onPageDocked(i, refreshPage);
  }


  @Override
  public long getPageUiNode(int i) {
    switch (i) {
      case 0:
        if (getType() != 0) {
          return 54525953L;
        }
        return 0;
      case 1:
        return 54525954L;
      case 2:
        return 54525955L;
    }

    return 0L;
  }

  @Override
  public long getPageItemId(int i) {
    switch (i) {
      case 0:
        if (getType() != 0) {
          return 54591488L;
        }
        return 0;
      case 1:
        return 54657024L;
      case 2:
        return 54722560L;
    }

    return 0L;
  }

  @Override
  public long getRootUiNode() {
    return (getType() == 0) ?
            39190528L :
            54525952L;
  }

  @Override
  public void onPageClosed(int i) {
  }

  @Override
  public void scrollToTop(int index) {
    Logger.info("index = " + index);
    if (index < tabLists.length && index >= 0) {
      if (tabLists[index] != null) {
        tabLists[index].setSelection(0);
      }
    }
  }

  @Override
  protected boolean canShowPages() {
    return !(tabNames == null || tabNames.size() <= 0);
  }

  @Override
  protected void applyStyle() {
    setLandscapeStyle(getActivity().isLandscape());
    if (this.getTitleVisibleListener() != null && response != null) {
      this.getTitleVisibleListener().onTitleVisibleChanged(response.isTitleVisible());
    }
    if (getType() != 0) {
      if ((getInitPageTab() == 2) && (tabItems.length < 3)) {
        selectTab(2, false);
      } else {
        selectTab(getInitPageTab(), false);
      }
    }

  }

  public interface TitleVisibleListener {
    public void onTitleVisibleChanged(boolean visible);
  }

  @Override
  public void onPageShownNow(final int pos) {
    // The analytics event is sent on a background task only for type 1 and only when the tab
    // actually changes; it reports the tab as a 1-based number.
    if (this.selectedTab != pos && this.getType() == 1) {
      this.selectedTab = pos;
      TaskRunner.execute(new Runnable() {

        @Override
        public void run() {
          OnlineAnalysis analysis = new OnlineAnalysis(getActivity());
          int code = analysis.setInput("BK_NUM_BOX_TAB", Integer.valueOf(selectedTab + 1)).send();
          Logger.info("BK_NUM_BOX_TAB-----" + (selectedTab + 1) + "-----" + code);
        }
      });
    }
    this.selectedTab = pos;
    super.onPageShownNow(pos);
  }

  @Override
  protected boolean updateLayout() {
    boolean netLoaded = false;
    Logger.info("loadPageData()");
    // Returns false without fetching when the activity is gone or finishing; any exception from
    // the fetch is swallowed and also gives false.
    if (getActivity() == null || getActivity().isFinishing()) return false;
    try {
      netLoaded = fetchData();
    } catch (Exception e) {
    }
    return netLoaded;
  }


}
