/*
 * Builds a list row that shows a titled block of up to three app cards and routes taps on it. The
 * row is a vertical layout holding a top divider that can be shown or hidden, a 50dp title bar
 * with a right-aligned "更多" button, a container of card rows separated by 1px lines, and a fixed
 * 8dp bottom divider. bindModel and bindApps reuse the three card holders and wrap each change in
 * lockLayout/unlockLayout, so the root ignores requestLayout once it has been laid out. Taps on
 * the title open a launch target or SceneListActivity, and taps on a card open a details page or
 * web page. Taps on a card's action button go through resolveAction, which maps download state and
 * installed version to an action code that performAction carries out.
 */
package unnamed;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SceneListActivity;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带标题和最多三个应用条目的列表项
 */
public class AppBannerView extends ImageLoadingItem implements
		AppItemViewHolder.OnItemClickListener, ItemView, View.OnClickListener {

	/**
	 * Outer container returned by getRootView; its requestLayout override reads layoutLocked.
	 */
	protected LinearLayout rootLayout;

	/**
	 * Holds the card rows and the 1px dividers between them, in display order.
	 */
	protected LinearLayout itemsLayout;

	/**
	 * Holders for apps at index 0, 1 and 2; each is created on first need and rebound with
	 * bindAppInfo on later binds.
	 */
	private AppCardHolder firstItem;

	private AppCardHolder secondItem;

	private AppCardHolder thirdItem;

	/**
	 * Scratch params reassigned before every addView, so it only holds the most recently used
	 * value.
	 */
	private LinearLayout.LayoutParams layoutParams;

	private View divider;

	/**
	 * Measured width of the list at construction; it is 0 if the list has not been measured yet,
	 * and updateLayoutSize applies it as the row width.
	 */
	private int itemWidth = 0;

	private AppDownloadManager downloadManager;

	/**
	 * Cards bound by the latest bindApps call, in order; all refresh and image loops walk this
	 * list.
	 */
	private List<AppCardHolder> itemViews = new ArrayList<AppCardHolder>();

	/**
	 * While true, rootLayout drops requestLayout calls after its first layout pass.
	 */
	private boolean layoutLocked = false;

	/**
	 * Tracks the top divider; updateLayoutSize adds 8dp to the height when it is set.
	 */
	private boolean dividerVisible = false;
	
	private RelativeLayout titleLayout;
	
	private TextView titleText;
	
	private TextView moreButton;
	
	private AbsListView listView;

	@Override
	public void setData(Object data) {
		// Any data that is not an AppListResult throws ClassCastException here.
		bindModel((AppListResult) data);
	}

	public AppBannerView(MarketBaseActivity activity, AbsListView listView, ListAdapterBase adapter, AppListResult model, boolean showedSplit, boolean dividerVisible) {
		// Delegates with WRAP_CONTENT list params.
		this(activity, listView, adapter, model, new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT), showedSplit, dividerVisible);
	}

	public AppBannerView(MarketBaseActivity activity, AbsListView listView,
			ListAdapterBase adapter, AppListResult model, ViewGroup.LayoutParams params, boolean showedSplit, boolean dividerVisible) {
		// super runs first so the model is stored before createLayout reads getData().
		super(activity, model, adapter, showedSplit);
		downloadManager = AppDownloadManager.getInstance(activity);
		if (adapter != null) {
			adapter.setFlagEnabled(true);
		}
		this.listView = listView;
		// listView must be non-null because it is dereferenced here.
		itemWidth = listView.getMeasuredWidth();
		
		this.dividerVisible = dividerVisible;
		// The views must exist before setTitle and bindApps write into titleText and itemsLayout.
		createLayout(activity);
		if (model != null) {
			setTitle(model.getTitle());
			// getApps() must be non-null: bindApps calls size() on it, and only
			// IndexOutOfBoundsException is caught there.
			bindApps(model.getApps());
		}
	}

	public void createLayout(MarketBaseActivity activity) {
		rootLayout = new LinearLayout(activity) {
			
			private boolean layoutInitialized = false;

			// 布局锁定期间忽略 requestLayout
			@Override
			public void requestLayout() {
				// Before the first layout, requestLayout is always forwarded. After it, requestLayout
				// is ignored while layoutLocked is set.
				if(!layoutInitialized || !layoutLocked){
					super.requestLayout();
				}
			}

			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				super.onLayout(changed, l, t, r, b);
				layoutInitialized = true;
			}

		};
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		// First child of the root; setDividerVisible toggles only this divider.
		divider = new View(activity);
		divider.setBackgroundDrawable(activity
				.getDrawableById(R.drawable.divider));
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				activity.dp(8f));
		rootLayout.addView(divider, layoutParams);
		// Runs after divider is assigned, since setDividerVisible returns early while it is null.
		setDividerVisible(dividerVisible);
		
		titleLayout = new RelativeLayout(activity);
		// These ids let onClick tell title taps apart from card taps.
		titleLayout.setId(R.id.scene_title_layout);
		titleLayout.setBackgroundDrawable(getActivity().loadDrawable(R.drawable.bg_list_item));
		titleLayout.setOnClickListener(this);
		
		moreButton = new TextView(getActivity());
		moreButton.setId(R.id.txt_banner_desc);
		moreButton.setSingleLine();
		moreButton.setEllipsize(TextUtils.TruncateAt.END);
		moreButton.setText("更多");
		// The button and the whole title bar share the same onClick handler.
		moreButton.setOnClickListener(this);
		moreButton.setTextColor(getActivity().getColorById(R.color.general_rule_c_7));
		moreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimension(R.dimen.general_rule_f_3));
		moreButton.setPadding(getActivity().getDimension(R.dimen.banner_multi_padding), activity.dp(10f), getActivity().getDimension(R.dimen.banner_multi_padding), 0);
		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		titleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleLayout.addView(moreButton, titleLayoutParams);
		
		titleText = new TextView(activity);
		titleText.setId(R.id.banner_single_title);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getActivity().getDimension(R.dimen.text_size_19_pt));
		titleText
		.setTextColor(activity.getColorById(R.color.general_rule_c_5));
		titleText.setLines(1);
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		// createLayout runs after super() has stored the model, so getData() already holds it.
		// When there is more content, the 56dp right padding keeps the title text clear of the
		// right-aligned "更多" button.
		if(getData() != null && ((AppListResult)getData()).hasMore()){
			titleText.setPadding(getActivity().dp(12), activity.dp(10f), getActivity().dp(56), 0);
			moreButton.setVisibility(View.VISIBLE);
			titleLayout.setClickable(true);
			moreButton.setClickable(true);
		}else {
			titleText.setPadding(getActivity().dp(12), activity.dp(10f), getActivity().dp(12), 0);
			moreButton.setVisibility(View.GONE);
			titleLayout.setClickable(false);
			moreButton.setClickable(false);
		}
		titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleLayout.addView(titleText, titleLayoutParams);
		
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				getTitleHeight());
		// Children end up ordered as top divider, title bar, items, and bottom divider.
		rootLayout.addView(titleLayout, layoutParams);
		
		itemsLayout = new LinearLayout(activity);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rootLayout.addView(itemsLayout, layoutParams);
		addDivider();
	}
	
	/**
	 * Uses a local view rather than the divider field, so this bottom divider is always shown.
	 */
	private void addDivider() {
		View divider = new View(activity);
		divider.setBackgroundDrawable(activity
				.getDrawableById(R.drawable.divider));
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				activity.dp(8f));
		rootLayout.addView(divider, layoutParams);
	}

	/**
	 * With an item height of 100px, dp(8)=16 and dp(50)=100, height = 3*100+16+100+2 = 418, or 434
	 * with the top divider shown.
	 */
	public void updateLayoutSize() {
		if (getRootView() != null && listView != null) {
			int height;
			if(getData()!=null
					&& ((AppListResult)getData()).getApps()!=null
					&& ((AppListResult)getData()).getApps().size()>=0){
				height = 3 * getItemHeight() + activity.dp(8f) + getTitleHeight() + 2;
			} else {
				height = LinearLayout.LayoutParams.WRAP_CONTENT;
			}
			if (dividerVisible) {
				height += activity.dp(8f);
			}
	
			// Matches the LayoutParams class to the parent: LinearLayout params when it already
			// has them, otherwise list-row params.
			if(getRootView().getLayoutParams() instanceof LinearLayout.LayoutParams) {
				getRootView().setLayoutParams(
						new LinearLayout.LayoutParams(itemWidth, height));
			} else {
				getRootView().setLayoutParams(
						new AbsListView.LayoutParams(itemWidth, height));
			}
		}
	}

	/**
	 * 锁定布局大小
	 * 
	 */
	public void lockLayout() {
		layoutLocked = true;
	}

	/**
	 * 解锁布局大小
	 * 
	 */
	public void unlockLayout() {
		layoutLocked = false;
	}

	/**
	 * 设置分割线
	 * 
	 * @param visible
	 *            可见状态
	 */
	public void setDividerVisible(boolean visible) {
		if (divider == null) {
			return;
		}
		// The flag is only updated when the divider exists.
		dividerVisible = visible;
		int visibility = visible ? View.VISIBLE : View.GONE;
		divider.setVisibility(visibility);
	}

	public int getItemHeight() {
		return getActivity().getDimensionPixelSize(R.dimen.list_item_height);
	}

	public int getTitleHeight() {
		return activity.dp(50f);
	}

	/**
	 * Repeats createLayout's hasMore check because the model can change after construction; unlike
	 * createLayout it does not null-check getData().
	 */
	public void bindModel(AppListResult model) {
		super.setData(model);
		// Shows the "更多" button with 56dp title padding only when more content exists, and makes
		// the title bar clickable only in that case.
		if(((AppListResult)getData()).hasMore()){
			titleText.setPadding(getActivity().dp(12), activity.dp(10f), getActivity().dp(56), 0);
			moreButton.setVisibility(View.VISIBLE);
			titleLayout.setClickable(true);
			moreButton.setClickable(true);
		}else {
			titleText.setPadding(getActivity().dp(12), activity.dp(10f), getActivity().dp(12), 0);
			moreButton.setVisibility(View.GONE);
			titleLayout.setClickable(false);
			moreButton.setClickable(false);
		}
		if (model != null) {
			setTitle(model.getTitle());
			bindApps(model.getApps());
		}
	}

	public void loadImages() {
		// Calls bindView again on every card currently bound.
		try {
			List<AppCardHolder> itemViews = this.itemViews;
			for (int i = 0; i < itemViews.size(); i++) {
				AppCardHolder item = itemViews.get(i);
				item.bindView();
			}
		} catch (IndexOutOfBoundsException e) {
			Logger.error(e);
		}
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		// A null or empty title leaves the previous text in place.
		if (titleText != null && !StringUtils2.isEmpty(title)) {
			// The lock keeps the text change from relaying out the whole row after its first
			// layout.
			lockLayout();
			titleText.setText(title);
			unlockLayout();
		}
	}
	
	/**
	 * Reapplies the stored model's title and apps to the existing views.
	 */
	public void refresh(){
		if(getData() != null){
			setTitle(((AppListResult)getData()).getTitle());
			bindApps(((AppListResult)getData()).getApps());
		}
	}
	

	/**
	 * 绑定要显示的应用
	 * 
	 * @param apps
	 */
	public void bindApps(List<AppInfo> apps) {
		// The unlock at the end also runs after a caught IndexOutOfBoundsException, but any other
		// exception leaves layoutLocked set.
		lockLayout();
		// Only the bound list is rebuilt; the holders and their views are kept.
		itemViews.clear();
		AppInfo app;
		try {
			if (apps.size() > 0) {
				app = apps.get(0);
				if (firstItem == null) {
					firstItem = new AppCardHolder(getActivity(),
							listContext, app, listMode);
				} else {
					firstItem.bindAppInfo(app);
				}
				addItem(firstItem, app);
			}
			if (apps.size() > 1) {
				app = apps.get(1);
				if(secondItem == null){
					// A divider is added only when the holder is first created, so itemsLayout
					// becomes card 1, divider, card 2, divider, card 3.
					addItemDivider();
					secondItem = new AppCardHolder(
							getActivity(), listContext, app, listMode);
				}else {
					
					secondItem.bindAppInfo(app);
				}
				addItem(secondItem, app);
			}
			if (apps.size() > 2) {
				app = apps.get(2);
				if(thirdItem == null){
					addItemDivider();
					thirdItem = new AppCardHolder(
							getActivity(), listContext, app, listMode);
				}else {
					
					thirdItem.bindAppInfo(app);
				}
				addItem(thirdItem, app);

			}
			
			// Drops stale cards when fewer apps arrive. For example, going from 3 apps to 2 leaves
			// itemViews at size 2, so the third card's view is removed; a later 3-app bind re-adds
			// it at the end through addItem.
			if(itemViews.size() < 3 && thirdItem!=null){
				itemsLayout.removeView(thirdItem.getRootView());
			}
			if(itemViews.size() < 2 && secondItem!=null){
				itemsLayout.removeView(secondItem.getRootView());
			}

		} catch (IndexOutOfBoundsException e) {
			Logger.error(e);
		}
		unlockLayout();
	}

	private void addItemDivider() {
		View divider = new View(activity);
		divider.setBackgroundDrawable(activity
				.getDrawableById(R.drawable.divider));
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				1);
		itemsLayout.addView(divider, layoutParams);
	}

	/**
	 * Fills the texts, binds the view, and tags the row with its AppInfo for onClick. It registers
	 * this view for action-button taps through onOpViewClick.
	 */
	private void addItem(final AppCardHolder item, AppInfo info) {
		bindItem(item, info);
		item.bindView();
		View convertView = item.getRootView();
		convertView.setTag(info);
		convertView.setOnClickListener(this);
		item.setStateListener(this);
		// A reused card is already attached, and adding a view that has a parent throws
		// IllegalStateException.
		if (convertView.getParent() == null) {
			itemsLayout.addView(convertView);
		}
		itemViews.add(item);
	}

	protected void bindItem(AppCardHolder item, AppInfo app) {
		FeatureListAdapter.bindBadges(0, item, app, false, false);

		item.invisibleMiddleImages();
		// Center text comes from the app's update type, id, package name and version code.
		CharSequence text = AppManager.getUpdateText(getActivity(),
				app.getUpdateType(), app.getId(), app.getPackageName(),
				app.getVersionCode());
		item.setCenterInfo(text);

		item
				.setRightInfo((CharSequence) (app.getDownloadCount() + getActivity()
						.getStringById(R.string.downloadnums)));
		item.setBottomInfo(app.getSizeText(), null);
		item.setBottomInfoColor(getActivity().getColorById(R.color.item_content));
		// The default drawable for the icon URL is shown as the middle image.
		Drawable icon = item.getDefaultDrawable(item.getIconUrl());
		item.setMiddleImage(icon);
		// The initial state is the download manager's task state for this id, which can be null.
		item.updateState(AppDownloadManager
				.getInstance(getActivity())
				.getTaskState(
						app.getId()));
	}

	@Override
	public View getRootView() {
		return rootLayout;
	}

	public void refreshById(long id) {
		// Refreshes every card whose AppInfo id matches. Any exception is logged and ends the loop
		// early.
		try {
			List<AppCardHolder> itemViews = this.itemViews;
			for (int i = 0; i < itemViews.size(); i++) {
				AppCardHolder item = itemViews.get(i);
				if (((AppInfo) item.getData()).getId() == id) {
					item.refresh();
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	public void refreshByPackage(String packageName) {
		if (StringUtils2.isEmpty(packageName)) {
			// An empty package name refreshes every card through the UI thread.
			refreshOnUi();
		} else {
			try {
				List<AppCardHolder> itemViews = this.itemViews;
				for (int i = 0; i < itemViews.size(); i++) {
					AppCardHolder item = itemViews.get(i);
					// This compares getPackageKey(), not getPackageName().
					if (((AppInfo) item.getData()).getPackageKey().equals(packageName)) {
						item.refresh();
					}
				}
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}

	public void refreshOnUi() {
		try {
			List<AppCardHolder> itemViews = this.itemViews;
			for (int i = 0; i < itemViews.size(); i++) {
				// Each runnable captures its own card, so later changes to itemViews do not change
				// which card it refreshes.
				final AppCardHolder item = itemViews.get(i);
				getActivity().runOnUi(new Runnable() {
					@Override
					public void run() {
						item.refresh();
					}
				});
			}
		} catch (IndexOutOfBoundsException e) {
			Logger.error(e);
		}
	}

	@Override
	public void refreshGif() {
		try {
			List<AppCardHolder> itemViews = this.itemViews;
			for (int i = 0; i < itemViews.size(); i++) {
				AppCardHolder item = itemViews.get(i);
				// Null cards are skipped.
				if (item != null) {
					item.refreshGif();
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * 点击标题或者条目
	 */
	@Override
	public void onClick(View v) {
		if(getData() == null){
			return;
		}
		// A tap on the title bar or the "更多" button uses the model's launch target when it has
		// one. Otherwise it registers the model through setPrimaryProvider before starting
		// SceneListActivity.
		if(v.getId() == R.id.txt_banner_desc || v.getId() == R.id.scene_title_layout){
			OpPathLabels.record(25165850L);
			
			if(((AppListResult)getData()).getLaunchTarget() != null){
				// The mode argument is 0x01 for a primary model and 0x1D otherwise.
				LaunchManager.getInstance().launch(((AppListResult)getData()).getLaunchTarget(),
						getPosition(), getActivity(),
						((AppListResult)getData()).isPrimary() ? 0x01 : 0x1D,
								((AppListResult)getData()).getLaunchExtra());
			}
			else{
				ListenerRegistry.getInstance().setPrimaryProvider(((AppListResult)getData()));
				Intent intent = new Intent(getActivity(), SceneListActivity.class);
				getActivity().startActivity(intent);
			}
			return;
		}
		
		// Card taps carry the AppInfo tag set in addItem; views with any other tag are ignored.
		Object tag = v.getTag();
		if (tag == null) {
			return;
		}
		if (tag instanceof AppInfo) {
			AppInfo app = (AppInfo)tag;
			if (app != null) {
				AdAnalyticsManager.getInstance().recordClicked((BaseModel) getData());
				OpPathLabels.record(25165846L);
				// Item type 2 opens a web page instead of the details screen.
				if(app.getItemType() == 2){
					FeatureListAdapter.openWebPage(getActivity(), app);
				}else{
					Intent intent = new Intent(getActivity(),
							AppDetailsActivity.class);
					// The details screen receives the app itself plus a data-type flag of 1.
					intent.putExtra("EXTRA_DATA_TYPE", 1);
					intent.putExtra("EXTRA_DATA", app);
					getActivity().startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onOpViewClick(AppItemViewHolder<?> item) {
		if (getData() == null || item == null) {
			return;
		}
		// Delegates to the static resolver with this row's activity.
		resolveAction(activity, item);
	}

	/**
	 * 根据应用的当前状态执行相应的操作
	 * 
	 * @param context
	 * @param itemView
	 */
	public static void resolveAction(MarketBaseActivity context,
			ItemView itemView) {
		// Only AppCardHolder items are handled, and their data must be an AppInfo.
		if (itemView == null || !(itemView instanceof AppCardHolder)) {
			return;
		}
		AppCardHolder holder = (AppCardHolder) itemView;
		AppInfo app = (AppInfo) holder.getData();
		long id = app.getId();
		String packageName = app.getPackageName();
		int versionCode = app.getVersionCode();
		AppDownloadManager downloadManager = AppDownloadManager
				.getInstance(context);
		Integer status = downloadManager.getTaskState(id);
		AppManager appManager = AppManager.getInstance(context);
		// A null installed version code means the package is not installed.
		Integer localVersionCode = appManager.getInstalledVersionCode(packageName);
		boolean isInstalled = localVersionCode != null;
		// With no task, an uninstalled app maps to action 0 (download). An installed older version
		// maps to action 5, and the same or newer version to action 4 (launch); a forced-download
		// app maps to 0 in both cases. For example, local 10 and remote 12 without force gives 5.
		if (status == null) {
			if (isInstalled) {
				if (localVersionCode < versionCode) {
					performAction(context, app.isForceDownload() ? 0 : 5, app);
				} else {
					performAction(context, app.isForceDownload() ? 0 : 4, app);
				}
			} else {
				performAction(context, 0, app);
			}
		} else if (status == 1) {
			// Task states 1 and 2 both lead to a pause, through actions 1 and 7, and state 3 leads
			// to startTaskById through action 6.
			performAction(context, 1, app);
		} else if (status == 3) {
			performAction(context, 6, app);
		} else if (status == 2) {
			performAction(context, 7, app);
		} else if (status == 5) {
			// While the manager reports the task as installing this picks action 3; otherwise it
			// picks action 2, which installs.
			if (downloadManager.isInstalling(id)) {
				performAction(context, 3, app);
			} else {
				performAction(context, 2, app);
			}
		} else if (status == 4 || status == 10) {
			// States 4 and 10 restart the download (action 8) unless the same or a newer version
			// is installed and the app is not forced, in which case it launches (action 4).
			if (isInstalled) {
				if (localVersionCode < versionCode) {
					performAction(context, 8, app);
				} else {
					performAction(context, app.isForceDownload() ? 8 : 4, app);
				}
			} else {
				performAction(context, 8, app);
			}
		} else if (status == 6) {
			// Launches when installed, otherwise installs.
			if (isInstalled) {
				performAction(context, 4, app);
			} else {
				performAction(context, 2, app);
			}
		} else if (status == 8) {
			performAction(context, 9, app);
		} else if (status == 9) {
			performAction(context, 10, app);
		}
	}

	/**
	 * 执行操作动作
	 * 
	 * @param context
	 * @param action
	 * @param info
	 */
	public static void performAction(MarketBaseActivity context,
			int action, AppInfo info) {
		long softId = info.getId();
		// Action codes come from resolveAction.
		switch (action) {

		case 0:
			// Action 0 opens a web page for item type 2; any other item is recorded and
			// downloaded.
			if(info.getItemType() == 2){
				FeatureListAdapter.openWebPage(context, info);
			}else{
				OpPathLabels.record(25165847L);
				AppDownloadManager.getInstance(context).downloadApp(context,
						info);
			}
			break;
		case 1:
			AppDownloadManager.getInstance(context).pauseTaskById(softId);
			break;
		case 2:
			AppDownloadManager.getInstance(context).installAppInfo(info, false, false);
			break;
		case 4:
			context.launchApp(info.getPackageName(), info.getId());
			break;
		case 5:
			// Uses the same download call as action 0 but records a different label and has no
			// item-type check.
			OpPathLabels.record(25165849L);
			AppDownloadManager.getInstance(context).downloadApp(context,
					info);
			break;
		case 6:
			AppDownloadManager.getInstance(context).startTaskById(context,
					softId);
			break;
		case 7:
			AppDownloadManager.getInstance(context).pauseTaskById(softId);
			break;
		case 8:
			OpPathLabels.record(25165848L);
			// Resumes by task id rather than by AppInfo.
			AppDownloadManager.getInstance(context).startDownload(context,
					softId);
			break;
		case 9:
			AppDownloadManager.getInstance(context).isTaskInstalled(softId);
			break;
		default:
			break;
		}
	}
}
