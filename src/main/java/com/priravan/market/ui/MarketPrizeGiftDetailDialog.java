/*
 * Shows the details of a redeemed prize gift: its icon, title, password and optional description
 * sections. The positive button changes with the game's state. If the game is installed, the
 * button copies the password and launches the game. If a matching download is complete, it
 * installs the game; otherwise it starts the download. The gift comes from AppStateManager. When
 * that store's app map has no entry for the package, the dialog fetches the entry in the
 * background and animates dots on the button meanwhile. Download and package listeners, registered
 * in onCreate and removed in onDestroy, refresh the button on the UI thread. The ImageLoader3
 * callbacks below choose between a static icon and a GIF view.
 */
package com.priravan.market.ui;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.TextWithDrawableView;
import com.azyx.play.R;

import org.json.JSONArray;

import unnamed.AppDownloadManager;
import unnamed.AppStateManager;
import unnamed.Callback;
import unnamed.DownloadDatabase;
import unnamed.DrawGift;
import unnamed.DrawableCache;
import unnamed.FileUtils;
import unnamed.FormatUtils;
import unnamed.ImageLoader3;
import unnamed.ImageUtils;
import unnamed.Logger;
import unnamed.OpPathLabels;
import unnamed.PrizeGiftInfoRequest;
import unnamed.StringUtils2;
import unnamed.TaskRunner;

