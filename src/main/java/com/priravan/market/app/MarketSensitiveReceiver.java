/*
 * Forwards each broadcast to MarketService as operation type 1, the connectivity path. If the
 * service cannot be started, the error is logged instead of thrown.
 */
package com.priravan.market.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.Logger;

public class MarketSensitiveReceiver extends BroadcastReceiver {
	private boolean ignoreNext = false;
	public MarketSensitiveReceiver(boolean ignore) {
		ignoreNext = ignore;
	}
	public MarketSensitiveReceiver() {
		this(false);
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// An instance built with true drops the first broadcast it gets after construction and
		// forwards all later ones.
		if (ignoreNext) {
			ignoreNext = false;
			return;
		}
		if (intent == null || context == null)
			return;
		final Intent intent_ = new Intent();
		intent_.setClass(context, MarketService.class);
		intent_.putExtra("EXTRA_INTENT", intent);
		intent_.putExtra("EXTRA_OPT_TYPE", 1);
		try {
			context.startService(intent_);
		} catch (Throwable e) {
			Logger.logException(e);
		}
	}
}
