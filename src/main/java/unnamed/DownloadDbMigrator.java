/*
 * Moves download tasks, update-ignore settings and deleted-banner records from older database
 * files into the current stores, then deletes the old files. Download tasks come from
 * goapk_download.db if it exists and otherwise from anzhi.db. In both cases the new
 * DownloadDatabase is cleared first and the app's own package is skipped. Update settings come
 * from anzhi.db if present, otherwise from goapk_asset.db, and deleted banners come from
 * anzhi_new.db. Everything runs inside one try block, so an exception is logged and stops the
 * remaining steps, and nothing already done is rolled back.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.DownloadInfoForAnzhiDB;

import java.io.File;
import java.util.List;

public class DownloadDbMigrator {
    /**
     * Each source is detected by checking that its file exists in the app's database directory
     * before its DAO is opened. The File objects are resolved once and reused for the final
     * deletion.
     */
    public static void migrateOldDatabases(Context context) {
        DownloadInfo info;
        String serializedString;
        DownloadDatabase downloadDatabase;
        int index;
        try {
            String oldAnzhiDbName = "anzhi.db";
            String oldAnzhiNewDbName = "anzhi_new.db";
            String downloadDbName = "goapk_download.db";
            String oldAssetName = "goapk_asset.db";
            String analysisDbName = "analysis.db";
            String behaviorDbName = "behavior.db";

            File downloadDbFile = context.getDatabasePath(downloadDbName);
            File oldAssetFile = context.getDatabasePath(oldAssetName);
            File analysisDbFile = context.getDatabasePath(analysisDbName);
            File behaviorDbFile = context.getDatabasePath(behaviorDbName);
            File anzhiDbFile = context.getDatabasePath(oldAnzhiDbName);
            File anzhiNewDbFile = context.getDatabasePath(oldAnzhiNewDbName);

            // The goapk download database takes priority: when it exists, download rows in
            // anzhi.db are not read at all.
            if (downloadDbFile.exists()) {
                OldDownloadTaskDao oldDownloadTaskDao = OldDownloadTaskDao.getInstance(context);
                OldDownloadDetailDao oldDownloadDetailDao = OldDownloadDetailDao.getInstance(context);

                downloadDatabase = DownloadDatabase.getInstance(context);
                // Clearing first means a repeat run does not double the rows, but it also drops
                // anything already in the new table.
                downloadDatabase.clear();

                List<OldDownloadRow> oldRows = oldDownloadTaskDao.query(null, null, null, null);
                // When the old task table is empty, neither the old task table nor the detail
                // table is cleared.
                if (!(oldRows == null || oldRows.size() <= 0)) {
                    index = 0;
                    int count = oldRows.size();
                    while (index < count) {
                        OldDownloadRow oldRow = oldRows.get(index);
                        String packageName = context.getPackageName();
                        // Rows for this app itself are not copied.
                        if (!packageName.equals(oldRow.getPackageName())) {
                            info = new DownloadInfo();
                            info.setAid(oldRow.getSoftId());
                            info.setAppName(oldRow.getAppName());
                            info.setPackageName(oldRow.getPackageName());
                            info.setSize((long) oldRow.getSize());
                            info.setVersionCode(oldRow.getVersionCode());
                            info.setVersionName(oldRow.getVersionName());
                            info.setAuthor(oldRow.getAuthor());
                            info.setIconUrl(oldRow.getIconUrl());
                            info.setDownloadUrl(oldRow.getDownloadUrl());
                            info.setState(toDownloadState(oldRow.getState()));
                            info.setCreateTime(oldRow.getCreateTime());
                            // Only a stored 1 counts as history.
                            info.setHistory(oldRow.getHistory() == 1);
                            // Details are looked up by soft_id through a hand-built where clause,
                            // and only the first matching row is used.
                            List<DownloadDetailRow> list = oldDownloadDetailDao.query(new StringBuilder("soft_id = ").append(oldRows.get(index).getSoftId()).toString(), null, null, null);
                            if (list != null && list.size() > 0) {
                                DownloadDetailRow oldDetailRow = list.get(0);
                                String url = oldDetailRow.getApkPath();
                                if (url != null) {
                                    // Rewrites the storage folder in the saved APK path, so
                                    // .../gomarket/x.apk becomes .../azplay/x.apk; a null path
                                    // stays null.
                                    url = url.replace("/gomarket/", "/azplay/");
                                }
                                info.setApkPath(url);
                                info.setIntegrateUrl(oldDetailRow.getIntegrateUrl());
                                // The queue flag, byte ranges and current bytes are set only when
                                // a detail row exists; without one they keep DownloadInfo's
                                // defaults.
                                info.setQueue(Boolean.valueOf(oldRow.getQueue()).booleanValue());
                                info.setRangeFrom((long) oldDetailRow.getRangeFrom());
                                info.setRangeTo((long) oldDetailRow.getRangeTo());
                                info.setCurrentBytes((long) oldDetailRow.getCurrentBytes());

                            }
                            long ref = downloadDatabase.insert(info);
                            // A -1 result is treated as a failed insert and is not logged.
                            if (ref != -1) {
                                serializedString = new StringBuilder("aid=").append(info.getAid()).append(",pkg =").append(info.getPackageName()).append(",size=").append(info.getSize()).append(",versionCode=").append(info.getVersionCode()).append(",versionName=").append(info.getVersionName()).append(",state=").append(info.getState()).append(",createTime=").append(info.getCreateTime()).append(",apkPath=").append(info.getApkPath()).append(",integrateUrl=").append(info.getIntegrateUrl()).append(",isqueue=").append(info.isQueue()).append(",rangeFrom=").append(info.getRangeFrom()).append(",rangeTo=").append(info.getRangeTo()).append(",currentBytes=").append(info.getCurrentBytes()).append(",isHistory=").append(info.isHistory()).toString();
                                Logger.log(new StringBuilder("copy task  from old table to new table ").append(serializedString).toString());
                            }

                        }
                        index++;
                    }
                    // The old tables are cleared only after the whole loop. An exception partway
                    // through therefore leaves them intact while the new table already holds the
                    // rows copied so far.
                    oldDownloadTaskDao.clear();
                    oldDownloadDetailDao.clear();
                }

            } else if (anzhiDbFile.exists()) {
                AnzhiDbDownloadDao anzhiDownloadDao = AnzhiDbDownloadDao.getInstance(context);
                downloadDatabase = DownloadDatabase.getInstance(context);
                downloadDatabase.clear();

                List<DownloadInfoForAnzhiDB> tasks = anzhiDownloadDao.queryAll();
                if (!(tasks == null || tasks.size() <= 0)) {
                    for (DownloadInfoForAnzhiDB task : tasks) {
                        String packageName = context.getPackageName();
                        if (!packageName.equals(task.getPackageName())) {
                            info = new DownloadInfo();
                            info.setAid(task.getAid());
                            info.setAlreadyDownloaded(task.getAlreadyDownloaded());
                            String apkPath = task.getApkPath();
                            if (apkPath != null) {
                                apkPath = apkPath.replace("/gomarket/", "/azplay/");
                            }
                            info.setApkPath(apkPath);
                            info.setAppName(task.getAppName());
                            info.setSize(task.getAppSize());
                            info.setVersionCode(task.getVersionCode());
                            info.setVersionName(task.getVersionName());
                            info.setAuthor(task.getAuthor());
                            info.setDownloadSource(task.getDownloadSource());
                            info.setCreateTime(task.getCreateTime());
                            info.setCurrentBytes((long) task.getCurrentBytes());
                            info.setDestIp(task.getDestIp());
                            info.setState(task.getDownloadState());
                            info.setDownloadFlag(task.getDownloadFlag());
                            info.setHistory(task.isHistory());
                            info.setIconUrl(task.getIconUrl());
                            info.setInstalling(task.isInstalling());
                            info.setIntegrateUrl(task.getIntegrateUrl());
                            info.setPackageName(task.getPackageName());
                            info.setPushId(task.getPushId());
                            info.setQueue(task.isQueue());
                            info.setRangeFrom((long) task.getRangeFrom());
                            info.setRangeTo((long) task.getRangeTo());
                            long ref = downloadDatabase.insert(info);
                            if (ref != -1) {
                                // The log line prints the task's own values, so apkPath here is
                                // the path before the folder rewrite.
                                serializedString = new StringBuilder("aid=").append(info.getAid()).append(",ActualUrl=").append(task.getActualUrl()).append(",AlreadyDownloaded=").append(task.getAlreadyDownloaded()).append(",apkPath=").append(task.getApkPath()).append(",appName=").append(task.getAppName()).append(",appSize=").append(task.getAppSize()).append(",versionCode=").append(task.getVersionCode()).append(",versionName=").append(task.getVersionName()).append(",author=").append(task.getAuthor()).append(",createTime=").append(task.getCreateTime()).append(",currentBytes=").append(task.getCurrentBytes()).append(",currentDownPart=").append(task.getCurrentDownPart()).append(",destIp=").append(task.getDestIp()).append(",downloadState=").append(task.getDownloadState()).append(",isHistory=").append(task.isHistory()).append(",iconUrl=").append(task.getIconUrl()).append(",installing=").append(task.isInstalling()).append(",integrateUrl=").append(task.getIntegrateUrl()).append(",mutipartUrlsString=").append(task.getMutipartUrlsString()).append(",packageName=").append(task.getPackageName()).append(",partSizeLimit=").append(task.getPartSizeLimit()).append(",pushId=").append(task.getPushId()).append(",queue=").append(task.isQueue()).append(",rangeFrom=").append(task.getRangeFrom()).append(",rangeTo=").append(task.getRangeTo()).toString();
                                Logger.log(new StringBuilder("copy task  from old table to new table ").append(serializedString).toString());
                            }
                        }
                    }
                }
                // Unlike the goapk branch, this clear runs even when the anzhi task list was
                // empty.
                anzhiDownloadDao.clear();

            }
            // anzhi.db is checked again apart from the download branch, so its update settings are
            // moved even when goapk_download.db supplied the tasks.
            if (anzhiDbFile.exists()) {
                UpdateSettingRecordDao updateSettingRecordDao = UpdateSettingRecordDao.getInstance(context);
                UpdateSettingDao updateSettingDao = UpdateSettingDao.getInstance(context);
                // Each record's package name, version code and ignore flag become one new
                // update-setting row, inserted one at a time.
                List<AppRow> records = updateSettingRecordDao.queryAll();
                if (!(records == null || records.size() <= 0)) {
                    for (AppRow record : records) {
                        UpdateSettingRow updateSettingRow = new UpdateSettingRow();
                        updateSettingRow.setPackageName(record.getPackageName());
                        updateSettingRow.setVersionCode(record.getVersionCode());
                        updateSettingRow.setIgnoreFlag(record.getIgnoreFlag());
                        updateSettingDao.insert(updateSettingRow);
                    }
                    updateSettingRecordDao.clear();
                }
                // anzhi.db is deleted right after its settings are moved. The clean-up below
                // deletes it again only if this delete failed.
                anzhiDbFile.delete();
            } else if (oldAssetFile.exists()) {
                UpdateSettingDao updateSettingDao = UpdateSettingDao.getInstance(context);
                OldUpdateSettingDao updateSettingDaoOld = OldUpdateSettingDao.getInstance(context);
                List<UpdateSettingRow> updateSettingRows = updateSettingDaoOld.queryAll();
                if (!(updateSettingRows == null || updateSettingRows.size() <= 0)) {
                    // The rows are inserted in one batch. The old table is cleared whatever count
                    // comes back; the count only decides whether the log line is written.
                    long count = (long) updateSettingDao.insertAll(updateSettingRows);
                    updateSettingDaoOld.clear();
                    if (count > 0) {
                        Logger.log("copy old table update_setting to new table");
                    }
                }
            }
            // anzhi_new.db is only read here; it is not among the files deleted below.
            if (anzhiNewDbFile.exists()) {
                OldDeletedBannerDao deletedBannerDao = OldDeletedBannerDao.getInstance(context);
                List<LaunchItemInfo> deletedBanners = deletedBannerDao.queryAll();
                if (deletedBanners != null && deletedBanners.size() > 0) {
                    for (int i = 0; i < deletedBanners.size(); i++) {
                        LaunchItemInfo item = deletedBanners.get(i);
                        // Each banner's title is overwritten with its size value as text before
                        // the copy.
                        item.setTitle(String.valueOf(item.getSize()));
                    }
                    long count = BannerDao.getInstance(context).insertAll(deletedBanners);
                    deletedBannerDao.clear();
                    if (count > 0) {
                        Logger.log("copy old table deleted_banner to new table");
                    }
                }
            }
            // Clean-up deletes each old file that is still present and logs success or failure. A
            // failed delete is not retried and does not stop the others.
            if (downloadDbFile.exists()) {
                serializedString = downloadDbFile.delete() ? " ->success" : " ->fail";
                Logger.log(new StringBuilder("delete database ").append(downloadDbFile.getName()).append(serializedString).toString());
            }

            if (oldAssetFile.exists()) {
                serializedString = oldAssetFile.delete() ? " ->success" : " ->fail";
                Logger.log(new StringBuilder("delete database ").append(oldAssetFile.getName()).append(serializedString).toString());
            }
            if (anzhiDbFile.exists()) {
                serializedString = anzhiDbFile.delete() ? " ->success" : " ->fail";
                Logger.log(new StringBuilder("delete database ").append(anzhiDbFile.getName()).append(serializedString).toString());
            }
            if (analysisDbFile.exists()) {
                serializedString = analysisDbFile.delete() ? " ->success" : " ->fail";
                Logger.log(new StringBuilder("delete database ").append(analysisDbFile.getName()).append(serializedString).toString());
            }
            if (behaviorDbFile.exists()) {
                serializedString = behaviorDbFile.delete() ? " ->success" : " ->fail";
                Logger.log(new StringBuilder("delete database ").append(behaviorDbFile.getName()).append(serializedString).toString());
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Maps the old string state names to numeric states; null or any unknown name gives 0.
     * Example: download_state_waiting gives 2 and download_state_complete gives 5.
     */
    private static int toDownloadState(String str) {
        int downloadState = 0;
        if ("download_state_downloading".equals(str)) {
            downloadState = 1;
        } else if ("download_state_downloading_pause".equals(str)) {
            downloadState = 3;
        } else if ("download_state_download_fault".equals(str)) {
            downloadState = 4;
        } else if ("download_state_waiting".equals(str)) {
            downloadState = 2;
        } else if ("download_state_complete".equals(str)) {
            downloadState = 5;
        } else if ("download_state_install_complete".equals(str)) {
            downloadState = 6;
        }
        return downloadState;
    }
}
