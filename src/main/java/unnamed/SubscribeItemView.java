/*
 * Renders one reservation entry as a list card: the app icon, a title, an op button with its
 * progress bars, a banner picture and an optional bottom bar that links to an area page. For app
 * items (item state 3), updateState merges the download manager's task state with the installed
 * version code into a view state. setStateWithProgress stores that state in currentState, and
 * applyState repaints the button and bars from it. Clicks on the op area either drive the download
 * manager or, for item states 1 and 2, subscribe on a worker thread or open the action page. A
 * successful subscription also writes a calendar event and reports it. Setters wrap view changes
 * in beginUpdate/endUpdate so the info layout can hold back relayout requests.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.ActionWebPageActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.AreaListWebPageActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.ImageFrame;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.azyx.play.R;

import org.json.JSONArray;

/**
 * Acts as the card's click listener, its ImageLoader3 target for two image keys, and a listener
 * for activity results, which it registers with its activity in the constructor.
 */
public class SubscribeItemView extends BaseCardItem<ReservationItemInfo> implements
        ItemView, PreferenceManager.OnActivityResultListener,
        View.OnClickListener, ImageLoader3.ImageTarget {

    protected RelativeLayout rootLayout;
    protected TextView titleView;
    protected RatingBar ratingBar;

    protected IconView iconView;
    protected GifImageView gifIconView;
    protected RelativeLayout picLayout;
    protected ImageFrame picFrame;
    protected View picOverlay;

    protected RelativeLayout opLayout;

    protected TextView opButton;

    protected MarketProgressBar opProgressBar;
    protected MarketProgressBar progressBar;

    private View centerContainer;
    private View centerContainerWithoutImg;
    private View centerContainerWithImg;
    protected TextView leftInfoView;
    protected TextView progressRightInfo;

    protected TextView centerInfoView;
    protected TextView centerInfoWithoutImg;

    protected TextView rightInfoView;
    protected TextView rightInfoWithoutImg;

    protected TextProgressBar multipleProgressBar;
    protected TextView subInfoView;
    protected View splitView;

    protected RelativeLayout progressLayout;
    protected RelativeLayout centerProgressLayout;

    private View[] middleImgViews;
    private LinearLayout bottomLayout;
    private TextView tagView;
    private TextView infoView;

    /**
     * True while the constructor and bindItem repaint the card. applyState reads !updating to
     * decide whether op-bar progress may animate, so a freshly bound row jumps straight to its
     * values instead of animating from zero.
     */
    private boolean updating;

    /**
     * View state chosen by updateState and read by applyState and onClick. By the resources
     * applyState shows: 0 download, 1 downloading, 2 install, 3 installing, 4 open, 5 update, 6
     * resume, 7 waiting, 8 retry, 9 wait to check, 10 please wait. A value of -1 means nothing has
     * been applied yet, or that applyState rejected an unknown state.
     */
    protected int currentState;
    /**
     * Read by the info layout's requestLayout override. While it is true, requestLayout calls
     * coming up from child views stop at that layout once it has been laid out once.
     */
    protected boolean layoutLocked = false;

    /**
     * Image keys from the last bindView call: the package name feeds the icon and the icon URL
     * feeds the banner picture. needsLoad and setDrawable compare incoming keys against these.
     */
    private Object primaryKey;
    private Object secondaryKey;

    /**
     * Set by getDefaultDrawable when a key was served from DrawableCache. setDrawable consumes the
     * flag to tell a cached image apart from one that has just been loaded.
     */
    private boolean primaryLoaded = false;
    private boolean secondaryLoaded = false;

    private int pendingFlag = 0;

    /**
     * State of the last successful applyState. In state 1 the op bar animates only when the
     * previous state was not 8 (retry).
     */
    private int lastState = -1;

    /**
     * Created by addDivider. Whether it exists decides if updateBottomLayout puts the bottom
     * spacing on the root padding or on the picture frame's bottom margin.
     */
    private View dividerView;


    protected ImageLoader3 imageLoader;

    private AppManager appManager;
    private AppDownloadManager downloadManager;

    @Override
    public void setData(ReservationItemInfo data) {
        // Routes through bindItem so that states and progress bars are reset whenever a recycled
        // card gets new data.
        bindItem(data);
    }

    /**
     * Writes the calendar event and returns its row id, or -1 on bad input or any exception. With
     * calendarId > 0 it updates that existing row; otherwise it inserts a new event and then a
     * reminder tied to the new id. startTime is in seconds, because buildEventValues multiplies it
     * by 1000. Example: an insert that returns a uri ending in "/events/42" yields 42.
     */
    public static long addCalendarEvent(Context context, long calendarId, String title, String description, long startTime) {
        if (context == null || startTime <= 0 || StringUtils2.isEmpty(title)) {
            return -1;
        }

        String prefix;
        // Devices before API 7 expose the calendar provider under the older authority; newer ones
        // use com.android.calendar. Both the events and the reminders uri reuse this prefix.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR_MR1) {
            prefix = "content://calendar/";
        } else {
            prefix = "content://com.android.calendar/";
        }
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = Uri.parse(prefix + "events");
            if (calendarId > 0) {
                int count = resolver.update(uri, buildEventValues(title, description, startTime),
                        "_id=?", new String[]{calendarId + ""});
                // If zero rows matched, the event no longer exists, so -1 is returned instead of
                // the stale id.
                if (count <= 0) calendarId = -1;
            } else {
                uri = resolver.insert(uri, buildEventValues(title, description, startTime));
                // A null insert result or a non-numeric last segment throws here. The catch below
                // then turns that into -1, and the reminder insert is skipped.
                calendarId = Long.parseLong(uri.getLastPathSegment());
                uri = Uri.parse(prefix + "reminders");
                resolver.insert(uri, buildReminderValues(calendarId));
            }

            return calendarId;
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return -1;
    }

    public SubscribeItemView(MarketBaseActivity activity,
                             ListAdapterBase listAdapter, ReservationItemInfo data) {
        // Uses the normal icon size.
        this(activity, listAdapter, data, false);
    }

    /**
     * Construction order matters. The managers must exist before refresh, because updateState
     * queries both of them. currentState starts at -1 so that the first setState counts as a
     * change, and updating is true so the first paint is not animated.
     */
    public SubscribeItemView(MarketBaseActivity activity,
                             ListAdapterBase listAdapter, ReservationItemInfo data,
                             boolean largerIcon) {
        super(activity, data, listAdapter, largerIcon);

        // Enables the adapter flag whenever an adapter is supplied; a null adapter is allowed.
        if (listAdapter != null)
            listAdapter.setFlagEnabled(true);

        imageLoader = ImageLoader3.getInstance(activity);
        buildLayout();

        appManager = AppManager.getInstance(activity);
        downloadManager = AppDownloadManager.getInstance(activity);
        getActivity().addActivityResultListener(this);

        currentState = -1;
        updating = true;
        refresh();
        updating = false;
    }

    protected ImageFrame createPicFrame() {
        return new ImageFrame(getActivity());
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    public int getCurrentState() {
        return currentState;
    }

    /**
     * Rebinds a recycled card. Both states go back to -1 and the bars go to zero, so no progress
     * from the previous item survives. Only app items (state 3) get a download-driven repaint.
     * Every other item just gets the default button style, and updateViews sets its text later.
     */
    public void bindItem(ReservationItemInfo data) {
        super.setData(data);
        currentState = -1;
        lastState = -1;
        updating = true;

        resetProgressBars();

        if (getData().getState() == 3) {
            refresh();
        } else {
            setOpButtonStyle(0);
        }
        updating = false;
    }

    protected void setState(int state, boolean animate) {
        // A progress of -1 tells applyState that no progress value comes with this state.
        setStateWithProgress(state, -1, animate);
    }

    /**
     * The state-changed flag is what reaches applyState's animate parameter. applyState uses it to
     * reset bars on entry, and its negation to animate multiple-progress only while staying in the
     * same state.
     */
    protected void setStateWithProgress(int state, float progress, boolean animate) {
        boolean changed = currentState != state;
        currentState = state;
        applyState(state, changed, progress);
    }

    public void refresh() {
        updateState(null);
    }

    /**
     * Maps the task state (dlState) and the installed version code to a view state. With no task:
     * anything downloadable gets 0; an installed older version that cannot be downloaded gets 5
     * (update); an installed current one gets 4 (open). Task 1→1, 3→6, 2→7, 8→9, 9→10, all
     * carrying progress. Task 5 gives 3 while installing and 2 otherwise. Task 6 gives 4 if the
     * app is installed and 2 if not. Tasks 4 and 10 give 8, except an up-to-date install that
     * cannot be downloaded, which gives 4. Any other task value leaves currentState unchanged.
     */
    public void updateState(Integer dlState) {
        if (getData() != null) {
            AppInfo info = getData().getAppInfo();
            if (info != null) {
                long id = info.getId();
                String packageName = info.getPackageName();
                int newVersionCode = info.getVersionCode();
                // Callers that already know the task state can pass it in; null asks the download
                // manager, and null from it means there is no task.
                if (dlState == null) dlState = downloadManager.getTaskState(id);

                // A null version code means the package is not installed. Example: installed 10
                // and offered 12 with no task and canDownload false gives state 5.
                Integer currVersionCode = appManager.getVersionCode(packageName);
                boolean hasApp = currVersionCode != null;

                if (dlState == null) {
                    if (hasApp) {
                        if (currVersionCode < newVersionCode) {
                            if (info.canDownload()) {
                                setState(0, true);
                            } else {
                                setState(5, true);
                            }
                        } else {
                            if (info.canDownload()) {
                                setState(0, true);
                            } else {
                                setState(4, true);
                            }
                        }
                    } else {
                        setState(0, true);
                    }
                } else {
                    if (dlState == 1) {
                        setStateWithProgress(1, downloadManager.getProgress(id), true);
                    } else if (dlState == 3) {
                        setStateWithProgress(6, downloadManager.getProgress(id), true);
                    } else if (dlState == 2) {
                        setStateWithProgress(7, downloadManager.getProgress(id), true);
                    } else if (dlState == 5) {
                        if (downloadManager.isInstalling(id))
                            setState(3, true);
                        else
                            setState(2, true);
                    } else if (dlState == 4 || dlState == 10) {
                        if (hasApp) {
                            if (currVersionCode < newVersionCode) {
                                setStateWithProgress(8, downloadManager
                                        .getProgress(id), true);
                            } else {
                                setStateWithProgress(info.canDownload() ? 8 : 4, downloadManager
                                        .getProgress(id), true);
                            }
                        } else {
                            setStateWithProgress(8,
                                    downloadManager.getProgress(id), true);
                        }
                    } else if (dlState == 6) {
                        if (hasApp)
                            setState(4, true);
                        else
                            setState(2, true);
                    } else if (dlState == 8) {
                        setStateWithProgress(9,
                                downloadManager.getProgress(id), true);
                    } else if (dlState == 9) {
                        setStateWithProgress(10,
                                downloadManager.getProgress(id), true);
                    }
                }
            }
        }
    }


    /**
     * Wraps the icon binding in an update bracket so that swapping the drawable does not relayout
     * the row.
     */
    public void setIconDrawable(Drawable drawable, boolean defaultIcon) {
        if (iconView != null) {
            beginUpdate();
            bindIcon(iconView, gifIconView, drawable, defaultIcon, null, getListContext(), true);
            endUpdate();
        }
    }

    /**
     * Builds the whole view tree in code. An info row holds the icon on the left, the content area
     * and the op button on the right, and a sub-info line. When hasBottomBar is true, a divider, a
     * banner picture and an area bar are stacked below it through BELOW rules on their ids. The
     * finished tree is published as rootLayout at the end.
     */
    protected void buildLayout() {
        RelativeLayout.LayoutParams p;
        final RelativeLayout layout = new RelativeLayout(getActivity());
        layout.setBackgroundResource(R.drawable.bg_list_item);
        layout.setOnClickListener(this);

        // Before its first layout this layout always forwards requestLayout. After that it
        // forwards only when layoutLocked is false, so text and visibility changes made inside
        // beginUpdate/endUpdate do not trigger a relayout of the row.
        RelativeLayout infoLayout = new RelativeLayout(getActivity()) {
            private boolean laidOut = false;

            @Override
            public void requestLayout() {
                if (!laidOut || !layoutLocked) super.requestLayout();
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                laidOut = true;
                super.onLayout(changed, l, t, r, b);
            }
        };
        infoLayout.setId(R.id.subscribe_info_layout);

        // Once laid out, the icon never forwards requestLayout, because its size is fixed by the
        // icon-side params. Swapping images therefore cannot remeasure the row. The GIF view below
        // uses the same override.
        iconView = new IconView(getActivity()) {
            private boolean laidOut = false;

            @Override
            public void requestLayout() {
                if (!laidOut) super.requestLayout();
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                laidOut = true;
                super.onLayout(changed, l, t, r, b);
            }
        };
        iconView.setId(R.id.list_icon);
        iconView.setRoundDrawble(true);
        iconView.setDefaultResource(R.drawable.ic_app_default);
        gifIconView = new GifImageView(getActivity()) {
            private boolean laidOut = false;

            @Override
            public void requestLayout() {
                if (!laidOut) super.requestLayout();
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                laidOut = true;
                super.onLayout(changed, l, t, r, b);
            }
        };
        gifIconView.setId(R.id.list_gif_icon);
        int dimen = getActivity().getDimensionPx(R.dimen.list_icon_side);
        gifIconView.setSize(dimen, dimen);

        // Both icon views share one params object, so they overlap at the left edge and bindIcon
        // picks which one shows.
        p = new RelativeLayout.LayoutParams(dimen, dimen);
        p.addRule(RelativeLayout.CENTER_VERTICAL);
        p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        infoLayout.addView(iconView, p);
        infoLayout.addView(gifIconView, p);


        RelativeLayout layoutRight = new RelativeLayout(getActivity());
        layoutRight.setId(R.id.subscribe_info_right_layout);

        layoutRight.setPadding(getActivity().getDimensionPx(R.dimen.list_icon_padding_right), 0, 0, 0);

        // Ignores a press while its parent is already pressed. Pressing the row therefore does not
        // also highlight the button, but a direct press on the button still does.
        opLayout = new RelativeLayout(getContext()) {
            @Override
            public void setPressed(boolean pressed) {
                if (!pressed || !(getParent() instanceof View)
                        || !((View) getParent()).isPressed())
                    super.setPressed(pressed);
            }
        };
        opLayout.setGravity(Gravity.CENTER);
        opLayout.setId(R.id.grp_op);

        opButton = new TextView(getContext());
        opButton.setGravity(Gravity.CENTER);
        opButton.setBackgroundDrawable(getActivity().getDrawableRes(R.drawable.feautred_btn_new));
        opButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPx(R.dimen.list_item_info_text_size));
        // Lets the text draw opLayout's pressed and enabled states. applyState turns this off in
        // states 10 and 3 to show a disabled button.
        opButton.setDuplicateParentStateEnabled(true);
        opButton.setTextColor(getActivity().getColorStateListRes(R.color.featured_btn_txt_new));

        p = new RelativeLayout.LayoutParams(getActivity().getDimensionSize(R.dimen.list_op_txt_width), getActivity().getDimensionSize(R.dimen.list_progress_height));
        opLayout.addView(opButton, p);

        opProgressBar = new MarketProgressBar(getActivity());
        opProgressBar.setBackgroundDrawable(getActivity().getDrawableRes(R.drawable.feautred_btn_new));

        // progressBar is only created later, in inflateContentView, so at this point this resets
        // only the op bar.
        resetProgressBars();

        opProgressBar.setProgressTextSize(getActivity().getDimensionSize(R.dimen.half_row_list_progress_text_size));
        opProgressBar.setProgressTextColor(getActivity().getColorStateListRes(R.color.featured_btn_txt_new));
        opProgressBar.setDuplicateParentStateEnabled(true);
        // The op bar starts hidden and sits in the same spot as the text button. setOpProgressTo
        // shows it and hides the button; setOpText does the reverse.
        setOpProgressVisible(false);
        p = new RelativeLayout.LayoutParams(getActivity().getDimensionSize(R.dimen.list_op_txt_width), getActivity().getDimensionSize(R.dimen.list_progress_height));

        opLayout.addView(opProgressBar, p);
        opLayout.setOnClickListener(this);
        p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Pulls the button up by the icon's right padding plus 14dp. Example: a 40px op margin,
        // 12px padding and 14dp = 28px at density 2 give a top margin of 0.
        p.topMargin = getActivity().getDimensionSize(R.dimen.list_item_op_magin_top) - getActivity().getDimensionPx(R.dimen.list_icon_padding_right) - getActivity().dipToPx(14);
        p.leftMargin = getActivity().dipToPx(5);
        layoutRight.addView(opLayout, p);

        // inflateContentView already gave this view params that place it left of grp_op, so it
        // fills the space up to the button.
        View centerLayout = inflateContentView();
        layoutRight.addView(centerLayout);

        subInfoView = new TextView(getActivity());
        subInfoView.setEllipsize(TruncateAt.END);
        subInfoView.setLines(1);
        subInfoView.setTextColor(getActivity().getColorRes(R.color.item_content));
        subInfoView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPx(R.dimen.list_item_info_text_size));
        p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        layoutRight.addView(subInfoView, p);

        // The right part is anchored right of list_icon and is exactly one icon side tall, which
        // keeps it vertically aligned with the icon.
        p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dimen);
        p.addRule(RelativeLayout.RIGHT_OF, R.id.list_icon);
        p.addRule(RelativeLayout.CENTER_VERTICAL);
        infoLayout.addView(layoutRight, p);
        p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getActivity().getDimensionPx(R.dimen.list_item_height));
        int padding = getActivity().getDimensionPx(R.dimen.list_icon_padding_left);
        p.leftMargin = padding;
        p.rightMargin = padding;

        layout.addView(infoLayout, p);

        // The divider, picture and area bar all start GONE. updateViews reveals the first two when
        // an icon URL exists, and updateBottomLayout reveals the bar when area info exists.
        if (hasBottomBar()) {
            splitView = new View(getActivity());
            splitView.setId(R.id.splite_history);
            splitView.setBackgroundDrawable(getActivity().getDrawableRes(R.drawable.divider));
            p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getActivity().getDimensionSize(R.dimen.list_divider_height));
            p.addRule(RelativeLayout.BELOW, R.id.subscribe_info_layout);
            splitView.setVisibility(View.GONE);
            layout.addView(splitView, p);

            picLayout = new RelativeLayout(getActivity());
            picLayout.setId(R.id.subscribe_rl_pic);

            picFrame = createPicFrame();
            picFrame.setId(R.id.subscribe_info_pic);
            // The picture spans the screen width minus both side paddings, and its height is a
            // fixed fraction of that width. Example: 1080 − 2×24 = 1032 wide gives
            // (int)(1032×0.42792794) = 441 high.
            int width = AppStateManager.screenWidth - padding * 2;

            p = new RelativeLayout.LayoutParams(width,
                    (int) (width * 0.42792794f));
            picLayout.addView(picFrame, p);

            // The overlay has the same size as the frame and is added after it, so it draws on top
            // of the picture.
            picOverlay = createBackgroundView();
            p = new RelativeLayout.LayoutParams(width,
                    (int) (width * 0.42792794f));
            picLayout.addView(picOverlay, p);

            p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            p.leftMargin = padding;
            p.rightMargin = padding;

            picLayout.setPadding(0, padding, 0, 0);
            p.addRule(RelativeLayout.BELOW, R.id.splite_history);
            picLayout.setVisibility(View.GONE);
            layout.addView(picLayout, p);

            // The area bar is a horizontal row: a coloured tag, a weighted single-line title that
            // takes the leftover width, and an arrow. Clicks on it reach onClick through its id.
            bottomLayout = new LinearLayout(getActivity());
            bottomLayout.setId(R.id.subscribe_bottom_layout);
            bottomLayout.setOnClickListener(this);
            bottomLayout.setVisibility(View.GONE);
            bottomLayout.setGravity(Gravity.CENTER_VERTICAL);
            bottomLayout.setBackgroundResource(R.drawable.bg_list_item);

            tagView = new TextView(getActivity());
            tagView.setGravity(Gravity.CENTER);
            tagView.setTextColor(0xFFFFFFFF);
            tagView.setPadding(getActivity().dipToPx(3), 0, getActivity().dipToPx(3), 0);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            bottomLayout.addView(tagView, lp);

            infoView = new TextView(getActivity());
            infoView.setSingleLine();
            infoView.setEllipsize(TextUtils.TruncateAt.END);
            infoView.setTextColor(getActivity().getColorValue(R.color.item_content));
            infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().dipToPx(14));
            lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = getActivity().dipToPx(5);
            lp.rightMargin = getActivity().dipToPx(5);
            lp.weight = 1;
            bottomLayout.addView(infoView, lp);

            ImageView arrowView = new ImageView(getActivity());
            arrowView.setImageResource(R.drawable.arrow_right_sigle);
            lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            bottomLayout.addView(arrowView, lp);

            p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            p.addRule(RelativeLayout.BELOW, R.id.subscribe_rl_pic);
            bottomLayout.setPadding(padding, padding, padding, padding);
            layout.addView(bottomLayout, p);
        }

        rootLayout = layout;
    }

    /**
     * Inflates the centre content and keeps references to its text views. Because
     * hasMultipleProgress returns true, it also adds a text progress bar and a thin download bar.
     * Before returning, it sets params that keep the content left of the op button.
     */
    protected View inflateContentView() {
        View centerLayout = inflateLayout(R.layout.subscribe_action_app_item_content);

        centerContainer = centerLayout.findViewById(R.id.center_container);
        centerContainerWithoutImg = centerLayout.findViewById(R.id.center_container_without_img);
        centerContainerWithImg = centerLayout.findViewById(R.id.center_container_with_img);

        titleView = (TextView) centerLayout.findViewById(R.id.txt_title);

        titleView.setTypeface(Typeface.DEFAULT);
        ratingBar = (RatingBar) centerLayout.findViewById(R.id.rat_rating);

        // The rating bar is made INVISIBLE rather than GONE, so it still takes up its space.
        setRatingVisible(false);

        if (leftInfoView != null)
            leftInfoView.setEllipsize(TruncateAt.END);

        progressRightInfo = (TextView) centerLayout.findViewById(R.id.center_progress_right_info);
        if (progressRightInfo != null)
            progressRightInfo.setEllipsize(TruncateAt.END);

        centerInfoView = (TextView) centerLayout.findViewById(R.id.txt_center_info);
        centerInfoWithoutImg = (TextView) centerLayout.findViewById(R.id.txt_center_info_without_img);
        // The variant without an image stays hidden here; nothing in this class shows it again.
        centerInfoWithoutImg.setVisibility(View.GONE);

        bindMiddleImages(centerLayout);

        rightInfoView = (TextView) centerLayout.findViewById(R.id.txt_center_right_info);

        rightInfoWithoutImg = (TextView) centerLayout.findViewById(R.id.txt_center_right_info_without_img);

        // Subclasses that return false skip building both bars; every setter that touches them
        // checks for null first.
        if (hasMultipleProgress()) {
            centerProgressLayout = (RelativeLayout) centerLayout.findViewById(R.id.center_progress);

            multipleProgressBar = new TextProgressBar(getActivity());

            resetMultipleProgress();

            multipleProgressBar.setProgressTextSize(getActivity().getDimensionSize(R.dimen.text_size_14_pt));
            multipleProgressBar.setProgressTextColor(getActivity().getColorValue(R.color.item_content));
            multipleProgressBar.setDuplicateParentStateEnabled(true);

            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            RelativeLayout layoutProgress = (RelativeLayout) centerLayout.findViewById(R.id.lay_multiple_progress);
            layoutProgress.setVisibility(View.VISIBLE);

            layoutProgress.addView(multipleProgressBar, p);
            progressLayout = (RelativeLayout) centerLayout.findViewById(R.id.lay_progress);
            progressBar = new MarketProgressBar(getActivity());

            progressBar.setProgressBackgroundResource(R.drawable.bg_progress_bottom);
            // The thin bar uses two layers: the initial progress set by setProgressValue over the
            // gray background, and the blue progress drawn on top.
            progressBar.setInitialProgress(0);

            progressBar.setProgressResource(R.drawable.bg_progress_blue);

            progressBar.setProgressTextVisible(false);
            progressBar.setInitialProgressResource(R.drawable.bg_progress_gray);
            progressBar.setProgressTextColor(getActivity().getColorValue(R.color.txt_op_downloading));
            p = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    getDownloadProgressHeight());
            progressLayout.addView(progressBar, p);

        }

        int dimen = getActivity().getDimensionPx(R.dimen.list_icon_side);

        RelativeLayout.LayoutParams paramsLast = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dimen);
        paramsLast.addRule(RelativeLayout.LEFT_OF, R.id.grp_op);
        paramsLast.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        centerLayout.setLayoutParams(paramsLast);
        return centerLayout;
    }

    /**
     * Adds one 1px divider at the bottom of the root. It creates a new one when none exists yet or
     * when the previous one is not attached to this root, so repeated calls do not stack dividers.
     */
    public void addDivider() {
        if (dividerView == null || dividerView.getParent() != rootLayout) {
            dividerView = new View(activity);
            dividerView.setBackgroundDrawable(getActivity().getDrawableRes(R.drawable.divider));
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rootLayout.addView(dividerView, p);
        }
    }

    protected boolean hasBottomBar() {
        return true;
    }

    /**
     * Copies the item's fields into the views. Item state 2 falls through to default: it first
     * switches to style 1 and then sets the op text. Item state 3 leaves the op text alone,
     * because applyState writes it. The divider and picture are shown only when the icon URL is
     * non-empty. bindView runs last and starts the image loads for the new keys.
     */
    public void updateViews() {
        setTitle(getData().getTitle());
        setOpButtonStyle(getData().getOpButtonStyle());
        setRightInfo(getData().getRightInfo());
        setSubInfo(getData().getSubInfo());
        switch (getData().getState()) {
            case 2:
                setOpButtonStyle(1);
            default:
                setOpText(getData().getOpText());
                break;
            case 3:
                break;
        }
        if (StringUtils2.isEmpty(getIconKey())) {
            if (splitView != null)
                splitView.setVisibility(View.GONE);
            if (picLayout != null)
                picLayout.setVisibility(View.GONE);
        } else {
            if (splitView != null)
                splitView.setVisibility(View.VISIBLE);
            if (picLayout != null)
                picLayout.setVisibility(View.VISIBLE);
        }
        updateBottomLayout();
        bindView();
    }

    /**
     * Without area info the bar is hidden and the bottom spacing moves elsewhere: onto the root
     * padding when there is no divider, or onto the picture frame's bottom margin when there is
     * one. With area info that spacing is cleared, because the bar's own padding supplies it.
     * picFrame is safe to use here since it is created in the same block as bottomLayout.
     */
    public void updateBottomLayout() {
        if (bottomLayout != null) {
            AreaItemInfo areaInfo = getData().getAreaInfo();
            if (areaInfo == null) {
                bottomLayout.setVisibility(View.GONE);
                if (dividerView == null)
                    getRootView().setPadding(0, 0, 0, getActivity().getDimensionPx(R.dimen.list_icon_padding_left));
                else {
                    ((RelativeLayout.LayoutParams) picFrame.getLayoutParams()).bottomMargin = getActivity().getDimensionPx(R.dimen.list_icon_padding_left);
                    picFrame.requestLayout();
                }
            } else {
                if (dividerView == null)
                    getRootView().setPadding(0, 0, 0, 0);
                else {
                    ((RelativeLayout.LayoutParams) picFrame.getLayoutParams()).bottomMargin = 0;
                    picFrame.requestLayout();
                }
                // The bar sits BELOW the picture layout, so the divider above is forced visible
                // even when there is no picture.
                if (splitView != null && splitView.getVisibility() == View.GONE) {
                    splitView.setVisibility(View.VISIBLE);
                }
                bottomLayout.setVisibility(View.VISIBLE);
                if (tagView != null) {
                    if (areaInfo.getType() == 1) { // 1 攻略，其他为资讯
                        tagView.setText("攻略");
                        tagView.setBackgroundColor(0xFFF73F4D);
                    } else {
                        tagView.setText("资讯");
                        tagView.setBackgroundColor(0xFFFD76A3);
                    }
                }
                if (infoView != null)
                    infoView.setText(areaInfo.getTitle());
            }
        }
    }

    protected void bindMiddleImages(View layout) {
        middleImgViews = new View[3];
        middleImgViews[0] = layout.findViewById(R.id.item_middle_img);
        middleImgViews[1] = layout.findViewById(R.id.item_middle_img);
        middleImgViews[2] = layout.findViewById(R.id.item_middle_img);
    }

    /**
     * Both bars are null-checked because buildLayout calls this before progressBar exists.
     */
    public void resetProgressBars() {
        if (opProgressBar != null) {
            opProgressBar.setInitialProgress(0);
            opProgressBar.setProgressCount(0, false);
        }
        if (progressBar != null) {
            progressBar.setInitialProgress(0);
            progressBar.setProgressCount(0, false);
        }
    }

    public void resetMultipleProgress() {
        if (multipleProgressBar != null) {
            multipleProgressBar.setInitialProgress(0);
            multipleProgressBar.setProgressCount(0, false);
        }
    }

    public boolean hasMultipleProgress() {
        return true;
    }

    protected int getDownloadProgressHeight() {
        return activity.getDimensionPx(R.dimen.download_progress_height);
    }

    protected void setOpProgressVisible(boolean visible) {
        if (opProgressBar != null) {
            beginUpdate();
            opProgressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            endUpdate();
        }
    }

    /**
     * The lock is a plain boolean, not a counter. In a nested pair, such as setOpText calling
     * setOpButtonVisible, the inner endUpdate already unlocks before the outer call has finished.
     */
    public void beginUpdate() {
        layoutLocked = true;
    }

    public void endUpdate() {
        layoutLocked = false;
    }

    public void setRatingVisible(boolean visible) {
        if (ratingBar != null) {
            beginUpdate();
            ratingBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            endUpdate();
        }
    }

    /**
     * Takes the fraction shown as the bar's initial layer. A negative value disables that layer
     * instead of setting it.
     */
    public void setOpProgress(float progress) {
        if (opProgressBar != null) {
            if (progress >= 0) {
                beginUpdate();
                opProgressBar.setInitialProgress(progress);
                opProgressBar.setVisibility(View.VISIBLE);
                endUpdate();
            } else {
                opProgressBar.setInitialProgressEnabled(false);
            }
        }
    }

    /**
     * Takes an integer percentage. A positive value moves the bar and shows it, but the text
     * button is hidden in every case, zero included.
     */
    public void setOpProgressTo(int progress, boolean animated) {
        if (opProgressBar != null) {
            beginUpdate();
            if (progress > 0) {
                opProgressBar.setProgressCount(progress, animated);
                opProgressBar.setVisibility(View.VISIBLE);
            }
            endUpdate();
        }
        setOpButtonVisible(false);
    }

    public void setTitle(CharSequence title) {
        if (titleView != null) {
            beginUpdate();
            titleView.setText(title);
            endUpdate();
        }
    }

    /**
     * Styles 0, 1 and 2 pick a drawable and text colour. Any other value, such as the -1 used in
     * state 10, keeps the default set above, which matches style 0.
     */
    public void setOpButtonStyle(int style) {
        Drawable drawable = getActivity().getDrawableRes(R.drawable.feautred_btn_new);
        ColorStateList colorStateList = getActivity().getColorStateListRes(R.color.featured_btn_txt_new);

        switch (style) {
            case 0:
                drawable = getActivity().getDrawableRes(R.drawable.feautred_btn_new);
                colorStateList = getActivity().getColorStateListRes(R.color.featured_btn_txt_new);
                break;
            case 1:
                drawable = getActivity().getDrawableRes(R.drawable.feautred_btn_yellow);
                colorStateList = getActivity().getColorStateListRes(R.color.yellow_btn_txt);
                break;
            case 2:
                drawable = getActivity().getDrawableRes(R.drawable.feautred_btn_open);
                colorStateList = getActivity().getColorStateListRes(R.color.open_btn_txt);
                break;
        }
        if (opButton != null) {
            opButton.setBackgroundDrawable(drawable);
            opButton.setTextColor(colorStateList);
        }
    }

    /**
     * Takes an integer percentage. Progress that goes backwards, for example after a reset, is
     * applied without animation.
     */
    public void setOpProgressAnimated(int progress, boolean animated) {
        if (opProgressBar != null) {
            beginUpdate();
            // 进度回退时不播放动画
            if (progress < opProgressBar.getProgress()) {
                animated = false;
            }
            opProgressBar.setProgressCount(progress, animated);
            endUpdate();
        }
    }

    private void setOpButtonVisible(boolean visible) {
        if (opButton != null) {
            beginUpdate();
            opButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            endUpdate();
        }
    }

    public void clearMultipleProgress() {
        if (multipleProgressBar != null) {
            beginUpdate();
            multipleProgressBar.resetAnimation();
            endUpdate();
        }
    }

    public void clearProgressBar() {
        if (progressBar != null) {
            beginUpdate();
            progressBar.resetAnimation();
            endUpdate();
        }
    }

    /**
     * Empty text keeps the current label and visibility, but the op bar is hidden in every case.
     * In state 6, for example, setOpProgressTo first shows the bar, and the later setOpText hides
     * it again and shows the resume button.
     */
    public void setOpText(CharSequence text) {
        if (opButton != null && !TextUtils.isEmpty(text)) {
            beginUpdate();
            opButton.setText(text);
            setOpButtonVisible(true);
            endUpdate();
        }
        setOpProgressVisible(false);
    }

    public void setMultipleMax(long max) {
        if (multipleProgressBar != null) {
            beginUpdate();
            multipleProgressBar.setMax(max);
            endUpdate();
        }
    }

    public void setMultipleTextColor(int color) {
        if (multipleProgressBar != null) {
            beginUpdate();
            multipleProgressBar.setProgressTextColor(color);
            endUpdate();
        }
    }

    /**
     * Works like setOpProgress, but on the thin download bar, and also re-enables the initial
     * layer before setting it.
     */
    public void setProgressValue(float progress) {
        if (progressBar != null) {
            beginUpdate();
            if (progress >= 0) {
                progressBar.setInitialProgressEnabled(true);
                progressBar.setInitialProgress(progress);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setInitialProgressEnabled(false);
            }
            endUpdate();
        }
    }

    public void setMultipleCenterText(String text) {
        if (multipleProgressBar != null) {
            beginUpdate();
            multipleProgressBar.setCenterText(text);
            endUpdate();
        }
    }

    public void setMultipleProgress(float progress, boolean animated) {
        if (multipleProgressBar != null) {
            beginUpdate();
            // 进度回退时不播放动画
            if (progress < multipleProgressBar.getProgress()) {
                animated = false;
            }
            multipleProgressBar.setProgress(progress, animated);
            endUpdate();
        }
    }

    /**
     * Repaints the card for a view state, but only for app items (item state 3) with app info. The
     * button is re-enabled first, because states 10 and 3 may have disabled it. progress is a
     * fraction: 0.37 becomes 37 on the op bar. An unknown state resets currentState to -1 and
     * returns before lastState is updated.
     */
    protected void applyState(int state, boolean animate, float progress) {
        if (getData() != null && getData().getState() == 3) {
            AppInfo info = getData().getAppInfo();
            if (info != null) {
                long id = info.getId();
                if (opButton != null && opLayout != null) {
                    opButton.setDuplicateParentStateEnabled(true);
                    opButton.setEnabled(true);
                    opLayout.setEnabled(true);
                }

                switch (state) {
                    case 0:
                        // Entering an idle state from another state resets the op bar to 0 without
                        // animation, so no stale percentage remains.
                        if (animate) setOpProgressAnimated(0, false);
                        if (info.getSpecialType() == 2) {
                            setOpText(info.getSpecialText());
                            setOpButtonStyle(0);
                        } else if (info.isPrivilege()) {
                            setOpText(getResources().getString(R.string.privilege_download));
                            setOpButtonStyle(1);
                        } else {
                            setOpText(getResources().getString(R.string.download));
                            setOpButtonStyle(0);
                        }
                        break;
                    case 4:
                        if (animate) setOpProgressAnimated(0, false);
                        setOpText(getResources().getString(R.string.open));
                        setOpButtonStyle(2);
                        break;
                    case 5:
                        if (animate) setOpProgressAnimated(0, false);
                        setOpText(getResources().getString(R.string.update));
                        setOpButtonStyle(0);
                        break;
                    case 2:
                        // Leaves the progress bars as they are and only swaps in the install label
                        // and a fixed status text.
                        setOpText(getResources().getString(R.string.install));
                        setProgressRightInfo("下载完成");
                        setProgressRightColor(getActivity().getColorValue(R.color.item_content));
                        setOpButtonStyle(1);
                        break;
                    case 1: {
                        // The multiple bar animates only while the card stays in state 1, because
                        // animate means the state has changed. The op bar animates only when not
                        // updating and the cached progress differs from the fresh query. Example:
                        // progress 0.37 moves the op bar to 37 and hides the text button.
                        float taskProgress = AppDownloadManager.getInstance(getActivity()).getProgress(id);
                        long appSize = info.getTotalSize();
                        setProgressValue(taskProgress);
                        setOpProgressAnimated((int) (progress * 100), !updating
                                && taskProgress != progress);
                        setMultipleMax(appSize);
                        setMultipleProgress(progress, !animate);
                        DownloadInfo downloadInfo = downloadManager.getDownloadInfo(info.getId());
                        if (downloadInfo != null) {
                            setProgressRightInfo(downloadInfo.getStatusText());
                        }
                        setMultipleTextColor(getActivity().getColorRes(R.color.item_content));
                        setProgressRightColor(getActivity().getColorValue(R.color.item_content));
                        setOpProgress(taskProgress);
                        // Coming from state 8 (retry) the op bar jumps instead of animating.
                        setOpProgressTo((int) (progress * 100), !updating
                                && lastState != 8);
                        setOpButtonStyle(0);
                    }
                    break;
                    case 6: {
                        float taskProgress = AppDownloadManager.getInstance(getActivity()).getProgress(id);
                        setProgressValue(taskProgress);
                        setOpProgressAnimated((int) (progress * 100), !updating
                                && taskProgress != progress);
                        setMultipleMax(info.getTotalSize());
                        setMultipleProgress(progress, !animate);
                        clearMultipleProgress();
                        clearProgressBar();
                        setProgressRightInfo(getActivity().getString(R.string.download_paused));
                        setProgressRightColor(getActivity().getColorRes(R.color.item_content));
                        // A suspended task replaces the paused status with the suspended text.
                        // Otherwise a download task in state 9 replaces it with the no-space text.
                        if (AppPreferenceStore.getInstance(getActivity()).isTaskSuspended(id)) {

                            setProgressRightInfo("");
                            setMultipleCenterText(getActivity().getString(R.string.suspended_task_txt));

                        } else {

                            DownloadInfo downloadTask = AppDownloadManager.getInstance(getActivity())
                                    .getDownloadInfo(id);
                            if (downloadTask != null && downloadTask.getState() == 9) {

                                setProgressRightInfo("");
                                setMultipleCenterText(getActivity()
                                        .getString(R.string.no_space));

                            }

                        }
                        setOpProgress(taskProgress);
                        // The bar is set without animation, and then setOpText hides it again and
                        // shows the resume button.
                        setOpProgressTo((int) (progress * 100), false);
                        setOpText(getResources().getString(R.string.resume));
                        setOpButtonStyle(1);

                    }
                    break;
                    case 7: {
                        setProgressValue(AppDownloadManager.getInstance(getActivity()).getProgress(id));
                        setOpProgressAnimated((int) (progress * 100), !updating);
                        setMultipleMax(info.getTotalSize());
                        setMultipleProgress(progress, !animate);
                        clearMultipleProgress();
                        setProgressRightInfo("等待中");
                        setProgressRightColor(getActivity().getColorRes(R.color.item_content));
                        setOpText(getResources().getString(R.string.feature_waiting));
                        setMultipleTextColor(getActivity().getColorRes(R.color.item_content));
                        setOpButtonStyle(0);
                    }
                    break;
                    case 8:
                        setProgressRightInfo("下载失败");
                        setProgressRightColor(getActivity().getColorRes(R.color.red));
                        setOpText(getResources().getString(R.string.retry));
                        // Only when state 8 is first entered are the bars stepped to the current
                        // progress and then cleared, so repeated updates in state 8 leave them
                        // alone.
                        if (animate) {
                            setProgressValue(AppDownloadManager.getInstance(getActivity()).getProgress(id));
                            setOpProgressAnimated((int) (progress * 100), !updating);
                            setMultipleMax(info.getTotalSize());
                            setMultipleProgress(progress, true);
                            clearMultipleProgress();
                            resetProgressBars();
                        }
                        setMultipleTextColor(getActivity().getColorRes(R.color.item_content));
                        setOpButtonStyle(0);
                        break;
                    case 9: {
                        setProgressRightInfo("");
                        setMultipleCenterText("空间不足");
                        setProgressRightColor(getActivity().getColorRes(R.color.item_content));
                        setOpText(getResources().getString(R.string.wait_to_check));
                        setMultipleTextColor(getActivity().getColorRes(R.color.item_content));
                        // The bars are cleared only on entry to state 9; the texts and style are
                        // rewritten on every call.
                        if (animate) {
                            setProgressValue(AppDownloadManager.getInstance(getActivity()).getProgress(id));
                            setOpProgressAnimated((int) (progress * 100), false);
                            clearMultipleProgress();
                            clearProgressBar();
                        }
                        setOpButtonStyle(1);
                    }
                    break;
                    case 10: {
                        setProgressRightInfo("检查中");
                        setProgressRightColor(getActivity().getColorRes(R.color.item_content));
                        setOpText(getActivity().getString(R.string.please_wait));
                        // On entry to state 10 the button is also disabled and stops mirroring its
                        // parent's state, so it cannot be pressed while the task is being checked.
                        if (animate) {
                            setProgressValue(AppDownloadManager.getInstance(getActivity()).getProgress(id));
                            setOpProgressAnimated((int) (progress * 100), false);
                            setMultipleMax(info.getTotalSize());
                            setMultipleProgress(progress, true);
                            clearMultipleProgress();
                            clearProgressBar();
                            if (opButton != null && opLayout != null) {
                                opButton.setDuplicateParentStateEnabled(false);
                                opButton.setEnabled(false);
                                opLayout.setEnabled(false);
                            }
                        }
                        setMultipleTextColor(getActivity().getColorRes(R.color.item_content));
                        // Style -1 keeps the default drawable and colours.
                        setOpButtonStyle(-1);
                        break;
                    }
                    case 3:
                        setProgressRightInfo("安装中");
                        setProgressRightColor(getActivity().getColorRes(R.color.item_content));
                        setOpText(getResources().getString(R.string.installing));
                        // The disabling happens only on entry; the re-enable at the top of
                        // applyState undoes it on the next state.
                        if (animate && opButton != null && opLayout != null) {
                            opButton.setDuplicateParentStateEnabled(false);
                            opButton.setEnabled(false);
                            opLayout.setEnabled(false);
                        }
                        setOpButtonStyle(1);
                        break;
                    default:
                        currentState = -1;
                        Logger.error("Undefined state " + state);
                        return;
                }
                // Only states that were handled reach this point, so lastState never holds an
                // undefined value.
                lastState = state;
            }

        }
    }

    public void setProgressRightInfo(CharSequence value) {
        if (progressRightInfo != null) {
            beginUpdate();
            progressRightInfo.setText(value);
            endUpdate();
        }
    }

    public void setProgressRightColor(int color) {
        if (progressRightInfo != null) {
            beginUpdate();
            progressRightInfo.setTextColor(color);
            endUpdate();
        }
    }

    public void setSubInfo(String text) {
        if (subInfoView != null) {
            subInfoView.setText(text);
        }
    }

    public void setRightInfo(String text) {
        if (rightInfoView != null) {
            rightInfoView.setText(text);
        }
    }

    public void setCenterInfo(String text) {
        if (centerInfoView != null) {
            centerInfoView.setText(text);
        }
    }

    /**
     * Shows a blocking loading dialog. The subscribe flow later closes it with
     * dismissSubscribeProgress on both success and failure.
     */
    public static void showSubscribeProgress(MarketBaseActivity activity) {
        String message = activity.getString(R.string.subscribe_app_processing);
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.setDialogTitle(message);
        dialog.showDialog();
    }

    public static void dismissSubscribeProgress(MarketBaseActivity activity) {
        // A finishing activity is skipped, so dialogs are not touched while it is being torn down.
        if (!activity.isFinishing()) activity.dismissAllDialogs();
    }

    /**
     * Sends a network request on the calling thread, so it runs from the worker in onClick. Cached
     * action entries whose element 3 is later than the server time contribute their element 1 to
     * the remove list. Previously failed pairs form the add list, and the new [calendarId,
     * actionId] pair is appended when calendarId > 0. A parse error empties that list, including
     * any entries already collected. If the response is not 200, the new pair is stored as failed
     * for the next report.
     */
    public static void reportSubscribe(Context context, long calendarId, int actionId) {
        SyncSubscribeCalendarRequest request = new SyncSubscribeCalendarRequest(context);
        request.setPath(OpPathLabels.getPath());
        JSONArray eventRemove = new JSONArray();
        try {
            JSONArray array = new JSONArray(
                    PrefsCache.getInstance(context).getSubscribeActionInfo());
            for (int i = 0; i < array.length(); i++) {
                JSONArray ja = array.optJSONArray(i);
                if (ja.optLong(3) > LoginNewRequest.getServerTime())
                    eventRemove.put(ja.optInt(1));
            }
        } catch (Exception ex) {
            eventRemove = new JSONArray();
            Logger.logException(ex);
        }
        JSONArray eventAdd;
        try {
            eventAdd = new JSONArray(
                    PrefsCache.getInstance(context).getSubscribeFailedEventIds());
        } catch (Exception ex) {
            eventAdd = new JSONArray();
            Logger.logException(ex);
        }
        if (calendarId > 0) {
            JSONArray param = new JSONArray();
            param.put(calendarId);
            param.put(actionId);
            eventAdd.put(param);
        }
        if (request.setInput(eventAdd, eventRemove).send() != 200 && calendarId > 0) {
            PrefsCache.getInstance(context)
                    .addSubscribeFailedEvent(actionId, calendarId);
        }
    }

    /**
     * Dispatches by the id of the clicked view: the op area, the area bar, and anything else (the
     * row itself) as the default.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.grp_op: {
                // Item state 3 runs app actions chosen by currentState, state 1 subscribes, and
                // state 2 opens the action page; other item states do nothing.
                switch (getData().getState()) {
                    case 3: {
                        AppInfo appInfo = getData().getAppInfo();
                        if (appInfo != null) {
                            getData().setModel(appInfo);
                            long id = appInfo.getId();
                            switch (getCurrentState()) {
                                case 0: {
                                    appInfo.setPosition(getPosition());
                                    OpPathLabels.appendId(getOpStatId(0));
                                    // Items with special type 2 open a web page instead of
                                    // starting a download; state 0's button text comes from the
                                    // same check in applyState.
                                    if (appInfo.getSpecialType() == 2) {
                                        FeatureListAdapter.openWebPage(getActivity(), appInfo);
                                    } else {
                                        AppDownloadManager.getInstance(activity).downloadApp(
                                                getActivity(), appInfo);
                                    }
                                }
                                break;
                                case 5:
                                    OpPathLabels.appendId(getOpStatId(5));
                                    appInfo.setPosition(getPosition());
                                    AppDownloadManager.getInstance(activity).downloadApp(
                                            getActivity(), appInfo);
                                    break;
                                case 1: {
                                    AppDownloadManager.getInstance(activity).pauseTaskById(id);
                                }
                                break;
                                case 2: {
                                    AppDownloadManager.getInstance(activity).installTask(
                                            id, false, false);
                                }
                                break;
                                case 6: {
                                    AppDownloadManager.getInstance(activity).startTaskById(
                                            getActivity(), id);
                                }
                                break;
                                case 7: {
                                    AppDownloadManager.getInstance(activity).pauseTaskById(id);
                                }
                                break;
                                case 4: {

                                    getActivity().recordAppOpen(
                                            appInfo.getPackageName(), appInfo.getId());
                                    // For source type 3 the download record is removed on a
                                    // background thread, and only when the database still holds a
                                    // row for this id.
                                    if (appInfo.getSourceType() == 3) {
                                        TaskRunner.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (DownloadDatabase.getInstance(getActivity()).countById(
                                                        appInfo.getId()) != 0) {
                                                    AppDownloadManager.getInstance(getActivity())
                                                            .getRecentDownloads();
                                                    AppDownloadManager.getInstance(getActivity())
                                                            .removeTaskById(appInfo.getId());
                                                }
                                            }
                                        });
                                    }
                                }
                                break;
                                case 9: {
                                    AppDownloadManager.getInstance(activity).isTaskInstalled(id);
                                }
                                break;
                                case 8: {
                                    appInfo.setPosition(getPosition());
                                    AppDownloadManager.getInstance(activity).startDownload(
                                            getActivity(), id);
                                }
                                break;
                                default:
                                    break;
                            }
                            // Repaints at once after any action, so the button reflects the new
                            // task state without waiting for a callback.
                            refresh();
                        }
                        break;
                    }
                    case 1: {
                        OpPathLabels.appendId(getSubscribeStatId(1));
                        showSubscribeProgress(getActivity());
                        // The network call runs off the UI thread. On a 200 response the item
                        // becomes state 2, the result is cached and posted, the adapter is
                        // notified, then a calendar event is added and reported. The calendar
                        // title is formatted before the item's title is replaced with the done
                        // text, so the event carries the original title.
                        TaskRunner.execute(new Runnable() {
                            @Override
                            public void run() {
                                final MarketBaseActivity activity = getActivity();
                                final ReservationItemInfo item = getData();
                                if (activity != null && item != null) {
                                    SubscribeResult result = new SubscribeResult();
                                    SubscribeAppRequest request = new SubscribeAppRequest(getActivity());
                                    request.setPath(OpPathLabels.getPath());
                                    if (request.setInput(item.getSubscribeId()).setOutput(result)
                                            .send() == 200) {
                                        item.setDoneNumber(result.getDoneNumber());
                                        item.setState(2);
                                        String calendarTitle = activity.formatResString(R.string.subscribe_calender_title, new Object[]{item.getTitle()});
                                        item.setTitle(activity.getResString(R.string.subscribe_done));
                                        result.setSubscribeId((int) item.getSubscribeId());
                                        PrefsCache.getInstance(getActivity()).addBannerSubscribe(result);
                                        onItemChanged(item);
                                        ActivityResultHub.getInstance().post(result);
                                        activity.notifyAdapter((ListAdapterBase) getListContext());
                                        // Passing 0 always inserts a new event. The description
                                        // falls back to the sub-info when it is empty, and a
                                        // positive id selects the calendar variant of the toast.
                                        long eventId = addCalendarEvent(activity, 0,
                                                calendarTitle,
                                                StringUtils2.isEmpty(item.getDescription()) ?
                                                        item.getSubInfo() : item.getDescription(),
                                                result.getStartTime());
                                        reportSubscribe(activity, eventId, (int) item.getSubscribeId());
                                        dismissSubscribeProgress(activity);
                                        if (eventId > 0)
                                            activity.showToastRes(R.string.subscribe_ok_caledar, Toast.LENGTH_SHORT);
                                        else
                                            activity.showToastRes(R.string.subscribe_ok, Toast.LENGTH_SHORT);
                                        // Without a land token, the action page opens straight after
                                        // subscribing, carrying the subscribe-login extra. Its
                                        // result comes back through onActivityResult.
                                        if (AppPreferenceStore.getInstance(getActivity()).hasNoLandToken()) {
                                            Intent intent = new Intent();
                                            intent.setClass(getActivity(), ActionWebPageActivity.class);
                                            intent.putExtra("ACTION_NAME", getData().getActionName());
                                            intent.putExtra("ACTION_URL", getData().getActionUrl());
                                            intent.putExtra("ACTION_ID", getData().getActionId());
                                            intent.putExtra("ACTION_FROM", 8);
                                            intent.putExtra("EXTRA_SUBSCRIBE_LOGIN_DIV", true);
                                            // Uses the same request code that onActivityResult
                                            // checks, so the page's result can mark this item as
                                            // subscribed.
                                            getActivity().startActivityForResult(intent, 880837380);
                                        }
                                    } else {
                                        dismissSubscribeProgress(activity);
                                        activity.showToastRes(R.string.subscribe_app_failed, Toast.LENGTH_SHORT);
                                    }
                                }
                            }
                        });
                        break;
                    }
                    case 2: {
                        OpPathLabels.appendId(getSubscribeStatId(2));
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ActionWebPageActivity.class);
                        intent.putExtra("ACTION_NAME", getData().getActionName());
                        intent.putExtra("ACTION_URL", getData().getActionUrl());
                        intent.putExtra("ACTION_ID", getData().getActionId());
                        intent.putExtra("ACTION_FROM", 8);
                        getActivity().startActivityForResult(intent, 880837380);
                        break;
                    }
                }

                break;
            }
            case R.id.subscribe_bottom_layout: {
                // Area info is non-null here because updateBottomLayout shows this bar only when
                // area info exists.
                AreaItemInfo info = getData().getAreaInfo();
                if (info.getType() == 2)
                    OpPathLabels.appendId(55640070L);
                else if (info.getType() == 1)
                    OpPathLabels.appendId(55640071L);
                AdAnalyticsManager.getInstance().recordClicked(info);

                Intent intent = new Intent(getActivity(), AreaListWebPageActivity.class);
                intent.putExtra("EXTRA_TYPE", info.getType());
                intent.putExtra("EXTRA_LAUNCH", true);
                if (getData().getAppInfo() != null)
                    intent.putExtra("EXTRA_PACKAGENAME", getData().getAppInfo().getPackageName());
                intent.putExtra("EXTRA_TITLE", info.getTitle());
                intent.putExtra("EXTRA_URL", info.getUrl());
                getActivity().startActivity(intent);
            }
            break;
            default: {
                // A row click goes to the app details when the item is an app action with app
                // info. A special-type 2 app opens its web page, and any other item opens the
                // action page for a result.
                reportDetailClick();
                AdAnalyticsManager.getInstance().recordClicked(getData());
                AppInfo info = getData().getAppInfo();
                if (info != null && getData().isAppAction()) {
                    if (info.getSpecialType() == 2) {
                        FeatureListAdapter.openWebPage(getActivity(), info);
                    } else {
                        Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
                        intent.putExtra("EXTRA_DATA", info);
                        intent.putExtra("EXTRA_DATA_TYPE", 2);
                        getActivity().startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ActionWebPageActivity.class);
                    intent.putExtra("ACTION_NAME", getData().getActionName());
                    intent.putExtra("ACTION_URL", getData().getActionUrl());
                    intent.putExtra("ACTION_ID", getData().getActionId());
                    intent.putExtra("ACTION_FROM", 8);
                    getActivity().startActivityForResult(intent, 880837380);
                }
            }
            break;
        }
    }

    protected void reportDetailClick() {
        OpPathLabels.appendId(55640065L);
    }

    /**
     * Type 1 maps to one statistics id and every other type to the second.
     */
    protected int getSubscribeStatId(int type) {
        if (type == 1) return 55640066;
        else return 55640067;
    }

    /**
     * Type 0 maps to one statistics id and every other type to the second.
     */
    protected int getOpStatId(int type) {
        if (type == 0) return 55640068;
        else return 55640069;
    }

    private String getPackageKey() {
        return getData().getPackageName();
    }

    protected String getIconKey() {
        return getData().getIconUrl();
    }

    /**
     * Serves an image from DrawableCache. A hit on either current key sets that key's loaded flag,
     * which setDrawable then uses to treat the image as a cached one.
     */
    @Override
    public Drawable getDefaultDrawable(Object type) {
        Drawable drawable = null;
        if (type != null) {
            drawable = DrawableCache.getDrawable(type);
            if (drawable != null && type.equals(primaryKey)) {
                primaryLoaded = true;
            } else if (drawable != null && type.equals(secondaryKey)) {
                secondaryLoaded = true;
            }
        }
        return drawable;
    }

    @Override
    public Drawable getErrorDrawable(Object data) {
        // The fallback lookup key is the hash code of the data string. The package key gets the
        // item icon size and any other key the default size, and a network-backed fetch runs only
        // if the sized cache lookup returns null.
        String key = String.valueOf(data.hashCode());
        Drawable drawable = ImageLoader3.loadDrawableWithSize(getActivity(), key, false,
                data.equals(getPackageKey()) ? ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD
                        : ImageLoader3.ImageSize.ICON_DEFAULT_IMAGELOAD);
        if (drawable == null) {
            drawable = ImageLoader3.fetchDrawableCached(getActivity(), key, (String) data, false,
                    data.equals(getPackageKey()) ? ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD
                            : ImageLoader3.ImageSize.ICON_DEFAULT_IMAGELOAD);
        }
        return drawable;
    }

    @Override
    public boolean needsLoad(Object type) {
        // Only the two keys bound by bindView are worth loading; any other key, or null, returns
        // false.
        return type != null && (type.equals(secondaryKey) || type.equals(primaryKey));
    }

    @Override
    public void setPosition(int position) {
        // After the position update, the item's own data and then its area info are loaded.
        super.updatePosition(position, false);
        loadData();
        loadItem(getData().getAreaInfo(), false);
    }

    @Override
    protected boolean isCompact() {
        // True when either the icon or the picture is already in DrawableCache.
        return DrawableCache.getDrawable(getPackageKey()) != null
                || DrawableCache.getDrawable(getIconKey()) != null;
    }

    @Override
    public void setDrawable(Object type, Drawable drawable) {
        // The image is cached and retained, then routed by key: the package key goes to the icon
        // and the icon URL to the picture frame. A fresh icon (primaryLoaded false) is passed with
        // the default flag true, and a fresh image of either kind also triggers loadItem when the
        // row is in the visible list. A cached hit only clears its flag.
        if (drawable != null && type != null) {
            if (type.equals(getPackageKey())) {
                DrawableCache.putDrawable(type, drawable);
                DrawableCache.retainDrawable(drawable);
                if (primaryLoaded) {
                    primaryLoaded = false;
                    setIconDrawable(drawable, false);
                } else {
                    setIconDrawable(drawable, true);
                    if (isInVisibleList())
                        loadItem(getData(), true);
                }

            } else if (type.equals(getIconKey())) {
                DrawableCache.putDrawable(type, drawable);
                DrawableCache.retainDrawable(drawable);
                picFrame.setFrameDrawable(drawable, false);
                if (secondaryLoaded) {
                    secondaryLoaded = false;
                } else {
                    if (isInVisibleList())
                        loadItem(getData(), true);
                }
            }
        }
    }

    @Override
    public void bindView() {
        // requestImage is called with the previous keys before they are overwritten, and the flags
        // and visuals are cleared before the new keys are displayed. The order keeps a late image
        // for the old key out of the new binding.
        imageLoader.requestImage(primaryKey, this);
        imageLoader.requestImage(secondaryKey, this);
        primaryLoaded = false;
        secondaryLoaded = false;
        setIconDrawable((Drawable) null, false);
        if (picFrame != null)
            picFrame.setForegroundDrawable(null);
        primaryKey = getPackageKey();
        imageLoader.displayImage(primaryKey, this);
        secondaryKey = getIconKey();
        imageLoader.displayImage(secondaryKey, this);
    }

    @Override
    public void unbindView() {
        // Same call as the first step of bindView, made with the keys that are currently bound.
        imageLoader.requestImage(primaryKey, this);
        imageLoader.requestImage(secondaryKey, this);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the action page's result code for this request code is handled, and only for the
        // card whose subscribe id matches. A non-empty done number marks the item as subscribed,
        // exactly like the worker in onClick. Returning false leaves the result unclaimed for
        // other listeners.
        if (requestCode == 880837380 && resultCode == 143096208) {
            int subscribeId = data.getIntExtra("EXTRA_SUBSCRIBE_ID", 0);
            if (subscribeId == getData().getSubscribeId()) {
                String doneNumber = data.getStringExtra("EXTRA_SUBSCRIBE_DONE_NUMBER");
                if (!StringUtils2.isEmpty(doneNumber)) {
                    getData().setState(2);
                    getData().setTitle(getActivity().getResString(R.string.subscribe_done));
                    getData().setDoneNumber(doneNumber);
                    onItemChanged(getData());
                    getActivity().notifyAdapter((ListAdapterBase) getListContext());
                }
            }
        }
        return false;
    }

    /**
     * Empty hook that runs after the item is marked subscribed, either by the subscribe worker or
     * by an activity result.
     */
    protected void onItemChanged(ReservationItemInfo data) {

    }

    /**
     * Converts startTime from seconds to milliseconds and makes the event end 1 ms after it
     * starts. Example: 1000 gives dtstart 1000000 and dtend 1000001. The calendar id and time zone
     * are fixed, and hasAlarm matches the reminder row added after an insert.
     */
    private static ContentValues buildEventValues(String title, String description, long startTime) {
        ContentValues values = new ContentValues();
        values.put("calendar_id", 1);
        values.put("title", title);
        values.put("description", description);
        long time = startTime * 1000;
        values.put("dtstart", time);
        values.put("dtend", time + 1);
        values.put("eventStatus", 0);
        values.put("eventTimezone", "GMT+8:00");
        values.put("hasAlarm", 1);
        return values;
    }

    private static ContentValues buildReminderValues(long eventId) {
        ContentValues values = new ContentValues();
        values.put("event_id", eventId);
        // The reminder fires 5 minutes before dtstart.
        values.put("minutes", 5);
        values.put("method", 1);
        return values;
    }

    /**
     * Output of the subscribe request. subscribeId is set from the item afterwards, startTime in
     * seconds feeds the calendar event, and the object is cached and posted through
     * ActivityResultHub.
     */
    public static class SubscribeResult {

        private int subscribeId;
        private long startTime;
        private String doneNumber;

        public int getSubscribeId() {
            return subscribeId;
        }

        public void setSubscribeId(int subscribeId) {
            this.subscribeId = subscribeId;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public String getDoneNumber() {
            return doneNumber;
        }

        public void setDoneNumber(String doneNumber) {
            this.doneNumber = doneNumber;
        }
    }
}
