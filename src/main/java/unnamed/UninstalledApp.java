/*
 * Trash item for an app that is no longer installed, holding cache and data paths to delete.
 * setSelected chooses the cache paths and setChecked the data paths; clean deletes the chosen sets
 * through TrashCleanGuard, or both when deleteAll is set. isCleaned turns true once both sets are
 * deleted, whether in one call or across separate calls.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UninstalledApp extends UninstalledAppItem {
	
	public boolean deleteAll;

	public List<String> cachePaths = new ArrayList<String>();
	public List<String> dataPaths = new ArrayList<String>();
	public List<String> extraPaths = new ArrayList<String>();

	private boolean cacheCleaned;
	private boolean dataCleaned;

	private boolean cleanCache;
	private boolean cleanData;
	private boolean done;

	@Override
	public void clean(Context context) {
		if (deleteAll || (cleanData && cleanCache)) {
			uninstall();
			cleanDataDirs();
			// done is set only when both sets are removed in one call; the per-set flags cover
			// separate calls.
			done = true;
		} else {
			if (cleanCache) {
				uninstall();
			}
			if (cleanData) {
				cleanDataDirs();
			}
		}
	}

	@Override
	public boolean isCleaned() {
		return done || dataCleaned && cacheCleaned;
	}

	@Override
	public void setChecked(boolean value) {
		cleanData = value;
	}

	@Override
	public void setSelected(boolean value) {
		cleanCache = value;
	}
	
	public void cleanDataDirs() {
		for (File file : dataFiles()) {
			TrashCleanGuard.deleteWithReport(file);
		}
		dataCleaned = true;
	}
	
	@Override
	public void uninstall() {
		for (File file : cacheFiles()) {
			TrashCleanGuard.deleteWithReport(file);
		}
		cacheCleaned = true;
	}
	
	public List<File> dataFiles() {
		List<File> files = new ArrayList<File>();
		for (String fpath : dataPaths) {
			files.add(new File(fpath));
		}
		return files;
	}
	
	public List<File> cacheFiles() {
		List<File> files = new ArrayList<File>();
		for (String fpath : cachePaths) {
			files.add(new File(fpath));
		}
		return files;
	}
}
