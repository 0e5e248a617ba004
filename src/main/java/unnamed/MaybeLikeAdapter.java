/*
 * Feeds a three-column recycler grid of suggested apps, one cell per AppInfo in the list given to
 * the constructor. onCreateItemHolder builds each cell in code through buildItemView, which puts
 * the icon block from createIconLayout above the download button block from createProgressView,
 * and wraps the cell in a DownloadItemView. onBindItemHolder binds the app, refreshes the holder
 * and records it in the caller's map under the app id. Paging is off: requestPage adds nothing and
 * no footer is shown.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.azyx.play.R;

import java.util.List;
import java.util.Map;

public class MaybeLikeAdapter extends BaseRecyclerAdapter {

	/**
	 * These four view fields are overwritten each time a cell is built, so they refer to the views
	 * of the most recently built cell only, not to any given position.
	 */
	protected IconView iconView;             // 正常app图标ImageView

	protected GifImageView gifIconView;         // 图标为gif格式

	protected TextView titleView;               // app的名称TextView

	private MarketProgressBar progressBar;          // 进度条

	/**
	 * Owned by the caller and filled in onBindItemHolder, keyed by app id, so the caller can reach the
	 * holder that shows a given app.
	 */
	private Map<Long, DownloadItemView> viewHolders;

	/**
	 * Both flags start false and nothing in this class changes them, so cells pass every layout
	 * request until a caller sets them.
	 */
	protected boolean layoutDeferred = false;

	boolean layoutLocked = false;

	public MaybeLikeAdapter(MarketBaseActivity activity, List<? extends AppInfo> playAppInfos, Map<Long, DownloadItemView> viewHolders) {
		super(activity, playAppInfos);
		this.viewHolders = viewHolders;
	}

	/**
	 * The position is used directly as a list index, so it must lie between 0 and getDataSize() -
	 * 1.
	 */
	public AppInfo getApp(int position) {
		return (AppInfo) getData().get(position);
	}

	@Override
	public Object getItemData(int position) {
		return getApp(position);
	}

	@Override
	public int getDataSize() {
		return getData().size();
	}

	public View buildItemView() {
		// A request reaches the framework only when layoutLocked is true or layoutDeferred is
		// false. For example, deferred true with locked false drops it, while deferred true with
		// locked true passes it.
		RelativeLayout itemView = new RelativeLayout(getActivity()) {
			@Override
			public void requestLayout() {
				if (layoutLocked || !layoutDeferred) {
					super.requestLayout();
				}
			}
		};
		itemView.setId(32);

		RelativeLayout.LayoutParams params;

		View iconLayout = createIconLayout();
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		itemView.addView(iconLayout, params);

		View progressBarLayout = createProgressView();

		// createProgressView here never returns null, but an override may return null, and then
		// the cell holds only the icon block.
		if (progressBarLayout != null) {
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.detail_also_download_item_icon_padding_top);
			// iconLayout.getId() is the 16 set in createIconLayout, so this rule places the button
			// block under the icon block.
			params.addRule(RelativeLayout.BELOW, iconLayout.getId());
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			itemView.addView(progressBarLayout, params);
		}

		return itemView;
	}

	/**
	 * Builds the download button as a MarketProgressBar starting at 0 progress. It is sized
	 * list_option_width by list_recommend_download_btn_height and centred in its own wrapper
	 * layout. Each call also replaces the progressBar field.
	 */
	public View createProgressView() {
		RelativeLayout layout = new RelativeLayout(getActivity());
		RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		progressBar = new MarketProgressBar(getActivity());
		progressBar.setId(R.id.user_other_down_opt_bar);
		progressBar.setBackgroundDrawable(getActivity().createDrawable(R.drawable.feautred_btn_new));
		progressBar.setProgressTextSize(getActivity().getDimensionPx(R.dimen.user_other_download_item_size));
		progressBar.setProgressTextColor(getActivity().getThemeColor(R.color.featured_btn_txt_new));
		progressBar.setInitialProgress(0);
		progressBar.updateProgress(0, false);
		// Unlike the icon views, the bar keeps its own drawable state and takes its own clicks
		// instead of mirroring the parent's state.
		progressBar.setClickable(true);

		progressBar.setDuplicateParentStateEnabled(false);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				getActivity().getDimensionPx(R.dimen.list_option_width), getActivity().getDimensionPx(R.dimen.list_recommend_download_btn_height));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addView(progressBar, params);

		return layout;
	}

	/**
	 * Builds the icon block: the static icon, the GIF icon and the ad overlay share one square of
	 * getIconSize() pixels, with the single-line title centred under the static icon. All three
	 * squares use the same top and bottom padding, so they line up exactly.
	 */
	protected View createIconLayout() {
		RelativeLayout layout = new RelativeLayout(getActivity());
		layout.setId(16);
		layout.setBackgroundDrawable(getActivity().getDrawableById(R.drawable.icon_item_selector));
		layout.setDuplicateParentStateEnabled(false);

		iconView = new IconView(getActivity());
		iconView.setId(R.id.maybelike_icon);
		iconView.setDefaultResource(R.drawable.ic_app_default);

		iconView.setFocusable(false);
		iconView.setFocusableInTouchMode(false);
		iconView.setClickable(false);

		// The block itself ignores the cell's state, so the icons follow the block's own pressed
		// state, the same state that drives its selector background.
		iconView.setDuplicateParentStateEnabled(true);

		int iconSize = getIconSize();
		RelativeLayout.LayoutParams iconViewLayoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
		iconViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		iconViewLayoutParams.topMargin = getActivity().getResources()
				.getDimensionPixelSize(R.dimen.detail_also_download_item_icon_padding_top);
		iconViewLayoutParams.bottomMargin = getActivity().getResources()
				.getDimensionPixelSize(R.dimen.detail_also_download_item_icon_padding_bottom);
		layout.addView(iconView, iconViewLayoutParams);

		gifIconView = new GifImageView(getActivity());
		gifIconView.setId(R.id.maybelike_icon_gif);

		gifIconView.setFocusable(false);
		gifIconView.setFocusableInTouchMode(false);
		gifIconView.setClickable(false);

		gifIconView.setDuplicateParentStateEnabled(true);
		gifIconView.setImageSize(iconSize, iconSize);

		RelativeLayout.LayoutParams gifIconViewLayoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
		gifIconViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		gifIconViewLayoutParams.topMargin = getActivity().getResources()
				.getDimensionPixelSize(R.dimen.detail_also_download_item_icon_padding_top);
		gifIconViewLayoutParams.bottomMargin = getActivity().getResources()
				.getDimensionPixelSize(R.dimen.detail_also_download_item_icon_padding_bottom);

		layout.addView(gifIconView, gifIconViewLayoutParams);

		// The ad overlay is added last of the three squares, so it draws on top of both icons.
		View adsView = new View(getActivity());
		adsView.setBackgroundResource(R.drawable.ads_background);
		layout.addView(adsView, gifIconViewLayoutParams);

		titleView = new TextView(getActivity());

		titleView.setSingleLine(true);

		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setHorizontalFadingEdgeEnabled(false);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPx(R.dimen.general_rule_f_2));
		titleView.setTextColor(getActivity().getColorById(R.color.general_rule_c_5));
		titleView.setId(R.id.maybelike_text);
		titleView.setGravity(Gravity.CENTER);

		// getLabelWidth returns the same dimension as the icon side, so the title is as wide as
		// the icon, and long names are cut with an end ellipsis on their single line.
		RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(getLabelWidth(),
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		textViewLayoutParams.addRule(RelativeLayout.BELOW, iconView.getId());
		textViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addView(titleView, textViewLayoutParams);

		int topMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.detail_also_download_item_icon_padding_top);

		return layout;
	}

	public int getIconSize() {

		int iconSize = getActivity().getResources().getDimensionPixelSize(R.dimen.list_icon_side);

		return iconSize;
	}

	protected int getLabelWidth() {

		return getActivity().getResources().getDimensionPixelSize(R.dimen.list_icon_side);
	}

	@Override
	protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup viewGroup, int viewType) {

		return new DownloadItemView(buildItemView(), itemListener);
	}

	@Override
	protected void onBindItemHolder(RecyclerView.ViewHolder viewHolder, int position, int emptyWidth) {
		// The cast holds because onCreateItemHolder only ever returns DownloadItemView.
		DownloadItemView mViewHolder = (DownloadItemView) viewHolder;
		// bind runs before refresh so the refresh works on the newly bound app. put replaces any
		// holder stored earlier under the same id.
		mViewHolder.bind(getApp(position));
		mViewHolder.refresh();
		viewHolders.put(getApp(position).getId(), mViewHolder);
	}

	@Override
	protected int requestPage(List list, int start, int count) {
		return 0;
	}

	@Override
	public boolean hasFooter() {
		return false;
	}

	@Override
	public int getSpanCount() {
		return 3;
	}
}
