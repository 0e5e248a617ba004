/*
 * Binds a forum row to a RecyclerView item: the forum name, its theme and post counts, and an icon
 * loaded through ImageLoader3. The holder acts as the loader's ImageTarget. Each callback compares
 * its key with currentKey, which bindView sets, and ignores or falls back for other keys. A follow
 * action is created on the first setActionDrawable call, shown according to style, and reports
 * taps to the Listener.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

public class ForumViewHolder
    extends RecyclerView.ViewHolder
    implements ItemView, ImageLoader3.ImageTarget, View.OnClickListener {
  /**
   * Hears a tap on the follow action of a forum row.
   */
  public interface Listener {
    void onFollowClick(RecyclerView.ViewHolder holder);
  }

  private Listener listener;
  private ImageView actionView;
  /**
   * Only -1 makes the follow action visible; setStyle and setActionDrawable both read it, so the
   * order of those calls doesn't matter.
   */
  private int style;

  private MarketBaseActivity activity;
  private ForumInfo forumInfo;
  private ImageView iconView;
  private TextView titleView;
  private TextView themeCountView;
  private TextView postCountView;
  protected ImageLoader3 imageLoader; //将ImageLoader3作为成员

  /**
   * Set true when a cached default is looked up for the current key, and reset to false on error
   * or rebind.
   */
  private boolean iconLoading;
  /**
   * The bound forum's icon URL, set in bindView; callbacks use it to tell current images from late
   * ones.
   */
  private Object currentKey;


  public ForumViewHolder(View itemView, MarketBaseActivity activity) {
    super(itemView);
    this.activity = activity;
    iconView = (ImageView) itemView.findViewById(R.id.icon);
    titleView = (TextView) itemView.findViewById(R.id.post_title);
    themeCountView = (TextView) itemView.findViewById(R.id.theme_count);
    postCountView = (TextView) itemView.findViewById(R.id.post_count);
    imageLoader = ImageLoader3.getInstance(activity);
  }

  @Override
  public Drawable getDefaultDrawable(Object key) {
    Drawable d = null;
    // A null key or a key other than the current one returns null without touching iconLoading.
    if (key != null && key.equals(currentKey)) {
      iconLoading = true;
      d = DrawableCache.getDrawable(key);
    }
    return d;
  }

  @Override
  public View getRootView() {
    return itemView;
  }

  public void bind(ForumInfo forumInfo) {
    this.forumInfo = forumInfo;
    // Resets the icon to the default picture so a recycled row doesn't show the previous forum's
    // icon until the new one arrives.
    iconView.setBackgroundResource(R.drawable.ic_app_default);
    titleView.setText(forumInfo.getName());
    themeCountView.setText(activity.formatString(R.string.forum_theme_count, new Object[] {forumInfo.getThemeCount()}));
    postCountView.setText(activity.formatString(R.string.forum_post_count, new Object[] {forumInfo.getPostCount()}));
  }

  public ForumInfo getForumInfo() {
    return forumInfo;
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  /**
   * Style -1 gives the row a follow action at its end; other styles show none.
   */
  public void setStyle(int style) {
    this.style = style;
    if (actionView != null) {
      actionView.setVisibility(style == -1 ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Shows the follow action's drawable, adding the action at the end of the icon's row the first
   * time.
   */
  public void setActionDrawable(Drawable drawable) {
    // The action view is built once and placed in the icon's parent; later calls only swap its
    // drawable.
    if (actionView == null) {
      actionView = new ImageView(activity);
      actionView.setOnClickListener(this);
      ((ViewGroup) iconView.getParent()).addView(actionView, new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      actionView.setVisibility(style == -1 ? View.VISIBLE : View.GONE);
    }
    actionView.setImageDrawable(drawable);
  }

  @Override
  public void onClick(View view) {
    if (listener != null) {
      listener.onFollowClick(this);
    }
  }

  @Override
  public Drawable getErrorDrawable(Object key) {
    iconLoading = false;

    // The cache name is the decimal hash of the key, for example "a".hashCode() gives "97".
    // loadDrawableWithSize is tried first, and fetchDrawableCached is used with the real key only
    // if that returns null. The current key uses the item icon size and any other key uses the
    // default size.
    String url = String.valueOf(key.hashCode());
    Drawable drawable = ImageLoader3.loadDrawableWithSize(activity, url,false,(key.equals(currentKey)? ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD:ImageLoader3.ImageSize.ICON_DEFAULT_IMAGELOAD));
    if(drawable == null){
      // The cast requires keys to be Strings.
      drawable = ImageLoader3.fetchDrawableCached(activity, url, (String) key ,false,(key.equals(currentKey)? ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD:ImageLoader3.ImageSize.ICON_DEFAULT_IMAGELOAD));
    }
    return drawable;

  }

  @Override
  public boolean needsLoad(Object key) {
    // Loading happens only for the current key and only while image loading is on.
    return key.equals(currentKey) ? isAutoLoadEnabled() : false;
  }

  public boolean isAutoLoadEnabled() {
    return SettingsManager.getInstance(activity).isLoadImageOn();
  }

  @Override
  public void setDrawable(Object key, Drawable drawable) {
    // The key is compared as a string, so currentKey must hold the same text. Caching and
    // retaining the drawable lets a later getDefaultDrawable for this URL return it at once.
    if (currentKey.equals(key.toString()) && drawable != null) {
      DrawableCache.putDrawable(key, drawable);
      DrawableCache.retainDrawable(drawable);
      itemView.forceLayout();
      iconView.setBackgroundDrawable(drawable);
    }
  }

  public void setTitleColor(int color) {
    titleView.setTextColor(color);
    themeCountView.setTextColor(color);
    postCountView.setTextColor(color);
  }

  @Override
  public void bindView() {

    // The previous key goes to requestImage before currentKey is replaced. Only then is the new
    // URL sent to displayImage.
    imageLoader.requestImage(currentKey, this);
    iconLoading = false;
    currentKey = forumInfo.getIconUrl();
    imageLoader.displayImage(currentKey, this);
  }

  @Override
  public void unbindView() {
    // Passes the key that bindView last set.
    imageLoader.requestImage(currentKey, this);
  }
}
