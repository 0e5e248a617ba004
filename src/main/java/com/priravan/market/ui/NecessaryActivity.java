/*
 * Shows groups of apps under a sticky header with a banner. It also offers showPopBanner, a static
 * helper any MarketBaseActivity can call to prefetch or launch a pop-up banner. The content view's
 * bindContent sends NecessarySoftRequest with input (0, 10), copies the returned groups into
 * groupInfos and takes the banner and header item from the returned headers. PopBannerCallback is
 * that request's listener, and its onResult pushes new groups, banner and header item into the
 * adapter and ListHeaderHolder. createContentView wires OverlayListView, NecessaryGroupListAdapter
 * and ListHeaderHolder together, sharing groupInfos and selectedKeys with the request.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.NecessaryGroupInfo;
import com.azyx.play.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ActionBarLayout;
import unnamed.AppInfo2;
import unnamed.AppListInfo;
import unnamed.AzplayStorage;
import unnamed.BaseRequest;
import unnamed.FormatUtils;
import unnamed.ImageLoader3;
import unnamed.ItemViewFactory;
import unnamed.LaunchItemInfo;
import unnamed.ListHeaderHolder;
import unnamed.Logger;
import unnamed.NecessaryGroupListAdapter;
import unnamed.NecessarySoftRequest;
import unnamed.AppPreferenceStore;
import unnamed.OpPathLabels;
import unnamed.StatefulContentView;
import unnamed.OverlayListView;
import unnamed.TaskRunner;
import unnamed.TitleActionBar;

/**
 * 必备软件
 */
public class NecessaryActivity extends ActionBarActivity {

	/**
	 * Shared by every caller of showPopBanner. It holds true while a pop banner may launch, is
	 * cleared when PopBannerActivity starts, and is set back 5 seconds later.
	 */
	private static AtomicBoolean canShowPopBanner = new AtomicBoolean(true);

	private List<NecessaryGroupInfo> groupInfos = new ArrayList<NecessaryGroupInfo>(
			20);

	private List<LaunchItemInfo> itemList = new ArrayList<LaunchItemInfo>(10);

	private NecessaryGroupListAdapter necessaryAdapter;

	private StatefulContentView contentLayout;

	private OverlayListView headerLayout;

	private ListHeaderHolder stickyHeaderHelper;

	private TitleActionBar titleActionBar;

	/**
	 * Filled by the request and shared with the adapter.
	 */
	private Set<String> selectedKeys = new HashSet<String>();

	/**
	 * Starts as an empty AppListInfo and is replaced by a level 10 header when a load finds one.
	 */
	private AppListInfo bannerItem = new AppListInfo();

