/*
 * Builds and drives an inline banner video player inside a MarketBaseActivity: it inflates the
 * video_main layout, chooses an IjkVideoPlayer or a MediaPlayerController as its BasePlayer, and
 * wires the buttons, seek bar and touches to it. Most control runs through onMessage, delivered by
 * the AppManager listener: message 65537 pauses or resumes by visibility, moves the seek bar,
 * swaps the loading and no-network overlays and ends playback near the end, while message 65538
 * hides the controls three seconds after they were shown. Network, call-state and system-settings
 * changes arrive through listeners that registerListeners and initViews add and
 * unregisterListeners removes, the latter called from destroyPlayer. Full screen moves rootView
 * between fullScreenContainer and the activity's full-screen layout, guarded by
 * canChangeFullScreen. Finishing either closes the activity for auto-play display types or reports
 * to the OnFinishListener.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketShownLayout;
import com.azyx.play.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as its own listener for clicks, touches on the video area, seek-bar drags, network changes
 * and AppManager messages, so every callback below reads and writes the same shared fields.
 */
public class BannerVideoView implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener, ConfigSyncManager.NetworkListener, AppManager.MessageListener {

	public RelativeLayout				fullScreenContainer;
	public View 						rootView;
	public MarketShownLayout            videoLayout;
	public View							topBar, bottomBar, playLayout;
	public ImageView					fullScreenButton;		// 全屏
	public ImageView 					playButton;             // 播放
	public ImageView					volumeButton;			// 静音
	public SeekBar						progressBar;
	public TextView 					currentTimeText, totalTimeText;
	public View 						loadingView, topImageView;
	public RelativeLayout				surfaceContainer;
	public BannerVideoInfo	            videoInfo;
	/**
	 * Margin in milliseconds used by tryShowNoNet: the no-network overlay appears once the
	 * playback position plus this margin reaches the buffered end. It is static, so initPlayer
	 * choosing the default player raises it to 5000 for every instance, and nothing in this class
	 * lowers it again.
	 */
	public static int					bufferDelay = 500;
	public OnFinishListener				finishListener;
	public View							noNetView;
	
	public VolumeSettingObserver        volumeObserver;// 系统音量监听对象
		
	public AudioManager					audioManager;
	/**
	 * Mirrors the mute button; toggleVolume flips it, and VolumeSettingObserver skips re-applying
	 * the system volume while it is true.
	 */
	public AtomicBoolean				muted = new AtomicBoolean(false);
	/**
	 * Re-entry guard for changeFullScreen: cleared when a switch starts and set back when it
	 * completes.
	 */
	public AtomicBoolean				canChangeFullScreen = new AtomicBoolean(true);
	/**
	 * True while the user drags the seek bar, so the progress pass in onMessage does not move the
	 * thumb out from under the finger.
	 */
	public boolean						seeking = false;
	/**
	 * Why the player was last paused. User blocks the automatic resumes in onMessage, the call
	 * listener, onNetworkChanged and changeFullScreen (through isUserPaused); Auto and None let
	 * playback resume once the view is visible again.
	 */
	public PauseType					pauseType = PauseType.None;
	public int 							sourceType;
	
	public static enum PauseType {
		
		None, User, Auto;
	}
	
	/**
	 * Built lazily by getMobileDataDialog and reused for every later prompt.
	 */
	public BaseMarketDialog				mobileDataDialog;
	/**
	 * Parent of the cover image, captured in setTopImageView when the view is a ViewGroup, so the
	 * image can be put back there after leaving full screen.
	 */
	private ViewGroup 					topImageParent = null;
	
	protected MarketBaseActivity	 	activity;
	
	private BasePlayer					player;
	
	private CallStateListener			callStateListener;
	
	
	/**
	 * initViews runs at once and reads both the activity and videoInfo, so they are assigned
	 * first.
	 */
	public BannerVideoView(MarketBaseActivity activity, BannerVideoInfo videoInfo, int resourceType) {
		
		this.videoInfo = videoInfo;
		this.activity = activity;
		sourceType = resourceType;
		
		initViews();
	}
	
