/*
 * Builds the tag-related apps section of an app details screen from an inflated layout. The
 * constructor sets up a three-column grid and picks the title by category type. bindTagApps then
 * shows the grid, more area and divider only when there is data and an adapter, and reports
 * whether it did. Grid clicks open a web page or another details screen, and the more area opens
 * TagMoreAppsActivity with the title and the app's tag ids.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.TagMoreAppsActivity;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

public class TagAppsView implements View.OnClickListener, AdapterView.OnItemClickListener {
    private AppDetailsActivity activity;
    private View rootView;
    private GridView tagGrid;
    private RelativeLayout styleLayout;
    private LinearLayout moreLayout;
    private View dividerLine;
    private TextView titleText;
    private AppInfo appInfo;

    public TagAppsView(AppDetailsActivity activity, AppInfo appInfo) {
        this.activity = activity;
        this.appInfo = appInfo;
        initViews();
    }

    /**
     * The SDK check for versions above FROYO means API 9 or later, where setOverScrollMode exists,
     * which TargetApi(9) matches.
     */
    @TargetApi(9)
    private void initViews() {
        rootView = activity.inflateLayout(R.layout.app_recommend_tag_app);
        int padding = activity.dipToPx(14);
        tagGrid = (GridView) rootView.findViewById(R.id.layout_tag_app);
        tagGrid.setVerticalScrollBarEnabled(false);
        tagGrid.setHorizontalScrollBarEnabled(false);
        // Three fixed-width columns with the spacing stretched to fill the row; the selector is
        // swapped for a blank drawable.
        tagGrid.setStretchMode(GridView.STRETCH_SPACING);
        tagGrid.setNumColumns(3);
        tagGrid.setSelector(activity.getDrawableRes(R.drawable.nothing));
        tagGrid.setColumnWidth(activity
                .getDimensionPx(R.dimen.user_other_download_item_width));
        tagGrid.setPadding(padding, 0, padding, 0);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            tagGrid.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
        }
        dividerLine = rootView.findViewById(R.id.line_tag_apps);
        styleLayout = (RelativeLayout) rootView.findViewById(
                R.id.layout_tag_app_style);
        moreLayout = (LinearLayout) rootView
                .findViewById(R.id.layout_tag_app_more);
        titleText = (TextView) rootView.findViewById(
                R.id.title_layout_tag_app);
        // Title by category type: 2 and 3 pick their own strings, and 1 or any other value picks
        // the apps string. With no AppInfo the layout's own title stays.
        if (appInfo != null) {
            switch (appInfo.getCategoryType()) {
            case 1:
                titleText.setText(activity.getString(
                        R.string.tags_moreover_apps));
                break;
            case 2:
                titleText.setText(activity.getString(
                        R.string.tags_moreover_games));
                break;
            case 3:
                titleText.setText(activity.getString(
                        R.string.tags_moreover_ebooks));
                break;
            default:
                titleText.setText(activity.getString(
                        R.string.tags_moreover_apps));
                break;
            }
        }
    }

    public View getView() {
        return rootView;
    }

    /**
     * The list only decides whether to show the section, since the grid's items come from the
     * adapter. A null or empty list, or a null adapter, leaves the section as laid out and returns
     * false. Otherwise the grid, more area and divider are shown, click listeners are attached,
     * and true is returned.
     */
    public boolean bindTagApps(List<AppInfo> tagIds, TagAppsAdapter adapter) {
        boolean isTagAppListEmpty = true;
        if (tagIds != null && tagIds.size() > 0 && adapter != null) {
            isTagAppListEmpty = false;
            tagGrid.setVisibility(View.VISIBLE);
            tagGrid.setAdapter(adapter);
            tagGrid.setOnItemClickListener(this);
            moreLayout.setVisibility(View.VISIBLE);
            dividerLine.setVisibility(View.VISIBLE);
            styleLayout.setOnClickListener(this);
        }
        return !isTagAppListEmpty;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Only cells tagged with an AppDownloadButton whose item data is non-null react; other
        // cells are ignored.
        Object obj = view.getTag();
        if (obj != null) {
            if (obj instanceof AppDownloadButton) {
                AppDownloadButton btn = (AppDownloadButton) obj;
                AppInfo appInfo = (AppInfo) btn.getItemData();
                if (appInfo != null) {
                    // A fixed path id is recorded before either kind of navigation.
                    OpPathLabels.appendId(18939908L);
                    // Link type 2 opens a web page; any other value opens the details screen with
                    // data type 2 and the AppInfo as extras.
                    if (appInfo.getLinkType() == 2) {
                        FeatureListAdapter.openWebPage(activity, appInfo);
                    } else {
                        Intent intent = null;
                        intent = new Intent(activity, AppDetailsActivity.class);
                        intent.putExtra("EXTRA_DATA_TYPE", 2);
                        intent.putExtra("EXTRA_DATA", appInfo);
                        activity.startActivity(intent);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the more area, registered in bindTagApps, is handled here.
        switch (v.getId()) {
        case R.id.layout_tag_app_style: {
            OpPathLabels.appendId(18939906L);
            Intent i = new Intent(activity, TagMoreAppsActivity.class);
            // The tag ids are null without an AppInfo, and the extra is then put as null.
            List<String> ids = appInfo != null ? appInfo.getTagIds() : null;
            if (appInfo != null) {
                // The title extra follows the same category rule as the section title.
                switch (appInfo.getCategoryType()) {
                case 1:
                    i.putExtra("EXTRA_TAG_MORE_NAME",
                            activity.getString(R.string.tags_moreover_apps));
                    break;
                case 2:
                    i.putExtra("EXTRA_TAG_MORE_NAME",
                            activity.getString(R.string.tags_moreover_games));
                    break;
                case 3:
                    i.putExtra("EXTRA_TAG_MORE_NAME",
                            activity.getString(R.string.tags_moreover_ebooks));
                    break;
                default:
                    i.putExtra("EXTRA_TAG_MORE_NAME",
                            activity.getString(R.string.tags_moreover_apps));
                    break;
                }
            }

            i.putStringArrayListExtra("EXTRA_TAG_IDS", (ArrayList<String>) ids);
            activity.startActivity(i);
            break;
        }
        }
    }
}
