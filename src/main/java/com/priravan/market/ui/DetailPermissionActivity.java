package com.priravan.market.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.azyx.play.R;
import com.priravan.market.model.AppDetailExtraInfo;
import com.priravan.market.model.AppPermissionInfo;

import java.util.List;

import unnamed.ActionBarLayout;
import unnamed.PermissionListSection;
import unnamed.TitleActionBar;

/**
 * The permissions of an app (EXTRA_PERMISSION_LIST) with its ad note (APP_EXTRA_INFO), in a
 * {@link PermissionListSection}.
 */
public class DetailPermissionActivity extends ActionBarActivity {

    @Override
    public ActionBarLayout createActionBar() {
        TitleActionBar bar = new TitleActionBar(this);
        bar.setTitle(getString(R.string.btn_view_permission));
        return bar;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View createContentView() {
        List<AppPermissionInfo> permissions = (List) getIntent().getParcelableArrayListExtra("EXTRA_PERMISSION_LIST");
        AppDetailExtraInfo extraInfo = getIntent().getParcelableExtra("APP_EXTRA_INFO");
        PermissionListSection section = new PermissionListSection(this);
        ScrollView scrollView = new ScrollView(this);
        // The section sizes its list to all rows in FrameLayout params; a ScrollView alone would
        // measure the list one row high.
        FrameLayout frame = new FrameLayout(this);
        frame.addView(section.getRootView());
        scrollView.addView(frame);
        section.bindPermissions(extraInfo, permissions);
        return scrollView;
    }
}
