/*
 * Shows the apps for a set of tag ids passed in the intent, titled with the tag group name from
 * the intent. onCreate reads both extras and captures the OpPathLabels path once before
 * super.onCreate; bindContent then sends one TagAppsRequest for all tag ids into apps, and
 * createContentView wraps that list in a TagAppsAdapter. onDestroy trims OpPathLabels before
 * calling super.onDestroy.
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

import unnamed.LaunchItemInfo;
import unnamed.FeatureListAdapter;
import unnamed.ActionBarLayout;
import unnamed.BaseRequest;
import unnamed.ItemView;
import unnamed.StatefulContentView;
import unnamed.MarketActionBar;
import unnamed.OpPathLabels;
import unnamed.TagAppsRequest;

public class TagMoreAppsActivity extends ActionBarActivity implements MarketActionBar.OnNavigationListener
{
    /**
     * Taken from EXTRA_TAG_IDS and passed unchanged to the request; it is null when the intent
     * lacks that extra.
     */
    private List<String>   tagIds;
    private String         tagMoreName;
    /**
     * Created once with the activity; bindContent fills it and the adapter wraps the same list.
     */
    private List<AppInfo>  apps = new ArrayList<AppInfo>();
    private MarketActionBar  marketActionBar;
    private String         path;
    private StatefulContentView stateView;
    private MarketListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        tagIds = getIntent().getStringArrayListExtra("EXTRA_TAG_IDS");
        tagMoreName = getIntent().getStringExtra("EXTRA_TAG_MORE_NAME");
        OpPathLabels.appendId(19005440L);
        // Read right after appendId, so every request from this screen uses the path that includes
        // this id, even if OpPathLabels changes later.
        path = OpPathLabels.getPath();
        super.onCreate(savedInstanceState);

    }

    @Override
    public View createContentView()
    {
        stateView = new StatefulContentView(this)
        {

            @Override
            public boolean bindContent(View contentView)
            {
                TagAppsRequest req = new TagAppsRequest(TagMoreAppsActivity.this);
                req.setPath(path);
                req.setInput(tagIds);
                req.setOutput(apps);
                int ret = req.send();
                // Only exactly 200 counts as success here; any other code, including ones
                // BaseRequest would not call errors, fails the load.
                return ret == 200;
            }

            @Override
            public View createContentView()
            {
                listView = new MarketListView(TagMoreAppsActivity.this);
                // No ads list is passed, so the adapter gets null for ads.
                TagAppsAdapter adapter = new TagAppsAdapter(TagMoreAppsActivity.this, apps,
                        null, listView);
                adapter.registerListeners();
                adapter.setLoadMoreEnabled(true);
                listView.setAdapter(adapter);
                return listView;
            }
        };
        stateView.startLoad();
        return stateView;
    }

    @Override
    public ActionBarLayout createActionBar()
    {
        marketActionBar = new MarketActionBar(this);
        marketActionBar.setTitle(tagMoreName);
        marketActionBar.setOnNavigationListener(this);
        marketActionBar.setActionItemVisibility(-4, View.VISIBLE);
        marketActionBar.setActionItemVisibility(-1, View.VISIBLE);
        return marketActionBar;
    }

    @Override
    protected void onDestroy()
    {
        OpPathLabels.removeBackward(18939906L, true);
        OpPathLabels.removeToLastUiNode();
        OpPathLabels.beginBackward();
        super.onDestroy();
    }

    @Override
    public void onNavigate()
    {
        // Navigation goes back through goBack instead of calling finish.
        goBack();
    }

    /**
     * Feature-list adapter whose center text is the update text from AppManager and whose
     * description is the download count.
     */
    public class TagAppsAdapter extends FeatureListAdapter
    {
        public TagAppsAdapter(MarketBaseActivity activity, List<? extends AppInfo> apps,
                List<LaunchItemInfo> ads, ListView listView)
        {
            super(activity, apps, ads, listView);
        }

        @Override
        protected BaseRequest loadData(List<AppInfo> dst, List<LaunchItemInfo> ads, int skip, int limit)
        {
            return null;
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

            // The count is joined directly with the downloadnums string; no separator is added
            // here.
            return app.getDownloadCount() + this.getActivity().getResString(R.string.downloadnums);
        }

        @Override
        protected ItemView createItem(int position, ItemView convertView)
        {
            return super.createItem(position, convertView);
        }
    }
}
