package com.priravan.common.ui;

/**
 * A screen that reads its sizes from the resources of the current theme.
 */
public class ThemeBasedActivity extends BaseActivity {

    public int getDimensionPixelSize(int id) {
        return getResources().getDimensionPixelSize(id);
    }

    public int getDimensionPixelOffset(int id) {
        return getResources().getDimensionPixelOffset(id);
    }

    public int getDimenPx(int id) {
        return getDimensionPixelSize(id);
    }
}
