/*
 * Shows the signed-in user's overdue prizes in a list and lets the user clear them all with one
 * server call. A StatefulContentView drives loading: its bindContent hook calls
 * fetchOverduePrizes, which builds a new PrizeData2 and fills it through a CacheableRequest.
 * isContentView and initViews both read that same prizeData, so they rely on a fetch having run
 * first. The clear item in the title bar asks for confirmation, then sends a CleanUserGiftRequest
 * on a TaskRunner thread and closes the screen with result 1001 when it succeeds. A change of the
 * "land" preference to a non-blank value resets and reloads the page, and a login window closed by
 * back press ends it with result 1000.
 */
package com.priravan.market.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.priravan.market.ui.widget.EditListView;
import com.azyx.play.R;

import unnamed.ActionBarLayout;
import unnamed.AccountManager;
import unnamed.TaskRunner;
import unnamed.CacheableRequest;
import unnamed.CleanUserGiftRequest;
import unnamed.ClearPrizeResult;
import unnamed.GiftListAdapter2;
import unnamed.LoadingDialog;
import unnamed.Logger;
import unnamed.MenuItem;
import unnamed.OpPathLabels;
import unnamed.PrizeData2;
import unnamed.BaseRequest;
import unnamed.StringUtils2;
import unnamed.TitleActionBar;
import unnamed.AppPreferenceStore;
import unnamed.StatefulContentView;

public class OverduePrizeActivity extends ActionBarActivity implements ActionBarLayout.OnActionItemClickListener, AccountManager.AccountDataListener, AppPreferenceStore.PreferenceListener{
    private TitleActionBar actionBar;
    private EditListView listView;
    private StatefulContentView contentPage;
    private GiftListAdapter2 listAdapter;
    /**
     * Replaced on every fetch; the adapter built in initViews gets the item list of whichever
     * instance is current at that moment.
     */
    private PrizeData2 prizeData;

    @Override
    public void onCreate(Bundle savedInstanceBundle) {
        // id of this page in the UI path
        OpPathLabels.appendId(39190528L);
        // super.onCreate runs only after the page id is appended, so the path that both requests
        // here read with OpPathLabels.getPath() already includes this page; onDestroy takes it off
        // again.
        super.onCreate(savedInstanceBundle);
        // Registers for account events (see onAccountData) and preference changes (see
        // onPreferenceChanged); both registrations are removed again in onDestroy.
        AccountManager.getInstance(this).checkAccount();
        AccountManager.getInstance(this).setCallback(this);
        AppPreferenceStore.getInstance(this).addListener(this);
    }

    @Override
    public ActionBarLayout createActionBar() {
        this.actionBar = new TitleActionBar(this);
        this.actionBar.setTitle(this.getResString(R.string.my_prize_overdue_title));
        this.actionBar.setActionVisibility(-4, View.GONE);
        this.actionBar.setActionVisibility(-1, View.GONE);
        return this.actionBar;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onCreate, so the shared AccountManager and
        // AppPreferenceStore instances stop calling back into this activity.
        AccountManager.getInstance(this).clearCallback();
        AppPreferenceStore.getInstance(this).removeListener(this);
        // Takes this page's id back off the OpPathLabels path, pairing with appendId in onCreate.
        OpPathLabels.removeBackward(39190528L, true);
        OpPathLabels.removeToLastUiNode();
        OpPathLabels.beginBackward();
    }

    @Override
    public View createContentView() {
        // The anonymous view supplies the hooks for loading, the empty state and the content;
        // startLoad below begins the first load as soon as the view exists.
        this.contentPage = new StatefulContentView(this) {

            @Override
            public int getPageID() {
                return 131072;
            }

            @Override
            public View.OnClickListener getNoContentBtnClickListener() {
                return new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        // The empty state's button sends the user to LotteryActivity and closes
                        // this screen instead of leaving it underneath.
                        OverduePrizeActivity.this.startActivity(new Intent(OverduePrizeActivity.this, LotteryActivity.class));
                        OverduePrizeActivity.this.finish();
                    }
                };
            }

            @Override
            public boolean isContentView() {
                boolean flag;
                // Content counts as present only when the fetched list is non-null and holds at
                // least one item; a null list and an empty list are treated the same.
                if (OverduePrizeActivity.this.prizeData.getItems() != null && OverduePrizeActivity.this.prizeData.getItems().size() > 0) {
                    flag = true;
                } else {
                    flag = false;
                }
                return flag;
            }

            @Override
            public String getNoContentBtnTxtString() {
                return OverduePrizeActivity.this.getString(R.string.my_prize_go_to_draw);
            }

            @Override
            protected String getNoContentTxtString() {
                return OverduePrizeActivity.this.getString(R.string.my_prize_no_content);
            }

            @Override
            public boolean bindContent(View view) {
                // Returns whether the request succeeded, not whether any prizes came back;
                // isContentView decides that.
                return OverduePrizeActivity.this.fetchOverduePrizes();
            }

