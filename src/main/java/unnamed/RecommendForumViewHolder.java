/*
 * Ad-style card for a recommended forum, showing its title, its description and up to three post
 * titles in fixed text slots. The constructor registers the holder as the root view's click
 * listener.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.priravan.market.model.zhiyoo.RecommendForumInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

public class RecommendForumViewHolder extends BaseAdView
    implements View.OnClickListener {
  private TextView titleView;
  private TextView descView;
  private TextView postViews[];

  @Override
  public void setData(Object data) {
    bind((RecommendForumInfo) data);
  }

  public RecommendForumViewHolder(final View rootView, MarketBaseActivity activity) {
    super(rootView, activity);
    titleView = (TextView) rootView.findViewById(R.id.forum_title);
    descView = (TextView) rootView.findViewById(R.id.forum_desc);
    // The array length of three is what limits how many post titles bind can show.
    postViews = new TextView[3];
    postViews[0] = (TextView) rootView.findViewById(R.id.post_1);
    postViews[1] = (TextView) rootView.findViewById(R.id.post_2);
    postViews[2] = (TextView) rootView.findViewById(R.id.post_3);
    rootView.setOnClickListener(this);
  }


  @Override
  public void onClick(View view) {
  }

  public void bind(RecommendForumInfo recommendForumInfo) {
    // Goes to the base setData directly, because this class's setData calls bind and would
    // recurse.
    super.setData(recommendForumInfo);

    titleView.setText(recommendForumInfo.getTitle());
    descView.setText(recommendForumInfo.getDescription());
    // Only the first three titles are shown. Slots beyond the given count are cleared.
    for (int i = 0; i < postViews.length; i++) {
      // With two titles, slots 0 and 1 get them and slot 2 gets an empty string.
      postViews[i].setText(i < recommendForumInfo.getPostTitles().length
          ? recommendForumInfo.getPostTitles()[i] : "");
    }
  }

}
