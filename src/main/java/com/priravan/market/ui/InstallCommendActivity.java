/*
 * Shows a screen after an app finishes installing. The package name passed in the intent selects a
 * download record, whose name and icon fill a fixed-height header. A bottom bar offers closing the
 * screen or launching that app. When the download manager holds recommended apps for the package
 * and at least one of them is not installed, a tip line and a list of those apps fill the space
 * between header and bar; otherwise an empty view fills it. onCreate builds the whole view tree in
 * code, then hands the icon and GIF URLs to ImageLoader3 with the activity itself as ImageTarget,
 * whose callbacks end in updateIcon.
 */
package com.priravan.market.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.List;

import unnamed.OpPathLabels;
import unnamed.AppDownloadManager;
import unnamed.SettingsManager;
import unnamed.StringUtils2;
import unnamed.ImageUtils;
import unnamed.ImageLoader3;
import unnamed.DrawableCache;
import unnamed.ListEntry;
import unnamed.AppBannerParser;
import unnamed.BaseRequest;
import unnamed.InstallEventHelper;
import unnamed.FeatureListAdapter;

public class InstallCommendActivity extends MarketBaseActivity implements View.OnClickListener, ImageLoader3.ImageTarget {

    /**
     * Set once in onCreate; the header, both URL getters and onClick read it, so they rely on
     * onCreate having passed its null check.
     */
    private DownloadInfo downloadInfo;
    /**
     * Stays null when no uninstalled recommendation exists, which is why onDestroy checks it
     * before unregistering.
     */
    private InstallAppAdapter adapter;
    /**
     * Static and animated icon views are created in createTopLayout and occupy the same cell;
     * updateIcon shows exactly one of them at a time.
     */
    private IconView iconView;
    private GifImageView gifIconView;
    protected ImageLoader3 imageLoader;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The same id is closed in onDestroy with exit, commit and flush.
        OpPathLabels.enter(137363456L);
        String pkgName = this.getIntent().getStringExtra("EXTRA_PKG_NAME");
        // A missing or empty extra closes the screen before anything is reported or built, so
        // adapter stays null.
        if (StringUtils2.isEmpty(pkgName)) {
            this.closeActivity();
            return;
        }
        InstallEventHelper.report(this, 2, pkgName);
        downloadInfo = AppDownloadManager.getInstance(this).queryByPackage(pkgName);
        // No download record for the package means there is nothing to show, and every later step
        // reads downloadInfo.
        if (downloadInfo == null) {
            this.closeActivity();
            return;
        }
        boolean hasRecommend = false;
        // The map is keyed by package name, so get yields null when no recommendations were stored
        // for this package.
        List<AppInfo> appList = AppDownloadManager.getInstance(this).getRecommendApps().get(pkgName);
        // The list is shown only if at least one recommended app is not installed yet
        if (appList != null && appList.size() > 0) {
            AppManager am = AppManager.getInstance(this);
            for (int i = 0; i < appList.size(); i++) {
                AppInfo appInfo = appList.get(i);
                // Stops at the first app not installed at its version code; e.g. with three apps
                // where only the third is missing, hasRecommend becomes true at i = 2.
                if (am.isInstalled(appInfo.getPackageName(), appInfo.getVersionCode())) continue;
                hasRecommend = true;
                break;
            }
        }
        View contentView = null;
        if (!hasRecommend) {
            contentView = new View(this);
        } else {
            MarketListView listView = new MarketListView(this);
            // The adapter receives the whole list, installed entries included; the loop above only
            // decides whether the list appears.
            adapter = new InstallAppAdapter(this, (List<? extends AppInfo>)appList, listView);
            // Paired with unregisterListeners in onDestroy.
            adapter.registerListeners();
            listView.setAdapter(this.adapter);
            contentView = listView;
        }
        RelativeLayout outerLayout = new RelativeLayout(this);
        outerLayout.setBackgroundColor(this.resolveColor(R.color.white));
        RelativeLayout.LayoutParams brlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        brlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The bar carries the id dlg_button_bar, set in createButtonBar, which the ABOVE rules
        // below refer to; RelativeLayout resolves those rules by id, so the ids must stay in step.
        outerLayout.addView(this.createButtonBar(), brlp);

