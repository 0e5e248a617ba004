package com.priravan.market.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.azyx.play.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBarLayout;
import unnamed.AppListResult;
import unnamed.BaseRequest;
import unnamed.FeatureListAdapter;
import unnamed.LaunchItemInfo;
import unnamed.ListenerRegistry;
import unnamed.TitleActionBar;

/**
 * The apps of a scene card (an AppListResult) whose title or "more" was tapped, handed over
 * through ListenerRegistry's primary provider. All rows are held in memory; no page is fetched.
 */
public class SceneListActivity extends ActionBarActivity implements
        TitleActionBar.OnNavigationListener {

    private AppListResult scene;
    private SceneAppAdapter listAdapter;
    private List<AppInfo> appList = new ArrayList<AppInfo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        scene = ListenerRegistry.getInstance().getPrimaryProvider();
        if (scene != null && scene.getApps() != null) {
            appList.addAll(scene.getApps());
        }
        if (appList.size() <= 0) {
            finish();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public ActionBarLayout createActionBar() {
        TitleActionBar actionBar = new TitleActionBar(this);
        actionBar.setOnNavigationListener(this);
        if (scene != null) {
            actionBar.setTitle(scene.getTitle());
        }
        return actionBar;
    }

    @Override
    public View createContentView() {
        FrameLayout layout = new FrameLayout(this);
        MarketListView listView = new MarketListView(this);
        listAdapter = new SceneAppAdapter(this, appList, listView);
        listView.setAdapter(listAdapter);
        listView.setFadingEdgeLength(0);
        layout.setBackgroundDrawable(getDrawableById(R.color.bg_page));
        layout.addView(listView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return layout;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listAdapter != null) {
            listAdapter.registerListeners();
            refreshAdapter(listAdapter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (listAdapter != null) {
            listAdapter.unregisterListeners();
        }
    }

    @Override
    public void onNavigate() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        ListenerRegistry.getInstance().setPrimaryProvider(null);
    }

    class SceneAppAdapter extends FeatureListAdapter {

        public SceneAppAdapter(MarketBaseActivity context,
                List<? extends AppInfo> dataList, ListView listView) {
            super(context, dataList, listView);
            setEndViewEnabled(true);
        }

        @Override
        protected BaseRequest loadData(List<AppInfo> dataList,
                List<LaunchItemInfo> envelopList, int start, int count) {
            // Nothing is requested: the list holds only the scene's apps.
            return null;
        }

        @Override
        protected CharSequence getItemCenterInfo(int position, AppInfo item) {
            return AppManager.getUpdateText(getActivity(), item.getVersionName(), item.getSize(),
                    item.getPackageName(), item.getVersionCode());
        }

        @Override
        public CharSequence getItemDescription(int position, AppInfo item) {
            return item.getDownloadCount() + getActivity().getResString(R.string.downloadnums);
        }
    }
}
