package com.priravan.market.ui;

/**
 * The search screen as opened from the home screen's search bar: SearchActivity under its own
 * activity entry, so the manifest can give this entry from main its own task and animation.
 */
public class SearchActivityFromMain extends SearchActivity {
}
