/*
 * Shows one app-update row in a market list and keeps its action button, progress bars and bottom
 * text in step with the app's download and install status. `updateDownloadState` reads the
 * download manager's task state, the installed version code and the ignored flag, and turns them
 * into a numeric display state. `updateState` and `showButton` pass that state to `applyState`,
 * which has one switch branch per state. The `updating` flag is raised while construction, `bind`
 * and `resetState` refresh the row, so `applyState` skips animated bottom-progress moves. A
 * separate option menu holds an ignore button (reported through `ActionListener`) and a
 * description whose expand state is stored on the bound `AppUpdateInfo`. The fields set in
 * `createOptionMenu` are used without null checks, so that method must have run before `refresh`,
 * `onClick` or the description methods.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.RichTxtView;
import com.priravan.market.ui.widget.RotateButton;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

public class UpdateItemView extends AppItemViewHolder // 检查更新 可忽略的项目
{
	/**
	 * Buttons of the option menu, addressed by index in `setButtonVisible` and `setButtonEnabled`;
	 * `createOptionMenu` adds only the ignore row, so index 0 is the only valid index.
	 */
	private List<View> itemViews;
	private LinearLayout descLayout;
	private LinearLayout optionMenuLayout;
	private RelativeLayout ignoreLayout;
	private TextView descView;
	private TextView descTitleView;
	private RotateButton arrowButton;

	private ActionListener listener;

	private AppDownloadManager downloadManager;

	/**
	 * The last state that `applyState` handled in full; an unrecognised state returns before this
	 * is written, so it keeps its old value.
	 */
	private int lastState = -1;

	private boolean compactMode;
	/**
	 * True while the row is being filled from data rather than updated live; `applyState` passes
	 * `!updating` as the animate flag of `setBottomProgressTo`, so a freshly bound row jumps
	 * straight to its progress.
	 */
	private boolean updating;

	/**
	 * Display code chosen by `updateDownloadState`; -1 means no state yet, so the next
	 * `updateState` always counts as a change.
	 */
	protected int currentState;// 当前状态

	@Override
	public void setData(Object data) {
		// Routing through `bind` means every rebind also resets the op progress and re-derives the
		// state.
		bind((AppUpdateInfo) data);
	}

	/**
	 * `compactMode` is stored before `resetState` because `refresh` reads it while hiding the
	 * option menu.
	 */
	public UpdateItemView(MarketBaseActivity mActivity, ListAdapterBase listAdapter, AppUpdateInfo appUpdateInfo, boolean compactMode) {
		super(mActivity, listAdapter, appUpdateInfo);
		this.compactMode = compactMode;
		downloadManager = AppDownloadManager.getInstance(mActivity);
		setRatingVisible(false);// 设置是否显示评分的小区域
		updating = true;
		// Forcing `currentState` to -1 first makes the initial state look like a transition, so
		// `applyState` runs its one-time setup for it.
		resetState();
		initViews10();
		updating = false;
		if (compactMode) {
			optionMenuLayout.setVisibility(View.GONE);
		}
	}

	public int getCurrentState() {
		return currentState;
	}

	public void setActionListener(ActionListener listener) {
		this.listener = listener;
	}

	/**
	 * `super.setData` must come first because `refresh` reads the new data through `getData`;
	 * `updating` stays true for the whole refresh.
	 */
	public void bind(AppUpdateInfo data) {
		super.setData(data);
		updating = true;
		resetOpProgress();
		refresh();
		updating = false;
	}


	/** The bottom info with no icon beside it. */
	public void setBottomInfo(CharSequence bottom) {
		setBottomInfo(bottom, null);
	}

	/**
	 * Passes -1.0f as the download fraction; callers use it for states where no live progress
	 * value is supplied.
	 */
	protected void showButton(int state, boolean animated) {
		updateState(state, -1.0f, animated);
	}

	/**
	 * `stateChanged` is computed before `currentState` is overwritten. It reaches `applyState` as
	 * that method's `animate` argument, so one-time setup runs only on a real transition. This
	 * method's own `animate` flag goes only to `setOpEnabled`.
	 */
	protected void updateState(int newState, float downloadProgress, boolean animate) {
		boolean stateChanged = currentState != newState;
		currentState = newState;
		setOpEnabled(animate);
		applyState(currentState, stateChanged, downloadProgress);
	}

	/**
	 * Removes exactly one trailing line break, counting CRLF as one. For example "abc\r\n" becomes
	 * "abc", and "abc\n\n" becomes "abc\n".
	 */
	public void setDescription(String text) {
		String desc = "";
		boolean endWithCR = false;
		if (text.endsWith("\r\n")) {
			endWithCR = true;
			desc = text.substring(0, text.length() - 2);
		} else if (text.endsWith("\r") || text.endsWith("\n")) {
			endWithCR = true;
			desc = text.substring(0, text.length() - 1);
		} else {
			desc = text;
		}
		if (endWithCR) {
			text = desc;
		}
		descView.setText(text);
	}

	public void setTitle(String text) {
		descTitleView.setText(text);
	}

	/**
	 * An index that is out of range or points to a null entry is ignored silently; GONE also
	 * removes the button's space from the layout.
	 */
	public void setButtonVisible(int which, boolean visible) {
		if (which < 0 || which >= itemViews.size()) {
			return;
		}

		View itemView = itemViews.get(which);
		if (itemView == null) {
			return;
		}
		itemView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Same index rules as `setButtonVisible`.
	 */
	public void setButtonEnabled(int which, boolean enabled) {
		if (which < 0 || which >= itemViews.size()) {
			return;
		}

		View itemView = itemViews.get(which);
		if (itemView == null) {
			return;
		}
		itemView.setEnabled(enabled);
	}

	/**
	 * Sets `updating` itself so it can run on its own as well as from the constructor.
	 */
	private void resetState() {
		currentState = -1;
		updating = true;
		refresh();
		updating = false;
	}


	/**
	 * Passing null makes `updateDownloadState` look up the task state from the download manager
	 * instead of using one pushed in by a caller.
	 */
	public void refresh() {
		final AppUpdateInfo updateInfo = (AppUpdateInfo) getData();
		if (updateInfo != null && compactMode) {
			optionMenuLayout.setVisibility(View.GONE);
		}

		updateDownloadState(null);
	}

	/**
	 * The ignored flag wins over every download state. With no task, the installed and offered
	 * version codes are compared: installed 10 and offered 12 gives 5 (update), installed 12 or
	 * not installed gives 0 (download). Task states map as 1→1, 3→6, 2→7, 4→8, 8→9, 9→10 and
	 * 10→12, while 5 and 6 depend on install status.
	 */
	public void updateDownloadState(Integer downloadState) {// 显示当前状态
		AppUpdateInfo appUpdateInfo = (AppUpdateInfo) getData();
		if (appUpdateInfo != null) {
			AppDownloadManager downloadManager = AppDownloadManager.getInstance(getActivity());
			AppManager appManager = AppManager.getInstance((Context) getActivity());
			long appId = appUpdateInfo.getId();
			String packageName = appUpdateInfo.getPackageName();
			int updateVersionCode = appUpdateInfo.getVersionCode();

			if (downloadState == null) {
				// An explicit `downloadState` argument overrides the download manager's own view
				// of the task.
				downloadState = downloadManager.getTaskState(appId);
			}
			// A null version code means the package is not installed; the unboxing comparisons
			// below run only when `isInstalled` is true.
			Integer installedVersionCode = appManager.getVersionCode(packageName);
			boolean isInstalled = false;
			if (installedVersionCode != null) {
				isInstalled = true;
			}

			if (appUpdateInfo.isIgnored()) {// 忽略显示"取消忽略" 否则显示相应状态
				showButton(11, true);
			} else if (downloadState == null) {
				if (isInstalled) {
					if (installedVersionCode < updateVersionCode) {
						if (appUpdateInfo.isUpdatable()) {
							showButton(5, true);
						} else {
							showButton(5, true);
						}
					} else {
						showButton(0, true);
					}
				} else {
					showButton(0, true);
				}
			} else if (downloadState == 1) {
				// States that carry progress go through `updateState` with the live fraction,
				// which `applyState` scales by 100 for the bottom bar.
				updateState(1, downloadManager.getProgress(appId), true);
			} else if (downloadState == 3) {
				updateState(6, downloadManager.getProgress(appId), true);
			} else if (downloadState == 2) {
				updateState(7, downloadManager.getProgress(appId), true);
			} else if (downloadState == 5) {
				// Task state 5 becomes 3 (installing) while an install is in progress, otherwise 2
				// (ready to install).
				if (downloadManager.isInstalling(appId)) {
					showButton(3, true);
				} else {
					showButton(2, true);
				}
			} else if (downloadState == 4) {
				showButton(8, true);
			} else if (downloadState == 6) {
				// Task state 6 still offers install (2) when the installed copy is older than the
				// offered version.
				if (isInstalled && installedVersionCode < updateVersionCode) {
					showButton(2, true);
				} else {
					showButton(4, true);
				}
			} else if (downloadState == 8) {
				updateState(9, downloadManager.getProgress(appId), true);
			} else if (downloadState == 9) {
				updateState(10, downloadManager.getProgress(appId), true);
			} else if (downloadState == 10) {
				showButton(12, true);
			} else {
				Logger.d("DownloadState " + downloadState + " is not supposed to be displayed.");
			}

			// The state branches toggle visibility of several views, which can change the row
			// height, so layout is requested after every mapping.
			getRootView().requestLayout();
		}
	}

	@Override
	public void setBottomText(CharSequence bottomText) {
		if (getBottomInfo() != null) {
			enableRequestLayout();

			if (getBottomRichInfo() != null) {
				if (bottomText.toString().endsWith(RichTxtView.tripleSpace)) {
					getBottomRichInfo().setRichTextColor(getActivity().resolveColor(R.color.item_delta_text));
					getBottomRichInfo().setMode(RichTxtView.MODE_RICH);
					getBottomRichInfo().setRichText(bottomText.toString().trim());
					getBottomRichInfo().requestLayout();
					getBottomInfo().setText("");
					getBottomInfo().setVisibility(View.INVISIBLE);
				} else {
					getBottomRichInfo().setMode(RichTxtView.MODE_TEXT);
					getBottomRichInfo().setRichTextColor(getActivity().resolveColor(R.color.update_desc_txt_color));
					getBottomRichInfo().setRichText(bottomText.toString().trim());
					getBottomRichInfo().requestLayout();
					getBottomInfo().setText("");
					getBottomInfo().setVisibility(View.INVISIBLE);
				}
			}

			disableRequestLayout();
		}
	}

	/**
	 * `animate` here is the "state changed" flag from `updateState`. Branches guard their one-time
	 * work with it, such as resetting progress, setting labels or disabling the button.
	 */
	protected void applyState(int newState, boolean animate, float downloadProgress) {// 待显示的状态

		final AppInfo updateInfo = (AppInfo) getData();
		final TextView opTextView = getOpText();
		// The op button is re-enabled on every call, so that states 3 and 10, which disable it, do
		// not leave it disabled in later states.
		if (opTextView != null && getOpView() != null) {
			opTextView.setDuplicateParentStateEnabled(true);
			opTextView.setEnabled(true);
			getOpView().setEnabled(true);
		}
		switch (newState) {
		case 0:// 下载
			setCenterContainerVisible(true);
			setCenterProgressVisible(false);
			setBottomInfoVisible(true);
			if (animate) {
				resetOpProgress();
			}
			setOpStyle(0);
			// A status of 2 replaces the download label with the status text carried by the item.
			if (updateInfo.getStatus() == 2) {
				setOpText(updateInfo.getStatusText());
				break;
			}
			setOpText(getResources().getString(R.string.download));
			break;
		// `progress` is the download manager's current fraction and `downloadProgress` is the
		// target. The bar animates only outside a bind and only when the two differ; for example,
		// 0.42 becomes 42.
		case 1: {// 下载中
			float progress = AppDownloadManager.getInstance(getActivity()).getProgress(
					((AppUpdateInfo) getData()).getId());
			long appSize = updateInfo.getSize();
			FormatUtils.formatSizeCompact((int) (downloadManager.getProgress(updateInfo.getId()) * updateInfo
					.getSize()), true);

			setCenterContainerVisible(false);
			setCenterProgressVisible(true);
			setBottomInfoVisible(false);
			setBottomProgress(progress);
			setBottomProgressTo((int) (downloadProgress * 100), !updating && progress != downloadProgress);
			setMultipleMax(appSize);
			setMultipleProgressAnimated(downloadProgress, !animate);

			DownloadInfo info = downloadManager.getDownloadInfo(updateInfo.getId());
			// The right-hand text keeps its previous value when the manager has no download info
			// for this app.
			if (info != null) {
				setCenterProgressRightInfo(info.getDisplayText());
			}

			setCenterProgressRightInfoColor(getActivity().resolveColor(R.color.item_content));
			setMultipleProgressTextColor(getActivity().getColorCompat(R.color.item_content));
			setOpText(getResources().getString(R.string.pause));
			setOpStyle(0);
			break;
		}
		case 2:// 下载完成
			setCenterContainerVisible(true);
			setCenterProgressVisible(false);
			setBottomInfoVisible(true);
			// The install label and the completion text are written only when entering this state,
			// not on repeated refreshes.
			if (animate) {
				setOpText(getActivity().getString(R.string.install));
				setBottomInfo("下载完成");
			}
			setOpStyle(1);
			break;
		case 3:// 安装中
			setBottomProgressTo(100, false);
			setCenterContainerVisible(true);
			setCenterProgressVisible(false);
			setBottomInfoVisible(true);
			setBottomInfo("");
			setOpText(getResources().getString(R.string.installing));
			setCenterProgressRightInfoColor(getActivity().resolveColor(R.color.item_content));
			// On entering the installing state, both the op view and its text are disabled; the
			// reset at the top of this method re-enables them later.
			if (animate && opTextView != null && getOpView() != null) {
				opTextView.setDuplicateParentStateEnabled(false);
				opTextView.setEnabled(false);
				getOpView().setEnabled(false);
			}
			setOpStyle(1);
			break;
		case 5:// 更新
			// The status text replaces "update" only when the status is 2 and the item is not
			// restricted.
			if (((AppUpdateInfo) getData()).getStatus() == 2
					&& !((AppUpdateInfo) getData()).isRestricted()) {
				setOpText(((AppUpdateInfo) getData()).getStatusText());
			} else {
				setOpText(getResources().getString(R.string.update));
			}
			setCenterContainerVisible(true);
			setCenterProgressVisible(false);
			setBottomInfoVisible(true);

			if (animate) {
				setBottomProgressTo(0, false);
			}
			setOpStyle(0);
			break;
		// The bottom text is set to "paused" and then blanked in two cases: a suspended task shows
		// the suspended text, and download info with status 9 shows no-space text in the no-space
		// colour.
		case 6: {// 已暂停，点击继续
			setCenterContainerVisible(false);
			setCenterProgressVisible(true);
			setBottomInfoVisible(false);

			float currentProgress = AppDownloadManager.getInstance(getActivity()).getProgress(
					((AppUpdateInfo) getData()).getId());

			setBottomProgress(currentProgress);
			setBottomProgressTo((int) (downloadProgress * 100), !updating);

			setMultipleMax(updateInfo.getSize());
			setMultipleProgress(currentProgress);// 当前进度
			setMultipleProgressAnimated(downloadProgress, !animate);

			clearMultipleProgress();
			clearBottomProgress();
			setBottomInfo(getActivity().getString(R.string.download_paused));

			setCenterProgressRightInfoColor(getActivity().resolveColor(R.color.item_content));
			setMultipleProgressTextColor(getActivity().getColorCompat(R.color.item_content));

			if (AppPreferenceStore.getInstance(getActivity()).isTaskSuspended(updateInfo.getId())) {
				setBottomInfo("");
				setCenterProgressRightInfo(getActivity().getString(R.string.suspended_task_txt));
			} else {
				DownloadInfo updateItemViewDownloadInfo = AppDownloadManager.getInstance(getActivity())
						.getDownloadInfo(updateInfo.getId());
				if (updateItemViewDownloadInfo != null
						&& updateItemViewDownloadInfo.getStatus() == 9) {
					setBottomInfo("");
					setCenterProgressRightInfo(getActivity().getString(R.string.no_space));
					setMultipleProgressTextColor(getActivity().getColorCompat(R.color.list_no_space));
				}
			}

			// The final bottom-progress move is never animated, so it overrides the animated move
			// requested earlier in this branch.
			setBottomProgressBarValue(currentProgress);
			setBottomProgressTo((int) (downloadProgress * 100), false);
			setOpText(getResources().getString(R.string.resume));
			setOpStyle(1);
			break;
		}
		case 7: {// 等待中
			setCenterContainerVisible(false);
			setCenterProgressVisible(true);
			setBottomInfoVisible(false);

			updateInfo.getSize();
			float progress = AppDownloadManager.getInstance(getActivity()).getProgress(
					((AppUpdateInfo) getData()).getId());
			FormatUtils.formatSizeCompact((int) (downloadManager.getProgress(updateInfo.getId()) * updateInfo
					.getSize()), true);

			setBottomProgress(progress);
			setBottomProgressTo((int) (downloadProgress * 100), !updating);
			setMultipleMax(updateInfo.getSize());
			setMultipleProgress(progress);
			setMultipleProgressAnimated(downloadProgress, !animate);
			clearMultipleProgress();
			setBottomInfo("等待中");
			setCenterProgressRightInfoColor(getActivity().resolveColor(R.color.item_content));
			setMultipleProgressTextColor(getActivity().getColorCompat(R.color.item_content));
			setOpText(getResources().getString(R.string.feature_waiting));
			setOpStyle(0);
			break;
		}
		// The bars are seeded from the live fraction and the op progress is reset only on entering
		// the failed state.
		case 8: // 下载失败
			setCenterContainerVisible(false);
			setCenterProgressVisible(true);
			setBottomInfoVisible(false);
			setOpText(getResources().getString(R.string.retry));
			setBottomInfo("下载失败");
			setCenterProgressRightInfoColor(getActivity().resolveColor(R.color.red));
			setMultipleProgressTextColor(getActivity().getColorCompat(R.color.item_content));

			if (animate) {
				float progress = AppDownloadManager.getInstance(getActivity()).getProgress(
						((AppUpdateInfo) getData()).getId());

				setBottomProgress(progress);
				setBottomProgressTo((int) (downloadProgress * 100), !updating);

				setMultipleMax(updateInfo.getSize());
				setMultipleProgress(progress);
				setMultipleProgressAnimated(downloadProgress, true);
				clearMultipleProgress();

				resetOpProgress();
			}
			setOpStyle(0);
			break;
		case 9:// 空间不足，等待检查
			setCenterContainerVisible(false);
			setCenterProgressVisible(true);
			setBottomInfoVisible(false);
			// The bar moves straight to `downloadProgress` without animation.
			setBottomProgressTo((int) (downloadProgress * 100), false);
			setBottomInfo("");
			setCenterProgressRightInfo("空间不足");
			setCenterProgressRightInfoColor(getActivity().resolveColor(R.color.item_content));
			setOpText(getResources().getString(R.string.wait_to_check));
			setMultipleProgressTextColor(getActivity().getColorCompat(R.color.item_content));

			if (animate) {
				setBottomProgress(AppDownloadManager.getInstance(getActivity()).getProgress(
						((AppUpdateInfo) getData()).getId()));
				clearMultipleProgress();
				clearBottomProgress();
			}
			setOpStyle(1);
			break;
		// The bottom bar uses the download manager's fraction rather than `downloadProgress`; on
		// entering, the op button is disabled and style -1 is applied.
		case 10:// 检查中
			setBottomProgress(AppDownloadManager.getInstance(getActivity()).getProgress(
					((AppUpdateInfo) getData()).getId()));
			setBottomProgressTo((int) (downloadManager.getProgress(((AppUpdateInfo) getData()).getId()) * 100), false);
			setCenterContainerVisible(false);
			setCenterProgressVisible(true);
			setBottomInfoVisible(false);
			setBottomInfo(getActivity().getString(R.string.checking));
			setCenterProgressRightInfoColor(getActivity().resolveColor(R.color.item_content));
			setOpText(getActivity().getString(R.string.please_wait));
			setMultipleProgressTextColor(getActivity().getColorCompat(R.color.item_content));

			if (animate) {
				if (opTextView != null && getOpView() != null) {
					opTextView.setDuplicateParentStateEnabled(false);
					opTextView.setEnabled(false);
					getOpView().setEnabled(false);
				}

				setMultipleMax(updateInfo.getSize());
				setMultipleProgressAnimated(downloadProgress, true);
				clearMultipleProgress();
				clearBottomProgress();
			}
			setOpStyle(-1);
			break;
		case 11: // 已忽略
			// Label and visibility change only on entering; the style is reapplied every time.
			if (animate) {
				setOpText(getActivity().getString(R.string.cancel_ignored));
				setCenterContainerVisible(true);
				setCenterProgressVisible(false);
				setBottomInfoVisible(true);
			}
			setOpStyle(0);
			break;
		case 12:// 不可安装
			setOpText(getActivity().getString(R.string.retry));
			setBottomInfo(getActivity().getString(R.string.do_not_install));
			setCenterProgressRightInfoColor(getActivity().resolveColor(R.color.red));
			setBottomInfoVisible(false);
			setCenterProgressVisible(true);
			// Hides the right info while the center progress stays visible, unlike the other
			// progress states.
			setRightInfoVisible(false);

			setBottomProgress(AppDownloadManager.getInstance(getActivity()).getProgress(
					((AppUpdateInfo) getData()).getId()));
			setBottomProgressTo((int) (downloadManager.getProgress(((AppUpdateInfo) getData()).getId()) * 100), false);
			setMultipleMax(updateInfo.getSize());
			setMultipleProgress(AppDownloadManager.getInstance(getActivity()).getProgress(
					((AppUpdateInfo) getData()).getId()));
			setMultipleProgressAnimated(downloadProgress, !animate);
			setMultipleProgressTextColor(getActivity().getColorCompat(R.color.item_content));
			setOpStyle(0);
			break;

		// An unknown state resets `currentState` to -1, so the next `updateState` is treated as a
		// change, and returns without recording `lastState`.
		default:
			currentState = -1;
			Logger.e("Undefined state " + newState);
			return;
		}

		lastState = newState;
	}

	@Override
	public boolean hasMultipleProgress() {
		return true;
	}

	@Override
	public View createContentView() {
		// Moves the center progress below the title and clears its ABOVE rule (anchor 0 removes a
		// `RelativeLayout` rule), with 10 dp above and 15 dp below it.
		RelativeLayout layout = (RelativeLayout) super.createContentView();
		if (layout != null) {
			RelativeLayout progressLayout = this.getCenterProgressLayout();
			if (progressLayout != null && progressLayout.getLayoutParams() != null) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressLayout.getLayoutParams();
				if (params != null) {
					params.addRule(RelativeLayout.BELOW, R.id.txt_title);
					params.addRule(RelativeLayout.ABOVE, 0);
					params.topMargin = getActivity().dipToPx(10.0f);
					params.bottomMargin = getActivity().dipToPx(15.0f);
				}
			}
		}
		return layout;
	}

	@Override
	protected boolean isBottomHidden() {
		return false;
	}

	/**
	 * Lifts the line limit so the whole description shows, and reveals the option menu unless in
	 * compact mode. `toggleDesc` calls this when moving to EXPAND.
	 */
	public void collapseDesc(boolean showEndcap, boolean animated) {
		descView.setMaxLines(Integer.MAX_VALUE);
		if (compactMode) {
			optionMenuLayout.setVisibility(View.GONE);
		} else {
			optionMenuLayout.setVisibility(View.VISIBLE);
		}
		setArrowState(View.VISIBLE, showEndcap, animated);
	}

	/**
	 * Limits the description to one line and hides the option menu; `toggleDesc` calls this when
	 * moving to COLLAPSED.
	 */
	public void expandDesc(boolean collapsing, boolean animated) {
		descView.setMaxLines(1);
		optionMenuLayout.setVisibility(View.GONE);
		setArrowState(View.VISIBLE, collapsing, animated);
	}

	/**
	 * Any running arrow animation is cleared first. The arrow is rotated only when it is being
	 * made visible, with the direction given by `!showEndcap`.
	 */
	public void setArrowState(int visibility, boolean showEndcap, boolean animated) {
		if (arrowButton != null) {
			arrowButton.clearAnimation();
			if (visibility == View.VISIBLE) {
				arrowButton.rotateArrow(!showEndcap, animated);
			}
			arrowButton.setVisibility(visibility);
		}
	}

	@Override
	public View createOptionMenu() {
		// `itemViews` is rebuilt on every call. The menu root and the ignore row both click
		// through to this holder's `onClick`. If inflation returns null, every menu field stays
		// unset.
		View layout = inflateLayout(R.layout.update_option_menu);
		itemViews = new ArrayList<View>();
		if (layout != null) {
			descLayout = (LinearLayout) layout.findViewById(R.id.lay_update_desc);
			optionMenuLayout = (LinearLayout) layout.findViewById(R.id.lay_option_menu);
			layout.setOnClickListener(this);

			ignoreLayout = (RelativeLayout) layout.findViewById(R.id.lay_ignore);
			itemViews.add(ignoreLayout);
			ignoreLayout.setOnClickListener(this);
			descView = (TextView) layout.findViewById(R.id.txt_update_desc);
			descTitleView = (TextView) layout.findViewById(R.id.txt_update_desc_title);
			arrowButton = (RotateButton) layout.findViewById(R.id.iv_arrow);
			arrowButton.setImageResource(R.drawable.arrow_up);
			arrowButton.setIsUpArrow(false);
		}

		return layout;
	}

	@Override
	protected int getBottomPaddingLeft() {
		return getResources().getDimensionPixelSize(R.dimen.list_icon_padding_left);
	}

	@Override
	protected int getBottomPaddingRight() {
		return getResources().getDimensionPixelSize(R.dimen.list_icon_padding_left);
	}

	@Override
	protected int getBottomMarginLeft() {
		return 0;
	}

	@Override
	protected int getBottomMarginRight() {
		return 0;
	}

	private void initViews10() {

		// Clears the root background and gives the top container the list-item background from
		// `getDrawableCompat`.
		hideMiddleImages();

		setCenterContainerImage(false);
		setCenterInfoWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		getRootView().setBackgroundDrawable(null);
		getTopContainer().setBackgroundDrawable(
				DrawableUtils.copyDrawable(getActivity().getDrawableCompat(R.drawable.bg_list_item)));

	}

	@Override
	public Object getIconKey() {
		return ((AppUpdateInfo) getData()).getIcon();
	}

	@Override
	public String getImageUrl() {
		return ((AppUpdateInfo) getData()).getImageUrl();
	}

	@Override
	public Object getPlaceholderKey() {
		// An empty description yields null rather than an empty key.
		String desc = ((AppUpdateInfo) getData()).getDescription();
		return StringUtils2.isEmpty((CharSequence) desc) ? null : desc;
	}

	@Override
	public Drawable getErrorDrawable(Object errorKey) {
		Drawable drawable = null;
		if (errorKey.equals(getImageUrl())) {
			drawable = loadDrawable(getImageUrl(), ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD);
		} else {
			String name = String.valueOf(errorKey.hashCode());
			drawable = ImageLoader3.loadDrawableWithSize(getActivity(), name, false, ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD);
			if (drawable == null) {
				drawable = ImageLoader3.fetchDrawableCached(getActivity(), name, (String) errorKey, false,
						ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD);
			}
		}
		return drawable;
	}

	@Override
	public void onClick(View target) {
		super.onClick(target);
		if (target.getId() == ignoreLayout.getId()) {
			if (listener != null) {
				listener.onAction(0, this);
			}
		} else if (target.getId() == R.id.grp_bottom) {
			toggleDesc();
		}
	}

	/**
	 * With no stored expand state, the line count is measured in a posted runnable, because the
	 * view's width is known only after layout. The result is saved on the data so later binds take
	 * the cheaper branches below.
	 */
	public void updateDescLayout() {
		if (((AppUpdateInfo) getData()).getExpandState() == null) {
			final String text = ((AppUpdateInfo) getData()).getShortDescription();
			descView.setText(text);
			descView.setMaxLines(1);
			final AppInfo updateInfo = (AppInfo) getData();

			// 测量文字所需的行数，决定是否显示展开箭头
			descView.post(new Runnable() {

				@Override
				public void run() {
					float textWidth = descView.getPaint().measureText(text);
					float maxLineWidth = (float) descView.getWidth() - descView.getPaddingLeft()
							- descView.getPaddingRight();
					// Example: text width 450 and line width 200 give int 2; since 400 − 450 < 0,
					// lines becomes 3. Text with a line break that fits on one line (120 < 200)
					// starts at 0 and becomes 2. One line or fewer hides the arrow.
					int lines = (int) (textWidth / maxLineWidth);
					if (text.contains("\r") || text.contains("\n") || text.contains("\r\n")) {
						if (lines == 0 && textWidth < maxLineWidth) {
							lines += 2;
						} else if (maxLineWidth * lines - textWidth < 0) {
							lines++;
						}
					} else {
						if (maxLineWidth * lines - textWidth < 0) {
							lines++;
						}
					}

					if (lines <= 1) {
						setArrowState(View.INVISIBLE, false, false);
						updateInfo.setExpandState(BaseAppInfo.ExpandState.NONE);
					} else {
						setArrowState(View.VISIBLE, false, false);
						updateInfo.setExpandState(BaseAppInfo.ExpandState.COLLAPSED);
					}
				}
			});

		} else if (((AppUpdateInfo) getData()).getExpandState() == BaseAppInfo.ExpandState.EXPAND) {

			descView.setText(((AppUpdateInfo) getData()).getShortDescription());
			descView.setMaxLines(Integer.MAX_VALUE);
			setArrowState(View.VISIBLE, true, false);
		} else if (((AppUpdateInfo) getData()).getExpandState() == BaseAppInfo.ExpandState.COLLAPSED) {

			String text = ((AppUpdateInfo) getData()).getShortDescription();
			descView.setText(text);
			descView.setMaxLines(1);
			setArrowState(View.VISIBLE, false, false);
		} else if (((AppUpdateInfo) getData()).getExpandState() == BaseAppInfo.ExpandState.NONE) {
			descView.setText(((AppUpdateInfo) getData()).getShortDescription());
			descView.setMaxLines(1);
			setArrowState(View.INVISIBLE, true, false);
		}
	}

	/**
	 * Cycles EXPAND → COLLAPSED and COLLAPSED → EXPAND; any other value, including null, becomes
	 * NONE with the arrow hidden.
	 */
	private void toggleDesc() {
		if (((AppUpdateInfo) getData()).getExpandState() == BaseAppInfo.ExpandState.EXPAND) {
			expandDesc(true, true);
			((AppUpdateInfo) getData()).setExpandState(BaseAppInfo.ExpandState.COLLAPSED);
		} else if (((AppUpdateInfo) getData()).getExpandState() == BaseAppInfo.ExpandState.COLLAPSED) {
			collapseDesc(false, true);
			((AppUpdateInfo) getData()).setExpandState(BaseAppInfo.ExpandState.EXPAND);
			// 展开后若超出列表可见区域，则滚动使其完整显示
			getActivity().post(new Runnable() {

				@Override
				@SuppressLint("NewApi")
				public void run() {
					// After expanding, if the row's bottom passes the list height minus the bottom
					// overlay, the list scrolls so the row ends exactly there. For example, height
					// 800 and overlay 100 give 700; a row at top 500 with height 300 reaches 800,
					// so it is placed at 400. The header count is added because the list's
					// positions include header views.
					View itemRootView = getRootView();
					if (getListContext() != null) {
						AbsListView absListView = getListContext().getListView();
						if (absListView instanceof OverlayListView) {
							OverlayListView listView = (OverlayListView) absListView;
							int height = listView.getHeight() - listView.getBottomOverlayHeight();

							int measuredHeight = itemRootView.getHeight();
							int currentPosition = getPosition();
							if (itemRootView.getTop() + measuredHeight > height) {
								listView.setSelectionFromTop(currentPosition + listView.getHeaderViewsCount(),
										height - measuredHeight);
							}
						}
					}
				}
			});
		} else {
			descView.setMaxLines(1);
			setArrowState(View.INVISIBLE, true, false);
			((AppUpdateInfo) getData()).setExpandState(BaseAppInfo.ExpandState.NONE);
		}
	}

	/**
	 * Receives option-menu actions; action 0 is a tap on the ignore row.
	 */
	public interface ActionListener {
		public void onAction(int action, UpdateItemView item);
	}
}
