/*
 * Shows one prize icon fetched by ImageLoader3, centered in a RelativeLayout with 10dp above and
 * below, with a default image until a picture arrives. Set the URL with setIconUrl before calling
 * loadImages, which clears the icon and asks the loader to display that URL into this view as its
 * target. The loader calls back setDrawable, which shows only a drawable for the current URL and
 * then notifies the observer.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.IconView;
import com.azyx.play.R;

public class PrizeIconView extends RelativeLayout implements
        ImageLoader3.ImageTarget {
  private ImageLoader3 imageLoader;
  private String iconUrl;
  private LoadCompleteListener loadCompleteObserver;
  private IconView iconView;
  private MarketBaseActivity activity;
  private boolean isLoaded;

  public interface LoadCompleteListener {
    public void onLoadComplete();
  }

  public PrizeIconView(MarketBaseActivity activity) {
    super(activity);
    this.activity = activity;
    init();
  }

  public void setIconUrl(String iconUrl) {
    this.iconUrl = iconUrl;
  }

  public void setLoadCompleteObserver(LoadCompleteListener loadCompleteObserver) {
    this.loadCompleteObserver = loadCompleteObserver;
  }

  public void init() {
    imageLoader = ImageLoader3.getInstance(activity);
    createIconView();
  }

  private void createIconView() {
    setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT));
    int left = activity.dipToPx(3f);
    int right = activity.dipToPx(5f);
    iconView = new IconView(activity) {

    };
    iconView.setId(R.id.list_icon);
    iconView.setDefaultResource(R.drawable.ic_prize_default);
    LayoutParams params = new LayoutParams(activity.getDimenPixel(R.dimen.prize_icon_side), activity.getDimenPixel(R.dimen.prize_icon_side));
    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    params.topMargin = activity.dipToPx(10f);
    params.bottomMargin = activity.dipToPx(10f);
    this.addView(iconView, params);
  }

  private void setIconDrawable(Drawable d, boolean force) {
    if (iconView != null) {
      iconView.showDrawable(d, force);
    }
  }

  @Override
  public Drawable getDefaultDrawable(Object key) {
    return DrawableCache.getSmallDrawable(key);
  }

  @Override
  public Drawable getErrorDrawable(Object key) {
    // Looks up a sized drawable under the key's hash code, then falls back to a cached fetch from
    // the key itself; the key is cast to String, so it must be the URL.
    if (key == null) {
      return null;
    }
    Drawable ret = null;
    String tag = String.valueOf(key.hashCode());
    ret = ImageLoader3.loadDrawableWithSize(activity, tag, false,
            ImageLoader3.ImageSize.ICON_PRIZE_IMAGELOAD);
    if (ret == null) {
      String href = (String) key;
      ret = ImageLoader3.fetchDrawableCached(activity, tag, href,
              false, ImageLoader3.ImageSize.ICON_PRIZE_IMAGELOAD);
    }
    return ret;
  }

  @Override
  public boolean needsLoad(Object key) {
    // Every key is loaded; no request is skipped.
    return true;
  }

  @Override
  public void setDrawable(Object key, Drawable drawable) {
    // Results for any key other than the current iconUrl are dropped, such as a load started
    // before the URL changed, and the observer is not called for them.
    if (key == null || !key.equals(this.iconUrl)) {
      return;
    }
    DrawableCache.putSmallDrawable(key, drawable);
    DrawableCache.retainSmallDrawable(drawable);
    setIconDrawable(drawable, false);
    if (loadCompleteObserver != null) {
      loadCompleteObserver.onLoadComplete();
    }
  }

  public void loadImages() {
    this.isLoaded = false;
    this.setIconDrawable(null, false);
    Logger.trace("loadImages mImgIcon:" + this.iconView + " mPrizeIconKey:" + iconUrl);
    imageLoader.displayImage(this.iconUrl, this);
  }

}
