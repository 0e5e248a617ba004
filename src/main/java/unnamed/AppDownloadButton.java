/*
 * Shows one app's download action as a single progress-bar button and maps download-task and
 * install status onto it. refreshState reads the bound AppInfo, asks the download manager for the
 * task status and the app manager for the installed version code, and picks one of eleven display
 * states. applyState then sets the button's text, progress and style, and onClick acts on the last
 * state stored. The bar is created in createExtraView and applyState dereferences it directly, so
 * that view must exist first; the other helpers skip their work while it is null.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.azyx.play.R;

public class AppDownloadButton extends AbstractIconItemHolder implements View.OnClickListener {

	private MarketProgressBar progressBar;
	/**
	 * -1 means no state applied; updateState compares against this value, so resetting it to -1
	 * makes the next applied state count as changed.
	 */
	private int state = -1;
	private int index = 0;
	private boolean downloading = false;

	/**
	 * Supplies task status, progress and the download actions used by refreshState and onClick.
	 */
	private AppDownloadManager downloadManager;

	@Override
	public void setData(Object data) {
		bindInfo((AppInfo) data);
	}

	public AppDownloadButton(MarketBaseActivity activity, AppInfo info, int styleId, ListContext context) {
		super(activity, info, context);
		index = styleId;
		downloadManager = AppDownloadManager.getInstance(activity);
	}

	public AppDownloadButton(MarketBaseActivity activity, AppInfo info, int styleId,
			ListContext context, BaseAdapter adapter) {
		this(activity, info, styleId, context);
	}

	@Override
	protected Object getPrimaryKey() {
		return ((AppInfo) getData()).getPrimaryKey();
	}

	@Override
	protected Object getFallbackKey() {
		return ((AppInfo) getData()).getFallbackKey();
	}

	/**
	 * State is reset before refreshing so the new item's text is always written: if the previous
	 * item showed 4 and the new one also resolves to 4, changed would otherwise be false and the
	 * "open" text would not be set again.
	 */
	public void bindInfo(AppInfo info) {
		super.setData(info);
		state = -1;
		refreshState(null);
	}

	public void setProgressText(CharSequence progressText) {
		if (progressBar != null && !TextUtils.isEmpty(progressText)) {
			progressBar.requestLayout();
			progressBar.setCenterText(progressText);
		}
	}

	/**
	 * The default drawable and color are loaded before the switch, so any style outside 0 to 2,
	 * such as the -1 used for the checking state, looks the same as style 0.
	 */
	public void setButtonStyle(int styleId) {
		Drawable bk = getActivity().loadDrawable(R.drawable.feautred_btn_new);
		ColorStateList textColor = getActivity().loadColorStateList(R.color.featured_btn_txt_new);
		switch (styleId) {
		case 0:
			bk = getActivity().loadDrawable(R.drawable.feautred_btn_new);
			textColor = getActivity().loadColorStateList(R.color.featured_btn_txt_new);
			break;
		case 1:
			bk = getActivity().loadDrawable(R.drawable.feautred_btn_yellow);
			textColor = getActivity().loadColorStateList(R.color.yellow_btn_txt);
			break;
		case 2:
			bk = getActivity().loadDrawable(R.drawable.feautred_btn_open);
			textColor = getActivity().loadColorStateList(R.color.open_btn_txt);
			break;
		}
		if (progressBar != null) {
			progressBar.requestLayout();
			progressBar.setBackgroundDrawable(bk);
			progressBar.setProgressTextColor(textColor);
		}
	}

	/**
	 * A negative value, such as the -1 that setState passes, disables the initial progress rather
	 * than setting it.
	 */
	public void setProgress(float progress) {
		if (progressBar != null) {
			progressBar.requestLayout();
			if (progress >= 0) {
				progressBar.setInitialProgress(progress);
			} else {
				progressBar.setInitialProgressEnabled(false);
			}
		}
	}

	public void updateProgress(int inProcessColor, boolean inProcessEnabled,
			CharSequence centerText) {
		if (progressBar != null) {
			progressBar.requestLayout();
			progressBar.update(inProcessColor, inProcessEnabled, centerText);
		}
	}

	/**
	 * The bar gets a fixed width and height from dimension resources and is centered horizontally;
	 * it registers this holder as its click listener, so taps reach onClick.
	 */
	@Override
	protected View createExtraView() {
		RelativeLayout view = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams attrs = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		progressBar = new MarketProgressBar(getActivity());
		progressBar.setBackgroundDrawable(getActivity().loadDrawable(R.drawable.feautred_btn_new));
		progressBar.setProgressTextSize(getActivity().getDimensionPixelSize(R.dimen.user_other_download_item_size));
		progressBar.setProgressTextColor(getActivity().loadColorStateList(R.color.featured_btn_txt_new));
		progressBar.setInitialProgress(0);
		progressBar.setProgressValue(0, false);
		progressBar.setClickable(true);
		progressBar.setOnClickListener(this);
		progressBar.setDuplicateParentStateEnabled(false);

		attrs = new RelativeLayout.LayoutParams(
				getActivity().getDimensionPixelSize(R.dimen.list_option_width),
				getActivity().getDimensionPixelSize(R.dimen.list_recommend_download_btn_height));
		attrs.addRule(RelativeLayout.CENTER_HORIZONTAL);
		view.addView(progressBar, attrs);
		return view;
	}

	public void resetProgress() {
		if (progressBar != null) {
			progressBar.setInitialProgress(0);
			progressBar.setProgressValue(0, false);
		}
	}

	protected void setState(int state, boolean animate) {
		updateState(state, -1, animate);
	}

	/**
	 * changed is worked out before the field is overwritten; several cases in applyState rewrite
	 * their text only when changed, so a repeated refresh with the same state keeps the current
	 * text.
	 */
	protected void updateState(int state, float progress, boolean animate) {
		boolean changed = false;
		if (this.state != state) {
			changed = true;
		}
		this.state = state;
		applyState(state, changed, progress);
	}

	/**
	 * States: 0 download, 1 downloading, 2 install, 3 installing, 4 open, 5 update,
	 * 6 paused, 7 waiting, 8 retry, 9 waiting to check, 10 checking.
	 */
	protected void applyState(int state, boolean changed, float progress) {
		// Re-enabled on every call so that the disabling done for installing (3) or checking (10)
		// does not carry over into the next state.
		progressBar.setEnabled(true);
		switch (state) {
		case 0:
			downloading = false;
			if (((AppInfo) getData()).getActionType() == 2) {
				updateProgress(0, false, ((AppInfo) getData()).getActionText());
			} else {
				updateProgress(0, false, getResources().getString(R.string.download));
			}
			setButtonStyle(0);
			break;
		case 1:
			downloading = true;
			setProgress(progress);
			// Progress is scaled by 100 and truncated, so 0.425 becomes 42.
			updateProgress((int) (progress * 100), false, null);
			setButtonStyle(0);
			break;
		case 2:
			if (changed) {
				updateProgress(0, false, getActivity().getString(R.string.install));
			}
			setButtonStyle(1);
			break;
		case 3:
			if (changed) {
				setProgressText(getActivity().getString(R.string.installing));
				progressBar.setEnabled(false);
			}
			setButtonStyle(1);
			break;
		case 4:
			if (changed) {
				updateProgress(0, false, getActivity().getString(R.string.open));
			}
			setButtonStyle(2);
			break;
		case 5:
			if (changed) {
				downloading = false;
				resetProgress();
				setProgressText(getActivity().getString(R.string.update));
			}
			setButtonStyle(0);
			break;
		case 6:
			setProgress(progress);
			updateProgress((int) (progress * 100), false, getActivity().getString(R.string.resume));
			downloading = false;
			setButtonStyle(1);
			break;
		case 7:
			setButtonStyle(0);
			if (changed) {
				downloading = false;
				setProgressText(getActivity().getString(R.string.feature_waiting));
			}
			break;
		case 8:
			setButtonStyle(0);
			if (changed) {
				resetProgress();
				setProgressText(getActivity().getString(R.string.retry));
				downloading = false;
			}
			break;
		case 9:
			setButtonStyle(1);
			if (changed) {
				setProgressText(getActivity().getString(R.string.wait_to_check));
			}
			break;
		case 10:
			if (changed) {
				setProgressText(getActivity().getString(R.string.checking));
				progressBar.setEnabled(false);
			}
			setButtonStyle(-1);
			break;
		default:
			// Going back to -1 makes the next valid state count as changed.
			this.state = -1;
			Logger.e("Undefined state " + state);
			break;
		}
	}

	public void resetState(Integer statusObj) {
		state = -1;
		refreshState(null);
	}

	/**
	 * A non-null statusObj is used in place of the manager's task state; installed means the app
	 * manager returned a version code for the package.
	 */
	public void refreshState(Integer statusObj) {
		AppInfo info = (AppInfo) getData();
		if (info == null) {
			return;
		}

		long downloadId = info.getId();
		String pkgName = info.getPackageName();
		int newVersionCode = info.getVersionCode();

		Integer status = (statusObj == null) ? downloadManager.getTaskState(downloadId)
				: statusObj;
		Integer versionCode = AppManager.getInstance(getActivity()).getVersionCode(pkgName);
		boolean installed = versionCode != null;

		// Example: installed version 10 and offered version 12 gives update (5); installed 12 or
		// higher gives open (4); not installed gives download (0).
		if (status == null) { // no such task
			if (installed) {
				if (versionCode < newVersionCode) {
					setState(5, true);
				} else {
					setState(4, true);
				}
			} else {
				setState(0, true);
			}
		} else {
			// Task status 1 shows downloading, 3 shows paused (6) with its progress, and 2 shows
			// waiting (7).
			if (status == 1) {
				updateState(1, downloadManager.getProgress(downloadId), true);
			} else if (status == 3) {
				updateState(6, downloadManager.getProgress(downloadId), true);
			} else if (status == 2) {
				setState(7, true);
			} else if (status == 5) {
				// Status 5 becomes installing (3) while the manager reports an install in
				// progress, otherwise install (2).
				if (downloadManager.isInstalling(downloadId)) {
					setState(3, true);
				} else {
					setState(2, true);
				}
			} else if (status == 4 || status == 10) {
				// Statuses 4 and 10 show retry (8), unless the installed version is at least the
				// offered one and the app is not marked new, which shows open (4).
				if (installed) {
					if (versionCode < newVersionCode) {
						setState(8, true);
					} else {
						setState(info.isNewApp() ? 8 : 4, true);
					}
				} else {
					setState(8, true);
				}
			} else if (status == 8) {
				// Status 8 maps to waiting to check (9), and 9 maps to checking (10).
				setState(9, true);
			} else if (status == 9) {
				setState(10, true);
			} else if (status == 6) {
				// Status 6 shows open if the package is installed, otherwise install. A status not
				// matched by any branch leaves the current state unchanged.
				if (installed) {
					setState(4, true);
				} else {
					setState(2, true);
				}
			}
		}
		// Relayout after the text and style changes made above.
		getRootView().requestLayout();
	}

	@Override
	public void onClick(View view) {
		final AppInfo info = (AppInfo) getData();
		// Acts on the last state applied; installing (3), waiting to check (9), checking (10) and
		// -1 have no case, so taps in those states do nothing.
		switch (state) {
		case 0:
			downloading = true;
			info.setPosition(getPosition());
			// Action type 2 opens a web page instead of downloading, matching the action text that
			// case 0 of applyState shows for that type.
			if (info.getActionType() == 2) {
				FeatureListAdapter.openWebPage(getActivity(), info);
			} else {
				OpPathLabels.record(getStateCode(0));
				downloadManager.downloadApp(getActivity(), info);
			}
			break;
		case 1:
			downloadManager.pauseTaskById(info.getId());
			break;
		case 2:
			downloadManager.startAppDownload(info, false, false);
			break;
		case 4:
			getActivity().launchApp(((AppInfo) getData()).getPackageName(),
					((AppInfo) getData()).getId());
			// For app type 3, a Runnable passed to TaskRunner checks the download database for
			// this id and, if any entry exists, loads the recent downloads and then removes the
			// task.
			if (((AppInfo) getData()).getAppType() == 3) {
				TaskRunner.execute(new Runnable() {

					@Override
					public void run() {
						if (DownloadDatabase.getInstance(getActivity()).countById(info.getId()) != 0) {
							downloadManager.getRecentDownloads();
							downloadManager.removeTaskById(info.getId());
						}
					}
				});
			}
			break;
		case 5:
			downloading = true;
			OpPathLabels.record(getStateCode(5));
			info.setPosition(getPosition());
			downloadManager.downloadApp(getActivity(), info);
			break;
		case 6:
			downloading = true;
			downloadManager.startTaskById(getActivity(), info.getId());
			break;
		case 7:
			downloadManager.pauseTaskById(info.getId());
			break;
		case 8:
			downloading = true;
			downloadManager.startDownload(getActivity(), info.getId());
			break;
		}
	}

	/**
	 * Code recorded with OpPathLabels when a download or update starts; it is 0 here for every
	 * state, and subclasses may override it.
	 */
	protected int getStateCode(int state) {
		return 0;
	}

	@Override
	public String getImageUrl() {
		return ((AppInfo) getData()).getImageUrl();
	}
}
