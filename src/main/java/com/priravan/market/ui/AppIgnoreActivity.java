/*
 * Shows the apps whose updates the user chose to ignore, and keeps that list in step with the
 * shared AppManager. onCreate registers this activity as a package, status and check listener, and
 * onDestroy removes all three. The content page first loads through loadData and hasData, then
 * shows either the list built in initViews or a no-content view with a retry button. Every manager
 * callback runs refreshData, which reloads the ignored list, closes the page when it is empty, and
 * re-counts the title.
 */
package com.priravan.market.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.List;

import unnamed.ActionBarLayout;
import unnamed.AppUpdateIgnoreAdapter;
import unnamed.OpPathLabels;
import unnamed.StatefulContentView;
import unnamed.TitleActionBar;

/**
 * 应用忽略更新页面
 */
public class AppIgnoreActivity extends ActionBarActivity implements
		AppManager.StatusListener, AppManager.CheckListener,
		AppManager.InstalledPackageListener,
		TitleActionBar.OnNavigationListener
{
	
	/**
	 * 忽略更新的列表
	 */
	private List<AppUpdateInfo> ignoredApps;
	
	/**
	 * 内容页
	 */
	private StatefulContentView contentPage;
	
	/**
	 * 应用管理
	 */
	private AppManager appManager;
	
	/**
	 * 适配器
	 */
	private AppUpdateIgnoreAdapter adapter;
	
	/**
	 * 内部列表
	 */
	private MarketListView listView;
	
	/**
	 * 无数据图标
	 */
	private ImageView emptyIcon;
	
	/**
	 * 标题栏
	 */
	private TitleActionBar titleActionBar;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The same label value is popped in onDestroy, then saved and released.
		OpPathLabels.push(43581440L);
		// init appManager
		appManager = AppManager.getInstance(this);
		// Callbacks can arrive before any view exists, which is why refreshData checks adapter and
		// listView for null.
		appManager.addPkgListener(this);
		appManager.addStatusListener(this);
		appManager.addCheckListener(this);
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public ActionBarLayout createActionBar()
	{
		titleActionBar = new TitleActionBar(this);
		titleActionBar.setOnNavigationListener(this);
		titleActionBar.setTitle(getResString(R.string.dlg_btn_ignore));// 设置标题
		titleActionBar.setActionVisibility(-1, View.VISIBLE);
		titleActionBar.setActionVisibility(-4, View.VISIBLE);
		return titleActionBar;
	}
	
	private View initViews()
	{
		listView = new MarketListView(this);
		// The list is passed both to the constructor and to the setters below, so the adapter
		// starts out with whatever loadData fetched.
		adapter = new AppUpdateIgnoreAdapter(this, ignoredApps, listView);
		adapter.setUpdateList(ignoredApps);
		adapter.setListView(listView);
		listView.setAdapter(adapter);
		updateTitle();
		return listView;
	}
	
	@Override
	public void onNavigate()
	{
		goBack();
	}
	
	/**
	 * 加载数据
	 * 
	 * @return 总是返回true
	 */
	private boolean loadData()
	{
		// Refreshes the manager's updates before filtering, so ignoredApps is filled before the
		// content page asks hasData which view to show; an empty result still returns true and
		// falls through to the no-content view.
		appManager.refreshUpdates(false);
		ignoredApps = appManager.filterUpdates(false, true);
		return true;
	}
	
	/**
	 * 判断是否有数据
	 * 
	 * @return 列表非空时为true
	 */
	private boolean hasData()
	{
		// A null list and an empty list both count as no data.
		return this.ignoredApps != null && this.ignoredApps.size() > 0;
	}
	
	private void updateTitle()
	{
		runOnMainThread(new Runnable() {
			@Override
			public void run()
			{
				int count = 0;
				if (ignoredApps != null)
				{
					count = ignoredApps.size();
				}
				String txt = getResString(R.string.dlg_btn_ignore);
				if (count > 0)
				{
					// For example, three ignored apps give the label followed by "(3)", while zero
					// leaves the bare label.
					txt = txt + "(" + count + ")";
				}
				titleActionBar.setTitle(txt);
			}
		});
	}
	
	@Override
	public View createContentView()
	{
		// bindContent loads the data, then isContentView decides whether createContentView or
		// createNoContentView supplies the page.
		contentPage = new StatefulContentView(this) {
			@Override
			public boolean bindContent(View view)
			{
				return loadData();
			}
			
			@Override
			public View createContentView()
			{
				return initViews();
			}
			
			@Override
			public boolean isContentView()
			{
				return hasData();
			}
			
			@Override
			public View createNoContentView()
			{
				View retval = LayoutInflater.from(getContext()).inflate(
						R.layout.btn_no_content_layout, null);
				retval.findViewById(R.id.bottom_view).setVisibility(View.GONE);
				emptyIcon = (ImageView) retval.findViewById(R.id.img_icon);
				emptyIcon.setImageResource(R.drawable.bg_no_comment);
				
				TextView messageView = (TextView) retval
						.findViewById(R.id.txt_no_content);
				messageView.setText(R.string.update_no_content);
				TextView retry = (TextView) retval
						.findViewById(R.id.btn_no_content_refresh);
				retry.setBackgroundDrawable(getResDrawable(R.drawable.btn_blue));
				retry.setText(R.string.update_no_content_btn);
				retry.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						// Retrying repeats the full load through loadData.
						startLoad();
					}
				});
				if (isLandscape())
				{
					retval.findViewById(R.id.bottom_view).setVisibility(
							View.GONE);
				}
				return retval;
			}
			
			@Override
			public ImageView getNoContentImageView()
			{
				return emptyIcon;
			}
			
			@Override
			public int getPageID()
			{
				return 16384;
			}
		};
		// Loading starts as soon as the page is created.
		contentPage.startLoad();
		return contentPage;
	}
	
	private void refreshData()
	{
		runOnMainThread(new Runnable() {
			@Override
			public void run()
			{
				// Reads the ignored list directly rather than going through refresh-and-filter as
				// loadData does.
				ignoredApps = appManager.getIgnoredUpdates();
				if (adapter != null)
				{
					adapter.setItems(ignoredApps);
					if (!hasData())
					{
						// 没有忽略的应用时关闭页面
						finish();
					}
					else
					{
						refreshContentView();
					}
				}
				else if (listView == null)
				{
					refreshContentView();
				}
				updateTitle();
			}
		});
	}
	
	private void refreshContentView()
	{
		runOnMainThread(new Runnable() {
			@Override
			public void run()
			{
				// contentPage exists only after createContentView has run.
				if (contentPage != null)
				{
					contentPage.startLoad();
				}
			}
		});
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Refreshes the adapter only after the list view has been built.
		if (adapter != null)
		{
			refreshAdapter(adapter);
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Mirrors the registration in onCreate so the manager stops calling into a destroyed
		// activity.
		appManager.removePkgListener(this);
		appManager.removeStatusListener(this);
		appManager.removeCheckListener(this);
		
		OpPathLabels.pop(43581440L, true);
		OpPathLabels.save();
		OpPathLabels.release();
	}
	
	@Override
	public void onPackageAdded(PackageInfo packageInfo, boolean isInvisible)
	{
		// Every listener callback ignores its arguments and reloads the whole list.
		refreshData();
	}
	
	@Override
	public void onPackageRemoved(String pagName, boolean isInvisible)
	{
		refreshData();
	}
	
	@Override
	public void onStateChanged(boolean installed)
	{
		refreshData();
	}
	
	@Override
	public void onStatus(int status, int downloadedSoFar, String speed,
			boolean back2Home)
	{
		refreshData();
	}
	
	@Override
	public void onStatusCode(int status)
	{
		refreshData();
	}
	
}
