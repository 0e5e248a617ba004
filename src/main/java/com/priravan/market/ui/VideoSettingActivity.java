package com.priravan.market.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.azyx.play.R;

import unnamed.ActionBarLayout;
import unnamed.SettingsManager;
import unnamed.TitleActionBar;

/**
 * Video settings: whether videos play with sound.
 */
public class VideoSettingActivity extends ActionBarActivity {

    @Override
    public ActionBarLayout createActionBar() {
        TitleActionBar bar = new TitleActionBar(this);
        bar.setTitle(getString(R.string.video));
        return bar;
    }

    @Override
    public View createContentView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = dip2px(16);
        root.setPadding(padding, padding, padding, padding);
        CheckBox sound = new CheckBox(this);
        sound.setText(R.string.video_setting_sound);
        sound.setChecked(SettingsManager.getInstance(this).isVideoSoundOn());
        sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                SettingsManager.getInstance(VideoSettingActivity.this).setVideoMuted(!checked);
            }
        });
        root.addView(sound);
        return root;
    }
}
