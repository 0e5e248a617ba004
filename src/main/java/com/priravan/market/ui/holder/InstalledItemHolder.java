package com.priravan.market.ui.holder;

import android.graphics.drawable.Drawable;

import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.ui.MarketBaseActivity;

import unnamed.AppItemViewHolder;
import unnamed.ListContext;

/**
 * A row of an installed app in the manage lists: name, size, version, the icon of where the app
 * is stored (phone or SD card) and one action, whose click goes to the state listener.
 */
public class InstalledItemHolder extends AppItemViewHolder<InstalledAppInfo> {

    public InstalledItemHolder(MarketBaseActivity activity, ListContext context, InstalledAppInfo info) {
        super(activity, context, info);
    }

    public void setIconDrawable(Drawable drawable) {
        setIconDrawable(drawable, false);
    }

    /** Drops the icon of the row's previous app. */
    public void clearIcon() {
        setIconDrawable(null, false);
    }
}
