/*
 * Keeps splash images in step with the server. refresh, rate-limited by a preference interval,
 * fetches the splash list, inserts or updates each entry in SplashLogoDao and downloads its top
 * and bottom images into the screenshot directory. Each image file is named after the hashCode of
 * its URL. refresh then deletes the files of entries not in the new list. getSplash picks the
 * entry for a given time from the database and decodes whichever of its two image files exist into
 * bitmaps. refreshAsync runs refresh on TaskRunner, and the singleton plus the synchronized block
 * keep refreshes from overlapping.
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
import java.util.ArrayList;
import java.util.List;

public class SplashCacheManager {

    private static SplashCacheManager instance;
	private Context context;
	
	/**
	 * Time of the last refresh attempt in milliseconds. It starts at 0, so the first refresh
	 * always runs; it is set before the request is sent, so a failed request still waits a full
	 * interval.
	 */
	private long lastUpdateTime;
	/**
	 * Filled by splashStore.send during refresh. It holds only the most recent server list.
	 */
	private List<SplashInfo> splashes;
	private SplashLogoDao splashDatabase;
	private SplashLogoRequest splashStore;
	
	private SplashCacheManager(Context context) {
		this.context = context;
		this.splashStore = new SplashLogoRequest(this.context);
		this.splashDatabase = SplashLogoDao.getInstance(this.context);
	}
	
    public synchronized static SplashCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new SplashCacheManager(context);
        }
        return instance;
    }
    
	public void refresh() {
		synchronized (this) {
			
			if (NetworkManager.getInstance(context).isNetworkAvailable()) {
				int reqSplashInterval = AppPreferenceStore.getInstance(context).getReqSplashInterval();
				long now = System.currentTimeMillis();
				// A negative difference, caused by a clock moved backwards, also allows a refresh.
				// Example: with an interval of 3600 and a last attempt 600 seconds ago, 600 > 3600
				// is false and nothing happens.
				if (now - lastUpdateTime < 0 || (now - lastUpdateTime) / 1000 > reqSplashInterval) {
					lastUpdateTime = now;
					this.splashes = new ArrayList<SplashInfo>();
					
					int code = this.splashStore.setOutput(this.splashes).send();
					
					if (this.splashes != null && this.splashes.size() > 0) {
						
						for (int i = 0; i < this.splashes.size(); i++) {
							final SplashInfo item = this.splashes.get(i);
							// The logo key is matched with its single quotes doubled. An existing
							// row is updated, and the update result says whether the images must
							// be fetched again.
							boolean isExists = splashDatabase.queryFirst("logo_key = '" + String.valueOf(item.getLogoKey()).replace("'", "''") + "'") != null;
							
							Logger.logSplash("initData get info " + item + ",isExists " + isExists);
							
							boolean isUpdate = false;
							if(!isExists)
								splashDatabase.insert(item);
							else
								isUpdate = splashDatabase.updateLogo(item);
							
							File logFile = null;
							logFile = AzplayStorage.getScreenshotFile(context, item.getTopImageUrl().hashCode()+"");
							// Images are downloaded when the top file is missing or the entry
							// changed. Only the top file is checked, so a missing bottom file
							// alone does not cause a download.
							if (logFile == null || isUpdate) {
								downloadSplash(item.getTopImageUrl());
								downloadSplash(item.getBottomImageUrl());
							}
						}
						
						// Entries still in the database but absent from the new list lose their
						// image files. The database rows themselves are not removed here.
						List<SplashInfo> staleSplashes = splashDatabase.listExcluding(this.splashes);
						if(staleSplashes != null)
							deleteSplashFiles(staleSplashes);
					}
					else if (!BaseRequest.isErrorCode(code))
					{
						// An empty list with a non-error code means the server has no splashes, so
						// all stored image files are deleted. An error code keeps them.
						List<SplashInfo> allLogos = splashDatabase.loadAll();
						deleteSplashFiles(allLogos);
					}
				}
			}
		}
	}
	
    private void downloadSplash(String imgUrl) {
        InputStream is = null;
        try {
        	String cacheScreenDir = AzplayStorage.getScreenshotDirectory(context);
        	if (cacheScreenDir == null) {
        		Logger.logSplash("Not found adjust storage to save splash!");
        		return;
        	}
        	
        	// The download is skipped when the space reported for the directory is below
        	// 2*1024*1024.
        	if(DeviceUtils.getAvailableSpace(cacheScreenDir) < 2*1024*1024)
        	{
        		Logger.logSplash(cacheScreenDir+" vailable space not reach 2m !");
        		return;
        	}
        	
        	FileUtils.makeDirs(cacheScreenDir);
        	
        	File dFile = new File(cacheScreenDir + imgUrl.hashCode()+".tmp");
        	Logger.logSplash("start download splash " + dFile.getAbsolutePath());
        	if (dFile.exists()) {
        		Logger.logSplash("delete splash " + imgUrl.hashCode()+".tmp");
        		dFile.delete();
        	}
        	
        	HttpClientFactory httpCS = new HttpClientFactory();
            is = Codec.getInstance(context).open(httpCS, imgUrl, 0);
            if (is == null)
                return;
            
            byte[] buf = new byte[1024];
            int len;
            // The whole image is buffered in memory and written to a .tmp file, which is then
            // renamed to the bare hash name. A reader looking up the final name therefore never
            // sees a partly written file.
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            while ((len = is.read(buf)) != -1) {
                output.write(buf, 0, len);
            }
            
            FileUtils.makeDirs(cacheScreenDir);
            
            String url = cacheScreenDir + imgUrl.hashCode();
            File tmpFile = new File(url+".tmp");
            FileOutputStream fos = new FileOutputStream(tmpFile);
            try {
                fos.write(output.toByteArray(), 0, output.size());
            } finally {
                fos.close();
            }
            tmpFile.renameTo(new File(url));
            
            Logger.logSplash("write splash to file " + url);
        } catch (Exception e) {
        	Logger.logSplashError(e);
        } finally {
            try {
            	if(is != null)
            		is.close();
            } catch (IOException e) {
            	Logger.logSplashError(e);
            }
        }
	}
	
	public SplashInfo getSplash(long checkTime) {
		// The time is passed to the DAO in seconds, for example 1500000 ms becomes 1500.
		SplashInfo retSplash = splashDatabase.getSplashLogo(context, checkTime/1000);
		if (retSplash == null) {
			return null;
		}
		
		String filenameTop = retSplash.getTopImageUrl();
		if(filenameTop != null)
		{
			File file = AzplayStorage.getScreenshotFile(context,filenameTop.hashCode()+"");
			if (file != null && file.exists()) {
				try {
					Bitmap retBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					if (retBitmap != null) {
						retSplash.setTopBitmap(retBitmap);
					}
				} catch (OutOfMemoryError ex1) {
					Logger.error(ex1);
				} catch (Exception ex) {
					file.delete();
					Logger.error(ex);
				}
			}
		}
		
		String filenameBottom = retSplash.getBottomImageUrl();
		Logger.logSplash("bottomName " + filenameBottom);
		if(filenameBottom != null)
		{
			File file = AzplayStorage.getScreenshotFile(context,filenameBottom.hashCode()+"");
			if (file != null && file.exists()) {
				try {
					Bitmap retBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					if (retBitmap != null) {
						retSplash.setBottomBitmap(retBitmap);
					}
				} catch (OutOfMemoryError ex1) {
					Logger.error(ex1);
				} catch (Exception ex) {
					file.delete();
					Logger.logSplashError(ex);
				}
			}
			
		}
		
		// The entry is returned even when neither bitmap could be loaded, so callers must check
		// the bitmaps themselves.
		return retSplash;
	}
	
	/**
	 * The top URL is used without a null check, while the bottom URL is checked. Any exception
	 * ends the whole loop, and the exception is logged.
	 */
	private void deleteSplashFiles(List<SplashInfo> staleSplashes) {
		try
		{
			if(staleSplashes != null)
			{
				for (int i = 0; i < staleSplashes.size(); i++) {
					SplashInfo item = staleSplashes.get(i);
					File logFile = AzplayStorage.getScreenshotFile(context, item.getTopImageUrl().hashCode()+"");
					
					if (logFile != null && logFile.exists() && logFile.canWrite()) {
						logFile.delete();
					}
					if (item.getBottomImageUrl() != null) {
						File bottomFile = AzplayStorage.getScreenshotFile(context, item.getBottomImageUrl().hashCode()+"");
						if (bottomFile != null && bottomFile.exists() && bottomFile.canWrite()) {
							bottomFile.delete();
						}
					}
				}
			}
		}
		catch (Exception ex) {
			Logger.logSplashError(ex);
		}
	}
	
	public void refreshAsync() {
		TaskRunner.execute(new Runnable(){

			@Override
			public void run() {
				refresh();
			}});
	}
}
