package com.priravan.market.ui;

import android.view.View;

import com.azyx.play.R;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBarLayout;
import unnamed.ActionListAdapter;
import unnamed.ActivityList;
import unnamed.BaseRequest;
import unnamed.LaunchInfo;
import unnamed.OpPathLabels;
import unnamed.StatefulContentView;
import unnamed.TitleActionBar;

/**
 * List of activities (actions) in an {@link ActionListAdapter}; a tap opens the action's web
 * page. EXTRA_LIST_TYPE (1 hot, 2 game reservations, else all) only picks the path ids. It is an
 * {@link ActionListWithTabActivity} without tabs, as the rows' join/view label takes its host for one.
 */
public class ActionListActivity extends ActionListWithTabActivity {

    private final List<LaunchInfo> actions = new ArrayList<LaunchInfo>();

    public int getListType() {
        return getIntent().getIntExtra("EXTRA_LIST_TYPE", 0);
    }

    @Override
    public ActionBarLayout createActionBar() {
        TitleActionBar bar = new TitleActionBar(this);
        String title = getIntent().getStringExtra("EXTRA_TITLE");
        bar.setTitle(title != null ? title : getString(R.string.short_cut_tab_anzhi_action));
        return bar;
    }

    @Override
    public View createContentView() {
        final String path = OpPathLabels.getPath();
        StatefulContentView pageView = new StatefulContentView(this) {
            @Override
            public boolean bindContent(View contentView) {
                actions.clear();
                List<LaunchInfo> result = new ArrayList<LaunchInfo>();
                ActivityList request = new ActivityList(ActionListActivity.this);
                request.setPath(path);
                int code = request.setInput(0, 20).setOutput(result).send();
                if (code == 200) {
                    actions.addAll(result);
                }
                return !BaseRequest.isErrorCode(code);
            }

            @Override
            public View createContentView() {
                MarketListView listView = new MarketListView(ActionListActivity.this);
                listView.setFadingEdgeLength(0);
                ActionListAdapter adapter = new ActionListAdapter(ActionListActivity.this, actions,
                        listView, path);
                listView.setAdapter(adapter);
                return listView;
            }
        };
        pageView.startLoad();
        return pageView;
    }
}
