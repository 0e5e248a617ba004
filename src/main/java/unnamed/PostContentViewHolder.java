/*
 * Binds a post's title, content text and icon to a RecyclerView item. The title colour depends on
 * whether PostLoadedDao has recorded the post as loaded. The icon follows the ImageLoader3 target
 * flow: bindView sets currentKey to the icon URL and displays it, and the callbacks act only for
 * that key.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

public class PostContentViewHolder
    extends RecyclerView.ViewHolder
    implements ItemView,ImageLoader3.ImageTarget {
  private MarketBaseActivity activity;
  private CommonInfo info;
  private ImageView iconView;
  private TextView titleView;
  private TextView contentView;
  protected ImageLoader3 imageLoader; //将ImageLoader3作为成员

  private boolean iconLoading;
  /**
   * Icon URL of the bound post, set in bindView; bind alone leaves it at the previous value.
   */
  private Object currentKey;


  public PostContentViewHolder(View itemView, MarketBaseActivity activity) {
    super(itemView);
    this.activity = activity;
    iconView = (ImageView) itemView.findViewById(R.id.icon);
    titleView = (TextView) itemView.findViewById(R.id.post_title);
    contentView = (TextView) itemView.findViewById(R.id.tv_post_content);
    imageLoader = ImageLoader3.getInstance(activity);
  }

  @Override
  public Drawable getDefaultDrawable(Object key) {
    Drawable d = null;
    // A null or stale key yields null and leaves iconLoading unchanged.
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

  public void bind(CommonInfo info) {
    this.info = info;
    // Shows the default picture until this post's icon loads, so a recycled row doesn't keep the
    // old one.
    iconView.setBackgroundResource(R.drawable.ic_app_default);
    titleView.setText(info.getTitle());

    // When marking is on and the post id is recorded as loaded, the title takes item_content;
    // otherwise it takes item_title.
    int titleColor = (isMarkEnabled() && PostLoadedDao.getInstance(activity).isLoaded(info.getId()) ? R.color.item_content : R.color.item_title);
    titleView.setTextColor(activity.getResColor(titleColor));
    contentView.setText(info.getContent());

  }

  /**
   * Overriding this to return false makes every title use item_title.
   */
  protected boolean isMarkEnabled() {
    return true;
  }

  @Override
  public Drawable getErrorDrawable(Object key) {
    iconLoading = false;

    Drawable drawable = null;
    // Only the current key gets a fallback, so the inner size choice always picks the item icon
    // size. Other keys return null.
    if (key.equals(currentKey)) {
      String url = String.valueOf(key.hashCode());
      drawable = ImageLoader3.loadDrawableWithSize(activity, url,false,(key.equals(currentKey)? ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD:ImageLoader3.ImageSize.ICON_DEFAULT_IMAGELOAD));
      if(drawable == null){
        drawable = ImageLoader3.fetchDrawableCached(activity, url, (String) key ,false,(key.equals(currentKey)? ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD:ImageLoader3.ImageSize.ICON_DEFAULT_IMAGELOAD));
      }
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
    // The cache calls run before the null check, so DrawableCache receives the value even when it
    // is null; only the view update is guarded.
    if (currentKey.equals(key.toString())) {

      DrawableCache.putDrawable(key, drawable);
      DrawableCache.retainDrawable(drawable);
      if (drawable != null) {
        iconView.setBackgroundDrawable(drawable);
      }
    }
  }

  @Override
  public void bindView() {
    // The old key goes to requestImage before currentKey switches to the new post's icon URL.
    imageLoader.requestImage(currentKey, this);
    iconLoading = false;
    currentKey = info.getIconUrl();
    imageLoader.displayImage(currentKey, this);

  }

  @Override
  public void unbindView() {

    imageLoader.requestImage(currentKey, this);

  }
}
