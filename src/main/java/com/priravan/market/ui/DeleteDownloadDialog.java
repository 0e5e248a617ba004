package com.priravan.market.ui;

import android.os.Bundle;
import android.view.View;

import com.azyx.play.R;

import unnamed.AppDownloadManager;
import unnamed.TaskRunner;

/**
 * Confirms deleting downloads: the one of app DOWNLOADED_AID, or all when IS_DELETE_ALL. The
 * downloaded files go with the tasks.
 */
public class DeleteDownloadDialog extends DialogActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean deleteAll = getIntent().getBooleanExtra("IS_DELETE_ALL", false);
        final long aid = getIntent().getLongExtra("DOWNLOADED_AID", -1L);
        getDialog().setTitle(R.string.dlg_title_common);
        getDialog().setTextContent(R.string.dlg_msg_delete_download);
        getDialog().setPositiveButtonText(R.string.delete);
        getDialog().setPositiveButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AppDownloadManager manager = AppDownloadManager.getInstance(DeleteDownloadDialog.this);
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (deleteAll) {
                            manager.removeAll(true);
                        } else if (aid != -1L) {
                            manager.removeTask(aid, true);
                        }
                    }
                });
                finish();
            }
        });
    }
}
