/*
 * Post row without the author line. The time appears as given because formatAuthor returns its
 * input unchanged. The title never takes the read colour, and bindView loads no tag icon.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

public class NoAuthorPostViewHolder extends PostViewHolder {

  public NoAuthorPostViewHolder(MarketBaseActivity activity, CommonInfo data, ViewGroup parent) {
    super(activity, data, parent);
    View authorView = getRootView().findViewById(R.id.post_author);
    authorView.setVisibility(View.GONE);
  }

  @Override
  protected String formatAuthor(String author) {
    return author;
  }

  @Override
  protected boolean isMarkEnabled() {
    return false;
  }

  @Override
  public void bindView() {
  }
}
