/*
 * Shows a list of BoutiqueInfo entries fetched by ExcellentSelectionRequest, inside a
 * StatefulContentView that chooses between its loading state and the content. createContentView
 * starts the load right away. loadExcellent fills the shared items list with a first page of 20.
 * createListView then wraps that same list in an ExcellentAdapter, which fetches further pages
 * through requestPage. Tapping an entry opens its URL in WebPageActivity, and the id appended to
 * OpPathLabels on load is removed again in onDestroy.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdAnalyticsManager;
import unnamed.ActionBarLayout;
import unnamed.BaseDataListAdapter;
import unnamed.BaseRequest;
import unnamed.BoutiqueInfo;
import unnamed.ExcellentSelectionRequest;
import unnamed.FavoriteIconItem;
import unnamed.ItemView;
import unnamed.LaunchItemInfo;
import unnamed.Logger;
import unnamed.OpPathLabels;
import unnamed.StatefulContentView;
import unnamed.TitleActionBar;

public class ExcellentSelectActivity extends ActionBarActivity {

    /**
     * Shared by loadExcellent, the result callback and the adapter; it stays null until the first
     * load, so hasItems treats null and empty the same way.
     */
    private List<BoutiqueInfo> items = null;
    private ExcellentAdapter adapter;

    @Override
    public View createContentView() {
        StatefulContentView content = new StatefulContentView(this) {
            @Override
            public boolean isContentView() {
                return hasItems();
            }

            @Override
            public boolean bindContent(View container) {
                return loadExcellent();
            }

            @Override
            public View createContentView() {
                return createListView();
            }
        };
        // Nothing here waits for the load to finish; adapter stays null until the stateful view
        // calls createContentView, and ExcellentResultCallback checks for that before touching it.
        content.startLoad();
        return content;
    }

    public boolean hasItems() {
        return items != null && items.size() > 0;
    }

    @Override
    public ActionBarLayout createActionBar() {
        TitleActionBar bar = new TitleActionBar(this);
        bar.setItemVisibility(-1, View.INVISIBLE);
        bar.setItemVisibility(-4, View.INVISIBLE);
        bar.setTitle(getResString(R.string.lately_excellent_select));
        bar.setOnNavigationListener(new TitleActionBar.OnNavigationListener() {
            @Override
            public void onNavigate() {
                finish();
            }
        });
        return bar;
    }

    /**
     * Returns false only when BaseRequest.isErrorCode flags the code; a non-200 code that is not
     * an error still returns true with items empty, which leaves hasItems false.
     */
    public boolean loadExcellent() {
        if (items == null) {
            items = new ArrayList<BoutiqueInfo>();
        }
        // Clearing first means a retried load never keeps entries from an earlier attempt.
        items.clear();
        OpPathLabels.appendId(53870592L);
        ExcellentSelectionRequest request = new ExcellentSelectionRequest(this);
        List<BoutiqueInfo> data = new ArrayList<BoutiqueInfo>();
        ExcellentResultCallback listener = new ExcellentResultCallback();
        request.setListener(listener);
        request.setPath(OpPathLabels.getPath());
        // Asks for entries from offset 0 with page size 20; send returns the status code, and on
        // 200 data holds the entries that are copied into items.
        int code = request.setInput(0, 20).setOutput(data).send();
        Logger.info("excellent request code:" + code);
        if (code == 200) {
            items.addAll(data);
        } else if (BaseRequest.isErrorCode(code)) {
            return false;
        }
        return true;
    }

    /**
     * The adapter receives the same items list object that loadExcellent and the callback fill, so
     * both of them change what the adapter shows.
     */
    public View createListView() {
        FrameLayout root = new FrameLayout(this);
        MarketListView listView = new MarketListView(this);
        adapter = new ExcellentAdapter(this, items, listView);
        adapter.setLoadMoreEnabled(true);
        // A cache color hint of 0 and no fading edge keep the list transparent over the page
        // background set on the FrameLayout.
        listView.setCacheColorHint(0);
        listView.setFadingEdgeLength(0);
        listView.setAdapter(adapter);

        root.setBackgroundDrawable(getColorDrawable(R.color.bg_page));
        root.addView(listView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

        return root;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the same id that loadExcellent appended, so both constants must stay equal.
        OpPathLabels.removeBackward(53870592L, true);
        OpPathLabels.removeToLastUiNode();
        OpPathLabels.beginBackward();
    }

    /**
     * Handles results pushed to the request listener: it replaces items with the delivered list
     * and hands them to the adapter, ignoring calls with no payload or with no adapter yet.
     */
    class ExcellentResultCallback implements BaseRequest.Listener {
        @Override
        public void onStart() {

        }

        @Override
        public void onResult(int code, Object... args) {
            if(args.length >= 1 && args[0] != null) {
                if(adapter != null) {
                    items.clear();
                    items.addAll((List<BoutiqueInfo>)args[0]);
                    adapter.setItems(items);
                }
            }
        }
    }

    class ExcellentAdapter extends BaseDataListAdapter<BoutiqueInfo> {

        public ExcellentAdapter(MarketBaseActivity activity, List<? extends BoutiqueInfo> list, ListView mListView) {
            super(activity, list, mListView);
            setLoadMoreEnabled(true);
        }

        @Override
        protected int requestPage(List<BoutiqueInfo> outputList, List<LaunchItemInfo> launchInputList, int start, int pageSize) {
            return new ExcellentSelectionRequest(this.activity)
                .setInput(start, pageSize).setOutput(outputList).send();
        }

        @Override
        protected ItemView createItem(int position, ItemView convertView) {
            // Reuses convertView only when it is already a FavoriteIconItem; for data that is not
            // a BoutiqueInfo the method returns null.
            Object data = getItem(position);
            FavoriteIconItem item = null;
            if (data instanceof BoutiqueInfo) {
                BoutiqueInfo bi = (BoutiqueInfo) data;
                if (convertView instanceof FavoriteIconItem) {
                    item = (FavoriteIconItem) convertView;
                    item.setData(bi);
                } else {
                    item = new FavoriteIconItem(activity, bi, this);
                }
                item.setPosition(position);
                item.refresh();
            }
            return item;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Example: tapping an entry with id 42 records the click, then passes its url, its
            // title, the id as the string "42" and source 8 to WebPageActivity.
            Object data = getItem(i);
            if(data != null) {
                OpPathLabels.appendId(53870593L);
                BoutiqueInfo bi = (BoutiqueInfo)data;
                AdAnalyticsManager.getInstance().recordClicked(bi);
                Intent intent = new Intent(ExcellentSelectActivity.this, WebPageActivity.class);
                intent.putExtra("EXTRA_URL", bi.getUrl());
                intent.putExtra("EXTRA_TITLE", bi.getTitle());
                intent.putExtra("EXTRA_ID", "" + bi.getId());
                intent.putExtra("EXTRA_FROM", 8);
                startActivity(intent);
            }
        }
    }
}
