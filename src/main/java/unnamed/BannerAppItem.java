package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Movie;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.ui.widget.RichTxtView;
import com.azyx.play.R;

/**
 * Row with an icon (static or GIF), title, size and download-count text, and an action button
 * whose label and style follow the app's download or install state.
 */
public class BannerAppItem extends BaseCardItem implements ItemView, View.OnClickListener, ImageLoader3.ImageTarget{
    protected LinearLayout rootLayout;

    @Override
    public void setData(Object data) {
        bindItem((LaunchItemInfo)data);
    }

    public interface StateListener {
        public void onStateChanged();
    }

    private StateListener mCallback;

    /**
     * -1 means no state has been applied yet. State 1 reads this to skip the progress animation
     * right after state 8.
     */
    private int lastState = -1;

    //Left image icon
    private IconView iconView;
    private GifImageView gifIcon;
    //get image icon
    private Object iconKey;
    private boolean hasMovie;
    
    //set progress bar and action button
    protected View itemView;
    protected TextView actionText;
    protected MarketProgressBar progressBar;
    protected View actionView;
    
    private AppManager appManager;
    private AppDownloadManager downloadManager;

    //title center and right info
    private TextView titleText;
    private TextView centerInfoText;
    private TextView rightInfoText;

    protected int state;
    /**
     * True only while resetState runs, so a state 1 reached by a reset sets its progress without
     * animating.
     */
    private boolean resetting;

    /**
     * Set between beginUpdate and endUpdate; the root layout's requestLayout reads it.
     */
    protected boolean updating = false;

    protected AppInfo appInfo;
    protected ImageLoader3 imageLoader;
    
    protected AppDownloadManager getDownloadManager() {
    	return this.downloadManager;
    }

    public BannerAppItem(MarketBaseActivity activity, LaunchItemInfo item,
            ListContext listContext, AppInfo appInfo) {
    	this(activity, item, listContext, appInfo, false);
    }
    
    public BannerAppItem(MarketBaseActivity activity, LaunchItemInfo item,
            ListContext listContext, AppInfo appInfo, boolean isCompact) {
    	super(activity, item, listContext, isCompact);
    	if (listContext != null) {
    		listContext.setHasShortcuts(true);
    	}
    	// A null appInfo leaves the field null, and bindItem then returns early until bindApp
    	// supplies one.
    	if (appInfo != null) {
    		this.appInfo = appInfo;
    	}
		this.imageLoader = ImageLoader3.getInstance(activity);
		this.appManager = AppManager.getInstance((Context) activity);
		this.downloadManager = AppDownloadManager.getInstance(activity);

		// Views are built last. Until then iconView, actionText and progressBar are null, and the
		// setters that check them do nothing.
		initRootView(activity);
    }
    
    @Override
    public View getRootView() {
        return this.rootLayout;
    }

    public int getState() {
        return state;
    }

    @Override
    public void refreshGif() {
        pauseGif(this.listContext, this.gifIcon);
    }
    public void setIcon(Drawable icon, boolean anim){

        // Does nothing before the views exist.
        if (this.iconView == null) return;
        Movie movie = null;
        if(this.getIconUrl() != null){
            movie = DrawableCache.getMovie(this.getIconUrl());
        }
        // The GIF is shown only when its URL is non-empty and a decoded Movie is already cached.
        // The other view is made INVISIBLE, not GONE, so the icon square keeps its size.
        if (ImageUtils.hasText(this.getIconUrl()) && movie != null) {
            this.gifIcon.pending = this.gifPending;
            this.gifIcon.setVisibility(View.VISIBLE);
            this.iconView.setVisibility(View.INVISIBLE);
            this.gifIcon.setMovie(movie);
            if (this.getListContext() != null) {
                this.gifIcon.setPaused(this.getListContext().isGifPaused());
            }
        }
        else{
            this.iconView.setVisibility(View.VISIBLE);
            this.gifIcon.setVisibility(View.INVISIBLE);
            this.iconView.setIconDrawable(icon, anim);
        }
    }

