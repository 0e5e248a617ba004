/*
 * Builds one list row of up to three video tiles in code, fills them from a line info's video list
 * and loads each tile's thumbnail, type badge and state icon through ImageLoader3 with the card
 * itself as target. Loaded drawables come back through setDrawable, which matches each one to its
 * tile by URL and stores it in the small drawable cache. A tap on a play overlay is routed by the
 * video's state to a web page, to an installed app, or to a download dialog, and each path records
 * analytics first. updateViews sets the shared videos list, and bindView, unbindView, setDrawable,
 * setPosition and onClick all read it, so updateViews must run before any of them. The installed
 * flag is written while the dialog is being built and read when its positive button is pressed.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.ui.CooperateWebPageActivity;
import com.priravan.market.ui.DownloadActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.WebPageActivity;
import com.azyx.play.R;

import java.util.List;

/**
 * Acts as the list item view, as the click listener for the three play overlays and as the image
 * target that receives each loaded drawable keyed by its URL.
 */
public class CooperateVideoCard extends BaseCardItem<CooperateVideoLineInfo> implements ItemView, View.OnClickListener, ImageLoader3.ImageTarget {

  private LinearLayout rootLayout;
  /**
   * Index i of every per-tile array holds the views for videos.get(i), and every loop over videos
   * is capped by both the list size and the array length.
   */
  private LinearLayout itemLayouts[] = new LinearLayout[3];
  private RelativeLayout thumbContainers[] = new RelativeLayout[3];
  private ImageView thumbnails[] = new ImageView[3];
  private ImageView extraImages[] = new ImageView[3];
  private ImageView stateIcons[] = new ImageView[3];
  private TextView titles[] = new TextView[3];
  private TextView subtitles[] = new TextView[3];
  private ImageView playButtons[] = new ImageView[3];
  /**
   * Read only in initViews, to get the screen width that sizes the tiles.
   */
  private WindowManager windowManager;
  /**
   * Refreshed from getData() in updateViews; videos stays null until then.
   */
  public CooperateVideoLineInfo cooperateItem;
  public List<CooperateVideoItemInfo> videos;
  /**
   * Sent as EXTRA_COOPERATE_ID in both web page intents and in reportClick.
   */
  private int cooperateId = 0;
  private ImageLoader3 imageLoader;
  /**
   * Mode 0 appends the last UI node id plus 2 to the op path on click, mode 1 appends a fixed id,
   * and any other value appends nothing.
   */
  private int displayMode = 0;
  /**
   * Written by getActionText while the dialog is built and read by the dialog's positive button,
   * so it reflects the download state at dialog creation.
   */
  private boolean installed;
  public AppDownloadManager downloadManager;

  /**
   * All views are built at once from the current screen width; the line info only goes to the
   * superclass, and the tiles show none of it until updateViews runs.
   */
  public CooperateVideoCard(MarketBaseActivity activity, CooperateVideoLineInfo cooperate,
                            ListAdapterBase adapter, int id, int displayMode) {
    super(activity, cooperate, adapter);
    imageLoader = ImageLoader3.getInstance(activity);
    downloadManager = AppDownloadManager.getInstance(this.activity);
    // Must be assigned before initViews, which reads windowManager to size the tiles.
    windowManager = getActivity().getWindowManager();
    cooperateId = id;
    this.displayMode = displayMode;
    initViews();
  }

  /**
   * Uses display mode 0, which tags clicks with the last UI node id.
   */
  public CooperateVideoCard(MarketBaseActivity activity, CooperateVideoLineInfo cooperate,
                            ListAdapterBase adapter, int id) {
    this(activity, cooperate, adapter, id, 0);
  }

