package com.priravan.market.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import unnamed.ImageLoader3;
import unnamed.NetworkManager;

/**
 * Screenshots full screen, one a page, starting at EXTRA_POS. On Wi-Fi the pictures are
 * EXTRA_WIFI_PIC, else EXTRA_3G_PIC; the thumbnails (EXTRA_THUMBS_WIFI, EXTRA_THUMBS) stand in
 * until a picture arrives. A tap closes the screen.
 */
public class ScreenshotsActivity extends MarketBaseActivity implements View.OnClickListener {

    private String[] pictures;
    private String[] thumbs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean wifi = NetworkManager.getInstance(this).isWifi();
        pictures = getIntent().getStringArrayExtra(wifi ? "EXTRA_WIFI_PIC" : "EXTRA_3G_PIC");
        thumbs = getIntent().getStringArrayExtra(wifi ? "EXTRA_THUMBS_WIFI" : "EXTRA_THUMBS");
        if (pictures == null) {
            pictures = new String[0];
        }
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new ScreenshotPagerAdapter());
        int position = getIntent().getIntExtra("EXTRA_POS", 0);
        if (position >= 0 && position < pictures.length) {
            pager.setCurrentItem(position);
        }
        setContentView(pager);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    private class ScreenshotPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pictures.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ImageView image = new ImageView(ScreenshotsActivity.this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setOnClickListener(ScreenshotsActivity.this);
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            String thumb = thumbs != null && position < thumbs.length ? thumbs[position] : null;
            ImageLoader3.getInstance(ScreenshotsActivity.this).displayImageWithFallback(
                    pictures[position], thumb, new ImageLoader3.ImageTarget() {
                        @Override
                        public void setDrawable(Object key, Drawable d) {
                            image.setImageDrawable(d);
                        }

                        @Override
                        public Drawable getErrorDrawable(Object key) {
                            return null;
                        }

                        @Override
                        public Drawable getDefaultDrawable(Object key) {
                            return null;
                        }

                        @Override
                        public boolean needsLoad(Object key) {
                            return true;
                        }
                    });
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
