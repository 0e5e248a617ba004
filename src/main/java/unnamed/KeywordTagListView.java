/*
 * Shows a horizontal strip of related keywords: a fixed label followed by a scroll view holding at
 * most 20 tappable keyword chips. After the first layout pass, the widths of all chips and of the
 * visible scroll area are recorded. Each scroll turns the offset into the first and last visible
 * chip indices. When that range changes in the direction of scrolling, the keywords in it are
 * passed to loadItem. Taps are forwarded, with the chip's index, to an optional
 * KeywordClickListener.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class KeywordTagListView extends BaseCardItem<List<KeywordInfo>> {
    private LinearLayout contentLayout;

    /**
     * Measured chip widths in pixels, in child order. The list is empty until the first layout,
     * and while it is empty both index finders return 0.
     */
    private List<Integer> childWidths = new ArrayList<Integer>();
    /**
     * Index range seen at the previous scroll. It is compared with the new range to decide whether
     * anything needs loading.
     */
    private int shownFirst = 0;
    private int shownLast = 0;
    private int viewportWidth = 0;
    /**
     * Space before the first chip; both index finders start counting from this value.
     */
    private int paddingStart = 0;
    private int paddingEnd = 0;
    /**
     * Margin on each side of every chip, so neighbouring chips sit 2 × itemMargin apart.
     */
    private int itemMargin = 0;

    private CallbackScrollView scrollView;
    private KeywordClickListener clickListener;

    public KeywordTagListView(MarketBaseActivity activity, List<KeywordInfo> data) {
        super(activity, data);
        paddingStart = activity.dpToPx(3.0F);
        itemMargin = activity.dpToPx(7.0F);
        paddingEnd = itemMargin;
        childWidths.clear();
        buildContent();
    }

    public View getView() {
        return contentLayout;
    }

    public void setKeywordClickListener(KeywordClickListener listener) {
        this.clickListener = listener;
    }

    @TargetApi(9)
    private void buildContent() {
        contentLayout = new LinearLayout(activity);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        contentLayout.setBackgroundColor(Color.parseColor("#fafafa"));

        TextView label = new TextView(activity);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setPadding(activity.dpToPx(10.0F), 0, 0, 0);
        label.setText(activity.getResString(R.string.all_other_keyword));
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimenPixel(R.dimen.general_rule_f_6));
        label.setTextColor(activity.getResColor(R.color.search_relative_keyword));
        LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(label, labelLayoutParams);

        final LinearLayout layout = new LinearLayout(activity);
        layout.setPadding(paddingStart, 0, paddingEnd, 0);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Only the first 20 keywords become chips; an empty list gives an empty strip after the
        // label.
        int count = Math.min(getData().size(), 20);
        for (int i = 0; i < count; i++) {
            final KeywordInfo keyword = getData().get(i);
            TextView child = new TextView(activity);
            child.setText(keyword.getKeyword());
            child.setTextColor(activity.getResColor(R.color.search_relative_keyword));
            child.setBackgroundDrawable(activity.getDrawableById(R.drawable.bt_search_normal));
            child.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.dpToPx(13.0F));
            child.setGravity(Gravity.CENTER);
            child.setPadding(activity.dpToPx(8.0F), 0, activity.dpToPx(8.0F), 0);
            LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            childLayoutParams.leftMargin = itemMargin;
            childLayoutParams.rightMargin = itemMargin;
            layout.addView(child, childLayoutParams);

            // Copied into a final local so each listener reports its own chip's index.
            final int position = i;
            child.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onKeywordClick(position, keyword);
                    }
                }
            });
        }
        scrollView = new CallbackScrollView(activity);
        // setOverScrollMode exists only from API level 9, hence the version check and the
        // @TargetApi on this method.
        if (DeviceUtils2.hasGingerbread()) {
            scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        scrollView.setCallbacks(scrollCallbacks);
        scrollView.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout.LayoutParams scrollLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        contentLayout.addView(scrollView, scrollLp);
        // Record the keyword widths once after the first layout pass
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Widths are read only after layout, since views report a width of 0 before then.
                // The listener then removes itself so the list is not appended to again.
                for (int i = 0; i < layout.getChildCount(); i++) {
                    childWidths.add(layout.getChildAt(i).getWidth());
                }
                viewportWidth = scrollView.getWidth();
                layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    CallbackScrollView.ScrollCallbacks scrollCallbacks = new CallbackScrollView.ScrollCallbacks() {
        @Override
        public void onScrolled(int curScrollX, int curScrollY, int lastScrollX, int lastScrollY) {
            // The viewport's right edge is curScrollX + viewportWidth, so the last index is looked
            // up at that offset.
            int curFirst = findFirstVisibleIndex(curScrollX);
            int curLast = findLastVisibleIndex(curScrollX + viewportWidth);
            // Scrolling right only matters when a new chip appears at the right end, and scrolling
            // left only when the first index changes. Equal offsets load nothing.
            if (curScrollX > lastScrollX && curLast != shownLast) {
                loadKeywordRange(curFirst, curLast);
            } else if (lastScrollX > curScrollX && curFirst != shownFirst) {
                loadKeywordRange(curFirst, curLast);
            }
            shownFirst = curFirst;
            shownLast = curLast;
        }
    };

    /**
     * Walks the chips left to right, adding each width and then both margins, and returns the
     * first chip whose running edge passes the offset. Example with paddingStart 3, itemMargin 7
     * and widths 50 and 60: offset 40 gives 3+50=53 > 40, so 0. Offset 60 gives 53 < 60, then
     * 53+14=67 ≥ 60, so 1. It returns 0 when no widths are recorded or the offset lies past every
     * chip.
     */
    public int findFirstVisibleIndex(int targetDeltaLeft) {
        int leftBound = paddingStart;
        for (int i = 0; i < childWidths.size(); i++) {
            leftBound += childWidths.get(i);
            if (leftBound < targetDeltaLeft) {
                leftBound += itemMargin * 2;
                if (leftBound >= targetDeltaLeft && leftBound >= targetDeltaLeft) {
                    return i + 1;
                }
            } else if (leftBound > targetDeltaLeft) {
                return i;
            } else {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Same walk for the right edge: returns the chip whose running edge, with or without its
     * margins, first reaches the offset. With the same numbers and offset 120: 53 and then 67 stay
     * below 120, then 67+60=127 ≥ 120, so 1. It returns 0 when no widths are recorded or the
     * offset lies past every chip.
     */
    public int findLastVisibleIndex(int targetDeltaRight) {
        int rightBound = paddingStart;
        for (int i = 0; i < childWidths.size(); i++) {
            rightBound += childWidths.get(i);
            if (rightBound < targetDeltaRight) {
                rightBound += itemMargin * 2;
                if (rightBound >= targetDeltaRight && rightBound >= targetDeltaRight) {
                    return i;
                }
            } else if (rightBound >= targetDeltaRight) {
                return i;
            }
        }
        return 0;
    }

    public void loadKeywordRange(int curFirst, int curLast) {
        // The range includes both ends. If curFirst is greater than curLast, nothing is loaded.
        for (int i = curFirst; i <= curLast; i++) {
            KeywordInfo keyword = getData().get(i);
            loadItem(keyword);
        }
    }

    /**
     * Receives the chip's position in the data list together with its keyword.
     */
    public interface KeywordClickListener {
        public void onKeywordClick(int i, KeywordInfo keyword);
    }

}
