/*
 * Reply-style row from BaseReplyViewHolder that never shows tail text, because setTailText ignores
 * its input.
 */
package unnamed;

import android.view.View;

import com.priravan.market.ui.MarketBaseActivity;

public class SimplePostViewHolder extends BaseReplyViewHolder {

  public SimplePostViewHolder(View rootView, MarketBaseActivity activity) {
    super(rootView, activity);
  }

  @Override
  protected void setTailText(String text) {
    // do nothing
  }
}
