package unnamed;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.priravan.market.ui.MarketBaseActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * What BannerVideoView drives a video player through. The players stand in two versions whose
 * methods are named differently (getPlayer or getPlayerObject, initPlayer or initSurface, ...);
 * each name here falls back on its other name, so a player overrides either.
 */
public abstract class BasePlayer {

    /** The view that shows the video; bannerView and videoView are the same. */
    protected BannerVideoView bannerView;

    protected BannerVideoView videoView;

    protected MarketBaseActivity activity;

    protected RelativeLayout layout;

    protected SeekBar seekBar;

    protected SurfaceView surfaceView;

    protected SurfaceHolder surfaceHolder;

    /** Where playback was paused; above 0 while paused. */
    public int playPosition;

    /** How much of the video is buffered, in percent. */
    public int bufferPercent;

    protected int duration;

    /** Buffer updates that came while playback waited for data. */
    protected int slowBufferCount;

    protected int bufferCounter;

    /** Times the waiting went on for long. */
    protected int slowLoadCount;

    protected Timer progressTimer;

    protected TimerTask progressTask;

    protected Timer timer;

    protected TimerTask timerTask;

    public BasePlayer(BannerVideoView videoView) {
        this.bannerView = videoView;
        this.videoView = videoView;
        this.activity = videoView.activity;
    }

    /** The underlying media player, null while none is made. */
    public abstract Object getMediaPlayer();

    public abstract int getDuration();

    public abstract int getCurrentPosition();

    public abstract void pause(boolean userPause);

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public abstract boolean isPaused();

    public abstract void setVolume(float left, float right);

    public abstract void seekTo(int position);

    public Object getPlayer() {
        return getPlayerObject();
    }

    public Object getPlayerObject() {
        return getPlayer();
    }

    /** Makes the surface and the media player and starts loading the video. */
    public void initPlayer() {
        initSurface();
    }

    public void initSurface() {
        initPlayer();
    }

    public void startProgressTimer() {
        startTimer();
    }

    public void startTimer() {
        startProgressTimer();
    }

    public void stopProgressTimer() {
        cancelTimers();
    }

    public void cancelTimers() {
        stopProgressTimer();
    }

    /** Plays on from where playback stands. */
    public void resume() {
        play();
    }

    public void play() {
        resume();
    }

    public void start() {
        resume();
    }

    public int getBufferingProgress() {
        return bufferPercent;
    }

    public int getSavedPosition() {
        return playPosition;
    }

    /** How much of the video is loaded, in percent. */
    public int getLoadPercent() {
        return getBufferingProgress();
    }

    /** Stops playback and lets go of the media player. */
    public void release() {
        destroy();
    }

    public void destroy() {
        release();
    }

    /** Makes a new media player after the last one was let go, and plays. */
    public void reload() {
        initPlayer();
    }

    /** The page came back: the progress ticks run again. */
    public void onResume() {
        if (getMediaPlayer() != null) {
            startProgressTimer();
        }
    }

    /** The page left: playback pauses, not by the user. */
    public void onPause() {
        if (getMediaPlayer() != null && !isPaused()) {
            pause(false);
        }
        stopProgressTimer();
    }
}
