/*
 * Shows one shortcut entry as a round icon, static or animated GIF, with a title, a corner status
 * badge and a message bubble. A tap hands the entry's launch info to LaunchManager. updateView
 * derives one of five states from the entry and the records in DataCache, then shows the badge,
 * the bubble or neither. Images arrive through ImageLoader3 callbacks for three URL keys (main
 * icon, alternate badge image, GIF), and setDrawable routes each by its tag. The cell listens to
 * DataCache from construction until onReset and refreshes 500 ms after each change.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
 * Implements ImageTarget to receive drawables keyed by URL, and DataCache.ChangeListener to redo
 * its state when stored records change.
 */
public class ShortcutEntryCell extends BaseCardItem<AppEntry> implements ItemView,
        ImageLoader3.ImageTarget, DataCache.ChangeListener {

    private LinearLayout rootLayout;
    private IconView iconView;
    private GifImageView gifIconView;
    private View statusView;
    private ImageView bubbleView;
    private TextView titleView;

    /**
     * Set when getDefaultDrawable served a cached main icon, so the following setDrawable for that
     * key shows it without a fade and skips loadData.
     */
    private boolean pendingInstant = false;
    /**
     * One of the five constants below. Only updateView recomputes it; bindView, unbindView and the
     * click handler read it.
     */
    private int state = INIT;

    private static final int INIT = 0;
    private static final int PENDING = 1;
    private static final int RUNNING = 2;
    private static final int INSTALL = 3;
    //有更新的未打开状态
    private static final int UPDATE = 4;


    private ImageLoader3 imageLoader;
    private LaunchManager launchManager;

    public ShortcutEntryCell(MarketBaseActivity activity, AppEntry data,
                             ListContext listContext, boolean sameKey) {
        super(activity, data, listContext, sameKey);
        if (listContext != null) {
            // Marks the list context as holding shortcuts before any views exist.
            listContext.setHasShortcuts(true);
        }
        imageLoader = ImageLoader3.getInstance(getActivity());
        launchManager = LaunchManager.getInstance();
        // Each instance registers itself; onReset is the only place where it is removed again.
        DataCache.getInstance(getActivity()).addListener(this);
        initViews();


    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    /**
     * The three keys are the entry's URLs. They are both the request keys for the loader and the
     * tags compared in needsLoad and setDrawable; each is null while there is no data.
     */
    public String getMainKey() {
        return getData() == null ? null : getData().getIconUrl();
    }

    public String getAltKey() {
        return getData() == null ? null : getData().getStateIconUrl();
    }

    public String getGifKey() {
        return getData() == null ? null : getData().getGifUrl();
    }

    public void applyIconDrawable(Drawable d, boolean isFade) {
        if (iconView != null) {
            // ioController is true here, so a cached GIF for the entry wins over the static
            // drawable passed in.
            bindIcon(iconView, gifIconView, d, isFade, getGifKey(), getListContext(), true);
        }

    }

    public void applyBackground(Drawable d) {
        if (statusView != null) {
            statusView.setBackgroundDrawable(d);
        }
    }

    public void initViews() {
        rootLayout = new LinearLayout(getActivity());
        rootLayout.setGravity(Gravity.CENTER);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundDrawable(getActivity().getResDrawable(
                R.drawable.bg_list_item));
        rootLayout.setOnClickListener(new ShortcutClickListener());

        RelativeLayout iconLayout = new RelativeLayout(getActivity());
        iconLayout.setId(1);

        int circle_width = getActivity().getDimensionPx(R.dimen.circle_img_width);
        LinearLayout.LayoutParams ilayoutParams = new LinearLayout.LayoutParams(
                circle_width, circle_width);
        rootLayout.addView(iconLayout, ilayoutParams);

        // After its first layout this IconView ignores requestLayout, so later icon swaps do not
        // trigger new layout passes; its size is fixed by the 1:1 layout params.
        iconView = new IconView(getActivity()) {
            boolean laidOut = false;

            @Override
            public void requestLayout() {
                if (!laidOut) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int left, int top,
                                    int right, int bottom) {
                laidOut = true;
                super.onLayout(changed, left, top, right, bottom);
            }
        };

        iconView.setId(2);
        iconView.setDefaultResource(R.drawable.ic_app_default);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                circle_width, circle_width);
        iconLayout.addView(iconView, iconParams);

        // The GIF view suppresses requestLayout after its first layout in the same way, and it
        // overlaps the static icon at the same size.
        gifIconView = new GifImageView(getActivity()) {
            boolean laidOut = false;

            @Override
            public void requestLayout() {
                if (!laidOut) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int left, int top,
                                    int right, int bottom) {
                laidOut = true;
                super.onLayout(changed, left, top, right, bottom);
            }
        };

        gifIconView.setId(3);
        gifIconView.setGifSize(circle_width, circle_width);
        RelativeLayout.LayoutParams gifParams = new RelativeLayout.LayoutParams(
                circle_width, circle_width);
        iconLayout.addView(gifIconView, gifParams);

        // A 21dp top-right square whose background is the alternate image, set through
        // applyBackground; it starts transparent.
        statusView = new View(getActivity());
        statusView.setBackgroundColor(0);
        int state_width = getActivity().dipToPx(21.0F);
        RelativeLayout.LayoutParams stateParams = new RelativeLayout.LayoutParams(
                state_width, state_width);
        stateParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        stateParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iconLayout.addView(statusView, stateParams);


        // The bubble shares the top-right corner with the status view at a 3dp inset;
        // applyStateVisibility never shows both at once.
        bubbleView = new ImageView(getActivity());
        bubbleView.setImageDrawable(getActivity().getResDrawable(R.drawable.bg_msg_bubble));
        RelativeLayout.LayoutParams bubParams = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bubParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bubParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        int tmp = getActivity().dipToPx(3.0F);
        bubParams.topMargin = bubParams.rightMargin = tmp;
        iconLayout.addView(bubbleView, bubParams);

        titleView = new TextView(getActivity());
        titleView.setGravity(Gravity.CENTER);
        titleView.setLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setText("快捷入口");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPx(
                R.dimen.banner_ladel_four_title_size));
        titleView.setTextColor(getActivity().getColorValue(
                R.color.general_rule_c_5));

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getActivity().getDimensionPx(R.dimen.circle_title_height));
        titleParams.addRule(RelativeLayout.BELOW, iconLayout.getId());
        rootLayout.addView(titleView, titleParams);
    }

    public void updateView() {
        if (getData() == null) {
            return;
        }
        titleView.setText(getData().getTitle());
        // State must be computed before applyStateVisibility reads it; a later bindView also
        // depends on it to decide whether to load the badge image.
        updateState();
        applyStateVisibility();
    }

    private void updateState() {
        AppEntry entry = getData();
        if (entry == null) {
            return;
        }
        DataCache dataCache = DataCache.getInstance(activity);
        Map<String, StatusRecord> localStatus = dataCache.getItems();
        // An update time of 0 skips the update check, so such entries never reach UPDATE.
        // Otherwise a detected update wins over the running-type decision.
        if (entry.getUpdateTime() == 0) {
            resolveState(localStatus,entry);
        } else if (isUpdateAvailable(localStatus,entry)) {
            state = UPDATE;
        } else {
            resolveState(localStatus,entry);
        }
    }

    /**
     * 没有更新状态时的状态决策
     */
    private void resolveState(Map<String,StatusRecord> localStatus,AppEntry entry){
        if (entry == null){
            return;
        }
        // Without a status icon URL there is nothing to show in the badge, so the state is INIT
        // whatever the running type.
        if (StringUtils2.isEmpty((CharSequence) entry.getStateIconUrl())) {
            state = INIT;
            return;
        }
        // Running type 1 gives PENDING and 2 gives RUNNING. Type 3 gives INSTALL only while
        // DataCache has no record under the entry id; any other value gives INIT.
        switch (entry.getRunningType()) {
            case 1:
                state = PENDING;
                break;
            case 2:
                state = RUNNING;
                break;
            case 3:
                if (isMissingRecord(localStatus,entry)) {
                    state = INSTALL;
                } else {
                    state = INIT;
                }
                
                break;
            default:
                state = INIT;
                break;
        }
    }

    /**
     * A null or empty map counts as missing, so a type-3 entry shows INSTALL until a tap saves a
     * record through updateAppRecord.
     */
    private boolean isMissingRecord(Map<String,StatusRecord> localStatus,AppEntry entry) {
        if (entry == null) {
            return false;
        }
        StatusRecord stateInfo = null;
        if (localStatus != null && localStatus.size() > 0) {
            stateInfo = localStatus.get(String.valueOf(entry.getEntryId()));
        }
        return stateInfo == null ? true : false;
    }

    /**
     * Records are looked up under the string form of the launch info's toString hash. If a record
     * exists, an update means the entry's time is later than the stored one, e.g. 150 over 100. If
     * none exists, the entry's own time is saved and false is returned, so the first sighting
     * never shows the bubble.
     */
    private boolean isUpdateAvailable(Map<String,StatusRecord> localStatus,AppEntry entry) {
        if (entry == null) {
            return false;
        }
        LaunchBaseInfo info = entry.getLaunchInfo();
        if (info == null) {
            return false;
        }
        boolean isUpdate = false;
        int key = info.toString().hashCode();
        StatusRecord stateInfo = null;
        if (localStatus != null && localStatus.size() > 0) {
            stateInfo = localStatus.get(String.valueOf(key));
        }
        if (stateInfo != null) {
            isUpdate = entry.getUpdateTime() > stateInfo.getTime();
        } else {
            saveLaunchRecord(entry);
        }
        return isUpdate;
    }

    /**
     * INVISIBLE keeps the views' space reserved, so the icon layout does not shift between states.
     */
    private void applyStateVisibility() {
        switch (state) {
            case INIT:
                statusView.setVisibility(View.INVISIBLE);
                bubbleView.setVisibility(View.INVISIBLE);
                break;
            case PENDING:
            case RUNNING:
            case INSTALL:
                statusView.setVisibility(View.VISIBLE);
                bubbleView.setVisibility(View.INVISIBLE);
                break;
            case UPDATE:
                statusView.setVisibility(View.INVISIBLE);
                bubbleView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public Drawable getDefaultDrawable(Object tag) {
        Drawable d = DrawableCache.getSmallDrawable(tag);
        // Only a cached main icon arms the no-fade path; cached GIF or badge images do not.
        if (d != null && tag != null && tag.equals(getMainKey())) {
            if (!pendingInstant) {
                pendingInstant = true;
            }
        }
        return d;
    }

    @Override
    public Drawable getErrorDrawable(Object tag) {
        if (tag == null)
            return null;
        Drawable loadingDrawable = null;
        if (tag.equals(getGifKey())) {
            loadingDrawable = loadDrawable(getGifKey());
        } else {
            // The local cache name is the string form of the tag's hashCode. A locally stored
            // image is tried first, then the URL is fetched; tags are assumed to be String URLs.
            String md5Url = String.valueOf(tag.hashCode());
            loadingDrawable = ImageLoader3.loadDrawable(getActivity(), md5Url, false);
            if (loadingDrawable == null) {
                String url = (String) tag;
                loadingDrawable = ImageLoader3.fetchDrawable(getActivity(), md5Url,
                        url, false);
            }
        }
        return loadingDrawable;
    }

    @Override
    public boolean needsLoad(Object tag) {
        // Only the entry's three current keys are accepted, so callbacks for another entry's URLs
        // are refused.
        if (tag != null
                && (tag.equals(getMainKey()) || tag.equals(getAltKey()) || tag
                .equals(getGifKey()))) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setDrawable(Object tag, Drawable d) {
        // Every delivered drawable is cached and retained before routing, whichever key it belongs
        // to.
        DrawableCache.putSmallDrawable(tag, d);
        DrawableCache.retainSmallDrawable(d);
        // Main icon: shown without fade if it was just served from cache, otherwise faded in, with
        // loadData while the list is visible. It also clears gifPending. The alternate key paints
        // the badge, and the GIF key updates the icon only once its movie is cached.
        if (tag.equals(getMainKey())) {
            if (pendingInstant) {
                applyIconDrawable(d, false);
                pendingInstant = false;
            } else {
                applyIconDrawable(d, true);
                if (isInVisibleList()) {
                    loadData();
                }
            }
            gifPending = false;
        } else if (tag.equals(getAltKey())) {
            applyBackground(d);
        } else if (tag.equals(getGifKey())) {
            if (DrawableCache.getMovie(getGifKey()) != null) {
                applyIconDrawable(d, false);
            }
        }
    }

    @Override
    protected boolean isCompact() {
        // True when the main icon or the GIF movie is already cached.
        return DrawableCache.getSmallDrawable(getMainKey()) != null
                || DrawableCache.getMovie(getGifKey()) != null;
    }

    @Override
    public void bindView() {
        // Requests are registered with the loader before the null icon is applied and the display
        // calls start.
        imageLoader.requestImage(getMainKey(), this);
        pendingInstant = false;
        if (ImageUtils.hasText(getGifKey())) {
            imageLoader.requestImage(getGifKey(), this);
        }
        applyIconDrawable(null, false);
        // gifPending records that no movie was cached at bind time; bindIcon copies it into
        // restartGif when the GIF is shown.
        gifPending = DrawableCache.getMovie(getGifKey()) == null;
        // The static icon is loaded only when there is no cached GIF to show in its place.
        if (!(ImageUtils.hasText(getGifKey()) && DrawableCache
                .getMovie(getGifKey()) != null)) {
            imageLoader.displayImage(getMainKey(), this);
        }
        if (ImageUtils.hasText(getGifKey())) {
            imageLoader.displayImage(getGifKey(), this);
        }

        // The badge image is loaded only in badge states; applyBackground(null) clears any badge
        // left from earlier binding first.
        if (state == PENDING || state == RUNNING || state == INSTALL) {
            imageLoader.requestImage(getAltKey(), this);
            applyBackground(null);
            imageLoader.displayImage(getAltKey(), this);
        }
    }

    @Override
    public void unbindView() {
        // The same keys as in bindView are passed to requestImage again, without display calls.
        imageLoader.requestImage(getMainKey(), this);
        pendingInstant = false;
        if (ImageUtils.hasText(getGifKey())) {
            imageLoader.requestImage(getGifKey(), this);
        }

        if (state == PENDING || state == RUNNING || state == INSTALL) {
            imageLoader.requestImage(getAltKey(), this);
        }
    }

    class ShortcutClickListener implements View.OnClickListener {

        private ShortcutClickListener() {
        }

        @Override
        public void onClick(View view) {
            // Taps are ignored without data or launch info, or when ClickThrottle reports a second
            // click within 500 ms.
            if (getData() == null || getData().getLaunchInfo() == null || ClickThrottle.isFastClick(500))
                return;
            OpPathLabels.appendId(getStatsPosition());
            // An INSTALL tap stores a record under the entry id, so the next state check gives
            // INIT. An UPDATE tap stores the current time, hiding the bubble until the entry's
            // update time exceeds it.
            if (state == INSTALL) {
                updateAppRecord();
            } else if (state == UPDATE) {
                updateLaunchRecord();
            }
            AdAnalyticsManager.getInstance().recordClicked(getData());
            LaunchBaseInfo object = getData().getLaunchInfo();
            // The cast requires the launch info to be a LaunchData.
            getData().setLaunchData((LaunchData) object);
            // The last argument joins type id and entry id, e.g. type 7 and entry 42 give "7,42".
            launchManager.launch(getData().getLaunchInfo(), getPosition(), getActivity(),
                    2, getData().getTypeId() + ","
                            + getData().getEntryId());
        }
    }

    private void updateAppRecord() {
        StatusRecord stateInfo = new StatusRecord();
        stateInfo.setAppId(Long.valueOf(getData().getEntryId()));
        DataCache.getInstance(activity).saveOrUpdate(stateInfo);
    }

    private void saveLaunchRecord(AppEntry entry) {
        StatusRecord stateInfo = new StatusRecord();
        // The code stored is the same toString hash that isUpdateAvailable looks records up by.
        stateInfo.setCode(entry.getLaunchInfo().toString().hashCode());
        stateInfo.setTime(entry.getUpdateTime());
        DataCache.getInstance(activity).save(stateInfo);
    }

    private void updateLaunchRecord() {
        StatusRecord stateInfo = new StatusRecord();
        stateInfo.setCode(getData().getLaunchInfo().toString().hashCode());
        stateInfo.setTime(System.currentTimeMillis());
        DataCache.getInstance(activity).saveOrUpdate(stateInfo);
    }

    @Override
    public void onDataChanged() {
        // After a 500 ms delay, updateView runs before bindView because bindView's badge loading
        // depends on the freshly computed state.
        getActivity().runDelayed(new Runnable() {
            @Override
            public void run() {
                updateView();
                bindView();
            }
        }, 500L);
    }

    public int getStatsPosition() {
        // Position id appended to OpPathLabels on click; this class always reports 0.
        return 0;
    }

    @Override
    public void bindIcon(IconView iconView, GifImageView gifIconView, Drawable defaultDrawable,
                         boolean isFade, String gifKey, ListContext listContext, boolean ioController) {
        setGifIcon(gifIconView);
        setListContext(listContext);
        // The GIF is shown only with a non-empty key, a cached movie and ioController true. It
        // restarts if gifPending was set and is paused while the list scrolls; otherwise the
        // static icon gets the given drawable.
        if (ImageUtils.hasText(gifKey) && DrawableCache.getMovie(gifKey) != null && ioController) {
            gifIconView.restartGif = gifPending;
            iconView.setVisibility(View.INVISIBLE);
            gifIconView.setVisibility(View.VISIBLE);
            gifIconView.showGif(gifKey);
            gifPending = false;
            if (listContext != null) {
                gifIconView.setPaused(listContext.isScrolling());
            }
        } else {
            gifPending = false;
            gifIconView.setVisibility(View.INVISIBLE);
            iconView.setVisibility(View.VISIBLE);
            iconView.setIcon(defaultDrawable, isFade);
        }

    }

    @Override
    public void onReset() {
        // Ends the DataCache registration made in the constructor, stopping onDataChanged
        // refreshes for this cell.
        DataCache.getInstance(activity).removeListener(this);
    }

}
