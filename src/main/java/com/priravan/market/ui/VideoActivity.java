package com.priravan.market.ui;

import android.os.Bundle;

import com.priravan.market.model.BannerVideoInfo;

import unnamed.BannerVideoView;

/**
 * Plays one video (EXTRA_VIDEO_INFO, a BannerVideoInfo) in a {@link BannerVideoView} that fills
 * the screen.
 */
public class VideoActivity extends MarketBaseActivity {

    private BannerVideoView player;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BannerVideoInfo info = getIntent().getParcelableExtra("EXTRA_VIDEO_INFO");
        if (info == null) {
            finish();
            return;
        }
        player = new BannerVideoView(this, info, 1);
        setContentView(player.getFullScreenContainer());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.pausePlayer(false);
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
