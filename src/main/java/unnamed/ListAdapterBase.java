/*
 * Base list adapter that keeps the item views currently bound to rows and drives their loading
 * from the list's events. getDataView creates or reuses an ItemView, binds it and tracks it, and
 * onMovedToScrapHeap unbinds it and drops it. Scroll-state changes decide whether images may load
 * and when all tracked items are bound again. Item selection moves a marquee to the selected row's
 * text.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class ListAdapterBase extends LoadMoreAdapter implements
		AbsListView.OnScrollListener, AbsListView.RecyclerListener,
		AdapterView.OnItemSelectedListener, ListContext {

	public interface ScrollIdleCallback {
		boolean onScrollIdle();
	}

	/**
	 * The page group a list's rows belong to. A row that scrolls sideways is handed to it, so the
	 * group's pager leaves that row its swipes.
	 */
	public interface Listener {
		void addInterceptorView(View view);

		void removeInterceptorView(View view);

		/** The user leaves the group. */
		void onLeave();
	}

	/**
	 * Static, so every adapter shares it; once a ScrollIdleCallback returns false, no adapter
	 * calls one again.
	 */
	public static boolean preloadEnabled = true;

	private List<ItemView> items;

	private DrawableProvider scrollListener;

	private ScrollIdleCallback scrollCallback;

	/**
	 * AbsListView scroll state: 0 idle, 1 touch scroll, 2 fling.
	 */
	private int scrollState = 0;
	// selected position, -1 if nothing is selected
	private int selectedPosition = -1;
	// selected item
	private SectionViews highlightedItem;

	private boolean scrollIdleFlag = false;

	private boolean scrolling = false;

	/**
	 * Set through setFlagEnabled. When true, the start and end of a scroll call onScrollEnd and
	 * skip that callback's flush.
	 */
	private boolean flingFlag = false;

	public AbsListView loadMore() {
		return listView;
	}

	protected boolean shouldPreload() {
		return true;
	}

	protected void bindItem(ItemView itemview) {
		itemview.bindView();
	}

	protected void unbindItem(ItemView itemview) {
		itemview.unbindView();
	}

	/**
	 * False only during a fling, unless setLoadImages(true) was called.
	 */
	public boolean canLoadImages() {
		return 2 != scrollState || scrollIdleFlag;
	}

	protected abstract ItemView createItem(int position, ItemView itemview);

	public ListAdapterBase(Context context) {
		super(context);
		items = new ArrayList<ItemView>(8);
	}

	public List<ItemView> hasFooter() {
		return new ListWrapper<ItemView>(items);
	}

	/** Items now bound to rows on screen; the name most adapters call {@link #hasFooter} by. */
	public List<ItemView> getItemViews() {
		return hasFooter();
	}

	/** The rows that hold data; adapters with a header row add it to this. */
	protected int getMaxCount() {
		return getDataCount();
	}

	/**
	 * Recycled rows are unbound and dropped, so items tracks only rows that still have views.
	 */
	@Override
	public void onMovedToScrapHeap(View view) {
		if (view != null) {
			Object obj = view.getTag();
			if (obj instanceof ItemView) {
				ItemView itemview = (ItemView) obj;
				unbindItem(itemview);
				items.remove(itemview);
			}
		}
	}

	/**
	 * Binds every tracked item again, iterating a copy so any change to items during binding
	 * cannot disturb the loop.
	 */
	public void flushPendingLoads() {
		if (shouldPreload()) {
			List<ItemView> itemViews = new ArrayList<ItemView>(items);
			for (int index = 0, size = itemViews.size(); index < size; index++) {
				ItemView itemview = itemViews.get(index);
				bindItem(itemview);
			}
		}
	}

	public void onScrollEnd(){
		
	}

	public void setMarqueeMode(SectionViews scrollViews, boolean flag) {
		if (scrollViews != null) {
			TextView[] textViews = scrollViews.getTextViews();
			if (textViews != null) {
				int length = textViews.length;
				for (int index = 0; index < length; index++) {
					if (textViews[index] != null) {
						if (flag) {
							textViews[index]
									.setEllipsize(android.text.TextUtils.TruncateAt.MARQUEE);
							textViews[index].setMarqueeRepeatLimit(3);
						} else {
							textViews[index]
									.setEllipsize(android.text.TextUtils.TruncateAt.END);
						}
					}
				}
			}
		}
	}

	/**
	 * Keeps the previous state so it can flush when a fling ends. For example, fling (2) to idle
	 * (0) with the flag off flushes; with the flag on, onScrollEnd runs instead and the flush is
	 * skipped. scrolling turns true on the first non-idle state and false only on idle.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		boolean flag = false;
		int lastState = this.scrollState;
		this.scrollState = scrollState;
		if (scrollState == 0) {
			if (scrollListener != null) {
				scrollListener.onScrollIdle();
			}
			scrolling = false;
			if (flingFlag) {
				onScrollEnd();
				flag = true;
			}
		} else if (2 == scrollState || 1 == scrollState) {
			// scrolling
			if (scrollListener != null) {
				scrollListener.onScrollFling();
			}
			if (!scrolling) {
				scrolling = true;
				if (flingFlag) {
					onScrollEnd();
					flag = true;
				}
			}
		}
		if (shouldFlushOnScroll()) {
			if (2 == lastState && (scrollState == 0 || 1 == scrollState)
					&& !flag) {
				flushPendingLoads();
			}
		}
	}


	public boolean shouldFlushOnScroll() {
		return true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (preloadEnabled) {
			if (scrollCallback != null) {
				// Asks the callback once the first visible row is past the visible count, e.g. row
				// 6 with 5 rows visible, and stores its answer in the shared flag.
				if (firstVisibleItem > visibleItemCount) {
					preloadEnabled = scrollCallback.onScrollIdle();
				}
			}
		}
		refreshIfAtBottom();
	}
	
	public void setScrollListener(DrawableProvider drawableProvider) {
		this.scrollListener = drawableProvider;
	}
	
	public boolean isScrolling() {
		return scrolling;
	}

	/** With true, images load during a fling too (see canLoadImages). */
	public void setLoadImages(boolean loadImages) {
		scrollIdleFlag = loadImages;
	}
	
	/**
	 * Registers this adapter as the recycler, scroll and selection listener of the new list.
	 */
	public void setListView(AbsListView absListView) {
		super.setListView(absListView);
		if (listView != null) {
			listView.setRecyclerListener(this);
			listView.setOnScrollListener(this);
			listView.setOnItemSelectedListener(this);
		}
	}

	public void addItemFirst(ItemView itemview) {
		if (itemview != null)
			items.add(0, itemview);
	}
	
	public void addItemLast(ItemView itemview) {
		if (itemview != null)
			items.add(itemview);
	}
	
	public void setFlagEnabled(boolean flag) {
		flingFlag = flag;
	}

	/**
	 * createItem gets the recycled ItemView, if any, to refill, and a null result gives an empty
	 * placeholder view. The selected row's text takes the marquee from the previous holder.
	 */
	@Override
	protected View getDataView(int position, View convertView, ViewGroup parent) {
		ItemView itemview;
		View rootView;
		if (convertView != null && convertView.getTag() instanceof ItemView) {
			itemview = (ItemView) convertView.getTag();
			itemview = createItem(position, itemview);
		} else {
			itemview = createItem(position, null);
		}
		if (itemview == null) {
			rootView = new View(getContext());
		} else {
			rootView = itemview.getRootView();
			rootView.setTag(itemview);
			items.add(itemview);
			bindItem(itemview);
			if (itemview instanceof SectionViews) {
				SectionViews scrollViews = (SectionViews) itemview;
				if (selectedPosition == position) {
					setMarqueeMode(highlightedItem, false);
					setMarqueeMode(scrollViews, true);
					highlightedItem = scrollViews;
				} else {
					setMarqueeMode(scrollViews, false);
				}
			}

		}
		return rootView;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterview, View view, int position, long id) {
		setMarqueeMode(highlightedItem, false);
		if (view != null && view.getTag() instanceof SectionViews) {
			setMarqueeMode((SectionViews) view.getTag(), true);
			highlightedItem = (SectionViews) view.getTag();
			if (listView instanceof ListView) {
				// Header rows are taken off the list position before storing; for example,
				// position 5 with 2 headers stores 3.
				selectedPosition = position - ((ListView) listView).getHeaderViewsCount();
			} else {
				selectedPosition = position;
			}
		} else {
			// Selecting a row that is not SectionViews clears the selection, while highlightedItem
			// keeps its last value with its marquee already off.
			selectedPosition = -1;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterview) {
		setMarqueeMode(highlightedItem, false);
		selectedPosition = -1;
	}

}
