package com.priravan.market.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.azyx.play.R;
import com.priravan.market.app.MarketApplication;

import unnamed.ActionBarLayout;
import unnamed.TitleActionBar;

/**
 * About page: the market's name and version.
 */
public class AboutActivity extends ActionBarActivity {

    @Override
    public ActionBarLayout createActionBar() {
        TitleActionBar bar = new TitleActionBar(this);
        bar.setTitle(getString(R.string.setting_label_about));
        return bar;
    }

    @Override
    public View createContentView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = dip2px(24);
        root.setPadding(padding, padding, padding, padding);
        TextView name = new TextView(this);
        name.setText(R.string.app_name);
        name.setGravity(Gravity.CENTER);
        root.addView(name);
        TextView version = new TextView(this);
        version.setText(getString(R.string.version_text, MarketApplication.getVersionName()));
        version.setGravity(Gravity.CENTER);
        root.addView(version);
        return root;
    }
}
