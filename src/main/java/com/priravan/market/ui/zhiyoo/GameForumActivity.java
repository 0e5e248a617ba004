/*
 * Shows the game forum home page: recent, hot, essence, top, new and followed forum lists in one
 * pinned-section list, with an optional banner of recommended items at the top. initViews fills
 * the shared forumData from local history and two requests, and createForumList builds the adapter
 * and banner from that same object. Later request results, resumes and history changes all refresh
 * that adapter. A pinned section header is rebound as the list scrolls. Menu entries for the
 * user's posts and favorites go through an account screen first when no land token is stored, and
 * onActivityResult resumes the navigation.
 */
package com.priravan.market.ui.zhiyoo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.ActionBarActivity;
import com.azyx.play.R;

import java.util.List;

import unnamed.ActionBarLayout;
import unnamed.AdBannerController;
import unnamed.BaseRequest;
import unnamed.BbsRecommendNewRequest;
import unnamed.GameForumAdapter;
import unnamed.GameForumData;
import unnamed.GameForumRequest;
import unnamed.HistoryForumDao;
import unnamed.MenuItem;
import unnamed.OpPathLabels;
import unnamed.PinnedSectionLayout;
import unnamed.SectionHeader2;
import unnamed.SectionViewHolder;
import unnamed.StatefulContentView;
import unnamed.AppPreferenceStore;
import unnamed.TitleActionBar;

