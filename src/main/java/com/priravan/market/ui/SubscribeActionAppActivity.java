/*
 * Shows a paged list of subscription entries and keeps each row's state current as downloads and
 * installs change. The StatefulContentView's bindContent fills subscribedApps with the first 20
 * entries, then its createContentView builds a SubscribeAdapter over that same list, and the
 * adapter's requestPage fetches later pages by skip and limit. The adapter registers with the
 * download loader, the app manager and the ActivityResultHub, and routes their callbacks either to
 * single-row refreshes by download id or package name or to a full notifyChanged. onCreate appends
 * an id to OpPathLabels before super.onCreate, and onDestroy unregisters the adapter and removes
 * the same id.
 */
package com.priravan.market.ui;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.LaunchItemInfo;
import unnamed.ActionBarLayout;
import unnamed.BaseDataListAdapter;
import unnamed.BaseRequest;
import unnamed.AppDownloadManager;
import unnamed.ItemView;
import unnamed.StatefulContentView;
import unnamed.Logger;
import unnamed.MarketActionBar;
import unnamed.NetworkManager;
import unnamed.OpPathLabels;
import unnamed.SubscribeInfo;
import unnamed.SubscribeItemView;
import unnamed.SubscribeListRequest;
import unnamed.ActivityResultHub;
import unnamed.SubscribeStore;

/**
 * Lists the user's subscribed apps. The StatefulContentView fetches the first page, and the adapter
 * fetches the pages after it.
 */
public class SubscribeActionAppActivity extends ActionBarActivity implements MarketActionBar.OnNavigationListener
{
    /**
     * Assigned only inside the content view's createContentView, so it stays null if loading never
     * reaches that step; onDestroy checks for that.
     */
    private SubscribeAdapter    adapter;
    private StatefulContentView stateView;
    /**
     * Replaced by a new list on every bindContent run, and the adapter is built over whatever list
     * this field holds when createContentView runs, so bindContent must come first for the adapter
     * to see the loaded entries.
     */
    private List<SubscribeInfo> subscribedApps;

    @Override
    public View createContentView()
    {
        stateView = new StatefulContentView(this)
        {
            @Override
            public boolean bindContent(View contentView)
            {
                // A fresh list per load keeps a reload from appending to the previous results.
                subscribedApps = new ArrayList<SubscribeInfo>();
                SubscribeListRequest req = new SubscribeListRequest(SubscribeActionAppActivity.this);
                req.setPath(OpPathLabels.getPath());
                // Skip 0 and limit 20 request the first page; every page after it comes from the
                // adapter's requestPage.
                req.setInput(0, 20);
                req.setOutput(subscribedApps);
                int ret = req.send();
                // Success means 200 or any code that BaseRequest does not classify as an error;
                // whether there are rows to show is judged separately by isContentView.
                return ret == 200 || !BaseRequest.isErrorCode(ret);
            }

            @Override
            protected String getNoContentTxtString()
            {
                return SubscribeActionAppActivity.this.getResString(R.string.subscribe_txt_no_content);
            }

            @Override
            public View createContentView()
            {
                MarketListView listView = new MarketListView(SubscribeActionAppActivity.this);
                // The adapter wraps the same list object that bindContent just filled.
                adapter = new SubscribeAdapter(SubscribeActionAppActivity.this, subscribedApps, listView);
                adapter.setLoadMoreEnabled(true);
                listView.setAdapter(adapter);
                // These registrations are undone in onDestroy through unregisterListeners.
                adapter.registerListeners();
                return listView;
            }
            @Override
            public boolean isContentView()
            {
                // Content counts as present only when at least one entry was loaded; a successful
                // empty response does not count.
                return subscribedApps != null && subscribedApps.size() > 0;
            }
        };
        // The load is started right after construction, before the view is handed back to the
        // activity.
        stateView.startLoad();
        return stateView;
    }

