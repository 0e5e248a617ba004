/*
 * Keeps pre-downloaded APK records, each tied to a trigger, and opens the installer for one when
 * its trigger fires and its show conditions still hold. Records load from PreDownloadDao into both
 * a map keyed by id and a list, and expired records are deleted at that point. addPreDownload
 * parses a positional JSON array from a DownloadInfo into a new or existing record and persists
 * it. onAction walks the list under the map's lock. Type 1 matches an added package name, type 2
 * matches a launch info, and type 3 posts a delayed show. Each show updates the last-shown time
 * and the read count.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.LaunchBaseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

public class PreDownloadManager implements AppManager.PackageListener{
	@SuppressLint("UseSparseArrays")
	private HashMap<Long, Runnable> delayedTasks=new HashMap<Long,Runnable>();	
	@SuppressLint("UseSparseArrays")
	private HashMap<Long,PreDownloadInfo> preDownloadInfos=new HashMap<Long,PreDownloadInfo>();
	public boolean hasPreDownloads(){
		return preDownloadInfos.size()>0;
	}
	private Context context;
	/**
	 * Same records as preDownloadInfos in insertion order; onAction iterates this list.
	 */
	private List<PreDownloadInfo> infoList=new ArrayList<PreDownloadInfo>();
    private static PreDownloadManager instance;  
    /**
     * Set only after queryAll returns non-null, so later loadInfos calls skip reloading.
     */
    private AtomicBoolean loaded=new AtomicBoolean(false);
    
    /**
     * Lazy singleton; the context passed on the first call is the one kept, and later arguments
     * are ignored.
     */
    public static PreDownloadManager getInstance(Context context) {  
        if (instance == null) {  
            synchronized (PreDownloadManager.class) {  
                if (instance == null)  
                    instance = new PreDownloadManager(context); 
            }  
        }  
        return instance;  
    }  
    private PreDownloadManager(Context context) {
    	this.context=context;
    	// Listener registration and the first load run on a TaskRunner thread, not the caller's.
    	TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				registerListener();
				loadInfos();
			}
		});
	}  
    /**
     * Loads records only until one load succeeds. Records whose end time is before now are
     * collected and deleted by _id, and the rest go into the map and list. If queryAll returns
     * null, loaded stays false and the next call retries. Example: end times 100 and 300 at time
     * 200 keep the second record and delete the first.
     */
    private void loadInfos(){
    	synchronized(preDownloadInfos){
    		if(!loaded.get()){
	    		HashSet<Long> ids=new HashSet<Long>();
	    		preDownloadInfos.clear();
	    		infoList.clear();
	    		long time=System.currentTimeMillis();
	    		List<PreDownloadInfo> pres=PreDownloadDao.getInstance(context).queryAll();    		
	    		if(pres!=null){
	    			for(PreDownloadInfo pre:pres){
	    				if(pre.getEndTime()<time){// expired pre download tasks
	    					ids.add(pre.getId());
	    				}else{
	    					preDownloadInfos.put(pre.getId(), pre);
	    					infoList.add(pre);
	    				}
	    			}
	    			loaded.set(true);
	    			if(ids.size()>0){
	    				PreDownloadDao.getInstance(context).deleteIn("_id",ids.toArray());
	    			}
				}
    		}
    		
    	}
    }
    /**
     * Reads the array by position: 0 type, 1 the trigger (package names for type 1, a JSON object
     * for 2, a delay for 3), 2 start time, 3 max read times, 4 end time, 5 id, 6 min version. A
     * known id is updated in place and in the DAO; a new id goes into the map, the list and the
     * DAO. Any exception, such as a missing array at index 1 for type 1, is logged and dropped.
     */
    public void addPreDownload(DownloadInfo di){
		try{
    		Logger.debug("showInstallPage addPreDownload "+di.getPreDownloadData());
    		JSONArray array=new JSONArray(di.getPreDownloadData());
			// optLong gives 0 when index 5 is absent, so such records all share id 0.
			long id=array.optLong(5);
			synchronized(preDownloadInfos){
			PreDownloadInfo info=null;
			boolean add=false;
			if(preDownloadInfos.containsKey(id)){// update
				info=preDownloadInfos.get(id);
			}else{// new add
				info=new PreDownloadInfo();
				add=true;
			}
			info.setId(id);
			info.setType(array.optInt(0));
			switch (info.getType()){
				case 1:
					JSONArray ja=array.optJSONArray(1);
					Set<String> packages=new HashSet<String>();
					for(int i=0;i<ja.length();i++){
						packages.add(ja.optString(i));
					}
					info.setPackages(packages);
					break;
				case 2:
					info.setJsonParam(array.optJSONObject(1));
					break;
				case 3:
					info.setDelay(array.optLong(1));
					break;
			}
			info.setStartTime(array.optLong(2));
			info.setMaxReadTimes(array.optInt(3));
			info.setEndTime(array.optLong(4));
			info.setMinVersion(array.optInt(6));
			info.setApkPath(di.getApkPath());
			info.setPackageName(di.getPackageName());
			info.setVersionCode(di.getVersionCode());
			if(add){
				synchronized(preDownloadInfos){
					preDownloadInfos.put(info.getId(), info);
					this.infoList.add(info);
				}
				PreDownloadDao.getInstance(context).save(info);
			}else{
				// The DAO row is matched on its _id column.
				PreDownloadDao.getInstance(context).update(info, "_id = "+info.getId());
			}
			}
    	}catch(Exception e){
    		Logger.error(e);
    	}
    }
    /**
     * Reads one flag bit chosen by install state: 0x4 when not installed, 0x400 when installed
     * below minVersion, 0x2000 otherwise. Example: flag 0x404 with version 3 installed and
     * minVersion 5 gives true; with version 5 installed it gives false.
     */
    public boolean matchOptFlag(String pkg, int minVersion, int flag){
    	boolean match=true;
    	Integer was=AppManager.getInstance(context).getVersionCode(pkg);
    	if(was==null){//not installed
    		match=(flag&4)==4;
    	}else{
    		if(was.intValue()<minVersion){
    			match=(flag&0x400)==0x400;
    		}else{
    			match=(flag&0x2000)==0x2000;
    		}
    	}
    	return match;
    }
    
    /**
     * Dispatches to every record whose type equals the action type; a type of 0 or below does
     * nothing. extras[0] must be the package name for type 1 or a LaunchBaseInfo for type 2.
     * loadInfos runs first, so records are present even if the constructor's load has not run yet.
     */
    public void onAction(int type, Object... extras){
    	if(type>0){
    		Logger.info("showInstallPage action "+type);
    		loadInfos();
    		synchronized(preDownloadInfos){
    			for(final PreDownloadInfo info:infoList){
    				switch (info.getType()) {
    				case 1: {
        				if(type==1){
	        				if(extras!=null&&extras[0] instanceof String){
		        				String olPackage=(String)extras[0];
		        				if(info.containsPackage(olPackage)){
		        					long time=System.currentTimeMillis();
		        					if(checkShowCondition(info, time)){
		        						showInstallPage(info);
		        					}
		        				}
	        				}
        				}
        				break;
        			}
    				case 2:{
        				if(type==2){
	        				if(extras!=null&&extras[0] instanceof LaunchBaseInfo){
	        					LaunchBaseInfo lbi=(LaunchBaseInfo)extras[0];
		        				if(lbi!=null&&lbi.equals(info.getLaunchInfo())){
		        					long time=System.currentTimeMillis();
		        					if(checkShowCondition(info, time)){
		        						showInstallPage(info);
		        					}
		        				}
	        				}
        				}
        				break;
        			}
    				case 3:{
        				if(type==3){
        					long time=System.currentTimeMillis();
        					if(checkShowCondition(info, time)){
        						// An earlier pending show for this record is cancelled, so only
        						// the latest trigger's delay counts.
        						Runnable cached=delayedTasks.get(info.getId());
        						if(cached!=null){
												MarketApplication.getInstance().removeCallbacks(cached);
        						}
        						Logger.info("showInstallPage post delay "+info.getDelay());
        						Runnable r=new Runnable() {
    								@Override
    								public void run() {
    									showInstallPage(info);
    									delayedTasks.remove(info.getId());
    								}
    							};
								MarketApplication.getInstance().postDelayed(r, info.getDelay());
        						delayedTasks.put(info.getId(), r);
        					}
        					
        				}
        				break;
        			}
    				default:
    					break;
    				}
    				}
	    		}
    	}
    }
    /**
     * Checks run in this order: less than the interval since the last show, past the end time,
     * read limit reached (a max of 0 means no limit), opt flag mismatch for the record's package,
     * and APK file missing. Example: max 3 with 3 reads fails, while max 0 never fails the read
     * check.
     */
    private boolean checkShowCondition(PreDownloadInfo info, long time){
    	Logger.debug(" showInstallPage check info "+info);
		if(time-info.getLastShownTime()<info.getInterval()){
			Logger.info(info.getPackageName()+" showInstallPage not reached interval "+info.getInterval());
			return false;
		}
		if(info.getEndTime()<time){
			Logger.info(info.getPackageName()+" showInstallPage over endtime "+info.getEndTime());
			return false;
		}
		if(info.getMaxReadTimes()>0&&info.getMaxReadTimes()<=info.getReadTimes()){
			Logger.info(info.getPackageName()+" showInstallPage readed times "+info.getMaxReadTimes());
			return false;
		}
		if(!matchOptFlag(info.getPackageName(), info.getMinVersion(), info.getOptFlag())){
			Logger.info(info.getPackageName()+" showInstallPage optflag not match "+info.getOptFlag());
			return false;
		}
		if(!FileUtils.exists(info.getApkPath())){
			Logger.info(info.getPackageName()+" showInstallPage apk not exist "+info.getApkPath());
			return false;
		}
		return true;
    }
    /**
     * The last-shown time and read count advance whether or not the installer launched; only a
     * launched installer is reported.
     */
    private void showInstallPage(PreDownloadInfo info){
    	long time=System.currentTimeMillis();
    	boolean shown=AppDownloadManager.getInstance(context).launchInstaller(info.getApkPath(), false);
    	if(shown){
    		reportShow(info);
    	}
    	info.setLastShownTime(time);
    	increaseReadTimes(info);
    }
    /**
     * Sends the report on a TaskRunner thread, with the record id as extra info and its type as
     * the input value.
     */
    private void reportShow(final PreDownloadInfo info){
    	if(info!=null){
	    	TaskRunner.execute(new Runnable() {
				@Override
				public void run() {
					OnlineAnalysis oa=new OnlineAnalysis(context);
					oa.setExtraInfo(info.getId());
					Logger.log("BK_PREDOWNLOAD_SHOW_INSTALL-----"+oa.setInput("BK_PREDOWNLOAD_SHOW_INSTALL", info.getType()).send());
				}
			});
    	}
    }
    /**
     * Counting applies only to records with a read limit; each increment is persisted through the
     * DAO's save.
     */
    public void increaseReadTimes(PreDownloadInfo info){
    	if(info!=null&&info.getMaxReadTimes()!=0/*无限制*/){
    		info.setReadTimes(info.getReadTimes()+1);
    		PreDownloadDao.getInstance(context).save(info);
    	}
    }
   
    public void registerListener(){
    	AppManager.getInstance(context).addPackageListener(this);
    }
	@Override
	public void onPackageAdded(PackageInfo pi, boolean replacing) {
		if(pi!=null){
			onAction(1, pi.packageName);
		}
	}
	@Override
	public void onPackageRemoved(String packageName, boolean replacing) {
		
	}
   
}