public class GameForumActivity extends ActionBarActivity implements
		PinnedSectionLayout.OnPinnedHeaderChangeListener, ActionBarActivity.MenuItemListener,
		TitleActionBar.OnNavigationListener {
	/**
	 * The single data object shared by the request output, the adapter and the content check;
	 * adapter.refresh gets either this object or a GameForumData passed back through the request
	 * listener.
	 */
	private GameForumData forumData = new GameForumData();
	private GameForumAdapter adapter;
	private AdBannerController banner;

	private View bannerView;
	/**
	 * The view pinned above the list; it is created once and rebound to whichever section header
	 * the list reports.
	 */
	private SectionViewHolder sectionHeader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Pushed before super.onCreate so the path is in place while the page and its requests are
		// set up; onDestroy removes the same id.
		OpPathLabels.appendId(1342177280L);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// adapter is null until createForumList has run, so a resume before the list exists does
		// nothing.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onNavigate() {
		finish();
	}

	@Override
	public View createContentView() {
		StatefulContentView pageView = new StatefulContentView(this) {
			@Override
			public boolean bindContent(View contentView) {
				return initViews();
			}

			@Override
			public View createContentView() {
				return createForumList();
			}

			@Override
			public boolean isContentView() {
				// Each list that is null counts as zero, so content shows when any of the six
				// lists has at least one forum; for example, 0 recent, 3 hot and the rest null
				// gives 3 > 0, which is true. Banner header items are not counted.
				int recentSize = forumData.getRecentForums() == null ? 0
						: forumData.getRecentForums().size();
				int hotSize = forumData.getHotForums() == null ? 0 : forumData
						.getHotForums().size();
				int essenceSize = forumData.getEssenceForums() == null ? 0
						: forumData.getEssenceForums().size();
				int topSize = forumData.getTopForums() == null ? 0 : forumData
						.getTopForums().size();
				int newSize = forumData.getNewForums() == null ? 0 : forumData
						.getNewForums().size();

				int attendSize = forumData.getFollowedForums() == null ? 0
						: forumData.getFollowedForums().size();
				return recentSize + hotSize + essenceSize + topSize + newSize
						+ attendSize > 0;
			}
		};
		pageView.startLoad();
		return pageView;
	}

	@Override
	public ActionBarLayout createActionBar() {
		setMenuListener(this);
		TitleActionBar actionBar = new TitleActionBar(this);
		actionBar.setActionVisibility(-4, View.GONE);
		actionBar.setActionVisibility(-1, View.GONE);
		actionBar.addActionItem(R.id.action_more, R.drawable.actionbar_pop_down, null);

		// Each submenu entry is told apart later only by its sort order, 0 for my posts and 1 for
		// favorites, as checked in onMenuItemSelected.
		actionBar.addSubItemTo(new MenuItem(R.id.action_more, 0, null,
				getStringRes(R.string.menu_my_post), true));
		actionBar.addSubItemTo(new MenuItem(R.id.action_more, 1, null,
				getStringRes(R.string.menu_favorites), true));

		actionBar.setOnNavigationListener(this);
		actionBar.setTitle(getStringRes(R.string.title_game_forum));
		return actionBar;
	}

	/**
	 * Returns whether the main forum request succeeded; the recommend request's own result is not
	 * checked, so its failure still leaves the page loadable, just without banner items.
	 */
	private boolean initViews() {
		List<ForumInfo> recentForums = HistoryForumDao.getInstance(this)
				.queryAll();
		boolean hasHistory = recentForums != null && recentForums.size() > 0;
		GameForumRequest request = new GameForumRequest(this);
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
		// The input tells the request whether local history exists, "1" when at least one stored
		// forum was found and "0" otherwise; the response is written straight into forumData.
		int result = request.setInput(hasHistory ? "1" : "0").setOutput(
				forumData).send();
		boolean ok = !BaseRequest.isErrorCode(result);

		if (ok) {
			if (hasHistory) {
				// 需要加上历史浏览数据
				forumData.setRecentForums(recentForums);
			}

			// This is sent even without local history, into the header list
			// of forumData.
			new BbsRecommendNewRequest(this).setOutput(forumData.getHeaderItems()).send();
		}
		return ok;
	}

	private View createForumList() {
		final PinnedSectionLayout pinnedList = new PinnedSectionLayout(this) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent event) {
				// While the banner is one of the list's children, touches are offered to the
				// banner first, after being shifted by the list's on-screen position; a touch the
				// banner tracker consumes never reaches normal list dispatch.
				if (bannerView != null && indexOfChild(bannerView) >= 0) {
					MotionEvent copy = MotionEvent.obtain(event);
					int[] location = new int[2];
					getLocationOnScreen(location);
					copy.offsetLocation(location[0], location[1]);
					if (banner != null && banner.getTouchTracker() != null
							&& banner.getTouchTracker().forwardTouchEvent(copy)) {
						// The copy is recycled on both paths because MotionEvent.obtain takes it
						// from a pool.
						copy.recycle();
						return true;
					}
					copy.recycle();
				}
				return super.dispatchTouchEvent(event);
			}
		};

		// The banner header exists only when there are recommended banners. Otherwise the adapter is
		// built without one.
		if (forumData.getHeaderItems().size() > 0) {
			banner = new AdBannerController(this);
			// Built from header items as they stand when the list is created, so items added later
			// do not appear in the banner.
			bannerView = banner.createLayout(forumData.getHeaderItems(), 5);

			addIgnoredView(bannerView);

			// The adapter with the banner view receives it as an extra header; the other
			// constructor has none.
			adapter = new GameForumAdapter(this, forumData, bannerView);
		} else {
			adapter = new GameForumAdapter(this, forumData);
		}

		pinnedList.setAdapter(adapter);

		pinnedList.setSectionViewType(1);
		sectionHeader = createSectionHeader();
		pinnedList.setPinnedHeaderView(sectionHeader.itemView);
		pinnedList.setOnPinnedHeaderChangeListener(this);
		return pinnedList;
	}

	/**
	 * Built once with the recent-history title as its starting text; onPinnedHeaderChanged
	 * replaces the bound data as sections scroll under it.
	 */
	private SectionViewHolder createSectionHeader() {
		View convertView = inflate(R.layout.section_header_item, (ViewGroup) null,
				false);
		SectionViewHolder holder = new SectionViewHolder(convertView, this);

		// 定制
		holder.setNameBackground(getDrawableRes(R.drawable.bubble_blue_normal));
		holder.setNameMargins(
				getDimensionPixelSize(R.dimen.section_txt_title_margintop),
				getDimensionPixelSize(R.dimen.section_txt_title_marginbottom));
		holder.setNameColor(getColorRes(R.color.white));
		holder.setMoreColor(getColorStateListRes(R.color.general_rule_c_7));
		holder.setContainerColor(Color.TRANSPARENT);
		holder.setDividerVisible(false);

		SectionHeader2 data = new SectionHeader2();
		data.setSectionId(4);
		data.setTitle(getStringRes(R.string.label_game_forum_history));
		holder.bind(data);
		return holder;
	}

	@Override
	public void onMenuItemSelected(MenuItem item) {
		// Both entries follow the same pattern, and each one's request code, 1001 or 1002, is
		// matched again in onActivityResult to pick the destination.
		if (item.getSortOrder() == 0) {
			// Without a land token, AccountTransactionsActivity opens first. onActivityResult opens
			// the target only if a token is kept afterwards.
			if (AppPreferenceStore.getInstance(this).hasNoLandToken()) {
				startActivityForResult(new Intent(this,
						AccountTransactionsActivity.class), 1001);
			} else {
				OpPathLabels.appendId(1342177286L);
				Intent intent = new Intent(this, MyPostActivity.class);
				startActivity(intent);
			}
		} else if (item.getSortOrder() == 1) {
			if (AppPreferenceStore.getInstance(this).hasNoLandToken()) {
				startActivityForResult(new Intent(this,
						AccountTransactionsActivity.class), 1002);
			} else {
				OpPathLabels.appendId(1342177287L);
				Intent intent = new Intent(this, MyFavoritePost.class);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Local history is read again and applied only when it is non-empty and the adapter
		// exists; an empty result leaves the recent list already shown.
		if (requestCode == 1000) {
			List<ForumInfo> infos = HistoryForumDao.getInstance(this)
					.queryAll();
			if (infos != null && infos.size() > 0 && adapter != null) {
				forumData.setRecentForums(infos);
				adapter.refresh(forumData);
			}
		} else if (requestCode == 1001) {
			// With still no token the method returns at once, so super.onActivityResult is skipped
			// for this request code.
			if (AppPreferenceStore.getInstance(this).hasNoLandToken()) {
				return;
			} else {
				Intent intent = new Intent(this, MyPostActivity.class);
				startActivity(intent);
			}
		} else if (requestCode == 1002) {
			if (AppPreferenceStore.getInstance(this).hasNoLandToken()) {
				return;
			} else {
				Intent intent = new Intent(this, MyFavoritePost.class);
				startActivity(intent);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Reverses the appendId done in onCreate, using the same id, before the activity is torn
		// down.
		OpPathLabels.removeBackward(1342177280L, true);
		OpPathLabels.removeToLastUiNode();
		OpPathLabels.beginBackward();

		super.onDestroy();

		// Auto-play is turned off so the banner gallery stops cycling once the activity is gone.
		if (banner != null && banner.getGallery() != null) {
			banner.getGallery().setAutoPlayEnabled(false);
		}
	}

	@Override
	public void onPinnedHeaderChanged(View header, int position, int offset) {
		// Positions are looked up in the adapter, so no header can be bound before the list is
		// built.
		if (adapter == null) {
			return;
		}

		Object section = adapter.getItemAt(position);
		// Only section-header items rebind the pinned view; any other item at that position leaves
		// the current title in place, and the "more" control is hidden on every rebind.
		if (section instanceof SectionHeader2 && sectionHeader != null) {
			sectionHeader.bind((SectionHeader2) section);
			sectionHeader.setMoreVisible(false);
		}
	}

	public void start() {
	}

	public void result(int what, final Object... result) {
		// result[0] must be a GameForumData, or the cast throws; the refresh is posted to the main
		// thread and is skipped when the listener supplies no values or the adapter does not exist
		// yet.
		if (result != null && adapter != null && result.length >= 1) {
			postToMain(new Runnable() {
				@Override
				public void run() {
					adapter.refresh((GameForumData) result[0]);
				}
			});
		}
	}
}
