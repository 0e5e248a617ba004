/*
 * Shows the signed-in user's coin detail list, with a header row holding the current coin total
 * and a button above a list of detail items. The StatefulContentView built in createContentView
 * drives loading: bindContent runs loadData, isContentView checks the loaded items,
 * createContentView builds the list through initViews, and onLoadComplete passes the stored
 * response code to handleAccountInvalid. Account and preference listeners are registered in
 * onCreate and removed in onDestroy. While registered, they either close the screen or restart the
 * load when a login token appears.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import unnamed.AccountManager;
import unnamed.ActionBarLayout;
import unnamed.AnimatedCounterView;
import unnamed.AppPreferenceStore;
import unnamed.AppStateManager;
import unnamed.BaseRequest;
import unnamed.Logger;
import unnamed.OpPathLabels;
import unnamed.PointDetailListAdapter;
import unnamed.PointDetailParams;
import unnamed.PointDetailRequest;
import unnamed.StatefulContentView;
import unnamed.StringUtils2;
import unnamed.TitleActionBar;

/**
 * Acts as AccountManager's callback and as an AppPreferenceStore listener, so a login flow started
 * from here can either reload or close this screen.
 */
public class PointDetailActivity extends ActionBarActivity implements AccountManager.AccountDataListener, AppPreferenceStore.PreferenceListener {
	private StatefulContentView contentView;
    private TitleActionBar actionBar;
    private MarketListView listView;

    /**
     * Status code from the most recent loadData request; handleAccountInvalid reads it once
     * loading completes.
     */
    private int responseCode;
    /**
     * Replaced by every loadData call and filled by the request; isContentView and initViews read
     * its item list after loadData has assigned it.
     */
    private PointDetailParams pointData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The same id, 39256064, is removed in onDestroy, so both values must be kept in step.
        OpPathLabels.appendId(39256064);
        super.onCreate(savedInstanceState);

