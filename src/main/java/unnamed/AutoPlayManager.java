package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.AbsListView;

import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Decides which on-screen banner video plays by itself. One holder plays at a time. A list that
 * comes to rest, a page that is docked or a holder that is bound schedules a look at the list's
 * rows on screen; the first video there (by list position) that has not played yet starts. A
 * video that played is skipped until it is removed from the record, so when one ends the next
 * one plays.
 */
public class AutoPlayManager {

    /** Wait before a scheduled look at the rows, so a list still settling is not played. */
    private static final long AUTO_PLAY_DELAY = 1000L;

    /** Display type of a video that fills its own screen and closes with it. */
    private static final int DISPLAY_TYPE_AUTO_PLAY = 1;

    /** Selection of the page group when auto-play was last looked at; -1 for none. */
    public static int lastIndex = -1;

    /** Set once the user agreed to play over mobile data; later plays skip the question. */
    public static final AtomicBoolean autoPlayEnabled = new AtomicBoolean(false);

    /** The list whose video was last started by auto-play. */
    public static ListContext currentPlayList;

    private static BannerVideoHolder playingHolder;

    /** Videos (by id) that have started, by auto-play or by a tap. */
    private static final Set<String> playedVideos = new HashSet<String>();

    /** Looks scheduled for one video, by its data. */
    private static final Map<BannerVideoInfo, Runnable> pendingPlays =
            new IdentityHashMap<BannerVideoInfo, Runnable>();

    /** The look scheduled when a list came to rest. */
    private static Runnable pendingListPlay;

    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Play network mode 1 plays on any network, mode 2 on Wi-Fi or once mobile data was agreed to;
     * any other mode never plays by itself.
     */
    public static boolean isAutoPlayAllowed(Context context) {
        NetworkManager network = NetworkManager.getInstance(context);
        switch (SettingsManager.getInstance(context).getPlayNetworkMode()) {
            case 1:
                return network.isNetworkConnected();
            case 2:
                return network.isWifi() || (autoPlayEnabled.get() && network.isNetworkConnected());
            default:
                return false;
        }
    }

    public static boolean isAutoPlayType(int displayType) {
        return displayType == DISPLAY_TYPE_AUTO_PLAY;
    }

    /**
     * Height of a video banner row: 16:9 of its width. Banner type 3 is inset by the list padding on
     * both sides. Example: a 1080 px wide screen gives 607.
     */
    public static int getBannerHeight(Context context, BannerVideoInfo info) {
        return heightForWidth(context, info != null && info.getBannerType() == 3);
    }

    /** Height of the video area inside the player: 16:9 of its width; display type 3 is inset. */
    public static int getVideoHeight(Context context, BannerVideoInfo info) {
        return heightForWidth(context, info != null && info.getDisplayType() == 3);
    }

    private static int heightForWidth(Context context, boolean inset) {
        AppStateManager.getInstance();
        int width = AppStateManager.screenWidth;
        if (inset) {
            width -= context.getResources().getDimensionPixelSize(R.dimen.list_icon_padding_left) * 2;
        }
        return width * 9 / 16;
    }

    /** True when the index is new; it is then stored. */
    public static boolean setLastIndex(int index) {
        if (lastIndex == index) {
            return false;
        }
        lastIndex = index;
        return true;
    }

    public static void setPlayingHolder(BannerVideoHolder holder) {
        playingHolder = holder;
    }

    public static boolean isPlayingHolder(BannerVideoHolder holder) {
        return playingHolder == holder;
    }

    public static void releasePlayingHolder(BannerVideoHolder holder) {
        if (playingHolder == holder) {
            playingHolder = null;
        }
    }

    /** The holder's video has started; auto-play passes it over from now on. */
    public static void recordAutoPlay(BannerVideoHolder holder) {
        BannerVideoInfo info = (BannerVideoInfo) holder.getData();
        if (info != null && info.getVideoId() != null) {
            playedVideos.add(info.getVideoId());
        }
    }

    /** The video may play by itself again. */
    public static void removeAutoPlay(BannerVideoInfo info) {
        if (info != null && info.getVideoId() != null) {
            playedVideos.remove(info.getVideoId());
        }
    }

    /** Cancels the look scheduled for this video, if any. */
    public static void clearAutoPlay(BannerVideoInfo info) {
        Runnable task = pendingPlays.remove(info);
        if (task != null) {
            handler.removeCallbacks(task);
        }
    }

    /** The screen is gone: every scheduled look is cancelled and the record forgotten. */
    public static void resetAutoPlay() {
        cancelPending();
        playedVideos.clear();
    }

