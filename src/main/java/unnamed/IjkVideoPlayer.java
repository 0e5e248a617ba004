/*
 * Plays a banner video with the IjkMediaPlayer library on a SurfaceView that it adds to a bound
 * layout, and updates the banner view's loading view, play button, time texts and seek bar from
 * the player's callbacks. initPlayer creates or resets the player, applies options and listeners,
 * and starts asynchronous preparation; onPrepared then sizes the view, reads the duration and
 * resumes when the video layout is shown. A one-second timer posts progress messages, or pauses
 * once the activity is no longer resumed. playPosition is shared state: above zero means paused,
 * and the buffering and error callbacks use it with two slow-loading counters.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

/**
 * 使用IkjPlayer播放视频
 */
//SurfaceHolder.Callback实现初始化surface view
//IMediaPlayer.OnBufferingUpdateListener视频缓存监听事件，进度条显示缓存进度
//IMediaPlayer.OnCompletionListener注册一个回调函数，当媒体文件播放完毕时调用。
//IMediaPlayer.OnErrorListener注册一个回调函数，当播放过程中发生错误时调用。
//IMediaPlayer.OnInfoListener注册一个回调函数，当播放器读取有关媒体源或播放时的信息时调用，比如开始缓冲、缓冲结束等。
//IMediaPlayer.OnPreparedListener当媒体源准备好播放时调用的回调函数。
//IMediaPlayer.OnSeekCompleteListener注册一个回调函数，当seekTo()调用的操作完成时执行。
//IMediaPlayer.OnTimedTextListener注册一个回调函数，用于提供定时文本，通常用于字幕。
//IMediaPlayer.OnVideoSizeChangedListener注册一个回调函数，当视频大小改变时执行(对于视频来说，这在调用视频时受到设置数据源或播放器工作正常时改变)。
public class IjkVideoPlayer extends BasePlayer implements SurfaceHolder.Callback,IMediaPlayer.OnBufferingUpdateListener,IMediaPlayer.OnCompletionListener
,IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnTimedTextListener, IMediaPlayer.OnVideoSizeChangedListener{

	//封装型视频播放器接口
	public IjkMediaPlayer mediaPlayer;

    /**
     * Returns the same player as getMediaPlayer, typed as Object; it is null before initPlayer,
     * after release and after error code 100.
     */
    @Override
    public Object getPlayer() {
        return getMediaPlayer();
    }

	public IjkVideoPlayer(BannerVideoView bannerVideoView, RelativeLayout ll, SeekBar sb) {
		super(bannerVideoView);
		// Views must be bound before initPlayer, because initPlayer adds the surface view to this
		// layout.
		bindViews(ll, sb);
	}

	//绑定视频控制条进度和视频显示view
	public void bindViews(RelativeLayout ll, SeekBar sb) {
		// The layout receives the surface view in initPlayer; the seek bar's secondary progress
		// shows buffering in onBufferingUpdate.
		seekBar = sb;
		layout = ll;
	}

	/**
	 * Changes views and the banner's controls, so it runs on the UI thread. Playback does not
	 * start here: prepareAsync returns at once and onPrepared resumes later. If setting the source
	 * or preparing throws, the video is marked not loaded and the banner's no-network handling is
	 * shown.
	 */
	@Override
	public void initPlayer() {
		// The surface view and the player are each created once and reused. Later calls restart
		// the timer, reset the player and load the data source again.
		if (null == surfaceView) {
			surfaceView = new SurfaceView(activity);
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			surfaceHolder.setKeepScreenOn(true);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout.addView(surfaceView, rlp);
		}
		// Restarting the timer cancels any previous one first, so repeated calls leave a single
		// timer running.
		startProgressTimer();
		if (mediaPlayer == null) {
			mediaPlayer = new IjkMediaPlayer();
			configurePlayer();
		} else {
			// A reused player is reset to its idle state before options, listeners and a new data
			// source are applied again.
			mediaPlayer.reset();
			configurePlayer();
		}
		// The callback is added again because release removes it; the display is attached now only
		// if the surface already exists, otherwise surfaceCreated attaches it.
		if (surfaceHolder != null) {
			surfaceHolder.addCallback(this);
			if (surfaceHolder.getSurface().isValid()) {
				mediaPlayer.setDisplay(surfaceHolder);
			}
		}
		try {
			// The video stays marked not loaded until onPrepared; tag 1 on the loading view marks
			// it as shown during preparation.
			bannerView.videoInfo.setPlayerLoaded(false);
			bannerView.changeLoadingViewVisibility(View.VISIBLE);
			bannerView.loadingView.setTag(1);
			bannerView.playButton.setImageDrawable(activity.getDrawableById(R.drawable.video_pause));
			bannerView.playLayout.setBackgroundColor(Color.TRANSPARENT);
			mediaPlayer.setLooping(false);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(bannerView.videoInfo.getVideoUrl());
			// Returns immediately; with start-on-prepared set in configurePlayer, onPrepared
			// follows once the source is ready.
			mediaPlayer.prepareAsync();
			bannerView.initVolume();
		} catch (Exception e) {
			Logger.e("----播放器初始化失败-----"+e);
			bannerView.videoInfo.setPlayerLoaded(false);
			bannerView.onNoNetClicked();
		}
	}

	// 初始化进度条
	@Override
	public void startProgressTimer(){
		// Cancelling first keeps repeated calls from stacking timers.
		stopProgressTimer();
		progressTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer thread; the null check skips the post after release has
				// cleared the player, and the real work is posted to the UI handler where views
				// and the player are used.
				if (mediaPlayer == null) {
					return;
				}
				activity.getUiHandler().post(new Runnable() {
					@Override
					public void run() {
						// While the owning activity is the resumed one, each tick sends message
						// 65537 to its UI handler; otherwise a playing video is paused as an
						// automatic pause, so playback stops when another activity comes to the
						// front.
						if (MarketBaseActivity.getResumedActivity(true) == activity) {
							activity.getUiHandler().sendEmptyMessage(65537);
						} else if(mediaPlayer != null && mediaPlayer.isPlaying()){
							pause(false);
						}
					}
				});
			}
		};
		progressTimer = new Timer();
		// The first tick runs immediately, then one every 1000 ms.
		progressTimer.schedule(progressTask, 0, 1000);
	}

	/**
	 * Sets player, format and codec options and registers this object for the player's callbacks.
	 * initPlayer calls it after creating or resetting the player and before setDataSource and
	 * prepareAsync, so the options are in place for preparation.
	 */
	private void configurePlayer() {
		IjkMediaPlayer ijkMediaPlayer = this.mediaPlayer;
		ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
				"max-buffer-size", 5 * 1024 * 1024);
		ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
				"framedrop", 1);
		ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
				"mediacodec", 0);
		ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
				"opensles", 0);
		ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
				"start-on-prepared", 1);
		ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT,
				"http-detect-range-support", 1);
		ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC,
				"skip_loop_filter", 48);
		ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
				"packet-buffering", 1);
		ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT,
				"reconnect", 1);
		// FFmpeg reads analyzeduration in microseconds, so 200000 limits stream analysis to 0.2 s;
		// probesize limits probing to 2048 bytes.
		ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT,
				"analyzeduration", 200000);
		ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT,
				"probesize", 2048);
		ijkMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		ijkMediaPlayer.setOnBufferingUpdateListener(this);
		ijkMediaPlayer.setOnPreparedListener(this);
		ijkMediaPlayer.setOnCompletionListener(this);
		ijkMediaPlayer.setOnInfoListener(this);
		ijkMediaPlayer.setOnErrorListener(this);
		ijkMediaPlayer.setOnSeekCompleteListener(this);
		ijkMediaPlayer.setOnInfoListener(this);
		ijkMediaPlayer.setOnVideoSizeChangedListener(this);
	}

	@Override
	public int getDuration() {
		// Caches the duration once it is positive; while it is zero or less, each call asks the
		// player again, and without a player the cached value is returned unchanged. onPrepared
		// overwrites the cache with a freshly read value.
		if (duration <= 0) {
			if (mediaPlayer != null) {
				duration = (int) mediaPlayer.getDuration();
			}
		}
		return duration;
	}

	@Override
	public int getCurrentPosition() {
		// Narrows the player's millisecond position to int; 0 without a player, which pause and
		// the buffering logic treat as not started.
		if (mediaPlayer != null) {
			return (int) mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	@Override
	public void resume() {
		// Starts playback, or creates and prepares a player through initPlayer when none exists.
		// Exceptions are logged and swallowed.
		try {
			if (mediaPlayer != null) {
				if (bannerView.topImageView != null
						&& bannerView.topImageView.isShown()) {
				}
				bannerView.videoInfo.setPausedFlag(false);
				if (!mediaPlayer.isPlaying()) {
					if (bannerView.playButton != null)
						bannerView.playButton
								.setImageDrawable(activity.getDrawableById(R.drawable.video_pause));
					bannerView.playLayout.setBackgroundColor(Color.TRANSPARENT);
					mediaPlayer.start();
					// After 200 ms the cover image is hidden only if the player has loaded by
					// then, so a player still preparing keeps its cover; a visible no-network view
					// is hidden too.
					activity.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (bannerView.topImageView != null
									&& !bannerView.isPlayerNotLoaded()) {
								bannerView.topImageView.setVisibility(View.GONE);
								Logger.e("mTopImageView.setVisibility(View.GONE) 1 "+bannerView.videoInfo.getDescription());
							}
							if (bannerView.noNetView.getVisibility() == View.VISIBLE) 
								bannerView.noNetView.setVisibility(View.GONE);
						}
					}, 200);
					// A non-zero position means frames have played, so the video counts as loaded;
					// at position 0 the flag is left for onPrepared to set.
					if (getCurrentPosition() != 0) {
						bannerView.videoInfo.setPlayerLoaded(true);

					}
					// Clearing playPosition is what makes isPaused report false from now on.
					if (playPosition > 0) {
						playPosition = 0;
					}

				} else {
					// Already playing: only the cover image is hidden.
					if (bannerView.topImageView != null
							&& bannerView.topImageView.getVisibility() == View.VISIBLE) {
						bannerView.topImageView.setVisibility(View.GONE);
						Logger.e("mTopImageView.setVisibility(View.GONE) 2 "+bannerView.videoInfo.getDescription());
					}
				}
			} else {
				initPlayer();
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}
	
	@Override
	public void pause(final boolean bool) {
		// true records a user pause, false an automatic one; the buffering and info callbacks
		// check this type. If the video has not loaded, only the button changes and playPosition
		// stays as it was.
		if (mediaPlayer != null) {
			bannerView.pauseType = bool ? BannerVideoView.PauseType.User : BannerVideoView.PauseType.Auto;
			// The new Exception is only logged, to capture the caller's stack trace.
			Logger.logTrace("pause isPlaying "+mediaPlayer.isPlaying()+", MediaPlayerLoaded "
									+ bannerView.videoInfo.isPlayerLoaded()+", playpositon "+playPosition, new Exception());
			if (mediaPlayer.isPlaying()) {
				try {
					if (bannerView.playButton != null)
						bannerView.playButton.setImageDrawable(activity
										.getDrawableById(R.drawable.video_play));
					if (bannerView.videoInfo.isPlayerLoaded()) {// video loaded
						mediaPlayer.pause();
						// A position of 0 is stored as 1, because isPaused treats only values
						// above 0 as paused. Example: pausing at 0 ms stores 1, pausing at 45000
						// ms stores 45000, both in playPosition and in the video info.
						playPosition = getCurrentPosition();
						if (playPosition == 0) {
							playPosition = 1;
						}
						bannerView.videoInfo.savePosition(playPosition);
					}
				} catch (Exception e) {
					Logger.logException(e);
				}
			} else {
				// When not playing, a seek to the saved position is posted instead; the runnable
				// checks the player again because release may clear it before the post runs.
				activity.post(new Runnable() {
					@Override
					public void run() {
						if (mediaPlayer != null && bannerView.videoInfo != null) {
							mediaPlayer.seekTo(bannerView.videoInfo
									.getSavedPosition());
							Logger.e("pause  seek to avoid black screen! seekto "
							+ bannerView.videoInfo.getSavedPosition());
						}
					}
				});
			}
		}
	}

	@Override
	public int getVideoWidth() {
		// Requires a player: mediaPlayer is null before initPlayer and after release.
		return mediaPlayer.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return mediaPlayer.getVideoHeight();
	}

	@Override
	public int getBufferingProgress() {
		// The last percentage stored by onBufferingUpdate, where 98 or more has already been
		// raised to 100.
		return bufferPercent;
	}

	@Override
	public boolean isPaused() {
		// Paused state lives in playPosition: any value above 0 means paused. Pause paths store at
		// least 1 so a pause at the very start still counts; resume and onCompletion set it back
		// to 0.
		return playPosition > 0;
	}

	@Override
	public void release() {
		// The timer stops first so no tick reaches a player being torn down.
		stopProgressTimer();
        if (activity.isFullScreenMode()) {
            //退出全屏。
            bannerView.changeFullScreen(isPaused(), true);
        }
		if (mediaPlayer != null) {
			try {
				// stop is called only if the video had loaded.
				if (bannerView.videoInfo.isPlayerLoaded()) {
					mediaPlayer.stop();
				}
				if (surfaceHolder != null) {
					surfaceHolder.removeCallback(this);
				}
				// The field is cleared before the teardown so the timer and callbacks see no
				// player; reset and release run on a local reference handed to TaskRunner.
				final IjkMediaPlayer player = mediaPlayer;
				mediaPlayer = null;
				TaskRunner.execute(new Runnable() {
					@Override
					public void run() {
						player.reset();
						player.release();
						Logger.e("player destory released! ");
					}
				});
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}
	
	@Override
    public void setVolume(float left, float right){
		// Requires a player, like getVideoWidth.
		mediaPlayer.setVolume(left, right);
	}

	
	@Override
	public void seekTo(int percent) {
		// The value is passed to the player's seekTo without conversion; resetting slowBufferCount
		// keeps buffering before the seek from counting toward the slow-loading checks.
		slowBufferCount = 0;
		mediaPlayer.seekTo(percent);
	}

	// 销毁进度条任务
	@Override
	public void stopProgressTimer() {
		// Clears both the timer and its task, so a second call, or a call with no timer, does
		// nothing.
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		if (progressTask != null) {
			progressTask.cancel();
			progressTask = null;
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	//当surfaceView创建成功回调
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Attaches a surface that appeared after initPlayer, which only sets the display when the
		// surface is already valid. Exceptions are ignored.
		Logger.e("surfaceCreated ");
		try {
			if (mediaPlayer != null) {
				mediaPlayer.setDisplay(holder);
			}
		} catch (Exception e) {

		}
	}

	//当surfaceView销毁
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Logger.e("surfaceDestroyed ");
		// A playing video is paused as an automatic pause, then the display is detached only when
		// the destroyed holder belongs to this player's own surface view.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				pause(false);
			}
			if (mediaPlayer != null && surfaceView != null
					&& surfaceView.getHolder() == holder) {
				mediaPlayer.setDisplay(null);
			}
		}
	}

    @Override
    public void onPrepared(IMediaPlayer ijkMediaPlayer) {
		// Returns early if the player was released while preparing.
		if (mediaPlayer == null) {
			return;
		}
		// A surface still being created is attached here.
		if (surfaceHolder != null && surfaceHolder.isCreating()) {
			mediaPlayer.setDisplay(surfaceHolder);
		}
		int vw = mediaPlayer.getVideoWidth();
		int vh = mediaPlayer.getVideoHeight();
		// A video with zero width or height ends the banner video instead of playing.
		if (vh == 0 || vw == 0) {
			bannerView.finishVideo();
			return;
		}
        //这些点对于自动播放广告需要判断是竖版还是横版视频
        if (!AutoPlayManager.isAutoPlayType(bannerView.videoInfo.getAdType())) {
            // Orientation 2 is used for every ad that is not an autoplay type; only autoplay ads
            // take 1 from the video's own orientation.
            bannerView.videoInfo.setDisplayOrientation(2);
        } else {
            if (bannerView.videoInfo.getVideoOrientation() == 1) {
                //竖版
                bannerView.videoInfo.setDisplayOrientation(1);
            } else {
                //横版
                bannerView.videoInfo.setDisplayOrientation(2);
            }
        }
		bannerView.adjustPlayerSize();
		bannerView.currentTimeText
				.setText(bannerView.formatTime(getCurrentPosition()));
		// The stored duration feeds getDuration's cache and the buffering checks; the texts and
		// the progress bar maximum use the player's milliseconds.
		duration =(int) mediaPlayer.getDuration();
		bannerView.totalTimeText.setText(bannerView.formatTime(duration));
		bannerView.progressBar.setMax((int) mediaPlayer.getDuration());
		try {
			// When the video layout is hidden, playPosition 1 leaves the video paused until shown.
			if (bannerView.videoLayout.isShown()) {
				resume();
			} else {
				playPosition = 1;
			}
			bannerView.changeLoadingViewVisibility(View.GONE);
			bannerView.videoInfo.setPlayerLoaded(true);
			Logger.e("player start after prepared!");
		} catch (Exception e) {
			Logger.logException(e);
			bannerView.finishVideo();
			return;
		}
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
		// Clearing playPosition makes isPaused false, so a finished video is not treated as
		// paused.
		playPosition = 0;
	}

    @Override
    public void onBufferingUpdate(IMediaPlayer ijkMediaPlayer, int bufferingProgress) {
		// Updates before the video has loaded or with 0 percent are dropped, and 98 or more counts
		// as 100. Each other update outside a user pause adds to slowBufferCount. Below 100
		// percent, once playback has caught up with the buffer, counts that are multiples of 5 add
		// to slowLoadCount and 20 counts pause and show loading; otherwise, and at 100 percent,
		// loading is hidden, an automatic pause may resume, and both counters reset.
		Logger.d("bufferedPrg=--" + this.bufferPercent
					+ " --- Loaded :" + bannerView.videoInfo.isPlayerLoaded()+",bufferingProgress="+bufferingProgress+", "+(getCurrentPosition()));
		if (!bannerView.videoInfo.isPlayerLoaded()) {
			return;
		}
		if (bufferingProgress == 0)
			return;
		if (bufferingProgress >= 98) {
			bufferingProgress =  100;
		}
		if (bannerView.pauseType != BannerVideoView.PauseType.User) {
			slowBufferCount++;
		}
		int curPos = 0;
		int duration = 0;
		if (bannerView.videoInfo.isPlayerLoaded()) {
			// While paused, the stored playPosition stands in for the player's position.
			curPos = isPaused() ? playPosition
					: getCurrentPosition();
			duration = getDuration();
		}
		this.bufferPercent = bufferingProgress;
		// Example: 60000 ms duration at 50 percent gives a buffered end of 30000 ms; at position
		// 29000, if bufferDelay were 2000, 31000 >= 30000 counts as caught up. A zero duration or
		// position skips the test.
		if (this.bufferPercent != 100) {
			// playback has caught up with the buffered part
			if (duration != 0 && curPos != 0 && BannerVideoView.bufferDelay
					+ curPos >= (int) (this.bufferPercent / 100f * duration)) {
				Logger.d("bufferedPrg=1--" + this.bufferPercent
						+ " --- curPos :" + curPos + " --- dur :" + duration);
				// Counts 5, 10 and 15 each add one to slowLoadCount; the delayed check shows the
				// slow-loading toast once slowLoadCount exceeds 2, that is from the third step,
				// and resets it.
				if (!isPaused() && slowBufferCount > 0
						&& slowBufferCount % 5 == 0) {
					slowLoadCount++;
					activity.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (slowLoadCount > 2) {
								activity.showToast(
										R.string.video_load_slow,
										Toast.LENGTH_SHORT);
								slowLoadCount = 0;
							}
						}
					}, 500);
				}
				// At 20 or more counts while playing, it pauses automatically and shows loading
				// with tag 3; five seconds later the no-network handling runs if the network is
				// disabled.
				if (slowBufferCount >= 20 && !isPaused()) {
					if (bannerView.videoInfo.isPlayerLoaded() && !isPaused()) {
						pause(false);
					}
					bannerView.changeLoadingViewVisibility(View.VISIBLE);
					bannerView.loadingView.setTag(3);
					activity.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (MarketApplication.isNetworkDisabled()) {
								bannerView.onNoNetClicked();
							}
						}
					}, 5000);
				} else {
					// Below 20 counts a paused player just has the loading view hidden.
					if (isPaused()) {
						bannerView.changeLoadingViewVisibility(View.GONE);
					}
				}
			} else {
				Logger.d("bufferedPrg=2--" + this.bufferPercent
						+ " --- curPos :" + curPos + " --- dur :" + duration);
				// An automatic pause with loading shown ends here: it resumes if the video layout
				// is visible, otherwise playPosition stays at least 1 so the video remains paused.
				if (!bannerView.videoInfo.isPausedFlag() && isPaused()
						&& bannerView.loadingView.isShown() && bannerView.videoInfo.isPlayerLoaded()) {

					if (!bannerView.isUserPaused()) {
						if (bannerView.videoLayout.isShown())
							resume();
						else if (playPosition == 0)
							playPosition = 1;
					}
					bannerView.changeLoadingViewVisibility(View.GONE);
					MarketBaseActivity.preSeek = null;
					slowLoadCount = 0;
				}
				Logger.d("bufferedPrg=2"
								+ bannerView.loadingView.isShown()
								+ " --- isPaused :" + isPaused());
				// While playing, loading is hidden unless its tag is 2.
				if (bannerView.loadingView.isShown() && !isPaused()) {
					if (Integer.parseInt(bannerView.loadingView.getTag()
								.toString()) != 2) {
						bannerView.changeLoadingViewVisibility(View.GONE);
					}
				}
				// Buffering is ahead of playback, so both slow-loading counters restart.
				slowBufferCount = 0;
				slowLoadCount = 0;
			}
		} else {
			Logger.d("bufferedPrg=3--" + this.bufferPercent
					+ " --- curPos :" + curPos + " --- dur :" + duration);
			if (!bannerView.videoInfo.isPausedFlag() && isPaused()
					&& bannerView.loadingView.isShown() && bannerView.videoInfo.isPlayerLoaded()) {

				if (!bannerView.isUserPaused()) {
					if (bannerView.videoLayout.isShown())
						resume();
					else if (playPosition == 0)
						playPosition = 1;
				}
				bannerView.changeLoadingViewVisibility(View.GONE);
				MarketBaseActivity.preSeek = null;
				slowLoadCount = 0;
			}
			Logger.d("bufferedPrg=3"
							+ bannerView.loadingView.isShown()
							+ " --- isPaused :" + isPaused());
			// Unlike the branch below 100 percent, loading is hidden while playing only after the
			// position passes 500 ms, and the tag is not checked.
			if (bannerView.loadingView.isShown() && !isPaused() && getCurrentPosition() > 500) {
				bannerView.changeLoadingViewVisibility(View.GONE);
			}
			slowBufferCount = 0;
			slowLoadCount = 0;
		}
		// Secondary progress is the buffered share of the progress bar maximum: 50 percent of a
		// 60000 max gives 30000.
		seekBar.setSecondaryProgress((int) (bufferingProgress / 100f
					* bannerView.progressBar.getMax()));
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {

    }

    @Override
    public void onTimedText(IMediaPlayer iMediaPlayer, IjkTimedText ijkTimedText) {

    }

	//播放发生错误
    @Override
    public boolean onError(IMediaPlayer ijkMediaPlayer, int what, int extra) {
		// Every error first marks the video not loaded. Codes -38 and -19 are ignored, both as
		// what and as extra under what 1, and other unknown codes end the video.
		Logger.e("player onError:what---" + what + ", extra="
					+ extra);
		bannerView.videoInfo.setPlayerLoaded(false);
		switch (what) {
		case -38:
		case -19:
			break;

		case 1:
			switch (extra) {

			case -1004:
				// Before full buffering with the network disabled, the position is recorded (0
				// becomes 1, otherwise a user pause) and the no-network handling runs; with the
				// network on, the video ends and a toast is shown.
				if (bufferPercent < 100) {
					if (MarketApplication.isNetworkDisabled()) {
						// 记录播放时间
						playPosition = getCurrentPosition();
						if(playPosition == 0){
							playPosition = 1;
						}else{
							pause(true);
						}
						bannerView.onNoNetClicked();
						return true;
					} else {
						bannerView.finishVideo();
						activity.showToast(
								R.string.video_buffer_over,
								Toast.LENGTH_SHORT);
						return false;
					}

				} else {
					bannerView.finishVideo();
					return true;
				}
			case -38:
			case -19:
				return false;
			default:
				bannerView.finishVideo();
				return true;
			}

		// For what 100 the player is released and dropped at once, the banner video ends, and the
		// URL is handed to an external ACTION_VIEW activity as video/mp4.
		case 100:
			if (null != mediaPlayer) {
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			System.gc();
			bannerView.finishVideo();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(bannerView.videoInfo.getVideoUrl()), "video/mp4");
			activity.startActivity(intent);
			return true;

		default:
			bannerView.finishVideo();
			return true;
		}
		// Reached only through the break for -38 and -19.
		return false;
    }

	//播放进度信息
    @Override
    public boolean onInfo(IMediaPlayer ijkMediaPlayer, int what, int extra) {
		// Returns false for every code. Code 701 shows loading with tag 3 outside a user pause;
		// codes 3, 8001, 702 and unknown codes hide loading only when its tag is not 3, so loading
		// raised by 701 stays until onBufferingUpdate clears it. The cast needs an Integer tag, as
		// set by initPlayer and the buffering paths.
		Logger.e("onInfo:what=" + what + ", extra=" + extra
					+ ", isPaused=" + bannerView.videoInfo.isPausedFlag()
					+ ", isPaused=" + isPaused());
		switch (what) {
		case 1:
		case 700:
		case 800:
		case 801:
		case 802:
			break;
		case 3:
		case 8001:
			if ((Integer) bannerView.loadingView.getTag() != 3) {
				bannerView.changeLoadingViewVisibility(View.GONE);
			}
			// A set paused flag re-applies a user pause once rendering is reported.
			if (bannerView.videoInfo.isPausedFlag()) {
				pause(true);
			}
			break;
		case 701:
			if (!bannerView.loadingView.isShown() && bannerView.pauseType != BannerVideoView.PauseType.User) {
				bannerView.changeLoadingViewVisibility(View.VISIBLE);
				bannerView.loadingView.setTag(3);
			}
			break;
		case 702: {
			if ((Integer) bannerView.loadingView.getTag() != 3) {
				bannerView.changeLoadingViewVisibility(View.GONE);
			}
		}
			break;
		default: {
			if (bannerView.videoInfo.isPausedFlag()) {
				pause(true);
			}
			if ((Integer) bannerView.loadingView.getTag() != 3) {
				bannerView.changeLoadingViewVisibility(View.GONE);
			}
		}
		}
		return false;
	}

	//当seekto完成
	@Override
	public void onSeekComplete(IMediaPlayer mp) {
		// Only the flag is set; no position is updated here.
		bannerView.videoInfo.setSeekCompleted(true);
	}
	
	/**
	 * null before initPlayer, after release and after error code 100.
	 */
	public IjkMediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

}
