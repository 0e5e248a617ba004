/*
 * Runs an app-details screen: it reads the launching intent into an AppInfo plus flags, builds a
 * header with icon, name, rating, download count, size, an optional banner video and a blurred
 * backdrop, and hands the rest of the page to a StatefulContentView. That view's bindContent sends
 * one detail request picked by the data type and decides whether to show the page, finish, or
 * start an install. Its createContentView then builds the AppIntroductionPage2 pager. Image
 * callbacks fill the icon, decor image and blur, and share dialogs fan out to SMS, Weibo, QQ and
 * WeChat, with results reported back through listener callbacks. The hasVideo flag is shared by
 * the header, the pager and every DetailPageCallback, and notifyListeners broadcasts changes
 * through applyTheme.
 */
package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AccessTokenInfo;
import com.priravan.market.model.AppDetailExtraInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppShareInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.FavoritesInfo;
import com.priravan.market.model.FollowsInfo;
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.ui.widget.ClipContentView;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.RichTxtView;
import com.azyx.play.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.wpa.WPA;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONObject;

import unnamed.BannerVideoHolder;
import unnamed.MenuItem;
import unnamed.ActionBarLayout;
import unnamed.StatefulContentView;
import unnamed.BaseMarketDialog;
import unnamed.AlertDialogView;
import unnamed.ImageUtils;
import unnamed.AzplayStorage;
import unnamed.FormatUtils;
import unnamed.DrawableUtils;
import unnamed.Logger;
import unnamed.StringUtils2;
import unnamed.DeviceUtils2;
import unnamed.StatsManager;
import unnamed.OpPathLabels;
import unnamed.ImageLoader3;
import unnamed.TaskRunner;
import unnamed.TaskRunner;
import unnamed.AppDownloadManager;
import unnamed.GamePushManager;
import unnamed.GiftManager;
import unnamed.AppStateManager;
import unnamed.CommentManager;
import unnamed.DrawableCache;
import unnamed.ActivityResultHub;
import unnamed.SettingsManager;
import unnamed.AutoPlayManager;
import unnamed.TextHolder;
import unnamed.AppKeyInfo;
import unnamed.CommentResult;
import unnamed.CategoryDetailRequest;
import unnamed.DetailRequest;
import unnamed.PackageDetailRequest;
import unnamed.BaseDetailRequest;
import unnamed.BaseRequest;
import unnamed.OnlineAnalysis;
import unnamed.ShareResultRequest;
import unnamed.ThirdDetailRequest;
import unnamed.AppPreferenceStore;
import unnamed.AppPreferenceStore;
import unnamed.TitleActionBar;
import unnamed.DetailPageCallback;
import unnamed.AppIntroductionPage2;
import unnamed.ShareListAdapter;
import unnamed.ShareContent;

/**
 * Acts as its own listener for downloads, favorites, follows, menu items, QQ and WeChat/Weibo
 * share results, navigation and theme changes. onCreate registers it with those managers and
 * onDestroy unregisters it.
 */
