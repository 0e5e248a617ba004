package unnamed;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ImageFrame;
import com.azyx.play.R;

/**
 * One thumb of the detail page's screenshot strip. It shows the wifi thumb on wifi and the 3G
 * thumb otherwise; a thumb that has a video gets a play mark. A tap goes to the click listener.
 */
public class VideoThumbView extends BaseCardItem<VideoInfo> implements ImageLoader3.ImageTarget, View.OnClickListener {

    /** Told when a thumb is tapped. */
    public interface OnThumbClickListener {
        void onThumbClick(VideoThumbView view);
    }

    private FrameLayout rootLayout;
    private ImageFrame imageFrame;
    private ImageView playMark;
    private ImageLoader3 imageLoader;
    private OnThumbClickListener listener;
    private String thumbnail;
    private String thumbWifi;
    private Object currentKey;
    /** Position of this thumb among the pictures the viewer shows. */
    private int index;

    public VideoThumbView(MarketBaseActivity activity, String thumbnail, String thumbWifi, VideoInfo info,
            OnThumbClickListener listener) {
        super(activity, info);
        this.thumbnail = thumbnail;
        this.thumbWifi = thumbWifi;
        this.listener = listener;
        imageLoader = ImageLoader3.getInstance(activity);
        rootLayout = new FrameLayout(activity);
        rootLayout.setBackgroundResource(R.drawable.bg_video_thumb);
        rootLayout.setOnClickListener(this);
        imageFrame = new ImageFrame(activity);
        rootLayout.addView(imageFrame, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        playMark = new ImageView(activity);
        playMark.setImageResource(R.drawable.video_play);
        rootLayout.addView(playMark, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public View getRootView() {
        return rootLayout;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setData(String thumbWifi, VideoInfo info) {
        this.thumbWifi = thumbWifi;
        setData(info);
    }

    public VideoInfo getInfo() {
        return getData();
    }

    public boolean hasVideoUrl() {
        return getData() != null && !StringUtils2.isEmpty(getData().getVideoUrl());
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** Shows the play mark for a video and loads the thumb for the current network. */
    public void refresh() {
        playMark.setVisibility(hasVideoUrl() ? View.VISIBLE : View.GONE);
        Object key = (thumbWifi != null && NetworkManager.getInstance(activity).isWifi()) ? thumbWifi : thumbnail;
        if (key != null && key.equals(currentKey)) {
            return;
        }
        imageLoader.requestImage(currentKey, this);
        imageFrame.setImage(null, false);
        currentKey = key;
        imageLoader.displayImage(currentKey, this);
    }

    /** Drops the picture and any load still pending for it. */
    public void recycle() {
        imageLoader.requestImage(currentKey, this);
        imageFrame.setImage(null, false);
        currentKey = null;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onThumbClick(this);
        }
    }

    @Override
    public void setDrawable(Object key, Drawable d) {
        if (key == null || !key.equals(currentKey)) {
            return;
        }
        DrawableCache.putDrawable(key, d);
        imageFrame.setImage(d, true);
    }

    @Override
    public Drawable getErrorDrawable(Object key) {
        String hash = String.valueOf(key.hashCode());
        Drawable d = ImageLoader3.loadDrawable(activity, hash, true);
        return d != null ? d : ImageLoader3.fetchDrawable(activity, hash, (String) key, true);
    }

    @Override
    public Drawable getDefaultDrawable(Object key) {
        return DrawableCache.getDrawable(key);
    }

    @Override
    public boolean needsLoad(Object key) {
        return key != null && key.equals(currentKey);
    }
}
