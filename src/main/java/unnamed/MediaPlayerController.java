/*
 * Drives a MediaPlayer that shows a banner video on a SurfaceView placed in the given layout. It
 * keeps the owning video view's loading indicator, play button, cover image and progress bars in
 * step with the player's callbacks. initSurface creates the surface and the player, starts a
 * one-second timer and calls prepareAsync. onPrepared then sizes the view, fills in the time
 * labels and calls play, or sets playPosition to 1 when the video layout is hidden. The pause,
 * buffering and error paths share playPosition, bufferPercent, bufferCounter and slowLoadCount,
 * and a positive playPosition is what isPaused reports. destroy cancels the timer, detaches the
 * surface callback and releases the player on a background thread.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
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

public class MediaPlayerController extends BasePlayer 
    implements  MediaPlayer.OnBufferingUpdateListener, 
                MediaPlayer.OnCompletionListener, 
                MediaPlayer.OnErrorListener, 
                MediaPlayer.OnInfoListener,
                MediaPlayer.OnPreparedListener, 
                MediaPlayer.OnSeekCompleteListener, 
                MediaPlayer.OnVideoSizeChangedListener, 
                SurfaceHolder.Callback {
    
    /**
     * Set to null by destroy and by the server-died error path, and most methods check it before
     * use. getVideoWidth, getVideoHeight, setVolume and seekTo call it with no null check, so they
     * need a live player.
     */
    public MediaPlayer mediaPlayer;

    /** 获取播放器实例 */
    @Override 
    public Object getPlayerObject() {
        // Returns the raw MediaPlayer, which is null before initSurface and after destroy.
        return getMediaPlayer();
    }
    
    /**
     * The base class gets the video view. The layout will host the surface, and the seek bar's
     * secondary progress shows buffering.
     */
    public MediaPlayerController(BannerVideoView videoView, RelativeLayout layout, SeekBar progressBar) {
        super(videoView);
        bindViews(layout, progressBar);
    }

    public void bindViews(RelativeLayout layout, SeekBar progressBar) {
        seekBar = progressBar;
        this.layout = layout;
    }
    
    /**
     * 初始化SurfaceView，并启动定时器及播放媒体
     */
    @Override
    public void initSurface() {
        // Built on the first call only, filling and centred in the layout, so later calls must not
        // add a second view.
        if (surfaceView == null) {
            surfaceView = new SurfaceView(activity);
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.setFormat(PixelFormat.TRANSLUCENT );
            // Through this callback, surfaceCreated and surfaceDestroyed attach and detach the
            // player's display.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            // 播放时保持屏幕常亮
            surfaceHolder.setKeepScreenOn(true);

            // 铺满并居中
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.addView(surfaceView, params);
        } else {
            // Registers again after destroy(); a callback already present is not added twice.
            surfaceHolder.addCallback(this);
        }

        // 开始定时器
        startTimer();

        // 初始化MediaPlayer并播放
        if (mediaPlayer == null) {
            // A player is created and wired to the listeners only when none exists, so a call
            // after destroy builds a fresh one.
            mediaPlayer = new MediaPlayer();
            configurePlayer();
        }

        try {
            // Marks the media as unprepared and shows the loading view with tag 1. onPrepared
            // hides the view and sets the flag again once preparation finishes.
            videoView.videoInfo.setMediaPrepared(false);
            videoView.changeLoadingViewVisibility(View.VISIBLE);
            videoView.loadingView.setTag(1);
            videoView.playButton.setImageDrawable(activity.getDrawableById(R.drawable.video_pause));
            videoView.playLayout.setBackgroundColor(Color.TRANSPARENT);

            mediaPlayer.setLooping(false);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(videoView.videoInfo.getVideoUrl());
            // prepareAsync returns at once; start-up continues in onPrepared, and problems arrive
            // through onError.
            mediaPlayer.prepareAsync();
            videoView.initVolume();
        } catch (Exception e) {
            Logger.e("----播放器初始化失败-----" + e);
            videoView.videoInfo.setMediaPrepared(false);
            videoView.onNoNetClicked();
        }
    }

    /**
     * 启动每秒一次的定时器
     */
    @Override
    public void startTimer() {
        // Cancelling first means repeated calls leave exactly one one-second task scheduled.
        cancelTimers();

        // 定时在主线程发送刷新消息，不在前台时暂停
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The Timer thread itself touches no views. It posts each tick to the main
                // handler, and posts nothing while there is no player.
                if(mediaPlayer != null) {
                    activity.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The resumed-activity check runs on the main thread at every tick.
                            // When the activity leaves the foreground, playback is auto-paused
                            // within about a second.
                            if (MarketBaseActivity.getResumedActivity(true) == activity) {
                                activity.getMainHandler().sendEmptyMessage(65537);
                            } else {
                                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                    pause(false);
                                }
                            }
                        }
                    });
                }
            }
        };

        timer = new Timer();
        // The first run is immediate (delay 0), then one run every 1000 ms.
        timer.schedule(timerTask, 0L, 1000L);
    }
  
    /**
     * Registers this object for each player callback it implements; it is called once for each
     * newly created MediaPlayer.
     */
    private void configurePlayer() {
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
    }

    /**
     * 获取视频总时长
     */
    @Override
    public int getDuration() {
        // Caches the duration: the player is asked only while the cached value is not positive,
        // and onPrepared also refreshes it.
        if(duration <= 0 && mediaPlayer != null) {
            duration = mediaPlayer.getDuration();
        }
        return duration;
    }

    /**
     * 获取当前位置
     */
    @Override
    public int getCurrentPosition() {
        // Returns 0 when there is no player, and play and onBufferingUpdate treat 0 as not yet
        // started.
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }
    
    /**
     * 开始播放视频
     */
    @Override
    public void play() {
        Logger.logWithStack("play " + this, new Exception());
        try {
            if(mediaPlayer != null) {
                // The seek position read here is the one pause stores, so a paused video resumes
                // where it stopped instead of at the start.
                if (videoView.topImageView != null && videoView.topImageView.isShown()) {
                    // 封面可见时先定位到保存的进度
                    mediaPlayer.seekTo(videoView.videoInfo.getSeekPosition());
                    Logger.e("play seekto " + videoView.videoInfo.getSeekPosition() + ", " + videoView.topImageView.getVisibility());
                }
                videoView.videoInfo.setSeeking(false);

                // Start is skipped when the player is already playing. In that case only a visible
                // cover is hidden, at once rather than after the delay.
                if(!mediaPlayer.isPlaying()) {
                    if(videoView.playButton != null) {
                        videoView.playButton.setImageDrawable(activity.getDrawableById(R.drawable.video_pause));
                    }
                    videoView.playLayout.setBackgroundColor(Color.TRANSPARENT);

                    mediaPlayer.start();

                    // 200毫秒后隐藏封面和无网络视图
                    activity.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 隐藏封面图像以使播放器可见
                            if(videoView.topImageView != null && !videoView.isPlayerNotLoaded()) {
                                // The cover stays if the view still reports the player as not
                                // loaded when the 200 ms delay runs.
                                videoView.topImageView.setVisibility(View.GONE);
                                Logger.e("mTopImageView.setVisibility(View.GONE) 1 " + videoView.videoInfo.getDescription());
                            }
                            if(videoView.noNetView.getVisibility() == View.VISIBLE) {
                                videoView.noNetView.setVisibility(View.GONE);
                            }
                        }
                    }, 200L);
                    // 当前播放器已加载
                    if(getCurrentPosition() != 0) {
                        // Here the media counts as prepared only once the position has moved past
                        // 0; onPrepared sets the flag itself right after calling play.
                        videoView.videoInfo.setMediaPrepared(true);
                    }
                    // Clearing playPosition makes isPaused false again, so a resumed video no
                    // longer counts as paused.
                    if(playPosition > 0) {
                        playPosition = 0;
                    }
                } else if(videoView.topImageView != null && videoView.topImageView.getVisibility() == View.VISIBLE) {
                    videoView.topImageView.setVisibility(View.GONE);
                    Logger.e("mTopImageView.setVisibility(View.GONE) 2 " + videoView.videoInfo.getDescription());
                }
            } 
            // 播放器为空时重新初始化
            else {
                // With no player (before setup, after destroy or after the server-died error),
                // play rebuilds everything through initSurface, and playback then starts from
                // onPrepared.
                initSurface();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * 暂停视频
     */
    @Override
    public void pause(boolean userPause) {
        if(mediaPlayer != null) {
            // The pause type is recorded before the playing check, so it is updated even when this
            // call ends in the seek branch.
            videoView.pauseType = userPause ? BannerVideoView.PauseType.User : BannerVideoView.PauseType.Auto;
            Logger.logWithStack("pause isPlaying " + mediaPlayer.isPlaying() + ", MediaPlayerLoaded " + videoView.videoInfo.isMediaPrepared() + ", playpositon " + playPosition, new Exception());
            if(mediaPlayer.isPlaying()) {
                try {
                    if(videoView.playButton != null) {
                        videoView.playButton.setImageDrawable(activity.getDrawableById(R.drawable.video_play));
                    }
                    // The player is paused and the position saved only when the media is prepared.
                    // Otherwise only the play button changes, and playPosition keeps its old
                    // value.
                    if(videoView.videoInfo.isMediaPrepared()) {
                        mediaPlayer.pause();
                        playPosition = getCurrentPosition();
                        if(playPosition == 0) {
                            // 进度为0时设为1，以标记为暂停状态
                            playPosition = 1;
                        }
                        // The same position goes into videoInfo, where play seeks back to it. For
                        // example, pausing at 12345 ms stores 12345 in both places.
                        videoView.videoInfo.setSeekPosition(playPosition);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else {
                // When not playing, the player is moved to the stored position on the UI thread so
                // the surface shows that frame rather than staying black.
                activity.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null && videoView.videoInfo != null) {
                            mediaPlayer.seekTo(videoView.videoInfo.getSeekPosition());
                            Logger.e("pause " + " seek to avoid black screen! " + "seekto " +
                                videoView.videoInfo.getSeekPosition());
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getVideoWidth() {
        return mediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer.getVideoHeight();
    }

    @Override
    public int getSavedPosition() {
        // Returns the last buffering percentage (0 to 100) stored by onBufferingUpdate.
        return bufferPercent;
    }
    
    /* 有保存的播放进度即视为暂停 */
    @Override
    public boolean isPaused() {
        // playPosition becomes positive through pause, and through onPrepared or the buffering
        // handler when the layout is hidden. play and onCompletion clear it again, and the 0-to-1
        // bump in pause keeps a pause at the very start counted.
        return playPosition > 0;
    }
    
    /* 销毁视频播放器 */
    @Override
    public void destroy() {
        cancelTimers();

        // While the overlay is showing, the view's full-screen state is changed first, given
        // whether playback is paused.
        if(activity.isOverlayShowing()) {
            videoView.changeFullScreen(isPaused(), true);
        }

        if(mediaPlayer != null) {
            try {
                // stop is called only on a prepared player.
                if(videoView.videoInfo.isMediaPrepared()) {
                    mediaPlayer.stop();
                }
                if(surfaceHolder != null){
                    surfaceHolder.removeCallback(this);
                }
                // The field is cleared before release, so the timer, play and the callbacks stop
                // seeing a player at once. reset and release of the captured instance then run off
                // the main thread.
                final MediaPlayer player = mediaPlayer;
                mediaPlayer = null;
                TaskRunner.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        player.reset();
                        player.release();
                        Logger.e("player destory released! ");
                    }
                });
            }catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void seekTo(int msec) {
        mediaPlayer.seekTo(msec);
    }

    @Override
    public void cancelTimers() {
        // Both fields are nulled so that startTimer and destroy can call this again and again. A
        // cancelled Timer cannot be rescheduled, so startTimer always builds a new one.
        if(timer != null) {
            timer.cancel();
            timer = null;
        }

        if(timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

  /* 实现SurfaceHolder类中的方法 */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        Logger.e("surfaceCreated ");
        try {
            // Covers a surface that appears only after onPrepared has run, since onPrepared binds
            // the display only if the surface is being created or is valid.
            if(mediaPlayer != null) {
                mediaPlayer.setDisplay(surfaceholder);
            }
        }catch (Exception e) {}
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        Logger.e("surfaceDestroyed ");
        // A playing video is auto-paused before its surface goes away.
        if(mediaPlayer != null) {
            if(mediaPlayer.isPlaying()) {
               pause(false);
            }
            /* 仅当销毁的是当前SurfaceView的holder时解除显示 */
            if (mediaPlayer != null && surfaceView != null &&
                surfaceView.getHolder() == surfaceholder) {
                mediaPlayer.setDisplay(null);
            }
        }
    }
    
    /* 实现MediaPlayer类中的方法 */
    // 当MediaPlayer准备好以后，设置播放模式和时长并开始播放
    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
        // The callback's own argument is not used: the work is done on the field, and nothing
        // happens if destroy has already cleared it.
        if(mediaPlayer != null) {
            if(surfaceHolder!=null){
                // Attach the holder here while its surface is being created or already exists.
                if(surfaceHolder.isCreating() || surfaceHolder.getSurface().isValid()){
                    mediaPlayer.setDisplay(surfaceHolder);
                }
            }
            int mVideoWidth = mediaPlayer.getVideoWidth();
            int mVideoHeight = mediaPlayer.getVideoHeight();
            // A video with zero width or height is treated as unplayable, and the view is finished
            // without starting.
            if (mVideoHeight == 0 || mVideoWidth == 0) {
                videoView.finishVideo();
                return;
            }

            // Auto-play types keep play mode 1 if it is already 1 and otherwise get mode 2; every
            // other type gets mode 2.
            if(AutoPlayManager.isAutoPlayType(videoView.videoInfo.getAutoPlayType())){
                if (videoView.videoInfo.getPlayMode() == 1) {
                    videoView.videoInfo.setPlayMode(1);
                } else {
                    videoView.videoInfo.setPlayMode(2);
                }
            }else{
                videoView.videoInfo.setPlayMode(2);
            }
            videoView.adjustPlayerSize();
            videoView.currentTimeText.setText(videoView.formatTime(getCurrentPosition()));
            // Refreshes the cached duration that getDuration returns, and the progress bar's max
            // is set to it so that positions and buffering map onto milliseconds.
            duration = mediaPlayer.getDuration();
            videoView.totalTimeText.setText(videoView.formatTime(duration));
            videoView.progressBar.setMax(mediaPlayer.getDuration());

            try {
                // Playback starts only if the video layout is on screen. Otherwise playPosition 1
                // marks the video as paused, so the buffering handler or a later play can start
                // it.
                if(videoView.videoLayout.isShown()) {
                    play();
                } else {
                    playPosition = 1;
                }
                videoView.changeLoadingViewVisibility(View.GONE);
                // Set after play, because play's own check needs a non-zero position.
                videoView.videoInfo.setMediaPrepared(true);
                Logger.e("player start after prepared!");
            } catch (Exception e) {
                Logger.logException(e);
                videoView.finishVideo();
            }
        }
    }
    
    // 播放结束
    @Override
    public void onCompletion(MediaPlayer mediaplayer) {
        // Clearing playPosition makes isPaused false once playback has reached the end.
        playPosition = 0;
    }

    // 缓冲更新
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
        Logger.d("bufferedPrg=--" + bufferPercent + " --- Loaded :" + videoView.videoInfo.isMediaPrepared() +
            ",bufferingProgress=" + bufferingProgress + ", " + getCurrentPosition());
        // 未加载或0%，在此阻断
        if (!videoView.videoInfo.isMediaPrepared() || bufferingProgress == 0) {
            return;
        }

        // Counts updates since the buffer last caught up; both caught-up branches reset it to 0.
        ++bufferCounter;

        // These locals shadow the fields. The position is the saved one while paused and the live
        // one otherwise, and both stay 0 when the media is not prepared.
        int playPosition = 0;
        int duration = 0;
        if (videoView.videoInfo.isMediaPrepared()) {

            playPosition = isPaused() ? this.playPosition : getCurrentPosition();
            duration = getDuration();
        }

        bufferPercent = bufferingProgress;
        // Three cases follow: fully buffered; buffer not ahead of the position by more than
        // bufferDelay; or buffer comfortably ahead.
        if(bufferPercent == 100) {
            Logger.d("bufferedPrg=3--" + bufferPercent + " --- curPos :" + playPosition + " --- dur :" + duration);
            // An automatic pause still waiting on the loading view is resumed here. play runs if
            // the layout is shown; otherwise playPosition is set to 1 to mark the video paused.
            if(!videoView.videoInfo.isPaused() && isPaused() && videoView.loadingView.isShown()
                && videoView.videoInfo.isMediaPrepared()) {
                if(!videoView.isUserPaused()) {
                    if(videoView.videoLayout.isShown()) {
                        play();
                    } else {
                        if(this.playPosition == 0) {
                            this.playPosition = 1;
                        }
                    }
                }
                videoView.changeLoadingViewVisibility(View.GONE);
                MarketBaseActivity.preSeek = null;
                slowLoadCount = 0;
            }

            Logger.d("bufferedPrg=3" + videoView.loadingView.isShown() + " --- isPaused :" + isPaused());

            // Even without a resume, a leftover loading view is hidden once playback is past 500
            // ms.
            if(videoView.loadingView.isShown() && !isPaused() && getCurrentPosition() > 500) {
                videoView.changeLoadingViewVisibility(View.GONE);
            }

            bufferCounter = 0;
            slowLoadCount = 0;

        } else if(duration != 0 && playPosition != 0 && BannerVideoView.bufferDelay + playPosition >= (int) (bufferPercent / 100f * duration)) {
            // 缓冲跟不上播放进度
            Logger.d("bufferedPrg=1--" + bufferPercent + " --- curPos :" + playPosition + " --- dur :" + duration);
            // Example: with a duration of 60000 ms and 25% buffered, the buffered edge is 15000
            // ms, and this branch runs once bufferDelay plus the position reaches 15000. Each
            // fifth update counted here raises slowLoadCount, and the delayed check shows the
            // toast once it is above 2.
            if(!isPaused() && bufferCounter > 0 && bufferCounter % 5 == 0) {
                slowLoadCount++;

                activity.runDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if(slowLoadCount > 2) {
                            activity.showToastById(R.string.video_load_slow, Toast.LENGTH_SHORT);
                            slowLoadCount = 0;
                        }
                    }
                }, 500L);

            }

            // 缓冲过慢时暂停并显示加载视图
            if(bufferCounter >= 20 && !isPaused()) {

                // After 20 updates in a row without catching up, playback is auto-paused and the
                // loading view is shown with tag 3. onInfo will not hide the view while that tag
                // is set.
                if(videoView.videoInfo.isMediaPrepared() && !isPaused()) {
                    pause(false);
                }

                videoView.changeLoadingViewVisibility(View.VISIBLE);
                videoView.loadingView.setTag(3);

                // Five seconds later, if the network is disabled, the view switches to its
                // no-network handling.
                activity.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(MarketApplication.isNetworkDisabled()) {
                            videoView.onNoNetClicked();
                        }
                    }
                }, 5000);
            }
        }
        else {
            Logger.d("bufferedPrg=2--" + bufferPercent + " --- curPos :" + playPosition + " --- dur :" + duration);
            if(!videoView.videoInfo.isPaused() && isPaused() && videoView.loadingView.isShown() && videoView.videoInfo.isMediaPrepared()) {
                if(!videoView.isUserPaused()) {
                    if(videoView.videoLayout.isShown()) {
                        play();
                    } else {
                        if(this.playPosition == 0) {
                            this.playPosition = 1;
                        }
                    }
                }
                videoView.changeLoadingViewVisibility(View.GONE);
                MarketBaseActivity.preSeek = null;
                slowLoadCount = 0;
            }

            Logger.d("bufferedPrg=2" + videoView.loadingView.isShown() + " --- isPaused :" + isPaused());

            // The loading view stays visible while it carries tag 2, which onInfo sets when
            // buffering starts.
            if(videoView.loadingView.isShown() && !isPaused() && Integer.parseInt(videoView.loadingView.getTag().toString()) != 2) {
                videoView.changeLoadingViewVisibility(View.GONE);
            }

            bufferCounter = 0;
            slowLoadCount = 0;
        }

        // Secondary progress is the buffered fraction of the bar's max. For example, 40% of 60000
        // gives 24000.
        seekBar.setSecondaryProgress((int)(bufferingProgress / 100f * videoView.progressBar.getMax()));
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Logger.e("onInfo:what=" + what + ", extra=" + extra + ", isPaused=" + videoView.videoInfo.isPaused()
            + ", isPaused=" + isPaused());
        // Every path returns false, meaning this listener does not claim the info event as
        // handled.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                break;

            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
            case 8001:
                // Rendering start and code 8001 hide the loading view unless it carries tag 3 from
                // the slow-buffer pause. If videoInfo says paused, the player is paused as a user
                // pause.
                if((Integer)videoView.loadingView.getTag() != 3) {
                    videoView.changeLoadingViewVisibility(View.GONE);
                }
                if(videoView.videoInfo.isPaused()) {
                    pause(true);
                }
                break;

            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                // Tag 2 marks a loading view shown for buffering; the last branch of
                // onBufferingUpdate leaves it visible.
                if(!videoView.loadingView.isShown()) {
                    videoView.changeLoadingViewVisibility(View.VISIBLE);
                    videoView.loadingView.setTag(2);
                }
                break;

            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if((Integer)videoView.loadingView.getTag() != 3) {
                    videoView.changeLoadingViewVisibility(View.GONE);
                }
                break;

            // Other codes apply the same pause check and tag-3 hide rule as the rendering-start
            // case.
            default:
                if(videoView.videoInfo.isPaused()) {
                    pause(true);
                }
                if((Integer)videoView.loadingView.getTag() != 3) {
                    videoView.changeLoadingViewVisibility(View.GONE);
                }
        }
        return false;
    }
    
    // 播放出错时的处理
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.e("player onError:what---" + what + ", extra=" + extra  );
        // Any error marks the media as unprepared first.
        videoView.videoInfo.setMediaPrepared(false);      
        switch(what) {
        // Codes -38 and -19 are ignored and reach the final return false.
        case -38:
        case -19:
            break;

        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
            switch(extra) {
                case MediaPlayer.MEDIA_ERROR_IO:
                    // An I/O error before full buffering with the network off keeps the position:
                    // 0 becomes 1, any other value triggers a user pause, and the no-network view
                    // is shown. With the network on, the video is finished and a toast shown;
                    // returning false then makes MediaPlayer also call onCompletion.
                    if (bufferPercent < 100) {
                        if (MarketApplication.isNetworkDisabled()) {
                            playPosition = getCurrentPosition();  
                            if(playPosition == 0) {
                                playPosition = 1;
                            } else {
                                pause(true);
                            }
                            videoView.onNoNetClicked();
                        } else {
                            videoView.finishVideo();
                            activity.showToastById(R.string.video_buffer_over, Toast.LENGTH_SHORT);
                            return false;
                        }
                    } else {
                        videoView.finishVideo();
                    }
                    return true;

                case -38:
                case -19:
                    return false;

                default:
                    videoView.finishVideo();
                    return true;
            }

        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
            // 释放播放器并交给系统播放器播放
            if (mediaPlayer != null) {
                // The field is nulled so that a later play goes through initSurface. The intent
                // carries the same URL with type video/mp4.
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            System.gc();
            videoView.finishVideo();
            Intent watchVideoIntent = new Intent(Intent.ACTION_VIEW);
            watchVideoIntent.setDataAndType(Uri.parse(videoView.videoInfo.getVideoUrl()), "video/mp4");
            activity.startActivity(watchVideoIntent);
            return true;

        default:
            // Any other error code finishes the video.
            videoView.finishVideo();
            return true;
        }

        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaplayer) {
        // A finished seek is only recorded on the video info; playback is not changed here.
        videoView.videoInfo.setSeekComplete(true);
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
    
    @Override
    public void onVideoSizeChanged(MediaPlayer mediaplayer, int width, int height) {
    }
}