	private LaunchItemInfo headerItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asks for this screen's pop banner with display 16 and id -1. The lookup runs on a
		// background task, so onCreate does not wait for it.
		showPopBanner(this, 16, -1);
		OpPathLabels.alterNode(1245184L);
	}

	public static void showPopBanner(final MarketBaseActivity activity,
			final int display, final int id) {
		// This early check only skips needless work. The compareAndSet before the launch decides
		// which caller may start PopBannerActivity.
		if (canShowPopBanner.get()) {
			Logger.logError("---showPopBanner---activity--" + activity + "--display--"
					+ display + "--id--" + id);
			TaskRunner.execute(new Runnable() {
				@Override
				public void run() {
					AppInfo2 popBannerInfo = AppManager.getInstance(activity)
							.getPopBanner(display, id, true);
					if (popBannerInfo != null) {
						String closeIds = AppPreferenceStore.getInstance(
								activity).getPopBannerCloseIds();
						// A banner with no display info, or whose id appears between HIDDEN_MARK
						// markers in the stored close ids, is not launched. Its image bytes are
						// loaded and handed to setPopBannerData instead.
						if (popBannerInfo.getDisplayInfo() == null
								|| closeIds
										.contains(FormatUtils.HIDDEN_MARK
												+ popBannerInfo.getId()
												+ FormatUtils.HIDDEN_MARK)) {
							// The cached image file is named by the image url's hashCode inside
							// the manage directory. When that file is missing, the stream comes
							// from ImageLoader3 under the same hash key.
							String fileName = AzplayStorage
									.getManageDirectory(activity)
									+ popBannerInfo.getImageUrl().hashCode();
							InputStream inputStream;
							Logger.logDebug("==== requestPopBanner get gif DynamicType filePath:" + fileName);
							try {
								inputStream = new FileInputStream(fileName);
							} catch (FileNotFoundException e2) {
								inputStream = ImageLoader3.openImageStream(
										activity,
										String.valueOf(popBannerInfo.getImageUrl()
												.hashCode()),
										popBannerInfo.getImageUrl(), false);
							}
							Logger.logDebug("==== requestPopBanner inputStream inputStream:" + inputStream);
							ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
							byte[] b = new byte[1024];
							int len = 0;
							// Copies the stream in 1024-byte chunks until read returns 0 or -1.
							// Any failure is logged, and both streams are closed in finally with
							// close errors ignored.
							try {
								while ((len = inputStream.read(b)) > 0) {
									outputStream.write(b, 0, len);
								}
								outputStream.flush();
								AppManager
										.getInstance(activity)
										.setPopBannerData(popBannerInfo,
												outputStream.toByteArray());
							} catch (Exception e) {
								Logger.logException(e);
							} finally {
								try {
									if (inputStream != null) {
										inputStream.close();
									}
									if (outputStream != null) {
										outputStream.close();
									}
								} catch (IOException e) {
								}
							}
						} else {
							// Only one caller wins the swap from true to false. For example, when
							// two screens ask within 5 seconds, only one PopBannerActivity is
							// launched and the second caller returns here.
							if (!canShowPopBanner.compareAndSet(true, false)) {
								return;
							}
							// Reopens the gate 5 seconds later through the activity's delayed UI
							// post.
							activity.postToUiDelayed(new Runnable() {
								@Override
								public void run() {
									canShowPopBanner.set(true);
								}
							}, 5000L);
							AppManager.getInstance(activity).setPopBannerInfo(
									popBannerInfo);
							Intent intent = new Intent(activity,
									PopBannerActivity.class);
							intent.putExtra("POP_DISPLAY",
									display);
							activity.startActivity(intent);
						}
					}
				}
			});
		}
	}

	@Override
	public View createContentView() {
		contentLayout = new StatefulContentView(this) {
			@Override
			public boolean bindContent(View view) {
				boolean result = false;
				// groupInfos is cleared before the request so a reload does not duplicate groups;
				// the request fills temporary lists first.
				groupInfos.clear();
				List<NecessaryGroupInfo> tmpResults = new ArrayList<NecessaryGroupInfo>(
						10);
				List<LaunchItemInfo> headers = new ArrayList<LaunchItemInfo>(10);
				PopBannerCallback popBannerCallback = new PopBannerCallback();
				NecessarySoftRequest request = new NecessarySoftRequest(
						NecessaryActivity.this);
				request.setListener(popBannerCallback);
				request.setPath(OpPathLabels.getPath());
				int code = request
						.setInput(0, 10)
						.setOutput(tmpResults, selectedKeys, headers).send();
				// On 200 the groups are copied, a first header at level 10 becomes the banner,
				// ItemViewFactory.takeUnassigned picks the header item, and all headers are
				// appended to itemList.
				if (200 == code) {
					result = true;
					groupInfos.addAll(tmpResults);

					if (headers.size() > 0) {
						if (headers.get(0).getLevel() == 10) {
							bannerItem = (AppListInfo) headers.get(0);
						}
					}
					headerItem = ItemViewFactory.takeUnassigned(headers);
					itemList.addAll(headers);
				} else {
					// A non-200 code still counts as success unless BaseRequest.isErrorCode flags
					// it.
					if (!BaseRequest.isErrorCode(code)) {
						result = true;
					} else {
						result = false;
					}
				}
				return result;
			}

			@Override
			public View createContentView() {
				headerLayout = new OverlayListView(NecessaryActivity.this) {
					// Pinned headers use a distance of 15.
					protected int getPinnedHeaderDistance() {
						return 15;
					}
				};
				headerLayout.setId(R.id.id_stickynavlayout_contentview);
				necessaryAdapter = new NecessaryGroupListAdapter(
						NecessaryActivity.this, groupInfos, headerLayout,
						selectedKeys, OpPathLabels.getPath());
				necessaryAdapter.setFlagEnabled(true);
				necessaryAdapter.registerListeners();
				
				stickyHeaderHelper = new ListHeaderHolder(
						NecessaryActivity.this, headerLayout, bannerItem,
						headerItem, 16, necessaryAdapter) {
					@Override
					public int getItemCount() {
						return 1245191;
					}
					// Indices 0 to 4 map to fixed item ids; any other index falls back to the base
					// class.
					@Override
					public int getItemIdAt(int index) {
						switch (index) {
						case 0:
							return 1245192;
						case 1:
							return 1245193;
						case 2:
							return 1245194;
						case 3:
							return 1245195;
						case 4:
							return 1245196;
						default:
							return super.getItemIdAt(index);
						}
					}
				};
				// The holder receives the adapter's scroll events, and its container becomes the
				// list header before the adapter is set.
				necessaryAdapter.setScrollListener(stickyHeaderHelper);
				headerLayout.addHeaderView(stickyHeaderHelper.getContainer());

				ItemViewFactory.notifyItemView(necessaryAdapter,
						stickyHeaderHelper.getBannerAdapter());

				headerLayout.setAdapter(necessaryAdapter);
				return headerLayout;
			}
		};
		contentLayout.startLoad();
		return contentLayout;
	}

	class PopBannerCallback implements BaseRequest.Listener {
		@Override
		public void onStart() {

		}

		@Override
		public void onResult(int state, Object... results) {
			// A null results array is ignored. results[0], when present, replaces the adapter's
			// sections; results[2], when it is a List, supplies the header item and banner.
			if (results == null) {
				return;
			}
			if (results.length >= 1) {
				if (necessaryAdapter != null) {
					if (results[0] != null) {
						necessaryAdapter.setSections((List<NecessaryGroupInfo>) results[0]);
					}
				}
			}
			if (results.length >= 3 && results[2] instanceof List) {
				List<LaunchItemInfo> headerItems = (List<LaunchItemInfo>) results[2];
				headerItem = ItemViewFactory.takeUnassigned(headerItems);

				// The first level 10 entry is removed from headerItems and becomes the banner,
				// while bindContent leaves it among the headers. When no such entry exists,
				// bannerItem becomes null. takeUnassigned above runs before that removal.
				AppListInfo appListInfo = null;
				for (int i = 0; i < headerItems.size(); i++) {
					LaunchItemInfo itemInfo = headerItems.get(i);
					if (10 == itemInfo.getLevel()) {
						appListInfo = (AppListInfo) itemInfo;
						headerItems.remove(appListInfo);
						i--;
						break;
					}
				}
				bannerItem = appListInfo;

				if (stickyHeaderHelper != null) {
					// The refresh is posted to the UI thread and checks stickyHeaderHelper again
					// when it runs.
					postToUi(new Runnable() {
						@Override
						public void run() {
							if (stickyHeaderHelper != null)
								stickyHeaderHelper.refresh(bannerItem,
										headerItem);
						}
					});
				}
			}
		}
	}

	@Override
	public ActionBarLayout createActionBar() {
		titleActionBar = new TitleActionBar(this);
		// Unlike the message and prize screens, items -1 and -4 stay visible here.
		titleActionBar.setActionVisibility(-4, View.VISIBLE);
		titleActionBar.setActionVisibility(-1, View.VISIBLE);
		titleActionBar.setTitle(getString(R.string.tab_necessary));
		return titleActionBar;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this screen's id from the OpPathLabels path and starts the backward walk.
		OpPathLabels.removeBackward(1245184L, true);
		OpPathLabels.removeToLastUiNode();
		OpPathLabels.beginBackward();
	}
}
