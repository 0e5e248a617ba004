package com.priravan.market.ui;

import android.os.Bundle;

import com.priravan.market.model.BannerVideoInfo;

import unnamed.BannerVideoView;

/**
 * Plays one video (EXTRA_VIDEO_INFO, a BannerVideoInfo) in a {@link BannerVideoView} that fills
 * the screen, from the start; the screen closes when the video ends or its back button is tapped.
 */
public class VideoActivity extends MarketBaseActivity {

    private BannerVideoView player;
    private boolean paused;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BannerVideoInfo info = getIntent().getParcelableExtra("EXTRA_VIDEO_INFO");
        if (info == null) {
            finish();
            return;
        }
        // The auto-play display type: the video fills this screen, which closes when it ends.
        info.setDisplayType(1);
        player = new BannerVideoView(this, info, 1);
        setContentView(player.getFullScreenContainer());
        player.resumePlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.pausePlayer(false);
            paused = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null && paused) {
            paused = false;
            player.resumePlayer();
        }
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.destroyPlayer();
        }
        super.onDestroy();
    }
}
