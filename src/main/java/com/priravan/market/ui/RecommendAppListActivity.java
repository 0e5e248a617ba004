/*
 * Shows a fixed list of recommended apps taken from ListenerRegistry's secondary provider, with
 * its name as the title. onCreate copies the provider's apps before super.onCreate builds the
 * action bar and list, sends an analytics event on a background task, and closes the screen when
 * there is nothing to show. finish clears the provider, and the adapter's listeners follow pause
 * and resume.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBarLayout;
import unnamed.OpPathLabels;
import unnamed.TaskRunner;
import unnamed.ListenerRegistry;
import unnamed.LaunchItemInfo;
import unnamed.AppGroup;
import unnamed.BaseRequest;
import unnamed.OnlineAnalysis;
import unnamed.TitleActionBar;
import unnamed.FeatureListAdapter;

public class RecommendAppListActivity extends ActionBarActivity implements
        TitleActionBar.OnNavigationListener {

    private AppGroup recommendInfo;
    private RecommendListAdapter listAdapter;

    private List<AppInfo> appList = new ArrayList<AppInfo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The page id goes onto the operation path before initViews, so the analytics request
        // below reads a path that includes it.
        OpPathLabels.appendId(0x3690000);
        initViews();
        recommendInfo = ListenerRegistry.getInstance().getSecondaryProvider();
        if (recommendInfo != null) {
            appList.clear();
            // Copied rather than kept, so the list survives the provider being cleared in finish.
            appList.addAll(recommendInfo.getApps());
        }
        // An empty list finishes the activity, but super.onCreate still runs below.
        if (appList.size() <= 0) {
            finish();
        }
        super.onCreate(savedInstanceState);
    }

    public void initViews() {
        TaskRunner.execute(new Runnable() {

            @Override
            public void run() {
                OnlineAnalysis onlineAnalysis = new OnlineAnalysis(
                        RecommendAppListActivity.this);
                onlineAnalysis.setPath(OpPathLabels.getPath());
                onlineAnalysis.setInput(
                        "BK_RECOMMEND_MULTI_APP_MORE", 0).send();
            }
        });
    }

    @Override
    public ActionBarLayout createActionBar() {
        TitleActionBar actionBar = new TitleActionBar(this);
        actionBar.setOnNavigationListener(this);
        if (recommendInfo != null) {
            // The provider's getPackageName value serves as the title; the fixed text is used only
            // when there is no provider.
            actionBar.setTitle(recommendInfo.getPackageName());
        } else {
            actionBar.setTitle("推荐软件");
        }
        actionBar.setActionVisibility(-1, View.VISIBLE);
        actionBar.setActionVisibility(-4, View.VISIBLE);
        return actionBar;
    }

    @Override
    public View createContentView() {
        FrameLayout layout = new FrameLayout(this);
        MarketListView listView = new MarketListView(this);
        listAdapter = new RecommendListAdapter(this, appList, listView);
        listView.setAdapter(listAdapter);
        // Registered here for the first showing, then paired with onPause and onResume.
        listAdapter.registerListeners();
        listView.setFadingEdgeLength(0);
        layout.setBackgroundDrawable(getDrawableById(R.color.bg_page));
        layout.addView(listView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return layout;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (listAdapter != null) {
            listAdapter.unregisterListeners();
        }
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
    protected void onDestroy() {
        OpPathLabels.removeBackward(0x3690000, true);
        OpPathLabels.removeToLastUiNode();
        OpPathLabels.beginBackward();
        super.onDestroy();
    }

    @Override
    public void onNavigate() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Cleared after finishing, so a later opening without a new provider finds nothing and
        // closes at once.
        ListenerRegistry.getInstance().setSecondaryProvider(null);
    }

    class RecommendListAdapter extends FeatureListAdapter {

        public RecommendListAdapter(MarketBaseActivity context,
                List<? extends AppInfo> dataList, ListView listView) {
            super(context, dataList, listView);
            setEndViewEnabled(true);
        }

        @Override
        protected BaseRequest loadData(List<AppInfo> dataList,
                List<LaunchItemInfo> envelopList, int start, int count) {
            // No request is built, so the list holds only the apps copied in onCreate.
            return null;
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
    }
}
