/*
 * Splits an array of drawables into ViewPager pages of columns times rows cells, each page a
 * GridView. Each page has a PageGridAdapter, kept in a SparseArray by page index, that maps a cell
 * to the drawable at index pageIndex * perPage + position. layoutStyle picks the grid's and the
 * cells' padding, spacing and height, and is also passed to the click listener in the id argument.
 * Clicks go through PageItemClickListener to the listener set by setOnItemClickListener, with the
 * drawable's index in the whole array as the position and a null AdapterView.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.azyx.play.R;

public class EmojiPagerAdapter extends PagerAdapter {

    /**
     * Picks the dimension set in applyGridStyle and applyImageStyle; values other than the handled
     * cases leave padding, spacing and height at zero.
     */
    private int layoutStyle;

    private int columns;

    private Context context;

    private int rows;

    private Drawable[] drawables;

    private SparseArray<PageGridAdapter> pageAdapters;

    private AdapterView.OnItemClickListener itemClickListener;

    public EmojiPagerAdapter(Context context, Drawable[] drawables, int columns, int rows, int width, int height, int layoutStyle) {
        this.context = context;
        this.drawables = drawables;
        this.columns = columns;
        this.rows = rows;
        this.layoutStyle = layoutStyle;
        // getCount reads drawables, columns and rows, so this line must come after those fields
        // are set.
        this.pageAdapters = new SparseArray<>(getCount());
    }

    @Override
    public int getCount() {
        // Ceiling division. With 23 drawables at 4 columns by 2 rows (8 per page), 23 / 8 is 2
        // with remainder 7, so there are 3 pages.
        return drawables.length % getItemsPerPage() == 0 ? drawables.length / getItemsPerPage() : drawables.length / getItemsPerPage() + 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A null convertView makes getPageView build a new grid, and store a new adapter over any
        // earlier one at that index.
        View child = getPageView(position, null, null);
        container.addView(child);
        return child;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the page view itself, so the check is by identity.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * When a convertView is given, the existing grid is reused with the adapter already stored for
     * pageIndex, so that adapter must have been created on an earlier call.
     */
    public View getPageView(int pageIndex, View convertView, ViewGroup parent) {
        ExpandedGridView page;
        if (convertView == null) {
            page = new ExpandedGridView(context);
            page.setNumColumns(columns);
            applyGridStyle(page, layoutStyle);

            PageGridAdapter pageAdapter = new PageGridAdapter(pageIndex);
            pageAdapters.put(pageIndex, pageAdapter);
        } else {
            page = (ExpandedGridView) convertView;
        }
        page.setAdapter(pageAdapters.get(pageIndex));
        return page;
    }

    /**
     * 设置表情网格的内边距和间距
     */
    private void applyGridStyle(GridView gv, int layoutStyle) {
        int paddingLeft = 0, paddingRight = 0, paddingTop = 0, paddingBottom = 0;
        int horizontalSpacing = 0;
        int verticalSpacing = 0;

        Resources res = context.getResources();
        switch (layoutStyle) {
            case 2450:
                paddingLeft = res.getDimensionPixelSize(R.dimen.emoji_view_gridview_e_left_padding);
                paddingRight = paddingLeft;
                paddingTop = res.getDimensionPixelSize(R.dimen.emoji_view_gridview_e_top_padding);
                paddingBottom = 0;
                horizontalSpacing = res.getDimensionPixelSize(R.dimen.emoji_view_gridview_e_h_space);
                verticalSpacing = res.getDimensionPixelSize(R.dimen.emoji_view_gridview_e_v_space);
                break;
            case 2448:
            case 2449:
                paddingLeft = res.getDimensionPixelSize(R.dimen.emoji_view_gridview_a_left_padding);
                paddingRight = paddingLeft;
                paddingTop = res.getDimensionPixelSize(R.dimen.emoji_view_gridview_a_top_padding);
                paddingBottom = 0;
                horizontalSpacing = res.getDimensionPixelSize(R.dimen.emoji_view_gridview_a_h_space);
                verticalSpacing = res.getDimensionPixelSize(R.dimen.emoji_view_gridview_a_v_space);
                break;
            default:
                break;
        }
        gv.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        gv.setVerticalSpacing(verticalSpacing);
        gv.setHorizontalSpacing(horizontalSpacing);
    }

    private void applyImageStyle(ImageView iv, int layoutStyle) {
        int paddingLeft = 0, paddingRight = 0, paddingTop = 0, paddingBottom = 0;
        int height = 0;

        Resources res = context.getResources();
        switch (layoutStyle) {
            case 2450:
                paddingLeft = res.getDimensionPixelSize(R.dimen.emoji_view_gridview_e_inner_padding);
                paddingRight = paddingLeft;
                paddingTop = paddingLeft;
                paddingBottom = paddingLeft;
                height = res.getDimensionPixelSize(R.dimen.emoji_view_gridview_e_height);
                break;
            case 2448:
            case 2449:
                height = res.getDimensionPixelSize(R.dimen.emoji_view_gridview_a_height);
                break;
            default:
                break;
        }

        iv.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // The cell fills its column's width, and its height comes from the style.
        iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    private int getItemsPerPage() {
        return columns * rows;
    }

    /**
     * grid view item
     */
    class PageGridAdapter extends BaseAdapter {

        private int pageIndex;

        public PageGridAdapter(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        @Override
        public int getCount() {
            // Every page except the last is full, and the last page holds the remainder. With 23
            // drawables and 8 per page, lastPage is 2 and page 2 holds 23 - 16 = 7 cells.
            int lastPage = EmojiPagerAdapter.this.getCount() - 1;
            if (pageIndex < lastPage) {
                return getItemsPerPage();
            } else {
                return drawables.length - lastPage * getItemsPerPage();
            }
        }

        @Override
        public Object getItem(int position) {
            // Returns the drawable's index in the whole array, boxed, rather than the drawable
            // itself.
            return getItemId(position);
        }

        @Override
        public long getItemId(int position) {
            // With 8 per page, cell 3 on page 2 gives 8 * 2 + 3 = 19.
            return getItemsPerPage() * pageIndex + position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iv;
            if (convertView == null) {
                iv = new ImageView(context);
                applyImageStyle(iv, layoutStyle);
            } else {
                iv = (ImageView)convertView;
            }
            iv.setImageDrawable(drawables[(int) getItemId(position)]);
            // A new listener is set on every bind, so a recycled view reports the index it shows
            // now.
            iv.setOnClickListener(new PageItemClickListener((int) getItemId(position)));
            iv.setBackgroundResource(R.drawable.bg_sel_list_item);
            return iv;
        }
    }

    /**
     * item点击事件
     */
    class PageItemClickListener implements View.OnClickListener {

        private int position;

        public PageItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // The layout style goes in the id slot so the receiver can tell which style the
                // click came from; null is passed because there is no AdapterView.
                itemClickListener.onItemClick(null, v, position, layoutStyle);
            }
        }
    }

    class ExpandedGridView extends GridView {

        public ExpandedGridView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // A very large AT_MOST height makes the grid measure all of its rows at full size
            // instead of scrolling inside the page; the shift keeps the size inside the 30 bits
            // MeasureSpec keeps for size, above which sit the mode bits.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        }
    }

    /**
     * Can be set after pages exist, because each click reads the field when it happens.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