public class AppDetailsActivity extends ActionBarActivity implements View.OnClickListener,
		ImageLoader3.ImageTarget, AppManager.FavoritesListener, AppManager.FollowsListener,
		AppManager.FollowCallback, ActionBarActivity.MenuItemListener, IUiListener,
		AppDownloadManager.BatchListener, ActivityResultHub.ShareStateListener, ActivityResultHub.WeixinShareListener,
		TitleActionBar.OnNavigationListener, DetailPageCallback {

	/**
	 * Receives the extra detail info that setExtraInfo forwards, when a listener has been set.
	 */
	public interface ExtraInfoListener{
		void onExtraInfo(AppDetailExtraInfo extra);
	}

	/**
	 * Listener given to every detail request in bindContent. On HTTP 200 it expects result[0] to
	 * be the refreshed AppInfo and result[1] the AppDetailExtraInfo. Any other code is ignored, so
	 * the page keeps the data it already has.
	 */
	class ExtraInfoCallback implements BaseRequest.Listener{
		public ExtraInfoCallback() {
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onResult(final int code, final Object... result) {
			// The work is posted so that the view updates below run through post rather than on
			// the thread that delivered the result.
			if(code == 200){
				post(new Runnable() {
					@Override
					public void run() {
						// The banner comes from the refreshed AppInfo, so a banner that appeared
						// or vanished on the server reaches updateBanner below.
						bannerVideo = ((AppInfo) result[0]).getBannerVideo();

						AppDetailExtraInfo extra = (AppDetailExtraInfo) result[1];
						extraInfo = extra;
						// When the pager is not built yet, only the fields are stored, and
						// createContentView later hands extraInfo to the new pager. With a pager,
						// the intro view is resumed, the banner is reconciled, the big icon is
						// requested again and the pager's theme is refreshed.
						if (detailPager != null && detailPager.getAppIntroductionView() != null) {
							detailPager.getAppIntroductionView().onResume();
							detailPager.setExtraInfo(extra);
							updateBanner(bannerVideo);
							ImageLoader3.getInstance(AppDetailsActivity.this).displayImage(getAppInfo().getBigIconUrl(), AppDetailsActivity.this);
							// Runs after updateBanner, so the pager gets the hasVideo value that
							// updateBanner may just have flipped.
							detailPager.applyTheme(hasVideo);
						}
					}
				});
			}
		}
	}
	public AppIntroductionPage2 getDetailPager() {
		return detailPager;
	}

	/**
	 * Passed unchanged to the AppIntroductionPage2 constructor in createContentView.
	 */
	private boolean detailFlagC;
	/**
	 * Shared output object: each detail request writes into it through setOutput,
	 * ExtraInfoCallback replaces it, and createContentView passes it to the pager.
	 */
	private AppDetailExtraInfo extraInfo = new AppDetailExtraInfo();

	private ExtraInfoListener extraInfoListener;

	public long getPushId() {
		return pushId;
	}

	/**
	 * Read from EXTRA_PUSH_ID, with 0 when absent, and used only for the push bookkeeping that
	 * bindContent does for data types 4, 8, 9 and 10.
	 */
	private long pushId;


	/**
	 * Needs video type 0 and both dimensions above zero. For example, type 0 with width 640 and
	 * height 0 gives false.
	 */
	public boolean isVideoAvailable(){
		return (getAppInfo().getVideoType() == 0x0) && (getAppInfo().getVideoWidth() > 0) && (getAppInfo().getVideoHeight() > 0);
	}

	public boolean isSpecialApp() {
		return (getAppInfo().getSpecialType() == 0x1);
	}

	public boolean isVideoOnly() {
		return (getAppInfo().getVideoType() == 0x1);
	}

	/**
	 * Sends the video-click statistic with this page's path through TaskRunner, so the caller does
	 * not wait for the send.
	 */
	public void reportVideoClick() {
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				OnlineAnalysis analysis = new OnlineAnalysis(AppDetailsActivity.this);
				analysis.setPath(pagePath);
				analysis.setInput("BK_VIDEO_CLICK", Integer.valueOf(1)).send();
			}
		});
	}

	public int getDataType() {
		return dataType;
	}

	/**
	 * Taken from EXTRA_DATA_TYPE, with 3 as the default. It selects the request used in
	 * bindContent and the path ids appended in onCreate.
	 */
	private int dataType;

	/**
	 * Bit 0x1 or bit 0x2 of the EXTRA_AUTODOWN value turns this on. Flags 1 give true here and
	 * false in isAutoDownOnly, flags 2 give true in both, and flags 4 give false in both. The "go
	 * install" button of dialog 20 launches a details page with flags 1.
	 */
	public boolean needsAutoDown() {
		return ((autoDownFlags & 0x1) > 0x0) || ((autoDownFlags & 0x2) > 0x0);
	}

	public boolean isAutoDownOnly() {
		return ((autoDownFlags & 0x2) > 0x0);
	}

	public String getMapId() {
		return mapId;
	}

	/** True once the app's code grab has started. */
	public boolean isGrabEnabled() {
		return appInfo.getGrabStartState() == 1;
	}

	/** True for a new-server gift, whose code is grabbed on this page. */
	public boolean isGrabCodeMode() {
		return appInfo.getGiftType() == 1;
	}

	/** True while a plain gift still has codes left. */
	public boolean isActivateMode() {
		// Example: gift type 0 with total 10 and remain 0 gives false, while remain 3 gives true.
		return appInfo.getGiftType() == 0
				&& appInfo.getGiftTotal() > 0 && appInfo.getGiftRemain() > 0;
	}

	/**
	 * Only stores the flag. Unlike updateBanner, it neither shows or hides videoView nor calls
	 * notifyListeners.
	 */
	public void setHasTopVideo(boolean hasTopVideo) {
		this.hasVideo = hasTopVideo;
	}

	/** Pauses the banner video at the top of the page, if one was shown. */
	public void pauseTopVideo() {
		// topVideoHolder is set only where a holder is built in createContentView, so this does
		// nothing on pages without a banner video.
		if (topVideoHolder != null) {
			topVideoHolder.pausePlayer();
		}
	}

	/** Stops every auto-playing video. */
	public void pauseAutoPlay() {
		AutoPlayManager.stopPlaying();
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	/**
	 * Volatile because it is written in createContentView and onDestroy but read from posted
	 * runnables and from the blur task's UI callback.
	 */
	private volatile AppIntroductionPage2 detailPager;
	/**
	 * Read from EXTRA_DATA_ADS_TYPE. In this class it only affects which path id onCreate appends.
	 */
	private int adsType;

	/**
	 * Read from EXTRA_MAP_ID. It is the input of the ThirdDetailRequest used for data type 7.
	 */
	private String mapId;
	/**
	 * Raw EXTRA_AUTODOWN bits, read by needsAutoDown and isAutoDownOnly.
	 */
	private int autoDownFlags;

	private RelativeLayout topLayout;
	private RelativeLayout topBarContainer;
	private RelativeLayout tableCell;
	private ClipContentView blurBgView;
	private LinearLayout videoView;

	private IconView decorIcon;
	private IconView appIconView;
	private GifImageView gifIconView;
	private TextView appNameView;
	private TextView downloadNumView;
	private RichTxtView sizeView;

	private TitleActionBar tabBar;

	/**
	 * Built in startWeiboAuth only when the stored token fails isWeiboTokenValid. onActivityResult
	 * forwards results to it while weiboAuthPending is set.
	 */
	private SsoHandler ssoHandler;

	/**
	 * Fetched from settings on the first Weibo share and kept for later shares on this page.
	 */
	private AppKeyInfo weiboAppInfo = null;

	/**
	 * Loaded from settings in startWeiboAuth. A successful authorization writes the new uid, token
	 * and times into it and saves it back.
	 */
	private AccessTokenInfo accessToken;

	/** 微博分享接口实例 */
	private IWeiboShareAPI weiboShareApi;

	/**
	 * Cleared on every share-item click and set only after the Weibo API has been registered, so
	 * earlier auth flows can't receive activity results.
	 */
	private boolean weiboAuthPending = false;

	/**
	 * Created on the first QQ share or WPA chat from the QQ key info and then reused.
	 */
	private Tencent tencent;

	/**
	 * Cleared on each share click and set for QQ shares. It gates the forwarding of activity
	 * results to Tencent.onActivityResultData.
	 */
	private boolean qqShareFlag = false;

	private AppInfo appInfo;
	/**
	 * Checked in showShareDialog so that a second dialog is not built while one is showing.
	 */
	private BaseMarketDialog shareDialog;

	/**
	 * Written by the background task in the WeChat branch, then handed to shareToWeixin.
	 */
	private Drawable shareIcon = null;

	/**
	 * Set in getErrorDrawable when the icon has to be fetched. Once true it is passed to every
	 * later applyIconDrawable call.
	 */
	private boolean useFallbackIcon = false;

	/**
	 * Holds the header image. setDrawable applies it to decorIcon only once the big icon has been
	 * shown, so the decor never appears before the icon.
	 */
	private Drawable decorDrawable;

	/**
	 * Built in onCreate from OpPathLabels and attached to every request and statistic sent from
	 * this page.
	 */
	private String pagePath;

	/**
	 * Set by setDrawable right after applying the big icon. A header image that arrives earlier
	 * waits in decorDrawable.
	 */
	private boolean decorLoaded;//大图标是否已加载

	/**
	 * True when EXTRA_OPEN_SHARE_DIALOG equals 1. It is exposed through isOpenShare.
	 */
	private boolean openShareDialog = false;
	/**
	 * Recreated with every share dialog. onResume refreshes it, so availability can be redrawn
	 * when the user comes back.
	 */
	private ShareListAdapter shareAdapter;

	/**
	 * Turned on by applyIconDrawable. Until then the layout listeners do not resize blurBgView.
	 */
	private boolean topLayoutReady = false;

	private AppPreferenceStore settings;

	/**
	 * Set by exitOnBack just before finishAndReturn.
	 */
	public boolean pendingExit = false;
	//模糊背景图
	public Bitmap blurBitmap = null;
	/**
	 * Set by refreshPageState whenever it asks for the big icon again.
	 */
	public boolean needsReload = false;
	//视频是否可用于播放
	private boolean hasVideo = true;
	/**
	 * The holder of the current top banner video, used by pauseTopVideo.
	 */
	private BannerVideoHolder topVideoHolder;
	/**
	 * Starts as the banner from the intent's AppInfo and is replaced with the server's banner in
	 * ExtraInfoCallback.
	 */
	private BannerVideoInfo bannerVideo = null;
	//视频状态监听器
	public List<DetailPageCallback> listeners = new ArrayList<DetailPageCallback>();



	//初始选中的tab
	private int tabIndex;

	//页面唯一标识
	private String uuid;
	
	public boolean isOpenShare() {
		return openShareDialog;
	}

	/**
	 * Returns no action bar. createContentView instead installs its own TitleActionBar through
	 * setFallbackActionBar.
	 */
	@Override
	public ActionBarLayout createActionBar() {
		return null;
	}

	private void refreshExtra() {
	}

	public View getTopLayout() {
		return topLayout;
	}

	public View getVideoView() {
		return videoView;
	}

	public RelativeLayout getTopBarContainer() {
		return topBarContainer;
	}

	/**
	 * Together with a translucent status bar, this makes both the tab bar and the blur bitmap tall
	 * enough to include the status bar.
	 */
	@Override
	public boolean isFullscreenPage() {
		return true;
	}

	/**
	 * readIntentExtras must run first, because dataType, adsType and appInfo drive the path ids
	 * below and the whole content build. The activity also adds itself to the theme listeners
	 * before the base onCreate runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppManager appManager = AppManager.getInstance(this);
		settings = AppPreferenceStore.getInstance(this);

		//readIntentExtras初始化dataType
		readIntentExtras();
		// Example: adsType 13 appends 131098 whatever the data type. dataType 4 or adsType 1
		// appends 196611. dataType 8, 10 or 9 appends its own id, and dataType 3 with adsType 0
		// appends nothing here.
		if (adsType == 13) {
			OpPathLabels.appendId(131098L);
		} else if (dataType != 4 && adsType != 1) {
			if (dataType == 8) {
				OpPathLabels.appendId(196620L);
			} else if (dataType == 10) {
				OpPathLabels.appendId(196619L);
			} else if (dataType == 9) {
				OpPathLabels.appendId(196618L);
			}
		} else {
			OpPathLabels.appendId(196611L);
		}

		// An optional caller-supplied path id, skipped when the extra is missing and the default
		// -1 comes back.
		int preOpt = getIntent().getIntExtra("EXTRA_PRE_OPTPATH", -1);
		if (preOpt != -1) {
			OpPathLabels.appendId(preOpt);
		}

		// The details-page id appended last. onDestroy removes it again with removeBackward.
		OpPathLabels.appendId(17825792L);
		pagePath = OpPathLabels.getPath();
		// Data type 6 gets extra ids added straight onto the path string.
		if (getDataType() == 6) {
			pagePath = pagePath + "13631488,33685504,33685505";
		}
		
		GiftManager.getInstance(this).registerActivity(this);

		addListener(this);

		super.onCreate(savedInstanceState);

		setMenuListener(this);

		// These registrations are removed in onDestroy. Adding the favorites and follows listeners
		// at index 0 puts this page ahead of listeners already registered.
		AppDownloadManager.getInstance(this).addTaskListener(this);
		appManager.addFavoritesListenerAt(0, this);
		appManager.addFollowsListenerAt(0, this);

		// Data type 11 opens dialog 21 at once, whose OK button starts the install.
		if (getDataType() == 11) {
			showDialogById(21);
		}
	}

	@Override
	protected boolean supportsTranslucentStatusBar() {
		return true;
	}

	/**
	 * Resumes the pager, redraws the share list, and closes dialog 20 in case the user came back
	 * from installing the share app.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (detailPager != null) {
			detailPager.onResume();
		}
		if (shareAdapter != null) {
			shareAdapter.notifyDataSetChanged();
		}
		dismissDialogById(20);
	}
	

	/**
	 * Leaving the screen stops the pager through its onStop.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (detailPager != null) {
			detailPager.onStop();
		}
	}

	@Override
	public boolean isContentAtTop() {
		return false;
	}

	/**
	 * Builds a vertical layout holding the header, then the loading view whose content replaces it
	 * once loaded. All header views are created here, before the load starts.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public View createContentView() {
		// On KitKat and later the left, top and right insets are zeroed before the base call, so
		// only bottom padding is applied and the header can draw under a translucent status bar.
		final LinearLayout layout = new LinearLayout(this) {//顶部透明

            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
			protected final boolean fitSystemWindows(Rect insets) {
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                    return super.fitSystemWindows(insets);
                }else{
					insets.left = 0;
					insets.top = 0;
					insets.right = 0;
					return super.fitSystemWindows(insets);
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			layout.setFitsSystemWindows(true);
		}
		layout.setOrientation(LinearLayout.VERTICAL);

		bannerVideo = getAppInfo().getBannerVideo();
		//顶部图文layout
		topLayout = (RelativeLayout) inflateLayout(R.layout.app_detail_introduction_top);
		layout.removeView(topLayout);
		layout.addView(topLayout);
		
		// Tablets use a layout-change listener and phones a global-layout listener. Both stretch
		// blurBgView to screen width by the header height, but only after topLayoutReady is set.
		if (DeviceUtils2.isTablet()) {

			topLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom,
						int oldLeft, int oldTop, int oldRight, int oldBottom) {
					int topHeight = topLayout.getHeight();
					if(topLayoutReady){
						blurBgView.layout(0, 0, getScreenWidth(), topHeight);
					}
				}
			});
		} else {

			topLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					int topHeight = topLayout.getHeight();
					if(topLayoutReady){
						blurBgView.layout(0, 0, getScreenWidth(), topHeight);
					}
				}
			});
		}
		
		// The round app icon sits in icon_layout. applyIconDrawable fills it or hides it in favour
		// of the GIF view.
		appIconView = new IconView(this);		
		appIconView.setRoundDrawble(true);
		appIconView.setId(R.id.detail_icon_img);
		appIconView.setDefaultResource(R.drawable.ic_app_default);
		int size = getDimenPx(R.dimen.list_icon_side);
		RelativeLayout.LayoutParams lymas = new RelativeLayout.LayoutParams(size, size);	
		lymas.addRule(RelativeLayout.CENTER_VERTICAL);

		RelativeLayout iconLayout = (RelativeLayout) topLayout.findViewById(R.id.icon_layout);
		iconLayout.addView(appIconView, lymas);
		
		// Same size and centre as the icon and stacked over it, so a cached GIF movie can take the
		// icon's place.
		gifIconView = new GifImageView(this);
		gifIconView.setId(R.id.list_gif_icon);
		gifIconView.setSize(size, size);
		RelativeLayout.LayoutParams lySize = new RelativeLayout.LayoutParams(size, size);
		lySize.addRule(RelativeLayout.CENTER_VERTICAL);
		//gif动图
		iconLayout.addView(gifIconView, lySize);
		//毛玻璃效果背景图片
		blurBgView = (ClipContentView) topLayout.findViewById(R.id.blur_bg);
		//装饰图标
		int decorSize = (int) (55.0F * AppStateManager.density);
		// The decor icon is 55 dp converted to pixels with the stored density. Example: density
		// 2.0 gives 110 px.
		decorIcon = new IconView(this);
		decorIcon.setId(R.id.detail_icon_decor);
		RelativeLayout.LayoutParams sizeDecor = new RelativeLayout.LayoutParams(decorSize, decorSize);
		sizeDecor.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		sizeDecor.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		sizeDecor.leftMargin = dpToPx(14.0F);
		sizeDecor.topMargin = getDimenPx(R.dimen.detail_img_decor_top_margin);

		tableCell = (RelativeLayout) topLayout.findViewById(R.id.table_cell);
		tableCell.addView(decorIcon, sizeDecor);

		// Container for the banner video. Its first child is kept and later children are swapped
		// when the banner changes.
		videoView = (LinearLayout) topLayout.findViewById(R.id.video_view);

		// hasVideo came from whether the intent's AppInfo carried a banner, so bannerVideo read
		// above is normally non-null here. The banner is tagged with this page's uuid and app ids
		// before the holder is built.
		if (this.hasVideo) {
			//视频
			bannerVideo.setFromType(2);
			bannerVideo.setUuid(uuid);
			bannerVideo.setPkgName(getAppInfo().getPkgName());
			bannerVideo.setAppId(getAppInfo().getAppId());
			bannerVideo.setAppInfo(getAppInfo());
			final BannerVideoHolder holder = new BannerVideoHolder(this, bannerVideo);
			topVideoHolder = holder;

			View view = holder.getRootView();

			LinearLayout.LayoutParams sizeVideo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

			// Keeps only the first child. Example: with 3 children, removeViews(1, 2) leaves index
			// 0 before the new video view is added.
			if (videoView.getChildCount() >= 0x2) {//只保留第一个子View
				videoView.removeViews(0x1, videoView.getChildCount() - 0x1);
			}
			
			videoView.addView(view, sizeVideo);
			videoView.setVisibility(View.VISIBLE);
			//允许自动播放时开启视频播放
			if (AutoPlayManager.isAutoPlayAllowed(this)) {
				// The one-second delay lets the view attach. Playback starts only if the page is
				// not finishing and the view is on screen, and other videos are stopped first.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						if(!isFinishing()&& holder.getRootView().isShown()){
							AutoPlayManager.stopPlaying();//停止播放所有视频
							holder.startPlayer(0);//开始播放这个视频
						}
					}
				}, 1000L);
			}
			
		} else {
			videoView.setVisibility(View.GONE);//不可见
		}


		appNameView = (TextView) topLayout.findViewById(R.id.txt_app_name);
		appNameView.setTypeface(Typeface.DEFAULT);
		appNameView.setText(getAppInfo().getAppName());

		downloadNumView = (TextView) topLayout.findViewById(R.id.txt_download_num);
		RatingBar rateBar = (RatingBar)topLayout.findViewById(R.id.rat_rating);
		sizeView = (RichTxtView) topLayout.findViewById(R.id.txt_size);

		// Without an app name, the package name is shown and the rating is forced to five stars.
		if(StringUtils2.isEmpty(getAppInfo().getAppName())){//没有AppName时显示包名
			appNameView.setText(getAppInfo().getPkgName());
			rateBar.setRating(5.0F);//设置成五颗星
		}else{
			appNameView.setText(getAppInfo().getAppName());
			rateBar.setRating(getAppInfo().getRating());
		}

		// The literal text "null" is handled like an empty count and hides the download number.
		if (StringUtils2.isEmpty(getAppInfo().getDownloadNumText()) || "null".equals(getAppInfo().getDownloadNumText())) {
			downloadNumView.setVisibility(View.GONE);	
		} else {
			downloadNumView.setVisibility(View.VISIBLE);
			downloadNumView.setText(getAppInfo().getDownloadNumText()+getStringRes(R.string.downloadnums));
		}
		CharSequence sizeText;
		// When the installed version matches, the size is shown plainly. Otherwise AppManager
		// builds the update text, whose ending decides the rich mode below.
		if(AppManager.getInstance(this).isVersionMatch(getAppInfo().getPkgName(),
				getAppInfo().getVersionCode())){
			sizeText = FormatUtils.formatSizeBytes(getAppInfo().getSizeBytes());
		}else{
			sizeText = AppManager.getUpdateTextDetail(this, getAppInfo().getSizeBytes(),
					getAppInfo().getRemoteId(), getAppInfo().getPkgName(), getAppInfo().getVersionCode(), true);
		}
		
		// Size and download count appear together: hiding the count also hides the size.
		if (downloadNumView.getVisibility() == View.GONE) {
			sizeView.setVisibility(View.GONE);
		} else {
			// A trailing RichTxtView.tripleSpace selects rich mode with the flow-line icon. Other
			// text is shown plainly after trimming.
			if(sizeText.toString().endsWith(RichTxtView.tripleSpace)){
				sizeView.setRichTextColor(Color.WHITE);
				sizeView.setRichTextFirstStrColor(Color.WHITE);
				sizeView.setMode(RichTxtView.MODE_RICH);
				sizeView.setRichTextWithIcon(sizeText.toString().trim(),R.drawable.bg_flow_line01);
				sizeView.setVisibility(View.VISIBLE);
				sizeView.requestLayout();
			}else{
				sizeView.setRichTextColor(Color.WHITE);
				sizeView.setMode(RichTxtView.MODE_TEXT);
				sizeView.setRichText(sizeText.toString().trim());
				sizeView.setVisibility(View.VISIBLE);
				sizeView.requestLayout();
			}
		}

		boolean translucentStatusBar = isStatusBarTranslucent();
		//应用介绍,动态,我的关注的tabbar主体功能
		tabBar = new TitleActionBar(this) {
            @Override
            protected boolean setupLayout() {
                return true;
            }
        };

		// Actions -1 and -4 are made visible. -4 is the action whose badge updateDownloadBadge
		// sets.
		tabBar.setActionVisibility(-1, View.VISIBLE);
		tabBar.setActionVisibility(-4, View.VISIBLE);
		// The bar starts fully transparent over the header. applyTheme and the blur callback keep
		// it at alpha 0.
		tabBar.getBackground().setAlpha(0);

		setFallbackActionBar(tabBar);

		RelativeLayout.LayoutParams tabBarParams = null;
		// Example: an action bar height of 48 px plus a 24 px status bar gives a 72 px tab bar on
		// translucent fullscreen pages.
		if (translucentStatusBar && isFullscreenPage()) {
			tabBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getDimenPx(R.dimen.action_bar_height) + getStatusBarHeight());
		} else{
			tabBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getDimenPx(R.dimen.action_bar_height));
		}

		tabBar.setId(R.id.tab_bar);
		tabBar.setOnNavigationListener(this);
		//点击分享下载菜单图标
		tabBar.setOnActionItemClickListener(this);

		// The container is clickable through this activity's onClick. Its background also starts
		// transparent.
		topBarContainer = new RelativeLayout(this);
		topBarContainer.setBackgroundColor(getColorCompat(R.color.detail_top_view_bg));
		topBarContainer.setOnClickListener(this);
		topBarContainer.addView(tabBar, tabBarParams);
		topBarContainer.getBackground().setAlpha(0);
		tabBar.getBackground().setAlpha(0);
		
		RelativeLayout.LayoutParams topBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		topLayout.addView(topBarContainer, topBarParams);
		// Called only after topLayout, tableCell and the text views exist, because this activity's
		// applyTheme looks them up and changes them.
		notifyListeners(hasVideo);
		// The loading view drives the page: bindContent fetches data and returns whether the page
		// may be built, and createContentView builds the pager.
		StatefulContentView pageView = new StatefulContentView(this) {

			@Override
			protected boolean shouldReplaceParent() {
				return true;
			}

			@Override
			public boolean bindContent(View page) {
				// Without AppInfo there is nothing to request, so the load is reported as failed.
				if (getAppInfo() == null) {
					return false;
				}

				// Stays -1 for data types with no case below, and that value is then judged by
				// BaseRequest.isErrorCode.
				int responseCode = -1;
				switch (getDataType()) {
					// Type 1 asks for details by app id. Like every case, it refreshes the header
					// images unless the request reports itself expired.
					case 1: {
						BaseDetailRequest req = new DetailRequest(AppDetailsActivity.this, getAppInfo().getRefer());
						req.setInput(Long.valueOf(getAppInfo().getAppId()), Integer.valueOf(1),
								Integer.valueOf(getAppInfo().getAdsType()), Integer.valueOf(0), Integer.valueOf(0));
						req.setOutput(getAppInfo(), extraInfo);
						req.setListener(new ExtraInfoCallback());
						req.setPath(pagePath);
						responseCode = req.send();
						if (!req.isExpired()) {
							refreshPageState();
						}
						break;
					}
					// These types ask for details by package name and also pass the caller's
					// EXTRA_FROM_WHERE and EXTRA_ID.
					case 2:
					case 4:
					case 5:
					case 6:
					case 8:
					case 9:
					case 10:
					case 11: {
						// A copy taken before the request overwrites getAppInfo(), so the launch
						// values can be restored if the app turns out to be removed.
						AppInfo temAppInfo = getAppInfo().getCopy();
						BaseDetailRequest req = new PackageDetailRequest(AppDetailsActivity.this, getAppInfo().getRefer());
						req.setInput(getAppInfo().getPkgName(), Integer.valueOf(1),
								Integer.valueOf(getAppInfo().getAdsType()),
								Integer.valueOf(AppDetailsActivity.this.getIntent().getIntExtra("EXTRA_FROM_WHERE", 0)),
								Long.valueOf(AppDetailsActivity.this.getIntent().getLongExtra("EXTRA_ID", 0L)),
								Long.valueOf(getAppInfo().getAppId()));
						req.setOutput(getAppInfo(), extraInfo);
						req.setListener(new ExtraInfoCallback());
						req.setPath(pagePath);
						responseCode = req.send();
						if (!req.isExpired()) {
							refreshPageState();
						}
						//详情请求返回码为404或410且已下架时沿用原有信息
						if (responseCode != 410 && responseCode != 404 || getAppInfo().getRemovedFlag() != 1) {
							// Taken for every code except 404 and 410, and also for those when the
							// removed flag isn't 1. Example: code 200 lands here, while 404 with
							// removed flag 1 falls through and restores the copied fields.
							getAppInfo().setStatus(0);
							break;
						}
						// Restores the launch-time name, size, version, icons and download flag
						// over whatever the failed request left, and resets progress with
						// auto-install off.
						getAppInfo().setAppName(temAppInfo.getAppName());
						getAppInfo().setSize(temAppInfo.getSizeBytes());
						getAppInfo().setVersionCode(temAppInfo.getVersionCode());
						getAppInfo().setIconUrl(temAppInfo.getIconUrl());
						getAppInfo().setBigIconUrl(temAppInfo.getBigIconUrl());
						getAppInfo().setGifUrl(temAppInfo.getGifUrl());
						getAppInfo().setDownloadFlag(temAppInfo.getDownloadFlag());
						getAppInfo().setAutoInstall(false);
						getAppInfo().setProgress(0L);
						break;
					}
					// Type 3 is also the default when the intent gives no data type. It asks for
					// details by app id through CategoryDetailRequest.
					case 3: {
						BaseDetailRequest req = new CategoryDetailRequest(AppDetailsActivity.this, getAppInfo().getRefer());
						req.setInput(Long.valueOf(getAppInfo().getAppId()), Integer.valueOf(1),
								Integer.valueOf(getAppInfo().getAdsType()), Integer.valueOf(0), Integer.valueOf(0));
						req.setOutput(getAppInfo(), extraInfo);
						req.setListener(new ExtraInfoCallback());
						req.setPath(pagePath);
						responseCode = req.send();
						if (!req.isExpired()) {
							refreshPageState();
						}
						break;
					}
					// Type 7 takes two steps. ThirdDetailRequest turns the map id into a package
					// name and app id in the copy, and PackageDetailRequest then loads the real
					// details.
					case 7: {//第三方应用详情页
						AppInfo temAppInfo = getAppInfo().getCopy();
						//先通过ThirdDetailRequest获取包名
						ThirdDetailRequest tdReq = new ThirdDetailRequest(AppDetailsActivity.this);
						tdReq.setInput(getMapId(), Integer.valueOf(1));
						tdReq.setOutput(temAppInfo);
						tdReq.setPath(pagePath);
						// If the first step does not return 200, the load fails at once and no
						// details are requested.
						if (tdReq.send() == 200) {
							BaseDetailRequest req = new PackageDetailRequest(AppDetailsActivity.this, getAppInfo().getRefer());
							req.setInput(temAppInfo.getPkgName(), Integer.valueOf(1),
									Integer.valueOf(getAppInfo().getAdsType()), Long.valueOf(temAppInfo.getAppId()));
							req.setOutput(getAppInfo(), extraInfo);
							req.setListener(new ExtraInfoCallback());
							req.setPath(pagePath);
							responseCode = req.send();
							if (!req.isExpired()) {
								refreshPageState();
							}
							// If removed-app downloads are on, the app is flagged removed and it
							// is not installed, the package name is kept but size, progress and
							// launch tag are cleared so it can still be downloaded. The status is
							// not reset on this path.
							if (AppPreferenceStore.getInstance(AppDetailsActivity.this.getApplicationContext()).isRemovedAppDownloadEnabled()
									&& getAppInfo().getRemovedFlag() == 1
									&& !AppManager.getInstance(AppDetailsActivity.this).hasInstalled(temAppInfo.getPkgName())) {
								getAppInfo().setPkgName(temAppInfo.getPkgName());
								getAppInfo().setSize(0L);
								getAppInfo().setDownloadFlag(temAppInfo.getDownloadFlag());
								getAppInfo().setAutoInstall(false);
								getAppInfo().setProgress(0L);
								getAppInfo().setLaunchTag("");
								break;
							}
							getAppInfo().setStatus(0);
							getAppInfo().setPkgName(temAppInfo.getPkgName());
							break;
						}
						return false;
					}
					// Type 12 sends with a fixed path string instead of pagePath.
					case 12: {
						BaseDetailRequest req = new CategoryDetailRequest(AppDetailsActivity.this, getAppInfo().getRefer());
						req.setInput(Long.valueOf(getAppInfo().getAppId()), Integer.valueOf(1),
								Integer.valueOf(getAppInfo().getAdsType()), Integer.valueOf(0), Integer.valueOf(0));
						req.setOutput(getAppInfo(), extraInfo);
						req.setListener(new ExtraInfoCallback());
						req.setPath("196608,196621");
						responseCode = req.send();
						if (!req.isExpired()) {
							refreshPageState();
						}
						break;
					}
					default:
						break;
				}
				if ((getDataType() == 4 || getDataType() == 8 || getDataType() == 10 || getDataType() == 9)
						&& (responseCode == 200 || responseCode == 404)) {
					// Push bookkeeping runs for data types 4, 8, 9 and 10 when the code was 200 or
					// 404. Type 4 also records the push id unless settings ask to clear all stored
					// ids.
					if (getDataType() == 4) {
						AppPreferenceStore sets = AppPreferenceStore.getInstance(AppDetailsActivity.this);
						if (!sets.shouldClearAllPushNesIds()) {
							sets.addPushNesId(String.valueOf(getPushId()));
						}
					}
					if (getDataType() == 8) {
						// Type 8 passes the push id in the third slot and the others pass it in
						// the first. The two slots left over get the same constant.
						GamePushManager.getInstance(AppDetailsActivity.this).uploadEventRecord(-9223372036854775807L,
								-9223372036854775807L, getPushId(), pagePath);
					} else {
						GamePushManager.getInstance(AppDetailsActivity.this).uploadEventRecord(getPushId(),
								-9223372036854775807L, -9223372036854775807L, pagePath);
					}
				}

				// Any code other than 404 or 410 ends here: the page is built unless BaseRequest
				// reports an error code.
				if (responseCode != 410 && responseCode != 404) {
					return !BaseRequest.isErrorCode(responseCode);
				}
				// For a removed app, a matching or newer installed version gives a toast and
				// closes the page. Otherwise the install starts, the download list opens and this
				// page finishes.
				if (getAppInfo().getRemovedFlag() == 1) {
					if (AppManager.getInstance(AppDetailsActivity.this).isVersionMatchOrNewer(
							getAppInfo().getPkgName(), getAppInfo().getVersionCode(), true)) {
						AppDetailsActivity.this.showToastFormatted(R.string.toast_installed, 0,
								new Object[]{getAppInfo().getAppName()});
						AppDetailsActivity.this.finish();
					} else {
						// Set before the posted startInstall, so the download uses the changed
						// timestamp.
						getAppInfo().setTimestamp(-System.currentTimeMillis());
						post(new Runnable() {
							@Override
							public void run() {
								startInstall(pagePath);
								Intent intent = new Intent(AppDetailsActivity.this, DownloadActivity.class);
								intent.putExtra("EXTRA_BACK2PARENT", backToParent);
								AppDetailsActivity.this.startActivity(intent);
								AppDetailsActivity.this.finish();
							}
						});
					}
				} else {
					// A 404 or 410 for an app not flagged removed shows the "not included or
					// removed" toast and closes the page.
					AppDetailsActivity.this.post(new Runnable() {
						@Override
						public void run() {
							showToastRes(R.string.toast_software_not_included_or_removed, Toast.LENGTH_SHORT);
							AppDetailsActivity.this.finish();
						}
					});
				}
				// Every 404 or 410 result reports failure, so the pager is never built for it.
				return false;
			}

			// Detaches the header, builds the pager with the data bindContent loaded, picks the
			// first tab, and brings the banner video in line with the refreshed AppInfo.
			@Override
			public View createContentView() {
                // A view may have only one parent, so the header and top bar are detached from
                // their current parents here, which frees them to be placed again.
                layout.removeView(topLayout);
				topLayout.removeView(topBarContainer);
				detailPager = new AppIntroductionPage2(AppDetailsActivity.this,
						canShowDialogs(), appInfo, detailFlagC, hasVideo);
				detailPager.setExtraInfo(extraInfo);
				detailPager.onResume();
				// The history tab selects the last page. The community tab selects index 2 only
				// when there are more than 3 pages. Any other code is used directly as a page
				// index.
				if(tabIndex != LaunchAppDetailInfo.TabType.APPDETAIL.getCode() && detailPager !=null){
					if(tabIndex == LaunchAppDetailInfo.TabType.APPHISTORY.getCode()){
						detailPager.selectTab(detailPager.getPageCount() - 1);
					}else if(tabIndex == LaunchAppDetailInfo.TabType.APPCOMMUNITY.getCode()){
						if(detailPager.getPageCount() > 3) {
							detailPager.selectTab(2);
						}
					}else{
						detailPager.selectTab(tabIndex);
					}
				}
				// Same banner reconciliation as updateBanner, except that this path also stores
				// the new holder in topVideoHolder so pauseTopVideo can reach it.
				if(getAppInfo().getBannerVideo() == null && hasVideo){//视频不可用
					videoView.setVisibility(View.GONE);
					hasVideo = !hasVideo;
					notifyListeners(false);
				}else if((getAppInfo().getBannerVideo() != null && hasVideo) || (getAppInfo().getBannerVideo() == null && !hasVideo)){
				}else if(getAppInfo().getBannerVideo() != null && !hasVideo){//视频可用
					final BannerVideoHolder holder;
                    hasVideo = !hasVideo;
					videoView.setVisibility(View.VISIBLE);
					BannerVideoInfo bannerVideo = getAppInfo().getBannerVideo();
					bannerVideo.setFromType(2);
					bannerVideo.setUuid(uuid);
					bannerVideo.setPkgName(getAppInfo().getPkgName());
					bannerVideo.setAppId(getAppInfo().getAppId());
					bannerVideo.setAppInfo(getAppInfo());
					holder = new BannerVideoHolder(AppDetailsActivity.this, bannerVideo);
					topVideoHolder = holder;
					View view = holder.getRootView();
					LinearLayout.LayoutParams sizeVideo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					if (videoView.getChildCount() >= 0x2) {
						videoView.removeViews(0x1, videoView.getChildCount() - 0x1);
					}
					videoView.addView(view, sizeVideo);
					notifyListeners(true);
					if (AutoPlayManager.isAutoPlayAllowed(AppDetailsActivity.this)) {
						postDelayed(new Runnable() {
							@Override
							public void run() {
								if (!isFinishing() && holder.getRootView().isShown()) {
									AutoPlayManager.stopPlaying();
									holder.startPlayer(0);
								}
							}
						}, 1000L);
					}
				}
				return detailPager;
			}
			
			@Override
			protected int getLoadingViewPaddingBottom() {
				return dpToPx(13.0F);
			}
			

		};


        layout.addView(pageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
		// Starts the bindContent and createContentView cycle. The returned layout already holds
		// the finished header.
		pageView.startLoad();
		return layout;
	}
	
    /**
     * Runs only when there is a big icon URL. It requests the package-name key, the big icon and,
     * if present, the header image through this activity's image callbacks.
     */
    private void refreshPageState() {

        if (!StringUtils2.isEmpty(getAppInfo().getBigIconUrl())) {
			needsReload = true;
            // The package name serves as a key: needsLoad returns false for it, so it can only
            // yield a drawable cached under that name.
            ImageLoader3.getInstance(this).displayImage(getAppInfo().getPkgName(), this);
            ImageLoader3.getInstance(this).displayImage(getAppInfo().getBigIconUrl(), this);

            if(!TextUtils.isEmpty(getAppInfo().getHeaderUrl())){
				ImageLoader3.getInstance(this).displayImage(getAppInfo().getHeaderUrl(), this);
			}

        }

    }
    /**
     * Queues the download of the current AppInfo with its refer text and this page's path. The
     * app-id callback does nothing.
     */
    protected void startInstall(String pagePath) {
    	TextHolder parent = new TextHolder();
		parent.setText(getAppInfo().getRefer());
		AppInfo clone = getAppInfo();
    	AppDownloadManager.getInstance(this).downloadAppWithPath(this, clone, new AppDownloadManager.AppIdCallback() {
			
			@Override
			public void onCallback(long appId) {
				
			}
		}, parent, false, false, pagePath);
	}
	@Override
	public void onClick(View view) {
		if (MarketApplication.isNetworkDisabled() || appInfo.getRemoteId() > 0x0) {
		}
	}

	/**
	 * QQ share cancel and error are only logged, and nothing is reported to the server.
	 */
	@Override
	public void onCancel() {//qq分享接口实现
		Logger.error("qq分享取消");
	}

	@Override
	public void onError(UiError arg0) {
		Logger.error("qq 分享错误");
	}

	/**
	 * Reports the type that shareToQQ stored in ActivityResultHub.shareType.
	 */
	@Override
	public void onComplete(Object arg0) {
		Logger.error("qq == 分享成功");
		reportShareResult(ActivityResultHub.shareType);
	}

	/**
	 * Weibo success reports flag 1, the Weibo share type. Cancel and failure are only logged.
	 */
	@Override
	public void onWeiboResponse(BaseResponse response) {
		switch (response.errCode) {
			case 0:
				reportShareResult(1);
				Logger.error("微博分享成功");
				break;
			case 1:
				Logger.error("微博分享取消");
				break;
			case 2:
				Logger.error("微博分享失败");
				break;
			default:
				break;
		}
	}

	/**
	 * WeChat success reports the type that shareToWeixin stored in ActivityResultHub.shareType.
	 * Codes -2 and -3 are only logged.
	 */
	@Override
	public void onWeixinResponse(BaseResp response) {
		switch (response.errCode) {
			case -3:
				Logger.error("微信分享失败");
				break;
			case -2:
				Logger.error("微信分享取消");
				break;
			case 0:
				reportShareResult(ActivityResultHub.shareType);
				Logger.error("微信分享成功");
				break;
			default:
				break;
		}
	}

	/**
	 * The statistic is always sent. The server-side share record is sent only when settings do not
	 * report hasNoLandToken, and its result is not used.
	 */
	public void reportShareResult(final int flag) {
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				int code = new OnlineAnalysis(MarketApplication.getAppContext())
						.setInput("BK_APP_DETAIL_SHARE_OK", Integer.valueOf(flag)).send();
				Logger.error("path -->>BK_APP_DETAIL_SHARE_OK, flag=" + flag +", code=" + code);
			}
		});
		if (!settings.hasNoLandToken()) {
			TaskRunner.runInBackground(new Runnable() {
				@Override
				public void run() {
					CommentResult result = new CommentResult();
					JSONObject json = new JSONObject();
					if (new ShareResultRequest(AppDetailsActivity.this)
							.setInput(Integer.valueOf(0), Long.valueOf(appInfo.getRemoteId()), json, Integer.valueOf(flag))
							.setOutput(result)
							.send() == 200) {
					}
				}
			});
		}
	}
	

	/**
	 * The pager sees every result first. Weibo SSO and QQ then receive it only while their own
	 * share flags are set.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (detailPager != null) {
			detailPager.dispatchActivityResult(requestCode, resultCode, data);
		}
		if (weiboAuthPending && ssoHandler != null && data != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		if (qqShareFlag) {
			Tencent.onActivityResultData(requestCode, resultCode, data, this);
		}
	}
	
	/**
	 * Codes 0 and 3 show the add-favorite button, and 1 and 2 show the remove button. 4 and 7 show
	 * the follow state, and 5 and 6 the cancel-follow state. Toasts appear for 1, for 3 when this
	 * is the top activity, and for 7.
	 */
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (detailPager != null) {
			switch (msg.what) {
			case 0:
				detailPager.setAddFavBtnClickable(true);
				detailPager.showAddFavButton();
				break;
			case 1:
				detailPager.setDelFavBtnClickable(true);
				detailPager.showDelFavButton();
				showToast(getStringRes(R.string.add_favorites_success_tip), Toast.LENGTH_LONG);
				break;
			case 2:
				detailPager.setDelFavBtnClickable(true);
				detailPager.showDelFavButton();
				break;
			case 3:
				detailPager.setAddFavBtnClickable(true);
				detailPager.showAddFavButton();	 
				if (getTopActivity() == this) {
					showToast(getStringRes(R.string.remove_favorites_success_tip), Toast.LENGTH_LONG);	
				}
				break;
			case 4:
				detailPager.showFollowState();
				break;
			case 5:
				detailPager.showFollowCancel();
				break;
			case 6:
				detailPager.showFollowCancel();												
				break;
			case 7:
				detailPager.showFollowState();
				showToastRes(R.string.app_follow_canceled, Toast.LENGTH_LONG);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Dialog 20 tells the user a share app is missing or unusable and offers to install it. Dialog
	 * 21 confirms the install requested by data type 11.
	 */
	@Override
	public Dialog onCreateDialog(int dialogId, Bundle bundle) {
		Dialog d = null;
		switch (dialogId) {
		case 20: {//分享应用未安装
			final String appName = bundle.getString("EXTRA_SHARE_APP_NAME");
			final String pkg = bundle.getString("EXTRA_SHARE_APP_PKG");
			BaseMarketDialog.Builder builder = new BaseMarketDialog.Builder(this);
			builder.setTitle(getStringRes(R.string.dlg_title_common))
				   .setButtonsVisible(true);
			// Weibo error 2 means the SDK check failed, and it shows the environment message.
			// Bundle.getInt returns 0 when the key is absent, so QQ and WeChat bundles get the
			// "not installed" text.
			if(bundle.getInt("SHARE_WEIBO_ERROR") == 0x2){
				builder.setContentText(formatRes(
						R.string.weibo_share_environment_error, new Object[]{appName}));
			}else
			builder.setContentText(formatRes(
					R.string.dlg_app_share_uninstalled, new Object[]{appName}));
			builder.setNegativeButtonText(R.string.cancel).setNegativeButtonListener(
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissDialogById(20);
						}
					}).setPositiveButtonText(getStringRes(R.string.dlg_app_share_go_install))
			.setPositiveButtonListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {//新建detail页跳转
					// Opens a new details page for the share app by package name, as data type 2
					// with auto-download flags 1, so needsAutoDown is true there.
					Intent intent = new Intent(AppDetailsActivity.this,
							AppDetailsActivity.class);
					AppInfo info = new AppInfo();
					info.setPkgName(pkg);
					info.setAppName(appName);
					info.setType(0);
					intent.putExtra("EXTRA_DATA", info);
					intent.putExtra("EXTRA_DATA_TYPE", 2);
					intent.putExtra("EXTRA_AUTODOWN", 1);
					startActivity(intent);
				}
			});
			d = builder.create();
		}
		break;
		// The OK button closes the dialog and starts the install with this page's path.
		case 21: {
			BaseMarketDialog.Builder builder = new BaseMarketDialog.Builder(this);
			builder.setTitle(getStringRes(R.string.dialog_exit_title));
			builder.setContentText(getStringRes(R.string.dlg_msg_install_apk_not_found));
			builder.setButtonsVisible(true);
			builder.setNegativeButtonText(getStringRes(R.string.cancel));
			builder.setNegativeButtonListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissDialogById(21);
				}
			});
			builder.setPositiveButtonText(R.string.ok);
			builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissDialogById(21);
					startInstall(pagePath);
				}
			});
			d = builder.create();
			break;
		}
		default:
			d = super.onCreateDialog(dialogId, bundle);
			break;
		}
		return d;
	}
	

	/**
	 * Builds the share targets off the UI thread because of the install and package-manager
	 * queries, then posts the dialog. The order is WeChat friend, WeChat moments, QQ friend,
	 * Qzone, Weibo, then SMS, each gated by its bit in settings. The two WeChat entries share bit
	 * 1.
	 */
	public final void loadShareOptions() {
		TaskRunner.runInBackground(new Runnable() {

			@Override
			public void run() {
				AppManager appManager = AppManager.getInstance(AppDetailsActivity.this);
				
				final Vector<AppShareInfo> shares = new Vector<AppShareInfo>();
				
				if(settings.isShareAppEnabled(1)){
					AppShareInfo shareInfo = new AppShareInfo();
					// An entry is added even when its app is not installed. It is just left
					// unavailable, and clicking it opens dialog 20.
					if (appManager.hasInstalled("com.tencent.mm")) {
						shareInfo.setAvailable(true);
					}
					shareInfo.setShareType(3);
					shareInfo.setTitle(getStringRes(R.string.weixin_friend_title));
					shareInfo.setIconUrl(settings.getWeixinKeyInfo().getTitleIcon());
					shares.add(shareInfo);
				}
				
				if(settings.isShareAppEnabled(1)){
					AppShareInfo shareInfo = new AppShareInfo();
					if (appManager.hasInstalled("com.tencent.mm")) {
						shareInfo.setAvailable(true);
					}
					shareInfo.setShareType(4);
					shareInfo.setTitle(getStringRes(R.string.weixin_friend_circle_title));
					shareInfo.setIconUrl(settings.getWeixinKeyInfo().getCircleIcon());
					shares.add(shareInfo);
				}
				
				if(settings.isShareAppEnabled(4)){
					AppShareInfo shareInfo = new AppShareInfo();
					if (appManager.hasInstalled("com.tencent.mobileqq")) {
						shareInfo.setAvailable(true);
					}
					shareInfo.setShareType(6);
					shareInfo.setTitle(getStringRes(R.string.qqfriend_title));
					shareInfo.setIconUrl(settings.getQQKeyInfo().getCircleIcon());
					shares.add(shareInfo);
				}
				
				if(settings.isShareAppEnabled(8)){
					AppShareInfo shareInfo = new AppShareInfo();
					if (appManager.hasInstalled("com.tencent.mobileqq")) {
						shareInfo.setAvailable(true);
					}
					shareInfo.setShareType(2);
					shareInfo.setTitle(getStringRes(R.string.qqzone_title));
					shareInfo.setIconUrl(settings.getQQKeyInfo().getTitleIcon());
					shares.add(shareInfo);
				}
				
				if(settings.isShareAppEnabled(16)){
					AppShareInfo shareInfo = new AppShareInfo();
					if (appManager.hasInstalled("com.sina.weibo")) {
						shareInfo.setAvailable(true);
					}
					shareInfo.setShareType(1);
					shareInfo.setTitle(getStringRes(R.string.weibo_title));
					shareInfo.setIconUrl(settings.getWeiboKeyInfo().getTitleIcon());
					shares.add(shareInfo);
				}
				
				// Only the first system app that handles smsto is offered, and it is always marked
				// available.
				if(settings.isShareAppEnabled(32)){
					//短信
					Intent msgIntent = new Intent(Intent.ACTION_SENDTO);
					msgIntent.setData(Uri.parse("smsto://1000"));
					msgIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					List<ResolveInfo> list = getPackageManager().queryIntentActivities(msgIntent, 0);
					if (list != null && list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							ResolveInfo resolveInfo = list.get(i);
							if (resolveInfo.activityInfo != null) {
								ApplicationInfo appInfo = resolveInfo.activityInfo.applicationInfo;
								//只取系统短信应用
								if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
									AppShareInfo shareInfo = new AppShareInfo();
									shareInfo.setTitle(appInfo.loadLabel(getPackageManager()).toString());
									shareInfo.setResolveInfo(resolveInfo);
									shareInfo.setAvailable(true);//设置是否可用
									shareInfo.setShareType(0);
									shares.add(shareInfo);
									break;
								}
							}
						}
					}
				}
				
				// Posted so the dialog is built on the UI thread.
				post(new Runnable() {
					@Override
					public void run() {
						showShareDialog(shares);
					}
				});
			}
		});
	}
	
	/**
	 * Builds a grid dialog over the given targets, starting from a new adapter each time. Each
	 * click dismisses the dialog, logs the choice and routes by share type.
	 */
	private void showShareDialog(final Vector<AppShareInfo> shares){
		// Ignored while a share dialog is showing, which avoids stacked dialogs from repeated
		// taps.
		if (shareDialog == null || !shareDialog.isShowing()) {
			shareAdapter = new ShareListAdapter(this,shares);
			BaseMarketDialog.Builder builder = new BaseMarketDialog.Builder(this);
			builder.setTitle(getStringRes(R.string.share_dialog_title));
			builder.setGridAdapter(shareAdapter);
			builder.setButtonsVisible(false);
			shareDialog = builder.create();
			AlertDialogView contentView = shareDialog.getContentView();
			contentView.setTitleExitVisible(true);
			GridView gridView = (GridView) contentView.getContentView();
			int padding = getDimenValue(R.dimen.dlg_share_list_padding);
			gridView.setPadding(0, padding, 0, padding);
			gridView.setVerticalSpacing(getDimenValue(R.dimen.dlg_share_list_vertical_spacing));
			
			gridView.setSelector(R.drawable.nothing);  
			gridView.setBackgroundDrawable(null);
			gridView.setCacheColorHint(Color.TRANSPARENT);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					boolean adaptReturn = false;
					shareDialog.dismissDialog();
					Bundle bundle = new Bundle();
					// Both flags are cleared so that onActivityResult forwards only to the service
					// chosen by this click.
					weiboAuthPending = false;
					qqShareFlag = false;
					
					final AppShareInfo appShareInfo = shares.get(position);
					TaskRunner.execute(new Runnable() {
						@Override
						public void run() {
							int code = new OnlineAnalysis(MarketApplication.getAppContext())
							.setInput("BK_APP_DETAIL_SHARE_ITEM", Integer.valueOf(appShareInfo.getShareType())).send();
							Logger.error("path -->>BK_APP_DETAIL_SHARE_ITEM, flag=" + appShareInfo.getShareType() +", code=" + code);
						}
					});
					// Type 0 sends share text to the chosen SMS app by explicit component. The
					// observer is registered so that a change on the share URI can be noticed.
					if (appShareInfo.getShareType() == 0) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_SEND);
						intent.setType("text/plain");
						String shareContent = buildShareUrl(false, 0x0);
						intent.putExtra(Intent.EXTRA_TEXT, shareContent);
						intent.putExtra("sms_body", shareContent);//短信内容
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.setComponent(new ComponentName(appShareInfo
								.getResolveInfo().activityInfo.packageName,
								appShareInfo.getResolveInfo().activityInfo.name));
						startActivity(intent);
						getContentResolver().registerContentObserver(ActivityResultHub.SHARE_URI, true, new ActivityResultHub.ShareUriObserver(AppDetailsActivity.this));
					} else if (appShareInfo.getShareType() != 3 && appShareInfo.getShareType() != 4) {
						// Weibo runs only when the app is installed and the SDK reports support. A
						// failing SDK call leaves adaptReturn false and opens dialog 20 with error
						// 2.
						if (appShareInfo.getShareType() == 1) {
							//微博应用存在否
							if (appShareInfo.isAvailable()) {
								if (weiboAppInfo == null) {
									weiboAppInfo = settings.getWeiboKeyInfo();
								}
								try{
									weiboShareApi = WeiboShareSDK.createWeiboAPI(AppDetailsActivity.this, weiboAppInfo.getAppKey());
									adaptReturn = weiboShareApi.isWeiboAppSupportAPI();
								}catch (Exception e){
									Logger.error("Weibo Environment Not support!");
								}
								
								// Goes ahead only when the SDK reports support and the reported
								// API level isn't 10350. Otherwise it records WEIBO_SHARE and
								// shows the environment error.
								if (adaptReturn && weiboShareApi.getWeiboAppSupportAPI() != 10350) {
									weiboShareApi.registerApp();
									weiboAuthPending = true;
									startWeiboAuth(appShareInfo);
								} else {
									StatsManager.getInstance(AppDetailsActivity.this).putInt("WEIBO_SHARE", 1);
									bundle.putString("EXTRA_SHARE_APP_NAME", getStringRes(R.string.share_weibo_name));
									bundle.putString("EXTRA_SHARE_APP_PKG", "com.sina.weibo");
									bundle.putInt("SHARE_WEIBO_ERROR", 2);
									showDialogSafe(20, bundle);
								}
							}else{
								bundle.putString("EXTRA_SHARE_APP_NAME", getStringRes(R.string.share_weibo_name));
								bundle.putString("EXTRA_SHARE_APP_PKG", "com.sina.weibo");
								bundle.putInt("SHARE_WEIBO_ERROR", 1);
								showDialogSafe(20, bundle);
							}
						} else if (appShareInfo.getShareType() == 2 || appShareInfo.getShareType() == 6) {
							// QQ friend (6) and Qzone (2) create the Tencent instance if needed.
							// qqShareFlag lets the result come back through onActivityResult.
							if (appShareInfo.isAvailable()) {
								qqShareFlag = true;
								AppKeyInfo keyInfo = settings.getQQKeyInfo();
								if (tencent == null) {
									tencent = Tencent.createInstance(keyInfo.getAppKey(), AppDetailsActivity.this);
								}
								shareToQQ(appShareInfo);
							} else {
								bundle.putString("EXTRA_SHARE_APP_NAME", getStringRes(R.string.share_qq_name));
								bundle.putString("EXTRA_SHARE_APP_PKG", "com.tencent.mobileqq");
								showDialogSafe(20, bundle);
							}
						}
					} else if (appShareInfo.isAvailable()) {//微信好友或朋友圈
						// The thumbnail is loaded in the background. On narrow screens the share
						// is posted to the UI thread, elsewhere it is sent from the background
						// thread.
						TaskRunner.runInBackground(new Runnable() {
							@Override
							public void run() {
								shareIcon = null;
								String url = getShareImageUrl(appShareInfo.getShareType());
								if (!StringUtils2.isEmpty(url)) {
									shareIcon = loadCachedDrawable(url);
								}
								if (DeviceUtils2.isNarrowScreen()) {
									post(new Runnable() {
										@Override
										public void run() {
											shareToWeixin(appShareInfo,shareIcon); 
										}
									});
								} else {
									shareToWeixin(appShareInfo,shareIcon);
								}
							}
						});
					} else {
						bundle.putString("EXTRA_SHARE_APP_NAME", getStringRes(R.string.share_weixin_name));
						bundle.putString("EXTRA_SHARE_APP_PKG", "com.tencent.mm");
						showDialogSafe(20, bundle);
					}
					
					if (appShareInfo.getShareType() == 1) {
						StatsManager.getInstance(AppDetailsActivity.this).putInt("SHARE_5400", 0x6);//新浪6
					} else if (appShareInfo.getShareType() == 2) {
						StatsManager.getInstance(AppDetailsActivity.this).putInt("SHARE_5400", 0x4);//qq空间4
					} else if (appShareInfo.getShareType() == 6) {
						StatsManager.getInstance(AppDetailsActivity.this).putInt("SHARE_5400", 0x5);//qq好友5
					} else if (appShareInfo.getShareType() == 4) {
						StatsManager.getInstance(AppDetailsActivity.this).putInt("SHARE_5400", 0x2);//微信朋友圈2
					} else if (appShareInfo.getShareType() == 3) {
						StatsManager.getInstance(AppDetailsActivity.this).putInt("SHARE_5400", 0x3);//微信好友3
					} else if (appShareInfo.getShareType() == 0) {
						StatsManager.getInstance(AppDetailsActivity.this).putInt("SHARE_5400", 0x7);//其他
					}
					
				}
			});
			// The dialog is registered under id 19, and SHARE_5400 is set to 1 when the dialog is
			// shown.
			addDialog(19, shareDialog);
			StatsManager.getInstance(this).putInt("SHARE_5400", 0x1);

		} 
	}
	
	/**
	 * Back first closes the menu if it is open. Otherwise it marks pendingExit and finishes.
	 * Returning true always consumes the key.
	 */
	@Override
	protected boolean exitOnBack() {
		if (isMenuShowing()) {
			hideMenu();
		} else {
            pendingExit = true;
            finishAndReturn();
		}
		return true;
	}
	
	@Override
	public void onNavigate() {
        finishAndReturn();
	}

	/**
	 * Path labels are unwound before the base teardown. Then the pager is released, manager
	 * listeners are removed, comment targets are cleared, view drawables are recycled, and the
	 * theme listeners are dropped.
	 */
	@Override
	protected void onDestroy() {
        OpPathLabels.removeBackward(17825792L, true);
        OpPathLabels.removeToLastUiNode();
        OpPathLabels.beginBackward();

		super.onDestroy();
		if (detailPager != null) {
			detailPager.release();
			detailPager.onHostDestroy();
			detailPager = null;
		}
		AppManager appManager = AppManager.getInstance(this);
		appManager.removeFavoritesListener(this);
		AppDownloadManager.getInstance(this).removeCountListener((AppDownloadManager.DownloadStateListener) this);
		AppDownloadManager.getInstance(this).removeTaskListener((AppDownloadManager.BatchListener) this);
		appManager.removeFollowsListener(this);
		CommentManager.getInstance(this).setCommentTarget(null, null);
		CommentManager.getInstance(this).setReplyTarget(null, null);
		clearIgnoredViews();

		// Recycles drawables on the view returned by handleBackPress, then on the top bar.
		recycleViewDrawable(handleBackPress());

		recycleViewDrawable(topBarContainer);
		
		clearListeners();
    }

	/**
	 * With images on, the header URL and the big icon or package-name targets return their cached
	 * drawables as placeholders. Other targets get null.
	 */
	@Override
	public Drawable getDefaultDrawable(Object target) {
		Drawable defaultDrawable = null;
		if(!isImageLoadingOn()){
			applyIconDrawable(null, false);
		}else{
			if (target.equals(getAppInfo().getHeaderUrl())) {
				// Also caches the header drawable in decorDrawable, so a later big-icon
				// setDrawable can apply it.
				this.decorDrawable = DrawableCache.getDrawable(target);
				if (decorDrawable != null) {
				}
				defaultDrawable = this.decorDrawable;
			}  else if (target.equals(getAppInfo().getBigIconUrl())
					|| target.equals(getAppInfo().getPkgName())) {
				defaultDrawable = DrawableCache.getDrawable(target);
			}
		}
		return defaultDrawable;
	}
	
	/**
	 * Applies only to a non-empty target equal to the big icon or header URL. It checks the store
	 * under the URL's hash code, and on a miss fetches the URL under that key and marks the icon
	 * as a fallback.
	 */
	@Override
	public Drawable getErrorDrawable(Object target) {
		Drawable drawable = null;
		if (!TextUtils.isEmpty((String) target) && (target.equals(getAppInfo().getBigIconUrl())
						|| target.equals(getAppInfo().getHeaderUrl()))) {
			String url = String.valueOf(target.hashCode());
			Drawable cached = ImageLoader3.loadDrawable(this, url, false);
			if (cached != null) {
				drawable = cached;
			} else {
				if (!target.equals(getAppInfo().getPkgName())) {
					drawable = ImageLoader3.fetchDrawable(this, url, (String) target, false);
					useFallbackIcon = true;
				}
			}
		} else {
			drawable = null;
		}
		return drawable;
	}
	
	/**
	 * Only the big icon and header load, and only with images on. The package-name target never
	 * loads here.
	 */
	@Override
	public boolean needsLoad(Object target) {
		if (target.equals(getAppInfo().getBigIconUrl())) {
			return isImageLoadingOn();
		} else if (target.equals(getAppInfo().getHeaderUrl())){
			return isImageLoadingOn();
		} else{
			return false;
		}
	}

	
	/**
	 * Posted so the views change on the UI thread. Header images are held until the big icon has
	 * been applied. Big-icon or package-name drawables are cached, retained, shown, and then
	 * release any held header image.
	 */
	@Override
	public void setDrawable(final Object target, final Drawable drawable) {
		post(new Runnable() {
			
			@Override
			public void run() {
				if (target.equals(getAppInfo().getHeaderUrl())) {
					decorDrawable = drawable;
					if(decorLoaded) {
						decorIcon.setDecorDrawable(decorDrawable);
					}
				} else if (target.equals(getAppInfo().getBigIconUrl())
						|| target.equals(getAppInfo().getPkgName())) {
					// Caching under the target lets getDefaultDrawable return it later as a
					// placeholder.
					DrawableCache.putDrawable(target, drawable);
					DrawableCache.retainDrawable(drawable);
					//通过大图标控制毛玻璃背景
					applyIconDrawable(drawable, useFallbackIcon);
					decorLoaded = true;
					if (decorDrawable != null) {
						decorIcon.setDecorDrawable(decorDrawable);
					}
				}
			}
		});		
	}

	public boolean isImageLoadingOn() {
		return SettingsManager.getInstance(this).isImageLoadingOn();
	}
		
	/**
	 * A null drawable does nothing. A cached GIF movie replaces the static icon, and the bitmap is
	 * then blurred in the background into the header backdrop. OutOfMemoryError during blurring
	 * clears the drawable cache.
	 */
	private void applyIconDrawable(final Drawable drawable, boolean fallback) {
		if (drawable != null) {
			if (ImageUtils.isGifUrl(getAppInfo().getGifUrl())
					&& DrawableCache.getMovie(getAppInfo().getGifUrl()) != null){
				gifIconView.playing = false;
				gifIconView.setMovie(DrawableCache.getMovie(getAppInfo().getGifUrl()));
				appIconView.setVisibility(View.INVISIBLE);
			}else{
				appIconView.setIconDrawable(drawable, fallback);
			}
			topLayoutReady = true;
			TaskRunner.runInBackground(new Runnable() {			
				@Override
				public void run() {
					if (drawable instanceof BitmapDrawable) {
						Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
						if (bitmap != null && appIconView !=null) {
							try {
								Bitmap blurbitmap = ImageUtils.scaleAndBlur(bitmap, 3, 8.0F);

								if (blurbitmap != null) {									
									AppStateManager.getInstance();
									BannerVideoInfo banner= getAppInfo().getBannerVideo();
									int blurHeight =0;
									if(hasVideo && banner != null){//是否有banner视频展示
										banner.setFromType(2);
										banner.setUuid(uuid);
										banner.setPkgName(getAppInfo().getPkgName());
										banner.setAppId(getAppInfo().getAppId());
										// Example: a 200 px top view plus 5 × 10 px safe items
										// plus a 180 px banner gives 430 px. A translucent
										// fullscreen page adds a 24 px status bar for 454 px.
										blurHeight = getDimenValue(R.dimen.detail_topview_height)
												+getDimenValue(R.dimen.detail_topview_safe_item)*5
												+ AutoPlayManager.getBannerHeight(AppDetailsActivity.this, banner);
									}else{
										blurHeight = getDimenValue(R.dimen.detail_topview_height)
												+getDimenValue(R.dimen.detail_topview_safe_item)*5;
									}

									if (isStatusBarTranslucent() && isFullscreenPage()) {
										blurHeight += getStatusBarHeight();
									}
									// Stretched to the full screen width at the computed height,
									// so it covers the whole header.
									blurBitmap = Bitmap.createScaledBitmap(blurbitmap,
															AppStateManager.screenWidth, blurHeight, true);
									post(new Runnable() {
										@Override
										public void run() {
											// Applied only while the pager is absent or scrolled
											// to the top, which stops the header from being reset
											// after the user has scrolled.
											if ((getDetailPager() == null || getDetailPager().getCurrentScrollY() == 0)
													&& topLayout != null) {
												setBackgroundBitmap(blurBitmap);
												if (hasVideo) {//无视频时显示底图模糊效果
													blurBgView.setVisibility(View.GONE);
												}else{
													blurBgView.setForegroundDrawable(new BitmapDrawable(blurBitmap));
													blurBgView.setVisibility(View.VISIBLE);
												}
												if (topBarContainer != null) {
													if (topBarContainer.getBackground() != null) {
														topBarContainer.getBackground().setAlpha(0);
													}
													View tabView = topBarContainer.findViewById(R.id.tab_bar);
													if(tabView != null && tabView.getBackground() != null){
														tabView.getBackground().setAlpha(0);
													}
												}
											}
										}
									});
								}
							} catch (OutOfMemoryError e) {
								Logger.logException(e);
								DrawableCache.clearAll();
							} catch (Exception e) {
								Logger.logException(e);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Both callbacks post to the UI thread. Reset redraws the favorite button from AppManager's
	 * current state.
	 */
	@Override
	public void onFavoritesReset() {
		post(new Runnable() {
			@Override
			public void run() {
				refreshFavoriteButton();
			}
		});
	}

	@Override
	public void onFavoriteChanged(boolean added, boolean setAll,
			FavoritesInfo info) {
		// Only events for this package reach showDetailState. Changes pass 1 or 0 and sets pass 3
		// or 2, matching the favorite cases in handleMessage.
		if (info != null && appInfo.getPkgName().equals(info.getPkgName())) {
			showDetailState(added ? 1 : 0, info);
		}
	}

	@Override
	public void onFavoriteSet(boolean added, FavoritesInfo info) {
		if (info != null && appInfo.getPkgName().equals(info.getPkgName())) {
			showDetailState(added ? 3 : 2, info);
		}
	}

	/**
	 * Only item type 24 starts an activity. Sort order 25 opens downloads, 26 opens MainActivity's
	 * tab 4 in a new task, and 27 opens feedback.
	 */
	@Override
	public void onMenuItemSelected(MenuItem item) {
		if (item.getItemType() == 24) {
			Intent intent = new Intent();
			switch (item.getSortOrder()) {
				case 25: {
					intent.setClass(this, DownloadActivity.class);
				}
					break;
				case 26: {
					intent.setClass(this, MainActivity.class);
					intent.putExtra("TAB_INDEX", 4);
					intent.putExtra("EXTRA_FORCE_SWITCH", true);
					intent.putExtra("EXTRA_CLOSE_MENU", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
					break;
				case 27: {
					intent.setClass(this, FeedbackCommitActivity.class);
				}
					break;
				default:
					break;
			}
			startActivity(intent);
		}
	}
	
	@Override
	public void onInfoChanged(DownloadInfo info) {
	}
	
	/** when the count of task changed */
	@Override
	public void onIdsStateChanged(long[] ids, int type, int count) {
		// Both count callbacks recompute the download menu item from the downloaded list.
		updateDownloadTab();
	}

	@Override
	public void onProgress(long id, long current, long total) {
	}
	
	/** when the count of task changed*/
	@Override
	public void onIdsChanged(long[] ids) {
		updateDownloadTab();
	}

	/**
	 * A new uuid tags this page's banner videos. A missing or unreadable AppInfo is replaced by an
	 * empty one, so later getAppInfo calls never return null. hasVideo follows whether a banner
	 * came with it.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();	
		if (intent != null) { 
			try {
				uuid = UUID.randomUUID().toString();
				appInfo = (AppInfo) intent.getParcelableExtra("EXTRA_DATA");
				if (appInfo == null) {//初始化
					appInfo = new AppInfo();
				}
				//判断是否有视频数据
				if(appInfo.getBannerVideo() != null){
					hasVideo = true;
				}else{
					hasVideo = false;
				}
			} catch (Throwable e) {
				Logger.logException(e);
			}
			// Tags from the intent are always dropped.
			appInfo.setTags((List) null);
			// Without EXTRA_DATA_TYPE the page behaves as type 3 and loads through
			// CategoryDetailRequest by app id.
			dataType = intent.getIntExtra("EXTRA_DATA_TYPE", 3);//APP详情页type
			pushId = intent.getLongExtra("EXTRA_PUSH_ID", 0L);
			adsType = intent.getIntExtra("EXTRA_DATA_ADS_TYPE", 0);
			autoDownFlags = intent.getIntExtra("EXTRA_AUTODOWN", 0);
			openShareDialog = intent.getIntExtra("EXTRA_OPEN_SHARE_DIALOG", 0) == 1;

			mapId = intent.getStringExtra("EXTRA_MAP_ID");

			// The initial tab defaults to the app-detail tab, which leaves createContentView's
			// selection alone.
			tabIndex = intent.getIntExtra("EXETRA_DATA_TABINDEX", LaunchAppDetailInfo.TabType.APPDETAIL.getCode());

        }
	}

	public String getUuid(){
		return uuid;
	}
	
	/**
	 * Menu item 25 is switched on when any download is finished and off otherwise. The change is
	 * posted to the UI thread, and skipped if the menu adapter does not exist.
	 */
	private void updateDownloadTab() {
		if (AppDownloadManager.getInstance(this).getDownloadedList(true).size() > 0) {
			post(new Runnable() {
				@Override
				public void run() {
					if (menuAdapter != null) {
						menuAdapter.updateItemState(25, true);
					}
				}
			});
		} else {
			post(new Runnable() {
				@Override
				public void run() {
					if (menuAdapter != null) {
						menuAdapter.updateItemState(25, false);
					}
				}
			});
		}
		
	}
	//刷新收藏按钮
	public void refreshFavoriteButton() {
		// The remove button shows only when settings do not report hasNoLandToken and AppManager
		// lists the package as a favorite. Otherwise the add button shows.
		if (detailPager != null) {
			if(!AppPreferenceStore.getInstance(this).hasNoLandToken()
					&& AppManager.getInstance(this).isFavorite(appInfo.getPkgName())){
				detailPager.setDelFavBtnClickable(true);
				detailPager.showDelFavButton();
			}else{
				detailPager.setAddFavBtnClickable(true);
				detailPager.showAddFavButton();
			}
		}
	}

	/**
	 * Same rule as the favorite button, using AppManager's follow list.
	 */
	public void refreshFollowButton() {
		if (detailPager != null) {
			if(!AppPreferenceStore.getInstance(this).hasNoLandToken()
					&& AppManager.getInstance(this).isFollowing(appInfo.getPkgName())){
				detailPager.showFollowCancel();
			}else{
				detailPager.showFollowState();
			}
		}
	}
	/**
	 * Registers for Weibo responses, then shares at once with a valid stored token, or first runs
	 * SSO authorization and shares when it succeeds.
	 */
	private void startWeiboAuth(AppShareInfo weiboShareInfo) {
				ActivityResultHub.getInstance().setWeiboListener(this);
				accessToken = settings.getSinaToken();
				
				if (!isWeiboTokenValid()) {
					AuthInfo authInfo = new AuthInfo(this, weiboAppInfo.getAppKey(),
							weiboAppInfo.getRedirectUrl(),
							"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
					ssoHandler = new SsoHandler(this, authInfo);
					ssoHandler.authorize(new WeiboAuthListener() {
						
						@Override
						public void onCancel() {
							showToast(getStringRes(R.string.weibo_share_author_cancle), Toast.LENGTH_SHORT);
						}
						
						@SuppressLint("NewApi")
						@Override
						public void onComplete(Bundle values) {
							// A valid session copies uid, token and expiry into accessToken,
							// stamps the save time, stores it and shares text with an image. An
							// invalid one shows the returned code and records SHARE_5400 value 8.
							Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
							if (token.isSessionValid()) {								
								accessToken.setUid(token.getUid());
								accessToken.setToken(token.getToken());
								accessToken.setExpiresTime(token.getExpiresTime());
								accessToken.setSavedTime(System.currentTimeMillis());
								settings.saveSinaToken(accessToken);
								shareWeibo(true, true, false, false, false, false);
							} else {
								String code = values.getString("code");
								if (code != null) {
									showToast(getStringRes(R.string.weibo_share_author_sign_error) + ", " + code, Toast.LENGTH_SHORT);
								}
								StatsManager.getInstance(AppDetailsActivity.this).putInt("SHARE_5400", 0x8);//微博登录
							}
							
						}
						
						@Override
						public void onWeiboException(WeiboException e) {
							showToast(getStringRes(R.string.weibo_share_author_error), Toast.LENGTH_SHORT);
						}
					});
				}else{
					shareWeibo(true, true, false, false, false, false);
				}
			}	
			
	/**
	 * Fails when the token is empty or either time is 0. Otherwise it checks the age against
	 * getExpiresIn. Example: saved at 1,000 with expiresIn 500 is valid at 1,400 (age 400) and
	 * invalid at 1,600.
	 */
	private boolean isWeiboTokenValid() {
		String token = accessToken.getToken();
		long expiresTime = accessToken.getExpiresIn();
		long savedtime = accessToken.getSavedTime();
		
		if (StringUtils2.isEmpty(token) || expiresTime  == 0 || savedtime == 0) {
			return false;
		}
		long currTime = System.currentTimeMillis();
		return currTime - savedtime <= expiresTime;
	}
	
	/**
	 * The hasVideo parameter shadows the field of the same name. API level 10351 or higher uses
	 * the multi-message request and lower levels the single-message one.
	 */
	private void shareWeibo(boolean hasText, boolean hasImage, boolean hasWebview, boolean hasMusic, boolean hasVideo, boolean hasVoice) {
		if (weiboShareApi.isWeiboAppSupportAPI()) {
			int supportApi = weiboShareApi.getWeiboAppSupportAPI();
			if (supportApi >= 10351 ) {
				sendWeiboMulti(hasText, hasImage, hasWebview, hasMusic, hasVideo, hasVoice);
			} else {
				sendWeiboSingle(hasText, hasImage, hasWebview, hasMusic, hasVideo);
			}
			
		} else {
			showToast(getStringRes(R.string.weibo_share_version_error), Toast.LENGTH_SHORT);
		}		
	}
	
	/**
	 * A single message holds one media object, so a built image replaces the text. The image is
	 * built and sent in the background, and without an image the text is sent at once.
	 */
	private void sendWeiboSingle(boolean hasText, boolean hasImage,
			boolean hasWebview, boolean hasVideo, boolean hasVoice) {
		final WeiboMessage message = new WeiboMessage();
		if (hasText) {
			message.mediaObject = buildTextObject();
		}
		if (hasImage) {
			TaskRunner.runInBackground(new Runnable() {
				@Override
				public void run() {	
					ImageObject obj = buildImageObject();
					if (obj != null) {
						message.mediaObject = obj;
					} 
					SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
					request.transaction = String.valueOf(System.currentTimeMillis());
					request.message = message;
					weiboShareApi.sendRequest(AppDetailsActivity.this, request);
				}
			});	
		}else{
			SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());//请求的唯一标识
			request.message = message;
			weiboShareApi.sendRequest(AppDetailsActivity.this, request);
		}
	}

	/**
	 * Text goes in textObject and a built image in imageObject. With an image, the request is sent
	 * from the same background task after the image is ready.
	 */
	private void sendWeiboMulti(boolean hasText, boolean hasImage,
			boolean hasWebview, boolean hasMusic, boolean hasVideo,
			boolean hasVoice) {
		final WeiboMultiMessage message = new WeiboMultiMessage();
		if (hasText) {
			message.textObject = buildTextObject();
		}		
		if (hasWebview) {
			TaskRunner.runInBackground(new Runnable() {
				@Override
				public void run() {
					message.mediaObject = buildWebpageObject();
				}
			});
			
		}		
		if (hasImage) {
			TaskRunner.runInBackground(new Runnable() {
				
				@Override
				public void run() {
					ImageObject obj = buildImageObject();	
					if (obj != null) {
						message.imageObject = obj;
					}
					SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
					request.transaction = String.valueOf(System.currentTimeMillis());
					request.multiMessage = message;
					weiboShareApi.sendRequest(AppDetailsActivity.this, request);
				}
			});
			
		} else {
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = message;
			weiboShareApi.sendRequest(this, request);
		}
	}
	
	/**
	 * The share text is built for type 1, the Weibo type.
	 */
	private TextObject buildTextObject() {
		TextObject textObject = new TextObject();
		textObject.text = buildShareUrl(false, 1);
		return textObject;
	}
	
	/**
	 * Uses the cached share image for type 1 as the thumbnail, the share URL as the action URL,
	 * and the share text as the default text.
	 */
	private WebpageObject buildWebpageObject() {
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = appInfo.getAppName();
		mediaObject.description = appInfo.getDescription();
		mediaObject.setThumbImage(((BitmapDrawable) loadCachedDrawable(getShareImageUrl(1))).getBitmap());
		mediaObject.actionUrl = buildShareUrl(true, 1);
		mediaObject.defaultText = buildShareUrl(false, 1);
		
		return mediaObject;
	}
	
	/**
	 * Returns null when there is no share image or it is not a bitmap. The PNG bytes become
	 * imageData and the cached icon path becomes imagePath. The object is kept only if that file
	 * exists, is non-empty and is at most 10 × 1024 × 1024 = 10,485,760 bytes.
	 */
	private ImageObject buildImageObject() {
		ImageObject imageObject = null;
		String shareImgUrl = getShareImageUrl(1);
		Drawable drawable = StringUtils2.isEmpty(shareImgUrl) ? null : loadCachedDrawable(shareImgUrl);
		if (drawable != null && drawable instanceof BitmapDrawable) {
			ImageObject candidate = new ImageObject();
			Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();  
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);     
			BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray())); 
			byte[] array = baos.toByteArray();
			try {
				baos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}			
			candidate.imageData = array;
			candidate.imagePath = AzplayStorage.getExistingIconPath(getBaseContext(), String.valueOf(shareImgUrl.hashCode()));

			try {
				File file = new File(candidate.imagePath);
				if (file.exists() && file.length() != 0 && file.length() <= 10 * 1024 * 1024) {//10M 限制
					imageObject = candidate;
				}
			} catch (Exception e) {
			}
		} else {
			imageObject = null;
		}
		return imageObject;
	}
	
	/**
	 * Stores the type in ActivityResultHub.shareType so onComplete can report it. Qzone (2) takes
	 * a list of image URLs, and QQ friend (6) takes a single image URL and an appName.
	 */
	private void shareToQQ(AppShareInfo appShareInfo) {
		if (tencent == null) {
			return ;
		}
		Bundle params = new Bundle();
		int type = appShareInfo.getShareType();
		ActivityResultHub.shareType = type;
		if (type == 2) {//qq空间
			params.putInt("req_type", 1);
			params.putString("title", appInfo.getAppName());
			params.putString("summary", buildShareUrl(false, 2));
			params.putString("targetUrl", buildShareUrl(true, 2));
			ArrayList<String> iconUrlArray = new ArrayList<String>();
			iconUrlArray.add(getShareImageUrl(type));
			params.putStringArrayList("imageUrl", iconUrlArray);
			tencent.shareToQzone(this, params, this);
		}else if (type == 6) {//qq好友
			params.putInt("req_type", 1);
			params.putString("title", appInfo.getAppName());
			params.putString("summary", buildShareUrl(false, 6));
			params.putString("targetUrl", buildShareUrl(true, 6));
			params.putString("imageUrl", getShareImageUrl(type));
			params.putString("appName", getString(R.string.app_name) + tencent.getAppId());
			tencent.shareToQQ(this, params, this);
		}
		
	}
	/** 
	 * @param isUrl true returns the share url, false returns the share text
	 * @param type share type
	 * @return share url or text
	 */
	private final String buildShareUrl(boolean isUrl, int type) {
		return ShareContent.build(this, getPackageName(), appInfo, isUrl, type);
	}
	
	/**
	 * Synchronized on the activity, so background share tasks load one image at a time. The lookup
	 * uses the URL's hash code as key and fetches on a miss.
	 */
	private synchronized Drawable loadCachedDrawable(String url) {
        String key = String.valueOf(url.hashCode());
        Drawable drawable = ImageLoader3.loadDrawable(this, key, false);
        return drawable == null ? ImageLoader3.fetchDrawable(this, key, url, false) : drawable;
    }
	//发起qq临时会话
	public void openWpaChat(String qq) {
		// An empty number does nothing. Otherwise it opens a temporary QQ chat and creates the
		// Tencent instance if needed.
		if (!StringUtils2.isEmpty(qq)) {
			AppKeyInfo keyInfo = settings.getQQKeyInfo();
			if (tencent == null) {
				tencent = Tencent.createInstance(keyInfo.getAppKey(), this);
			}
			WPA wpa = new WPA(AppDetailsActivity.this, tencent.getQQToken());
			wpa.startWPAConversation(AppDetailsActivity.this, qq, "");
		}
	}
	
	/**
	 * Sends a web-page message with the app name, share text and optional thumbnail to a WeChat
	 * chat (type 3) or moments (type 4). The listener and shareType are set first, so
	 * onWeixinResponse can report the share.
	 */
	private void shareToWeixin(AppShareInfo appShareInfo,Drawable drawable) {
		ActivityResultHub.getInstance().setWeixinListener(this);
		int type = appShareInfo.getShareType();
		String content = buildShareUrl(false, type);
		AppKeyInfo keyInfo = settings.getWeixinKeyInfo();//微信分享appkey
		IWXAPI api = WXAPIFactory.createWXAPI(this, keyInfo.getAppKey(),true);
		api.registerApp(keyInfo.getAppKey());
		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = buildShareUrl(true, type);
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = appInfo.getAppName();
		msg.description = content;
		
		//设置缩略图
		if(drawable != null) {
			// Logs the thumbnail size in whole kilobytes. Example: 35,000 bytes logs 34.
			msg.thumbData = DrawableUtils.toByteArray(DrawableUtils.toBitmap(drawable));
			Logger.info(msg.thumbData.length / 1024 + "====");
		}

		msg.mediaObject = webpage;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "market:"  + System.currentTimeMillis();//标识该请求的唯一字符串
		req.message = msg;
		
		if (type == 3) {
			req.scene = SendMessageToWX.Req.WXSceneSession;//好友
		} else if (type == 4) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;//朋友圈
		}
		ActivityResultHub.shareType = type;
		api.sendReq(req);
	}
	
	/**
	 * Any touch outside the contact popup closes it, and the event then continues to normal
	 * dispatch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (detailPager != null && !detailPager.isTouchInsideContact(ev)) {
			detailPager.dismissContactPopup();
		}
			
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * WeChat types 3 and 4 use the thumbnail URL and others use the image URL. When that is null
	 * or empty, the big icon URL is used instead, which may also be null.
	 */
	private String getShareImageUrl(int type) {
		String imageUrl = null;
		String bigIconUrl = appInfo.getBigIconUrl();
		switch (type) {
			case 3:
			case 4:
				imageUrl = appInfo.getThumbUrl();
				break;
			default:
				imageUrl = appInfo.getImageUrl();
				break;
		}
		if((imageUrl == null || StringUtils2.isEmpty(imageUrl)) && bigIconUrl != null && !StringUtils2.isEmpty(bigIconUrl)){
			imageUrl = bigIconUrl;
		}
		return imageUrl;
	}
	/**
	 * Forwards to the listener when one is set, then calls refreshExtra.
	 */
	public void setExtraInfo(AppDetailExtraInfo extra){
    	if((extraInfoListener != null)){
    		extraInfoListener.onExtraInfo(extra);
    	}
		refreshExtra();
	}

	/**
	 * Passes download-state changes to the base action-bar update, using this page's tab bar.
	 */
	@Override
	public void onStateChanged(int totalCount, DownloadInfo info, boolean processing) {
		updateActionBarState(totalCount, info, processing, tabBar, this);
	}
	/**
	 * Stores the flag and restyles the header. With video, the background is light, text uses item
	 * colours, the table cell has no top margin, and the bottom status spacer fills. Without
	 * video, text is white over the blur, the cell drops by the action-bar height, and the top
	 * spacer fills.
	 */
	@Override
	public void applyTheme(boolean hasVideo) {
		this.hasVideo = hasVideo;
		View statusBarTop = topLayout.findViewById(R.id.top_layout);
		View statusBarBottom = topLayout.findViewById(R.id.top_layout_video);

		LinearLayout.LayoutParams tableCellParams = null;
		if (tableCell != null) {
			tableCellParams = (LinearLayout.LayoutParams) tableCell.getLayoutParams();
		}

		AppManager appManager = AppManager.getInstance(this);
		CharSequence sizeText;
		if(appManager.isVersionMatch(getAppInfo().getPkgName(),
				getAppInfo().getVersionCode())){
			sizeText = FormatUtils.formatSizeBytes(getAppInfo().getSizeBytes());
		}else{
			sizeText = AppManager.getUpdateTextDetail(this, getAppInfo().getSizeBytes(), getAppInfo().getRemoteId(),
					getAppInfo().getPkgName(), getAppInfo().getVersionCode(), true);
		}
		
		if (hasVideo) {
			if (topLayout != null) {
				topLayout.setBackgroundColor(getColorRes(R.color.detail_top_bg));
			}
			if (tableCellParams != null) {
				tableCellParams.topMargin = 0;
			}
			if (appNameView != null) {
				appNameView.setTextColor(getColorRes(R.color.item_title));
			}
			if (downloadNumView != null && downloadNumView.getVisibility() != View.GONE) {
				downloadNumView.setTextColor(getColorRes(R.color.item_content));
			}
			if (sizeView != null && sizeView.getVisibility() != View.GONE) {
				if(sizeText.toString().endsWith(RichTxtView.tripleSpace)) {
					sizeView.setRichTextColor(getColorRes(R.color.item_content));
					sizeView.setRichTextFirstStrColor(getColorRes(R.color.item_content));
				} else {
					sizeView.setRichTextColor(getColorRes(R.color.item_content));
				}
			}
			// Only one status-bar spacer has height at a time: the lower one above the video, or
			// the upper one over the blurred header.
			if (isStatusBarTranslucent()) {
				statusBarTop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
				statusBarBottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
				statusBarBottom.setBackgroundColor(getColorRes(R.color.detail_top_view_bg));
			}
			tabBar.setBackgroundResource(R.drawable.cover_transparent);
		} else {
			if (topLayout != null) {
				topLayout.setBackgroundColor(getColorRes(R.color.detail_top_view_bg));
			}
            if (tableCellParams != null) {
				//topMargin为actionBar高度
                tableCellParams.topMargin = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
			}
			if (appNameView != null) {
				appNameView.setTextColor(getColorRes(android.R.color.white));
			}
			if (downloadNumView != null && downloadNumView.getVisibility() != View.GONE) {
				downloadNumView.setTextColor(Color.WHITE);
			}
			if (sizeView != null && sizeView.getVisibility() != View.GONE) {
				if(sizeText.toString().endsWith(RichTxtView.tripleSpace)) {
					sizeView.setRichTextColor(Color.WHITE);
					sizeView.setRichTextFirstStrColor(Color.WHITE);
				} else {
					sizeView.setRichTextColor(Color.WHITE);
				}
			}
			if (isStatusBarTranslucent()) {
				statusBarTop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
				statusBarBottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
			}
			tabBar.setBackgroundResource(R.drawable.cover);
			tabBar.getBackground().setAlpha(0);
		}

		if (tableCellParams != null && tableCell != null) {
			tableCell.setLayoutParams(tableCellParams);
		}
    }

	/**
	 * Duplicates are not checked, so adding a listener twice makes it receive applyTheme twice.
	 */
	public void addListener(DetailPageCallback listener) {
		listeners.add(listener);
	}
	public void clearListeners() {
		if (listeners != null && listeners.size() > 0) {
			listeners.clear();
		}
	}
	/**
	 * Calls applyTheme on every listener in order of registration, which includes this activity
	 * itself from onCreate.
	 */
	public void notifyListeners (boolean hasVideo) {
		for (DetailPageCallback listener : listeners) {
			listener.applyTheme(hasVideo);
		}
	}
	/**
	 * Null with video on hides the video and notifies false. A banner with video off builds a new
	 * holder, shows it, notifies true and may auto-play after one second. The other two
	 * combinations change nothing.
	 */
	public void updateBanner(BannerVideoInfo bannerVideoInfo) {
		if(bannerVideoInfo == null && hasVideo){//视频不可用
			videoView.setVisibility(View.GONE);
			hasVideo = !hasVideo;
			notifyListeners(false);
		}else if((bannerVideoInfo != null && hasVideo) || (bannerVideoInfo == null && !hasVideo)){//视频状态未变
		}else if(bannerVideoInfo != null && !hasVideo){

			final BannerVideoHolder holder;
			hasVideo = !hasVideo;
			videoView.setVisibility(View.VISIBLE);

			// The banner is read again from AppInfo, not taken from the argument, so it is the one
			// the request wrote there.
			BannerVideoInfo bannerVideo = getAppInfo().getBannerVideo();
			bannerVideo.setFromType(2);
			bannerVideo.setUuid(uuid);
			bannerVideo.setPkgName(getAppInfo().getPkgName());
			bannerVideo.setAppId(getAppInfo().getAppId());
			bannerVideo.setAppInfo(getAppInfo());
			holder = new BannerVideoHolder(this, bannerVideo);
			View view = holder.getRootView();
			LinearLayout.LayoutParams sizeVideo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			if (videoView.getChildCount() >= 0x2) {
				videoView.removeViews(0x1, videoView.getChildCount() - 0x1);
			}
			videoView.addView(view, sizeVideo);
			notifyListeners(true);
			if (AutoPlayManager.isAutoPlayAllowed(this)) {
				postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing() && holder.getRootView().isShown()) {
							AutoPlayManager.stopPlaying();
							holder.startPlayer(0);
						}
					}
				}, 1000L);
			}
		}
	}

	/**
	 * Posted so the follow button is redrawn on the UI thread.
	 */
	@Override
	public void onFollowsReset() {
		post(new Runnable() {
			@Override
			public void run() {
				refreshFollowButton();
			}
		});
	}

	/**
	 * Only this activity's own follow actions count, matched by remote id. Added passes 5 and
	 * removed passes 4. Offline, a retry toast is shown first.
	 */
	@Override
	public void onFollowChanged(boolean added, boolean followAll, FollowsInfo info,MarketBaseActivity activity) {
		if (info == null || info.getRemoteId() != appInfo.getRemoteId() || activity != AppDetailsActivity.this) {
			return ;
		}
		if (MarketApplication.isNetworkDisabled()) {
			showToastRes(R.string.network_retry, Toast.LENGTH_LONG);
		}
		showDetailState(added ? 5 : 4, info);
	}

	/**
	 * Matched by package name. Added passes 7 and removed passes 6.
	 */
	@Override
	public void onFollowSet(boolean added, FollowsInfo info) {
		if (info != null && appInfo.getPkgName().equals(info.getPkgName())) {
			showDetailState(added ? 7 : 6, info);
		}
	}

	/**
	 * Shows a follow-success dialog that has only an OK button.
	 */
	@Override
	public void onFollowAdded() {
		post(new Runnable() {
			@Override
			public void run() {
				BaseMarketDialog.Builder builder = new BaseMarketDialog.Builder(AppDetailsActivity.this);
				builder.setTitle(R.string.app_follow_success);
				builder.setContentText(R.string.app_follow_msg);
				builder.setPositiveButtonText(R.string.ok);
				builder.setNegativeButtonVisible(false);
				BaseMarketDialog followDialog = builder.create();
				showDialog(followDialog);
			}
		});

	}
	/**
	 * The badge count is capped at 99. Example: 150 tasks show 99. Visibility follows the pager's
	 * current state and is true before the pager exists.
	 */
	@Override
	protected void updateDownloadBadge(ActionBarLayout actionBar, int totalCount, boolean processing) {
		boolean visible = detailPager != null ? detailPager.getCurrentState() : true;
		if (actionBar != null) {
			actionBar.updateBadge(-4, totalCount > 0x63 ? 0x63 : totalCount, !processing, visible);
		}
    }
}
