/*
 * Lists the forums under one forum id taken from the launching intent, with pull-to-refresh.
 * loadForumPage runs a request that fills a given list and, on a 200 result, records a last-update
 * timestamp that onStateChanged later shows in the pull header. The first load fills a list owned
 * by the page view, and createListView shows that list. A refresh loads into a fresh list on a
 * background thread, keeps the spinner up for a minimum time, and swaps the list in on the main
 * thread. Request results from the listener also pass through showForums, which creates the
 * adapter once and then only replaces its items.
 */
package com.priravan.market.ui.zhiyoo;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBarLayout;
import unnamed.TaskRunner;
import unnamed.BaseRequest;
import unnamed.ForumListAdapter;
import unnamed.FormatUtils;
import unnamed.GameForumMoreRequest;
import unnamed.Logger;
import unnamed.OpPathLabels;
import unnamed.PrefsCache;
import unnamed.PullToRefreshView;
import unnamed.StatefulContentView;
import unnamed.TitleActionBar;

public class GameForumMoreActivity extends ActionBarActivity implements
		PullToRefreshView.OnRefreshListener, PullToRefreshView.OnPullEventListener {
	/**
	 * Taken from the "FORUM_ID" extra and sent with every request; it is -1 when the extra is
	 * absent.
	 */
	private int forumId;
	private MarketListView listView;
	private ForumListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		OpPathLabels.appendId(1342308352L);

		forumId = getIntent().getIntExtra("FORUM_ID", -1);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View createContentView() {
		StatefulContentView pageView = new StatefulContentView(this) {
			// Shared by the two overrides: bindContent loads into this list and createContentView
			// displays the same instance.
			private List<ForumInfo> forums = new ArrayList<ForumInfo>();

			@Override
			public boolean bindContent(View contentView) {
				return loadForumPage(forums, false);
			}

			@Override
			public View createContentView() {
				return createListView(forums);
			}
		};
		pageView.startLoad();
		return pageView;
	}

	@Override
	public ActionBarLayout createActionBar() {
		TitleActionBar actionBar = new TitleActionBar(this);
		actionBar.setActionVisibility(-4, View.GONE);
		actionBar.setActionVisibility(-1, View.GONE);

		actionBar.setTitle(getIntent().getStringExtra("FORUM_TITLE"));
		return actionBar;
	}

	private View createListView(List<ForumInfo> forums) {
		listView = new MarketListView(this);
		PullToRefreshView refreshView = new PullToRefreshView(this,
				listView);
		refreshView.setLabels(R.string.update_refresh_state_tip_pull,
				R.string.update_refresh_state_tip_release,
				R.string.update_refresh_state_tip_refreshing);
		refreshView.setOnRefreshListener(this);
		refreshView.setOnPullEventListener(this);
		refreshView
				.setHeaderHeight(getDimensionPixels(R.dimen.update_pull_refresh_height));

		showForums(forums, listView);
		listView.setAdapter(adapter);
		return refreshView;
	}

	/**
	 * The request is built on the application context. The flag is passed inverted into the
	 * request input, so it is true on the first load and false on refresh.
	 */
	private boolean loadForumPage(List<ForumInfo> outForums, boolean refresh) {
		GameForumMoreRequest request = new GameForumMoreRequest(getApplicationContext());
		// The activity's onStart is its lifecycle's, so the request hears it through this listener.
		request.setListener(new BaseRequest.Listener() {
			@Override
			public void onStart() {
				start();
			}

			@Override
			public void onResult(int what, Object... result) {
				result(what, result);
			}
		});
		request.setPath(OpPathLabels.getPath());
		int result = request.setInput(forumId, 0, Integer.MAX_VALUE,
				!refresh).setOutput(outForums).send();
		// Only an exact 200 stores the timestamp, while the return value is any non-error code, so
		// another non-error code counts as success without updating the time.
		if (result == 200) {
			initViews();
		}
		return !BaseRequest.isErrorCode(result);
	}

	@Override
	public void onRefresh(
			final PullToRefreshView refreshView) {
		// When offline, the spinner is still held for one second before the error toast and
		// completion, so the pull animation does not snap back at once.
		if (MarketApplication.isNetworkDisabled()) {
			postToMain(new Runnable() {
				@Override
				public void run() {
					showToast(getStringRes(R.string.update_net_error_txt),
							Toast.LENGTH_SHORT);
					refreshView.completeRefresh();
				}
			}, 1000L);
		} else {
			TaskRunner.execute(new Runnable() {
				@Override
				public void run() {
					// A new list is loaded so the list on screen is untouched until the
					// main-thread swap below.
					final List<ForumInfo> forums = new ArrayList<ForumInfo>();
					long start = System.currentTimeMillis();
					final boolean result = loadForumPage(forums, true);

					// 耗时不到1800ms时休眠一下, 避免刷新过快
					long delta = System.currentTimeMillis() - start;
					// For example, a 500 ms load sleeps 1700 ms and a 1799 ms load sleeps 401 ms,
					// so either finishes near 2200 ms; from 1800 ms up there is no sleep.
					if (delta < 1800) {
						try {
							Thread.sleep(2200 - delta);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// Nothing is posted once the activity is finishing; otherwise the spinner
					// always completes, and an empty or failed result keeps the old list shown.
					if (!GameForumMoreActivity.this.isFinishing()) {
						postToMain(new Runnable() {
							@Override
							public void run() {
								refreshView.completeRefresh();
							}
						});

						if (result && forums.size() > 0) {
							postToMain(new Runnable() {
								@Override
								public void run() {
									showForums(forums, listView);
								}
							});
						}
					}
				}
			});
		}
	}

	@Override
	public void onStateChanged(
			PullToRefreshView refreshView, int state) {
		// State 1 is the only state that updates the label, from the timestamp stored by initViews
		// under the same key.
		if (state == 1) {
			refreshView
					.setLastUpdatedLabel(FormatUtils.formatRefreshTime(
							this,
							PrefsCache
									.getInstance(this)
									.getLastUpdateTimestampCommit(
											"GameForumMoreActivity")));
		}
	}

	private void initViews() {
		PrefsCache.getInstance(this).setLastUpdateTimestampCommit(
				System.currentTimeMillis(),
				"GameForumMoreActivity");
	}

	public void start() {
	}

	public void result(final int what, final Object... result) {
		postToMain(new Runnable() {
			@Override
			public void run() {
				// Any code other than 200 is dropped; for 200, result[0] is cast to the forum
				// list.
				if (what == 200) {
					List<ForumInfo> forums = (List<ForumInfo>) result[0];
					showForums(forums, listView);
				}
			}
		});
	}

	private void showForums(List<ForumInfo> forums,
			MarketListView listView) {
		// listView is set only by createListView, so results that arrive before the list exists
		// are logged and dropped.
		if (listView == null) {
			Logger.e("listView \u7adf\u7136\u4e3a\u7a7a\u4e86~~");
			return;
		}

		// The first list passed creates the adapter and stays its initial data; later calls only
		// replace the items, so forumId is fixed at creation.
		if (adapter == null) {
			adapter = new ForumListAdapter(this, forums, listView, forumId);
		} else {
			adapter.setItems(forums);
		}
	}

	@Override
	protected void onDestroy() {
		OpPathLabels.removeBackward(1342308352L, true);
		OpPathLabels.removeToLastUiNode();
		OpPathLabels.beginBackward();

		super.onDestroy();
	}
}
