/*
 * Shows one of two server-opening lists as a stateful page, picked by tab index 0 or 1. loadData
 * fills the shared newServerGroups and tags through a ServerListRequest. isContentView then
 * decides from the group count whether initViews builds the list or the no-content view is shown
 * instead. For tab 0, a thin result is topped up with a recommended group built from featured
 * apps, and a 204 reply flags an empty-banner header. The first tag with position -1 becomes a
 * FeedPresenter header above the list, and onCreate appends a path id that onDestroy removes
 * again.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.NewServerInfo;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBarLayout;
import unnamed.AppListRequest;
import unnamed.BaseItemList;
import unnamed.BaseRequest;
import unnamed.FeedPresenter;
import unnamed.LaunchItemInfo;
import unnamed.Logger;
import unnamed.OpPathLabels;
import unnamed.ProductListAdapter2;
import unnamed.ServerListRequest;
import unnamed.StatefulContentView;
import unnamed.TitleActionBar;

public class NewServerActivity extends ActionBarActivity implements TitleActionBar.OnNavigationListener {
    /**
     * Holds the groups the list request writes, plus at most one recommended group on tab 0. The
     * adapter reads this same list, and any entry at all makes isContentView true.
     */
    private List<BaseItemList<NewServerInfo>> newServerGroups = new ArrayList<BaseItemList<NewServerInfo>>(20);
    /**
     * Launch items written by the same request as the groups. initViews hands them to the adapter
     * and takes the first one with position -1 as the feed header.
     */
    private List<LaunchItemInfo> tags = new ArrayList<LaunchItemInfo>();
    private ProductListAdapter2 listAdapter;
    private StatefulContentView pageView;
    private MarketListView listView;
    private FeedPresenter headerAdapter;
    /**
     * Read from EXTRA_TAB_INDEX and 0 when absent. Only 0 and 1 are handled: any other value gets
     * no title, sends no request and yields a null content view.
     */
    private int tabIndex ;
    private String dataPath;
    /**
     * Set only when the tab-0 request answers 204. initViews reads it to add the empty banner when
     * there is no feed header.
     */
    private boolean showOpenTestEmpty = false;

    @Override
    public void onCreate(Bundle savedInstanceState){
        // Captured before this screen's id is appended below, so every request carries the path as
        // it stood when the screen opened.
        dataPath = OpPathLabels.getPath();
        tabIndex = getIntent().getIntExtra("EXTRA_TAB_INDEX",0);
        setArgs(tabIndex);
        super.onCreate(savedInstanceState);
        // Paired with the removeBackward of the same id in onDestroy.
        OpPathLabels.appendId(50331648L);
    }

    @Override
    public ActionBarLayout createActionBar() {
        TitleActionBar bar = new TitleActionBar(this);
        bar.setOnNavigationListener(this);
        // The title follows the tab; tabs other than 0 or 1 keep the bar untitled.
        if (tabIndex == 0){
            bar.setTitle(getStringById(R.string.new_server_test_tab));
        }else if (tabIndex == 1){
            bar.setTitle(getStringById(R.string.new_server_tab));
        }
        bar.setActionVisibility(-4, View.VISIBLE);
        bar.setActionVisibility(-1, View.VISIBLE);
        return bar;
    }

    @Override
    public void onNavigate() {
        exitOnBack();
    }

    @Override
    public View createContentView() {
        pageView = new StatefulContentView(this) {
            @Override
            public View createContentView(){
                return initViews();
            }

            @Override
            public boolean isContentView(){
                // The recommended group counts here too, so a thin tab-0 result that gains
                // featured apps still shows the list.
                if (newServerGroups.size() > 0){
                    return true;
                }else {
                    return false;
                }
            }

            @Override
            public View createNoContentView() {
                View parent = super.createNoContentView();
                View scrollContainer = parent.findViewById(R.id.scrollcontainer);
                View innerContainer = parent.findViewById(R.id.innercontainer);
                TextView noContentText = (TextView)scrollContainer.findViewById(R.id.txt_no_content);
                // Both containers get the same tab-dependent message and both refresh buttons are
                // hidden, so the empty page offers no retry.
                String noContentStr = NewServerActivity.this.getString((tabIndex == 0)
                        ? R.string.new_server_no_content_open_test_txt
                        : R.string.new_server_no_content_txt);
                noContentText.setText(noContentStr);
                TextView innerTxt = (TextView)innerContainer.findViewById(R.id.txt_no_content);
                innerTxt.setText(noContentStr);
                scrollContainer.findViewById(R.id.btn_no_content_refresh).setVisibility(View.GONE);
                innerContainer.findViewById(R.id.btn_no_content_refresh).setVisibility(View.GONE);
                return parent;
            }

            @Override
            public boolean bindContent(View contentView) {
                return loadData();
            }
        };
        pageView.startLoad();
        return pageView;
    }

    /**
     * Builds the list for the current tab from what loadData left in newServerGroups, tags and
     * showOpenTestEmpty, so it relies on loadData having run first. The adapter mode is 2 for tab
     * 0 and 1 for tab 1, matching the first parameter each tab sends in its ServerListRequest.
     */
    private View initViews() {
        if (tabIndex == 0) {
            listView = new MarketListView(this);
            listAdapter = new ProductListAdapter2(this, newServerGroups, listView, 2);
            listAdapter.setItems(tags);
            listAdapter.registerListeners();
            listAdapter.setFlagEnabled(true);
            LaunchItemInfo photoTag = null;
            // Only the first tag with position -1 is used and later matches are ignored. With
            // none, no presenter is made and headerAdapter stays null.
            for (int i = 0; i < tags.size(); i++) {
                if (tags.get(i).getPosition() == -1) {
                    photoTag = tags.get(i);//取第一个
                    break;
                }
            }
            if (photoTag != null) {
                List<LaunchItemInfo> tempList = new ArrayList<LaunchItemInfo>();
                tempList.add(photoTag);
                // The anonymous presenter maps header slots 0 to 4 to fixed ids and any other slot
                // to 0. The tail id and the header offset share one value.
                headerAdapter = new FeedPresenter(NewServerActivity.this, listView, null, tempList, listAdapter) {
                    @Override
                    public long getTailId() {
                        return 50462732L;
                    }
                    @Override
                    protected int getPositionOffset(int position) {
                        switch (position) {
                            case 0:
                                return 50462727;
                            case 1:
                                return 50462728;
                            case 2:
                                return 50462729;
                            case 3:
                                return 50462730;
                            case 4:
                                return 50462731;
                            default:
                                return 0;
                        }
                    }

                    @Override
                    protected int getHeaderOffset() {
                        return 50462732;
                    }
                };
                // The adapter forwards scrolling to the presenter. The header root is registered
                // as an ignored view, which onDestroy undoes with clearIgnoredViews.
                listAdapter.setScrollListener(headerAdapter);
                listView.addHeaderView(headerAdapter.getRootLayout(), null, true);
                addIgnoredView(headerAdapter.getRootLayout());
            }else if (showOpenTestEmpty){
                LinearLayout llContainer = new LinearLayout(this);
                llContainer.setOrientation(LinearLayout.VERTICAL);
                ImageView icon = new ImageView(this);
                icon.setImageResource(R.drawable.open_test_no_content);
                TextView text = new TextView(this);
                text.setText(R.string.new_server_no_content_open_test_txt);
                text.setSingleLine();
                // The value from getDimen is applied as raw pixels.
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.no_content_page_text_size));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                lp.topMargin = dp(10);
                llContainer.addView(icon, lp);
                // The text needs a fresh params object, because the icon keeps the one it was
                // added with and changing that one would move the icon as well.
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                lp.topMargin = dp(5);
                lp.bottomMargin= dp(15);
                llContainer.addView(text, lp);
                listView.addHeaderView(llContainer);
            }
            // Headers are added before setAdapter, since on older Android versions ListView
            // rejects addHeaderView once an adapter is set.
            listView.setAdapter(listAdapter);
            return listView;
        }else if (tabIndex == 1) {
            listView = new MarketListView(this);
            listAdapter = new ProductListAdapter2(this, newServerGroups, listView, 1);
            listAdapter.registerListeners();
            listAdapter.setFlagEnabled(true);
            listAdapter.setItems(tags);
            LaunchItemInfo photoTag = null;
            for (int i = 0; i < tags.size(); i++) {
                if (tags.get(i).getPosition() == -1) {
                    photoTag = tags.get(i);//取第一个
                    break;
                }
            }
            if (photoTag != null) {
                List<LaunchItemInfo> tempList = new ArrayList<LaunchItemInfo>();
                tempList.add(photoTag);
                headerAdapter = new FeedPresenter(NewServerActivity.this, listView, null, tempList, listAdapter) {
                    @Override
                    public long getTailId() {
                        return 50397196L;
                    }

                    @Override
                    protected int getPositionOffset(int position) {
                        switch (position) {
                            case 0:
                                return 50397191;
                            case 1:
                                return 50397192;
                            case 2:
                                return 50397193;
                            case 3:
                                return 50397194;
                            case 4:
                                return 50397195;
                            default:
                                return 0;
                        }
                    }

                    @Override
                    protected int getHeaderOffset() {
                        return 50397196;
                    }
                };
                listAdapter.setScrollListener(headerAdapter);
                listView.addHeaderView(headerAdapter.getRootLayout(), null, true);
                addIgnoredView(headerAdapter.getRootLayout());
            }
            listView.setAdapter(listAdapter);
            return listView;
        }
        return null;
    }
    /**
     * Runs the request for the current tab, writing straight into newServerGroups and tags. It
     * returns false only when BaseRequest.isErrorCode flags the code. Every other outcome returns
     * true, including tabs other than 0 and 1, which send nothing.
     */
    private boolean loadData() {
        if (tabIndex == 0) {
            final ServerListRequest request = new ServerListRequest(this);
            request.setPath(dataPath);
            int err = request.setParams(2,0,20).setOutput(newServerGroups,tags).send();
            // Both 200 and 204 count as success here; 204 additionally sets the empty-banner flag.
            if (err == 200 || err == 204) {
                int groupCount = 0;
                // Sums the items across all groups to decide below whether the list is thin.
                for (int i = 0; i < newServerGroups.size(); i++) {
                    groupCount = groupCount +newServerGroups.get(i).count();
                }
                if (err == 204){
                    showOpenTestEmpty = true;
                }
                // Worked example: groups of 3 and 4 items total 7, so featured apps are fetched;
                // groups of 3 and 5 total 8, so the top-up is skipped.
                if (groupCount <= 7){
                    final BaseItemList<NewServerInfo> groupRecommend = new BaseItemList<NewServerInfo>();
                    groupRecommend.setKey(getString(R.string.no_content_feature));
                    List<NewServerInfo> newServerItems = new ArrayList<NewServerInfo>();
                    groupRecommend.setItems(newServerItems);

                    // A failed or empty featured reply is ignored: no group is added and loadData
                    // still returns true.
                    final AppListRequest featuredRequest = new AppListRequest(this);
                    List<AppInfo> appInfos = new ArrayList<AppInfo>();
                    if (featuredRequest.setParams(0,20,2).setOutput(appInfos).send() == 200 && appInfos.size() > 0) {
                        for (AppInfo appInfo : appInfos) {
                            // Each featured AppInfo is copied field by field into a NewServerInfo
                            // flagged as recommended with request type 1, so the adapter can list
                            // it like a server entry.
                            NewServerInfo newServerInfo = new NewServerInfo();
                            newServerInfo.setRequestType(1);
                            newServerInfo.setRecommended(true);
                            newServerInfo.setAppId(appInfo.getAppId());
                            newServerInfo.setTagName(appInfo.getTagName());
                            newServerInfo.setTagColor(appInfo.getTagColor());
                            newServerInfo.setPackageName(appInfo.getPackageName());
                            newServerInfo.setIconUrl(appInfo.getIconUrl());
                            newServerInfo.setApkUrl(appInfo.getApkUrl());
                            newServerInfo.setVersionName(appInfo.getVersionName());
                            newServerInfo.setTagIconUrl(appInfo.getTagIconUrl());
                            newServerInfo.setFileSize(appInfo.getFileSize());
                            newServerInfo.setTagBackgroundColor(appInfo.getTagBackgroundColor());
                            newServerInfo.setTagTextColor(appInfo.getTagTextColor());
                            newServerInfo.setAppName(appInfo.getAppName());
                            newServerInfo.setVersionCode(appInfo.getVersionCode());
                            newServerInfo.setDownloadCount(appInfo.getDownloadCount());
                            newServerInfo.setCategoryName(appInfo.getCategoryName());
                            newServerInfo.setBrief(appInfo.getBrief());
                            newServerInfo.setRating(appInfo.getRating());
                            newServerInfo.setDownloadCountText(appInfo.getDownloadCountText());
                            newServerInfo.setSignature(appInfo.getSignature());
                            newServerInfo.setMd5(appInfo.getMd5());
                            newServerInfo.setUpdateTime(appInfo.getUpdateTime());
                            newServerInfo.setAdFlag(appInfo.getAdFlag());
                            newServerInfo.setSourceType(appInfo.getSourceType());
                            newServerInfo.setAuthor(appInfo.getAuthor());
                            newServerInfo.setDescription(appInfo.getDescription());
                            newServerInfo.setLanguage(appInfo.getLanguage());
                            newServerInfo.setMinSdkVersion(appInfo.getMinSdkVersion());
                            newServerInfo.setGiftCount(appInfo.getGiftCount());
                            newServerInfo.setServerName(appInfo.getServerName());
                            newServerInfo.setDetailUrl(appInfo.getDetailUrl());
                            newServerInfo.setCategoryId(appInfo.getCategoryId());
                            newServerInfo.setOpenTime(appInfo.getOpenTime());
                            newServerItems.add(newServerInfo);
                        }
                        if (newServerItems.size()>0){
                            newServerGroups.add(groupRecommend);
                        }
                        Logger.e("mNewServerGroupData size "+newServerGroups.size());
                    }

                }

            }else if (BaseRequest.isErrorCode(err)) {
                return false;
            }
        }else if (tabIndex == 1){
            // Tab 1 gets no top-up, and any code that is not flagged as an error returns true.
            final ServerListRequest request = new ServerListRequest(this);
            request.setPath(dataPath);
            int err = request.setParams(1,0,20).setOutput(newServerGroups,tags).send();
            if(BaseRequest.isErrorCode(err)){
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (listAdapter != null) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listAdapter != null) {
            listAdapter.unregisterListeners();
        }
        if (headerAdapter != null) {
            headerAdapter.release();
            headerAdapter.pauseHead();
        }
        clearIgnoredViews();
        OpPathLabels.removeBackward(50331648L, true);
        OpPathLabels.removeToLastUiNode();
        OpPathLabels.beginBackward();
    }
}
