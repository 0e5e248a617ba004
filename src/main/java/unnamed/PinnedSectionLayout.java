package unnamed;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A list whose section headers pin: rows of the section view type are headers, and a copy of the
 * header of the section at the top stays pinned over the list, pushed up by the next header as it
 * arrives. The listener is told whenever the pinned section or its offset changes, so it can bind
 * the pinned copy. An adapter that is a SpanSizeProvider lays its rows out in a grid.
 */
public class PinnedSectionLayout extends FrameLayout {

    /** Hears that the pinned header now stands for the section at position, moved up by offset. */
    public interface OnPinnedHeaderChangeListener {
        void onPinnedHeaderChanged(View header, int position, int offset);
    }

    private final RecyclerView recyclerView;
    private View pinnedHeader;
    private int sectionViewType = -1;
    private int pinnedPosition = -1;
    private int pinnedOffset;
    private OnPinnedHeaderChangeListener listener;

    public PinnedSectionLayout(Context context) {
        super(context);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                updatePinnedHeader();
            }
        });
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (adapter instanceof SpanSizeProvider) {
            final SpanSizeProvider spans = (SpanSizeProvider) adapter;
            GridLayoutManager manager = new GridLayoutManager(getContext(), spans.getSpanCount());
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return spans.getSpanSize(position);
                }
            });
            recyclerView.setLayoutManager(manager);
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        }
        recyclerView.setAdapter(adapter);
        pinnedPosition = -1;
    }

    /** Rows of this view type are section headers. */
    public void setSectionViewType(int viewType) {
        this.sectionViewType = viewType;
    }

    /** The view pinned over the list; it has no parent yet. */
    public void setPinnedHeaderView(View header) {
        if (pinnedHeader != null) {
            removeView(pinnedHeader);
        }
        pinnedHeader = header;
        if (header != null) {
            addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnPinnedHeaderChangeListener(OnPinnedHeaderChangeListener listener) {
        this.listener = listener;
    }

    private void updatePinnedHeader() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (pinnedHeader == null || adapter == null || manager == null) {
            return;
        }
        int first = manager.findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) {
            return;
        }
        int section = -1;
        for (int i = first; i >= 0; i--) {
            if (adapter.getItemViewType(i) == sectionViewType) {
                section = i;
                break;
            }
        }
        if (section < 0) {
            pinnedHeader.setVisibility(View.INVISIBLE);
            return;
        }
        pinnedHeader.setVisibility(View.VISIBLE);
        int offset = 0;
        int headerHeight = pinnedHeader.getHeight();
        for (int i = first + 1; i < adapter.getItemCount(); i++) {
            View child = manager.findViewByPosition(i);
            if (child == null) {
                break;
            }
            if (adapter.getItemViewType(i) == sectionViewType) {
                if (child.getTop() < headerHeight) {
                    offset = child.getTop() - headerHeight;
                }
                break;
            }
        }
        pinnedHeader.setTranslationY(offset);
        if (section != pinnedPosition || offset != pinnedOffset) {
            pinnedPosition = section;
            pinnedOffset = offset;
            if (listener != null) {
                listener.onPinnedHeaderChanged(pinnedHeader, section, offset);
            }
        }
    }
}
