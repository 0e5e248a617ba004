/*
 * Flattens a subclass's sections into one list in which each section is a header row followed by
 * its children. updateSectionPosition maps a flat position to a section and an item within it,
 * where item 0 is the header. A one-entry cache holds the result and is shared by getItem, the
 * view-type lookup, createItem, isEnabled and getSectionForPosition. The cache is reset on
 * notifyDataSetChanged. When attached to an OverlayListView, the adapter also feeds that list's
 * pinned header.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.SectionIndexer;

public abstract class SectionedListAdapter extends ListAdapterBase implements OverlayListView.PinnedHeaderChangeListener, SectionIndexer
{
	public SectionedListAdapter(Context context)
	{
		super(context);
	}
	
	public abstract View getPinnedHeaderView();
	
	/**
	 * Read only in setListView; the default is true.
	 */
	private boolean headerEnabled = true;
	
	/** With false, a list set after this gets no pinned section header. */
	public void setHeaderEnabled(boolean enabled)
	{
		headerEnabled = enabled;
	}
	
	@Override
	public void setListView(AbsListView listView)
	{
		super.setListView(listView);
		if (headerEnabled && listView instanceof OverlayListView)
		{
			OverlayListView oListView = (OverlayListView) listView;
			oListView.setSectionIndexer(this);
			oListView.setOnPinnedHeaderChangeListener(this);
			oListView.setPinnedHeaderView(getPinnedHeaderView());
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// Skips the pinned-header update while no rows are visible.
		if ((view instanceof OverlayListView) && visibleItemCount > 0)
		{
			((OverlayListView) view).updatePinnedHeader(firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
	
	/**
	 * Holds the last mapped position. section -1 means the position was past the end; item 0 is
	 * the header, and item n is child n-1.
	 */
	static class SectionPosition
	{
		private int position;
		private int section;
		private int item;
		
		SectionPosition(int position, int section, int item)
		{
			this.position = position;
			this.section = section;
			this.item = item;
		}
		
		void update(int position, int section, int item)
		{
			this.position = position;
			this.section = section;
			this.item = item;
		}
	}
	
	public abstract Object getChildItem(int position, int section, int location);
	
	protected abstract ItemView getSectionHeaderView(int position, int section, ItemView itemView);
	
	protected abstract ItemView getInnerView(int position, int section, int location, ItemView itemView);
	
	public abstract Object[] getSections();
	
	public abstract int getSectionSize(int section);
	
	/**
	 * Starts at position -1, so the first real lookup always computes.
	 */
	private SectionPosition sectionCache = new SectionPosition(-1, -1, -1);
	
	@Override
	public int getCount()
	{
		int count = 0;
		Object[] sections = getSections();
		
		if (sections != null)
		{
			for (int i = 0, size = sections.length; i < size; i++)
			{
				// Each section adds its children plus one header row; for example, sizes 2, 0 and
				// 3 give 3 + 1 + 4 = 8 rows.
				count += getSectionSize(i) + 1;
			}
		}
		return count;
	}
	
	/** Every row of a sectioned list is a data row: the section headers and their children. */
	@Override
	public int getDataCount()
	{
		return getCount();
	}
	
	@Override
	public Object getItem(int position)
	{
		updateSectionPosition(position);
		// A header row yields the section object, and a child row yields getChildItem with a
		// zero-based location; a position past the end yields null.
		return sectionCache.section >= 0 ? (sectionCache.item == 0 ? getSections()[sectionCache.section] : getChildItem(position,
				sectionCache.section, sectionCache.item - 1)) : null;
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	protected int getSectionHeaderCount()
	{
		return 1;
	}
	
	@Override
	protected final int getExtraViewTypes()
	{
		// The header types plus one more type.
		return getSectionHeaderCount() + 1;
	}
	
	@Override
	protected final int getDataViewType(int position)
	{
		updateSectionPosition(position);
		// Header rows get type 4, and child rows get getInnerViewType, which defaults to 3. A
		// position past the end gets 1.
		return sectionCache.section >= 0 ? (sectionCache.item == 0 ? 4 : getInnerViewType(position, sectionCache.section,
				sectionCache.item - 1)) : 1;
	}
	
	protected int getInnerViewType(int position, int section, int location)
	{
		return 3;
	}
	
	@Override
	protected ItemView createItem(int position, ItemView itemView)
	{
		updateSectionPosition(position);
		return sectionCache.section >= 0 ? (sectionCache.item == 0 ? getSectionHeaderView(position, sectionCache.section, itemView)
				: getInnerView(position, sectionCache.section, sectionCache.item - 1, itemView)) : null;
	}
	
	protected void bindHeaderView(View view, int section)
	{
		
	}
	
	@Override
	public boolean isEnabled(int position)
	{
		updateSectionPosition(position);
		// Only child rows are clickable; headers and positions past the end are not.
		return sectionCache.section >= 0 && sectionCache.item != 0;
	}
	
	@Override
	public final int getPositionForSection(int section)
	{
		// Sums header plus children for every earlier section; with sizes 2, 0 and 3, section 2
		// starts at (2+1) + (0+1) = 4. An out-of-range section gives -1.
		int position = 0;
		Object[] sections = getSections();
		int length = sections.length;
		if ((section < 0) || (section >= length))
			return -1;
		for (int i = 0; i < section; i++)
		{
			position += (getSectionSize(i) + 1);
		}
		return position;
	}
	
	public final int getCurrentSectionSize(int section)
	{
		return getSectionSize(section);
	}
	
	@Override
	public final int getSectionForPosition(int position)
	{
		updateSectionPosition(position);
		return sectionCache.section;
	}
	
	// Maps a flat list position to its section and the item index inside it (0 is the section header)
	private void updateSectionPosition(int position)
	{
		// A repeat of the same position reuses the cache; this is correct only while the data is
		// unchanged.
		if (position == sectionCache.position)
		{
			return;
		}
		// Trace with sizes 2, 0 and 3 at position 5: section 0 leaves 4, then 2 after its
		// children; section 1 leaves 1, then 1; section 2 drops to 0, which is less than 3, so the
		// result is item 1, its first child.
		int remaining = position;
		Object[] sections = getSections();
		int length = sections.length;
		
		for (int i = 0; i < length; i++)
		{
			if (remaining == 0)
			{
				sectionCache.update(position, i, 0);
				return;
			}
			remaining--;
			int size = getSectionSize(i);
			if (remaining < size)
			{
				sectionCache.update(position, i, remaining + 1);
				return;
			}
			remaining -= size;
		}
		// Positions at or past getCount map to section -1.
		sectionCache.update(position, -1, -1);
	}
	
	@Override
	public void notifyDataSetChanged()
	{
		// The cache is cleared before super runs, so any redraw that super triggers maps positions
		// against the new data.
		sectionCache.update(-1, -1, -1);
		super.notifyDataSetChanged();
	}
}
