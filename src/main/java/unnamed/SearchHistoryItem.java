/*
 * Builds a search-history row with the keyword string as its bound data. The constructor inflates
 * the layout, sets the clock icon and wires the add icon to a listener that may be supplied later.
 * setData only stores the keyword through setKeyword. The shown words, their color, the left icon
 * and the divider each have their own setter.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

public class SearchHistoryItem extends BaseCardItem implements ItemView {

    private TextView wordsText;

    private View divider;

    private View contentView;

    private ImageView leftIcon;

    private ImageView addIcon;

    private AddClickListener addClickListener;

    /**
     * Both hooks are empty because every view is set up once in the constructor.
     */
    @Override
    public void bindView() {
    }

    @Override
    public void unbindView() {
    }

    @Override
    public View getRootView() {
        return contentView;
    }

    public interface AddClickListener {

        public void onAddClick(SearchHistoryItem item);
    }

    /**
     * 构造方法
     *
     * @param activity 底层的activity
     * @param data 绑定的数据
     */
    public SearchHistoryItem(MarketBaseActivity activity, String data) {
        super(activity, data);
        contentView=inflateLayout(R.layout.search_history_item);
        wordsText = (TextView) contentView.findViewById(R.id.txt_history_words);
        leftIcon = (ImageView)contentView.findViewById(R.id.img_left_history);
        leftIcon.setBackgroundDrawable(getActivity().getDrawableById(R.drawable.ic_time_clock_act_over));
        addIcon = (ImageView)contentView.findViewById(R.id.img_add_history);
        addIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it can be set or replaced after
                // construction. With none set, the click does nothing.
                if (addClickListener != null) {
                    addClickListener.onAddClick(SearchHistoryItem.this);
                }
            }
        });
        divider = contentView.findViewById(R.id.divider);
    }
    @Override
    public void setData(Object data) {
        // Casts to String, so any other data type throws a ClassCastException.
        setKeyword((String)data);
    }

    public void setKeyword(String keyword) {
        super.setData(keyword);
    }

    public void setWordsText(String wordsStr) {
        if (wordsText != null) {
            wordsText.setText(wordsStr);
        }
    }

    public void setWordsColor(int color) {
        if (wordsText != null) {
            wordsText.setTextColor(color);
        }
    }

    public void setLeftIconDrawable(Drawable drawable) {
        if (leftIcon != null) {
            leftIcon.setBackgroundDrawable(drawable);
        }
    }

    public void setDividerVisible(boolean visible) {
        if (divider != null) {
            // GONE rather than INVISIBLE, so a hidden divider takes no space.
            divider.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setAddClickListener(AddClickListener listener) {
        addClickListener = listener;
    }
}
