/*
 * Shows the local app management screen: the parent activity asks for a content view and an action
 * bar, built here as an AppManageView opened on its first tab and a PagingHost titled
 * local_app_manage. Each resume refreshes the view's data and state; onDestroy unregisters the bar
 * from AccountManager and closes the path label opened in onCreate.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.view.View;

import com.azyx.play.R;

import unnamed.AccountManager;
import unnamed.OpPathLabels;
import unnamed.PagingHost;
import unnamed.ActionBarLayout;
import unnamed.AppManageView;

public class ManageActivity extends ActionBarActivity {
	
	private AppManageView contentView;
    private PagingHost actionBarView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        OpPathLabels.enter(39649280L);
    }

    @Override
    public View createContentView() {
    	contentView = new AppManageView(this, false);
    	contentView.selectTab(0);
    	return contentView;
    }

    @Override
    public ActionBarLayout createActionBar() {
        actionBarView = new PagingHost(this);
        actionBarView.setItemVisibility(-4, View.GONE);
        actionBarView.setTitle(R.string.local_app_manage);
        return actionBarView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // contentView stays null until createContentView has run, hence the check.
        if (contentView != null) {
            contentView.refresh();
            contentView.updateState();
        }
    }

    @Override
    protected void onDestroy() {
        AccountManager.getInstance(this).unregister(actionBarView);
        OpPathLabels.exit(39649280L, true);
        OpPathLabels.commit();
        OpPathLabels.flush();
        super.onDestroy();
    }
}
