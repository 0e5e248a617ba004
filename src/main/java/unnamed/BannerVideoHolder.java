/*
 * Builds and drives a list card that shows a video banner: a cover with a play icon stacked over a
 * player container, plus, for banner type 3, a title row, a video title and an embedded app item.
 * The constructor builds the view tree once through initView, and setupHolder rebinds it to the
 * current BannerVideoInfo, where it adopts, keeps or tears down the BannerVideoView stored on that
 * data and then queues auto-play. Playback begins in startPlayer, called from a cover tap or the
 * mobile-data dialog, and ends in destroyPlayer, which brings the cover back. Activity lifecycle
 * callbacks, page-dock and group-click events, and player completion all go through postAutoPlay.
 * postAutoPlay runs on the activity's handler and, for most event types, waits DELAY_MS before
 * asking AutoPlayManager to choose a video. The two static pending tasks are shared by every
 * holder, so a new dock or group-click request cancels the one still waiting.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

/**
 * Each interface links the card to one source of events: list binding, player completion, taps on
 * the title and cover, AppManager lifecycle and task callbacks, and cover-image loading through
 * ImageLoader3.
 */
public class BannerVideoHolder extends BaseCardItem implements ItemView, BannerVideoView.OnFinishListener,
         View.OnClickListener, AppManager.ActivityListener, AppManager.TaskListener, ImageLoader3.ImageTarget {

    /**
     * Root of the card as returned by getRootView; its overridden isShown is the visibility test
     * that every auto-play decision relies on.
     */
    private LinearLayout rootLayout;

    private RelativeLayout bannerLayout;
    private RelativeLayout playerContainer;
    private RelativeLayout coverLayout;
    private LinearLayout adContainer;
    private ImageView playIcon;

    private TextView videoTitleView;
    private TextView subtitleView;
    private BannerAppItem adHolder;
    private View divider;
    private LinearLayout titleRow;

    /**
     * Non-null only while this holder owns a player, either created in startPlayer or adopted in
     * setupHolder; destroyPlayer sets it back to null.
     */
    private BannerVideoView videoPlayer;

    /**
     * Static, so every holder shares it: the most recent group-click runnable, kept so that the
     * next click can remove it before it runs.
     */
    static Runnable pendingMainGroupTask;
    /**
     * Same idea for page-dock requests: only the most recently docked position survives the delay.
     */
    static Runnable pendingPageDockedTask;

    @Override
    public void setData(Object data) {
        BannerVideoInfo bannerVideoInfo = (BannerVideoInfo) data;
        bindData(bannerVideoInfo);
    }

    /**
     * Event codes for postAutoPlay; TYPE_INIT is the only code that skips the visibility check
     * there.
     */
    private final int TYPE_INIT = 0;
    private final int TYPE_RESUME = 1;
    private final int TYPE_PAGE_DOCKED = 2;
    private final int TYPE_GROUP_CLICK = 3;
    private final int TYPE_COMPLETE = 4;
    /**
     * Delay applied to the resume, dock, group-click and completion requests before a video is
     * chosen.
     */
    private final int DELAY_MS = 1500;

    /**
     * When set, it supplies the list selection for TYPE_INIT, and it receives the player's
     * full-screen container as an interceptor view for banner types other than 2.
     */
    private BaseChannelView listPositionProvider;
    /**
     * Set by beginUpdate and cleared by endUpdate around view changes.
     */
    private boolean updating = false;
    private boolean dividerVisible = false;
    private int screenWidth;
    private int screenHeight;
    /**
     * -1 means not yet computed. initView sets it to minus half the banner height, so the card
     * still counts as shown while up to half of it is above the screen top. For example, a 400 px
     * banner gives -200, so a root at y = -150 passes.
     */
    private int topOffset = -1;
    /**
     * Pixels at the bottom of the screen that count as hidden; nonzero only for a MarketListView
     * inside MainActivity.
     */
    private int bottomOffset = 0;
    private AbsListView listView;
    /**
     * The constructor's play flag, handed on to the embedded app item when it is created.
     */
    private boolean autoPlayEnabled;

    /**
     * Screen size is read only here, so the isShown bounds keep the size seen at construction. A
     * non-null listContext gets setFlagEnabled(true) before the views are built.
     */
    public BannerVideoHolder(MarketBaseActivity activity, AbsListView listView,
            ListAdapterBase listContext, BannerVideoInfo data, boolean play, boolean dividerVisible) {
        super(activity, data, listContext, play);
        this.listView = listView;
        this.autoPlayEnabled = play;
        if (listContext != null) {
            listContext.setFlagEnabled(true);
        }
        AppStateManager.getInstance();
        screenWidth = AppStateManager.screenWidth;
        screenHeight = AppStateManager.screenHeight;
        if (activity instanceof MainActivity && listView instanceof MarketListView) {
            // The list's bottom padding plus 30 dp; for example, 60 px padding plus 90 px (30 dp
            // at 3x density) makes 150 px, so a 1920 px screen treats y ≥ 1770 as off screen.
            bottomOffset = listView.getPaddingBottom() + activity.dipToPx(30.0F);    
        }
        this.dividerVisible = dividerVisible;
        initView();
    }

    /**
     * Standalone form with no list, adapter, auto-play flag or top divider; it registers with
     * AppManager at once instead of waiting for setupHolder.
     */
    public BannerVideoHolder(final MarketBaseActivity activity, final BannerVideoInfo data) {
        this(activity, null, null, data, false, false);
        registerAppManager();
    }

    /**
     * Builds the views from top to bottom: the divider; for type 3 the title row and video title;
     * the banner with the player container under the cover; and for type 3 an ad background, the
     * ad container and a second divider.
     */
    public void initView() {
        // Computed only once, because initView reuses the holder's fields and the banner height
        // comes from the current data.
        if (topOffset == -1) {
            topOffset = -AutoPlayManager.getBannerHeight(activity, (BannerVideoInfo)getData()) / 2;
        }
        //--ROOT VIEW
        rootLayout =new LinearLayout(activity){
            private boolean wasShown = false;

            @Override
            protected void onLayout(boolean changed, int left, int top, int right,
                    int bottom) {
                super.onLayout(changed, left, top, right, bottom);
            }

            // The card counts as shown only when its top-left corner on screen has x in [0,
            // screenWidth) and y in [topOffset, screenHeight - bottomOffset), and the framework's
            // own isShown is also true. If getLocationOnScreen throws, loc stays {0, 0}, which
            // passes the bounds, so the result then depends on super.isShown() alone.
            @Override
            public boolean isShown() {
                int[] loc = new int[2];
                try {
                    getLocationOnScreen(loc);
                } catch (Throwable e) {
                }
                final boolean result = loc[0] >= 0 && loc[1] >= topOffset
                        && loc[1] < screenHeight - bottomOffset && loc[0] < screenWidth;
                return result && super.isShown();
            }

        };
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        divider = new View(activity);
        Drawable drawable= activity.getDrawableById(R.drawable.divider);

        divider.setBackgroundDrawable(drawable);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, activity.dipToPx(8.0F));
        rootLayout.addView(divider, dividerParams);
        // Must follow the divider's creation, because setDividerVisible does nothing while divider
        // is null.
        setDividerVisible(dividerVisible);
        // --horizontal padding
        final int padding =activity.getDimensionPixelSize(R.dimen.list_icon_padding_left);
        //--title layout in flow item 
        LinearLayout.LayoutParams layout1Params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only banner type 3 gets the clickable title row with its arrow icon and the separate
        // video title under it.
        if (((BannerVideoInfo) getData()).getBannerType() == 3) {

            titleRow = new LinearLayout(activity);
            titleRow.setId(R.id.banner_single_title);
            titleRow.setOrientation(LinearLayout.HORIZONTAL);
            titleRow.setGravity(Gravity.BOTTOM|Gravity.LEFT);
            titleRow.setPadding(padding, activity.dipToPx(8.0F), padding, 0);
            // Taps arrive in onClick under the id banner_single_title and launch the title action.
            titleRow.setOnClickListener(this);
            rootLayout.addView(titleRow, layout1Params);
            subtitleView = new TextView(activity);
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getActivity().getDimension(R.dimen.list_item_info_text_size));
            subtitleView.setTextColor(activity.getColorById(R.color.item_content));
            subtitleView.setLines(1);
            subtitleView.setGravity(Gravity.LEFT);
            subtitleView.setEllipsize(TextUtils.TruncateAt.END);
            subtitleView.setText(((BannerVideoInfo) getData()).getSubtitle());
            LinearLayout.LayoutParams itemTitleParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemTitleParams.rightMargin = activity.dipToPx(5.0F);
            titleRow.addView(subtitleView, itemTitleParams);
            ImageView previewIconImageView = new ImageView(activity);
            drawable= activity.getImageDrawable(R.drawable.arrow_right_sigle);
            previewIconImageView.setImageDrawable(drawable);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = activity.dipToPx(2.0F);
            titleRow.addView(previewIconImageView, layoutParams);
          
            // --TITLE
            videoTitleView = new TextView(activity);

            // This id sends taps to the app link branch in onClick.
            videoTitleView.setId(R.id.video_title);
            videoTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getActivity().getDimension(R.dimen.general_rule_f_6));
            videoTitleView.setTextColor(activity.getColorById(R.color.general_rule_c_5));
            videoTitleView.setLines(1);
            videoTitleView.setGravity(Gravity.LEFT);
            videoTitleView.setEllipsize(TextUtils.TruncateAt.END);
            videoTitleView.setText(((BannerVideoInfo) getData()).getVideoTitle());

            videoTitleView.setOnClickListener(this);
            videoTitleView.setPadding(padding, activity.dipToPx(7.0F), padding, 0);
            LinearLayout.LayoutParams itemContentParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootLayout.addView(videoTitleView, itemContentParams);
            
            
        }
        
        
        // --BANNER
        bannerLayout = new RelativeLayout(activity);
        // Type 3 insets the banner by the horizontal list padding and 9 dp on top, so it lines up
        // with the title above.
        if (((BannerVideoInfo) getData()).getBannerType() == 3){
        	 bannerLayout.setPadding(padding, activity.dipToPx(9.0F), padding, 0);
        	
        }
        LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(bannerLayout, bannerParams);
        // --PLAYER CONTAINER
        playerContainer =new RelativeLayout(activity);
        // The player container and the cover use the same height and share bannerLayout; the cover
        // is added later, so it draws over the player until startPlayer hides it.
        RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AutoPlayManager.getBannerHeight(activity, (BannerVideoInfo)getData()));
        bannerLayout.addView(playerContainer, playerParams);
        
        
        // --BANNER COVER LAYOUT
        coverLayout = new RelativeLayout(activity);

        coverLayout.setBackgroundColor(activity.getColorById(R.color.bg_banner_video_default));
        // This id makes a tap on the cover start playback in onClick.
        coverLayout.setId(R.id.video_banner_play);
        coverLayout.setOnClickListener(this);

        // --VIDEO PLAY ICON
        playIcon= new ImageView(activity);

        playIcon.setImageDrawable(activity.getImageDrawable(R.drawable.video_play));

        RelativeLayout.LayoutParams playParams = new RelativeLayout.LayoutParams(
        		activity.getDimensionPixelSize(R.dimen.video_play_width),activity.getDimensionPixelSize(R.dimen.video_play_width));
        playParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        coverLayout.addView(playIcon, playParams);

        // --COVER LAYOUT PARAMS
        RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AutoPlayManager.getBannerHeight(activity, (BannerVideoInfo)getData()));
        bannerLayout.addView(coverLayout, coverParams);

        if (((BannerVideoInfo) getData()).getBannerType() == 3) {
            // Added after the cover and with the same height, so this background draws over the
            // cover for type 3.
            View adBg = new View(activity);
            adBg.setBackgroundResource(R.drawable.ads_background);

            RelativeLayout.LayoutParams adBgParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, AutoPlayManager.getBannerHeight(activity, (BannerVideoInfo)getData()));
            bannerLayout.addView(adBg, adBgParams);

            adContainer = new LinearLayout(activity);
            LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Left empty here; bindAd fills it with the app item's view during setupHolder.
            rootLayout.addView(adContainer, adParams);
            addDivider();
        }
        

        // bindView starts loading the cover image. With no video URL, the play icon is hidden and
        // the cover's click listener removed, so a tap can never reach startPlayer.
        bindView();
        if (StringUtils2.isEmpty((CharSequence) ((BannerVideoInfo) getData()).getVideoUrl())) {
            playIcon.setVisibility(View.GONE);
            coverLayout.setOnClickListener(null);
        } 
    }
   
   
    /**
     * Before initView has created the divider this call does nothing, and it leaves even the
     * stored flag unchanged.
     */
    public void setDividerVisible(boolean visible){
    	if (divider != null) {
    		this.dividerVisible = visible;

    		int visibility = dividerVisible ? View.VISIBLE : View.GONE;
    		divider.setVisibility(visibility);
    	}
    }
    /**
     * Creates a separate divider below the ad container; setDividerVisible never touches it.
     */
    private void addDivider() {
        View divider = new View(activity);
        Drawable drawable =activity.getDrawableById(R.drawable.divider);

        divider.setBackgroundDrawable(drawable);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, activity.dipToPx(8.0F));
        rootLayout.addView(divider, dividerParams);
    }
    /**
     * Returns without doing anything when the data or its AppInfo is null. Otherwise it picks one
     * of four player cases: tear down, adopt the player stored on the data, mark attached when the
     * same player was last bound by a holder with a different hash, or mark not attached. It then
     * rebinds titles, the app item and images, and queues TYPE_INIT auto-play.
     */
    public void setupHolder() {

        if (getData() == null || ((BannerVideoInfo) getData()).getAppInfo() == null) {
            return;
        }
        Logger.debug("---setupHolder---" + this + "---" + ((BannerVideoInfo) getData()).getPlayer() + "---"
                + ((BannerVideoInfo) getData()).getClass() + ",mVideoPlayer " + videoPlayer
                + ((BannerVideoInfo) getData()).toString());
        beginUpdate();
        //--STOP player
        if (((!activity.isOverlayShowing()) && ( (videoPlayer != null ) && !AutoPlayManager.isPlayingHolder(this)))||
            (videoPlayer != null && !videoPlayer.getVideoInfo().getVideoId().equals(((BannerVideoInfo) getData()).getVideoId()))) {
            Logger.debug("---player---" + activity.getDialogOverlay().getVisibility() + "---" + videoPlayer);

            destroyPlayer();
            AutoPlayManager.removeAutoPlay((BannerVideoInfo) getData());
        } else if (videoPlayer == null && !activity.isOverlayShowing() && ((BannerVideoInfo) getData()).getPlayer() != null
                && !((BannerVideoInfo) getData()).getPlayer().isFinished() && listView != null && listView.isShown()) {
            // Adopt case: this holder has no player, no overlay is showing, the data carries an
            // unfinished player, and the list is shown. The player moves into this card and
            // resumes.
            videoPlayer = ((BannerVideoInfo) getData()).getPlayer();
            Logger.debug("setupHolder mVideoPlayer "+videoPlayer);
            
            // A view can have only one parent, and the addView below would throw if the container
            // were still attached elsewhere. Note that the old parent is emptied completely.
            ViewGroup ngroup = (ViewGroup) videoPlayer.getFullScreenContainer().getParent();
            if (ngroup != null) {
                ngroup.removeAllViews();
            }
            videoPlayer.setTopImageView(coverLayout);
            playerContainer.addView(videoPlayer.getFullScreenContainer());
            AutoPlayManager.setPlayingHolder(this);
            videoPlayer.resumePlayer();
            final BannerVideoInfo videoInfo = (BannerVideoInfo) getData();
            videoInfo.setPlayerAttached(true);

            // Posted so the attach above finishes first. Once the data's player reference is
            // cleared, the adopt case can no longer match for any other holder, while this holder
            // keeps the player in videoPlayer.
            activity.post(new Runnable() {

                @Override
                public void run() {
                    Logger.debug("setupholder in post  getData().setPlayer(null)!");
                    videoInfo.setPlayer((BannerVideoView) null);
                }
            });
        } else if (videoPlayer != null && videoPlayer == ((BannerVideoInfo) getData()).getPlayer()
                && hashCode() != ((BannerVideoInfo) getData()).getHolderHash()) {
            ((BannerVideoInfo) getData()).setPlayerAttached(true);
        } else {
            ((BannerVideoInfo) getData()).setPlayerAttached(false);
        }


        // An empty video title hides its view; an empty subtitle keeps the text already shown.
        setVideoTitle(((BannerVideoInfo) getData()).getVideoTitle());
        setSubtitle(((BannerVideoInfo) getData()).getSubtitle());
        AppInfo appInfo = ((BannerVideoInfo) getData()).getAppInfo();
        // The embedded app item is created once per holder, only for type 3 data with an AppInfo;
        // later rebinds reuse it with the new data.
        if (appInfo != null && ((BannerVideoInfo) getData()).getBannerType() == 3) {
            if (adHolder == null) {
                adHolder = new BannerAppItem( getActivity(), (LaunchItemInfo) getData(), listContext,
                        appInfo, autoPlayEnabled) {
                    @Override
                    public long getActionId(int sourceType) {
                        long order;
                        switch (sourceType) {
                            case 1:
                                order = 25165853L;
                                break;
                            case 2:
                                order = 25165854L;
                                break;
                            case 3:
                                order = 25165855L;
                                break;
                            default:
                                order = 25165852L;
                                break;
                        }
                        return order;
                    }
                };
                adHolder.bindApp((LaunchItemInfo) getData(), appInfo);
            } else {
                adHolder.bindApp((LaunchItemInfo) getData(), appInfo);
            }
            // Runs only after bindApp, so the item's view holds the current app when it is
            // attached.
            bindAd((BannerVideoInfo) getData(), adHolder, appInfo);
        }

        // Runs again because the data may have changed since initView, and image requests are
        // keyed by the current banner and cover images.
        bindView();
        // Title mode 0 shows the title row and any other mode hides it; cards that are not type 3
        // have no row.
        if (titleRow != null && ((BannerVideoInfo) getData()).getTitleMode() == 0){
            titleRow.setVisibility(View.VISIBLE);
        } else if (titleRow != null) {
            titleRow.setVisibility(View.GONE);
        }
        endUpdate();

        // Queued through the handler, so AutoPlayManager sees the card after this pass has
        // finished.
        autoPlay(TYPE_INIT);
        ((BannerVideoInfo) getData()).setHolderHash(hashCode());
        // Registration is posted and therefore runs after setupHolder returns.
        registerAppManager();

    }

    /**
     * The item's view is added only when it has no parent, so calling this again on the same item
     * adds nothing.
     */
    private void bindAd(BannerVideoInfo data, BannerAppItem holder, AppInfo app) {
        holder.bindView();
        View adView =holder.getRootView();
        if (adView.getParent() == null) {
            adContainer.addView(adView);
        }
    }

    public void beginUpdate() {
        updating = true;
    }

    public void endUpdate() {
        updating = false;
    }

    /**
     * An empty title clears the text and hides the view; a non-empty title makes it visible again.
     * Cards that are not type 3 have no view here, so nothing happens.
     */
    public void setVideoTitle(String title) {
        if (videoTitleView != null) {
            beginUpdate();
            if (StringUtils2.isEmpty((CharSequence) title)) {
                videoTitleView.setText("");
                videoTitleView.setVisibility(View.GONE);
            } else {
                videoTitleView.setVisibility(View.VISIBLE);
                videoTitleView.setText(title);
            }
            endUpdate();
        }
    }

    /**
     * Unlike setVideoTitle, an empty subtitle leaves the previous text in place and never hides
     * the view.
     */
    public void setSubtitle(String subTitle) {
        if (subtitleView != null && !StringUtils2.isEmpty((CharSequence) subTitle) ) 
         {
            beginUpdate();
            subtitleView.setText(subTitle);
            endUpdate();
        }
    }
 
    
    /**
     * startPlayer registers the interceptor view and destroyPlayer removes it, both through this
     * field, so keep it unchanged while a player exists.
     */
    public void setListPositionProvider(BaseChannelView listPositionProvider) {
        this.listPositionProvider = listPositionProvider;
    }

   
    public BannerVideoView getVideoPlayer() {
    
        return videoPlayer;
    }
    /**
     * playType goes to the new BannerVideoView and to tracking; taps pass 1. With no video URL it
     * only disables the cover, as initView does. Otherwise it builds a player only when none
     * exists, stores it on the data, marks this holder as playing and resumes it.
     */
    public void startPlayer(int playType) {

        if (StringUtils2.isEmpty((CharSequence) ((BannerVideoInfo) getData()).getVideoUrl())) {
            playIcon.setVisibility(View.GONE);
            coverLayout.setOnClickListener(null);
        } else {

            if (videoPlayer == null) {
                videoPlayer = new BannerVideoView( activity, (BannerVideoInfo) getData(), playType);
                // Type 2 banners never register an interceptor; destroyPlayer checks the same
                // condition, so adding and removing stay paired.
                if (listPositionProvider != null && 2 != ((BannerVideoInfo) getData()).getBannerType()) {
                    listPositionProvider.addInterceptorView(videoPlayer.getFullScreenContainer());
                }
                playerContainer.addView(videoPlayer.getFullScreenContainer());
                videoPlayer.setTopImageView(coverLayout);
                videoPlayer.init();
                videoPlayer.setOnFinishListener(this);
                // The player's background comes from the small-drawable cache that setDrawable
                // fills, so the same cover image shows inside the player.
                videoPlayer.setBackground(DrawableCache.getSmallDrawable(((BannerVideoInfo) getData()).getCoverImage()));
                coverLayout.setVisibility(View.GONE);

                // Tracked only when a player is created, not when an existing one is resumed.
                OperationTracker.trackBannerVideo(activity, (BannerVideoInfo) getData(),
                        0, playType);
                
            }

            Logger.warn("startPlayer mVideoPlayer "+videoPlayer,new Exception());
            // Stores the player on the data, which lets setupHolder in another holder adopt it
            // later.
            setVideoPlayer(videoPlayer);
            AutoPlayManager.setPlayingHolder(this);
            AutoPlayManager.recordAutoPlay(this);
            // If start throws, the player is torn down and the holder is no longer marked as playing.
            try {
                videoPlayer.resumePlayer();
            } catch (Exception e) {
                Logger.debug("startPlayer failed " + e);
                destroyPlayer();
                setVideoPlayer(null);
            }
        }   
    }
    /**
     * With no player it only shows the cover again. Otherwise the interceptor is removed while
     * videoPlayer is still set, then the field is cleared, the container emptied and the playing
     * mark released. The data's player reference is left alone; callers that need it cleared call
     * setVideoPlayer(null).
     */
    public void destroyPlayer() {
        beginUpdate();
        if (videoPlayer != null) {
            videoPlayer.destroyPlayer();
            if (listPositionProvider != null && 2 != ((BannerVideoInfo) getData()).getBannerType()) {
                listPositionProvider.removeInterceptorView(videoPlayer.getFullScreenContainer());
            }
            videoPlayer = null;
            Logger.debug("destoryPlayer mVideoPlayer "+videoPlayer+"---"+this);

            playerContainer.removeAllViews();
            AutoPlayManager.releasePlayingHolder(this);
        }
        endUpdate();
        coverLayout.setVisibility(View.VISIBLE);
        coverLayout.requestLayout();
    }

    /**
     * Does nothing when no player is attached.
     */
    public void pausePlayer() {
        if (videoPlayer != null) {
            videoPlayer.pausePlayer(false);
        }

    }

    /**
     * Writes only to the data; this holder's videoPlayer field is not changed.
     */
    public void setVideoPlayer(BannerVideoView banner) {
        ((BannerVideoInfo) getData()).setPlayer(banner);
    }

    /**
     * Shown when the cover is tapped on mobile data before playback has been allowed.
     */
    private BaseMarketDialog createMobileDataDialog() {
        BaseMarketDialog.Builder builder = new BaseMarketDialog.Builder(activity);
        builder.setTitle(activity.getStringById(R.string.dlg_title_common))
                .setButtonsVisible(true);
        builder.setContentText(R.string.video_load_mobile);
        builder
                .setNegativeButtonText(R.string.cancel)
                .setNegativeButtonListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After cancel the cover comes back only when no player exists; an
                        // existing player keeps its state.
                        if (videoPlayer == null) {
                            coverLayout.setVisibility(View.VISIBLE);
                        }

                    }
                })
                .setPositiveButtonText(activity.getStringById(R.string.dialog_proceed))
                .setPositiveButtonListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This is a shared flag, so once the user proceeds, later cover taps on
                        // any holder skip the dialog.
                        AutoPlayManager.autoPlayEnabled.set(true);
                        startPlayer(1);

                    }
                });
        BaseMarketDialog create = builder.create();
        // Touches outside the dialog do not close it, so one of the two buttons decides.
        create.setCanceledOnTouchOutside(false);
        return create;
    }

    /**
     * Passed to the embedded app item; cards without one do nothing.
     */
    @Override
    public void refreshGif() {
        if (adHolder != null) {
            adHolder.refreshGif();
        }
    }

    /**
     * Refreshes the app item's state; cards without one do nothing.
     */
    public void refreshState() {
        if (adHolder != null) {
            adHolder.updateState(null);
        }
    }

    /**
     * Compares by identity with the activity that owns this holder.
     */
    @Override
    public boolean matchesActivity(MarketBaseActivity activity) {
        return getActivity() == activity;
    }

    @Override
    public void onPause() {}

    /**
     * Skipped when there is no data or video id. It queues TYPE_RESUME, which waits DELAY_MS, and
     * then restores the player's view state at once. A user-paused, non-fullscreen player shows
     * the cover and is set to resume automatically. In AppDetailsActivity, a player that is
     * neither playing nor fullscreen also shows the cover.
     */
    @Override
    public void onResume() {
        if (getData() == null || ((BannerVideoInfo) getData()).getVideoId() == null) {
            return;
        }
        Logger.debug("onActivityResume:" + this+", mVideoPlayer "+videoPlayer);
        autoPlay(TYPE_RESUME);
        BannerVideoView player = videoPlayer;

        // When the overlay is visible, its system UI is put back into fullscreen after returning.
        if (activity.isOverlayShowing()) {
            activity.getDialogOverlay().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        if (player != null) {
            if (player.isUserPaused() && !player.isFullScreen()) {
                coverLayout.setVisibility(View.VISIBLE);
                player.setAutoResume(true);
            } else {
                if ((activity instanceof AppDetailsActivity)){
                    if (!player.isPlaying() && !player.isFullScreen()) {
                        coverLayout.setVisibility(View.VISIBLE);
                    }
                }
               
            }
            player.onResume();
        }
    }

    /**
     * Clears this data from auto-play. A player still running gets autoResume false, while one
     * already paused keeps its setting. The cover comes back unless the player is fullscreen. A
     * finished player is also removed from the auto-play record.
     */
    @Override
    public void onStop() {
        Logger.debug("onActivityPause:" + this+", mVideoPlayer "+videoPlayer);
        if (getData() == null) {
            return;
        }
        AutoPlayManager.clearAutoPlay((BannerVideoInfo) getData());
        BannerVideoView player = videoPlayer;
        if (player != null) {
            if (!player.isPlayerPaused())
                player.setAutoResume(false);
            if (!player.isFullScreen()) {
                coverLayout.setVisibility(View.VISIBLE);
                coverLayout.requestLayout();
            }

            player.onPause();
            if (player.isFinished()) {
                AutoPlayManager.removeAutoPlay((BannerVideoInfo) getData());
            }
        }
    }

    /**
     * Releases AutoPlayManager's current list only when it is this holder's adapter, then destroys
     * the player, resets auto-play and posts the unregister.
     */
    @Override
    public void onHostDestroy() {
        Logger.debug("onActivityDestroy:" + this);
        if (listContext != null && listContext == AutoPlayManager.currentPlayList) {
            AutoPlayManager.currentPlayList = null;
        }
        destroyPlayer();
        AutoPlayManager.resetAutoPlay();
        unregisterAppManager();

    }

    /**
     * Posted to the activity, so registration happens later. Banner type 2 gets only the activity
     * listener; unregisterAppManager removes both listeners whatever the type.
     */
    private void registerAppManager() {
        getActivity().post(new Runnable() {
            
            @Override
            public void run() {
                AppManager.getInstance((Context) activity).addActivityListener(activity, BannerVideoHolder.this);
                if (((BannerVideoInfo) getData()).getBannerType() != 2) {
                    AppManager.getInstance((Context) activity).addTaskListener((AppManager.TaskListener) BannerVideoHolder.this);
                }
            }
        });
    }

    private void unregisterAppManager() {
        getActivity().post(new Runnable() {

            @Override
            public void run() {
                AppManager.getInstance((Context) activity).removeActivityListener((AppManager.ActivityListener) BannerVideoHolder.this);
                AppManager.getInstance((Context) activity).removeTaskListener(BannerVideoHolder.this);

            }
        });
    }

    /**
     * Position -1 means the event has no list position.
     */
    private void autoPlay(final int type) {
        postAutoPlay(type, -1);
    }

    /**
     * The work runs in a posted runnable, so the checks see the card after layout. A request goes
     * ahead when there is no list view (standalone card), the type is TYPE_INIT, or the root
     * passes its own isShown; otherwise it is dropped.
     */
    private void postAutoPlay(final int type, final int position) {
        activity.post(new Runnable() {

            @Override
            public void run() {
                Logger.debug("autoPlayVideo ---type " + type + "---position---" + position
                        + "---mListView---" + (listView == null ? null : listView.isShown())
                        + "---mRootView.isShown()---" + rootLayout.isShown());
                if (listView == null || type == TYPE_INIT || rootLayout.isShown()) {
                    switch (type) {

                        case TYPE_INIT:
                            // Records the list's current selection as the last index, or -1
                            // without a provider, and then schedules this holder at once.
                            if (listPositionProvider != null) {
                                AutoPlayManager.lastIndex = listPositionProvider.getSelection();
                            } else {

                                AutoPlayManager.lastIndex = -1;
                            }
                            AutoPlayManager.scheduleAutoPlay(activity, BannerVideoHolder.this,
                                    listContext);
                            break;

                        case TYPE_RESUME:
                            // Checks visibility again after the delay, because the list may have
                            // scrolled meanwhile. With an adapter, AutoPlayManager chooses among
                            // all its items; without one, only this holder is scheduled.
                            activity.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    Logger.debug("onActivityResume postdelayed getRootView().isShown() "
                                            + getRootView().isShown());
                                    if (rootLayout.isShown()) {
                                        if (listContext != null) {
                                            AutoPlayManager.autoPlayVideo(activity, listContext.getItems(), listContext);
                                        } else {
                                            AutoPlayManager.scheduleAutoPlay(activity,
                                                    BannerVideoHolder.this, listContext);
                                        }
                                    }
                                }
                            }, DELAY_MS);
                            break;

                        case TYPE_PAGE_DOCKED:
                            // Removes the earlier dock request, so quick swipes across pages start
                            // at most one auto-play.
                            if (pendingPageDockedTask != null) {
                                activity.getMainHandler().removeCallbacks(pendingPageDockedTask);
                            }
                            pendingPageDockedTask = new Runnable() {

                                @Override
                                public void run() {
                                    Logger.debug("videoholder onPageDocked pos "+position + "--- lastpos---"+AutoPlayManager.lastIndex+", mAdapter "+listContext+",shown "+rootLayout.isShown());
                                    // While an overlay is showing, the docked page does not start
                                    // a video.
                                    if (activity.isOverlayShowing()) {
                                        return;
                                    }
                                    // Continues only when AutoPlayManager.setLastIndex returns
                                    // true for the docked position; the current data's auto-play
                                    // entry is cleared before a new choice is made.
                                    if(AutoPlayManager.setLastIndex(position)){
                                        Logger.debug("videoholder onPageDocked autoplay tabIndex "+position + "--- lastpos---"+AutoPlayManager.lastIndex);
                                        AutoPlayManager.clearAutoPlay((BannerVideoInfo) getData());
                                        if (listContext != null) {
                                            AutoPlayManager.autoPlayVideo(activity, listContext.getItems(), listContext);
                                        } else {
                                            AutoPlayManager.scheduleAutoPlay(activity,
                                                    BannerVideoHolder.this, listContext);
                                        }
                                    }
                                }
                            };

                            activity.postDelayed(pendingPageDockedTask, DELAY_MS);
                            break;

                        case TYPE_GROUP_CLICK:
                            // Same cancel-and-replace pattern as the dock case, using its own
                            // static slot.
                            if (pendingMainGroupTask != null) {
                                activity.getMainHandler().removeCallbacks(pendingMainGroupTask);
                            }
                            pendingMainGroupTask = new Runnable() {

                                @Override
                                public void run() {
                                    Logger.debug("videoholder onMainGroupClick --- lasttabIndex---"+AutoPlayManager.lastIndex+"---"+ listContext);
                                    AutoPlayManager.clearAutoPlay((BannerVideoInfo) getData());
                                    if (listContext != null) {
                                        AutoPlayManager.autoPlayVideo(activity, listContext.getItems(), listContext);
                                    } else {
                                        AutoPlayManager.scheduleAutoPlay(activity,
                                                BannerVideoHolder.this, listContext);
                                    }
                                }
                            };
                            activity.postDelayed(pendingMainGroupTask, DELAY_MS);
                            break;
                        // Runs only when the gate above passes. It destroys the player and clears
                        // it from the data, then after the delay moves on to another video, but
                        // only for the listed adapter types.
                        case TYPE_COMPLETE:
                            coverLayout.setVisibility(View.VISIBLE);
                            
                            destroyPlayer();

                            setVideoPlayer(null);
                            activity.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (listContext != null
                                            && (listContext instanceof FeatureAdapter
                                                    || listContext instanceof BaseDataListAdapter
                                                    || listContext instanceof PagedAdapter
                                                    || listContext instanceof ImageLoadListenerD || listContext instanceof SectionListAdapter)) {
                                        AutoPlayManager.autoPlayVideo(activity, listContext.getItems(), listContext);
                                    }

                                }
                            }, DELAY_MS);
                            break;
                    }
                }
            }
        });

    }

	/**
	 * Routes taps by view id: the title row launches the title action, the cover starts playback,
	 * and the video title opens the app.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.banner_single_title:
		    if (((BannerVideoInfo) getData()).getTitleAction() != null) {
		        // A fixed id is added to the operation path before launching, with 28 as the
		        // launch source.
		        OpPathLabels.appendId(25165851L);
                LaunchManager.getInstance().launch(
                        ((BannerVideoInfo) getData()).getTitleAction(), activity,
                        28,
                        ((BannerVideoInfo) getData()).getTitleAction().getExtra());
		    }
		    break;
	    case R.id.video_banner_play:
	        
			// Play mode 1 starts playback at once. Any other mode asks for confirmation on mobile
			// data unless playback has already been allowed.
			if(SettingsManager.getInstance(activity).getPlayMode() != 1){
				if (!AutoPlayManager.autoPlayEnabled.get() && NetworkManager.getInstance(activity).isMobileData()) {
					activity.showDialog(createMobileDataDialog());
				} else {
					startPlayer(1);
				}
			}
			else {
				startPlayer(1);
			}
			break;
		case R.id.video_title:
		    // Records the ad click and the path id, then opens a web page for link type 2 or
		    // AppDetailsActivity with the AppInfo for any other type.
		    if (getData() == null || ((BannerVideoInfo) getData()).getAppInfo() == null) {
                return;
            }
		    AdAnalyticsManager.getInstance().recordClicked(
		            ((BannerVideoInfo) getData()).getAppInfo());
		    OpPathLabels.appendId(25165856L);
		    if (((BannerVideoInfo) getData()).getAppInfo().getLinkType() == 2) {
	            FeatureListAdapter.openWebPage(getActivity(), ((BannerVideoInfo) getData()).getAppInfo());
	        } else {
	            Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
	            intent.putExtra("EXTRA_DATA_TYPE", 1);
	            intent.putExtra("EXTRA_DATA", ((BannerVideoInfo) getData()).getAppInfo());
	            getActivity().startActivity(intent);
	        }
		default:

			break;
		}

	}


    @Override
    public View getRootView() {
        return rootLayout;
    }

    public void bindData(BannerVideoInfo data) {
        super.setData(data);
    }

    /**
     * Uses String.valueOf(data.hashCode()) as the key. A cache-only load is tried first, then a
     * fetch that casts data to String as its source, so data must be a String.
     */
    @Override
    public Drawable getErrorDrawable(Object data) {
        Drawable drawable = ImageLoader3.loadDrawable(getActivity(),
                String.valueOf(data.hashCode()), true);
        if (drawable == null) {
            drawable = ImageLoader3.fetchDrawable(getActivity(), String.valueOf(data.hashCode()),
                    (String) data, true);
        }
        return drawable;
    }

    /** A cover already in the small-drawable cache shows at once. */
    @Override
    public Drawable getDefaultDrawable(Object data) {
        return DrawableCache.getSmallDrawable(data);
    }

    /**
     * Cover images load only while the auto-play setting is on.
     */
    public boolean isNetworkAllowed() {
        return SettingsManager.getInstance(getActivity()).isAutoPlayOn();
    }

    @Override
    public boolean needsLoad(Object data) {
        if (!((BannerVideoInfo) getData()).getCoverImage().equals(data) && !((BannerVideoInfo) getData()).getBannerImage().equals(data)) {
            return false;
        }
        return isNetworkAllowed();
    }

    /**
     * A non-null drawable for the banner or cover key is cached and retained, then set as the
     * cover background and, when a player exists, as the player's background.
     */
    @Override
    public void setDrawable(Object data, Drawable drawable) {
    	if ((((BannerVideoInfo) getData()).getCoverImage().equals(data) || ((BannerVideoInfo) getData()).getBannerImage()
                .equals(data))&& drawable != null) {
        	DrawableCache.putSmallDrawable(data, drawable);
        	DrawableCache.retainSmallDrawable(drawable);
        	coverLayout.setBackgroundDrawable(drawable);
        	if(videoPlayer!=null){
        	    videoPlayer.setBackground(drawable);
        	}
        }
    }

    /**
     * The cover is reset to the default colour before the new image request, so a reused card does
     * not keep the previous banner while loading. The banner image is shown, with the cover image
     * as fallback.
     */
    @Override
    public void bindView() {
        ImageLoader3.getInstance(getActivity()).requestImageWithKey(((BannerVideoInfo) getData()).getBannerImage(), ((BannerVideoInfo) getData()).getCoverImage(),
                BannerVideoHolder.this);
        coverLayout.setBackgroundColor(activity.getColorById(R.color.bg_banner_video_default));
        ImageLoader3.getInstance(getActivity())
                .displayImageWithFallback( ((BannerVideoInfo) getData()).getBannerImage(), ((BannerVideoInfo) getData()).getCoverImage(),  this);
        
   	    if(adHolder!=null){
        	adHolder.bindView();
        }

    }

    /**
     * Also unbinds the embedded app item when one exists.
     */
    @Override
    public void unbindView() {
        ImageLoader3.getInstance(getActivity()).requestImageWithKey(((BannerVideoInfo) getData()).getBannerImage(), ((BannerVideoInfo) getData()).getCoverImage(),
                BannerVideoHolder.this);
     
        if(adHolder!=null){
        	adHolder.unbindView();
        }
    }
    
    /**
     * Completed and interrupted finishes both take the TYPE_COMPLETE path.
     */
    @Override
    public void onFinish(boolean isComplete) {
        Logger.debug("-------onCompletion------"+isComplete);
        autoPlay(TYPE_COMPLETE);
    }
    /**
     * Compares by identity with the provider given through setListPositionProvider.
     */
    @Override
    public boolean matches(BaseChannelView pagedListView) {
        return listPositionProvider == pagedListView;
    }

    /**
     * The position is kept so the delayed dock task can check it against AutoPlayManager.
     */
    @Override
    public void onPageDocked(int position) {
        postAutoPlay(TYPE_PAGE_DOCKED,position);
    }

    /**
     * Goes through the shared group-click slot, so only the last click within DELAY_MS triggers
     * auto-play.
     */
    @Override
    public void onMainGroupClick() {
        autoPlay(TYPE_GROUP_CLICK);
    }
}
