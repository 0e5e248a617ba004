/*
 * Holds one process-wide manager for trash-cleanup data. It seeds a bundled database from app
 * assets into the app's databases folder, syncs trash records from a server request into an
 * in-memory collection, writes those into the local store, and caches stored file records in a map
 * keyed by file path. The stored last-update time links the asset copy and the sync: the copy
 * records it and the sync sends it as its parameter. loadTrashFiles fills the map at most once per
 * instance.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class TrashCacheManager {
	private Context context;
	/**
	 * Output target that the sync request fills; persistTrash reads its items, secondary items and
	 * indexes after the fetch.
	 */
	private ItemCollection trashData;
	private AtomicBoolean loaded;
	private Map<String, TrashInfo> trashFiles;
	
	private static TrashCacheManager instance;
	private AppPreferenceStore settings;

	private TrashCacheManager(Context context) {
		this.context = context;
		trashData = new ItemCollection();
		settings = AppPreferenceStore.getInstance(this.context);
		init();
	}
	
	private void init() {
		loaded = new AtomicBoolean(false);
		trashFiles = new HashMap<String, TrashInfo>();
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance; the context from the
	 * first call is kept for all later calls.
	 */
	public static synchronized TrashCacheManager getInstance(Context context) {
		if (instance == null)
			instance = new TrashCacheManager(context);
		return instance;
	}

	private String getDbPath(String s) {
		// Resolves to the "databases" folder that sits beside the app's files directory.
		return context.getFilesDir().getParent() + "/databases/" + s;
	}
	
	public void fetchTrashFromServer() {
		final long lastSyncTime = settings.getClearDbLastUpdateTime();
		TrashSyncRequest request = new TrashSyncRequest(context);
		request.setParams(new Object[] {lastSyncTime}).setOutput(trashData);
		request.execute();
	}

	public void copyDatabaseIfNeeded() {
		String dbPath = getDbPath("1401095385.db");
		File f = new File(dbPath);
		long assetVersion = 1401095385;
		long localVersion = AppPreferenceStore.getInstance(context).getClearDbLastUpdateTime();
		// An existing file is replaced only when the bundled constant exceeds the stored time,
		// while a missing file is always copied. The time is saved only when the copy succeeds, so
		// a failed copy is tried again on the next call.
		if (f.exists()) {
			if (assetVersion > localVersion) {
				f.delete();
				if (copyAsset("1401095385.db", dbPath))
					settings.setClearDbLastUpdateTime(assetVersion);
			}
		} else {
			if (copyAsset("1401095385.db", dbPath))
				settings.setClearDbLastUpdateTime(assetVersion);
		}
	}

	public void persistTrash() {
		AppPreferenceStore settings = AppPreferenceStore
				.getInstance(this.context);
		// Runs only when both cleaning settings are non-zero. Removal of secondary items comes
		// before the inserts, and deletion by _id of the index list comes last.
		if (settings.getPhoneClean() != 0 && settings.getClearLevel() != 0) {
			fetchTrashFromServer();
			
			TrashDao.getInstance(context).removeItems(trashData.getSecondaryItems());
			for (TrashInfo t : trashData.getItems()) {
				TrashDao.getInstance(context).insert(t);
			}
			TrashDao.getInstance(context).removeBy("_id", trashData.getIndexes());
		}
	}

	public boolean copyAsset(String oriName, String descName) {
		boolean copyIsFinish = false;
		InputStream in   = null;
		OutputStream out = null;   
		try {
			in = context.getAssets().open(oriName);
			out = new FileOutputStream(descName);
			byte[] buffer = new byte[1024];
			int read = 0;
			// read returns -1 at end of stream, so the loop copies chunks of up to 1024 bytes
			// until then.
			while((read = in.read(buffer)) > 0){
				out.write(buffer, 0, read);
			}
			in.close();
			out.close();
			copyIsFinish = true;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return copyIsFinish;
	}
	
	public void loadTrashFiles() {
		// Locking on the flag makes concurrent callers wait for a single load; later calls find it
		// set and skip the query. The flag is set even when the query returns null.
		synchronized (loaded) {
			if (!loaded.get()) {
				List<TrashInfo> infoList = TrashDao.getInstance(context)
						.query("category = ''", null, null, null);
				if (infoList != null) {
					for (TrashInfo info : infoList) {
						Logger.d("==== info.getTrashFilePath():" + info.getTrashFilePath());
						trashFiles.put(info.getTrashFilePath(), info);
					}
				}
				loaded.set(true);
			}
		}
	}

	public Map<String, TrashInfo> getTrashFiles() {
		return trashFiles;
	}

}