    @Override
    public ActionBarLayout createActionBar()
    {
        MarketActionBar actionbar = new MarketActionBar(this);
        actionbar.setOnNavigationListener(this);
        actionbar.setTitle(getResString(R.string.subscribe_name));
        actionbar.setActionItemVisibility(-4, View.VISIBLE);
        actionbar.setActionItemVisibility(-1, View.VISIBLE);
        return actionbar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Appended before super.onCreate, so requests that read OpPathLabels.getPath() from then
        // on carry this id; onDestroy removes the same id.
        OpPathLabels.appendId(55640064L);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Null when the list view was never created, for example when loading did not get that
        // far.
        if (null != adapter)
        {
            adapter.unregisterListeners();
        }
        OpPathLabels.removeBackward(55640064L, true);
        OpPathLabels.removeToLastUiNode();
        OpPathLabels.beginBackward();
    }

    @Override
    public void onNavigate()
    {
        finish();
    }

    /**
     * Adapter over SubscribeInfo entries that both fetches further pages and listens to download,
     * package, status and activity-result events so visible rows follow those changes.
     */
    public static class SubscribeAdapter extends BaseDataListAdapter<SubscribeInfo> implements AppManager.StatusListener,
            AppManager.PackageListener, AppDownloadManager.BatchListener, AppDownloadManager.TaskEventListener, ActivityResultHub.ResultListener
    {
        /**
         * Set by unregisterListeners; the next registerListeners sees it, asks the activity to
         * refresh this adapter, and clears it before adding the listeners again.
         */
        private boolean unregistered = false;

        public SubscribeAdapter(MarketBaseActivity activity, List<? extends SubscribeInfo> data, ListView listView)
        {
            super(activity, data, listView);
        }

        @Override
        protected int requestPage(List<SubscribeInfo> data, List<LaunchItemInfo> ads, int skip, int limit)
        {
            SubscribeListRequest req = new SubscribeListRequest(this.getActivity());
            req.setPath(OpPathLabels.getPath());
            req.setInput(skip, limit);
            req.setOutput(data);
            return req.send();
        }

        @Override
        protected ItemView createItem(int position, ItemView convertView)
        {
            final SubscribeInfo data = this.getItems().get(position);
            SubscribeItemView item = null;
            // A recycled SubscribeItemView is rebound to this position's data; any other view,
            // including null, is replaced by a new item.
            if (convertView instanceof SubscribeItemView)
            {
                item = (SubscribeItemView)convertView;
                item.bindItem(data);
            }
            else
            {
                item = new SubscribeItemView(this.getActivity(), this, data);
            }
            // Position and state are set on both paths, so a recycled view never keeps the
            // previous row's position.
            item.setPosition(position);
            item.updateViews();
            return item;
        }

        public void registerListeners()
        {
            if (unregistered)
            {
                this.getActivity().notifyAdapter(this);
                unregistered = false;
            }
            this.getLoader().addTaskListener(this);
            this.getLoader().addStateListener(this);
            this.getAppManager().addPkgListener(this);
            ActivityResultHub.getInstance().addListener(this);

            this.getAppManager().addStatusListener(this);
        }

        public void unregisterListeners()
        {
            this.getLoader().removeTaskListener(this);
            this.getLoader().removeStateListener(this);
            this.getAppManager().removePkgListener(this);
            this.getAppManager().removeStatusListener(this);
            ActivityResultHub.getInstance().removeListener(this);
            unregistered = true;
        }

        private void refreshById(final long id)
        {
            // A null progress updates the row's state without passing a progress value.
            setProgressById(id, null);
        }

        private void setProgressById(final long id, final Integer progress)
        {
            try
            {
                // Walks the item views that currently exist rather than the data list, so only
                // rows that have a view are touched.
                final List<ItemView> views = getItemViews();
                for (int i = 0; i < views.size(); i++)
                {
                    final ItemView view = views.get(i);
                    if (view instanceof SubscribeItemView)
                    {
                        final SubscribeItemView item = (SubscribeItemView)view;
                        // Entries without an AppInfo never match and are skipped.
                        final AppInfo data = ((SubscribeInfo)item.getData()).getAppInfo();
                        if (data != null)
                        {
                            if (id == data.getId())
                            {
                                // The update is posted through runOnUi so the view changes happen
                                // on the UI thread whichever thread delivered the event.
                                this.getActivity().runOnUi(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        item.updateState(progress);
                                    }
                                });
                            }
                        }
                    }
                }
            }
            catch (IndexOutOfBoundsException e)
            {
                // An IndexOutOfBoundsException while walking the views ends the loop early and is
                // only logged.
                Logger.printException(e);
            }
        }
        private void refreshByPackage(final String pkg)
        {
            setProgressByPackage(pkg, null);
        }

        private void setProgressByPackage(final String pkg, final Integer progress)
        {

            // A null package name matches nothing, so the method returns before equals could be
            // called on null.
            if (pkg == null)
            {
                return;
            }

            try
            {
                final List<ItemView> views = getItemViews();
                for (int i = 0; i < views.size(); i++)
                {
                    final ItemView view = views.get(i);
                    if (view instanceof SubscribeItemView)
                    {
                        final SubscribeItemView item = (SubscribeItemView)view;
                        final AppInfo data = ((SubscribeInfo)item.getData()).getAppInfo();
                        if (data != null)
                        {
                            // Matching is by package name here, unlike setProgressById, so one
                            // install or removal event can refresh several rows that share a
                            // package.
                            if (pkg.equals(data.getPackageName()))
                            {
                                this.getActivity().runOnUi(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        item.updateState(progress);
                                    }
                                });
                            }
                        }
                    }
                }
            }
            catch (IndexOutOfBoundsException e)
            {
                Logger.printException(e);
            }
        }

        @Override
        public void onInfoChanged(DownloadInfo info)
        {
            refreshById(info.getId());
        }

        @Override
        public void onIdsStateChanged(final long[] ids, final int oldState, final int newState)
        {
            boolean isWifiConn = NetworkManager.getInstance(this.getContext()).isWifiConnected();
            // Nothing is refreshed when Wi-Fi is connected and the old state is 5. Otherwise one
            // id refreshes just its row, and several ids redraw the whole list: ids {7} refreshes
            // the row for id 7, while {7, 9} calls notifyChanged.
            if (!(isWifiConn && oldState == 5))
            {
                if (ids.length == 1)
                {
                    refreshById(ids[0]);
                }
                else
                {
                    notifyChanged();
                }
            }
        }

        @Override
        public void onProgress(long id, long totalSize, long current)
        {
            refreshById(id);
        }

        @Override
        public void onIdsChanged(long[] ids)
        {
            // Any change to the set of ids redraws every row.
            notifyChanged();
        }

        @Override
        public void onPackageAdded(PackageInfo packageInfo, boolean replacing)
        {
            refreshByPackage(packageInfo.packageName);
        }

        @Override
        public void onPackageRemoved(String pkg, boolean replacing)
        {
            refreshByPackage(pkg);
        }

        @Override
        public void onStatus(int statusBarCounter, int notifyCounter, String textInfo,
                boolean clear)
        {
            notifyChanged();
        }

        @Override
        public void onStatusCode(int code)
        {

        }

        @Override
        public void onDownloadComplete(long id)
        {
            refreshById(id);
        }

        @Override
        public void onDownloadUpdated(long id, boolean updated)
        {
            if (!updated)
            { // the application is not yet updated
                refreshById(id);
            }
        }

        @Override
        public void onPauseCleared(long id)
        {
            refreshById(id);
        }

        /**
         * Ignores a null result, records the result in SubscribeStore, then marks the first entry
         * with the same subscribe id as state 2 with the done text and done count and refreshes
         * the adapter; because of the break, later entries with the same id stay unchanged, and no
         * match leaves the list untouched.
         */
        @Override
        public void onSubscribeResult(SubscribeItemView.SubscribeResult dr)
        {
            if (dr == null)
            {
                return;
            }
            SubscribeStore.getInstance(getActivity()).addBannerSubscribe(dr);
            for (SubscribeInfo data : getItems())
            {
                if (dr.getSubscribeId() == data.getSubscribeId())
                {
                    data.setSubscribeState(2);
                    data.setSubscribeText(getActivity().getResString(R.string.subscribe_done));
                    data.setDoneNumber(dr.getDoneNumber());
                    getActivity().notifyAdapter(this);
                    break;
                }
            }
        }
    }
}
