/*
 * Shows one reservation item as a banner cell. It converts the SubscribeListItem with toItem for
 * the superclass while keeping the original for getBannerInfo. It fixes the cell to the list's
 * width measured at construction, picks a background by the isLeft flag, and supplies its own stat
 * ids for clicks.
 */
package unnamed;

import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

public class SubscribeBannerItemView extends SubscribeItemView {

	private SubscribeListItem bannerInfo;

	private AbsListView listView;

	private int measuredWidth = 0;

	@Override
	public void setData(ReservationItemInfo o) {
		bindItem(o);
	}

	public SubscribeBannerItemView(MarketBaseActivity activity, AbsListView listView, ListAdapterBase adapter,
			SubscribeListItem appGroup, boolean isLeft, boolean asciiBase64) {
		super(activity, adapter, SubscribeListItem.toItem(appGroup), isLeft);
		this.bannerInfo = appGroup;
		this.listView = listView;
		// The width is read only once; if the list has not been measured yet, it is 0 and stays 0.
		measuredWidth = this.listView.getMeasuredWidth();
		getActivity().addActivityResultListener(this);
		setOpButtonVisible(isLeft);
	}

	@Override
	protected void buildLayout() {
		super.buildLayout();
		// Removes whatever padding the superclass layout put on the root view.
		getRootView().setPadding(0, 0, 0, 0);
	}

	@Override
	protected boolean hasBottomBar() {
		return false;
	}

	public void setOpButtonVisible(boolean isLeft) {
		if (isLeft) {
			getRootView().setBackgroundResource(R.drawable.bg_feature_list_left_item);
		} else {
			getRootView().setBackgroundResource(R.drawable.bg_list_item);
		}
	}
	

	@Override
	public void bindItem(ReservationItemInfo item) {
		super.bindItem(item);
	}

	public SubscribeListItem getBannerInfo() {
		return bannerInfo;
	}

	public void getPackageKey() {
		if (getRootView() != null && listView != null) {
			// -2 is LayoutParams.WRAP_CONTENT; with no data the height becomes 0, which collapses
			// the cell.
			int nHeight = -2;
			if (getData() == null)
				nHeight = 0;
			// The new params match the class of the existing ones, so they suit either a
			// LinearLayout parent or a list parent.
			if (getRootView().getLayoutParams()instanceof LinearLayout.LayoutParams) {
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						measuredWidth,
						nHeight);
				getRootView().setLayoutParams(param);
			} else {
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(
						measuredWidth,
						nHeight);
				getRootView().setLayoutParams(param);
			}
		}
	}

	public long getItemId(int i) {
		return 0L;
	}

	@Override
	protected void reportDetailClick() {
		// Appends getItemId(0), which is always 0, followed by a fixed id.
		OpPathLabels.appendId(getItemId(0));
		OpPathLabels.appendId(25165839L);
	}

	@Override
	protected int getSubscribeStatId(int cellCount) {
		// A count of 1 gives the first id, and any other count gives the second.
		return cellCount == 1 ? 25165840 : 25165841;
	}

	@Override
	protected int getOpStatId(int cellCount) {
		// A count of 0 gives the first id, and any other count gives the second.
		return cellCount == 0 ? 25165842 : 25165843;
	}
}
