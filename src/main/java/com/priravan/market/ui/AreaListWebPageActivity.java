/*
 * Hosts a web page plus a bottom area whose kind depends on the integer intent extra "EXTRA_TYPE"
 * held in mode. In MODE_MORE_AD the bottom area is a download bar whose buttons and progress bar
 * mirror the AppDownloadManager task state for the single app at appList index 0. Every listener
 * callback in that mode funnels through setReloadVisible, then refreshState, then
 * updateDownloadState. In the other modes the bottom area is a MarketListView backed by
 * AppListAdapter, slid in and out by onScrollChanged as the page scrolls. onCreate appends a
 * per-mode OpPathLabels id that onDestroy removes, and MODE_RELATIVE instances are kept in a
 * static stack that the title back button drains.
 */
package com.priravan.market.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.ui.widget.TextWithDrawableView;
import com.azyx.play.R;
import com.azyx.play.R.dimen;
import com.azyx.play.R.drawable;
import com.azyx.play.R.id;
import com.azyx.play.R.string;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ItemView;
import unnamed.ListAdapterBase;
import unnamed.MenuItem;
import unnamed.ActionBarLayout;
import unnamed.FastScrollWebLayout;
import unnamed.TextProgressBar;
import unnamed.Logger;
import unnamed.StringUtils2;
import unnamed.OpPathLabels;
import unnamed.Callback;
import unnamed.TaskRunner;
import unnamed.TaskRunner;
import unnamed.AppDownloadManager;
import unnamed.SettingsManager;
import unnamed.LaunchItemInfo;
import unnamed.TextHolder;
import unnamed.GiftUseTask;
import unnamed.AppBannerParser;
import unnamed.AppInfoRequest;
import unnamed.BaseRequest;
import unnamed.WebLoadComplete;
import unnamed.AppPreferenceStore;
import unnamed.TitleActionBar;
import unnamed.FeatureListAdapter;
import unnamed.AppCardHolder;

