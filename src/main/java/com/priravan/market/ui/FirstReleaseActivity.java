/*
 * Shows a paged app list for one of two list types chosen by EXTRA_TYPE, with a title that depends
 * on the type. onCreate pushes a type-specific path label and captures the operation path for the
 * adapter and requests, and only then runs super.onCreate, during which createContentView assigns
 * pageView. startLoad then drives the StatefulContentView, whose bindContent calls loadPage to
 * fetch the first batch into the shared items list. onDestroy pops the same label and flushes the
 * path.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.view.View;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBarLayout;
import unnamed.AppListRequest;
import unnamed.BaseItemList;
import unnamed.BaseRequest;
import unnamed.OpPathLabels;
import unnamed.SectionedAppAdapter;
import unnamed.StatefulContentView;
import unnamed.TitleActionBar;

public class FirstReleaseActivity extends ActionBarActivity
implements TitleActionBar.OnNavigationListener
{
	
	private String listPath;
	private SectionedAppAdapter listAdapter;
	private MarketListView listView;
	private StatefulContentView pageView;
	/**
	 * Shared with the adapter and filled by AppListRequest through setOutput; isContentView
	 * reports true once it is non-empty.
	 */
	private List<BaseItemList<AppInfo>> items = new ArrayList<BaseItemList<AppInfo>>();
	/**
	 * Defaults to 1; types 1 and 2 each have their own path label, and other values push none.
	 */
	private int listType = 1;
	private String listTitle = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.listType = getIntent()
				.getIntExtra("EXTRA_TYPE",
						1);
		// The extra title goes to setArgs, but createActionBar later replaces listTitle with a
		// string chosen by listType.
		listTitle = getIntent().getStringExtra("EXTRA_TITLE");
		// 设置参数
		setArgs(new Object[] { this.listTitle });

		if (this.listType == 1) {
			OpPathLabels.pushLabel(36700160L);
		} else if (this.listType == 2) {
			OpPathLabels.pushLabel(37748736L);
		}
		// Read after the push so the path includes this screen's label; the one stored value is
		// reused by the adapter and every request.
		this.listPath = OpPathLabels.getPath();
		super.onCreate(savedInstanceState);
		// pageView exists only after super.onCreate has called createContentView, so startLoad has
		// to come after it.
		this.pageView.startLoad();
	}

	@Override
	public void onNavigate()
	{
		exitOnBack();
	}

	@Override
	public View createContentView()
	{
		this.pageView = new StatefulContentView(this)
		{
			@Override
			public boolean bindContent(View contentView)
			{
				return loadPage();
			}

			@Override
			public boolean isContentView()
			{
				return items.size() > 0;
			}

			@Override
			public View createContentView()
			{
				return initViews();
			}
		};
		return this.pageView;
	}

	@Override
	public ActionBarLayout createActionBar()
	{
		TitleActionBar titleActionBar = new TitleActionBar(this);
		titleActionBar.setActionVisibility(-4, View.VISIBLE);
		titleActionBar.setActionVisibility(-1, View.VISIBLE);
		titleActionBar.setOnNavigationListener(this);
		
		if (this.listType == 1) {
			this.listTitle = getString(R.string.first_release);
		} else {
			this.listTitle = getString(R.string.special_select);
		}
		titleActionBar.setTitle(this.listTitle);
		return titleActionBar;
	}

	public View initViews()
	{
		this.listView = new MarketListView(this);
		this.listAdapter = new SectionedAppAdapter(this, this.items, this.listView, this.listType, this.listPath);
		this.listAdapter.setLoadMoreEnabled(true);
		
		this.listView.setAdapter(this.listAdapter);
		// The adapter is also the list's scroll listener and gets the list view back through
		// setListView.
		this.listAdapter.setListView(this.listView);
		this.listView.setOnScrollListener(this.listAdapter);
		this.listAdapter.onShow();
		return this.listView;
	}

	public boolean loadPage()
	{
		AppListRequest request = new AppListRequest(this);
		// 设置回调
		request.setListener(new FirstReleaseDataCallback());
		request.setPath(this.listPath);
		// Parameters 0, 20 and the list type; results go into the items list the adapter holds.
		request.setParams(Integer.valueOf(0), Integer.valueOf(20), Integer.valueOf(this.listType)).setOutput(this.items);
		// Cleared after setOutput and before execute, so a reload starts empty and the request
		// refills the same list instance.
		this.items.clear();
		int code = request.execute();
		// Counts as loaded when the code is 200 or any code that BaseRequest.isFailure does not
		// flag.
		return (200 == code)
				|| (!BaseRequest.isFailure(code));
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (this.listAdapter != null) {
			this.listAdapter.onHide();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (this.listAdapter != null)
		{
			this.listAdapter.onShow();
			notifyAdapter(this.listAdapter);
		}
	}
	@Override
	protected void onDestroy()
    {
		super.onDestroy();
		// Mirrors onCreate by popping the label pushed for the same listType.
		if (this.listType == 1) {
			OpPathLabels.popLabels(36700160L, true);
		} else if (this.listType == 2) {
			OpPathLabels.popLabels(37748736L, true);
		}
		
		OpPathLabels.flush();
		OpPathLabels.clear();
    }

	
    class FirstReleaseDataCallback implements BaseRequest.Listener
    {
      @Override
      public void onResult(int resultCode, Object... results)
      {
    	  // Results that arrive before initViews has built the adapter are dropped.
    	  if ((results == null) || (FirstReleaseActivity.this.listAdapter == null)) {
			return;
		}
        // Only a result array of exactly one element carries sections; empty or longer arrays are
        // ignored.
        if ((results.length < 2) && (results.length >= 1)) {
        	FirstReleaseActivity.this.listAdapter.setSections((List)results[0]);
		}
      }

      @Override
      public void onStart() {
    	  
      }
    }

}
