/*
 * Builds a permission list for an app detail screen: a MarketListView with a header row, filled by
 * bindPermissions. bindPermissions merges entries that share a title into one row, joining their
 * summaries with commas. It puts positive-type rows (yellow icon) before the others (green icon)
 * and may add an ad row at the front or back. It then sets a PermissionAdapter and fixes the list
 * height so that every row fits. The adapter colours each title by type and reuses row views
 * through their tag. getRootView returns the list for placing in a layout.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.AppDetailExtraInfo;
import com.priravan.market.model.AppPermissionInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionListSection {

    private MarketBaseActivity activity;

    /**
     * Rows shown by the adapter. bindPermissions appends to this list and never clears it, so a
     * second call adds its rows after those from the first.
     */
    List<AppPermissionInfo> permissions;

    private MarketListView listView;

    private View headerView;

    public PermissionListSection(MarketBaseActivity context){
        activity = context;
        permissions = new ArrayList<AppPermissionInfo>();
        listView = new MarketListView(activity);
        listView.setDivider(null);
        listView.setVerticalFadingEdgeEnabled(false);
        // The header is the history-tip layout with its text set to the view-permission label and
        // its bottom line shown.
        RelativeLayout v = (RelativeLayout) activity.inflateView(R.layout.app_detail_history_tipe);
        TextView tv = (TextView) v.findViewById(R.id.history_tipe_tv);
        tv.setText(activity.getString(R.string.btn_view_permission));
        v.findViewById(R.id.line_bottom).setVisibility(View.VISIBLE);
        headerView = v;
        listView.addHeaderView(v);
    }

    public View getRootView(){
        return listView;
    }

    /**
     * 绑定权限数据
     * @param extraInfo 关于广告的描述信息
     */
    public void bindPermissions(AppDetailExtraInfo extraInfo,List<AppPermissionInfo> list){


        // On null or empty input nothing happens: no adapter is set and no height is fixed.
        if(list == null || list.size() == 0){
            return;
        }


        // Rows are grouped by title. Example: two type-2 entries titled "Storage" with summaries
        // "read" and "write" become one row whose summary is "read,write". Type above 0 goes to
        // the danger map; type 0 or below goes to the normal map. Only the copies created here are
        // modified; the input items are only read.
        Map<String,AppPermissionInfo> dangerMap = new HashMap<String, AppPermissionInfo>();
        Map<String,AppPermissionInfo> normalMap = new HashMap<String, AppPermissionInfo>();
        for(int i = 0,len = list.size();i < len;i++){
            AppPermissionInfo item = list.get(i);
            if(item.getType() > 0){
                if(dangerMap.containsKey(item.getTitle())){
                    AppPermissionInfo existing = dangerMap.get(item.getTitle());
                    existing.setSummary(existing.getSummary() + "," + item.getSummary());
                }else{
                    AppPermissionInfo info = new AppPermissionInfo();
                    info.setSummary(item.getSummary());
                    info.setTitle(item.getTitle());
                    info.setType(item.getType());
                    info.setIconRes(R.drawable.ic_key_permission_yellow);
                    dangerMap.put(item.getTitle(),info);
                }
            }else{
                if(normalMap.containsKey(item.getTitle())){
                    AppPermissionInfo existing = normalMap.get(item.getTitle());
                    existing.setSummary(existing.getSummary() + "," + item.getSummary());
                }else{
                    AppPermissionInfo info = new AppPermissionInfo();
                    info.setSummary(item.getSummary());
                    info.setTitle(item.getTitle());
                    info.setType(item.getType());
                    info.setIconRes(R.drawable.ic_key_permission_green);
                    normalMap.put(item.getTitle(),info);
                }
            }
        }

        // HashMap iteration order is unspecified, so rows within a group need not follow input
        // order. Every danger row still comes before every normal row.
        permissions.addAll(dangerMap.values());
        permissions.addAll(normalMap.values());

        // Bit 1 of the ad flags puts the ad row first. Otherwise bit 2 puts it last. A non-zero
        // value with neither bit set adds no row. Type -1 (ad present) and type -2 (no ad) select
        // the title colour in the adapter.
        if(extraInfo != null && extraInfo.getAdFlags() != 0){
            AppPermissionInfo adInfo = new AppPermissionInfo();
            if(extraInfo.hasAd()){
                adInfo.setType(-1);
                adInfo.setTitle(activity.getResString(R.string.app_ad_title));
                adInfo.setSummary(activity.getResString(R.string.app_ad_content));
                adInfo.setIconRes(R.drawable.ic_key_permission_red);
            }else{
                adInfo.setType(-2);
                adInfo.setTitle(activity.getResString(R.string.app_no_ad_title));
                adInfo.setSummary(activity.getResString(R.string.app_no_ad_content));
                adInfo.setIconRes(R.drawable.ic_key_permission_blue);
            }
            if((extraInfo.getAdFlags() & 1) != 0){
                permissions.add(0,adInfo);
            }else if((extraInfo.getAdFlags() & 2) != 0){
                permissions.add(adInfo);
            }
        }

        PermissionAdapter adapter = new PermissionAdapter();
        listView.setAdapter(adapter);
        // The list height is the header height plus rows × (row height + divider height), so all
        // rows fit. The divider was removed in the constructor.
        headerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Example: 3 rows with a 48 px item height, a 0 px divider and a 40 px header give 3 × 48
        // + 40 + 0 = 184 px.
        int height = permissions.size() * (activity.getDimenPx(R.dimen.detail_permission_item_height) + listView.getDividerHeight())
                + headerView.getMeasuredHeight() + listView.getDividerHeight();
        listView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,height));
    }

    class PermissionAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return permissions.size();
        }

        @Override
        public Object getItem(int position) {
            return permissions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PermissionInfoView view = null;
            // A view is reused only when its tag holds a PermissionInfoView. A new wrapper stores
            // itself in its root view's tag so that later calls can find it.
            if(convertView != null && convertView.getTag() instanceof PermissionInfoView){
                view = (PermissionInfoView) convertView.getTag();
            }else{
                view = new PermissionInfoView(activity);
                view.getView().setTag(view);
            }

            AppPermissionInfo info = permissions.get(position);
            // -1 is the ad row, -2 the no-ad row and 0 a normal row. Any other type, which in
            // practice is positive, gets the danger colour.
            switch (info.getType()) {
                case -1:
                    view.setTitle(info.getTitle(), activity.getResColor(R.color.detail_permissioln_ad_title));
                    break;
                case -2:
                    view.setTitle(info.getTitle(), activity.getResColor(R.color.detail_permissioln_no_ad_title));
                    break;
                case 0:
                    view.setTitle(info.getTitle(), activity.getResColor(R.color.detail_permissioln_normal_title));
                    break;
                default:
                    view.setTitle(info.getTitle(), activity.getResColor(R.color.detail_permissioln_danger_title));
                    break;
            }

            view.setSummary(info.getSummary());
            view.setIcon(activity.getResDrawable(info.getIconRes()));
            return view.getView();
        }
    }
}
