/*
 * Keeps an app card's download, install and open button and its progress views in step with the
 * app's state. Each refresh (from the constructors through init, from bindAppInfo, or from callers
 * of updateState) reads the download task state from AppDownloadManager and the installed version
 * from AppManager. It maps them to a card state from 0 to 10, and applyState hands that to
 * showStateView, which sets texts, styles and progress bars. bindView and the image callbacks
 * route the icon through ImageCache and DrawableCache. showIcon animates an icon only the first
 * time its app id appears in the list the caller supplies.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.List;

public class AppCardHolder extends AppItemViewHolder {

	// state
	protected int state;
	// last state shown by showStateView, -1 before the first one
	protected int currentState = -1;
	// set while refreshing, suppresses progress animations
	private boolean refreshing;

	/**
	 * Image keys registered with ImageCache by the last bindView, kept so the next bindView or
	 * unbindView can unregister them; an empty URL is stored as null.
	 */
	private Object iconKey;
	private Object bannerKey;
	private Object coverKey;

	// app manager
	private AppManager appManager;
	private AppDownloadManager downloadTaskManager;
	
	/**
	 * Widget handed back by createWidget; it is null until setStateListener or bindWidget sets it.
	 */
	private AppRecommendView stateListener;
	/**
	 * Set only by the constructor taking a list type, when that type is 33; showIcon then animates
	 * first appearances.
	 */
	private boolean animateIcons = false;
	/**
	 * Ids of apps whose icon was already shown with animation; the list belongs to the caller, so
	 * every holder built with the same list shares it.
	 */
	private List<Long> shownAppIds;
	
	@Override
	public void applyIcon(ScalingBitmapView imageHolder, Drawable drawable, boolean isPlaceholder,Object withKey) {
		// withKey must be an AppInfo, or the cast throws ClassCastException.
		showIcon(imageHolder,drawable,isPlaceholder,(AppInfo) withKey);
		
	}
	
	@Override
	public void setData(Object data) {
		bindAppInfo((AppInfo) data);
	}

	public AppCardHolder(MarketBaseActivity activity, ListContext mContext,
			AppInfo appInfo) {
		super(activity, mContext, appInfo);
		appManager = AppManager.getInstance(activity);
		downloadTaskManager = AppDownloadManager.getInstance(activity);
		// init must run after both managers are assigned, because its refresh queries them.
		init();
	}

	public AppCardHolder(MarketBaseActivity activity, ListContext mContext,
			AppInfo appInfo, boolean skin) {
		super(activity, mContext, appInfo,skin);
		appManager = AppManager.getInstance(activity);
		downloadTaskManager = AppDownloadManager.getInstance(activity);

		init();
	}

	public AppCardHolder(MarketBaseActivity activity, ListContext mContext,AppInfo appInfo,int listType,List<Long> shownAppIds) {
		// The delegated constructor has already run init, so the card state is drawn before
		// animateIcons and shownAppIds are set; they only affect later icon loads.
		this(activity, mContext, appInfo);
		if (listType == 33) {
			this.animateIcons = true;
		}
		this.shownAppIds = shownAppIds;
	}
	
	/**
	 * @return the state
	 */
	public int getState() {
		return state;
	}

	protected AppManager getAppManager() {
		return appManager;
	}

	@Override
	public AppRecommendView createWidget() {		
		return stateListener;
	}
	
	public void setStateListener(AppRecommendView stateListener) {
		this.stateListener = stateListener;		
	}

	/** setWidget keeps the widget here too, so createWidget hands it back to a recycling list. */
	@Override
	protected void bindWidget(AppRecommendView widget) {
		setStateListener(widget);
	}
	@Override
	public boolean hasMultipleProgress() {
		return true;
	}

	public void bindAppInfo(AppInfo appInfo) {
		super.setData(appInfo);
		// refreshing stays true for the whole refresh, so showStateView never asks
		// setBottomProgressTo to animate while a new app is bound; resetOpProgress first clears
		// the previous app's op progress.
		refreshing = true;
		resetOpProgress();
		refresh();
		refreshing = false;
	}

	public void setState(int state) {
		setStateProgress(state, -1);
	}

	/** A download task's state, null when the app has none: then the card keeps the state its app gives. */
	public void setState(Integer state) {
		if (state != null) {
			setState(state.intValue());
		}
	}

	/**
	 * progress is passed on as is; setState(int) gives -1, which showStateView scales to
	 * (int)(-1*100) = -100 wherever it reads progress.
	 */
	public void setStateProgress(int state, float progress) {
		applyState(state, progress, false);
	}

	protected void setStateAnimated(int state, boolean updateProgress) {
		applyState(state, -1, updateProgress);
	}

	/**
	 * resetState is true on a real change, e.g. 1 to 6, and false when the same state is applied
	 * again, as on each progress update in state 1; showStateView receives it as replay.
	 */
	protected void applyState(int toState, float progress, boolean updateProgress) {
		// if the state was reset, we should clear drawables and abort all
		// animations
		boolean resetState = (this.state != toState);

		this.state = toState;

		// The op style is updated before the views, animated only when updateProgress is true;
		// updateState always passes true, setStateProgress false.
		setOpStyleAnimated(updateProgress);

		// update the views.
		showStateView(toState, resetState, progress);
	}

	private void init() {
		// Starting at -1 makes the first applyState count as a change, so the views are reset on
		// the first draw.
		state = -1;
		refreshing = true;
		refresh();
		refreshing = false;
	}

	/**
	 * Passing null makes updateState take the state from the download task.
	 */
	public void refresh() {
		updateState(null);
	}

	/**
	 * Updates the shown state; with a null state the one of the download task is used.
	 */
	public void updateState(Integer state) {
		AppInfo appInfo = (AppInfo) getData();

		if (appInfo != null) {
			long appId = appInfo.getId();
			String appPackageName = appInfo.getPackageName();
			int versionCode = appInfo.getVersionCode();

			if (state == null) {
				// get the download state, if any.
				state = downloadTaskManager.getTaskState(appId);
			}
			Integer localVersionCode = appManager.getVersionCode(appPackageName);
			boolean installed = localVersionCode != null ? true : false;

			// No task: installed and older than the listed version gives 5, or 0 when download is
			// forced; installed and not older gives 4, or 0 when forced; not installed gives 0.
			// E.g. local 10, listed 12, not forced: 5.
			if (state == null) {
				if (installed) {
					if (localVersionCode < versionCode) {
						if(appInfo.isForceDownload()){
							setStateAnimated(0, true);
						}else{
							setStateAnimated(5, true);
						}
					} else if (appInfo.isForceDownload()) {
						setStateAnimated(0, true);
					} else {
						setStateAnimated(4, true);
					}
				} else {
					setStateAnimated(0, true);
				}
			} else if (state == 1) {
				applyState(1, downloadTaskManager.getProgress(appId), true);
			} else if (state == 3) {
				applyState(6, downloadTaskManager.getProgress(appId), true);
			} else if (state == 2) {
				applyState(7, downloadTaskManager.getProgress(appId), true);
			} else if (state == 5) {
				if (downloadTaskManager.isInstalling(appId)) {
					setStateAnimated(3, true);
				} else {
					setStateAnimated(2, true);
				}
			} else if (state != 4 && state != 10) {
				if (state == 6) {
					if (installed) {
						setStateAnimated(4, true);
					} else {
						setStateAnimated(2, true);
					}
				} else if (state == 8) {
					applyState(9, downloadTaskManager.getProgress(appId), true);
				} else if (state == 9) {
					applyState(10, downloadTaskManager.getProgress(appId), true);
				}
			} else if (installed) {
				if (localVersionCode < versionCode) {
					applyState(8, downloadTaskManager
							.getProgress(appId), true);
				}else{
					applyState(appInfo.isForceDownload()?8:4, downloadTaskManager
							.getProgress(appId), true);
				}
			} else {
				applyState(8, downloadTaskManager
						.getProgress(appId), true);
			}
		}
	}

	/**
	 * Draws card states 0 to 10; replay is true when the state just changed. Any other value sets
	 * this.state to -1, logs, and returns before currentState is updated.
	 */
	protected void showStateView(int state, boolean replay, float progress) {
		boolean animate = true;
		AppInfo appInfo = (AppInfo) getData();
		TextView opText = getOpText();
		// The button is re-enabled on every call, so a disable done by state 3 or 10 lasts only
		// until the next call.
		if (opText != null && getOpView() != null) {
			opText.setDuplicateParentStateEnabled(true);
			opText.setEnabled(true);
			getOpView().setEnabled(true);
		}
		switch (state) {
		case 0:
			setCenterContainerVisible(true);
			setCenterProgressVisible(false);
			if (replay) {
				setBottomProgressTo(0, false);
			}
			// Download button type 2 shows the app's own button text; otherwise privilege download
			// gets its own text and style 1, and any other app the plain download text.
			if (appInfo.getDownloadButtonType() == 2) {
				setOpText(((AppInfo) getData()).getDownloadButtonText());
				setOpStyle(0);
				break;
			}
			if (appInfo.isPrivilegeDownload()) {
				setOpText(getResources().getString(R.string.privilege_download));
				setOpStyle(1);
				break;
			}
			setOpText(getResources().getString(R.string.download));
			setOpStyle(0);
			break;
		case 1:// 下载中
		{
			// setBottomProgressTo animates only outside a refresh and when the manager's progress
			// differs from the passed one; progress is scaled to a whole percent, e.g. 0.425 is
			// drawn as 42.
			float topProgressMax = AppDownloadManager.getInstance(getActivity())
					.getProgress(((AppInfo) getData()).getId());
			long max = appInfo.getSize();
			setCenterContainerVisible(false);
			setCenterProgressVisible(true);
			
			setBottomProgress(topProgressMax);
			setBottomProgressTo((int)(progress*100), !refreshing&&topProgressMax!=progress);
			setMultipleMax(max);
			// The multiple progress animates on repeated calls in this state and jumps on entry.
			setMultipleProgressAnimated(progress, replay ? false : animate);
			DownloadInfo downloadInfo = downloadTaskManager.getDownloadInfo(appInfo
					.getId());
			// Speed text is shown only while the manager still has download info for the app.
			if (downloadInfo != null) {
				setCenterProgressRightInfo(downloadInfo.getSpeedText());
			}
			setCenterProgressRightInfoColor(getActivity().getThemeColor(R.color.item_content));
			setMultipleProgressTextColor(getActivity().getThemeColor(R.color.item_content));
			setOpText(getResources().getString(R.string.pause));
			
			setOpStyle(0);
			break;
		}
		case 2:
			setCenterContainerVisible(true);
			setCenterProgressVisible(false);
			setOpText(getResources().getString(R.string.install));
			setCenterProgressRightInfo("下载完成");
			setMultipleProgressTextColor(getActivity().getThemeColor(R.color.item_content));
			setOpStyle(1);
			break;
		case 3:
			setCenterContainerVisible(true);
			setCenterProgressVisible(false);
			setCenterProgressRightInfo("安装中");
			setMultipleProgressTextColor(getActivity().getThemeColor(R.color.item_content));
			setOpText(getResources().getString(R.string.installing));
			// The button is disabled on every call in this state, since it is re-enabled above.
			if (opText!=null && getOpView()!=null) {
				opText.setDuplicateParentStateEnabled(false);
				opText.setEnabled(false);
				getOpView().setEnabled(false);
			}
			setOpStyle(1);
			break;
		case 4:// 打开
			setCenterContainerVisible(true);
			setCenterProgressVisible(false);
			
			// Coming from another state, the bottom progress drops to 0 without animation; the
			// same holds in states 0 and 5.
			if (replay) {
				setBottomProgressTo(0, false);
			}
			
			setOpText(getResources().getString(R.string.open));

			setOpStyle(2);
			break;
		case 5:// 显示更新
			setCenterContainerVisible(true);
			setCenterProgressVisible(false);
			if (replay) {
				setBottomProgressTo(0, false);
			}
			setOpText(getResources().getString(R.string.update));
			setOpStyle(0);

			break;
		case 6://暂停下载
		{
			setCenterContainerVisible(false);
			setCenterProgressVisible(true);

			float bottomProgress = AppDownloadManager.getInstance(getActivity())
					.getProgress(((AppInfo) getData()).getId());
			setBottomProgress(bottomProgress);
			setBottomProgressTo((int)(progress*100), !refreshing&&bottomProgress!=progress);
			setMultipleMax(appInfo.getSize());
			setMultipleProgressAnimated(progress, !replay);
			clearMultipleProgress();
			clearBottomProgress();
			setCenterProgressRightInfo(getActivity().getString(R.string.download_paused));
			setMultipleProgressTextColor(getActivity().getThemeColor(R.color.item_content));
			// A task suspended in AppPreferenceStore shows the suspended text; otherwise download
			// info in state 9 shows the no-space text; either way the right info is cleared.
			if(AppPreferenceStore.getInstance(getActivity()).isTaskSuspended(appInfo.getId())){
				setCenterProgressRightInfo("");
				setMultipleCenterText(getActivity().getString(R.string.suspended_task_txt));
			}else{
				DownloadInfo downloadInfo = AppDownloadManager.getInstance(getActivity()).getDownloadInfo(appInfo.getId());
				if(downloadInfo!=null && downloadInfo.getState()==9){
					setCenterProgressRightInfo("");
					setMultipleCenterText(getActivity().getString(R.string.no_space));
				}
			}
			

			setTitleProgress(bottomProgress);
			// not-so-perfect idea, as ideally the center progress
			// can be used to define the mid state color,
			// now, let's step on progress as mid-state
			setOpProgress((int) (progress * 100), false);
			setOpText(getResources().getString(R.string.resume));
			setOpStyle(1);
			break;
		}
		case 7:   //应用在队列中等待
			setCenterContainerVisible(false);
			setCenterProgressVisible(true);
			setBottomProgress(AppDownloadManager.getInstance(getActivity())
					.getProgress(((AppInfo) getData()).getId()));
			// Here the bottom progress animates on any call outside a refresh, without comparing
			// with the manager's progress.
			setBottomProgressTo((int)(progress*100), !refreshing);
			setMultipleMax(appInfo.getSize());
			setMultipleProgressAnimated(progress, replay ? false : animate);
			clearMultipleProgress();
			setCenterProgressRightInfo("等待中");
			setMultipleProgressTextColor(getActivity().getThemeColor(R.color.item_content));
			setOpText(getResources().getString(R.string.feature_waiting));
			setCenterProgressRightInfoColor(getActivity().getThemeColor(R.color.item_content));
			setOpStyle(0);
			break;
		case 8:
			setCenterContainerVisible(false);
			setCenterProgressVisible(true);

			setCenterProgressRightInfo("下载失败");
			setMultipleProgressTextColor(getActivity().getThemeColor(R.color.red));
			setOpText(getResources().getString(R.string.retry));
			// Progress views are set and cleared only on entry into state 8; later calls repeat
			// just the texts and style.
			if (replay) {
				float currentProgress = AppDownloadManager.getInstance(getActivity())
						.getProgress(((AppInfo) getData()).getId());
				setBottomProgress(currentProgress);
				setBottomProgressTo((int)(progress*100), !refreshing);
				setMultipleMax(appInfo.getSize());
				setMultipleProgressAnimated(progress, true);
				clearMultipleProgress();
				resetOpProgress();
			}
			setCenterProgressRightInfoColor(getActivity().getThemeColor(R.color.item_content));
			setOpStyle(0);
			break;
		case 9:
			setCenterContainerVisible(false);
			setCenterProgressVisible(true);
			setCenterProgressRightInfo("");
			setMultipleCenterText("空间不足");
			setMultipleProgressTextColor(getActivity().getThemeColor(R.color.item_content));
			setOpText(getResources().getString(R.string.wait_to_check));
			setCenterProgressRightInfoColor(getActivity().getThemeColor(R.color.item_content));

			if (replay) {
				float currentProgress = AppDownloadManager.getInstance(getActivity())
						.getProgress(((AppInfo) getData()).getId());
				setBottomProgress(currentProgress);
				setBottomProgressTo((int)(progress*100), false);
				clearMultipleProgress();
				clearBottomProgress();
			}
			
			setOpStyle(1);
			break;
		case 10:
			setCenterContainerVisible(false);
			setCenterProgressVisible(true);
			setCenterProgressRightInfo("检查中");
			setMultipleProgressTextColor(getActivity().getThemeColor(R.color.item_content));
			setOpText(getActivity().getString(R.string.please_wait));
			
			// On entry the progress bars are set and cleared and the button is disabled;
			// setOpStyle(-1) is applied on every call in this state.
			if (replay) {
				float currentProgress = AppDownloadManager.getInstance(getActivity())
						.getProgress(((AppInfo) getData()).getId());
				setBottomProgress(currentProgress);
				setBottomProgressTo((int)(progress*100), false);
				setMultipleMax(appInfo.getSize());
				setMultipleProgressAnimated(progress, true);
				clearMultipleProgress();
				clearBottomProgress();
				
				if(opText!=null&&getOpView()!=null){
					opText.setDuplicateParentStateEnabled(false);
					opText.setEnabled(false);
					getOpView().setEnabled(false);
				}
			}
			
			setCenterProgressRightInfoColor(getActivity().getThemeColor(R.color.item_content));
			setOpStyle(-1);
			break;
		default:
			this.state = -1;
			Logger.e("Undefined state " + state);
			return;
		}

		// Recorded only for states 0 to 10, since the default branch returns first.
		currentState = state;

	}

	
	@Override
	protected boolean initViews() {
		return false;
	}

	public boolean hasIconUrl() {
		return !(StringUtils2.isEmpty((CharSequence) getIconUrl()));
	}

	@Override
	public void bindView() {

		// Keys from the previous bind are unregistered before new ones are read, so a reused
		// holder stops receiving images for its earlier app.
		ImageCache.unregister(iconKey, this);
		ImageCache.unregister(bannerKey, this);
		ImageCache.unregister(coverKey, this);
		invisibleMiddleImages();
		

		iconKey = getIconUrl();
		bannerKey = getThumbUrl();
		coverKey = getCoverUrl();
		Drawable defaultDrawable = null;
		// A cached icon is shown at once; otherwise the image is cleared and the holder registers
		// for the icon key, so setDrawable delivers it later.
		defaultDrawable = getDefaultDrawable(iconKey);
		if (defaultDrawable != null) {
			setMiddleImage(defaultDrawable);
		} else {
			setMiddleImage((Drawable) null);
			ImageCache.register(iconKey, this);
		}
		
		if(getDefaultDrawable(bannerKey)!=null){ 
			
		}else{
			
		}
		if(getDefaultDrawable(coverKey)!=null){
			
		}else{
			
		}
		super.bindView();
	}

	@Override
	public Object getIconKey() {
		String v = ((AppInfo) getData()).getIconKey();
		// An empty key becomes null, so "" is treated as no key; the URL getters below follow the
		// same rule.
		return "".equals(v)?null:v;
	}

	@Override
	public Object getPlaceholderKey() {
		String v = ((AppInfo) getData()).getPlaceholderKey();
		return "".equals(v)?null:v;
	}

	@Override
	public String getImageUrl() {
		return ((AppInfo) getData()).getImageUrl();
	}

	public Object getIconUrl() {
		String v = ((AppInfo) getData()).getIconUrl();
		return "".equals(v)?null:v;
	}

	public Object getThumbUrl() {
		String v = ((AppInfo) getData()).getThumbUrl();
		return "".equals(v)?null:v;
	}

	public Object getCoverUrl() {
		String v= ((AppInfo) getData()).getCoverUrl();
		return "".equals(v)?null:v;
	}

	@Override
	public void unbindView() {
		ImageCache.unregister(iconKey, this);
		ImageCache.unregister(bannerKey, this);
		ImageCache.unregister(coverKey, this);
		super.unbindView();
	}

	@Override
	public Drawable getDefaultDrawable(Object key) {
		// Icon and image URLs are served from DrawableCache, which setDrawable fills for the icon;
		// other keys use the parent's default.
		if (key != null
				&& (key.equals(getIconUrl()) || key.equals(getImageUrl()))) {
			return DrawableCache.getDrawable(key);
		} else {
			return super.getDefaultDrawable(key);
		}
	}

	@Override
	public void setDrawable(Object key, Drawable drawable) {
		// key must not be null, since equals is called on it. An icon is put into DrawableCache
		// and retained, so the next bindView with the same icon finds it through
		// getDefaultDrawable and skips registering.
		if (key.equals(getIconUrl())) {// this is icon url
			DrawableCache.putDrawable(key, drawable);
			DrawableCache.retainDrawable(drawable);
			setMiddleImage(drawable);
			// the icon URL is the row's icon key too: the icon view on the left shows it
			super.setDrawable(key, drawable);

		} else {
			super.setDrawable(key, drawable);
		}
	}

	@Override
	public boolean needsLoad(Object key) {
		// Icon URLs are always loaded; other keys defer to the parent.
		if (key.equals(getIconUrl())) {
			return true;
		}
		return super.needsLoad(key);
	}

	@Override
	public Drawable getErrorDrawable(Object key) {
		Drawable drawable = null;
		// The image URL goes through loadDrawable; other keys use their hash code as cache key,
		// try the stored copy first and fetch only on null. Those keys must be Strings for the
		// cast in the fetch.
		if (key.equals(getImageUrl())) {
			drawable = loadDrawable(getImageUrl(), ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD);
		} else {
			String cacheKey = String.valueOf(key.hashCode());
			drawable = ImageLoader3.loadDrawableWithSize(getActivity(), cacheKey, false,
					(key.equals(getIconKey()) ? ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD
							: ImageLoader3.ImageSize.ICON_DEFAULT_IMAGELOAD));
			if (drawable == null) {
				drawable = ImageLoader3.fetchDrawableCached(getActivity(), cacheKey,
						(String) key, false, (key.equals(getIconKey()) ? ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD
								: ImageLoader3.ImageSize.ICON_DEFAULT_IMAGELOAD));
			}
		}
		return drawable;
	}

	/**
	 * Shows the icon, animating it only the first time the app is shown.
	 */
	public void showIcon(ScalingBitmapView holder, Drawable drawable,
			boolean isPlaceholder,AppInfo appInfo) {
		if (holder == null)
			return;
		if (animateIcons
				&& (drawable != null)) {
			// The first call for an app id records it and draws with animation; later calls, from
			// this or any holder sharing the list, mark it as animated and draw without.
			if (!this.shownAppIds.contains(appInfo
					.getId())) {
				this.shownAppIds.add(appInfo
						.getId());
				holder.setAnimationed(false);
				holder.setDrawable(drawable, true);
			} else {
				holder.setAnimationed(true);
				holder.setDrawable(drawable, false);
			}
		} else {
			holder.setDrawable(drawable, false);
		}
	}
}
