/*
 * Builds and maintains a vertical header block that sits above a list or grid: an optional pager
 * of featured items, an ad item view, a filter-driven grid section and a text-link row. The
 * constructors only store the activity, list view, items, filter and list type. Nothing is laid
 * out until setListener supplies the listener and calls buildLayout, so getLayout and the header
 * getters return null before that. Afterwards setItems, setFilter and updateAdLinks update the
 * parts in place, and the visibility helpers toggle them. getHeaderHeight and hasVisibleContent
 * report the combined height and whether anything shows.
 */
package unnamed;

import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.List;

public class FeatureListView implements Refreshable
{
  private LinearLayout layout;
  private AbsListView listView;
  private MarketBaseActivity activity;
  private LaunchItemInfo linkInfo;
  private List<AppSearchInfo> items;
  /**
   * Values 1, 2 and 3 select the layout variants below. Any other value gets a pager, link type 4
   * and ad statistic id 0.
   */
  private int listType;
  private BaseChannelView adapterFactory;
  private boolean dividersEnabled;
  /**
   * Set only by setListener, just before buildLayout passes it to the ad item and the header bar.
   */
  private ListAdapterBase listener;
  /**
   * The filter given at construction, bound to the header bar on every build. The filter field
   * starts equal to it and is then replaced by setFilter.
   */
  private AppListInfo defaultFilter;
  private SelectableListView linkView;
  private AdBannerController headerAdapter;
  private AppGridSection headerBar;
  private View headerView;
  private AppListInfo filter;
  /**
   * The pager view. It is null when the list type is 1, or when there were no items at build time
   * until setItems creates it.
   */
  private View headerListView;
  private BaseCardItem adLayout;

  public FeatureListView(MarketBaseActivity paramMarketBaseActivity, BaseChannelView paramPageGroupView, AbsListView paramAbsListView, List<AppSearchInfo> paramList, AppListInfo paramAppListInfo, int listType)
  {
    this(paramMarketBaseActivity, paramPageGroupView, paramAbsListView, paramList, paramAppListInfo, listType, false);
  }

  public FeatureListView(MarketBaseActivity paramMarketBaseActivity, BaseChannelView paramPageGroupView, AbsListView paramAbsListView, List<AppSearchInfo> paramList, AppListInfo paramAppListInfo, int listType, boolean dividersEnabled)
  {
    this(paramMarketBaseActivity, paramPageGroupView, paramAbsListView, paramList, paramAppListInfo, null, listType, dividersEnabled);
  }

  public FeatureListView(MarketBaseActivity paramMarketBaseActivity, BaseChannelView paramPageGroupView, AbsListView paramAbsListView, List<AppSearchInfo> paramList, AppListInfo paramAppListInfo, LaunchItemInfo paramLaunchItemInfo, int listType, boolean dividersEnabled)
  {
    this.linkInfo = paramLaunchItemInfo;
    this.activity = paramMarketBaseActivity;
    this.listView = paramAbsListView;
    this.listType = listType;
    this.dividersEnabled = dividersEnabled;
    this.items = paramList;
    this.adapterFactory = paramPageGroupView;
    this.defaultFilter = paramAppListInfo;
  }

  // Statistics id of an ad slot position for the current list type.
  private int getAdItemId(int slot)
  {
    // Slots 0 to 4 map to consecutive ids; any other slot or list type yields 0. For example, list
    // type 3 with slot 2 gives 4259848.
    int statId = 0;
    if (this.listType == 2)
    {
      switch (slot)
      {
      case 0:
        statId = 3211270;
        break;
      case 1:
        statId = 3211271;
        break;
      case 2:
        statId = 3211272;
        break;
      case 3:
        statId = 3211273;
        break;
      case 4:
        statId = 3211274;
        break;
      default:
        break;
      }
    }
    else if (this.listType == 3)
    {
      switch (slot)
      {
      case 0:
        statId = 4259846;
        break;
      case 1:
        statId = 4259847;
        break;
      case 2:
        statId = 4259848;
        break;
      case 3:
        statId = 4259849;
        break;
      case 4:
        statId = 4259850;
        break;
      default:
        break;
      }
    }
    return statId;
  }

  /**
   * Used as the flag for the ad item builder and for updateAdLinks. When buildLayout creates the
   * ad item, this build's header bar does not exist yet. Only the link view, or a header bar left
   * from an earlier build, counts at that point.
   */
  private boolean hasAd()
  {
    return (hasHeaderBar()) || (this.linkView != null);
  }

  private boolean hasHeaderAdapterItems()
  {
    return (this.headerAdapter != null) && (this.headerAdapter.hasItems());
  }

  private boolean hasHeaderBar()
  {
    return (this.headerBar != null) && (this.headerBar.isDisplayable());
  }

