/*
 * Draws a section header with an icon, title, tag and a more label, and turns a click on it into
 * navigation. The ResultPage fields carry the target. Page size 1 opens a channel tab in
 * MainActivity by the id in count. Page size 2 opens CooperateSubChannelActivity, or, inside that
 * activity when the cooperation matches, refreshes its matching tab. The icon loads through
 * ImageLoader3 keyed by the detail URL, and setDrawable caches each accepted drawable in
 * DrawableCache.
 */
package unnamed;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.priravan.market.ui.CooperateSubChannelActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.IconView;
import com.azyx.play.R;

public class SectionHeaderHolder extends SectionHeader<ResultPage> implements ItemView, ImageLoader3.ImageTarget {

	protected View rootView;
	protected IconView iconView;
	protected TextView titleView;
	protected TextView tagView;
	protected TextView moreView;

	/**
	 * 0 or 1 chooses which path id a click appends to OpPathLabels; other values append none.
	 */
	private int sectionType = 0;

	private ImageLoader3 imageCache;

	public SectionHeaderHolder(MarketBaseActivity activity, ResultPage data, ListAdapterBase callback) {
		this(activity, data, callback, 0);
	}

	public SectionHeaderHolder(MarketBaseActivity activity, ResultPage data, ListAdapterBase callback, int type) {
		super(activity, data, callback);
		sectionType = type;
		imageCache = ImageLoader3.getInstance(activity);
	}

	@Override
	public void setTitle(CharSequence title) {
		if (title != null)
			titleView.setText(title);
	}

