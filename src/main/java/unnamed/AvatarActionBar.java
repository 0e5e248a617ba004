/*
 * Home-screen action bar with the user's avatar on the left, a search bar in the centre and a
 * download action on the right. The constructor registers the bar as a listener on the shared
 * preference store and the feedback cache, and hasMultipleItems removes both registrations. Avatar
 * URLs go to imageLoader.displayImage with this bar as the ImageTarget. setDrawable receives the
 * loaded image, applies it on the UI thread and caches it under the key plus "_ACT", the same key
 * that getDefaultDrawable reads. The message bubble is shown when the new-user-message flag is set
 * or any feedback is unread, and it is recomputed on each preference or cache change.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

public class AvatarActionBar extends ActionBarLayout
  implements View.OnClickListener, ImageLoader3.ImageTarget, FeedbackCache.CacheListener, AppPreferenceStore.PreferenceListener
{
  /**
   * Unread indicator over the avatar. The constructor dereferences it, so createLeftView must
   * already have built it by then.
   */
  private ImageView msgBubble;
  private RelativeLayout leftIconLayout;
  private RelativeLayout leftContainer;
  private ImageView layerView;
  private RelativeLayout dropdownContainer;
  private ImageView avatarView;
  /**
   * Centre view built by createCenterView. setTwoDimcodeVisible and both setSearchKeywords
   * overloads use it without a null check, so they need that view to exist.
   */
  private SearchBarView twoDimCodeView;
  private OnLeftViewClickListener leftViewListener;
  private ImageLoader3 imageLoader;
  private AppPreferenceStore userInfo;

  /**
   * Counts the shakes in the current sequence. playAvatarShake resets it to 0, and shakeRunnable
   * stops posting once it reaches 3.
   */
  private int shakeCount = 0;
  private HotKeyword searchKeywords = null;
  private SparseArray<View> childViews = new SparseArray<>();
  
  public AvatarActionBar(MarketBaseActivity activity)
  {
    super(activity);
    imageLoader = ImageLoader3.getInstance(activity);
    userInfo = AppPreferenceStore.getInstance(activity);
    // The bar is told about every preference key through onPreferenceChanged. The FeedbackCache
    // registration below delivers onRemoved and onUpdated.
    userInfo.addListener(this);
    FeedbackCache.getInstance(activity.getApplicationContext()).addListener(this);
    
    MenuItem downloadItem = new MenuItem(-4, -4, Integer.valueOf(R.drawable.ic_ab_download_yellow), "", 2, 
      getIconBackground());
    // Uses the same even pixel value that sizes the avatar view.
    downloadItem.setDepth(getEvenNumberWidth());
    addActionItem(downloadItem);
   
    
    String str = userInfo.getAvatarUrl();
    // A logged-in user with no avatar URL gets the default avatar URL. A logged-out user with no
    // URL keeps the placeholder.
    if ((StringUtils2.isEmpty((CharSequence) str)) && (!userInfo.hasNoLandToken()))
    {
      str = userInfo.getAvatarDefaultUrl();
    }
    // With no URL nothing is loaded, and the ic_ab_photo placeholder set in createLeftView stays.
    if (!TextUtils.isEmpty(str)) {
      imageLoader.displayImage(str, this);
    }
    // 显示消息图标
    if (!userInfo.isUserMsgNew() && FeedbackCache.getInstance(this.activity.getApplicationContext()).countUnread() <= 0)
    {
      // INVISIBLE, so the bubble keeps its space. It shows when there is a new user
      // message or any unread feedback.
      msgBubble.setVisibility(View.INVISIBLE);
    }
    else
    {
      msgBubble.setVisibility(View.VISIBLE);

    }
    
    setBackgroundColor(this.activity.getColorById(R.color.home_action_bar));
    
    View line = new View(this.activity);
    line.setBackgroundDrawable(this.activity.getDrawableById(R.drawable.divider));
    // 1px divider across the full width. ALIGN_PARENT_BOTTOM pins it to the bottom.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    addView(line, params);
    
  }
  
  /**
   * Background passed to the download item in the constructor. It is null here, and subclasses can
   * override it with a resource id.
   */
  protected Integer getIconBackground()
  {
    return null;
  }
  
  public void setOnLeftViewClickListerner(OnLeftViewClickListener listener)
  {
    this.leftViewListener = listener;
  }
  
  /**
   * Undoes both listener registrations made in the constructor, so the shared store and cache stop
   * calling back into a discarded bar.
   */
  public void hasMultipleItems()
  {
    this.userInfo.removeListener(this);
    FeedbackCache.getInstance(getContext().getApplicationContext()).removeListener(this);
  }
  
  /**
   * Unlike the constructor and the land branch, this does not fall back to the default URL. An
   * empty stored URL leaves the current image.
   */
  public void refreshAvatar()
  {
    String str = this.userInfo.getAvatarUrl();
    if (!TextUtils.isEmpty(str)) {
      this.imageLoader.displayImage(str, this);
    }
  }
  
  @Override
  protected Drawable getPauseDrawable(boolean isLightTheme)
  {
    return this.activity.getDrawableById(R.drawable.ic_ab_down_pause_yellow);
  }
  
  @Override
  protected Drawable getDownloadDrawable(boolean isLightTheme)
  {
    return this.activity.getDrawableById(R.drawable.ic_ab_download_yellow);
  }
  
  @Override
  protected Drawable getDownloadCircleDrawable()
  {
    return this.activity.getDrawableById(R.drawable.ic_ab_down_circle_yellow);
  }
  
  /**
   * Builds leftContainer. leftIconLayout stacks the layer view, the avatar and the bubble, and a
   * hidden dropdownContainer sits to its right. Only leftIconLayout gets the click listener, and
   * onClick matches it by identity.
   */
  @Override
  public View createLeftView()
  {
    this.leftContainer = new RelativeLayout(this.activity);

    this.leftIconLayout = new RelativeLayout(this.activity);
    // This id anchors the dropdown to the right of the icon (RIGHT_OF).
    this.leftIconLayout.setId(R.id.action_left_icon_lay);
    
    this.layerView = new ImageView(getContext());
    // The layer image draws the pressed and focused state of leftIconLayout.
    this.layerView.setDuplicateParentStateEnabled(true);
    RelativeLayout.LayoutParams layerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    layerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    this.leftIconLayout.addView(this.layerView, layerParams);
    
    this.avatarView = new ImageView(getContext());
    // The bubble is aligned to this id's top (ALIGN_TOP) and right edge (ALIGN_RIGHT). Its negative right
    // margin pushes it 2dp past the avatar's edge.
    this.avatarView.setId(5);
    this.avatarView.setScaleType(ImageView.ScaleType.FIT_XY);
    this.avatarView.setImageDrawable(this.activity.getDrawableById(R.drawable.ic_ab_photo));
    RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(getEvenNumberWidth(), getEvenNumberWidth());
    avatarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    this.leftIconLayout.addView(this.avatarView, avatarParams);

    
    this.msgBubble = new ImageView(this.activity);
    this.msgBubble.setImageResource(R.drawable.bg_msg_bubble);
    RelativeLayout.LayoutParams bubbleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    bubbleParams.addRule(RelativeLayout.ALIGN_TOP, this.avatarView.getId());
    bubbleParams.addRule(RelativeLayout.ALIGN_RIGHT, this.avatarView.getId());
    bubbleParams.rightMargin = (-this.activity.dipToPx(2.0F));
    this.leftIconLayout.addView(this.msgBubble, bubbleParams);
    // Icon area width is 38dp plus the action item right margin on both sides; for example 57px
    // plus 2 × 6px gives 69px. The height fills the parent.
    RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(
      this.activity.dipToPx(38.0F) + this.activity.getDimensionPixelOffset(R.dimen.action_item_right_margin) * 2, RelativeLayout.LayoutParams.MATCH_PARENT);
    this.leftContainer.addView(this.leftIconLayout, iconLayoutParams);
    
    this.dropdownContainer = new RelativeLayout(this.activity);
    // Starts GONE, so it adds nothing to getLeftViewMeasureWidth until it is shown.
    this.dropdownContainer.setVisibility(View.GONE);
    RelativeLayout.LayoutParams dropdownParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    dropdownParams.addRule(RelativeLayout.RIGHT_OF, this.leftIconLayout.getId());
    
    
    this.leftContainer.addView(this.dropdownContainer, dropdownParams);
    
    this.leftIconLayout.setOnClickListener(this);
    return this.leftContainer;
  }
  
  /**
   * Converts 27dp to pixels and rounds an odd result down by one, so 41 gives 40 and 40 stays 40.
   */
  private int getEvenNumberWidth()
  {
    int i = this.activity.dipToPx(27.0F);
    if (i % 2 != 0) {
      i--;
    }
    return i;
  }
  
  @Override
  public View createCenterView()
  {
    this.twoDimCodeView = new SearchBarView(this.activity);
    return this.twoDimCodeView;
  }
  
  /**
   * Callers pass force true for a freshly loaded image and for the logout placeholder. They pass
   * false for the placeholder shown when a logged-in user has no avatar URL.
   */
  private void setAvatarDrawable(Drawable drawable, boolean force)
  { 
    // When forced, the drawable is always applied. Otherwise it is applied only while a login
    // token is held.
    if ((force) || (!this.userInfo.hasNoLandToken())) {
      if (this.avatarView != null) {
        this.avatarView.setImageDrawable(drawable);
      }
    }
  }
  
  public void setLayerDrawable(Drawable drawable)
  {
    if (this.layerView != null) {
      this.layerView.setImageDrawable(drawable);
    }
  }
  
  public void setLayerAlpha(float alpha)
  {
    if (this.layerView != null) {
      this.layerView.setAlpha(alpha);
    }
  }
  
  public void setTwoDimcodeVisible(int visibility)
  {
    this.twoDimCodeView.setTwoDimcodeVisible(visibility);
  }
  

  @Override
    public void onClick(View v)
  {
    // Only clicks on the icon area reach the listener, and with no listener set the click is
    // ignored.
    if ((v == this.leftIconLayout) && (this.leftViewListener != null)) {
      this.leftViewListener.onLeftViewClick();
    }
  }
  
  public void setSearchKeywords(HotKeyword searchKeyword)
  {
    this.searchKeywords = searchKeyword;
    // A null keyword shows empty text. The HotKeyword itself, possibly null, is kept as the view's
    // tag so code holding the view can read it back.
    String str = this.searchKeywords == null ? "" : this.searchKeywords.getKeyword();
    this.twoDimCodeView.setTag(this.searchKeywords);
    setSearchKeywords(str);
  }
  
  public void setSearchKeywords(String str)
  {
    this.twoDimCodeView.setSearchKeywords(str);
  }
  
  @Override
  public Drawable getDefaultDrawable(Object key)
  {
    // Reads the entry that setDrawable stores under the same key + "_ACT" form, so a previously
    // loaded avatar is found again for that key.
    return DrawableCache.getSmallDrawable(key + "_ACT");
  }
  
  @Override
  public Drawable getErrorDrawable(Object json)
  {
    Object drawableCopy;
    if (this.activity == null) {
      return null;
    }
    // The key's hashCode is the id for both the local lookup and the fetch. The key must be a
    // String, because it is cast and used as the URL when the local lookup misses.
    String id = String.valueOf(json.hashCode());
    // Locking on the activity serializes these loads among all callers that lock the same
    // activity. The result goes through DrawableUtils.copyDrawable inside the lock.
    synchronized (this.activity)
    {
      Drawable drawable = ImageLoader3.loadDrawable(this.activity, id, false);
      if (drawable == null)
      {
        String url = (String) json;
        drawable = ImageLoader3.fetchDrawable(this.activity, id, url, false);
      }
      drawableCopy = DrawableUtils.copyDrawable(drawable);
    }
    return (Drawable) drawableCopy;
  }
  
  @Override
  public boolean needsLoad(Object key)
  {
    return true;
  }
  
  @Override
  public void setDrawable(final Object key, final Drawable drawable)
  {
    // A null image does nothing, and once the activity is gone the image is neither applied nor
    // cached.
    if ((drawable == null) || (this.activity == null)) {
      return;
    }
    
      this.activity.runOnUi(new Runnable() {
        @Override
        public void run() {
          if (AvatarActionBar.this.activity != null) {
            // Bounds cover the avatar's padded content area; for example, an 80x80 view with 4px
            // padding gives 4,4,76,76. Before layout, width and height are 0, the check below
            // fails and the bounds are left unchanged.
            int i = AvatarActionBar.this.avatarView.getPaddingLeft();
            int j = AvatarActionBar.this.avatarView.getPaddingTop();
            int k = AvatarActionBar.this.avatarView.getWidth() - AvatarActionBar.this.avatarView.getPaddingRight();
            int m = AvatarActionBar.this.avatarView.getHeight() - AvatarActionBar.this.avatarView.getPaddingBottom();
            if ((k > i) && (m > j)) {
              drawable.setBounds(i, j, k, m);
            }
            // Forced, so a loaded image shows whatever the login state.
            AvatarActionBar.this.setAvatarDrawable(drawable, true);
          }
        }
      });
      
      // Caching is done here, not in the posted Runnable, so getDefaultDrawable finds the image
      // even before the UI update runs.
      DrawableCache.putSmallDrawable(key + "_ACT", drawable);
      DrawableCache.retainSmallDrawable(drawable);
  }
  
  public int getLeftViewMeasureWidth()
  {
    int i = 0;
    if (this.leftContainer != null)
    {
      // UNSPECIFIED in both directions lets the container report its natural width. Before
      // createLeftView has run, the method returns 0.
      int j = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      int k = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      this.leftContainer.measure(j, k);
      i = this.leftContainer.getMeasuredWidth();
    }
    return i;
  }
  
  // Shakes the avatar icon up to 3 times, 1.2 s apart.
  Runnable shakeRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      // Clearing first restarts the animation if a previous shake is still running.
      AvatarActionBar.this.leftIconLayout.clearAnimation();
      Animation shakeAnimation = AnimationUtils.loadAnimation(AvatarActionBar.this.getContext(), R.anim.icon_head_shake);
      AvatarActionBar.this.leftIconLayout .startAnimation(shakeAnimation);
      AvatarActionBar.this.shakeCount += 1;
      // Runs 1 and 2 each post the next run 1.2 s later. Run 3 finds shakeCount at 3 and stops, so
      // one start gives three shakes.
      if (AvatarActionBar.this.shakeCount < 3) {
        AvatarActionBar.this.postDelayed(AvatarActionBar.this.shakeRunnable, 1200L);
      }
    }
  };
  
  public void playAvatarShake()
  {
    AppPreferenceStore store = AppPreferenceStore.getInstance(this.activity);
    // The pending flag is cleared before the first shake is posted. Each set flag therefore plays
    // one sequence, and later calls do nothing until the flag is set again.
    if (store.isAvatarShakePending()) {
      Logger.e("---------头像开始抖动-----------");
      store.clearAvatarShakePending();
      this.shakeCount = 0;
      post(this.shakeRunnable);
    }
  }
  
  @Override
  public void onPreferenceChanged(String key, Object oldValue, final Object newValue)
  {
    if (this.activity == null) {
      return;
    }
    // Handles KEY_USER_MSG_NEW, whose new value must be a Boolean, and land, which counts as
    // logged in when non-empty and logged out when null or empty. It also handles AVATAR_URL.
    if ("KEY_USER_MSG_NEW".equals(key))
    {
      // Captured as final so the UI-thread Runnable uses the value carried by this change rather
      // than re-reading the store.
      final boolean newMsg = ((Boolean)newValue).booleanValue();
      this.activity.runOnUi(new Runnable()
      {
        @Override
        public void run()
        {
          int unreadCount = FeedbackCache.getInstance(AvatarActionBar.this.activity).countUnread();
          if ((!newMsg) && (unreadCount <= 0))
          {
            AvatarActionBar.this.msgBubble.setVisibility(View.INVISIBLE);
          }
          else
          {
            AvatarActionBar.this.msgBubble.setVisibility(View.VISIBLE);
          }
        }
      });
    }
    else if ((key.equals("land")) && (newValue != null) && (newValue.toString().length() != 0))
    {
      String str = this.userInfo.getAvatarUrl();
      // On login, an empty avatar URL falls back to the default avatar URL.
      if (TextUtils.isEmpty(str)) {
        str = this.userInfo.getAvatarDefaultUrl();
      }
      if (!TextUtils.isEmpty(str)) {
        this.imageLoader.displayImage(str, this);
      } else if (this.activity != null) {
        this.activity.runOnUi(new Runnable()
        {
          @Override
          public void run()
          {
            if (AvatarActionBar.this.activity != null) {
              // Not forced, so the placeholder is set only while a login token is held.
              AvatarActionBar.this.setAvatarDrawable(AvatarActionBar.this.activity.getDrawableById(R.drawable.ic_ab_photo), false);
            }
          }
        });
      }
    }
    else if ((key.equals("land")) && ((newValue == null) || (newValue.toString().length() == 0)))
    {
      this.activity.runOnUi(new Runnable()
      {
        @Override
        public void run()
        {
          if (AvatarActionBar.this.activity != null) {
            // Forced, because on logout the placeholder must replace any loaded avatar whatever
            // the token state.
            AvatarActionBar.this.setAvatarDrawable(AvatarActionBar.this.activity.getDrawableById(R.drawable.ic_ab_photo), true);
          }
        }
      });
    }
    else if (key.equals("AVATAR_URL"))
    {
      // An emptied URL leaves the current image in place.
      String str = this.userInfo.getAvatarUrl();
      if (!TextUtils.isEmpty(str)) {
        this.imageLoader.displayImage(str, this);
      }
    }
  }
  
  /**
   * Both FeedbackCache callbacks recompute the bubble, since a removed or updated entry can change
   * the unread count.
   */
  @Override
  public void onRemoved()
  {
    updateMsgBubble();
  }
  
  @Override
  public void onUpdated()
  {
    updateMsgBubble();
  }
  
  private void updateMsgBubble()
  {
    if (this.msgBubble != null) {
      // Posted to this view's queue so the change runs on the UI thread. It uses the same rule as
      // the constructor: visible if the new-message flag is set or any feedback is unread.
      post(new Runnable()
      {
        @Override
        public void run()
        {
          if (AvatarActionBar.this.activity == null) {
            return;
          }
          int unreadCount = FeedbackCache.getInstance(AvatarActionBar.this.activity).countUnread();
          boolean bool = AppPreferenceStore.getInstance(AvatarActionBar.this.activity).isUserMsgNew();
          if ((!bool) && (unreadCount <= 0))
          {
            AvatarActionBar.this.msgBubble.setVisibility(View.INVISIBLE);

          }
          else
          {
            AvatarActionBar.this.msgBubble.setVisibility(View.VISIBLE);
          }
        }
      });
    }
  }
  
  /**
   * Receives taps on the avatar icon area; it is set through setOnLeftViewClickListerner.
   */
  public static abstract interface OnLeftViewClickListener
  {
    public abstract void onLeftViewClick();
  }
}