  private boolean hasLinkView()
  {
    return this.linkView != null;
  }

  /**
   * Each call replaces the layout and every part from scratch. Children are stacked top to bottom:
   * pager, ad item, header bar, link row.
   */
  private void buildLayout()
  {
    this.layout = new LinearLayout(this.activity);
    this.layout.setOrientation(LinearLayout.VERTICAL);
    // Cleared so that a rebuild without items keeps no stale pager reference.
    this.headerListView = null;
    if (this.listType != 1)
    {
      // The controller is created even when items are empty, so setItems can create the pager
      // later.
      this.headerAdapter = new AdBannerController(this.activity, this.adapterFactory);
      if ((this.items != null) && (this.items.size() > 0))
      {
        this.headerListView = this.headerAdapter.createPagerView(this.listView, this.items, this.layout, this.listType);
        this.layout.addView(this.headerListView);
      }
    }
    // List type 1 gives 4, 2 gives 64 and 3 gives 512; other types keep 4.
    int linkType = 4;
    switch (this.listType)
    {
    case 1:
      linkType = 4;
      break;
    case 2:
      linkType = 64;
      break;
    case 3:
      linkType = 512;
      break;
    default:
      break;
    }
    LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    this.linkView = this.activity.createTextLinkView(linkType, 0, MarketBaseActivity.LINK_VIEW_DEFAULT);
    // The id provider forwards each slot to getAdItemId, so the ad statistic ids follow the list
    // type.
    this.adLayout =
        ItemViewFactory.createItemViewHolderWithParams(this.activity, this.listView, this.linkInfo, localLayoutParams, true, hasAd(), this.listener, new ItemViewFactory.ItemIdProvider()
        {
          @Override
          public long idAt(int slot) {
            return FeatureListView.this.getAdItemId(slot);
          }
        }
        , null);
    // adLayout may be null; it is then not added here, and refresh skips it.
    if (this.adLayout != null) {
      ItemView localItemView = (ItemView) this.adLayout;
      this.layout.addView(localItemView.getRootView(), localLayoutParams);
    }
    // onPause appends a path id chosen by the list type and returns 0.
    this.headerBar = new AppGridSection(this.activity, this.layout, this.defaultFilter, this.listener, true, hasLinkView()) {
      @Override
      public int onPause() {
        switch (FeatureListView.this.listType) {
          case 1:
            OpPathLabels.appendId(1114130L);
            break;
          case 2:
            OpPathLabels.appendId(3211277L);
            break;
          case 3:
            OpPathLabels.appendId(4259852L);
            break;
          default:
            break;
        }
        return 0;
      }
    };
    // Binding and refreshing before the bar is added gives it content for its first layout.
    this.filter = this.defaultFilter;
    this.headerView = this.headerBar.getRootView();
    this.headerBar.bind(this.defaultFilter);
    this.headerBar.refresh();
    if ((this.listView instanceof GridView))
      this.headerView.setBackgroundResource(R.drawable.bg_feature_list_left_item);
    this.layout.addView(this.headerView, localLayoutParams);
    // A row holding an icon and the link view, fixed at tab bar height. getHeaderHeight adds that
    // same dimension only when the link view is visible and has children.
    if (this.linkView != null) {
      LinearLayout linkRowLayout = new LinearLayout(this.activity);
      linkRowLayout.setOrientation(LinearLayout.HORIZONTAL);
      linkRowLayout.setGravity(Gravity.CENTER_VERTICAL);
      linkRowLayout.setId(R.id.text_link_lay);
      LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      ImageView localImageView = new ImageView(this.activity);
      localImageView.setId(R.id.text_link_img);
      localImageView.setBackgroundDrawable(this.activity.getDrawableRes(R.drawable.bg_starters));
      imageParams.leftMargin = this.activity.getDimensionPx(R.dimen.text_link_content_padding_left);
      linkRowLayout.addView(localImageView, imageParams);
      LinearLayout.LayoutParams linkParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
      linkRowLayout.addView(this.linkView, linkParams);
      if ((this.listView instanceof GridView))
        linkRowLayout.setBackgroundResource(R.drawable.bg_feature_list_left_normal);
      LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.activity.getDimensionPx(R.dimen.tab_bar_height));
      this.layout.addView(linkRowLayout, rowParams);
    }
  }

  public void updateHeaderListVisibility()
  {
    if (this.headerListView != null)
    {
      if (hasHeaderAdapterItems())
        this.headerListView.setVisibility(View.VISIBLE);
      else
        this.headerListView.setVisibility(View.GONE);
    }
  }

  public void updateHeaderVisibility()
  {
    if (this.headerView != null)
    {
      if (hasHeaderBar())
        this.headerView.setVisibility(View.VISIBLE);
      else
        this.headerView.setVisibility(View.GONE);
    }
  }

  public AdBannerController getHeaderAdapter()
  {
    return this.headerAdapter;
  }

  public AppGridSection getHeaderBar()
  {
    return this.headerBar;
  }

  public BaseCardItem getAdLayout() {
    return this.adLayout;
  }

  /**
   * Example: a visible pager whose items are 200 px, a displayable bar of 120 px and a visible
   * link view with children, on a 48 px tab bar. That gives 368 plus the ad item's measured
   * height.
   */
  public int getHeaderHeight()
  {
    int height = 0;
    if ((this.headerListView != null) && (this.headerListView.getVisibility() == View.VISIBLE))
      height = this.headerAdapter.getGallery().getItemHeight();
    if ((this.headerBar != null) && (this.headerBar.isDisplayable()))
      height += this.headerBar.calcHeight();
    if ((this.linkView != null) && (this.linkView.getVisibility() == View.VISIBLE) && (this.linkView.getChildCount() > 0))
      height += this.activity.getDimensionPx(R.dimen.tab_bar_height);
    return  height + ItemViewFactory.measureHeight(this.adLayout);
  }

  public View getLayout()
  {
    return  this.layout;
  }

  public boolean hasContent() {
      return hasVisibleContent(true);
  }

  /**
   * With includePager false the pager is ignored, so the result depends only on the header bar,
   * the ad item and the link row.
   */
  public boolean hasVisibleContent(boolean includePager)
  {
    // Any single visible part makes this true.
    return ((includePager) && (this.headerListView != null) && (this.headerListView.getVisibility() == View.VISIBLE)) || ((this.headerBar != null) && (this.headerBar.isDisplayable())) || (ItemViewFactory.hasData(this.adLayout)) || ((this.linkView != null) && (this.linkView.getVisibility() == View.VISIBLE) && (this.linkView.getChildCount() > 0));
  }

  public void onResume()
  {
    // Only the header bar's items are recycled; the pager and the ad item are left as they are.
    if (this.headerBar != null)
      this.headerBar.recycleItems();
  }

  @Override
  public void refresh()
  {
    // Only parts that currently show content are moved back to position 0. The header bar also
    // recomputes its indexes.
    if ((this.headerBar != null) && (this.headerBar.isDisplayable()))
    {
      this.headerBar.setPosition(0);
      this.headerBar.updateIndexes();
    }
    if ((this.adLayout != null) && (ItemViewFactory.hasData(this.adLayout)))
      this.adLayout.setPosition(0);
  }

  public void setFilter(AppListInfo paramAppListInfo)
  {
    this.filter = paramAppListInfo;
    if (this.headerBar != null)
    {
      this.headerBar.bind(paramAppListInfo);
      // The position is reset only when the rebound bar will display; refresh runs either way.
      if (this.headerBar.isDisplayable())
        this.headerBar.setPosition(0);
      this.headerBar.refresh();
    }
    // With the bar hidden on a ListView, header dividers are turned off. A GridView is left
    // unchanged.
    if (!hasHeaderBar())
    {
      if ((this.listView instanceof ListView))
        ((ListView)this.listView).setHeaderDividersEnabled(false);
      else if ((this.listView instanceof GridView))
      {
      }
    }
    updateHeaderVisibility();
  }

  /**
   * paramList must be non-null, and buildLayout must have run, since the first branch calls
   * headerAdapter. A non-empty list creates the pager at index 0 (the top) the first time. After
   * that it swaps the items into the existing controller and shows the pager. An empty list hides
   * an existing pager.
   */
  public void setItems(AbsListView paramAbsListView, List<AppSearchInfo> paramList)
  {
    if (paramList.size() > 0)
    {
      if (this.headerListView == null)
      {
        this.headerListView = this.headerAdapter.createPagerView(paramAbsListView, paramList, this.layout, this.listType);
        this.layout.addView(this.headerListView, 0);
        this.headerAdapter.refreshIndicator();
      }
      else
      {
        if (this.headerAdapter != null)
        {
          this.headerAdapter.setItems(paramList);
          this.headerAdapter.refreshIndicator();
        }
        this.headerListView.setVisibility(View.VISIBLE);
      }
    }
    else if (this.headerListView != null)
      this.headerListView.setVisibility(View.GONE);
  }

  /**
   * This is the only path into buildLayout, so it must be called before the view is used. Each
   * call rebuilds every part and drops the earlier views.
   */
  public void setListener(ListAdapterBase paramListAdapterBase)
  {
    this.listener = paramListAdapterBase;
    buildLayout();
  }

  public void updateAdLinks(LaunchItemInfo iteminfo)
  {
    // The flag is recomputed now, so it reflects the header bar created by buildLayout.
    ItemViewFactory.bindItemWithFlag(iteminfo, this.adLayout, hasAd());
  }
}
