/*
 * Offers to turn on silent install by root and, when the dialog closes, can start pending updates.
 * The positive button closes the dialog at once, refreshes the root state on a background task,
 * and reports success or failure as a toast event on the UI thread. onDestroy asks AppManager for
 * the next pending dialog. When EXTRA_MULTI_UPDATE was set, it also splits the update list: apps
 * with a status-5 download record go to downloadAppsInBackground for installation, and the rest
 * are downloaded as a batch.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.DownloadInfo;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppDownloadManager;
import unnamed.TaskRunner;
import unnamed.SettingsManager;

public class MarketRootTipDialog extends DialogActivity {
    
    /**
     * Set from EXTRA_MULTI_UPDATE; onDestroy processes updates only when this is true.
     */
    private boolean multiUpdate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        multiUpdate = this.getIntent().getBooleanExtra("EXTRA_MULTI_UPDATE", false);
        
        initResources().setNegativeButtonVisible(true);
        initResources().setTitle(R.string.slient_installed);
        initResources().setTextContent(getString(R.string.dlg_msg_auto_install_root));
        initResources().setNegativeButtonVisible(false);
        initResources().setNeutralButtonVisible(false);
        initResources().setTitleExitVisible(true);
        initResources().setTitleExitClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initResources().setPositiveButtonText(R.string.on);
        initResources().setPositiveButtonListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                final SettingsManager settings = SettingsManager.getInstance(MarketRootTipDialog.this);
                // The dialog finishes before the root check runs, and the result is reported
                // afterwards through MarketBaseActivity.sendEvent.
                MarketRootTipDialog.this.finish();
              
                    TaskRunner.runInBackground(new Runnable() {

                        @Override
                        public void run() {
                            // refreshRootState runs on the background task, and its result is read
                            // once into rooted before the switch to the UI thread.
                            settings.refreshRootState();

                            final boolean rooted = settings.isRootEnabled();
                            runOnUi(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (rooted)
                                    {
                                        MarketBaseActivity.sendEvent(R.string.toast_root_successful, Toast.LENGTH_SHORT);
                                        if (!settings.isRootEnabled())
                                        {
                                            settings.setRootState(0);
                                        }
                                    }
                                    else
                                    {
                                        MarketBaseActivity.sendEvent(R.string.toast_root_failed, Toast.LENGTH_SHORT);
                                    }
                                }
                            });
                        }
                    });
            }
        });
    }
    @Override
    protected void onUiMessage(Message msg) {
        super.onUiMessage(msg);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance(this).showNextPending();
        if(multiUpdate){
            List<AppUpdateInfo> ups = new ArrayList<AppUpdateInfo>();
            List<AppUpdateInfo> updates = AppManager.getInstance(this).getUpdates(true);
            if(updates!=null){
                // Moves each update with a status-5 download record into ups; i-- makes the loop
                // re-check the same index after a removal. With [A(5), B, C(5)], A is removed and
                // B slides to index 0, then C is removed, leaving ups [A, C] and updates [B].
                for(int i=0; i<updates.size(); i++){
                    AppUpdateInfo appInfo = updates.get(i);
                    DownloadInfo info = AppDownloadManager.getInstance(this).getDownloadInfo(appInfo.getAppId());
                    if(info!=null && info.getStatus()==5){
                        ups.add(appInfo);
                        updates.remove(i);
                        i--;
                    }
                }
            }
         
            // The remaining updates are copied into a List<AppInfo> for the batch download, and
            // each callback asks AppManager to show the next pending dialog.
            if(updates!=null && updates.size()>0){
                List<AppInfo> apps = new ArrayList<AppInfo>();
                apps.addAll(updates);
                AppDownloadManager.getInstance(this).downloadAppListWithOption(this, apps, new AppDownloadManager.AppIdCallback() {
                    
                    @Override
                    public void onCallback(long appId) {
                        AppManager.getInstance(MarketRootTipDialog.this).showNextPending();
                    }
                }, true);
            }
            // Runs even when ups is empty, passing an empty id list to installSelected.
            downloadAppsInBackground(ups);
        }
    }
    
    /**
     * Collects the app ids on the background task and hands them to installSelected with its flag
     * set to true.
     */
    private void downloadAppsInBackground(final List<AppUpdateInfo> updates){
      TaskRunner.runInBackground(new Runnable() {
          
          final ArrayList<Long> ids = new ArrayList<Long>();
          @Override
          public void run() {

              for(int i=0; i<updates.size(); i++){
                  ids.add(updates.get(i).getAppId());
              }
              
              AppDownloadManager.getInstance(MarketRootTipDialog.this).installSelected(MarketRootTipDialog.this, ids,true);
              
          }
      });
      
  }
}
