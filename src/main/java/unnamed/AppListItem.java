/*
 * Builds and drives one list row that pairs a content item (ItemData) with an app (AppInfo), in
 * one of two layouts fixed by mode. Mode 0 shows title, summary, app name and extra text beside a
 * right arrow. Mode 1 shows a loaded thumbnail plus the app icon and name. The constructor stores
 * the data and mode and then calls initViews, so only the views of the chosen layout exist and
 * every setter skips null views. bindViews copies text from the data. In mode 1, bindView and
 * unbindView ask ImageLoader3 for two images, keyed by the data's image URL and by the app's
 * package name, and setDrawable routes each result to the thumbnail or the icon. Clicks on the app
 * part open the app's details or web page, while setupWebPageClick makes the whole row open the
 * data's URL.
 */
package unnamed;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.AreaListWebPageActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.IconView;
import com.azyx.play.R;

public class AppListItem extends BaseCardItem<ItemData> implements
		ItemView, View.OnClickListener, ImageLoader3.ImageTarget {
	// 0: list layout with summary and arrow, 1: layout with thumbnail and app icon
	private int mode = 0;

	/**
	 * Root of the row, built by initViews and handed out through getRootView.
	 */
	private RelativeLayout rootLayout = null;
	/**
	 * Only mode 1 creates thumbnailView, iconView and iconLayout, and only mode 0 creates
	 * summaryView; the others stay null, which is why each setter checks for null.
	 */
	private IconView thumbnailView;
	private ImageView iconView;
	private TextView categoryText;
	private TextView extraText;
	private TextView titleView;
	private TextView summaryView;
	private LinearLayout iconLayout;

	/**
	 * Obtained only when mode is 1; bindView and unbindView use it whenever mode is not 0.
	 */
	private ImageLoader3 iconLoader;
	
	/**
	 * Set by getDefaultDrawable when the thumbnail was found in the small-drawable cache, read and
	 * cleared by setDrawable, and cleared again by bindView and unbindView.
	 */
	private boolean thumbnailLoaded = false;
	private AppInfo appInfo;
	/**
	 * Created only in mode 1, as a 1-pixel line along the bottom of the row.
	 */
	private View dividerView = null;

	public AppListItem(MarketBaseActivity activity,
			ItemData data, AppInfo appInfo, ListAdapterBase adapter, int mode) {
		super(activity, data, adapter);
		this.appInfo = appInfo;
		this.mode = mode;
		// Only the thumbnail layout loads images, so the loader is fetched just for it.
		if (mode == 1) {
			iconLoader = ImageLoader3.getInstance(activity);
		}
		// initViews branches on mode, so mode has to be assigned before this call.
		initViews();
	}

	@Override
	public View getRootView() {
		return rootLayout;
	}

	public String getPackageName() {
		return appInfo == null ? null : appInfo.getPackageName();
	}

	/**
	 * The data's image URL serves as the loader key for the thumbnail, while getPackageName serves
	 * as the key for the app icon.
	 */
	public String getKey() {
		return getData() == null ? null : getData().getImageUrl();
	}

	public void setIconDrawable(Drawable d) {
		if (iconView != null) {
			iconView.setBackgroundDrawable(d);
		}
	}

	public void setThumbnail(Drawable d, boolean replace, boolean animation) {
		if (thumbnailView != null) {
			// With replace true the icon is swapped directly; otherwise it goes through
			// setIconWithOverlay with no overlay, and the animation flag is passed on in both
			// cases.
			if (replace) {
				thumbnailView.setIcon(d, animation);
			} else {
				thumbnailView.setIconWithOverlay(d, null, animation);
			}
		}
	}

	public void setThumbnailVisible(boolean visible) {
		if (thumbnailView != null) {
			thumbnailView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setRootVisible(boolean visible) {
		if (rootLayout != null) {
			rootLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public void setSummary(String summary) {
		if (summaryView != null) {
			summaryView.setText(summary);
		}
	}

	public void setCategoryText(String category) {
		if (categoryText != null) {
			categoryText.setText(category);
		}
	}

	public void setExtraText(String extra) {
		if (extraText != null) {
			extraText.setText(extra);
		}
	}

	public void setDividerVisible(boolean visible) {
		if (dividerView != null) {
			dividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void initViews() {
		rootLayout = new RelativeLayout(getActivity());
		rootLayout.setBackgroundDrawable(getActivity().getResDrawable(
				R.drawable.bg_list_item));
		// The 12 dp horizontal padding is shared by both layouts.
		int paddingWidth = activity.dipToPx(12);
		if (mode == 0) {
			rootLayout
					.setPadding(paddingWidth, activity.dipToPx(5), paddingWidth, activity.dipToPx(5));

			LinearLayout infoContainer = new LinearLayout(activity);
			infoContainer.setOrientation(LinearLayout.VERTICAL);
			RelativeLayout.LayoutParams infoContainerLp = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The 36 dp right margin keeps the text column clear of the arrow, which is aligned to
			// the parent's right edge.
			infoContainerLp.rightMargin = activity.dipToPx(36);
			rootLayout.addView(infoContainer, infoContainerLp);
			// title
			titleView = new TextView(activity);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity
					.getDimenPixelSize(R.dimen.general_rule_f_6));
			titleView.setTextColor(activity.getResColor(R.color.general_rule_c_5));
			titleView.setSingleLine(true);
			titleView.setEllipsize(TextUtils.TruncateAt.END);
			titleView.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams titleViewLp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			titleViewLp.topMargin = activity.dipToPx(3);
			infoContainer.addView(titleView, titleViewLp);
			// summary
			summaryView = new TextView(activity);
			summaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.dipToPx(13));
			summaryView.setTextColor(activity.getResColor(R.color.general_rule_c_3));
			summaryView.setMaxLines(2);
			summaryView.setEllipsize(TextUtils.TruncateAt.END);
			// Reuses the title's LayoutParams, so the summary also gets the 3 dp top margin.
			infoContainer.addView(summaryView, titleViewLp);
			// category and extra text
			LinearLayout infoTextContainer = new LinearLayout(activity);
			infoTextContainer.setOrientation(LinearLayout.HORIZONTAL);
			categoryText = new TextView(activity);
			categoryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.dipToPx(13));
			categoryText.setTextColor(activity.getResColor(R.color.general_rule_c_3));
			categoryText.setSingleLine(true);
			categoryText.setEllipsize(TextUtils.TruncateAt.END);
			categoryText.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams categoryTextLp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			categoryTextLp.rightMargin = activity.dipToPx(5);
			// In mode 0 the app name text is the click target that onClick acts on.
			categoryText.setOnClickListener(this);
			categoryText.setBackgroundDrawable(activity
					.getResDrawable(R.drawable.bg_list_item));
			infoTextContainer.addView(categoryText, categoryTextLp);
			TextView splitView=new TextView(activity);
			splitView.setText("|");
			splitView.setTextColor(activity.getResColor(R.color.general_rule_c_3));
			splitView.setGravity(Gravity.CENTER_VERTICAL);
			// The separator shares categoryTextLp, so it gets the same 5 dp right margin as the
			// category text.
			infoTextContainer.addView(splitView, categoryTextLp);
			extraText = new TextView(activity);
			extraText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.dipToPx(13));
			extraText.setTextColor(activity.getResColor(R.color.general_rule_c_3));
			extraText.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams extraTextLp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			extraTextLp.leftMargin = activity.dipToPx(3);
			infoTextContainer.addView(extraText, extraTextLp);
			LinearLayout.LayoutParams infoTextContainerLp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			infoTextContainerLp.topMargin = activity.dipToPx(2);
			infoContainer.addView(infoTextContainer, infoTextContainerLp);
			// arrows
			ImageView arrowsView = new ImageView(activity);
			arrowsView.setBackgroundResource(R.drawable.arrow_right_sigle);
			RelativeLayout.LayoutParams arrowsViewLp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			arrowsViewLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			arrowsViewLp.addRule(RelativeLayout.CENTER_VERTICAL);
			rootLayout.addView(arrowsView, arrowsViewLp);
		} else if (mode == 1) {
			RelativeLayout container = new RelativeLayout(activity);
			container.setPadding(paddingWidth, 0, paddingWidth, 0);
			RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			rootLayout.addView(container, containerLp);
			// thumbnail image
			thumbnailView = new IconView(getActivity());
			// Ids are needed only for the RIGHT_OF rules and must be unique among siblings of one
			// parent. The thumbnail gets 10 in container, then maxId restarts at 1, so the title
			// gets 1 and iconLayout gets 2 in rightContainer.
			int maxId = 10;
			thumbnailView.setId(maxId++);
			thumbnailView.setBackgroundResource(R.drawable.bg_subject_thumbnail);
			thumbnailView.setIconSize(activity.dipToPx(40), activity.dipToPx(40), true);
			thumbnailView.setDefaultResource(R.drawable.ic_app_default);
			// Hidden until setThumbnailVisible(true); bindView loads the thumbnail only while it
			// is visible.
			thumbnailView.setVisibility(View.GONE);
			RelativeLayout.LayoutParams thumbnailViewLp = new RelativeLayout.LayoutParams(
					getActivity().getDimenPixelSize(R.dimen.news_img_width), getActivity()
							.getDimenPixelSize(R.dimen.news_img_height));
			thumbnailViewLp.rightMargin = activity.dipToPx(10);
			thumbnailViewLp.addRule(RelativeLayout.CENTER_VERTICAL);
			container.addView(thumbnailView, thumbnailViewLp);
			// right part container
			RelativeLayout rightContainer = new RelativeLayout(activity);
			// news title
			titleView = new TextView(activity);
			maxId = 1;
			titleView.setId(maxId++);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity
					.getDimenPixelSize(R.dimen.general_rule_f_6));
			titleView.setTextColor(activity.getResColor(R.color.general_rule_c_5));
			titleView.setSingleLine(true);
			titleView.setEllipsize(TextUtils.TruncateAt.END);
			titleView.setGravity(Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams titleViewLp = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			rightContainer.addView(titleView, titleViewLp);
			// app icon and app name container
			iconLayout = new LinearLayout(activity);
			iconLayout.setId(maxId++);
			iconLayout.setOrientation(LinearLayout.HORIZONTAL);
			iconLayout.setBackgroundDrawable(activity
					.getResDrawable(R.drawable.bg_list_item));
			iconLayout.setGravity(Gravity.CENTER_VERTICAL);
			// In mode 1 this icon-and-name group is the click target that onClick turns into
			// opening the app.
			iconLayout.setOnClickListener(this);
			RelativeLayout.LayoutParams iconLayoutLp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			iconLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			iconLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rightContainer.addView(iconLayout, iconLayoutLp);
			iconView = new ImageView(activity);
			iconView.setBackgroundResource(R.drawable.ic_app_default);
			int iconSize = activity.getDimenPixelSize(R.dimen.news_app_icon_width);
			LinearLayout.LayoutParams iconViewLp = new LinearLayout.LayoutParams(
					iconSize, iconSize);
			iconLayout.addView(iconView, iconViewLp);
			categoryText = new TextView(activity);
			categoryText.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.dipToPx(13));
			categoryText.setTextColor(activity.getResColor(R.color.general_rule_c_3));
			categoryText.setSingleLine(true);
			categoryText.setEllipsize(TextUtils.TruncateAt.END);
			categoryText.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams categoryTextLp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			categoryTextLp.leftMargin = activity.dipToPx(3);
			iconLayout.addView(categoryText, categoryTextLp);
			// extra text
			extraText = new TextView(activity);
			extraText.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.dipToPx(13));
			extraText.setTextColor(activity.getResColor(R.color.general_rule_c_3));
			extraText.setGravity(Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams extraTextLp = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Puts the extra text just after the icon-and-name group, on the same bottom line.
			extraTextLp.addRule(RelativeLayout.RIGHT_OF, iconLayout.getId());
			extraTextLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			extraTextLp.leftMargin = activity.dipToPx(10);
			rightContainer.addView(extraText, extraTextLp);
			// right part container
			RelativeLayout.LayoutParams rightContainerLp = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					getActivity().getDimenPixelSize(R.dimen.news_img_height));
			rightContainerLp.addRule(RelativeLayout.CENTER_VERTICAL);
			rightContainerLp.addRule(RelativeLayout.RIGHT_OF,
					thumbnailView.getId());
			container.addView(rightContainer, rightContainerLp);
			
			dividerView = new View(getActivity());
			dividerView.setBackgroundDrawable(getActivity().getResDrawable(R.drawable.divider));
			RelativeLayout.LayoutParams dividerLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			dividerLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// The height is forced to 1 pixel after MATCH_PARENT, so the divider is a single line
			// pinned to the bottom.
			dividerLp.height=1;
			rootLayout.addView(dividerView,dividerLp);
			// Row clicks reach onClick, which acts only on iconLayout and categoryText, so a tap
			// on the row does nothing until setupWebPageClick replaces this listener.
			rootLayout.setOnClickListener(this);
		}
	}

	/**
	 * Replaces the root's click listener. Each tap records the click and opens
	 * AreaListWebPageActivity with the data's URL, title and share info; taps are ignored while
	 * data is null.
	 */
	public void setupWebPageClick() {
		if (rootLayout != null) {
			rootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getData() != null) {
						OpPathLabels.appendId(6357010L);
						AdAnalyticsManager.getInstance().recordClicked(
								getData());
						Intent intent = new Intent(getActivity(),
								AreaListWebPageActivity.class);
						intent.putExtra("EXTRA_URL", getData().getUrl());
						intent.putExtra("EXTRA_TITLE", getData().getTitle());
						AppPreferenceStore pref=AppPreferenceStore.getInstance(getActivity());
						// The app is attached to the intent only when this preference flag is on.
						if(pref.isCooperateWebChannelDefault()){
							intent.putExtra("EXTRA_DATA", appInfo);
						}
						intent.putExtra("EXTRA_SHARE", getData().getShareInfo());
						intent.putExtra("EXTRA_TYPE", 3);
						getActivity().startActivity(intent);
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Only the app part of the row responds, namely iconLayout in mode 1 or categoryText in
		// mode 0, and only while an app is set; the path label id differs by mode.
		if ((v == iconLayout || v == categoryText) && appInfo != null) {
			if (mode == 1) {
				OpPathLabels.appendId(6357011L);
			} else if (mode == 0) {
				OpPathLabels.appendId(6553602L);
			}
			AdAnalyticsManager.getInstance().recordClicked(appInfo);
			// Apps of type 2 open as a web page through FeatureListAdapter; any other type opens
			// the details screen with data type 2.
			if (appInfo.getType() == 2) {
				FeatureListAdapter.openWebPage(activity, appInfo);
			} else {
				Intent intent = new Intent(activity, AppDetailsActivity.class);
				intent.putExtra("EXTRA_DATA_TYPE", 2);
				intent.putExtra("EXTRA_DATA", appInfo);
				getActivity().startActivity(intent);
			}
		}
	}

	/**
	 * Replaces both data objects without touching the views; call bindViews and bindView
	 * afterwards to show the new values.
	 */
	public void updateItem(ItemData data, AppInfo appInfo) {
		super.setData(data);
		this.appInfo = appInfo;
	}

	public void bindViews() {
		ItemData newsInfo = getData();
		// Text is bound only when both data and app are present, so a row missing either keeps its
		// previous text. Mode 1 has no summary view, so its summary is skipped.
		if (newsInfo != null && appInfo != null) {
			if (mode == 1) {
				setTitle(newsInfo.getTitle());
				setCategoryText(appInfo.getAppName());
				setExtraText(newsInfo.getExtraText());
			} else if (mode == 0) {
				setTitle(newsInfo.getTitle());
				setSummary(newsInfo.getSummary());
				setCategoryText(appInfo.getAppName());
				setExtraText(newsInfo.getExtraText());
			}
		}
	}

	private boolean isPluginEnabled() {
		return SettingsManager.getInstance(getActivity()).isEnabled();
	}

	@Override
	public void bindView() {
		if (mode != 0) {
			// The thumbnail is reloaded only while visible. thumbnailLoaded is reset and the old
			// image cleared before displayImage, so a reused row shows no stale picture.
			if (thumbnailView.getVisibility() == View.VISIBLE) {
				iconLoader.requestImage(getKey(), this);
				thumbnailLoaded = false;
				setThumbnail(null, true, false);
				iconLoader.displayImage(getKey(), this);
			}
			// The app icon is reloaded on every bind in mode 1 and cleared first for the same
			// reason.
			iconLoader.requestImage(getPackageName(), this);
			setIconDrawable(null);
			iconLoader.displayImage(getPackageName(), this);
		}
	}

	@Override
	public void unbindView() {
		if (mode != 0) {
			// Repeats bindView's requestImage calls for both keys and resets thumbnailLoaded, but
			// leaves the views as they are.
			iconLoader.requestImage(getKey(), this);
			thumbnailLoaded = false;
			iconLoader.requestImage(getPackageName(), this);
		}
	}

	@Override
	public Drawable getDefaultDrawable(Object key) {
		// A cache hit on the thumbnail key sets thumbnailLoaded, so setDrawable for that key skips
		// both the animation and loadData.
		Drawable d = DrawableCache.getSmallDrawable(key);

		if (d != null) {
			if (getKey().equals(key)) {
				thumbnailLoaded = true;
			}
		}
		return d;
	}

	@Override
	public Drawable getErrorDrawable(Object key) {
		Drawable d = null;
		// A null key yields no drawable. Otherwise the key's hash code as a decimal string names
		// the stored copy: a key hashing to 12345 is looked up as "12345" with loadDrawable, and
		// only on a miss is fetchDrawable tried with that name and the key itself.
		if (key != null) {
			String tmp = String.valueOf(key.hashCode());
			d = ImageLoader3.loadDrawable(activity, tmp, false);
			if (d == null) {
				d = ImageLoader3.fetchDrawable(activity, tmp, (String) key, false);
			}
		}
		return d;
	}

	@Override
	public boolean needsLoad(Object key) {
		// True only for this row's own keys, the package name or the image URL, and then only when
		// the SettingsManager switch is on; a null or foreign key gives false.
		return key != null && (getPackageName().equals(key) || getKey().equals(key)) ? isPluginEnabled() : false;
	}

	@Override
	protected boolean isCompact() {
		// The row counts as compact exactly when its thumbnail is already in the small-drawable
		// cache.
		return DrawableCache.getSmallDrawable(getKey()) != null;
	}

	@Override
	public void setDrawable(Object key, Drawable drawable) {
		// Every delivered drawable is cached and retained, whichever key it belongs to.
		DrawableCache.putSmallDrawable(key, drawable);
		DrawableCache.retainSmallDrawable(drawable);
		
		if (getKey().equals(key)) {
			// A fresh download leaves thumbnailLoaded false, so the thumbnail animates in and
			// loadData runs if the row is in the visible list. A thumbnail already found by
			// getDefaultDrawable set the flag, so neither happens. The flag is then cleared for
			// the next load.
			setThumbnail(drawable, false, !thumbnailLoaded);
			if (!thumbnailLoaded && isInVisibleList()) {
				loadData();
			}
			thumbnailLoaded = false;
		} else if (getPackageName().equals(key)) {
			setIconDrawable(drawable);
		}
	}
}
