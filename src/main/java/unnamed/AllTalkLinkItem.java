/*
 * Shows a comment list item with an attached link below the comment body from CommentItemView: a
 * subject card when the link type is 2, otherwise an app row. createExtraView reads linkType, so
 * onExtraLayout must have set it first; if it has not, the type stays 0 and an app row is built.
 * bindView asks the shared imageLoader for the link picture and the app icon. setDrawable sends
 * each image that arrives to the right view, caches the link picture under its key plus "_ALLTALK"
 * and reports the link as displayed once. Card clicks open app details, a subject page or a web
 * page, and app row buttons drive download tasks by their state.
 */
package unnamed;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.SubjectDetailCommentInfo;
import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SpecialSubDetailNewActivity;
import com.priravan.market.ui.SpecialSubDetailNewWapActivity;
import com.priravan.market.ui.widget.IconView;
import com.azyx.play.R;

public class AllTalkLinkItem extends
		CommentItemView
		implements
		AppItemView.ItemClickListener {

	/**
	 * Built only for link type 2; stays null for app rows.
	 */
	private IconView linkIcon;
	private TextView titleView;
	private TextView descView;
	/**
	 * Built only when the link type is not 2, so every use checks it for null.
	 */
	private volatile AppItemView appItem;
	private int linkType;
	/**
	 * Link picture URL taken at the last bindView; needsLoad, setDrawable and getDefaultDrawable
	 * match incoming keys against it.
	 */
	private String linkImageKey;
	/**
	 * Set true when getDefaultDrawable served the link picture from DrawableCache; setDrawable
	 * then passes false as the icon's second argument and skips the display report, so a cached
	 * picture is not reported twice.
	 */
	private boolean cachedDrawableUsed = false;
	/** True while no cached movie exists for the app icon; see bindView and setDrawable. */
	private boolean isCompact;

	public AllTalkLinkItem(
			MarketBaseActivity activity,
			AppCommentInfo commentInfo,
			int type,
			int layout, ListContext listCtx) {
		super(activity, commentInfo, listCtx, type,
				layout);
	}

	public int getLinkType() {
		return linkType;
	}

	public AppItemView getAppItem() {
		return appItem;
	}

	@Override
	protected void onExtraLayout(Object arg) {
		// The unboxing cast throws ClassCastException for a non-Integer argument and
		// NullPointerException for null.
		linkType = (Integer) arg;
	}

	@Override
	protected View createExtraView() {
		RelativeLayout relativeLayout = new RelativeLayout(
				getActivity());

		// Left inset of 54dp, top of 2dp and bottom of 6dp, each converted to pixels for the
		// current screen density.
		relativeLayout
				.setPadding(
						getActivity().dipToPx(54.0F),
						getActivity().dipToPx(2.0F),
						0,
						getActivity().dipToPx(6.0F));

		// Inner padding of 8dp on all four sides of the link card, in pixels.
		final int SIZE = getActivity().dipToPx(
				8.0F);

		// link type 2 points to a subject, every other type shows an app item
		if (linkType == 2) {

			RelativeLayout linkLayout = new RelativeLayout(
					getActivity());

			linkLayout
					.setBackgroundResource(R.drawable.bg_dajia_link);
			linkLayout.setPadding(SIZE,
					SIZE, SIZE, SIZE);
			// Both branches give the card id 10, which is the id onClick matches to open the link.
			linkLayout.setId(10);

			// ignores layout requests once it has been laid out
			linkIcon = new IconView(getActivity()) {

				private boolean laidOut = false;

				@Override
				public void requestLayout() {
					if (laidOut) {

					} else {
						super.requestLayout();
					}
				}

				@Override
				protected void onLayout(
						boolean changed, int l,
						int t, int r, int b) {
					// The flag is set before the first layout pass runs, so only requests made
					// before that pass reach super.requestLayout.
					laidOut = true;
					super.onLayout(changed, l, t,
							r, b);
				}

			};
			// Id 1 is the anchor for the middle block's RIGHT_OF rule below.
			linkIcon.setId(1);
			linkIcon.setDefaultResource(R.drawable.ic_app_default);

			int linkIconWidth = getActivity().dipToPx(
					53.0F);
			android.widget.RelativeLayout.LayoutParams linkIconParam = new RelativeLayout.LayoutParams(
					linkIconWidth,
					linkIconWidth);
			linkIconParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			linkIconParam.addRule(RelativeLayout.ALIGN_LEFT);
			linkLayout.addView(linkIcon,
					linkIconParam);

			RelativeLayout middleLayout = new RelativeLayout(
					getActivity());

			titleView = new TextView(getActivity());
			// Id 2 is the anchor that descParams places the description BELOW.
			titleView.setId(2);
			titleView.setLines(1);
			titleView
					.setGravity(Gravity.LEFT
							| Gravity.CENTER_VERTICAL);
			titleView
					.setEllipsize(TruncateAt.END);
			titleView.setTextColor(getActivity()
					.resolveColor(R.color.item_title));
			titleView
					.setTextSize(
							TypedValue.COMPLEX_UNIT_PX,
							getActivity().getDimensionPx(R.dimen.text_size_16_pt));
			android.widget.RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			titleParams
					.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			titleParams.leftMargin = getActivity()
					.getDimensionPx(R.dimen.all_talk_link_pic_right_margin);
			middleLayout.addView(titleView,
					titleParams);

			descView = new TextView(getActivity());
			descView.setGravity(Gravity.LEFT
					| Gravity.CENTER_VERTICAL);
			descView.setMaxLines(2);
			descView.setEllipsize(TruncateAt.END);
			descView.setTextColor(getActivity().getColorList(
					R.color.comment_right_tb_txt));
			descView
					.setTextSize(
							TypedValue.COMPLEX_UNIT_PX,
							getActivity().getDimensionPx(R.dimen.text_size_14_pt));
			android.widget.RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			descParams.addRule(
					RelativeLayout.BELOW, 2);
			descParams.leftMargin = getActivity()
					.getDimensionPx(R.dimen.all_talk_link_pic_right_margin);
			middleLayout.addView(descView,
					descParams);

			android.widget.RelativeLayout.LayoutParams middleParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			middleParams.addRule(
					RelativeLayout.RIGHT_OF, 1);

			linkLayout.addView(
					middleLayout, middleParams);

			linkLayout
					.setOnClickListener(this);

			relativeLayout
					.addView(linkLayout);
		} else {

			appItem = new AppItemView(getActivity(), null,
					getListContext()) {

				@Override
				public boolean showsProgress() {
					return false;
				}

			};

			// Button clicks inside the row go to onItemClick, while clicks on the whole card go to
			// onClick with id 10.
			appItem.setClickListener(this);
			View view = appItem.getContentView();
			view.setBackgroundResource(R.drawable.bg_dajia_link);
			view.setPadding(SIZE, SIZE, SIZE,
					SIZE);
			view.setOnClickListener(this);
			view.setId(10);
			relativeLayout.addView(view);
		}
		return relativeLayout;
	}

	private String getLinkPicUrl() {
		String pic = null;

		// Returns null unless the data is a SubjectDetailCommentInfo with a non-null link info,
		// because instanceof is false for null.
		if (getData() instanceof SubjectDetailCommentInfo) {
			SubjectDetailCommentInfo info = (SubjectDetailCommentInfo) getData();

			if (info.getLinkInfo() instanceof BaseTitleInfo) {
				BaseTitleInfo base = info
						.getLinkInfo();
				pic = base.getPicUrl();

			}
		}

		return pic;
	}

	private String getAppIconUrl() {
		String pic = null;

		// Same null rule as getLinkPicUrl, applied to the app info's icon URL.
		if (getData() instanceof SubjectDetailCommentInfo) {
			SubjectDetailCommentInfo info = (SubjectDetailCommentInfo) getData();

			if (info.getAppInfo() instanceof AppInfo) {
				AppInfo appInfo = info
						.getAppInfo();
				pic = appInfo.getIconUrl();

			}
		}

		return pic;

	}

	@Override
	public void bindView() {
		// Both calls use the keys from the previous bind, before linkImageKey is replaced, which
		// matches unbindView.
		imageLoader.requestImage(
				this.linkImageKey, this);

		if (ImageUtils
				.hasText(getAppIconUrl())) {
			imageLoader.requestImage(
					getAppIconUrl(), this);
		}

		linkImageKey = getLinkPicUrl();

		// Clears whichever icon this type uses so a reused view does not keep the previous row's
		// picture. The reset flag lets the next setDrawable report the display again.
		if (linkType != 2) {
			cachedDrawableUsed = false;
			if (appItem != null) {
				appItem.setIcon((Drawable) null,
						false);
			}
		} else {
			cachedDrawableUsed = false;
			linkIcon.setIcon(null, false);
		}
		// A cached movie for the app icon makes isCompact false. This decides whether a later app
		// icon in setDrawable may still report the display.
		isCompact = DrawableCache
				.getMovie(getAppIconUrl()) == null;

		// the link picture is only needed when no cached app icon is available
		if (!ImageUtils
				.hasText(getAppIconUrl())
				|| DrawableCache
						.getMovie(getAppIconUrl()) == null) {
			imageLoader.displayImage(
					linkImageKey, this);
		}

		if (ImageUtils
				.hasText(getAppIconUrl())) {
			imageLoader.displayImage(
					getAppIconUrl(), this);
		}
		// Runs after the link images are requested, so the comment body is bound last.
		super.bindView();
	}

	@Override
	public void unbindView() {
		imageLoader.requestImage(
				this.linkImageKey, this);

		if (ImageUtils
				.hasText(getAppIconUrl())) {
			imageLoader.requestImage(
					getAppIconUrl(), this);
		}
		super.unbindView();
	}

	@Override
	public boolean needsLoad(Object key) {
		// Precedence makes this ((key matches linkImageKey) || key matches the app icon URL) ?
		// true : super. For example, the app icon URL returns true, and any other key is left to
		// super.needsLoad.
		return (key != null && key
				.equals(this.linkImageKey))
				|| key.equals(getAppIconUrl()) ? true
				: super.needsLoad(key);
	}

	@Override
	protected boolean isCompact() {
		// True when the link picture was already cached under its "_ALLTALK" key, or when a movie
		// is cached for the app icon.
		return !(DrawableCache
				.getDrawable(getLinkPicUrl()
						+ "_ALLTALK") == null)
				|| !(DrawableCache
						.getMovie(getAppIconUrl()) == null);
	}

	@Override
	public void setDrawable(Object key,
			Drawable drawable) {
		// Null drawables are ignored, so a failed load never clears an icon that is already shown.
		if (drawable == null)
			return;

		if (key != null
				&& key.equals(linkImageKey)) {
			// Either kind of link puts the link picture into its own icon view; the second
			// argument is false when the picture came from the cache.
			if (linkType != 2) {

				if (appItem != null)
					appItem.setIcon(drawable,
							!cachedDrawableUsed);
			} else {
				linkIcon.setIcon(drawable,
						!cachedDrawableUsed);
			}
			// Caches under key plus "_ALLTALK", so a URL "u" is stored as "u_ALLTALK", the name
			// getDefaultDrawable and isCompact look up.
			DrawableCache
					.putDrawable(
							key
									+ "_ALLTALK",
							drawable);
			DrawableCache
					.retainDrawable(drawable);
			if (!cachedDrawableUsed
					&& hasPraiseId()
					&& getData() instanceof SubjectDetailCommentInfo) {

				SubjectDetailCommentInfo info = (SubjectDetailCommentInfo) getData();

				// Types 1 and 3 report the app info and type 2 reports the subject; any other type
				// reports nothing.
				switch (linkType) {

				case 1:
				case 3:
					reportLinkDisplayed(info.getAppInfo());
					break;
				case 2:
					reportLinkDisplayed(info.getSubjectInfo());
					break;
				default:
					break;
				}

			}
			// Clearing the field stops the app icon branch from reporting again once the link
			// picture has been reported.
			this.isCompact = false;
		} else if (key.equals(getAppIconUrl())
				&& DrawableCache
						.getMovie(getAppIconUrl()) != null
				&& appItem != null) {
			// The app icon replaces the row icon only when a movie is cached for it and an app row
			// exists. It is reported only if the link picture has not yet cleared isCompact.
			appItem.setIcon(
					drawable,
					false);

			if (isCompact
					&& hasPraiseId()
					&& getData() instanceof SubjectDetailCommentInfo) {
				SubjectDetailCommentInfo info = (SubjectDetailCommentInfo) getData();

				switch (linkType) {

				case 1:
				case 3:
					reportLinkDisplayed(info.getAppInfo());
					break;
				case 2:
					reportLinkDisplayed(info.getSubjectInfo());
					break;
				default:
					break;
				}
			}
		} else {
			super.setDrawable(key, drawable);
		}
	}

	@Override
	public Drawable getDefaultDrawable(
			Object key) {
		Drawable drawable = null;

		// For the link key, a picture cached under key plus "_ALLTALK" is shown at once. A hit
		// sets cachedDrawableUsed so setDrawable will not report it again.
		if (this.linkImageKey != null
				&& this.linkImageKey.equals(key)) {

			drawable = DrawableCache
					.getDrawable(key
							+ "_ALLTALK");

			if (drawable != null) {
				cachedDrawableUsed = true;
			}
		} else {
			drawable = super.getDefaultDrawable(key);
		}
		return drawable;
	}

	@Override
	public Drawable getErrorDrawable(
			Object key) {
		// When the app icon fails to load, it falls back to loadDrawable at the item icon size.
		if (key.equals(getAppIconUrl())) {
			return loadDrawable(
					getAppIconUrl(),
					ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD);
		}
		return super.getErrorDrawable(key);
	}

	@Override
	public void bindData() {
		// super.bindData runs first so the comment body is filled before the link.
		super.bindData();

		if ((getData() instanceof SubjectDetailCommentInfo)) {
			SubjectDetailCommentInfo info = (SubjectDetailCommentInfo) getData();
			AppInfo appInfo = null;
			// A subject link fills the title and description and records a display, then returns
			// before the app row code.
			if (linkType == 2) {
				SubjectInfoNew subject = info
						.getSubjectInfo();
				if (subject == null)
					return;

				if (titleView != null)
					titleView.setText(subject
							.getTitle());

				if (descView != null)
					descView.setText(subject
							.getDescription());
				AdAnalyticsManager
						.getInstance()
						.recordDisplayed(
								subject);
				return;
			} else {
				appInfo = info.getAppInfo();
			}

			if (appItem != null) {
				if (appInfo == null)
					return;

				appItem.bindApp(appInfo);
				appItem.setSourceTag(getSourceTag());
				appItem.setTitle(appInfo
						.getTitle());
				appItem.hideMiddleImages();

				// The center text is the download count followed by the downloadnums string, e.g.
				// 1200 followed by that string's text.
				appItem.setCenterInfo(appInfo
						.getDownloadCount()
						+ getActivity().loadString(
								R.string.downloadnums));

				appItem.setBottomInfo(
						AppManager.getBottomInfo(getActivity(),
								appInfo.getVersionCode(),
								appInfo.getId(),
								appInfo.getPackageName(),
								appInfo.getVersionName()),
						null);
				appItem.setBottomTextColor(getActivity()
						.getColorList(R.color.item_content));
				appItem.setCenterContentVisible(false);
				appItem.applyStatus(AppDownloadManager
						.getInstance(getActivity())
						.getTaskState(appInfo.getId()));
			}
		}
	}

	@Override
	public void onItemClick(
			AppItemView source) {
		// The parameter is already an AppItemView, so this test only turns away null.
		if (!(source instanceof AppItemView))
			return;

		final AppInfo app = (AppInfo) source.getData();
		final long appId = app.getId();

		// Each task state maps to one download manager call. State 0 opens a web page instead of
		// downloading when the app type is 2.
		switch (source.getState()) {
		case 0:
			app.setSource(source.getSourceTag());
			if (app.getAppType() == 2) {
				FeatureListAdapter.openWebPage(
						getActivity(), app);
				break;
			}
			OpPathLabels.appendId(44171269L);
			AppDownloadManager.getInstance(getActivity())
					.downloadApp(getActivity(), app);
			break;

		case 1: {
			AppDownloadManager.getInstance(getActivity())
					.pauseTaskById(appId);
			break;
		}

		case 2:
			AppDownloadManager.getInstance(getActivity())
					.installTask(appId, false,
							false);
			break;

		case 4: {
			getActivity().launchApp(app.getPackageName(),
					app.getId());

			// When the install state is 3, the task is removed only if the download database still
			// counts a row for the app. This check is handed to TaskRunner as a Runnable.
			if (app.getInstallState() == 3) {
				TaskRunner.execute(new Runnable() {

					@Override
					public void run() {
						if (DownloadDatabase
								.getInstance(getActivity())
								.countById(app.getId()) != 0) {

							AppDownloadManager
									.getInstance(getActivity())
									.getRecentDownloads();

							AppDownloadManager
									.getInstance(getActivity())
									.removeTaskById(app.getId());
						}
					}
				});
			}

			break;
		}

		case 5:
			OpPathLabels.appendId(44171270L);
			app.setSource(source.getSourceTag());
			AppDownloadManager.getInstance(getActivity())
					.downloadApp(getActivity(), app);
			break;

		case 6:
			AppDownloadManager.getInstance(getActivity())
					.startTaskById(getActivity(), appId);
			break;

		case 7: {
			AppDownloadManager.getInstance(getActivity())
					.pauseTaskById(appId);
			break;
		}

		case 8:
			app.setSource(source.getSourceTag());
			AppDownloadManager.getInstance(getActivity())
					.startTaskById(getActivity(), appId);
			break;

		case 9: {
			AppDownloadManager.getInstance(getActivity())
					.isTaskInstalled(appId);
			break;
		}

		default:
			break;
		}
		// Runs for every state, default included, so the row redraws after any action.
		source.refreshState();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case 10: {

			// Only SubjectDetailCommentInfo carries link info; any other data leaves the click
			// unhandled.
			if (!(getData() instanceof SubjectDetailCommentInfo))
				break;

			SubjectDetailCommentInfo info = (SubjectDetailCommentInfo) getData();
			if (info.getLinkInfo() instanceof BaseTitleInfo) {
				OpPathLabels.appendId(44171266L);
				Intent intent = null;

				// Link types 1 and 3 open app details, or a web page when the app type is 2; type
				// 2 opens a subject page.
				switch (info
						.getLinkInfo().getLinkType()) {
				case 1:

					if (info.getAppInfo()
							.getAppType() == 2) {
						FeatureListAdapter
								.openWebPage(
										getActivity(),
										info.getAppInfo());
						return;
					}

					intent = new Intent(getActivity(),
							AppDetailsActivity.class);
					intent.putExtra(
							"EXTRA_DATA_TYPE",
							1);
					intent.putExtra(
							"EXTRA_DATA",
							info.getAppInfo());

					AdAnalyticsManager
							.getInstance()
							.recordClicked(
									info.getAppInfo());

					break;
				case 2:

					SubjectInfoNew subject = info
							.getSubjectInfo();
					if (subject == null)
						return;
					// 跳专题列表页
					if (subject.getSubjectType() == 1) {

						intent = new Intent(getActivity(),
								SpecialSubDetailNewActivity.class);
						intent.putExtra(
								"SUBJECT_ID",
								subject.getId());
						intent.putExtra(
								"EXTRA_SUBJECT_TYPE",
								1);
						intent.putExtra(
								"title",
								subject.getTitle());
					} else {
						intent = new Intent(
								getActivity(),
								SpecialSubDetailNewWapActivity.class);
						intent.putExtra(
								"SUBJECT_ID",
								subject.getId());
						intent.putExtra(
								"title",
								subject.getTitle());
						intent.putExtra(
								"EXTRA_SUBJECT_TYPE",
								subject.getSubjectType());
						intent.putExtra(
								"EXTRA_URL",
								subject.getUrl());
					}
					AdAnalyticsManager
							.getInstance()
							.recordClicked(subject);
					break;
				case 3:

					if (info.getAppInfo()
							.getAppType() == 2) {
						FeatureListAdapter
								.openWebPage(
										getActivity(),
										info.getAppInfo());
						return;
					}

					intent = new Intent(getActivity(),
							AppDetailsActivity.class);
					intent.putExtra(
							"EXTRA_DATA_TYPE",
							1);
					intent.putExtra(
							"EXTRA_DATA",
							info.getAppInfo());

					AdAnalyticsManager
							.getInstance()
							.recordClicked(
									info.getAppInfo());
					break;
				}
				// Comment targets are set on the data just before the new screen starts.
				CommentManager
						.getInstance(getActivity())
						.setReplyTarget(getActivity(),
								getData());
				CommentManager
						.getInstance(getActivity())
						.setCommentTarget(getActivity(),
								getData());
				getActivity().startActivity(intent);
			}

			break;
		}

		default: {
			super.onClick(v);
			break;
		}
		}

	}

	@Override
	protected int getPraiseId() {
		return 44171268;
	}

	/** Whether a praise path label exists, which the link display reports need. */
	private boolean hasPraiseId() {
		return getPraiseId() != 0;
	}

	private void reportLinkDisplayed(BaseModel link) {
		AdAnalyticsManager.getInstance().recordDisplayed(link);
	}

	/** Downloads started from the link carry the path of the comment list that shows it. */
	private String getSourceTag() {
		// Null when the list context is not a BaseCommentListAdapter; otherwise that adapter's
		// path.
		return getListContext() instanceof CommentTab.BaseCommentListAdapter
				? ((CommentTab.BaseCommentListAdapter<?, ?>) getListContext()).path : null;
	}

}
