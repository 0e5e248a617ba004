/*
 * Builds and drives one banner entry card: a content row holding an icon, which may be static or
 * animated, and a one-line title, with a corner mark image and a bubble image laid over it in a
 * RelativeLayout root. refresh sets the title, then resolveState works out displayState from the
 * entry's fields and the status records held in DataCache, and applyVisibility turns that state
 * into mark or bubble visibility. bindView asks ImageLoader3 for the icon URL, the gif URL and, in
 * mark states, the mark URL; the loader reports back through needsLoad, getDefaultDrawable,
 * setDrawable and getErrorDrawable, keyed by those URLs. A click writes a status record in states
 * 3 and 4 and then launches the entry, and DataCache change notifications run refresh and bindView
 * again after a delay.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.azyx.play.R;

import java.util.Map;

/**
 * Registered as a DataCache listener in the constructor and unregistered in onReset, so each
 * instance keeps receiving onDataChanged until it is reset.
 */
public class BannerEntryView extends BaseCardItem<AppEntry> implements ItemView, ImageLoader3.ImageTarget, DataCache.ChangeListener
{
    private RelativeLayout rootLayout;

    private LinearLayout contentLayout;

    private IconView iconView;

    private GifImageView gifIconView;

    private View markView;

    private ImageView bubbleView;

    private ImageLoader3 imageManager;

    private TextView titleView;

    private LaunchManager reporter;

    /**
     * Set by beginUpdate and cleared by endUpdate around each icon or title change.
     */
    private boolean updating = false;

    /**
     * State 0 hides both overlays, states 1 to 3 show the mark, and state 4 shows the bubble; the
     * state also decides whether the mark image is loaded and which record a click saves.
     */
    private int displayState = 0;

    /**
     * A value of 10 gives a vertical icon-over-title row with no background selector; any other
     * value gives a horizontal row with the selector background and a left margin on the title.
     */
    private int entryType;

    /**
     * Set when getDefaultDrawable finds a cached drawable for the icon URL; the next icon
     * setDrawable then applies without a transition and skips loadData.
     */
    private boolean awaitingFirst;

    public BannerEntryView(MarketBaseActivity activity, AppEntry data, int entryType, ListAdapterBase listContext,
            boolean setData)
    {
        super(activity, data, listContext, setData);
        imageManager = ImageLoader3.getInstance(activity);
        reporter = LaunchManager.getInstance();

        if (listContext != null)
        {
            listContext.setFlagEnabled(true);
        }
        DataCache.getInstance(activity).addListener(this);
        this.entryType = entryType;
        // entryType has to be assigned first because buildViews reads it for orientation,
        // background and title sizing.
        buildViews();
    }

