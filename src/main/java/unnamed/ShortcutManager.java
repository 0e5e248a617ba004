/*
 * Decides when to put a single promoted-app shortcut on the launcher, and adds or removes it
 * through launcher broadcasts. Candidates come from server data cached in PrefsCache and parsed
 * into pendingShortcut; checkShortcut asks for fresh data when none is queued. Download,
 * info-change and package callbacks lead to addShortcut, which picks the first valid candidate on
 * a TaskRunner thread and hands it to prepareShortcut. prepareShortcut locates or fetches the APK
 * and calls createShortcut, which allows one shortcut per calendar day and sends the broadcast
 * after five seconds. PrefsCache values (create timestamp, icon name, package, clean state, silent
 * data) carry this state across restarts.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.LocalApkInfo;
import com.priravan.market.ui.MarketShortcutIconActivity;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShortcutManager implements AppManager.PackageListener,AppDownloadManager.BatchListener, AppDownloadManager.TaskEventListener{
	private Context context;
	PackageManager packageManager = null;
	ContentResolver contentResolver = null;
	/**
	 * Guards restoreShortcut so that a call made while another is running returns without doing
	 * anything.
	 */
	private AtomicBoolean running=new AtomicBoolean(false);
	/**
	 * Field separator for the silent-data string written by prepareShortcut and split by
	 * restoreShortcut.
	 */
	private String separator="---";
    /**
     * Launcher content URI, resolved on the first title lookup and then reused.
     */
    Uri shortcutUri;
    /**
     * Parsed server candidates; prepareShortcut replaces this with an empty UpdateResult once a
     * candidate is used.
     */
    private UpdateResult pendingShortcut;
    private static volatile ShortcutManager instance;  
    
    /**
     * Lazy singleton on a volatile field; the context from the first call is the one kept.
     */
    public static ShortcutManager getInstance(Context context) {  
        if (instance == null) {  
            synchronized (ShortcutManager.class) {  
                if (instance == null)  
                	instance = new ShortcutManager(context); 
            }  
        }  
        return instance;  
    }  
	
	private ShortcutManager(Context context) {
		this.context=context;
		packageManager = this.context.getPackageManager();
    	contentResolver = this.context.getContentResolver();
    	// Listener registration and the first pending load run on a TaskRunner thread.
    	TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				register();
				loadPending();
			}
		});
	}
	/**
	 * Sends UpdateShortcutProtocol only when no request timestamp is stored, or when the stored
	 * login-back timestamp is later than it. After reloading the pending data, it shows a shortcut
	 * only if that send returned 200. Without a send, res stays -1 and nothing is shown here.
	 */
	public void checkShortcut(){
		int res=-1;
		long timestamp=PrefsCache.getInstance(context).getShortcutIconReqTimestamp();
		boolean notQueued=timestamp==0||PrefsCache.getInstance(context).getShortcutIconReqTimestampLoginBack()>timestamp;
		if(notQueued){
			res=new UpdateShortcutProtocol(context).send();
		}
		loadPending();
		if(res==200){
			showPendingShortcut();
		}
	}
	/**
	 * Parses the cached data only when a server timestamp and data both exist and no shortcut was
	 * created today; otherwise pendingShortcut keeps its previous value.
	 */
	private void loadPending(){
		long timestamp=PrefsCache.getInstance(context).getShortcutIconReqTimestamp();//server time
		String data=PrefsCache.getInstance(context).getShortcutIconReqData();
		if(timestamp!=0L&&!StringUtils2.isEmpty(data)&&!isShownToday()){
			pendingShortcut=UpdateShortcutProtocol.parseUpdateData(data,context);
		}
	}
	/**
	 * Compares the yyyy-MM-dd forms of now and of the last create timestamp in the default time
	 * zone; a stored 0 falls on a 1970-era date, so it never matches today.
	 */
	private boolean isShownToday(){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		long createTime=System.currentTimeMillis();
		long lastCreateTime=PrefsCache.getInstance(context).getShortcutIconCreateTimestamp();
		return sdf.format(createTime).equals(sdf.format(lastCreateTime));
	}
	/**
	 * Only silent downloads that have a package name lead to an attempt. The version code is
	 * passed as appId, which addShortcut compares against the installed version.
	 */
	public void addSilentDownloadShortcut(long downloadId){
		DownloadInfo info=AppDownloadManager.getInstance(context).getDownloadInfo(downloadId);
		if(info!=null){
			if(!StringUtils2.isEmpty(info.getPackageName())&&info.isSilent()){
				final String pkg=info.getPackageName();
				final long aid=info.getVersionCode();
				tryAddShortcut(pkg, aid);
			}
		}
		
	}
	/**
	 * Status -1 selects the per-package branch of addShortcut.
	 */
	public void tryAddShortcut(final String packageName, final long appId){
		addShortcut(-1, packageName, appId);
	}
	/**
	 * Uses only the all-update entry. The entry is read from a copy taken under the lock, and the
	 * background task checks that request data is still cached and that the entry is valid before
	 * preparing it.
	 */
	public void showPendingShortcut(){
		try{
			if(pendingShortcut==null){
				loadPending();
			}
			if(pendingShortcut!=null&&pendingShortcut.getAllUpdatePushInfo()!=null&&!isShownToday()){
				AllUpdateShortcutPushInfo pushInfo;
				synchronized(pendingShortcut){
					pushInfo =copyShortcutData(pendingShortcut).getAllUpdatePushInfo();
				}
				TaskRunner.execute(new Runnable() {
					public void run() {
						String data=PrefsCache.getInstance(context).getShortcutIconReqData();
						if(!StringUtils2.isEmpty(data)){
							if(pushInfo!=null){
								if(isShortcutValid(pushInfo.getAppInfo(), pushInfo.getBeginTime(), pushInfo.getEndTime())){
									prepareShortcut(pushInfo.getAppInfo(),pushInfo.getCleanState());
								}
							}
						}
					}
				});
			}
		}catch(Exception e){
			Logger.error(e);
		}
	}
	
	/**
	 * Chooses a candidate on a TaskRunner thread from a copy of pendingShortcut and stops at the
	 * first one prepared. The all-update entry wins when valid. Otherwise, for status -1, it takes
	 * the first valid single-update entry for packageName whose installed version is below appId.
	 * For any other status, it takes the update-count entry if that entry's count is at most
	 * status. Nothing runs if the cached request data has been cleared meanwhile, as
	 * prepareShortcut does.
	 */
	public void addShortcut(final int status,final String packageName, final long appId){
		try{
			if(pendingShortcut==null){
				String data=PrefsCache.getInstance(context).getShortcutIconReqData();
				if(!StringUtils2.isEmpty(data)){
					loadPending();
				}
			}
			if(pendingShortcut!=null&&!isShownToday()){
				UpdateResult result;
				synchronized(pendingShortcut){
					result =copyShortcutData(pendingShortcut);
				}
				final UpdateResult copy=result;
				TaskRunner.execute(new Runnable() {
					public void run() {
						String data=PrefsCache.getInstance(context).getShortcutIconReqData();
						if(!StringUtils2.isEmpty(data)){
							if(copy.getAllUpdatePushInfo()!=null){
								AllUpdateShortcutPushInfo pushInfo=copy.getAllUpdatePushInfo();
								if(pushInfo!=null){
									if(isShortcutValid(pushInfo.getAppInfo(), pushInfo.getBeginTime(), pushInfo.getEndTime())){
										prepareShortcut(pushInfo.getAppInfo(),pushInfo.getCleanState());
										return;
									}
								}
							}
							if(status==-1){
								List<SingleUpdateInfo> infos=copy.getSingleUpdateInfos();
								if(infos!=null&&infos.size()>0){
									for(SingleUpdateInfo info:infos){
										if(info.getPackageName().equals(packageName)){
											if(isShortcutValid(info.getAppInfo(), info.getBeginTime(), info.getEndTime())){
												if(isAppOutdated(packageName, appId)){
													prepareShortcut(info.getAppInfo(),info.getCleanState());
													return;
												}
											}
										}
									}
								}
							}else{
								AllUpdateShortcutPushInfo spi=copy.getUpdateCountPushInfo();
								// Example: an update-count entry with count 3 is used for status 3
								// or higher, but not for status 2.
								if(spi!=null&&spi.getCount()<=status){
									if(isShortcutValid(spi.getAppInfo(), spi.getBeginTime(), spi.getEndTime())){
										prepareShortcut(spi.getAppInfo(),spi.getCleanState());
									}
								}
							}
							
						}
					}
					
				});
			}
		}catch(Exception e){
			Logger.error(e);
		}
	}
	/**
	 * Builds a new UpdateResult from the three entries of the source, so background tasks read
	 * this object instead of pendingShortcut.
	 */
	private UpdateResult copyShortcutData(UpdateResult copyFrom){
		UpdateResult copy=new UpdateResult();
		copy.setUpdateCountPushInfo(copyFrom.getUpdateCountPushInfo());
		copy.setSingleUpdateInfos(copyFrom.getSingleUpdateInfos());
		copy.setAllUpdatePushInfo(copyFrom.getAllUpdatePushInfo());
		return copy;
	}
	/**
	 * check valid
	 * @param appInfo
	 * @param startTime begintime
	 * @param endTime endtime
	 * @return true when valid; null, already installed or has pending install return false 
	 */
	private boolean isShortcutValid(AppInfo appInfo, long startTime, long endTime){
		if(appInfo!=null){
			boolean invalid=AppManager.getInstance(context).isInstalled(appInfo.getPackageName(), appInfo.getVersionCode());//already installed
			invalid=invalid||isPendingInstall(appInfo);//has pending install
			if(invalid){
				return false;// installed or pending install
			}else{
				long now=System.currentTimeMillis();
				return startTime<=now&&now<=endTime;
			}
		}
		return false;
	}
	
	/**
	 * True only when a download record exists for the app id and that download is not complete.
	 */
	private boolean isPendingInstall(AppInfo appInfo){
		DownloadInfo di=AppDownloadManager.getInstance(context).getDownloadInfo(appInfo.getId());
		if(di!=null&&!AppDownloadManager.getInstance(context).isDownloadComplete(appInfo.getId())){
			return true;
		}
		return false;
	}
	
	/**
	 * False when the package is not installed; true only when the installed version code is below
	 * versionCode. Example: installed 10 and given 12 yields true.
	 */
	private boolean isAppOutdated(String pkg, long versionCode){
		boolean newer=false;
		AppInfo ai=AppManager.getInstance(context).getInstalled(pkg);
		if(ai!=null&&ai.getVersionCode()<versionCode){
			newer=true;
		}
		return newer;
	}
    /**
     * Records the chosen app and clears the cached request data first, so later addShortcut tasks
     * stop. The APK is then looked for in order: local APK files, a regular download in state 5, a
     * silent download record, and the silent download path. Failing all of those, it starts a
     * silent download on Wi-Fi when the downloader is idle; otherwise it saves the app's details
     * for restoreShortcut.
     */
    private void prepareShortcut(AppInfo appInfo,int cleantype){
    	PrefsCache.getInstance(context).setShortcutIconId(appInfo.getId());
    	PrefsCache.getInstance(context).setShortcutIconReqData("");
    	PrefsCache.getInstance(context).setShortcutIconCleanState(cleantype);
    	pendingShortcut=new UpdateResult();
    	
    	LocalApkInfo localIcon=ApkFiles.getInstance(context).getLocalApk(appInfo);
    	if(localIcon!=null){
    		createShortcut(localIcon.getId(), localIcon.getPackageName(), localIcon.getFilePath(), localIcon.getAppName());
    		return;
    	}
    	DownloadInfo dlIcon=AppDownloadManager.getInstance(context).getDownloadInfo(appInfo.getId());
    	if(dlIcon!=null&&dlIcon.getState()==5){
    		createShortcut(dlIcon.getAppId(), dlIcon.getPackageName(), dlIcon.getApkPath(), dlIcon.getAppName());
    		return;
    	}
    	if(SilentDownloadManager.getInstance(context).getDownloadInfo(appInfo.getId())!=null){
    		DownloadInfo silentDl=SilentDownloadManager.getInstance(context).getDownloadInfo(appInfo.getId());
    		createShortcut(silentDl.getAppId(),silentDl.getPackageName(), silentDl.getApkPath(), silentDl.getAppName());
    		return;
    	}
    	String path=SilentDownloadManager.getInstance(context).getApkPath(DownloadInfo.fromAppInfo(appInfo));
    	if(StringUtils2.isEmpty(path)){
    		if(NetworkManager.getInstance(context).isWifi()&&!SilentDownloadManager.getInstance(context).isBusy()){
    			appInfo.setDownloadFlags("131088");
    			SilentDownloadManager.getInstance(context).downloadSilently(appInfo, true);
    			// callback when download complete
    		}else{
    			// Example: id 42, package a.b, name X and clean state 1 are stored as
    			// 42---a.b---X---1.
    			PrefsCache.getInstance(context).setShortcutIconSilentData(appInfo.getId()+separator+appInfo.getPackageName()+separator+appInfo.getAppName()+separator+cleantype);
    		}    		
    	}else{
    		createShortcut(appInfo.getId(), appInfo.getPackageName(), path, appInfo.getAppName());
    	}
    }
    /**
     * Allows one shortcut per calendar day. The create timestamp is stored before the delayed
     * work, so today counts as shown even if no shortcut is added later. Any existing pushed
     * shortcut is removed first. After 5000 ms, the install broadcast is sent only if the launcher
     * no longer lists a custompushicon shortcut, the APK file exists and its icon loads.
     */
    public void createShortcut(final long id, final String packagename, final String path, final String name){
    	if(isShownToday()){
    		return;
    	}
    	PrefsCache.getInstance(context).setShortcutIconCreateTimestamp(System.currentTimeMillis());
    	if(MarketApplication.getInstance()!=null){
	    	removeShortcut();
			MarketApplication.getInstance().postDelayed(new Runnable() {
	    		@Override
	    		public void run() {
	    			String tt=getShortcutTitle();
	    			if(!StringUtils2.isEmpty(tt)){
	    				return;
	    			}
	    			if(FileUtils.exists(path)){
		    			Drawable icon=(Drawable)ApkFiles.loadApkIcon(ShortcutManager.this.context, path, true);
		    			if(icon!=null){
			    			// The inner intent opens MarketShortcutIconActivity with the app id,
			    			// package, name and path; its custompushicon extra is what
			    			// getShortcutTitle matches in the launcher's intent column.
			    			Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			    			Intent intent = new Intent(Intent.ACTION_MAIN);
			    			intent.setClass(ShortcutManager.this.context, MarketShortcutIconActivity.class);
			    			intent.putExtra("EXTRA_SHORTCUT_AID", id);
			    			intent.putExtra("EXTRA_SHORTCUT_PKG", packagename);
			    			intent.putExtra("EXTRA_SHORTCUT_NAME", name);
			    			intent.putExtra("EXTRA_SHORTCUT_PATH", path);
			    			intent.putExtra("custompushicon", true);
			    			// duplicate false asks the launcher not to add a second shortcut with
			    			// the same name.
			    			shortcutIntent.putExtra("duplicate", false);
			    			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,name);
			    			Bitmap sIcon=toShortcutIcon(icon);
			    			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON,sIcon);
			    			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,intent);
			    			MarketApplication.getInstance().getApplicationContext().sendBroadcast(shortcutIntent);
			    			// The stored name and package let removeShortcut and onPackageAdded
			    			// find this shortcut later.
			    			PrefsCache.getInstance(ShortcutManager.this.context).setShortcutIconName(name);
			    			PrefsCache.getInstance(ShortcutManager.this.context).setShortcutIconPkgName(packagename);
		    			}
	    			}
	    		}
	    	}, 5000);
    	}
    	
    }
    /**
     * Rebuilds an AppInfo from the saved silent data and prepares it again. The data is cleared
     * before parsing, so an entry that fails to parse is dropped rather than retried, and data
     * with fewer than four parts does nothing.
     */
    public void restoreShortcut(){
    	if(running.compareAndSet(false, true)){
    	try{
			Context context=MarketApplication.getInstance().getApplicationContext();
			String data=PrefsCache.getInstance(context).getShortcutIconSilentData();
			if(!StringUtils2.isEmpty(data)){
				PrefsCache.getInstance(context).setShortcutIconSilentData("");
				try{
					String[] info=data.split(separator);
					if(info.length>=4){
						AppInfo appInfo=new AppInfo();
						appInfo.setId(Long.parseLong(info[0]));
						appInfo.setPackageName(info[1]);
						appInfo.setAppName(info[2]);
						prepareShortcut(appInfo,Integer.parseInt(info[3]));
					}
				}catch(NumberFormatException nfe){
					Logger.error(nfe);
				}
			}
    	}finally{
    		running.set(false);
    	}
    	}
    }
    /**
     * Uses the stored name, or the launcher's title when none is stored, and does nothing when
     * both are empty. After broadcasting the uninstall, it clears the name, id and package in
     * PrefsCache.
     */
    public void removeShortcut(){
    	String title=PrefsCache.getInstance(MarketApplication.getInstance().getApplicationContext()).getShortcutIconName();
    	if(StringUtils2.isEmpty(title)){
    		title=getShortcutTitle();
    	}
    	if(!StringUtils2.isEmpty(title)){
	    	Intent shortcutIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
			shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", title);
			Intent intent = new Intent( MarketApplication.getInstance(), MarketShortcutIconActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
			MarketApplication.getInstance().sendBroadcast(shortcutIntent);
			PrefsCache.getInstance(MarketApplication.getInstance().getApplicationContext()).setShortcutIconName("");
			PrefsCache.getInstance(MarketApplication.getInstance().getApplicationContext()).setShortcutIconId(-1L);
			PrefsCache.getInstance(MarketApplication.getInstance().getApplicationContext()).setShortcutIconPkgName("");
    	}
    }
    /**
     * Queries the launcher provider for the first row whose intent text contains custompushicon.
     * It returns null when no row matches, when the query fails or when no cursor comes back.
     */
    private String getShortcutTitle(){
		String title=null;
		if(shortcutUri==null){
			shortcutUri=Uri.parse(MarketApplication.getInstance().getLauncherUri(MarketApplication.getInstance()));
		}
		ContentResolver cr=MarketApplication.getInstance().getContentResolver();
        Cursor c=null;
		try{
    		c= cr.query(shortcutUri, new String[]{"title"}, "intent like ?", new String[]{"%custompushicon%"}, null);
			if(c!=null){
				if(c.getCount()>0){
					c.moveToFirst();
					title=c.getString(c.getColumnIndex("title"));
				}
			}
    	}catch(Exception e){
    		Logger.error(e);
    	}finally{
			if(c!=null){
				c.close();
			}
			c=null;
		}
		return title;
	}
    /**
     * The icon is drawn into a square of 48 dp converted to pixels by screen density; for example,
     * density 2 gives 96 px.
     */
    private Bitmap toShortcutIcon(Drawable originalDrawable){
    	float localDensity=MarketApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics().density;
                int size = (int) (48 * localDensity);
    	Bitmap bitmap =Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        originalDrawable.setBounds(0, 0, size, size);
        originalDrawable.draw(canvas);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#7f000000"));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
      return bitmap;
    }
	
	/**
	 * Subscribes to download task events, download state events and package events; the casts
	 * select which listener role each add call receives.
	 */
	public void register(){
		AppDownloadManager.getInstance(context).addTaskListener((AppDownloadManager.BatchListener)this);
		AppDownloadManager.getInstance(context).addStateListener((AppDownloadManager.TaskEventListener)this);
		AppManager.getInstance(context).addPackageListener(this);
	}
	@Override
	public void onInfoChanged(DownloadInfo info) {
		tryAddShortcut(info.getPackageName(), info.getVersionCode());
	}
	@Override
	public void onIdsStateChanged(long[] ids, int newState, int oldState) {
		
	}
	@Override
	public void onProgress(long downloadId, long soFar, long total) {
		
	}
	@Override
	public void onIdsChanged(long[] ids) {
		
	}
	@Override
	public void onDownloadComplete(long downloadId) {
		addSilentDownloadShortcut(downloadId);
	}
	@Override
	public void onDownloadUpdated(long downloadId, boolean allTaskFinish) {
		
	}
	@Override
	public void onPauseCleared(long id) {
		
	}
	@Override
	public void onPackageAdded(PackageInfo pi, boolean replacing) {
		try{
			if(context!=null&&PrefsCache.getInstance(context).getShortcutIconCleanState()==1&&PrefsCache.getInstance(context).getShortcutIconPkgName().equals(pi.packageName)){
				removeShortcut();
			}
		}catch(Exception e){
			Logger.error(e);
		}
	}
	@Override
	public void onPackageRemoved(String packageName, boolean replacing) {
		
	}
	

}
