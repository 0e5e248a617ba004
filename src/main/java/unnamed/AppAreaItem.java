/*
 * Extends the ScreenshotSection list item with one extra clickable row. The row shows a fixed
 * label and the title of the first AreaItemInfo of the bound AppInfo. Tapping it records a path id
 * and opens AreaListWebPageActivity, passing the app's package name and the area item's type,
 * title and URL as extras. createExtraView builds the row once, and bindAppInfo refreshes it when
 * the item is rebound. The row is hidden whenever the app has no area items.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.ui.AreaListWebPageActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

public class AppAreaItem extends ScreenshotSection {

    private LinearLayout areaLayout;

    private TextView labelView;

    private TextView contentView;

    /**
     * The entry that is displayed and sent on click; after createExtraView it is never null, since
     * an app without area items gets an empty AreaItemInfo.
     */
    private AreaItemInfo areaItem;

    @Override
    public void bind(Object data) {
        // Expects an AppInfo; any other type fails the cast.
        bindAppInfo((AppInfo) data);
    }

    public AppAreaItem(MarketBaseActivity activity, ListAdapterBase adapter, AppInfo appInfo) {
        super(activity, adapter, appInfo);
    }

    /**
     * Needs labelView, contentView and areaItem already assigned. It runs at the end of
     * createExtraView and again from bindAppInfo when there is an area item.
     */
    private void init() {
        labelView.setText("新闻");
        labelView.setBackgroundColor(0xff488ae6);

        contentView.setText(areaItem.getTitle());
    }

    @Override
    protected View createExtraView() {
        areaLayout = new LinearLayout(getHostActivity());
        AppInfo appInfo = (AppInfo) this.getItemData();
        if (appInfo.getAreaItems() != null && appInfo.getAreaItems().size() >= 1) {
            areaItem = appInfo.getAreaItems().get(0);
        } else {
            // An empty placeholder keeps init and the click handler from working on null while the
            // row stays hidden.
            areaItem = new AreaItemInfo();
            areaLayout.setVisibility(View.GONE);
        }
        areaLayout.setGravity(Gravity.CENTER_VERTICAL);
        areaLayout.setBackgroundResource(R.drawable.bg_list_item);
        areaLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records the path id before the activity starts.
                OpPathLabels.appendId(50462734L);
                Intent intent = new Intent(getHostActivity(), AreaListWebPageActivity.class);
                intent.putExtra("EXTRA_LAUNCH", true);
                // The package name is read from the item data at click time, so it matches
                // whatever app is bound then.
                intent.putExtra("EXTRA_PACKAGENAME", ((AppInfo) getItemData()).getPackageName());
                intent.putExtra("EXTRA_TYPE", areaItem.getType());
                intent.putExtra("EXTRA_TITLE", areaItem.getTitle());
                intent.putExtra("EXTRA_URL", areaItem.getUrl());
                getHostActivity().startActivity(intent);
            }
        });
        areaLayout.setPadding(getHostActivity().dip2px(10), getHostActivity().dip2px(10), getHostActivity()
                .dip2px(10), getHostActivity().dip2px(10));

        labelView = new TextView(getHostActivity());
        labelView.setGravity(Gravity.CENTER);
        labelView.setTextColor(0xffffffff);
        labelView.setPadding(getHostActivity().dip2px(3), 0, getHostActivity().dip2px(3), 0);

        contentView = new TextView(getHostActivity());
        contentView.setSingleLine();
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        contentView.setTextColor(getHostActivity().getResColor(R.color.item_content));
        // dip2px already returns pixels, so the size is set in pixel units to avoid a second
        // scaling.
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getHostActivity().dip2px(14));

        LinearLayout.LayoutParams labelLps = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        areaLayout.addView(labelView, labelLps);

        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lps.leftMargin = getHostActivity().dip2px(5);
        lps.rightMargin = getHostActivity().dip2px(5);
        // Weight 1 gives the title all remaining width, which keeps the arrow at the right end.
        lps.weight = 1;
        areaLayout.addView(contentView, lps);

        ImageView arrow = new ImageView(getHostActivity());
        arrow.setImageResource(R.drawable.arrow_right_sigle);

        LinearLayout.LayoutParams aLps = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        areaLayout.addView(arrow, aLps);

        // Runs last, once areaItem, labelView and contentView all exist.
        init();

        return areaLayout;
    }

    /**
     * Adds 10dp of bottom padding to the inherited container only when the app has no area items,
     * which is when the row is hidden.
     */
    public void updatePadding() {
        AppInfo appInfo = (AppInfo) this.getItemData();
        if (appInfo.getAreaItems() != null && appInfo.getAreaItems().size() >= 1) {
            container.setPadding(0, 0, 0, 0);
        } else {
            container.setPadding(0, 0, 0, getHostActivity().dip2px(10));
        }
    }

    /**
     * Depends on areaLayout from createExtraView. The superclass bind runs first, then the row is
     * shown with the first area item, or hidden when the list is null or empty.
     */
    @Override
    public void bindAppInfo(AppInfo appInfo) {
        super.bindAppInfo(appInfo);
        if (appInfo.getAreaItems() != null && appInfo.getAreaItems().size() > 0) {
            areaLayout.setVisibility(View.VISIBLE);
            areaItem = appInfo.getAreaItems().get(0);
            init();
        } else {
            areaLayout.setVisibility(View.GONE);
        }
    }

}
