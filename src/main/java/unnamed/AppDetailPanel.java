/*
 * Shows a tabbed panel of list pages for one app above a bottom action bar whose buttons follow
 * the app's download task state and install status. loadPage fetches each tab's items through
 * AreaListRequest into three shared lists keyed by page type, and createPageView later wraps the
 * matching list in a card or text adapter using the same position-to-type mapping. The download
 * and package callbacks that act all call refreshState, which moves to the UI thread and lets
 * applyDownloadState choose the visible buttons, labels and progress bar. Clicks start, pause,
 * cancel or install tasks, manage favorites, copy gift codes or request an activation code in the
 * background, first sending the user to a login screen when no token is stored and resuming
 * through handleActivityResult. Listeners added by registerListeners are removed again in release.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.FavoritesInfo;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.AreaListWebPageActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.NewAreaListActivity;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class AppDetailPanel extends BaseTabListView implements
		View.OnClickListener,
		AppManager.StatusListener, AppManager.InstalledPackageListener,
		AppDownloadManager.BatchListener,
		AppDownloadManager.DownloadStateListener,
		AppDownloadManager.TaskEventListener {

	private View downloadButton;
	private ImageView downloadIcon;
	private TextView downloadText;

	private View installButton;
	private View installIcon;
	private TextView installText;

	private View openButton;
	private View openIcon;
	private TextView openText;

	private View updateButton;
	private ImageView updateIcon;
	private TextView updateText;

	private View noUpdateButton;
	private View installingButton;
	private View validateButton;
	private TextView validatingText;

	private View addFavButton;
	private View delFavButton;
	private View shareButton;
	private RelativeLayout progressLayout;
	private RelativeLayout optionLayout;
	private View bottomView;
	private MarketProgressBar progressBar;
	private ImageButton startButton;
	private ImageButton pauseButton;
	private ImageButton cancelButton;
	/**
	 * Last state applied by applyDownloadState, stored after state 6 for an app that is not
	 * installed has been turned into 5. onPageDocked replays it. Null means the download manager
	 * had no task for the app.
	 */
	private Integer downloadState;
	private MarketListView listView;
	private RelativeLayout rootLayout;

	/**
	 * The length of this array is the page count, and it picks the position mapping in loadPage
	 * and createPageView, which handle two and three entries in portrait.
	 */
	private int tabTypes[] = {};// 二级标签标题资源
	/**
	 * Used only in landscape, where it alone picks the request type and adapter (1, 2 or 5),
	 * whatever the position.
	 */
	private int pageType;// 一级标签类型
	/**
	 * In portrait with two tabs, picks the type pair for positions 0 and 1: 3 gives 2 then 1, 5
	 * gives 5 then 1, and 6 gives 5 then 2.
	 */
	private int tabType;// 二级标签类型
	/**
	 * Enables or disables the open button in applyDownloadState. refreshEnabledState changes it
	 * only while the app is installed, so otherwise it keeps its last value, starting at true.
	 */
	private boolean grabEnabled = true;
	/**
	 * Package from the last onPackageAdded call that passed its filters. A repeat event with the
	 * same package name and version code is dropped, and onPackageRemoved clears it.
	 */
	private PackageInfo installedPackage;

	public AppDetailPanel(MarketBaseActivity activity, boolean singleMode,
			boolean hideTab, int pageType, int tabType, int[] tabTypes) {
		super(activity, singleMode, hideTab);
		this.pageType = pageType;
		this.tabTypes = tabTypes;
		this.tabType = tabType;
	}
	/**
	 * Adds this panel to five listener lists of the two manager singletons. release removes the
	 * same five registrations.
	 */
	public void registerListeners() {
		AppDownloadManager.getInstance(getActivity()).addTaskListener(this);
		AppManager.getInstance(getActivity()).addPkgListener(this);
		AppManager.getInstance(getActivity()).addStatusListener(this);
		AppDownloadManager.getInstance(getActivity()).addStateListener(this);
		AppDownloadManager.getInstance(activity).addCountListener(this);
	}

	@Override
	protected void init() {
		super.init();
	}

	/**
	 * Builds the bottom bar again once the constructor has set the fields; the superclass
	 * constructor ran onInit before they were set.
	 */
	public void initView() {
		onInit();
	}

	@Override
	protected void onInit() {
		super.onInit();
		// Removes the bar built by an earlier onInit run, so running onInit again through initView
		// leaves one bottom bar instead of stacking a second one.
		removeView(this.bottomView);
		this.bottomView = this.activity
				.inflateLayout(R.layout.app_detail_introduction_bottom);
		// The height matches the bottom padding set in createPageView.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				getActivity().getDimensionPixel(R.dimen.navi_bar_height));
		// Pins the bar to the bottom over the page area. createPageView pads each page by the same
		// height so the list ends above it.
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(this.bottomView, lp);

		this.optionLayout = ((RelativeLayout) this.bottomView
				.findViewById(R.id.relative_option_layout));
		this.progressLayout = ((RelativeLayout) this.bottomView
				.findViewById(R.id.relative_progress_layout));

		// Both bar layouts consume every touch that no child button handles, so taps on empty
		// parts of the bar do not fall through to the list beneath it.
		disableTouch(this.optionLayout);
		disableTouch(this.progressLayout);

		this.downloadButton = this.bottomView.findViewById(R.id.btn_download);
		this.downloadButton.setBackgroundDrawable(this.activity
				.getThemeDrawable(R.drawable.btn_download_details_infor));
		this.downloadButton.setOnClickListener(this);
		this.downloadIcon = ((ImageView) this.downloadButton
				.findViewById(R.id.img_download));
		this.downloadText = ((TextView) this.downloadButton
				.findViewById(R.id.txt_download));

		this.installButton = this.bottomView.findViewById(R.id.btn_install);
		this.installButton.setBackgroundDrawable(this.activity
				.getThemeDrawable(R.drawable.btn_download_details_infor));
		this.installButton.setOnClickListener(this);
		this.installIcon = this.installButton.findViewById(R.id.img_install);
		this.installText = ((TextView) this.installButton
				.findViewById(R.id.txt_install));

		this.updateButton = this.bottomView.findViewById(R.id.btn_update);
		this.updateButton.setBackgroundDrawable(this.activity
				.getThemeDrawable(R.drawable.btn_download_details_infor));
		this.updateButton.setOnClickListener(this);
		this.updateIcon = ((ImageView) this.updateButton
				.findViewById(R.id.img_update));
		this.updateText = ((TextView) this.updateButton
				.findViewById(R.id.txt_update));

		this.openButton = this.bottomView.findViewById(R.id.btn_open);
		this.openButton.setBackgroundDrawable(this.activity
				.getThemeDrawable(R.drawable.btn_download_details_infor));
		this.openButton.setOnClickListener(this);
		this.openIcon = this.openButton.findViewById(R.id.img_open);
		this.openText = ((TextView) this.openButton.findViewById(R.id.txt_open));

		this.noUpdateButton = this.bottomView.findViewById(R.id.btn_no_update);
		this.noUpdateButton.setBackgroundDrawable(this.activity
				.getThemeDrawable(R.drawable.btn_download_details_infor));
		// This button only shows a state and takes no clicks. installingButton below is disabled
		// too but still gets the click listener.
		this.noUpdateButton.setEnabled(false);

		this.installingButton = this.bottomView
				.findViewById(R.id.btn_installing);
		this.installingButton.setBackgroundDrawable(this.activity
				.getThemeDrawable(R.drawable.btn_download_details_infor));
		this.installingButton.setEnabled(false);
		this.installingButton.setOnClickListener(this);

		this.validateButton = this.bottomView
				.findViewById(R.id.btn_to_validate);
		this.validateButton.setBackgroundDrawable(this.activity
				.getThemeDrawable(R.drawable.btn_download_details_infor));
		this.validateButton.setOnClickListener(this);

		this.validatingText = ((TextView) this.bottomView
				.findViewById(R.id.btn_validating));
		this.validatingText.setBackgroundDrawable(this.activity
				.getThemeDrawable(R.drawable.bg_intro_progress));

		this.startButton = ((ImageButton) this.bottomView
				.findViewById(R.id.btn_start));
		this.startButton.setOnClickListener(this);

		this.pauseButton = ((ImageButton) this.bottomView
				.findViewById(R.id.btn_pause));
		this.pauseButton.setOnClickListener(this);

		this.cancelButton = ((ImageButton) this.bottomView
				.findViewById(R.id.btn_cancel));
		this.cancelButton.setOnClickListener(this);

		this.addFavButton = this.bottomView.findViewById(R.id.add_fav_btn);
		this.addFavButton.setOnClickListener(this);

		this.delFavButton = this.bottomView.findViewById(R.id.del_fav_btn);
		this.delFavButton.setOnClickListener(this);

		// Runs after both favorite buttons are bound. showAddFavButton and showDelFavButton skip a
		// button that is still null.
		getActivity().refreshFavoriteButton();

		this.shareButton = this.bottomView.findViewById(R.id.share_btn);
		this.shareButton.setOnClickListener(this);

		RelativeLayout fl = (RelativeLayout) this.bottomView
				.findViewById(R.id.progress_layout);
		// A new progress bar is built on each onInit run and added to the newly inflated layout,
		// so the older one leaves with the removed bar.
		this.progressBar = new MarketProgressBar(this.activity, true);
		resetProgress();
		this.progressBar
				.setProgressBackgroundResource(R.drawable.bg_gray_progress);
		this.progressBar
				.setInitialProgressResource(R.drawable.bg_init_progress);
		this.progressBar.setProgressResource(R.drawable.bg_second_progress);

		this.progressBar.setMinProgressWidth(this.activity
				.getDimensionFloat(R.dimen.detail_download_progress_min_width));
		this.progressBar.setProgressTextSize(getActivity().getDimensionFloat(
				R.dimen.general_rule_f_2));
		this.progressBar.setProgressTextColor(getActivity().getThemeColor(
				R.color.bt_text));
		// A tap toggles the task. State 3, where applyDownloadState shows the start button,
		// resumes it, and state 1, where it shows the pause button, pauses it. Any other state,
		// including the waiting state 2 and no task at all, ignores the tap.
		this.progressBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long appId = AppDetailPanel.this.getAppInfo().getId();
				Integer taskState = AppDownloadManager.getInstance(
						AppDetailPanel.this.activity).getTaskState(appId);
				if (taskState != null) {
					if (taskState.intValue() == 3)
						AppDetailPanel.this.startDownload();
					else if (taskState.intValue() == 1)
						AppDetailPanel.this.pauseDownload();
				}
			}
		});

		fl.addView(this.progressBar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		AppDownloadManager.getInstance(this.activity).addCountListener(this);

		// Draws the first button set from the current task state. Passing false makes
		// updateProgress call animateTo with true as its second argument.
		refreshState(false);
	}

	@Override
	public void onPageDocked(int pos, boolean refresh) {
		super.onPageDocked(pos, refresh);
		// On a dock that is not a refresh, the stored state is replayed from the field with
		// initProgress true instead of being read from the download manager again, and the
		// download label is then corrected.
		if (!refresh) {
			applyDownloadState(this.downloadState, true);

			updateDownloadLabel();
		}
	}

	@Override
	public void release() {
		// Removes every listener added by registerListeners before the superclass releases, so the
		// managers stop holding this panel in those lists.
		AppDownloadManager.getInstance(getContext()).removeTaskListener(this);
		AppManager.getInstance(getContext()).removePkgListener(this);
		AppManager.getInstance(getContext()).removeStatusListener(this);
		AppDownloadManager.getInstance(getContext()).removeStateListener(this);
		AppDownloadManager.getInstance(getContext()).removeCountListener(this);
		super.release();
	}

	/**
	 * Hides and re-enables every option button, so each applyDownloadState branch only shows what
	 * it needs. installingButton is not reset here, so branches that must hide it do so
	 * themselves.
	 */
	private void resetButtons() {
		this.downloadButton.setEnabled(true);
		this.downloadButton.setVisibility(View.GONE);

		this.installButton.setEnabled(true);
		this.installButton.setVisibility(View.GONE);

		this.openButton.setEnabled(true);
		this.openButton.setVisibility(View.GONE);

		this.updateButton.setEnabled(true);
		this.updateButton.setVisibility(View.GONE);

		this.noUpdateButton.setEnabled(true);
		this.noUpdateButton.setVisibility(View.GONE);

		this.validatingText.setVisibility(View.GONE);
		this.validatingText.setEnabled(true);

		this.validateButton.setVisibility(View.GONE);
		this.validateButton.setEnabled(true);
	}

	protected void refreshState(final boolean initProgress) {
		// Views may be changed only on the thread that owns them, so a caller on another thread
		// gets the work posted instead of run directly.
		if (Process.myTid() == getActivity().getUiThreadId()) {
			refreshStateNow(initProgress);
		} else {
			post(new Runnable() {
				@Override
				public void run() {
					// The posted run happens later, so it checks again that the panel still has an
					// app and an activity before touching views.
					if ((AppDetailPanel.this.getAppInfo() == null)
							|| (AppDetailPanel.this.getActivity() == null))
						return;

					AppDetailPanel.this.refreshStateNow(initProgress);
				}
			});
		}
	}

	private void refreshStateNow(boolean initProgress) {
		long appId = getAppInfo().getId();
		// Null when the download manager has no task for this app id.
		Integer state = AppDownloadManager.getInstance(getActivity())
				.getTaskState(appId);

		Logger
				.debug(">>>> refreshState initProgress:" + initProgress
						+ " downloadState:" + state + " appId:" + appId);

		applyDownloadState(state, initProgress);

		updateDownloadLabel();
	}

	public void updateDownloadLabel() {
		// With no discount, charge types 2, 3 and 4 set the plain download label and icon. Any
		// other charge type, or a discount, leaves the label as applyDownloadState set it. For
		// example chargeType 4 falls into the body of case 3, while chargeType 1 changes nothing.
		if (!getActivity().hasDiscount()) {
			switch (getAppInfo().getChargeType()) {
			case 2:
				this.downloadText.setText(getActivity().getString(
						R.string.download));
				this.downloadIcon.setImageResource(R.drawable.ic_down_icon);
				break;
			case 4:
			case 3:
				this.downloadText.setText(getActivity().getString(
						R.string.download));
				this.downloadIcon.setImageResource(R.drawable.ic_down_icon);
			}
		}
	}

	private void applyDownloadState(Integer downloadState, boolean initProgress) {
		// Returns without touching any view when the app or activity is gone or the activity is
		// finishing, because refreshState may post this call after the screen has closed.
		if ((getAppInfo() == null) || (getActivity() == null)
				|| (getActivity().isFinishing()))
			return;
		String pkgName = getAppInfo().getPackageName();
		if ((pkgName == null) || (!pkgName.equals(getAppInfo().getPackageName()))) {
			return;
		}

		Logger.debug("====detail downloadState = " + downloadState + "=====");

		// Every branch below starts from all option buttons hidden and enabled.
		resetButtons();

		AppManager appMgr = AppManager.getInstance(getActivity());
		AppDownloadManager downloadMgr = AppDownloadManager
				.getInstance(getActivity());

		// Install status is read once and used both to remap state 6 and to choose between the
		// installed and not-installed layouts.
		boolean installed = appMgr.hasInstalled(pkgName);
		// 状态6但未安装时按状态5（待安装）显示
		if ((downloadState != null)
				&& (downloadState.intValue() == 6) && (!installed)) {
			downloadState = Integer.valueOf(5);
		}
		// Stored after remapping, so onPageDocked replays 5 rather than 6 for an app that is not
		// installed.
		this.downloadState = downloadState;

		if (downloadState == null) {
			if (installed) {
				this.optionLayout.setVisibility(View.VISIBLE);
				this.progressLayout.setVisibility(View.GONE);
				this.installingButton.setVisibility(View.GONE);

				// When the listed app is this market app itself, the open button stays hidden. The
				// update button appears when isOlderThan reports the installed copy older than the
				// listed version code, and the disabled no-update button appears otherwise.
				if (getActivity().getPackageName().equals(
						getAppInfo().getPackageName())) {
					this.updateButton.setVisibility(View.VISIBLE);
					this.updateIcon.setVisibility(View.VISIBLE);
					this.updateText.setText(R.string.update);
					if (!appMgr.isOlderThan(pkgName, getAppInfo()
							.getVersionCode())) {
						this.updateButton.setVisibility(View.GONE);
						this.noUpdateButton.setVisibility(View.VISIBLE);
					}
				} else {
					this.openButton.setVisibility(View.VISIBLE);
					// Label order for the open button: official and paid shows the grab-code text
					// without an icon, then a discount shows the activation-code text, and only
					// otherwise the plain open text with its icon.
					if ((getActivity().isOfficial()) && (getActivity().isPaid())) {
						this.openIcon.setVisibility(View.GONE);
						this.openText.setText(R.string.grab_code_use);
					} else if (getActivity().hasDiscount()) {
						this.openIcon.setVisibility(View.GONE);
						this.openText
								.setText(R.string.grab_inner_activate_code);
					} else {
						this.openIcon.setVisibility(View.VISIBLE);
						this.openText.setText(getActivity().getString(
								R.string.open));
					}

					if (!this.grabEnabled) {
						this.openButton.setEnabled(false);
					} else
						this.openButton.setEnabled(true);

					// When isOlderThan reports the installed copy older than the listed version
					// code, the update button replaces open. With a discount it carries the
					// activation-code label instead of the update label.
					if (appMgr
							.isOlderThan(pkgName, getAppInfo().getVersionCode())) {
						this.updateButton.setVisibility(View.VISIBLE);

						if (getActivity().hasDiscount()) {
							this.updateIcon.setVisibility(View.GONE);
							this.updateText
									.setText(R.string.grab_inner_activate_code);
						} else {
							this.updateIcon.setVisibility(View.VISIBLE);
							this.updateText.setText(R.string.update);
						}

						this.openButton.setVisibility(View.GONE);
						this.downloadButton.setVisibility(View.GONE);
					}

				}

			} else {
				this.optionLayout.setVisibility(View.VISIBLE);
				this.progressLayout.setVisibility(View.GONE);
				this.downloadButton.setVisibility(View.VISIBLE);
				this.downloadIcon.setVisibility(View.VISIBLE);
				// Not installed and no task: the download button is shown. If the activity is both
				// paid and official, the icon is hidden and the grab-code label is used. Otherwise
				// a discount gives the download-and-activation-code label, and any other case the
				// plain download label.
				if ((!getActivity().isPaid())||(!getActivity().isOfficial())) {
					if (getActivity().hasDiscount()) {
						this.downloadIcon
								.setImageResource(R.drawable.ic_down_icon);
						this.downloadText
								.setText(R.string.down_and_obtain_activate_code);
					}else {
						if ((getAppInfo().getChargeType() == 2)||(getAppInfo().getChargeType() == 3)) {
							this.downloadIcon
									.setImageResource(R.drawable.ic_down_icon);
							this.downloadText.setText(getActivity().getString(
									R.string.download));
						} else {
								this.downloadIcon
										.setImageResource(R.drawable.ic_down_icon);
							this.downloadText.setText(getActivity().getString(
									R.string.download));
						}
					}
				}else {
					this.downloadIcon.setVisibility(View.GONE);
					this.downloadText.setText(R.string.grab_code_use);
				}
			}
		} else if (downloadState.intValue() == 2) {
			// States 2, 1 and 3 swap the option row for the progress row. States 2 and 1 show the
			// pause button and 3 the start button, which matches the progress bar's tap handling.
			// Only state 2 passes isWaiting, which shows the waiting text instead of animating.
			this.optionLayout.setVisibility(View.GONE);
			this.progressLayout.setVisibility(View.VISIBLE);
			showPauseButton();

			updateProgress(initProgress, true);
		} else if (downloadState.intValue() == 1) {
			this.optionLayout.setVisibility(View.GONE);
			this.progressLayout.setVisibility(View.VISIBLE);
			showPauseButton();

			updateProgress(initProgress, false);
		} else if (downloadState.intValue() == 3) {
			this.optionLayout.setVisibility(View.GONE);
			this.progressLayout.setVisibility(View.VISIBLE);
			showStartButton();

			updateProgress(initProgress, false);
		} else if (downloadState.intValue() == 9) {
			// State 9 shows only the validating text in the option row. The hide calls repeat what
			// resetButtons already did.
			this.optionLayout.setVisibility(View.VISIBLE);
			this.progressLayout.setVisibility(View.GONE);
			this.validatingText.setVisibility(View.VISIBLE);
			this.downloadButton.setVisibility(View.GONE);
			this.installButton.setVisibility(View.GONE);
			this.openButton.setVisibility(View.GONE);
			this.updateButton.setVisibility(View.GONE);
			this.noUpdateButton.setVisibility(View.GONE);
		} else if (downloadState.intValue() == 8) {
			// State 8 clears the progress bar and offers only the validate button.
			resetProgress();
			this.optionLayout.setVisibility(View.VISIBLE);
			this.progressLayout.setVisibility(View.GONE);
			this.downloadButton.setVisibility(View.GONE);
			this.validatingText.setVisibility(View.GONE);
			this.validateButton.setVisibility(View.VISIBLE);
			this.installButton.setVisibility(View.GONE);
			this.openButton.setVisibility(View.GONE);
			this.updateButton.setVisibility(View.GONE);
			this.noUpdateButton.setVisibility(View.GONE);
		} else if (downloadState.intValue() == 5) {
			// State 5, which also covers state 6 for an app that is not installed, clears the
			// progress bar and offers install. With a discount the label asks to install and
			// obtain the activation code, and the icon is hidden.
			resetProgress();
			this.optionLayout.setVisibility(View.VISIBLE);
			this.progressLayout.setVisibility(View.GONE);
			this.validatingText.setVisibility(View.GONE);
			this.validateButton.setVisibility(View.GONE);
			if (installed) {
				this.installButton.setVisibility(View.VISIBLE);
				if(getActivity().hasDiscount()){
					this.installIcon.setVisibility(View.GONE);
					this.installText
							.setText(getActivity().getString(
									R.string.install_and_obtain_activate_code));
				}else {
					this.installIcon.setVisibility(View.VISIBLE);
					this.installText.setText(getActivity().getString(
							R.string.install));
				}


				// For this market app itself, the plain install label overrides the discount label
				// set just above. For other installed apps only the open button's enabled flag
				// changes here, and the open button stays hidden.
				if (getActivity().getPackageName().equals(
						getAppInfo().getPackageName())) {
					this.installButton.setVisibility(View.VISIBLE);

					this.installIcon.setVisibility(View.VISIBLE);
					this.installText.setText(getActivity().getString(
							R.string.install));
				} else if (!this.grabEnabled) {
					this.openButton.setEnabled(false);
				} else {
					this.openButton.setEnabled(true);
				}
			} else {// 安装按钮
				this.installButton.setVisibility(View.VISIBLE);
				if (getActivity().hasDiscount()) {
					this.installIcon.setVisibility(View.GONE);
					this.installText
							.setText(getActivity().getString(
									R.string.install_and_obtain_activate_code));
				}else{
					this.installIcon.setVisibility(View.VISIBLE);
					this.installText.setText(getActivity().getString(
							R.string.install));
				}
			}
			// While the download manager reports an install in progress for this app, the disabled
			// installing button takes the place of install and open.
			if (downloadMgr.isInstalling(getAppInfo().getId())) {
				this.installButton.setVisibility(View.GONE);
				this.openButton.setVisibility(View.GONE);
				this.installingButton.setVisibility(View.VISIBLE);
			} else {
				this.installingButton.setVisibility(View.GONE);
			}
		} else if (downloadState.intValue() == 6) {
			// State 6 gets here only for an installed app because of the remapping above. The
			// layout matches the installed no-task case, except that the update button next to
			// open always uses the plain update label, even with a discount.
			this.optionLayout.setVisibility(View.VISIBLE);
			this.progressLayout.setVisibility(View.GONE);
			this.validatingText.setVisibility(View.GONE);
			this.validateButton.setVisibility(View.GONE);
			this.installingButton.setVisibility(View.GONE);

			if (getActivity().getPackageName().equals(
					getAppInfo().getPackageName())) {
				this.updateButton.setVisibility(View.VISIBLE);
				this.updateIcon.setVisibility(View.VISIBLE);
				this.updateText.setText(R.string.update);
				if (!appMgr
						.isOlderThan(pkgName, getAppInfo().getVersionCode())) {

					this.noUpdateButton.setVisibility(View.VISIBLE);
					this.updateButton.setVisibility(View.GONE);
				}
			} else {
				this.openButton.setVisibility(View.VISIBLE);
				if ((getActivity().isOfficial())
						&& (getActivity().isPaid())) {
					this.openIcon.setVisibility(View.GONE);
					this.openText.setText(getActivity().getString(
							R.string.grab_code_use));
				} else if (getActivity().hasDiscount()) {
					this.openIcon.setVisibility(View.GONE);
					this.openText.setText(getActivity().getString(
							R.string.grab_inner_activate_code));
				} else {
					this.openIcon.setVisibility(View.VISIBLE);
					this.openText.setText(getActivity().getString(
							R.string.open));

				}

				if (!this.grabEnabled) {
					this.openButton.setEnabled(false);
				} else {
					this.openButton.setEnabled(true);
				}

				if (appMgr
						.isOlderThan(pkgName, getAppInfo().getVersionCode())) {
					this.updateButton.setVisibility(View.VISIBLE);
					this.updateIcon.setVisibility(View.VISIBLE);
					this.updateText.setText(R.string.update);

					this.openButton.setVisibility(View.GONE);
				}
			}
		} else if ((downloadState.intValue() == 4)
				|| (downloadState.intValue() == 10)) {
			// States 4 and 10 clear the progress bar. An installed app then gets the installed
			// no-task layout. Otherwise the download button is shown, with its icon and label left
			// as they were last set.
			resetProgress();

			if (installed) {
				this.optionLayout.setVisibility(View.VISIBLE);
				this.progressLayout.setVisibility(View.GONE);
				this.validatingText.setVisibility(View.GONE);
				this.validateButton.setVisibility(View.GONE);

				if (getActivity().getPackageName().equals(
						getAppInfo().getPackageName())) {
					this.updateButton.setVisibility(View.VISIBLE);
					this.updateIcon.setVisibility(View.VISIBLE);
					this.updateText.setText(R.string.update);
					if (!appMgr.isOlderThan(pkgName, getAppInfo()
							.getVersionCode())) {
						this.updateButton.setVisibility(View.GONE);
						this.noUpdateButton.setVisibility(View.VISIBLE);
					}
				} else {
					this.openButton.setVisibility(View.VISIBLE);
					if ((getActivity().isOfficial())
							&& (getActivity().isPaid())) {
						this.openIcon.setVisibility(View.GONE);
						this.openText.setText(getActivity().getString(
								R.string.grab_code_use));
					// This check runs only when the official-and-paid check above did not match,
					// so the grab-code label of an official paid gift is kept.
					} else if (getActivity().hasDiscount()) {
						this.openIcon.setVisibility(View.GONE);
						this.openText.setText(getActivity().getString(
								R.string.grab_inner_activate_code));
					} else {
						this.openIcon.setVisibility(View.VISIBLE);
						this.openText.setText(getActivity().getString(
								R.string.open));
					}
 
					if (!this.grabEnabled) {
						this.openButton.setEnabled(false);
					} else {
						this.openButton.setEnabled(true);
					}

					if (appMgr
							.isOlderThan(pkgName, getAppInfo().getVersionCode())) {
						this.updateButton.setVisibility(View.VISIBLE);

						if (getActivity().hasDiscount()) {
							this.updateIcon.setVisibility(View.GONE);
							this.updateText
									.setText(R.string.grab_inner_activate_code);
						} else {
							this.updateIcon.setVisibility(View.VISIBLE);
							this.updateText.setText(R.string.update);
						}

						this.openButton.setVisibility(View.GONE);
					}
				}
			} else {
				this.optionLayout.setVisibility(View.VISIBLE);
				this.progressLayout.setVisibility(View.GONE);

				this.downloadButton.setVisibility(View.VISIBLE);
				this.validatingText.setVisibility(View.GONE);
				this.validateButton.setVisibility(View.GONE);
			}
		}
	}

	private void disableTouch(ViewGroup layout) {
		// Returning true marks the touch as handled. The ViewGroup calls this listener only for
		// touches that its child buttons did not take.
		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	public void resetProgress() {
		// Clears both the main and the initial progress, so a later task starts from an empty bar.
		this.progressBar.setProgress(0);
		this.progressBar.setInitialProgress(0);
		this.progressBar
				.setProgressBackgroundResource(R.drawable.bg_gray_progress);
		this.progressBar.setProgressResource(R.drawable.bg_second_progress);
	}

	private void showStartButton() {
		this.pauseButton.setVisibility(View.GONE);
		this.startButton.setVisibility(View.VISIBLE);
	}

	private void showPauseButton() {
		this.startButton.setVisibility(View.GONE);
		this.pauseButton.setVisibility(View.VISIBLE);
	}

	private void restoreInitialProgress() {
		// Marks what is already downloaded as the bar's initial segment. For example, 0.4 from the
		// manager enables the initial segment at 0.4, while 0 disables it.
		AppDownloadManager appDownloadMgr = AppDownloadManager
				.getInstance(getActivity());
		float initialProgress = appDownloadMgr
				.getProgress(getAppInfo().getId());
		if (initialProgress > 0.0F) {
			this.progressBar.setInitialProgressEnabled(true);
			this.progressBar.setInitialProgress(initialProgress);

			this.progressBar
					.setProgressBackgroundResource(R.drawable.bg_gray_progress);
			this.progressBar.setProgressResource(R.drawable.bg_second_progress);
		} else {
			this.progressBar.setInitialProgressEnabled(false);
		}
	}

	private void updateProgress(boolean initProgress, boolean isWaiting) {
		// Also called from refresh paths after the activity may have started finishing, so it
		// stops before reading progress.
		if ((this.progressBar == null) || (this.activity == null)
				|| (this.activity.isFinishing())) {
			return;
		}

		float percent = AppDownloadManager.getInstance(getActivity())
				.getProgress(getAppInfo().getId());
		// Waiting with nothing downloaded clears the bar. Waiting with some progress keeps the bar
		// as it was. In both cases the center text shows the waiting string and no animation runs.
		if (isWaiting) {
			if (percent == 0.0F) {
				resetProgress();
			}

			this.progressBar.setCenterText(this.activity.getResources()
					.getText(R.string.waiting).toString());
		} else {
			restoreInitialProgress();

			// initProgress true passes false to animateTo, which is what refreshState(true)
			// callers get. onProgress uses refreshState(false) and so passes true.
			this.progressBar.animateTo(percent, !initProgress);
		}
	}

	private void startDownload() {
		// Passes the app's referer in a TextHolder. The id callback is empty, so the returned task
		// id is not used here, and the bar changes through the listener callbacks.
		TextHolder refererHolder = new TextHolder();
		refererHolder.setText(getAppInfo().getReferer());

		AppDownloadManager.getInstance(getActivity()).startTaskById(
				getActivity(), getAppInfo().getId(),
				new AppDownloadManager.AppIdCallback() {
					@Override
					public void onCallback(long taskId) {
					}
				}, refererHolder);
	}

	private void pauseDownload() {
		AppDownloadManager.getInstance(getActivity()).pauseTaskById(
				getAppInfo().getId());
	}

	private void showCancelDialog() {
		if (getActivity() != null)
			getActivity().showConfirmDialog(
					null,
					Integer.valueOf(R.string.dlg_msg_cancel_download),
					Integer.valueOf(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The confirm action does nothing while the app is installing, so the
							// cancel dialog cannot remove a task that is being installed.
							if (AppDownloadManager.getInstance(
									AppDetailPanel.this.getActivity()).isInstalling(
									AppDetailPanel.this.getAppInfo().getId()))
								return;
							AppDownloadManager.getInstance(
									AppDetailPanel.this.getActivity())
									.removeTaskById(
											AppDetailPanel.this.getAppInfo()
													.getId());
						}
					}, Integer.valueOf(R.string.cancel), null);
	}

	@Override
	public long getRootUiNode() {
		// This panel reports 0 for its root node, page nodes and page item ids.
		return 0L;
	}

	@Override
	public long getPageUiNode(int position) {
		return 0L;
	}

	@Override
	public long getPageItemId(int position) {
		return 0L;
	}

	@Override
	public void scrollToTop(int position) {
	}

	@Override
	public int getPageCount() {
		// Counts one page per tabTypes entry.
		return this.tabTypes.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Each tabTypes entry is a string resource id used as the tab title.
		return getActivity().getString(this.tabTypes[position]);
	}

	public long getSoftId() {
		return 0L;
	}

	public String getPackageName() {
		return "";
	}

	public AppInfo getAppInfo() {
		return null;
	}

	@Override
	public NewAreaListActivity getActivity() {
		return (NewAreaListActivity) this.activity;
	}

	protected void refreshEnabledState() {
		// Only for an installed app, grabEnabled becomes the result of AppManager.hasLauncher for
		// the package. A false result later disables the open button.
		if (AppManager.getInstance(getActivity()).hasInstalled(
				getAppInfo().getPackageName()))
			this.grabEnabled = AppManager.getInstance(getActivity())
					.hasLauncher(getAppInfo().getPackageName());
	}

	/**
	 * These lists are shared between loading and view creation. requestAreaList appends each 200
	 * response by page type (5 to giftItems, 1 to typeOneItems, 2 to typeTwoItems), and
	 * createPageView hands the same list to an adapter.
	 */
	List<AreaItemInfo> giftItems = new ArrayList<AreaItemInfo>();
	List<AreaItemInfo> typeOneItems = new ArrayList<AreaItemInfo>();
	List<AreaItemInfo> typeTwoItems = new ArrayList<AreaItemInfo>();

	@Override
	public boolean loadPage(int position, View parent) {
		boolean success = false;
		// Each call gets a fresh output list and a fresh request. The shared item lists are filled
		// as a side effect of requestAreaList.
		List<AreaItemInfo> output = new ArrayList<AreaItemInfo>();
		AreaListRequest areaListRequest = new AreaListRequest(getActivity());
		// In landscape a single request uses pageType as the request type, whatever the position.
		if(landscape){
			success = requestAreaList(areaListRequest, getSoftId(),
					getPackageName(), this.pageType, output);
		}else{
		// Portrait with two tabs. For example, tabType 6 at position 1 requests type 2, which
		// fills typeTwoItems, the same list createPageView shows for that position. A tabType
		// other than 3, 5 or 6 sends no request and returns false.
		if (tabTypes.length==2){
			switch (position) {
			case 0:
				if(tabType==3){
					success = requestAreaList(areaListRequest, getSoftId(),
							getPackageName(), 2, output);
				}else if(tabType==5){
					success = requestAreaList(areaListRequest, getSoftId(),
							getPackageName(), 5, output);
				}else if(tabType==6){
					success = requestAreaList(areaListRequest, getSoftId(),
							getPackageName(), 5, output);
				}
				break;
			case 1:
				if(tabType==3){
					success = requestAreaList(areaListRequest, getSoftId(),
							getPackageName(), 1, output);
				}else if(tabType==5){
					success = requestAreaList(areaListRequest, getSoftId(),
							getPackageName(), 1, output);
				}else if(tabType==6){
					success = requestAreaList(areaListRequest, getSoftId(),
							getPackageName(), 2, output);
				}
				break;
			}
		}else{
			// Any tab count other than two uses this three-position mapping: 5, 2, then 1. A
			// position outside 0 to 2 sends nothing and returns false.
			switch (position) {
			case 0:
				success = requestAreaList(areaListRequest, getSoftId(),
						getPackageName(), 5, output);
				break;
			case 1:
				success = requestAreaList(areaListRequest, getSoftId(),
						getPackageName(), 2, output);
				break;
			case 2:
				success = requestAreaList(areaListRequest, getSoftId(),
						getPackageName(), 1, output);
				break;
			}
		}}
		return success;
	}

	public boolean requestAreaList(AreaListRequest areaListRequest,
			long softId, String packageName, int pageType,
			List<AreaItemInfo> output) {
		// The request path comes from getPath at call time.
		areaListRequest.setPath(getPath());
		int responseCode = areaListRequest
				.setParams(Long.valueOf(softId), packageName,
						Integer.valueOf(pageType)).setOutput(output)
				.execute();
		// Only a 200 response copies the output into the shared list for its page type, and
		// pageType values other than 5, 1 and 2 copy nothing. A non-200 code that
		// BaseRequest.isErrorCode reports as an error gives false. Any other non-200 code still
		// gives true with nothing added.
		if (200 == responseCode) {
			switch (pageType) {
			case 5:
				giftItems.addAll(output);
				break;
			case 1:
				typeOneItems.addAll(output);
				break;
			case 2:
				typeTwoItems.addAll(output);
				break;
			}
		} else if (BaseRequest.isErrorCode(responseCode)) {
			return false;
		}
		return true;
	}

	@Override
	protected boolean canShowPages() {
		return true;
	}

	/**
	 * Captured once when the panel is constructed, so the activation-code request path keeps this
	 * value even if OpPathLabels changes later.
	 */
	private String initialPath = OpPathLabels.getPath();

	/**
	 * Builds the list for one page from the lists filled by loadPageData, using the same
	 * position-to-type mapping. A position or tabType outside the mapping leaves the list with no
	 * adapter. The bottom padding equals the bottom bar height, so the last rows are not hidden
	 * behind the bar added in initViews.
	 */
	@Override
	public View createPageView(int position) {
		// Updated before the page is built, so grabEnabled matches the current install for the
		// open button.
		refreshEnabledState();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		this.rootLayout = new RelativeLayout(getActivity());
		this.rootLayout.setLayoutParams(lp);
		this.rootLayout.setPadding(0, 0, 0,
				getActivity().getDimensionPixel(R.dimen.navi_bar_height));
		this.listView = new MarketListView(getActivity());
		this.rootLayout.addView(listView);
		// Landscape switches on pageType rather than on position. A pageType other than 1, 2 or 5
		// leaves the list without an adapter.
		if (landscape) {
			switch (pageType) {
			case 1:
				TextListAdapter textListAdapter = new TextListAdapter(getActivity(),typeOneItems, this.listView, 1, getAppInfo());
				this.listView.setAdapter(textListAdapter);
				break;
			case 2:
				TextListAdapter typeTwoAdapter = new TextListAdapter(getActivity(),typeTwoItems, this.listView, 2, getAppInfo());
				this.listView.setAdapter(typeTwoAdapter);
				break;
			case 5:
				CardListAdapter cardListAdapter = new CardListAdapter(
						getActivity(), giftItems, this.listView, 5,getAppInfo());
				// Every card list is marked fully loaded, because its items were fetched in
				// loadPage. Text lists are not marked.
				cardListAdapter.setAllLoaded(true);
				this.listView.setAdapter(cardListAdapter);
				break;
			}
			
		} else {
			if (tabTypes.length == 2) {
				switch (position) {
				case 0:
					if(tabType==3){
							TextListAdapter typeTwoAdapter = new TextListAdapter(getActivity(), typeTwoItems, this.listView, 2,getAppInfo());
							this.listView.setAdapter(typeTwoAdapter);
					}else if(tabType==5){
						CardListAdapter cardListAdapter = new CardListAdapter(getActivity(), giftItems, this.listView, 5,getAppInfo());
						cardListAdapter.setAllLoaded(true);
						this.listView.setAdapter(cardListAdapter);
					}else if(tabType==6){
						CardListAdapter cardListAdapter = new CardListAdapter(getActivity(), giftItems, this.listView, 5,getAppInfo());
						cardListAdapter.setAllLoaded(true);
						this.listView.setAdapter(cardListAdapter);
					}else{
						Logger.error("app_error:走到这个分支说明tabInfo或者mHideTab有问题");
					}
					break;
				case 1:
					if(tabType==3){
						TextListAdapter textListAdapter = new TextListAdapter(getActivity(),typeOneItems, this.listView, 1, getAppInfo());
						this.listView.setAdapter(textListAdapter);
					}else if(tabType==5){
						TextListAdapter textListAdapter = new TextListAdapter(getActivity(),typeOneItems, this.listView, 1, getAppInfo());
						this.listView.setAdapter(textListAdapter);
					}else if(tabType==6){
						TextListAdapter typeTwoAdapter = new TextListAdapter(getActivity(),typeTwoItems, this.listView, 2, getAppInfo());
						this.listView.setAdapter(typeTwoAdapter);
					}else{
						Logger.error("app_error:走到这个分支说明tabInfo或者mHideTab有问题");
					}
					break;
				}
			} else if (tabTypes.length == 3) {
				switch (position) {
				case 0:
					CardListAdapter cardListAdapter = new CardListAdapter(
							getActivity(), giftItems, this.listView, 5,getAppInfo());
					cardListAdapter.setAllLoaded(true);
					this.listView.setAdapter(cardListAdapter);
					break;
				case 1:
					TextListAdapter typeTwoAdapter = new TextListAdapter(getActivity(),typeTwoItems, this.listView, 2, getAppInfo());
					this.listView.setAdapter(typeTwoAdapter);
					break;
				case 2:
					TextListAdapter textListAdapter = new TextListAdapter(getActivity(),typeOneItems, this.listView, 1, getAppInfo());
					this.listView.setAdapter(textListAdapter);
					break;
				}
			}
		}

		return this.rootLayout;
	}

	@Override
	public void onPageClosed(int type) {
	}

	@Override
	public void onClick(View v) {
		// path is read up front, but only the del_fav_btn case uses it, after replacing it with
		// the path that includes the remove id.
		String path = OpPathLabels.getPath();

		switch (v.getId()) {
		case R.id.btn_download:
			// An app that is not paid or not official downloads at once. For an official paid one,
			// checkDownloadAllowed returns true only when it is already installed. Otherwise it
			// shows its own dialog or toast, and the click ends here.
			if ((!getActivity().isPaid()) || (!getActivity().isOfficial()) || checkDownloadAllowed(getAppInfo(), getActivity())) {
				OpPathLabels.appendId(17891331L);
				downloadApp(null);
			}
			break;
		case R.id.btn_install:
			installApp();
			break;
		case R.id.btn_update:
			// With a discount the update button requests an activation code instead of downloading
			// the newer version.
			if (getActivity().hasDiscount()){
				obtainActivateCode();
			}else{
				OpPathLabels.appendId(17891332L);
				downloadApp(null);
			}

			break;
		case R.id.btn_open:
			// Same label order as applyDownloadState. Official and paid copies the gift code and
			// shows the success dialog, a discount requests an activation code, and otherwise
			// openApp runs after an optional ad report.
			if ((getActivity().isOfficial()) && (getActivity().isPaid())) {
				copyToClipboard(getActivity(), this.getAppInfo().getGiftCode());
				showObtainSuccessDialog();
			} else if (getActivity().hasDiscount()) {
				obtainActivateCode();

			} else {
				Intent intent = getActivity().getIntent();
				// Bundle.getInt returns 0 for a missing key, so only an explicit -1 skips the
				// report. getExtras must return a bundle here.
				final int adsType = intent.getExtras().getInt("EXTRA_DATA_ADS_TYPE");
				final long adsId = intent.getExtras().getLong("EXTRA_DATA_ADS_ID");
				if (adsType != -1) {
					// The report is sent through TaskRunner, while openApp runs right away on this
					// thread.
					TaskRunner.post(new Runnable() {
						@Override
						public void run() {
							GiftUseTask giftUseTask = new GiftUseTask(
									AppDetailPanel.this.getActivity());
							giftUseTask.setParams(
									Integer.valueOf(adsType),
									Long.valueOf(adsId),
									Long.valueOf(AppDetailPanel.this
											.getAppInfo().getId()),
									AppDetailPanel.this.getAppInfo()
											.getPackageName());
							giftUseTask.send();
						}

					});
				}
				openApp();
			}
			break;
		case R.id.btn_to_validate:
			AppDownloadManager.getInstance(getActivity()).isTaskInstalled(
					getAppInfo().getId());
			break;
		case R.id.share_btn:
			getActivity().loadShareTargets();
			break;
		case R.id.add_fav_btn:
			if (AppPreferenceStore.getInstance(getActivity())
					.hasNoLandToken()) {
				// ClickThrottle ignores a second tap within 1000 ms, so the login screen does not
				// open twice. Request code 5 comes back through handleActivityResult, which adds
				// the favorite after a successful login.
				if (!ClickThrottle.isClickTooSoon(1000)) {
					Intent intent = new Intent(getActivity(),
							AccountTransactionsActivity.class);
					intent.putExtra("PAGE_TYPE", 1);
					getActivity().startActivityForResult(intent, 5);
				}
			} else {
				addFavorite();
			}

			break;
		case R.id.del_fav_btn:
			// The buttons are swapped before the favorite is removed. The add button stays
			// unclickable until setAddFavBtnClickable(true) is called.
			showAddFavButton();
			this.addFavButton.setClickable(false);

			// The id is appended, the path that includes it is captured for removeFavorite, and
			// removeBackward is then called with the same id.
			OpPathLabels.appendId(17891335L);
			path = OpPathLabels.getPath();
			OpPathLabels.removeBackward(17891335L, true);

			AppManager.getInstance(getActivity()).removeFavorite(
					FavoritesInfo.fromAppInfo(getAppInfo()), path);

			break;
		case R.id.btn_start:
			startDownload();
			break;
		case R.id.btn_pause:
			pauseDownload();
			break;
		case R.id.btn_cancel:
			showCancelDialog();
		}
	}

	public boolean checkDownloadAllowed(AppInfo appInfo,
			MarketBaseActivity activity) {
		// Returns true only when the package is already installed. A null appInfo or any task
		// state gives false, and some states show a dialog or toast first.
		boolean allowed = false;
		if (appInfo == null)
			return allowed;

		String pkgName = appInfo.getPackageName();
		if (AppManager.getInstance(activity).hasInstalled(pkgName)) {
			return true;
		}

		Integer taskState = AppDownloadManager.getInstance(activity)
				.getTaskState(appInfo.getId());
		String title = getActivity().getString(
				R.string.dlg_newserver_grab_title);
		// Gift type 1 uses the common title instead of the grab title, and it also selects the
		// gift-type-1 message in each dialog below.
		if (appInfo.getGiftType() == 1) {
			title = getActivity().getString(R.string.dlg_title_common);
		}
		// No task, or state 0 or 3, offers a download that is confirmed through buildDialog action
		// 0, which appends the download id and calls downloadApp. The positive button shows the
		// gift_downloaded format filled with the formatted app size.
		if ((taskState == null)
				|| (taskState.intValue() == 0)
				|| (taskState.intValue() == 3)) {
			String goodsName = String.format(
					activity.getStringRes(R.string.gift_downloaded),
					new Object[] { FormatUtils.formatSizeBytes(appInfo
							.getSize()) });

			BaseMarketDialog dlg = buildDialog(title,
					appInfo.getGiftType() == 1 ? activity
							.getString(R.string.new_server_grab_ok_dlg_not_download)
							: activity
									.getString(R.string.grab_dlg_obtain_download),
					null, goodsName, 0, appInfo, false, activity);
			dlg.show();
		} else {
			// The switch unboxes taskState, which is non-null on this branch. States 1, 2, 4, 8
			// and 9 only show a toast, and state 5 offers install through action 5. Any other
			// state, such as 6 or 10, does nothing. For example, confirming the state-5 dialog
			// calls installTask for the app id.
			switch (taskState) {
			case 1:
			case 2:
			case 4:
			case 8:
			case 9:
				activity.showToast(activity.getString(R.string.gift_toast_download), 0);
				break;
			case 5:
				BaseMarketDialog dlg = buildDialog(
						title,
						appInfo.getGiftType() == 1 ? activity
								.getString(R.string.new_server_grab_ok_dlg_not_installed)
								: activity
										.getString(R.string.grab_dlg_obtain_downloaded),
						null, activity.getString(R.string.install), 5,
						appInfo, false, activity);
				dlg.show();
				break;
			default:
				break;
			}
		}

		return allowed;
	}

	/**
	 * Builds the dialog but does not show it; callers call show on the result.
	 */
	private BaseMarketDialog buildDialog(final String title, String message,
			String subMessage, final String posText, final int action,
			final AppInfo appInfo,final boolean isSingle,final MarketBaseActivity activity) {
		String usedTitle = title;
		// An empty title falls back to the dialog_exit_title string.
		if (StringUtils2.isEmpty(usedTitle)) {
			usedTitle = activity.getString(R.string.dialog_exit_title);
		}

		BaseMarketDialog.Builder builder = new BaseMarketDialog.Builder(
				activity) {
			@Override
			protected int getDefaultDialogWidth() {
				return -1;
			}
		};

		// isSingle hides the negative button. checkDownloadAllowed always passes false, so both
		// buttons show there.
		if (!isSingle) {
			builder.setNegativeButtonVisible(true).setNegativeButtonText(
					activity.getString(R.string.cancel));
		} else {
			builder.setNegativeButtonVisible(false);
		}
		// Without a sub message, the message is plain content text. With one, the two texts are
		// stacked in a vertical layout, with the message on top and an 11 dp gap below it.
		if (StringUtils2.isEmpty(subMessage)) {
			builder.setContentText(message);
		} else {
			LinearLayout ll_message = new LinearLayout(activity);
			ll_message.setOrientation(LinearLayout.VERTICAL);

			TextView tv = new WrapTextView(activity);
			tv.setTextColor(activity.getColorValue(R.color.dlg_msg));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					activity.getDimensionFloat(R.dimen.dlg_msg_title_size));
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setText(message);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = activity.dpToPx(11.0F);

			ll_message.addView(tv, lp);

			TextView subTv = new WrapTextView(activity);
			subTv.setTextColor(activity.getColorValue(R.color.dlg_msg_cb));
			subTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					activity.getDimensionFloat(R.dimen.text_size_16_pt));
			subTv.setGravity(Gravity.CENTER_VERTICAL);
			subTv.setText(subMessage);
			LinearLayout.LayoutParams subLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			ll_message.addView(subTv, subLp);

			// subLp is reused here for the container holding both text views.
			builder.addContentView(ll_message, subLp);
		}

		return builder.setTitle(usedTitle)
				.setPositiveButtonListener(
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// action picks what the positive button does: 0 downloads, 3
								// starts the task by id, 5 installs it, and 6 records the install
								// and sends a gift-use report when isSingle is false. Any other
								// value does nothing here.
								switch (action) {
								case 0:
									OpPathLabels.appendId(17891331L);
									AppDetailPanel.this.downloadApp(null);
									break;
								case 3:
									AppDownloadManager.getInstance(activity)
											.startTaskById(activity,
													appInfo.getId());
									break;
								case 5:
									AppDownloadManager.getInstance(activity)
											.installTask(appInfo.getId(), false,
													false);
									break;
								case 6:
									if (!isSingle) {
										activity.recordInstall(
												appInfo.getPackageName(), appInfo.getId());
										// The path is read on the click thread before posting, so
										// the report carries the path from the moment the button
										// was pressed.
										final String path = OpPathLabels.getPath();

										TaskRunner.post(new Runnable() {
											@Override
											public void run() {
												GiftUseTask giftUseTask = new GiftUseTask(
														AppDetailPanel.this.getActivity());
												giftUseTask.setParams(Integer
														.valueOf(7), Long
														.valueOf(appInfo.getId()),
														Long.valueOf(appInfo
																.getId()), appInfo
																.getPackageName());

												giftUseTask.setPath(path);

												giftUseTask.send();
											}

										});
									}
									break;
								}
							}
						}).setPositiveButtonText(posText).create();
	}

	/**
	 * Once the manager returns a task id, the callback restores the initial progress segment from
	 * what was already downloaded. onClick passes a null path.
	 */
	protected void downloadApp(String path) {
		TextHolder refererHolder = new TextHolder();
		refererHolder.setText(getAppInfo().getReferer());

		AppInfo temp = getAppInfo();

		AppDownloadManager.getInstance(getActivity()).downloadAppWithPath(
				getActivity(), temp, new AppDownloadManager.AppIdCallback() {
					@Override
					public void onCallback(long taskId) {
						AppDetailPanel.this.restoreInitialProgress();
					}
				}, refererHolder, false, false, path);
	}

	private void addFavorite() {
		// Mirrors the del_fav_btn case. The delete button is shown at once but stays unclickable
		// until setDelFavBtnClickable(true), and the add id is appended for the captured path and
		// then passed to removeBackward. Runs directly on a click, or after a successful login
		// through handleActivityResult.
		showDelFavButton();
		this.delFavButton.setClickable(false);

		OpPathLabels.appendId(17891334L);
		String path = OpPathLabels.getPath();
		OpPathLabels.removeBackward(17891334L, true);

		AppManager.getInstance(getActivity()).addFavorite(
				getActivity(), FavoritesInfo.fromAppInfo(getAppInfo()),
				path);
	}

	public void showDelFavButton() {
		if (this.delFavButton != null)
			this.delFavButton.setVisibility(View.VISIBLE);
		if (this.addFavButton != null)
			this.addFavButton.setVisibility(View.GONE);
	}

	public void showAddFavButton() {
		if (this.delFavButton != null)
			this.delFavButton.setVisibility(View.GONE);
		if (this.addFavButton != null)
			this.addFavButton.setVisibility(View.VISIBLE);
	}

	public void setAddFavBtnClickable(boolean clickable) {
		if (this.addFavButton != null)
			this.addFavButton.setClickable(clickable);
	}

	public void setDelFavBtnClickable(boolean clickable) {
		if (this.delFavButton != null)
			this.delFavButton.setClickable(clickable);
	}

	private void installApp() {
		// Same installTask call, with both flags false, as the state-5 dialog action in
		// buildDialog.
		AppDownloadManager.getInstance(getActivity()).installTask(
				getAppInfo().getId(), false, false);
	}

	public void copyToClipboard(final MarketBaseActivity activity,
			final String text) {
		// Posted to the UI thread because obtainActivateCode calls this from a background
		// runnable. A null ClipboardManager leaves the clipboard untouched.
		getActivity().postToUi(new Runnable() {
			@Override
			public void run() {
				ClipboardManager cm = (ClipboardManager) activity
						.getSystemService(Context.CLIPBOARD_SERVICE);

				if (cm != null)
					cm.setText(text);
			}
		});
	}

	private void showObtainSuccessDialog() {
		// Nothing is shown for a missing or finishing activity. The dialog is built on the UI
		// thread because background code calls this method too.
		if ((getActivity() == null) || (getActivity().isFinishing())) {
			return;
		}

		getActivity().postToUi(new Runnable() {

			@Override
			public void run() {
				BaseMarketDialog.Builder builder = new BaseMarketDialog.Builder(
						AppDetailPanel.this.getActivity());

				builder.setTitle(R.string.gift_obtain_dlg_title_success);
				if (AppDetailPanel.this.getAppInfo().getGiftType() == 1) {
					builder.setTitle(R.string.dlg_title_common);
				}
				builder
						.setNegativeButtonListener((DialogInterface.OnClickListener) null);
				// serverState 0 gives a single OK button with the no-start text. Any other value
				// offers a launch button, which sends the ad report when the extra is not -1 and
				// then calls openApp.
				if (AppDetailPanel.this.getAppInfo().getServerState() == 0) {
					builder.setContentText(R.string.new_server_grab_ok_no_start);
					builder.setNegativeButtonVisible(false);
					builder.setPositiveButtonText(R.string.ok);
					builder
							.setPositiveButtonListener((DialogInterface.OnClickListener) null);
				} else {
					builder.setContentText(R.string.new_server_dlg_installed);
					builder.setPositiveButtonText(R.string.gift_use_dlg_btn_launcher);
					builder
							.setPositiveButtonListener(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = AppDetailPanel.this
											.getActivity().getIntent();
									final int adsType = intent.getExtras()
											.getInt("EXTRA_DATA_ADS_TYPE");
									final long adsId = intent.getExtras()
											.getLong("EXTRA_DATA_ADS_ID");
									if (adsType != -1) {
										TaskRunner.post(new Runnable() {
											@Override
											public void run() {
												GiftUseTask giftUseTask = new GiftUseTask(
														AppDetailPanel.this.getActivity());
												giftUseTask.setParams(
														Integer.valueOf(adsType),
														Long.valueOf(adsId),
														Long.valueOf(AppDetailPanel.this
																.getAppInfo()
																.getId()),
														AppDetailPanel.this
																.getAppInfo()
																.getPackageName());
												giftUseTask.send();
											}

										});
									}
									AppDetailPanel.this.openApp();
								}
							});
				}

				builder.create().show();

			}
		});
	}

	private void openApp() {
		if (getActivity() != null) {
			final AppInfo appInfo = getAppInfo();
			// For source type 3, the app's download task is removed in the background when the
			// download database still has a record for its id. recordInstall on the activity runs
			// for every source type.
			if (appInfo.getSourceType() == 3) {
				TaskRunner.post(new Runnable() {
					@Override
					public void run() {
						// The background run checks the activity again because time has passed
						// since it was posted.
						if (AppDetailPanel.this.getActivity() == null)
							return;
						if (DownloadDatabase
								.getInstance(AppDetailPanel.this.getActivity())
								.countById(appInfo.getId()) != 0) {
							AppDownloadManager.getInstance(
									AppDetailPanel.this.getActivity())
									.getRecentDownloads();
							AppDownloadManager.getInstance(
									AppDetailPanel.this.getActivity())
									.removeTaskById(appInfo.getId());
						}
					}
				});
			}

			getActivity().recordInstall(appInfo.getPackageName(),
					appInfo.getId());
		}
	}

	/**
	 * 内测码 获取
	 */
	private AtomicBoolean activateRunning = new AtomicBoolean(false);

	public void obtainActivateCode() {
		// Does nothing without a discount. Without a login token it opens the login screen with
		// request code 16, and handleActivityResult calls this method again after a successful
		// login.
		if (getActivity().hasDiscount()) {
			if (AppPreferenceStore.getInstance(
					getActivity()).hasNoLandToken()) {
				Intent intent = new Intent(getActivity(),
						AccountTransactionsActivity.class);
				intent.putExtra("PAGE_TYPE", 11);
				getActivity().startActivityForResult(intent, 16);
			} else {
				// getAndSet lets only one request run at a time. A second tap while one is running
				// is ignored, and the flag is cleared at the end of the background run.
				if (!activateRunning.getAndSet(true)) {
					getActivity().showMessageText("领取中");
					TaskRunner.runInBackground(new Runnable() {

						@Override
						public void run() {
							BetaGrabCodeTask task = new BetaGrabCodeTask(
									getActivity());
							final AtomicInteger mState = new AtomicInteger(-1);
							final StringBuilder mActivateCode = new StringBuilder();
							final StringBuilder mError = new StringBuilder();
							// The request path is the path captured at construction plus a fixed
							// id, not the current OpPathLabels path.
							task.setPath(initialPath + ",17891351");
							int responseCode = task
									.setInput(new Object[] { getAppInfo()
											.getGiftId() }).setOutput(
											mState, mActivateCode,
											mError).send();

							if (responseCode == 200) {
								// State 0 copies the code, shows the success dialog, adds one
								// point, sets grab state 1 and returns the code as the result.
								// State 3 stores the returned code and shows the repeat toast
								// without the dialog. States 1 and 2 show the server message, or a
								// fixed fallback text when it is empty, and set grab state -1. Any
								// other state shows the server message and sets -1.
								if (mState.get() == 0) {
									copyToClipboard(getActivity(),
											mActivateCode.toString());
									showObtainSuccessDialog();
									AppStateManager.getInstance()
											.addPoints(1);
									getAppInfo().setGrabState(1);
									getAppInfo().setActivateCode(
											mActivateCode.toString());
									Intent intent = new Intent();
									intent.putExtra("EXTRA_OBTAIN_STATE",
											mState.get());
									intent.putExtra("EXTRA_ACTIVATE_CODE",
											mActivateCode.toString());
									// setResult uses -1, Activity.RESULT_OK, so the caller of this
									// screen receives the state and the code in the extras.
									getActivity().setResult(-1, intent);
								} else if (mState.get() == 3) {
									getAppInfo().setGrabState(1);
									getAppInfo().setActivateCode(
											mActivateCode.toString());
									Intent intent = new Intent();
									intent.putExtra("EXTRA_OBTAIN_STATE",
											mState.get());
									intent.putExtra("EXTRA_ACTIVATE_CODE",
											mActivateCode.toString());
									getActivity().setResult(-1, intent);
									getActivity().showToastRes(
											R.string.new_server_grab_repeat, 0);
								} else if (mState.get() == 1) {
									String msg = mError.toString();
									getActivity().showToast(
											StringUtils2.isEmpty(msg) ? "内测码已被抢完"
													: msg, 0);
									getAppInfo().setGrabState(-1);
								} else if (mState.get() == 2) {
									String msg = mError.toString();
									getActivity().showToast(
											StringUtils2.isEmpty(msg) ? "内测码已被删除或已过期"
													: msg, 0);
									getAppInfo().setGrabState(-1);
								} else {
									getActivity().showToast(
											mError.toString(),
											0);
									getAppInfo().setGrabState(-1);
								}
								// Redraws the buttons on the UI thread with a null state, which
								// gives the no-task layout even if a download task exists.
								getActivity().postToUi(new Runnable() {
									@Override
									public void run() {
										AppDetailPanel.this.applyDownloadState(
												null, false);
									}

								});
							} else if (BaseRequest.isErrorCode(responseCode)) {
								// Only an error code gets the network toast. A non-200 code that
								// isErrorCode does not report passes silently.
								getActivity().showToast("网络异常，请重试", 0);
							}
							// Runs for every response code and clears the running flag, so a later
							// tap can request again.
							getActivity().dismissDialogById(2);
							activateRunning.set(false);
						}
					});
				}
			}

		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 5 with RESULT_OK adds the favorite and reports the result as handled. Request 16
		// with RESULT_OK retries the activation-code request but still returns false, as does any
		// other combination.
		if ((requestCode == 5) && (resultCode == -1)) {
			addFavorite();
			return true;
		}

		if ((requestCode == 16) && (resultCode == -1)) {
			obtainActivateCode();
		}

		return false;
	}

	@Override
	public void onStateChanged(int flags, DownloadInfo item, boolean updated) {
	}

	@Override
	public void onInfoChanged(DownloadInfo info) {
		// Ignores changes for other app ids. refreshState(true) redraws with initProgress set.
		if ((getActivity() == null) || (getAppInfo().getId() != info.getId()))
			return;
		if (this == null)
			return;
		refreshState(true);
	}

	@Override
	public void onIdsStateChanged(long[] ids, int status, int downloadType) {
		if ((this == null) || (getActivity() == null))
			return;
		// With batch mode on, status 5 refreshes whatever the ids are. Otherwise the panel
		// refreshes once for each matching id, and a null ids array refreshes nothing.
		if ((SettingsManager.getInstance(getActivity()).isBatchEnabled())
				&& (status == 5)) {
			refreshState(true);
			return;
		}

		if (ids != null)
			for (long tmpId : ids)
				if (tmpId == getAppInfo().getId())
					refreshState(true);
	}

	@Override
	public void onProgress(long id, long totalBytes, long downloadedBytes) {
		if (this == null)
			return;

		// Progress ticks use refreshState(false), so animateTo receives true as its second
		// argument, unlike the other callbacks here.
		if (id == getAppInfo().getId())
			refreshState(false);
	}

	@Override
	public void onIdsChanged(long[] ids) {
		if (this == null)
			return;

		// Refreshes once for each occurrence of this app's id in the array.
		for (long tmpId : ids)
			if (tmpId == getAppInfo().getId())
				refreshState(true);
	}

	@Override
	public void onDownloadComplete(long id) {
		// Refreshes for any completed id, including ids of other apps.
		refreshState(true);
	}

	@Override
	public void onDownloadUpdated(long id, boolean createFlag) {
		// A newly created task, with createFlag true, gives no refresh here.
		if (!createFlag)
			refreshState(true);
	}

	@Override
	public void onPauseCleared(long id) {
		refreshState(true);
	}

	@Override
	public void onStatus(int packageType, int status, String packageName,
			boolean started) {
		// Any package status change refreshes, whatever package it names.
		refreshState(true);
	}

	@Override
	public void onStatusCode(int statusCode) {
	}

	@Override
	public void onPackageAdded(PackageInfo pkgInfo, boolean update) {
		NewAreaListActivity activity = getActivity();
		if ((this == null) || (activity == null) || (pkgInfo == null)
				|| (StringUtils2.isEmpty(pkgInfo.packageName)))
			return;
		// A repeat add event with the same package name and version code as the last handled one
		// is dropped, so it does not redraw or request an activation code again.
		if ((this.installedPackage != null)
				&& ((pkgInfo.packageName.equals(this.installedPackage.packageName)) && (this.installedPackage.versionCode == pkgInfo.versionCode)))
			return;
		// Events for other packages are dropped before installedPackage is updated, so it holds
		// only a package that matched this app when it arrived.
		if (!getAppInfo().getPackageName().equals(pkgInfo.packageName))
			return;
		refreshEnabledState();

		if (getAppInfo().getPackageName().equals(pkgInfo.packageName)) {
			refreshState(true);

			// With a discount, installing exactly the listed version code starts the
			// activation-code request. A different installed version code only redraws.
			if (activity.hasDiscount()
					&& (pkgInfo.versionCode == getAppInfo().getVersionCode())) {
				obtainActivateCode();
			}
		}

		this.installedPackage = pkgInfo;
	}

	@Override
	public void onPackageRemoved(String packageName, boolean update) {
		if ((this == null) || (StringUtils2.isEmpty(packageName)))
			return;
		if (packageName.equals(getAppInfo().getPackageName())) {
			refreshState(true);
		}
		// Clearing installedPackage lets a later reinstall of the same version pass the duplicate
		// check in onPackageAdded.
		if ((this.installedPackage != null)
				&& (packageName.equals(this.installedPackage.packageName)))
			this.installedPackage = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The favorite buttons are refreshed on each resume, for example after coming back from
		// the login screen.
		getActivity().refreshFavoriteButton();
	}

	// 以卡片形式展示条目的列表适配器
	public class CardListAdapter extends BaseDataListAdapter<AreaItemInfo> {
		/**
		 * type and appInfo are passed to the web page activity for every tapped item.
		 */
		private int type;
		private AppInfo appInfo;

		public CardListAdapter(MarketBaseActivity activity,
				List<? extends AreaItemInfo> output, ListView listView,
				int type, AppInfo appInfo) {
			super(activity, output, listView);
			this.type = type;
			this.appInfo = appInfo;
		}

		/** With true the list holds every item already and asks for no further page. */
		public void setAllLoaded(boolean allLoaded) {
			setCanLoadMore(!allLoaded);
		}

		@Override
		public Object getItem(int position) {
			// Items come straight from the list given to the constructor, which for this panel is
			// one of the shared lists filled in loadPage.
			return this.dataItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is used as the id.
			return position;
		}

		@Override
		public int getDataCount() {
			return this.dataItems.size();
		}

		@Override
		protected ItemView createItem(int position, ItemView itemView) {
			AreaItemInfo data = (AreaItemInfo) getItem(position);

			AreaItemView hotItem = null;

			// A recycled AreaItemView is refilled with the new data. Any other view type gets a
			// new AreaItemView.
			if ((itemView instanceof AreaItemView)) {
				hotItem = (AreaItemView) itemView;
				hotItem.setData(data);
			} else {
				hotItem = new AreaItemView(getActivity(), this, data);
			}

			hotItem.setPosition(position);

			bindItem(hotItem, data);

			return hotItem;
		}

		private void bindItem(AreaItemView itemView, AreaItemInfo data) {

			itemView.refresh();
		}

		@Override
		protected int requestPage(List<AreaItemInfo> items,
				List<LaunchItemInfo> subItems, int cachedCount, int type) {
			// Adds nothing and reports 200, because the items are already in the list from
			// loadPage.
			return 200;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			AreaItemInfo data = (AreaItemInfo) getItem(position);
			// Opens the item's url in AreaListWebPageActivity, with the title, the adapter's page
			// type and the app as extras.
			Intent intent = new Intent(this.activity,
					AreaListWebPageActivity.class);
			intent.putExtra("EXTRA_TITLE", data.getTitle());
			intent.putExtra("EXTRA_URL", data.getUrl());
			intent.putExtra("EXTRA_TYPE", this.type);
			intent.putExtra("EXTRA_DATA", this.appInfo);
			this.activity.startActivity(intent);
		}
	}

	// 以文字形式展示条目的列表适配器
	public class TextListAdapter extends BaseDataListAdapter<AreaItemInfo> {
		private int type;
		private AppInfo appInfo;

		public TextListAdapter(MarketBaseActivity activity,
				List<? extends AreaItemInfo> output, ListView listView,
				int type, AppInfo appInfo) {
			super(activity, output, listView);
			this.type = type;
			this.appInfo = appInfo;
		}

		@Override
		public Object getItem(int position) {
			return this.dataItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getDataCount() {
			return this.dataItems.size();
		}

		@Override
		protected ItemView createItem(int position, ItemView itemView) {
			AreaItemInfo data = (AreaItemInfo) getItem(position);

			AreaListItemView hotItem = null;

			// A recycled AreaListItemView is refilled with the new data. Any other view type gets
			// a new AreaListItemView.
			if ((itemView instanceof AreaListItemView)) {
				hotItem = (AreaListItemView) itemView;
				hotItem.setData(data);
			} else {
				hotItem = new AreaListItemView(getActivity(), data);
			}

			hotItem.setPosition(position);

			bindItem(hotItem, data);

			return hotItem;
		}

		private void bindItem(AreaListItemView itemView, AreaItemInfo data) {
			// Copies the title, content, browse count and time of the item into the row.
			itemView.setTitle(data.getTitle());
			itemView.setContent(data.getContent());
			itemView.setBrowseCount(data.getBrowseCount());
			itemView.setTime(data.getTime());
		}

		@Override
		protected int requestPage(List<AreaItemInfo> items,
				List<LaunchItemInfo> subItems, int cachedCount, int type) {
			// Adds nothing and reports 200, as CardListAdapter does.
			return 200;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only type-1 lists append a path id before opening. The rest of the click matches
			// CardListAdapter.
			switch (type) {
			case 1:
				OpPathLabels.appendId(33554433L);
				break;
			default:
				break;
			}
			AreaItemInfo data = (AreaItemInfo) getItem(position);
			Intent intent = new Intent(this.activity,
					AreaListWebPageActivity.class);
			intent.putExtra("EXTRA_TITLE", data.getTitle());
			intent.putExtra("EXTRA_URL", data.getUrl());
			intent.putExtra("EXTRA_TYPE", this.type);
			intent.putExtra("EXTRA_DATA", this.appInfo);
			this.activity.startActivity(intent);
		}
	}
}
