/*
 * Builds and refreshes one home-page section that shows a list of app entries in one of three
 * arrangements, chosen by the list's page number: 0 gives a row of banner cards, 1 a grid of entry
 * tiles, and 2 rows of round shortcut cells. Construction creates a RelativeLayout root. When the
 * data is displayable, construction also builds the child views and card objects for the current
 * list. Each builder appends its cards to one list in entry order, so child i shows entry i.
 * refresh() is the call to make after bind(). It rebuilds the children only when the page type or
 * child count has changed, then pushes each entry into its child, or it collapses the root to zero
 * height when nothing can be shown. recycleItems() resets and drops the cards, and both the
 * rebuild path and release() go through it.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

public class AppGridSection extends ImageLoadingItem<AppListInfo>
        implements ItemView {

    /**
     * Parent the root will sit in; refresh() checks its type to pick a LayoutParams class that
     * matches it.
     */
    private ViewGroup parentView;

    /**
     * Card objects for the current children, in entry order. refresh() indexes this list by entry
     * position, and compares its size with the entry count to decide whether to rebuild.
     */
    private List<BaseCardItem<AppEntry>> items = new ArrayList<BaseCardItem<AppEntry>>();

    /**
     * Root view returned by getRootView(). It is created in initView(), then emptied and refilled
     * by refresh() whenever a rebuild is needed.
     */
    private RelativeLayout contentLayout;

    private final int maxItems = 5;

    /**
     * When true, a 1 px divider is pinned to the bottom of the root, and refresh() gives the root
     * a header background inside an AbsListView.
     */
    private boolean showDivider = false;

    /**
     * Page number the current children were built for; -1 until buildContent() records one for
     * displayable data.
     */
    private int layoutType = -1;

    /**
     * Listener handed to every child card, whichever of the three card classes it is.
     */
    private ListAdapterBase adapter;

    /**
     * Same as the full constructor, with no bottom divider.
     */
    public AppGridSection(
            MarketBaseActivity activity, ViewGroup parent, AppListInfo data,
            ListAdapterBase listener, boolean useSpeedLoadImageMode
    ) {
        this(activity, parent, data, listener, useSpeedLoadImageMode, false);
    }

    public AppGridSection(
            MarketBaseActivity activity, ViewGroup parent, AppListInfo data,
            ListAdapterBase listener, boolean useSpeedLoadImageMode,
            boolean showDivider
    ) {
        // The fields assigned below are read by initView(), so they must be set before it runs.
        // The items list already exists at this point because field initializers run right after
        // super().
        super(activity, data, listener, useSpeedLoadImageMode);
        this.showDivider = showDivider;
        this.parentView = parent;
        this.adapter = listener;
        initView();
    }

    @Override
    public View getRootView() {
        return contentLayout;
    }

    /** Shows or hides the section; the state is a View visibility (0 shows it). */
    public void setDisplayState(int visibility) {
        contentLayout.setVisibility(visibility);
    }

    public AppListInfo getListInfo() {
        return getData();
    }

    /** Binds a new list; the caller refreshes afterwards. */
    public void bind(AppListInfo info) {
        // Only the data changes here. The views stay as built until refresh() compares them with
        // the new list.
        setData(info);
    }

    public void initView() {
        contentLayout = new RelativeLayout(getMarketActivity());
        // Marked non-clickable so the root does not claim taps for itself.
        contentLayout.setClickable(false);
        buildContent();
    }

    /**
     * Adds the arrangement for the current page number and the optional divider to the root. It
     * returns early, leaving the root empty and layoutType unchanged, when the data is null or not
     * displayable. Page numbers other than 0, 1 and 2 pass isDisplayable() but produce no content,
     * so only the divider may be added for them.
     */
    private void buildContent() {
        if (getListInfo() == null || !isDisplayable()) {
            return;
        }
        layoutType = getListInfo().getPageNum();
        View content = null;
        if (layoutType == 0) {
            content = buildBannerLayout();
        } else if (layoutType == 1) {
            content = buildGridLayout();
        } else if (layoutType == 2) {
            content = buildCircleLayout();
        }
        // The content height comes from calcHeight(), not from measuring, so the per-count
        // formulas there are what size the rows built here.
        if (content != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    calcHeight()
            );
            contentLayout.addView(content, params);
        }
        // The divider is added after the content, so it is drawn on top of the content where the
        // two overlap at the bottom edge.
        if (showDivider) {
            View divider = new View(getMarketActivity());
            divider.setBackgroundDrawable(getMarketActivity().getDrawable(R.drawable.divider));
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            contentLayout.addView(divider, params);
        }
    }

    /**
     * Picks the arrangement by entry count. A null or empty list, or a count outside 2 to 8, gives
     * null, and buildContent() then adds nothing. Each builder reads entries by fixed index, so
     * the count matched here is what keeps those reads in range.
     */
    public View buildGridLayout() {
        View content = null;
        List<AppEntry> entries = getListInfo().getItems();
        if (entries == null || entries.size() == 0) {
            return null;
        }
        switch (entries.size()) {
            case 2:
                content = buildItemRow(entries, 0);
                break;
            case 3:
                content = buildThreeItemLayout(entries);
                break;
            case 4:
                content = buildFourItemLayout(entries);
                break;
            case 5:
                content = buildFiveItemLayout(entries);
                break;
            case 6:
                content = buildSixItemLayout(entries);
                break;
            case 7:
                content = buildSevenItemLayout(entries);
                break;
            case 8:
                content = buildEightItemLayout(entries);
                break;
        }
        return content;
    }

    /**
     * Two rows of four icon tiles for entries 0 to 7, with row i holding entries i*4 to i*4+3; for
     * example, the second row's third tile is entry 1*4+2 = 6. Each tile is centred in an
     * equal-weight cell and gets a rounded background coloured from its own entry.
     */
    private View buildEightItemLayout(List<AppEntry> entries) {
        int max = 2;
        LinearLayout content = new LinearLayout(getMarketActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        // The 7 dp right padding pairs with the 7 dp left margin on each row's first cell, so both
        // edges get the same inset.
        content.setPadding(
                0,
                getMarketActivity().dpToPx(4.0f),
                getMarketActivity().dpToPx(7.0f),
                getMarketActivity().dpToPx(12.0f)
        );
        for (int i = 0; i < max; i++) {
            LinearLayout.LayoutParams params;
            LinearLayout contentItem = new LinearLayout(getMarketActivity());
            contentItem.setOrientation(LinearLayout.HORIZONTAL);
            for (int j = 0; j < 4; j++) {
                RelativeLayout itemLayout = new RelativeLayout(getMarketActivity());
                HomeEntryItem item = new HomeEntryItem(
                        getMarketActivity(),
                        entries.get(i * 4 + j),
                        1,
                        adapter,
                        listMode
                ) {
                    @Override
                    public int getPosition() {
                        return super.getPosition();
                    }
                };
                // Index i*4+j is the entry's own position, so the background colour matches the
                // entry shown in this tile.
                item.getIconContainer().setBackgroundDrawable(createItemBackground(i * 4 + j));
                RelativeLayout.LayoutParams itemParams =
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT
                        );
                itemParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                itemLayout.addView(item.getRootView(), itemParams);
                params =
                        new LinearLayout.LayoutParams(
                                0,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        );
                // Zero width with weight 1 splits whatever width the margins leave evenly among
                // the four cells.
                params.weight = 1.0f;
                if (j == 0) {
                    params.leftMargin = getMarketActivity().dpToPx(7.0f);
                } else {
                    params.leftMargin = getMarketActivity().dpToPx(2.0f);
                }
                items.add(item);
                contentItem.addView(itemLayout, params);
            } // end for j
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Only the second row gets a 4 dp gap above it.
            if (i != 0) {
                params.topMargin = getMarketActivity().dpToPx(4.0f);
            }
            content.addView(contentItem, params);
        }
        return content;
    }

    /**
     * Puts the three-entry block for entries 0 to 2 on top, then a divider, then one row of four
     * icon tiles for entries 3 to 6, laid out like a row of the eight-entry grid. calcHeight()
     * sizes this as two entry heights plus 85 dp plus 2 px.
     */
    private View buildSevenItemLayout(List<AppEntry> entries) {
        LinearLayout.LayoutParams params;
        LinearLayout content = new LinearLayout(getMarketActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        params =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
        // buildThreeItemLayout() reads entries 0 to 2 and appends their cards first, which keeps
        // the items list in entry order before the loop adds entries 3 to 6.
        content.addView(buildThreeItemLayout(entries), params);
        content.addView(createDivider(ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout rowLayout = new LinearLayout(getMarketActivity());
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setPadding(
                0,
                getMarketActivity().dpToPx(4.0f),
                getMarketActivity().dpToPx(7.0f),
                getMarketActivity().dpToPx(12.0f)
        );
        for (int i = 3; i < 7; i++) {
            RelativeLayout layout = new RelativeLayout(getMarketActivity());
            HomeEntryItem item = new HomeEntryItem(
                    getMarketActivity(),
                    entries.get(i),
                    1,
                    adapter,
                    listMode
            ) {
                @Override
                public int getPosition() {
                    return super.getPosition();
                }
            };
            item.getIconContainer().setBackgroundDrawable(createItemBackground(i));
            RelativeLayout.LayoutParams itemParams =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
            itemParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.addView(item.getRootView(), itemParams);
            params =
                    new LinearLayout.LayoutParams(
                            0,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
            params.weight = 1.0f;
            // The first cell gets 7 dp on the left to match the row's 7 dp right padding; the
            // other cells get 2 dp gaps.
            if (i == 3) {
                params.leftMargin = getMarketActivity().dpToPx(7.0f);
            } else {
                params.leftMargin = getMarketActivity().dpToPx(2.0f);
            }
            items.add(item);
            rowLayout.addView(layout, params);
        }
        params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        content.addView(rowLayout, params);
        return content;
    }

    /**
     * Three rows of two tiles, with row i holding entries i*2 and i*2+1. A vertical divider sits
     * between each pair, and a full-width divider sits between rows but not after the last one.
     * calcHeight() counts this as three entry heights plus 2 px.
     */
    private View buildSixItemLayout(List<AppEntry> entries) {
        LinearLayout content = new LinearLayout(getMarketActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params;
        for (int i = 0; i < 3; i++) {
            LinearLayout rowLayout = new LinearLayout(getMarketActivity());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (int j = 0; j < 2; j++) {
                HomeEntryItem item = new HomeEntryItem(getMarketActivity(),
                        entries.get(i * 2 + j),
                        0,
                        adapter,
                        listMode
                ) {
                    @Override
                    public int getPosition() {
                        return super.getPosition();
                    }
                };
                params = new LinearLayout.LayoutParams(
                        0,
                        getMarketActivity().getDimen(R.dimen.entry_height)
                );
                params.weight = 1.0f;
                rowLayout.addView(item.getRootView(), params);
                items.add(item);
                // The vertical divider is added only after the first tile, so it lands between the
                // two.
                if (j == 0) {
                    rowLayout.addView(createVerticalDivider());
                }
            } // end for j
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            content.addView(rowLayout, params);
            if (i != 2) {
                content.addView(createDivider(ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        return content;
    }

    /**
     * Stacks the three-entry block for entries 0 to 2, a divider, and a two-tile row starting at
     * index 3, so entries 3 and 4 fill the bottom row.
     */
    private View buildFiveItemLayout(List<AppEntry> entries) {
        LinearLayout.LayoutParams params;
        LinearLayout content = new LinearLayout(getMarketActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        params =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
        content.addView(buildThreeItemLayout(entries), params);
        content.addView(createDivider(ViewGroup.LayoutParams.MATCH_PARENT));
        params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        content.addView(buildItemRow(entries, 3), params);
        return content;
    }

    /**
     * Two rows of two tiles for entries 0 to 3, with one divider between the rows. Here that
     * divider is sized to the screen width, where the six-entry layout uses MATCH_PARENT.
     */
    private View buildFourItemLayout(List<AppEntry> entries) {
        LinearLayout.LayoutParams params;
        LinearLayout content = new LinearLayout(getMarketActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < 2; i++) {
            LinearLayout rowLayout = new LinearLayout(getMarketActivity());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (int j = 0; j < 2; j++) {
                HomeEntryItem item = new HomeEntryItem(getMarketActivity(),
                        entries.get(i * 2 + j),
                        0,
                        adapter,
                        listMode
                ) {
                    @Override
                    public int getPosition() {
                        return super.getPosition();
                    }
                };
                params = new LinearLayout.LayoutParams(
                        0,
                        getMarketActivity().getDimen(R.dimen.entry_height)
                );
                params.weight = 1.0f;
                rowLayout.addView(item.getRootView(), params);
                items.add(item);
                if (j == 0) {
                    rowLayout.addView(createVerticalDivider());
                }
            } // end for j
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            content.addView(rowLayout, params);
            if (i == 0) {
                content.addView(createDivider(getMarketActivity().getScreenWidth()));
            }
        }
        return content;
    }

    /**
     * Puts entry 0 in a tall tile on the left and stacks entries 1 and 2 on the right. The tall
     * tile's height is entry_double_height plus 1 px, the height of the divider stacked between
     * the two right-hand tiles.
     */
    private View buildThreeItemLayout(List<AppEntry> entries) {
        LinearLayout content = new LinearLayout(getMarketActivity());
        content.setOrientation(LinearLayout.HORIZONTAL);

        HomeEntryItem item = new HomeEntryItem(getMarketActivity(),
                entries.get(0),
                2,
                adapter,
                listMode) {
            @Override
            public int getPosition() {
                return super.getPosition();
            }
        };
        LinearLayout.LayoutParams params;
        params = new LinearLayout.LayoutParams(
                0,
                getMarketActivity().getDimen(R.dimen.entry_double_height) + 1
        );
        params.weight = 1.0f;
        // Entry 0's card is added before the loop, so the items list keeps the entry order 0, 1,
        // 2.
        items.add(item);
        content.addView(item.getRootView(), params);
        content.addView(createVerticalDivider());
        LinearLayout rightLayout = new LinearLayout(getMarketActivity());
        rightLayout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 1; i < 3; i++) {
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    getMarketActivity().getDimen(R.dimen.entry_height)
            );
            item = new HomeEntryItem(
                    getMarketActivity(),
                    entries.get(i),
                    0,
                    adapter,
                    listMode
            ) {
                @Override
                public int getPosition() {
                    return super.getPosition();
                }
            };
            items.add(item);
            rightLayout.addView(item.getRootView(), params);
            // 在正中间加一个水平方向的分割线
            if (i == 1) {
                View divider = createDivider(ViewGroup.LayoutParams.MATCH_PARENT);
                rightLayout.addView(divider);
            }
        }
        params = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Both halves take weight 1 at zero width, so the left tile and the right column share the
        // width equally around the 1 px vertical divider.
        params.weight = 1.0f;
        content.addView(rightLayout, params);
        return content;
    }

    /**
     * Two equal-width tiles for entries firstItemIndex and firstItemIndex+1, with a vertical
     * divider between them. Callers pass 0 for the two-entry grid and 3 for the bottom row of the
     * five-entry grid. The list must hold at least firstItemIndex + 2 entries.
     */
    private View buildItemRow(List<AppEntry> entries, int firstItemIndex) {
        LinearLayout content = new LinearLayout(getMarketActivity());
        content.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = firstItemIndex; i < firstItemIndex + 2; i++) {
            HomeEntryItem item = new HomeEntryItem(getMarketActivity(),
                    entries.get(i),
                    0,
                    adapter,
                    listMode) {
                @Override
                public int getPosition() {
                    return super.getPosition();
                }
            };
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0,
                    getMarketActivity().getDimen(R.dimen.entry_height)
            );
            params.weight = 1.0f;
            items.add(item);
            content.addView(item.getRootView(), params);

            if (i == firstItemIndex) {
                content.addView(createVerticalDivider());
            }
        } // end for i
        return content;
    }

    /**
     * Horizontal rule 1 px tall at the given width, drawn with the divider drawable; callers pass
     * MATCH_PARENT or the screen width.
     */
    private View createDivider(int width) {
        View divider = new View(getMarketActivity());
        divider.setBackgroundDrawable(getMarketActivity().getDrawable(R.drawable.divider));
        divider.setLayoutParams(new ViewGroup.LayoutParams(width, 1));
        return divider;
    }

    /**
     * Vertical rule 1 px wide that fills the height of its row.
     */
    private View createVerticalDivider() {
        View divider = new View(getMarketActivity());
        divider.setBackgroundDrawable(getMarketActivity().getDrawable(R.drawable.divider));
        divider.setLayoutParams(new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        return divider;
    }

    /**
     * Builds a rounded background from the colour of the entry at the given position, or returns
     * null when that position has no entry. The entry colour's own alpha is dropped: the normal
     * state is fully opaque, and the pressed and focused states use alpha 200. For example, RGB
     * 0x336699 becomes 0xFF336699 normally and 0xC8336699 when pressed.
     */
    private StateListDrawable createItemBackground(int position) {
        AppEntry entry = getListInfo().getItemAt(position);
        if (entry == null) return null;
        int color = entry.getColor();
        int red, green, blue;
        red = Color.red(color);
        green = Color.green(color);
        blue = Color.blue(color);

        StateListDrawable stateDrawable = new StateListDrawable();
        GradientDrawable normal = new GradientDrawable(
                GradientDrawable.Orientation.BL_TR,
                new int[]{
                        Color.argb(255, red, green, blue)
                }
        );
        // Setting the solid colour replaces the one-colour gradient passed to the constructor;
        // both hold the same value.
        normal.setColor(Color.argb(255, red, green, blue));
        normal.setCornerRadius(getMarketActivity().dpToPx(2.0f));

        GradientDrawable pressed = new GradientDrawable(
                GradientDrawable.Orientation.BL_TR,
                new int[]{
                        Color.argb(200, red, green, blue)
                }
        );
        pressed.setColor(Color.argb(200, red, green, blue));
        pressed.setCornerRadius(getMarketActivity().dpToPx(2.0f));

        GradientDrawable focused = new GradientDrawable(
                GradientDrawable.Orientation.BL_TR,
                new int[]{
                        Color.argb(200, red, green, blue)
                }
        );
        focused.setColor(Color.argb(200, red, green, blue));
        focused.setCornerRadius(getMarketActivity().dpToPx(2.0f));

        // StateListDrawable uses the first state set the view matches. The focused and pressed
        // sets therefore come before the plain enabled set, focused wins when both apply, and the
        // empty set last catches every remaining state.
        stateDrawable.addState(
                new int[]{
                        android.R.attr.state_enabled, android.R.attr.state_focused
                },
                focused
        );
        stateDrawable.addState(
                new int[]{
                        android.R.attr.state_enabled, android.R.attr.state_pressed
                },
                pressed
        );
        stateDrawable.addState(new int[]{android.R.attr.state_focused}, focused);
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        stateDrawable.addState(new int[]{android.R.attr.state_enabled}, normal);
        stateDrawable.addState(new int[]{}, normal);

        return stateDrawable;
    }

    /**
     * Lays up to the first five entries out side by side, with 7 dp horizontal padding and
     * banner_four_margin vertical padding. It returns null below two entries, the same minimum
     * isDisplayable() requires for page 0.
     */
    private View buildBannerLayout() {
        if (getListInfo() != null && getListInfo().getItemCount() >= 2) {
            LinearLayout content = new LinearLayout(getMarketActivity());
            int dy = getMarketActivity().getDimen(R.dimen.banner_four_margin);
            content.setPadding(
                    getMarketActivity().dpToPx(7.0f),
                    dy,
                    getMarketActivity().dpToPx(7.0f),
                    dy
            );
            content.setOrientation(LinearLayout.HORIZONTAL);
            fillBannerItems(content);
            return content;
        }
        return null;
    }

    private void fillBannerItems(LinearLayout rootLayout) {
        // Only the first five entries are shown; refresh() applies the same cap of 5 when it
        // compares and fills children. Exactly two entries use card type 11, and any other count
        // uses type 10.
        int maxCount = Math.min(getListInfo().getItemCount(), 5);
        int itemType = maxCount == 2 ? 11 : 10;
        int dx = 0;
        // Five cards use the five-split gap; two to four cards use the double-split gap.
        if (maxCount == 5) {
            dx = getMarketActivity().getDimen(R.dimen.banner_five_split_margin);
        } else {
            dx = getMarketActivity().getDimen(R.dimen.banner_double_split_margin);
        }
        LinearLayout.LayoutParams center = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1.0f
        );
        center.gravity = Gravity.CENTER;
        for (int i = 0; i < maxCount; i++) {
            // Cards start with no data; refresh() sets each card's entry and position later.
            AppCardItem itemView = new AppCardItem(
                    getMarketActivity(),
                    null,
                    itemType,
                    adapter,
                    listMode
            ) {
                @Override
                public int getPosition() {
                    return super.getPosition();
                }
            };
            // The colour is taken from entry i at build time, so a later refresh() that does not
            // rebuild keeps these backgrounds.
            itemView.getContentLayout().setBackgroundDrawable(createItemBackground(i));
            items.add(itemView);
            // The first card gets plain weighted params so no gap comes before it; every later
            // card gets a left margin of dx.
            if (i == 0) {
                rootLayout.addView(itemView.getRootView(), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            } else {
                center.setMargins(dx, 0, 0, 0);
                rootLayout.addView(itemView.getRootView(), center);
            }
        } // end for i
    }

    /**
     * Needs at least four entries, the same minimum isDisplayable() sets for page 2, and pads the
     * rows 7 dp at the top and bottom.
     */
    public View buildCircleLayout() {
        if (getListInfo() != null && getListInfo().getItemCount() >= 4) {
            LinearLayout content = new LinearLayout(getMarketActivity());
            content.setOrientation(LinearLayout.VERTICAL);
            int padding = getMarketActivity().dpToPx(7.0f);
            content.setPadding(0, padding, 0, padding);
            fillCircleItems(content);
            return content;
        }
        return null;
    }

    /**
     * Adds empty shortcut cells in rows of fixed height 71 dp: one row holding every cell for 4 or
     * 5 entries, two rows of three for 6, and two rows of four for 7 or 8. Counts outside 4 to 8
     * add nothing. Cells are created without data and filled in by refresh().
     */
    public void fillCircleItems(LinearLayout root) {
        int itemCount = getListInfo().getItemCount();
        LinearLayout.LayoutParams rowParams;
        int itemHeight = getMarketActivity().dpToPx(71.0f);
        if (itemCount == 4 || itemCount == 5) {
            LinearLayout rowLayout = new LinearLayout(getMarketActivity());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < itemCount; i++) {
                ShortcutEntryCell item = new ShortcutEntryCell(getMarketActivity(), null, adapter, listMode) {
                    @Override
                    public int getPosition() {
                        return super.getPosition();
                    }
                };
                rowParams = new LinearLayout.LayoutParams(0, itemHeight, 1.0f);
                rowLayout.addView(item.getRootView(), rowParams);
                items.add(item);
            } // end for i
            rowParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    itemHeight
            );
            root.addView(rowLayout, rowParams);
        } else if (itemCount == 6) {
            for (int i = 0; i < 2; i++) {
                LinearLayout rowLayout = new LinearLayout(getMarketActivity());
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                for (int j = 0; j < 3; j++) {
                    ShortcutEntryCell item = new ShortcutEntryCell(getMarketActivity(), null, adapter, listMode) {
                        @Override
                        public int getPosition() {
                            return super.getPosition();
                        }
                    };
                    rowParams = new LinearLayout.LayoutParams(0, itemHeight, 1.0f);
                    rowLayout.addView(item.getRootView(), rowParams);
                    items.add(item);
                } // end for j
                rowParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        itemHeight
                );
                if (i == 1) {
                    rowParams.topMargin = getMarketActivity().dpToPx(4.0f);
                }
                root.addView(rowLayout, rowParams);
            } // end for i
        } else if (itemCount == 7 || itemCount == 8) {
            for (int i = 0; i < 2; i++) {
                LinearLayout rowLayout = new LinearLayout(getMarketActivity());
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                for (int j = 0; j < 4; j++) {
                    // With seven entries, the last slot of the second row is a blank weighted
                    // view, so the three cells there keep the column widths of the row above. No
                    // card is added for that slot, so the items list holds exactly seven.
                    if (i == 1 && j == 3 && itemCount != 8) {
                        rowLayout.addView(new View(getMarketActivity()), new LinearLayout.LayoutParams(0, itemHeight, 1.0f));
                    } else {
                        ShortcutEntryCell item = new ShortcutEntryCell(getMarketActivity(), null, adapter, listMode) {
                            @Override
                            public int getPosition() {
                                return super.getPosition();
                            }
                        };
                        rowParams = new LinearLayout.LayoutParams(0, itemHeight, 1.0f);
                        rowLayout.addView(item.getRootView(), rowParams);
                        items.add(item);
                    }
                } // end for j
                rowParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        itemHeight
                );
                // The second row gets a 4 dp gap above it.
                if (i == 1) {
                    rowParams.topMargin = getMarketActivity().dpToPx(4.0f);
                }
                root.addView(rowLayout, rowParams);
            } // end for i
        }
    }


    /**
     * Brings the views in line with the current data. With displayable data it shows the root at
     * the calcHeight() height, rebuilds the children only when the page type or child count
     * changed, then sets each child's entry and position in index order. Otherwise it collapses
     * the root to zero height, hides it and recycles the cards.
     */
    public void refresh() {
        ViewGroup.LayoutParams params = null;
        // This local shadows the field of the same name; the field is reached below as this.items.
        List<AppEntry> items = null;
        if (getListInfo() != null) {
            items = getListInfo().getItems();
        }
        if (items != null && isDisplayable()) {
            contentLayout.setVisibility(View.VISIBLE);
            int height = calcHeight();
            // The params class follows the parent type, since AbsListView lays out children with
            // its own LayoutParams class.
            if (parentView instanceof AbsListView) {
                if (showDivider) {
                    contentLayout.setBackgroundDrawable(getMarketActivity()
                            .loadDrawable(R.drawable.bg_lv_header_normal));
                }
                params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
            } else if (parentView instanceof RelativeLayout) {
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            } else if (parentView instanceof LinearLayout) {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            }
            contentLayout.setLayoutParams(params);
            contentLayout.setPadding(0, 0, 0, 0);
            int pageType = getListInfo().getPageNum(); // 0为轮播图，1为宫格，2为圆圈
            // maxCount is the number of children the page should have: every entry for grid and
            // circle pages, but at most 5 for banners, as fillBannerItems() builds them. For
            // example, a banner list of 7 gives 5.
            int maxCount = items.size();
            if (pageType == 0) {
                maxCount = Math.min(maxCount, 5);
            }
            // A change of page type or child count needs new views; otherwise the existing
            // children are reused and only rebound. For example, going from 6 grid entries to 5
            // rebuilds, while a new list of 6 different entries reuses all six tiles.
            if (layoutType != pageType || this.items.size() != maxCount) {
                // 先删除再重建
                contentLayout.removeAllViews();
                // recycleItems() empties the items list before buildContent() appends the new
                // cards, so their indexes restart at 0.
                recycleItems();
                buildContent();
            }
            if (getListInfo().getPageNum() == 0) { // Banner
                // Child i receives entry i, which relies on the builders appending cards in entry
                // order. A null entry leaves that child as it was.
                for (int i = 0; i < maxCount; i++) {
                    AppEntry entry = getListInfo().getItemAt(i);
                    BannerEntryView item = (BannerEntryView) this.items.get(i);
                    if (entry != null) {
                        item.setData(entry);
                        item.setPosition(i);
                        item.refresh();
                        item.bindView();
                    }
                }
            } else if (getListInfo().getPageNum() == 2) { // Circle
                for (int i = 0; i < maxCount; i++) {
                    AppEntry entry = getListInfo().getItemAt(i);
                    ShortcutEntryCell item = (ShortcutEntryCell) this.items.get(i);
                    if (entry != null) {
                        item.setData(entry);
                        item.setPosition(i);
                        // Circle cells are updated with updateView(), where banner cards use
                        // refresh() and grid tiles use refreshContent() before bindView().
                        item.updateView();
                        item.bindView();
                    }
                }
            } else if (getListInfo().getPageNum() == 1) {
                for (int i = 0; i < maxCount; i++) {
                    AppEntry entry = getListInfo().getItemAt(i);
                    HomeEntryItem item = (HomeEntryItem) this.items.get(i);
                    if (entry != null) {
                        item.setData(entry);
                        item.setPosition(i);
                        item.refreshContent();
                        item.bindView();
                    }
                }
            }
        } else {
            // Non-displayable data: the root gets zero height, in params of the parent's type.
            if (parentView instanceof AbsListView) {
                params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
            } else if (parentView instanceof RelativeLayout) {
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
            } else if (parentView instanceof LinearLayout) {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            }
            contentLayout.setLayoutParams(params);
            // measureHeight() runs before the cards are recycled, so the negative top padding
            // equals the height of whatever views are still in the root.
            contentLayout.setPadding(0, -measureHeight(), 0, 0);
            contentLayout.setVisibility(View.GONE);
            // The cards are reset and dropped, but their views stay in the root until a later
            // rebuild removes them.
            recycleItems();
        }
    }

    /**
     * True when the page type and entry count fit: banners need 2 to 5 entries, grids 2 to 8 and
     * circles 4 to 8. Each clause restricts only its own page type, so any other page number
     * passes as long as the data is non-null; null data gives false. For example, a circle page
     * with 3 entries fails the third clause.
     */
    public boolean isDisplayable() {
        AppListInfo info = getListInfo();
        boolean result = false;
        if (info != null) {
            int pageType = info.getPageNum();
            int entryCount = info.getItemCount();
            result = (pageType != 0 || entryCount >= 2 && entryCount <= 5)
                    && (pageType != 1 || entryCount >= 2 && entryCount <= 8)
                    && (pageType != 2 || entryCount >= 4 && entryCount <= 8);
        }
        return result;
    }

    /**
     * Always uses AbsListView params, whatever the parent; it does nothing while the root has not
     * been created.
     */
    public void setLayoutSize(int width, int height) {
        if (contentLayout != null) {
            ViewGroup.LayoutParams params;
            params = new AbsListView.LayoutParams(width, height);
            contentLayout.setLayoutParams(params);
        }
    }

    /**
     * Height in pixels for the current data, used both for the content inside the root and for the
     * root itself in refresh(); it returns 0 when nothing can be shown.
     */
    public int calcHeight() {
        if (getListInfo() != null && isDisplayable()) {
            int height = 0;
            int count = getListInfo().getItemCount();
            // Banner height is one dimension, the same for two to five cards.
            if (getListInfo().getPageNum() == 0) { // Ladder
                height = getMarketActivity().getDimen(R.dimen.banner_ladel_four_height);
            } else if (getListInfo().getPageNum() == 2) {
                int imgSize = getMarketActivity().getDimenPx(R.dimen.circle_img_width);
                int textHeight = getMarketActivity().getDimenPx(R.dimen.circle_title_height);
                // One row: image plus title plus 10 dp above and below. For example, a 48 px image
                // and a 20 px title at one pixel per dp give 48 + 20 + 2*10 = 88 px.
                if (count == 4 || count == 5) {
                    height = imgSize + textHeight + getMarketActivity().dpToPx(10.0f) * 2;
                } else if (count == 6 || count == 7 || count == 8) {
                    // Two rows with 10 dp above, between and below them; six, seven and eight
                    // entries all use this same height.
                    height = (imgSize + textHeight) * 2 + getMarketActivity().dpToPx(10.0f) * 3;
                }
            } else {
                // Grid heights add 1 px per divider between rows. Three or four entries take two
                // entry heights plus 1, and five or six take three plus 2; for example, a 60 px
                // entry height with five entries gives 3*60 + 2 = 182 px. Seven entries use two
                // entry heights plus 85 dp plus 2, and eight a fixed 158 dp. Page numbers other
                // than 0 and 2 also land in this branch.
                int itemHeight = getMarketActivity().getDimen(R.dimen.entry_height);
                height = itemHeight;
                switch (count) {
                    case 2:
                        break;
                    case 3:
                    case 4:
                        height = itemHeight * 2 + 1;
                        break;
                    case 5:
                    case 6:
                        height = itemHeight * 3 + 2;
                        break;
                    case 7:
                        height = itemHeight * 2 + getMarketActivity().dpToPx(85.0f) + 2;
                        break;
                    case 8:
                        height = getMarketActivity().dpToPx(158.0f);
                        break;
                }
            }
            return height;
        }
        return 0;
    }

    /**
     * Passing 0 for both specs means MeasureSpec.UNSPECIFIED with size 0, so the root reports the
     * height its children want, with no parent limit.
     */
    public int measureHeight() {
        contentLayout.measure(0, 0);
        return contentLayout.getMeasuredHeight();
    }

    @Override
    public void bindView() {
        // Each card is cast to its own class before bindView() is called; a card of any other
        // class is skipped.
        for (BaseCardItem<AppEntry> item : items) {
            if (item instanceof HomeEntryItem) {
                ((HomeEntryItem) item).bindView();
            } else if (item instanceof AppCardItem) {
                ((AppCardItem) item).bindView();
            } else if (item instanceof ShortcutEntryCell) {
                ((ShortcutEntryCell) item).bindView();
            }
        }
    }

    @Override
    public void unbindView() {
    }

    /**
     * Returns 0.
     */
    public int onPause() {
        return 0;
    }

    /**
     * Positions become 0 to n-1 in list order, which is entry order.
     */
    public void updateIndexes() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setPosition(i);
        }
    }

    /**
     * onReset() runs on each card before the list is cleared, and an empty list is left as it is.
     * The card views themselves are not removed from the root here.
     */
    public void recycleItems() {
        if (items.size() > 0) {
            for (BaseCardItem<AppEntry> item : items) {
                item.onReset();
            }
            this.items.clear();
        }
    }

    /** True while children built for earlier data are still held. */
    public boolean needsReset() {
        return !items.isEmpty();
    }

    /** Numbers the children from start in entry order. */
    public void resetTo(int start) {
        // For example, start 10 with three children gives positions 10, 11 and 12.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setPosition(start + i);
        }
    }

    /** Lets go of the children when the host goes away. */
    public void release() {
        recycleItems();
    }

}
