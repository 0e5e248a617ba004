/*
 * Section header for app comments: it swaps in its own layout and formats the count with the
 * comment string, and CommentHeader fixes the data type to CommentData.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

/**
 * 自定义评论组头item
 */
public class CommentSection<Data> extends SectionHeader<Data> {

    public CommentSection(MarketBaseActivity activity, Data data) {
        super(activity, data, null);
    }

    @Override
    public void setItemCount(int count) {
        if (null != countText) {
            countText.setText(getActivity().getString(R.string.comment_count_txt,count));
        }
    }

    /**
     * Replaces the base layout without calling super, so the background, arrow and more views stay
     * null and the null-checking setters skip them. No root click ever reaches the more listener.
     */
    @Override
    protected View initHeader() {
        root = inflateLayout(R.layout.section_header_app_comment);
        titleText = (TextView) root.findViewById(R.id.txt_section_name);
        countText = (TextView) root.findViewById(R.id.txt_item_count);
        countText.setTextColor(getActivity().getResColor(
                R.color.comment_right_tb_txt));
        return root;
    }

    public static class CommentHeader extends CommentSection<CommentData>{

        public CommentHeader(MarketBaseActivity activity, CommentData data) {
            super(activity, data);
        }

    }
}
