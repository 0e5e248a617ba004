/*
 * Shows up to eight subscribe cards from a SubscribeBannerInfo in a horizontally scrolling strip.
 * initViews clears the inherited root layout and rebuilds it as a FrameLayout holding the
 * scrollable image and the title bar. Layout type 2 selects compact holders, the item gap and
 * width, margins and the tail offset; other types use full holders with no gap. bindAppItems shows
 * the first min(8, items) holders and hides the rest. onPositionChanged, with isUpdateNeeded,
 * loads each holder lazily as it scrolls onto the screen.
 */
package unnamed;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

public class SubscribeBannerListView extends SectionHolder {

	private List<SubscribeInfoHolder> itemViews;

	private FrameLayout container;

	public SubscribeBannerListView(MarketBaseActivity activity,
			SubscribeBannerInfo subscribeBannerInfo, AbsListView listView,
			SectionHolder.ParallaxDataSource dataSource) {
		super(activity, subscribeBannerInfo, null, false, dataSource);
	}

	@Override
	public Object getData() {
		// Returns the same object as super.getData(), via the typed getPrimaryKey.
		return getPrimaryKey();
	}

	public SubscribeBannerInfo getPrimaryKey() {
		return (SubscribeBannerInfo) super.getData();
	}

	@Override
	public ViewGroup getRootLayout() {
		return container;
	}

	@Override
	public void setData(AppGroup appGroup) {
		// Rejects null and any other AppGroup type with IllegalArgumentException; the message
		// names the class it received.
		if (!(appGroup instanceof SubscribeBannerInfo)) {
			throw new IllegalArgumentException("参数要求必需是SubscribeBannerInfo类型，"
					+ "subscribeBannerInfo=" + (appGroup == null ? "null" : appGroup.getClass().getName()));
		}
		super.setData(appGroup);
	}

	@Override
	public void initViews() {
		super.initViews();

		// Emptying the inherited root lets scrollableImage and titleBar be re-parented into the
		// new container.
		super.getRootLayout().removeAllViewsInLayout();

		container = new FrameLayout(getActivity());

		FrameLayout.LayoutParams rl = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, scrollableImage.getParallaxScrollViewHeight());
		container.addView(scrollableImage, rl);

		// titleBar-----------------------
		int titleBarHeight = titleBar.getLayoutParams().height;

		if (getPrimaryKey().getLayoutType() != 2) {
			titleBarHeight = getActivity().getDimensionHeight(
					R.dimen.banner_multi_subscribe_title_height);
			titleBar.setBackgroundResource(R.color.bottom_part_bg);
			titleText.setTextColor(getActivity()
					.getColorValue(R.color.sub_text));
			moreLink.setTextColor(getActivity()
					.getColorValue(R.color.sub_text));
		}

