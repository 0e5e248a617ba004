/*
 * Runs one recommend request for the shown app and binds its results into three sections. The
 * request writes into the fields categoryApps, tagApps and subjectInfo, and those same objects are
 * later handed to the adapters, so they are shared state between onAction and onResume. Each
 * resume swaps in fresh adapters and moves listener registration to them. Tapping a row opens
 * either a web page or another app's detail screen, and the last response code decides whether the
 * tab may close.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DetailRecommendSubjectInfo;
import com.priravan.market.model.TagInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.AreaListWebPageActivity;
import com.priravan.market.ui.widget.WrapperScrollView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail tab with three recommendation sections: same-category apps, same-tag apps and a subject
 * the app belongs to. onAction fills the three output containers, and onResume binds them to the
 * views, again on onRefresh, which the host calls once the load is done.
 */
public class AppRecommendTab extends AppDetailsTab implements AdapterView.OnItemClickListener {

    private LinearLayout categoryLayout;
    private AppCategoryRecommend categoryPanel;
    private LinearLayout joinedLayout;
    private TagAppsView tagPanel;
    private LinearLayout tagLayout;
    private AppSubjectRecommend joinedPanel;
    /**
     * The request fills these containers in place and the adapters read the same instances, so the
     * fields must not be reassigned.
     */
    private List<AppInfo> categoryApps = new ArrayList<AppInfo>();
    private List<AppInfo> tagApps = new ArrayList<AppInfo>();
    private DetailRecommendSubjectInfo subjectInfo = new DetailRecommendSubjectInfo();
    private TagAppsAdapter categoryAdapter;
    private TagAppsAdapter tagAdapter;
    private TagAppsAdapter subjectAdapter;

    private View contentView;
    /**
     * Holds the last status from onAction; it stays 0 until a request runs, and canClose reads it.
     */
    private int responseCode;

    public AppRecommendTab (AppIntroductionPage2 host, AppInfo appInfo) {
        super(host, appInfo);
    }

    @Override
    public View createView() {
        return contentView;
    }

    @Override
    public int getTitleRes() {
        return 17825798;
    }

    @Override
    public int getMenuRes() {
        return 18939904;
    }

