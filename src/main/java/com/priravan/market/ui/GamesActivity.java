/*
 * Hosts a GameTabFragment under a titled action bar and selects the tab given by PAGE_INDEX, which
 * defaults to 0. Selection runs after super.onCreate because that is when createContentView
 * assigns gamesView. If construction failed, the field stays null and selection is skipped.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.azyx.play.R;

import unnamed.ActionBarLayout;
import unnamed.GameTabFragment;
import unnamed.Logger;
import unnamed.TitleActionBar;

public class GamesActivity extends ActionBarActivity {
	private GameTabFragment gamesView;
	private int pageIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.pageIndex = getIntent().getIntExtra("PAGE_INDEX", 0);
		if (this.gamesView != null) {
			this.gamesView.selectTabById(this.pageIndex, false, true);
		}
	}

	@Override
	public View createContentView() {
		try {
			// If construction throws, a toast is shown, the activity finishes, and an empty view is
			// returned, because super.onCreate adds it.
			this.gamesView = new GameTabFragment(this, false);
		} catch (Exception e) {
			Logger.log("-----------------"+e.getMessage());
			showToast("无效的用户UID", Toast.LENGTH_SHORT);
			finish();
			return new View(this);
		}
		return this.gamesView;
	}

	@Override
	public ActionBarLayout createActionBar() {
		TitleActionBar titleActionBar = new TitleActionBar(this);
		titleActionBar.setTitle(R.string.navi_games);
		return titleActionBar;
	}
}
