/*
 * Shows the user's favorite apps in groups, inside a StatefulContentView that switches between the
 * list and an empty page. The controller's bindContent calls initViews, which reads the groups
 * from AppManager and collapses each entry. isContentView reports content only when the group list
 * is non-empty, and createContentView wraps the groups in a FavoritesListAdapter. onCreate
 * registers with the settings, account and preference stores, and onDestroy removes each
 * registration. A non-empty String stored under the land key reloads the list.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.FavoritesGroupInfo;
import com.priravan.market.model.FavoritesInfo;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBarLayout;
import unnamed.AccountManager;
import unnamed.FavoritesListAdapter;
import unnamed.OpPathLabels;
import unnamed.AppPreferenceStore;
import unnamed.SettingsManager;
import unnamed.StatefulContentView;
import unnamed.StringUtils2;
import unnamed.TitleActionBar;

public class MyFavoritesActivity extends ActionBarActivity
  implements AccountManager.AccountDataListener, SettingsManager.AppStateListener, AppPreferenceStore.PreferenceListener, TitleActionBar.OnNavigationListener
{
  private MarketListView listView;
  /**
   * Starts empty, so isContentView reports no content until initViews replaces it with
   * AppManager's groups.
   */
  private List<FavoritesGroupInfo> favoritesGroups = new ArrayList();
  private AppManager appManager;
  /**
   * Set when the empty view is built, and returned to the controller through
   * getNoContentImageView.
   */
  private ImageView emptyImage;
  private FavoritesListAdapter adapter;
  private StatefulContentView listController;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    SettingsManager.getInstance(this).addListener(this);
    // Starts a load only if createContentView has already created the controller.
    if (this.listController != null) {
      this.listController.startLoad();
    }
    // The same path id is popped in onDestroy.
    OpPathLabels.appendId(9437184L);
    AccountManager.getInstance(this).setCallback(this);
    AppPreferenceStore.getInstance(this).addListener(this);
  }

  @Override
  public View createContentView()
  {
    // Each controller hook delegates to a method of this activity, so loading, binding and
    // empty-state checks all work on favoritesGroups.
    this.listController = new StatefulContentView(this)
    {
      @Override
      public View createNoContentView() {
        return MyFavoritesActivity.this.createEmptyView();
      }

      @Override
      public boolean bindContent(View content) {
        return MyFavoritesActivity.this.initViews();
      }

      @Override
      public View createContentView() {
        return MyFavoritesActivity.this.createListView();
      }

      @Override
      public void onRefresh() {
        MyFavoritesActivity.this.onListRefresh();
      }

      @Override
      public boolean isContentView() {
        return (MyFavoritesActivity.this.favoritesGroups != null) && (MyFavoritesActivity.this.favoritesGroups.size() > 0);
      }

      @Override
      public ImageView getNoContentImageView() {
        return MyFavoritesActivity.this.emptyImage;
      }

      @Override
      public int getPageID()
      {
        return 32;
      }
    };
    return this.listController;
  }

  @Override
  public ActionBarLayout createActionBar()
  {
    TitleActionBar actionBar = new TitleActionBar(this);
    // Hides the actions with ids -1 and -4, which MyFollowActivity shows.
    actionBar.setActionVisibility(-1, View.GONE);
    actionBar.setActionVisibility(-4, View.GONE);
    actionBar.setOnNavigationListener(this);

    actionBar.setTitle(getStringRes(R.string.menu_favorites));
    return actionBar;
  }

  /**
   * Builds the empty page: an image, the no-favorites text below it, and a go-home button below
   * that. The whole block is centred in a full-size parent.
   */
  private View createEmptyView() {
    RelativeLayout layout = new RelativeLayout(this);
    layout.setBackgroundColor(getResources().getColor(R.color.settings_bg));

    this.emptyImage = new ImageView(this);
    this.emptyImage.setImageResource(R.drawable.bg_no_comment);
    this.emptyImage.setId(android.R.id.icon);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
    params.setMargins(0, 0, 0, getDimenSize(R.dimen.my_favorite_icon_margin_bottom));
    layout.addView(this.emptyImage, params);

    TextView mainTxtLabel = new TextView(this);
    // Given a fixed id so the go-home button can be placed BELOW it.
    mainTxtLabel.setId(36984370);
    mainTxtLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenSize(R.dimen.no_content_page_text_size));
    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
    params.addRule(RelativeLayout.BELOW, this.emptyImage.getId());
    mainTxtLabel.setText(R.string.no_favirites);
    mainTxtLabel.setTextColor(getResources().getColor(R.color.txt_no_content));
    layout.addView(mainTxtLabel, params);

    TextView goHomeBtn = new TextView(this);
    goHomeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenSize(R.dimen.no_content_page_btn_text_size));
    params = new RelativeLayout.LayoutParams(dp(167.0F), getDimenPixelOffset(R.dimen.no_content_btn_height));
    params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
    params.addRule(RelativeLayout.BELOW, mainTxtLabel.getId());
    params.topMargin = dp(8.0F);
    goHomeBtn.setGravity(Gravity.CENTER);
    goHomeBtn.setText(R.string.no_content_goto_home);
    goHomeBtn.setTextColor(getColorRes(R.color.bt_text));
    goHomeBtn.setBackgroundDrawable(getDrawableRes(R.drawable.btn_blue));
    goHomeBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        MarketBaseActivity.goHome(MyFavoritesActivity.this);
      }
    });
    layout.addView(goHomeBtn, params);

    RelativeLayout parent = new RelativeLayout(this);
    parent.setGravity(Gravity.CENTER);
    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    parent.addView(layout, params);
    parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    return parent;
  }

  /**
   * Loads the groups from AppManager and sets each non-null favorite to COLLAPSED, skipping null
   * groups and null items. It always returns true, so binding always counts as successful.
   */
  protected boolean initViews()
  {
    this.appManager = AppManager.getInstance(this);
    this.favoritesGroups = this.appManager.getFavoriteGroups();

    for (FavoritesGroupInfo g : this.favoritesGroups) {
      if (g != null) {
        for (FavoritesInfo i : g.getFavorites()) {
          if (i != null) {
            i.setExpandState(BaseAppInfo.ExpandState.COLLAPSED);
          }
        }
      }
    }

    return true;
  }

  protected View createListView() {
    this.listView = new MarketListView(this);

    // The adapter holds the list that favoritesGroups referred to at this point. A later
    // reassignment in initViews is not passed to it here.
    this.adapter = new FavoritesListAdapter(this, this.favoritesGroups, this.listView);

    this.listView.setAdapter(this.adapter);

    return this.listView;
  }

  protected void onListRefresh()
  {
  }

  @Override
  protected void onUiMessage(Message msg)
  {
    super.onUiMessage(msg);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Notifies the adapter each time the page comes back to the foreground.
    notifyAdapter(this.adapter);
  }

  @Override
  protected void onPause()
  {
    super.onPause();
  }

  @Override
  protected void onDestroy()
  {
    // Pops this page's path id before the base teardown, then removes the adapter and store
    // listeners.
    OpPathLabels.removeBackward(9437184L, true);
    OpPathLabels.removeToLastUiNode();
    OpPathLabels.beginBackward();
    super.onDestroy();
    if (this.adapter != null) {
      this.adapter.unregisterListeners();
    }
    SettingsManager.getInstance(this).removeListener(this);
    AccountManager.getInstance(this).clearCallback();
    AppPreferenceStore.getInstance(this).removeListener(this);
  }

  @Override
  public void onNavigate()
  {
    finish();
  }

  @Override
  protected boolean exitOnBack()
  {
    return super.exitOnBack();
  }

  public void refreshList() {
    // Switches the controller to its empty page.
    if (this.listController != null)
      this.listController.showNoContent();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onAppStateChanged(String state, Object extra, Object extraB)
  {
    if (AppPreferenceStore.getInstance(this).hasNoLandToken());
  }

  @Override
  public void onAccountData(AccountTransactionsActivity.WindowCloseState action)
  {
    // Closes the page when login was closed by pressing back.
    if (action == AccountTransactionsActivity.WindowCloseState.CLOSE_LOGIN_PRESS_BACK)
      finish();
  }

  @Override
  public void onPreferenceChanged(final String key, Object oldObj, final Object newObj)
  {
    // Runs on the UI thread. It reloads only when the key is land and the new value is a non-empty
    // String, resetting the controller to unloaded before starting a new load.
    postToUi(new Runnable() {
      public void run() {
        if ((key.equals("land")) && ((newObj instanceof String)) && (!StringUtils2.isEmpty((String) newObj)) && (MyFavoritesActivity.this.listController != null))
        {
          MyFavoritesActivity.this.listController.resetToUnloaded();
          MyFavoritesActivity.this.listController.startLoad();
        }
      }
    });
  }
}
