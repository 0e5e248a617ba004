/*
 * Lists curated apps in pages of 20, with an action item that opens TaskDescriptionActivity as
 * type 2. initViews clears apps and loads the first page, createListView builds a
 * WellChoosenAdapter over that same list, and the adapter's loadData configures requests for later
 * pages. onNewIntent resets and restarts the StatefulContentView so the list loads again.
 * onRefreshClick sets a flag that makes the next loadData use an extended path once.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.LaunchItemInfo;
import unnamed.FeatureListAdapter;
import unnamed.ActionBarLayout;
import unnamed.BaseRequest;
import unnamed.StatefulContentView;
import unnamed.MarketActionBar;
import unnamed.OpPathLabels;
import unnamed.WellChoosenRequest;

public class TaskWellChoosenActivity extends ActionBarActivity implements
        ActionBarLayout.OnActionItemClickListener
{
    private MarketListView            listView;
    private StatefulContentView    stateView;
    private WellChoosenAdapter        adapter;
    /**
     * Capacity 20 matches the page size; initViews fills it and the adapter wraps the same list.
     */
    private List<AppInfo>             apps = new ArrayList<AppInfo>(20);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        OpPathLabels.appendId(43319296L);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return the new one.
        setIntent(intent);
        // stateView is null until createContentView has run; in that case nothing is reloaded
        // here.
        if (stateView != null)
        {
            // Reset before startLoad so the load runs again from the unloaded state.
            stateView.resetToUnloaded();
            stateView.startLoad();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        OpPathLabels.removeBackward(43319296L, true);
        OpPathLabels.removeToLastUiNode();
        OpPathLabels.beginBackward();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        getIntent().getStringExtra("EXTRA_TOAST_STR");
    }

    @Override
    public View createContentView()
    {
        stateView = new StatefulContentView(this)
        {

            @Override
            public boolean bindContent(View contentView)
            {
                return TaskWellChoosenActivity.this.initViews();
            }

            @Override
            public View createContentView()
            {
               return TaskWellChoosenActivity.this.createListView();
            }
            @Override
            public boolean isContentView()
            {
                return apps != null && apps.size() > 0 ;
            }
        };
        stateView.startLoad();
        return stateView;
    }

    protected boolean initViews()
    {
        // Cleared first so a reload after onNewIntent does not append to the old entries.
        apps.clear();
        WellChoosenRequest request = new WellChoosenRequest(this);
        request.setInput(0, 20);
        request.setOutput(apps);
        int ret = request.send();
        // Success means 200 or any code BaseRequest does not classify as an error; emptiness is
        // judged by isContentView.
        return ret == 200 || !BaseRequest.isErrorCode(ret);
    }

    protected View createListView()
    {
        listView = new MarketListView(this);
        // The path is captured when the adapter is created and used for all of its later requests.
        adapter = new WellChoosenAdapter(this, apps, listView, OpPathLabels.getPath());
        adapter.setLoadMoreEnabled(true);
        listView.setAdapter(adapter);
        adapter.registerListeners();
        listView.setFadingEdgeLength(0);
        return listView;
    }

    class WellChoosenAdapter extends FeatureListAdapter
    {
        /**
         * Set by onRefreshClick and cleared by the next loadData, so it affects exactly one
         * request.
         */
        private boolean extraPending;
        private String  appPath;

        public WellChoosenAdapter(MarketBaseActivity activity, List<? extends AppInfo> apps,
                ListView listView, String path)
        {
            super(activity, apps, listView);
            appPath = path;
        }

        @Override
        protected CharSequence getItemCenterInfo(int position, AppInfo app)
        {

            final MarketBaseActivity activity = this.getActivity();
            return AppManager.getUpdateText(activity, app.getVersionCode(), app.getId(), app.getPackageName(),
                    app.getVersionName());
        }

        @Override
        protected CharSequence getItemDescription(int position, AppInfo app)
        {
            return app.getDownloadCount() + this.getActivity().getResString(R.string.downloadnums);
        }

        @Override
        protected BaseRequest loadData(List<AppInfo> dst, List<LaunchItemInfo> ads, int skip, int limit)
        {
            WellChoosenRequest req = new WellChoosenRequest(getActivity());
            if (extraPending)
            {
                // With appPath "a,b" the request after a refresh uses "a,b,43319301"; the flag is
                // cleared here so the following pages use the plain path again.
                req.setPath(appPath + ",43319301");
                extraPending = false;
            }
            else
            {
                req.setPath(appPath);
            }
            req.setInput(skip, limit);
            req.setOutput(dst, ads);
            return req;
        }
        
        @Override
        protected int getClickSourceId()
        {
            return 43319297;
        }

        @Override
        protected int getExtraViewType(int loadType)
        {
            int sourceType;
            switch (loadType)
            {
                case 0:
                    sourceType = 43319298;
                    break;
                case 5:
                    sourceType = 43319299;
                    break;
                case 8:
                    sourceType = 43319300;
                    break;
                default:
                    sourceType = 0;
                    break;
            }
            return sourceType;
        }

        @Override
        protected void onRefreshClick()
        {
            // The flag is set before super.onRefreshClick, so it is already true when the next
            // loadData runs.
            extraPending = true;
            super.onRefreshClick();
        }
    }

    @Override
    public ActionBarLayout createActionBar()
    {
        MarketActionBar actionBar = new MarketActionBar(this);
        actionBar.setActionItemVisibility(-4, View.GONE);
        actionBar.setActionItemVisibility(-1, View.GONE);
        actionBar.setTitle(getString(R.string.task_well_choosen));
        actionBar.addActionItem(-5, null,
                getString(R.string.task_well_choosen_description));
        actionBar.setOnActionItemClickListener(this);
        return actionBar;
    }

    @Override
    public void onActionItemClick(View view)
    {
        // Any action item click opens the description screen as type 2, which selects its
        // curated-apps title.
        Intent intent = new Intent(this, TaskDescriptionActivity.class);
        intent.putExtra("EXTRA_TYPE_DESC", 2);
        startActivity(intent);
    }
}
