/*
 * Builds a detail tab that shows forum, raider and news sections for one app. init inflates the
 * scroll view, creates the three sections and attaches each to its container; it must run before
 * createView, which otherwise returns null. Every onResume binds the current lists from the live
 * app info into the sections and reveals a container only when its bind reports true. onAction
 * sends no request, so the tab's data comes only from the app info it was given.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.widget.WrapperScrollView;
import com.azyx.play.R;

public class AppCommunityTab extends AppDetailsTab {

    private View contentView;
    private LinearLayout forumLayout;
    private ForumSection forumPanel;
    private LinearLayout informationLayout;
    private AppNewsSection informationPanel;
    private RaiderSection raiderPanel;
    private LinearLayout raiderLayout;

    public AppCommunityTab(AppIntroductionPage2 host, AppInfo appInfo) {
        super(host, appInfo);
    }

    @Override
    public View createView() {
        // Returns the view built in init, so this is null if init has not run.
        return contentView;
    }

    @Override
    public int getTitleRes() {
        return 17825797;
    }

    @Override
    public int getMenuRes() {
        return 18415616;
    }

    @Override
    public boolean onAction(String actionId) {
        // No request is sent; returning true reports success because the sections read data the
        // app info already holds.
        return true;
    }

    @Override
    public void onResume() {
        // Each show method checks its section for null, so a resume before init changes nothing;
        // containers are only ever switched to visible here, never hidden again.
        showRaiderPanel();
        showInformationPanel();
        showForumPanel();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroyTab() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void init() {
        contentView = getHostActivity().inflateView(R.layout.app_detail_community_tab);
        ((WrapperScrollView)contentView).setTouchInterceptionViewGroup(getHost().getStickyNavLayout());
        // The recommend tab gives its root this same id.
        contentView.setId(R.id.id_stickynavlayout_contentview);
        // The sections get a copy of the app info without these lists.
        AppInfo appInfo = getAppInfo().copy();
        appInfo.setScreenshots(null);
        appInfo.setPermissions(null);
        appInfo.setRelatedApps(null);
        appInfo.setSameDeveloperApps(null);
        appInfo.setComments(null);
        appInfo.setHotComments(null);
        appInfo.setGifts(null);
        appInfo.setTagApps(null);
        appInfo.setVideos(null);
        appInfo.setUpdateLogs(null);

        forumLayout = (LinearLayout) contentView.findViewById(R.id.layout_forum);
        // All three sections share this one trimmed copy, so the nulled lists never touch the app
        // info returned by getAppInfo.
        forumPanel = new ForumSection(getHostActivity(), appInfo);
        forumLayout.addView(forumPanel.getRootView());

        raiderLayout = (LinearLayout) contentView.findViewById(R.id.layout_raider);
        raiderPanel = new RaiderSection(getHostActivity(), appInfo);
        raiderLayout.addView(raiderPanel.getRootView());

        informationLayout = (LinearLayout) contentView.findViewById(R.id.layout_information);
        informationPanel = new AppNewsSection(getHostActivity(), appInfo);
        informationLayout.addView(informationPanel.getRootView());
    }

    @Override
    public void onRefresh() {

    }

    private void showRaiderPanel() {
        // The bind result alone decides visibility: when it returns false the container keeps the
        // visibility set in the layout.
        if (raiderPanel != null && raiderPanel.bindItems(getAppInfo().getRaiders())) {
            raiderLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showInformationPanel() {
        if (informationPanel != null && informationPanel.bindItems(getAppInfo().getNewsList())) {
            informationLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showForumPanel() {
        if (forumPanel != null && forumPanel.bindForums(getAppInfo().getForums())) {
            forumLayout.setVisibility(View.VISIBLE);
        }
    }
}
