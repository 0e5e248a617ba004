/*
 * Shows a single game list in a StatefulContentView with a fixed path label and a TabListAdapter.
 * onCreate pushes the label, stores the resulting path, runs super.onCreate (which creates
 * pageView through createContentView) and starts loading. loadPage asks ProminentListRequest for
 * items with parameters 0 and 10, writing into the list the adapter shares. onPause and onResume
 * hide and show the adapter, and onDestroy pops the label and flushes the path.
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
import unnamed.TabListAdapter;
import unnamed.BaseItemList;
import unnamed.BaseRequest;
import unnamed.OpPathLabels;
import unnamed.ProminentListRequest;
import unnamed.StatefulContentView;
import unnamed.TitleActionBar;

public class GameFastAscendActivity extends ActionBarActivity
implements TitleActionBar.OnNavigationListener{
	
	private String listPath;
	private TabListAdapter listAdapter;
	private MarketListView listView;
	private StatefulContentView pageView;
	private List<BaseItemList<AppInfo>> items = new ArrayList<BaseItemList<AppInfo>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		OpPathLabels.pushLabel(32505856L);
		// Captured after the push so requests and the adapter carry this screen's label.
		this.listPath = OpPathLabels.getPath();
		super.onCreate(savedInstanceState);
		// Only valid after super.onCreate, since createContentView assigns pageView there.
		this.pageView.startLoad();
	}
	@Override
	public ActionBarLayout createActionBar()
	{
		TitleActionBar titleActionBar = new TitleActionBar(this);
		titleActionBar.setTitle(loadString(R.string.fastascend_games));
		titleActionBar.setActionVisibility(-4, View.VISIBLE);
		titleActionBar.setActionVisibility(-1, View.VISIBLE);
		titleActionBar.setOnNavigationListener(this);
		return titleActionBar;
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
				// The content view replaces the placeholder once the request has put at least one
				// item in the shared list.
				return GameFastAscendActivity.this.items.size() > 0;
			}

			@Override
			public View createContentView()
			{
				return GameFastAscendActivity.this.initViews();
			}
		};
		return this.pageView;
	}
	
	public View initViews()
	{
	    this.listView = new MarketListView(this);
	    this.listAdapter = new TabListAdapter(this, this.items, this.listView, this.listPath);
	    this.listView.setAdapter(this.listAdapter);
	    this.listAdapter.onShow();
	    this.listAdapter.setLoadMoreEnabled(true);
	    return this.listView;
	}
	
	public boolean loadPage()
	{
		ProminentListRequest request = new ProminentListRequest(this);
		request.setPath(this.listPath);
	    request.setListener(new GameFastAscendDataCallback());
	    request.setParams(Integer.valueOf(0), Integer.valueOf(10)).setOutput(this.items);
	    // Cleared before execute so a reload refills the same list instance the adapter holds.
	    this.items.clear();
	    int i = request.execute();
	    // Counts as loaded on 200 or any code that BaseRequest.isFailure does not flag.
	    return (200 == i) || (!BaseRequest.isFailure(i));
	}
	
    class GameFastAscendDataCallback implements BaseRequest.Listener
    {
    	@Override
    	public void onResult(int resultCode, Object... results)
    	{
    		// Results that arrive before initViews has created the adapter are dropped.
    		if ((results == null) || (GameFastAscendActivity.this.listAdapter == null)) {
			return;
		}
    	// Sections are taken only from a one-element result array.
    	if ((results.length < 2) && (results.length >= 1)) {
    		GameFastAscendActivity.this.listAdapter.setSections((List)results[0]);
		}
    	}
    	
	    @Override
	    public void onStart()
	    {
	    }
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
		// Pops the label pushed in onCreate before flushing and clearing the path.
		OpPathLabels.popLabels(32505856L, true);
		OpPathLabels.flush();
		OpPathLabels.clear();

    }
}