  /**
   * Each of the three tiles is a vertical column: a RelativeLayout that stacks thumbnail, hidden
   * badge, hidden state icon, a title bar and a play overlay, with a subtitle below it.
   */
  private void initViews() {

    int sumWidth = windowManager.getDefaultDisplay().getWidth();
    int sideLine = activity.dipToPx(12);
    int topLine = activity.dipToPx(12);
    int interval = activity.dipToPx(10f);
    // Three tiles share the width left after two side paddings and two gaps; for example, a 1080
    // px screen where dipToPx gives 36 and 30 yields (1080 - 72 - 60) / 3 = 316 px, and the next
    // line makes that (int)(316 * 1.43478...) = 453 px high.
    int itemWidth = (sumWidth - sideLine * 2 - interval * 2) / 3;
    int itemHeight =(int)(itemWidth*1.4347826086956521739130434782609);
    rootLayout = new LinearLayout(activity);
    rootLayout.setOrientation(LinearLayout.HORIZONTAL);
    rootLayout.setPadding(sideLine, topLine, sideLine, topLine);
    // With a weight sum of 3 and weight 1 on each tile, the row's width is split evenly across the
    // three columns.
    rootLayout.setWeightSum(3);
    // Disable click & focus
    AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
    // Returning true consumes every touch that no child handles, so taps outside the play overlays
    // do nothing, while children with click listeners still get their touches first.
    rootLayout.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });
    rootLayout.setLayoutParams(layoutParams);

    //第一个item
    itemLayouts[0] = new LinearLayout(activity);
    itemLayouts[0].setGravity(Gravity.CENTER);
    itemLayouts[0].setOrientation(LinearLayout.VERTICAL);
    LinearLayout.LayoutParams itemParams0 = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    // Half the interval on each facing side makes the gap between two neighbouring tiles one full
    // interval; the outer edges get only the row padding.
    itemParams0.rightMargin = interval / 2;
    itemParams0.weight = 1;
    itemLayouts[0].setLayoutParams(itemParams0);


    RelativeLayout.LayoutParams thumbContainerParams0 = new RelativeLayout.LayoutParams(
        itemWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);

    thumbContainers[0] = new RelativeLayout(activity);
    // Fixed ids in the 100s, 110s and 120s let the RelativeLayout rules refer to the thumbnail and
    // let onClick tell the play overlays apart.
    thumbContainers[0].setId(100);
    thumbContainers[0].setLayoutParams(thumbContainerParams0);
    itemLayouts[0].addView(thumbContainers[0]);

    RelativeLayout.LayoutParams thumbnailParams0 = new RelativeLayout.LayoutParams(
        itemWidth,  itemHeight);
    thumbnails[0] = new ImageView(activity);
    thumbnails[0].setId(101);
    // FIT_CENTER keeps the image's aspect ratio inside the itemWidth by itemHeight box.
    thumbnails[0].setScaleType(ImageView.ScaleType.FIT_CENTER);
    thumbnails[0].setLayoutParams(thumbnailParams0);
    thumbContainers[0].addView(thumbnails[0]);

    RelativeLayout.LayoutParams extraImageParams0 = new RelativeLayout.LayoutParams(
        getResources().getDimensionPixelSize(R.dimen.cooperate_video_type),
        getResources().getDimensionPixelSize(R.dimen.cooperate_video_type));
    extraImages[0] = new ImageView(activity);
    extraImages[0].setId(102);
    extraImages[0].setImageResource(R.drawable.banner_close_normal);
    extraImages[0].setLayoutParams(extraImageParams0);
    // Stays hidden until setDrawable receives the drawable for this video's type URL.
    extraImages[0].setVisibility(View.GONE);
    thumbContainers[0].addView(extraImages[0]);
    //状态
    RelativeLayout.LayoutParams stateParams = new RelativeLayout.LayoutParams(
        getResources().getDimensionPixelSize(R.dimen.cooperate_video_state_width),
        getResources().getDimensionPixelSize(R.dimen.cooperate_video_state_heigh));
    // No vertical rule is given, so the state icon sits in the container's top-right corner.
    stateParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    stateIcons[0] = new ImageView(activity);
    stateIcons[0].setId(103);
    stateIcons[0].setLayoutParams(stateParams);
    // Shown only once setDrawable receives the drawable for the state URL.
    stateIcons[0].setVisibility(View.GONE);
    thumbContainers[0].addView(stateIcons[0]);



    RelativeLayout.LayoutParams titleParams0 = new RelativeLayout.LayoutParams(
        itemWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
    // Aligning the title's bottom with the thumbnail's bottom makes the title bar overlay the
    // lower edge of the image.
    titleParams0.addRule(RelativeLayout.ALIGN_BOTTOM, thumbnails[0].getId());
    titles[0] = new TextView(activity);
    titles[0].setId(104);
    titles[0].setBackgroundResource(R.drawable.ic_video);
    // A single line with an end ellipsis keeps long video marks inside the tile width.
    titles[0].setEllipsize(TextUtils.TruncateAt.END);
    titles[0].setSingleLine();
    titles[0].setTextColor(Color.WHITE);
    titles[0].setTextColor(activity.getResources().
        getColor(R.color.general_rule_c_1));
    // getDimensionPixelSize already returns pixels, so the PX unit stops the size from being
    // scaled a second time.
    titles[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().
        getDimensionPixelSize(R.dimen.general_rule_f_3));
    titles[0].setLayoutParams(titleParams0);
    thumbContainers[0].addView(titles[0]);

    // The overlay has the thumbnail's size and is bottom-aligned with it, so it covers the whole
    // image and is the tap target; its listener is attached in updateViews.
    RelativeLayout.LayoutParams playButtonParams0 = new RelativeLayout.LayoutParams(
        itemWidth,  itemHeight);
    playButtonParams0.addRule(RelativeLayout.ALIGN_BOTTOM, thumbnails[0].getId());
    playButtons[0] = new ImageView(activity);
    playButtons[0].setId(105);
    playButtons[0].setBackgroundResource(R.drawable.bg_cooperate_video);
    playButtons[0].setLayoutParams(playButtonParams0);
    thumbContainers[0].addView(playButtons[0]);


    LinearLayout.LayoutParams subtitleParams0 = new LinearLayout.LayoutParams(
        itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
    // The top margin separates the subtitle below the image block.
    subtitleParams0.topMargin = activity.dipToPx(9);
    subtitles[0] = new TextView(activity);
    subtitles[0].setId(105);
    subtitles[0].setGravity(Gravity.CENTER_HORIZONTAL);
    subtitles[0].setEllipsize(TextUtils.TruncateAt.END);
    subtitles[0].setSingleLine();
    subtitles[0].setTextColor(activity.getResources().
        getColor(R.color.general_rule_c_5));
    subtitles[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().
        getDimensionPixelSize(R.dimen.general_rule_f_6));
    subtitles[0].setLayoutParams(subtitleParams0);
    itemLayouts[0].addView(subtitles[0]);

    rootLayout.addView(itemLayouts[0]);

    //第二个item
    itemLayouts[1] = new LinearLayout(activity);
    itemLayouts[1].setGravity(Gravity.CENTER);
    itemLayouts[1].setOrientation(LinearLayout.VERTICAL);
    LinearLayout.LayoutParams itemParams1 = new LinearLayout.LayoutParams(
        itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

    itemParams1.rightMargin = interval / 2;
    itemParams1.leftMargin = interval / 2;
    itemParams1.weight = 1;
    itemLayouts[1].setLayoutParams(itemParams1);


    RelativeLayout.LayoutParams thumbContainerParams1 = new RelativeLayout.LayoutParams(
        itemWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);

    thumbContainers[1] = new RelativeLayout(activity);
    thumbContainers[1].setId(110);
    thumbContainers[1].setLayoutParams(thumbContainerParams1);
    itemLayouts[1].addView(thumbContainers[1]);

    RelativeLayout.LayoutParams thumbnailParams1 = new RelativeLayout.LayoutParams(
        itemWidth, itemHeight);
    thumbnails[1] = new ImageView(activity);
    thumbnails[1].setId(111);
    thumbnails[1].setScaleType(ImageView.ScaleType.FIT_CENTER);
    thumbnails[1].setLayoutParams(thumbnailParams1);
    thumbContainers[1].addView(thumbnails[1]);

    RelativeLayout.LayoutParams extraImageParams1 = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    extraImages[1] = new ImageView(activity);
    extraImages[1].setId(112);
    extraImages[1].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    extraImages[1].setImageResource(R.drawable.banner_close_normal);
    extraImages[1].setLayoutParams(extraImageParams1);
    extraImages[1].setVisibility(View.GONE);
    thumbContainers[1].addView(extraImages[1]);

    RelativeLayout.LayoutParams stateParams1 = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    stateParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    stateIcons[1] = new ImageView(activity);
    stateIcons[1].setId(113);
    stateIcons[1].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    stateIcons[1].setImageResource(R.drawable.banner_close_normal);
    stateIcons[1].setLayoutParams(stateParams1);
    stateIcons[1].setVisibility(View.GONE);
    thumbContainers[1].addView(stateIcons[1]);

    RelativeLayout.LayoutParams titleParams1 = new RelativeLayout.LayoutParams(
        itemWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
    titleParams1.addRule(RelativeLayout.ALIGN_BOTTOM, thumbnails[1].getId());

    titles[1] = new TextView(activity);
    titles[1].setId(114);
    titles[1].setBackgroundResource(R.drawable.ic_video);
    titles[1].setEllipsize(TextUtils.TruncateAt.END);
    titles[1].setSingleLine();
    titles[1].setTextColor(Color.WHITE);
    titles[1].setTextColor(activity.getResources().
        getColor(R.color.general_rule_c_1));
    titles[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().
        getDimensionPixelSize(R.dimen.general_rule_f_3));
    titles[1].setLayoutParams(titleParams1);
    thumbContainers[1].addView(titles[1]);

    RelativeLayout.LayoutParams playButtonParams1 = new RelativeLayout.LayoutParams(
        itemWidth, itemHeight);
    playButtonParams1.addRule(RelativeLayout.ALIGN_BOTTOM, thumbnails[0].getId());
    playButtons[1] = new ImageView(activity);
    playButtons[1].setId(115);
    playButtons[1].setBackgroundResource(R.drawable.bg_cooperate_video);
    playButtons[1].setLayoutParams(playButtonParams1);
    thumbContainers[1].addView(playButtons[1]);


    LinearLayout.LayoutParams subtitleParams1 = new LinearLayout.LayoutParams(
        itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
    subtitleParams1.topMargin = activity.dipToPx(9);
    subtitles[1] = new TextView(activity);
    subtitles[1].setId(115);
    subtitles[1].setGravity(Gravity.CENTER_HORIZONTAL);
    subtitles[1].setEllipsize(TextUtils.TruncateAt.END);
    subtitles[1].setSingleLine();
    subtitles[1].setTextColor(activity.getResources().
        getColor(R.color.general_rule_c_5));
    subtitles[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().
        getDimensionPixelSize(R.dimen.general_rule_f_6));
    subtitles[1].setLayoutParams(subtitleParams1);
    itemLayouts[1].addView(subtitles[1]);
    // INVISIBLE rather than GONE keeps the tile's width, so with equal weights any visible tiles
    // stay in their own column.
    itemLayouts[1].setVisibility(View.INVISIBLE);

    rootLayout.addView(itemLayouts[1]);
    //第三个
    itemLayouts[2] = new LinearLayout(activity);
    itemLayouts[2].setGravity(Gravity.CENTER);
    itemLayouts[2].setOrientation(LinearLayout.VERTICAL);
    LinearLayout.LayoutParams itemParams2 = new LinearLayout.LayoutParams(
        itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
    itemParams2.leftMargin = interval / 2;
    itemParams2.weight = 1;
    itemLayouts[2].setLayoutParams(itemParams2);


    RelativeLayout.LayoutParams thumbContainerParams2 = new RelativeLayout.LayoutParams(
        itemWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);

    thumbContainers[2] = new RelativeLayout(activity);
    thumbContainers[2].setId(120);
    thumbContainers[2].setLayoutParams(thumbContainerParams2);
    itemLayouts[2].addView(thumbContainers[2]);



    RelativeLayout.LayoutParams thumbnailParams2 = new RelativeLayout.LayoutParams(
        itemWidth,  itemHeight);
    thumbnails[2] = new ImageView(activity);
    thumbnails[2].setId(121);
    thumbnails[2].setScaleType(ImageView.ScaleType.FIT_CENTER);
    thumbnails[2].setLayoutParams(thumbnailParams2);
    thumbContainers[2].addView(thumbnails[2]);

    RelativeLayout.LayoutParams extraImageParams2 = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    extraImages[2] = new ImageView(activity);
    extraImages[2].setId(122);
    extraImages[2].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    extraImages[2].setImageResource(R.drawable.banner_close_normal);
    extraImages[2].setLayoutParams(extraImageParams2);
    extraImages[2].setVisibility(View.GONE);
    thumbContainers[2].addView(extraImages[2]);


    RelativeLayout.LayoutParams stateParams2 = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    stateParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    stateIcons[2] = new ImageView(activity);
    stateIcons[2].setId(123);
    stateIcons[2].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    stateIcons[2].setImageResource(R.drawable.banner_close_normal);
    stateIcons[2].setLayoutParams(stateParams2);
    stateIcons[2].setVisibility(View.GONE);
    thumbContainers[2].addView(stateIcons[2]);


    RelativeLayout.LayoutParams titleParams2 = new RelativeLayout.LayoutParams(
        itemWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
    titleParams2.addRule(RelativeLayout.ALIGN_BOTTOM, thumbnails[2].getId());
    titles[2] = new TextView(activity);
    titles[2].setId(124);
    titles[2].setBackgroundResource(R.drawable.ic_video);
    titles[2].setEllipsize(TextUtils.TruncateAt.END);
    titles[2].setSingleLine();
    titles[2].setTextColor(Color.WHITE);
    titles[2].setTextColor(activity.getResources().
        getColor(R.color.general_rule_c_1));
    titles[2].setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().
        getDimensionPixelSize(R.dimen.general_rule_f_3));
    titles[2].setLayoutParams(titleParams2);
    thumbContainers[2].addView(titles[2]);


    RelativeLayout.LayoutParams playButtonParams2 = new RelativeLayout.LayoutParams(
        itemWidth,  itemHeight);
    playButtonParams2.addRule(RelativeLayout.ALIGN_BOTTOM, thumbnails[0].getId());
    playButtons[2] = new ImageView(activity);
    playButtons[2].setId(125);
    playButtons[2].setBackgroundResource(R.drawable.bg_cooperate_video);
    playButtons[2].setLayoutParams(playButtonParams2);
    thumbContainers[2].addView(playButtons[2]);


    LinearLayout.LayoutParams subtitleParams2 = new LinearLayout.LayoutParams(
        itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
    subtitleParams2.topMargin = activity.dipToPx(9);
    subtitles[2] = new TextView(activity);
    subtitles[2].setId(125);
    subtitles[2].setGravity(Gravity.CENTER_HORIZONTAL);
    subtitles[2].setEllipsize(TextUtils.TruncateAt.END);
    subtitles[2].setSingleLine();
    subtitles[2].setTextColor(activity.getResources().
        getColor(R.color.general_rule_c_5));
    subtitles[2].setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().
        getDimensionPixelSize(R.dimen.general_rule_f_6));
    subtitles[2].setLayoutParams(subtitleParams2);
    itemLayouts[2].addView(subtitles[2]);
    // Hidden until updateViews finds a third video.
    itemLayouts[2].setVisibility(View.INVISIBLE);

    rootLayout.addView(itemLayouts[2]);
  }

  /**
   * Only stores the data and the cooperate id; the tiles keep their old content until updateViews
   * runs.
   */
  public void bindItem(CooperateVideoLineInfo data, int cooperateId) {
    super.setData(data);
    this.cooperateId = cooperateId;
  }
  /**
   * With a non-empty list and single column not set to 1, fewer than three videos first hides
   * every tile and then shows only the first n. For example, two videos show tiles 0 and 1 and
   * leave tile 2 invisible, while five videos show the first three. An empty or null list, or a
   * single column of 1, leaves the views as they were, though videos is still reassigned.
   */
  public void updateViews() {
    if(getData() != null) {
      cooperateItem = getData();
      videos = cooperateItem.getItems();
      if(videos !=null &&videos.size()>0 &&cooperateItem.getSingleColumn() != 1 ){
        if(videos.size()<3){
          for(int i = 0;i<3;i++)itemLayouts[i].setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < videos.size() && i < itemLayouts.length; i++) {//显示规定个数绑定数据
          itemLayouts[i].setVisibility(View.VISIBLE);
          // Only the play overlays of shown tiles get the listener; onClick still checks the list
          // size itself.
          playButtons[i].setOnClickListener(this);
          titles[i].setText(videos.get(i).getVideoMark());
          subtitles[i].setText(videos.get(i).getTitle());
        }
      }
    }
  }

  /**
   * Requires videos to be set by updateViews. Each shown tile's image, type and state URLs are
   * handed to the loader with this card as target, and the results come back through setDrawable,
   * which matches them by URL.
   */
  @Override
  public void bindView() {
    // Request Image
    for (int i = 0; i < videos.size() && i < thumbnails.length; i++) {
      if (videos.get(i).getImageUrl() != null &&
          !videos.get(i).getImageUrl().equals("")) {
        imageLoader.requestImage(videos.get(i).getImageUrl(), this);
        // The default background sits under the image, so it stays visible until the loaded
        // drawable arrives.
        thumbnails[i].setBackgroundResource(R.drawable.ic_video_default);
        imageLoader.displayImage(videos.get(i).getImageUrl(), this);
      } else {
        // With no image URL, any drawable left from an earlier binding is cleared so only the
        // default background shows.
        thumbnails[i].setImageDrawable(null);
        thumbnails[i].setBackgroundResource(R.drawable.ic_video_default);
      }
      // A non-empty type URL does not show the badge here; it becomes visible only when its
      // drawable is delivered.
      if (videos.get(i).getVideoTypeUrl() != null &&
          !videos.get(i).getVideoTypeUrl().equals("")) {
        imageLoader.requestImage(videos.get(i).getVideoTypeUrl(), this);
        imageLoader.displayImage(videos.get(i).getVideoTypeUrl(), this);
      } else {
        extraImages[i].setVisibility(View.GONE);
      }
      if (videos.get(i).getVideoStateUrl() != null &&
          !videos.get(i).getVideoStateUrl().equals("")) {
        imageLoader.requestImage(videos.get(i).getVideoStateUrl(), this);
        imageLoader.displayImage(videos.get(i).getVideoStateUrl(), this);
      } else {
        stateIcons[i].setVisibility(View.GONE);
      }
    }
  }

  /**
   * Passes every non-null URL of all videos, not only the three shown ones, back to requestImage
   * with this target; unlike bindView, empty strings are not skipped.
   */
  @Override
  public void unbindView() {
    for (CooperateVideoItemInfo band:videos) {
      if (band.getImageUrl() != null) {
        imageLoader.requestImage(band.getImageUrl(), this);
      }
      if (band.getVideoTypeUrl() != null) {
        imageLoader.requestImage(band.getVideoTypeUrl(), this);
      }
      if (band.getVideoStateUrl() != null) {
        imageLoader.requestImage(band.getVideoStateUrl(), this);
      }
    }
  }

  @Override
  public View getRootView() {
    return rootLayout;
  }

  /**
   * The placeholder is whatever the small drawable cache already holds for this key.
   */
  @Override
  public Drawable getDefaultDrawable(Object key) {
    return DrawableCache.getSmallDrawable(key);
  }

  /**
   * Null keys get no error drawable. Otherwise the key's hashCode in decimal is the file name, so
   * a key hashing to -12 uses "-12". A locally stored drawable is tried first and fetched only if
   * that returns null, and the key must be a String for the cast in the fetch call.
   */
  @Override
  public Drawable getErrorDrawable(Object key) {
    if (key == null) {
      return null;
    }
    String filename = String.valueOf(key.hashCode());
    Drawable drawable = ImageLoader3.loadDrawable(activity, filename, true);
    if (drawable == null) {
      drawable = ImageLoader3.fetchDrawable(activity, filename, (String) key, true);
    }
    return drawable;
  }

  /**
   * Every key is loaded; the card never skips a request.
   */
  @Override
  public boolean needsLoad(Object key) {
    return true;
  }

  /**
   * Ignores a null key or drawable, so nothing is cached then. For each shown index the key is
   * tested against the image, type and state URLs in that order, and only the first match is
   * applied. The loop does not stop at a match, so a URL shared by several tiles fills all of
   * them.
   */
  @Override
  public void setDrawable(Object key, Drawable drawable) {
    if (key == null || drawable == null) {
      return;
    }
    // Load pictrue for this row.
    for (int i = 0; i < videos.size() && i < thumbnails.length; i++) {
      String bannerUrl = videos.get(i).getImageUrl();
      String videoTypeUrl = videos.get(i).getVideoTypeUrl();
      String videoStateUrl = videos.get(i).getVideoStateUrl();
      if (bannerUrl != null && key.equals(bannerUrl)) {
        thumbnails[i].setImageDrawable(drawable);
        // isCompactItem reads the small cache, which this call fills only after the loop, so here
        // it is true only when an earlier delivery already cached this URL.
        if (isCompactItem(videos.get(i)) &&
            isInVisibleList()) {
          loadData();
        }
      } else if (videoTypeUrl != null && key.equals(videoTypeUrl)) {
        extraImages[i].setVisibility(View.VISIBLE);
        extraImages[i].setImageDrawable(drawable);
      } else if (videoStateUrl != null && key.equals(videoStateUrl)) {
        stateIcons[i].setVisibility(View.VISIBLE);
        stateIcons[i].setImageDrawable(drawable);
      }
    }
    // Cache loaded drawable.
    DrawableCache.putSmallDrawable(key, drawable);
    DrawableCache.retainSmallDrawable(drawable);
  }

  /**
   * A video item counts as compact once its thumbnail drawable is in the small cache; other models
   * are left to the superclass rule.
   */
  @Override
  protected boolean isCompactItem(BaseModel item) {
    if (item instanceof CooperateVideoItemInfo) {
      Drawable drawable = DrawableCache.getSmallDrawable(((CooperateVideoItemInfo) item).getImageUrl());
      return drawable != null;
    }
    return super.isCompactItem(item);
  }

  /**
   * After the position update, loadItem is called for every video in the list, not only the three
   * that are shown.
   */
  @Override
  public void setPosition(int position) {
    super.updatePosition(position, false);
    for (CooperateVideoItemInfo band : videos) {
      loadItem(band);
    }
  }

  /**
   * Ids 105, 115 and 125 belong to the play overlays of tiles 0, 1 and 2, and each size guard
   * stops a tap from indexing past a shorter list. The subtitles reuse these ids but have no
   * listener, so they never reach this method.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case 105:
        if(videos.size() ==0)return;
        onItemClick(videos.get(0));
        break;
      case 115:
        if(videos.size() <=1)return;
        onItemClick(videos.get(1));
        break;
      case 125:
        if(videos.size() <=2)return;
        onItemClick(videos.get(2));
        break;

    }
  }
  /**
   * Ignores a null item. Otherwise it tags the op path and records the click before branching on
   * the video state: 2 opens the cooperate web page, 3 checks the linked app and 1 opens the plain
   * web page. Any other state only records the path and the click.
   */
  private void onItemClick(CooperateVideoItemInfo videoItem) {
    if (videoItem != null) {
      int state = videoItem.getVideoState();
      if ( displayMode == 0) {
        LeafNode lastNode = OpPathLabels.getLastUiNode();
        if (lastNode!=null){
          // In mode 0, nothing is appended when there is no last UI node.
          OpPathLabels.appendId(lastNode.getId()+2);
        }
      } else if (displayMode == 1) {
        OpPathLabels.appendId(55705604);
      }
      //添加统计信息
      AdAnalyticsManager.getInstance().recordClicked(videoItem);
      // State 3 launches the app when its installed version code reaches minVersion and falls back
      // to the cooperate web page when it is older; for example, version 120 against a minimum of
      // 150 opens the page. If the app is not installed, the download dialog is shown instead.
      if (state == 2) {
        openCooperateWebPage(videoItem);
      } else if (state ==
          3) {
        AppInfo appInfo = videoItem.getAppInfo();
        int minVersion = videoItem.getMinVersion();
        AppManager appManager = AppManager.getInstance((Context) activity);
        InstalledAppInfo installedApp = appManager.getInstalled(
            appInfo.getPackageName());
        if (installedApp != null) {
          if (installedApp.getVersionCode() >= minVersion) {
            launchApp(appInfo, videoItem);
          } else {
            openCooperateWebPage(videoItem);
          }
        } else {
          // The download URL is passed as the dialog's body text.
          showDownloadDialog(appInfo, videoItem.getDownloadUrl());
        }
      } else if (state == 1) {
        Intent intent = new Intent(activity, WebPageActivity.class);
        // NEW_TASK lets the web page start as a new task even though the card starts it through
        // the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_URL", videoItem.getUrl());
        intent.putExtra("EXTRA_TITLE",
            videoItem.getTitle());
        // The id is turned into a String here, whereas openCooperateWebPage passes getId()
        // unchanged.
        intent.putExtra("EXTRA_ID",
            "" + videoItem.getId());
        intent.putExtra("EXTRA_SHARE",
            videoItem.getShareInfo());
        intent.putExtra("EXTRA_TAG_ID",
            videoItem.getTagId());
        //添加插入点ID
        intent.putExtra("EXTRA_COOPERATE_ID",
            cooperateId);
        intent.putExtra("EXTRA_FROM",
            7);
        activity.startActivity(intent);
      }
    }
  }

  /**
   * Used for state 2 and for installed apps below minVersion. Beyond the plain web page extras, it
   * sends the wap title, the related wap id and the linked AppInfo.
   */
  public void openCooperateWebPage(CooperateVideoItemInfo data) {
    Intent intent = new Intent(activity, CooperateWebPageActivity
        .class);
    intent.putExtra("EXTRA_URL",
        data.getUrl());
    intent.putExtra("EXTRA_TITLE",
        data.getWapTitle());
    intent.putExtra("EXTRA_RELATIVE_WAP_ID", data.getRelativeWapId());
    intent.putExtra("EXTRA_APPINFO",
        data.getAppInfo());
    intent.putExtra("EXTRA_ID",
        data.getId());
    intent.putExtra("EXTRA_SHARE",
        data.getShareInfo());
    intent.putExtra("EXTRA_TAG_ID",
        data.getTagId());
    //添加插入点ID
    intent.putExtra("EXTRA_COOPERATE_ID",
        cooperateId);
    intent.putExtra("EXTRA_FROM",
        1);
    activity.startActivity(intent);
  }

  /**
   * Builds an implicit intent limited to the app's package, with the launch URL as data. If no
   * activity there accepts it, startActivity throws ActivityNotFoundException and reportClick is
   * not reached.
   */
  public void launchApp(AppInfo appInfo, CooperateVideoItemInfo model) {
    Intent launchIntent = new Intent();
    launchIntent.setPackage(appInfo.getPackageName());
    launchIntent.setData(Uri.parse(model.getLaunchUrl()));
    getActivity().startActivity(launchIntent);
    reportClick(model);
  }

  /**
   * The record is built and sent inside the TaskRunner task, so the op path it reads is the one
   * current when the task runs, not at the moment of the click.
   */
  private void reportClick(final CooperateVideoItemInfo model) {
    TaskRunner.execute(new Runnable() {
      @Override
      public void run() {
        CooperateScanRecord record = new CooperateScanRecord(activity);
        record.setPath(OpPathLabels.getPath());
        record.setParams(model.getTagId(), model.getId(),
            cooperateId).send();
      }
    });
  }
  /**
   * getActionText runs while the dialog is set up, so installed is fixed before the dialog is
   * shown and the positive button acts on that value.
   */
  public void showDownloadDialog(final AppInfo appInfo,String content) {
    final BaseMarketDialog.Builder builder = new BaseMarketDialog.Builder(activity);
    final BaseMarketDialog dialog = builder.create();
    AlertDialogView contentView = dialog.getContentView();
    // Set all contents of dialog
    contentView.setLogoVisible(true);
    contentView.setBtnCloseVisible(true);
    contentView.setTitle(activity.getString(R.string.dlg_watch_app_title));
    contentView.setTextContent(content);
    contentView.setPositiveButtonText(getActionText(appInfo));
    contentView.setNegativeButtonText(activity.getString(R.string.cancel));
    builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // If app is downloaded, then install it right now.
        if (installed) {
          // For an app that has already finished downloading, its stored download is installed
          // rather than fetched again.
          DownloadInfo downloadInfo = downloadManager.getDownloadInfo(appInfo.getAppId());
          downloadManager.installDownload(downloadInfo);
          // This app is not downloaded yet, we begin to download it.
        } else {
          // Stores the card's list position on the AppInfo before the download starts.
          appInfo.setSourcePosition(getPosition());
          LeafNode opNode = OpPathLabels.getLastUiNode();
          if (opNode != null) {
            // Download starts are tagged with the last node id plus 3, while tile clicks use plus
            // 2.
            OpPathLabels.appendId(opNode.getId() + 3);
          }
          // The callback ignores the app id and opens the download screen.
          downloadManager.downloadAppWithListener(activity, appInfo, new AppDownloadManager.AppIdCallback() {
            @Override
            public void onCallback(long appId) {
              Intent intent = new Intent(activity, DownloadActivity.class);
              activity.startActivity(intent);
            }
          });
        }
      }
    });
    // Close button
    contentView.setCloseButtonListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    // Show dialog
    dialog.showDialog();
  }

  /**
   * Has a side effect: it sets installed from the download manager, and the label follows that
   * value.
   */
  private String getActionText(AppInfo app) {
    installed = downloadManager.isDownloadComplete(app.getAppId());
    return installed ? activity.getString(R.string.install_right_now) :
        activity.getString(R.string.download_right_now);
  }
}