    private void buildViews()
    {
        rootLayout = new RelativeLayout(activity);
        contentLayout = new LinearLayout(getActivity())
        {
            private boolean laidOut = false;
        };
        int titleTextColor = getActivity().getResColor(R.color.banner_ladel_four_color);
        int orientation = 0;
        if (entryType == 10)
        {
            orientation = LinearLayout.VERTICAL;
        } else
        {
            contentLayout.setBackgroundDrawable(DrawableUtils.copyDrawable(getActivity().getResDrawable(
                    R.drawable.bg_entry_txtshutcut_selector)));
            orientation = LinearLayout.HORIZONTAL;
        }
        contentLayout.setOrientation(orientation);
        contentLayout.setGravity(Gravity.CENTER);
        {
            // The static icon and the gif view share this wrapper at the same size, and the gif
            // view is added later, so it draws over the static icon.
            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            iconView = new IconView(getContext())
            {
                private boolean laidOut = false;

                // After the first layout, image changes stop requesting a layout pass; the size is
                // fixed by square LayoutParams, so new images need no relayout.
                @Override
                public void requestLayout()
                {
                    if (!laidOut)
                    {
                        super.requestLayout();
                    }
                }

                @Override
                protected void onLayout(boolean changed, int left, int top, int right, int bottom)
                {
                    laidOut = true;
                    super.onLayout(changed, left, top, right, bottom);
                }
            };
            iconView.setId(R.id.list_icon);
            iconView.setDefaultResource(R.drawable.ic_app_default);
            int iconWidth = getActivity().getDimensionSize(R.dimen.banner_ladel_four_icon_width);
            // Square icon: height is taken from the width dimension.
            int iconHeight = iconWidth;
            android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
            relativeLayout.addView(iconView, lp);

            gifIconView = new GifImageView(getContext())
            {

                private boolean laidOut = false;

                // Same first-layout-only guard as on the static icon, for the same fixed size.
                @Override
                public void requestLayout()
                {
                    if (!laidOut)
                    {
                        super.requestLayout();
                    }
                }

                @Override
                protected void onLayout(boolean changed, int left, int top, int right, int bottom)
                {
                    laidOut = true;
                    super.onLayout(changed, left, top, right, bottom);
                }
            };
            gifIconView.setId(R.id.list_gif_icon);
            gifIconView.setImageSize(iconWidth, iconHeight);
            android.widget.RelativeLayout.LayoutParams gifLp = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
            relativeLayout.addView(gifIconView, gifLp);
            LinearLayout.LayoutParams iparams = new LinearLayout.LayoutParams(iconWidth,
                    iconHeight);
            iparams.gravity = Gravity.CENTER;
            contentLayout.addView(relativeLayout,
                    iparams);
        }
        titleView = new TextView(getActivity());
        titleView.setGravity(Gravity.CENTER);
        titleView.setLines(1);
        titleView.setEllipsize(TruncateAt.END);
        titleView.setTextColor(titleTextColor);
        // Only the content row takes clicks; the mark and bubble are siblings in the root, not
        // children of this row.
        contentLayout.setOnClickListener(new EntryClickListener());
        {
            LinearLayout.LayoutParams titleParams = null;
            if (entryType == 10)
            {
                titleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.banner_ladel_four_title_size));
            } else
            {
                titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.banner_ladel_title_size));
                // Spaces the title away from the icon in the horizontal row.
                titleParams.leftMargin = getActivity().getDimensionPixel(R.dimen.banner_double_split_margin);
            }
            titleParams.gravity = Gravity.CENTER;
            contentLayout.addView(titleView, titleParams);
        }

        {
            // Row height is 51 + 10 = 61 dp; the horizontal margin is 10 / 2 = 5 dp in integer
            // math, and the vertical margin is 8 dp.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    activity.dipToPx(51 + 10));
            int contentHorMargin = activity.dipToPx(10 / 2);
            int contentVerMargin = activity.dipToPx(8);
            params.setMargins(contentHorMargin, contentVerMargin, contentHorMargin, contentVerMargin);
            rootLayout.addView(contentLayout, params);
        }
        markView = new View(
                activity);
        // The default icon serves as the mark's background until applyMark replaces it with the
        // loaded mark image.
        markView.setBackgroundResource(R.drawable.ic_app_default);
        int markViewLength = getActivity().getDimensionPixel(R.dimen.entry_mark_width);
        RelativeLayout.LayoutParams markParams = new RelativeLayout.LayoutParams(markViewLength,
                markViewLength);
        markParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        markParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rootLayout.addView(markView, markParams);
        //bubble
        bubbleView = new ImageView(activity);
        RelativeLayout.LayoutParams rateLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bubbleView.setImageResource(R.drawable.bg_msg_bubble);

        // The bubble shares the top-right corner with the mark; applyVisibility never shows both
        // at once.
        rateLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rateLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        rateLp.topMargin = activity.dipToPx(5);
        rateLp.rightMargin = activity.dipToPx(2);
        rootLayout.addView(bubbleView, rateLp);
    }

    public View getContentLayout()
    {
        return contentLayout;
    }

    @Override
    public View getRootView()
    {
        return rootLayout;
    }

    /**
     * bindIcon gets both the static and gif views along with the gif URL key, so it can choose
     * which one shows the image.
     */
    public void applyIcon(Drawable drawable, boolean showTransition)
    {
        if (iconView != null)
        {
            beginUpdate();
            bindIcon(iconView, gifIconView, drawable, showTransition,
                    getIconKey(), getListContext(), true);
            endUpdate();
        }
    }

    public void applyMark(Drawable drawable)
    {
        if (markView != null)
        {
            markView.setBackgroundDrawable(drawable);
        }
    }

    public void setTitleText(String text)
    {
        if (titleView != null)
        {
            beginUpdate();
            // A title color of -1 switches the text to black; any other value keeps the color set
            // in buildViews.
            if (getData().getTitleColor() == -1)
            {
                titleView.setTextColor(Color.BLACK);
            }
            titleView.setText(text);
            endUpdate();
        }
    }

    /**
     * The gif URL is the key for the animated icon; null when there is no data.
     */
    private String getIconKey()
    {
        return getData() != null ? getData().getGifUrl() : null;
    }

    public void beginUpdate()
    {
        updating = true;
    }

    public void endUpdate()
    {
        updating = false;
    }

    /**
     * The order matters: applyVisibility reads the displayState that resolveState has just
     * computed.
     */
    public void refresh()
    {
        if (getData() != null)
        {
            setTitleText(getData().getTitle());
            resolveState();
            applyVisibility();
        }
    }

    private void resolveState()
    {
        AppEntry da = getData();
        if (da != null)
        {
            Map<String, StatusRecord> cacheInfos = DataCache.getInstance(activity).getItems();
            // With an update time of 0 the update check is skipped; otherwise a newer update wins
            // and sets state 4, and only then does computeState run.
            if (da.getUpdateTime() == 0)
            {
                computeState(cacheInfos, da);
            } else
            {
                if (isUpdated(cacheInfos, da))
                {
                    //判断是否更新
                    displayState = 4;
                } else
                {
                    computeState(cacheInfos, da);
                }
            }
        }
    }

    /**
     * An empty mark URL gives 0 whatever the style; styles 1 and 2 map straight to states 1 and 2;
     * style 3 gives 3 only while no record exists for the entry id. Example: mark URL set, style
     * 3, and the cache holds a record under "42" for id 42, so the state is 0.
     */
    private void computeState(Map<String, StatusRecord> cacheInfos, AppEntry da)
    {
        if (da != null)
        {
            if (StringUtils2.isEmpty((CharSequence) da.getMarkUrl()))
            {
                displayState = 0;
            } else
            {
                int showStyle = da.getShowStyle();
                if (showStyle == 1)
                {
                    displayState = 1;
                } else if (showStyle == 2)
                {
                    displayState = 2;
                } else if (showStyle == 3)
                {
                    if (isIconMissing(cacheInfos, da))
                    {
                        displayState = 3;
                    } else
                    {
                        displayState = 0;
                    }
                } else
                {
                    displayState = 0;
                }
            }
        }
    }

    /**
     * True when the map is null or empty, or has no record under the decimal string of the entry
     * id.
     */
    private boolean isIconMissing(Map<String, StatusRecord> cacheInfos, AppEntry da)
    {
        boolean missing = false;
        if (da != null)
        {
            missing = cacheInfos == null || cacheInfos.size() <= 0
                    || cacheInfos.get(String.valueOf(da.getId())) == null;
        }
        return missing;
    }

    //判断是否更新
    private boolean isUpdated(Map<String, StatusRecord> cacheInfos, AppEntry da)
    {
        boolean updated = false;
        if (da != null)
        {
            LaunchBaseInfo bi = da.getLaunchInfo();
            if (bi != null)
            {
                int code = bi.toString().hashCode();
                StatusRecord si = null;
                if (cacheInfos != null && cacheInfos.size() > 0)
                {
                    si = cacheInfos.get(String.valueOf(code));
                }
                if (si != null)
                {
                    updated = da.getUpdateTime() > si.getTime();
                } else
                {
                    saveRecordByInfo(da);
                }
            }
        }
        return updated;
    }

    /**
     * Values other than 0 to 4 leave both overlays as they were.
     */
    private void applyVisibility()
    {
        switch (displayState)
        {
            case 0:
                markView.setVisibility(View.INVISIBLE);
                bubbleView.setVisibility(View.INVISIBLE);
                break;
            case 1:
            case 2:
            case 3:
                markView.setVisibility(View.VISIBLE);
                bubbleView.setVisibility(View.INVISIBLE);
                break;
            case 4:
                markView.setVisibility(View.INVISIBLE);
                bubbleView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Returns any cached small drawable for the key. A hit on the icon URL sets awaitingFirst; a
     * hit on the mark URL changes nothing.
     */
    @Override
    public Drawable getDefaultDrawable(Object imageKey)
    {
        Drawable d = DrawableCache.getSmallDrawable(imageKey);
        if (d != null && imageKey != null)
        {
            if (imageKey.equals(getIconSource()))
            {
                if (!awaitingFirst)
                {
                    awaitingFirst = true;
                }
            } else if (imageKey.equals(getTitleSource()))
            {
            }
        }
        return d;
    }

    /**
     * A null key gives null. The gif key goes through loadDrawable. Any other key is first looked
     * up by the decimal string of its hashCode and, if that finds nothing, fetched using that id
     * plus the key as a URL string.
     */
    @Override
    public Drawable getErrorDrawable(Object imageKey)
    {
        Drawable d = null;
        if (imageKey == null)
        {
            d = null;
        } else if (imageKey.equals(getIconKey()))
        {
            d = loadDrawable(getIconKey());
        } else
        {
            String ik = String.valueOf(imageKey.hashCode());
            d = ImageLoader3.loadDrawable(getActivity(), ik,
                    false);
            if (d == null)
            {
                d = ImageLoader3.fetchDrawable(getActivity(), ik,
                        (String) imageKey, false);
            }
        }
        return d;
    }

    /**
     * False for a null key and for any key that is not the current icon URL, mark URL or gif URL,
     * so results for URLs the current data does not use are refused.
     */
    @Override
    public boolean needsLoad(Object imageKey)
    {
        return imageKey != null
                && (imageKey.equals(getIconSource())
                || imageKey.equals(getTitleSource())
                || imageKey.equals(getIconKey()));
    }

    private Object getIconSource()
    {
        return getData() == null ? null : getData().getIconUrl();
    }

    private Object getTitleSource()
    {
        return getData() == null ? null : getData().getMarkUrl();
    }

    /**
     * For the icon URL: cache and retain the drawable, then apply it without a transition if a
     * cached default was already shown, or with a transition plus loadData when the row is in the
     * visible list. For the mark URL: cache and apply as the mark. For the gif key: apply only
     * once a movie is cached for it.
     */
    @Override
    public void setDrawable(Object imageKey, Drawable drawable)
    {
        if (imageKey != null)
        {
            if (imageKey.equals(getIconSource()))
            {
                DrawableCache.putSmallDrawable(imageKey, drawable);
                DrawableCache.retainSmallDrawable(drawable);

                if (awaitingFirst)
                {
                    applyIcon(drawable, false);
                    awaitingFirst = false;
                } else
                {
                    applyIcon(drawable, true);
                    if (isInVisibleList())
                    {
                        loadData();
                    }
                }
                gifPending = false;
            } else if (imageKey.equals(getTitleSource()))
            {
                DrawableCache.putSmallDrawable(imageKey, drawable);
                DrawableCache.retainSmallDrawable(drawable);
                applyMark(drawable);
            } else if (imageKey.equals(getIconKey()))
            {
                if (DrawableCache.getMovie(getIconKey()) != null)
                {
                    applyIcon(drawable, false);
                }
            }
        }
    }

    /**
     * True when either the static icon drawable or the gif movie is already cached.
     */
    @Override
    protected boolean isCompact()
    {
        return DrawableCache.getSmallDrawable(getIconSource()) != null
                || DrawableCache.getMovie(getIconKey()) != null;
    }

    /**
     * requestImage is called for the icon and gif keys before the icon is cleared and the display
     * calls are made. The static icon is displayed unless a gif movie is already cached, and the
     * gif key is displayed whenever present. The mark loads only in states 1 to 3, so refresh has
     * to run first for displayState to be current.
     */
    @Override
    public void bindView()
    {
        imageManager.requestImage(getIconSource(), this);
        awaitingFirst = false;

        if (ImageUtils.hasText(getIconKey()))
        {
            imageManager.requestImage(getIconKey(), this);
        }
        applyIcon((Drawable) null, false);
        // gifPending is true while no movie is cached for the gif key; setDrawable clears it when
        // the static icon arrives.
        gifPending = DrawableCache.getMovie(getIconKey()) == null;
        if (!ImageUtils.hasText(getIconKey()) || DrawableCache.getMovie(getIconKey()) == null)
        {
            imageManager.displayImage(getIconSource(), this);
        }
        if (ImageUtils.hasText(getIconKey()))
        {
            imageManager.displayImage(getIconKey(), this);
        }
        if (displayState == 1
                || displayState == 2
                || displayState == 3)
        {
            imageManager.requestImage(getTitleSource(), this);
            applyMark((Drawable) null);
            imageManager.displayImage(getTitleSource(), this);
        }
    }

    /**
     * Repeats bindView's requestImage calls for the same keys without displaying anything,
     * including the mark only in states 1 to 3.
     */
    @Override
    public void unbindView()
    {
        imageManager.requestImage(getIconSource(), this);
        awaitingFirst = false;

        if (ImageUtils.hasText(getIconKey()))
        {
            imageManager.requestImage(getIconKey(), this);
        }
        if (displayState == 1
                || displayState == 2
                || displayState == 3)
        {
            imageManager.requestImage(getTitleSource(), this);
        }
    }

    /**
     * Always 0; this is the id appended to OpPathLabels on each click.
     */
    public int getStatPosition()
    {
        return 0;
    }

    /**
     * Acts only when there is data with launch info, and ignores clicks within 500 ms of the last
     * one. State 3 saves a record under the entry id, and state 4 saves the click time under the
     * launch-info hash, before the click is recorded and the entry launched.
     */
    class EntryClickListener implements View.OnClickListener
    {
        private EntryClickListener()
        {
        }

        @Override
        public void onClick(View v)
        {
            if (getData() != null && getData().getLaunchInfo() != null)
            {
                if (!ClickThrottle.isFastClick(500))
                {
                    OpPathLabels.appendId(getStatPosition());
                    if (displayState == 3)
                    {
                        saveRecordById();
                    } else if (displayState == 4)
                    {
                        saveRecordByTime();
                    }
                    AdAnalyticsManager.getInstance().recordClicked(getData());
                    getData().setSourceModel((BaseModel) (getData().getLaunchInfo()));
                    // The label is the source tag and id joined by a comma, for example "home,42"
                    // for tag "home" and id 42.
                    reporter
                            .launch(getData().getLaunchInfo(), getPosition(),
                                    getActivity(), 2,
                                    getData().getSourceTag() + ","
                                            + getData().getId());
                }
            }
        }
    }

    /**
     * Stores a record by entry id only, which is the lookup isIconMissing makes for style 3.
     */
    private void saveRecordById()
    {
        StatusRecord si = new StatusRecord();
        si.setAppId(Long.valueOf(getData().getId()));
        DataCache.getInstance(activity).saveOrUpdate(si);
    }

    /**
     * Called from isUpdated only when no record exists for this launch info, so it uses save
     * rather than saveOrUpdate.
     */
    private void saveRecordByInfo(AppEntry source)
    {
        StatusRecord si = new StatusRecord();
        si.setCode(source.getLaunchInfo().toString().hashCode());
        si.setTime(source.getUpdateTime());
        DataCache.getInstance(activity).save(si);
    }

    //记录最后一次被点击的时间
    private void saveRecordByTime()
    {
        StatusRecord si = new StatusRecord();
        si.setCode(getData().getLaunchInfo().toString().hashCode());
        si.setTime(System.currentTimeMillis());
        DataCache.getInstance(activity).saveOrUpdate(si);
    }

    /**
     * Posted with a 500 ms delay; refresh runs before bindView so the mark load sees the new
     * displayState.
     */
    @Override
    public void onDataChanged()
    {
        getActivity().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                refresh();
                bindView();
            }
        }, 500);
    }

    /**
     * Ends the listener registration made in the constructor.
     */
    @Override
    public void onReset()
    {
        DataCache.getInstance(activity).removeListener(this);
    }
}
