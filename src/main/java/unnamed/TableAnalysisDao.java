/*
 * Counts how often each string path occurs per hour, in the table_analysis_bbs table. record hands
 * the work to TaskRunner and builds the path from key and value. increment then either adds one to
 * the row for that path and hour or inserts a new row. The single instance and a static
 * ReentrantLock, which is also exposed through lock and unlock, are shared by every caller.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.app.MarketApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

public class TableAnalysisDao extends BaseDao {
    private SimpleDateFormat dateFormat;
    private static TableAnalysisDao instance = null;
    private static final ReentrantLock lock = new ReentrantLock();
    private static final ColumnDefinition[] columns = {
            ColumnDefinition.integerPrimaryKey("aid", true),
            ColumnDefinition.textColumn("duration"), ColumnDefinition.textColumn("path"),
            ColumnDefinition.integerColumn("count"), };

    @Override
    public Object fromCursor(Cursor cursor) {
        return parseRow(cursor);
    }

    @Override
    protected ContentValues toValues(Object object) {
        return toValues((TableAnalysisRow) object);
    }

    private TableAnalysisDao(AbstractDBHelper dbHelper) {
        super(dbHelper);
        // Every moment within the same hour formats to the same string, so counts are grouped per
        // path per hour.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH", Locale.CHINA);
    }

    public synchronized static TableAnalysisDao getInstance() {
        if (instance == null) {
            instance = new TableAnalysisDao(AppDbHelper.getInstance(MarketApplication.getInstance()));
        }
        return instance;
    }

    /**
     * Unlike the other parsers, every column is read without a presence check, so the cursor must
     * contain all four.
     */
    public TableAnalysisRow parseRow(Cursor cursor) {
        TableAnalysisRow row = new TableAnalysisRow();
        row.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
        row.setPath(cursor.getString(cursor.getColumnIndex("path")));
        row.setCount(cursor.getInt(cursor.getColumnIndex("count")));
        row.setAid(cursor.getInt(cursor.getColumnIndex("aid")));
        return row;

    }

    /**
     * aid is left out, so inserts and updates made from these values do not set it.
     */
    protected ContentValues toValues(TableAnalysisRow row) {
        ContentValues cvs = new ContentValues();
        cvs.put("duration", row.getDuration());
        cvs.put("path", row.getPath());
        cvs.put("count", row.getCount());
        return cvs;
    }

    @Override
    protected String getTableName() {
        return "table_analysis_bbs";
    }

    @Override
    protected ColumnDefinition[] getColumns() {
        return columns;
    }

    @Override
    protected int getVersion() {
        return 30;
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void record(final String key, final String value) {
        TaskRunner.execute(new Runnable() {

            @Override
            public void run() {
                String path = key;
                // With key open and value 3 the path becomes open=3. When StringUtils2.isEmpty
                // holds for the value, the path is just the key.
                if (!StringUtils2.isEmpty((CharSequence) value)) {
                    path += "=" + value;
                }
                increment(path);
            }
        });
    }

    // 按小时统计每个路径的次数
    private void increment(String path) {
        Logger.debug("TableAnalysis:" + path);
        String currentDate = dateFormat.format(new Date());
        StringBuilder builder = new StringBuilder();
        builder.append("path").append(" = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(path)));
        builder.append(" and ").append("duration").append(" = ").append(DatabaseUtils.sqlEscapeString(currentDate));
        // The lookup runs before lock() is taken, so only the write below happens under the lock.
        TableAnalysisRow row = (TableAnalysisRow) queryFirst(builder.toString());
        lock();
        if (row != null) {
            // Writes the count that was read plus one, so a row holding 4 becomes 5.
            updateColumn("count", row.getCount() + 1, builder.toString());
        } else {
            row = new TableAnalysisRow(currentDate, path);
            insert(row);
        }
        unlock();
    }

    /**
     * Callers using lock and unlock directly must pair them, since this static reentrant lock is
     * also taken by increment.
     */
    public void lock() {
        lock.lock();
    }

    public void unlock() {
        lock.unlock();
    }
}
