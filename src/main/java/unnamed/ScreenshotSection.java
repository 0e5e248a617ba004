/*
 * Adds a strip of three screenshot thumbnails under an app card's top section. The thumbnail list
 * is chosen by network type, falling back to the other list when one has fewer than three entries;
 * if neither has enough, the strip stays empty or hidden. Each ScreenshotItem loads its image
 * through ImageLoader3 callbacks keyed by its current url. It shows a gif view for gif urls and a
 * play icon on the first slot when the app has videos, and on tap opens the video player or the
 * screenshot viewer. bindAppInfo reuses the three slots for new data, and bindView and refreshGif
 * reload every slot.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.ScreenshotsActivity;
import com.priravan.market.ui.VideoActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.ImageFrame;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

public class ScreenshotSection extends AppCardHolder {
    protected int itemWidth;
    protected MarketBaseActivity marketActivity;
    protected RelativeLayout container;
    /**
     * Filled in initItemsLayout, or by the first bindAppInfo with thumbnails when the row was built
     * without them. bindAppInfo reuses these three views by index instead of creating new ones.
     */
    private List<ScreenshotItem> items = new ArrayList<ScreenshotSection.ScreenshotItem>(3);
    private LinearLayout itemsLayout;

    public ScreenshotSection(MarketBaseActivity activity, ListAdapterBase listContext, AppInfo data) {
        super(activity, listContext, data);
        this.marketActivity = activity;
        initItemsLayout();
    }

    /**
     * Runs once from the constructor. It builds the strip, a one-pixel divider above it and an
     * optional extra view below it, wraps them in container, and places container under the card's
     * top container. The parent's root view must be a RelativeLayout for the cast to succeed.
     */
    @SuppressWarnings("deprecation")
	public void initItemsLayout() {
        itemsLayout = new LinearLayout(marketActivity);
        itemsLayout.setGravity(Gravity.LEFT);
        itemsLayout.setOrientation(LinearLayout.HORIZONTAL);
        itemsLayout.setPadding(0, 0, this.marketActivity
		.getResDimensionPixel(R.dimen.list_item_padding_left_right), 0);
        // A tap on the strip outside a thumbnail opens the app through the list adapter, and
        // disabled apps or rows without a list context do nothing. The list context must be a
        // FeatureListAdapter or the cast fails.
        itemsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppInfo info = (AppInfo) getData();
                info.setClickSource(0);
                if (!info.isDisabled() && getListContext() != null) {
                	long id = 6356998l;
                	OpPathLabels.appendId(id);
                    ((FeatureListAdapter) getListContext()).openItem(info);
                }
            }

        });
		// Example: on a 1080-pixel-wide screen where dpToPx(40) gives 120, itemWidth is 960 and
		// each thumbnail gets 320 pixels of width.
		itemWidth = getActivity().getResources().getDisplayMetrics().widthPixels
		- getActivity().dpToPx(40.0F);

		container = new RelativeLayout(getActivity());
		container.setId(R.id.download_search_screen);
        // The local name refers to the same strip as the field.
        LinearLayout itemsLayout = this.itemsLayout;
        // Id 10 lets the extra view be placed below the strip.
        itemsLayout.setId(10);
        // setPadding replaces the padding set above, so the strip ends up with 10 dp of top and
        // right padding only.
        itemsLayout.setPadding(0, getActivity().dpToPx(10.0F),
                getActivity().dpToPx(10.0F), 0);

        List<String> thumbs;
        // On Wi-Fi the Wi-Fi thumbnails come first and the plain list is the fallback; off Wi-Fi
        // the order is reversed. A list counts only when it has at least three entries.
        if (NetworkManager.getInstance(getActivity()).isWifi()) {
        	thumbs = ((AppInfo) getData()).getThumbsWifi();
        	if(thumbs == null || thumbs.size() < 3){
        		thumbs = ((AppInfo) getData()).getThumbs();
        	}
        } else {
        	thumbs = ((AppInfo) getData()).getThumbs();
        	if(thumbs == null || thumbs.size() < 3){
            	thumbs = ((AppInfo) getData()).getThumbsWifi();
            }
        }
        // With fewer than three thumbnails in both lists no slots are made here; bindAppInfo adds
        // them later if a bound app has enough.
        if (thumbs != null && thumbs.size() >= 3) {
            for (int i = 0; i < 3; i++) {
                ScreenshotItem item = new ScreenshotItem(getActivity(), thumbs.get(i), i);
                item.setDuplicateParentStateEnabled(true);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						itemWidth / 3, getActivity()
						.dpToPx(180f));
				layoutParams.leftMargin = getActivity().dpToPx(10.0F);
                itemsLayout.addView(item, layoutParams);
                // Here i equals the list size, so add(i) appends and slot i holds thumbnail i.
                items.add(i, item);
            }
        }

		View divider = new View(getActivity());
		divider.setBackgroundResource(R.drawable.divider);
		divider.setId(11);
		// -2 is WRAP_CONTENT. The divider is one pixel high and carries id 11, so the strip can
		// sit below it.
		RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(
				-2, 1);
		container.addView(divider, dividerParams);

		// -1 is MATCH_PARENT, so the strip spans the container's width.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				-1, -2);
		layoutParams.addRule(RelativeLayout.BELOW, divider.getId());
		container.addView(itemsLayout, layoutParams);

		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
				-2, -2);
		containerParams.addRule(RelativeLayout.BELOW,
				getTopContainer().getId());
		((RelativeLayout) super.getRootView()).addView(container,containerParams);

		// createExtraView is a hook for subclasses; a null result adds nothing.
		View extraView = createExtraView();
		if (extraView != null) {
			RelativeLayout.LayoutParams extraParams = new RelativeLayout.LayoutParams(
					-1, -2);
			extraParams.addRule(RelativeLayout.BELOW, itemsLayout.getId());
			container.addView(extraView, extraParams);
		}
    }

	protected View createExtraView() {
		return null;
	}

    /**
     * One thumbnail slot made of a framed image, a gif view on top for gif urls, and a play icon
     * overlay for slot 0 when the app has videos. url changes on each rebind while index stays
     * fixed.
     */
    public class ScreenshotItem extends ImageFrame implements ItemView,
            View.OnClickListener, ImageLoader3.ImageTarget {
        private String url;
        private GifImageView gifIcon;
        // 显示视频Icon
        private boolean hasVideo = false;
        private ImageView playIcon;
        private int index;

        public ScreenshotItem(Context context, String url, int index) {
            super(context);
            this.url = url;
            this.index = index;
            // Sets hasVideo for the initial data. The play icon is always created below and is
            // shown by setDrawable only while the flag is true.
            updateVideoFlag(this.index);
			// After the first layout pass every requestLayout from the gif view is dropped. Later
			// changes inside it therefore do not make its parents lay out again, and it keeps its
			// first size.
			gifIcon = new GifImageView(ScreenshotSection.this.getActivity()) {

                private boolean laidOut = false;

                @Override
                public void requestLayout() {
                    if (laidOut) {
                        return;
                    }
                    super.requestLayout();
                }

                @Override
                protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                    laidOut = true;
                    super.onLayout(changed, left, top, right, bottom);
                }
            };
            gifIcon.setId(R.id.list_gif_icon);
            gifIcon.scaleGif = true;
			// The gif is scaled to the same width and height that the strip gives each slot.
			gifIcon.setGifSize(
					itemWidth / 3, marketActivity
					.dpToPx(180f));

			addView(gifIcon,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            // 视频播放Icon
            if (playIcon == null) {
                playIcon = new ImageView(getActivity());
                playIcon.setScaleType(ImageView.ScaleType.CENTER);
                playIcon.setBackgroundResource(R.drawable.bg_video_thumb);
                playIcon.setImageResource(R.drawable.ic_play01);
                playIcon.setVisibility(View.GONE);
                addView(playIcon,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
            setOnClickListener(this);
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * True only for slot 0, and only when the app's video list is non-empty.
         */
        public void updateVideoFlag(int index) {
            if (((AppInfo) getData()).getVideos() != null
                    && ((AppInfo) getData()).getVideos().size() > 0 && index == 0) {
                hasVideo = true;
            } else {
                hasVideo = false;
            }
        }

        /**
         * Pauses gif playback while the list reports scrolling and resumes it otherwise. Without a
         * list context nothing changes.
         */
        public void syncPaused() {
            if (null != listContext) {
                if (null != gifIcon) {
                    gifIcon.setPaused(listContext.isScrolling());
                }
            }
        }

        /**
         * Returns the settings' load-images flag, which gates both needsLoad and the default
         * drawable.
         */
        public boolean isVideoEnabled() {
            return SettingsManager.getInstance(getActivity()).isLoadImages();
        }

        @Override
        public Drawable getDefaultDrawable(Object action) {
            if (isVideoEnabled() && !ImageUtils.isGifUrl(url)) {
                return DrawableCache.getSmallDrawable(action);
            }
            return null;
        }

        @Override
        public Drawable getErrorDrawable(Object action) {
            Drawable drawable;
            if (ImageUtils.isGifUrl(url)) {
                drawable = ScreenshotSection.this.loadDrawable(url, ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD);
            } else {
                drawable = ImageLoader3.loadDrawable(getActivity(), url.hashCode() + "", true);
                if (null == drawable) {
                    drawable = ImageLoader3.fetchDrawable(getActivity(), url.hashCode() + "", url,
                            true);
                }
            }
            return drawable;
        }

        @Override
        public boolean needsLoad(Object action) {
            return url.equals(action) ? isVideoEnabled() : false;
        }

        @Override
        public void setDrawable(Object action, Drawable drawable) {
           // Results for a previous url are dropped, which keeps a late image from overwriting a
           // reused slot. A null drawable skips the foreground and play icon but still updates the
           // gif view.
           if (url.equals(action)) {
                if (null != drawable) {
                    setForegroundDrawable(drawable);
                    DrawableCache.putSmallDrawable(action, drawable);
                    DrawableCache.retainSmallDrawable(drawable);
                    // 第一张加载完后显示Icon
                    if (playIcon != null) {
                        if (hasVideo) {
                            playIcon.setVisibility(View.VISIBLE);
                        } else {
                            playIcon.setVisibility(View.GONE);
                        }
                    }
                }
                if (null != gifIcon) {
                    // The gif view shows only for a gif url whose movie is already cached.
                    // Otherwise it is hidden, so a reused slot does not keep an earlier gif.
                    if (ImageUtils.isGifUrl(url) && DrawableCache.getMovie(url) != null) {
                        gifIcon.setVisibility(View.VISIBLE);
                        gifIcon.setGifUrl(url);
                    } else {
                        gifIcon.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void bindView() {
            // Clearing the foreground first keeps the previous screenshot from showing while the
            // new url loads.
            setForegroundDrawable(null);
            ImageLoader3.getInstance(getActivity()).requestImage(url, this);
            ImageLoader3.getInstance(getActivity()).displayImage(url, this);
        }

        @Override
        public void unbindView() {
            ImageLoader3.getInstance(getActivity()).requestImage(url, this);
        }

        /**
         * A slot with a video opens the player, and any other non-gif slot opens the screenshot
         * viewer. A gif slot without a video does nothing.
         */
        @Override
        public void onClick(View v) {
            if (hasVideo) {
            	OpPathLabels.appendId(6357006l);
                // The click report, tagged with the current operation path, is handed to
                // TaskRunner instead of being sent inline.
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        OnlineAnalysis analysis = new OnlineAnalysis(getActivity());
                        analysis.setPath(OpPathLabels.getPath());
                        analysis.setInput("BK_VIDEO_CLICK", 2).send();
                    }
                });
                Intent intent = new Intent(getActivity(), VideoActivity.class);
                // hasVideo was set from a non-empty video list, so the first video exists. Its
                // fields, plus the app's icon and package, are passed to the player.
                VideoInfo obj = ((AppInfo) getData()).getVideos().get(0);
                BannerVideoInfo video = new BannerVideoInfo();
                video.setVideoId(obj.getVideoId());
                video.setVideoTitle(obj.getVideoTitle());
                video.setVideoUrl(obj.getVideoUrl());
                video.setCoverUrl(obj.getCoverUrl());
                video.setIconUrl(((AppInfo) getData()).getIconUrl());
                video.setPackageName(((AppInfo) getData()).getPackageName());
                intent.putExtra("EXTRA_VIDEO_INFO", video);
                getActivity().startActivity(intent);
            } else if (!ImageUtils.isGifUrl(url) ) {
                int[] o = new int[2];
				ScreenshotItem.this.getLocationOnScreen(o);
                Intent intent = new Intent(getActivity(),
                        ScreenshotsActivity.class);
                // dropFirst depends only on the video list being non-empty, not on which slot was
                // tapped.
                boolean dropFirst = ((AppInfo) getData()).getVideos() != null
                        && ((AppInfo) getData()).getVideos().size() > 0;
                // The Wi-Fi thumbnails fall back to the plain list only when null, unlike the
                // size-based fallback used for the strip.
                List<String> wifiThumbs = ((AppInfo) getData()).getThumbsWifi() != null
                        ? ((AppInfo) getData()).getThumbsWifi() : ((AppInfo) getData()).getThumbs();
                // With a non-empty video list, entry 0 of every list is the video slot and is
                // dropped, so a tap on index 2 sends position 1.
                intent.putExtra("EXTRA_POS",
						index - (dropFirst ? 1 : 0));
                // Each array is one shorter than its source when the first entry is dropped. The
                // thumbnail, 3G and Wi-Fi screenshot lists must be non-null, and with a video each
                // needs at least one entry. Example: four thumbnails plus a video give an array of
                // three.
                String[] thumbsArr = new String[dropFirst ? ((AppInfo) getData()).getThumbs().size()-1 : ((AppInfo) getData()).getThumbs().size()];
                String[] thumbsWifiArr = new String[dropFirst ? wifiThumbs.size()-1 : wifiThumbs.size()];
                String[] arr3g = new String[dropFirst ? ((AppInfo) getData()).getScreenshots3g().size()-1 : ((AppInfo) getData()).getScreenshots3g().size()];
                String[] arrWifi = new String[dropFirst ? ((AppInfo) getData()).getScreenshotsWifi().size()-1 : ((AppInfo) getData()).getScreenshotsWifi().size()];
                // The list is copied before entry 0 is removed, so the AppInfo's own lists keep
                // their video slot.
                List<String> thumbs = new ArrayList<String>(((AppInfo) getData()).getThumbs());
                if(dropFirst){
                	thumbs.remove(0);
                }
                // toArray fills the pre-sized array in place because its length matches the
                // trimmed list.
                thumbs.toArray(thumbsArr);
                
                List<String> thumbs_wifi = new ArrayList<String>(wifiThumbs);
                if(dropFirst){
                	thumbs_wifi.remove(0);
                }
                thumbs_wifi.toArray(thumbsWifiArr);
                
                List<String> screen3g = new ArrayList<String>(((AppInfo) getData()).getScreenshots3g());
                if(dropFirst){
                	screen3g.remove(0);
                }
                screen3g.toArray(arr3g);

                List<String> screenWifi = new ArrayList<String>(((AppInfo) getData()).getScreenshotsWifi());
                if(dropFirst){
                	screenWifi.remove(0);
                }
                screenWifi.toArray(arrWifi);

                intent.putExtra("EXTRA_THUMBS", thumbsArr);
                intent.putExtra("EXTRA_THUMBS_WIFI", thumbsWifiArr);
                intent.putExtra("EXTRA_3G_PIC",
                        arr3g);
                intent.putExtra("EXTRA_WIFI_PIC",
                        arrWifi);
                intent.putExtra("EXTRA_LOCATION_X", o[0]);
                intent.putExtra("EXTRA_LOCATION_Y", o[1]);
                intent.putExtra("EXTRA_SIZE_WIDTH",
                        ScreenshotItem.this.getMeasuredWidth());
                intent.putExtra("EXTRA_SIZE_HEIGHT",
                        ScreenshotItem.this.getMeasuredHeight());
                getActivity().startActivity(intent);
                // Passing 0 for both animations turns off the default activity transition.
                getActivity().overridePendingTransition(0, 0);
            }
        }

    }

    /**
     * Casts the list item to AppInfo; any other type fails the cast.
     */
    public void bind(Object item) {
        bindAppInfo((AppInfo) item);
    }

    @Override
    public void bindAppInfo(AppInfo appInfo) {
        super.bindAppInfo(appInfo);
        List<String> thumbs;
        if (NetworkManager.getInstance(getActivity()).isWifi()) {
        	thumbs = ((AppInfo) getData()).getThumbsWifi();
        	if(thumbs == null || thumbs.size() < 3){
        		thumbs = ((AppInfo) getData()).getThumbs();
        	}
        } else {
        	thumbs = ((AppInfo) getData()).getThumbs();
        	if(thumbs == null || thumbs.size() < 3){
            	thumbs = ((AppInfo) getData()).getThumbsWifi();
            }
        }
        // 加载截图，第一张加视频图标
        if (thumbs != null && thumbs.size() >= 3) {
            container.setVisibility(View.VISIBLE);
            for (int i = 0; i < 3; i++) {
                if (items.size() <= i) {
                    // A row first built without thumbnails has no items yet; they are added here
                    // as initItemsLayout adds them.
                    ScreenshotItem newItem = new ScreenshotItem(getActivity(), thumbs.get(i), i);
                    newItem.setDuplicateParentStateEnabled(true);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            itemWidth / 3, getActivity().dpToPx(180f));
                    layoutParams.leftMargin = getActivity().dpToPx(10.0F);
                    itemsLayout.addView(newItem, layoutParams);
                    items.add(i, newItem);
                }
                ScreenshotItem item = items.get(i);
                // Each slot gets its video flag first, then its new url, then loads, so the play
                // icon and the load request both match the new app.
                item.updateVideoFlag(i);
                item.setUrl(thumbs.get(i));
                item.bindView();
            }
        } else {
            container.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindView() {
        super.bindView();
        init();
    }
    
    @Override
    public void refreshGif() {
    	super.refreshGif();
    	init();
    }
    
    /**
     * Works only on slots already in items, so a row that never had thumbnails does nothing here.
     */
    private void init() {
    	for(int i = 0; i < items.size(); i++) {
    		ScreenshotItem item = items.get(i);
    		item.syncPaused();
    		item.bindView();
    	}
    }
}
