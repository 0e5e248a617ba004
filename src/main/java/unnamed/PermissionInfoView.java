/*
 * Inflates one permission row with an icon, a title and a summary, sized as a list item, and hands
 * it out through getView. The setters fill the row and ignore null arguments, so a value stays
 * until it is replaced.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

/**
 * 应用权限视图
 */
public class PermissionInfoView {
	private MarketBaseActivity activity;

	private View rootView;

	private ImageView iconView;

	private TextView titleView;

	private TextView summaryView;

	public PermissionInfoView(MarketBaseActivity activity) {
		this.activity = activity;
		initViews();
	}

	public void setIcon(Drawable d) {
		if (d != null) {
			iconView.setImageDrawable(d);
		}
	}

	public void setTitle(CharSequence title, int color) {
		if (title != null) {
			// The color is applied only together with a non-null title.
			titleView.setTextColor(color);
			titleView.setText(title);
		}
	}

	public void setSummary(CharSequence summary) {
		if (summary != null) {
			summaryView.setText(summary);
		}
	}

	private void initViews() {
		View rootView = activity.inflateView(R.layout.permission_info_content);
		// If inflation returns null, a bare View is used instead, so getView never returns null.
		if (rootView != null) {
			// AbsListView params let the row go straight into a list, with a fixed height taken
			// from the dimension resource.
			rootView
					.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT, activity
									.getDimenPixelOffset(R.dimen.detail_permission_item_height)));
			iconView = (ImageView) rootView
					.findViewById(R.id.img_permission_icon);
			titleView = (TextView) rootView
					.findViewById(R.id.txt_permission_title);
			summaryView = (TextView) rootView
					.findViewById(R.id.txt_permission_info);
			this.rootView = rootView;
		} else {
			this.rootView = new View(activity);
		}
	}

	public View getView() {
		return rootView;
	}
}
