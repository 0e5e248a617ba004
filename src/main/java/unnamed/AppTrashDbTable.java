/*
 * Reads rows of the apptrash table and expands each row's app_cache text into a tree of trash
 * entries. Both query methods copy a row into a top TrashGroup and hand it to parseGroup, which
 * splits the text into newline records of tab fields for parseGroupLine. An R field opens a child
 * group for a root path that exists under localDirs, and the C fields after it add entries to that
 * child. A row with no surviving child group is dropped.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import garvorio.AppTrashDbHelper;

public class AppTrashDbTable {

	private static final boolean DEBUG = AppConfig.DEBUG;
	private SQLiteDatabase database;
	private String[] localDirs;

	public AppTrashDbTable(SQLiteDatabase database, String[] dirs) {
		this.database = database;
		localDirs = dirs;
	}

	public List<TrashGroup> queryAll(Context context) {
		List<TrashGroup> groups = new ArrayList<TrashGroup>();

		String[] column_app = { "_id", "app_name", "app_type", "package",
				"root_path", "app_cache" };
		String orderby_app = "_id asc";
		Cursor c = null;
		try {
			c = database.query("apptrash", column_app, null, null, null, null,
					orderby_app);
			c.getCount();
			if (c != null) {
				while (c.moveToNext()) {
					TrashGroup group = new TrashGroup();
					group.groupId = c.getInt(0);
					group.appName = c.getString(1);
					group.appType = c.getInt(2);
					group.packageName = c.getString(3);
					group.rootPath = c.getString(4);
					group.rawData = c.getString(5);
					group = parseGroup(group);
					if (group != null) {
						groups.add(group);
					}
				}
				c.close();
			}

		} catch (SQLException e) {
			if (DEBUG) {
				Logger.error("AppTrashDbTable", "database io error! ", e);
			}
			if (null != c) {
				c.close();
			}
			// Only corruption triggers reinitialization; other SQL errors are just logged, and the
			// groups built before the failure are still returned.
			if (e instanceof SQLiteDatabaseCorruptException) {
				AppTrashDbHelper.initDatabase(context);
			}
		} finally {
			if (null != c && !c.isClosed()) {
				c.close();
			}
		}

		return groups;
	}

	/**
	 * The package column may hold several names joined by '+'; one must match exactly, so "a.b"
	 * matches "a.b+c.d" but "a" does not.
	 */
	private boolean containsPackage(String packageName, String packages) {
		boolean found = false;
		String[] pkgs = packages.split("\\+");
		for (String pkg : pkgs) {
			if (packageName.equals(pkg)) {
				found = true;
				break;
			}
		}
		return found;
	}
	
	/**
	 * LIKE on package or app_cache finds candidates, substring hits included; containsPackage
	 * keeps only exact package names, and the loop stops at the first kept row, so at most one
	 * group is returned.
	 */
	public List<TrashGroup> queryByPackage(Context context, String packageName) {
		List<TrashGroup> groups = new ArrayList<TrashGroup>();
		String[] columns = { "_id", "app_name", "app_type", "package",
				"root_path", "app_cache" };

		StringBuilder prefixSb = new StringBuilder();
		for (int i = 0; i < columns.length; i++) {
			prefixSb.append(columns[i] + ",");
		}
		prefixSb.deleteCharAt(prefixSb.length() - 1);
		String rawSql = String.format("select %s from %s where %s like ? or %s like ?;",
				prefixSb.toString(), "apptrash", "package", "app_cache");
		// The same pattern is bound to both placeholders; '%' or '_' in packageName act as LIKE
		// wildcards, and the exact check below drops any false hits.
		String pattern = "%" + packageName + "%";
		if (DEBUG) {
			Logger.debug("AppTrashDbTable", "raw query, sql = " + rawSql);
		}

		Cursor c = null;
		try {
			c = database.rawQuery(rawSql, new String[] { pattern, pattern });
			c.getCount();
			if (c != null) {
				while (c.moveToNext()) {
					String pkgName = c.getString(3);
					if (!containsPackage(packageName, pkgName)) {
						continue;
					}
					TrashGroup group = new TrashGroup();
					group.groupId = c.getInt(0);
					group.appName = c.getString(1);
					group.appType = c.getInt(2);
					group.packageName = pkgName;
					group.rootPath = c.getString(4);
					group.rawData = c.getString(5);
					group = parseGroup(group);
					if (group != null) {
						groups.add(group);
					}
					// only the first matching group is used
					break;
				}
				c.close();
			}

		} catch (SQLException e) {
			if (DEBUG) {
				Logger.error("AppTrashDbTable", "database io error! ", e);
			}
			if (null != c) {
				c.close();
			}
			if (e instanceof SQLiteDatabaseCorruptException) {
				AppTrashDbHelper.initDatabase(context);
			}
		} finally {
			if (null != c && !c.isClosed()) {
				c.close();
			}
		}

		return groups;
	}

	/**
	 * Marks the top group as type 1 and runs every field of every record through parseGroupLine;
	 * the current child is carried across records, so C records on later lines attach to the child
	 * opened by the last R.
	 */
	private TrashGroup parseGroup(TrashGroup g) {
		TrashGroup group = null;

		g.groupType = 1;
		String[] records = g.rawData.split("\n");

		// One-element array so parseGroupLine can move the loop index past the fields it consumes.
		final int[] pointer = new int[1];
		for (String record : records) {
			String[] fields = record.split("\t");
			for (pointer[0] = 0; pointer[0] < fields.length; pointer[0]++) {
				group = parseGroupLine(fields, pointer, g, group);
			}
		}

		if (g.getItems().size() > 0) {
			if (DEBUG) {
				Logger.debug("AppTrashDbTable", "parse TrashItemGroup: groupId = "
						+ g.groupId);
			}
		} else {
			g = null;
		}

		return g;
	}

	/**
	 * Returns the child group that later C fields attach to. R consumes one more field, the root
	 * path, and falls back to the top group's path when it is empty. C reads the seven fields
	 * after it: count, package, name, type, flag, size, description. Any other keyword returns
	 * null, so C fields are ignored until the next R.
	 */
	private TrashGroup parseGroupLine(String[] fields, int[] pointer,
			TrashGroup topgroup, TrashGroup parent) {
		String keyword = fields[pointer[0]];
		if (keyword.equals("R")) {
			String rootPath = fields[++pointer[0]].replace("\"", "");
			if (TextUtils.isEmpty(rootPath)) {
				rootPath = topgroup.rootPath;
			}
			if (!existsInLocalDirs(rootPath)) {
				parent = null;
			} else {
				// The child takes id, name, path and package from the top group and gets type 2,
				// so top groups hold child groups and children hold entries.
				parent = topgroup.copyGroup();
				parent.rootPath = rootPath;
				parent.groupType = 2;
				topgroup.addItem(parent);
			}

		} else if (keyword.equals("C")) {
			if (parent == null) { // this can happen if root path is not in
									// local dirs selected.
				return null;
			}
			TrashEntry item = new TrashEntry();
			// A C record needs seven more fields with numeric count, flag and size, otherwise
			// parseInt or the array access throws out of the query method.
			item.fileCount = Integer.parseInt(fields[pointer[0] + 1].replace(
					"\"", ""));
			item.dirName = fields[pointer[0] + 3].replace("\"", "");

			item.dirType = fields[pointer[0] + 4].replace("\"", "");
			item.fileFlag = Integer.parseInt(fields[pointer[0] + 5].replace(
					"\"", ""));
			item.fileSize = Integer.parseInt(fields[pointer[0] + 6].replace(
					"\"", ""));
			item.dirDesc = fields[pointer[0] + 7].replace("\"", "");

			String pkg = fields[pointer[0] + 2].replace("\"", "");
			item.rootPath = parent.rootPath;
			item.appType = topgroup.appType;
			item.appName = topgroup.appName;
			// An empty package or the child's own keeps the child's package; any other value is
			// kept on the entry.
			if (TextUtils.isEmpty(pkg)
					|| parent.packageName.equals(pkg)) {
				item.packageName = parent.packageName;
			} else {
				item.packageName = pkg;
			}
			parent.addItem(item);
			if (-1 == item.fileCount) {
				if (-1 != parent.fileCount) {
					parent.fileCount = -1;
				}
				if (-1 != topgroup.fileCount) {
					topgroup.fileCount = -1;
				}
			}
			// Skips the seven fields just read; the caller's loop increment then lands on the
			// field after the description.
			pointer[0] += 7;
		} else {
			parent = null;
		}
		return parent;
	}

	private boolean existsInLocalDirs(String relpath) {
		boolean exists = false;
		for (String parent : localDirs) {
			File file = new File(parent, relpath);
			if (file.exists()) {
				exists = true;
				break;
			}
		}
		return exists;
	}

	public static class TrashGroup extends TrashEntry {

		public int groupId;
		public String rawData;
		public int groupType = 2;
		protected ArrayList<TrashEntry> items = new ArrayList<TrashEntry>();

		public void addItem(TrashEntry item) {
			if (!this.items.contains(item)) {
				this.items.add(item);
			}
		}

		public List<TrashEntry> getItems() {
			return this.items;
		}
		
		public AppTrashGroup toAppInfo() {
			AppTrashGroup appinfo = new AppTrashGroup();
			appinfo.index = groupId;
			appinfo.cacheDir = this.appName;
			appinfo.flags = this.appType;
			appinfo.packageName = this.packageName;
			return appinfo;
		}
		
		/**
		 * Only id, name, path and package are copied; appType, fileCount and rawData stay at
		 * defaults, and the item list starts empty.
		 */
		public TrashGroup copyGroup() {
			TrashGroup g = new TrashGroup();
			g.groupId = groupId;
			g.appName = appName;
			g.rootPath = rootPath;
			g.packageName = packageName;
			return g;
		}
	}

	public static class TrashEntry {

		public int fileCount;
		public String appName;
		public String rootPath;
		public String dirName;
		public String dirDesc;
		public int appType;
		public String dirType;
		public String packageName;
		public int fileFlag = 0;
		public int fileSize;

		/**
		 * Fields are cross-mapped: fileCount goes to fileType and fileSize goes to fileCount.
		 */
		public AppTrashItem toScanItem() {
			AppTrashItem item2 = new AppTrashItem();
			item2.flags = this.appType;
			item2.cacheDir = this.appName;
			item2.packageName = this.packageName;
			item2.dirType = this.dirType;
			item2.fileType = this.fileCount;
			item2.fileCount = this.fileSize;
			item2.name = this.dirDesc;
			return item2;
		}

	}
}
