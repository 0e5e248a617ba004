/*
 * Keeps pop-up ads in a local table with their images on storage and picks the one to show.
 * syncPopAds replaces the table from the server when connected, then deleteInvalidAds removes
 * expired rows and their images and downloads any missing image for the rest. loadCurrentAd
 * selects an ad whose time window covers now and decodes its image into popBitmap, which
 * getPopBitmap exposes along with getCurrentAd. Each image file is named by the hashCode of its
 * icon URL.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 弹出广告管理类(负责加载，缓存，展现)
 */
public class PopAdManager {

    private static PopAdManager instance;

    private Context context;

    private AppDownloadManager storage;

    private PopAdDao adDao;

    /**
     * Set by loadCurrentAd to the first active ad, even when its image can't be shown; null until
     * then.
     */
    private BannerAdInfo currentAd;

    private Bitmap popBitmap;

    private PopAdManager(Context context) {
        this.context = context;
        this.storage = AppDownloadManager.getInstance(context);
        this.adDao = PopAdDao.getInstance(context);
    }

    public static synchronized PopAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new PopAdManager(context);
        }
        return instance;
    }

    public void syncPopAds() {
        if (NetworkManager.getInstance(context).isConnected()) {
            PopAdRequest request = new PopAdRequest(context);
            final List<BannerAdInfo> adList = new ArrayList<BannerAdInfo>();
            request.fetchInto(adList);
            int responseCode = request.send();
            // The table is cleared and refilled only on HTTP_OK; on any other code the old rows
            // stay. The cleanup below runs either way.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                adDao.clear();
                for (int i = 0; i < adList.size(); i++) {
                    BannerAdInfo info = adList.get(i);
                    adDao.insert(info);
                }
            }
            // 删除无效数据
            deleteInvalidAds();
        }
    }

    /**
     * 下载广告图片保存到本地
     */
    private void downloadAdImage(BannerAdInfo ad) {
        InputStream in = null;
        try {
            // Removes a leftover temporary file for this URL before downloading; it is the same
            // path written as the .tmp file below.
            String finalPath = AzplayStorage.getScreenshotPath(context,
                    ad.getIconUrl().hashCode() + ".tmp");
            File file = new File(finalPath);
            if (file.exists()) {
                Logger.info("POP_AD: delete pop ads image "
                        + ad.getIconUrl().hashCode() + ".tmp");
                file.delete();
            }
            HttpClientFactory clientFactory = new HttpClientFactory();
            Logger.info("POP_AD: iconUrl = " + ad.getIconUrl());
            in = Codec.getInstance(context).open(clientFactory, ad.getIconUrl(), 0);
            // A null stream means nothing was opened, so the method returns without writing a
            // file.
            if (in == null) {
                return;
            }
            // The whole image is buffered in memory first, so its byte count is known for the
            // free-space check.
            byte[] data = new byte[1024];
            int length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while ((length = in.read(data)) != -1) {
                out.write(data, 0, length);
            }
            if (storage.checkFreeSpace(out.size(), false)) {
                final String target = AzplayStorage.getScreenshotPath(context,
                        ad.getIconUrl().hashCode() + "");
                // Writes to target.tmp and renames to target only after the write succeeds, so a
                // failed write leaves no partial file at the final path; a URL hashing to 123 is
                // written as 123.tmp, then renamed to 123.
                File tfile = new File(target + ".tmp");
                FileOutputStream os = new FileOutputStream(tfile);
                try {
                    os.write(out.toByteArray(), 0, out.size());
                    tfile.renameTo(new File(target));
                } finally {
                    os.close();
                }
                Logger.info("POP_AD: write pop ads image to file "
                        + ad.getIconUrl().hashCode());
            } else {
                Logger.warn("POP_AD: Can not write pop ads image to file, SD card is not enough space!");
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.error(e);
                }
            }
        }
    }

    public boolean loadCurrentAd() {
        // Times are in seconds: at 1000 the query is 1000>=begin_time and 1000<=end_time, ordered
        // by begin_time, so the active ad with the earliest start is taken.
        long currentTime = System.currentTimeMillis() / 1000;
        String selection = currentTime + ">=begin_time and "
                + currentTime + "<=end_time";
        List<BannerAdInfo> list = adDao.query(selection, null, null,
                "begin_time");
        if (list != null && list.size() > 0) {
            currentAd = list.get(0);
            String finalPath = AzplayStorage.getScreenshotPath(context, ""
                    + currentAd.getIconUrl().hashCode());

            File file = new File(finalPath);
            // Without an image file nothing is decoded and false is returned, while currentAd
            // still points at the selected ad.
            if (file.exists()) {
                try {
                    // Returns true only when the image file exists and decodes, and the ad row is
                    // deleted only then. An OutOfMemoryError keeps the file, while any other error
                    // deletes it. popBitmap is not cleared when this returns false.
                    popBitmap = BitmapFactory.decodeFile(finalPath);
                    if (popBitmap != null) {
                        adDao.delete("ads_id=" + currentAd.getId());
                        Logger.info("POP_AD: exists popad id = " + currentAd.getId());
                        return true;
                    }
                } catch (OutOfMemoryError e) {
                    Logger.error(e);
                } catch (Exception e) {
                    file.delete();
                    Logger.error(e);
                }
            }
        }
        return false;
    }

    public Bitmap getPopBitmap() {
        return popBitmap;
    }

    public BannerAdInfo getCurrentAd() {
        return currentAd;
    }

    /**
     * 删除当前广告图片
     */
    public void deleteCurrentAdImage(long index) {
        // Works on currentAd, so loadCurrentAd must have set it; with it null the exception is
        // caught and logged.
        try {
            String finalPath = AzplayStorage.getScreenshotPath(context, ""
                    + currentAd.getIconUrl().hashCode());
            File file = new File(finalPath);
            file.delete();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * 删除无效数据
     */
    private void deleteInvalidAds() {
        // Seconds, the same unit getEndTime is compared in.
        long currentTime = System.currentTimeMillis() / 1000;
        List<BannerAdInfo> list = adDao.getAll();
        if (list != null && list.size() > 0) {
            StringBuilder ids = new StringBuilder();
            ids.append(" in (");
            for (int i = 0; i < list.size(); i++) {
                BannerAdInfo ad = list.get(i);
                String path = AzplayStorage.getScreenshotPath(context, ""
                        + ad.getIconUrl().hashCode());
                // An expired ad (now past its end time) has its image removed and its id added to
                // the delete clause, so expired ids 5 and 7 give ads_id in (5,7). A live ad whose
                // image file is missing is downloaded here, one after another on the calling
                // thread.
                if (currentTime > ad.getEndTime()) {
                    // A comma is added unless the clause still ends in its opening parenthesis,
                    // that is before every id except the first.
                    if (ids.charAt(ids.length() - 1) != '(') {
                        ids.append(",");
                    }
                    ids.append(ad.getId());
                    FileUtils.deleteRecursively(path);
                } else if (!FileUtils.exists(path)) {
                    downloadAdImage(ad);
                }
            }
            ids.append(")");
            Logger.info("POP_AD: delete invalid popad  " + ids.toString());
            adDao.delete("ads_id" + ids.toString());
        }
    }

}