public class AreaListWebPageActivity extends WebPageBaseActivity implements FastScrollWebLayout.ScrollChangedListener,
		AppManager.StatusListener, AppManager.InstalledPackageListener, AppDownloadManager.BatchListener,
		AppDownloadManager.TaskEventListener {
	
	/**
	 * List adapter used in every mode except MODE_MORE_AD; each AppInfo row is an AppItemHolder.
	 * It keeps the holders it creates in holders so download callbacks can push one state to all
	 * rows at once. listType is the activity mode given to the constructor and selects the ids
	 * returned by getExtraViewType and getClickSourceId.
	 */
	public static class AppListAdapter extends FeatureListAdapter {
		/**
		 * Compact, single-line app card whose operation area is one text button; showStateView
		 * turns a download state code into that button's text, colors and enabled flag.
		 */
		class AppItemHolder extends AppCardHolder {

			public AppItemHolder(MarketBaseActivity activity, ListAdapterBase adapterBase, AppInfo data) {
				super(activity, adapterBase, data);
			}

			protected boolean isCompactLayout() {
				return true;
			}

			public int getIconSide() {
				// The icon side length comes from a dimension resource rather than a fixed pixel
				// count, so it follows screen density.
				return getActivity().loadDimension(R.dimen.list_icon_side_in_wap_bottom);
			}

			public int getIconSizeOverride() {
				return -1;
			}

			@Override
			public View createContentView() {
				// If inflation yields null, no field is assigned and null is returned to the
				// caller.
				View view = inflateLayout(R.layout.base_app_item_content);
				if (view != null) {

					centerContainer = view.findViewById(R.id.center_container);
					centerContainerWithoutImg = view.findViewById(R.id.center_container_without_img);
					centerContainerWithImg = view.findViewById(R.id.center_container_with_img);

					titleText = (TextView) view.findViewById(R.id.txt_title);
					titleText.setTypeface(Typeface.DEFAULT);

					titleWithDrawable = (TextWithDrawableView) view.findViewById(R.id.txt_with_drawable);

					ratingBar = (RatingBar) view.findViewById(R.id.rat_rating);
					// The rating is hidden at creation; createItem hides it again on every bind as
					// well.
					setRatingVisible(false);

					// This method does not look up centerProgressLeftInfo, so the null check makes
					// this a no-op while the field is unset.
					if (centerProgressLeftInfo != null) {
						centerProgressLeftInfo.setEllipsize(TruncateAt.END);
					}

					centerProgressRightInfo = (TextView) view.findViewById(R.id.center_progress_right_info);
					if (centerProgressRightInfo != null) {
						centerProgressRightInfo.setEllipsize(TruncateAt.END);
					}
					centerInfo = (TextView) view.findViewById(R.id.txt_center_info);
					// The cast needs centerInfo's parent in the layout to be a RelativeLayout; any
					// other parent type makes this line throw ClassCastException.
					RelativeLayout.LayoutParams clp = (LayoutParams) centerInfo.getLayoutParams();
					// The center info text takes the full row width.
					clp.width = LayoutParams.MATCH_PARENT;
					centerInfo.setLayoutParams(clp);
					centerInfoWithoutImg = (TextView) view.findViewById(R.id.txt_center_info_without_img);
					// The variant without an image gets the same full-width treatment, so the text
					// spans the row whichever variant is shown.
					RelativeLayout.LayoutParams withoutImgClp = (LayoutParams) centerInfoWithoutImg.getLayoutParams();
					withoutImgClp.width = LayoutParams.MATCH_PARENT;
					centerInfoWithoutImg.setLayoutParams(withoutImgClp);
					// The images found here are returned later by getMiddleImages, and createItem
					// re-anchors the first of them.
					findMiddleImages(view);

					rightInfo = (TextView) view.findViewById(R.id.txt_center_right_info);
					rightInfoWithoutImg = (TextView) view.findViewById(R.id.txt_center_right_info_without_img);
					centerProgressLayout = (RelativeLayout) view.findViewById(R.id.center_progress);
					// The extra progress views are built only when hasMultipleProgress is true;
					// otherwise multipleProgressBar and bottomProgressBar stay unset.
					if (hasMultipleProgress()) {
						multipleProgressBar = new TextProgressBar(getActivity());
						// The bar is zeroed before it is styled and attached, so it first appears
						// empty.
						resetMultipleProgressZero();
						multipleProgressBar.setProgressTextSize(getActivity().loadDimension(R.dimen.text_size_14_pt));
						multipleProgressBar.setProgressTextColor(getActivity().loadColor(R.color.item_content));
						// Mirroring the parent's drawable state lets the bar show pressed and
						// selected states together with the row.
						multipleProgressBar.setDuplicateParentStateEnabled(true);
						LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

						RelativeLayout lay = (RelativeLayout) view.findViewById(R.id.lay_multiple_progress);
						lay.setVisibility(View.VISIBLE);
						lay.addView(multipleProgressBar, lp);

						// 最底部的独占式相关下载进度

						progressLayout = (RelativeLayout) view.findViewById(R.id.lay_progress);
						// The bottom bar starts at 0, draws blue progress over a gray initial
						// segment and a bottom background, hides its text, and takes its height
						// from getProgressHeight.
						bottomProgressBar = new MarketProgressBar(getActivity());
						bottomProgressBar.setProgressBackgroundResource(R.drawable.bg_progress_bottom);
						bottomProgressBar.setInitialProgress(0);
						bottomProgressBar.setProgressResource(R.drawable.bg_progress_blue);
						bottomProgressBar.setProgressTextVisible(false);
						bottomProgressBar.setInitialProgressResource(R.drawable.bg_progress_gray);
						bottomProgressBar.setProgressTextColor(getActivity().loadColor(R.color.txt_op_downloading));
						RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getProgressHeight());
						progressLayout.addView(bottomProgressBar, progressParams);
					}
				}
				return view;
			}

			protected boolean isSingleLine() {
				return true;
			}

			/**
			 * Assigned only in createOpView; showStateView dereferences it without a null check,
			 * so createOpView must have run before any state is shown.
			 */
			private volatile TextView actionText;

			@Override
			public View createOpView() {

				// A wrapper sized to wrap width and full row height holds the button, and the
				// whole wrapper, not just the text, takes the tap.
				RelativeLayout relativeLayout = new RelativeLayout(getContext());
				LayoutParams containerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				relativeLayout.setLayoutParams(containerParams);

				actionText = new TextView(getActivity());
				actionText.setTextColor(getActivity().loadTextColor(R.color.featured_btn_txt_new));
				actionText.setGravity(Gravity.CENTER);
				actionText.setBackgroundDrawable(getActivity().loadDrawable(R.drawable.feautred_btn_new));
				actionText.setTextColor(getActivity().loadTextColor(R.color.featured_btn_txt_new));
				// Button width and height both come from dimension resources; the button is
				// centered vertically inside the wrapper.
				LayoutParams actionTextParams = new RelativeLayout.LayoutParams(getActivity().loadDimension(R.dimen.list_op_txt_width), getActivity().loadDimension(R.dimen.list_progress_height));
				actionTextParams.addRule(RelativeLayout.CENTER_VERTICAL);

				relativeLayout.addView(actionText, actionTextParams);

				// The holder itself receives the wrapper's clicks.
				relativeLayout.setOnClickListener(this);
				return relativeLayout;
			}

			@Override
			protected void showStateView(final int newState, boolean animate, final float progress) {
				// States 1, 5 and 6 restyle the button on every call; every other known state
				// restyles only when animate is true. A code not listed here sets state to -1,
				// logs it and returns before currentState is updated.
				switch (newState) {

				case 0:
					if (animate) {
						actionText.setBackgroundDrawable(getActivity().loadDrawable(R.drawable.feautred_btn_new));
						actionText.setTextColor(getActivity().loadTextColor(R.color.featured_btn_txt_new));
						actionText.setEnabled(true);
						// Button type 2 shows the item's own button text; any other type shows the
						// plain download label.
						if (((AppInfo) getData()).getButtonType() == 2) {
							actionText.setText(((AppInfo) getData()).getButtonText());
						} else {
							actionText.setText(getActivity().getString(R.string.download));
						}
					}
					break;
				case 7:
					if (animate) {
						actionText.setBackgroundDrawable(getActivity().loadDrawable(R.drawable.feautred_btn_new));
						actionText.setTextColor(getActivity().loadTextColor(R.color.featured_btn_txt_new));
						actionText.setEnabled(false);
						actionText.setText(getActivity().getString(R.string.waiting));
					}
					break;
				case 10:
					if (animate) {
						actionText.setBackgroundDrawable(getActivity().loadDrawable(R.drawable.feautred_btn_new));
						actionText.setTextColor(getActivity().loadTextColor(R.color.featured_btn_txt_new));
						actionText.setEnabled(false);
						actionText.setText(getActivity().getString(R.string.checking));
					}
					break;
				case 1:
					actionText.setBackgroundDrawable(getActivity().loadDrawable(R.drawable.feautred_btn_new));
					actionText.setTextColor(getActivity().loadTextColor(R.color.featured_btn_txt_new));
					actionText.setEnabled(true);
					// Progress is a fraction: 0.456 gives (int)45.6 = 45, shown as "45%". The
					// button stays enabled while downloading.
					actionText.setText((int) (progress * 100) + "%");
					break;
				case 2:
					if (animate) {
						// States 2, 3, 6 and 9 share the yellow background and text color; state 4
						// uses the open drawable with the yellow text color.
						actionText.setBackgroundDrawable(getActivity().loadDrawable(R.drawable.feautred_btn_yellow));
						actionText.setTextColor(getActivity().loadTextColor(R.color.yellow_btn_txt));
						actionText.setEnabled(true);
						actionText.setText(getActivity().getString(R.string.install));
					}
					break;
				case 3:
					if (animate) {
						actionText.setBackgroundDrawable(getActivity().loadDrawable(R.drawable.feautred_btn_yellow));
						actionText.setTextColor(getActivity().loadTextColor(R.color.yellow_btn_txt));
						actionText.setEnabled(false);
						actionText.setText(getActivity().getString(R.string.installing));
					}
					break;
				case 6:
					actionText.setTextColor(getActivity().loadTextColor(R.color.yellow_btn_txt));
					actionText.setBackgroundDrawable(getActivity().loadDrawable(R.drawable.feautred_btn_yellow));
					actionText.setEnabled(true);
					actionText.setText(getActivity().getString(R.string.resume));
					break;
				case 8:
					if (animate) {
						actionText.setBackgroundDrawable(getActivity().loadDrawable(R.drawable.feautred_btn_new));
						actionText.setTextColor(getActivity().loadTextColor(R.color.featured_btn_txt_new));
						actionText.setEnabled(true);
						actionText.setText(getActivity().getString(R.string.retry));
					}
					break;
				case 9:
					if (animate) {
						actionText.setBackgroundDrawable(getActivity().loadDrawable(R.drawable.feautred_btn_yellow));
						actionText.setTextColor(getActivity().loadTextColor(R.color.yellow_btn_txt));
						actionText.setEnabled(false);
						actionText.setText(getActivity().getString(R.string.wait_to_check));
					}
					break;
				case 4:
					if (animate) {
						actionText.setBackgroundDrawable(getActivity().loadDrawable(R.drawable.feautred_btn_open));
						actionText.setTextColor(getActivity().loadTextColor(R.color.yellow_btn_txt));
						actionText.setEnabled(true);
						actionText.setText(getActivity().getString(R.string.open));
					}
					break;
				case 5:
					actionText.setBackgroundDrawable(getActivity().loadDrawable(R.drawable.feautred_btn_new));
					actionText.setTextColor(getActivity().loadTextColor(R.color.featured_btn_txt_new));
					actionText.setEnabled(true);
					actionText.setText(getActivity().getString(R.string.update));
					break;
				default:
					// Unknown codes leave the button's look unchanged.
					state = -1;
					Logger.e("Undefined state " + newState);
					return;
				}
				// Reached only for the listed codes, so currentState holds the last code that was
				// handled.
				currentState = newState;

			}
		}

		@Override
		public boolean isRecommendEnabled() {
			// Recommendation rows are turned off for this list.
			return false;
		}

		public AppListAdapter(MarketBaseActivity activity, List<? extends AppInfo> data, ListView listView,int type) {
			// listType is assigned after the base constructor returns, so any code the base
			// constructor runs still sees 0.
			super(activity, data, listView);
			listType=type;
		}

		@Override
		protected BaseRequest loadData(List<AppInfo> data, List<LaunchItemInfo> launchDatas, int pageSize, int currentPageSize) {
			// No page request is built here; rows come from the list given to the constructor and
			// from the activity's setItems call.
			return null;
		}

		/**
		 * Null until createItem makes its first holder; holders are appended in creation order and
		 * nothing in this class removes them. Reused holders are not added twice.
		 */
		List<AppItemHolder> holders = null;

		@Override
		protected ItemView createItem(int position, ItemView convertView) {
			// Items that are not AppInfo produce a null view. A convertView that is an
			// AppItemHolder is reused; otherwise a new holder is made, given this adapter as its
			// state listener and recorded in holders.
			Object obj = getItem(position);
			ItemView v = null;
			if (obj instanceof AppInfo) {
				AppInfo data = (AppInfo) obj;
				AppItemHolder appHolder = null;
				// instanceof is already false for null, so the null test does not change the
				// result.
				if (convertView != null && convertView instanceof AppItemHolder) {
					appHolder = (AppItemHolder) convertView;
				} else {
					if (holders == null) {
						holders = new ArrayList<AppItemHolder>(1);
					}
					appHolder = new AppItemHolder(getActivity(), this, data);
					appHolder.setStateListener(this);
					holders.add(appHolder);
				}
				// Every bind re-applies the full row style, so a recycled holder does not keep
				// settings from the item it showed before.
				appHolder.getRootView().setBackgroundColor(getActivity().loadColor(R.color.arelist_web));// 设置view的背景色
				appHolder.setPosition(position);// 设置应用在listview中的位置
				Logger.e("Ads getHolder " + appHolder);
				appHolder.setTitleTopMargin(0);// 设置应用的标题上外边距（单位pixel）

				appHolder.setTitle(data.getTitle());// 设置应用的标题
				appHolder.setTitleColor(getActivity().loadColor(R.color.arelist_title));// 设置应用的标题颜色
				appHolder.setRatingVisible(false);// 设置应用的评级view的隐藏
				appHolder.setRatingGone(true);
				appHolder.setBottomInfoVisible(false);// 设置应用的底部信息view隐藏
				appHolder.setCenterInfoVisible(true);// 设置应用的中部基本信息view显示
				appHolder.setRightInfoVisible(false);// 设置应用的右部信息view隐藏
				appHolder.setCenterInfo(data.getSummary());// 设置应用的中部基本信息文本
				// The center image slot is turned on only when the holder reports an icon URL.
				appHolder.setCenterContainerImage(appHolder.hasIconUrl());// 激活应用的中部信息view图片显示功能
				appHolder.setCenterProgressVisible(false);// 设置应用的中部下载进度view的隐藏

				View v2 = null;
				// Only the first middle image is re-anchored. addRule with 0 removes a rule, so
				// the left alignment is dropped and the image is placed to the right of the rating
				// bar.
				View[] imgs = appHolder.getMiddleImages();
				if (imgs != null && imgs.length > 0) {
					v2 = imgs[0];
					if (v2 != null) {
						RelativeLayout.LayoutParams lp = (LayoutParams) v2.getLayoutParams();
						lp.addRule(RelativeLayout.RIGHT_OF, 0);
						// 与父对齐的规则
						lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
						lp.addRule(RelativeLayout.RIGHT_OF, R.id.rat_rating);
						v2.setLayoutParams(lp);
					}
				}

				// 更新界面
				appHolder.bindView();
				v = appHolder;
			}

			return v;
		}

		@Override
		protected int getExtraViewType(int position) {
			if (listType == 1) {
				switch (position) {
				case 0:
					return 33619969;
				case 5:
					return 33619970;
				}
			} else if (listType == 2) {
				switch (position) {
				case 0:
					return 33751041;
				case 5:
					return 33751042;
				}
			}else if (listType == 4) {
				switch (position) {
				case 0:
					return 54984705;
				case 5:
					return 54984706;
				}
			}else if (listType == 3) {
				switch (position) {
				case 0:
					return 6619137;
				case 5:
					return 6619138;
				}
			}else if (listType == 5) {
				switch (position) {
				case 0:
					return 33882113;
				case 5:
					return 33882114;
				}
			}
			return 0;
		}

		@Override
		protected int getClickSourceId() {
			// listType is matched against the activity's mode constants; MODE_MORE_AD, or any
			// value not listed, leaves the result at 0.
			int sourceType = 0;
			switch (listType) {
			case MODE_DETAIL:
				sourceType = 33619971;
				break;
			case MODE_GAME:
				sourceType = 33751043;
				break;
			case MODE_THEME:
				sourceType = 6619139;
				break;
			case MODE_AREA:
				sourceType = 54984707;
				break;
			case MODE_RELATIVE:
				sourceType = 33882115;
				break;
			}
			return sourceType;
		}

		@Override
		protected CharSequence getItemDescription(int position, AppInfo data) {
			// The download count is concatenated with a localized suffix, so a count of 1200 reads
			// as "1200" followed by the downloadnums string.
			return data.getDownloadCount() + getActivity().loadString(R.string.downloadnums);
		}

		protected boolean hasHeader() {
			// No header row is added to this list.
			return false;
		}

		@Override
		protected CharSequence getItemCenterInfo(int index, AppInfo data) {
			return data.getSummary();
		}

		@Override
		public void onDownloadComplete(long appId) {
			MarketBaseActivity activity = getActivity();
			if (activity != null && !activity.isFinishing()) {
				hasNoBannerAbove(3);
			}
		}

		// 在界面线程中把状态设置到所有的item
		private void hasNoBannerAbove(final int newState) {
			// Callers check first that the activity is present and not finishing; this method
			// dereferences it directly.
			MarketBaseActivity activity = getActivity();
			// The state change is posted so that all holders are touched on the UI thread even
			// when the callback arrives on another thread.
			activity.post(new Runnable() {
				@Override
				public void run() {
					// Holders is still null before the first row is created, so there is nothing
					// to update then.
					if (holders != null) {
						for (int i = 0; i < holders.size(); i++)
							holders.get(i).setState(newState);
					}
				}
			});
		}

		@Override
		public void onDownloadUpdated(long appId, boolean isSilent) {
			MarketBaseActivity activity = getActivity();
			if (activity != null && !activity.isFinishing()) {
				if (!isSilent) {
					super.onDownloadUpdated(appId, isSilent);
				} else {
					hasNoBannerAbove(4);
				}
			}
		}

		@Override
		public void onPauseCleared(long appId) {
			MarketBaseActivity activity = getActivity();
			if (activity != null && !activity.isFinishing()) {
				hasNoBannerAbove(2);
			}
		}

		@Override
		public void notifyChanged() {
			// After the base adapter notifies, one refresh is posted per holder. The loop index is
			// copied to a final local because the anonymous Runnable can only capture final
			// variables.
			super.notifyChanged();
			if (holders != null && getActivity() != null) {
				for (int i = 0; i < holders.size(); i++) {
					final int index = i;
					getActivity().post(new Runnable() {
						@Override
						public void run() {
							holders.get(index).refresh();
						}
					});
				}
			}
		}

		/**
		 * 0 matches no branch in getExtraViewType or getClickSourceId until the constructor
		 * assigns the mode.
		 */
		private int listType = 0;

	};

	/**
	 * Static, so it spans activity instances. Only MODE_RELATIVE instances are added in onCreate
	 * and removed in onDestroy, and onTitleBackClick empties it. It holds strong references until
	 * an entry is removed.
	 */
	private static LinkedList<AreaListWebPageActivity> activityStack = new LinkedList<AreaListWebPageActivity>();
	private String title;
	private String url;
	/**
	 * Raw JSON from the "EXTRA_SHARE" extra; parseShareInfo fills the share fields from it, and a
	 * non-empty value enables the share action in createActionBar for modes 2, 3 and 4.
	 */
	private String shareJson;
	/**
	 * Built in initData. Most methods read index 0 directly, so they need the list to be non-null
	 * and non-empty.
	 */
	private List<AppInfo> appList;
	/**
	 * OpPathLabels path captured in onCreate after the mode's id is appended; onClick extends it
	 * to form download refers.
	 */
	private String pagePath;
	/**
	 * From "EXTRA_PACKAGENAME", or else the EXTRA_DATA item's package. A non-empty value makes
	 * onPageLoaded send the bottom height to the page, and it is the package named in the
	 * launch-time AppInfoRequest.
	 */
	private String packageName;
	private String extraInfo;
	private long extraAid;
	private AppListAdapter adapter;
	private View bottomView;
	private RelativeLayout optionLayout;
	private RelativeLayout progressLayout;
	private ImageButton startButton;
	private ImageButton pauseButton;
	private ImageButton cancelButton;

	private MarketProgressBar progressBar;
	/**
	 * The last state rendered by updateDownloadState, stored after a 6 for an uninstalled app has
	 * been turned into 5.
	 */
	private Integer downloadState;

	private View downloadButton;
	private ImageView downloadIcon;
	private TextView downloadText;

	private View installButton;
	private View installIcon;
	private TextView installText;

	private View updateButton;
	private ImageView updateIcon;
	private TextView updateText;

	private View openButton;
	private View openIcon;
	private TextView openText;

	private View noUpdateButton;
	private View installingButton;

	private View validateButton;
	private TextView validatingText;

	private Animation hideAnimation;
	private Animation showAnimation;
	/**
	 * Last package info accepted by onPackageAdded for this app. A repeat event with the same name
	 * and version code is skipped; the field is cleared when that package is removed.
	 */
	private PackageInfo installedPackage;
	/**
	 * These values are the "EXTRA_TYPE" codes, and they are also passed to AppListAdapter as
	 * listType.
	 */
	static final int MODE_DETAIL = 1;
	static final int MODE_THEME = 3;
	static final int MODE_GAME = 2;
	static final int MODE_RELATIVE = 5;
	static final int MODE_AREA = 4;
	static final int MODE_MORE_AD = 6;

	/**
	 * Stays -1 when the intent lacks "EXTRA_TYPE"; -1 matches no mode constant, so every mode
	 * branch is skipped.
	 */
	private int mode = 0;
	private MarketListView listView = null;
	/**
	 * Makes onPageLoaded act once per load. The reload action (-7) sets it back to false so the
	 * next load reports again.
	 */
	private boolean loaded = false;
	/**
	 * Starts true and is changed only by refreshOpenEnabled, which updates it only while the app
	 * is installed.
	 */
	private boolean openEnabled = true;

	@Override
	public void onCreate(Bundle bundle) {
		// mode is read before super.onCreate, and each mode appends its own path label id;
		// MODE_AREA appends none.
		this.mode = getIntent().getIntExtra("EXTRA_TYPE", -1);
		if (mode == MODE_DETAIL) {
			OpPathLabels.appendId(33619968L);
		} else if (mode == MODE_GAME) {
			OpPathLabels.appendId(33751040L);
		} else if (mode == MODE_THEME) {
			OpPathLabels.appendId(6619136L);
		} else if (mode == MODE_RELATIVE) {
			OpPathLabels.appendId(33882112L);
			// Only MODE_RELATIVE pages join the stack that the title back button drains.
			activityStack.add(this);
		} else if (mode == MODE_MORE_AD) {
			OpPathLabels.appendId(57147392L);
		}
		// The snapshot includes the label appended just above, so later refers built from pagePath
		// carry it.
		this.pagePath = OpPathLabels.getPath();
		super.onCreate(bundle);
	}

	@Override
	public View createContentView() {
		// In list modes with a bottom view, this activity listens to web view scrolling and the
		// list starts INVISIBLE, so onScrollChanged decides when it slides in.
		View view = super.createContentView();
		if (getBottomView() != null && mode != MODE_MORE_AD) {
			this.getWebFrame().getFastScrollWebView().setScrollChangedListener(this);
			this.getBottomView().setVisibility(View.INVISIBLE);
		}

		return view;
	}

	@Override
	public boolean useCustomTitle() {
		// MODE_MORE_AD always uses the default title; the other modes defer to the base class.
		return this.mode == MODE_MORE_AD ? false : super.useCustomTitle();
	}

	@Override
	public ActionBarLayout createActionBar() {
		// The share bar is used only for modes 2, 3 and 4, and only if shareJson is already
		// non-empty when this runs.
		if ((mode == MODE_GAME || mode == MODE_THEME || mode == MODE_AREA) && !StringUtils2.isEmpty(this.shareJson)) {
			TitleActionBar shareBar = new TitleActionBar(this) {
				@Override
				public View createLeftView() {
					// The left side shows the custom title view when custom titles are on,
					// otherwise the bar's own default.
					return (AreaListWebPageActivity.this.useCustomTitle()) ? AreaListWebPageActivity.this.createCustomTitleView() : super.createLeftView();
				}

			};
			this.titleActionBar = shareBar;
			// Unless the title is managed elsewhere, initViews (the intent title) goes into
			// titleView for custom titles or into the bar title otherwise.
			if (!this.isTitleManaged()) {
				if (this.useCustomTitle()) {
					this.titleView.setText(this.initViews());
				} else {
					this.titleActionBar.setTitle(this.initViews());
				}
			}

			TitleActionBar bar = this.titleActionBar;
			// onActionItemClick matches this item through its sort order against id.share.
			MenuItem shareItem = new MenuItem(id.share, id.share, Integer.valueOf(drawable.ic_web_share), null, 2, null);
			bar.addActionItem(shareItem);
			bar.setActionVisibility(id.share, View.VISIBLE);
			bar.setOnActionItemClickListener(this);

			if (useCustomTitle()) {
				// The reload item (-7) is added only with a custom title; clicking it resets
				// loaded before the base class handles it.
				MenuItem reloadItem = new MenuItem(-7, -7, Integer.valueOf(drawable.ic_act_reload_selector), null, 2,
						null);
				this.titleActionBar.addActionItem(reloadItem);
			}

			this.titleActionBar.setOnNavigationListener(this);
			// Actions -4 and -1 are hidden. MODE_MORE_AD instead makes them visible.
			this.titleActionBar.setActionVisibility(-4, View.GONE);
			this.titleActionBar.setActionVisibility(-1, View.GONE);
			return this.titleActionBar;
		} else {
			// The base action bar is cast, so the base class must return a TitleActionBar here or
			// this line throws ClassCastException.
			this.titleActionBar = (TitleActionBar) super.createActionBar();
			if (mode == MODE_MORE_AD) {
				this.titleActionBar.setActionVisibility(-4, View.VISIBLE);
				this.titleActionBar.setActionVisibility(-1, View.VISIBLE);
			}
			return this.titleActionBar;
		}
	}

	@Override
	protected void onTitleBackClick() {
		// Pops every stacked page and finishes each one except this one, then finishes this page;
		// the stack is empty afterwards. A page in any mode drains it, so it also closes stacked
		// MODE_RELATIVE pages.
		while (activityStack.size() > 0) {
			AreaListWebPageActivity webPageActivity = activityStack.pop();
			if (webPageActivity != this) {
				webPageActivity.finish();
			}
		}
		this.finishAndReturn();
	}

	@Override
	protected void registerListeners() {
		super.registerListeners();
		// Pairs with unregisterListeners; while registered, AppManager status changes reach
		// onStatus.
		AppManager.getInstance(this).addStatusListener(this);
	}

	@Override
	protected void unregisterListeners() {
		super.unregisterListeners();
		AppManager.getInstance(this).removeStatusListener(this);
	}

	private void buildShareObject() {
		// Used by the install button: the first app's info is passed to installAppInfo with both
		// flags false.
		AppInfo appInfo = appList.get(0);
		AppDownloadManager.getInstance(getActivity()).installAppInfo(appInfo, false, false);
	}

	protected void startDownload(String refer) {
		// The app's holder text travels with the download request.
		TextHolder text = new TextHolder();
		text.setText(appList.get(0).getHolderText());
		final AppInfo appInfo = appList.get(0);
		// The flag is true exactly when the app's last refer is empty.
		boolean isLastReferIsSearch = StringUtils2.isEmpty(appInfo.getLastRefer());
		AppDownloadManager.getInstance(getActivity()).downloadAppWithPath(getActivity(), appInfo,
				new AppDownloadManager.AppIdCallback() {
					@Override
					public void onCallback(long expand) {
						// Once the download manager reports back, the gray initial segment of the
						// bar is redrawn from the task's remaining ratio.
						updateInitialProgress();
					}
				}, text, false, isLastReferIsSearch, refer);

	}

	@Override
	public void onClick(View view) {
		// The first app is read before the switch, so even clicks passed on to the base class need
		// a non-empty appList.
		final AppInfo appInfo = appList.get(0);
		int viewId = view.getId();
		switch (viewId) {
		case id.btn_download:
			// The refer is pagePath plus a fixed suffix: a path "a,b" becomes "a,b,57147393"; the
			// update button uses a different suffix.
			startDownload(pagePath + ",57147393");

			break;
		case id.btn_install:

			buildShareObject();

			break;
		case id.btn_update:
			startDownload(pagePath + ",57147394");
			break;
		case id.btn_open:
			// A key missing from the extras reads as 0 from getInt, and 0 passes the != -1 check.
			// The report task runs off the UI thread while the app launch below proceeds without
			// waiting for it.
			Intent adsIntent = getActivity().getIntent();
			final int adsType = adsIntent.getExtras().getInt("EXTRA_DATA_ADS_TYPE");
			final long adsId = adsIntent.getExtras().getLong("EXTRA_DATA_ADS_ID");
			if (adsType != -1) {
				TaskRunner.execute(new Runnable() {
					@Override
					public void run() {
						GiftUseTask task = new GiftUseTask(getActivity());
						task.setInput(adsType, adsId, appInfo.getAppId(), appInfo.getPackageName());
						task.send();
					}
				});
			}

			getActivity().launchApp(appInfo.getPackageName(), appInfo.getAppId());
			break;
		case id.btn_to_validate:
			// Asks the download manager about the task with this app's id.
			AppDownloadManager.getInstance(getActivity()).isTaskInstalled(appInfo.getAppId());
			break;
		case id.btn_start:
			// Start, pause and cancel live in the progress layout shown while a task exists.
			resumeDownload();
			break;

		case id.btn_pause:
			pauseDownload();
			break;
		case id.btn_cancel:
			cancelDownload();
			break;
		default:
			super.onClick(view);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter.unregisterListeners();
		}
		if (mode == MODE_DETAIL) {
			OpPathLabels.removeBackward(33619968L, true);
			OpPathLabels.removeToLastUiNode();
			OpPathLabels.beginBackward();
		} else if (mode == MODE_GAME) {
			OpPathLabels.removeBackward(33751040L, true);
			OpPathLabels.removeToLastUiNode();
			OpPathLabels.beginBackward();
		} else if (mode == MODE_THEME) {
			OpPathLabels.removeBackward(6619136L, true);
			OpPathLabels.removeToLastUiNode();
			OpPathLabels.beginBackward();
		} else if (mode == MODE_RELATIVE) {
			OpPathLabels.removeBackward(33882112L, true);
			OpPathLabels.removeToLastUiNode();
			OpPathLabels.beginBackward();
			activityStack.remove(this);
		} else if (mode == MODE_MORE_AD) {
			OpPathLabels.removeBackward(57147392L, true);
			OpPathLabels.removeToLastUiNode();
			OpPathLabels.beginBackward();
		}
	}

	@Override
	public void onResume() {
		// Adapter listeners are registered on each resume, before the base resume runs.
		if (adapter != null) {
			adapter.registerListeners();
			registerAdapter(adapter);
		}
		super.onResume();
	}

	private void blockTouch(ViewGroup view) {
		// Returning true consumes every touch on the layout itself, so touches on the bar's
		// background stop there.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	@Override
	public int getBottomHeight() {
		// In MODE_MORE_AD the bar height is the navigation bar dimension; other modes keep the
		// base height.
		return (mode == MODE_MORE_AD) ? getDimenPixels(R.dimen.navi_bar_height) : super.getBottomHeight();
	}

	@Override
	public View createBottomView() {
		// MODE_MORE_AD inflates the download bar, wires each button to onClick, hides the favorite
		// and share buttons, attaches a progress bar and renders the current task state. Other
		// modes return a hidden list bound to appList.
		if (mode == MODE_MORE_AD) {
			// Runs first so the state render below already knows whether the installed app has a
			// launcher; it reads appList index 0.
			refreshOpenEnabled();
			bottomView = getActivity().inflateView(R.layout.app_detail_introduction_bottom);
			optionLayout = (RelativeLayout) bottomView.findViewById(R.id.relative_option_layout);
			progressLayout = (RelativeLayout) bottomView.findViewById(R.id.relative_progress_layout);
			blockTouch(optionLayout);
			blockTouch(progressLayout);
			downloadButton = bottomView.findViewById(id.btn_download);
			downloadButton.setBackgroundDrawable(getActivity().loadDrawable(drawable.btn_download_details_infor));
			downloadButton.setOnClickListener(this);
			downloadIcon = (ImageView) downloadButton.findViewById(id.img_download);
			downloadText = (TextView) downloadButton.findViewById(id.txt_download);

			installButton = bottomView.findViewById(id.btn_install);
			installButton.setBackgroundDrawable(getActivity().loadDrawable(drawable.btn_download_details_infor));
			installButton.setOnClickListener(this);
			installIcon = installButton.findViewById(id.img_install);
			installText = (TextView) installButton.findViewById(id.txt_install);

			updateButton = bottomView.findViewById(id.btn_update);
			updateButton.setBackgroundDrawable(getActivity().loadDrawable(drawable.btn_download_details_infor));
			updateButton.setOnClickListener(this);
			updateIcon = (ImageView) updateButton.findViewById(id.img_update);
			updateText = (TextView) updateButton.findViewById(id.txt_update);

			openButton = bottomView.findViewById(R.id.btn_open);
			openButton.setBackgroundDrawable(getActivity().loadDrawable(drawable.btn_download_details_infor));
			openButton.setOnClickListener(this);
			openIcon = openButton.findViewById(id.img_open);
			openText = (TextView) openButton.findViewById(id.txt_open);

			noUpdateButton = bottomView.findViewById(id.btn_no_update);
			noUpdateButton.setBackgroundDrawable(getActivity().loadDrawable(drawable.btn_download_details_infor));
			// The no-update button is shown as disabled and gets no click listener.
			noUpdateButton.setEnabled(false);

			installingButton = bottomView.findViewById(id.btn_installing);
			installingButton.setBackgroundDrawable(getActivity().loadDrawable(drawable.btn_download_details_infor));
			installingButton.setEnabled(false);
			installingButton.setOnClickListener(this);

			validateButton = bottomView.findViewById(id.btn_to_validate);
			validateButton.setBackgroundDrawable(getActivity().loadDrawable(drawable.btn_download_details_infor));
			validateButton.setOnClickListener(this);

			validatingText = (TextView) bottomView.findViewById(id.btn_validating);
			validatingText.setBackgroundDrawable(getActivity().loadDrawable(drawable.bg_intro_progress));
			startButton = (ImageButton) bottomView.findViewById(id.btn_start);
			startButton.setOnClickListener(this);
			pauseButton = (ImageButton) bottomView.findViewById(id.btn_pause);
			pauseButton.setOnClickListener(this);
			cancelButton = (ImageButton) bottomView.findViewById(id.btn_cancel);
			cancelButton.setOnClickListener(this);
			bottomView.findViewById(R.id.add_fav_btn).setVisibility(View.GONE);
			bottomView.findViewById(R.id.del_fav_btn).setVisibility(View.GONE);
			bottomView.findViewById(R.id.share_btn).setVisibility(View.GONE);

			RelativeLayout progressGroup = (RelativeLayout) bottomView.findViewById(R.id.progress_layout);
			progressBar = new MarketProgressBar(getActivity(), true);
			// The bar is zeroed before its drawables, minimum width and text style are set.
			resetProgress();
			progressBar.setProgressBackgroundResource(drawable.bg_gray_progress);
			progressBar.setInitialProgressResource(drawable.bg_init_progress);
			progressBar.setProgressResource(drawable.bg_second_progress);
			progressBar.setMinProgressWidth(getActivity().loadDimension(dimen.detail_download_progress_min_width));
			progressBar.setProgressTextSize(getActivity().loadDimension(dimen.general_rule_f_2));
			progressBar.setProgressTextColor(getActivity().loadTextColor(R.color.bt_text));
			// Tapping the bar toggles the task: state 3 resumes it, state 1 pauses it. A null
			// state means there is no task, and any other state does nothing.
			progressBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					long appId = appList.get(0).getAppId();
					Integer downState = AppDownloadManager.getInstance(getActivity()).getTaskState(appId);
					if (downState != null) {
						if (downState == 3) {
							resumeDownload();
						} else if (downState == 1) {
							pauseDownload();
						}
					}
				}
			});
			progressGroup.addView(progressBar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			// Renders the current state right away, with initProgress true.
			setReloadVisible(true);
			return bottomView;
		} else {
			listView = new MarketListView(getActivity());
			listView.setBackgroundColor(getActivity().resolveColor(android.R.color.transparent));
			adapter = new AppListAdapter(getActivity(), appList, listView,mode);
			listView.setAdapter(adapter);
			// The list starts GONE; the adapter fills it when appList or setItems provides rows.
			listView.setVisibility(View.GONE);
			return listView;
		}
	}

	private void resumeDownload() {
		TextHolder text = new TextHolder();
		text.setText(appList.get(0).getHolderText());
		// The task is restarted by app id, with the app's holder text; the callback does nothing.
		AppDownloadManager.getInstance(getActivity()).startTaskById(getActivity(), appList.get(0).getAppId(),
				new AppDownloadManager.AppIdCallback() {
					@Override
					public void onCallback(long expand) {
					}
				}, text);

	}

	public void setBottomVisible(int visible) {
		// Both 0 and 1 make the bar visible, with case 1 falling through to the default break; any
		// other value leaves it as it is. The callers in this class pass 0.
		switch (visible) {
		case 0:
			bottomView.setVisibility(View.VISIBLE);
			break;
		case 1:
			bottomView.setVisibility(View.VISIBLE);
		default:
			break;
		}
	}

	private void cancelDownload() {
		// Shows a confirmation dialog. On OK the task is removed unless it is installing, and the
		// cancel button has no listener, so it only closes the dialog.
		if (getActivity() != null) {
			getActivity()
					.showConfirmDialog(null, R.string.dlg_msg_cancel_download, R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (!AppDownloadManager.getInstance(getActivity()).isInstalling(appList.get(0).getAppId())) {
								AppDownloadManager.getInstance(getActivity()).removeTaskById(
										appList.get(0).getAppId());
							}
						}
					}, R.string.cancel, null);
		}
	}

	private void pauseDownload() {
		// Pauses the download task for the first app's id.
		AppDownloadManager.getInstance(getActivity()).pauseTaskById(appList.get(0).getAppId());
	}

	/**
	 * Central renderer for the MODE_MORE_AD bar. It hides and re-enables all action buttons, turns
	 * a 6 for an uninstalled app into 5, stores the state, then shows either the button row
	 * (optionLayout) or the progress row (progressLayout). A state not handled below, such as 7,
	 * leaves every action button hidden.
	 */
	private void updateDownloadState(Integer downloadState, boolean initProgress) {
		// Returns early if the first app entry or the activity is null.
		if (appList.get(0) == null || getActivity() == null) {
			return;
		}
		String packageName = appList.get(0).getPackageName();
		// packageName was just read from the same item, so only a null package name returns here.
		if (packageName == null || !packageName.equals(appList.get(0).getPackageName())) {
			return;
		}
		Logger.d("====detail downloadState = " + downloadState + "=====");
		hideActionButtons();
		AppManager appManager = AppManager.getInstance(getActivity());
		AppDownloadManager downloadManager = AppDownloadManager.getInstance(getActivity());
		boolean installed = appManager.hasInstalled(packageName);
		// Example: a task in state 6 whose app is not installed is rendered as state 5, the
		// install-button path.
		if (downloadState != null && downloadState == 6 && !installed) {
			downloadState = 5;
		}
		this.downloadState = downloadState;
		if (downloadState == null || downloadState == 0) {
			// null or 0 with the app installed: another package gets the open button, or update if
			// the installed version is older than the item's versionCode. This application's own
			// package gets update, or the disabled no-update button when not older.
			if (installed) {
				optionLayout.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);
				installingButton.setVisibility(View.GONE);
				setBottomVisible(0);
				if (!getActivity().getPackageName().equals(appList.get(0).getPackageName())) {
					openButton.setVisibility(View.VISIBLE);
					openIcon.setVisibility(View.VISIBLE);
					openText.setText(getActivity().getString(R.string.open));// 打开当前的app
					if (!openEnabled) {
						openButton.setEnabled(false);
					} else {
						openButton.setEnabled(true);
					}

					// 判断是不是最新的，如果不是，应该有升级按钮
					boolean needUpdate = appManager.isOlderThan(packageName,
							appList.get(0).getVersionCode());
					// An older installed version replaces open with update.
					if (needUpdate) {
						updateButton.setVisibility(View.VISIBLE);
						updateIcon.setVisibility(View.VISIBLE);
						updateText.setText(R.string.update);// 提醒用户升级当前app
						openButton.setVisibility(View.GONE);
						downloadButton.setVisibility(View.GONE);
					}
				} else {
					updateButton.setVisibility(View.VISIBLE);
					updateIcon.setVisibility(View.VISIBLE);
					updateText.setText(R.string.update);
					// 判断是不是最新的，如果不是，应该有升级按钮
					boolean needUpdate = appManager.isOlderThan(packageName,
							appList.get(0).getVersionCode());
					// When the installed copy is not older, the disabled no-update button replaces
					// update.
					if (!needUpdate) {
						noUpdateButton.setVisibility(View.VISIBLE);
						updateButton.setVisibility(View.GONE);
					}
				}
			} else {
				// Not installed and no task: only the download button is offered.
				optionLayout.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);
				downloadButton.setVisibility(View.VISIBLE);
				setBottomVisible(0);
				downloadIcon.setVisibility(View.VISIBLE);
				downloadIcon.setImageResource(drawable.ic_down_icon);
				downloadText.setText(getActivity().getString(R.string.download));
			}
		} else if (downloadState == 3) {
			// State 3 shows the start button and the progress row, passing initProgress through.
			optionLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			setBottomVisible(0);
			showStartButton();
			updateProgress(initProgress, false);
		} else if (downloadState == 1) {
			// State 1 shows the pause button and animated progress.
			optionLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			setBottomVisible(0);
			showPauseButton();
			updateProgress(initProgress, false);
		} else if (downloadState == 2) {
			optionLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			setBottomVisible(0);
			showPauseButton();
			// State 2 shows the pause button with the waiting text (isChecking true) instead of a
			// running bar.
			updateProgress(initProgress, true);
		} else if (downloadState == 9) {
			// State 9 shows only the validating text in the button row.
			optionLayout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
			validatingText.setVisibility(View.VISIBLE);
			downloadButton.setVisibility(View.GONE);
			installButton.setVisibility(View.GONE);
			openButton.setVisibility(View.GONE);
			updateButton.setVisibility(View.GONE);
			noUpdateButton.setVisibility(View.GONE);
			setBottomVisible(0);
		} else if (downloadState == 8) {
			// State 8 clears the progress bar and offers only the validate button.
			resetProgress();
			optionLayout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
			downloadButton.setVisibility(View.GONE);
			validatingText.setVisibility(View.GONE);
			validateButton.setVisibility(View.VISIBLE);
			installButton.setVisibility(View.GONE);
			openButton.setVisibility(View.GONE);
			updateButton.setVisibility(View.GONE);
			noUpdateButton.setVisibility(View.GONE);
			setBottomVisible(0);
		} else if (downloadState == 5) {
			// State 5 shows install in both branches. For an installed package other than this
			// application's own, only open's enabled flag is set, and open stays hidden.
			resetProgress();
			optionLayout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
			validatingText.setVisibility(View.GONE);
			validateButton.setVisibility(View.GONE);
			if (installed) {
				setBottomVisible(0);
				installButton.setVisibility(View.VISIBLE);
				installIcon.setVisibility(View.VISIBLE);
				installText.setText(getActivity().getString(R.string.install));
				if (getActivity().getPackageName().equals(appList.get(0).getPackageName())) {
					installButton.setVisibility(View.VISIBLE);
					installIcon.setVisibility(View.VISIBLE);
					installText.setText(getActivity().getString(R.string.install));
				} else {
					if (!openEnabled) {
						openButton.setEnabled(false);
					} else {
						openButton.setEnabled(true);
					}
				}
			} else {
				setBottomVisible(0);
				installButton.setVisibility(View.VISIBLE);
				installIcon.setVisibility(View.VISIBLE);
				installText.setText(getActivity().getString(R.string.install));
			}
			// While the task is installing, install and open give way to the disabled installing
			// button.
			if (downloadManager.isInstalling(appList.get(0).getAppId())) {
				installButton.setVisibility(View.GONE);
				openButton.setVisibility(View.GONE);
				installingButton.setVisibility(View.VISIBLE);
			} else {
				installingButton.setVisibility(View.GONE);
			}
		} else if (downloadState == 6) {
			// State 6 arrives here only for installed apps because of the remap above; it renders
			// the same choices as the installed idle case.
			optionLayout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
			validatingText.setVisibility(View.GONE);
			validateButton.setVisibility(View.GONE);
			installingButton.setVisibility(View.GONE);
			setBottomVisible(0);
			if (getActivity().getPackageName().equals(appList.get(0).getPackageName())) {
				updateButton.setVisibility(View.VISIBLE);
				updateIcon.setVisibility(View.VISIBLE);
				updateText.setText(R.string.update);
				// 判断是不是最新的，如果不是，应该有升级按钮
				boolean needUpdate = appManager.isOlderThan(packageName,
						appList.get(0).getVersionCode());
				if (!needUpdate) {
					updateButton.setVisibility(View.GONE);
					noUpdateButton.setVisibility(View.VISIBLE);
				}
			} else {
				openButton.setVisibility(View.VISIBLE);
				openIcon.setVisibility(View.VISIBLE);
				openText.setText(getActivity().getString(R.string.open));
				if (!openEnabled) {
					openButton.setEnabled(false);
				} else {
					openButton.setEnabled(true);
				}

				// 判断是不是最新的，如果不是，应该有升级按钮
				boolean needUpdate = appManager.isOlderThan(packageName, appList.get(0).getVersionCode());
				if (needUpdate) {
					updateButton.setVisibility(View.VISIBLE);
					updateIcon.setVisibility(View.VISIBLE);
					updateText.setText(R.string.update);
					openButton.setVisibility(View.GONE);
				}
			}
		} else if (downloadState == 4 || downloadState == 10) {
			// States 4 and 10 clear the progress bar, then render the installed choices, or just
			// the download button when the app is not installed.
			resetProgress();
			if (installed) { // 已安装
				optionLayout.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);
				validatingText.setVisibility(View.GONE);
				validateButton.setVisibility(View.GONE);
				setBottomVisible(0);
				if (getActivity().getPackageName().equals(appList.get(0).getPackageName())) {
					updateButton.setVisibility(View.VISIBLE);
					updateIcon.setVisibility(View.VISIBLE);
					updateText.setText(R.string.update);
					// 判断是不是最新的，如果不是，应该有升级按钮
					boolean needUpdate = appManager.isOlderThan(
							packageName, appList.get(0).getVersionCode());
					if (!needUpdate) {
						updateButton.setVisibility(View.GONE);
						noUpdateButton.setVisibility(View.VISIBLE);
					}
				} else {
					openButton.setVisibility(View.VISIBLE);
					openIcon.setVisibility(View.VISIBLE);
					openText.setText(getActivity().getString(R.string.open));
					if (!openEnabled) {
						openButton.setEnabled(false);
					} else {
						openButton.setEnabled(true);
					}

					// 判断是不是最新的，如果不是，应该有升级按钮
					boolean needUpdate = appManager.isOlderThan(
							packageName, appList.get(0).getVersionCode());
					if (needUpdate) {
						updateButton.setVisibility(View.VISIBLE);
						updateIcon.setVisibility(View.VISIBLE);
						updateText.setText(R.string.update);
						openButton.setVisibility(View.GONE);
					}
				}
			} else { // 未安装状态
				optionLayout.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);
				downloadButton.setVisibility(View.VISIBLE);
				validatingText.setVisibility(View.GONE);
				validateButton.setVisibility(View.GONE);
				setBottomVisible(0);
			}
		}
	}

	protected void refreshOpenEnabled() {
		// openEnabled becomes whether the installed app has a launcher; when the app is not
		// installed the previous value is kept.
		if (AppManager.getInstance(getActivity()).hasInstalled(appList.get(0).getPackageName())) {
			openEnabled = AppManager.getInstance(getActivity()).hasLauncher(
					appList.get(0).getPackageName());
		}
	}

	public void resetProgress() {
		// Zeroes both the progress and initial segments and restores the default drawables; before
		// the bar exists (list modes) it does nothing.
		if (progressBar != null) {
			progressBar.setProgress(0);
			progressBar.setInitialProgress(0);
			progressBar.setProgressBackgroundResource(drawable.bg_gray_progress);
			progressBar.setProgressResource(drawable.bg_second_progress);
		}
	}

	private void showStartButton() {
		pauseButton.setVisibility(View.GONE);
		startButton.setVisibility(View.VISIBLE);
	}

	private void showPauseButton() {
		startButton.setVisibility(View.GONE);
		pauseButton.setVisibility(View.VISIBLE);
	}

	private void hideActionButtons() {
		// Each branch of updateDownloadState starts from every action button hidden and enabled.
		// The null checks cover the list modes, where the buttons are never built;
		// installingButton and the two layouts are not touched here.
		if (downloadButton != null) {
			downloadButton.setEnabled(true);
			downloadButton.setVisibility(View.GONE);
		}
		if (installButton != null) {
			installButton.setEnabled(true);
			installButton.setVisibility(View.GONE);
		}
		if (openButton != null) {
			openButton.setEnabled(true);
			openButton.setVisibility(View.GONE);
		}
		if (updateButton != null) {
			updateButton.setEnabled(true);
			updateButton.setVisibility(View.GONE);
		}
		if (noUpdateButton != null) {
			noUpdateButton.setEnabled(true);
			noUpdateButton.setVisibility(View.GONE);
		}
		if (validatingText != null) {
			validatingText.setVisibility(View.GONE);
			validatingText.setEnabled(true);
		}
		if (validateButton != null) {
			validateButton.setVisibility(View.GONE);
			validateButton.setEnabled(true);
		}
	}

	private void updateProgress(boolean initProgress, boolean isChecking) {
		// Runs only when the bar exists and the activity is alive.
		if (progressBar != null && getActivity() != null && !getActivity().isFinishing()) {
			float progress = AppDownloadManager.getInstance(getActivity()).getProgress(
					appList.get(0).getAppId());
			if (isChecking) {
				// While checking, a task with zero progress has its bar cleared; the center text
				// then reads "waiting".
				if (progress == 0) {
					resetProgress();
				}
				progressBar.setCenterText(getActivity().getResources().getText(string.waiting)
						.toString());
			} else {
				updateInitialProgress();
				// The initial segment is redrawn first, then the bar moves to the current progress
				// with !initProgress as the second argument.
				progressBar.animateProgress(progress, !initProgress);
			}
		}
	}

	private void updateInitialProgress() {
		// Uses progressBar without a null check, so callers must run where the bar has been built.
		// Example: a remaining ratio of 0.3 enables a 0.3 initial segment; 0 or less disables it.
		float initialProgress = AppDownloadManager.getInstance(getActivity()).getRemainingRatio(appList.get(0).getAppId());
		if (initialProgress > 0) {
			progressBar.setInitialProgressEnabled(true);
			progressBar.setInitialProgress(initialProgress);
			progressBar.setProgressBackgroundResource(drawable.bg_gray_progress);
			progressBar.setProgressResource(drawable.bg_second_progress);
		} else {
			progressBar.setInitialProgressEnabled(false);
		}
	}

	private void refreshState(boolean initProgress) {
		long appId = appList.get(0).getAppId();
		// The state is null when the download manager has no task for this app, which
		// updateDownloadState treats like 0.
		Integer downloadState = AppDownloadManager.getInstance(getActivity()).getTaskState(appId);
		Logger.d(">>>> refreshState initProgress:" + initProgress + " downloadState:"
				+ downloadState + " appId:" + appId);
		updateDownloadState(downloadState, initProgress);
	}

	@Override
	public void onActionItemClick(View view) {
		MenuItem item = (MenuItem) view.getTag();
		switch (item.getSortOrder()) {
		// Share pushes the parsed share fields into the base share handling and refreshes it.
		case id.share:
			setShareInfo(shareTitle, shareSubject, shareDesc, shareSuffix,
					shareLink);
			refreshShare();
			break;
		default:
			// The reload action (-7) resets loaded so the reloaded page is reported again by
			// onPageLoaded.
			if (item.getSortOrder() == -7) {
				loaded = false;
			}
			super.onActionItemClick(view);
			break;
		}
	}

	@Override
	protected String getDefaultUrl() {
		String pageUrl;
		// MODE_RELATIVE and MODE_MORE_AD wrap the intent URL with the stored session id, an empty
		// string and 10 or 11; other modes use the URL as given.
		switch (this.mode) {
		case MODE_RELATIVE:
			pageUrl = WebPageActivity.buildPageUrl(this.url, AppPreferenceStore.getInstance(this).getKpSid(),
					"", 10);
			break;
		case MODE_MORE_AD:
			pageUrl = WebPageActivity.buildPageUrl(this.url, AppPreferenceStore.getInstance(this).getKpSid(),
					"", 11);
			break;
		default:
			pageUrl = this.url;
		}

		return pageUrl;
	}

	@Override
	protected String initViews() {
		// The intent title is what the action bar shows.
		return this.title;
	}

	@Override
	protected void onPageLoaded(String loadedUrl) {
		// Runs once per load. The bottom height is sent to the page in dp after 1 second: 144 px
		// at density 3.0 becomes 48. MODE_MORE_AD sends the navigation bar height; other pages
		// send the holder height, and only when a package name is set.
		if (!this.loaded) {
			if (mode == MODE_MORE_AD) {
				this.postDelayed(new Runnable() {
					@Override
					public void run() {
						AreaListWebPageActivity.this.callJavaScript(
								"setBottomHeight",
								new Object[] { Integer.valueOf((int) (AreaListWebPageActivity.this.getDimenPixels(R.dimen.navi_bar_height) / AreaListWebPageActivity.this
										.getResources().getDisplayMetrics().density)) });
					}
				}, 1000L);
			}else if(!StringUtils2.isEmpty(packageName)){
				this.postDelayed(new Runnable() {
					@Override
					public void run() {
						AreaListWebPageActivity.this.callJavaScript(
								"setBottomHeight",
								new Object[] { Integer.valueOf((int) (AreaListWebPageActivity.this.getDimenPixels(R.dimen.area_list_bottom_holder_height) / AreaListWebPageActivity.this
										.getResources().getDisplayMetrics().density)) });
					}
				}, 1000L);
			}
			// A load-complete report carries the current path, extra info, page URL and error code
			// before loaded is set.
			WebLoadComplete loadComplete=new WebLoadComplete(this);
			loadComplete.setPath(OpPathLabels.getPath());
			loadComplete.setExtraInfo(extraInfo);
			loadComplete.setInput(getDefaultUrl(),getErrorCode()).send();
			loaded = true;
		}
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		AppInfo appInfo = getIntent().getParcelableExtra("EXTRA_DATA");
		if (appInfo != null) {
			Logger.e("initParams appInfo != null");
			if (mode == MODE_MORE_AD) {
				appInfo.setItemType(7);
				appInfo.setPageType(8);
				Logger.e("appInfo " + appInfo);
			}
			appList = new ArrayList<AppInfo>(1);
			appList.add(appInfo);
		}

		this.title = intent.getStringExtra("EXTRA_TITLE");
		this.url = intent.getStringExtra("EXTRA_URL");
		this.shareJson = intent.getStringExtra("EXTRA_SHARE");
		// parseShareInfo reads the field assigned on the line above.
		parseShareInfo(shareJson);
		boolean launch = intent.getBooleanExtra("EXTRA_LAUNCH", false);
		this.packageName = intent.getStringExtra("EXTRA_PACKAGENAME");
		// An empty package extra falls back to the EXTRA_DATA app's package.
		if (StringUtils2.isEmpty(packageName) && appInfo != null) {
			this.packageName = appInfo.getPackageName();
		}
		// aid defaults to 0 when absent.
		this.extraAid = intent.getLongExtra("EXTRA_EXTRA_AID", 0);
		this.extraInfo = intent.getStringExtra("EXTRA_EXTRA_INFO");
		Logger.e("extraInfo:" + extraInfo);

		// The mode, title, URL and package name are handed to setArgs.
		this.setArgs(new Object[] { this.mode, this.title, this.url, this.packageName });

		final String pkgName = packageName;

		// Shared between the background request, which writes the response into it, and the
		// completion callback, which parses it.
		final StringBuilder buffer = new StringBuilder();
		if (launch) {
			// Launch mode replaces any EXTRA_DATA list with an empty one, and it stays empty until
			// the fetched app is appended.
			appList = new ArrayList<AppInfo>(1);
			this.post(new Runnable() {
				@Override
				public void run() {
					TaskRunner.runWithCallback(new Runnable() {
						@Override
						public void run() {
							AppInfoRequest request = new AppInfoRequest(
									AreaListWebPageActivity.this);
							request.setPath(pagePath);
							request.setExtraInfo(extraInfo);
							// The request asks with code 2 for the package and aid and tags it
							// with this page's path and extra info.
							request.setInput(2, pkgName, extraAid)
									.setOutput(buffer).send();
						}
					}, new Callback() {
						@Override
						public void onComplete() {
							try {
								String buf = buffer.toString();
								AppInfo appInfo = AppBannerParser
										.parseAppInfo(new JSONArray(buf));
								// A non-null intent extraInfo overrides the one parsed from the
								// response.
								if (extraInfo != null) {
									Logger.e("AppextraInfo:"
											+ appInfo.getExtraInfo());
									appInfo.setExtraInfo(extraInfo);
								}
								if (appInfo != null) {
									Logger.e("initParams appInfo != null");
									appList.add(appInfo);
									// The adapter is updated through a post so it runs on the UI
									// thread; any parse exception is only printed, and the list
									// stays empty.
									post(new Runnable() {
										@Override
										public void run() {
											if (adapter != null) {
												adapter.setItems(appList);
											}
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
		}
	}

	protected void parseShareInfo(String shareJson) {
		// Keys map as POST_TITLE to shareTitle, SHAREPOST to shareDesc, SHAREURL to shareSuffix,
		// and SHARE_ICON to both shareSubject and shareLink. optString returns an empty string for
		// a missing key, and malformed JSON leaves every field unchanged.
		if (!StringUtils2.isEmpty(this.shareJson)) {
			try {
				JSONObject shareJSONObject = new JSONObject(this.shareJson);
				if (shareJSONObject != null) {
					shareTitle = shareJSONObject.optString("POST_TITLE");
					shareDesc = shareJSONObject.optString("SHAREPOST");
					shareSuffix = shareJSONObject.optString("SHAREURL");
					shareLink = shareSubject = shareJSONObject
							.optString("SHARE_ICON");
				}
			} catch (JSONException e) {
			}
		}
	}

	@Override
	protected int getLayoutMode() {
		return 1;
	}

	private MarketBaseActivity getActivity() {
		// Returns this activity itself, so inner classes can reach it by the same call the adapter
		// uses.
		return this;
	}

	@Override
	protected AnzhiJavaScriptInterface createJsInterface() {
		// Supplies a JavaScript interface built around this activity.
		return new AnzhiJavaScriptInterface(this);
	}

	@Override
	protected boolean onRetryClick() {
		return true;
	}

	protected void setReloadVisible(final boolean visible) {
		// The flag becomes refreshState's initProgress. On the UI thread the bar renders at once;
		// from any other thread the work is posted and rechecks the first app and the activity
		// before rendering.
		if (android.os.Process.myTid() == getActivity().getUiThreadId()) {
			refreshState(visible);
		} else {
			this.post(new Runnable() {
				@Override
				public void run() {
					MarketBaseActivity activity = getActivity();
					if (appList.get(0) != null && activity != null) {
						refreshState(visible);
					}
				}
			});
		}
	}

	@Override
	public void onStatus(int status, int extra, String message, boolean flag) {
		// Status changes re-render the bar only in MODE_MORE_AD.
		if (this.mode == MODE_MORE_AD) {
			this.setReloadVisible(true);
		}
	}

	@Override
	public void onStatusCode(int code) {

	}

	@Override
	public void onInfoChanged(DownloadInfo info) {
		super.onInfoChanged(info);
		if (mode == MODE_MORE_AD) {
			// Only changes for this page's app re-render the bar.
			if (info.getAppId() == appList.get(0).getAppId()) {
				this.setReloadVisible(true);
			}
		}
	}

	@Override
	public void onIdsStateChanged(long[] ids, int code, int extra) {
		super.onIdsStateChanged(ids, code, extra);
		if (this.mode == MODE_MORE_AD) {
			// With batch mode on, code 5 re-renders regardless of ids; otherwise each id equal to
			// this app's triggers a render, so a repeated id renders more than once.
			if (SettingsManager.getInstance(this.getActivity()).isBatchEnabled() && code == 5) {
				this.setReloadVisible(true);
			} else {
				for (long appId : ids) {
					if (appId == appList.get(0).getAppId()) {
						this.setReloadVisible(true);
					}
				}
			}
		}

	}

	@Override
	public void onProgress(long appId, long current, long total) {
		super.onProgress(appId, current, total);
		if (this.mode == MODE_MORE_AD && appId == this.appList.get(0).getAppId()) {
			// Progress ticks pass false, so updateProgress gets initProgress false and
			// animateProgress receives true.
			this.setReloadVisible(false);
		}

	}

	@Override
	public void onIdsChanged(long[] ids) {
		super.onIdsChanged(ids);
		if (this.mode == MODE_MORE_AD) {
			for (long appId : ids) {
				// Re-renders once for each matching id in the changed list.
				if (appId == this.appList.get(0).getAppId()) {
					this.setReloadVisible(true);
				}
			}
		}

	}

	@Override
	public void onPackageAdded(PackageInfo packageInfo, boolean replaced) {
		super.onPackageAdded(packageInfo, replaced);
		// Acts only in MODE_MORE_AD, for this app's package, when no package was recorded or its
		// name or version code differs. Example: version 12 added twice renders on the first event
		// only.
		if (this.mode == MODE_MORE_AD
				&& (this.installedPackage == null || !packageInfo.packageName.equals(this.installedPackage.packageName) || this.installedPackage.versionCode != packageInfo.versionCode)
				&& this.appList.get(0).getPackageName().equals(packageInfo.packageName)) {
			this.refreshOpenEnabled();
			if (this.appList.get(0).getPackageName().equals(packageInfo.packageName)) {
				this.setReloadVisible(true);
			}

			this.installedPackage = packageInfo;
		}

	}

	@Override
	public void onPackageRemoved(String removedPackage, boolean replaced) {
		super.onPackageRemoved(removedPackage, replaced);
		// A removal of this app re-renders the bar, and the recorded package is forgotten so a
		// later reinstall of the same version is not skipped.
		if (this.mode == MODE_MORE_AD && !StringUtils2.isEmpty(removedPackage)) {
			if (removedPackage.equals(this.appList.get(0).getPackageName())) {
				this.setReloadVisible(true);
			}

			if (this.installedPackage != null && removedPackage.equals(this.installedPackage.packageName)) {
				this.installedPackage = null;
			}
		}

	}

	@Override
	public void onDownloadComplete(long appId) {
		// The base handling runs first; MODE_MORE_AD then re-renders the bar.
		super.onDownloadComplete(appId);
		if (this.mode == MODE_MORE_AD) {
			this.setReloadVisible(true);
		}

	}

	@Override
	public void onDownloadUpdated(long appId, boolean isSilent) {
		super.onDownloadUpdated(appId, isSilent);
		// Only non-silent updates re-render the bar in MODE_MORE_AD.
		if (!isSilent && this.mode == MODE_MORE_AD) {
			this.setReloadVisible(true);
		}

	}

	@Override
	public void onPauseCleared(long appId) {
		super.onPauseCleared(appId);
		// A cleared pause re-renders the bar in MODE_MORE_AD.
		if (this.mode == MODE_MORE_AD) {
			this.setReloadVisible(true);
		}

	}

	/**
	 * -1 means not yet computed; onScrollChanged sets it on the first scroll event.
	 */
	private int scrollThreshold = -1;
	/**
	 * True while the bar is shown, so animations start only when the threshold is crossed, not on
	 * every scroll event.
	 */
	private boolean scrolledPastHeader = false;

	/**
	 * Shows the bottom bar once the page is scrolled past the threshold and
	 * hides it again when scrolled back above it.
	 */
	@Override
	public void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
		// The threshold is half of the web frame height minus the bar height: (1600 - 200) / 2 =
		// 700. A result of 0 or less disables toggling, and since it is no longer -1 (unless
		// exactly -1) it is not recomputed.
		if (scrollThreshold == -1) {
			scrollThreshold = (getWebFrame().getHeight() - getBottomView()
					.getHeight()) / 2;
		}
		if (scrollThreshold > 0) {
			// With a threshold of 700, top 700 shows the bar and top 699 hides it.
			if ((top - scrollThreshold) >= 0) {
				Logger.e("---onScrollScreen1---" + scrolledPastHeader);
				if (!scrolledPastHeader) {
					showBottomBar();
					scrolledPastHeader = true;
				}
			} else {
				Logger.e("---onScrollScreen2---" + scrolledPastHeader);
				if (scrolledPastHeader) {
					hideBottomBar();
					scrolledPastHeader = false;
				}
			}
		}
	}
 
	@Override
	protected boolean shouldShowBottomOnLoad() {
		// List modes with a bottom view keep the bar hidden on load so scrolling reveals it;
		// MODE_MORE_AD, or a missing bottom view, uses the base decision.
		return (getBottomView() == null || mode == MODE_MORE_AD) ? super
				.shouldShowBottomOnLoad() : false;
	}
 
	private void showBottomBar() {
		// Clearing first stops a running hide before the show starts. The animation is built once
		// and reused.
		getBottomView().clearAnimation();
		if (showAnimation == null) { // 为了避免总是new
										// 省一点内存吧
			showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			// Slides the bar from one own-height below into place over 500 ms, decelerating.
			// Fill-after keeps the end position, and visibility is set at the start because the
			// bar begins INVISIBLE or GONE.
			showAnimation.setDuration(500);
			showAnimation.setRepeatCount(0);
			showAnimation.setFillAfter(true);
			showAnimation.setInterpolator(new DecelerateInterpolator());
			showAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
					getBottomView().setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
				}
			});
		}
		getBottomView().setAnimation(showAnimation);
		showAnimation.start();
	}
 
	private void hideBottomBar() {
		// Clearing first stops a running show before the hide starts.
		getBottomView().clearAnimation();
		if (hideAnimation == null) { // 为了避免总是new
										// 省一点内存吧
			hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
			// Slides down by its own height over 300 ms, accelerating, and the end listener sets
			// the bar GONE.
			hideAnimation.setDuration(300);
			hideAnimation.setRepeatCount(0);
			hideAnimation.setFillAfter(true);
			hideAnimation.setInterpolator(new AccelerateInterpolator());
			hideAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					getBottomView().setVisibility(View.GONE);
				}
			});
		}
		getBottomView().setAnimation(hideAnimation);
		hideAnimation.start();
	}
	
}
