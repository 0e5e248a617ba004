/*
 * Builds one row of an area list by inflating the area_list_item layout and holding its title,
 * content, browse-count and time text views. The constructor runs initViews, so the views exist
 * before any setter is called. Callers then push display strings through the four setters, which
 * write straight into the views. The inflated RelativeLayout is both the item layout and the root
 * view, and binding and unbinding do nothing.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

public class AreaListItemView extends BaseCardItem<AreaItemInfo> implements ItemView {
    private RelativeLayout rootLayout;

    @Override
    public View getRootView() {
        return getItemLayout();
    }

    private TextView titleView;

    private TextView contentView;

    private TextView browseCountView;

    private TextView timeView;

    public AreaListItemView(MarketBaseActivity context, AreaItemInfo data) {
        super(context, data);
        initViews();
    }

    @Override
    public void bindView() {
    }

    @Override
    public void unbindView() {

    }

    public void setTitle(String val) {
        titleView.setText(val);
    }

    public void setContent(String val) {
        contentView.setText(val);
    }

    public void setBrowseCount(String val) {
        browseCountView.setText(val);
    }

    public void setTime(String val) {
        timeView.setText(val);
    }

    private void initViews() {
        rootLayout = (RelativeLayout)inflateLayout(R.layout.area_list_item);
        titleView = (TextView)rootLayout.findViewById(R.id.tv_title);
        contentView = (TextView)rootLayout.findViewById(R.id.tv_content);
        browseCountView = (TextView)rootLayout.findViewById(R.id.tv_browse_count);
        timeView = (TextView)rootLayout.findViewById(R.id.tv_time);

        // End ellipsizing of the content is set in code only from API 14 on; below that, the
        // layout's own setting stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            contentView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    public RelativeLayout getItemLayout() {
        return rootLayout;
    }
}
