/*
 * Builds a vertical list header made of an optional banner item from ItemViewFactory, an app grid
 * section, and an optional text-link row, in that order. The grid section is also handed to the
 * ListAdapterBase callback through addItemLast. While the container is detached, refresh stores
 * new page and extra data, and onAttachedToWindow replays them. Once attached, refreshInner posts
 * the update to the container, where the grid is rebound and each part is shown or hidden by
 * whether it has content.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

public class ListHeaderHolder implements Refreshable {

	private LinearLayout container;
	private BaseCardItem<?> bannerView;
	private View textLinkView;
	private AppGridSection listAdapter;

	private View bannerRootView;
	private View listRootView;
	private ListAdapterBase callback;
	private int flags = 0;

	/**
	 * Set by refresh while detached, and cleared after the replay in onAttachedToWindow.
	 */
	boolean pendingRefresh = false;
	/**
	 * Set only in onAttachedToWindow; from then on refresh applies updates at once.
	 */
	boolean attached = false;

	private AbsListView parentList;
	private AppListInfo pageData;
	private LaunchItemInfo extraData;
	private MarketBaseActivity activity;

	public ListHeaderHolder(MarketBaseActivity activity, AbsListView parentList, AppListInfo page, LaunchItemInfo extraItem, int flag, ListAdapterBase callback) {
		pageData = page;
		extraData = extraItem;
		this.activity = activity;
		this.parentList = parentList;
		this.flags = flag;
		this.callback = callback;
		initViews();
	}

	public View getContainer() {
		return container;
	}

	@SuppressLint("InlinedApi")
	private void initViews() {

		container = new LinearLayout(activity) {

			@Override
			protected void onAttachedToWindow() {
				super.onAttachedToWindow();
				Logger.d("onAttachedToWindow  mRequireRefresh " + pendingRefresh);
				attached = true;
				if (pendingRefresh) {
					refreshInner(pageData, extraData);
					pendingRefresh = false;
				}
			}
			// end onAttachedToWindow
		};

		container.setOrientation(LinearLayout.VERTICAL);

		// Order matters: the text link must exist before the grid, since shouldShowBanner reads
		// hasTextLink, and the grid before the banner, since needsRefresh calls
		// listAdapter.isDisplayable.
		LinearLayout.LayoutParams params;

		// *****create Text Link view
		textLinkView = createTextLinkView(flags);

		// create listlayout
		listAdapter = new AppGridSection(activity, new LinearLayout(activity), pageData, callback, true, shouldShowBanner()) {

			@Override
			public int onPause() {

				return ListHeaderHolder.this.getItemCount();
			}
		};

		// create bannerlayout
		bannerView = ItemViewFactory.createItemViewHolderWithParams(activity, parentList, extraData, new LinearLayout.LayoutParams(0, 0), true, needsRefresh(), callback,
				new ItemViewFactory.ItemIdProvider() {

					@Override
					public long idAt(int position) {
						return getItemIdAt(position);
					}
				}, null);

		if (bannerView != null) {

			ItemView iv = (ItemView) bannerView;
			// The banner row takes the height that ItemViewFactory measures for it.
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ItemViewFactory.measureHeight(bannerView));
			bannerRootView = iv.getRootView();
			container.addView(bannerRootView, params);

		}

		// The grid is refreshed before its height is computed and before it is passed to the
		// callback.
		listAdapter.refresh();
		callback.addItemLast(listAdapter);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listAdapter.calcHeight());
		listRootView = listAdapter.getRootView();
		container.addView(listRootView, params);

		if (textLinkView != null) {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.getDimen(R.dimen.tab_bar_height));

			// Flags 128 and 4096 also give the text-link row the header background.
			if (hasFlagStyle()) {
				textLinkView.setBackgroundDrawable(activity.getDrawableById(R.drawable.bg_lv_header_normal));
			}
			container.addView(textLinkView, params);
		}
	}

	@SuppressLint("InlinedApi")
	public View createTextLinkView(int flag) {
		LinearLayout textLinkLayout = null;
		// create Text link view
		SelectableListView lv = activity.createTextLinkView(flag, 0, MarketBaseActivity.TEXT_SEPARATOR);
		LinearLayout.LayoutParams params;
		// Returns null when the activity builds no text-link list for this flag, and the header
		// then has no text-link row.
		if (lv != null) {
			textLinkLayout = new LinearLayout(activity);
			textLinkLayout.setOrientation(LinearLayout.HORIZONTAL);
			textLinkLayout.setGravity(Gravity.CENTER_VERTICAL);
			textLinkLayout.setId(R.id.text_link_lay);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ImageView imageView = new ImageView(activity);
			imageView.setId(R.id.text_link_img);
			imageView.setBackgroundDrawable(activity.getDrawableRes(R.drawable.bg_starters));
			params.leftMargin = activity.getDimen(R.dimen.text_link_content_padding_left);
			textLinkLayout.addView(imageView, params);
			textLinkLayout.addView(lv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		}
		return textLinkLayout;
	}

	private boolean hasFlagStyle() {
		return flags == 128 || flags == 4096;
	}

	private boolean shouldShowBanner() {
		return hasTextLink() || hasFlagStyle();
	}

	/**
	 * Needs listAdapter to be set; initViews calls it only after the grid exists.
	 */
	private boolean needsRefresh() {
		return hasTextLink() || listAdapter.isDisplayable();
	}

	public boolean hasTextLink() {
		return textLinkView != null;
	}

	public BaseCardItem<?> getBannerAdapter() {
		return bannerView;
	}

	public int getItemIdAt(int position) {
		return 0;
	}

	public int getItemCount() {
		return 0;
	}

	/**
	 * While detached the arguments are stored in the fields and the flag is set, so the replay
	 * in onAttachedToWindow uses them.
	 */
	public void refresh(final AppListInfo pageInfo, final LaunchItemInfo extra) {
		if (attached) {
			refreshInner(pageInfo, extra);
		} else {
			pageData = pageInfo;
			extraData = extra;
			pendingRefresh = true;
		}
	}

	private void refreshInner(final AppListInfo pageInfo, final LaunchItemInfo extra) {

		// post queues the work on the container's message queue, so pageData and extraData are
		// assigned when it runs, not at call time.
		container.post(new Runnable() {

			@Override
			public void run() {
				pageData = pageInfo;
				if (listAdapter != null) {
					listAdapter.setData(pageInfo);
					listAdapter.setPosition(0);
					listAdapter.refresh();
					updateListVisibility();
				}

				extraData = extra;

				// bindItemWithFlag runs even when bannerView is null; only the visibility update
				// is skipped then.
				ItemViewFactory.bindItemWithFlag(extra, bannerView, needsRefresh());
				if (bannerView != null) {
					updateBannerVisibility();
				}
				Logger.d("refreshBannerInner  completed!");
			}
		});
	}

	public boolean hasLoadedContent() {
		return listAdapter != null && listAdapter.isDisplayable();
	}

	public void updateListVisibility() {
		if (listAdapter != null) {

			if (hasLoadedContent()) {
				listRootView.setVisibility(View.VISIBLE);
			} else {
				// GONE frees the row's space when the grid has nothing to show.
				listRootView.setVisibility(View.GONE);
			}
		}
	}

	public boolean hasExtraData() {
		return extraData != null;
	}

	/**
	 * bannerRootView exists only when a banner was created, so callers check bannerView first, as
	 * refreshInner does.
	 */
	public void updateBannerVisibility() {
		if (hasExtraData()) {

			bannerRootView.setVisibility(View.VISIBLE);
		} else {

			bannerRootView.setVisibility(View.GONE);
		}
	}

	public void reloadList() {

		if (listAdapter != null) {
			listAdapter.recycleItems();
		}

	}

	@Override
	public void refresh() {
		// Positions are reset only for parts that have content.
		if (listAdapter != null && listAdapter.isDisplayable()) {
			listAdapter.setPosition(0);
			listAdapter.updateIndexes();
		}

		if (bannerView != null && ItemViewFactory.hasData(bannerView)) {
			bannerView.setPosition(0);
		}
	}

}