    public void setActionText(CharSequence text) {
        if ((this.actionText != null) && !TextUtils.isEmpty(text)) {
            beginUpdate();
            this.actionText.setText(text);
            this.actionText.setVisibility(View.VISIBLE);
            endUpdate();
        }
        // The progress bar is hidden even when the text is empty, so the button never shows text
        // and progress together after this call.
        setProgressVisible(false);
    }

    protected void setProgressVisible(boolean visible) {
        if (this.progressBar != null) {
            beginUpdate();
            this.progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            endUpdate();
        }
    }
    
    // initial is float type for checking if it has initial value
    public void setProgress(float progress) {
        if (this.progressBar != null) {
            // A negative value turns the initial progress off instead of showing the bar.
            if (progress >= 0) {
                beginUpdate();
                this.progressBar.setInitialProgress(progress);
                this.progressBar.setVisibility(View.VISIBLE);
                endUpdate();
            } else {
                progressBar.setInitialProgressEnabled(false);
            }
        }
    }

    public void setProgressAnimated(int progress, boolean animated) {
        if (this.progressBar != null) {
            beginUpdate();
            // A progress of 0 leaves the bar as it was, but the action text is still hidden below.
            if (progress > 0) {
                this.progressBar.animateProgress(progress, animated);
                this.progressBar.setVisibility(View.VISIBLE);
            }
            endUpdate();
        }

        // The text is hidden even when no progress was drawn.
        setActionVisible(false);
    }

    private void setActionVisible(boolean visible) {
        if (this.actionText != null) {
            beginUpdate();
            this.actionText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            endUpdate();
        }
    }

    public void bindApp(LaunchItemInfo launchItemInfo, AppInfo appInfo) {
    	this.appInfo = appInfo;
    	// Clears any progress left by the app this reused row showed before.
    	resetProgress();
    	bindItem(launchItemInfo);
    }
    
    public void bindItem(LaunchItemInfo item) {
        super.setData(item);
        // super.setData runs even when the item or app is null; only the text binding is skipped.
        if ((item == null) || this.appInfo == null){
            return;
        }

        // Forcing the state to -1 makes the next state count as changed, so every label is
        // rewritten.
        resetState();

        final AppInfo app = this.appInfo;
        setTitle(app.getName());
        CharSequence sequence = AppManager.getDeltaSizeText(getActivity(),
                app.getSize(), app.getId(), app.getPackageName(),app.getVersionCode());
        
        if(centerInfoText != null){
            // Delta text defaults to the delta color; text without DELTA_SUFFIX switches to the
            // normal content color.
            centerInfoText.setTextColor(getActivity().getResColor(R.color.item_delta_text));
            if (!sequence.toString().endsWith(RichTxtView.doubleSpace))
                centerInfoText.setTextColor(getActivity().getResColor(R.color.item_content));
            setCenterInfo(sequence.toString().trim());
        }
        
        // A count of 1200 shows as "1200" followed by the downloadnums string, with no separator.
        setRightInfo(app.getDownloadCount() + getActivity().getResString(R.string.downloadnums));
    }

    public void setViewEnabled(boolean enabled) {
        if (this.itemView != null) {
            this.itemView.setEnabled(enabled);
        }
    }

