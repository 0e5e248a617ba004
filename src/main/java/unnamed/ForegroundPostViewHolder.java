/*
 * Shows a post row whose icon is drawn as the frame's foreground, with a two-line title and the
 * raw post time. bind clears the old foreground before the parent fills the text. bindView then
 * requests the info's icon URL. setDrawable applies a loaded image only while its key still
 * matches that URL.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;

public class ForegroundPostViewHolder extends PostViewHolder {

  @Override
  public void setData(Object data) {
    bind((CommonInfo) data);
  }

  public ForegroundPostViewHolder(MarketBaseActivity activity, CommonInfo data, ViewGroup parent) {
    super(activity, data, parent);
  }

  @Override
  public void setDrawable(Object key, Drawable drawable) {
    if (currentKey.equals(key.toString()) && drawable != null) {
      DrawableCache.putDrawable(key, drawable);
      DrawableCache.retainDrawable(drawable);
      iconFrame.setForegroundDrawable(drawable);
    }
  }

  @Override
  public boolean isAutoLoadEnabled() {
    return SettingsManager.getInstance(activity).isLoadImageOn();
  }

  @Override
  public void bind(CommonInfo info) {
    titleView.setLines(2);
    iconFrame.setVisibility(View.VISIBLE);
    // Clears the foreground left by earlier data, so a recycled row shows no stale icon while its
    // own image loads.
    iconFrame.setForegroundDrawable(null);
    super.bind(info);
    // Runs after super.bind so it overwrites the time text that bindContent had passed through
    // formatAuthor.
    setTimeText(info.getTime());
  }

  @Override
  public void bindView() {
    currentKey = ((CommonInfo)getData()).getIconUrl();

    // An empty icon URL skips loading, so the frame keeps the foreground that bind cleared.
    if (!StringUtils2.isEmpty(currentKey.toString())) {
      imageLoader.requestImage(currentKey, this);
      iconLoading = false;
      imageLoader.displayImage(currentKey, this);
    }
  }
}
