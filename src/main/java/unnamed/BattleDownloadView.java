/*
 * Shows the download of one app in a status text, a name text, a progress text and a progress bar,
 * and reports how the download ends to a BattleCallback. AppDownloadManager calls the
 * BatchListener methods. Each handler ignores other download ids and posts its work to the
 * activity. onProgress writes the status text and starts a once-per-second poll that refreshes the
 * size text and the bar while the download state is 1. State 5 calls onSucceeded; state 4 shows a
 * failure message and then calls onFailed.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.azyx.play.R;

public class BattleDownloadView implements AppDownloadManager.BatchListener {
	private MarketBaseActivity activity;
	private AppInfo appInfo;
	private BattleCallback callback;

	private TextView statusView;
	private TextView nameView;
	private MarketProgressBar progressBar;
	private TextView progressTextView;
	private TextView sizeView;

	public interface BattleCallback {
		void onFailed();

		void onSucceeded();
	}

	public void setProgress(int progress, boolean animated) {
		if (progressBar != null) {
			// A value lower than the one shown is applied without animation, so the bar never
			// animates backwards.
			if (progress < progressBar.getProgress()) {
				animated = false;
			}
			progressBar.updateProgress(progress, animated);
		}
	}

	public void setStatus(CharSequence status) {
		if (statusView != null) {
			statusView.setText(status);
			// An empty string hides the view rather than leaving a blank line; setName and
			// setProgressText follow the same rule.
			if ("".equals(status)) {
				statusView.setVisibility(View.GONE);
			} else {
				statusView.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setName(CharSequence name) {
		if (nameView != null) {
			nameView.setText(name);
			if ("".equals(name)) {
				nameView.setVisibility(View.GONE);
			} else {
				nameView.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setProgressText(CharSequence progressText) {
		if (progressTextView != null) {
			progressTextView.setText(progressText);
			if ("".equals(progressText)) {
				progressTextView.setVisibility(View.GONE);
			} else {
				progressTextView.setVisibility(View.VISIBLE);
			}
		}
	}

	// re-checks the progress every second while the download is running
	private void checkDownloadProgress(final DownloadInfo info) {
		if (info != null && activity != null) {
			activity.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Polling goes on only while the state stays 1 and the activity is not
					// finishing. The manager gives progress as a fraction, so 0.42 becomes 42 on
					// the bar. Any other state ends the chain through finishProgressCheck.
					if (info.getState() == 1
							&& activity != null && !activity.isFinishing()) {
						String size = info.getSizeText();
						sizeView.setText(size);
						setProgress(
								(int) (AppDownloadManager.getInstance(activity)
										.getProgress(info.getId()) * 100), false);
						checkDownloadProgress(info);
					} else {
						info.finishProgressCheck();
					}
				}
			}, 1000L);
		}
	}

	@Override
	public void onInfoChanged(DownloadInfo info) {

	}

	@Override
	public void onProgress(final long id, long completed, long total) {
		if (activity != null && appInfo != null && id == appInfo.getId()) {
			activity.post(new Runnable() {

				@Override
				public void run() {
					final DownloadInfo info = AppDownloadManager.getInstance(activity).getDownloadInfo(id);
					if (info != null) {
	        			checkDownloadProgress(info);
	        			
	        			String totalText = FormatUtils.formatSizeBytes(info.getTotalSize());
	    				float progress = AppDownloadManager.getInstance(
	    						activity).getProgress(info.getId());
	    				// The status reads downloaded/total, where downloaded is estimated as
	    				// total size times progress; for example a 10 MB download at 0.25 shows
	    				// the compact form of 2.5 MB over the formatted total.
	    				String size = FormatUtils
	    						.formatSizeCompact(
	    								(long) (info.getTotalSize() * progress),
	    								true)
	    						+ "/" + totalText;
	    				setStatus(size);
	        		}
				}
			});
		}
	}

	@Override
	public void onIdsStateChanged(long[] ids, final int state,
			final int errorCode) {
		// Only the first id of the batch is matched against this app.
		if (activity != null && appInfo != null && ids.length > 0 && ids[0] == appInfo.getId()) {
			activity.post(new Runnable() {

				@Override
				public void run() {
					if (state == 5) {
						if (callback != null) {
							callback.onSucceeded();
						}
					} else if (state == 4) {
						// Nothing changes unless a callback is set; the texts are switched to the
						// failure message before onFailed runs.
						if (callback != null) {
							// 插件下载失败则给提示
							setStatus("");
							setName(activity
									.getString(R.string.download_battle_plugin_fail_text));
							setProgressText("");
							callback.onFailed();
						}
					}
				}
			});
		}
	}

	@Override
	public void onIdsChanged(long[] ids) {

	}

}
