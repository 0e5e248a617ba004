/*
 * Stacks a top container, prepared by MarketBaseActivity.setupContainer, above a banner area whose
 * content comes from an AppGridSection. setBannerView creates that section once, then on every
 * call pushes new data, rewinds it to position 0 when it reports needsReset, refreshes it and
 * re-attaches its root view. onDestroy releases it.
 */
package unnamed;

import android.graphics.Rect;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

/**
 * 账号中心banner视图
 * 
 */
public class UserCenterBannerView extends LinearLayout {
	private MarketBaseActivity activity;
	/**
	 * banner
	 */
	private RelativeLayout bannerContainer;
	private Rect padding = new Rect();
	private LinearLayout topContainer;
	private LinearLayout.LayoutParams layoutParams;
	private AppGridSection bannerController;

	public UserCenterBannerView(MarketBaseActivity a) {
		super(a);
		this.activity = a;
		initViews();
	}

	private void initViews() {
		setOrientation(LinearLayout.VERTICAL);
		topContainer = new LinearLayout(activity);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(topContainer, layoutParams);
		MarketBaseActivity.setupContainer(activity, topContainer, 16384);
		// Only the drawable's padding is read into the Rect here; the banner container then
		// applies its left, top and right values with a bottom of zero.
		activity.getResDrawable(R.drawable.bg_list_item).getPadding(padding);
		bannerContainer = new RelativeLayout(activity);
		// Lets the container's state include its children's pressed state, so the list-item
		// background reacts when the banner content is touched.
		bannerContainer.setAddStatesFromChildren(true);
		bannerContainer.setBackgroundDrawable(activity.getResDrawable(R.drawable.bg_list_item));
		bannerContainer.setPadding(padding.left, padding.top, padding.right, 0);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(bannerContainer, layoutParams);
	}

	/**
	 * 设置banner视图
	 */
	public void setBannerView(AppListInfo data) {
		// Clearing first detaches the previous root view, which is added again at the end; Android
		// rejects adding a view that still has a parent.
		bannerContainer.removeAllViews();
		if (bannerController == null) {
			bannerController = new AppGridSection(activity, bannerContainer, data, null, true, false) {

				@Override
				public int onPause() {
					return 0x250000E;
				}
			};
		}
		bannerController.setData(data);
		if (bannerController.needsReset()) {
			bannerController.resetTo(0);
		}
		bannerController.refresh();
		bannerContainer.addView(bannerController.getRootView());
	}

	/**
	 * 通知销毁
	 */
	public void onDestroy() {
		if (bannerController != null) {
			bannerController.release();
		}
	}

	/**
	 * 菜单枚举类型
	 */
	public static enum AccountMenuType {
		TASKCENTER(0),
		RECEIVEGIFT(1),
		ACCOUNT_SAFE(2),
		ACCOUNT_PWDMODIFY(3),
		ACCOUNT_FEEDBACK(4),
		ACCOUNT_COLLECT(4);

		private int code;

		AccountMenuType(int code) {
			this.code = code;
		}
	};
}
