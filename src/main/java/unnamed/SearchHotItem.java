/*
 * Renders a HotKeyword in one of four layouts chosen by its type (1, 2, 4 or 5), and acts as an
 * ImageLoader3 target for its icon URL and optional gif URL. bindData picks the layout and, for
 * types 2, 4 and 5, calls bindView, which issues image requests for the new keys. The loader calls
 * back through getDefaultDrawable, getErrorDrawable, needsLoad and setDrawable. These consult and
 * fill DrawableCache and pass results to setIcon, which chooses between the still view and the gif
 * view of the current type's layout. pendingRefresh, set when a cached drawable is found and
 * cleared in setDrawable, decides whether loadData runs after an icon arrives.
 */
package unnamed;

import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.ImageFrame;
import com.azyx.play.R;

/**
 * 搜索热词item
 */
public class SearchHotItem extends BaseCardItem<HotKeyword> implements
        ItemView, ImageLoader3.ImageTarget {

    /** 热词的view显示 */
    private TextView hotText;

    /** 应用的view显示 */
    private TextView itemText;

    /**
     * Root of the inflated layout, and the click target for the whole item.
     */
    private View hotItemView;

    /**
     * Holds the large icon and gif views used by type 2.
     */
    RelativeLayout imageLayout;

    /** icon对应的布局**/
    private RelativeLayout leftIconLayout;

    /** 图片区**/
    private IconView iconView;
    /** 图片gif显示**/
    private GifImageView gifView;

    /** 小图片显示区**/
    private IconView smallIconView;
    /** 小图片gif显示**/
    private GifImageView smallGifView;

    /** 小图标布局**/
    private RelativeLayout smallIconLayout;

    private HotItemClickListener clickListener;

    /** 应用item的布局**/
    private LinearLayout hotItemLayout;

    /** 整体布局**/
    private LinearLayout hotViewLayout;

    /**
     * Still icon for type 5. frameGifView sits over it, and setIcon shows one of the two.
     */
    private ImageFrame mainIconFrame;

    private GifImageView frameGifView;

    /** 当前key的缓存**/
    protected Object currentKey;

    /** 是否刷新**/
    private boolean pendingRefresh = false;

    /**
     * Shared loader instance. This item registers itself as the target for both the icon key and
     * the gif URL.
     */
    protected ImageLoader3 imageLoader;

    public SearchHotItem(MarketBaseActivity activity, HotKeyword data,
            ListContext listContext) {
        super(activity, data, listContext);

        // Turns image loading on for the list context before any view requests images.
        imageLoader = ImageLoader3.getInstance(activity);
        if (listContext != null) {
            listContext.setLoadImages(true);
        }
        initViews();
        hotItemView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(SearchHotItem.this);
                }
            }

        });

    }

    public void setItemText(CharSequence text) {
        // Empty text is ignored, so a reused cell keeps its earlier text.
        if (!StringUtils2.isEmpty(text)) {
            itemText.setText(text);
        }
    }

    public void setHotText(CharSequence text) {
        if (!StringUtils2.isEmpty(text)) {
            hotText.setText(text);
        }
    }

    public void setHotTextColor(int color) {
        hotText.setTextColor(color);
    }

    public void setItemTextColor(int color) {
        itemText.setTextColor(color);
    }

    /**
     * 设置icon图片
     */
    public void setIcon(Drawable drawable, boolean hasAnim) {
        // Types 2 and 4 both use bindIcon, each with its own still and gif views. Type 5 handles
        // its frame here, and other types draw nothing.
        int type = getData().getType();
        if (type == 2) {
            bindIcon(iconView, gifView, drawable, hasAnim, getCurrentUrl(), getListContext(),
                    canLoadImages());
        } else if (type == 4) {
            bindIcon(smallIconView, smallGifView, drawable, hasAnim, getCurrentUrl(),
                    getListContext(), canLoadImages());
        } else if (type == 5) {
            if (mainIconFrame == null) {
                return;
            } else {
                Movie movie = null;

                if (getCurrentUrl() != null) {
                    movie = DrawableCache.getMovie(getCurrentUrl());
                }

                // The gif replaces the still icon only when a URL is set and its Movie is already
                // cached. fadeIn follows gifPending, so a gif that arrived after binding fades in,
                // while one cached at bind time appears at once. gifPending is then cleared.
                if (ImageUtils.hasText(getCurrentUrl()) && movie != null) {

                    frameGifView.fadeIn = gifPending;
                    frameGifView.setVisibility(View.VISIBLE);
                    mainIconFrame.setVisibility(View.INVISIBLE);
                    frameGifView.setMovie(movie);
                    gifPending = false;
                    if (getListContext() != null) {
                        // The gif is paused while the list is scrolling.
                        frameGifView.setPaused(getListContext().isScrolling());
                    }
                } else {

                    // Without a cached movie, the still frame is shown, even with the null
                    // drawable that bindView passes.
                    mainIconFrame.setVisibility(View.VISIBLE);
                    frameGifView.setVisibility(View.INVISIBLE);
                    mainIconFrame.setImage(drawable, hasAnim);
                }
            }
        }

    }

    public void setImageVisible(boolean v) {
        if (v) {
            imageLayout.setVisibility(View.VISIBLE);
        } else {
            imageLayout.setVisibility(View.GONE);

        }
    }

    private String getCurrentUrl() {
        return getData() != null ? getData().getGifUrl() : null;
    }

    public void bindData() {
        HotKeyword hotKeyword = getData();
        int hotType = hotKeyword.getType();
        // Type 2: large image, no text padding. Type 1: text only, 8 dp on each side. Type 4:
        // small icon, 4 dp on the left and twice that on the right. Type 5: the item layout
        // replaces the hot view. Other types leave the views as they were, and only types 2, 4 and
        // 5 call bindView.
        if (hotType == 2) {
            setHotText(hotKeyword.getKeyword());
            setImageVisible(true);
            smallIconLayout.setVisibility(View.GONE);
            hotItemLayout.setVisibility(View.GONE);
            bindView();
            hotText.setPadding(0, 0, 0, 0);
            hotViewLayout.setVisibility(View.VISIBLE);
        } else if (hotType == 1) {
            setHotText(hotKeyword.getKeyword());
            int pad = getActivity().dip2px(8f);
            hotText.setPadding(pad, 0, pad, 0);
            setImageVisible(false);
            smallIconLayout.setVisibility(View.GONE);
            hotItemLayout.setVisibility(View.GONE);
            hotViewLayout.setVisibility(View.VISIBLE);
        } else if (hotType == 4) {
            setHotText(hotKeyword.getKeyword());
            int pad = getActivity().dip2px(4f);
            hotText.setPadding(pad, 0, pad * 2, 0);
            setImageVisible(false);
            hotItemLayout.setVisibility(View.GONE);
            bindView();
            smallIconLayout.setVisibility(View.VISIBLE);
            hotViewLayout.setVisibility(View.VISIBLE);
        } else if (hotType == 5) {
            setItemText(hotKeyword.getKeyword());
            hotViewLayout.setVisibility(View.GONE);
            setImageVisible(false);
            hotItemLayout.setVisibility(View.VISIBLE);
            setImageVisible(false);
            bindView();
        }

    }

    private void initViews() {
        hotItemView = inflateLayout(R.layout.search_hot_item);
        if (hotItemView == null) {
            return;
        }

        hotText = (TextView) hotItemView.findViewById(R.id.tx_hot);
        itemText = (TextView) hotItemView.findViewById(R.id.txt_item);

        imageLayout = (RelativeLayout) hotItemView
                .findViewById(R.id.img_layout);

        smallIconLayout = (RelativeLayout) hotItemView
                .findViewById(R.id.rl_small_icon);

        leftIconLayout = (RelativeLayout) hotItemView
                .findViewById(R.id.left_icon);

        hotItemLayout = (LinearLayout) hotItemView
                .findViewById(R.id.hot_item_layout);
        hotViewLayout = (LinearLayout) hotItemView
                .findViewById(R.id.hot_view_layout);

        /** 大图标**/
        iconView = new IconView(getActivity());
        iconView.setDefaultResource(R.drawable.ic_app_default);
        // The large icon and its gif share one size and both sit centered in imageLayout, stacked,
        // so either can be shown in the same place.
        int wh = getActivity().getDimenPx(R.dimen.search_hotkey_item_img_height);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                wh, wh);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imageLayout.addView(iconView, layoutParams);

        gifView = new GifImageView(getActivity());
        gifView.setSize(wh,wh);
        layoutParams = new RelativeLayout.LayoutParams(wh, wh);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imageLayout.addView(gifView, layoutParams);

        /** 小图标**/

        smallIconView = new IconView(getActivity());
        smallIconView.setDefaultResource(R.drawable.ic_app_default);

        // The small icon and its gif are a fixed 23 dp square.
        wh = getActivity().dip2px(23.0f);
        layoutParams = new RelativeLayout.LayoutParams(wh, wh);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        smallIconLayout.addView(smallIconView, layoutParams);

        smallGifView = new GifImageView(getActivity());

        smallGifView.setSize(wh,wh);
        layoutParams = new RelativeLayout.LayoutParams(wh, wh);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        smallIconLayout.addView(smallGifView, layoutParams);

        int iconWidth = getActivity()
                .getDimenSize(R.dimen.search_hotitem_img_width);
        int iconHeight = getActivity().getDimenSize(
                R.dimen.search_hotitem_img_height);
        // The frame takes the dimen-based layout size but reports a fixed 45 dp square as its icon
        // size.
        mainIconFrame = new ImageFrame(getActivity(), 1) {
            @Override
            public int[] getSpecifyIconSize() {

                int iconSide = SearchHotItem.this.activity.dip2px(45.0F);

                return new int[] {
                        iconSide, iconSide
                };
            }

            @Override
            public boolean useSpecifyIconSize() {
                return true;
            }
        };
        layoutParams = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        leftIconLayout.addView(mainIconFrame, layoutParams);

        frameGifView = new GifImageView(getActivity());

        frameGifView.setSize(iconWidth, iconHeight);

        layoutParams = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        leftIconLayout.addView(frameGifView, layoutParams);

    }

    @Override
    public Drawable getDefaultDrawable(Object key) {
        if (!canLoadImages()) {
            return null;
        }

        // Returns the cached drawable for the key. Finding one for the current icon key or gif URL
        // sets pendingRefresh, so the next setDrawable for the icon key also calls loadData.
        Drawable drawable = DrawableCache.getDrawable(key);

        if (drawable != null && (key.equals(getKey()) || key.equals(getCurrentUrl())) && !pendingRefresh) {
            pendingRefresh = true;
        }

        return drawable;
    }

    @Override
    public Drawable getErrorDrawable(Object key) {
        Drawable drawable;
        // The gif URL goes through loadDrawable. Any other key is cached under the decimal string
        // of its hashCode: the drawable is first loaded from that cache, and otherwise fetched
        // using the key itself, which must be a String.
        if (key.equals(getCurrentUrl())) {
            drawable = loadDrawable(getCurrentUrl());
        } else {
            String url = String.valueOf(key.hashCode());
            drawable = ImageLoader3.loadDrawable(getActivity(), url, true);
            if (drawable == null) {
                drawable = ImageLoader3.fetchDrawable(getActivity(), url,
                        (String)key, true);
            }
        }

        return drawable;
    }

    @Override
    public boolean needsLoad(Object key) {
        // Only the current icon key or gif URL is loaded, so callbacks for an earlier binding are
        // skipped. isEnabled defers to canLoadImages, which returns true here.
        return (key.equals(getKey()) || key.equals(getCurrentUrl()))
                && isEnabled();
    }

    @Override
    public void setDrawable(Object key, Drawable drawable) {
        // Icon results are put into DrawableCache and retained before they are shown. For the gif
        // URL, the drawable is applied only when its Movie is cached, because the type 5 path of
        // setIcon reads the gif from the cache.
        if (key.equals(getKey())) {
            DrawableCache.putDrawable(key, drawable);
            DrawableCache.retainDrawable(drawable);
            setIcon(drawable, false);
            if (pendingRefresh) {
                pendingRefresh = false;
                loadData();
            }
            gifPending = false;
        } else if(key.equals(getCurrentUrl())){
                Movie movie = DrawableCache.getMovie(getCurrentUrl());
                if(movie != null){
                setIcon(drawable, false);
                }
        }
    }

    @Override
    protected boolean isCompact() {
        // True when either the icon or the gif movie is already cached.
        return DrawableCache.getDrawable(getKey()) != null
                || DrawableCache.getMovie(getCurrentUrl()) != null;
    }

    @Override
    public void bindView() {

        // The requests use currentKey before it is replaced, so the first one refers to the
        // previous binding's icon.
        imageLoader.requestImage(currentKey, this);
        if(ImageUtils.hasText(getCurrentUrl())){
        imageLoader.requestImage(getCurrentUrl(), this);
        }
        // Resets the icon with a null drawable before the new images arrive.
        setIcon((Drawable) null, false);

        currentKey = getKey();

        // True when the gif is not cached yet, which later makes setIcon fade it in.
        gifPending = (DrawableCache.getMovie(getCurrentUrl()) == null);

        // The still icon is displayed only when there is no gif URL or its movie is not cached
        // yet.
        if(!ImageUtils.hasText(getCurrentUrl())||DrawableCache.getMovie(getCurrentUrl()) == null){

        imageLoader.displayImage(currentKey, this);
        }

        if(ImageUtils.hasText(getCurrentUrl())){
            imageLoader.displayImage(getCurrentUrl(), this);
        }
    }

    @Override
    public void unbindView() {

        // Issues the same requestImage calls that bindView starts with, for the stored key and the
        // gif URL.
        imageLoader.requestImage(currentKey, this);
        if(ImageUtils.hasText(getCurrentUrl())){
        imageLoader.requestImage(getCurrentUrl(), this);
        }
    }

    /**
     * 获取key值
     */
    protected Object getKey() {
        // The icon URL serves as the image key; it is null when no data is bound.
        return getData() == null ? null : getData().getIconUrl();
    }

    public boolean isEnabled() {
        return canLoadImages();
    }

    public boolean canLoadImages() {
        return true;
    }

    public interface HotItemClickListener {

        public void onItemClick(SearchHotItem item);
    }

    @Override
    public View getRootView() {
        return hotItemView;
    }

    public void setClickListener(HotItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
