package com.priravan.market.ui;

import android.os.Bundle;

import com.priravan.market.model.AppInfo;

/**
 * Apps by the author of the app in EXTRA_DATA (an AppInfo; EXTRA_DATA_TYPE 2) other than that app,
 * searched for as {@link ExternalActivity} searches apps by EXTRA_AUTHOR (but EXTRA_AUTHOR_APP).
 */
public class SameAuthorActivity extends ExternalActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppInfo appInfo = getIntent().getParcelableExtra("EXTRA_DATA");
        if (appInfo != null) {
            getIntent().putExtra("EXTRA_AUTHOR", appInfo.getAuthor());
            getIntent().putExtra("EXTRA_AUTHOR_APP", appInfo.getPackageName());
        }
        super.onCreate(savedInstanceState);
    }
}
