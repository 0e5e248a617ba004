/*
 * Forwards package add and remove broadcasts, and any other broadcast with a non-empty action, to
 * MarketService as operation type 2. Two instances, one built with isDynamic true, share the
 * static globalPkg and dynamicPkg. When both receive the same package event, the second one to run
 * clears the recorded name and returns without forwarding.
 */
package com.priravan.market.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.Logger;
import unnamed.StringUtils2;

public class MarketReceiver extends BroadcastReceiver {
	/**
	 * Picks the branch below. The dynamic instance records into dynamicPkg, and the other instance
	 * records into globalPkg.
	 */
	private boolean isDynamic = false;
	private static String globalPkg = "";
	private static String dynamicPkg = "";
	public MarketReceiver(boolean isD) {
		isDynamic = isD;
	}
	public MarketReceiver() {
		this(false);
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && context != null) {
			String action = intent.getAction();
			if (!StringUtils2.isEmpty(action)) {
				if (action.equals(Intent.ACTION_PACKAGE_ADDED) || action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
					final String packageName = MarketService.stripPackagePrefix(intent.getDataString());
					Logger.debug("ACTION_PACKAGE_ packageName " + packageName + ", sDynamicPkg " + dynamicPkg + ", sGlobalPkg " + globalPkg + ", isDynamic " + isDynamic + ",action " + action);
					boolean isDPkg = dynamicPkg.equals(packageName);
					boolean isGPkg = globalPkg.equals(packageName);
					// a package event already taken by the other receiver instance is skipped here
					if (isDynamic) {
						if (!isDPkg) {
							if (isGPkg) {
								globalPkg = "";
								return;
							}
							dynamicPkg = packageName;
						}
					} else {
						if (isDPkg) {
							dynamicPkg = "";
							return;
						}
						if (!isGPkg) {
							globalPkg = packageName;
						}
					}
					Logger.debug("ACTION_PACKAGE_  start process " + packageName + " isDynamic " + isDynamic);
				}
				final Intent intent_ = new Intent();
				intent_.setClass(context, MarketService.class);
				intent_.putExtra("EXTRA_INTENT", intent);
				intent_.putExtra("EXTRA_OPT_TYPE", 2);
				context.startService(intent_);
			}
		}
	}
}