    public View createRootView() {
        final RelativeLayout frame = new RelativeLayout(getActivity());
        frame.setBackgroundDrawable(getActivity().getResDrawable(R.drawable.bg_list_item));
        frame.setId(R.id.grp_container_top);
        // onClick relies on this id to tell a row tap from a button tap.
        frame.setOnClickListener(this);
      frame.setPadding(0, getActivity().dip2px(7.0F), 0, getActivity().dip2px(7.0F));

        RelativeLayout container = new RelativeLayout(getActivity());
        frame.addView(container, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        RelativeLayout iconContainer = new RelativeLayout(getActivity());
        iconContainer.setId(R.id.item_icon_container);
        final int iconSize = getIconSizeValue();
        RelativeLayout.LayoutParams icon_lp = new RelativeLayout.LayoutParams(iconSize, iconSize);
        icon_lp.rightMargin = this.getIconMargin();
        icon_lp.addRule(RelativeLayout.CENTER_VERTICAL);
        icon_lp.leftMargin = this.getIconPaddingLeft();
        
        container.addView(iconContainer,icon_lp);
        
        // After its first layout this view drops requestLayout calls, so swapping the icon does
        // not relayout the row. Its size is fixed by the iconSize params.
        this.iconView = new IconView(getContext()) {
            private boolean laidOut = false;

            @Override
            public void requestLayout() {
                if (this.laidOut) {
                    return;
                }

                super.requestLayout();
            }

            @Override
            protected void onLayout(boolean changed, int left, int top,
                    int right, int bottom) {
                this.laidOut = true;
                super.onLayout(changed, left, top, right, bottom);
            }
        };

        this.iconView.setId(R.id.list_icon);
        this.iconView.setDefaultResource(R.drawable.ic_app_default);

        RelativeLayout.LayoutParams common_lp = new RelativeLayout.LayoutParams(iconSize, iconSize);
        common_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        common_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconContainer.addView(this.iconView,common_lp);
        

        
        // Same layout suppression as the static icon view.
        this.gifIcon = new GifImageView(getContext()) {
            private boolean laidOut = false;

            @Override
            public void requestLayout() {
                if (this.laidOut) {
                    return;
                }

                super.requestLayout();
            }

            @Override
            protected void onLayout(boolean changed, int left, int top,
                    int right, int bottom) {
                this.laidOut = true;
                super.onLayout(changed, left, top, right, bottom);
            }
        };

        this.gifIcon.setId(R.id.list_gif_icon);
        this.gifIcon.pending = gifPending;
        this.gifIcon.setSize(iconSize, iconSize);
        
        common_lp = new RelativeLayout.LayoutParams(iconSize, iconSize);
        common_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        common_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconContainer.addView(this.gifIcon,common_lp);

        // Shares the GIF view's params, so the background covers the same square.
        iconContainer.addView(createBackgroundView(),common_lp);

        this.actionView = createActionView();
        this.actionView.setId(R.id.grp_op);
        
        RelativeLayout.LayoutParams action_lp = new RelativeLayout.LayoutParams(getOpWidth(), getOpHeight());
        action_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        action_lp.addRule(RelativeLayout.CENTER_VERTICAL);
        action_lp.rightMargin = getRightMargin();
        this.actionView.setPadding(getPaddingLeft(),getPaddingTop(),getPaddingRight(),0);
        container.addView(this.actionView,action_lp);
        
        View contentView = createContentView();
        contentView.setId(R.id.grp_content);
        RelativeLayout.LayoutParams content_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The content sits between the icon container and the action view. Both ids are set above,
        // before these rules use them.
        content_lp.addRule(RelativeLayout.RIGHT_OF, iconContainer.getId());
        content_lp.addRule(RelativeLayout.LEFT_OF, this.actionView.getId());
        container.addView(contentView, content_lp);
        
        return frame;
    }
    
    protected View createContentView(){
    	View contentView = inflateLayout(R.layout.banner_app_item_content);
    	titleText = (TextView) (contentView.findViewById(R.id.txt_title));
    	titleText.setTypeface(Typeface.DEFAULT);
    	centerInfoText = (TextView) (contentView
    			.findViewById(R.id.txt_center_info_without_img));
    	rightInfoText = (TextView) (contentView
                .findViewById(R.id.txt_center_right_info_without_img));
    	return contentView;
    }
    
    public View createActionView() {
    	RelativeLayout container = new RelativeLayout(getContext()) {
                @Override
                public void setPressed(boolean pressed) {
                    // A press is ignored while the parent row is pressed, so tapping the row does
                    // not highlight the button.
                    if (pressed && (getParent() instanceof View)
                            && ((View) getParent()).isPressed()) {
                        return;
                    }

                    super.setPressed(pressed);
                }
            };
        this.actionText = new TextView(getContext());
        this.actionText.setGravity(Gravity.CENTER);
        this.actionText.setBackgroundDrawable(getActivity().getResDrawable(R.drawable.feautred_btn_new));
        this.actionText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getDimension(R.dimen.list_item_info_text_size));
        // The text and the progress bar mirror the container's pressed state.
        this.actionText.setDuplicateParentStateEnabled(true);
        this.actionText.setTextColor(getActivity().getResColorStateList(R.color.featured_btn_txt_new));
        RelativeLayout.LayoutParams action_lp = new RelativeLayout.LayoutParams(getActivity().getDimensionPixelSize(R.dimen.list_op_txt_width),
                getActivity().getDimensionPixelSize(R.dimen.list_progress_height));
        action_lp.addRule(RelativeLayout.CENTER_VERTICAL);
        action_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        container.addView(this.actionText,action_lp);
        
        this.progressBar = new MarketProgressBar(getActivity());
        this.progressBar.setBackgroundDrawable(getActivity().getResDrawable(R.drawable.feautred_btn_new));
        resetProgress();
        this.progressBar.setProgressTextSize(getActivity().getDimensionPixelSize(R.dimen.half_row_list_progress_text_size));
        this.progressBar.setProgressTextColor(getActivity().getResColor(R.color.featured_btn_txt_new));
        this.progressBar.setDuplicateParentStateEnabled(true);
        
        // The progress bar starts at zero and hidden, leaving the action text visible.
        setProgressVisible(false);
        RelativeLayout.LayoutParams progress_lp = new RelativeLayout.LayoutParams(getActivity().getDimensionPixelSize(R.dimen.list_op_txt_width), getActivity().getDimensionPixelSize(R.dimen.list_progress_height));
        progress_lp.addRule(RelativeLayout.CENTER_VERTICAL);
        progress_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        container.addView(this.progressBar,progress_lp);
        
        container.setOnClickListener(this);
        return container;
    }

