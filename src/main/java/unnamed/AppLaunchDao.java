/*
 * Stores per-package launch records in the app_launch_analysis table and maps AnalysisRecord
 * objects to and from rows. getInstance builds one shared instance on the AnalysisDbHelper.
 * queryLaunchCounts sums launch counts per package over a recent time window, and hasOldRecords
 * deletes rows started more than 30 days ago.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;

import java.util.HashMap;

public class AppLaunchDao extends BaseDao {

    /**
     * Created lazily inside getInstance under the class lock, so the Context of the first call
     * decides the helper.
     */
    public static AppLaunchDao instance;

    /**
     * toContentValues writes every column except _id.
     */
    private ColumnDefinition[] columns = new ColumnDefinition[]{
            ColumnDefinition.integerPrimaryKey("_id", true),
            ColumnDefinition.textColumnWithFlags("date", false, true).setEnabled(true),
            ColumnDefinition.textColumnWithFlags("time", false, true),
            ColumnDefinition.textColumn("pkg"),
            ColumnDefinition.integerColumn("launch_times"),
            ColumnDefinition.integerColumn("last_start_ms")
    };

    @Override
    protected String getTableName() {
        return "app_launch_analysis";
    }

    @Override
    public Object readEntity(Cursor cursor) {
        return parseCursor(cursor);
    }

    @Override
    protected ColumnDefinition[] getColumns() {
        return columns;
    }

    /**
     * Left empty, so no migration runs here when the version changes.
     */
    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int nowVersion) {

    }

    @Override
    protected int getVersion() {
        return 3;
    }


    @Override
    protected ContentValues getContentValues(Object object) {
        return toContentValues((AnalysisRecord) object);
    }


    public static synchronized AppLaunchDao getInstance(Context context) {
        if (instance == null) {
            AnalysisDbHelper helper = AnalysisDbHelper.getInstance(context);
            instance = new AppLaunchDao(helper);
        }
        return instance;
    }

    private AppLaunchDao(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * The cursor must expose all six columns. launch_times is read into the record's type field,
     * and time is read as an int although it is written as a Long.
     */
    public AnalysisRecord parseCursor(Cursor cursor) {
        AnalysisRecord record = new AnalysisRecord();
        record.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        record.setDate(cursor.getString(cursor.getColumnIndex("date")));
        record.setTime(cursor.getInt(cursor.getColumnIndex("time")));
        record.setPkg(cursor.getString(cursor.getColumnIndex("pkg")));
        record.setType(cursor.getInt(cursor.getColumnIndex("launch_times")));
        record.setLastTimeMs(cursor.getLong(cursor.getColumnIndex("last_start_ms")));
        return record;
    }

    protected ContentValues toContentValues(AnalysisRecord entity) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("date", entity.getDate());
        contentValues.put("time", Long.valueOf(entity.getTime()));
        contentValues.put("pkg", entity.getPkg());
        contentValues.put("launch_times", entity.getType());
        contentValues.put("last_start_ms", entity.getLastTimeMs());
        return contentValues;
    }

    private Object lock = new Object();

    public HashMap<String, Integer> queryLaunchCounts(long intervalMills){
        // The lock serializes concurrent count queries on this instance.
        synchronized (lock) {
            StringBuilder sb = new StringBuilder();
            // Selects rows whose last_start_ms is later than now minus intervalMills; for example,
            // 86400000 covers the past day. The descending order is not kept because the results
            // go into a HashMap.
            sb.append("select ").append("pkg").append(",sum(").append("launch_times")
                    .append(") as ").append("launch_times")
                    .append(" from ").append(getTableName()).append(" where (")
                    .append("last_start_ms").append(" > ")
                    .append(System.currentTimeMillis() - intervalMills).append(") group by ")
                    .append("pkg").append(" order by ").append("launch_times")
                    .append(" desc ");

            Cursor cursor = rawQuery(sb.toString());
            HashMap<String,Integer> countMap = null;
            // A null cursor makes the method return null rather than an empty map.
            if(null != cursor){
                try {
                    countMap = new HashMap<>();
                    while (cursor.moveToNext()){
                        countMap.put(cursor.getString(cursor.getColumnIndex("pkg")),
                                cursor.getInt(cursor.getColumnIndex("launch_times")));
                    }
                    return countMap;
                }catch (Exception e){
                    Logger.error(e);
                }finally {
                    cursor.close();
                }
            }
            // 读取中途出错时返回已读到的部分结果
            return countMap;
        }
    }

    public boolean hasOldRecords(){
        // 30 * 86400 * 1000L is 2,592,000,000 ms. The long literal keeps the product in long
        // arithmetic. Returns true only if the delete removed at least one row.
        long time = System.currentTimeMillis() - 30 * 86400 * 1000L;
        return deleteWhere("last_start_ms < " + time) > 0;
    }

}