            @Override
            public View createContentView() {
                return OverduePrizeActivity.this.initViews();
            }};
        this.contentPage.startLoad();
        return this.contentPage;
    }

    protected View initViews() {
        this.listView = new EditListView(this);
        // The adapter is handed the item list of the prizeData built by the last fetch, so this
        // must run after fetchOverduePrizes.
        this.listAdapter = new GiftListAdapter2(this, this.prizeData.getItems(), this.listView, "", 1);
        this.listView.setAdapter(this.listAdapter);
        this.listView.setOnTouchOutsideEditorListener(new EditListView.OnTouchOutsideEditorListener(){

            @Override
            public void onTouchOutsideEditor() {
                // A touch outside the row being edited hides the keyboard and leaves edit mode.
                OverduePrizeActivity.this.hideInputMethod();
                OverduePrizeActivity.this.listView.exitEditMode();
            }
        });
        // The clear item is built with 5 in its first two arguments, and onActionItemClick
        // recognises it by sort order 5, so the two must stay in step or the clear action stops
        // opening.
        MenuItem menuItem = new MenuItem(5, 5, null, this.getResString(R.string.action_menu_clear));
        menuItem.setIndent(this.dipToPx(60.0f));
        this.actionBar.addActionItem(menuItem);
        this.actionBar.setOnActionItemClickListener(this);
        return this.listView;
    }

    /**
     * A fresh PrizeData2 is made on every load, so a reload never shows prizes from an earlier
     * one. The request is sent only when hasNoLandToken() is false; otherwise this returns false
     * without a request. A result of 200, or any code Request.isErrorCode does not flag, counts as
     * loaded.
     */
    private boolean fetchOverduePrizes() {
        this.prizeData = new PrizeData2();
        if (!AppPreferenceStore.getInstance(this).hasNoLandToken()) {
            CacheableRequest gRequest = new CacheableRequest(this);
            gRequest.setPath(OpPathLabels.getPath());
            int i = gRequest.setArguments(1, 20, 1).setParams(this.prizeData).request();
            return 200 == i ? true : !BaseRequest.isErrorCode(i);
        }
        return false;
    }

    @Override
    public void onActionItemClick(View actionListener) {
        // Only the clear item reacts; it opens a confirmation dialog, and the clear itself runs
        // only from the listener passed to showConfirmDialog.
        if (((MenuItem)actionListener.getTag()).getSortOrder() == 5) {
            this.showConfirmDialog(null, Integer.valueOf(R.string.dlg_msg_clear_overdue_prize), null, (DialogInterface.OnClickListener)new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialogInterface, int n) {
                    OverduePrizeActivity.this.clearOverduePrizes();
                }
            }, null, null);
        }
    }

    private void clearOverduePrizes() {
        final LoadingDialog progressDlg = new LoadingDialog(this);
        // The waiting dialog cannot be cancelled, so it stays up until the worker thread dismisses
        // it after the request returns.
        progressDlg.setCancelable(false);
        progressDlg.setDialogTitleResource(R.string.waiting);
        progressDlg.show();
        // The network call runs on a TaskRunner thread so the UI thread is not held while it
        // waits.
        TaskRunner.execute(new Runnable(){

            @Override
            public void run() {
                ClearPrizeResult resultStateInfo = new ClearPrizeResult();
                CleanUserGiftRequest gRequest = new CleanUserGiftRequest(OverduePrizeActivity.this.getApplicationContext());
                gRequest.setPath(OpPathLabels.getPath());
                int state = gRequest.setParams(resultStateInfo).request();
                // Success needs two checks: status 200 from the request and code 0 inside
                // ClearPrizeResult. For example, status 200 with code 0 empties the list and
                // finishes; status 200 with any other code, or any non-200 status, shows the
                // result's message and leaves the screen open.
                if (200 == state) {
                    Logger.debug("resultStateInfo:" + resultStateInfo);
                    if (resultStateInfo.getCode() == 0) {
                        // Clearing the items and notifying the adapter empties the list before the
                        // screen closes; setResult(1001) lets the launching activity see result
                        // code 1001 in its onActivityResult.
                        OverduePrizeActivity.this.prizeData.setItems(null);
                        OverduePrizeActivity.this.listAdapter.notifyChanged();
                        OverduePrizeActivity.this.showToast(OverduePrizeActivity.this.getString(R.string.toast_overdue_prize_clear), Toast.LENGTH_SHORT);
                        OverduePrizeActivity.this.setResult(1001);
                        OverduePrizeActivity.this.finish();
                    } else {
                        OverduePrizeActivity.this.showToast(resultStateInfo.getMessage(), Toast.LENGTH_SHORT);
                    }
                } else {
                    OverduePrizeActivity.this.showToast(resultStateInfo.getMessage(), Toast.LENGTH_SHORT);
                }
                // The dismiss runs after every branch, including the one that has already called
                // finish.
                if (progressDlg != null) {
                    progressDlg.dismiss();
                }
            }
        });
    }

    @Override
    public void onAccountData(AccountTransactionsActivity.WindowCloseState accountState) {
        // Only a login window closed by back press ends this screen, returning result 1000, which
        // the caller can tell apart from the 1001 of a clear.
        if (accountState == AccountTransactionsActivity.WindowCloseState.CLOSE_LOGIN_PRESS_BACK) {
            this.setResult(1000);
            this.exitOnBack();
        }
    }

    @Override
    public void onPreferenceChanged(final String key, Object oldValue, final Object newValue) {
        // The check and reload are posted with runOnUi so the content view is reset and restarted
        // on the UI thread.
        this.runOnUi(new Runnable(){

            @Override
            public void run() {
                // A non-blank String for "land" triggers a full reload: resetToUnloaded then
                // startLoad, which runs fetchOverduePrizes again through bindContent. A blank or
                // non-String value, or a change that arrives before createContentView has set
                // contentPage, is ignored.
                if (key.equals("land") && newValue instanceof String) {
                    String landValue = (String)newValue;
                    if (!StringUtils2.isBlank(landValue) && OverduePrizeActivity.this.contentPage != null) {
                        OverduePrizeActivity.this.contentPage.resetToUnloaded();
                        OverduePrizeActivity.this.contentPage.startLoad();
                    }
                }
            }
        });
    }

}