    /**
     * Reapplies the current status as a fresh state. The resetting flag is held only during this
     * call.
     */
    protected void resetState() {
        this.state = -1;
        this.resetting = true;
        refreshState();
        this.resetting = false;
    }

    public void initRootView(MarketBaseActivity activity) {
    	this.rootLayout = new LinearLayout(activity) {
                private boolean laidOut = false;

                @Override
                public void requestLayout() {
                    if (this.laidOut && updating) {
                        return;
                    }

                    super.requestLayout();
                }

                @Override
                protected void onLayout(boolean changed, int left, int top,
                        int right, int bottom) {
                    super.onLayout(changed, left, top, right, bottom);
                }
            };

    	this.rootLayout.setOrientation(LinearLayout.VERTICAL);
    	this.itemView = createRootView();
    	LinearLayout.LayoutParams root_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	this.rootLayout.addView(this.itemView,root_lp);
    }

    public void applyButtonStyle(int status) {
        // Skipped once the activity is gone or finishing.
        if ((this.getActivity() == null) || this.getActivity().isFinishing()) {
            return;
        }

        Drawable action_background = getActivity().getResDrawable(R.drawable.feautred_btn_new);
        ColorStateList actionColorList = getActivity().getResColorStateList(R.color.featured_btn_txt_new);

        // 0 is the default style, 1 yellow, 2 open. Any other value keeps the default.
        switch (status) {
            case 0:
                action_background = getActivity().getResDrawable(R.drawable.feautred_btn_new);
                actionColorList = getActivity().getResColorStateList(R.color.featured_btn_txt_new);
                break;
            case 1:
                action_background = getActivity().getResDrawable(R.drawable.feautred_btn_yellow);
                actionColorList = getActivity().getResColorStateList(R.color.yellow_btn_txt);
                break;
            case 2:
                action_background = getActivity().getResDrawable(R.drawable.feautred_btn_open);
                actionColorList = getActivity().getResColorStateList(R.color.open_btn_txt);
                break;
        }

        if (this.actionText != null) {
            this.actionText.setBackgroundDrawable(action_background);
            this.actionText.setTextColor(actionColorList);
        }

        if (this.progressBar != null) {
            this.progressBar.setBackgroundDrawable(action_background);
            this.progressBar.setProgressTextColor(actionColorList);
        }
    }

    public void setActionEnabled(boolean enabled) {
        if (this.actionText != null) {
            this.actionText.setEnabled(enabled);
        }
    }

