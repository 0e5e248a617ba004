package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SectionIndexer;

import com.priravan.market.ui.widget.MarketListView;

/**
 * List that pins the header of the section at its top over the rows. As the next section's header
 * comes up, the pinned one is pushed up and fades. A touch on the pinned header goes to the
 * click listener.
 */
public class OverlayListView extends MarketListView {

    public interface PinnedHeaderChangeListener {
        /** Binds the pinned header to the section of position; alpha is 0 to 255. */
        void bindSectionHeader(View header, int position, int alpha);
    }

    public interface PinnedHeaderClickListener {
        void onPinnedHeaderTouch(View header, int position, MotionEvent event);
    }

    private View pinnedHeader;
    private boolean headerVisible = false;
    private int headerWidth;
    private int headerHeight;
    private int headerOffset = 0;
    private SectionIndexer sectionIndexer;
    private PinnedHeaderChangeListener changeListener;
    private PinnedHeaderClickListener clickListener;

    public OverlayListView(Context context) {
        super(context);
    }

    public OverlayListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSectionIndexer(SectionIndexer indexer) {
        sectionIndexer = indexer;
    }

    public void setOnPinnedHeaderChangeListener(PinnedHeaderChangeListener listener) {
        changeListener = listener;
    }

    public void setOnPinnedHeaderClickListenerWithEvent(PinnedHeaderClickListener listener) {
        clickListener = listener;
    }

    public void setPinnedHeaderView(View view) {
        pinnedHeader = view;
        if (pinnedHeader != null) {
            setFadingEdgeLength(0);
            // the header is measured as a child of this list, which needs its layout params
            if (pinnedHeader.getLayoutParams() == null) {
                pinnedHeader.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
        requestLayout();
    }

    /** Places the pinned header for the rows now shown. */
    public void updatePinnedHeader(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (pinnedHeader == null || sectionIndexer == null || changeListener == null || visibleItemCount <= 0) {
            headerVisible = false;
            return;
        }
        int position = firstVisibleItem - getHeaderViewsCount();
        if (position < 0) {
            headerVisible = false;
            invalidate();
            return;
        }
        int section = sectionIndexer.getSectionForPosition(position);
        int nextSectionPosition = sectionIndexer.getPositionForSection(section + 1);
        int alpha = 255;
        headerOffset = 0;
        if (nextSectionPosition == position + 1 && getChildCount() > 0) {
            // The next section's header is the second row: push the pinned one up by the overlap.
            View first = getChildAt(0);
            int bottom = first.getBottom();
            if (bottom < headerHeight) {
                headerOffset = bottom - headerHeight;
                alpha = headerHeight > 0 ? 255 * (headerHeight + headerOffset) / headerHeight : 255;
            }
        }
        changeListener.bindSectionHeader(pinnedHeader, position, alpha);
        layoutHeader();
        headerVisible = true;
        invalidate();
    }

    /**
     * The pinned header's content changed while the adapter bound it: it is measured and placed
     * again (binding it anew from here would call the adapter back without end).
     */
    public void updatePinnedHeader() {
        if (pinnedHeader != null) {
            measureHeader();
            pinnedHeader.layout(0, headerOffset, headerWidth, headerOffset + headerHeight);
            invalidate();
        }
    }

    public void refreshPinnedHeader() {
        updatePinnedHeader();
    }

    public void refreshHeader() {
        updatePinnedHeader();
    }

    /** Hides the pinned header until the next scroll places it. */
    public void resetOverlay() {
        headerVisible = false;
        headerOffset = 0;
        invalidate();
    }

    private void layoutHeader() {
        if (pinnedHeader.isLayoutRequested() || headerWidth == 0) {
            measureHeader();
        }
        pinnedHeader.layout(0, headerOffset, headerWidth, headerOffset + headerHeight);
    }

    private void measureHeader() {
        int width = getWidth() > 0 ? getWidth() : getMeasuredWidth();
        pinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerWidth = pinnedHeader.getMeasuredWidth();
        headerHeight = pinnedHeader.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pinnedHeader != null) {
            measureChild(pinnedHeader, widthMeasureSpec, heightMeasureSpec);
            headerWidth = pinnedHeader.getMeasuredWidth();
            headerHeight = pinnedHeader.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pinnedHeader != null) {
            pinnedHeader.layout(0, headerOffset, headerWidth, headerOffset + headerHeight);
            updatePinnedHeader();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible && pinnedHeader != null) {
            drawChild(canvas, pinnedHeader, getDrawingTime());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (headerVisible && pinnedHeader != null && clickListener != null
                && ev.getY() >= headerOffset && ev.getY() <= headerOffset + headerHeight) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (headerVisible && pinnedHeader != null && clickListener != null
                && ev.getY() >= headerOffset && ev.getY() <= headerOffset + headerHeight) {
            int position = getFirstVisiblePosition() - getHeaderViewsCount();
            clickListener.onPinnedHeaderTouch(pinnedHeader, position, ev);
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
