/*
 * Shows the startup splash screen inside a FrameLayout hosted by MainActivity, and runs the
 * startup work behind it. start() launches a background login thread, then shows either a cached
 * market splash or a bundled default image and schedules a SplashTimerTask that calls
 * enterMarket(). The login thread may later swap in a cooperative splash fetched from the network,
 * and taps can skip the splash or open its launch target. enterMarket() passes its guard only once
 * per instance, and initAfterLogin() starts its long chain of post-login requests at most once.
 * The login thread and the UI share splashInfo, cooperateSplash, loggedIn, ready and
 * recommendChecking, and the CountDownLatch made in start() lets the login thread wait until
 * showSplash() has finished; createDialog() builds the agreement dialogs whose positive buttons
 * call start().
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.app.PushService;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.widget.CustomCheckView;
import com.priravan.market.util.BuildOption;
import com.azyx.play.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so one onClick handles both the skip button and a tap on the
 * splash image; both are ignored unless the current splash is interactive.
 */
public class SplashView extends FrameLayout implements View.OnClickListener {
	/**
	 * Host activity; the code uses it for inflating views, showing toasts and dialogs, posting to
	 * the UI thread and as the Context for every request.
	 */
	private MainActivity activity;
	private SettingsManager prefs;
	private AppManager appManager;
	private AppPreferenceStore settings;
	private static View splashView = null;
	/**
	 * Filled with the default display's metrics in the constructor.
	 */
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	ImageView splashImage;
	RelativeLayout skipLayout;
	TextView timerText;
	/**
	 * Becomes true at the end of start(). The login thread posts enterMarket() only when this is
	 * set, so nothing enters the market before the splash view exists.
	 */
	boolean ready = false;
	/**
	 * Display time of the cached splash in milliseconds; it stays 0 when no cached splash is
	 * shown, and the timer then uses a 2000 ms default.
	 */
	private int splashDuration = 0;
	/**
	 * Wall-clock time at which showSplash() scheduled its timer; the login thread compares against
	 * it to decide whether a late cooperative splash is still worth showing.
	 */
	private long startTime;
	/**
	 * Seconds shown in the countdown label. It is decremented by the countdown timer and set to 0
	 * when the user skips.
	 */
	int countdownSeconds = 0;
	boolean showCountdown = false;
	/**
	 * Only one countdown timer is kept; startCountdown() cancels the previous one, and
	 * enterMarket() cancels and clears it.
	 */
	private Timer countdownTimer;
	private ImageView webAddView;
	/**
	 * True once a recommend-install call has returned true; enterMarket() then leaves the
	 * activity's dialog open.
	 */
	volatile boolean recommendInstalled = false;
	/**
	 * Shared with replaceAdParams(), which reads the last recorded down and up positions when
	 * building a cooperative click URL.
	 */
	private TouchTracker touchListener;
	
	/**
	 * 请求推荐安装的线程是否正在运行中。
	 */
	AtomicBoolean recommendChecking = new AtomicBoolean(false);
	/**
	 * Set once, inside synchronized(this) in enterMarket(); volatile so the login thread sees it
	 * when deciding whether to post enterMarket().
	 */
	private volatile boolean marketEntered;

	/**
	 * Set by the login thread after a successful login; enterMarket() reads it to choose between
	 * initAfterLogin() and the logged-out path.
	 */
	private boolean loggedIn = false;

	/**
	 * 登录后的初始化是否已经开始
	 */
	private AtomicBoolean enterStarted = new AtomicBoolean(false);
	
	/**
	 * 标记是否已经上送
	 */
	private boolean reported = false;
	
	/**
	 * 记录合作闪屏的信息
	 */
	CooperateSplashInfo cooperateSplash = null;
	
	/**
	 * Splash currently on screen: the cached market splash from showSplash(), or the cooperative
	 * splash once showCooperateSplash() replaces it. It stays null when only the default image is
	 * shown, and several branches test for null to know that no market splash was shown.
	 */
	SplashInfo splashInfo = null;
	
	/**
	 * Count of 1, released at the end of start(). The login thread waits on it for up to 10
	 * seconds before it reads splashInfo and startTime.
	 */
	private CountDownLatch loadLatch;
	
	/**
	 * Only gathers singletons and screen metrics; nothing is shown until start() is called.
	 */
	public SplashView(MainActivity activity) {
		super(activity);
		this.setBackgroundResource(R.color.bg_color);
		this.activity = activity;

		settings = AppPreferenceStore.getInstance(this.activity);
		appManager = AppManager.getInstance(this.activity);
		prefs = SettingsManager.getInstance(this.activity);
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		touchListener = new TouchTracker();
	}

	/**
	 * 当用户同意条款时调用此入口
	 */
	public void start() {
		/*
		 * 需要先创建此CountDownLatch，后台登录线程会等待它
		 */
		loadLatch = new CountDownLatch(1);
		// The login thread is started before showSplash(). Its cooperative-splash branch waits on
		// loadLatch, so it reads splashInfo and startTime only after they are set below, or after
		// 10 seconds.
		loginInBackground();
		showSplash();
		// ready is set before the latch is released, so a login thread released by countDown()
		// sees ready as true.
		ready = true;
		loadLatch.countDown();
	}

	/**
	 * Builds the splash layout, chooses the cached splash or the bundled image, sets up skip and
	 * countdown, and schedules the timer that ends the splash. This must run on the UI thread
	 * because it inflates and attaches views.
	 */
	private void showSplash() {
		
		Context context = this.getContext().getApplicationContext();
		
		SplashCacheManager cacheManager = SplashCacheManager.getInstance(context);
		
		// Asks the cache for a splash valid at the current time; a null result or one without a
		// bitmap falls back to the bundled image.
		SplashInfo splash = cacheManager.getSplash(System.currentTimeMillis());
		
		splashView = activity.inflate(R.layout.start_splash);
		
		splashImage = (ImageView) splashView.findViewById(R.id.splash_image);
		
		// The touch listener only records coordinates and returns false, so the click listener set
		// next still receives the tap.
		splashImage.setOnTouchListener(touchListener);
		
		splashImage.setOnClickListener(this);
		
		webAddView = ((ImageView) splashView.findViewById(R.id.splash_web_add));
		
		// With a translucent status bar the skip and countdown row would sit under the bar, so its
		// top margin is set to the bar's height.
		if (activity.isStatusBarTranslucent()) {
			
			View view = splashView.findViewById(R.id.splash_operate_layout);
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
			
			params.topMargin = activity.getStatusBarHeight();
			
			view.setLayoutParams(params);

		}
		
		skipLayout = (RelativeLayout) splashView.findViewById(R.id.btn_skip_lay);
		
		skipLayout.setOnClickListener(this);
		
		timerText = (TextView) splashView.findViewById(R.id.txt_timer);

		Bitmap bitmap;
		
		BitmapDrawable bitmapDrawable;
		
		// Cached market splash branch: splashInfo is set here, and showCooperateSplash() and
		// saveSplashPush() rely on it from now on.
		if (splash != null && splash.getBitmap() != null) {
			
			this.splashInfo = splash;

			bitmap = splash.getBitmap();

			// The duration is stored in seconds. A value of 5 gives 5000 ms here and 5 countdown
			// seconds on the next line.
			splashDuration = splash.getDuration() * 1000;

			countdownSeconds = splashDuration / 1000;

			int source = splash.getSource();
			
			showCountdown = splash.isShowCountdown();

			int pattern = splash.getPattern();

			clearSplashImage(splashImage, null);

			bitmapDrawable = new BitmapDrawable(getResources(), bitmap);

			// Stores 1 under "SPLASH_AD" in the shared memory cache when a cached splash is shown.
			MemoryCache.getInstance(activity).putInt("SPLASH_AD", 1);

			Bitmap adBitmap = splash.getAdBitmap();

			// Non-interactive splashes never show the skip button or countdown. Pattern 2 fades
			// the image in first and reveals skip and countdown only when the animation ends;
			// other patterns show them at once.
			if (splash.isInteractive()) {
				
				if (pattern == 2) {
					
					animateSplashIn(splashImage, skipLayout, timerText);
				
				} else {
					
					skipLayout.setVisibility(VISIBLE);
					
					if (showCountdown) {
						
						startCountdown(timerText);
					
					}

				}

			}
			
			boolean showAd;
			
			// The extra web ad image is shown only for source 2 with pattern 2 and a loaded ad
			// bitmap; every other combination hides it.
			if (source == 2 && pattern == 2 && adBitmap != null) {

				showAd = true;
			
			} else {
			
				showAd = false;
			
			}

			showWebAd(showAd,adBitmap);
			
			if (showAd) {
			
				// When the web ad is shown, the splash drops its reference to the main bitmap; the
				// drawable built above still holds it for display.
				splash.setBitmap(null);
			
			}
			
			AdAnalyticsManager adAnalyticsManager = AdAnalyticsManager.getInstance();
			
			adAnalyticsManager.recordDisplayed(splash);

			// saveSplashPush() reads splashInfo, which was set at the start of this branch.
			saveSplashPush();

		} else {
			
			clearSplashImage(splashImage, null);
			
			bitmap = null;
			
			// Fallback with the bundled image. An OutOfMemoryError while decoding is only logged;
			// bitmap and drawable then stay null and the image view is left empty.
			try {
				
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.bg_splash);
				
				bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
			
			} catch (OutOfMemoryError e) {
			
				Logger.debug(e.toString());
				
				bitmapDrawable = null;
			
			}

			showWebAd(false,null);

		}