    @Override
    public void bindView() {
        // Cancels the requests of the previous binding before reusing the row.
        imageLoader.cancel(iconKey, this.getIconKeyValue(), this);
        if (ImageUtils.hasText(this.getIconUrl())) {
                imageLoader.cancel(this.getIconUrl(), this);
        }

        // Clears the icon first so a reused row does not show the previous app's image.
        this.setIcon((Drawable)null, false);
        this.hasMovie = false;
        this.iconKey = this.getBannerKeyValue();
        // The icon stays pending while no decoded GIF is cached.
        this.gifPending = DrawableCache.getMovie(this.getIconUrl()) == null;
        // The static icon is requested unless a cached GIF exists. The GIF URL is requested
        // whenever it is non-empty.
        if (!ImageUtils.hasText(this.getIconUrl()) || DrawableCache.getMovie(this.getIconUrl()) == null) {
                imageLoader.displayImageWithFallback(this.iconKey, this.getIconKeyValue(), this);
        }

        if (ImageUtils.hasText(this.getIconUrl())) {
                imageLoader.requestImage(this.getIconUrl(), this);
        }
    }
    
    /**
     * Both this and getBannerKeyValue return the static icon URL.
     */
    private Object getIconKeyValue(){
    	return (this.appInfo == null)?null:this.appInfo.getIconUrl();   
    }
    
    private Object getBannerKeyValue(){
    	return (this.appInfo == null)?null:this.appInfo.getIconUrl();
    }
    
    /**
     * Returns the GIF icon URL, or null with no app.
     */
    private String getIconUrl(){
    	return (this.appInfo == null)?null:this.appInfo.getGifIconUrl();
    }
    
    @Override
    public void unbindView() {
        imageLoader.cancel(this.iconKey, this.getIconKeyValue(), this);
        if (ImageUtils.hasText(this.getIconUrl())) {
            imageLoader.cancel(this.getIconUrl(), this);
        }
    }

    @Override
    public Drawable getErrorDrawable(Object key) {
        Drawable drawable;

        // The key must be non-null. The GIF key loads by URL; any other key is cached under its
        // hash string, e.g. hashCode -12345 gives "-12345".
        if (key.equals(this.getIconUrl())) {
            drawable = loadDrawable(this.getIconUrl(),
                    ImageLoader3.ImageSize.ICON_BANNER_SINGLE_IMAGELOAD);
        } else {
            final String titleIcon = String.valueOf(key.hashCode());
            drawable = ImageLoader3.loadDrawableWithSize(getActivity(), titleIcon, false,ImageLoader3.ImageSize.ICON_BANNER_SINGLE_IMAGELOAD);
            if (drawable == null) {
                drawable = ImageLoader3.fetchDrawableWithSize(getActivity(), titleIcon, (String) key, false,ImageLoader3.ImageSize.ICON_BANNER_SINGLE_IMAGELOAD);
            }
        }

        return drawable;
    }

    @Override
    public boolean needsLoad(Object key) {
    	// Only keys belonging to this row's app are loaded.
    	if(key.equals(this.iconKey)||key.equals(this.getIconKeyValue())||key.equals(this.getIconUrl())){
           return this.shouldLoadImage();
    	}else{
    		return false;
    	}
    	
    }

    @Override
    public void setDrawable(Object key, Drawable drawable) {
        // A static icon is cached and shown. It fades in unless a cached default was already shown
        // (hasMovie); the first fade-in also calls loadData when the row is visible.
        if(key.equals(this.getBannerKeyValue())||key.equals(this.getIconKeyValue())){
    		
            DrawableCache.putSmallDrawable(key, drawable);
            DrawableCache.retainSmallDrawable(drawable);
            if (this.hasMovie) {
                this.setIcon(drawable, false);
                this.hasMovie = false;
            } else {
                this.setIcon(drawable, true);
                if (isInVisibleList()) {
                    loadData();
                }
            }
            this.gifPending = false;
    	}else if(key.equals(this.getIconUrl())){
    		Movie movie = DrawableCache.getMovie(this.getIconUrl());
    		if (movie != null) {
                this.setIcon(drawable, false);
    		}
    	}
    }

