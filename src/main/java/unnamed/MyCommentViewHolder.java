/*
 * Shows one of the user's own comments as a card: the comment message as the title, its time, and
 * a line referring to the post it was made on. The constructor inflates item_my_comment into the
 * given parent without attaching it. bindView and unbindView do nothing because the row loads no
 * images.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

public class MyCommentViewHolder extends BaseCardItem implements ItemView {
  private View rootView;
  private TextView titleView;
  private TextView timeView;
  private TextView refView;

  @Override
  public void setData(Object data) {
    bind((CommonInfo) data);
  }

  public MyCommentViewHolder(MarketBaseActivity activity, CommonInfo data, ViewGroup parent) {
    super(activity, data);
    rootView = activity.inflate(R.layout.item_my_comment, parent, false);
    titleView = (TextView) rootView.findViewById(R.id.post_title);
    timeView = (TextView) rootView.findViewById(R.id.post_time);
    refView = (TextView) rootView.findViewById(R.id.post_ref);
  }

  @Override
  public View getRootView() {
    return rootView;
  }

  public void bind(CommonInfo info) {
    // Calls super.setData rather than setData, which here delegates back to bind and would
    // recurse.
    super.setData(info);
    titleView.setText(info.getMessage());
    timeView.setText(info.getTime());
    // The post title is the only format argument to my_post_ref.
    refView.setText(getActivity().formatString(R.string.my_post_ref, new Object[]{info.getTitle()}));
  }

  @Override
  public void bindView() {
  }

  @Override
  public void unbindView() {
  }
}
