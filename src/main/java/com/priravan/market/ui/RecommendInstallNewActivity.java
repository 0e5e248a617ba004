package com.priravan.market.ui;

/**
 * The recommend-install dialog in its newer look: RecommendInstallItem and
 * RecommendInstallAdapter switch to larger icons and the new ticks under this activity, and
 * only apps the server marks as checked start selected.
 */
public class RecommendInstallNewActivity extends RecommendInstallActivity {
}
