package com.priravan.market.ui;

import android.os.Bundle;

import unnamed.AvatarDialogManager;

/**
 * Asks whether the new avatar is taken with the camera or picked from the gallery. The two rows
 * come from AvatarDialogManager, which tells its listener and closes this dialog; the cancel
 * button only closes it.
 */
public class PhotosActionPickerDialogActivity extends DialogActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDialog().setTitleVisible(false);
        getDialog().setPositiveButtonVisible(false);
        getDialog().setContentView(AvatarDialogManager.getInstance(this).createDialogView(this));
    }
}
