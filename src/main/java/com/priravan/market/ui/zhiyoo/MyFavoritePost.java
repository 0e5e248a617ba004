/*
 * Lists favorited posts fetched through FavListRequest, lets the user open one in
 * PostDetailsActivity, and lets the user check several and delete them with DelFavRequest.
 * StatefulContentView runs the first load into postList, and FavoritePostAdapter shows that list;
 * whenever a load finds items, the screen switches to its browse state. The editMode flag drives
 * two states: true shows action item 1, lets rows open details and hides each row's right-hand
 * layout, while false shows action item 2, the bottom delete bar and the row layouts. The
 * select-all box, the row checks and the delete button stay in step through onCheckChanged, the
 * adapter's onChanged and the shared syncSelectAll flag. A delete runs on a worker thread under a
 * non-cancelable dialog with a 30-second timeout, and on success the list is reloaded.
 */
package com.priravan.market.ui.zhiyoo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.CustomCheckView;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.TaskRunner;
import unnamed.ClickThrottle;
import unnamed.DelFavRequest;
import unnamed.ActionBarLayout;
import unnamed.FavListRequest;
import unnamed.FavoriteItem;
import unnamed.FavoriteItemView;
import unnamed.ItemView;
import unnamed.LoadingDialog;
import unnamed.MarketRequest;
import unnamed.MenuItem;
import unnamed.OpPathLabels;
import unnamed.LaunchItemInfo;
import unnamed.PullToRefreshView;
import unnamed.StatefulContentView;
import unnamed.StringUtils2;
import unnamed.TitleActionBar;
import unnamed.BaseDataListAdapter;

/**
 * Acts as its own listener for the delete button, the select-all box and back navigation;
 * action-bar item clicks arrive in onActionItemClick.
 */
public class MyFavoritePost extends ActionBarActivity implements View.OnClickListener, CustomCheckView.OnCheckViewStatusChangeListener, TitleActionBar.OnNavigationListener {
    private MarketListView listView;
    private FavoritePostAdapter adapter;
    private StatefulContentView contentView;
    private RelativeLayout contentLayout;
    private LinearLayout deleteLayout;
    private CustomCheckView checkView;
    private TextView deleteButton;
    /**
     * True is the browse state, where rows open details and action item 1 is shown; false is the
     * selection state with the delete bar. It starts false, and setEditMode(true) runs once a load
     * finds items.
     */
    private boolean editMode = false;
    /**
     * Replaced with a new list by each bindContent; the adapter is built from it in the content
     * view's createContentView.
     */
    private List<FavoriteItem> postList;
    private TitleActionBar actionBar;
    // When false, a change of the "select all" check box does not select or clear every item.
    private boolean syncSelectAll = true;
    /**
     * Non-null while a delete is in flight, and also after a non-200 reply; only the success path
     * sets it back to null, which is how deleteTimeout tells a finished delete from one that did
     * not succeed.
     */
    private DelFavRequest deleteRequest;
    /**
     * Data index of the row last opened for details, set in onItemClick and read by
     * onActivityResult; -1 until a row is opened.
     */
    private int selectedPosition = -1;
    private View layoutView;
    /**
     * Posted 30 seconds after the delete button is tapped. If the request has not succeeded by
     * then, including when it returned a non-200 code, it cancels the request, closes the loading
     * dialog and shows the failure toast.
     */
    private Runnable deleteTimeout = new Runnable() {
        @Override
        public void run() {
            if (MyFavoritePost.this.deleteRequest != null) {
                MyFavoritePost.this.deleteRequest.cancel();
                MyFavoritePost.this.dismissDialogById(2);
                MyFavoritePost.this.showToast(MyFavoritePost.this.getString(R.string.delete_failed), 1);
            }
        }
    };

    /**
     * Row views report check changes to this adapter through onChanged, which keeps the select-all
     * box and delete button in step.
     */
    class FavoritePostAdapter extends BaseDataListAdapter<FavoriteItem> implements FavoriteItemView.OnCheckChangedListener {
        public FavoritePostAdapter(MarketBaseActivity activity, List<? extends FavoriteItem> items, ListView listView) {
            super(activity, items, listView);
            setEndViewEnabled(true);
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (MyFavoritePost.this.editMode) {
                // Converts the list position to a data index; with one header view, position 3
                // maps to item 2.
                int pos = position - ((ListView) adapterView).getHeaderViewsCount();
                // Ignores a click within 1000 ms of the previous one and any position at or past
                // the data end, such as an end row.
                if (!ClickThrottle.isFastClick(1000) && pos < getItems().size()) {
                    OpPathLabels.appendId(1342636033L);
                    Intent intent = new Intent(getActivity(), PostDetailsActivity.class);
                    // Kept so a result from the details screen can remove this row or trigger a
                    // reload.
                    MyFavoritePost.this.selectedPosition = pos;
                    intent.putExtra("POST_INFO", FavoriteItem.toPostInfo(getItems().get(pos)));
                    // Request code 835 is the one onActivityResult acts on.
                    getActivity().startActivityForResult(intent, 835);
                }
            }
        }