		ViewGroup.MarginLayoutParams marginLp = (ViewGroup.MarginLayoutParams) titleText
				.getLayoutParams();
		marginLp.leftMargin = 0;

		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, titleBarHeight);
		container.addView(titleBar, flp);

		RelativeLayout.LayoutParams lp;
		lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Starts the scroll view below the title bar, whose height depends on the layout type.
		lp.topMargin = titleBarHeight;
		scrollableImage.getScrollView().setLayoutParams(lp);

		backgroundView.setBackgroundResource(R.drawable.bg_slidebg_slide);
		leftLabel.getLayoutParams().width = 0;

	}

	@Override
	protected void createItemViews() {
		// The list is kept across calls, so a second call would append eight more holders, while
		// binding uses only indices 0 to 7.
		if (itemViews == null) {
		    itemViews = new ArrayList<SubscribeInfoHolder>();
		}

		for (int i = 0; i < 8; i++) {
			SubscribeInfoHolder itemView = null;
			if (getPrimaryKey().getLayoutType() == 2) {
				itemView = new SubscribeCompactHolder(getActivity(), null,
						null, statSource);
			} else {
				itemView = new SubscribeInfoHolder(getActivity(), null, null,
						statSource);
			}

			itemViews.add(itemView);

			itemView.updatePosition(i, false);

			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.gravity = Gravity.CENTER_VERTICAL;

			// In compact layout every item gets a right margin, and only the first item also gets
			// a left margin.
			if (getPrimaryKey().getLayoutType() == 2) {
				if (i == 0) {
					llp.leftMargin = getActivity().getDimensionPixels(R.dimen.list_icon_padding_left);
				}
				llp.rightMargin = getActivity().getDimensionPixels(R.dimen.list_icon_padding_left);
			}

			contentContainer.addView(itemView.getRootView(), llp);
		}
	}

	public void updateLayout() {
		// Only non-compact layouts refresh, via super.refreshData().
		if (getPrimaryKey().getLayoutType() != 2) {
			super.refreshData();
		}
	}

	protected void setupDividers() {

	}

	@Override
	public void onPositionChanged(int position) {
		SubscribeBannerInfo data = getPrimaryKey();

		if (data == null) {
			return;
		}

		// The offset is stored on the data before the update check, so it is kept even when no
		// visibility pass runs.
		data.setScrollOffset(position);
		if (isUpdateNeeded(position, lastPosition)) {

			// 更新各item是否处于可见区域
			for (int i = 0; i < Math.min(8, data.getApps().size()); i++) {
				SubscribeInfoHolder innerView = itemViews.get(i);

				itemLeft = innerView.getRootView().getLeft() + position;

				itemRight = innerView.getRootView().getRight()
						+ position;

				if (itemRight <= 0 || itemLeft >= screenWidth) {
					innerView.setVisible(false);
				} else {
					if (!innerView.isVisible()) {
						innerView.loadData();
						innerView.setVisible(true);
					}
				}
			}

			// 记录当前正在显示的item位置
			if (-position > tailOffset + itemGap) {
				lastPosition = (int) Math.ceil((-position - tailOffset
						- itemGap - 3) * 1.0f
						/ (itemWidth + itemGap));
			} else if (lastPosition == -1) {
				lastPosition = 0;
			}
		}
	}

	@Override
	public boolean isUpdateNeeded(int position, int lastPos) {
		if (lastPos == -1) {
			return true;
		}

		// Example: tailOffset 20, gap 0, width 100. Position -10 gives 10 < 23, so false. Position
		// -250 gives ceil((250-20-0-3)/100) = ceil(2.27) = 3, which is false only if lastPos is
		// already 3. A lastPos of -1 always forces an update.
		if (-position < tailOffset + itemGap + 3) {
			return false;
		}

		int lastitem = (int) Math.ceil((-position - tailOffset - itemGap - 3)
				* 1.0f / (itemWidth + itemGap));

		if (lastitem == lastPos) {
			return false;
		}

		return true;
	}

	@Override
	protected int getItemBackgroundRes() {
		return R.drawable.bg_slidebg_slide;
	}

	@Override
	protected void bindAppItems() {
		List<ReservationItemInfo> apps = getPrimaryKey().getItems();
		// Capped at 8 because only eight holders exist; holders past the count are hidden.
		int count = Math.min(8, apps.size());

		for (int pos = 0; pos < 8; pos++) {
			SubscribeInfoHolder item = itemViews.get(pos);

			if (pos < count) {
				ReservationItemInfo bannerItem = apps.get(pos);
				item.getRootView().setVisibility(View.VISIBLE);
				item.bindItem(bannerItem);
				item.updateViews();
			} else {
				item.getRootView().setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void refreshGif() {
		// GIFs refresh only for holders that hold an item.
		int count = Math.min(8, getPrimaryKey().getItems().size());

		for (int pos = 0; pos < 8; pos++) {
			if (pos < count) {
				SubscribeInfoHolder innerView = itemViews.get(pos);
				innerView.refreshGif();
			}
		}

	}

	@Override
	public void setData(Object data) {
		// Routes through the typed setData so that the type check runs.
		setData((AppGroup) data);
	}

	@Override
	public View getRootView() {
		return getRootLayout();
	}

	@Override
	public int getTailOffset() {
		if (getPrimaryKey().getLayoutType() == 2) {
			// Compact example: screen 1080, gap 20, width 300 give ceil(1060/320) = 4 items, so
			// the tail is 4*320 + 20 - 1080 = 220.
			int itemCount = (int) Math.ceil((screenWidth-itemGap) * 1.0f
						/ (itemWidth + itemGap));

			return	 itemCount* (itemWidth + itemGap)+itemGap - screenWidth;
		} else {
			// Other types: screen 1080 and width 400 give ceil(2.7) = 3, so the tail is 1200 -
			// 1080 = 120.
			return (int) Math.ceil(screenWidth * 1.0f / itemWidth) * itemWidth
					- screenWidth;
		}
	}

	@Override
	public void setTitle(CharSequence label, int colorValue) {
	}

	@Override
	public int getItemWidth() {
		if (getPrimaryKey().getLayoutType() == 2) {
			return getActivity().getDimensionHeight(
					R.dimen.banner_subscribe_item_width);
		} else {
			return super.getItemWidth() + getActivity().dpToPx(12.0F);
		}
	}

	@Override
	public int getLeftBlankWidth() {
		return 0;
	}

	@Override
	public int getItemGap() {
		if (getPrimaryKey().getLayoutType() == 2) {
			return getActivity().getDimensionPixels(R.dimen.list_icon_padding_left);
		} else {
			return 0;
		}
	}
	
	/**
	 * Resets progress on every holder, hidden ones included; it does nothing before
	 * createItemViews has run.
	 */
	public void resetProgress(){
		if (itemViews != null && itemViews.size() > 0) {
            for (SubscribeInfoHolder innerView:itemViews){
            	innerView.resetProgressBars();
            }
        }
	}

}
