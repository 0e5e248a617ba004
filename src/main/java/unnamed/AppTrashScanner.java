/*
 * Finds leftover app trash by loading trash group definitions from the trash database and matching
 * each group's expected relative directories under every root in paths. scanPaths walks the roots,
 * scanPathGroup walks the groups, scanItem walks directories up to two levels deep and matchFiles
 * compares the paths. scanPathGroup must run before matching, because it sets the results,
 * rootPath and progress fields that matchFiles and handleVideoFile read. Matches collect per group
 * in groupMap. When scanType is not 1, the map is then handed to UninstalledAppScanner.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.AppTrashDbTable.TrashEntry;
import unnamed.AppTrashDbTable.TrashGroup;

public class AppTrashScanner extends ScanTask {

	private final static boolean DEBUG = AppConfig.debugEnabled;
	
	private int scanType = 1;
	/**
	 * Holds matched items per groupId. A group leaves the map once scanGroup adds it to results,
	 * so only unreported groups reach the uninstalled scan.
	 */
	private SparseArray<AppTrashGroup> groupMap = new SparseArray<AppTrashGroup>();
	private ScanTask uninstalledScanner = null;
	private List<TrashItem> results;
	private int progress;
	private String rootPath;
	private String[] paths;

	private FileFilter dirFilter = new FileFilter() {
		
		@Override
		public boolean accept(File pathname) {
			if(pathname.isDirectory()) {
				return true;
			}
			return false;
		}
	};

	public AppTrashScanner (Context context, String[] path, ScanCallback listener, int scanType) {
		super(context, listener);
		this.paths = path;
		this.scanType = scanType;
	}

	public List<UninstalledAppTrash> scanByKeyword (String keyword) {
		List<TrashItem> list = new ArrayList<TrashItem>();
		List<UninstalledAppTrash> uninstalledAppTrashes = new ArrayList<UninstalledAppTrash>();
		SQLiteDatabase db = DatabaseManager.getDatabase(context, TrashDbFactory.class, stopped);

        if (!stopped && db != null) {
            AppTrashDbTable dbTable = new AppTrashDbTable(db, paths);
            List<TrashGroup> list2 = dbTable.queryByPackage(context, keyword);
            DatabaseManager.release(context, TrashDbFactory.class);
            // The keyword's groups are scanned over a fixed 1–100 range into a local list, and
            // only the UninstalledAppTrash items are returned; other matches are dropped.
            scanPaths(list, 1, 100, list2);
            for (TrashItem item: list) {
            	if (item instanceof UninstalledAppTrash) {
            		uninstalledAppTrashes.add((UninstalledAppTrash) item);
            	}
            }
        }

		return uninstalledAppTrashes;
	}

	@Override
	public void scan(List<TrashItem> results, int fromProgress, int toProgress) {
		if (cancelled) return ;

		SQLiteDatabase db = DatabaseManager
                .getDatabase(context, TrashDbFactory.class, stopped);

		// Nothing is scanned if the database is missing or the task is stopped. The connection is
		// released right after the query, before the file walk.
		if (!stopped && db != null) {
            List<TrashGroup> list = new AppTrashDbTable(db, paths)
                    .queryAll(context);
            DatabaseManager.release(context, TrashDbFactory.class);

			scanPaths(results, fromProgress, toProgress, list);

			if (scanType != 1) {
	            // if trash enabled, report scaning app
	            if (ModuleManager.getInstance(context).isModuleEnabled(ModuleManager.ModuleId.MODULE_ID_TRASH)) {
	                StatsReporter.getInstance(context).reportEvent("ye_trash", "tr_saua", 1);
	            }
	        }
		}
	}

	/**
	 * 扫描每个路径
	 */
	public void scanPaths(List<TrashItem> results, int fromProgress, int toProgress, List<TrashGroup> list) {
		int len = paths.length;
		int endIndex = toProgress;
		if(scanType != 1) {
			// When scanType is not 1, the roots get the first 80% of the range and the uninstalled
			// scan gets the rest. For example, 0–100 with two paths gives a unit of 40, so the
			// roots cover 0–40 and 40–80 and the uninstalled scan covers 80–100.
			endIndex = fromProgress + (int)(0.8 * (toProgress - fromProgress));
		}
		float unit = (float)(endIndex - fromProgress) / len;
		for (int i = 0; i < len; i++) {
			if (cancelled) return ;
			int start = (int)(fromProgress + i * unit);
			scanPathGroup(results, start, (int)(start + unit), paths[i], list);
		}
		if (scanType != 1) {
			if (DEBUG) {
				Logger.d("AppTrashScanner", "start scan UninstalledApp Trash");
			}
			uninstalledScanner = new UninstalledAppScanner(context, listener);
			((UninstalledAppScanner)uninstalledScanner).scanUninstalled(results, groupMap, scanType, endIndex, toProgress);
		}
	}

	/**
	 * 扫描路径下的每个组
	 */
	public void scanPathGroup(List<TrashItem> results, int fromProgress, int toProgress, String path, List<TrashGroup> list) {
		if (cancelled) return ;
		this.results = results;
		this.rootPath = path;

		long start = System.currentTimeMillis();
		// Each group advances progress by one unit, and only when a listener exists. The shared
		// progress field is what matchFiles reports for every directory it visits.
		final float progressUnit = (float)(toProgress - fromProgress) / (float)list.size();
		int currProgress = 0;
		TrashGroup tg = null;
		for (Iterator<TrashGroup> iter = list.iterator();iter.hasNext();) {
			if (cancelled) return ;
			tg = iter.next();

			// 扫描tg
			if (listener != null) {
				currProgress++;
                progress = (int)(fromProgress + currProgress * progressUnit);
				listener.onScanError(progress, tg.rootPath);
			}
			scanGroup(tg);
		}

		long end = System.currentTimeMillis();
		if (DEBUG) {
			Logger.d("AppTrashScanner", "AppTrash scan finished, ResultSet's size= "
					+ this.results.size() + "  use time=" + (end - start));
		}
	}

	/**
	 * 扫描每个组
	 */
	private void scanGroup(TrashGroup group) {
		if (DEBUG) {
			Logger.d("AppTrashScanner", "scanAppTrashItemGroup, groupId= " + group.groupId
					+ ", appName= " + group.appName);
		}
		// Only groups of type 1 walk their subgroups. An entry that is not a TrashGroup is skipped
		// after its ClassCastException is printed.
		if(group.groupType == 1) {
			// 循环扫描组下每个subitem
	    	List<TrashEntry> subItems = group.getItems();
	    	for (Iterator<TrashEntry> itor = subItems.iterator();itor.hasNext();) {
	    		if (cancelled) return ;

	    		TrashEntry subitem = itor.next();
	    		TrashGroup subgroup = null;
	    		try {
	    			subgroup = (TrashGroup) subitem;
	    		} catch (ClassCastException e){
	    			e.printStackTrace();
	    			continue;
	    		}
	    		scanItem(group, subgroup);
	    	}
		}

		// With scanType 2 nothing is reported here, so every group stays in groupMap.
		if (scanType != 2) {
			// 加入结果集
			AppTrashGroup appItem = groupMap.get(group.groupId);
			if (appItem != null) {
				// packageName may join packages with '+', so "a.b+c.d" becomes two names. The
				// group is reported if any of them is installed or if its fileCount is -1, which
				// is then copied to the result.
				String[] packageNames = appItem.packageName.split("\\+");
				if (UninstalledAppScanner.isAnyInstalled(context, packageNames) || -1 == group.fileCount) {
					if (-1 == group.fileCount) {
						appItem.fileCount = -1;
					}

					results.add(appItem);
					groupMap.remove(group.groupId);
					if (listener != null) {
						listener.onItemFound(appItem);
					}
				}
			}
		}
		return ;
	}

	/**
	 * 扫描子组对应目录下的可疑项
	 */
	private void scanItem(TrashGroup group, TrashGroup subgroup) {
		// An empty subgroup rootPath falls back to the parent group's rootPath, and the result is
		// resolved under the current root path.
		String dest = subgroup.rootPath.equals("") ? group.rootPath : subgroup.rootPath;
		String destPath = new File(rootPath, dest).getAbsolutePath();
	    if (DEBUG) {
			Logger.d("AppTrashScanner", "scan app item, rootPath=" + destPath);
		}
		File libDir = new File(destPath);
		if(libDir.exists()) {
			// 扫描该libDir目录的多级子目录
			// 扫描该libDir目录
			matchFiles(subgroup, destPath, 0);

			if(!removeByDepth(subgroup, 0)) {
				// 扫描子目录
				if (DEBUG) {
					Logger.d("AppTrashScanner", "search subdir[depth:1]=" + libDir.getAbsolutePath());
				}

				scanSubDirs(subgroup, libDir, 1);

				if(!removeByDepth(subgroup, 1)) {
					final File[] subDirs = libDir.listFiles(dirFilter);
					if(subDirs != null) {
						for(File dir : subDirs) {
							if (DEBUG) {
								Logger.d("AppTrashScanner", "search subdir[depth:2]=" + dir.getAbsolutePath());
							}
							// A true result means every entry is matched or the scan was
							// cancelled, so the remaining directories are skipped.
							if(scanSubDirs(subgroup, dir, 2)) {
								return ;
							}
						}
					}
				}
			}
		}
		return ;
	}

	/**
	 * 扫描子目录下，所有可疑项列表中的项
	 */
	private boolean scanSubDirs(TrashGroup group, File dir, int depthCount) {
		if(cancelled) {
			return true;
		}

		final File[] subDirs = dir.listFiles(dirFilter);
		if(subDirs == null) {
			return false;
		}
		for(File subDir : subDirs) {
			if(matchFiles(group, subDir.getAbsolutePath(), depthCount)) {
				// 除去所有疑似   true
				break;
			}
		}

		if(group.getItems().size() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 匹配组下所有可疑项
	 */
	private boolean matchFiles(TrashGroup group, String subDirPath, int depthCount) {
		if(cancelled) {
			return true;
		}

		// 去掉rootPath, 得到相对路径
		String path = subDirPath.replace(rootPath, "");
		String normalizedPath = normalizePath(path);
		if(listener != null) {
			listener.onScanError(progress, subDirPath);
		}

		//获取当前疑似列表
		List<TrashEntry> items = group.getItems();
		// Iterating backwards lets matched entries be removed without skipping the next one.
		for (int i = items.size() - 1; i >= 0; i--) {
			TrashEntry item = items.get(i);
			String fullPath = normalizedPath;
		    if(item.fileFlag == -1 && depthCount == 2) {
		    	File file = new File(subDirPath);
		    	String dirName = file.getParentFile().getName();
		    	StringBuffer sb = new StringBuffer(path);
		    	int end = sb.lastIndexOf(File.separator);
		    	try {
		    		sb.replace(end - dirName.length(), end, "*");
		    		fullPath = normalizePath(sb.toString());
		    		if (DEBUG) {
		    			Logger.w("AppTrashScanner", "meet * path=" + sb.toString());
		    		}
				} catch (IndexOutOfBoundsException ioe) {
					ioe.printStackTrace();
					return false;
				}
		    }
			if (item.dirName.equalsIgnoreCase(fullPath)) {
				// 匹配成功
				AppTrashItem appTrashItem = item.toScanItem();
				appTrashItem.path = subDirPath;
				
				if (scanType != 2) {
					appTrashItem.size = TrashCleanGuard.getFileSize(new File(appTrashItem.path), context, appTrashItem);
				}

				addMatch(group, appTrashItem);
				items.remove(item);
			}
		}

		// 组下所有可疑项, 已经匹配结束了. 优化点
		if(items.size() > 0) {
			return false;
		} else {
			return true;
		}

	}

	private void addMatch(TrashGroup group, AppTrashItem appItem) {
		// Items of fileType 2 become VIDEO_FILE items that are reported and added on their own and
		// never join their group.
		if (handleVideoFile(appItem)) {
			if (DEBUG) {
				Logger.d("AppTrashScanner", "resolved filePath=" + appItem.path + " fileType="+appItem.fileType);
			}
			return ;
		}

		int groupId = group.groupId;
		AppTrashGroup appTrashGroup = groupMap.get(groupId);

		// The AppTrashGroup is built from the database group on that group's first non-video
		// match, and its size is the running sum of its children.
		if(appTrashGroup == null) {		
			appTrashGroup = group.toAppInfo();
			groupMap.put(groupId, appTrashGroup);
		}

		appTrashGroup.addChild(appItem);
		appTrashGroup.size += appItem.size;
		if (DEBUG) {
			Logger.d("AppTrashScanner", "find match filePath=" + appItem.path + " size="+appItem.size);
		}
	}

	private boolean handleVideoFile(AppTrashItem item) {
		boolean resolved = false;
		if (item.fileType == 2) {
			item.type = TrashType.VIDEO_FILE;
			if (listener != null) {
				listener.onItemFound(item);
			}
			results.add(item);
			resolved = true;
		}
		return resolved;
	}

	/**
	 * Drops entries whose fileFlag equals depth, since they are only expected at that depth.
	 * Returns true when none remain or when the scan is cancelled, which tells scanItem to stop.
	 */
	private boolean removeByDepth(TrashGroup group, int depth) {
		if(cancelled) {
			return true;
		}
		List<TrashEntry> items = group.getItems();
		for (int i = items.size() - 1; i >= 0; i--) {
			TrashEntry item = items.get(i);
			if (item.fileFlag == depth) {
				items.remove(item);
			}
		}
		if(items.size() == 0) {
			// 已经清空
			return true;
		} else {
			return false;
		}
	}

	private static String normalizePath(String path) {
		return PathUtils.normalize(path);
	}
	
	@Override
	public void cancel() {
		super.cancel();
		// The nested uninstalled scan is created inside scanPaths, so it has to be cancelled as
		// well to stop it.
		if(uninstalledScanner != null) {
			uninstalledScanner.cancel();
		}
	}
}
