/*
 * Renders one video card in a cooperation list and acts on taps. The constructors build the view
 * tree in code, sized from the screen width. bindData then reads the line info and, for a
 * single-column line, sets the title and an overlay click handler. bindView asks ImageLoader3 for
 * the cover, type and state images, and setDrawable routes each drawable to its view by matching
 * its URL and keeps it in DrawableCache. A tap logs a path label and an ad click, then opens a web
 * page or cooperation page, deep-links into the partner app, or offers to download it.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.ui.CooperateWebPageActivity;
import com.priravan.market.ui.DownloadActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.WebPageActivity;
import com.azyx.play.R;

import java.util.List;

public class CooperateVideoItem extends BaseCardItem<CooperateVideoLineInfo> implements
		ItemView, ImageLoader3.ImageTarget {

	private LinearLayout rootLayout;
	private RelativeLayout contentLayout;
	private ImageView coverImage, videoTypeIcon,videoStateIcon;
	private TextView titleText;
	private ImageView overlayView;

	private ImageLoader3 imageLoader;
	private WindowManager windowManager;

	/**
	 * Cooperation id put into page extras and the exposure report. updateData can replace it.
	 */
	private int cooperateId = 0;

    /**
     * Chooses the path label on a click. 0 derives it from the current path node, 1 uses a fixed
     * label, and other values set none. The shorter constructor leaves it at 0.
     */
    private int sourceType = 0;

	public AppDownloadManager downloadManager;
	/**
	 * Set by getActionLabel from isDownloadComplete when the dialog is built, and read by the
	 * dialog's positive button to choose installing over downloading.
	 */
	private boolean installed;

	/**
	 * Items of the bound line. bindView, unbindView, isCompact and setDrawable read items.get(0)
	 * without a check, so bindData must first have set a non-empty list.
	 */
	public List<CooperateVideoItemInfo> items;
	public CooperateVideoLineInfo cooperateData;

	public CooperateVideoItem(MarketBaseActivity context,
			CooperateVideoLineInfo data, ListContext listCtx, int cooperateId, int sourceType) {
		super(context, data, listCtx);
		imageLoader = ImageLoader3.getInstance(context);
		downloadManager = AppDownloadManager.getInstance(activity);
		windowManager = getActivity().getWindowManager();
		this.cooperateId = cooperateId;
        this.sourceType = sourceType;
		initViews();
	}

    public CooperateVideoItem(MarketBaseActivity context,
                              CooperateVideoLineInfo data, ListContext listCtx, int cooperateId) {
        super(context, data, listCtx);
        imageLoader = ImageLoader3.getInstance(context);
        downloadManager = AppDownloadManager.getInstance(activity);
        windowManager = getActivity().getWindowManager();
        this.cooperateId = cooperateId;
        initViews();
    }

	private void initViews() {

		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int paddingH = activity.dip2px(12.0F);

		int paddingV = activity.dip2px(12.0F);

		// Card width is the screen width less both side paddings. For example, a 1080 px screen
		// with 36 px padding gives 1008 px wide, and (int)(1008 * 0.4279...) = 431 px tall for the
		// cover.
		int titleHeight = screenWidth - 2 * paddingH;
		int videoHeight = (int) (titleHeight * 0.42792792792792794);

		AbsListView.LayoutParams rootParams;
		rootLayout = new LinearLayout(activity);
		rootLayout.setOrientation(LinearLayout.HORIZONTAL);
		rootLayout.setPadding(paddingH, paddingV, paddingH, paddingV);
		rootParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		// Returning true marks every touch that reaches the root as handled, so it is not passed
		// on to the enclosing list's own touch handling. Taps on the cover area reach the
		// overlay's click listener first.
		rootLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				return true;
			}
		});
		rootLayout.setLayoutParams(rootParams);

		// layout 1
		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
				titleHeight, ViewGroup.LayoutParams.WRAP_CONTENT);
		contentLayout = new RelativeLayout(activity);
		// Fixed ids let the RelativeLayout rules refer to siblings. 101 is the cover image that
		// the title and overlay align their bottom edges to.
		contentLayout.setId(100);
		contentLayout.setLayoutParams(contentLayoutParams);

		// about image
		RelativeLayout.LayoutParams coverImageParams = new RelativeLayout.LayoutParams(
				titleHeight, videoHeight);
		coverImage = new ImageView(activity);
		coverImage.setId(101);
		coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		coverImage.setLayoutParams(coverImageParams);
		contentLayout.addView(coverImage);

		videoTypeIcon = new ImageView(activity);
		videoTypeIcon.setId(102);
		RelativeLayout.LayoutParams videoTypeIconParams = new RelativeLayout.LayoutParams(
				getResources().getDimensionPixelSize(
						R.dimen.cooperate_video_type),
				getResources().getDimensionPixelSize(
						R.dimen.cooperate_video_type));
		videoTypeIcon.setLayoutParams(videoTypeIconParams);
		videoTypeIcon.setVisibility(View.GONE);
		contentLayout.addView(videoTypeIcon);

		RelativeLayout.LayoutParams videoStateIconParams = new RelativeLayout.LayoutParams(
				getResources().getDimensionPixelSize(
						R.dimen.cooperate_video_state_width),
				getResources().getDimensionPixelSize(
						R.dimen.cooperate_video_state_heigh));
		videoStateIcon = new ImageView(activity);
		videoStateIcon.setId(103);
		// The state icon sits at the cover's top right. The type icon has no rule and so sits at
		// the top left. Either becomes visible only in setDrawable.
		videoStateIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		videoStateIcon.setLayoutParams(videoStateIconParams);
		videoStateIcon.setVisibility(View.GONE);
		contentLayout.addView(videoStateIcon);
        // title text
            RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(
                    titleHeight, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleText = new TextView(activity);
            titleText.setId(104);
            titleTextParams.addRule(RelativeLayout.ALIGN_BOTTOM, 101);
            titleText.setEllipsize(TextUtils.TruncateAt.END);
            titleText.setSingleLine();
            titleText.setTextColor(activity.getResources().getColor(
                    R.color.general_rule_c_1));
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity
                    .getResources().getDimensionPixelSize(
                            R.dimen.general_rule_f_6));
            titleText.setBackgroundResource(R.drawable.ic_video);
            titleText.setLayoutParams(titleTextParams);
            contentLayout.addView(titleText);

		RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(
				titleHeight, videoHeight);
		// The overlay has the cover's size and bottom edge and is added last, so it is drawn above
		// the cover and title and is the view that takes the click set in bindData.
		overlayParams.addRule(RelativeLayout.ALIGN_BOTTOM, 101);
		overlayView = new ImageView(activity);
		overlayView.setBackgroundResource(R.drawable.bg_cooperate_video);
		overlayView.setLayoutParams(overlayParams);
		contentLayout.addView(overlayView);

		rootLayout.addView(contentLayout);


	}

	/**
	 * Replaces the bound line and cooperation id. bindData must run again for items, title and
	 * click handler to follow the new line.
	 */
	public void updateData(CooperateVideoLineInfo lineInfo, int cooperateId2) {
		super.setData(lineInfo);
		cooperateId = cooperateId2;
	}

	public void bindData() {
		cooperateData = getData();
		items = cooperateData.getItems();

		if (items != null && items.size() > 0) {
			// Only a single-column line gets a title and click handler, and only its first item is
			// used. Other lines leave the view's earlier title and listener in place.
			if (cooperateData.getSingleColumn() == 1) {
				final CooperateVideoItemInfo item = items.get(0);
				titleText.setText(item.getTitle());// 设置标题
				overlayView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						handleClick(item);
					}
				});

			}
		}
	}

	@Override
	public void bindView() {
		// The cover shows the default video background until the loaded drawable is set as its
		// image. The type icon is skipped when its URL is null or empty, and the state icon only
		// when its URL is null.
		if (items.get(0).getImageUrl() != null) {
			imageLoader.requestImage(items.get(0).getImageUrl(), this);
			coverImage.setBackgroundResource(R.drawable.ic_video_default);
			imageLoader.displayImage(items.get(0).getImageUrl(), this);
		} else {
			coverImage.setBackgroundResource(R.drawable.ic_video_default);
		}
		if (items.get(0).getVideoTypeUrl() != null
				&& !items.get(0).getVideoTypeUrl().equals("")) {
			imageLoader.requestImage(items.get(0).getVideoTypeUrl(), this);
			imageLoader.displayImage(items.get(0).getVideoTypeUrl(), this);
		} else {
			videoTypeIcon.setVisibility(View.GONE);
		}

		if (items.get(0).getVideoStateUrl() != null) {
			imageLoader.requestImage(items.get(0).getVideoStateUrl(), this);
			imageLoader.displayImage(items.get(0).getVideoStateUrl(), this);
		} else {
			videoStateIcon.setVisibility(View.GONE);
		}
	}

	@Override
	public void unbindView() {
		if (items.get(0).getImageUrl() != null) {
			imageLoader.requestImage(items.get(0).getImageUrl(), this);
		}
		if (items.get(0).getVideoTypeUrl() != null) {
			imageLoader.requestImage(items.get(0).getVideoTypeUrl(), this);
		}
		if (items.get(0).getVideoStateUrl() != null) {
			imageLoader.requestImage(items.get(0).getVideoStateUrl(), this);
		}
	}

	@Override
	public View getRootView() {
		return rootLayout;
	}

	@Override
	public Drawable getDefaultDrawable(Object arg) {
		return DrawableCache.getSmallDrawable(arg);
	}

	@Override
	public Drawable getErrorDrawable(Object arg) {

		Drawable drawable = null;
		// The loader key is the hashCode of arg as a string. A stored copy is tried first, then a
		// fetch with arg cast to String. A null arg yields null.
		if (arg != null) {
			String uid = String.valueOf(arg.hashCode());
			drawable = ImageLoader3.loadDrawable(activity, uid, true);
			if (drawable == null) {
				drawable = ImageLoader3.fetchDrawable(activity, uid,
						(String) arg, true);
			}
		}

		return drawable;
	}

	@Override
	public boolean needsLoad(Object arg) {
		return true;
	}

	@Override
	protected boolean isCompact() {
		Drawable d = DrawableCache.getSmallDrawable(items.get(0)
				.getImageUrl());
		return (d != null);
	}

	@Override
	public void setDrawable(Object arg, Drawable drawable) {
		// Branches are tried in the order cover, type, state, so a URL shared by two slots only
		// fills the first. Every non-null drawable is then cached and retained under its URL,
		// whether or not it matched a slot.
		if (arg == null || drawable == null) {
			return;
		}

		if ((arg.equals(items.get(0).getImageUrl()))) {
			coverImage.setImageDrawable(drawable);

			// loadData runs only for a cover already present in the small cache while the card is
			// in the visible list.
			if (isCompact()) {
				if (isInVisibleList()) {
					DrawableCache.putSmallDrawable(arg, drawable);
					DrawableCache.retainSmallDrawable(drawable);
					loadData();
				}
			}
		} else if (arg.equals(items.get(0).getVideoTypeUrl())) {
			videoTypeIcon.setVisibility(View.VISIBLE);
			videoTypeIcon.setImageDrawable(drawable);

		} else if (arg.equals(items.get(0).getVideoStateUrl())) {
			videoStateIcon.setVisibility(View.VISIBLE);
			videoStateIcon.setImageDrawable(drawable);

		}

		DrawableCache.putSmallDrawable(arg, drawable);
		DrawableCache.retainSmallDrawable(drawable);
	}

	@Override
	protected void loadData() {
		if (items != null) {
			CooperateVideoItemInfo item = items.get(0);
			if (item != null) {
				// loadItem runs only for a first item that reports ready. A null list or null item
				// does nothing.
				if (item.isReady()) {
					loadItem(item);
				}
			}
		}
	}

	private void handleClick(CooperateVideoItemInfo item) {
		if (item != null) {
			int type = item.getLinkType();
            // Label example: with sourceType 0 and a current node id of 500, the label becomes
            // 502. With no current node, no label is set.
            if(sourceType == 0){
                LeafNode leafNode = OpPathLabels.getCurrentNode();
                if (leafNode!=null) {
                    OpPathLabels.setLabel(leafNode.getId()+2L);
                }
            }
            else if(sourceType == 1){
                OpPathLabels.setLabel(55705604L);
            }

            //广告计数
            AdAnalyticsManager.getInstance().recordClicked(item);
			// Link type 2 opens the cooperation page, 3 the partner app and 1 an in-app web page.
			// Any other value leaves only the label and the ad click recorded.
			switch (type) {
			case 2:// 合作专题的url
				openCooperatePage(item);
				break;
			case 3:// APP
				AppInfo app = item.getAppInfo();
				int requireVersion = item.getMinVersion();
				InstalledAppInfo installedAI = AppManager.getInstance(
						(Context) activity).getInstalled(app.getPackageName());
				if (installedAI != null) {
					int installedVersion = installedAI.getVersionCode();
					// The installed versionCode is compared with the item's minimum. With a
					// minimum of 50, 52 installed deep-links into the app, 49 installed opens the
					// cooperation page, and no install shows the download dialog.
					if (installedVersion >= requireVersion) {
						launchApp(app, item.getDeeplink());
					} else {
						// 打开合作专题页
						openCooperatePage(item);
					}
				} else {
					// 提示下载框
					showDownloadDialog(app, item.getDownloadTip());
				}
				break;

			case 1:// 合作专题的Tem
																// url
				Intent intent = new Intent(activity, WebPageActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// The id goes out as a string here, whereas openCooperatePage passes it unchanged.
				// EXTRA_FROM is 7 here and 2 there.
				intent.putExtra("EXTRA_URL", item.getUrl());
				intent.putExtra("EXTRA_TITLE", item.getTitle());
				intent.putExtra("EXTRA_ID", "" + item.getId());
				intent.putExtra("EXTRA_SHARE", item.getShare());
				intent.putExtra("EXTRA_TAG_ID", item.getTagId());
				intent.putExtra("EXTRA_COOPERATE_ID", cooperateId);
				intent.putExtra("EXTRA_FROM", 7);
				activity.startActivity(intent);
			default:
				break;
			}
		}
	}

	// 打开合作专题页面
	public void openCooperatePage(CooperateVideoItemInfo item) {
		Intent coopIntent = new Intent(activity,
				CooperateWebPageActivity.class);
		coopIntent.putExtra("EXTRA_URL", item.getUrl());
		coopIntent.putExtra("EXTRA_TITLE", item.getPageTitle());
		coopIntent.putExtra("EXTRA_RELATIVE_WAP_ID", item.getRelativeWapId());
		coopIntent.putExtra("EXTRA_APPINFO", item.getAppInfo());
		coopIntent.putExtra("EXTRA_ID", item.getId());
		coopIntent.putExtra("EXTRA_SHARE", item.getShare());
		coopIntent.putExtra("EXTRA_TAG_ID", item.getTagId());
		coopIntent.putExtra("EXTRA_COOPERATE_ID", cooperateId);
		coopIntent.putExtra("EXTRA_FROM", 2);
		activity.startActivity(coopIntent);

	}

	// 启动Deeplink App 默认配置，开启应用
	public void launchApp(AppInfo app, String deeplink) {
		// This implicit intent is limited to the partner package and carries the deep link URI. If
		// nothing in that package handles it, startActivity throws ActivityNotFoundException and
		// no exposure is reported.
		Intent intent = new Intent();
		intent.setPackage(app.getPackageName());
		intent.setData(Uri.parse(deeplink));
		getActivity().startActivity(intent);

		// 上报曝光数
		reportExposure();

	}

	// 上报曝光数
	public void reportExposure() {

		final CooperateVideoLineInfo data = getData();
		if (data != null) {
			// The report runs through TaskRunner rather than on the calling thread. It reads the
			// first item and cooperateId only when it runs, so an updateData in between changes
			// what is sent. The first item's tag id fills the app-id slot.
			TaskRunner.execute(new Runnable() {

				@Override
				public void run() {
					CooperateScanRecord record = new CooperateScanRecord(
							activity);
					record.setPath(OpPathLabels.getPath());
					Integer appId = Integer.valueOf(data.getItems().get(0).getTagId());
					Integer cooperateId2 = Integer.valueOf(cooperateId);
					record.setParams(appId, data.getItems().get(0).getId(), cooperateId2).request();

				}
			});
		}
	}

	public void showDownloadDialog(final AppInfo appInfo, String content) {
		BaseMarketDialog.Builder builder = new BaseMarketDialog.Builder(
				activity);
		// getActionLabel, called while the dialog is being filled in, sets installed. The positive
		// listener reads that field later, so it reflects appInfo's download state at build time.
		final BaseMarketDialog alertDialog = builder.create();
		AlertDialogView alertDialogView = alertDialog.getContentView();
		alertDialogView.setLogoVisible(true);
		alertDialogView.setBtnCloseVisible(true);
		alertDialogView.setTitle(activity
				.getString(R.string.dlg_watch_app_title));
		alertDialogView.setTextContent(content);
		alertDialogView.setPositiveButtonText(getActionLabel(appInfo));
		alertDialogView.setNegativeButtonText(activity
				.getString(R.string.cancel));
		builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// For a completed download, the stored file is installed. Otherwise the list
				// position is recorded, the current node id + 3 is labelled, the download starts,
				// and the download screen opens once the manager calls back with its id.
				if (installed == true) {
					DownloadInfo downloadInfo = downloadManager
							.getDownloadInfo(appInfo.getAppId());
					downloadManager.installDownload(downloadInfo);
				} else {
					// 放置下载
					appInfo.setPosition(getPosition());

                    LeafNode leafNode = OpPathLabels.getCurrentNode();
                    if (leafNode!=null) {
                        OpPathLabels.setLabel(leafNode.getId()+3L);
                    }

					downloadManager.downloadAppWithListener(activity, appInfo,
							new AppDownloadManager.AppIdCallback() {

								@Override
								public void onCallback(long id) {
									Intent intent = new Intent(activity,
											DownloadActivity.class);
									activity.startActivity(intent);
								}
							});
				}
			}
		});

		alertDialogView.setCloseButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.showDialog();
	}

	private String getActionLabel(AppInfo appInfo) {
		// Besides returning the button text, this stores isDownloadComplete in installed as a side
		// effect.
		installed = downloadManager.isDownloadComplete(appInfo.getAppId());
		if (installed) {
			return activity.getString(R.string.install_right_now);
		} else {
			return activity.getString(R.string.download_right_now);
		}
	}
}
