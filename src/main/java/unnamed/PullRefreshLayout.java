package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.azyx.play.R;

/**
 * Pull-to-refresh around a RecyclerView. Pulling the list past its top (or, in mode BOTH, past its
 * bottom) and letting go beyond the threshold calls the refresh listener; onRefreshComplete
 * closes the indicator again.
 */
public class PullRefreshLayout extends LinearLayout {

    public enum RefreshMode {
        BOTH
    }

    public interface OnRefreshListener {
        void onRefresh(PullRefreshLayout refreshView);
    }

    /** Pulled distance is this many times the finger's travel. */
    private static final float FRICTION = 2.0f;

    private RecyclerView refreshableView;

    private RefreshMode mode;

    private OnRefreshListener listener;

    private LinearLayout header;

    private LinearLayout footer;

    private TextView headerText;

    private TextView footerText;

    private int threshold;

    private int touchSlop;

    private float startY;

    private boolean pulling;

    /** +1 while pulling the top, -1 while pulling the bottom. */
    private int pullDirection;

    private boolean refreshing;

    public PullRefreshLayout(Context context, RecyclerView refreshableView, int style) {
        super(context);
        this.refreshableView = refreshableView;
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setPullToRefreshMode(RefreshMode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public RecyclerView getRefreshableView() {
        return refreshableView;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Builds the indicators and puts the list between them; called once after the mode is set.
     */
    public void init() {
        header = createIndicator();
        headerText = (TextView) header.getChildAt(1);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        if (mode == RefreshMode.BOTH) {
            footer = createIndicator();
            footerText = (TextView) footer.getChildAt(1);
            addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        }
    }

    private LinearLayout createIndicator() {
        LinearLayout indicator = new LinearLayout(getContext());
        indicator.setGravity(Gravity.CENTER);
        ProgressBar progress = new ProgressBar(getContext());
        progress.setVisibility(View.GONE);
        int side = threshold / 2;
        indicator.addView(progress, new LayoutParams(side, side));
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        indicator.addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return indicator;
    }

    /**
     * Closes the indicator after a refresh.
     *
     * @param success unused by the indicator itself; the list shows the new data
     */
    public void onRefreshComplete(boolean success) {
        refreshing = false;
        setIndicatorHeight(header, 0);
        setIndicatorHeight(footer, 0);
    }

    private void setIndicatorHeight(LinearLayout indicator, int height) {
        if (indicator == null) {
            return;
        }
        LayoutParams params = (LayoutParams) indicator.getLayoutParams();
        params.height = height;
        indicator.setLayoutParams(params);
        indicator.getChildAt(0).setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    private boolean isAtTop() {
        return !refreshableView.canScrollVertically(-1);
    }

    private boolean isAtBottom() {
        return footer != null && !refreshableView.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing || header == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - startY;
                if (dy > touchSlop && isAtTop()) {
                    pulling = true;
                    pullDirection = 1;
                } else if (dy < -touchSlop && isAtBottom()) {
                    pulling = true;
                    pullDirection = -1;
                }
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pulling) {
            return super.onTouchEvent(event);
        }
        LinearLayout indicator = pullDirection > 0 ? header : footer;
        TextView text = pullDirection > 0 ? headerText : footerText;
        int distance = (int) (Math.max(0, (event.getY() - startY) * pullDirection) / FRICTION);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                setIndicatorHeight(indicator, distance);
                text.setText(distance >= threshold ? R.string.update_refresh_state_tip_release
                        : R.string.update_refresh_state_tip_pull);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                if (distance >= threshold && listener != null) {
                    refreshing = true;
                    text.setText(R.string.update_refresh_state_tip_refreshing);
                    setIndicatorHeight(indicator, threshold);
                    listener.onRefresh(this);
                } else {
                    setIndicatorHeight(indicator, 0);
                }
                break;
        }
        return true;
    }
}
