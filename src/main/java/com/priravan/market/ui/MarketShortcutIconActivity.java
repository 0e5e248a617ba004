/*
 * Handles a tap on an app shortcut and then finishes. It removes the shortcut when the cached
 * clean state is 0. It then launches the package if it is installed, opens the APK at
 * EXTRA_SHORTCUT_PATH if that file is valid, or else opens AppDetailsActivity with an AppInfo
 * built from the shortcut extras. The chosen branch is recorded in shortcutType (3, 1 or 2) and
 * reported on a background task under BK_SHORT_CUT_ICON.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;

import unnamed.ApkFiles;
import unnamed.FileUtils;
import unnamed.Logger;
import unnamed.OnlineAnalysis;
import unnamed.OpPathLabels;
import unnamed.PrefsCache;
import unnamed.ShortcutManager;
import unnamed.TaskRunner;

public class MarketShortcutIconActivity extends MarketBaseActivity { 
    /**
     * Overwritten in every branch of onCreate before the report task is started.
     */
    private int shortcutType = 1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OpPathLabels.appendId(131092L);
        super.onCreate(savedInstanceState);
        final String pkgName = this.getIntent().getStringExtra("EXTRA_SHORTCUT_PKG");
        if (PrefsCache.getInstance(this).getShortcutIconCleanState() == 0) {
            ShortcutManager.getInstance(this).removeShortcut();
        }
        // Defaults to 0 when the extra is missing; it is used only in the details branch.
        final long appId = getIntent().getLongExtra("EXTRA_SHORTCUT_AID", 0L);
        final String filePath = getIntent().getStringExtra("EXTRA_SHORTCUT_PATH");
        // 判断是否已经安装，如果已经安装就打开
        if (AppManager.getInstance(this).hasInstalled(pkgName)) {
            shortcutType = 3;
            OpPathLabels.appendId(131091L);
            launchPackage(pkgName);
        // 如果已经存在了
        } else  if(FileUtils.isValidFile(filePath)){
            shortcutType = 1;
            OpPathLabels.appendId(131090L);
            ApkFiles.getInstance(this).openApkFile(this, filePath, this.getIntent().getStringExtra("EXTRA_SHORTCUT_PKG"));
        } else { 
            shortcutType = 2;
            OpPathLabels.appendId(131089L);
            AppInfo info = new AppInfo();
            info.setAppId(appId);
            info.setPackageName(pkgName);
            info.setName(this.getIntent().getStringExtra("EXTRA_SHORTCUT_NAME"));
            
            // The back-to-parent extras use tab and page index 0, and EXTRA_DATA carries the
            // partial AppInfo built above.
            Intent intent = new Intent(this,AppDetailsActivity.class);
            
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXTRA_BACK2PARENT", true);
            intent.putExtra("EXTRA_BACK2PARENT_TAB_INDEX", 0);
            intent.putExtra("EXTRA_BACK2PARENT_PAGE_INDEX", 0);
            intent.putExtra("EXTRA_DATA", info);
            intent.putExtra("EXTRA_DATA_TYPE", 11);
            startActivity(intent);
        }
        
        TaskRunner.runTask(new Runnable() {
            
            @Override
            public void run() {
                int statusCode = new OnlineAnalysis(MarketShortcutIconActivity.this.getApplicationContext()).setInput("BK_SHORT_CUT_ICON", shortcutType).send();
                Logger.error("BK_SHORT_CUT_ICON-----"+shortcutType+"-----"+statusCode);
            }
        });
        
        finish();
       
    }

    @Override
    public void setContentView(View view) {
        RelativeLayout layout = new RelativeLayout(this);
        layout.setBackgroundColor(resolveColor(android.R.color.transparent));
    }
}
