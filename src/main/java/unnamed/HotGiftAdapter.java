/*
 * Loads gift pages by running GiftListRequest with the current tags, and stops paging as soon as
 * the request reports no more data. Gift types 10 and 11 get their own button values and status
 * values and count as current gifts. While binding, a two-label header row is inserted above a
 * type-11 item that either opens the list or follows a type-10 item. Its right-hand label reports
 * clicks through OnMoreClickListener. Reserving and obtaining gifts go through GiftManager, and an
 * item click opens GiftDetailActivity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.GiftDetailActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.List;

public class HotGiftAdapter extends GiftListAdapter implements View.OnClickListener  {

	/**
	 * Set by updateItems and sent with every later GiftListRequest.
	 */
	private List<String> tags;
	private OnMoreClickListener clickListener;
	/**
	 * Starts from the constructor's hasMore and is overwritten after each request from
	 * hasMoreData. While it is false, reachedTarget returns false.
	 */
	private boolean serverHasMore=true;
	
	public HotGiftAdapter(MarketBaseActivity activity, List<? extends GiftInfo> entries, ListView listView, String listKey, 
			int listType, int pageSize,boolean hasMore)
	{
		// Load-more is enabled according to hasMore, and the first page is requested immediately
		// from the constructor.
		super(activity, entries, listView,listKey, listType, pageSize);
		serverHasMore=hasMore;
		setLoadMoreEnabled(hasMore);
		loadNextPage();
	}
	
	@Override
	public int requestPage(List<GiftInfo> items,List<LaunchItemInfo> bannerItems, int startPosition, int requestSize) {
		
		GiftListRequest task = new GiftListRequest(getActivity());
		// A pending refresh is consumed here and leaves the request on its default path. Otherwise
		// the path is listKey.
		if (pendingRefresh)
		{
			pendingRefresh = false;
		}
		else
		{
			task.setPath(listKey);
		}
		// execute returns the status code; hasMoreData is read from the same request afterwards.
		int statusCode = task.setInput(tags, startPosition, requestSize).setOutput(items).execute();
		serverHasMore=task.hasMoreData();
		Logger.debug("-------isHasMore------"+serverHasMore);
		return statusCode;
	}

	
	@Override
	protected boolean reachedTarget(int responseSize, int requestSize) {
		// 服务端返回没有更多数据时不再继续分页
		return serverHasMore?super.reachedTarget(responseSize, requestSize):serverHasMore;
	}
	
	@Override
	public void startGiftRequest(GiftInfo giftInfo, int position,int giftStatus, String listPath) {
		// A null gift is ignored. Otherwise the reservation goes to GiftManager with the fixed
		// arguments 1 and 0.
		if (giftInfo != null) {
			GiftManager mgr = GiftManager.getInstance((Context) getActivity());
			
			mgr.reserveGift(giftInfo.getActionKey(), giftInfo, 1, getActivity(), 0);
		}
	}

	@Override
	public void startGiftTask(GiftInfo giftInfo, int position,
			boolean requiresLogin, String listPath) {
        GiftManager mgr = GiftManager.getInstance((Context) getActivity());
		
		// Obtaining passes requiresLogin and listPath through unchanged.
		mgr.obtainGift(giftInfo.getActionKey(), giftInfo, requiresLogin,listPath, getActivity(), 0);
		
	}
	
	@Override
	public void onGiftsChanged(int eventType) {
		
	}
	
	@Override
	public int getButtonColor(int giftStatus) {

		// Types 10 and 11 get fixed values; other types fall back to the base. onItemClick also
		// appends this value to OpPathLabels.
		switch (giftStatus) {
		case 10:
			return 43974657;
		case 11:
			return 43974662;
		default:
			return super.getButtonColor(giftStatus);
		}
	}
	
	@Override
	public int getGiftStatus(int status, int giftType) {
		
		// For types 10 and 11, statuses 1, 2, 3 and 5 map to fixed values and any other status
		// yields 0. Other gift types fall back to the base.
		switch (giftType) {
		case 10:
			switch (status) {
			case 1:
				return 43974658;
			case 2:
				return 43974659;
			case 3:
				return 43974660;
			case 5:
				return 43974661;
			default:
				break;
			}
			break;
		case 11:
			switch (status) {
			case 1:
				return 43974663;
			case 2:
				return 43974664;
			case 3:
				return 43974665;
			case 5:
				return 43974666;
			default:
				break;
			}
			break;
		default:
			return super.getGiftStatus(status, giftType);
		}
		return 0;
	}
	
	/**
	 * Takes effect from the next requestPage call.
	 */
	public void updateItems(List<String> tags) {
		this.tags = tags;
	}

	public void setClickListener(OnMoreClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int pos = position;
		// The position is used directly as the index into getItems(). Out-of-range positions are
		// ignored.
		if (pos >= 0 && pos < getItems().size()) {
			GiftInfo giftInfo = getItems().get(pos);
			AdAnalyticsManager.getInstance().recordClicked(giftInfo);
			OpPathLabels.appendId(getButtonColor(giftInfo.getGiftType()));
			Intent intent = new Intent();
			intent.setClass(getActivity(), GiftDetailActivity.class);
            intent.putExtra(GiftDetailActivity.giftInfoKey, (Parcelable) getItems().get(pos));
			// Request type 5 and the extra flags tell GiftDetailActivity how it was entered.
			intent.putExtra(GiftDetailActivity.giftRequestTypeKey, 5);
			intent.putExtra("ENTER_GIFT_TYPE", 1);
			intent.putExtra("EXTRA_BACK2PARENT", true);
			// Without a live MainActivity, FLAG_ACTIVITY_MULTIPLE_TASK is added to
			// FLAG_ACTIVITY_NEW_TASK.
			if (MainActivity.getInstance() == null || MainActivity.getInstance().isFinishing()) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			} else {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			getActivity().startActivity(intent);
		}
	}
    
    @Override
	protected ItemView createItem(int position, ItemView itemView) {

    	Object data = getItem(position);
		GiftItemView2 view;
		// Non-gift items yield a null view.
		if (!(data instanceof GiftInfo)) {
			view = null;
		} else {
			GiftInfo subset = (GiftInfo) data;
			// A recycled GiftItemView2 only gets new data. The state listener is set only on newly
			// created views.
			if (itemView instanceof GiftItemView2) {
				view = (GiftItemView2)itemView;
				view.setData(subset);
			} else {
				view = new GiftItemView2(getActivity(), this, subset);
				view.setStateListener(this);
			}
			view.setPosition(position);
			view.setTitleTextSize(TypedValue.COMPLEX_UNIT_PX, (float) getActivity().getDimensionPx(R.dimen.text_size_17_pt));
			bindItemView(position, view, subset);
		}
		
		return view;
	}
    
    @Override
	protected void bindItemView(int position, GiftItemView2 view, GiftInfo info) {
		super.bindItemView(position, view, info);
		// Clearing first removes a header added during an earlier bind of a recycled view.
		view.clearViews();
		
		GiftInfo previous;
        if (position == 0)
        {
        	// 列表首项为预约礼包时显示热门礼包标题
        	if (info.getGiftType() == 11)
        	{
        		view.addToIconContainer(createHotHeader(), new RelativeLayout.LayoutParams(
        				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        	}
        } else if ((previous = (GiftInfo) getItem(position - 1)) != null) {
        	if (info.getGiftType() == 11 && previous.getGiftType() == 10)
        	{
        		view.addToIconContainer(createHotHeader(), new RelativeLayout.LayoutParams(
        				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        	}
        }
        
        // The icon container is resized between enableRequestLayout and disableRequestLayout.
        view.enableRequestLayout();
		ViewGroup.LayoutParams lp = view.getIconContainer().getLayoutParams();
		lp.width = lp.height = getActivity().getResources().getDimensionPixelSize(R.dimen.half_row_list_icon_side);
		view.getIconContainer().setLayoutParams(lp);
		view.disableRequestLayout();
	}
    
    /**
     * An outer RelativeLayout wraps a padded row with one label aligned left and one aligned
     * right, inset 7dp on each side. The right label's click goes to onClick.
     */
    private View createHotHeader()
    {
    	int p;
		RelativeLayout.LayoutParams params;
		RelativeLayout timeRel = new RelativeLayout(getActivity());
		RelativeLayout root = new RelativeLayout(getActivity());
		p = getActivity().getDimensionPx(R.dimen.gift_center_rcmd_lr_margin);
		root.setPadding(p, p, p, 0);
		root.setId(131074);
        TextView titleText = new TextView(getActivity());
        titleText.setText("\u70ed\u95e8\u793c\u5305");
        titleText.setTextColor(getActivity().getColorValue(R.color.gift_center_rcmd_hot));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
                .getDimensionPx(R.dimen.text_size_17_pt));
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        root.addView(titleText, params);
        titleText = new TextView(getActivity());
        titleText.setId(131077);
        titleText.setText("\u66f4\u591a\u793c\u5305");
        titleText.setOnClickListener(this);
        titleText.setTextColor(getActivity().getColorValue(R.color.gift_center_rcmd_more));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
                .getDimensionPx(R.dimen.text_size_17_pt));
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        root.addView(titleText,params);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.leftMargin = params.rightMargin = getActivity().dip2px(7.0F);
        timeRel.addView(root, params);
        return timeRel;
    }
    
	
	@Override
	protected boolean isCurrentGift(GiftInfo giftInfo) {
		// True only for types 10 and 11; null and type -1 give false.
		if (giftInfo == null) {
			return false;
		}
		if (giftInfo.getGiftType() == -1) {
			return false;
		} else if (giftInfo.getGiftType() == 10
				|| giftInfo.getGiftType() == 11) {
			return true;
		}
		return false;
	}

	/**
	 * Receives clicks on the header's right-hand label.
	 */
	public static interface OnMoreClickListener {
		void onMoreClick();
	}

	@Override
	public void onClick(View v) {
		// Does nothing until setClickListener has been called.
		if (clickListener != null) {
			clickListener.onMoreClick();
		}
	}
	
}
