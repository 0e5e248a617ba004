/*
 * Shows the app category list filling the screen under an action bar titled with the category tab
 * string. An operation-path label is entered when the content is built. The same label is exited
 * on destroy, and the labels are then committed and flushed.
 */
package com.priravan.market.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.azyx.play.R;

import unnamed.AccountManager;
import unnamed.CategoryView;
import unnamed.PagingHost;
import unnamed.OpPathLabels;
import unnamed.ActionBarLayout;

public class CategoryActivity extends ActionBarActivity {

    private RelativeLayout rootLayout;
    private CategoryView categoryList;
    private PagingHost toolbar;

    @Override
    public View createContentView() {
        // This label must stay the same as the one passed to exit in onDestroy.
        OpPathLabels.enter(57409536L);
        rootLayout = new RelativeLayout(this);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // The category view fills the root layout through MATCH_PARENT in both directions.
        categoryList = new CategoryView(this, false);
        categoryList.setMode(0);
        rootLayout.addView(categoryList, params);
        return rootLayout;
    }

    @Override
    public ActionBarLayout createActionBar() {
        toolbar = new PagingHost(this);
        toolbar.setOptionVisibility(-4, View.GONE);
        toolbar.setOptionVisibility(-1, View.VISIBLE);
        toolbar.setOptionVisibility(-9, View.VISIBLE);

        toolbar.setTitle(getString(R.string.tab_apps_category));
        return toolbar;
    }

    @Override
    protected void onDestroy() {
        // This closes the label opened in createContentView; exit, commit and flush all run before
        // the base class tears the activity down.
        OpPathLabels.exit(57409536L, true);
        OpPathLabels.commit();
        OpPathLabels.flush();
        super.onDestroy();
        AccountManager am = AccountManager.getInstance(this);
        am.unregister(toolbar);
    }
}
