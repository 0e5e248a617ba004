/*
 * Shows a pull-to-refresh list of CommonInfo entries with banner items and a back-to-top button.
 * The activity builds a titled action bar, then an anonymous StatefulContentView. Its bindContent
 * sends the list request and, on success, a banner request. Its createContentView wires the list,
 * the adapter, the refresh header and the scroll handling. A pull reruns bindContent on a
 * TaskRunner thread, and request results also reach the adapter through onResult. The adapter
 * field is shared by the view code, onResume, onResult and onDestroy, and stays null until the
 * content view is built.
 */
package com.priravan.market.ui.zhiyoo;

import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBarLayout;
import unnamed.TaskRunner;
import unnamed.BannerRequest;
import unnamed.BaseRequest;
import unnamed.CommonInfoListAdapter;
import unnamed.FormatUtils;
import unnamed.ItemActionCallback;
import unnamed.LaunchItemInfo;
import unnamed.OpPathLabels;
import unnamed.PlayPhoneListRequest;
import unnamed.PrefsCache;
import unnamed.PullToRefreshView;
import unnamed.StatefulContentView;
import unnamed.TitleActionBar;

public class PlayPhoneListActivity extends VoteRefreshActivity implements
		TitleActionBar.OnNavigationListener {

	/**
	 * Assigned only in the content view's createContentView and read by the back-to-top click
	 * handler.
	 */
	MarketListView listView;

	CommonInfoListAdapter adapter;

	/**
	 * Points at this activity so the anonymous classes below can pass it as a context.
	 */
	MarketBaseActivity activity = this;

	@Override
	public ActionBarLayout createActionBar() {
		TitleActionBar ab = new TitleActionBar(activity);
		ab.setOnNavigationListener(this);
		ab.setOnActionItemClickListener(this);
		ab.setTitle(getResString(R.string.play_phone));
		ab.setActionVisibility(-1, View.VISIBLE);
		ab.setActionVisibility(-4, View.VISIBLE);
		return ab;
	}

	/**
	 * 应用内容层结构与内容绑定
	 */
	@Override
	public View createContentView() {
		// requestKey is set from the list request's cache key in bindContent and passed to
		// adapter.refreshByPackage in createContentView.
		StatefulContentView layoutState = new StatefulContentView(activity) {
			private String requestKey;

			// The requests write their output into these lists, and the adapter is given the same
			// list instances.
			List<CommonInfo> commonInfoList = new ArrayList<CommonInfo>();
			List<LaunchItemInfo> itemList = new ArrayList<LaunchItemInfo>();

			@Override
			public boolean bindContent(View contentView) {
				PlayPhoneListRequest requst = new PlayPhoneListRequest(activity);
				requestKey = requst.getCacheKey();
				// The activity's onStart is its lifecycle's, so the request hears it through this
				// listener.
				requst.setListener(new BaseRequest.Listener() {
					@Override
					public void onStart() {
						onRequestStart();
					}

					@Override
					public void onResult(int resultCode, Object... resultObj) {
						PlayPhoneListActivity.this.onResult(resultCode, resultObj);
					}
				});
				requst.setPath(OpPathLabels.getPath());
				// The list arrives in commonInfoList, and the returned state is only checked with
				// BaseRequest.isError.
				int state = requst.setInput(0, 20).setOutput(commonInfoList)
						.send();

				// On success the refresh time is stored and banners are fetched into itemList; the
				// boolean tells the refresh task whether to push commonInfoList to the adapter.
				if (!BaseRequest.isError(state)) {
					initViews();
					new BannerRequest(activity).setInput(new Object[] { 2 }).setOutput(
							itemList).send();
					return true; // 数据是有变动的
				}
				return false; // 数据没有变动
			}

			@Override
			public View createContentView() {
				listView = new MarketListView(activity);
				listView.setCacheColorHint(0x00000000);
				listView.setVerticalScrollBarEnabled(false);

				final PullToRefreshView refreshView = new PullToRefreshView(
						activity, listView);
				refreshView.setId(R.id.play_phone_list);
				refreshView.setLabels(R.string.update_refresh_state_tip_pull,
						R.string.update_refresh_state_tip_release,
						R.string.update_refresh_state_tip_refreshing);
				refreshView.setHeaderHeight(getDimenPixels(R.dimen.update_pull_refresh_height));
				refreshView.setBackgroundColor(getResColor(R.color.bg_page));
				refreshView
						.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
							@Override
							public void onRefresh(final PullToRefreshView view) {
								// With the network disabled no request is sent; after one second a
								// toast is shown and the header is closed.
								if (MarketApplication.isNetworkDisabled()) {
									postDelayed(new Runnable() {
										@Override
										public void run() {
											showToast(
													getResString(R.string.update_net_error_txt),
													Toast.LENGTH_SHORT);
											view.completeRefresh();
										}
									}, 1000);
								} else {
									TaskRunner.execute(new Runnable() {
										@Override
										public void run() {
											// Elapsed time pads the header's visible time: if the
											// request took 500 ms, the task sleeps 1700 ms, about
											// 2200 ms in total. At 1800 ms or more there is no
											// sleep, so 1900 ms gets no padding.
											long ms = System.currentTimeMillis();
											boolean changed = bindContent(null);
											ms = System.currentTimeMillis() - ms;
											// keep the refresh header shown for a while
											if (ms < 1800) {
												try {
													Thread.sleep(2200 - ms);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
											}
											if (activity != null
													&& !isFinishing()) {
												// completeRefresh is posted rather than called,
												// because this code runs on the TaskRunner thread.
												post(new Runnable() {
													@Override
													public void run() {
														view.completeRefresh();
													}
												});
												if (changed) {
													adapter.setItems(commonInfoList);
												}
											}
										}
									});
								}
							}
						});
				refreshView
						.setOnPullEventListener(new PullToRefreshView.OnPullEventListener() {
							@Override
							public void onStateChanged(PullToRefreshView view,
									int state) {
								// In pull state 1 the label shows the time initViews stored under
								// the same "PlayPhoneListActivity" key.
								if (state == 1) {
									long ms = PrefsCache
											.getInstance(activity)
											.getLastUpdateTimestampCommit(
													"PlayPhoneListActivity");
									view.setLastUpdatedLabel(FormatUtils
											.formatRefreshTime(activity, ms));
								}
							}
						});

				adapter = new CommonInfoListAdapter(activity, commonInfoList,
						itemList, listView);
				adapter.setViewMode(0xFF9003);
				// Paired with adapter.unregister in onDestroy.
				adapter.register();
				adapter.refreshByPackage(requestKey);
				listView.setAdapter(adapter);
				listView.setBackgroundColor(activity.getColorById(R.color.bg_page));
				final ImageView cutUp = new ImageView(activity);
				RelativeLayout.LayoutParams backToTopLp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// These pin the
				// back-to-top button to the bottom-right corner.
				backToTopLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				backToTopLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				backToTopLp.bottomMargin = activity.dipToPx(15f);
				backToTopLp.rightMargin = activity.dipToPx(15f);
				cutUp.setBackgroundResource(R.drawable.btn_list_up);
				refreshView.addView(cutUp, backToTopLp);
				// Starts hidden; the scroll listener below shows it or hides it.
				cutUp.setVisibility(View.GONE);
				cutUp.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listView.setSelection(0);
					}
				});

				adapter.setScrollListener(new CommonInfoListAdapter.ScrollListener() {
					private int lastTop = 0;
					private int lastFirstVisibleItem = -1;
					// 80% of the system touch slop, so a slop of 16 px gives round(12.8) = 13 px.
					private int touchSlop = Math.round(ViewConfiguration.get(
							getContext()).getScaledTouchSlop() * 0.8f);

					@Override
					public void onScrolled(AbsListView v, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						// With no child rows there is no top offset to measure.
						if (v.getChildCount() == 0) {
							return;
						}
						final int top = v.getChildAt(0).getTop();

						// The baseline resets only when another row becomes first, so movement is
						// measured from where that row started, not from the last event.
						if (lastFirstVisibleItem != firstVisibleItem) {
							lastFirstVisibleItem = firstVisibleItem;
							lastTop = top;
						}

						// At the first row the button hides. If the row's top moved down more than
						// the slop, the button shows. For example, -40 to -20 is a change of 20,
						// which is more than 13. If the top moved up by more than the slop, the
						// button hides.
						if (firstVisibleItem == 0) {
							cutUp.setVisibility(View.GONE);
						} else if (top > lastTop
								&& Math.abs(top - lastTop) > touchSlop) {
							cutUp.setVisibility(View.VISIBLE);
						} else if (top < lastTop
								&& Math.abs(top - lastTop) > touchSlop) {
							cutUp.setVisibility(View.GONE);
						}
					}
				});
				return refreshView;
			}
		};

		// Loading begins before the view is returned to the caller.
		layoutState.startLoad();
		return layoutState;
	}

	/**
	 * Stores the current time as the last successful load; bindContent calls it only when the list
	 * request returns no error.
	 */
	final void initViews() {
		PrefsCache.getInstance(this).setLastUpdateTimestampCommit(
				System.currentTimeMillis(), "PlayPhoneListActivity");
	}

	@Override
	public void onNavigate() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null) {
			// Redraws the rows on return to the page; the adapter may not exist yet.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// id of this page in the operation path
		OpPathLabels.appendId(1342701568L);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		if (adapter != null) {
			// Releases the registration made in createContentView, then removes the page id that
			// onCreate appended from the operation path.
			adapter.unregister();
		}
		OpPathLabels.removeBackward(1342701568L, true);
		OpPathLabels.removeToLastUiNode();
		OpPathLabels.beginBackward();
		super.onDestroy();
	}

	@Override
	public ItemActionCallback obtainVoteAdapter() {
		// The list adapter also serves as the vote callback, so this returns null until the
		// content view is built.
		return adapter;
	}

	/**
	 * Empty hook that the request listener's onStart calls.
	 */
	public void onRequestStart() {
	}

	public void onResult(int resultCode, Object... resultObj) {
		// Only the first result object is used, and it is cast to a list of CommonInfo.
		if (resultObj != null && adapter != null && resultObj.length >= 1) {
			adapter.setItems((List<CommonInfo>) resultObj[0]);
		}
	}

}