    @Override
    protected boolean isCompact() {
        // True when any icon for this app is already cached.
        return (DrawableCache.getSmallDrawable(getBannerKeyValue()) != null) || (DrawableCache.getMovie(this.getIconUrl()) != null) || (DrawableCache.getSmallDrawable(getIconKeyValue()) != null);
    }

    @Override
    public Drawable getDefaultDrawable(Object key) {
        Drawable defaultDrawable = null;
        if (!this.shouldLoadImage())
            return defaultDrawable;
        defaultDrawable = DrawableCache.getSmallDrawable(key);
        // Marks that a cached drawable was handed out as the default, so the later setDrawable
        // skips the fade-in.
        if ((defaultDrawable != null) && (!this.hasMovie)) {
            this.hasMovie = true;
        }
        return defaultDrawable;
    }

    @Override
    public void onClick(View view) {
        // A row tap opens details; a button tap acts on the current state.
        if (view.getId() == R.id.grp_container_top) {
            if (this.getData() != null) {
                openDetails(this.appInfo);
            }
        } else if (view == this.actionView && this.getData() != null ) {
        	AppInfo appInfo = this.appInfo;
        	if(appInfo == null){
        		return;
        	}
        	
            ((LaunchItemInfo)this.getData()).setSelectedApp(this.appInfo);

            final long appId = appInfo.getId();
            // 0 downloads (or opens the web page for action type 2), 1 and 7 pause, 2 installs, 5
            // updates, 6 resumes, 8 retries. States 3, 10 and others do nothing here.
            switch (this.getState()) {
	            case 0:
	            	appInfo.setPosition(getPosition());
	            	if(appInfo.getActionType() == 2){
	            		FeatureListAdapter.openWebPage(getActivity(), appInfo);
	            	}else{
	                    OpPathLabels.appendId(getActionId(1));
	                    getDownloadManager().downloadApp(getActivity(), appInfo);
	                    notifyCallback();
	            	}
	                break;
	
	            case 1:
	                getDownloadManager().pauseTaskById(appId);
	                notifyCallback();
	                break;
	
	            case 2:
	            	getDownloadManager().installAppInfo(appInfo, false, false);
	                break;
	
	            case 4:
	            	getActivity().launchApp(appInfo.getPackageName(), appInfo.getId());
	                break;
	
	            case 5:
	                OpPathLabels.appendId(getActionId(2));
                    appInfo.setPosition(getPosition());
                    getDownloadManager().downloadApp(getActivity(), appInfo);
                    notifyCallback();
                    break;
	
	            case 6:
	            	getDownloadManager().startTaskById(getActivity(), appId);
	                notifyCallback();
	                break;
	
	            case 7:
	            	getDownloadManager().pauseTaskById(appId);
	                break;
	
	            case 8:
	                OpPathLabels.appendId(getActionId(3));
                    appInfo.setPosition(getPosition());
                    getDownloadManager().startDownload(getActivity(), appId);
                    notifyCallback();
                    break;
	
	            case 9:
	                getDownloadManager().isTaskInstalled(appId);
	                break;
            }
        }
    }

    public void refreshState() {
        this.updateState(null);
    }

