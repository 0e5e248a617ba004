/*
 * Lists prizes that can be redeemed with points, loading them through PointRedeemRequest and
 * handing a copy to AppStateManager on success. loadItems decides the request path from the login
 * state and records it in notLoggedIn, which initViews passes to DetailListAdapter.
 * AppStateManager notifies this screen in two ways: item changes refresh one adapter row, and
 * updates run delayedRefresh. After a redeem flow returns RESULT_OK for request 100, a wait dialog
 * is shown and the next update opens the redeem dialog for the selected item.
 */
package com.priravan.market.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountManager;
import unnamed.ActionBarLayout;
import unnamed.AppPreferenceStore;
import unnamed.AppStateManager;
import unnamed.BaseRequest;
import unnamed.DetailListAdapter;
import unnamed.DrawableUtils;
import unnamed.LoadingDialog;
import unnamed.LotteryItem;
import unnamed.ListRequest;
import unnamed.OpPathLabels;
import unnamed.OperationTracker;
import unnamed.PointRedeemRequest;
import unnamed.PrizeData;
import unnamed.StatefulContentView;
import unnamed.TitleActionBar;

public class PointRedeemActivity extends ActionBarActivity implements AppStateManager.UpdateListener, AppStateManager.ItemListener {
	private StatefulContentView contentView;
    private TitleActionBar actionBar;
    private MarketListView listView;
    /**
     * Replaced with a new empty list by every loadItems call; the request fills it in place.
     */
    private List<PrizeData> items;
    /**
     * Created on the first RESULT_OK for request 100 and never reset to null, which changes how
     * onUpdate schedules delayedRefresh from then on.
     */
    private LoadingDialog progressDialog;
    private DetailListAdapter adapter;
    /**
     * Login state captured during the last loadItems; initViews hands it to the adapter.
     */
    private boolean notLoggedIn;
    /**
     * Set only by a RESULT_OK for request 100, and cleared by any other result or once
     * delayedRefresh runs.
     */
    private boolean waitingResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The same id, 39124992, is removed in onDestroy.
        OpPathLabels.appendId(39124992);
        super.onCreate(savedInstanceState);

        // Both AppStateManager listeners are removed in onDestroy.
        AppStateManager.getInstance().addItemListener(this);
        AppStateManager.getInstance().addUpdateListener(this);
        AccountManager.getInstance(this).checkAccount();
        OperationTracker.trackPersonCenterMore(this, 6);
    }
    
    @Override
	public ActionBarLayout createActionBar() {
		actionBar = new TitleActionBar(this);
        actionBar.setTitle(getStringRes(R.string.point_redeem_sale));
        // Actions -4 and -1 are shown here, unlike PointDetailActivity.
        actionBar.setActionVisibility(-4, View.VISIBLE);
        actionBar.setActionVisibility(-1, View.VISIBLE);
        return actionBar;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        AppStateManager.getInstance().removeItemListener(this);
        AppStateManager.getInstance().removeUpdateListener(this);
		OpPathLabels.removeBackward(39124992, true);
        OpPathLabels.removeToLastUiNode();
        OpPathLabels.beginBackward();
	}

	@Override
	public View createContentView() {
		contentView = new StatefulContentView(this) {

            @Override
            public boolean bindContent(View oldContent) {
                return loadItems();
            }

            @Override
            public View createContentView() {
                return initViews();
            }

            @Override
            public boolean isContentView() {
                // A null or empty item list reports no content.
                if (items == null || items.size() <= 0) {
                    return false;
                }
                return true;
            }
            
            @Override
            public int getPageID() {
                // Same page id value as PointDetailActivity.
                return 262144;
            }
        };
        contentView.startLoad();
		return contentView;
	}
	
	protected View initViews() {
        listView = new MarketListView(this);
        // The adapter takes the items and notLoggedIn values from the last loadItems run.
        adapter = new DetailListAdapter(this, items, listView, notLoggedIn);
        adapter.setLoadMoreEnabled(true);
        listView.setAdapter(adapter);
        
        // Loading stays enabled unless DrawableUtils.isFullyShown reports true when this posted task
        // runs.
        postRunnable(new Runnable() {

            @Override
            public void run() {
                if (DrawableUtils.isFullyShown(listView)) {
                    adapter.setLoadMoreEnabled(false);
                }
            }
        });
        
        return listView;
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A fresh non-cancelable dialog is created for each RESULT_OK and stays up until
		// delayedRefresh dismisses it.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			progressDialog = new LoadingDialog(this);
	        progressDialog.setCancelable(false);
	        progressDialog.setDialogTitleResource(R.string.waiting);
	        progressDialog.showDialog();
	        waitingResult = true;
		} else {
	        waitingResult = false;
		}
	}

    /**
     * Logged out, the redeem request goes through ListRequest with params 2, 0, 20; otherwise it is
     * sent directly with 2, 1, 20. Only code 200 hands the items to AppStateManager. Any code that
     * isErrorCode rejects still returns true.
     */
    private boolean loadItems() {
        // A new list each time, so items from an earlier load are never mixed in.
        items = new ArrayList<PrizeData>();

        // Stored in a field so the adapter built later in initViews sees the same login state that
        // chose the request path.
        notLoggedIn = AppPreferenceStore.getInstance(this).hasNoLandToken();
        int code = 0;
        if (notLoggedIn) {
            ListRequest request = new ListRequest(this);
            PointRedeemRequest redeemRequest = new PointRedeemRequest(this);
            redeemRequest.setInput(new Object[] { items });
            redeemRequest.setRequestedSessionId(OpPathLabels.getPath());
            code = request.setParams(2, 0, 20).setRequest(redeemRequest).send();
        } else {
            PointRedeemRequest redeemRequest = new PointRedeemRequest(this);
            redeemRequest.setRequestedSessionId(OpPathLabels.getPath());
            code = redeemRequest.setParams(2, 1, 20).setInput(new Object[] { items }).send();
        }

        if (200 == code) {
            // The new ArrayList is a shallow copy, so later changes to items do not alter the list
            // given to AppStateManager; this compiles only because PrizeData is assignable to
            // LotteryItem.
            AppStateManager.getInstance().setSourceItems(new ArrayList<LotteryItem>(items));
            return true;
        } else {
            if (BaseRequest.isErrorCode(code)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public void onItemChanged(LotteryItem item) {
        // Updates can arrive before initViews has created the adapter, hence the null check.
        if (adapter != null) {
            adapter.refreshItemById(item.getId());
        }
    }

    /**
     * Shows the redeem dialog only while a RESULT_OK is pending. It then clears the flag and
     * dismisses any dialog, so a later update does not open the dialog a second time.
     */
    private Runnable delayedRefresh = new Runnable() {

        @Override
        public void run() {
            if (waitingResult) {
                AppStateManager.getInstance().showRedeemDialog(PointRedeemActivity.this,
                        AppStateManager.getInstance().getSelectedItem());
            }
            waitingResult = false;
            if (progressDialog != null) {
                progressDialog.dismissDialog();
            }
        }
    };

    @Override
    public void onUpdate(int code) {
        // With no dialog yet, the refresh waits 1200 ms; once a dialog exists it runs on the next
        // posted turn.
        if (progressDialog == null) {
            postRunnableDelayed(delayedRefresh, 1200);
        } else {
            postRunnable(delayedRefresh);
        }
    }
    
    
}