        // Paired with clearCallback and removeListener in onDestroy so neither singleton keeps
        // calling back into a destroyed activity.
        AccountManager.getInstance(this).setCallback(this);
        AppPreferenceStore.getInstance(this).addListener(this);
    }
    
    @Override
	public ActionBarLayout createActionBar() {
		actionBar = new TitleActionBar(this);
	        actionBar.setTitle(getStringRes(R.string.point_detail_title));
	        // Actions -4 and -1 are hidden here, while PointRedeemActivity shows the same two.
	        actionBar.setActionVisibility(-4, View.GONE);
	        actionBar.setActionVisibility(-1, View.GONE);
	        return actionBar;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Unwinds the path labels in the reverse of onCreate: remove this screen's id, drop back
        // to the last UI node, then begin backward tracking.
        OpPathLabels.removeBackward(39256064, true);
        OpPathLabels.removeToLastUiNode();
        OpPathLabels.beginBackward();

		AccountManager.getInstance(this).clearCallback();
        AppPreferenceStore.getInstance(this).removeListener(this);
	}

	@Override
	public View createContentView() {
		contentView = new StatefulContentView(this) {

            @Override
            public boolean bindContent(View oldContent) {
                // The boolean from loadData becomes the load result; false is returned when logged
                // out or for a code that isErrorCode accepts.
                return loadData();
            }

            @Override
            public View createContentView() {
                return initViews();
            }

            @Override
            public boolean isContentView() {
                // A 200 response with zero items still counts as no content, so the no-content
                // text is used instead of an empty list.
                if (pointData.getItems() == null || pointData.getItems().size() <= 0) {
                    return false;
                }
                return true;
            }

            @Override
            protected String getNoContentTxtString() {
                return getString(R.string.point_detail_no_content_text);
            }
            
            @Override
            protected boolean isButtonHidden() {
                return true;
            }
            
            @Override
            public int getPageID() {
                // Same page id value as PointRedeemActivity uses.
                return 262144;
            }
            
            @Override
            public void onLoadComplete() {
                // Runs after each load, so the response code from that load decides whether the
                // account is treated as invalid.
                handleAccountInvalid();
            }
            
            @Override
            public View createOfflineView() {
                return super.createOfflineView();
            }
        };
        // Loading starts as soon as the view is created, before the activity attaches it.
        contentView.startLoad();
		return contentView;
	}
	
	/**
	 * On code 9016 the stored user info is cleared and the account screen is opened for request
	 * 101. What happens next is decided by onAccountData (back press closes this screen) or by
	 * onPreferenceChanged (a new "land" token reloads it).
	 */
	private void handleAccountInvalid() {
        if (responseCode == 9016) {
            AppPreferenceStore.getInstance(this).clearUserInfo();
            showMessage(getStringRes(R.string.account_invalid), Toast.LENGTH_SHORT);
            Intent intent = new Intent();
            intent.setClass(this, AccountTransactionsActivity.class);
            this.startActivityForResult(intent, 101);
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result of request 101 is only logged; reloading depends on the "land" preference
		// change instead.
		Logger.error("requestCode = "+requestCode+",resultCode="+resultCode);
	}
    
    /**
     * Builds the list with two header views, a coin summary row and a divider row, and attaches an
     * adapter over the items from the last loadData.
     */
    protected View initViews() {
        LinearLayout headerLayout = new LinearLayout(this);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        TextView textView = new TextView(this);
        // Label reads "Current total coins:", followed by the animated counter.
        textView.setText("当前金币总额：");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.text_size_20_pt));
        textView.setTextColor(getColorList(R.color.general_rule_c_5));
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER_VERTICAL;
        textParams.leftMargin = getDimen(R.dimen.point_detail_padding);
        headerLayout.addView(textView, textParams);
        
        AnimatedCounterView counterView = new AnimatedCounterView(this);
        counterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.text_size_30_pt));
        counterView.setTextColor(getColorList(R.color.general_rule_c_9));
        counterView.setSingleLine();
        counterView.setEllipsize(TruncateAt.END);
        // The counter animates up to the points held by AppStateManager when the view is built;
        // nothing in this class updates it afterwards.
        counterView.setTargetValue(AppStateManager.getInstance().getPoints()).startAnimation();
        LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        pointParams.gravity = Gravity.CENTER_VERTICAL;
        headerLayout.addView(counterView, pointParams);
        
        TextView menuButton = new TextView(this);
        menuButton.setGravity(Gravity.CENTER);
        // Button text reads "Go earn coins".
        menuButton.setText("去赚金币");
        menuButton.setBackgroundDrawable(getDrawableRes(R.drawable.feautred_btn_new));
        menuButton.setTextColor(getColorStates(R.color.featured_btn_txt_new));
        menuButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.text_size_16_pt));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(dp(70), dp(30));
        buttonParams.gravity = Gravity.CENTER_VERTICAL;
        buttonParams.rightMargin = getDimen(R.dimen.point_detail_padding);
        
        headerLayout.addView(menuButton, buttonParams);
        headerLayout.setBackgroundColor(getColorRes(R.color.bg_page));
        // Header views live inside a ListView, so they take AbsListView.LayoutParams; the row is
        // 50 dp tall and full width.
        headerLayout.setLayoutParams(new AbsListView.LayoutParams(
                LayoutParams.MATCH_PARENT, dp(50)));
        
        LinearLayout headerLayoutSeparator = new LinearLayout(this);
        headerLayoutSeparator.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams separatorParams =  new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, getDimenPixel(R.dimen.list_divider_height));
        View dividerView = new View(this);
        dividerView.setBackgroundDrawable(loadDrawable(R.drawable.divider));
        headerLayoutSeparator.addView(dividerView, separatorParams);
        // The separator row's height equals the divider height, so the divider view fills it
        // exactly.
        headerLayoutSeparator.setLayoutParams(new AbsListView.LayoutParams(
                LayoutParams.MATCH_PARENT, getDimenPixel(R.dimen.list_divider_height)));
        
        listView = new MarketListView(this) {
            public void loadMore() {
            	
            }
        };
        // Added in this order, so the summary row sits above the divider and both sit above the
        // items.
        listView.addHeaderView(headerLayout);
        listView.addHeaderView(headerLayoutSeparator);
        
        // The adapter receives the list object inside pointData, so the items shown are those
        // filled by the last loadData.
        PointDetailListAdapter adapter = new PointDetailListAdapter(this, pointData.getItems(), listView);
        listView.setAdapter(adapter);
        
        LinearLayout.LayoutParams loadParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        
        headerLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        return listView;
    }

    /**
     * Always starts from a new, empty pointData, so a reload never shows earlier items. The
     * request is sent only when hasNoLandToken returns false; otherwise the method returns false.
     */
    private boolean loadData() {
    	// The Chinese comment below means "if logged in".
    	pointData = new PointDetailParams();
        boolean result = false;
        // 如果已登录
        if (!AppPreferenceStore.getInstance(this).hasNoLandToken()) {
            PointDetailRequest request = new PointDetailRequest(this);
            request.setRequestedSessionId(OpPathLabels.getPath());
            // The request writes its results into pointData through setInput and asks for the
            // range 1 to 20; its status code is kept for handleAccountInvalid.
            responseCode = request.setRange(1, 20).setInput(new Object[] {pointData}).send();
            if (200 == responseCode) {
            	Logger.debug("loadPage:"+pointData.getItems());
                result = true;
            } else if (!BaseRequest.isErrorCode(responseCode)) {
                result = true;
            }
        }
        return result;
    }

	@Override
	public void onAccountData(AccountTransactionsActivity.WindowCloseState event) {
		// Only the back-press-from-login close state finishes this screen; every other state
		// leaves it open.
		if (event == AccountTransactionsActivity.WindowCloseState.CLOSE_LOGIN_PRESS_BACK) {
			finish();
		}
	}

	 @Override
	    public void onPreferenceChanged(final String key, Object oldValue, final Object newValue) {
	        // The check and the reload run later through postRunnable, not inside the preference
	        // callback itself.
	        postRunnable(new Runnable(){
	            @Override
	            public void run() {
	                // Reloads only when "land" receives a non-empty String; clearing it or setting
	                // a non-String value does nothing here.
	                if (key.equals("land")) {
	                    if (newValue instanceof String && !StringUtils2.isEmpty((String) newValue)) {
	                        if (contentView != null) {
	                            // resetToUnloaded comes first so that startLoad runs bindContent
	                            // again instead of keeping the earlier state.
	                            contentView.resetToUnloaded();
	                            contentView.startLoad();
	                        }
	                    }
	                }
	            }
	            
	        });
	    }

}
