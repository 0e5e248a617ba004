/*
 * Stores splash-screen entries (SplashInfo) in the splash_logo table and chooses which one to
 * show. parseLogo and toValues convert between rows and SplashInfo, keeping the SKIP and
 * is_show_timer flags as 1 or 0. getSplashLogo picks a random entry that is valid at a given time,
 * preferring type 2 entries with show_count left over type 1 entries. It drops entries whose
 * launch target LaunchManager reports as hidden, then lowers the chosen entry's stored show_count.
 * listExcluding and loadAll return rows and delete them in the same call, and updateLogo
 * overwrites an entry only when the incoming upload_time is newer.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.model.LaunchBaseInfo;

import java.util.List;
import java.util.Random;

public class SplashLogoDao extends BaseDao {

    private static SplashLogoDao instance;

    private ColumnDefinition[] columns = new ColumnDefinition[] { ColumnDefinition.integerPrimaryKey("id", true),
            ColumnDefinition.textColumnWithFlags("logo_key", true, true),
            ColumnDefinition.integerColumn("upload_time"),
            ColumnDefinition.integerColumn("begin_time"), ColumnDefinition.integerColumn("end_time"),
            ColumnDefinition.textColumn("logo_url"), ColumnDefinition.integerColumn("logo_type"),
            ColumnDefinition.textColumn("launch"), ColumnDefinition.integerColumn("show_timeout"),
            ColumnDefinition.integerColumn("SKIP"), ColumnDefinition.integerColumn("show_count"),
            ColumnDefinition.integerColumn("show_type"), ColumnDefinition.textColumn("bottom_logo"),
            ColumnDefinition.textColumn("is_show_timer"), ColumnDefinition.textColumn("sk_di"),
            ColumnDefinition.textColumn("sk_do"), ColumnDefinition.textColumn("sk_cl") };

    @Override
    protected int getVersion() {
        return 1;
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        return parseLogo(cursor);
    }

    @Override
    protected ContentValues toValues(Object object) {
        return toValues((SplashInfo) object);
    }

    private SplashLogoDao(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * Synchronized so that concurrent first calls build a single instance; the context is used
     * only on that first call.
     */
    public synchronized static SplashLogoDao getInstance(Context context) {
        if (instance == null) {
            AppDbHelper dbHelper = AppDbHelper.getInstance(context);
            instance = new SplashLogoDao(dbHelper);
        }
        return instance;
    }

    /**
     * Columns absent from the cursor are skipped, leaving the SplashInfo defaults in place.
     */
    public SplashInfo parseLogo(Cursor cursor) {
        SplashInfo splashInfo = new SplashInfo();
        int columnIndex = -1;
        columnIndex = cursor.getColumnIndex("logo_key");
        if (columnIndex != -1) {
            splashInfo.setLogoKey(cursor.getString(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("upload_time");
        if (columnIndex != -1) {
            splashInfo.setUploadTime(cursor.getLong(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("begin_time");
        if (columnIndex != -1) {
            splashInfo.setBeginTime(cursor.getLong(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("end_time");
        if (columnIndex != -1) {
            splashInfo.setEndTime(cursor.getLong(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("logo_url");
        if (columnIndex != -1) {
            splashInfo.setLogoUrl(cursor.getString(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("logo_type");
        if (columnIndex != -1) {
            splashInfo.setLogoType(cursor.getInt(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("show_timeout");
        if (columnIndex != -1) {
            splashInfo.setShowTimeout(cursor.getInt(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("launch");
        if (columnIndex != -1) {
            splashInfo.setLaunch(cursor.getString(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("SKIP");
        if (columnIndex != -1) {
            // Only a stored 1 counts as true; any other value gives false.
            splashInfo.setSkip(cursor.getInt(columnIndex) == 1);
        }
        columnIndex = cursor.getColumnIndex("show_count");
        if (columnIndex != -1) {
            splashInfo.setShowCount(cursor.getInt(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("show_type");
        if (columnIndex != -1) {
            splashInfo.setShowType(cursor.getInt(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("bottom_logo");
        if (columnIndex != -1) {
            splashInfo.setBottomLogo(cursor.getString(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("is_show_timer");
        if (columnIndex != -1) {
            // is_show_timer is declared as a text column, but toValues writes 1 or 0 and it is
            // read back here with getInt under the same == 1 rule.
            splashInfo.setShowTimer(cursor.getInt(columnIndex) == 1);
        }
        String sk_di = null;
        String sk_do = null;
        String sk_cl = null;
        columnIndex = cursor.getColumnIndex("sk_di");
        if (columnIndex != -1) {
            sk_di = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("sk_do");
        if (columnIndex != -1) {
            sk_do = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("sk_cl");
        if (columnIndex != -1) {
            sk_cl = cursor.getString(columnIndex);
        }
        // The three strings are passed in the order di, cl, do, which differs from the column
        // order. Keep this argument order when changing either side.
        splashInfo.setSkipInfo(sk_di, sk_cl, sk_do);

        return splashInfo;
    }

    /**
     * The id column is not written. The booleans become 1 or 0 so parseLogo can read them back
     * with == 1.
     */
    protected ContentValues toValues(SplashInfo splashInfo) {
        ContentValues cvs = new ContentValues();
        cvs.put("logo_key", splashInfo.getLogoKey());
        cvs.put("upload_time", splashInfo.getUploadTime());
        cvs.put("begin_time", splashInfo.getBeginTime());
        cvs.put("end_time", splashInfo.getEndTime());
        cvs.put("logo_url", splashInfo.getLogoUrl());
        cvs.put("logo_type", splashInfo.getLogoType());
        cvs.put("show_timeout", splashInfo.getShowTimeout());
        cvs.put("launch", splashInfo.getLaunch());
        cvs.put("SKIP", splashInfo.isSkip() ? 1 : 0);
        cvs.put("show_count", splashInfo.getShowCount());
        cvs.put("show_type", splashInfo.getShowType());
        cvs.put("bottom_logo", splashInfo.getBottomLogo());
        cvs.put("is_show_timer", splashInfo.isShowTimer() ? 1 : 0);
        
        cvs.put("sk_di", splashInfo.getSkDi());
        cvs.put("sk_do", splashInfo.getSkDo());
        cvs.put("sk_cl", splashInfo.getSkCl());
        return cvs;
    }

    @Override
    protected String getTableName() {
        return "splash_logo";
    }

    @Override
    protected ColumnDefinition[] getColumns() {
        return columns;
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The blocks run cumulatively: an oldVersion of 5 runs all three, 8 runs the last two, and
        // 26 runs only the sk_* block. Each block has its own try, so a failing statement skips
        // the rest of its block but not the later blocks.
        if (newVersion > oldVersion) {
            if (oldVersion < 7) {
                try {
                    db.execSQL("alter table splash_logo " + "add logo_type integer not null default 0");
                    db.execSQL("alter table splash_logo " + "add launch text");
                    db.execSQL("alter table splash_logo " + "add show_timeout integer not null default 0");
                    db.execSQL("alter table splash_logo " + "add SKIP integer not null default 0");
                    // After the first set of columns is added, every existing row is deleted, so
                    // entries from before that schema are dropped rather than kept with default
                    // values.
                    db.execSQL("delete from splash_logo");
                } catch (SQLException e) {
                    Logger.error(e);
                }
            }
            if (oldVersion < 10) {
                try {
                    db.execSQL("alter table splash_logo " + "add show_count integer not null default 0");
                    db.execSQL("alter table splash_logo " + "add show_type integer not null default 0");
                    db.execSQL("alter table splash_logo " + "add bottom_logo text");
                    db.execSQL("alter table splash_logo " + "add is_show_timer text");
                } catch (SQLException e) {
                    Logger.error(e);
                }
            }

            if (oldVersion < 27) {
                try {
                    db.execSQL("alter table splash_logo " + "add sk_di text");
                    db.execSQL("alter table splash_logo " + "add sk_do text");
                    db.execSQL("alter table splash_logo " + "add sk_cl text");
                } catch (SQLException e) {
                    Logger.error(e);
                }
            }
        }
    }

    /**
     * Builds a parenthesised list of escaped keys: keys a and b give ('a','b'), and an empty input
     * gives (). A null key becomes the text 'null' through String.valueOf.
     */
    public List<SplashInfo> listExcluding(List<SplashInfo> array) {
        String where = array.isEmpty() ? "()" : "(";
        for (int i = 0; i < array.size(); i++) {
            SplashInfo splash = array.get(i);
            if (i == array.size() - 1) {
                where += DatabaseUtils.sqlEscapeString(String.valueOf(splash.getLogoKey())) + ")";
            } else {
                where += DatabaseUtils.sqlEscapeString(String.valueOf(splash.getLogoKey())) + ",";
            }
        }
        // The query runs before the delete and uses the same condition, so the returned list holds
        // the rows the delete then removes. Running the delete first would leave nothing to
        // return.
        List<SplashInfo> store = queryList("logo_key not in " + where, null, null, null);
        //delete these splash
        delete("logo_key not in " + where);
        return store;
    }

    /**
     * Returns the stored entries and then empties the table, so a second call returns only entries
     * inserted in between.
     */
    public List<SplashInfo> loadAll() {
        List<SplashInfo> store = queryAll();
        deleteAll();
        return store;
    }

    public SplashInfo getSplashLogo(Context context, long currentTime) {
        // currentTime is placed into the SQL as a literal, and both bounds are inclusive: an entry
        // with begin_time 100 and end_time 200 matches at 100 and at 200. Ads must also have a
        // show_count above zero.
        final String AdsSplashWhere = currentTime + " >= begin_time and " + currentTime
                + " <= end_time and show_count > 0  and logo_type = 2";
        Logger.logSplash("getSplashLogo ads where " + AdsSplashWhere);

        String commonSplashWhere = null;
        List<SplashInfo> store = queryList(AdsSplashWhere, null, null, null);

        // Common entries (logo_type 1) are looked up only when no ad qualifies, and their
        // show_count is not checked.
        if (store == null || store.size() == 0) {//common
            commonSplashWhere = currentTime + " >= begin_time and " + currentTime
                    + " <= end_time and logo_type = 1";
            store = queryList(commonSplashWhere, null, null, null);
            Logger.logSplash("getSplashLogo common where " + commonSplashWhere);
        }

        if (store == null || store.size() <= 0) {
            return null;
        }

        // Removing at i shifts the next element into slot i, so i-- makes the loop examine that
        // slot again instead of skipping it. Entries whose launch does not parse to an object are
        // kept.
        for (int i = 0; i < store.size(); i++) {
            SplashInfo splashInfo = store.get(i);
            Logger.logSplash("getSplashLogo for  i=" + i + " get " + splashInfo);
            LaunchBaseInfo launch = LaunchManager.getInstance().parse(splashInfo.getLaunch());
            if (launch != null && LaunchManager.getInstance().isLaunchHidden(context, launch)) {
                store.remove(i);
                Logger.logSplash("getSplashLogo for  i=" + i + " remove it by checkBannerShouldHiden! ");
                i--;
            }
        }

        // Checked again because the filtering above can empty the list, in which case null is
        // returned.
        if (store.size() > 0) {
            Random ran = new Random();
            int index = ran.nextInt(store.size());
            SplashInfo splash = store.get(index);
            // The stored show_count drops by one but never below zero: 3 becomes 2, 1 becomes 0,
            // and 0 stays 0. The update hits every row with this logo_key, while the returned
            // object keeps the count it had before the decrement.
            updateColumn("show_count", splash.getShowCount() - 1 > 0 ? splash.getShowCount() - 1 : 0, "logo_key="
                    + DatabaseUtils.sqlEscapeString(String.valueOf(splash.getLogoKey())));
            Logger.logSplash("getSplashLogo random get " + splash);
            return splash;
        }
        return null;
    }

    //已存在且较旧时更新闪屏logo
    public boolean updateLogo(SplashInfo splashInfo) {
        // The key is escaped once and reused in both the lookup and the update condition.
        String keyLiteral = DatabaseUtils.sqlEscapeString(String.valueOf(splashInfo.getLogoKey()));
        // Matches only a row with this key whose upload_time is strictly lower. With a stored 50,
        // an incoming 60 updates the row, while 50 or 40 leaves it unchanged and the method
        // returns false.
        Object old = queryFirst("logo_key = " + keyLiteral + " and " + splashInfo.getUploadTime()
                + " > upload_time");

        boolean updated = false;
        if (old != null) {
            long row = update(splashInfo, "logo_key = " + keyLiteral);
            Logger.logSplash("update splash logo " + "row=" + row);
            // true is returned as soon as an older row was found, whatever row count update
            // reports.
            updated = true;
        }
        return updated;
    }
}
