/*
 * Drives a banner list row that shows an app or event icon, a two-colour mark-and-suffix line, a
 * suffix text and a person text view for an AppBannerItem. updateContent asks whichever adapter
 * type listContext is to load the image, fills the texts, and resizes the row to the list width
 * captured at construction. When the image arrives, applyImage calls initViews to record the
 * banner key in that adapter's key set, and only a key seen for the first time is drawn without
 * animation. A click logs path ids and analytics, then launches the item's click target.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.CustomRiseNumTextView;
import com.azyx.play.R;

public class AppBannerHolder extends ExpandableItemView{

	private TextView markView;
	private TextView suffixView;
	private CustomRiseNumTextView personView;

	private View divider;
	
	/**
	 * Holds the showDivider flag, not an animation setting; it is applied to the divider when the
	 * divider is created and on each updateContent.
	 */
	private boolean animated = false;
	private AbsListView listView;
	private int markColor;

	private int suffixColor;
	
	/**
	 * List width read once in the constructor; a list not yet measured at that point gives 0, and
	 * the params built by updateLayoutSize use whatever value was stored.
	 */
	private int measuredWidth = 0;
	
	public AppBannerHolder(MarketBaseActivity activity, AbsListView listView, boolean showHeaderDivider,
						   boolean showDivider, ListAdapterBase adapter, AppBannerItem data) {
		this(activity, listView, showHeaderDivider, showDivider, adapter, data, false);
	}

	public AppBannerHolder(MarketBaseActivity activity, AbsListView listView, boolean showHeaderDivider,
			boolean showDivider, ListAdapterBase adapter, AppBannerItem data, boolean isXxt) {
		super(activity, adapter, data, isXxt, showHeaderDivider);
		// Colours are loaded before any text can be set because setSpannedText reads markColor and
		// suffixColor; listView must be non-null since it is read just below.
		loadColors(this.activity);
		this.animated = showDivider;
		this.listView = listView;
		measuredWidth = this.listView.getMeasuredWidth();
		// The divider is only built in createContentView, so this call does nothing until that has
		// run; createContentView applies the flag again itself.
		setDividerVisible(showDivider);
	}
	
	
	private void loadColors(MarketBaseActivity activity) {
		markColor = activity.getResources().getColor(
				R.color.general_rule_c_3);
		suffixColor = activity.getResources().getColor(
				R.color.general_rule_c_7);
	}
	
	public void setDividerVisible(boolean visible) {
		if(divider != null)
			divider.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void setSpannedText(CharSequence mark, CharSequence suffix) {
		// Without the inflated mark view there is nothing to style, so the call is dropped.
		if(markView == null)
			return;
		enableRequestLayout();
		// Two spaces separate the parts. For mark "New" and suffix "Hot", totalTxt is "New  Hot"
		// (8 chars): the mark colour covers 0..3 and the suffix colour 4..8, which takes in the
		// second space as well as the suffix.
		String totalTxt = mark + "  " + suffix;
				
		SpannableStringBuilder totalSpan = new SpannableStringBuilder(
				totalTxt);
		ForegroundColorSpan markSpan = new ForegroundColorSpan(
				markColor);
		totalSpan.setSpan(markSpan, 0, mark.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		ForegroundColorSpan suffixSpan = new ForegroundColorSpan(
				suffixColor);
		totalSpan.setSpan(suffixSpan, mark.length() + 1, totalTxt.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		markView.setText(totalSpan);
		disableRequestLayout();
	}
	
	public void setSubtitleFromApp(CharSequence suffix, AppInfo info) {
		// A null app leaves the previous text in place; the first argument becomes the coloured
		// mark and the app's brief text the suffix part.
		if(info != null) {
			setSpannedText(suffix, info.getBriefText());
		}
	}
	
	public void setSuffixText(CharSequence text) {
		if(suffixView != null) {
			enableRequestLayout();
			suffixView.setText(text);
			disableRequestLayout();
		}
	}
	
	public void setPersonText(String text) {
		if(personView != null) {
			personView.setText(text);
		}
	}
	
	/**
	 * Returns true only the first time this banner's key is added to the current adapter's key
	 * set, and false for a key already there, for missing context or data, an empty key, or an
	 * adapter of none of the five listed types. A first call records the key, so a second call for
	 * the same key returns false.
	 */
	private boolean initViews() {
		boolean isPending = false;
		if(listContext == null || getData() == null
				|| StringUtils2.isEmpty(((AppBannerItem) getData()).getBannerKey())) {
			isPending = false;
		}
		else {
			String key = ((AppBannerItem) getData()).getBannerKey();
			if(listContext instanceof FeatureAdapter) {
				FeatureAdapter adapter = (FeatureAdapter)listContext;
				if(adapter.isPackagePending(key)) {
					isPending = false;
				}
				else {
					adapter.addPackagePending(key);
					isPending = true;
				}
			}
			else if(listContext instanceof BaseDataListAdapter) {
				BaseDataListAdapter adapter = (BaseDataListAdapter)listContext;
				if(adapter.hasSeenKey(key)) {
					isPending = false;
				}
				else {
					adapter.addSeenKey(key);
					isPending = true;
				}
			}
			else if(listContext instanceof PagedAdapter) {
				PagedAdapter adapter = (PagedAdapter)listContext;
				if(adapter.isPending(key)) {
					isPending = false;
				}
				else {
					adapter.addPending(key);
					isPending = true;
				}
			}
			else if(listContext instanceof ImageLoadListenerD) {
				ImageLoadListenerD adapter = (ImageLoadListenerD)listContext;
				if(adapter.hasSeenKey(key)) {
					isPending = false;
				}
				else {
					adapter.addSeenKey(key);
					isPending = true;
				}
			}
			else if(listContext instanceof SectionListAdapter) {
				SectionListAdapter adapter = (SectionListAdapter)listContext;
				if(adapter.containsKey(key)) {
					isPending = false;
				}
				else {
					adapter.addKey(key);
					isPending = true;
				}
			}
		}
		return isPending;
	}
	
	public void setItem(AppBannerItem data) {
		super.setData(data);
	}
	
	public void updateContent() {
		if(getData() != null) {
			// The loader is chosen by the adapter's runtime type and the first matching branch
			// wins; with no match no image load starts, but the texts below are still set.
			if(listContext instanceof BaseDataListAdapter) {
				BaseDataListAdapter adapter = (BaseDataListAdapter)listContext;
				adapter.loadImage(this, (AppBannerItem) getData());
			}
			else if(listContext instanceof FeatureAdapter) {
				FeatureAdapter adapter = (FeatureAdapter)listContext;
				adapter.loadBannerImage(this, (AppBannerItem) getData());
			}
			else if(listContext instanceof PagedAdapter) {
				PagedAdapter adapter = (PagedAdapter)listContext;
				adapter.loadIcon(this, (AppBannerItem) getData());
			}
			else if(listContext instanceof ImageLoadListenerD) {
				ImageLoadListenerD adapter = (ImageLoadListenerD)listContext;
				adapter.loadImage(this, (AppBannerItem) getData());
			}
			else if(listContext instanceof SectionListAdapter) {
				SectionListAdapter adapter = (SectionListAdapter)listContext;
				adapter.bindProgress(this, (AppBannerItem) getData());
			}
			
			setSuffixText(((AppBannerItem) getData()).getSuffixText());
			
			// Banner type 3 takes its subtitle from the event app and every other type from the
			// regular app info; getIconKey and getImageUrl split the same way.
			if(((AppBannerItem) getData()).getBannerType() == 3) {
				setSubtitleFromApp(((AppBannerItem) getData()).getMark(), ((AppBannerItem) getData()).getEventApp());
			}
			else {
				setSubtitleFromApp(((AppBannerItem) getData()).getMark(), ((AppBannerItem) getData()).getAppInfo());
			}
			
			setDividerVisible(animated);
			
			updateLayoutSize();
		}
	}
	
	/**
	 * 更新layout的大小
	 */
	public void updateLayoutSize() {
		if (getRootView() == null || listView == null)
			return;
		// Height falls back to WRAP_CONTENT when getItemHeight is 0, and the width is
		// measuredWidth. The class of the current params decides what is built: a row holding
		// LinearLayout params keeps that class, any other gets AbsListView params.
		int height = (getItemHeight() == 0) ? AbsListView.LayoutParams.WRAP_CONTENT
				: getItemHeight();
		if (getRootView().getLayoutParams() instanceof LinearLayout.LayoutParams) {
			getRootView().setLayoutParams(
					new LinearLayout.LayoutParams(measuredWidth, height));
		} else {
			getRootView().setLayoutParams(
					new AbsListView.LayoutParams(measuredWidth, height));
		}
		
	}

	public void applyIcon(ScalingBitmapView view, Drawable d, boolean placeHolder, Object data) {
		applyImage(view, d, placeHolder, (AppBannerItem)data);
	}

	public void bind(Object data) {
		setItem((AppBannerItem)data);
	}
	
	@Override
	public Drawable getErrorDrawable(Object data) {
		Drawable d = null;
		// data must be non-null. If it equals this row's icon URL the drawable comes from
		// loadDrawable; otherwise the string form of data's hash code is the cache key, a miss
		// triggers a fetch, and data must then be a String for the cast.
		if(data.equals(getImageUrl()))
			d = loadDrawable(getImageUrl());
		else {
			final String realKey = String.valueOf(data.hashCode());
			d = ImageLoader3.loadDrawable(getActivity(), realKey,
					false);
			if (d == null) {
				d = ImageLoader3.fetchDrawable(getActivity(), realKey, (String) data,
						false);
			}
		}
		return d;
	}

	@Override
	public View createContentView() {
		// The mark, suffix and person views stay null if inflation returns null, and the setters
		// above then do nothing.
		View view = getActivity().inflateView(R.layout.banner_top_app);
		
		if(view != null) {
			markView = (TextView)view.findViewById(R.id.banner_top_app_mark);
			suffixView = (TextView)view.findViewById(R.id.banner_top_app_suffix);
			personView = (CustomRiseNumTextView)view.findViewById(R.id.banner_top_app_person);
		}

		// The divider is added to the root view rather than the inflated content, so getRootView
		// must already exist and be a RelativeLayout here; it is one pixel high and pinned to the
		// bottom edge.
		divider = new View(this.activity);

		divider.setBackgroundDrawable(this.activity.getDrawableById(R.drawable.divider));

		RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		vp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		((RelativeLayout)getRootView()).addView(divider, vp);

		setDividerVisible(animated);

		return view;
	}
	
	@Override
	public View createOpView() {
		return null;
	}

	/**
	 * 图标或动图是否已在缓存中
	 */
	@Override
	protected boolean isCompact() {
		if(DrawableCache.getDrawable(getIconKey()) != null 
				|| DrawableCache.getMovie(getImageUrl()) != null)
			return true;
		return false;
	}
	
	/**
	 * 获取小图标的唯一key
	 */
	@Override
	public Object getIconKey() {
			// Type 3 banners use the event's own key; other types use the app info's key, and
			// missing data or app info gives null.
			return getData() == null ? null : 
			(((AppBannerItem) getData()).getBannerType() == 3) ? 
					((AppBannerItem) getData()).getEventIconKey() : (((AppBannerItem) getData()).getAppInfo() == null ? null : ((AppBannerItem) getData()).getAppInfo().getIconKey());
	}

	/**
	 * 获取小图标的Url
	 */
	@Override
	public String getImageUrl() {
		// Same type split as getIconKey, returning the URL instead of the key.
		return getData() == null ? null : 
			(((AppBannerItem) getData()).getBannerType() == 3) ? 
					((AppBannerItem) getData()).getEventIconUrl(): (((AppBannerItem) getData()).getAppInfo() == null ? null : ((AppBannerItem) getData()).getAppInfo().getIconUrl());
	}
	
	/**
	 * 小图标的placeholder
	 */
	@Override
	public Object getPlaceholderKey() {
		return getData() == null ? null : 
			((AppBannerItem) getData()).getPlaceholder();
	}
	
	/**
	 * 设置图标，key未加载过时不做动画
	 */
	public void applyImage(ScalingBitmapView view,final Drawable bd, boolean b,
			AppBannerItem data) {
		if (view == null)
			return;
		if (bd != null) {
			// Because initViews also marks the key, the true branch runs once per key per adapter:
			// that first draw turns animation off and passes true to setDrawable, every later draw
			// turns it on and passes false. A null drawable skips initViews, so the key stays
			// unmarked.
			if(initViews()) {
				view.setAnimationed(false);
				view.setDrawable(bd, true);
			}
			else {
				view.setAnimationed(true);
				view.setDrawable(bd, false);
			}
		} else {
			view.setDrawable(bd, false);
		}
	}

	@Override
	public void addToIconContainer(View view, ViewGroup.LayoutParams params) {
		getBodyContainer().addView(view, params);
	}


	public void setClickAction(final AppBannerItem item) {
		// With no root view no listener is installed.
		if (getRootView() == null)
			return;
		
		getRootView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The fast-click guard only applies when there is no click target; with a target,
				// rapid repeated clicks all go through. getData must be non-null at click time.
				if (((AppBannerItem) getData()).getClickTarget() == null && ClickThrottle.isFastClick(500))
					return;
				// The path gets getIdForPosition(0), then the type id of the item captured when
				// the listener was set; the launch target and banner key are read from the current
				// data at click time instead.
				OpPathLabels.appendId(getIdForPosition(0));
				OpPathLabels.appendId(AppBannerHolder.getTypeId(item));
				AdAnalyticsManager.getInstance().recordClicked(item);
				((AppBannerItem) getData()).setClickTarget(((AppBannerItem) getData()).getClickTarget());
				Logger.e("--path--" + OpPathLabels.getPath());
				LaunchManager.getInstance().launch(
						((AppBannerItem) getData()).getClickTarget(), getPosition(), getActivity(),
						1, ((AppBannerItem) getData()).getBannerKey());
			}

		});
	}
	
	/**
	 * Returns 0 for every position.
	 */
	public long getIdForPosition(int position) {
		return 0;
	}
	
	/**
	 * 按banner类型返回统计id
	 */
	public static long getTypeId(AppBannerItem item) {
		// Banner types 2, 1 and 3 each map to their own statistics id; any other type gives 0.
		if(item.getBannerType() == 2) {
			return 25165836L;
		}
		else if(item.getBannerType() == 1) {
			return 25165837L;
		}
		else if(item.getBannerType() == 3) {
			return 25165838L;
		}
		return 0;
	}
	
}
