package com.priravan.market.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.azyx.play.R;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBarLayout;
import unnamed.BaseRequest;
import unnamed.DetailHistoryItem;
import unnamed.FeatureListAdapter;
import unnamed.HistoryVersionsTask;
import unnamed.ItemView;
import unnamed.LaunchItemInfo;
import unnamed.OpPathLabels;
import unnamed.StatefulContentView;
import unnamed.TitleActionBar;

/**
 * The earlier versions of the app in EXTRA_DATA (an AppInfo), paged through HistoryVersionsTask,
 * one DetailHistoryItem each: its button downloads that version, a tap on the row opens or
 * closes its update notes. The server's tip, when given, heads the list.
 */
public class DetailHistoryActivity extends ActionBarActivity implements
        TitleActionBar.OnNavigationListener {

    private final List<AppInfo> versions = new ArrayList<AppInfo>();
    private final String[] tip = new String[1];
    private HistoryAdapter adapter;

    private AppInfo getAppInfo() {
        return getIntent().getParcelableExtra("EXTRA_DATA");
    }

    @Override
    public ActionBarLayout createActionBar() {
        TitleActionBar bar = new TitleActionBar(this);
        AppInfo appInfo = getAppInfo();
        bar.setTitle(appInfo != null ? appInfo.getName() : "");
        bar.setOnNavigationListener(this);
        return bar;
    }

    @Override
    public View createContentView() {
        final String path = OpPathLabels.getPath();
        StatefulContentView pageView = new StatefulContentView(this) {
            @Override
            public boolean bindContent(View contentView) {
                AppInfo appInfo = getAppInfo();
                if (appInfo == null) {
                    return false;
                }
                HistoryVersionsTask task = new HistoryVersionsTask(DetailHistoryActivity.this);
                task.setPath(path);
                int code = task.setInput(appInfo.getId(), 0, 20).setOutput(versions, tip).send();
                return !BaseRequest.isErrorCode(code);
            }

            @Override
            public View createContentView() {
                MarketListView listView = new MarketListView(DetailHistoryActivity.this);
                listView.setFadingEdgeLength(0);
                if (tip[0] != null && tip[0].length() > 0) {
                    View header = inflateView(R.layout.app_detail_history_tipe);
                    ((TextView) header.findViewById(R.id.history_tipe_tv)).setText(tip[0]);
                    listView.addHeaderView(header, null, false);
                }
                adapter = new HistoryAdapter(versions, listView);
                listView.setAdapter(adapter);
                adapter.registerListeners();
                return listView;
            }
        };
        pageView.startLoad();
        return pageView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.registerListeners();
            refreshAdapter(adapter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.unregisterListeners();
        }
    }

    @Override
    public void onNavigate() {
        finish();
    }

    class HistoryAdapter extends FeatureListAdapter {

        HistoryAdapter(List<AppInfo> data, ListView listView) {
            super(DetailHistoryActivity.this, data, listView);
        }

        @Override
        protected BaseRequest loadData(List<AppInfo> dataList,
                List<LaunchItemInfo> envelopList, int start, int count) {
            return new HistoryVersionsTask(DetailHistoryActivity.this)
                    .setInput(getAppInfo().getId(), start, count).setOutput(dataList);
        }

        @Override
        protected CharSequence getItemCenterInfo(int position, AppInfo item) {
            return item.getVersionName();
        }

        @Override
        public ItemView createItem(int position, ItemView view) {
            Object data = getItem(position);
            if (!(data instanceof AppInfo)) {
                return null;
            }
            AppInfo info = (AppInfo) data;
            DetailHistoryItem item;
            if (view instanceof DetailHistoryItem) {
                item = (DetailHistoryItem) view;
                item.bindAppInfo(info);
            } else {
                item = new DetailHistoryItem(DetailHistoryActivity.this, this, info);
                item.setStateListener(this);
            }
            item.setPosition(position);
            item.setTitleText(info.getName());
            item.setCenterLeftInfo(info.getVersionName());
            item.setCenterMiddleInfo(info.getSizeText());
            item.setBottomInfo(info.getDownloadCount() + getString(R.string.downloadnums));
            item.setDateText(info.getUpdateTime());
            item.refreshDescription();
            return item;
        }

        /** A tap on a row opens or closes its update notes. */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (view != null && view.getTag() instanceof DetailHistoryItem) {
                ((DetailHistoryItem) view.getTag()).init();
            }
        }
    }
}
