/*
 * Shows the user's download tasks as a sectioned list of active and completed entries, switching
 * to an update-recommendation list or a no-content view when there are no tasks. A
 * StatefulContentView drives loading: its callbacks run loadTasks, which fills the lists, counts,
 * total size and tabs, then createTaskListView, which picks the task list or the recommend list.
 * Incoming intents can start a download from a URL in the data string, probed with an HTTP GET in
 * the background when its size is unknown, or can install every downloaded task. Download and
 * package events refresh the adapter. actionState keeps the pause-all and batch-install flows from
 * starting twice until their completion runnables reset it.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.BasicHttpContext;

import unnamed.ActionBarLayout;
import unnamed.AppDownloadManager;
import unnamed.BaseItemList;
import unnamed.Callback;
import unnamed.DownloadDatabase;
import unnamed.DownloadSectionAdapter;
import unnamed.DownloadThread2;
import unnamed.Logger;
import unnamed.FormatUtils;
import unnamed.HttpClientFactory;
import unnamed.LoadingDialog;
import unnamed.Logger;
import unnamed.MemoryCache;
import unnamed.NetworkManager;
import unnamed.NoContentImageCache;
import unnamed.OperationTracker;
import unnamed.OpPathLabels;
import unnamed.PostThirdpartDownload;
import unnamed.RecommendListAdapter;
import unnamed.StatefulContentView;
import unnamed.StringUtils2;
import unnamed.TaskRunner;
import unnamed.TitleActionBar;

public class DownloadActivity extends ActionBarActivity implements
		AppManager.PackageListener, AppDownloadManager.BatchListener,
		TitleActionBar.OnNavigationListener {

	/**
	 * Idle value of actionState; the other two mark a running pause-all or batch install.
	 */
	private static final int ACTION_STATE_NONE = 0;

	/** 全部暂停状态 */
	private static final int ACTION_STATE_PAUSING = 1;

	/** 批量安装状态 */
	private static final int ACTION_STATE_INSTALING = 2;

	/** 正在下载tab下的总数 */
	private int downloadingCount;

	/** 已下载tab下的总数 */
	private int downloadedCount;

	/** 已下载数据的总大小 */
	private String totalSizeText;

	/**
	 * Sections for the adapter, rebuilt on each loadTasks; only non-empty sections are present.
	 */
	private List<BaseItemList<DownloadInfo>> tabs;

	private AppDownloadManager downloadManager;

	private List<DownloadInfo> downloadingList;

	private List<DownloadInfo> downloadedList;

	private StatefulContentView pageView;

	private DownloadSectionAdapter taskAdapter;

	private MarketListView downloadingListView;

	private MarketListView noContentListView;

	private RecommendListAdapter recommendAdapter;

	/**
	 * Set by createNoContentView and handed to pageView through getNoContentImageView, so it stays
	 * null until that view is built.
	 */
	private ImageView noContentIcon = null;

	/**
	 * Package-private, read through getActionState and set or cleared by the pause and install
	 * flows below.
	 */
	int actionState = ACTION_STATE_NONE;
	
	@Override
	public void onCreate(Bundle icicle) {
		// onDestroy removes the same id again.
		OpPathLabels.appendId(19988480L);
		// This must be assigned before any load, because loadTasks reads it.
		downloadManager = AppDownloadManager.getInstance(getApplicationContext());
		downloadManager.addTaskListener(this);
		AppManager manager = AppManager.getInstance(getApplicationContext());
		manager.addPkgListener(this);
		super.onCreate(icicle);
		handleIntent(getIntent());
		OperationTracker.trackMainFunction(this, 2);
	}

	@Override
	public View createContentView() {
		// Wires the page states to this activity: bindContent loads data, createContentView builds
		// the list, and isContentView decides whether that list or the no-content view is shown.
		pageView = new StatefulContentView(this) {

			@Override
			public boolean bindContent(View contentView) {
				return loadTasks();
			}

			@Override
			public View createContentView() {
				return createTaskListView();
			}

			@Override
			public boolean isContentView() {
				return shouldShowRecommend();
			}

			@Override
			public int getPageID() {
				return 8192;
			}
			
			@Override
			public ImageView getNoContentImageView() {
				return noContentIcon;
			}
			
			@Override
			public View createNoContentView() {
				return DownloadActivity.this.createNoContentView();
			}
		};
		pageView.startLoad();

		return pageView;
	}

	public StatefulContentView initViews() {
		return pageView;
	}

	/**
	 * True when the lists from the last load hold any task or the manager reports a non-empty
	 * update list; e.g. no tasks and three updates gives true, so the recommend list is shown
	 * rather than the no-content view.
	 */
	protected boolean shouldShowRecommend() {
		int size = 0;
		size += (downloadedList == null ? 0 : downloadedList.size());
		size += (downloadingList == null ? 0 : downloadingList.size());
		if (size > 0) {
			return true;
		}

		List<AppInfo> updateList=AppDownloadManager.getInstance(this).getUpdateList();
		return updateList != null && updateList.size() > 0;
	}

	/**
	 * Both manager lists must be non-null because their size is read directly; the method always
	 * reports success.
	 */
	protected boolean loadTasks() {
		// 全部下载中
		downloadingList = downloadManager.getActiveList();
		downloadingCount = downloadingList.size();
		// 已下载
		downloadedList = downloadManager.getCompletedList();
		totalSizeText = formatTotalSize(downloadedList);
		downloadedCount = downloadedList.size();
		// 任务列表tab设置
		tabs = buildTabs(downloadingList, downloadedList);
		return true;
	}

	@Override
	public ActionBarLayout createActionBar() {
		TitleActionBar actionBar = new TitleActionBar(this) {
			@Override
			public void setupActions(MarketBaseActivity activity) {
			}
		};
		actionBar.setTitle(getString(R.string.download_task));
		actionBar.setOnNavigationListener(this);
		return actionBar;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (intent != null) {
			String url = intent.getDataString();
			// Intent中带有url时作为第三方下载处理
			if (handleUrl(url)) {
				// Opening from a URL marks the activity to return to its parent.
				backToParent = true;
			}
			// 一键安装所有的
			if (intent.getBooleanExtra(
					"INSTALL_ALL_DOWNLOADED", false)) {
				// Every task from getDownloadedList(true) is passed to installTask with both flags
				// set.
				List<DownloadInfo> list = AppDownloadManager
						.getInstance(getApplicationContext())
						.getDownloadedList(true);
				for (int i = 0; i < list.size(); i++) {
					AppDownloadManager.getInstance(getApplicationContext())
							.installTask(list.get(i).getId(), true, true);
				}
			}
		}
	}

	private boolean handleUrl(final String url) {
		// The URL is logged even when null or empty; only a non-empty one starts a download.
		Logger.log("Parse Url from third part apk url " + url);
		if (!TextUtils.isEmpty(url)) {
			downloadThirdPartyApk(url);
			return true;
		}
		return false;
	}

	private void downloadThirdPartyApk(final String url) {
		final LoadingDialog loadingDialog = new LoadingDialog(this);
		// The dialog cannot be cancelled; the callback given to runInBackgroundThen hides it.
		loadingDialog.setCancelable(false);
		loadingDialog.setDialogTitleResource(R.string.loading);
		loadingDialog.showLoading();
		TaskRunner.runInBackgroundThen(new Runnable() {
			public void run() {
				final DownloadInfo info = new DownloadInfo();
				info.setUrl(url);
				// Download type 4 is one of the types that hasPendingInstall and
				// getPendingInstallList accept.
				info.setDownloadType(4);
				info.setFileType(6);
				// 上传第三方下载Apk的事件
				PostThirdpartDownload post = new PostThirdpartDownload(
						DownloadActivity.this);
				post.setOpPath(OpPathLabels.getPath());
				// The same info object is given as input and output, so the request writes its
				// results back onto it.
				post.setInput(new Object[] { info }).setOutput(info).request();

				// A size still 0 after the request means it has to be learned from the server with
				// a GET.
				if (info.getTotalSize() == 0) {
					String downloadUrl = info.getUrl();
					InputStream inputStream = null;
					HttpClientFactory client = null;
					HttpGet httpGet = null;
					try {
						if (downloadUrl.startsWith("https://")) {
							client = HttpClientFactory
									.getHttpsClient(getApplicationContext());
						} else {
							client = HttpClientFactory
									.getHttpClient(getApplicationContext());
						}
						httpGet = new HttpGet();
						httpGet.addHeader("User-Agent", "AZPlay");
						BasicHttpContext context = new BasicHttpContext();
						httpGet.setURI(URI.create(downloadUrl));
						HttpResponse response = client.execute(httpGet, context);
						HttpEntity entity = response.getEntity();
						// 判断url请求是否正常响应
						int statusCode = -1;
						if (response != null && response.getStatusLine() != null
								&& entity != null) {
							statusCode = response.getStatusLine()
									.getStatusCode();
						}
						// For any status other than 200 this block is skipped, and the download
						// still starts below with size 0.
						if (statusCode == HttpStatus.SC_OK) {
							inputStream = entity.getContent();
							long contentLength = FormatUtils
									.getContentLength(response.getFirstHeader("Content-Length"));
							String contentType = FormatUtils
									.getHeaderValue(response.getFirstHeader("Content-Type"));
							Logger.log("thirdpart apk content lenght:"
									+ contentLength + ", contenttype "
									+ contentType + "," + downloadUrl);
							// 目前只支持application开头的MIME类型下载
							if (!StringUtils2.isEmpty(contentType)
									&& contentType.startsWith("application/")) {
								info.setTotalSize(contentLength);
								info.setFileName(FormatUtils.getFileNameFromHeader(response.getFirstHeader("Content-Disposition")));
								// 获取最终跳转的Uri
								String redirectUrl = DownloadThread2
										.getRedirectUrl(context);
								if (!StringUtils2.isEmpty(redirectUrl)) {
									info.setUrl(redirectUrl);
								}
								DownloadDatabase.getInstance(getApplicationContext()).update(
										info);
							} else {
								showToast(R.string.toast_download_not_support_type,
										Toast.LENGTH_LONG);
								return;
							}
						}
					} catch (Exception e) {
						Logger.logException(e);
					} finally {
						// Cleanup runs only when a stream was opened, and the request is aborted
						// before the stream is closed.
						if (inputStream != null) {
							try {
								if (httpGet != null) {
									httpGet.abort();
								}
								inputStream.close();
							} catch (IOException e) {
								Logger.logError(e);
							}
						}
						if (client != null) {
							client.getConnectionManager()
									.closeExpiredConnections();
						}
					}
				}
				// startDownloadInfo is called on the main thread.
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						AppDownloadManager.getInstance(DownloadActivity.this)
								.startDownloadInfo(info);
					}
				});
			}
		}, new Callback() {
			@Override
			public void onComplete() {
				loadingDialog.hideLoading();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Removes the id appended in onCreate.
		OpPathLabels.removeBackward(19988480L, true);
		OpPathLabels.removeToLastUiNode();
		OpPathLabels.beginBackward();
		super.onDestroy();
		// Either adapter can be null if its view was never built.
		if(taskAdapter!=null){
			taskAdapter.release();
		}
		if(recommendAdapter!=null){
			recommendAdapter.unregisterListeners();
		}
		downloadManager.collapseAll();
		// Unregistered so the manager stops calling back into a destroyed activity.
		downloadManager.removeTaskListener(this);
		AppManager manager = AppManager.getInstance(getApplicationContext());
		manager.removePkgListener(this);
	}

	@Override
	public void onNavigate() {
		this.finish();
	}

	/** 格式化已下载数据的总大小 */
	public String formatTotalSize(List<DownloadInfo> downloadedList) {
		// Sums each task's total size in bytes before formatting; e.g. 2 MB and 3 MB give a
		// formatted 5 MB, and an empty list gives 0 bytes.
		long size = 0;
		int sizeSum = downloadedList.size();
		for (int i = 0; i < sizeSum; i++) {
			size += downloadedList.get(i).getTotalSize();
		}
		return FormatUtils.formatSizeBytes(size);
	}

	/** 设置正在下载tab下的任务个数 */
	public void setDownloadingCount(int downloadingCount) {
		this.downloadingCount = downloadingCount;
	}

	/** 设置已下载tab下的任务个数 */
	public void setDownloadedCount(int downloadedCount) {
		this.downloadedCount = downloadedCount;
	}

	/** 创建列表 */
	public View createTaskListView() {
		RelativeLayout rLayout = new RelativeLayout(getApplicationContext());
		rLayout.setBackgroundColor(getColorInt(R.color.bg_page));
		downloadingListView = new MarketListView(this);
		// The old adapter is released before a reload replaces it.
		if(taskAdapter!=null){
			taskAdapter.release();
		}
		taskAdapter = new DownloadSectionAdapter(this, tabs,downloadingListView);
		downloadingListView.setAdapter(taskAdapter);
		taskAdapter.loadData();
		RelativeLayout.LayoutParams layoutParams = null;
		int downloadingCount = (downloadedList == null ? 0 : downloadedList
				.size());
		int downloadedCount = (downloadingList == null ? 0 : downloadingList
				.size());
		// The two locals are only summed, so a task in either list selects the task list.
		if (downloadingCount + downloadedCount > 0) {
			layoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			rLayout.addView(downloadingListView, layoutParams);
			return rLayout;
		}
		// 列表为空
		noContentListView = createRecommendListView();
		return noContentListView;
	}

	/** 建立任务列表tab */
	public List<BaseItemList<DownloadInfo>> buildTabs(
			List<DownloadInfo> downloadingTask,
			List<DownloadInfo> downloadedTask) {
		if (downloadedTask != null && downloadedTask.size() > 0) {
			// The sort is in place and changes the caller's list.
			Collections.sort(downloadedTask);
		}
		List<BaseItemList<DownloadInfo>> tabs = new ArrayList<BaseItemList<DownloadInfo>>();

		BaseItemList<DownloadInfo> downloadingTab = new BaseItemList<DownloadInfo>();
		// Sections exist only for non-empty lists, so tabs holds zero, one or two entries; e.g.
		// zero active and two done gives one tab with page index 1, keyed by tab_downloaded
		// formatted with 2.
		if (downloadingTask != null && downloadingTask.size() > 0) {
			downloadingTab.setKey(getFormattedString(R.string.tab_downloading,
					downloadingTask.size()));
			downloadingTab.setItems(downloadingTask);
			downloadingTab.setPageIndex(0);
			tabs.add(downloadingTab);
		}

		BaseItemList<DownloadInfo> downloadedTab = new BaseItemList<DownloadInfo>();
		if (downloadedTask != null && downloadedTask.size() > 0) {
			downloadedTab.setKey(getFormattedString(R.string.tab_downloaded, downloadedTask
					.size()));
			downloadedTab.setItems(downloadedTask);
			downloadedTab.setPageIndex(1);
			tabs.add(downloadedTab);
		}
		return tabs;
	}

	protected View createNoContentView() {
		View view = inflateView(R.layout.btn_no_content_layout);
		TextView refreshBtn = (TextView) view
				.findViewById(R.id.btn_no_content_refresh);
		TextView textBtn = (TextView) view.findViewById(R.id.txt_no_content);
		// Kept so pageView can fetch it through getNoContentImageView.
		noContentIcon = (ImageView) view.findViewById(R.id.img_icon);
		refreshBtn.setText(R.string.no_content_goto_home);
		refreshBtn.setBackgroundDrawable(getResDrawable(R.drawable.btn_blue));
		refreshBtn.setPadding(dipToPx(5.0F), 0, dipToPx(5.0F), 0);
		textBtn.setText(R.string.download_no_content);
		noContentIcon.setImageResource(R.drawable.bg_no_comment);
		view.findViewById(R.id.bottom_view).setVisibility(View.GONE);

		refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MarketBaseActivity.goHome(DownloadActivity.this);
			}
		});
		return view;
	}

	/**
	 * 列表为空时要展示的推荐界面
	 */
	private MarketListView createRecommendListView() {
		// create header first
		View onContentHeaderView = inflateView(R.layout.header_no_content_layout);
		ImageView imgIcon = (ImageView) onContentHeaderView
				.findViewById(R.id.img_icon);
		imgIcon.setImageResource(R.drawable.bg_no_comment);
		imgIcon.setVisibility(View.VISIBLE);
		// A cached drawable, when available, replaces the default icon set just above.
		Drawable drawable = NoContentImageCache.getInstance(this)
				.getNoContentImgDrawable(4096, true);
		if (drawable != null) {
			if (drawable instanceof BitmapDrawable) {
				float density = getResources().getDisplayMetrics().density;
				ViewGroup.LayoutParams lp = imgIcon.getLayoutParams();
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				if (bitmap != null) {
					// 图片大小根据dpi处理且再减少1/1.5
					lp.height = (int) (bitmap.getHeight() * density / 1.5f);
					lp.width = (int) (bitmap.getWidth() * density / 1.5f);
					imgIcon.setLayoutParams(lp);
				}
			}
			imgIcon.setImageDrawable(drawable);
		}
		TextView textBtn = (TextView) onContentHeaderView
				.findViewById(R.id.txt_no_content);
		textBtn.setText(getString(R.string.no_content_listview_header));

		TextView tvFeature = (TextView) onContentHeaderView
				.findViewById(R.id.txt_header_section_name);
		tvFeature.setText(getString(R.string.no_content_feature));

		MarketListView listView = new MarketListView(this);
		listView.addHeaderView(onContentHeaderView);
		List<AppInfo> data = AppDownloadManager.getInstance(
				this).getUpdateList();
		// Without updates, the list shows only the header and gets no adapter.
		if (data != null && data.size() > 0) {
			// The previous adapter's listeners are unregistered before it is replaced.
			if(recommendAdapter!=null){
				recommendAdapter.unregisterListeners();
			}
			recommendAdapter = new RecommendListAdapter(this, data, listView);
			recommendAdapter.setFlagEnabled(true);
			recommendAdapter.setListType(0);
			listView.setAdapter(recommendAdapter);
			recommendAdapter.registerListeners();
		}
		return listView;
	}

	/** 获取正在下载tab下的任务个数 */
	public int getDownloadingCount() {
		return downloadingCount;
	}

	/** 获取已下载tab下的任务个数 */
	public int getDownloadedCount() {
		return downloadedCount;
	}

	/** 全部暂停 */
	public void enterDownloadingMode() {
		// Repeated calls during a pause are ignored; the runnable given to pauseAll restores the
		// idle state.
		if (actionState != ACTION_STATE_PAUSING) {
			actionState = ACTION_STATE_PAUSING;

			MemoryCache.getInstance(this).putInt(
					"LOCAL_V6000_NEW", 2);

			downloadManager.pauseAll(new Runnable() {
				@Override
				public void run() {
					actionState = ACTION_STATE_NONE;
				}
			});
		}
	}

	/** 重置状态 */
	public void resetActionState() {
		actionState = ACTION_STATE_NONE;
	}

	public int getActionState() {
		return actionState;
	}

	/** 进入安装状态 */
	public void startBatchInstall() {
		// Ignored while installing; the state switches to installing only inside the per-app
		// callback, and the final runnable restores idle.
		if (actionState != ACTION_STATE_INSTALING) {
			MemoryCache.getInstance(this).putInt(
					"LOCAL_V6000_NEW", 3);
			final List<DownloadInfo> pendingInstalls = getPendingInstallList();
			downloadManager
					.resumeDownloadList(this, pendingInstalls,
							new AppDownloadManager.AppIdCallback() {
								@Override
								public void onCallback(long appId) {
									actionState = ACTION_STATE_INSTALING;
									NetworkManager networkManager = NetworkManager.getInstance(DownloadActivity.this
											.getApplicationContext());
									boolean wifiOnly = networkManager.isWifiOnly();

									// Each callback recomputes the total over the whole pending
									// list, whatever appId it receives.
									int size = pendingInstalls.size();
									long totalAmount = 0;
									for (int i = size - 1; i >= 0; i--) {
										DownloadInfo info = pendingInstalls
												.get(i);

										if (info == null) {
											continue;
										}
										switch (info.getDownloadType()) {
										case 3:
										case 4:

											if (info != null && wifiOnly) {
												// Adds the remaining bytes, patch size or total size
												// minus downloaded; e.g. total 10 MB with 4 MB done
												// adds 6 MB. This is counted only when the
												// Wi-Fi-only setting is on.
												totalAmount += (info
														.isPatch() ? info.getPatchSize()
														- info.getDownloadedSize() : info
														.getTotalSize()
														- info.getDownloadedSize());
											}

										}

									}

									// The toast reports the formatted remaining amount.
									if (totalAmount > 0) {
										showToast(
												DownloadActivity.this
														.getString(
																R.string.toast_download_with_wifi_only,
																FormatUtils
																		.formatSizeBytes(totalAmount)),
												Toast.LENGTH_SHORT);

									}

								}
							}, new Runnable() {
								@Override
								public void run() {
									actionState = ACTION_STATE_NONE;
								}
							}, true);
		}
	}

	public boolean hasPendingInstall() {
		// Same filter as getPendingInstallList, task states 1, 3 or 6 with download type 3 or 4,
		// but it stops at the first match.
		for (DownloadInfo info : downloadManager.getAllDownloads()) {
			if ((info.getTaskState() == 1
					|| info.getTaskState() == 3 || info
					.getTaskState() == 6)
					&& (info.getDownloadType() == 4 || info
							.getDownloadType() == 3)) {
				return true;
			}
		}
		return false;
	}

	public List<DownloadInfo> getPendingInstallList() {
		// A new list is built on each call, so adding to or removing from it leaves the manager's
		// data unchanged.
		List<DownloadInfo> retVal = new ArrayList<DownloadInfo>();
		for (DownloadInfo info : downloadManager.getAllDownloads()) {
			if ((info.getTaskState() == 1
					|| info.getTaskState() == 3 || info
					.getTaskState() == 6)
					&& (info.getDownloadType() == 4 || info
							.getDownloadType() == 3)) {
				retVal.add(info);
			}
		}
		return retVal;
	}

	@Override
	public void onInfoChanged(DownloadInfo info) {
		// Uses the lists from the last load plus a fresh update list. When nothing remains, the
		// page is reset and reloaded on the main thread so it can switch views; otherwise the
		// existing adapter refreshes.
		if (!shouldShowRecommend()) {
			runOnMainThread(new Runnable() {
				@Override
				public void run() {
					pageView.resetToUnloaded();
					pageView.startLoad();
				}
			});
		} else if (taskAdapter != null) {
			taskAdapter.refreshData();
		}
	}

	@Override
	public void onProgress(long appId, long current, long max) {
	}

	@Override
	public void onIdsChanged(long[] ids) {
		// The refresh is skipped until the task list has been built.
		if (taskAdapter != null) {
			taskAdapter.refreshData();
		}
	}

	@Override
	public void onIdsStateChanged(long[] ids, int state, int arg) {
		if (taskAdapter != null) {
			taskAdapter.refreshData();
		}
	}

	@Override
	public void onPackageAdded(PackageInfo pkg, boolean replacing) {
		if (taskAdapter != null) {
			taskAdapter.refreshData();
		}
	}

	@Override
	public void onPackageRemoved(String packageName, boolean replacing) {
		if (taskAdapter != null) {
			taskAdapter.refreshData();
		}
	}
}
