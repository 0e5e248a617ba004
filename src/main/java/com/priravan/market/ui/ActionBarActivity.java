/*
 * An abstract activity base that builds its screen in code: a RelativeLayout root holding a
 * subclass-supplied action bar, the content view below it, and a drop-down panel listing MenuItem
 * rows. onCreate runs initViews, then the onPreInit hook, then installs the root, and registers
 * the activity as a download listener that onDestroy removes again. Action-bar clicks arrive in
 * onActionItemClick, which may start the download or search screen and then either opens the panel
 * through expandMenu or hands the item to the registered MenuItemListener. Touches reach the
 * BackGestureDetector only when the content is on its first page and the touch misses every
 * ignored view.
 */
package com.priravan.market.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import unnamed.ActionBarLayout;
import unnamed.AppDownloadManager;
import unnamed.BackGestureDetector;
import unnamed.DrawableUtils;
import unnamed.MenuItem;
import unnamed.OpPathLabels;
import unnamed.StatefulContentView;
import unnamed.TagMenuTitleView;
import unnamed.TitleActionBar;
import unnamed.BaseChannelView;

public abstract class ActionBarActivity extends MarketBaseActivity
        implements ActionBarLayout.OnActionItemClickListener,
        AppDownloadManager.DownloadStateListener {
    
    /**
     * Root of the whole screen, built in initViews; its anonymous subclass closes the panel when a
     * touch lands outside both the panel and the anchor view.
     */
    private RelativeLayout rootLayout;

    /**
     * Result of createActionBar and possibly null; when present it gets id 1, so the content and
     * the list-style panel can be placed BELOW it.
     */
    protected ActionBarLayout actionBar;

    /**
     * Item whose panel is open; a second click on an item with the same positive sort order closes
     * the panel instead of reopening it. Reset to null whenever the panel is hidden.
     */
    private MenuItem selectedItem;

    protected MenuAdapter menuAdapter;
    
    /**
     * Returns the action bar field, which is null before onCreate or when createActionBar returned
     * null; the four getters below all route through this method, so overriding it changes all of
     * them.
     */
    public ActionBarLayout initResources(){
        return actionBar;
    }

    public ActionBarLayout getActionBarLayout() {
        return initResources();
    }

    public ActionBarLayout getTitleBar() {
        return getActionBarLayout();
    }

    public ActionBarLayout getCustomActionBar() {
        return getActionBarLayout();
    }

    public ActionBarLayout getTitleActionBar() {
        return getActionBarLayout();
    }

    /**
     * Panel holding menuList; expandMenu detaches and re-adds it with fresh layout params on every
     * opening.
     */
    private RelativeLayout menuContainer;

    private MarketListView menuList;
    
    /**
     * Returns the root layout and has no part in back-key handling.
     */
    public RelativeLayout handleBackPress(){
        return rootLayout;
    }

    private MenuItemListener menuListener;

    private boolean touchEnabled = true;

    private BackGestureDetector touchHandler;

    /**
     * Last view passed to onActionItemClick; touches inside it do not close the panel, so the
     * click that opened it is not treated as an outside touch.
     */
    private View anchorView;

    /**
     * Used in place of actionBar only when building the search-animation extras, so an activity
     * without its own action bar can still supply one.
     */
    protected ActionBarLayout fallbackActionBar;
    
    protected View contentView;
    
    /**
     * Created in initViews, so addIgnoredView and clearIgnoredViews need onCreate to have run
     * first.
     */
    private List<View> ignoredViews;

    /**
     * Called once from initViews during onCreate; returning null means the content fills from the
     * top with no BELOW rule.
     */
    public abstract ActionBarLayout createActionBar();
    
    public abstract View createContentView();

    /**
     * Receives leaf items from both the action bar and the panel rows; while null, such clicks do
     * nothing beyond closing the panel.
     */
    public void setMenuListener(MenuItemListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setFallbackActionBar(ActionBarLayout fallbackActionBar) {
        this.fallbackActionBar = fallbackActionBar;
    }

    public void setMenuVisibility(int visibility) {
        // menuContainer is null until initViews runs, so calls made before onCreate are ignored.
        if (menuContainer != null) {
            this.menuContainer.setVisibility(visibility);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first so the onPreInit hook sees the built views; setContentView then
        // installs the root including anything the hook added.
        initViews();
        onPreInit();
        setContentView(rootLayout);

        // Paired with the removal in onDestroy so the download manager stops calling this activity
        // once it is gone.
        AppDownloadManager.getInstance(this).addCountListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing the panel here keeps it from still being open when the activity returns.
        hideMenu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppDownloadManager.getInstance(this).removeCountListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first, and their result is returned unchanged, so the gesture
        // detector only observes touches and never consumes them.
        boolean result = super.dispatchTouchEvent(ev);

        if (touchEnabled && isContentAtTop() && !isTouchInIgnoredView(ev)) {
            touchHandler.handleTouchEvent(ev, getSlidingReturnWidth());
        }

        return result;
    }

    /**
     * True unless the content is a BaseChannelView, directly or as the loaded view of a
     * StatefulContentView, whose selection is not 0; selection 2 gives false and blocks the back
     * gesture, and any other content type gives true.
     */
    public boolean isContentAtTop() {
        boolean result = true;

        if (contentView instanceof BaseChannelView) {
            BaseChannelView pageGroup = (BaseChannelView) contentView;
            result = pageGroup.getSelection() == 0;
        } else if (contentView instanceof StatefulContentView) {
            StatefulContentView statefulView = (StatefulContentView) contentView;
            View subView = statefulView.getLoadedView();
            if (subView instanceof BaseChannelView) {
                BaseChannelView pageGroup = (BaseChannelView) subView;
                if (pageGroup.getSelection() != 0) {
                    result = false;
                }
            }
        }

        return result;
    }

    public void addIgnoredView(View view) {
        // Null views and duplicates are skipped, so each view is stored once.
        if (view != null && !ignoredViews.contains(view)) {
            ignoredViews.add(view);
        }
    }

    /** A view group that takes its own swipes (a pager): touches in it never start the back gesture. */
    public void setInterceptGroup(View group) {
        addIgnoredView(group);
    }

    public void clearIgnoredViews() {
        ignoredViews.clear();
    }

    /**
     * Only shown views count. The raw touch point is made local by subtracting the view's screen
     * position, then shifted by the hit rect's left and top to compare in parent coordinates: view
     * at screen x 100, hitRect.left 20, raw x 150 gives 150 - 100 + 20 = 70, inside a hit rect
     * spanning 20 to 120. The loop stops at the first hit.
     */
    private boolean isTouchInIgnoredView(MotionEvent ev) {
        Rect hitRect = new Rect();
        boolean touchedOnIgnoredView = false;
        for (View ignoredView : ignoredViews) {
            if (ignoredView != null && ignoredView.isShown()) {
                ignoredView.getHitRect(hitRect);
                int[] location = new int[2];
                ignoredView.getLocationOnScreen(location);
                if (hitRect.contains((int) ev.getRawX() - location[0] + hitRect.left, (int) ev.getRawY() - location[1] + hitRect.top)) {
                    touchedOnIgnoredView = true;
                    break;
                }
            }
        }

        return touchedOnIgnoredView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // MENU is consumed on key down so default handling never runs; the action itself happens
        // on key up.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Without an action bar the MENU key falls through to super instead of being consumed.
            if (initResources() != null) {
                initResources().validateItems();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK && isMenuShowing()) {
            hideMenu();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void initViews() {
        touchHandler = new BackGestureDetector(this);
        ignoredViews = new LinkedList<View>();
        rootLayout = new RelativeLayout(this) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // Returning false for outside touches lets the event still reach the child
                // underneath; closing the panel is only a side effect.
                if (isTouchInside(menuContainer, ev) || isTouchInside(anchorView, ev)) {
                    // touch inside
                    return super.onInterceptTouchEvent(ev);
                } else {
                    setMenuVisibility(View.GONE);
                    selectedItem = null;
                    return false;
                }
            }

            public boolean isTouchInside(View view, MotionEvent ev) {
                if (view != null && ev != null) {
                    // The view's screen rectangle is moved up by the status bar height and
                    // compared with the event's coordinates; left and top edges count as inside,
                    // right and bottom edges do not.
                    int offset = getStatusBarHeight();
                    int[] loc = new int[2];

                    view.getLocationOnScreen(loc);
                    int left = loc[0];
                    int right = loc[0] + view.getWidth();
                    int top = loc[1] - offset;
                    int bottom = loc[1] + view.getHeight() - offset;

                    return (ev.getX() >= left) && (ev.getX() < right) && (ev.getY() >= top) && (ev.getY() < bottom);
                }

                return false;
            }
        };
        if ((actionBar = this.createActionBar()) != null) {
            actionBar.setId(1);
            actionBar.setOnActionItemClickListener(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, getDimensionSize(R.dimen.action_bar_height));
            // With a translucent status bar the bar's top margin equals the visible frame's top,
            // pushing it below the status bar.
            if (isStatusBarTranslucent()) {
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                params.topMargin = rect.top;
            }
            rootLayout.addView(actionBar, params);

        }
        
        // The content view is always created, even when shouldAddContentView says not to attach
        // it, so reattachContentView can add it later.
        contentView = this.createContentView();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        if (actionBar != null) {
            params.addRule(RelativeLayout.BELOW, actionBar.getId());
        }
        if (shouldAddContentView()) {
            rootLayout.addView(contentView, params);
        }

        //结构原因，先弄到rootLayout上，隐藏后删掉，再创建进行重添加
        menuContainer = new RelativeLayout(this);
        menuContainer.setBackgroundDrawable(loadDrawable(R.drawable.bg_ab_menu_down));
        menuContainer.setPadding(1 ,0 ,0, 1);
        menuAdapter = new MenuAdapter();
        menuList = new MarketListView(this);
        menuList.setCacheColorHint(Color.TRANSPARENT);
        menuList.setBackgroundColor(Color.TRANSPARENT);
        menuList.setVerticalScrollBarEnabled(false);
        menuList.setAdapter(menuAdapter);
        menuList.setDivider(null);
        menuContainer.addView(menuList);
        // These params carry no position; expandMenu replaces them before the panel is ever shown.
        int width = getDimensionPixels(R.dimen.action_expanded_item_width);
        RelativeLayout.LayoutParams menuContainerParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        setMenuVisibility(View.GONE);
        rootLayout.addView(menuContainer, menuContainerParams);
    }
    
    /**
     * Hook: returning false leaves the content detached until reattachContentView is called.
     */
    public boolean shouldAddContentView(){
        return true;
    }
    
    /**
     * Uses the same params as initViews; call it only while contentView has no parent, as
     * ViewGroup.addView rejects a child that already has one.
     */
    public void reattachContentView(){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        if (actionBar != null) {
            params.addRule(RelativeLayout.BELOW, actionBar.getId());
        }
        rootLayout.addView(contentView, params);
    }

    @Override
    public void onActionItemClick(View anchorView) {
        this.anchorView = anchorView;
        // The clicked view's tag must be a MenuItem; the cast fails otherwise.
        MenuItem anchorMenuItem = (MenuItem) anchorView.getTag();
        // Only positive sort orders toggle: a repeat click on sort order 3 closes the panel, while
        // a repeat click on sort order 0 falls through and reopens it.
        if (selectedItem != null && selectedItem.getSortOrder() > 0 && selectedItem.getSortOrder() == anchorMenuItem.getSortOrder()) {
            setMenuVisibility(View.GONE);
            selectedItem = null;
            return;
        } else {
            selectedItem = anchorMenuItem;
        }

        // Sort order -4 opens DownloadActivity and -1 opens SearchActivity; both still continue
        // into the expand-or-forward block below.
        if (anchorMenuItem.getSortOrder() == -4) {
            OpPathLabels.appendId(27262982L);//必备统计，关于下载管理

            Intent intent = new Intent();
            intent.setClass(this, DownloadActivity.class);
            this.startActivity(intent);
        } else if (anchorMenuItem.getSortOrder() == -1) {
            Intent intent = new Intent();
            intent.setClass(this, SearchActivity.class);

            // The own action bar wins; the fallback is consulted only when createActionBar
            // returned null.
            ActionBarLayout actionView = actionBar == null ? fallbackActionBar : actionBar;
            if (actionView != null && actionView.isSupportSearchAnim()) {
                //统一化，为搜索页面执行动画提供信息
                intent.putExtra("EXTRA_EXCUTE_ANIMATION", true);

                if (actionView instanceof TagMenuTitleView) {
                    intent.putExtra("EXTRA_ACTIONBAR_TYPE", 2);
                    intent.putExtra("EXTRA_ANIMATION_TITLE", ((TagMenuTitleView) actionView).getTagMenuText());
                } else if (actionView instanceof TitleActionBar) {
                    intent.putExtra("EXTRA_ACTIONBAR_TYPE", 1);
                    intent.putExtra("EXTRA_ANIMATION_TITLE", ((TitleActionBar) actionView).getTitleString());
                }

                // The search screen gets the on-screen left position of the action view registered
                // under -1.
                intent.putExtra("EXTRA_SEARCHICON_LEFTMARG", DrawableUtils.getLeftOnScreen(actionView.getActionView(-1)));

                boolean isFromDetail = (this instanceof AppDetailsActivity);
                intent.putExtra("EXTRA_IS_FROM_DETAIL", isFromDetail);
                if (isFromDetail) {
                    // Without a detail pager the title alpha is sent as 0.
                    if (((AppDetailsActivity) this).getDetailPager() == null) {
                        intent.putExtra("EXTRA_ACTIONBAR_TITLE_ALPHA", 0.0f);
                    } else {
                        intent.putExtra("EXTRA_ACTIONBAR_TITLE_ALPHA", ((AppDetailsActivity) this).getDetailPager().getTitleViewAlpha());
                    }
                    intent.putExtra("EXTRA_ACTIONBAR_USE_ARROW_PRESS_EFFECT", true);
                }
            }

            startActivity(intent);
        }
        // Trace: sort order 5 with two children opens the panel; sort order -1 with no children
        // starts the search screen and is also passed to the listener; sort order 0 always opens
        // the panel.
        if (anchorMenuItem.getSortOrder() != 0) {
            if (anchorMenuItem.getChildren().size() > 0) {
                expandMenu(anchorView);
            } else if (menuListener != null) {
                menuListener.onMenuItemSelected(anchorMenuItem);
            }
        } else {
            expandMenu(anchorView);
        }
    }

    /**
     * Acts only for visible, enabled anchors. Both branches dereference actionBar, so a non-null
     * action bar is required here.
     */
    public void expandMenu(View anchorView) {
        if (anchorView != null
                && anchorView.getVisibility() != View.GONE
                && anchorView.getVisibility() != View.INVISIBLE
                && anchorView.isEnabled()) {

            MenuItem anchorItem = (MenuItem) anchorView.getTag();
            if (anchorItem.getSortOrder() != -1) {
                if (anchorItem.getChildren().size() > 0) {
                    // Removing and re-adding appends the panel as the last child, so it is drawn
                    // above the content and takes the new params.
                    rootLayout.removeView(menuContainer);
                    
                    int width = getDimensionPixels(R.dimen.action_expanded_item_width);
                    RelativeLayout.LayoutParams menuContainerParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    menuContainerParams.rightMargin = 0;
                    // Right-aligns the panel under the bar: a 1080-pixel bar and a 400-pixel panel
                    // give a left margin of 680.
                    menuContainerParams.leftMargin = actionBar.getMeasuredWidth() - width - menuContainerParams.rightMargin;
                    menuContainerParams.topMargin = actionBar.getBottom();
                    setMenuVisibility(View.VISIBLE);
                    menuAdapter.setItems(anchorItem.getChildren());
                    rootLayout.addView(menuContainer, menuContainerParams);
                }
            } else {
                // The -1 item opens the panel with the action bar's own items, aligned to the
                // right edge and below the bar, whether or not it has children.
                rootLayout.removeView(menuContainer);
                int width = getDimensionPixels(R.dimen.action_expanded_item_width);
                RelativeLayout.LayoutParams menuContainerParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
                menuContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                menuContainerParams.addRule(RelativeLayout.BELOW , actionBar.getId());

                setMenuVisibility(View.VISIBLE);
                menuAdapter.setItems(actionBar.getActionItems());
                rootLayout.addView(menuContainer, menuContainerParams);
            }
        }
    }

    public void hideMenu() {
        // Clearing selectedItem too keeps the next click on the same item from being taken as a
        // closing toggle.
        setMenuVisibility(View.GONE);
        selectedItem = null;
    }

    public boolean isMenuShowing() {
        return menuContainer != null && menuContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Holds its own list; setItems copies the given entries, so later changes to the caller's list
     * are not reflected.
     */
    public class MenuAdapter extends BaseAdapter {
        private List<MenuItem> items;

        public MenuAdapter() {
            items = new ArrayList<MenuItem>();
        }

        /**
         * Every item with the given sort order is updated, and the list refreshes once per match.
         */
        public void updateItemState(int sortOrder, boolean checked) {
            for (MenuItem item : items) {
                if (sortOrder == item.getSortOrder()) {
                    item.setChecked(checked);
                    notifyDataSetChanged();
                }
            }
        }

        public void setItems(List<MenuItem> items) {
            this.items.clear();
            this.items.addAll(items);
	        // When the download manager reports any entry from getDownloadedList(true), the item
	        // with sort order 25 is checked, which shows its bubble; otherwise the list is just
	        // refreshed.
	        if(AppDownloadManager.getInstance(ActionBarActivity.this).getDownloadedList(true).size()>0){
	        	updateItemState(25,true);
	        } else {
	        	notifyDataSetChanged();
	        }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is built on every call and convertView is never reused; each
            // MenuItem's anchor becomes its most recently built row.
            MenuItem info = items.get(position);
            MenuItemView itemView = new MenuItemView(ActionBarActivity.this, info.isCheckable());
            info.setAnchorView(itemView);
            itemView.setTag(info);
            itemView.getLabel().setText(info.getLabel());
            ImageView bubble = itemView.getBubble();
            // A row is disabled only when getPendingItem matches it and reports itself disabled.
            if (isItemEnabled(info)) {
                itemView.setEnabled(true);
            } else {
                itemView.setEnabled(false);
            }
            // The bubble image is visible exactly when the item is checked.
            if (info.isChecked()) {
                bubble.setVisibility(View.VISIBLE);
            } else {
                bubble.setVisibility(View.GONE);
            }
            return itemView;
        }
    }

    /**
     * One panel row: a vertically centred label, a bubble image to its right, and a 1-pixel
     * divider along the top with 8 dp side margins.
     */
    class MenuItemView extends RelativeLayout {
        private TextView label;

        private ImageView bubble;

        public TextView getLabel() {
            return label;
        }

        public ImageView getBubble() {
            return bubble;
        }

        public MenuItemView(MarketBaseActivity context, boolean checkable) {
            super(context);

            LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_VERTICAL);

            label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            label.setId(R.id.action_btn_expand_menu_txt);
            label.setTextColor(ActionBarActivity.this.getColorValue(R.color.txt_action_bar_menu));
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActionBarActivity.this.getDimensionPixels(R.dimen.action_expanded_item_text_size));
            // Non-checkable rows get 5 dp of left padding on the label; checkable rows get none.
            label.setPadding(checkable ? 0 : ActionBarActivity.this.dipToPx(5.0f), 0, 0, 0);
            addView(label, params);

            LayoutParams bubbleLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            bubbleLP.addRule(RelativeLayout.RIGHT_OF, label.getId());
            bubbleLP.topMargin = context.dipToPx(10.0f);
            bubbleLP.leftMargin = context.dipToPx(2.0f);
            bubble = new ImageView(context);
            bubble.setImageResource(R.drawable.bg_msg_bubble);
            addView(bubble, bubbleLP);

            View divider = new View(context);
            divider.setBackgroundDrawable(context.loadDrawable(R.drawable.divider));
            LayoutParams dividerLP = new LayoutParams(LayoutParams.FILL_PARENT, 1);
            dividerLP.leftMargin = dividerLP.rightMargin = context.dipToPx(8.0f);
            dividerLP.addRule(ALIGN_PARENT_TOP);
            addView(divider, dividerLP);

            this.setLayoutParams(new AbsListView.LayoutParams(ActionBarActivity.this.getDimensionPixels(R.dimen.action_expanded_item_width), ActionBarActivity.this.getDimensionPixels(R.dimen.action_expanded_item_height)));
            this.setBackgroundDrawable(ActionBarActivity.this.getDrawableResource(R.drawable.ab_menu_item));

            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    // Without a listener the click does nothing and the panel stays open.
                    if (tag instanceof MenuItem && ActionBarActivity.this.menuListener != null) {
                        setMenuVisibility(View.GONE);
                        selectedItem = null;
                        ActionBarActivity.this.menuListener.onMenuItemSelected((MenuItem) tag);
                    }
                }
            });
        }
    }

    /**
     * Hook: the default null leaves every item enabled in isItemEnabled.
     */
    protected MenuItem getPendingItem() {
        return null;
    }

    public boolean isItemEnabled(MenuItem item) {
        MenuItem pending = getPendingItem();
        // Matching uses equals, so an item that compares equal to the pending one counts even if
        // it is a different object.
        if (pending != null && pending.equals(item)) {
            return pending.isEnabled();
        } else {
            return true;
        }
    }

    /**
     * Runs after the views are built and before setContentView, during onCreate.
     */
    protected void onPreInit() {
    	
    }

    public interface MenuItemListener {
        public void onMenuItemSelected(MenuItem item);
    }

    @Override
    protected void showSoftInput(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && view != null) {
            try {
                inputMethodManager.showSoftInput(view, 0);
            } catch (RuntimeException e) {
            }
        }
    }
    
	@Override
	public void onStateChanged(int state, final DownloadInfo downloadInfo, boolean isInstalled) {
		 // Passes this activity's action bar, which may be null, to the inherited
		 // updateActionBarState.
		 updateActionBarState(state, downloadInfo, isInstalled,actionBar, this);
	}

    /**
     * Returns -1 for every style unless a subclass overrides it.
     */
    public int getMenuItemTypeId(int menuItemStyle) {
        return -1;
    }
}
