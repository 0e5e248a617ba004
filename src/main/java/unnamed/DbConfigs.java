/*
 * Stores database bookkeeping in the private ye_db_configs shared preferences: per-table update
 * interval, check time and format version, plus one db_datas string and its last check time. Keys
 * are built from the table name, so each table has its own entries; the largedirs format version,
 * for example, lives under largedirs_db_format_version. Each getter returns the caller's default
 * when the key is absent, and each setter writes through PrefUtils.save.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class DbConfigs {
	
	/**
	 * Only a getter exists here for the update interval, so this returns defValue unless the key
	 * is written by other code.
	 */
	public static long getDbUpdateInterval(Context context, String tableName, long defValue) {
		SharedPreferences prefs = context.getSharedPreferences("ye_db_configs",
				Context.MODE_PRIVATE);
		return prefs.getLong(tableName + "_db_update_interval", defValue);
	}

	public static String getDbDatas(Context context, String defValue) {
		SharedPreferences prefs = context.getSharedPreferences("ye_db_configs",
				Context.MODE_PRIVATE);
		return prefs.getString("db_datas", defValue);
	}

	public static void setDbDatas(Context context, String dbdatas) {
		SharedPreferences prefs = context.getSharedPreferences("ye_db_configs",
				Context.MODE_PRIVATE);
		PrefUtils.save(prefs.edit().putString("db_datas", dbdatas));
	}
	
	public static long getDbDatasLastCheckTime(Context context, long defValue) {
		SharedPreferences prefs = context.getSharedPreferences("ye_db_configs",
				Context.MODE_PRIVATE);
		return prefs.getLong("db_datas_last_check_time", defValue);
	}
	
	public static void setDbDatasLastCheckTime(Context context, long checkTime) {
		SharedPreferences prefs = context.getSharedPreferences("ye_db_configs",
				Context.MODE_PRIVATE);
		PrefUtils.save(prefs.edit().putLong("db_datas_last_check_time", checkTime));
	}
	
	public static long getDbCheckTime(Context context, String tableName, long defValue) {
		SharedPreferences prefs = context.getSharedPreferences("ye_db_configs",
				Context.MODE_PRIVATE);
		// Check-time keys put the table name last, as in db_check_time_apptrash, unlike the other
		// per-table keys, which append a suffix.
		return prefs.getLong("db_check_time_" + tableName, defValue);
	}

	public static void setDbCheckTime(Context context, String tableName,
			long checkTime) {
		SharedPreferences prefs = context.getSharedPreferences("ye_db_configs",
				Context.MODE_PRIVATE);
		PrefUtils.save(prefs.edit().putLong("db_check_time_" + tableName, checkTime));
	}
	
	public static int getDbFormatVersion(Context context, String tableName, int defValue) {
		SharedPreferences prefs = context.getSharedPreferences("ye_db_configs",
				Context.MODE_PRIVATE);
		return prefs.getInt(tableName + "_db_format_version", defValue);
	}

	public static void setDbFormatVersion(Context context, String tableName,
			int version) {
		SharedPreferences prefs = context.getSharedPreferences("ye_db_configs",
				Context.MODE_PRIVATE);
		PrefUtils.save(prefs.edit().putInt(tableName + "_db_format_version", version));
	}

}
