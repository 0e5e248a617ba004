package com.priravan.market.ui.holder;

import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.ui.MarketBaseActivity;

import unnamed.ListContext;

/** A row of the move-app list: an installed app whose action moves it to the SD card or back. */
public class SoftMoveItemHolder extends InstalledItemHolder {

    public SoftMoveItemHolder(MarketBaseActivity activity, ListContext context, InstalledAppInfo info) {
        super(activity, context, info);
    }
}