    @Override
    public boolean onAction(String actionId) {
        // Stays false when the app info, its main tag info, the tag name, the tag list or both
        // package names are missing; in those cases no request is sent.
        boolean result = false;
        RecommendRequest request = new RecommendRequest(getHostActivity());
        request.setPath(actionId);
        AppInfo appInfo = getAppInfo();
        if (appInfo != null) {
            TagInfo tagInfo = appInfo.getTagInfo();
            if (tagInfo != null) {
                String mainTag = tagInfo.getTagName();
                List<TagInfo> tags = appInfo.getTags();
                if (tags != null && mainTag != null) {
                    String pkg;
                    // Falls back to the base package name, e.g. a null package name and a base
                    // package name of "x" sends "x".
                    if (appInfo.getPackageName() != null) {
                        pkg = appInfo.getPackageName();
                    } else {
                        pkg = appInfo.getBasePackageName();
                    }
                    if (pkg != null) {
                        responseCode = request.setInput(appInfo.getId(), pkg, mainTag, tags).setOutput(categoryApps, tagApps, subjectInfo).execute();
                        // Only 200 and 204 count as success; any other code, such as 404 or 500,
                        // makes this return false.
                        if (200 == responseCode) {
                            result = true;
                        } else if (204 == responseCode) {
                            // A 204 also counts as success, but canClose then refuses to close the
                            // tab.
                            result = true;
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void onResume() {
        // A new adapter is created and registered on every resume, after the previous one is
        // unregistered. markDestroyed unregisters the adapter each field holds at that time.
        if (categoryAdapter != null) {
            categoryAdapter.unregisterListeners();
        }
        categoryAdapter = new TagAppsAdapter(categoryApps, getHostActivity(), 1);
        categoryPanel.bindAdapter(categoryApps, categoryAdapter);
        categoryAdapter.registerListeners();
        // The container is shown only when at least one app arrived; an empty list leaves it as
        // the layout set it.
        if (categoryApps.size() > 0) {
            categoryLayout.setVisibility(View.VISIBLE);
        }
        if (tagAdapter != null) {
            tagAdapter.unregisterListeners();
        }
        tagAdapter = new TagAppsAdapter(tagApps, getHostActivity(), 2);
        tagPanel.bindTagApps(tagApps, tagAdapter);
        tagAdapter.registerListeners();
        if (tagApps.size() > 0) {
            tagLayout.setVisibility(View.VISIBLE);
        }
        // The subject section is rebuilt only when the subject holds an app list; a null list
        // keeps the previous subject adapter and leaves the container untouched.
        if (subjectInfo.getApps() != null) {
            if (subjectAdapter != null) {
                subjectAdapter.unregisterListeners();
            }
            subjectAdapter = new TagAppsAdapter(subjectInfo.getApps(), getHostActivity(), 3);
            joinedPanel.bindSubject(subjectInfo, subjectAdapter);
            subjectAdapter.registerListeners();
            joinedLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void markDestroyed() {
        // The null checks cover a tab destroyed before any resume, when no adapter has been
        // created yet.
        super.markDestroyed();
        if (categoryAdapter != null) {
            categoryAdapter.unregisterListeners();
        }
        if (tagAdapter != null) {
            tagAdapter.unregisterListeners();
        }
        if (subjectAdapter != null) {
            subjectAdapter.unregisterListeners();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void init() {
        contentView = getHostActivity().inflateView(R.layout.app_detail_recommend_tab);
        ((WrapperScrollView)contentView).setTouchInterceptionViewGroup(getHost().getStickyNavLayout());
        contentView.setId(R.id.id_stickynavlayout_contentview);
        categoryLayout = (LinearLayout) contentView.findViewById(R.id.layout_category_apps);
        // Unlike the community tab, these panels get the full app info rather than a trimmed copy.
        categoryPanel = new AppCategoryRecommend(getHostActivity(), getAppInfo());
        categoryLayout.addView(categoryPanel.getView());
        tagLayout = (LinearLayout) contentView.findViewById(R.id.layout_tag_apps);
        tagPanel = new TagAppsView(getHostActivity(), getAppInfo());
        tagLayout.addView(tagPanel.getView());
        joinedLayout = (LinearLayout) contentView.findViewById(R.id.layout_joined_subject);
        joinedPanel = new AppSubjectRecommend(getHostActivity(), getAppInfo());
        joinedLayout.addView(joinedPanel.getView());
    }

    @Override
    public boolean canClose() {
        // A 204 response keeps the tab open; any other code defers to the superclass rule.
        if (responseCode == 204) {
            return false;
        }
        return super.canClose();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows whose tag is an AppDownloadButton react; a null or other tag does nothing.
        Object obj = view.getTag();
        if (obj != null && obj instanceof AppDownloadButton) {
            AppInfo appInfo = (AppInfo) ((AppDownloadButton) obj).getData();
            if (appInfo != null) {
                // The id is appended before navigating, so the path already holds it when the next
                // screen starts.
                OpPathLabels.appendId(18939908L);
                Intent intent;
                // Link type 2 opens a web page in a new task with the link's title and URL plus
                // the app; any other value opens the detail screen for that app.
                if (appInfo.getLinkType() == 2) {
                    intent = new Intent(getHostActivity(), AreaListWebPageActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("EXTRA_TYPE", 6);
                    intent.putExtra("EXTRA_TITLE", appInfo.getLinkTitle());
                    intent.putExtra("EXTRA_URL", appInfo.getLinkUrl());
                    intent.putExtra("EXTRA_DATA", appInfo);
                } else {
                    intent = new Intent(getHostActivity(), AppDetailsActivity.class);
                    intent.putExtra("EXTRA_DATA_TYPE", 2);
                    intent.putExtra("EXTRA_DATA", appInfo);
                }
                getHostActivity().startActivity(intent);
            }
        }
    }

    @Override
    public void onRefresh() {
        // A refresh repeats the resume binding, so new adapters replace the old ones and take over
        // their listeners.
        onResume();
    }

    @Override
    public void onDestroyTab() {
    }

}