		// Scaling uses an explicit matrix so the bitmap's width fits the shorter screen side; see
		// scaleMatrix().
		if (bitmap != null) {
			
			splashImage.setImageMatrix(scaleMatrix(bitmap));
			
			splashImage.setScaleType(ImageView.ScaleType.MATRIX);
		
		}
		
		if (bitmapDrawable != null) {
			
			splashImage.setImageDrawable(bitmapDrawable);
		
		}

		// Clears any earlier children so a repeated call does not stack splash layouts.
		removeAllViews();
		
		addView(splashView, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		
		// The timer fires 700 ms before the nominal end. A 3 s splash gives 3000 - 700 = 2300 ms;
		// with no cached splash the default 2000 ms gives 1300 ms. A duration of 0 seconds also
		// falls back to the default, because of the <= 0 test.
		splashTask = new SplashTimerTask();
		
		int delay = splashDuration <= 0 ? 2000 : splashDuration;
		
		delay -= 700;

		new Timer().schedule(splashTask, delay);

		// Taken after the timer is scheduled. The login thread treats a cooperative splash as too
		// late when more than 2000 ms have passed since this moment.
		this.startTime = System.currentTimeMillis();
	}

	/**
	 * Fades the splash image from fully transparent to opaque over 500 ms after a 500 ms offset.
	 * The skip button and, if enabled, the countdown appear only when the fade ends, about 1
	 * second after start.
	 */
	private void animateSplashIn(ImageView splashImage,
			final RelativeLayout skipLayout, final TextView timerText) {
		Animation hiddenAnimation = new AlphaAnimation(0, 1);
		splashImage.setAnimation(hiddenAnimation);
		Animation.AnimationListener listener = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				skipLayout.setVisibility(View.VISIBLE);
				if (showCountdown) {
					startCountdown(timerText);
				}
			}
		};
		hiddenAnimation.setAnimationListener(listener);
		hiddenAnimation.setStartOffset(500);
		hiddenAnimation.setDuration(500);
		hiddenAnimation.start();
	}

	/**
	 * Leaves the splash and starts the market. It can be called from the SplashTimerTask thread,
	 * the UI thread (skip, launch fallbacks, posted runnables) and the login thread's posts, so
	 * the guard below lets only the first caller continue.
	 */
	private void enterMarket() {
		Logger.trace(">>>> enterMarket isLogin: mActivity" + activity);
		// Check-and-set under the instance lock, so two callers at the same moment cannot both get
		// past it.
		synchronized (this) {
			if (marketEntered) {
				return;
			}
			marketEntered = true;
		}
		if (activity != null) {

			boolean isEbookDirection = false;
			
			try {
				// Any exception while reading the intent extra is swallowed, and the flag stays
				// false.
				isEbookDirection = activity.getIntent().getBooleanExtra("EXTRA_TO_EBOOK", false);
			} catch(Exception e) {
				
			}
			
			// Offline handling is skipped when the activity was opened with the ebook extra set to
			// true; otherwise the offline state is recorded, and when the network is disabled a
			// toast is shown and page 0 is opened.
			if (!isEbookDirection) {
				if (MarketApplication.isNetworkDisabled()) {
					activity.getMarketApplication().setOffline(true);
					activity.showToast(R.string.offline_splash, Toast.LENGTH_LONG);
					activity.showPage(0, 0, true);
				} else {
					activity.getMarketApplication().setOffline(false);
				}
			}

			Logger.trace(">>>> isLogin:" + loggedIn);
			// After a login, the post-login chain starts here. Without one, this path only offers
			// a recommend install and checks for app updates.
			if (loggedIn) {
				initAfterLogin();
			} else {
				try {
					Logger.debug("RECOMMEND_INSTALL enterMarket isNewRecommendInstall "
							+ AppPreferenceStore.getInstance(activity).isNewRecommendInstall()
							+ ", shouldShowRecommendInstall "
							+ AppPreferenceStore.getInstance(activity)
									.shouldShowRecommendInstall());
					if (!AppPreferenceStore.getInstance(activity)
							.shouldShowRecommendInstall()) {
						// 不需要本次收集
					} else if (!NetworkManager.getInstance(activity).isNetworkAvailable()) {
						// 没有网络
					} else {
						boolean marketSplashNoShow = splashInfo == null
								|| splashInfo.getBitmap() == null;
						Logger.debug("RECOMMEND_INSTALL enterMarket splashCoorperateInfo "
								+ cooperateSplash
								+ ", marketSplashNoShow "
								+ marketSplashNoShow
								+ ",mRecommendInstallChecking "
								+ recommendChecking.get());

						// The recommend install is offered only when neither a cooperative splash
						// nor a market splash had a bitmap. compareAndSet on recommendChecking
						// lets only the first of the three offering sites run it.
						if (cooperateSplash == null
								|| cooperateSplash.getBitmap() == null) {
							if (marketSplashNoShow) {
								synchronized (recommendChecking) {
									if (recommendChecking
											.compareAndSet(false, true)) {
										recommendInstalled = AppManager
												.getInstance(
														activity
																.getApplicationContext())
												.showRecommendInstall(activity);
									}
								}
							}
						}
					}
				} catch (Throwable e) {
				}
				// The update check runs on a background task so enterMarket() returns without
				// waiting for the network.
				TaskRunner.execute(new Runnable() {

					@Override
					public void run() {
						appManager.prepareUpdateCheck();
						Logger.trace(">>>> checkAppUpdate checkAppUpdate enterMarket");
						appManager.checkUpdatesNow();
					}

				});
				
			}
			// The activity's dialog is dismissed only when no recommend install took over the
			// screen.
			if (!recommendInstalled) {
				activity.dismissDialogOnUiThread();
			}
			
			// 取消倒计时对象
			if (countdownTimer != null) {
				// Stops the countdown ticks once the market is entered; the reference is cleared
				// so a later startCountdown() creates a fresh timer.
				countdownTimer.cancel();
				countdownTimer = null;
			}
		}
	}

	/**
	 * Runs the whole login sequence on a background task: an early recommend-install check, a
	 * login request, an optional cooperative splash fetch, then a branch on the login result that
	 * leads to enterMarket(), initAfterLogin() or the login error screen.
	 */
	private void loginInBackground() {
		TaskRunner.execute(new Runnable() {

			@Override
			public void run() {
				// At this point splashInfo may not be set yet, because showSplash() runs on the UI
				// thread after this task starts; in that case the market splash counts as not
				// shown.
				boolean marketSplashNoShow = splashInfo == null
						|| splashInfo.getBitmap() == null;
				Logger.debug("RECOMMEND_INSTALL Login isNewRecommendInstall "
						+ AppPreferenceStore.getInstance(activity)
								.isNewRecommendInstall() + ", marketSplashNoShow "
						+ marketSplashNoShow);
				if ((cooperateSplash == null || cooperateSplash.getBitmap() == null)) {
					if (AppPreferenceStore.getInstance(activity)
							.shouldShowRecommendInstall()
							&& NetworkManager.getInstance(activity)
									.isNetworkAvailable()) {
						if (marketSplashNoShow
								&& AppPreferenceStore
										.getInstance(activity)
										.isNewRecommendInstall()) {
							synchronized (recommendChecking) {
								if (recommendChecking
										.compareAndSet(false, true)) {
									try {
										recommendInstalled = AppManager
												.getInstance(
														activity
																.getApplicationContext())
												.checkRecommendInstall(activity);
									} catch (Throwable e) {
									}
									// A false result releases the flag, so a later site in this
									// method or enterMarket() may still try
									// showRecommendInstall().
									if (!recommendInstalled) {
										recommendChecking.set(false);
									}
								}
							}
						}
					}
				}
				
				
				// Resets the new-tab button states before login.
				clearFlags();

				int result;
				
				SessionState s = SessionState.getInstance(activity.getApplicationContext());
				// The session is marked as non-guest before the login attempt.
				s.setGuest(false);
				
				// The result is an HTTP-style code: 200 counts as success, 401 and 203 open the
				// login error screen, and anything else just enters the market if possible.
				result = AccountManager2.login(activity.getApplicationContext(), true);
				
				// The cooperative splash is requested only when the feature flag is set.
				// cooperateSplash is made non-null here so the early checks in other code see a
				// splash without a bitmap until it loads.
				if (settings.hasFeatureFlag131072()) {
					cooperateSplash = new CooperateSplashInfo();
					SplashCooperateRequest request = new SplashCooperateRequest(
							activity);
					int splashResult = request.setOutput(cooperateSplash).request();
					try {
						// Waits until start() has finished showSplash(), for at most 10 seconds.
						// An interrupt is only logged, and the code then goes on.
						loadLatch.await(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						Logger.error(e);
					}
					// Any status other than 200 discards the cooperative splash.
					if (splashResult == 200) {
						boolean isMarketSplashNoShow = splashInfo == null
								|| splashInfo.getBitmap() == null;
						// The small ad logo is optional; only the main image decides whether the
						// cooperative splash is kept.
						Drawable logoDrawable = loadDrawable(cooperateSplash
								.getAdImageUrl());
						if (logoDrawable != null) {
							cooperateSplash
									.setAdBitmap(((BitmapDrawable) logoDrawable)
											.getBitmap());
						}
						String picUrl = cooperateSplash.getImageUrl();
						Drawable drawable = loadDrawable(picUrl);
						// Without a main image the cooperative splash is discarded, which also
						// re-enables the recommend-install path that checks for a null
						// cooperateSplash.
						if (drawable == null) {
							cooperateSplash = null;
						} else {
							cooperateSplash
									.setBitmap(((BitmapDrawable) drawable).getBitmap());
							// Late means more than 2000 ms since showSplash() scheduled its timer.
							// For example, an image that arrives 2500 ms after the splash appeared
							// is not shown.
							final boolean isTimeout = System
									.currentTimeMillis() - startTime > 2000;
							Logger.info("COORPERATE_SPLASH 合作闪屏终于加载出来了...  市场闪屏："
									+ !isMarketSplashNoShow + ",超时："
									+ isTimeout + ",isLogoClose:"
									+ activity.isDialogDismissed());
							// 市场没有闪屏且不超时才显示合作闪屏
							if (isMarketSplashNoShow && !isTimeout) {
								// showCooperateSplash() changes views, so it is posted to this
								// view's UI thread rather than called from the login thread.
								post(new Runnable() {

									@Override
									public void run() {
										showCooperateSplash(cooperateSplash);
									}

								});
							}
						}
					} else {
						cooperateSplash = null;
					}
				}

				// Login succeeded: the seed string is parsed into launch info for the activity,
				// and loggedIn is set before enterMarket() might read it.
				if (result == 200) {
					activity
							.addLaunchInfo(LaunchManager.getInstance().parse(LoginNewRequest.getSeedString()));
					loggedIn = true;
					Logger.trace("Login Successful " + splashDuration);
					settings.setSyncLocalGift(false);
					// When the no-land-token flag is not set, notifications and auto update are
					// switched on if they were off.
					if (!settings.hasNoLandToken()) {
						if (!prefs.isNotificationEnabled()) {
							prefs.setNotificationEnabled(true);
						}
						if (!prefs.isAutoUpdateEnabled()) {
							prefs.setAutoUpdateEnabled(true);
						}
					}
					// While the activity's dialog is still open, the splash is still up. The
					// recommend install is checked again, and entering is left to the timer unless
					// no splash is showing; once the dialog is gone the post-login chain starts
					// directly.
					if (!activity.isDialogDismissed()) {
						marketSplashNoShow = splashInfo == null
								|| splashInfo.getBitmap() == null;

						Logger.trace("Login Successful " + marketEntered);
						Logger
								.debug("RECOMMEND_INSTALL Login isNewRecommendInstall "
										+ AppPreferenceStore.getInstance(
												activity).isNewRecommendInstall()
										+ ", marketSplashNoShow "
										+ marketSplashNoShow);
						if ((cooperateSplash == null || cooperateSplash
								.getBitmap() == null)) {
							if (AppPreferenceStore.getInstance(
									activity).shouldShowRecommendInstall()
									&& NetworkManager
											.getInstance(activity).isNetworkAvailable()) {
								if (marketSplashNoShow
										&& AppPreferenceStore
												.getInstance(activity)
												.isNewRecommendInstall()) {
									synchronized (recommendChecking) {
										if (recommendChecking
												.compareAndSet(false, true)) {
											try {
												recommendInstalled = AppManager
														.getInstance(
																activity
																		.getApplicationContext())
														.showRecommendInstall(activity);
											} catch (Throwable e) {
											}
										}
									}
								}
							}
						}

						// enterMarket() is posted only when no splash is on screen (splashInfo
						// null at run time). Otherwise the splash timer or the skip button ends
						// it.
						if (!marketEntered && ready) {
							activity.postToUi(new Runnable() {

								@Override
								public void run() {
									if (splashInfo == null) {
										enterMarket();
									}
								}

							});
						}
					} else {
						// The splash is already gone, so enterMarket() may have run before login
						// finished; the post-login work is started here instead.
						initAfterLogin();
					}
				} else if (401 == result || 203 == result) {
					// Login results 401 and 203 show an error toast and open the transactions
					// activity with PAGE_TYPE 5 for a result.
					activity.showToast(R.string.login_error,
							Toast.LENGTH_LONG);
					Intent intent = new Intent(activity,
							AccountTransactionsActivity.class);
					intent.putExtra("PAGE_TYPE", 5);
					activity.startActivityForResult(intent, 0);
				} else if (!marketEntered && ready) {
					// Other failures still leave the splash as soon as possible. loggedIn stays
					// false, so enterMarket() takes the logged-out path.
					activity.postToUi(new Runnable() {

						@Override
						public void run() {
							enterMarket();
						}

					});
				}
			}
		});
	}

	/**
	 * Resolves an image URL to a Drawable: an empty URL gives null, then the weak drawable cache
	 * is tried, then a local load keyed by the URL's hashCode string, and last a fetch of the URL
	 * stored under the same key. Callers cast the result to BitmapDrawable.
	 */
	private Drawable loadDrawable(String picUrl) {
		Drawable drawable;
		if (StringUtils2.isEmpty(picUrl)) {
			drawable = null;
		} else if (DrawableCache.containsWeakDrawable(picUrl)) {
			drawable = DrawableCache.getWeakDrawable(picUrl);
		} else {
			drawable = ImageLoader3.loadDrawable(this.activity,
					String.valueOf(picUrl.hashCode()), true);
			if (drawable == null) {
				String hash = String.valueOf(picUrl.hashCode());
				drawable = ImageLoader3.fetchDrawable(activity, hash, picUrl,
						true);
			}
		}
		return drawable;
	}

	/**
	 * getAndSet(true) lets only the first caller (enterMarket() or the login thread) start the two
	 * background tasks and the channel check; later calls do nothing.
	 */
	private void initAfterLogin() {
		if (!enterStarted.getAndSet(true)) {
			TaskRunner.execute(new Runnable() {

				@Override
				public void run() {
					AppManager.getInstance(activity.getApplicationContext())
							.prepareRecommend(activity);
					// An activation-time request is sent only while no activation time is stored
					// (value 0).
					if (AppPreferenceStore.getInstance(
							activity.getApplicationContext())
							.getActivationTime() == 0) {
						new ActivationTimeRequest(activity
								.getApplicationContext()).request();
					}
					AppManager.getInstance(activity.getApplicationContext())
							.checkUpdatesNow();
					new ConfigRequest(activity.getApplicationContext())
							.request();
					
					// Builds a bit mask: 4 when game push is enabled, else 1, with 8 added for
					// topic push, then ANDed with the stored push level. Both enabled and a stored
					// level of 15 give 12; game push off and a stored level of 8 give 1 & 8 = 0,
					// so no push service is started.
					int pushLevel;
					if (SettingsManager.getInstance(activity.getApplicationContext()).isGamePushEnabled()) {
						pushLevel = 4;
					} else {
						pushLevel = 1;
					}
					if (SettingsManager.getInstance(activity.getApplicationContext()).isTopicPushEnabled()) {
						pushLevel |= 8;
					}

					pushLevel &= AppPreferenceStore.getInstance(
							activity.getApplicationContext()).getPushLevel();
					if (pushLevel > 0) {
						Intent intent = new Intent(activity,
								PushService.class);
						intent.putExtra("EXTRA_OPT_TYPE", 1);
						intent.putExtra("EXTRA_PUSH_LEVEL", pushLevel);
						activity.startService(intent);
					}

					// The game tab and main page tab requests share one batch request, and each
					// request object also receives its own result.
					BatchRequest batchRequest = new BatchRequest(activity
							.getApplicationContext());
					MainPageTabRequest mainPageTab = new MainPageTabRequest(
							activity.getApplicationContext());
					GameTabListRequest gameTab = new GameTabListRequest(
							activity.getApplicationContext());
					batchRequest.setInput(gameTab, mainPageTab).setOutput(gameTab, mainPageTab)
							.request();

					ShortcutManager.getInstance(
							activity.getApplicationContext()).checkShortcut();
					new ConfigRequest2(activity.getApplicationContext())
							.request();

					// Shortcut creation failures are only logged, so the remaining startup steps
					// still run.
					if (settings.shouldCreateCleanShortcut()) {
						try {
							CleanShortcutManager
									.getInstance(
											activity
													.getApplicationContext())
									.createShortcut(activity);
						} catch (Exception e) {
							Logger.error(e);
						}
					}
					getSearchKeywords();

					// fetchLanguageIfNeeded() runs only while the auto-install timestamp is still
					// 0.
					if (AppPreferenceStore.getInstance(
							activity.getApplicationContext())
							.getAutoInstallTimestamp() == 0) {
						AppManager.getInstance(activity.getApplicationContext())
								.fetchLanguageIfNeeded();
					}

					refreshApps();

					// The account-bound syncs (wealth, favorites, gifts, follows, recent games)
					// run only when the no-land-token flag is not set; otherwise a rank sync
					// starts if one is not already running.
					if (!AppPreferenceStore.getInstance(
							activity.getApplicationContext()).hasNoLandToken()) {
						AppManager.getInstance(activity.getApplicationContext())
								.syncWealth();
						AppManager.getInstance(activity.getApplicationContext())
								.refreshFavorites();
						AppManager.getInstance(activity.getApplicationContext())
								.getFavorites();
						GiftManager.getInstance(
								activity.getApplicationContext()).refreshGifts(
								"");
						if (SettingsManager.getInstance(
								activity.getApplicationContext()).isNotificationEnabled()) {
							SettingsManager
									.getInstance(activity.getApplicationContext())
									.setNotificationEnabled(false);
						}
						AppManager.getInstance(activity.getApplicationContext())
								.refreshFollows();
						if (SettingsManager.getInstance(
								activity.getApplicationContext()).isAutoUpdateEnabled()) {
							SettingsManager
									.getInstance(activity.getApplicationContext())
									.setAutoUpdateEnabled(false);
						}
						// 刷新最近游戏个数
						RecentGameRequest getRecentGameRequest = new RecentGameRequest(
								activity);
						// The request fills a three-element array; only index 1 is stored, and
						// only for a non-guest session.
						int[] gameCnt = new int[3];
						if (getRecentGameRequest
								.setOutput(new Object[] { gameCnt }).request() == 200) {
							if (!SessionState.getInstance(
									activity.getApplicationContext()).isGuest()) {
								AppPreferenceStore.getInstance(
										activity.getApplicationContext())
										.setRecentGameCnt(gameCnt[1]);
							}
						}
					} else if (!AppManager.getInstance(activity).isRankSyncing()) {
						// isRankSyncing() is checked first so that two rank syncs do not overlap.
						AppManager.getInstance(activity).syncRank();
					}
					GiftManager.getInstance(
							activity.getApplicationContext())
							.loadReserveApps(true);
					AppManager.getInstance(activity.getApplicationContext())
							.onIdle();

					SubscribeItemView.reportSubscribe(activity
							.getApplicationContext(), 0, 0);
					GamePushManager.getInstance(
							activity.getApplicationContext())
							.startPushService();
					//刷新splash广告
					SplashCacheManager.getInstance(
							SplashView.this.getContext().getApplicationContext())
							.refresh();
					// 刷新动态提示
					TipManager.getInstance(
							activity.getApplicationContext()).loadTips();
					AppManager.getInstance(activity.getApplicationContext())
							.refreshTextLinks();
					AppManager.getInstance(activity.getApplicationContext())
							.loadPopBanners();
					//快捷入口
					if (AppManager.getInstance(activity.getApplicationContext())
							.getQuickIcons().size() > 0) {
						try {
							ShortcutInstaller.getInstance(activity
									.getApplicationContext())
									.installShortcuts(activity);
						} catch (Exception e) {
							Logger.error(e);
						}
					}
					
					NoContentImageCache.getInstance(
							activity.getApplicationContext()).refresh(true);
					
					AppDownloadManager.getInstance(
							activity.getApplicationContext()).refreshUpdateList();

					TrashCacheManager.getInstance(
							activity.getApplicationContext())
							.persistTrash();
					
					// Runs the ROM info upload in this same background task; see
					// reportChannelId().
					reportChannelId();

					// The device id is uploaded only with a network and a non-empty id, and is
					// marked as reported only on an HTTP 200 response.
					if (NetworkManager.getInstance(
							activity.getApplicationContext()).isNetworkAvailable()) {
						String deviceId = DeviceIdStore
								.getDeviceId(activity);
						if (!StringUtils2.isEmpty(deviceId)) {
							// 上送设备号
							DeviceInfoRequest req = new DeviceInfoRequest(
									activity.getApplicationContext());
							int code = req.setInput(deviceId, getRomversion()).request();
							if (HttpStatus.SC_OK == code) {

								DeviceIdStore
										.markDeviceIdReported(activity
												.getApplicationContext());
							}
						}
					}

					// Stored connection failures are uploaded at most once per stored interval.
					// For example, with the last report at time T and an interval of 3600000 ms,
					// nothing is sent before T + 3600000. The time is advanced and the store
					// cleared only after a 200 response.
					long currTime = System.currentTimeMillis();
					if (currTime >= AppPreferenceStore.getInstance(
							activity.getApplicationContext())
							.getLastConnFailureReportTime()
							+ AppPreferenceStore.getInstance(
									activity.getApplicationContext())
									.getConnFailureReportInterval()) {
						List<ConnFailureInfo> connStats = Codec
								.loadConnFailures(activity);
						if (connStats != null && connStats.size() > 0) {
							int code = new ConnFailureReportRequest(activity
									.getApplicationContext())
									.setInput(connStats).request();
							if (HttpStatus.SC_OK == code) {
								AppPreferenceStore.getInstance(
										activity.getApplicationContext())
										.setLastConnFailureReportTime(currTime);
								Codec.clearConnFailures(activity
										.getApplicationContext());
							}
						}
					}

				}

			});
			// Second background task, independent of the first. Its pre-download action failures
			// are only logged.
			TaskRunner.execute(new Runnable() {

				@Override
				public void run() {

					try {
						PreDownloadManager.getInstance(
								activity.getApplicationContext()).onAction(
								3, new Object[0]);
					} catch (Exception e) {
						Logger.error(e);
					}

					// When feature flag 2 is set and the stored shortcut version is older than the
					// app's version code, the session is told the my-game shortcut is absent if
					// the launcher lacks it.
					if (settings.hasFeatureFlag2()) {
						if (settings.getShortCutMyGame() < MarketApplication
								.getVersionCode()) {
							boolean isCreated = MarketApplication.getInstance()
									.hasShortcut(R.string.my_game);
							if (!isCreated) {
								SessionState.getInstance(activity.getApplicationContext())
										.setMyGameShortcutCreated(false);
							}
						}
					}
					LoginNewRequest.sendDna(SplashView.this.getContext()
							.getApplicationContext());
				}

			});

			// Runs on the calling thread; the network part is started on its own task inside
			// requestChannelId().
			checkChannel();

		}
	}

	/**
	 * Reloads the installed-app list through AppManager; initAfterLogin() calls it from its
	 * background task.
	 */
	public void refreshApps() {
		AppManager.getInstance(activity.getApplicationContext()).loadInstalledApps();
	}

	/**
	 * The channel ids are submitted when they were never submitted, or when the stored pair no
	 * longer matches the app's current pair.
	 */
	private void checkChannel() {
		if (AppPreferenceStore.getInstance(activity.getApplicationContext())
				.hasSubmitChannel()) {
			if (!isChannelMatched(activity.getApplicationContext())) {
				requestChannelId(activity.getApplicationContext());
			}
		} else {
			requestChannelId(activity.getApplicationContext());
		}
	}

	/**
	 * 已上送的渠道号是否与当前渠道号一致
	 */
	private boolean isChannelMatched(Context context) {
		// True only when the app returns exactly two channel ids, both stored ids are non-null,
		// and system id equals element 0 and third-party id equals element 1; any null or length
		// mismatch counts as not matched, which leads to a new submission.
		boolean matched = false;
		String systemChannelId = AppPreferenceStore.getInstance(context)
				.getSystemChannelId();
		String thirdChannelId = AppPreferenceStore.getInstance(context)
				.getThirdChannelId();
		String[] channelId = MarketApplication.getInstance().getChannelIds();
		if (channelId != null && channelId.length == 2 && systemChannelId != null && thirdChannelId != null) {
			if (systemChannelId.equals(channelId[0]) && thirdChannelId.equals(channelId[1])) {
				matched = true;
			}
		}
		return matched;
	}

	/**
	 * Reads the channel ids on a background task and submits them only when exactly two are
	 * present; anything else only logs a warning.
	 */
	private void requestChannelId(final Context context) {
		TaskRunner.execute(new Runnable() {

			@Override
			public void run() {
				String[] channelIds = MarketApplication.getInstance().getChannelIds();
				if (channelIds != null && channelIds.length == 2) {
					SubmitChannelRequest request = new SubmitChannelRequest(
							context);
					request.setInput(channelIds[0], channelIds[1]).request();
				} else {
					Logger.warn("Get Channel ID has exception!");
				}
			}
		});
	}

	/**
	 * 获取搜索备选词
	 */
	private void getSearchKeywords() {
		// The four keyword requests run as one batch, and each object is passed as both input and
		// output so it receives its own part of the response.
		SearchSuggestKeywordsRequest searchSuggestKeywordsRequest = new SearchSuggestKeywordsRequest(
				activity);
		HotKeywordsRequest hotKeywordsRequest = new HotKeywordsRequest(activity);
		SearchHotKeywordsProtocol searchHotKeywordsProtocol = new SearchHotKeywordsProtocol(
				activity);
		DefaultKeywordsRequest defaultKeywordsRequest = new DefaultKeywordsRequest(
				activity);
		new BatchRequest(activity).setInput(searchSuggestKeywordsRequest,
				hotKeywordsRequest, searchHotKeywordsProtocol,
				defaultKeywordsRequest).setOutput(searchSuggestKeywordsRequest,
				hotKeywordsRequest, searchHotKeywordsProtocol,
				defaultKeywordsRequest).request();
	}

	/**
	 * 上送设备信息，成功后不再重复上送
	 */
	public boolean reportChannelId() {
		// Posts ROM info with the device cid encoded by Codec. On HTTP 200 it sets reported, so
		// later calls send nothing and return false. The raw cid is saved only when the encoded
		// value is non-empty. The return value is true only when this call sent successfully.
		boolean sendCheck = false;
		if (!reported) {
			String cid = DeviceUtils.getCid(activity);
			String androidId = Codec.getInstance(activity).encode(cid, false);

			PostRomInfo postRom = new PostRomInfo(activity);
			int statusCode = postRom.setInput(androidId, settings.getFlngmKey()).request();
			if (HttpStatus.SC_OK == statusCode) {
				reported = true;
				if (!TextUtils.isEmpty(androidId)) {
					// 不为空才保存
					AppPreferenceStore.getInstance(
							activity.getApplicationContext()).setPnsf(cid);
				}
				sendCheck = true;
			}
		}
		return sendCheck;
	}

	/**
	 * Reads two system properties and prefers the display build id: when both are non-empty the
	 * build id wins, when neither is set the result is the empty string, and any exception is
	 * logged and leaves the value gathered so far.
	 */
	private String getRomversion() {
		String romVersion = "";
		try {
			String modVersion = DeviceUtils.getSystemProperty("ro.modversion");
			String build = DeviceUtils.getSystemProperty("ro.build.display.id");
			if (modVersion != null && !modVersion.equals("")) {
				romVersion = modVersion;
			}
			if (build != null && !build.equals("")) {
				romVersion = build;
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		return romVersion;
	}

	/**
	 * Scheduled on a java.util.Timer, so run() calls enterMarket() on the timer's background
	 * thread. The expired flag lets showCooperateSplash() tell whether this task has already fired
	 * before it cancels it.
	 */
	class SplashTimerTask extends TimerTask {
		private boolean expired = false;

		public void setExpired(boolean expired) {
			this.expired = expired;
		}

		public boolean getExpired() {
			return this.expired;
		}

		@Override
		public void run() {
			// Marked expired before entering, so a cooperative splash arriving in the meantime
			// does not try to cancel a task that already ran.
			setExpired(true);
			enterMarket();
		}
	}

	/**
	 * Records the raw screen coordinates of the latest press and release on the splash image for
	 * the cooperative click URL.
	 */
	class TouchTracker implements OnTouchListener {

		/**
		 * Layout: [down x, down y, up x, up y]. Values persist between touches, so only the latest
		 * press and release are kept.
		 */
		float[] coords = new float[4];

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				coords[0] = event.getRawX();
				coords[1] = event.getRawY();
				break;

			case MotionEvent.ACTION_UP:
				coords[2] = event.getRawX();
				coords[3] = event.getRawY();
				break;
			}
			// Returning false leaves the event unconsumed, so the image's click listener still
			// fires.
			return false;
		}

		public float[] getCoords() {
			return coords;
		}
	}

	/**
	 * Skip and image taps are handled only while the current splash is interactive;
	 * non-interactive splashes end only through their timer.
	 */
	@Override
	public void onClick(View v) {
		if (splashInfo != null && splashInfo.isInteractive()) {
			switch (v.getId()) {
			case R.id.btn_skip_lay:
				// 跳过时清零倒计时
				countdownSeconds = 0;
				Logger.debug("skip splash..");
				// The pending timer task is cancelled before entering so it does not call
				// enterMarket() again; the guard in enterMarket() would ignore that call anyway.
				activity.cancelTimerTask(splashTask);
				enterMarket();
				break;
			case R.id.splash_image:
				launchSplashAd(splashInfo, splashImage);
				break;
			}
		}
	}

	/**
	 * The pending end-of-splash task. showSplash() creates it, showCooperateSplash() replaces it,
	 * and it is cancelled through the activity on skip or launch.
	 */
	private SplashTimerTask splashTask;
	/**
	 * Dialog ids 21 to 28.
	 */
	private static final int DIALOG_MOTOROLA = 21;
	private static final int DIALOG_ZTE = 22;
	private static final int DIALOG_COOLPAD = 23;
	private static final int DIALOG_PHILIPS = 24;
	private static final int DIALOG_TMNN = 25;
	private static final int DIALOG_TAD = 26;
	private static final int DIALOG_TELECOM = 27;
	private static final int DIALOG_DEBUG = 28;

	/**
	 * 判断是否可以直接继续；需要用户同意声明时弹出对话框并返回false
	 */
	public boolean needsDisclaimer() {
		// Returns true when no dialog is needed. When it returns false, DIALOG_DEBUG
		// is shown and start() runs from its positive button.
		if (BuildOption.DEBUG && settings.isTadOn()) {
			// The debug agreement dialog is shown in debug builds with the setting on; start()
			// then runs from its positive button.
			activity.showDialog(DIALOG_DEBUG);
			return false;
		}
		return true;
	}

	/**
	 * Builds the agreement dialog for ids 21 to 28 and returns null for any other id. Each
	 * dialog's positive button calls start(), so the splash and login begin only after agreement.
	 * Each dialog ignores touches outside it and shares the key and cancel listeners below.
	 */
	public Dialog createDialog(int id, Bundle args) {
		BaseMarketDialog dialog = null;
		switch (id) {
		// Id 21: plain text agreement whose positive button only calls start() and whose negative
		// button finishes the activity.
		case DIALOG_MOTOROLA: {
			dialog = new BaseMarketDialog.Builder(activity)
					.setTitle(R.string.moto_disclaimer_title)
					.setContentText(R.string.moto_disclaimer_msg)
					.setPositiveButtonListener(new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							start();
						}
					}).setNegativeButtonListener(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.finish();
						}
					}).create();
			dialog.setOnKeyListener(keyListener);
			dialog.setOnCancelListener(cancelListener);
			dialog.setCanceledOnTouchOutside(false);
		}
			break;
		case DIALOG_ZTE: {
			// Id 22 reuses the checkbox layout. A checked box records acceptance through
			// SettingsManager, so it can be remembered, before start().
			final View v = activity.inflate(R.layout.dialog_no_sdcard);
			TextView text = (TextView) v.findViewById(R.id.txt_msg);
			final CustomCheckView check = (CustomCheckView) v
					.findViewById(R.id.iv_remember);
			text.setText(R.string.zte_disclaimer_msg);
			final TextView rem = (TextView) v.findViewById(R.id.txt_remember);
			rem.setText(R.string.never_show_tip);
			check.setCheckView(v.findViewById(R.id.layout_remember));
			dialog = new BaseMarketDialog.Builder(activity)
					.setTitle(R.string.zte_disclaimer_title)
					.setContentView(v)
					.setPositiveButtonText(R.string.ok)
					.setPositiveButtonListener(new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							if (check.isChecked()) {
								SettingsManager.getInstance(activity
										.getApplicationContext())
										.acceptDisclaimer();
							}
							start();
						}
					})
					.setNegativeButtonText(R.string.exit)
					.setNegativeButtonListener(
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									activity.finish();
									// Exit here also kills the process after finishing the
									// activity.
									Process.killProcess(Process.myPid());
								}
							}).create();
			dialog.setOnKeyListener(keyListener);
			dialog.setOnCancelListener(cancelListener);
			dialog.setCanceledOnTouchOutside(false);
		}
			break;
		case DIALOG_COOLPAD: {
			dialog = new BaseMarketDialog.Builder(activity)
					.setTitle(R.string.coolpad_disclaimer_title)
					.setContentText(R.string.coolpad_disclaimer_msg)
					.setPositiveButtonListener(new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Id 23 always records acceptance before start(), with no checkbox.
							prefs.acceptDisclaimer();
							start();
						}
					}).setNegativeButtonListener(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.finish();
						}
					}).create();
			dialog.setOnKeyListener(keyListener);
			dialog.setOnCancelListener(cancelListener);
			dialog.setCanceledOnTouchOutside(false);
		}
			break;
		case DIALOG_PHILIPS: {
			dialog = new BaseMarketDialog.Builder(activity)
					.setTitle(R.string.moto_disclaimer_title)
					.setContentText(R.string.philips_disclaimer_msg)
					.setPositiveButtonListener(new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							start();
						}
					}).setNegativeButtonListener(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.finish();
						}
					}).create();
			dialog.setOnKeyListener(keyListener);
			dialog.setOnCancelListener(cancelListener);
			dialog.setCanceledOnTouchOutside(false);
		}
			break;
		case DIALOG_TMNN: {
			final View v = activity.inflate(R.layout.dialog_no_sdcard);
			final TextView text = (TextView) v.findViewById(R.id.txt_msg);
			final CustomCheckView check = (CustomCheckView) v
					.findViewById(R.id.iv_remember);
			// Id 25 uses the checkbox layout; a checked box calls disableTmnn() so the choice can
			// be remembered.
			check.setButtonDrawable(activity.getDrawableById(R.drawable.btn_checkbox));
			text.setText(R.string.dialog_network_message);
			final TextView rem = (TextView) v.findViewById(R.id.txt_remember);
			rem.setText(R.string.never_show_tip);
			check.setCheckView(v.findViewById(R.id.layout_remember));
			dialog = new BaseMarketDialog.Builder(activity)
					.setTitle(R.string.coolpad_disclaimer_title)
					.setContentView(v)
					.setPositiveButtonText(R.string.dialog_proceed)
					.setPositiveButtonListener(new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							if (check.isChecked()) {
								// The setting is changed only when the box is checked; start()
								// runs either way.
								settings.disableTmnn();
							}
							start();
						}
					})
					.setNegativeButtonText(R.string.exit)
					.setNegativeButtonListener(
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									activity.finish();
								}
							}).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnCancelListener(cancelListener);
			dialog.setOnKeyListener(keyListener);
		}
			break;
		case DIALOG_TAD: {
			final View v = activity.inflate(R.layout.dialog_no_sdcard);
			final TextView text = (TextView) v.findViewById(R.id.txt_msg);
			final CustomCheckView check = (CustomCheckView) v
					.findViewById(R.id.iv_remember);
			check.setButtonDrawable(activity.getDrawableById(R.drawable.btn_checkbox));
			String msg = activity.getString(R.string.flow_never_show_tip);
			String alert = activity.getString(R.string.flow_disclaimer_msg);
			String title = activity.getString(R.string.coolpad_disclaimer_title);
			String label = activity.getString(R.string.ok);
			text.setText(alert);
			final TextView rem = (TextView) v.findViewById(R.id.txt_remember);
			rem.setText(msg);
			check.setCheckView(v.findViewById(R.id.layout_remember));
			dialog = new BaseMarketDialog.Builder(activity)
					.setTitle(title)
					.setContentView(v)
					.setPositiveButtonText(label)
					.setPositiveButtonListener(new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							if (check.isChecked()) {
								// Id 26: a checked box calls disableTad(). This dialog's exit
								// calls exitApp() rather than finish().
								settings.disableTad();
							}
							start();
						}
					})
					.setNegativeButtonText(R.string.exit)
					.setNegativeButtonListener(
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									activity.exitApp();
								}
							}).create();
			dialog.setOnKeyListener(keyListener);
			dialog.setOnCancelListener(cancelListener);
			dialog.setCanceledOnTouchOutside(false);
		}
			break;
		case DIALOG_TELECOM: {
			final View v = activity.inflate(R.layout.dialog_no_sdcard);
			final TextView text = (TextView) v.findViewById(R.id.txt_msg);
			final CustomCheckView check = (CustomCheckView) v
					.findViewById(R.id.iv_remember);
			check.setButtonDrawable(activity.getDrawableById(R.drawable.btn_checkbox));
			text.setText(R.string.accepted);
			final TextView rem = (TextView) v.findViewById(R.id.txt_remember);
			rem.setText(R.string.flow_never_show_tip);
			check.setCheckView(v.findViewById(R.id.layout_remember));
			dialog = new BaseMarketDialog.Builder(activity)
					.setTitle(R.string.coolpad_disclaimer_title)
					.setContentView(v)
					.setPositiveButtonText(R.string.ok)
					.setPositiveButtonListener(new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							if (check.isChecked()) {
								// Id 27: a checked box records flow-disclaimer acceptance through
								// SettingsManager before start().
								prefs.acceptFlowDisclaimer();
							}
							start();
						}
					})
					.setNegativeButtonText(R.string.exit)
					.setNegativeButtonListener(
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									activity.finish();
									Process.killProcess(Process.myPid());
								}
							}).create();
			dialog.setOnKeyListener(keyListener);
			dialog.setOnCancelListener(cancelListener);
			dialog.setCanceledOnTouchOutside(false);
		}
			break;
		case DIALOG_DEBUG: {
			final View v = activity.inflate(R.layout.dialog_no_sdcard);
			final TextView text = (TextView) v.findViewById(R.id.txt_msg);
			final CustomCheckView check = (CustomCheckView) v
					.findViewById(R.id.iv_remember);
			check.setButtonDrawable(activity.getDrawableById(R.drawable.btn_checkbox));
			text.setText(R.string.debug_disclaimer_msg);
			final TextView rem = (TextView) v.findViewById(R.id.txt_remember);
			rem.setText(R.string.flow_never_show_tip);
			View rememberView = v.findViewById(R.id.layout_remember);
			check.setCheckView(rememberView);
			// Id 28 hides the remember row, so this debug dialog has no remember option.
			rememberView.setVisibility(View.GONE);
			dialog = new BaseMarketDialog.Builder(activity)
					.setTitle(R.string.debug_disclaimer_title)
					.setContentView(v)
					.setPositiveButtonText(R.string.accepted)
					.setPositiveButtonListener(new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							start();
						}
					})
					.setNegativeButtonText(R.string.exit)
					.setNegativeButtonListener(
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Exit for the debug dialog goes through activity.exit(true).
									activity.exit(true);
								}
							}).create();
			dialog.setOnKeyListener(keyListener);
			dialog.setOnCancelListener(cancelListener);
			dialog.setCanceledOnTouchOutside(false);
		}
			break;
		}
		// Null for ids outside 21 to 28.
		return dialog;
	}
	
	/**
	 * Key code 84 is consumed and returns true. Key code 4 dismisses the dialog (through
	 * dismissDialog() for BaseMarketDialog) and exits the app, returning false. Other keys are
	 * left to default handling.
	 */
	protected DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			Logger.debug("key = " + keyCode);
			boolean flag = false;
			if (84 == keyCode) {
				flag = true;
			} else if (4 == keyCode) {
				// BaseMarketDialog is dismissed through its own dismissDialog(); any other dialog
				// uses the standard dismiss().
				if (dialog instanceof BaseMarketDialog) {
					((BaseMarketDialog) dialog).dismissDialog();
				} else {
					dialog.dismiss();
				}
				if (activity != null) {
					activity.exitApp();
				}
			}
			return flag;
		}
	};

	/**
	 * Cancelling any agreement dialog finishes the activity, so the app cannot go on without
	 * agreement.
	 */
	protected DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			activity.finish();
		}

	};

	/**
	 * Clears the image view, and recycles the given drawable's bitmap only when one is passed;
	 * both callers here pass null, so only the image is cleared.
	 */
	private void clearSplashImage(ImageView splashImage, BitmapDrawable b) {
		if (splashImage != null) {
			splashImage.setImageDrawable(null);
		}
		if (b != null) {
			b.getBitmap().recycle();
		}
	}
	
	/**
	 * 恢复新标签按钮的默认状态
	 */
	private void clearFlags() {
		// For tab buttons 0 and 1, a stored state of 1 triggers setNewTabBtnState with that
		// button's index.
		if (settings.getNewTabBtnState(0) == 1) {
			settings.setNewTabBtnState(0);
		}
		if (settings.getNewTabBtnState(1) == 1) {
			settings.setNewTabBtnState(1);
		}
	}
	
	/**
	 * 显示倒计时，每秒减一
	 */
	private void startCountdown(final TextView timerText) {
		// The current value is shown at once; ticks begin after 1000 ms and repeat every 1000 ms.
		timerText.setVisibility(View.VISIBLE);
		timerText.setText(String.valueOf(countdownSeconds));
		// Cancelling the previous timer keeps two timers from decrementing the same counter when a
		// cooperative splash restarts the countdown.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		countdownTimer = new Timer();
		countdownTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				post(new Runnable() {

					@Override
					public void run() {
						// Ticks stop changing the label at 1. A start of 3 shows 3, then 2, then 1
						// and stays at 1 until the splash ends.
						if (countdownSeconds > 1) {
							countdownSeconds--;
							timerText.setText(String.valueOf(countdownSeconds));
						}
					}
				});
			}

		}, 1000, 1000);

	}

	/**
	 * 点击闪屏发上送广告统计，并执行闪屏的跳转
	 */
	private void launchSplashAd(SplashInfo splash, ImageView splashImage) {

		// Records the click. For a cooperative splash with a click URL it also calls that URL in
		// the background. Then it opens the splash's launch target, or enters the market when the
		// launch JSON is empty or invalid.
		AdAnalyticsManager adAnalyticsManager = AdAnalyticsManager.getInstance();
		
		adAnalyticsManager.recordClicked(splash);
	
		String launchJson = splash.getLaunchJson();
	
		Logger.debug("launch " + launchJson);
		
		// The cooperative splash is read into a final local so the background task keeps this
		// instance even if the field changes later.
		final CooperateSplashInfo cooperate = cooperateSplash;
		
		if (cooperate != null && !StringUtils2.isEmpty(cooperate.getClickUrl())) {
			
			TaskRunner.execute(new Runnable() {

				@Override
				public void run() {

					String clickUrl =  cooperate.getClickUrl();

					try {
						
						int clickType = cooperate.getUrlType();
					
						// URL type 2 needs the placeholders filled in, including the tap
						// coordinates recorded by touchListener.
						if (clickType == 2) {
						
							clickUrl = replaceAdParams(clickUrl, touchListener.getCoords());
						
						}

						Codec.getInstance(activity).requestUrl(
								clickUrl);
						
						// Type 2 reports a cooperative splash click; it is sent only after the
						// click URL request did not throw.
						reportCooperateSplash(2);
					
					} catch (ClientProtocolException e) {
					
						Logger.error(e);
					
					} catch (IOException e) {
					
						Logger.error(e);
					
					} catch (NullPointerException e) {
					
						Logger.error("闪屏的ClickUrl为空", e);
					
					} catch (IllegalArgumentException e) {
					
						Logger.error("闪屏的ClickUrl包含非法字符:" + clickUrl, e);
					
					}
				}
			});
		
		}

		try {
			// A null or malformed launch JSON throws JSONException, which falls back to
			// enterMarket().
			JSONObject jsonObject = new JSONObject(launchJson);
			if (jsonObject.length() > 0) {
				// Only a cooperative splash leaves the splash screen itself, 500 ms after the
				// launch starts. A market splash relies on its timer.
				postDelayed(new Runnable() {

					@Override
					public void run() {
						if (splashInfo instanceof CooperateSplashInfo) {
							activity.cancelTimerTask(splashTask);
							enterMarket();
						}
					}
				}, 500);
				String splashDesc = splash.getDescription();
				
				// The parsed launch info is attached to the splash only when parsing succeeded;
				// launch() is called either way, with source 4 and the splash description.
				LaunchBaseInfo launchInfo = LaunchManager.getInstance().parse(jsonObject);
				
				OpPathLabels.alterNodeValue(0x00D00000, 131072);
				OpPathLabels.appendId(131077L);
				
				if (launchInfo != null) {
					
					splash.setLaunchInfo(launchInfo);   
					
				}

				LaunchManager.getInstance().launch(launchInfo, activity, 4, splashDesc);
				
			} else {
				// An empty JSON object means there is no target, so the tap simply enters the
				// market.
				enterMarket();
			}
		} catch (JSONException e) {
			Logger.error(e);
			enterMarket();
		}
	}

	/**
	 * 显示合作闪屏
	 * 
	 * @param cooperate 合作闪屏信息
	 */
	private void showCooperateSplash(final CooperateSplashInfo cooperate) {
		// Shows the cooperative splash only while the activity's dialog is still open. It replaces
		// splashInfo, sends the show-URL request and report in the background, restarts the end
		// timer from the cooperative duration, and drops the bitmap references afterwards.
		if (!activity.isDialogDismissed()) {
			AdAnalyticsManager adAnalyticsManager = AdAnalyticsManager
					.getInstance();
			adAnalyticsManager.recordDisplayed(cooperate);

			Bitmap splashBitmap = cooperate.getBitmap();

			splashImage.setImageBitmap(splashBitmap);

			// The show URL is called off the UI thread. Type 2 fills in placeholders without
			// coordinates, so coordinate placeholders stay as they are. The display is reported as
			// type 1 only when the request did not throw.
			TaskRunner.execute(new Runnable() {

				@Override
				public void run() {

					String showUrl =  cooperate.getShowUrl();
				
					try {
						
						if (cooperate.getUrlType() == 2) {
							
							showUrl = replaceAdParams(showUrl, null);
						
						}
						
						Codec.getInstance(activity).requestUrl(
								showUrl);
						reportCooperateSplash(1);

					} catch (ClientProtocolException e) {
						Logger.error(e);
					} catch (IOException e) {
						Logger.error(e);
					} catch (NullPointerException e) {
						Logger.error("闪屏的showUrl为空", e);
					} catch (IllegalArgumentException e) {
						Logger.error("闪屏的showUrl包含非法字符:" + showUrl, e);
					}
				}

			});

			splashImage.setImageMatrix(scaleMatrix(splashBitmap));
			splashImage.setScaleType(ImageView.ScaleType.MATRIX);
			// From here on, onClick() and launchSplashAd() treat the cooperative splash as the
			// current one.
			splashInfo = cooperate;
			if (cooperate.isInteractive()) {
				skipLayout.setVisibility(View.VISIBLE);
				if (cooperate.isShowCountdown()) {
					// The duration is used directly as seconds, so a duration of 4 starts the
					// countdown at 4.
					countdownSeconds = cooperate.getDuration();
					startCountdown(timerText);
				} else {
					timerText.setVisibility(View.GONE);
				}
			} else {
				skipLayout.setVisibility(View.GONE);
			}

			// The old timer task is cancelled only when it exists and has not fired; an expired
			// task has already called enterMarket().
			if (splashTask == null || splashTask.getExpired()) {
			} else {
				activity.cancelTimerTask(splashTask);
			}

			saveSplashPush();

			// The end timer restarts from the cooperative duration, 700 ms early and never
			// negative: 4 s gives 3300 ms, and 0 s gives 0.
			splashTask = new SplashTimerTask();
			new Timer().schedule(splashTask, Math.max(0, cooperate.getDuration() * 1000 - 700));

			DisplayMetrics dm = getResources().getDisplayMetrics();
			int bWidth = splashBitmap.getWidth();
			int bHeight = splashBitmap.getHeight();
			boolean isLanshape = false;
			// Compares aspect ratios without division. On a 1080x1920 screen a 1080x1920 image
			// gives 1080*1920 <= 1920*1080, so isLanshape is true and the web ad is hidden; a
			// 1080x1600 image gives 1080*1920 > 1600*1080, so the ad can show.
			if (bWidth * dm.heightPixels <= bHeight * dm.widthPixels) {
				isLanshape = true;
			}

			Bitmap adBitmap = cooperate.getAdBitmap();
			if (isLanshape || adBitmap == null) {
				showWebAd(false,null);
			} else {
				showWebAd(true,adBitmap);
			}
			// References are dropped once the images are on screen; the views keep their own
			// drawables.
			cooperate.setAdBitmap(null);
			cooperate.setBitmap(null);

		}
	}

	/**
	 * Uniform scale that maps the bitmap's width to the shorter screen side. On a 1080x1920 screen
	 * a 720 px wide bitmap gets 1080 / 720 = 1.5 on both axes; the height is not considered.
	 */
	private Matrix scaleMatrix(Bitmap splashBitmap) {
		int bWidth = splashBitmap.getWidth();

		Display display = activity.getWindowManager().getDefaultDisplay();
		// 屏幕宽、高
		int sWidth = display.getWidth();
		int sHeight = display.getHeight();

		int s = Math.min(sWidth, sHeight);
		float bScale = (float) s / bWidth;
		Matrix matrix = new Matrix();
		matrix.setScale(bScale, bScale);
		return matrix;
	}

	/**
	 * Shows the web ad only when asked to and a bitmap is present; every other case hides the
	 * view.
	 */
	private void showWebAd(boolean show, Bitmap bitmap) {
		if (show && bitmap != null) {
			webAddView.setVisibility(View.VISIBLE);
			webAddView.setBackgroundColor(Color.WHITE);
			webAddView.setScaleType(ImageView.ScaleType.FIT_XY);
			webAddView.setPadding(0, 0, 0, activity.dipToPx(5.0F));
			webAddView.setImageDrawable(new BitmapDrawable(bitmap));
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webAddView
					.getLayoutParams();
			// The height keeps the bitmap's aspect ratio at full screen width. A 640x100 bitmap on
			// a 1080 px wide screen gives 1080 * 100 / 640 = 168.75, truncated to 168.
			layoutParams.height = (int) (1f
					* getResources().getDisplayMetrics().widthPixels
					* bitmap.getHeight() / bitmap.getWidth());
		} else {
			webAddView.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the placeholders in an ad URL: latitude and longitude become "-999", UUID becomes the
	 * stored Android id, and the coordinate placeholders become URL-encoded UTF-8 JSON. With null
	 * coords the coordinate placeholders are left as they are.
	 */
	private String replaceAdParams(String clickUrl, float[] coords) {
	
		// indexOf(...) > 0 means a placeholder is replaced only when it appears after the first
		// character of the URL.
		if (clickUrl.indexOf("{LATITUDE}") > 0) {
	
			clickUrl = clickUrl.replace("{LATITUDE}", "-999");
		
		}
		
		if (clickUrl.indexOf("{UUID}") > 0) {
			
			clickUrl = clickUrl.replace("{UUID}", settings.getAndroidId());
		
		}

		if (clickUrl.indexOf("{LONGITUDE}") > 0) {
		
			clickUrl = clickUrl.replace("{LONGITUDE}", "-999");
		
		}

		// The relative form divides each raw coordinate by 1000 and truncates. A down x of 1500.0
		// becomes 1, and any value under 1000 becomes 0.
		if (clickUrl.indexOf("{RELATIVE_COORD}") > 0 && coords != null) {
		
			JSONObject js = new JSONObject();
		
			try {
		
				js.put("down_x", (int) (coords[0] / 1000));
		
				js.put("down_y", (int) (coords[1] / 1000));
		
				js.put("up_x", (int) (coords[2] / 1000));
		
				js.put("up_y", (int) (coords[3] / 1000));
			
			} catch (JSONException e) {

				e.printStackTrace();
			}
			
			try {
				
				clickUrl = clickUrl.replace("{RELATIVE_COORD}", URLEncoder.encode(js.toString(), "utf-8"));
			
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}
		
		}

		// The absolute form puts the raw coordinates, truncated to int, into the same down_x,
		// down_y, up_x, up_y JSON keys.
		if (clickUrl.indexOf("{ABSOLUTE_COORD}") > 0 && coords != null) {
		
			JSONObject js = new JSONObject();
		
			try {
		
				js.put("down_x", (int) coords[0]);
		
				js.put("down_y", (int) coords[1]);
		
				js.put("up_x", (int) coords[2]);
		
				js.put("up_y", (int) coords[3]);
		
			} catch (JSONException e) {
		
				e.printStackTrace();
			}
			
			try {
				
				clickUrl = clickUrl.replace("{ABSOLUTE_COORD}", URLEncoder.encode(js.toString(), "utf-8"));

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		
		}
		
		Logger.info("replaceAdviewParams:" + clickUrl);

		return clickUrl;
	}
	
	/**
	 * 上送合作闪屏信息
	 * @param requestType 上送类型
	 */
	private void reportCooperateSplash(int requestType) {
		// Sends "BK_COORPERATE_SPLASH" with the given type (1 after a show, 2 after a click) and
		// only logs the result code.
		OnlineAnalysis onlineAnalysis = new OnlineAnalysis(activity);

		int result = onlineAnalysis.setInput(
				"BK_COORPERATE_SPLASH",
				requestType).request();

		Logger.debug("BK_COORPERATE_SPLASH-----" + result);
	}
	
	/**
	 * 保存闪屏信息的推送标记
	 */
	private void saveSplashPush() {

		// Requires splashInfo to be set; both callers set it first. It tracks the "FLG" integer of
		// the "LAUNCH" object under "BK_PUSH_SPLASH", does nothing for an empty object or a
		// missing "LAUNCH", and only logs a JSON parse error.
		String launchJson = splashInfo.getLaunchJson();

		try {

			JSONObject jsonObject = new JSONObject(launchJson);

			if (jsonObject.length() > 0) {

				JSONObject launchInfo = jsonObject.optJSONObject("LAUNCH");

				if (launchInfo != null) {

					OperationTracker.trackOperation(activity,
							"BK_PUSH_SPLASH",
							launchInfo.optInt("FLG"));

				}
			}

		} catch (JSONException e) {

			Logger.error(e);

		}
	}
}