    public void updateState(Integer status) {
        AppInfo appInfo = (this.appInfo == null) ? null : this.appInfo;
        if (appInfo == null) {
            return;
        }

        long appId = appInfo.getId();
        String packageName = appInfo.getPackageName();
        int version = appInfo.getVersionCode();
        // A null status is read from the download manager. It stays null when the manager is null
        // or reports none.
        if (status == null) {
            status = (this.downloadManager== null) ? null : this.downloadManager.getTaskState(appId);
        }

        Integer installedVersion = (this.appManager == null) ? null : this.appManager.getInstalledVersion(packageName);
        boolean isInstalled = installedVersion != null;

        // With no download status: not installed gives 0; an older installed version gives 5; a
        // current one gives 4. ignoreInstalled turns both into 0.
        if (status == null) {
            if (isInstalled) {
                // For example, installed version 10 with app version 12 offers an update.
                if (installedVersion.intValue() < version) {
                    if (appInfo.ignoreInstalled()) {
                        this.setState(0, true);
                    } else {
                        this.setState(5, true);
                    }
                } else if (appInfo.ignoreInstalled()) {
                    this.setState(0, true);
                } else {
                    this.setState(4, true);
                }
            } else {
                this.setState(0, true);
            }
        } else {
            if (status.intValue() == 1) {
                // Progress is a fraction; applyState scales it, e.g. 0.35 becomes 35.
                changeState(1, downloadManager.getProgress(appId), true);
            } else if (status.intValue() == 3) {
                this.changeState(6, downloadManager.getProgress(appId), true);
            } else if (status.intValue() == 2) {
                this.setState(7, true);
            } else if (status.intValue() == 5) {
                if (downloadManager.isInstalling(appId)) {
                    setState(3, true);
                } else {
                    this.setState(2, true);
                }
            } else if (status.intValue() == 4 || status.intValue() == 10) {
                if (isInstalled) {
                    if (installedVersion.intValue() < version) {
                        this.setState(8, true);
                    } else {
                        this.setState(appInfo.ignoreInstalled() ? 8 : 4, true);
                    }
                } else {
                    this.setState(8, true);
                }
            } else if (status.intValue() == 6) {
                if (isInstalled) {
                    this.setState(4, true);
                } else {
                    this.setState(2, true);
                }
            } else if (status.intValue() == 8) {
                this.setState(9, true);
            } else if (status.intValue() == 9) {
                // Any status not listed leaves the state unchanged.
                this.setState(10, true);
            }
        }
    }
    
    /**
     * Only states 0, 1 and 6 rewrite their labels on every call; the others rewrite them only when
     * the state changed, but always restyle.
     */
    protected void applyState(int newState, boolean stateChanged,
            float initialProgress) {
        switch (newState) {
            case 0:
            	if(this.appInfo.getActionType() == 2){
            		 setActionText(this.appInfo.getActionText());
            	}else{
                     setActionText(getResources().getString(R.string.download));
            	}
                setActionEnabled(true);
                if (progressBar != null) {
                    progressBar.setProgress(0);
                }
                applyButtonStyle(0);
                break;
                
            case 1:
            	setProgress(AppDownloadManager.getInstance(getActivity()).getProgress(appInfo.getId()));
                // Animation is skipped during a reset and right after the retry state.
                this.setProgressAnimated((int)(initialProgress*100),!resetting&&lastState != 8);
                setActionEnabled(true);
                applyButtonStyle(0);
                break;

            case 2:
                if (stateChanged) {
                    setActionText(getResources().getString(R.string.install));
                    setActionEnabled(true);
                }
                applyButtonStyle(1);
                break;

            case 3:
                if (stateChanged) {
                    setActionText(getResources().getString(R.string.installing));
                    setActionEnabled(false);
                }
                applyButtonStyle(1);
                break;

            case 4:
                if (stateChanged) {
                    setActionText(getResources().getString(R.string.open));
                    setActionEnabled(true);
                }
                applyButtonStyle(2);
                break;

            case 5:
                if (stateChanged) {
                    resetProgress();
                    setActionText(getResources().getString(R.string.update));
                    setActionEnabled(true);
                }
                applyButtonStyle(0);
                break;

            case 6:
            	setProgress(AppDownloadManager.getInstance(getActivity()).getProgress(appInfo.getId()));
                this.setProgressAnimated((int)(initialProgress*100),false);
                if(progressBar != null){
                	// The resume text replaces the bar shown just above, because setActionText
                	// hides the progress bar.
                	setActionText(getResources().getString(R.string.resume));
                }
                setActionEnabled(true);
                applyButtonStyle(1);
                break;

            case 7:
                if (stateChanged) {
                    setActionText(getResources().getString(R.string.feature_waiting));
                    setActionEnabled(true);
                }
                setActionEnabled(true);
                applyButtonStyle(0);
                break;

            case 8:
                if (stateChanged) {
                    resetProgress();
                    setActionText(getResources().getString(R.string.retry));
                    setActionEnabled(true);
                }
                applyButtonStyle(0);
                break;

            case 9:
                if (stateChanged) {
                    setActionText(getResources().getString(R.string.wait_to_check));
                    setActionEnabled(true);
                }
                applyButtonStyle(1);
                break;

            case 10:
                if (stateChanged) {
                    setActionText(getResources().getString(R.string.checking));
                    setActionEnabled(false);
                }
                applyButtonStyle(0);
                break;

            default:
            	// An unknown state resets to -1 and leaves lastState unchanged.
            	this.state = -1;
            	Logger.error("Undefined state " + newState);
            	return;
        }

        this.lastState = newState;
    }