public class MarketPrizeGiftDetailDialog extends DialogActivity implements
		ImageLoader3.ImageTarget, AppManager.PackageListener, AppDownloadManager.BatchListener {
	private LinearLayout contentLayout;
	private LinearLayout iconRow;
	private TextView nameView;
	private IconView iconView;
	private GifImageView gifIconView;
	private TextWithDrawableView passwordView;
	private TextView descView;

	/**
	 * Once set true it is cleared only when the downloaded file is missing or onIdsChanged sees
	 * this app's id.
	 */
	private boolean readyToInstall = false;
	private LayoutParams contentParams;
	private ImageLoader3 imageLoader;
	private boolean iconShown;
	private DrawGift giftInfo;
	/**
	 * Holds the key last passed to displayImage; reloadIcons uses the old value before replacing
	 * it.
	 */
	private Object iconKey;
	private AppInfo appInfo;
	/**
	 * Keeps the dots handler re-posting itself while the background fetch runs.
	 */
	private boolean loading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Paired with the removeBackward call for the same id in onDestroy.
		OpPathLabels.appendId(0x029A0000L);
		super.onCreate(savedInstanceState);

		// Listeners are added before the null check, and onDestroy still runs after the early
		// finish and removes them, so callbacks that arrive meanwhile must cope with a null
		// giftInfo.
		AppDownloadManager.getInstance(this).addTaskListener(this);
		AppManager.getInstance(this).addPkgListener(this);

		giftInfo = AppStateManager.getInstance().getRedeemResponse();
		if (null == giftInfo) {
			finish();
			return;
		}
		appInfo = AppStateManager.getInstance().getAppInfoMap()
				.get(giftInfo.getPackageName());
		imageLoader = ImageLoader3.getInstance(this);
		initViews();
		if (null == appInfo) {
			loadGiftInfo(false);// 没得到根据包名索引数据先获取数据再说
		}
		// Width is 94% of the shorter screen side; a 720 px short side gives (int) 676.8 = 676 px.
		getWindow().setLayout((int) (getMinScreenSide() * 0.94),
				LayoutParams.WRAP_CONTENT);
	}

	/**
	 * The background request writes results into the shared app map, and the callback reads the
	 * map back. When performAction is true (retry from onActionClick), a successful fetch
	 * continues straight into the action.
	 */
	private void loadGiftInfo(final boolean performAction) {
		loading = true;
		startDotsAnim();
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				PrizeGiftInfoRequest request = new PrizeGiftInfoRequest(
						MarketPrizeGiftDetailDialog.this);
				JSONArray array = new JSONArray();
				array.put(giftInfo.getPackageName());
				request.setInput(new Object[] { array })
						.setOutput(
								AppStateManager.getInstance().getAppInfoMap())
						.send();
			}
		}, new Callback() {
			@Override
			public void onComplete() {
				loading = false;
				stopDotsAnim();
				AppInfo aInfo = AppStateManager.getInstance().getAppInfoMap()
						.get(giftInfo.getPackageName());
				// On success the button text is recomputed; on failure a toast is shown and the
				// dots are replaced by the download text with an empty size.
				if (aInfo != null) {
					appInfo = aInfo;
					runOnUi(new Runnable() {
						@Override
						public void run() {
							updateActionButton();
							if (performAction) {
								onActionClick();
							}
						}
					});
				} else {
					Logger.warn("Did not find the market update data!");
					runOnUi(new Runnable() {
						@Override
						public void run() {
							showToast(
									getStringValue(R.string.prize_get_softinfo_error),
									Toast.LENGTH_SHORT);
							initResources().setPositiveButtonText(formatString(
									R.string.dlg_download_game, new Object[] { "" }));
						}
					});
				}

			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		loading = false;

		// The removeBackward call undoes the appendId made in onCreate before the other path steps
		// run.
		OpPathLabels.removeBackward(0x029A0000L,true);
		OpPathLabels.removeToLastUiNode();
		OpPathLabels.beginBackward();

		AppDownloadManager.getInstance(this).removeTaskListener(this);
		AppManager.getInstance(this).removePkgListener(this);

		// showNextPending runs after the listeners are removed, as the last step of teardown.
		AppManager.getInstance(this).showNextPending();
	}

	private void initViews() {
		contentLayout = new LinearLayout(this);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setPadding(0, 0, 0, dipToPx(13f));
		// icon and name
		iconRow = new LinearLayout(this);
		// 图标和GIF
		RelativeLayout iconLayout = new RelativeLayout(this);
		int iconSize = getDimenPx(R.dimen.list_icon_side);
		// Once the view has been laid out, later requestLayout calls are dropped, so changing its
		// drawable does not trigger a new layout pass for the dialog; the GIF view below does the
		// same.
		iconView = new IconView(getApplicationContext()) {
			private boolean laidOut = false;

			@Override
			public void requestLayout() {
				if (!laidOut) {
					super.requestLayout();
				}
			}

			@Override
			protected void onLayout(boolean changed, int left, int top,
					int right, int bottom) {
				laidOut = true;
				super.onLayout(changed, left, top, right, bottom);
			}
		};
		iconView.setId(R.id.list_icon);
		iconView.setDefaultResource(R.drawable.ic_app_default);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				iconSize, iconSize);
		iconLayout.addView(iconView, lp);
		gifIconView = new GifImageView(getApplicationContext()) {
			private boolean laidOut = false;

			@Override
			public void requestLayout() {
				if (!laidOut) {
					super.requestLayout();
				}
			}

			@Override
			protected void onLayout(boolean changed, int left, int top,
					int right, int bottom) {
				laidOut = true;
				super.onLayout(changed, left, top, right, bottom);
			}
		};
		gifIconView.setId(R.id.list_gif_icon);
		gifIconView.setGifSize(iconSize, iconSize);
		lp = new RelativeLayout.LayoutParams(iconSize, iconSize);
		iconLayout.addView(gifIconView, lp);

		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				iconSize, iconSize);
		lparams.gravity = Gravity.CENTER_VERTICAL;
		iconRow.addView(iconLayout, lparams);

		int nameLayoutPadding = dipToPx(10f);
		LinearLayout nameLayout = new LinearLayout(this);
		nameLayout.setPadding(nameLayoutPadding, nameLayoutPadding,
				nameLayoutPadding, nameLayoutPadding);
		nameLayout.setOrientation(LinearLayout.VERTICAL);
		nameView = new TextView(this);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getDimenSize(R.dimen.text_size_20_pt));
		nameView.setTextColor(getColorValue(R.color.general_rule_c_5));
		nameView.setSingleLine();
		nameView.setEllipsize(TextUtils.TruncateAt.END);
		nameView.setText(giftInfo.getTitle());
		contentParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		nameLayout.addView(nameView, contentParams);

		passwordView = new TextWithDrawableView(this);
		passwordView.setTextSize(getDimenSize(R.dimen.text_size_18_pt));
		passwordView.setTextColor(getColorValue(R.color.general_rule_c_3));
		// Type 7 selects a different password label string; every other type uses the gift
		// password label.
		if(giftInfo.getType() == 7){
			passwordView.setText(getStringValue(R.string.prize_grab_password)
					+ giftInfo.getPassword());
		}else{
			passwordView.setText(getStringValue(R.string.prize_gift_password)
					+ giftInfo.getPassword());
		}
		lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lparams.gravity = Gravity.LEFT;
		lparams.topMargin = dipToPx(13f);

		nameLayout.addView(passwordView, lparams);
		lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lparams.gravity = Gravity.CENTER_VERTICAL;
		iconRow.addView(nameLayout, lparams);
		contentParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		contentParams.topMargin = dipToPx(8f);
		contentParams.bottomMargin = dipToPx(8f);
		contentParams.gravity = Gravity.CENTER_VERTICAL;
		contentLayout.addView(iconRow, contentParams);

		// desc
		descView = new TextView(this);
		descView.setLineSpacing(0, 1.2f);
		descView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getDimenSize(R.dimen.text_size_16_pt));
		descView.setTextColor(getColorValue(R.color.subject_des_color));
		descView.setText(buildDescription());
		contentParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		contentParams.topMargin = dipToPx(5f);
		contentLayout.addView(descView, contentParams);
		// Title hidden and button text set before updateActionButton, which relies on the buttons
		// already being set up.
		initResources().setContentPadding(0, getDimenPx(R.dimen.dlg_msg_title_size));
		initResources().setButtonPadding(0, getDimenPx(R.dimen.dlg_msg_title_size));
		initResources().setTitleVisible(false);
		initResources().setNegativeButtonText(R.string.close);
		initResources().setContentView(contentLayout);
		updateActionButton();
		initResources().setPositiveButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onActionClick();
			}
		});
		reloadIcons();
	}

	/**
	 * iconKey still holds the previous key here (null on the first call from initViews), so the
	 * first requestImage call uses the old key. iconShown is reset and the icon cleared before the
	 * new key and URL are displayed.
	 */
	public void reloadIcons() {
		imageLoader.requestImage(iconKey, this);
		if (ImageUtils.hasText(getIconUrl())) {
			imageLoader.requestImage(getIconUrl(), this);
		}
		iconShown = false;
		setIconDrawable(null, false);
		// app icon
		iconKey = getIconKey();
		imageLoader.displayImage(iconKey, this);
		if (ImageUtils.hasText(getIconUrl())) {
			imageLoader.displayImage(getIconUrl(), this);
		}
	}

	/**
	 * Builds up to three sections (reward description, usage, use time), each added only when its
	 * text is non-empty. Each title gets the 18pt size and c_5 colour, each body the 16pt size and
	 * c_3 colour. For reward text "ABC", the 6-character title spans 0..6, the body 6..9 and the
	 * newline brings the next start to 10. Exclusive spans keep later appends from inheriting
	 * styles; the last section has no trailing newline.
	 */
	private CharSequence buildDescription() {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		int titleTextSize = getDimenSize(R.dimen.text_size_18_pt);
		int contentTextsize = getDimenSize(R.dimen.text_size_16_pt);
		String title;
		CharSequence textSs;
		int start = 0;
		if (!StringUtils2.isEmpty(giftInfo.getRewardDesc())) {
			title = "奖品说明:\n";
			builder.append(title);
			builder.setSpan(new AbsoluteSizeSpan(titleTextSize), start, start
					+ title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(
					getColorValue(R.color.general_rule_c_5)), start, start
					+ title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textSs = giftInfo.getRewardDesc();
			builder.append(textSs);
			builder.setSpan(
					new AbsoluteSizeSpan(contentTextsize),
					builder.length() - textSs.length(), builder.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(
					getColorValue(R.color.general_rule_c_3)), builder.length()
					- textSs.length(), builder.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.append("\n");
		}
		start = builder.length();
		if (!StringUtils2.isEmpty(giftInfo.getUsage())) {
			title = "使用方法:\n";
			builder.append(title);
			builder.setSpan(new AbsoluteSizeSpan(titleTextSize), start, start
					+ title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(
					getColorValue(R.color.general_rule_c_5)), start, start
					+ title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textSs = giftInfo.getUsage();
			builder.append(textSs);
			builder.setSpan(
					new AbsoluteSizeSpan(contentTextsize),
					builder.length() - textSs.length(), builder.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(
					getColorValue(R.color.general_rule_c_3)), builder.length()
					- textSs.length(), builder.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.append("\n");
		}
		start = builder.length();
		if (!StringUtils2.isEmpty(giftInfo.getUseTime())) {
			title = "使用时间:\n";
			builder.append(title);
			builder.setSpan(new AbsoluteSizeSpan(titleTextSize), start, start
					+ title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(
					getColorValue(R.color.general_rule_c_5)), start, start
					+ title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textSs = giftInfo.getUseTime();
			builder.append(textSs);
			builder.setSpan(
					new AbsoluteSizeSpan(contentTextsize),
					builder.length() - textSs.length(), builder.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(
					getColorValue(R.color.general_rule_c_3)), builder.length()
					- textSs.length(), builder.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	/** The copied card secret is for the installed game, so the game is started. */
	private void onCardSecretCopied(String packageName) {
		launchApp(this, packageName);
	}

	/**
	 * Cases are checked in order: an installed game copies the password and launches the game; a
	 * known app installs a matching download or starts a new one; an unknown app retries the fetch
	 * and then repeats this action.
	 */
	private void onActionClick() {
		if (AppManager.getInstance(this).hasInstalled(
				giftInfo.getPackageName())) {
			StringUtils2.copyToClipboard(this, giftInfo.getPassword());
			showToast(getText(R.string.toast_card_secret_copy),
					Toast.LENGTH_SHORT);
			onCardSecretCopied(giftInfo.getPackageName());
			finish();
		} else if (appInfo != null) {
			DownloadInfo di = AppDownloadManager.getInstance(this)
					.getDownloadInfo(appInfo.getAppId());
			// A download counts as ready only with status 5 and the same version code as the
			// current app info; an older version's file is downloaded again.
			if (di != null && di.getStatus() == 5
					&& di.getVersionCode() == appInfo.getVersionCode()) {
				readyToInstall = true;
			}
			// A ready record whose file has disappeared is undone, and the task is removed if the
			// database still holds its id, so the download branch runs instead.
			if (readyToInstall && di != null
					&& !FileUtils.exists(di.getFilePath())) {
				readyToInstall = false;
				if (DownloadDatabase.getInstance(this).countBy("aid",
						di.getId()) > 0) {
					AppDownloadManager.getInstance(this).removeDownloadTask(di.getId(), true);
				}
			}
			if (readyToInstall) {
				AppDownloadManager.getInstance(this).installTask(
						appInfo.getAppId(), false, false);
			} else {
				OpPathLabels.appendId(0x029A0001L);
				AppDownloadManager.getInstance(getApplicationContext())
						.downloadAppWithOptions(this, appInfo,
								new AppDownloadManager.AppIdCallback() {
									// The dialog closes only when the callback reports this app's
									// id; other ids leave it open.
									@Override
									public void onCallback(long appId) {
										if (appId == appInfo.getAppId()) {
											showToast(
													getStringValue(R.string.prize_gift_download_tips),
													Toast.LENGTH_SHORT);
											finish();
										}
									}
								}, null, false, false);
			}
		} else {
			loadGiftInfo(true);// 这部分根据包名索引还没得到数据需要重新获取
		}
	}

	/**
	 * Repeats the readiness check from onActionClick, then picks the text. Installed wins over
	 * ready to install, which wins over download. The download text includes the size in
	 * parentheses, or an empty string while app info is missing.
	 */
	private void updateActionButton() {
		if (appInfo != null) {
			DownloadInfo di = AppDownloadManager.getInstance(this)
					.getDownloadInfo(appInfo.getAppId());
			if (di != null && di.getStatus() == 5
					&& di.getVersionCode() == appInfo.getVersionCode()) {
				readyToInstall = true;
			}
			if (readyToInstall && di != null
					&& !FileUtils.exists(di.getFilePath())) {
				readyToInstall = false;
				if (DownloadDatabase.getInstance(this).countBy("aid",
						di.getId()) > 0) {
					AppDownloadManager.getInstance(this).removeDownloadTask(di.getId(), true);
				}
			}
		}

		boolean isInstall = AppManager.getInstance(this).hasInstalled(
				giftInfo.getPackageName());
		Logger.debug("initPositiveText isInstall:" + isInstall);
		String positiveText = null;
		if (isInstall) {
			positiveText = getStringValue(R.string.game_location_gift_op_txt);
		} else if (readyToInstall) {
			positiveText = getStringValue(R.string.dlg_install_soft);
		} else {
			positiveText = formatString(R.string.dlg_download_game,
					new Object[] { appInfo == null ? "" : "("
							+ FormatUtils.formatSizeBytes(appInfo.getSize()) + ")" });
		}
		initResources().setPositiveButtonText(positiveText);
	}

	private void startDotsAnim() {
		stopDotsAnim();
		dotsHandler.sendEmptyMessageDelayed(1, 300);
	}

	private void stopDotsAnim() {
		dotsHandler.removeMessages(1);
	}

	/**
	 * Animates one to three dots on the download text every 300 ms. dotCount starts at 2, so the
	 * first tick shows three dots; the next wraps to 0 then 1. The sequence repeats with three,
	 * one and two dots, padded with spaces to three characters.
	 */
	private Handler dotsHandler = new Handler() {
		private int dotCount = 2;

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				StringBuilder builder = new StringBuilder();
				if (dotCount >= 3) {
					dotCount = 0;
				}
				dotCount++;
				for (int i = 0; i < dotCount; i++) {
					builder.append(".");
				}
				for (int i = dotCount; i < 3; i++) {
					builder.append(" ");
				}
				Logger.debug("builder.toString().length():"
						+ builder.toString().length());
				initResources().setPositiveButtonText(
						formatString(R.string.dlg_download_game,
								new Object[] { builder.toString() }));
				// The loop stops by itself once loading is false, or at once when stopDotsAnim
				// removes the pending message.
				if (loading) {
					dotsHandler.sendEmptyMessageDelayed(1, 300);
				} else {
					dotCount = 0;
				}
			}
		}
	};

	@Override
	public void onInfoChanged(DownloadInfo info) {

	}

	@Override
	public void onIdsStateChanged(long[] ids, int finishedstatus, int arg2) {
		// Only a finished batch (status 5) whose record for this app is complete at the current
		// version switches the button to install.
		if (finishedstatus == 5 && appInfo != null) {
			DownloadInfo di = AppDownloadManager.getInstance(this)
					.getDownloadInfo(appInfo.getAppId());
			if (di == null
					|| di.getStatus() != 5
					|| di.getVersionCode() != appInfo.getVersionCode()) {
				return;
			}

			runOnUi(new Runnable() {
				@Override
				public void run() {
					initResources().setPositiveButtonText(
							R.string.dlg_install_soft);
				}
			});
		}
	}

	@Override
	public void onProgress(long downloadSize, long totalSize, long speed) {

	}

	@Override
	public void onIdsChanged(long[] ids) {
		if (ids == null || appInfo == null) {
			return;
		}
		// Every id in the batch is compared.
		if (MarketPrizeGiftDialog.containsId(ids, appInfo.getAppId())) {
			readyToInstall = false;
			runOnUi(new Runnable() {
				@Override
				public void run() {
					updateActionButton();
				}
			});
		}
	}

	@Override
	public void onPackageAdded(PackageInfo packageInfo, boolean isAnzhi) {
		// giftInfo is checked because listeners are registered before the early finish on a null
		// gift.
		if (giftInfo != null && giftInfo.getPackageName().equals(packageInfo.packageName)) {
			runOnUi(new Runnable() {
				@Override
				public void run() {
					updateActionButton();
				}
			});
		}
	}

	@Override
	public void onPackageRemoved(String packageName, boolean wasAnzhi) {
		if (giftInfo != null && giftInfo.getPackageName().equals(packageName)) {
			runOnUi(new Runnable() {
				@Override
				public void run() {
					updateActionButton();
				}
			});
		}
	}

	/**
	 * A cached small drawable is offered only when there is no icon URL or a movie for it is
	 * already cached. A hit also marks the icon as shown through onIconLoaded.
	 */
	@Override
	public Drawable getDefaultDrawable(Object key) {
		Drawable draw = null;
		if (key != null
				&& (StringUtils2.isEmpty(getIconUrl()) || (DrawableCache
						.getMovie(getIconUrl())) != null)) {
			draw = DrawableCache.getSmallDrawable(key);
			if (key != null && draw != null) {
				onIconLoaded(key, draw);
			}
		}
		return draw;
	}

	private Object getIconKey() {
		return giftInfo.getIconKey();
	}

	private String getIconUrl() {
		return giftInfo.getIconUrl();
	}

	/**
	 * Sets iconShown only for the current icon key, so setDrawable then replaces the default
	 * without animation.
	 */
	protected void onIconLoaded(Object key, Drawable drawable) {
		if (key != null && drawable != null) {
			if (key.equals(getIconKey()) && !iconShown) {
				iconShown = true;
			}
		}
	}

	/**
	 * For the icon URL the drawable is loaded using the URL's hash code as its name. Any other key
	 * loads by its hash code and falls back to a cached fetch, which casts the key to String, so
	 * non-URL keys must be Strings.
	 */
	@Override
	public Drawable getErrorDrawable(Object key) {
		Drawable draw = null;
		if (key != null) {
			if (!StringUtils2.isEmpty(getIconUrl())
					&& key.equals(getIconUrl())) {
				String url = String.valueOf(getIconUrl().hashCode());
				draw = ImageUtils.loadDrawableWithType(this, getIconUrl(),
						getIconUrl(), url,
						ImageLoader3.ImageSize.ICON_PRIZE_IMAGELOAD);
			} else {
				String iconId = String.valueOf(key.hashCode());
				draw = ImageLoader3.loadDrawableWithSize(this, iconId, false,
						ImageLoader3.ImageSize.ICON_PRIZE_IMAGELOAD);
				if (draw == null) {
					draw = ImageLoader3.fetchDrawableCached(this, iconId,
							(String) key, false,
							ImageLoader3.ImageSize.ICON_PRIZE_IMAGELOAD);
				}
			}
		}
		return draw;
	}

	@Override
	public boolean needsLoad(Object key) {
		// Loads are requested only for the current icon key or icon URL; stale keys from an
		// earlier reload are refused.
		return key != null
				&& (key.equals(getIconKey()) || key.equals(getIconUrl()));
	}

	@Override
	public void setDrawable(Object key, Drawable drawable) {
		if (key != null) {
			// The app icon is cached and retained. It is shown without animation if a default was
			// already displayed (clearing the flag), otherwise with animation.
			if (key.equals(getIconKey())) {
				DrawableCache.putSmallDrawable(key, drawable);
				DrawableCache.retainSmallDrawable(drawable);
				if (iconShown) {
					setIconDrawable(drawable, false);
					iconShown = false;
				} else {
					setIconDrawable(drawable, true);
				}
			} else if (key.equals(getIconUrl())
					&& (DrawableCache.getMovie(getIconUrl())) != null) {
				setIconDrawable(drawable, false);
			}
		}
	}

	private void setIconDrawable(Drawable drawable, boolean animate) {
		if (iconView != null) {
			// A cached movie for the icon URL takes priority: the static view is hidden and the
			// passed drawable ignored. Otherwise a null drawable leaves the current static icon in
			// place.
			if (ImageUtils.hasText(getIconUrl())
					&& (DrawableCache.getMovie(getIconUrl())) != null) {
				iconView.setVisibility(View.INVISIBLE);
				gifIconView.setVisibility(View.VISIBLE);
				gifIconView.setMovieUrl(getIconUrl());
			} else {
				iconView.setVisibility(View.VISIBLE);
				gifIconView.setVisibility(View.INVISIBLE);
				if (drawable != null) {
					iconView.setIcon(drawable, animate);
				}
			}
		}
	}
}
