/*
 * Shows a prompt that fills the window, with its text taken from the EXTRA_TIP_TEXT extra, and
 * finishes when that text is empty. Any click on the root, cancel or OK view closes the page. Only
 * the cancel button also opens AuthorizationActivity first, with EXTRA_MAIN_PAGE_TYPE set to 2.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.azyx.play.R;

import unnamed.StringUtils2;

/**
 * 授权提示页面
 **/

public class AuthorizationTipActivity extends MarketBaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(inflateView(R.layout.authorization_tip_layout));

        findViewById(R.id.authorith_tip_root).setOnClickListener(this);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        String mainText = getIntent().getStringExtra("EXTRA_TIP_TEXT");
        // finish() only schedules the close, so the rest of onCreate still runs and shows the
        // empty text.
        if (StringUtils2.isEmpty(mainText)) {
            finish();
        }
        TextView tipTxt = (TextView) findViewById(R.id.authorization_tip_txt);
        tipTxt.setText(mainText);

        findViewById(R.id.authorization_tip_btn_cancle).setOnClickListener(this);
        findViewById(R.id.authorization_tip_btn_ok).setOnClickListener(this);
    }

    /** 启动授权页面 */
    private void startAuthorizationActivity() {

        Intent intent = new Intent(this,
                AuthorizationActivity.class);
        intent.putExtra("EXTRA_MAIN_PAGE_TYPE", 2);
        // FLAG_ACTIVITY_NEW_TASK starts the page in a new task unless one already exists for its
        // affinity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {

        // Every click ends in finish(), so tapping the root view or OK only dismisses the prompt,
        // and only cancel opens the authorization page.
        switch (v.getId()) {
            case R.id.authorization_tip_btn_cancle:
                startAuthorizationActivity();
                break;
        }
        finish();
    }

    @Override
    protected boolean isDialogStyle() {
        return super.isDialogStyle();
    }

    @Override
    public boolean isPageTracked() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
