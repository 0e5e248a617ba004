/*
 * Shows a game ranking page whose kind depends on the GAME_TOP_TAG extra. onCreate resolves the
 * title, maps the tag to topType 2 or 3, and passes the raw tag to setArgs, all before
 * super.onCreate builds the views. The anonymous RankGroupPage reports topType, and exitOnBack
 * pops the path label for that type before flushing and clearing the path.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.view.View;

import com.azyx.play.R;

import unnamed.ActionBarLayout;
import unnamed.OpPathLabels;
import unnamed.RankGroupPage;
import unnamed.StringUtils2;
import unnamed.TitleActionBar;

public class GameTopActivity extends ActionBarActivity
		implements TitleActionBar.OnNavigationListener {
	
	private TitleActionBar titleActionBar;
	private RankGroupPage topListView;
	private int topType = 3;
	private String titleText = "排行";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		String titleTxt = getIntent().getStringExtra("EXTRA_TITLE");
		// A title made only of whitespace counts as missing and falls back to the string resource.
		if (titleTxt != null && !StringUtils2.isEmpty(titleTxt.trim())) {
			titleText = titleTxt;
		} else {
			titleText = loadString(R.string.title_games_top);
		}
		
		// A missing extra defaults to the same value that selects topType 2, so no tag means type
		// 2; any other tag gives 3.
		int intExtra = getIntent().getIntExtra("GAME_TOP_TAG",
				49283072);
		
		if (intExtra == 49283072) {
			topType = 2;
		} else {
			topType = 3;
		}
		setArgs(new Object[] { intExtra });
		super.onCreate(savedInstanceState);
	}

	@Override
	public ActionBarLayout createActionBar() {
		titleActionBar = new TitleActionBar(this);
		titleActionBar.setOnNavigationListener(this);
		titleActionBar.setTitle(titleText);
		titleActionBar.setActionVisibility(-4, View.VISIBLE);
		titleActionBar.setActionVisibility(-1, View.VISIBLE);

		return titleActionBar;
	}
	
	@Override
	public void onNavigate() {
		exitOnBack();
	}

	@Override
	public View createContentView() {
		topListView = new RankGroupPage(this, false) {

			@Override
			public int getType() {
				return topType;
			}

		};
		// Color 0 is fully transparent.
		topListView.setBackgroundColor(0);
		topListView.loadContent();
		return topListView;
	}

    @Override
    protected boolean supportsTranslucentStatusBar(){
        return true;
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		if (topListView != null) {
			topListView.onResume();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (topListView != null) {
			topListView.onStop();
		}
	}
	
	@Override
	protected void onDestroy() {
		if (topListView != null) {
			// The page is told about host destruction before super.onDestroy runs.
			topListView.onHostDestroy();
		}
		super.onDestroy();
	}
	
	@Override
	protected boolean exitOnBack() {
		// Only types 2 and 3 pop a label; the path is flushed and cleared in every case.
		switch (topType) {
		case 2:
			OpPathLabels.popLabels(5111808L, true);
			break;
		case 3:
			OpPathLabels.popLabels(5046272L, true);
			break;
		default:
			break;
		}

		OpPathLabels.flush();
		OpPathLabels.clear();
		return super.exitOnBack();
	}
}
