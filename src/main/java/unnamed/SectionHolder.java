/*
 * Builds a single-row recommendation card: a title bar, a subtitle, and a ScrollableImage whose
 * content row holds a left spacer and eight app item views over a background image. The
 * constructor must run in a fixed order: setData trims the group to eight apps, initDimensions
 * derives the pixel sizes, then initViews builds every view from those sizes. bindData fills the
 * views from the AppGroup, and bindView loads the background through ImageLoader3, which calls
 * back into the ImageTarget methods here. As the row scrolls, onPositionChanged saves the offset
 * into the group and loads item holders once they come on screen. Taps on the card or an item are
 * recorded and then launch the group or open the app.
 */
package unnamed;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.common.ui.ThemeBasedActivity;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.IconView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief 单排推荐
 */
public class SectionHolder extends BaseCardItem implements ItemView, ScrollableImage.PositionCallback,
                                                           View.OnClickListener, ImageLoader3.ImageTarget
{
     protected int screenWidth = 0;
     protected int itemWidth = 0;
     protected int itemGap = 0;
     /**
      * Holds the width of the blank strip left of the first item, from getLeftBlankWidth, not an
      * image height; it sizes the spacer view and is passed to ScrollableImage.
      */
     protected int imageHeight = 0;
     protected int itemLeft = 0;
     protected int itemRight = 0;
     /**
      * -1 means no scroll position has been handled since the last bindData, which makes the next
      * isUpdateNeeded call return true.
      */
     protected int lastPosition = -1;
     /**
      * Pixels by which the last item that is partly visible at rest overhangs the right screen
      * edge, from getTailOffset; the scroll math subtracts it before counting items scrolled past.
      */
     protected int tailOffset = 0;

     protected RelativeLayout titleBar;
     protected ScrollableImage scrollableImage;
     protected LinearLayout contentContainer;
     protected TextView titleText;
     protected TextView subtitleView;
     protected TextView leftLabel;
     protected TextView moreLink;
     protected ImageView backgroundView;

     /**
      * Key of the last background image request; bindView passes the old value to
      * requestImageWithKey before replacing it with the primary key.
      */
     private Object currentKey;
     private LinearLayout rootLayout;
     /**
      * Filled with exactly eight holders by createItemViews, in row order, so index i matches app
      * i of the group.
      */
     private List<DownloadRecommendHolder> itemViews = new ArrayList<DownloadRecommendHolder>();
     private View spacerView;
     private RelativeLayout.LayoutParams headerParams;
     private LinearLayout.LayoutParams contentParams;
     protected ParallaxDataSource statSource;
     /**
      * Set by getDefaultDrawable when a cached drawable is found, and cleared by the next
      * setDrawable, which then skips the loadData call.
      */
     private boolean loadingPending = false;
     private ImageLoader3 imageLoader;
     /**
      * 0 means no override; the anonymous ScrollableImage then uses ScrollableImage.imageRatio.
      */
     private float imageRatio = 0;

     @Override
     public void setData(Object data)
     {
          // Casts to AppGroup, so any other type throws ClassCastException.
          setData((AppGroup)data);
     }

    @Override
    public View getRootView()
     {
          return getRootLayout();
     }

     public SectionHolder(MarketBaseActivity context, AppGroup data, ListContext uiContext, boolean multiPackage,
                               ParallaxDataSource statSource, float imageRatio)
     {
          // Data is passed as null here and set just below through the trimming setData, so the
          // base class never holds an untrimmed list.
          super(context, null, uiContext, multiPackage);
          // With no source the field stays null and every getStat* method returns 0.
          if (statSource != null)
          {
               this.statSource = statSource;
          }

          // Must come before initViews, which hands getData() to ScrollableImage and reads the app
          // list.
          setData(data);
          imageLoader = ImageLoader3.getInstance(getActivity());
          initDimensions();
          // This must be set before initViews, whose header reads it. 0 falls back to
          // ScrollableImage.imageRatio.
          this.imageRatio = imageRatio;
          // Needs the dimensions from initDimensions for the spacer and item widths, and the
          // trimmed data set above.
          initViews();
     }

     public SectionHolder(MarketBaseActivity context, AppGroup data, ListContext uiContext, boolean multiPackage,
                               ParallaxDataSource statSource)
     {
          // Passes 0 as the image ratio, which selects ScrollableImage's default.
          this(context, data, uiContext, multiPackage, statSource, 0);
     }

     public List<DownloadRecommendHolder> getItemViews()
     {
          return itemViews;
     }



     /**
      * The order matters: getLeftBlankWidth reads itemWidth and itemGap, and getTailOffset reads
      * all three earlier values, so moving a line reads a zero field.
      */
     public void initDimensions()
     {
          screenWidth = getActivity().getScreenWidth();
          itemWidth = getItemWidth();
          itemGap = getItemGap();
          imageHeight = getLeftBlankWidth();
          tailOffset = getTailOffset();
     }

     public int getItemWidth()
     {
          return getActivity().dip2px(85);
     }

     /*计算背景图左滑距离*/
     public int getTailOffset()
     {
          // Counts the items needed to cover the width right of the blank strip, rounding up so a
          // partly shown item counts whole. If dip2px gives 170 for 85, 4 for 2 and 20 for 10 on a
          // 1080 px screen, the blank is 534 and ceil(546 / 174) = 4.
          int itemCount = (int)Math.ceil((screenWidth - imageHeight) * 1f / (itemWidth + itemGap));
          // How far that last counted item reaches past the right edge; with the numbers above 534
          // + 4 * 174 - 1080 = 150.
          int offset = imageHeight + (itemCount * (itemWidth + itemGap)) - screenWidth;
          return offset;
     }

     public int getItemGap()
     {
          return getActivity().dip2px(2);
     }

     public int getLeftBlankWidth()
     {
          Logger.error("ParallexView left blank width:" + (screenWidth - (itemWidth * 3 + itemGap * 4 + activity.dip2px(10))));
		// Leaves room for exactly three items, four gaps and a 10 dp margin; whatever is left of
		// the screen width becomes the blank strip.
		return screenWidth - (itemWidth * 3 + itemGap * 4 + activity.dip2px(10));
     }

     public void setData(AppGroup data)
     {
          // A null group throws here; an empty app list gives showSize 0 and an empty list.
          int descriptionsSize = data.getApps().size();
          int showSize = Math.min(8, descriptionsSize);
          // subList returns a view of the group's own list, not a copy, and the group then holds
          // that view. At most eight apps are kept because only eight item views exist.
          List<AppInfo> descriptions = data.getApps().subList(0, showSize);
          data.setApps(descriptions);
          super.setData(data);
     }

     public void initViews()
     {
          rootLayout = new LinearLayout(getActivity());
          rootLayout.setOrientation(LinearLayout.VERTICAL);

          // The title bar and subtitle are each added with their own height, and contentParams is
          // rebuilt before every addView so no two children share one params object.
          View titleBar = createTitleBar();
          if (titleBar != null)
          {
               int itemHeight = getTitleHeight();
               contentParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, itemHeight);
               rootLayout.addView(titleBar, contentParams);
          }

          View subtitleView = createSubtitle();
          if (subtitleView != null)
          {
               int itemHeight = getBottomHeight();
               contentParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, itemHeight);
               rootLayout.addView(subtitleView, contentParams);
          }

          // Overrides the ratio getter so that a nonzero ratio from the constructor wins over the
          // class default.
          scrollableImage = new ScrollableImage(getActivity(), (AppGroup)getData(), imageHeight)
          {
               @Override
               public float getImageRatioDensityHeigh()
               {
                    return SectionHolder.this.imageRatio != 0 ? SectionHolder.this.imageRatio
                                                              : ScrollableImage.imageRatio;
               }
          };

          // Scroll changes come back through onPositionChanged.
          scrollableImage.setPositionCallback(this);

          backgroundView = (ImageView)scrollableImage.getBackGroundView();
          backgroundView.setOnClickListener(this);

          contentContainer = scrollableImage.getContentContainer();

          // A transparent spacer as wide as the blank strip pushes the first item right so the
          // background shows there; it and the background both route taps to onClick.
          spacerView = new View(getActivity());
          contentParams = new LinearLayout.LayoutParams(imageHeight, RelativeLayout.LayoutParams.FILL_PARENT);
          contentParams.gravity = Gravity.CENTER_VERTICAL;
          contentContainer.addView(spacerView, contentParams);
          spacerView.setBackgroundColor(Color.TRANSPARENT);
          spacerView.setOnClickListener(this);

          // Must run after contentContainer is set, since the items are appended to it after the
          // spacer.
          createItemViews();

          contentParams = new LinearLayout.LayoutParams(
               LinearLayout.LayoutParams.WRAP_CONTENT, getBodyHeight());
          rootLayout.addView(scrollableImage, contentParams);
     }

     public int getTitleHeight()
     {
          return getActivity().getDimenPx(R.dimen.banner_multi_title_height);
     }

     public int getBottomHeight()
     {
          return getActivity().getDimenPx(R.dimen.banner_multi_title_height);
     }

     /**
      * The ids are needed because titleText's RIGHT_OF and LEFT_OF rules refer to the label and
      * the more link by id. The placeholder texts are replaced by setTitle and setTitleText when
      * bindData runs.
      */
     public View createTitleBar()
     {
          titleBar = new RelativeLayout(getActivity());
          titleBar.setId(10);
          titleBar.setOnClickListener(this);
          titleBar.setBackgroundDrawable(getActivity().getDrawableRes(R.drawable.bg_list_item));

          int margin = getActivity().getDimenPx(R.dimen.banner_multi_padding);
          titleBar.setPadding(margin, 0, margin, 0);
          // 左侧的Label
          leftLabel = new TextView(getActivity());
          leftLabel.setId(1);
          leftLabel.setSingleLine();
          leftLabel.setEllipsize(TextUtils.TruncateAt.END);
          // The red background is the default; setTitle replaces it with the group's color.
          leftLabel.setText("多排");
          leftLabel.setGravity(Gravity.CENTER_VERTICAL);
          leftLabel.setBackgroundColor(Color.RED);
          leftLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPx(R.dimen.general_rule_f_3));
          leftLabel.setTextColor(getActivity().getResources().getColor(R.color.general_rule_c_1));

          int p = getActivity().dip2px(3);
          leftLabel.setPadding(p, 0, p, 0);

          headerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                         RelativeLayout.LayoutParams.WRAP_CONTENT);
          //左侧
          headerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
          headerParams.addRule(RelativeLayout.CENTER_VERTICAL);
          titleBar.addView(leftLabel, headerParams);

          //更多
          moreLink = new TextView(getActivity());
          moreLink.setId(2);
          moreLink.setSingleLine();
          moreLink.setEllipsize(TextUtils.TruncateAt.END);
          moreLink.setText("更多");
          moreLink.setOnClickListener(this);
          moreLink.setClickable(true);
          moreLink.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_7));
          moreLink.setGravity(Gravity.CENTER_VERTICAL);
          moreLink.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPx(R.dimen.general_rule_f_3));

          headerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                         RelativeLayout.LayoutParams.WRAP_CONTENT);

          headerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
          headerParams.addRule(RelativeLayout.CENTER_VERTICAL);
          titleBar.addView(moreLink, headerParams);
          //titleText
          titleText = new TextView(getActivity());
          titleText.setText("这里是标题!");
          titleText.setSingleLine();
          titleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
          titleText.setEllipsize(TextUtils.TruncateAt.END);
          titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPx(R.dimen.general_rule_f_3));
          titleText.setTextColor(getActivity().getResources().getColor(R.color.general_rule_c_5));

          headerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                         RelativeLayout.LayoutParams.WRAP_CONTENT);
          // Placing the title between the label and the more link lets its END ellipsis cut long
          // titles before they overlap the more link.
          headerParams.addRule(RelativeLayout.RIGHT_OF, leftLabel.getId());
          headerParams.addRule(RelativeLayout.LEFT_OF, moreLink.getId());
          headerParams.addRule(RelativeLayout.CENTER_VERTICAL);
          headerParams.leftMargin = getActivity().getDimenOffset(R.dimen.banner_single_opt_padding);
          titleBar.addView(titleText, headerParams);

          return titleBar;
     }

     public View createSubtitle()
     {
          subtitleView = new TextView(getActivity());
          subtitleView.setId(20);

          // Up to two lines; setSubtitle hides the view when the text is empty.
          subtitleView.setMaxLines(2);
          subtitleView.setEllipsize(TextUtils.TruncateAt.END);
          subtitleView.setTextColor(getActivity().getResources().getColor(R.color.item_content));
          subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPx(R.dimen.general_rule_f_2));
          subtitleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
          int padding = getActivity().getDimenPx(R.dimen.banner_multi_padding);
          subtitleView.setPadding(padding, 0, padding, 0);
          subtitleView.setOnClickListener(this);

          return subtitleView;
     }

     public int getBodyHeight()
     {
          return scrollableImage.computeBackgroundHeight();
     }

     /**
      * Estimates the card height without building it. The body height resource is scaled by screen
      * width over 480 * density / 1.5, and the title height is added. At density 1.5 a 720 px
      * screen gives 1.5 times the body height.
      */
     public static int calcHeight(ThemeBasedActivity context, AbsListView view)
     {
          // The view is only checked for null and not read further. The context is cast to
          // MarketBaseActivity to get the screen width.
          if (context == null || view == null)
          {
               return 0;
          }

          Resources r = context.getResources();
          int bodyHeight = context.getDimenPx(R.dimen.banner_multi_body_height);

          int width = ((MarketBaseActivity)context).getScreenWidth();
          int height = (int)(width * 1.0f / (480 * r.getDisplayMetrics().density / 1.5f) * bodyHeight);
          int totalHeight = height + context.getDimenPx(R.dimen.banner_multi_title_height);
          return totalHeight;
     }

     public void refreshData()
     {
          if (scrollableImage != null)
          {
               scrollableImage.setDataForScrollabled((AppGroup)getData());
          }
     }

     /**
      * background is a color int for the label. When the title is empty the label is hidden and
      * titleText's left margin is set to 0 so the title starts at the left edge.
      */
     public void setTitle(CharSequence title, int background)
     {
          if (leftLabel != null)
          {
               if (!StringUtils2.isEmpty(title))
               {
                    leftLabel.setVisibility(View.VISIBLE);
                    leftLabel.setText(title);
                    leftLabel.setBackgroundColor(background);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)titleText.getLayoutParams();
                    params.leftMargin = getActivity().getDimenOffset(R.dimen.banner_single_opt_padding);
                    titleText.setLayoutParams(params);
               }
               else
               {
                    leftLabel.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)titleText.getLayoutParams();
                    params.leftMargin = 0;
                    titleText.setLayoutParams(params);
               }
          }
     }

     public void setTitleText(CharSequence title)
     {
          if (titleText != null)
          {
               titleText.setText(StringUtils2.defaultIfEmpty(title, (String)title));
          }
     }

     /**
      * The group's download URL is the main key for the background image, and its description is
      * the fallback key.
      */
     private Object getPrimaryKey()
     {
          return getData() == null ? null : ((AppGroup)getData()).getDownloadUrl();
     }

     private Object getSecondaryKey()
     {
          return getData() == null ? null : ((AppGroup)getData()).getDescription();
     }

     /**
      * @brief 当广告绑定到Adapter上的时候调用
      */
     @Override
     public void bindView()
     {
          // Called with the previous currentKey before the new key is stored, the same call
          // unbindView makes.
          imageLoader.requestImageWithKey(currentKey, getSecondaryKey(), this);
          backgroundView.setBackgroundDrawable(getActivity().obtainDrawable(getItemBackgroundRes()));
          currentKey = getPrimaryKey();
          // Asks for the primary-key image and names the secondary key as the fallback; results
          // come back through setDrawable.
          imageLoader.displayImageWithFallback(currentKey, getSecondaryKey(), this);
          // 设置各个图标部件
          loadItemImages();
     }

     protected int getItemBackgroundRes()
     {
          return R.drawable.bg_item_pressed_shape;
     }

     /**
      * @brief 当广告解除绑定到Listview的时候调用
      */
     @Override
     public void unbindView()
     {
          imageLoader.requestImageWithKey(currentKey, getSecondaryKey(), this);
     }

     public ViewGroup getRootLayout()
     {
          return rootLayout;
     }

     /**
      * Returns the cached drawable for the key, if any, and raises loadingPending so that the
      * matching setDrawable only sets the background.
      */
     @Override
     public Drawable getDefaultDrawable(Object key)
     {
          Drawable d = null;
          if (key != null)
          {
               d = DrawableCache.getSmallDrawable(key);
               if (d != null && !loadingPending)
               {
                    loadingPending = true;
               }
          }

          return d;
     }

     @Override
     public Drawable getErrorDrawable(Object key)
     {
          // The key is used both through its hashCode, as a cache name, and cast to String as the
          // fetch source. A null or non-String key therefore throws.
          String str = String.valueOf(key.hashCode());
          Drawable drawable = ImageLoader3.loadDrawable(getActivity(), str, false);
          if (drawable == null)
          {
               drawable = ImageLoader3.fetchDrawable(getActivity(), str, (String)key, false);
          }

          return drawable;
     }

     @Override
     public boolean needsLoad(Object key)
     {
          if (key != null)
          {
               boolean same = key.equals(currentKey);
               return same || key.equals(getSecondaryKey());
          }
          return false;
     }

     @Override
     public void setDrawable(Object key, Drawable d)
     {
          // Drops results whose key matches neither key of the current group, for example a late
          // image for a group this holder no longer shows.
          if (key == null || !(key.equals(getPrimaryKey()) || key.equals(getSecondaryKey())))
          {
               return;
          }

          // Caches the drawable under its key, which lets isCompact and getDefaultDrawable find it
          // later.
          DrawableCache.putSmallDrawable(key, d);
          DrawableCache.retainSmallDrawable(d);

          // Both branches set the background. The non-pending branch also triggers loadData when
          // the card is in the visible list.
          if (loadingPending)
          {
               backgroundView.setBackgroundDrawable(d);
               loadingPending = false;
          }
          else
          {
               backgroundView.setBackgroundDrawable(d);

               if (isInVisibleList())
               {
                    loadData();
               }
          }
     }

     /**
      * True when either image key already has a cached drawable.
      */
     @Override
     protected boolean isCompact()
     {

          // 在缓存中(此打开会很快)
          return DrawableCache.getSmallDrawable(getPrimaryKey()) != null
                 || DrawableCache.getSmallDrawable(getSecondaryKey()) != null;
     }

     public void clearItemIcons()
     {
          if (itemViews == null || itemViews.size() <= 0)
          {
               return;
          }

          // Passes null to each holder's refreshState for all eight holders.
          for (int i = 0; i < itemViews.size(); i++)
          {
               itemViews.get(i).refreshState(null);
          }
     }

     public void bindData()
     {
          // Reset so the next onPositionChanged recomputes which items are visible for the new
          // data.
          lastPosition = -1;
          final AppGroup data = (AppGroup)getData();
          // The group fields are used as carriers: packageName gives the title, versionCode the
          // saved scroll offset, versionName the subtitle, title and sortOrder the label text and
          // color.
          setTitleText(data.getPackageName());
          bindAppItems();

          if (scrollableImage != null)
          {
               // Restores the offset that onPositionChanged stored in versionCode when this group
               // was last scrolled.
               scrollableImage.scrollParallaxTo(data.getVersionCode());
          }

          setSubtitle(data.getVersionName());

          setTitle(data.getTitle(), data.getSortOrder());
          updateMoreVisibility(data);
          // Registers the card root with ActionBarActivity through addIgnoredView.
          if (getActivity() instanceof ActionBarActivity)
          {
               ((ActionBarActivity)getActivity()).addIgnoredView(rootLayout);
          }
     }

     /**
      * @brief 设置more按钮
      */
     public void updateMoreVisibility(AppGroup data)
     {
          if (data != null)
          {
               // The more link shows only when the group has launch info; onClick does nothing
               // without it.
               moreLink.setVisibility(data.getLaunchInfo() == null ? View.GONE : View.VISIBLE);
          }
     }

     @Override
     public void refreshGif()
     {
          // The list was trimmed to eight in setData, so showSize equals the app count here.
          int size = ((AppGroup)getData()).getApps().size();
          int showSize = Math.min(8, size);
          for (int i = 0; i < 8; i++)
          {
               if (i < showSize)
               {
                    itemViews.get(i).refreshGif();
               }
          }
     }

     protected void bindAppItems()
     {
          List<AppInfo> descriptions = ((AppGroup)getData()).getApps();
          int size = descriptions.size();
          int showSize = Math.min(8, size);
          // All eight holders are visited: the first showSize are shown and bound, and the rest
          // are hidden, so a shorter group leaves no old items visible.
          for (int i = 0; i < 8; i++)
          {
               if (i < showSize)
               {
                    final AppInfo app = descriptions.get(i);
                    DownloadRecommendHolder itemView = itemViews.get(i);
                    itemView.getView().setVisibility(View.VISIBLE);
                    itemView.bindAppInfo(app);
                    // A new listener is attached on every bind, capturing the app for this slot.
                    itemView.getRootView().setOnClickListener(new View.OnClickListener()
                    {
                         @Override
                         public void onClick(View view)
                         {
                              if (SectionHolder.this.getActivity() == null)
                              {
                                   return;
                              }
                              // Uses the channel stat id, or a fixed id when the channel id is 0,
                              // for example when there is no stat source.
                              OpPathLabels.appendId(getStatChannel() == 0 ? 393217L : getStatChannel());
                              AdAnalyticsManager.getInstance().recordClicked(app);
                              // Item type 2 opens as a web page; every other type opens
                              // AppDetailsActivity with the app and data type 1 as extras.
                              if (app.getItemType() == 2)
                              {
	                              FeatureListAdapter.openWebPage(getActivity(), app);
                              }
                              else
                              {
                                   Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
                                   intent.putExtra("EXTRA_DATA_TYPE", 1);
                                   intent.putExtra("EXTRA_DATA", app);
                                   getActivity().startActivity(intent);
                              }
                         }
                    });

               }
               else
               {
                    itemViews.get(i).getView().setVisibility(View.GONE);
               }
          }
     }

     protected void createItemViews()
     {
          for (int i = 0; i < 8; i++)
          {
               DownloadRecommendHolder item = new DownloadRecommendHolder(getActivity(), null, getListContext(),
                                                                          listMode)
               {
                    // Maps the holder position to a stat id from the data source: 0 to slot 1, 5
                    // to slot 2, 8 to slot 3, and any other position to 0.
                    @Override
                    protected int getActionCode(int position)
                    {
                         int result = 0;
                         switch (position)
                         {
                              case 0:
                              {
                                   result = (int)SectionHolder.this.getStatId(1);
                                   break;
                              }
                              case 5:
                              {
                                   result = (int)SectionHolder.this.getStatId(2);
                                   break;
                              }
                              case 8:
                              {
                                   result = (int)SectionHolder.this.getStatId(3);
                                   break;
                              }
                              default:
                              {
                                   break;
                              }
                         }

                         return result;
                    }
               };

               // Icons are drawn rounded when the holder has an IconView.
               if (item.getIconView() != null)
               {
                    ((IconView)item.getIconView()).setRoundDrawble(true);
               }
               itemViews.add(item);
               // Fixes each holder's position to its index, which getActionCode receives.
               item.updatePosition(i, false);
               LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth,
                                                                                LinearLayout.LayoutParams.WRAP_CONTENT);
               params.gravity = Gravity.CENTER_VERTICAL;
               // The first item gets no left margin because it sits right after the spacer; the
               // others are itemGap apart.
               if (i != 0)
               {
                    params.leftMargin = itemGap;
               }
               contentContainer.addView(item.getView(), params);
          }
     }

     protected void loadItemImages()
     {
          // Returns early when there are no holders or no data, since bindView can be called
          // before data is set.
          if (itemViews == null || itemViews.size() <= 0 || getData() == null)
          {
               return;
          }

          List<AppInfo> descriptions = ((AppGroup)getData()).getApps();
          int size = descriptions.size();
          int showSize = Math.min(8, size);
          for (int i = 0; i < showSize; i++)
          {
               // Bounds check so a list longer than the holder list cannot index past the eight
               // holders.
               if (itemViews.size() > i)
               {
                    itemViews.get(i).updateIcon(null, true);
               }
          }
     }

     protected void setSubtitle(String subtitle)
     {
          if (subtitleView != null)
          {
               subtitleView.setText(subtitle);
               if (StringUtils2.isEmpty(subtitle))
               {
                    subtitleView.setVisibility(View.GONE);
               }
               else
               {
                    subtitleView.setVisibility(View.VISIBLE);
               }
          }
     }

     /**
      * Handles taps on the title bar, subtitle, more link, background and spacer; item taps use
      * their own listeners from bindAppItems. Nothing happens without launch info.
      */
     @Override
     public void onClick(View view)
     {
          AppGroup data = (AppGroup)getData();
          if (data.getLaunchInfo() == null)
          {
               return;
          }

          // The more link records position stat id 4, and every other target records the source
          // stat id.
          if (view == moreLink)
          {
               OpPathLabels.appendId(getStatId(4));
          }
          else
          {
               OpPathLabels.appendId(getStatSource());
          }

          AdAnalyticsManager.getInstance().recordClicked(data);
          // Copies the group's data into its launch info before LaunchManager receives it.
          data.copyTo(data.getLaunchInfo());
          LaunchManager.getInstance().launch(data.getLaunchInfo(), getPosition(), getActivity(),
                                             1, null);


     }

     @Override
     public void onPositionChanged(int currentScrollX)
     {
          AppGroup data = (AppGroup)getData();
          if (data == null)
          {
               return;
          }
          // Saves the offset in versionCode first, so bindData can restore it even when the
          // visibility update below is skipped.
          data.setVersionCode(currentScrollX);
          if (!isUpdateNeeded(currentScrollX, lastPosition))
          {
               return;
          }

          // currentScrollX is 0 at rest and negative when scrolled left, so adding it to a child's
          // left and right gives its screen position. An item counts as visible when that span
          // overlaps 0 to screenWidth.
          for (int i = 0; i < data.getApps().size(); i++)
          {
               DownloadRecommendHolder holder = itemViews.get(i);
               itemLeft = currentScrollX + holder.getView().getLeft();
               itemRight = currentScrollX + holder.getView().getRight();
               if (itemRight > 0 && itemLeft < screenWidth)
               {
                    // loadData runs only when a holder first becomes visible; holders that scroll
                    // away are only marked invisible.
                    if (!holder.isVisible())
                    {
                         holder.loadData();
                         holder.setVisible(true);
                    }
               }
               else
               {
                    holder.setVisible(false);
               }
          }

          // Stores how many item widths have scrolled past the tail offset. With tailOffset 150,
          // gap 4 and width 170, scrollX -400 gives ceil((400 - 157) / 174) = 2.
          if (-currentScrollX > tailOffset + itemGap)
          {
               lastPosition = (int)Math.ceil(
                    (-currentScrollX - tailOffset - itemGap - 3) * 1f / (itemWidth + itemGap));
          }
          else if (lastPosition == -1)
          {
               lastPosition = 0;
          }

     }

     /**
      * Returns true on the first call after a bind. Otherwise it returns true only when the scroll
      * is past tailOffset + itemGap + 3 and the item index computed as in onPositionChanged
      * differs from the last one.
      */
     public boolean isUpdateNeeded(int currentScrollX, int lastLeftPosition)
     {
          if (lastLeftPosition == -1)
          {
               return true;
          }

          if (-currentScrollX < tailOffset + itemGap + 3)
          {
               return false;
          }


          // With the example numbers, -500 gives ceil(343 / 174) = 2, the same as -400, so there
          // is no update; -520 gives ceil(363 / 174) = 3, so the visible items are recomputed.
          int curLeftPosition = (int)Math.ceil(
               (-currentScrollX - tailOffset - itemGap - 3) * 1f / (itemWidth + itemGap));

          if (curLeftPosition == lastLeftPosition)
          {
               return false;
          }

          return true;
     }

     /**
      * Each of these three getters returns 0 when no stat source was given.
      */
     public long getStatId(int position)
     {
          return statSource == null ? 0 : statSource.getPositionStatId(position);
     }

     public long getStatChannel()
     {
          return statSource == null ? 0 : statSource.getChannelStatId();
     }

     public long getStatSource()
     {
          return statSource == null ? 0 : statSource.getSourceStatId();
     }

     /**
      * Supplies statistics ids. This class asks for positions 1 to 4, for the channel id on item
      * taps, and for the source id on card taps.
      */
     public interface ParallaxDataSource
     {
          long getPositionStatId(int position);

          long getChannelStatId();

          long getSourceStatId();
     }
}
