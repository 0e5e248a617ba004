/*
 * Lists the apps the user follows inside a StatefulContentView. The controller's bindContent runs
 * submitFollows, which hands the follows list to a FollowAppListRequest as output. On status 200
 * or 204 it also passes the list to AppManager.replaceFollows. createContentView builds a list
 * with a FollowListAdapter over that same follows list. Account and preference listeners are added
 * in onCreate and removed in onDestroy. Closing login with back finishes the page, and a non-empty
 * String under the land key reloads it.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.FollowsInfo;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBarLayout;
import unnamed.AccountManager;
import unnamed.AppPreferenceStore;
import unnamed.FollowAppListRequest;
import unnamed.FollowListAdapter;
import unnamed.OpPathLabels;
import unnamed.StatefulContentView;
import unnamed.StringUtils2;
import unnamed.TitleActionBar;

public class MyFollowActivity extends ActionBarActivity
  implements AccountManager.AccountDataListener, AppPreferenceStore.PreferenceListener, TitleActionBar.OnNavigationListener
{
  private List<FollowsInfo> follows = new ArrayList();
  private MarketListView listView;
  private StatefulContentView listController;
  private FollowListAdapter adapter;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Starts a load only if createContentView has already created the controller.
    if (this.listController != null)
      this.listController.startLoad();
    OpPathLabels.appendId(12582912L);
    AccountManager.getInstance(this).setCallback(this);
    AppPreferenceStore.getInstance(this).addListener(this);
  }

  @Override
  public View createContentView()
  {
    this.listController = new StatefulContentView(this)
    {
      @Override
      public boolean bindContent(View content) {
        return MyFollowActivity.this.submitFollows(false);
      }

      @Override
      public View createContentView() {
        // Views and adapter use MarketBaseActivity.getBottomActivity() as their context, not this
        // activity.
        MyFollowActivity.this.listView = new MarketListView(MarketBaseActivity.getBottomActivity());

        MyFollowActivity.this.adapter = new FollowListAdapter(MarketBaseActivity.getBottomActivity(), MyFollowActivity.this.follows, MyFollowActivity.this.listView);
        MyFollowActivity.this.listView.setAdapter(MyFollowActivity.this.adapter);

        return MyFollowActivity.this.listView;
      }

      @Override
      public boolean isContentView() {
        return (MyFollowActivity.this.follows != null) && (MyFollowActivity.this.follows.size() > 0);
      }
    };
    return this.listController;
  }

  @Override
  public ActionBarLayout createActionBar()
  {
    TitleActionBar actionBar = new TitleActionBar(this);
    // Shows the actions with ids -1 and -4, which MyFavoritesActivity hides.
    actionBar.setActionVisibility(-1, View.VISIBLE);
    actionBar.setActionVisibility(-4, View.VISIBLE);
    actionBar.setOnNavigationListener(this);

    actionBar.setTitle(getStringRes(R.string.menu_follows));
    return actionBar;
  }

  /**
   * Runs the request on the calling thread and returns true only for status 200 or 204. The
   * showMsg argument is not read. Any other status leaves AppManager unchanged and reports binding
   * as failed.
   */
  protected boolean submitFollows(boolean showMsg) {
    FollowAppListRequest request = new FollowAppListRequest(this);
    request.setPath(OpPathLabels.getPath());
    request.setOutput(this.follows);
    int statusCode = request.execute();
    boolean updated = false;

    if ((statusCode == 200) || (statusCode == 204)) {
      AppManager manager = AppManager.getInstance(this);
      manager.replaceFollows(this.follows);

      updated = true;
    }
    return updated;
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    notifyAdapter(this.adapter);
  }

  @Override
  protected void onDestroy()
  {
    // Pops this page's path id before the base teardown, then removes the adapter and store
    // listeners.
    OpPathLabels.removeBackward(12582912L, true);
    OpPathLabels.removeToLastUiNode();
    OpPathLabels.beginBackward();
    super.onDestroy();
    if (this.adapter != null) {
      this.adapter.unregisterListeners();
    }
    AccountManager.getInstance(this).clearCallback();
    AppPreferenceStore.getInstance(this).removeListener(this);
  }

  @Override
  public void onNavigate()
  {
    finish();
  }

  /**
   * Switches the controller to its empty page and loads nothing.
   */
  public void initViews()
  {
    if (this.listController != null)
      this.listController.showNoContent();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onAccountData(AccountTransactionsActivity.WindowCloseState action)
  {
    if (action == AccountTransactionsActivity.WindowCloseState.CLOSE_LOGIN_PRESS_BACK)
      finish();
  }

  @Override
  public void onPreferenceChanged(final String key, Object oldObj, final Object newObj)
  {
    postToUi(new Runnable() {
      public void run() {
        // Reloads only when the key is land and the new value is a non-empty String, resetting the
        // controller before starting a new load.
        if ((key.equals("land")) && ((newObj instanceof String)) && (!StringUtils2.isEmpty((String) newObj)) && (MyFollowActivity.this.listController != null))
        {
          MyFollowActivity.this.listController.resetToUnloaded();
          MyFollowActivity.this.listController.startLoad();
        }
      }
    });
  }
}