	public void setMoreViewVisible(boolean visible) {
		if (moreView != null) {
			moreView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public void setTagVisibility(int visible) {
		if (tagView != null) {
			tagView.setVisibility(visible);
		}
	}

	public void setTagText(CharSequence tag) {
		if (tagView != null) {
			tagView.setText(tag);
		}
	}

	@Override
	public View getRootView() {
		return rootView;
	}

	@Override
	protected View initHeader() {

		rootView = inflateLayout(R.layout.section_header_coorperate_channel);

		iconView = (IconView) rootView.findViewById(R.id.img_section_name);
		iconView.setDefaultResource(R.drawable.ic_app_default);
		titleView = (TextView) rootView.findViewById(R.id.txt_section_name);

		tagView = (TextView) rootView.findViewById(R.id.txt_setction_tag_name);
		moreView = (TextView) rootView.findViewById(R.id.more_lable);
		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MarketBaseActivity act = getActivity();
				if (act != null) {

					// Disabled data ignores clicks; bindData also hides the more label for it.
					if (!getData().isEnabled()) {
						return;
					}

					// Type 0 appends the last UI node's id plus one, type 1 a fixed id; the click
					// is then recorded with AdAnalyticsManager before any navigation.
					if (sectionType == 0) {
						LeafNode node = OpPathLabels.getLastUiNode();
						if (node != null) {
							// 频道点击
							OpPathLabels.appendId(node.getId() + 1);
						}
					} else if (sectionType == 1) {
						// 频道点击
						OpPathLabels.appendId(55705603L);
					}

					AdAnalyticsManager.getInstance().recordClicked(getData());

					// mainacivity to open channel
					if (act instanceof MainActivity) {

						if (getData().getPageSize() == 1) {
							// 数据中 count=id
							openChannel(getData().getCount());
						} else if (getData().getPageSize() == 2) {
							openSubChannel();

						}
					} else if (act instanceof CooperateSubChannelActivity) {

						if (getData().getPageSize() == 2) {
							CooperateTabView tabview = ((CooperateSubChannelActivity) act).getTabView();
							if (tabview != null) {

								// When height and width match the tab view's coo id and channel
								// type, only its tab is switched using count and current page,
								// instead of starting a new activity.
								if (tabview.getCooID() == getData().getHeight() && tabview.getChannelType() == getData().getWidth()) {
									// 在同一个合作
									tabview.refreshMatchingTab(getData().getCount(), getData().getCurrentPage());
								} else {

									openSubChannel();
								}

							}

						} else if (getData().getPageSize() == 1) {
							// mainacivity to open channel
							openChannel(getData().getCount());
						}
					}

				}

			}
		});
		return rootView;
	}

	private void openChannel(int count) {
		// With a running MainActivity whose manage page is loaded, the tab at this channel id's
		// index is shown at once in page 3 and clearStack is called; otherwise a launch intent
		// with the same target is wrapped under EXTRA_MAIN_INTENT and dispatched.
		MainActivity mainActivity = MainActivity.getInstance();
		// 主界面运行当中
		if (mainActivity != null && !mainActivity.isFinishing() && mainActivity.getManagePage() != null && mainActivity.getManagePage().isPageLoaded()) {

			mainActivity.logState(false);
			int index = mainActivity.getManagePage().indexOfTabId(count);
			mainActivity.showPage(3, index, false);
			MarketBaseActivity.clearStack(mainActivity);

		} else {

			Intent intent = new Intent();

			intent.setClass(activity, MainActivity.class);
			intent.putExtra("TAB_INDEX", 3);
			intent.putExtra("PAGE_INDEX", 0);
			intent.putExtra("EXTRA_CLEAR_TOP", true);
			intent.putExtra("EXTRA_FORCE_SWITCH", true);
			intent.putExtra("PAGE_CHANNEL_ID", count);
			Intent i = new Intent();
			i.putExtra("EXTRA_MAIN_INTENT", intent);
			MainActivity.dispatchLaunchIntent(activity, i);
		}
	}

	private void openSubChannel() {
		// Width, height, count, current page, keyword and total count travel as CH_TYPE, COOID,
		// ID, FIRST_TYPE, TITLE and EXTRA_RELATIVE_WAP_ID.
		Intent intent = new Intent(activity, CooperateSubChannelActivity.class);
		intent.putExtra("CH_TYPE", getData().getWidth());
		intent.putExtra("COOID", getData().getHeight());
		intent.putExtra("ID", getData().getCount());
		intent.putExtra("FIRST_TYPE", getData().getCurrentPage());
		intent.putExtra("TITLE", getData().getKeyword());
		intent.putExtra("EXTRA_RELATIVE_WAP_ID", getData().getTotalCount());
		activity.startActivity(intent);
	}

	public void bindData() {

		// Page index 1 or 3 loads and shows the icon, with the title taken from getIconUrl and the
		// tag from getTitle; other indexes show getTitle as title, hide the tag while keeping its
		// space, and drop the icon from layout.
		switch (getData().getPageIndex()) {

		case 1:
		case 3:
			bindView();
			iconView.setVisibility(View.VISIBLE);
			setTitle(getData().getIconUrl());
			setTagVisibility(View.VISIBLE);
			setTagText(getData().getTitle());
			break;
		default:
			setTitle(getData().getTitle());
			setTagVisibility(View.INVISIBLE);
			iconView.setVisibility(View.GONE);

		}
		setMoreViewVisible(getData().isEnabled());
	}

	@Override
	public void bindView() {
		// The old foreground is cleared first, so a reused header does not keep its earlier icon.
		iconView.setForegroundDrawable(null);
		imageCache.displayImage(getData().getDetailUrl(), this);
	}

	@Override
	public void unbindView() {
		imageCache.requestImage(getData().getDetailUrl(), this);
	}

	@Override
	public Drawable getDefaultDrawable(Object url) {
		return DrawableCache.getDrawable(url);
	}

	@Override
	public Drawable getErrorDrawable(Object url) {
		Drawable dr = null;
		if (url != null) {
			// The URL's hash code is the cache key: a stored copy is tried first and fetched only
			// when absent; url must be a String for the fetch cast.
			String key = String.valueOf(url.hashCode());
			dr = ImageLoader3.loadDrawable(activity, key, true);
			if (dr == null) {
				dr = ImageLoader3.fetchDrawable(activity, key, (String) url, true);
			}
		}

		return dr;
	}

	@Override
	public boolean needsLoad(Object url) {
		return url != null && url.equals(getData().getDetailUrl());
	}

	@Override
	protected boolean isCompact() {
		return DrawableCache.getDrawable(getData().getDetailUrl()) != null;
	}

	@Override
	public void setDrawable(Object url, Drawable d) {
		// 检查受到的这个Drawable的id即url是否相同
		if (url != null && url.equals(getData().getDetailUrl()) && d != null) {

			iconView.setForegroundDrawable(d);
			// isCompact is read before the put, so it tells whether the icon was already cached;
			// only a first caching while the header is in a visible list also calls loadData.
			if (!isCompact() && isInVisibleList()) {

				DrawableCache.putDrawable(getData().getDetailUrl(), d); // 缓存这个
																			// drawable

				DrawableCache.retainDrawable(d);

				loadData();

			} else {
				DrawableCache.putDrawable(getData().getDetailUrl(), d);
				DrawableCache.retainDrawable(d);
			}
		}
	}
}
