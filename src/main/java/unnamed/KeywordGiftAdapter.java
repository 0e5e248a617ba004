/*
 * Shows gift search results: each page comes from GiftSearchTask with the current keyword. A click
 * saves the item's index as GiftManager's selected tab before opening GiftDetailActivity. When a
 * gift is added or removed, fields are copied into the item at that saved index before the base
 * handling runs.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.GiftDetailActivity;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

public class KeywordGiftAdapter extends GiftListAdapter {

	/**
	 * Sent with every search request and must be set before paging starts.
	 */
	private String keyword;
	
	public KeywordGiftAdapter(MarketBaseActivity activity,
			List<? extends GiftInfo> entries, ListView listView) {
		// No list key, list type or page size.
		super(activity, entries,listView, null, 0, 0);
	}

	public void setKeyword(final String keyword) {
		this.keyword = keyword;
	}

	@Override
	public int requestPage(List<GiftInfo> entries,List<LaunchItemInfo> bannerItems, int startPosition, int requestSize)
	{
		// Results go into the second output slot; the first is null.
		return new GiftSearchTask(activity).setInput(keyword,startPosition, requestSize).setOutput(null, entries).execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AbsListView listView = getListView();
		// Subtracts the list's header views so the position indexes getItems().
		int pos = listView instanceof ListView ? position - ((ListView) listView).getHeaderViewsCount() : position;
		if (pos >= 0 && pos < getItems().size()) {
			// 保存当前点击的礼包位置
			GiftManager.getInstance((Context) getActivity()).setSelectedTab(pos);

			OpPathLabels.appendId(52428801L);
			Intent intent = new Intent();
			intent.setClass(getActivity(), GiftDetailActivity.class);
			GiftInfo info = getItems().get(pos);
			intent.putExtra(GiftDetailActivity.giftInfoKey, (Parcelable) info);
			intent.putExtra(GiftDetailActivity.giftRequestTypeKey, 4);
			getActivity().startActivity(intent);
		}
	}
	
	/**
	 * giftType is ignored. Statuses 1, 2, 3 and 5 map to fixed values, and anything else yields 0.
	 */
	@Override
	public int getGiftStatus(int status, int giftType) {
		switch (status) {
		case 1:
			return 52428802;
		case 2:
			return 52428803;
		case 3:
			return 52428804;
		case 5:
			return 52428805;
		default:
			return 0;
		}
	}

	@Override
	public void startGiftTask(GiftInfo giftInfo, int position, boolean isReservation, String l) {
		GiftManager mgr = GiftManager.getInstance(activity);
		mgr.obtainGift(giftInfo.getActionKey(), giftInfo, isReservation, l, getActivity(), 0);
	}
	
	@Override
	public void startGiftRequest(GiftInfo giftInfo, int position,int giftStThe_value, String listPath) {
		if (giftInfo != null) {
			GiftManager mgr = GiftManager.getInstance(activity);
			mgr.reserveGift(giftInfo.getActionKey(), giftInfo, 1, getActivity(), 0);
		}		
	}
	
	@Override
	public void onGiftRemoved(GiftInfo giftInfo) {
		recordGiftAction(giftInfo, 3);
		super.onGiftRemoved(giftInfo);
	}
	
	@Override
	public void onGiftAdded(GiftInfo info) {
		recordGiftAction(info, 1);
		super.onGiftAdded(info);
	}
	
	/**
	 * Uses the index saved at click time. Nothing happens if info is null or the saved index is
	 * not below the item count; action 1 is used for additions and 3 for removals.
	 */
	private void recordGiftAction(GiftInfo info, int action) {
		GiftInfo giftInfo = null;
		if (giftManager.getSelectedTab() < getItems().size() && info != null) {
			giftInfo = getItems().get(giftManager.getSelectedTab());
            giftManager.copyGiftFields(giftInfo, info, action);
		}
	}

	@Override
	public void onGiftsChanged(int eventType) {
		// Any gift change refreshes the whole list.
		notifyChanged();
	}
	

	
}
