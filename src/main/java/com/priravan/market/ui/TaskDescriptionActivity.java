/*
 * Shows a page with a settings-colored background holding one padded text view, under an action
 * bar whose title depends on EXTRA_TYPE_DESC. onCreate stores that value in type before
 * super.onCreate, and createActionBar picks the title from it.
 */
package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.azyx.play.R;

import unnamed.ActionBarLayout;
import unnamed.MarketActionBar;

public class TaskDescriptionActivity extends ActionBarActivity
{
    /**
     * Defaults to 0; only 1 and 2 select a title, and any other value leaves the action bar
     * without a title set here.
     */
    private int type = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Intent it = getIntent();
        // Stored before super.onCreate so the value is in place for createActionBar.
        type = it.getIntExtra("EXTRA_TYPE_DESC", 0);
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("NewApi")
    @Override
    public View createContentView()
    {
        RelativeLayout rootLayout = new RelativeLayout(this);
        rootLayout.setBackgroundColor(getResColor(R.color.settings_bg));

        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView titleTxt = new TextView(this);
        titleTxt.setTextColor(getResColor(R.color.general_rule_c_3));
        // The dip2px result becomes a float through its string form and is used as extra line
        // spacing in pixels, with a multiplier of 1.
        titleTxt.setLineSpacing(Float.parseFloat("" + dip2px(3F)), 1.0f);
        titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResDimension(R.dimen.task_desc_activity_txt_size));
        int padding15 = dip2px(15F);
        // 15 dp on the left and right, 10 dp on top and 8 dp at the bottom, all converted to
        // pixels.
        titleTxt.setPadding(padding15, dip2px(10F), padding15, dip2px(8F));

        rootLayout.addView(titleTxt, rootParams);
        return rootLayout;
    }

    @Override
    public ActionBarLayout createActionBar()
    {
        MarketActionBar actionBar = new MarketActionBar(this);
        actionBar.setActionItemVisibility(-4, View.GONE);
        actionBar.setActionItemVisibility(-1, View.GONE);
        switch (type)
        {
            case 1:
                actionBar.setTitle(getString(R.string.task_desc_invite_install));
                break;
            case 2:
                actionBar.setTitle(getString(R.string.task_desc_well_choosen));
                break;
        }
        return actionBar;
    }
}