        @Override
        protected int requestPage(List<FavoriteItem> favoriteItems, List<LaunchItemInfo> temp, int reqId, int reqCount) {
            // Later pages: reqId and reqCount go in as the request input, the rows land in
            // favoriteItems and the request's status code is returned.
            return new FavListRequest(getActivity()).setInput(Integer.valueOf(reqId), Integer.valueOf(reqCount)).setOutput(favoriteItems).send();
        }

        /**
         * Sets every item's checked flag without touching the views; onCheckChanged redraws them
         * with notifyAdapter afterwards.
         */
        protected void selectAll(boolean isChecked) {
            for (int i = 0; i < getItems().size(); i++) {
                getItems().get(i).setChecked(isChecked);
            }
        }

        @Override
        public List<FavoriteItem> getItems() {
            return super.getItems();
        }

        @Override
        protected void applyItems(List<? extends FavoriteItem> items) {
            // The load-more flag is cleared before every apply, including the one made after a
            // delete.
            setCanLoadMore(false);
            super.applyItems(items);
        }

        /**
         * A recycled FavoriteItemView is rebound to the new data; only a newly made view gets this
         * adapter as its check listener, so each view is registered once. A position whose item is
         * not a FavoriteItem yields null.
         */
        @Override
        protected ItemView createItem(int position, ItemView view) {
            Object item = getItem(position);
            FavoriteItemView favoriteItemView;
            if (!(item instanceof FavoriteItem)) {
                favoriteItemView = null;
            } else {
                FavoriteItem data = (FavoriteItem) item;
                if (view instanceof FavoriteItemView) {
                    favoriteItemView = (FavoriteItemView) view;
                    favoriteItemView.setData(data);
                } else {
                    favoriteItemView = new FavoriteItemView(getActivity(), data, getListView());
                    favoriteItemView.setOnCheckChangedListener(this);
                }
                favoriteItemView.setTitle(data.getTitle());
                favoriteItemView.setDateTime(data.getDateTime());
                favoriteItemView.setChecked(data.isChecked());
                // In the browse state the check is drawn from the data and then the data flag is
                // cleared, so switching to the selection state later starts with nothing checked;
                // 8 and 0 are GONE and VISIBLE.
                if (MyFavoritePost.this.editMode) {
                    data.setChecked(false);
                    favoriteItemView.setRightLayoutVisibility(8);
                } else {
                    favoriteItemView.setRightLayoutVisibility(0);
                }
            }
            return favoriteItemView;
        }

        /**
         * The first pass clears syncSelectAll if any item is unchecked, so unchecking the
         * select-all box below will not clear the rows the user picked should that change reach
         * onCheckChanged. The second pass counts checked items.
         */
        @Override
        public void onChanged() {
            int sum = getItems().size();
            for (int i = 0; i < sum; i++) {
                if (!getItems().get(i).isChecked()) {
                    MyFavoritePost.this.syncSelectAll = false;
                    break;
                }
            }
            int count = 0;
            boolean isPartChecked = false;
            for (int j = 0; j < sum; j++) {
                if (getItems().get(j).isChecked()) {
                    count++;
                    isPartChecked = true;
                }
            }
            // With 3 items: all checked gives a checked box and a count of 3; 2 checked gives an
            // unchecked box and a count of 2; none gives 0 and a disabled button. An empty list
            // has no unchecked item, so the first branch runs with a count of 0 and the button
            // enabled.
            MyFavoritePost.this.checkView.setChecked(MyFavoritePost.this.syncSelectAll);
            if (MyFavoritePost.this.syncSelectAll) {
                MyFavoritePost.this.deleteButton.setText(this.activity.getString(R.string.delete_count, new Object[]{Integer.valueOf(sum)}));
                MyFavoritePost.this.deleteButton.setEnabled(true);
            } else if (isPartChecked) {
                MyFavoritePost.this.deleteButton.setText(this.activity.getString(R.string.delete_count, new Object[]{Integer.valueOf(count)}));
                MyFavoritePost.this.deleteButton.setEnabled(true);
            } else {
                MyFavoritePost.this.deleteButton.setText(this.activity.getString(R.string.delete_count, new Object[]{Integer.valueOf(0)}));
                MyFavoritePost.this.deleteButton.setEnabled(false);
            }
            // Restored so a later tap on the select-all box itself selects or clears every item.
            MyFavoritePost.this.syncSelectAll = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The page id is appended before the superclass creation runs; onDestroy pops it, resets
        // the shared path and clears the ids.
        OpPathLabels.appendId(1342636032L);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        OpPathLabels.popId(1342636032L, true);
        OpPathLabels.resetPath();
        OpPathLabels.clearIds();
        super.onDestroy();
    }