	/**
	 * Finds every control in the inflated layout, registers listeners, creates the player, wraps
	 * videoLayout in fullScreenContainer and starts listening for call state. Volume keys are
	 * pointed at the music stream, the same stream syncVolume reads.
	 */
	public void initViews() {
		fullScreenContainer = new RelativeLayout(activity);
		rootView = LayoutInflater.from(activity).inflate(R.layout.video_main, null);

		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		/**
		 * 顶级容器
		 * */
		videoLayout = (MarketShownLayout) rootView.findViewById(R.id.layout_root);
		// Touches anywhere on the video go to onTouch, which toggles the controls or retries when
		// the no-network overlay is up.
		videoLayout.setOnTouchListener(this);
				
		/**
		 * 底部容器
		 * */
		bottomBar = videoLayout.findViewById(R.id.layout_bottom);
		
		/**
		 * 播放容器
		 * */
		playLayout = videoLayout.findViewById(R.id.layout_play);
		
		fullScreenButton = (ImageView) bottomBar.findViewById(R.id.btn_full_screen);

		/**
		 * 顶部容器
		 * */
		topBar = videoLayout.findViewById(R.id.layout_top);
		topBar.findViewById(R.id.btn_back).setOnClickListener(this);
		((TextView)topBar.findViewById(R.id.txt_title)).setText(videoInfo.getTitle());
		// Starts with the manual-pause flag cleared; while it is set, the progress pass in
		// onMessage re-pauses a running player.
		videoInfo.setManualPaused(false);
		registerListeners();
		
		// Auto-play display types show the top bar and hide the full-screen button, since their
		// back button closes the activity instead of leaving full screen.
		if (AutoPlayManager.isAutoPlayType(videoInfo.getDisplayType())) {
			
			topBar.setVisibility(View.VISIBLE);
			fullScreenButton.setVisibility(View.GONE);
		} 
		
		bottomBar.findViewById(R.id.btn_full_screen).setOnClickListener(this);
		
		surfaceContainer = (RelativeLayout)videoLayout.findViewById(R.id.surfaceView1);
		
		noNetView = videoLayout.findViewById(R.id.layout_no_net);
		noNetView.setOnClickListener(this);
		noNetView.setBackgroundColor(activity.loadColor(R.color.bg_banner_video_default));
		
		loadingView = videoLayout.findViewById(R.id.layout_loading);
		loadingView.setBackgroundColor(activity.loadColor(R.color.bg_banner_video_default));
		
		playButton = (ImageView)playLayout.findViewById(R.id.btn_play);
		playButton.setOnClickListener(this);
		
		currentTimeText = (TextView)bottomBar.findViewById(R.id.txt_currentTime);
		currentTimeText.setText(formatTime(0));
		
		progressBar = (SeekBar)bottomBar.findViewById(R.id.progs_video);
		progressBar.setOnSeekBarChangeListener(this);
		
		totalTimeText = (TextView)bottomBar.findViewById(R.id.txt_totalTime);
		totalTimeText.setText(formatTime(0));

		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		volumeButton = (ImageView) bottomBar.findViewById(R.id.btn_volume);
		volumeButton.setOnClickListener(this);
		
		// surfaceContainer and progressBar must already be found here, because both are handed to
		// the player's constructor.
		initPlayer();

		/**
		 * 创建SurfaceView 总容器，方便全屏设置尺寸
		 * */
		fullScreenContainer.addView(videoLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		//获取系统电话管理服务
		callStateListener = new CallStateListener();
		((TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		
		// Display type 2 shifts the layout up by the full video height, every other type by half
		// of it; a 400 px video gets -400 or -200.
		if (videoInfo.getDisplayType() == 2) {
			videoLayout.setOffsetTop(-AutoPlayManager.getVideoHeight(activity, videoInfo));
		} else {
			videoLayout.setOffsetTop(-AutoPlayManager.getVideoHeight(activity, videoInfo)/2);
		}
	}
	
	/**
	 * The Ijk player is used only when the preference asks for it and none of bits 4, 8, 0x20 or
	 * 0x40 is set in the device flags; otherwise MediaPlayerController is used. Also called later
	 * from retryPlay and the play button when no player exists.
	 */
	private void initPlayer() {

		boolean useIjkPlayer = PrefsCache.getInstance(activity).isUseIjkPlayer();
		Logger.info("useIjkPlayer:" + useIjkPlayer);

		int deviceType = DeviceUtils.getDeviceFlags();
		boolean notUseIjkForOuterDevice = (deviceType & 0x40) > 0 || (deviceType & 8) > 0 || (deviceType & 0x20)> 0 || (deviceType & 4) >0;
		if (!notUseIjkForOuterDevice && useIjkPlayer) {
			
			player = new IjkVideoPlayer(this, surfaceContainer, progressBar);
			Logger.info("player:IjkPlayer");
		} else {

			player = new MediaPlayerController(this, surfaceContainer, progressBar);
			// With the default player, tryShowNoNet fires when playback comes within 5 s of the
			// buffered end instead of 0.5 s, for all instances from now on.
			bufferDelay = 5000;
			Logger.info("player:DefaultPlayer");
		}
	}
	
	/**
	 * Message 65537 is a progress pass that does nothing unless a player exists, has a media
	 * player, is marked loaded and reports a positive duration; message 65538 hides the controls.
	 */
	@Override
	public void onMessage(Message message) {
		
		switch(message.what) {
		
			case 65537:
				
				if(player != null && player.getMediaPlayer() != null && videoInfo.isMediaPlayerLoaded()) {

					// While paused the saved playPosition is shown instead of the live position,
					// so a seek made while paused, which onProgressChanged writes into
					// playPosition, appears at once.
					int pos = player.isPaused() ? player.playPosition : player.getCurrentPosition();// currentpos;

					int duration = player.getDuration();

					Logger.debug("Update Progress: pos="+pos+", duration="+duration + "---"+videoLayout.isShown()+"--mPauseOptType-"+pauseType+"---"+isPlayerPaused());

					if(duration > 0) { //is ready to play
						
						// Scrolled off screen while playing: pause and mark the pause automatic so
						// a later pass can resume it once visible; pausePlayer also ends the video
						// if the media is not marked loaded.
						if (!videoLayout.isShown() && !isPlayerPaused()) {
							
							pauseType = PauseType.Auto;
							pausePlayer(false);
							
							break;
						}
						
						// Resumes only when visible, paused, not paused by the user and not
						// display type 2, and only when neither overlay is up and
						// isNetworkAvailableForPlay allows it.
						if (videoLayout.isShown() && isPlayerPaused() && !isUserPaused() && 2 != videoInfo.getDisplayType()) {
							
							// 非用户暂停且网络允许时恢复播放
							
							if (noNetView.getVisibility() == View.GONE && this.loadingView.getVisibility() == View.GONE) {
								
								if (isNetworkAvailableForPlay()) {
									
									if (loadingView.getVisibility() == View.VISIBLE) {
										
										changeLoadingViewVisibility(View.GONE);
									}
									player.start();

									break;
								}
							}
						}

						if(videoLayout.isShown()) {
							
							if(progressBar != null) {
								
								// Maps the position onto the seek-bar scale: with max 1000, pos
								// 30000 and duration 120000, bufferedPrg = 30000 * (1000 / 120000)
								// = 250.
								float bufferedPrg = pos*((float)progressBar.getMax()/duration);
								
								// The loading overlay is cleared only when progress moved forward
								// or the player is paused, and only if its tag is 1.
								if(bufferedPrg > progressBar.getProgress() || player.isPaused()) {
									
									if (this.loadingView.isShown()) {
										
										if (((Integer)this.loadingView.getTag()) == 1) {

											changeLoadingViewVisibility(View.GONE);
										}
										
										// A user pause recorded on videoInfo is enforced again
										// here if the player is running.
										if (videoInfo.isManualPaused() && !isPlayerPaused()) {

											player.pause(false);
										}
									}
								} 

								if(!seeking) {
									
									// Adds one step to the computed value, so 250 becomes 251.
									progressBar.setProgress((int)bufferedPrg + 1);
								}

								// Within the last second, e.g. pos 119200 of 120000 (800 ms left):
								// after a 1 s delay, if the media player still exists, the finish
								// is tracked and finishOrExit(true, true) ends playback, leaving
								// full screen if needed. Otherwise the pass checks whether
								// buffering has run out with no network.
								if(duration - pos <= 1000) {
									// 延迟1秒后回到ui线程结束播放
									Logger.error("onHandleMessage destroy------"+duration+"--position-"+pos);
									activity.runOnUiDelayed(new Runnable() {
										
										@Override
										public void run() {
											
											if (!isPlayerNotLoaded()) {
												
												OperationTracker.trackBannerVideo(activity, videoInfo, 1, sourceType);
												finishOrExit(true, true);
											}
										}
									}, 1000);
								} else tryShowNoNet();
							}
							
							if(currentTimeText != null) {
								
								currentTimeText.setText(formatTime(pos));
							}
						}
					}
				}
				
				break;
				
			case 65538:

				setControlsVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Registers for network changes, for the AppManager messages handled in onMessage, and an
	 * observer on the whole Settings.System tree with descendants, so any system setting change,
	 * not only volume, reaches VolumeSettingObserver.onChange. The observer is created once and
	 * reused on later calls.
	 */
	public void registerListeners() {
		ConfigSyncManager.getInstance(activity).addNetworkListener(this);
		AppManager.getInstance((Context) activity).addMessageListener(this);// 添加监听播放器播放进度
		if (volumeObserver == null) {
			volumeObserver = new VolumeSettingObserver(activity, new Handler());
		}
		activity.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
	}
	
	/**
	 * Undoes registerListeners and also stops the call-state listener added in initViews; the work
	 * is handed to activity.runOnUi instead of running in line.
	 */
	private void unregisterListeners() {
		activity.runOnUi(new Runnable() {

			@Override
			public void run() {
				
				ConfigSyncManager.getInstance(activity).removeNetworkListener(BannerVideoView.this);
				AppManager.getInstance((Context) activity).removeMessageListener(BannerVideoView.this);// 取消监听播放器播放进度
				if (volumeObserver != null)activity.getContentResolver().unregisterContentObserver(volumeObserver);
				if (callStateListener != null)((TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
			}
		});
	}
	
	public BannerVideoInfo getVideoInfo() {
		
		return videoInfo;
	}

	/** Shows the controls; they hide themselves 3 s later. */
	public void init() {
		setControlsVisibility(View.VISIBLE);
	}

	/** The video ended or its media player was let go. */
	public boolean isFinished() {
		return player == null || player.getMediaPlayer() == null;
	}

	/** This view, not another, fills the activity's full-screen layout. */
	public boolean isFullScreen() {
		return rootView.getParent() != null && rootView.getParent() == activity.getFullScreenLayout();
	}

	/** Prepared, not paused and not let go. */
	public boolean isPlaying() {
		return !isFinished() && videoInfo.isMediaPlayerLoaded() && !isPlayerPaused();
	}

	/**
	 * Whether a pause lifts by itself once the video is on screen again (an automatic pause) or
	 * waits for the user.
	 */
	public void setAutoResume(boolean autoResume) {
		pauseType = autoResume ? PauseType.Auto : PauseType.User;
	}
	
	/**
	 * Single switch for the top bar, bottom bar and play button. A visible no-network overlay
	 * forces GONE; the top bar changes only for auto-play types or in full-screen mode; the play
	 * button stays hidden while either overlay is up. Each VISIBLE call removes any pending 65538
	 * and sends a new one 3000 ms later, so the hide timer restarts on every interaction.
	 */
	private void setControlsVisibility(int visibility) {
		
		if (noNetView.getVisibility() == View.VISIBLE) 
			visibility = View.GONE;
		
		if(visibility == View.VISIBLE)
			activity.getUiHandler().removeMessages(65538);
		
		if(topBar != null && (AutoPlayManager.isAutoPlayType(videoInfo.getDisplayType()) || activity.isFullScreenMode()))
			topBar.setVisibility(visibility);
		
		if(bottomBar != null)
			bottomBar.setVisibility(visibility);
		
		if(playLayout != null) {
			
			if (loadingView.getVisibility() == View.VISIBLE || noNetView.getVisibility() == View.VISIBLE) {
				
				playLayout.setVisibility(View.GONE);
			} else {
				
				playLayout.setVisibility(visibility);
			}
		}
		
		if(visibility == View.VISIBLE)
			activity.getUiHandler().sendEmptyMessageDelayed(65538, 3000L);
	}
	
	/**
	 * Sets the same drawable behind the loading and no-network overlays, but only before playback
	 * reaches 1 s: at 800 ms it applies, at 1500 ms it is ignored. A null drawable is ignored too.
	 */
	public void setBackground(Drawable background) {

		if(background == null || (player != null && player.getCurrentPosition() >= 1000)) return;
		
		loadingView.setBackgroundDrawable(background);
		noNetView.setBackgroundDrawable(background);
	}
	
	/**
	 * Swaps the cover image. The previous image is made visible again, and if it sat inside
	 * videoLayout, as in full screen, it is first moved back into topImageParent at video height.
	 * topImageParent is refreshed only when the new view is a ViewGroup; otherwise the earlier
	 * parent is kept.
	 */
	public void setTopImageView(View view) {
		
		if(topImageView != null) {
			
			if(topImageView.getParent() == videoLayout) {
				
				videoLayout.removeView(topImageView);

				if (null != topImageParent) {

					topImageParent.addView(topImageView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,AutoPlayManager.getVideoHeight(activity, videoInfo)));
				}
			}

			Logger.error("player setTopImageView mTopRoot.removeView!");
			topImageView.setVisibility(View.VISIBLE);
		}
		
		topImageView = view;

		if (topImageView instanceof ViewGroup) {
			topImageParent = (ViewGroup) topImageView.getParent();
		}
	}
	
	/**
	 * Does nothing until the player reports a position above 0. Showing the overlay hides the
	 * controls and cancels their hide timer; hiding it, when the no-network overlay is not up,
	 * clears the overlay's background color and shows the controls.
	 */
	public void changeLoadingViewVisibility(int visibility) {
		Logger.error("changeLoadingViewVisibility"+loadingView+" --- visible :"+visibility);
		if(loadingView != null && player != null && player.getCurrentPosition() > 0) {
			
			loadingView.setVisibility(visibility);
			
			if(visibility == View.VISIBLE) {
				
				setControlsVisibility(View.GONE);
				activity.getUiHandler().removeMessages(65538);
			} else {
				
				if(noNetView.getVisibility() == View.GONE) {
					
					loadingView.setBackgroundColor(0);
					setControlsVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Showing the no-network overlay also hides the controls; hiding it leaves them as they are.
	 */
	private void setNoNetVisibility(int visibility) {
		
		if(noNetView != null) {
			
			noNetView.setVisibility(visibility);
		}
		
		if(visibility == View.VISIBLE) {
			
			setControlsVisibility(View.GONE);
		}

	}
	
	/**
	 * Shows the no-network overlay when the network is disabled, buffering is incomplete, the
	 * player is not paused and playback is within bufferDelay of the buffered end. Example:
	 * duration 60000 at 50 percent buffered gives an end of 30000; with bufferDelay 500, position
	 * 29600 triggers (30100 >= 30000) and 29000 does not (29500). Returns whether the overlay was
	 * shown.
	 */
	public boolean tryShowNoNet() {
		
		if (MarketApplication.isNetworkDisabled() && player != null && player.bufferPercent != 100 && !isPlayerPaused() && player.getCurrentPosition() + bufferDelay >= (int)((player.bufferPercent/100f)*player.getDuration())) {
			
			activity.getUiHandler().removeMessages(65538);
			setNoNetVisibility(View.VISIBLE);
			changeLoadingViewVisibility(View.GONE);
			if (topImageView != null && topImageView.getVisibility() == View.VISIBLE)topImageView.setVisibility(View.GONE);
			// The pause leaves pauseType untouched, so a later network change can resume playback
			// through retryPlay.
			if(!isPlayerPaused() && player.getCurrentPosition() > 0) {
				pausePlayer(false);
			}
			return true;
		}
		
		return false;
	}
	
	/**
	 * Fits the surface container to the video while keeping its aspect ratio. The target box is
	 * the screen, with width and height swapped for landscape-shaped videos in full screen and for
	 * orientation 1 in auto-play types; inline it is the screen width (less twice the list padding
	 * for display type 3) by the video height.
	 */
	public void adjustPlayerSize() {

		if(player == null || player.getMediaPlayer() == null) return;
		
		int vWidth = player.getVideoWidth(), vHeight = player.getVideoHeight();
		
		int curWidth, curHeight;
		
		AppStateManager.getInstance();
		if(!AutoPlayManager.isAutoPlayType(videoInfo.getDisplayType())) {
			if (activity.isFullScreenMode()) {
				
				if (vWidth >= vHeight) {
					// 横屏
					curWidth = AppStateManager.screenHeight;
					curHeight = AppStateManager.screenWidth;
				} else {
					//竖屏
					curWidth = AppStateManager.screenWidth;
					curHeight = AppStateManager.screenHeight;
				}
			} else {
				
				curWidth = videoInfo.getDisplayType() == 3 ? AppStateManager.screenWidth-activity.loadDimension(R.dimen.list_icon_padding_left)*2 : AppStateManager.screenWidth;
				curHeight = AutoPlayManager.getVideoHeight(activity, videoInfo);
			}
		} else {
			
			if(videoInfo.getOrientation() == 1) {
				
				curWidth = AppStateManager.screenHeight;
				curHeight = AppStateManager.screenWidth;
			} else {
				
				curWidth = AppStateManager.screenWidth;
				curHeight = AppStateManager.screenHeight;
			}
		}
		
		float factorWidth = vWidth/(float)curWidth;
		float factorHeight =vHeight/(float) curHeight;
		
		// A video larger than the box in either direction is scaled down by the larger ratio:
		// 1920x1080 into 1080x800 gives ratios 1.778 and 1.35, so the size becomes 1080x608 after
		// rounding up.
		if(factorWidth > 1 || factorHeight > 1) {
			
			float factor = Math.max(factorWidth, factorHeight);
			
			curWidth = (int) (Math.ceil((float) vWidth / factor));
			curHeight = (int) Math.ceil((float) vHeight / factor);
		} else {
			
			// Otherwise the video fits and is scaled up: the side with the larger ratio takes the
			// box size and the other is derived. For 640x360 into 1080x800 the ratios are 0.593
			// and 0.45, so width stays 1080 and height becomes 607.
			float factor = Math.max(factorWidth, factorHeight);
			
			if(factor == factorHeight) {
				
				curWidth = (int) (vWidth/factor);
			} else {
				
				curHeight = (int) (vHeight/factor);
			}
		}
	
		// The cast requires the surface container to sit in a FrameLayout.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)surfaceContainer.getLayoutParams();
		params.height = curHeight;
		params.width = curWidth;
		surfaceContainer.setLayoutParams(params);
	}

	
	/**
	 * Retry path for the no-network overlay; nothing happens once the media is fully loaded. With
	 * the network disabled the overlay stays, the cover image hides and a toast appears. Otherwise
	 * the overlay hides and playback resumes if the play-network setting allows it or auto play
	 * was already accepted; failing that, in mode 2 on a mobile connection, the mobile-data dialog
	 * is shown.
	 */
	public void onNoNetClicked() {
		
		if(player != null && player.getMediaPlayer() != null && player.getLoadPercent() == 100) return;
		
		if(MarketApplication.isNetworkDisabled()) {
			
			activity.getUiHandler().removeMessages(65538);
			setNoNetVisibility(View.VISIBLE);
			changeLoadingViewVisibility(View.GONE);
			if (topImageView != null &&	topImageView.getVisibility() == View.VISIBLE) {
				topImageView.setVisibility(View.GONE);
			}
			activity.showToast(R.string.net_error_toast, Toast.LENGTH_SHORT);
		} else {
			
			setNoNetVisibility(View.GONE);
			NetworkInfo networkInfo = ((ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			
			if(networkInfo == null || !networkInfo.isAvailable()) return;

			if(isNetworkAvailableForPlay() || AutoPlayManager.autoPlayEnabled.get()) {
				resumePlayer();
			} else if (SettingsManager.getInstance(activity).getPlayNetworkMode() == 2 && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				topImageView.setVisibility(View.VISIBLE);
				activity.showDialog(getMobileDataDialog());
			}
		}
	}
	
	/**
	 * Cancel ends the video for display type 1, or when there is no player or playback has not
	 * begun; otherwise the player stays paused. Proceed hides the overlay, sets the static
	 * autoPlayEnabled flag so later mobile-network checks in onNetworkChanged and onNoNetClicked
	 * let playback through, and restarts a loaded, paused player.
	 */
	private BaseMarketDialog getMobileDataDialog() {
		
		if(mobileDataDialog == null) {
			
			BaseMarketDialog.Builder actionBuilder = new BaseMarketDialog.Builder(activity);
			actionBuilder.setTitle(activity.loadString(R.string.dlg_title_common)).setButtonsVisible(true);
			
			actionBuilder.setContentText(R.string.video_load_mobile);
			
			actionBuilder.setNegativeButtonText(R.string.cancel)
			.setNegativeButtonListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					if (1 == videoInfo.getDisplayType() 
							|| player == null || player.getCurrentPosition() == 0) {
						finishVideo();
					}
				}
			});
			
			actionBuilder.setPositiveButtonText(activity.loadString(R.string.dialog_proceed)).setPositiveButtonListener(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					setNoNetVisibility(View.GONE);
					
					AutoPlayManager.autoPlayEnabled.set(true);
					
					if(player != null) {

						if (videoInfo.isMediaPlayerLoaded() && player.isPaused()) {

							player.start();
						}
					} else {

						if(1 == videoInfo.getDisplayType()) {

							finishVideo();
						}
					}
				}
			});
			
			mobileDataDialog = actionBuilder.create();
			// Touches outside the dialog do not dismiss it.
			mobileDataDialog.setCanceledOnTouchOutside(false);
		}
		
		return mobileDataDialog;
	}
	
	/**
	 * If tryShowNoNet does not show the overlay, a player whose media player is gone is reloaded,
	 * an existing one is started, and a missing player is created through initPlayer.
	 */
	public void retryPlay() {
		
		activity.runOnUi(new Runnable() {
			
			@Override
			public void run() {
				
				if(!tryShowNoNet()) {

					if(player != null) {

						if(null == player.getMediaPlayer()) {
							
							player.reload();
						} else {
							
							player.start();
						}
					} else {

						initPlayer();
					}
				}
			}
		});
	}

	//用户继续播放
	public void resumePlayer() {
		
		if(player != null) {
			
			player.start();
			
		}
	}
	
	/**
	 * Reports false when no player exists.
	 */
	public boolean isPlayerPaused() {
		
		return player != null ? player.isPaused() : false;
	}
	
	/**
	 * Needs both the player's own pause state and pauseType User; a User value left over after the
	 * player resumes does not count.
	 */
	public boolean isUserPaused() {
		
		return player != null && player.isPaused() && pauseType == PauseType.User;
	}
	
	public boolean isNoNetShown() {
		
		return noNetView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Unlike isFinished, a null player gives false here; true means a player exists but its media
	 * player is gone.
	 */
	public boolean isPlayerNotLoaded() {
		
		return player != null && player.getMediaPlayer() == null;
	}

	/**
	 * Before the media is marked loaded, a pause request ends the video through finishVideo;
	 * afterwards it shows the controls and passes bStop to the player.
	 */
	public void pausePlayer(boolean bStop) {
		Logger.error("pausePlayer ismMediaPlayerLoaded "+ videoInfo.isMediaPlayerLoaded()+","+player+" mTopRoot.isShown() "+videoLayout.isShown());
			if (videoInfo.isMediaPlayerLoaded()) {
				setControlsVisibility(View.VISIBLE);
				if(player != null) {
					
					player.pause(bStop);
				}
			}else {
				Logger.error("pausePlayer destroy------");
				finishVideo();
			}
	}

	/**
	 * Releases the player and unregisters every listener; the player field itself is not cleared.
	 */
	public void destroyPlayer() {
		Logger.trace("player destroy start！ " + this, new Exception());
		if(player != null){
			player.release();
		}

		unregisterListeners();// 取消注册
	}
	
	/**
	 * Acts only once the media is loaded. A running player is paused first, and the earlier pause
	 * state is passed on so changeFullScreen can show the cover image when leaving full screen.
	 */
	public void clickFullScreen() {
		Logger.error("clickFullButton mVideoInfo.ismMediaPlayerLoaded() "+ videoInfo.isMediaPlayerLoaded()+",player "+player);
		if (player != null && videoInfo.isMediaPlayerLoaded()) {
			boolean paused = isPlayerPaused();
			if (!paused) {
				player.pause(false);
			}
			changeFullScreen(paused,false);
		}
	}
	
	/**
	 * Switches direction by whether the activity's full-screen layout is visible. Leaving:
	 * landscape-shaped videos go back to portrait, rootView returns to fullScreenContainer,
	 * FLAG_FULLSCREEN is cleared and the cover image returns to topImageParent. Entering:
	 * landscape-shaped videos rotate when in portrait, the cover image moves into videoLayout and
	 * rootView into the layout, which is tagged with this view. Afterwards playback resumes unless
	 * the user paused it or destroy is set.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void changeFullScreen(boolean paused, boolean destroy) {
		
		if(!canChangeFullScreen.get()) {
			Logger.error("req changeFullScreen but canFullChange is false,skiped  raise bugs? isPaused "+paused+", destroy "+destroy);
			
			return;
		}
		
		// Cleared before any view moves, so a second call during the switch is ignored.
		canChangeFullScreen.set(false);

		RelativeLayout container = activity.getFullScreenLayout();
		
		ViewGroup parentContainer = (ViewGroup) rootView.getParent();
		
		if(parentContainer == null) {
			Logger.error("changeFullScreen viewGroup is null! "+paused+", destroy "+destroy);
			return;
		}

		if(container.getVisibility() == View.VISIBLE) {

			if(player != null && player.getMediaPlayer() != null && player.getVideoWidth() >= player.getVideoHeight() )
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			if(parentContainer != null)
				parentContainer.removeView(rootView);
			
			container.setVisibility(View.GONE);
			topBar.setVisibility(View.GONE);
			fullScreenContainer.addView(rootView);
			fullScreenButton.setImageDrawable(activity.loadDrawable(R.drawable.screen_full));
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			adjustPlayerSize();
			
			if(topImageView != null && topImageView.getParent() != null)
				((ViewGroup)topImageView.getParent()).removeView(topImageView);
			
				if (null != topImageParent) {

					topImageParent.addView(topImageView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,AutoPlayManager.getVideoHeight(activity, videoInfo)));
				}
			
			if(paused && topImageView != null)
				topImageView.setVisibility(View.VISIBLE);
			Logger.error("changeFullScreen 1 orientation "+activity.getResources().getConfiguration().orientation +", isPuased"+paused+", destroy "+destroy);
		} else {
			if(player != null && player.getMediaPlayer() != null && player.getVideoWidth() >= player.getVideoHeight() 
				&& activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			
			container.setVisibility(View.VISIBLE);
			videoInfo.setVideoView(this);
			topBar.setVisibility(View.VISIBLE);
			
			if(parentContainer != null)
				parentContainer.removeView(rootView);
			
			if(topImageView != null && topImageView.getParent() != null)
				((ViewGroup)topImageView.getParent()).removeView(topImageView);
			
			videoLayout.addView(topImageView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
			topImageView.setVisibility(View.VISIBLE);
			
			adjustPlayerSize();
			
			container.addView(rootView);
			container.setTag(this);
			fullScreenButton.setImageDrawable(activity.loadDrawable(R.drawable.screen_unfull));
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			Logger.error("changeFullScreen 2 orientation"+activity.getResources().getConfiguration().orientation +", isPuased"+paused+", destroy "+destroy);
		}
		
		if(!isUserPaused() && !destroy) {

			resumePlayer();
			setControlsVisibility(View.VISIBLE);
		}
		canChangeFullScreen.set(true);
	}
	
	
	/**
	 * Does nothing without a media player. Unmuting re-reads the system music volume through
	 * syncVolume; muting sets the player to zero. The new state is saved to settings each time.
	 */
	private void toggleVolume() {
		
		if(player != null && player.getMediaPlayer() != null) {

			if(muted.get()) {
				
				muted.set(false);
				volumeButton.setImageDrawable(activity.loadDrawable(R.drawable.video_volume));
				syncVolume();
			} else {
				
				muted.set(true);
				player.setVolume(0.0F, 0.0F);
				volumeButton.setImageDrawable(activity.loadDrawable(R.drawable.video_volume_null));
			}
			
			SettingsManager.getInstance(activity).setVideoMuted(muted.get());
		}
	}
	
	/**
	 * Scales the system music level into the player's 0 to 1 range: level 9 of a maximum of 15
	 * gives 0.6 on both channels.
	 */
	private void syncVolume() {
		if(player != null && player.getMediaPlayer() != null) {

			float curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			curVolume *= 1.0f;
			curVolume /= maxVolume;
			
			player.setVolume(curVolume, curVolume);
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			
			case R.id.btn_full_screen:

				Logger.error("onClick btn_full_screen ismMediaPlayerLoaded "+ videoInfo.isMediaPlayerLoaded()+", player.getCurrentDuration() "+player.getCurrentPosition());
				// Full screen opens only once playback has started, and can always be left while
				// in full-screen mode.
				if (player != null && player.getMediaPlayer() != null && (player.getCurrentPosition() > 0 || activity.isFullScreenMode())
						) {
					clickFullScreen();
				}
				break;
			case R.id.btn_back:
				setControlsVisibility(View.VISIBLE);
				// Back closes the activity for auto-play types; otherwise it leaves full screen.
				if (AutoPlayManager.isAutoPlayType(videoInfo.getDisplayType()))activity.finish();
				else clickFullScreen();
				
				break;
				
			case R.id.btn_play:
				
				setControlsVisibility(View.VISIBLE);
				
				if(player == null) {
					
					initPlayer();
				}
				
				// Play toggles. Resuming sets pauseType to None and clears the manual flag;
				// pausing calls pause(true) and sets the manual flag, which the progress pass in
				// onMessage enforces, while pauseType keeps its earlier value.
				if (videoInfo.isMediaPlayerLoaded() && player != null) {
					
					if(player.isPaused()) {

						pauseType = PauseType.None;
						player.start();
						videoInfo.setManualPaused(false);
					}	else {
						
						player.pause(true);
						videoInfo.setManualPaused(true);
						if(loadingView.isShown())	changeLoadingViewVisibility(View.GONE);
					}
				}
				
				break;
				
			case R.id.btn_volume:
				
				// Volume reacts only after playback has started.
				if(player.getCurrentPosition()>0){
					setControlsVisibility(View.VISIBLE);

					toggleVolume();
				}


				break;
				
			case R.id.layout_no_net:
				
				// The controls are hidden before the retry so they do not cover the overlay's
				// result.
				setControlsVisibility(View.GONE);
				onNoNetClicked();
				break;
		}
	}
	
	/**
	 * On an available mobile network without accepted auto play, a loaded player is paused and the
	 * mobile-data dialog shown. On any other available network, or on mobile after acceptance, the
	 * overlay hides and playback retries if visible and not user-paused, except in play-network
	 * mode 3, where nothing happens. A null or unavailable network goes to tryShowNoNet.
	 */
	@Override
	public void onNetworkChanged(final NetworkInfo info) {
		
		activity.runOnUi(new Runnable() {
			
			@Override
			public void run() {
				
				if(info != null) {
					
					if(info.isAvailable()) {
						
						if(info.getType() == ConnectivityManager.TYPE_MOBILE && !AutoPlayManager.autoPlayEnabled.get()) {
							
							if(player != null && videoInfo.isMediaPlayerLoaded()) {

								if(!player.isPaused())
									player.pause(true);
								
								activity.showDialog(getMobileDataDialog());
							}
						} else if(SettingsManager.getInstance(activity).getPlayNetworkMode() != 3) {
							
							setNoNetVisibility(View.GONE);
							
							if(videoLayout.isShown() && !isUserPaused())
								retryPlay();
						} 
					} else {

						tryShowNoNet();
					}
				} else {

					tryShowNoNet();
				}
			}
		});
	}
	
	/**
	 * Mode 1 allows playback whenever the network is not disabled, mode 2 when NetworkManager
	 * reports a connection; every other mode, 3 included, refuses.
	 */
	boolean isNetworkAvailableForPlay() {
		
		switch (SettingsManager.getInstance(activity).getPlayNetworkMode()) {
			
			case 1:
				
				return !MarketApplication.isNetworkDisabled();
				
			case 2:
				return NetworkManager.getInstance(activity.getApplicationContext()).isNetworkConnected();
				
			default:
				return false;
		}
	}
	
	/**
	 * Only ACTION_DOWN is consumed; other actions return false so the gesture is not claimed. A
	 * touch retries when the no-network overlay is up, otherwise flips the controls by the bottom
	 * bar's current state.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			
			if(noNetView.getVisibility() == View.VISIBLE) {
				
				setControlsVisibility(View.GONE);
				onNoNetClicked();
			} else if(bottomBar.getVisibility() != View.VISIBLE) {
				
				setControlsVisibility(View.VISIBLE);
			}else {
				
				setControlsVisibility(View.GONE);
			}
		} else
			return false;
		
		return true;
	}

	/**
	 * Turns the bar position into a seek target in ms on videoInfo; onStopTrackingTouch performs
	 * the seek. It also runs for the setProgress calls in onMessage, so the stored target follows
	 * playback. Progress 0 counts as 1. Example: duration 120000, max 1000, progress 250 gives
	 * 30000. During a user drag while paused, playPosition is updated so the paused time display
	 * shows the target.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
		if(videoInfo.isMediaPlayerLoaded()) {
			
			switch (seekBar.getId()) {
			
				case R.id.progs_video:
					
					if(player != null && player.getMediaPlayer() != null) {
						
						progress = progress == 0 ? 1 : progress;
						
						videoInfo.setSeekPosition((int)(((float)(player.getDuration()))/seekBar.getMax() * progress));
						
						if(fromUser) {
							
							if(loadingView.getVisibility() == View.GONE) setControlsVisibility(View.VISIBLE);
							if(player.isPaused()) player.playPosition = videoInfo.getSeekPosition();
						}
					} 

					break;
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
		switch (seekBar.getId()) {
		
			case R.id.progs_video:
				
				// Set here and cleared in onStopTrackingTouch, bracketing the drag.
				seeking = true;
				break;
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
		switch (seekBar.getId()) {
		
			case R.id.progs_video:
				
				// Cleared before seeking so the next progress pass moves the thumb again.
				seeking = false;
				
				if(videoInfo.isMediaPlayerLoaded() && player != null && player.getMediaPlayer() != null) {
					
					// A target within the last second ends the video instead of seeking: 119500 of
					// 120000 leaves 500 ms and finishes.
					if(player.getDuration() - videoInfo.getSeekPosition() <= 1000) {
						
						finishVideo();
					} else {

						player.seekTo(videoInfo.getSeekPosition());
						Logger.error("bufferedPrg="+player.playPosition+" -- onStopTrackingTouch : seekto"+videoInfo.getSeekPosition());
					}
				} else
                    finishVideo();



			break;

			default:
				break;
		}
	}

	/**
	 * Formats milliseconds as HH:MM:SS, padding each part to two digits; hours of 100 or more
	 * print in full. Example: 3725000 ms is 1 h, 2 min, 5 s, giving 01:02:05.
	 */
	public String formatTime(long time) {
		
		StringBuilder sb = new StringBuilder();
		
		long hours = time/(1000*60*60);
		if(hours == 0)
			sb.append("00:");
		else if(hours < 10) {
			
			sb.append("0");
			sb.append(hours);
			sb.append(":");
		} else {
			
			sb.append(hours);
			sb.append(":");
		}
		
		long minutes = (time%(1000*60*60))/(1000*60);
		if(minutes == 0)
			sb.append("00:");
		else if(minutes < 10) {
			
			sb.append("0");
			sb.append(minutes);
			sb.append(":");
		} else {
			
			sb.append(minutes);
			sb.append(":");
		}
		
		long seconds = (time%(1000*60*60))%(1000*60)/1000;
		if(seconds == 0)
			sb.append("00");
		else if(seconds < 10) {
			
			sb.append("0");
			sb.append(seconds);
		} else {
			
			sb.append(seconds);
		}
		
		return sb.toString();
	}
	
	public View getFullScreenContainer() {
		
		return fullScreenContainer;
	}
	
	public View getPlayButton() {

		return playButton;
	}
	
	public void setOnFinishListener(OnFinishListener listener) {
		
		finishListener = listener;
	}
	
	/**
	 * Ends playback with bFinish false, so full screen is not left through changeFullScreen and a
	 * listener receives false.
	 */
	public void finishVideo() {
		Logger.error("finishVideo destroy------");
		finishOrExit(false,true);
	}
	
	/**
	 * For auto-play types the player is released and the activity closed. Otherwise full screen is
	 * left only when bFinish is true and the activity is in full-screen mode, and the listener
	 * learns whether that happened. In every case a landscape activity is set back to portrait.
	 */
	public void finishOrExit(boolean bFinish,boolean destroy) {

		if (AutoPlayManager.isAutoPlayType(videoInfo.getDisplayType())) {
			
			destroyPlayer();
			activity.finish();
		} else {
			if(bFinish && activity.isFullScreenMode()) {
				
				changeFullScreen(isPlayerPaused(),destroy);
			} else {
				
				bFinish = false;
			}

			if(finishListener != null) {
				
				finishListener.onFinish(bFinish);
			}
		}
		if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	public static interface OnFinishListener {
		
		/**
		 * Receives true only when finishOrExit left full screen on the way out.
		 */
		public void onFinish(boolean bFullScreen);
	}
	
	/**
	 * Forwards the activity lifecycle to the player; a no-op until a player exists.
	 */
	public void onResume() {
		
		if(player != null) {
			
			player.onResume();
		} 
	}
	
	public void onPause() {
		
		if(player != null) 
			player.onPause();
	}

	// 根据设置同步静音状态
	public void initVolume() {
		// toggleVolume flips this value, so it is first set to the opposite of the wanted state.
		// If no media player exists yet, no flip happens, so the wanted state is set afterwards.
		muted.set(SettingsManager.getInstance(activity).isVideoSoundOn());
		toggleVolume();
		muted.set(!SettingsManager.getInstance(activity).isVideoSoundOn());
	}

	// 电话状态监听
	final class CallStateListener extends PhoneStateListener {

		/**
		 * Set only by the ringing branch, so the idle branch resumes just the pauses this listener
		 * caused.
		 */
		private boolean	resumePending	= false;

		private CallStateListener() {}

		/**
		 * Pauses on ringing and resumes 2 s after the call goes idle, provided the video is on
		 * screen and the user has not paused it.
		 */
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			switch (state) {
				// 电话挂断
				case TelephonyManager.CALL_STATE_IDLE:

					if (player != null) {
						// 延迟2秒恢复播放
						activity.runOnUiDelayed(new Runnable() {
							@Override
							public void run() {

								// resumePending is cleared only when the video is visible, so a
								// later idle event can still resume a video that was off screen.
								if (resumePending && videoLayout.isShown()) {
									resumePending = false;
									if (!isUserPaused()) {

										player.start();
									}
								}
							}
						}, 2000);
					}

					break;
				// 电话响铃，自动暂停播放
				case TelephonyManager.CALL_STATE_RINGING:
					if (player != null) {

						player.pause(false);
						resumePending = true;
					}
					break;

				default:
					break;
			}
		}
	}

	/**
	 * 系统音量键的设置监听类
	 */
	public class VolumeSettingObserver extends ContentObserver {

		Context	context;

		public VolumeSettingObserver(Context c, Handler handler) {
			super(handler);
			context = c;
		}

		@Override
		public boolean deliverSelfNotifications() {
			return super.deliverSelfNotifications();
		}

		/**
		 * Fires for any change under Settings.System, since registration includes descendants, and
		 * re-applies the system music volume to the player unless muted.
		 */
		@Override
		public void onChange(boolean selfChange) {

			super.onChange(selfChange);
			if (!muted.get())
				syncVolume();

		}
	}
}
