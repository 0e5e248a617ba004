/*
 * Lists the user's prizes and sends the user to the account screen when the account is found
 * invalid. onCreate registers the screen as account callback and preference listener, and
 * onDestroy removes both. Each content load builds a new PrizeData2 and, when a land token exists,
 * fills it with page 1 of 20 prizes. The status code is kept in resultCode and checked by
 * checkAccountInvalid once loading completes. Action item 5 carries an overdue tag while the model
 * reports overdue prizes and opens the overdue prize list, and a new non-empty land token reloads
 * the content.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.priravan.market.ui.widget.EditListView;
import com.azyx.play.R;

import unnamed.ActionBarLayout;
import unnamed.AccountManager;
import unnamed.ActionItemView;
import unnamed.AppPreferenceStore;
import unnamed.BaseRequest;
import unnamed.CacheableRequest;
import unnamed.GiftListAdapter2;
import unnamed.MenuItem;
import unnamed.OpPathLabels;
import unnamed.PrizeData2;
import unnamed.StatefulContentView;
import unnamed.StringUtils2;
import unnamed.TitleActionBar;

/**
 * 我的奖品
 */
public class MyPrizeActivity extends ActionBarActivity implements
		ActionBarLayout.OnActionItemClickListener, AccountManager.AccountDataListener,
		AppPreferenceStore.PreferenceListener {

	private StatefulContentView contentLayout;

	private PrizeData2 prizeModel;

	private TitleActionBar titleActionBar;
	
	private EditListView prizeListView;
	
	private GiftListAdapter2 prizeAdapter;
	
	/**
	 * Status code of the last prize request. It is kept across loads and read by
	 * checkAccountInvalid.
	 */
	private int resultCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		OpPathLabels.appendId(39190528L);
		super.onCreate(savedInstanceState);
		AccountManager.getInstance(this).setCallback(this);
		AppPreferenceStore.getInstance(this).addListener(this);
	};

	@Override
	public ActionBarLayout createActionBar() {
		titleActionBar = new TitleActionBar(this);
		titleActionBar.setTitle(getResString(R.string.my_prize_title));
		titleActionBar.setActionVisibility(-4, View.GONE);
		titleActionBar.setActionVisibility(-1, View.GONE);
		// Item 5 starts with empty text; updateOverdueTag fills or hides its tag once the list
		// view is built.
		titleActionBar.addActionItem(5, null, "");
		titleActionBar.setOnActionItemClickListener(this);
		return titleActionBar;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OpPathLabels.removeBackward(39190528L, true);
		OpPathLabels.removeToLastUiNode();
		OpPathLabels.beginBackward();
		AccountManager.getInstance(this).clearCallback();
		AppPreferenceStore.getInstance(this).removeListener(this);
	}

	@Override
	public View createContentView() {
		contentLayout = new StatefulContentView(this) {

			@Override
			public View createContentView() {
				return initViews();
			}

			@Override
			public boolean bindContent(View view) {
				return loadPrizes();
			}

			@Override
			public boolean isContentView() {
				// A missing or empty prize list returns false and hides the overdue tag through a
				// Runnable posted on this view.
				boolean ret = prizeModel.getItems() != null && prizeModel.getItems().size() > 0;
				if (!ret) {
					post(new Runnable() {
						
						@Override
						public void run() {
							updateOverdueTag(false);
						}
					});
				}
				return ret;
			}

			@Override
			protected String getNoContentTxtString() {
				return MyPrizeActivity.this
						.getString(R.string.my_prize_no_content);
			}

			@Override
			protected boolean isButtonHidden() {
				return true;
			}

			@Override
			public String getNoContentBtnTxtString() {
				return MyPrizeActivity.this
						.getString(R.string.my_prize_go_to_draw);
			}

			@Override
			public View.OnClickListener getNoContentBtnClickListener() {
				// Opens the lottery screen and closes this one.
				return new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(MyPrizeActivity.this, LotteryActivity.class));
						finish();
					}
				};
			}

			@Override
			public void onLoadComplete() {
				checkAccountInvalid();
			}
			
			@Override
			public int getPageID() {
				return 131072;
			}
		};

		contentLayout.startLoad();
		return contentLayout;
	}

	private void checkAccountInvalid() {
		// Code 9016 ends the session: stored user info is cleared, a toast is shown and the
		// account screen opens with request code 102.
		if (resultCode == 9016) {
			AppPreferenceStore.getInstance(this).clearUserInfo();
			showToast(getResString(R.string.account_invalid), Toast.LENGTH_SHORT);
			Intent intent = new Intent();
			intent.setClass(this, AccountTransactionsActivity.class);
			startActivityForResult(intent, 102);
		}
	}
	
	/**
	 * With force set, the tag is hidden whatever the model says. Without force, the tag shows only
	 * when prizeModel.hasOverdue() is true. INVISIBLE keeps the item's space in the bar. The
	 * method returns early when item 5 has no view.
	 */
	private void updateOverdueTag(boolean force) {
		ActionItemView actionItemView = titleActionBar.getActionView(5);
		if (actionItemView == null) {
			return;
		}
		if (force || !prizeModel.hasOverdue()) {
			actionItemView.setTagText("");
			actionItemView.setVisibility(View.INVISIBLE);
		} else {
			actionItemView.setTagText(getResString(R.string.action_menu_overdue));
			actionItemView.setVisibility(View.VISIBLE);
		}
	}
	
	protected View initViews() {
		prizeListView = new EditListView(this);
		prizeAdapter = new GiftListAdapter2(this, prizeModel.getItems(), prizeListView, "", 0);
		prizeListView.setAdapter(prizeAdapter);
		// A touch outside the row editor hides the keyboard and closes the editor.
		prizeListView.setOnTouchOutsideEditorListener(new EditListView.OnTouchOutsideEditorListener() {
			@Override
			public void onTouchOutsideEditor() {
				hideInputMethod();
				prizeListView.closeEditor();
			}
		});
		updateOverdueTag(false);
		return prizeListView;
	}
	
	private boolean loadPrizes() {
		boolean ret = false;
		// Each load starts with a fresh model. Without a land token no request is sent and the load
		// returns false.
		prizeModel = new PrizeData2();
		// Without a token, resultCode also keeps its value from the previous load, so
		// checkAccountInvalid acts on that older code.
		if (!AppPreferenceStore.getInstance(this).hasNoLandToken()) {
			CacheableRequest request = new CacheableRequest(this);
			request.setRequestedSessionId(OpPathLabels.getPath());
			resultCode = request.setPageParams(1, 20, 0).setInput(prizeModel).send();

			// 200 succeeds. Any other code also counts as success unless BaseRequest.isErrorCode
			// flags it.
			if (200 == resultCode) {
				ret = true;
			} else {
				ret = !BaseRequest.isErrorCode(resultCode);
			}
		}
		return ret;
	}

	@Override
	public void onActionItemClick(View item) {
		MenuItem actionItem = (MenuItem) item.getTag();
		// Only the item whose sort order is 5 reacts; it opens the overdue prize list with request
		// code 100.
		if (actionItem.getSortOrder() == 5) {
			Intent intent = new Intent(this, OverduePrizeActivity.class);
			startActivityForResult(intent, 100);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The resultCode parameter shadows the field of the same name, so the field from the last
		// load is not changed here. Returning RESULT_OK from request 100 hides the overdue tag
		// with force. Result code 2 from request 101 reloads the content only when
		// EXTRA_RESULT_OVER_BOTAIN_OK is true.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 100) {
				updateOverdueTag(true);
			}
		}
		if (resultCode == 2) {
			if (requestCode == 101) {
				if (data.getBooleanExtra("EXTRA_RESULT_OVER_BOTAIN_OK", false)) {
					if (contentLayout != null) {
						contentLayout.resetToUnloaded();
						contentLayout.startLoad();
					}
				}
			}
		}
	}

	@Override
	public void onAccountData(AccountTransactionsActivity.WindowCloseState ae) {
		// Closing the login window with back also closes this screen.
		if (ae == AccountTransactionsActivity.WindowCloseState.CLOSE_LOGIN_PRESS_BACK) {
			finish();
		}
	}

    @Override
    public void onPreferenceChanged(final String key, Object oldValue, final Object newValue) {
        // Runs through postToUi. Only the key land reloads the content, and only when its new
        // value is a non-empty string, so clearing the token does not reload.
        postToUi(new Runnable() {

            @Override
            public void run() {
                if (key.equals("land")) {
                    if (newValue instanceof String) {
                        if (!StringUtils2.isEmpty((CharSequence) newValue)) {
                            if (contentLayout != null) {
                                contentLayout.resetToUnloaded();
                                contentLayout.startLoad();
                            }
                        }
                    }
                }
            }
        });
    }
	
}