    protected void setState(int newState, boolean enabled) {
        // -1 means no progress. It only matters for states 1 and 6, where it scales to -100 and
        // the bar is left as it was.
        changeState(newState, -1, enabled);
    }
    
    protected void changeState(int newState, float initialProgress, boolean enabled) {

        // Computed before the assignment so applyState can tell a repeat from a change.
        boolean stateChanged = (this.state != newState);
        this.state = newState;
        setViewEnabled(enabled);
        applyState(newState,stateChanged,initialProgress);
    }

    public void resetProgress() {
        if (this.progressBar != null) {
            this.progressBar.setInitialProgress(0);
            this.progressBar.animateProgress(0, false);
        }
    }
    
	/**
	 * Returns 0 for every position. Callers pass 0 for details, 1 for download, 2 for update and 3
	 * for retry.
	 */
	public long getActionId(int position){
		return 0;
	}
	
	public int getIconSizeValue(){
		return getActivity().getDimensionPixelSize(R.dimen.banner_ladel_four_icon_width);
	}
	
	public int getIconPaddingLeft(){
		 return getActivity().getDimension(R.dimen.list_icon_padding_left);  	
	}
	
	public int getIconMargin(){
	     int margin = getActivity().dipToPx(7.0F);
	     return margin;
	}
	
	public int getOpWidth(){
		return getActivity().getDimensionPixelSize(R.dimen.list_item_op_width);
	}
	
	public int getOpHeight(){
		return RelativeLayout.LayoutParams.MATCH_PARENT;
	}

	protected int getRightMargin() {
	    return this.getResources().getDimensionPixelSize(R.dimen.list_icon_padding_left);
	}
	
	protected int getPaddingRight(){
		return 0;
	}
	
	protected int getPaddingTop(){
		return 0;
	}
	
	protected int getPaddingLeft(){
		return 0;
	}
	
	public void setTitle(String title){
		beginUpdate();
		if(titleText != null){
			titleText.setText(title);
		}
		endUpdate();
	}
	
	public void setCenterInfo(String centerInfo){
		beginUpdate();
		if(centerInfoText != null){
			centerInfoText.setText(centerInfo);
		}
		endUpdate();
	}
	
	public void setRightInfo(String rightInfo){
		beginUpdate();
		if(rightInfoText != null){
			rightInfoText.setText(rightInfo);
		}
		endUpdate();
	}

	public void beginUpdate() {
        this.updating = true;
    }

    public void endUpdate() {
        this.updating = false;
    }
    
    protected boolean shouldLoadImage() {
        return true;
    }
    
    public void openDetails(AppInfo appInfo) {
        if (appInfo != null) {
            // getData must be a BaseModel here, or the cast fails.
            AdAnalyticsManager.getInstance().recordClicked((BaseModel)this.getData());
            OpPathLabels.appendId(getActionId(0));
            
            // Action type 2 opens a web page instead of the details screen.
            if (appInfo.getActionType() == 2) {
        		FeatureListAdapter.openWebPage(getActivity(), appInfo);
        	} else {
                Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
                intent.putExtra("EXTRA_DATA_TYPE", 1);
                intent.putExtra("EXTRA_DATA", appInfo);
                getActivity().startActivity(intent);
            }
        }
    }
	
	 public void setCallback(StateListener callback) {
	        mCallback = callback;
	 }

	 /**
	  * Called after download, pause and resume actions, but not after install.
	  */
	 public void notifyCallback() {
        if (mCallback != null) {
            mCallback.onStateChanged();
        }
	 }
}