        int top_layout_height = this.dipToPx(160.0F);
        RelativeLayout.LayoutParams ttlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, top_layout_height);
        ttlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // createTopLayout gives the header the id top_layout, used by the BELOW rules in both
        // branches.
        outerLayout.addView(this.createTopLayout(pkgName), ttlp);

        if (!hasRecommend) {
            RelativeLayout.LayoutParams hrlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            hrlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            hrlp.addRule(RelativeLayout.BELOW, R.id.top_layout);
            hrlp.addRule(RelativeLayout.ABOVE, R.id.dlg_button_bar);
            // The empty view stretches between the header and the bar, and a 1 px divider sits
            // directly above the bar.
            outerLayout.addView(contentView, hrlp);
            View horizontalDivider = new View(this);
            horizontalDivider.setId(R.id.scene_divider_line);
            horizontalDivider.setBackgroundDrawable(this.getDrawableById(R.drawable.divider));
            RelativeLayout.LayoutParams hdlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
            hdlp.addRule(RelativeLayout.ABOVE, R.id.dlg_button_bar);
            outerLayout.addView(horizontalDivider, hdlp);
        } else {
            View dividerLine = new View(this);
            dividerLine.setId(R.id.divider_line);
            dividerLine.setBackgroundDrawable(this.getDrawableById(R.drawable.divider));
            // This 8 dp band separates the header from the tip line placed below it.
            int dividerLineHeight = this.dipToPx(8.0F);
            RelativeLayout.LayoutParams ddlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dividerLineHeight);
            ddlp.addRule(RelativeLayout.BELOW, R.id.top_layout);
            outerLayout.addView(dividerLine, ddlp);

            TextView rcmdInsTips = new TextView(this);
            rcmdInsTips.setId(R.id.recommend_install_top);
            rcmdInsTips.setEllipsize(TextUtils.TruncateAt.END);
            rcmdInsTips.setLines(1);
            rcmdInsTips.setGravity(Gravity.CENTER_VERTICAL);
            rcmdInsTips.setTextColor(this.resolveTextColor(R.color.item_title));
            rcmdInsTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getDimensionSize(R.dimen.list_item_title_text_size));
            int maxLen = 8;
            String tipAppName = this.downloadInfo.getName();
            // Names longer than maxLen are cut and marked; e.g. a 14-character name keeps its
            // first 8 characters plus "...", while an 8-character name is shown whole.
            rcmdInsTips.setText(this.formatResString(R.string.install_recommend_tip, new Object[]{tipAppName.length() > maxLen ? tipAppName.substring(0, maxLen) + "..." : tipAppName}));
            int bannerSinglePadding = this.getDimensionSize(R.dimen.banner_single_padding);
            int connectImageViewVPadding = this.dipToPx(9.0F);
            // Left and top padding come from banner_single_padding, right padding is 0 and bottom
            // padding is 9 dp.
            rcmdInsTips.setPadding(bannerSinglePadding, bannerSinglePadding, 0, connectImageViewVPadding);
            RelativeLayout.LayoutParams dlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            dlp.addRule(RelativeLayout.BELOW, R.id.divider_line);
            outerLayout.addView(rcmdInsTips, dlp);
            RelativeLayout.LayoutParams hrlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            hrlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            hrlp.addRule(RelativeLayout.BELOW, R.id.recommend_install_top);
            hrlp.addRule(RelativeLayout.ABOVE, R.id.dlg_button_bar);
            // Placing the list below the tip and above the bar confines it to the remaining
            // height, where it scrolls.
            outerLayout.addView(contentView, hrlp);
        }
        this.setContentView(outerLayout);
        imageLoader = ImageLoader3.getInstance(this);
        // The static icon is requested unless the GIF URL is a GIF whose movie is already cached;
        // e.g. a non-GIF URL leads to both requests.
        if ((!ImageUtils.isGifUrl(getGifUrl())) || (DrawableCache.getMovie(getGifUrl()) == null)) {
            imageLoader.displayImage(getIconUrl(), this);
        }
        // The GIF URL is requested in every case; setDrawable shows its result only once its movie
        // is cached.
        imageLoader.displayImage(getGifUrl(), this);
    }

    /**
     * Builds two equal-width text buttons with a 1 px divider between them; both report clicks to
     * this activity, and onClick tells them apart by id.
     */
    private View createButtonBar() {
        LinearLayout barLayout = new LinearLayout(this);
        barLayout.setId(R.id.dlg_button_bar);
        barLayout.setOrientation(LinearLayout.HORIZONTAL);
        barLayout.setGravity(Gravity.CENTER_VERTICAL);
        TextView sureBtn = new TextView(this);
        // This button's id has no case of its own in onClick, so a click only closes the screen.
        sureBtn.setId(R.id.dlg_button_neutral_divider);
        sureBtn.setGravity(Gravity.CENTER);
        sureBtn.setText(this.getResString(R.string.finish_choose));
        sureBtn.setBackgroundResource(R.drawable.btn_dlg);
        sureBtn.setTextColor(this.resolveColor(R.color.item_title));
        sureBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getDimensionPixelSize(R.dimen.dlg_button_text_size));
        sureBtn.setOnClickListener(this);

        View barDivider = new View(this);
        barDivider.setBackgroundResource(R.drawable.divider);
        LinearLayout.LayoutParams dividerParam = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);

        TextView lookBtn = new TextView(this);
        lookBtn.setId(R.id.dlg_button_negative_divider);
        lookBtn.setGravity(Gravity.CENTER);
        lookBtn.setText(this.getResString(R.string.open));
        lookBtn.setBackgroundResource(R.drawable.btn_dlg);
        lookBtn.setTextColor(this.resolveColor(R.color.dlg_btn_other));
        lookBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getDimensionPixelSize(R.dimen.dlg_button_text_size));
        lookBtn.setOnClickListener(this);

        int textViewHeight = this.getDimensionPixelSize(R.dimen.dlg_button_bar_height);
        LinearLayout.LayoutParams textViewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, textViewHeight);
        textViewParam.gravity = Gravity.CENTER;
        // With weight 1 each, the two buttons split the width left over after the divider.
        textViewParam.weight = 1.0f;
        barLayout.addView(sureBtn, textViewParam);
        barLayout.addView(barDivider, dividerParam);
        barLayout.addView(lookBtn, textViewParam);
        return barLayout;
    }

    /**
     * Builds a centered vertical column: the icon cell, the app name, and a subtitle with an
     * install icon on its left.
     */
    private View createTopLayout(String pkgName) {
        LinearLayout jumpLayout = new LinearLayout(this);
        jumpLayout.setGravity(Gravity.CENTER);
        jumpLayout.setOrientation(LinearLayout.VERTICAL);
        jumpLayout.setId(R.id.top_layout);

        int iconSideLen = this.getDimensionPixelSize(R.dimen.list_icon_side);

        RelativeLayout ic = new RelativeLayout(this);
        ic.setId(R.id.item_icon_container);
        iconView = new IconView(this);
        iconView.setId(R.id.list_icon);
        iconView.setDefaultResource(R.drawable.ic_app_default);
        RelativeLayout.LayoutParams icParam = new RelativeLayout.LayoutParams(iconSideLen, iconSideLen);
        ic.addView(iconView, icParam);

        gifIconView = new GifImageView(this);
        gifIconView.setId(R.id.list_gif_icon);
        gifIconView.autoPlay = true;
        gifIconView.setGifSize(iconSideLen, iconSideLen);
        RelativeLayout.LayoutParams gifParam = new RelativeLayout.LayoutParams(iconSideLen, iconSideLen);
        // Neither icon view has layout rules, so both sit at the top-left of the container and
        // overlap at the same size.
        ic.addView(gifIconView, gifParam);

        LinearLayout.LayoutParams icLp = new LinearLayout.LayoutParams(iconSideLen, iconSideLen);
        jumpLayout.addView(ic, icLp);

        TextView title = new TextView(this);
        title.setId(R.id.title);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setLines(1);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(this.resolveTextColor(R.color.item_title));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getDimensionSize(R.dimen.list_item_title_text_size));
        title.setText(this.downloadInfo.getName());
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tlp.topMargin = this.dipToPx(8.0F);
        jumpLayout.addView(title, tlp);

        TextView subTitle = new TextView(this);
        subTitle.setId(R.id.title_layout_subject_app);
        subTitle.setEllipsize(TextUtils.TruncateAt.END);
        subTitle.setLines(1);
        subTitle.setGravity(Gravity.CENTER);
        subTitle.setTextColor(this.resolveTextColor(R.color.item_content));
        subTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getDimensionSize(R.dimen.list_item_info_text_size));
        // The subtitle text is a fixed string literal rather than a string resource.
        subTitle.setText("\u8f6f\u4ef6\u5b89\u88c5\u5b8c\u6210");
        Drawable okIcon = this.loadDrawable(R.drawable.install_ok);
        int okIconSide = this.getDimensionSize(R.dimen.forum_icon_height);
        // setCompoundDrawables draws with the drawable's own bounds, so without setBounds the icon
        // would have no size.
        okIcon.setBounds(0, 0, okIconSide, okIconSide);
        subTitle.setCompoundDrawablePadding(this.dipToPx(5.0F));
        subTitle.setCompoundDrawables(okIcon, null, null, null);
        LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        slp.topMargin = this.dipToPx(9.0F);
        jumpLayout.addView(subTitle, slp);
        return jumpLayout;
    }

    @Override
    public Drawable getDefaultDrawable(Object obj) {
        // With GIFs disabled no placeholder is offered; otherwise the cached drawable for the key
        // is returned.
        if (!isGifEnabled()) {
            return null;
        }
        return DrawableCache.getDrawable(obj);
    }

    @Override
    public Drawable getErrorDrawable(Object obj) {
        // The GIF is loaded through ImageUtils with the hash code of its URL as the cache key. Other
        // URLs are read from the cache first and fetched remotely on a miss, keyed by
        // obj.hashCode().
        if (obj.equals(getGifUrl())) {
            return ImageUtils.loadDrawableWithType(this, getGifUrl(), getGifUrl(), String.valueOf(getGifUrl().hashCode()), ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD);
        }
        String cacheKey = String.valueOf(obj.hashCode());
        Drawable cached = ImageLoader3.loadDrawableWithSize(this, cacheKey, false, obj.equals(getIconUrl()) ? ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD : ImageLoader3.ImageSize.ICON_DEFAULT_IMAGELOAD);
        if (cached != null) {
            return cached;
        }
        return ImageLoader3.fetchDrawableWithSize(this, cacheKey, (String)obj, false, obj.equals(getIconUrl()) ? ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD : ImageLoader3.ImageSize.ICON_DEFAULT_IMAGELOAD);
    }

    @Override
    public boolean needsLoad(Object obj) {
        // True only for this screen's icon or GIF URL, and only while the GIF setting is on, so
        // with the setting off even the icon URL answers false.
        return ((obj.equals(getIconUrl())) || (obj.equals(getGifUrl()))) && (isGifEnabled());
    }

    public boolean isGifEnabled() {
        // Read on every call, so a change to the setting applies at the next callback.
        return SettingsManager.getInstance(this).isGifEnabled();
    }

    @Override
    public void setDrawable(Object key, Drawable drawable) {
        // An icon result is cached and retained before it is shown with a fade; a GIF result is
        // shown without a fade only once its movie is cached; any other key is ignored.
        if (key.equals(getIconUrl())) {
            DrawableCache.putDrawable(key, drawable);
            DrawableCache.retainDrawable(drawable);
            updateIcon(drawable, true);
        } else if ((key.equals(getGifUrl())) && (DrawableCache.getMovie(getGifUrl()) != null)) {
            updateIcon(drawable, false);
        }
    }

    private String getIconUrl() {
        // Both URLs are read afresh from downloadInfo on each call rather than kept in fields.
        return this.downloadInfo.getIconUrl();
    }

    private String getGifUrl() {
        return this.downloadInfo.getGifUrl();
    }

    // Shows the animated icon when one is cached and enabled, otherwise the static icon
    private void updateIcon(Drawable drawable, boolean fadeIn) {
        // All three checks must pass to show the animation: the URL is a GIF, its movie is cached,
        // and GIFs are enabled.
        if ((ImageUtils.isGifUrl(getGifUrl())) && (DrawableCache.getMovie(getGifUrl()) != null) && (isGifEnabled())) {
            gifIconView.autoPlay = true;
            iconView.setVisibility(View.INVISIBLE);
            gifIconView.setVisibility(View.VISIBLE);
            gifIconView.setGifUrl(getGifUrl());
            gifIconView.setPaused(false);
        } else {
            gifIconView.setVisibility(View.INVISIBLE);
            iconView.setVisibility(View.VISIBLE);
            // The drawable passed in is used only in this branch, so a GIF callback that lands
            // here shows that drawable statically.
            iconView.setIcon(drawable, fadeIn);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dlg_button_negative_divider:
                // The open button launches the installed package, passing the download id along,
                // and then closes the screen.
                this.launchApp(downloadInfo.getPackageName(), downloadInfo.getId());
                this.closeActivity();
                break;
            default:
                // Every other click, including the finish button, only closes the screen.
                this.closeActivity();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the path label entered in onCreate, then commits and flushes it before the
        // adapter is released.
        OpPathLabels.exit(137363456L, true);
        OpPathLabels.commit();
        OpPathLabels.flush();
        if (adapter != null) {
            adapter.unregisterListeners();
        }
        super.onDestroy();
    }

    /**
     * Shows recommended apps without a header and tags list events with the fixed ids returned by
     * the overrides below.
     */
    class InstallAppAdapter extends FeatureListAdapter {

        public InstallAppAdapter(MarketBaseActivity activity, List<? extends AppInfo> list, ListView listView) {
            super(activity, list, listView);
        }

        public boolean showsHeader() {
            return false;
        }

        /**
         * Fixed path ids that tag this list's events. The same item id, 137363462, is returned by
         * getTopPadding and by getItemStats for click type 0.
         */
        @Override
        public int getStatsForPosition(int i) {
            return 137363467;
        }

        @Override
        protected BaseRequest loadData(List items, List banners, int start, int limit) {
            // Delegates to createLoader so a subclass can supply the request; this class's
            // createLoader returns null.
            return createLoader(items, banners, start, limit);
        }

        protected AppBannerParser createLoader(List<AppInfo> items, List<ListEntry> banners, int start, int limit) {
            return null;
        }

        @Override
        public int getTopPadding() {
            return 137363462;
        }

        @Override
        protected int getExtraViewType(int state) {
            // States 8, 5, 4 and 0 map to fixed ids; any other state yields 0.
            switch (state) {
                case 8:
                    return 137363460;
                case 5:
                    return 137363459;
                case 4:
                    return 137363461;
                case 0:
                    return 137363458;
            }
            return 0;
        }

        @Override
        public int getItemStats(int parentPosition, int position) {
            // Positions 0 to 4 get fixed ids; e.g. position 5 or later falls through to the
            // superclass.
            switch (position) {
                case 0:
                    return 137363462;
                case 1:
                    return 137363463;
                case 2:
                    return 137363464;
                case 3:
                    return 137363465;
                case 4:
                    return 137363466;
            }
            return super.getItemStats(parentPosition, position);
        }

        @Override
        public int getListPadding() {
            return 137363468;
        }

        @Override
        protected int getClickSourceId() {
            return 137363457;
        }

        @Override
        protected CharSequence getItemCenterInfo(int position, AppInfo appInfo) {
            MarketBaseActivity ctx = getActivity();
            // The variable named status holds the version name, which getStatusText receives
            // together with size, package name and version code.
            String status = appInfo.getVersionName();
            long size = appInfo.getSize();
            String pkgName = appInfo.getPackageName();
            int versionCode = appInfo.getVersionCode();
            return AppManager.getStatusText(ctx, status, size, pkgName, versionCode);
        }

        @Override
        protected CharSequence getItemDescription(int position, AppInfo appInfo) {
            // Download count followed by the downloadnums resource string, e.g. 1200 and the
            // resource suffix.
            return appInfo.getDownloadCount() + getActivity().getResString(R.string.downloadnums);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            super.onItemClick(parent, view, position, id);
            // The superclass handles the click first, then the screen closes.
            closeActivity();
        }
    }
}
