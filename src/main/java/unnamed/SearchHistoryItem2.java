/*
 * One search history row. The constructor inflates the layout, keeps its text, clock icon, add
 * button and divider, and stores the color and words to highlight. setHistoryText finds every
 * occurrence of the highlight words through StringUtils2.indexesOf and colors each one. Taps on
 * the add button go to the HistoryListener given to setOnAddClickListener. bindView and unbindView
 * do nothing.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.List;

public class SearchHistoryItem2 extends BaseCardItem<HotKeyword> implements ItemView {
    private HistoryListener listener;
    private View rootView;
    private TextView historyText;
    private ImageView leftIcon;
    private ImageView addButton;
    private View divider;

    /**
     * This must be a string that Color.parseColor accepts, or setHistoryText throws
     * IllegalArgumentException once a match is found.
     */
    private String highlightColor;
    private String highlightWords;

    public SearchHistoryItem2(MarketBaseActivity activity, HotKeyword item, String highlightColor, String highlightWords) {
        super(activity, item);
        this.rootView = inflateLayout(R.layout.search_history_item);
        this.historyText = ((TextView) rootView.findViewById(R.id.txt_history_words));
        this.leftIcon = ((ImageView) rootView.findViewById(R.id.img_left_history));
        this.leftIcon.setBackgroundDrawable(getActivity().loadDrawable(R.drawable.ic_time_clock_act_over));
        this.addButton = ((ImageView) rootView.findViewById(R.id.img_add_history));

        this.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener field is read at tap time, so it may be set after construction.
                // While it is null, taps are ignored.
                if (listener != null) {
                    listener.onAddClicked(SearchHistoryItem2.this);
                }
            }
        });
        divider = rootView.findViewById(R.id.divider);

        this.highlightColor = highlightColor;
        this.highlightWords = highlightWords;
    }

    @Override
    public void bindView() {
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    public void setHistoryText(String text) {
        if (historyText != null) {
            SpannableStringBuilder highlighted = new SpannableStringBuilder(text);
            // Each returned index is treated as the start of a match. For example, indexes 0 and 6
            // for the words "app" give colored spans 0–3 and 6–9.
            List<Integer> foundIndexes = StringUtils2.indexesOf(text, highlightWords);

            // With no match, the plain string is shown without spans.
            if(foundIndexes.size() <= 0)
            {
                historyText.setText(text);
            }else
            {
                for (int i = 0; i < foundIndexes.size(); ++i)
                {
                    // A new span is created for each match, because setting one span object again
                    // would move it rather than add a second span.
                    highlighted.setSpan(new ForegroundColorSpan(Color.parseColor(highlightColor)), foundIndexes.get(i), foundIndexes.get(i) + highlightWords.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                historyText.setText(highlighted);
            }
        }
    }

    public void setHistoryTextColor(int color) {
        if (historyText != null) {
            historyText.setTextColor(color);
        }
    }

    public void setIcon(Drawable icon) {
        if (leftIcon != null) {
            leftIcon.setBackgroundDrawable(icon);
        }
    }

    public void setOnAddClickListener(HistoryListener listener) {
        this.listener = listener;
    }

    @Override
    public void unbindView() {
    }

    public interface HistoryListener {
        void onAddClicked(SearchHistoryItem2 item);
    }
}
