/*
 * Lists apps that come with privilege gift envelopes, paged 20 at a time from a PrivilegeGift
 * request. A StatefulContentView drives loading: it calls initViews to send the first request
 * filling appList and envelopList, checks hasEnvelopData to choose between the list and its other
 * states, and then builds the list through createListView. The inner adapter loads further pages
 * through loadData, shows each app in a countdown cell, and drops an item when that cell reports a
 * change. Lifecycle callbacks register and unregister the adapter's listeners and cancel the
 * countdowns of visible cells on destroy.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ItemView;
import unnamed.AppEndCountdownCell;
import unnamed.ActionBarLayout;
import unnamed.StatefulContentView;
import unnamed.OpPathLabels;
import unnamed.LaunchItemInfo;
import unnamed.BaseRequest;
import unnamed.PrivilegeGift;
import unnamed.TitleActionBar;
import unnamed.FeatureListAdapter;
import unnamed.AppCardHolder;
import unnamed.AppItemViewHolder;

public class PrivilegeEnvelopActivity extends ActionBarActivity implements
        TitleActionBar.OnNavigationListener {

    private StatefulContentView pullToRefreshView;
    private MarketListView listView;
    private EnvelopListAdapter listAdapter;

    /**
     * Both lists are handed to the request and the adapter, which fill and read them.
     */
    private List<AppInfo> appList = new ArrayList<AppInfo>(20);
    private List<LaunchItemInfo> envelopList = new ArrayList<LaunchItemInfo>(20);

    private PrivilegeGift requestTask;
    private String requestPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The page id is appended before super.onCreate, so requestPath already holds it whenever
        // content loading reads it.
        OpPathLabels.appendId(0x2890000);
        requestPath = OpPathLabels.getPath();
        super.onCreate(savedInstanceState);
    }

    @Override
    public ActionBarLayout createActionBar() {
        TitleActionBar layout = new TitleActionBar(this);
        layout.setActionVisibility(-4, View.VISIBLE);
        layout.setActionVisibility(-1, View.VISIBLE);
        layout.setOnNavigationListener(this);
        layout.setTitle("特权红包");
        return layout;
    }

    @Override
    public View createContentView() {
        pullToRefreshView = new StatefulContentView(this) {

            @Override
            public boolean bindContent(View contentView) {
                return initViews();
            }

            @Override
            public boolean isContentView() {
                // The list is shown only when at least one app arrived; an empty result leaves the
                // container in its other state.
                return hasEnvelopData();
            }

            @Override
            public View createContentView() {
                return createListView();
            }
        };
        pullToRefreshView.startLoad();
        return pullToRefreshView;
    }

    protected boolean initViews() {
        requestTask = new PrivilegeGift(this);
        EnvelopLoadCallback callback = new EnvelopLoadCallback();
        requestTask.setListener(callback);
        requestTask.setPath(requestPath);
        // Requests items 0 to 19 into appList and envelopList, with EnvelopLoadCallback passing
        // the results to the adapter.
        requestTask.setInput(0, 20).load(appList, envelopList);
        int result = requestTask.send();
        // Loading counts as successful for status 200 or any result BaseRequest does not treat as
        // an error code.
        return 200 == result || !BaseRequest.isErrorCode(result);
    }

    protected boolean hasEnvelopData() {
        return appList.size() > 0;
    }

    protected View createListView() {
        listView = new MarketListView(this);
        listAdapter = new EnvelopListAdapter(this, appList, envelopList,
                listView, requestPath);
        listView.setAdapter(listAdapter);
        // Listeners are registered here for the first showing; onResume registers them again after
        // a stop, when the adapter already exists.
        listAdapter.registerListeners();
        listAdapter.setEndViewEnabled(true);
        return listView;
    }

    @Override
    protected void onResume() {
        if (listAdapter != null) {
            listAdapter.registerListeners();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        if (listAdapter != null) {
            listAdapter.unregisterListeners();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The page id is removed from the operation path so the previous screen's path is
        // restored.
        OpPathLabels.removeBackward(0x2890000, true);
        OpPathLabels.removeToLastUiNode();
        OpPathLabels.beginBackward();
        if (listView != null && listAdapter != null && listAdapter.getCount() > 0) {
            // Only the attached child views are checked, and a countdown is cancelled on each
            // whose tag is an AppEndCountdownCell.
            for (int i = 0; i < listView.getChildCount(); ++i) {
                View childView = listView.getChildAt(i);
                if (childView != null && childView.getTag() instanceof AppEndCountdownCell) {
                    ((AppEndCountdownCell) (childView.getTag()))
                            .cancelCountdown();
                }
            }
        }
    }

    @Override
    public void onNavigate() {
        finish();
    }

    class EnvelopLoadCallback implements BaseRequest.Listener {

        @Override
        public void onStart() {
        }

        @Override
        public void onResult(int startIndex, Object... results) {
            // Results arriving before createListView has built the adapter are ignored.
            if (results == null || listAdapter == null) {
                return;
            }
            // Two results carry apps and envelopes and update the adapter with the request's
            // count; one result updates only the apps.
            if (results.length >= 2) {
                listAdapter.setItemsWithCount((List<AppInfo>) results[0],
                        (List<LaunchItemInfo>) results[1], requestTask);
            } else if (results.length >= 1) {
                listAdapter.setItems((List<? extends AppInfo>) results[0]);
            }
        }
    }

    class EnvelopListAdapter extends FeatureListAdapter implements
            AppEndCountdownCell.InfoListener {

        private String requestPathSuffix;
        private boolean refreshClicked = false;

        public EnvelopListAdapter(MarketBaseActivity context,
                List<? extends AppInfo> dataList,
                List<LaunchItemInfo> envelopList, ListView listView, String path) {
            // Passes the activity's first request to the base adapter along with the data lists.
            super(context, dataList, envelopList, listView, null, requestTask);
            requestPathSuffix = path;
        }

        @Override
        protected CharSequence getItemCenterInfo(int position, AppInfo item) {
            return AppManager
                    .getUpdateText(getActivity(), item.getVersionName(), item.getAppId(),
                            item.getVersionCode(), item.getFileSize());
        }

        @Override
        protected CharSequence getItemDescription(int position, AppInfo item) {
            return item.getDownloadCount() + getActivity().getResString(R.string.downloadnums);
        }

        @Override
        protected ItemView createItem(int position, ItemView convertView) {
            // Positions outside the data range, or items that are not AppInfo, produce no view.
            if (position >= 0 && position < getDataCount()) {
                AppEndCountdownCell item = null;
                Object obj = getItem(position);
                if (!(obj instanceof AppInfo)) {
                    return null;
                }
                AppInfo info = (AppInfo) obj;
                // A recycled countdown cell is rebound to the new app; otherwise a new cell is
                // made and given this adapter as its click listener.
                if (convertView instanceof AppEndCountdownCell) {
                    item = (AppEndCountdownCell) convertView;
                    item.bindAppInfo(info);
                } else {
                    item = new AppEndCountdownCell(getActivity(), this, info);
                    item.setStateListener((AppItemViewHolder.OnItemClickListener) this);
                }
                item.setPosition(position);
                bindItem(position, item, info);
                return item;
            }
            return null;
        }

        @Override
        protected void bindItem(int position, AppCardHolder item,
                AppInfo info) {
            super.bindItem(position, item, info);
            if (item instanceof AppEndCountdownCell) {
                AppEndCountdownCell privilegeItem = (AppEndCountdownCell) item;
                privilegeItem.setText(info.getPrivilegeText());
                // This adapter is also set as the cell's info listener, so a cell's change is
                // handled by onInfoChanged.
                privilegeItem.setStateListener((AppEndCountdownCell.InfoListener) this);
                privilegeItem.init();
            }
        }

        @Override
        protected BaseRequest loadData(List<AppInfo> dataList,
                List<LaunchItemInfo> envelopList, int start, int count) {
            PrivilegeGift request = new PrivilegeGift(getContext());
            // A refresh click tags only the next page request with an extra path part and then
            // clears the flag, so later pages use the plain path.
            if (refreshClicked) {
                request.setPath(requestPathSuffix
                        + ",42532869");
                refreshClicked = false;
            } else {
                request.setPath(requestPathSuffix);
            }
            return request.setInput(start, count).load(dataList, envelopList);
        }

        @Override
        public void onInfoChanged(AppInfo info) {
            // Removes the reported app from the adapter's items and redraws the list.
            getItems().remove(info);
            notifyDataSetChanged();
        }

        @Override
        protected int getExtraViewType(int type) {
            // Types 0, 5 and 8 map to their page-specific ids; every other type gives 0.
            switch (type) {
            case 0:
                return 0x2890002;
            case 5:
                return 0x2890003;
            case 8:
                return 0x2890004;
            }
            return 0;
        }

        @Override
        protected int getClickSourceId() {
            return 0x2890001;
        }

        @Override
        protected void onRefreshClick() {
            // The flag is set before the base refresh runs so the load it starts carries the
            // refresh path.
            refreshClicked = true;
            super.onRefreshClick();
        }
    }
}