    /** Cancels every scheduled look and stops the video that plays. */
    public static void stopPlaying() {
        cancelPending();
        if (playingHolder != null) {
            playingHolder.destroyPlayer();
        }
    }

    private static void cancelPending() {
        for (Runnable task : pendingPlays.values()) {
            handler.removeCallbacks(task);
        }
        pendingPlays.clear();
        if (pendingListPlay != null) {
            handler.removeCallbacks(pendingListPlay);
            pendingListPlay = null;
        }
    }

    /**
     * After a delay, plays the holder's video (or, in a list, the first one on screen), unless
     * another video plays on screen.
     */
    public static void scheduleAutoPlay(final MarketBaseActivity activity, final BannerVideoHolder holder,
            final ListContext list) {
        final BannerVideoInfo info = (BannerVideoInfo) holder.getData();
        if (info == null) {
            return;
        }
        clearAutoPlay(info);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                pendingPlays.remove(info);
                if (list != null) {
                    autoPlayVideo(activity, list.getItems(), list);
                } else if (canStart(activity, holder)) {
                    start(holder);
                }
            }
        };
        pendingPlays.put(info, task);
        handler.postDelayed(task, AUTO_PLAY_DELAY);
    }

    /** A list came to rest: its rows are looked at after a delay; scrolling cancels that. */
    public static void scheduleAutoPlayDelayed(final MarketBaseActivity activity, final ListContext list,
            int scrollState) {
        if (pendingListPlay != null) {
            handler.removeCallbacks(pendingListPlay);
            pendingListPlay = null;
        }
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            return;
        }
        pendingListPlay = new Runnable() {
            @Override
            public void run() {
                pendingListPlay = null;
                autoPlayVideo(activity, list.getItems(), list);
            }
        };
        handler.postDelayed(pendingListPlay, AUTO_PLAY_DELAY);
    }

    /**
     * Starts the first video on screen among the list's rows (rows of items only, when given)
     * that has not played yet. Nothing starts while the video that plays is still on screen.
     */
    public static void autoPlayVideo(MarketBaseActivity activity, List<?> items, ListContext list) {
        if (list == null || activity.isFinishing() || activity.isOverlayShowing()
                || !isAutoPlayAllowed(activity)) {
            return;
        }
        List<ItemView> visible = list.getVisibleItems();
        if (visible == null) {
            return;
        }
        if (playingHolder != null && playingHolder.getVideoPlayer() != null
                && playingHolder.getRootView().isShown()) {
            return;
        }
        BannerVideoHolder first = null;
        for (ItemView view : new ArrayList<ItemView>(visible)) {
            if (!(view instanceof BannerVideoHolder)) {
                continue;
            }
            BannerVideoHolder holder = (BannerVideoHolder) view;
            BannerVideoInfo info = (BannerVideoInfo) holder.getData();
            if (info == null || (items != null && !items.contains(info)) || isPlayed(info)
                    || !holder.getRootView().isShown()) {
                continue;
            }
            if (first == null || holder.getPosition() < first.getPosition()) {
                first = holder;
            }
        }
        if (first != null) {
            currentPlayList = list;
            start(first);
        }
    }

    /**
     * A row left the list: its image loads and its scheduled look are cancelled. A playing video
     * pauses by itself once off screen.
     */
    public static void cancelImageLoad(MarketBaseActivity activity, ListContext list, ItemView view) {
        if (!(view instanceof BannerVideoHolder)) {
            return;
        }
        BannerVideoHolder holder = (BannerVideoHolder) view;
        BannerVideoInfo info = (BannerVideoInfo) holder.getData();
        if (info == null) {
            return;
        }
        ImageLoader3.getInstance(activity).cancel(info.getBannerImage(), info.getCoverImage(), holder);
        clearAutoPlay(info);
    }

    private static boolean isPlayed(BannerVideoInfo info) {
        return info.getVideoId() != null && playedVideos.contains(info.getVideoId());
    }

    private static boolean canStart(MarketBaseActivity activity, BannerVideoHolder holder) {
        BannerVideoInfo info = (BannerVideoInfo) holder.getData();
        if (info == null || activity.isFinishing() || activity.isOverlayShowing()
                || !isAutoPlayAllowed(activity) || isPlayed(info) || holder.getVideoPlayer() != null
                || !holder.getRootView().isShown()) {
            return false;
        }
        return playingHolder == null || playingHolder == holder || playingHolder.getVideoPlayer() == null
                || !playingHolder.getRootView().isShown();
    }

    /** Stops the video that plays elsewhere, then starts the holder's (play type 0: automatic). */
    private static void start(BannerVideoHolder holder) {
        if (playingHolder != null && playingHolder != holder) {
            playingHolder.destroyPlayer();
        }
        holder.startPlayer(0);
    }
}