    @Override
    @SuppressLint("InlinedApi")
    public View createContentView() {
        this.layoutView = inflateView(R.layout.favorite_post_layout);
        this.contentLayout = (RelativeLayout) this.layoutView.findViewById(R.id.favorite_content_layout);
        this.deleteLayout = (LinearLayout) this.layoutView.findViewById(R.id.favorite_op_delete_layout);
        this.checkView = (CustomCheckView) this.layoutView.findViewById(R.id.favorite_post_check);
        this.checkView.setOnCheckViewStatusChangeListener(this);
        this.deleteButton = (TextView) this.layoutView.findViewById(R.id.favorite_post_delete_bt);
        // The delete button starts at a count of 0 and disabled until an item is checked.
        this.deleteButton.setText(getString(R.string.delete_count, new Object[]{Integer.valueOf(0)}));
        this.deleteButton.setOnClickListener(this);
        this.deleteButton.setEnabled(false);
        this.contentView = new StatefulContentView(this) {
            // Receives a server message from the load, shown as the no-content text when nothing
            // is found.
            String[] message = new String[1];

            @Override
            public boolean bindContent(View contentView) {
                // Requests the first 20 favorites from offset 0; the load counts as done unless
                // MarketRequest marks the status code as retryable.
                MyFavoritePost.this.postList = new ArrayList<>();
                FavListRequest request = new FavListRequest(MyFavoritePost.this);
                request.setPath(OpPathLabels.getPath());
                return !MarketRequest.isRetryable(request.setInput(Integer.valueOf(0), Integer.valueOf(20)).setOutput(MyFavoritePost.this.postList, this.message).send());
            }

            @Override
            public View createContentView() {
                MyFavoritePost.this.listView = new MarketListView(MyFavoritePost.this);
                MyFavoritePost.this.listView.setBackgroundColor(MyFavoritePost.this.getColorValue(R.color.bg_page));
                MyFavoritePost.this.listView.setListViewOverScrollMode(View.OVER_SCROLL_NEVER);
                MyFavoritePost.this.adapter = new FavoritePostAdapter(MyFavoritePost.this, MyFavoritePost.this.postList, MyFavoritePost.this.listView);
                PullToRefreshView rootView = new PullToRefreshView(MyFavoritePost.this, MyFavoritePost.this.listView);
                // Pull-to-refresh is off; the list reloads only through resetToUnloaded followed
                // by startLoad.
                rootView.setEnablePullToRefresh(false);
                MyFavoritePost.this.listView.setAdapter(MyFavoritePost.this.adapter);
                return rootView;
            }

            @Override
            public boolean isContentView() {
                // An empty or missing list shows the no-content state; a non-empty one also
                // switches the screen to the browse state, which makes action item 1 visible.
                if (MyFavoritePost.this.postList == null || MyFavoritePost.this.postList.size() <= 0) {
                    return false;
                }
                MyFavoritePost.this.setEditMode(true);
                return true;
            }

            @Override
            protected boolean isButtonHidden() {
                return true;
            }

            @Override
            protected String getNoContentTxtString() {
                // Falls back to the default favorites text when the server sent no message.
                if (this.message == null || StringUtils2.isEmpty(this.message[0])) {
                    return MyFavoritePost.this.getResString(R.string.no_content_txt_favorite);
                }
                return this.message[0];
            }

            @Override
            public int getPageID() {
                return 1048576;
            }
        };
        this.contentView.startLoad();
        if (this.contentLayout != null) {
            this.contentLayout.addView(this.contentView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        return this.layoutView;
    }

    /**
     * Does nothing, not even update editMode, while the action bar does not exist. true shows
     * action 1 and hides action 2 and the delete bar; false does the reverse.
     */
    private void setEditMode(boolean isEditMode) {
        if (this.actionBar != null) {
            if (isEditMode) {
                this.actionBar.setActionVisibility(1, View.VISIBLE);
                this.actionBar.setActionVisibility(2, View.GONE);
                this.deleteLayout.setVisibility(View.GONE);
            } else {
                this.actionBar.setActionVisibility(1, View.GONE);
                this.actionBar.setActionVisibility(2, View.VISIBLE);
                this.deleteLayout.setVisibility(View.VISIBLE);
            }
            this.editMode = isEditMode;
        }
    }

    @Override
    public ActionBarLayout createActionBar() {
        this.actionBar = new TitleActionBar(this);
        this.actionBar.setOnNavigationListener(this);
        this.actionBar.setOnActionItemClickListener(this);
        this.actionBar.setTitle(getResString(R.string.myfavorite));
        // Both action items start hidden; setEditMode shows one of them once a load finds items.
        // Ids 1 and 2 are the ones setEditMode and the delete success path toggle.
        this.actionBar.setActionVisibility(-1, View.GONE);
        this.actionBar.setActionVisibility(-4, View.GONE);
        MenuItem deleteActionItem = new MenuItem(1, 1, Integer.valueOf(R.drawable.actionbar_delete), null, 2, null);
        deleteActionItem.setPosition(dipToPx(8.0F));
        this.actionBar.addActionItem(deleteActionItem);
        MenuItem okActionItem = new MenuItem(2, 2, Integer.valueOf(R.drawable.actionbar_ok), null, 2, null);
        okActionItem.setPosition(dipToPx(8.0F));
        this.actionBar.addActionItem(okActionItem);
        this.actionBar.setActionVisibility(1, View.GONE);
        this.actionBar.setActionVisibility(2, View.GONE);
        return this.actionBar;
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        switch (id) {
            case 2:
                LoadingDialog p = new LoadingDialog(this);
                // Not cancelable, so the dialog stays until the delete success path or
                // deleteTimeout dismisses it.
                p.setCancelable(false);
                p.setDialogTitle(getString(R.string.delete_dialog_txt));
                return p;
            default:
                return super.onCreateDialog(id, args);
        }
    }

    @Override
    public void onNavigate() {
        finish();
    }

    @Override
    public void onActionItemClick(View view) {
        // Either action item toggles the state. Leaving the selection state with items present
        // first unchecks every item and resets the select-all box and delete button to zero.
        boolean enterEditMode = false;
        if (!this.editMode && this.adapter != null && this.adapter.getCount() > 0) {
            for (int i = 0; i < this.adapter.getItems().size(); i++) {
                this.adapter.getItems().get(i).setChecked(false);
            }
            this.deleteButton.setText(getString(R.string.delete_count, new Object[]{Integer.valueOf(0)}));
            this.checkView.setChecked(false);
            this.deleteButton.setEnabled(false);
        }
        if (!this.editMode) {
            enterEditMode = true;
        }
        setEditMode(enterEditMode);
    }

    @Override
    public void onClick(View view) {
        // Only the delete button uses this listener. The timeout is posted before the request
        // starts, so a request that never returns 200 ends with the failure toast after 30
        // seconds.
        showDialogById(2);
        postDelayedOnUi(this.deleteTimeout, 30000L);
        int sum = this.adapter.getItems().size();
        final List<Integer> checkedIds = new ArrayList<>();
        final List<Long> checkedPostIds = new ArrayList<>();
        // Collects the post ids for the request and the list indices to remove on success, both in
        // ascending list order.
        for (int i = 0; i < sum; i++) {
            FavoriteItem postInfo = this.adapter.getItems().get(i);
            if (postInfo.isChecked()) {
                checkedPostIds.add(Long.valueOf(postInfo.getPostId()));
                checkedIds.add(Integer.valueOf(i));
            }
        }
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // Stored on the shared field so deleteTimeout can cancel it.
                MyFavoritePost.this.deleteRequest = new DelFavRequest(MyFavoritePost.this);
                OpPathLabels.appendId(1342636034L);
                MyFavoritePost.this.deleteRequest.setPath(OpPathLabels.getPath());
                // Only a 200 reply takes this path; any other code leaves the dialog and
                // deleteRequest to the timeout.
                if (MyFavoritePost.this.deleteRequest.setInput(new Object[]{checkedPostIds}).send() == 200) {
                    try {
                        Thread.sleep(2000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    MyFavoritePost.this.dismissDialogById(2);
                    MyFavoritePost.this.deleteRequest = null;
                    MyFavoritePost.this.removeCallbacks(MyFavoritePost.this.deleteTimeout);
                    MyFavoritePost.this.postOnUi(new Runnable() {
                        @Override
                        public void run() {
                            // Removes from the highest index down so earlier removals do not shift
                            // later ones: with indices [1, 3], removing 3 then 1 drops the right
                            // items, while removing 1 first would move the old item 3 to index 2.
                            for (int i = checkedIds.size() - 1; i >= 0; i--) {
                                MyFavoritePost.this.adapter.getItems().remove(checkedIds.get(i).intValue() + 0);
                            }
                            // editMode is true around setItems and notifyAdapter, the branch in
                            // which createItem clears each item's check and hides the row's
                            // right-hand layout, and is set back to false afterwards.
                            MyFavoritePost.this.editMode = true;
                            MyFavoritePost.this.adapter.setItems(MyFavoritePost.this.adapter.getItems());
                            MyFavoritePost.this.notifyAdapter(MyFavoritePost.this.adapter);
                            MyFavoritePost.this.showToast(MyFavoritePost.this.getString(R.string.delete_ok), 1);
                            MyFavoritePost.this.editMode = false;
                            // Both action items and the delete bar are hidden here; the reload
                            // below brings the browse state back through isContentView if any
                            // favorites remain.
                            MyFavoritePost.this.getActionBarLayout().setActionVisibility(1, View.GONE);
                            MyFavoritePost.this.getActionBarLayout().setActionVisibility(2, View.GONE);
                            MyFavoritePost.this.deleteButton.setText(MyFavoritePost.this.getString(R.string.delete_count, new Object[]{Integer.valueOf(0)}));
                            MyFavoritePost.this.checkView.setChecked(false);
                            MyFavoritePost.this.deleteButton.setEnabled(false);
                            MyFavoritePost.this.deleteLayout.setVisibility(View.GONE);
                            MyFavoritePost.this.contentView.resetToUnloaded();
                            MyFavoritePost.this.contentView.startLoad();
                        }
                    });
                }
            }
        });
    }

    /**
     * Acts only on request 835 once a row has been opened. Result 564 reloads the whole list and
     * returns to the browse state; 565 removes the opened row locally.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<FavoriteItem> items = null;
        if (this.adapter != null && this.selectedPosition > -1) {
            switch (requestCode) {
                case 835:
                    switch (resultCode) {
                        case 564:
                            this.contentView.resetToUnloaded();
                            this.contentView.startLoad();
                            setEditMode(true);
                            return;
                        case 565:
                            if (this.adapter != null) {
                                items = this.adapter.getItems();
                            }
                            if (items != null) {
                                items.remove(this.selectedPosition);
                                // If rows remain only the view is refreshed; removing the last one
                                // reloads to show the no-content state and hides both actions and
                                // the delete bar.
                                if (items.size() > 0) {
                                    notifyAdapter(this.adapter);
                                    return;
                                } else if (this.contentView != null) {
                                    this.contentView.resetToUnloaded();
                                    this.contentView.startLoad();
                                    this.actionBar.setActionVisibility(1, View.GONE);
                                    this.actionBar.setActionVisibility(2, View.GONE);
                                    this.deleteLayout.setVisibility(View.GONE);
                                    return;
                                } else {
                                    return;
                                }
                            }
                            return;
                        default:
                            return;
                    }
                default:
                    return;
            }
        }
    }

    /**
     * Select-all box handler. While syncSelectAll is true every item follows the box; the button
     * shows the full item count when checked, for example 5 for 5 items, or 0 and disabled when
     * cleared. notifyAdapter then redraws the row checks.
     */
    @Override
    public void onCheckChanged(boolean isChecked) {
        if (this.adapter != null) {
            if (this.syncSelectAll) {
                this.adapter.selectAll(isChecked);
            }
            this.checkView.setChecked(isChecked);
            if (isChecked) {
                this.deleteButton.setText(getString(R.string.delete_count, new Object[]{Integer.valueOf(this.adapter.getItems().size())}));
                this.deleteButton.setEnabled(true);
            } else {
                this.deleteButton.setText(getString(R.string.delete_count, new Object[]{Integer.valueOf(0)}));
                this.deleteButton.setEnabled(false);
            }
            notifyAdapter(this.adapter);
        }
    }
}
