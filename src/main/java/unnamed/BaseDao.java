package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the DAOs: one table of a database helper, described by its name, its columns and the
 * database version that brought it. The helper creates the table (createTable) and hands upgrades
 * to onUpgrade; the rest are the queries and writes the DAOs share.
 *
 * A DAO reads a row in fromCursor and turns an object into values in toValues; older DAOs name
 * these readItem, readRow or readEntity and buildValues, toContentValues or getContentValues, their
 * columns getColumnDefs and their version getTableVersion or getTableId. Each form leads to the
 * next, so overriding any one of them is enough.
 */
public abstract class BaseDao {

    protected final AbstractDBHelper dbHelper;

    public BaseDao(AbstractDBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    protected abstract String getTableName();

    protected abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /** Called after the table is created. */
    protected void onCreate(SQLiteDatabase db) {
    }

    public Object fromCursor(Cursor cursor) {
        return readItem(cursor);
    }

    public Object readItem(Cursor cursor) {
        return readRow(cursor);
    }

    public Object readRow(Cursor cursor) {
        return readEntity(cursor);
    }

    public Object readEntity(Cursor cursor) {
        throw new UnsupportedOperationException(getTableName() + ": no row reader");
    }

    protected ContentValues toValues(Object object) {
        return buildValues(object);
    }

    protected ContentValues buildValues(Object object) {
        return toContentValues(object);
    }

    protected ContentValues toContentValues(Object object) {
        return getContentValues(object);
    }

    protected ContentValues getContentValues(Object object) {
        throw new UnsupportedOperationException(getTableName() + ": no values writer");
    }

    protected ColumnDefinition[] getColumns() {
        return getColumnDefs();
    }

    protected ColumnDefinition[] getColumnDefs() {
        throw new UnsupportedOperationException(getTableName() + ": no columns");
    }

    /** The database version that brought the table. */
    protected int getVersion() {
        return getTableVersion();
    }

    protected int getTableVersion() {
        return getTableId();
    }

    protected int getTableId() {
        return 1;
    }

    // ---- schema (called by the helper) ----

    /** Creates the table, an index on each enabled column, then calls onCreate. */
    void createTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        sql.append(getTableName()).append(" (");
        ColumnDefinition[] columns = getColumns();
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(columns[i].getDefinition());
        }
        sql.append(')');
        db.execSQL(sql.toString());
        for (ColumnDefinition column : columns) {
            if (column.isEnabled()) {
                db.execSQL("CREATE INDEX IF NOT EXISTS " + getTableName() + "_" + column.getName()
                        + " ON " + getTableName() + " (" + column.getName() + ")");
            }
        }
        onCreate(db);
    }

    /** A table newer than oldVersion is created; an older one is upgraded by the DAO. */
    void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < getVersion()) {
            createTable(db);
        } else {
            onUpgrade(db, oldVersion, newVersion);
        }
    }

    protected SQLiteDatabase getDatabase() {
        return dbHelper.getWritableDatabase();
    }

    // ---- where clauses ----

    /**
     * "column IN (v1,v2,...)" with each value as an SQL literal; array values (e.g. a long[] inside
     * the Object[]) are spread.
     */
    public static String whereIn(String column, Object[] values) {
        StringBuilder sb = new StringBuilder(column).append(" IN (");
        boolean first = true;
        for (Object value : flatten(values)) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            if (value instanceof Number) {
                sb.append(value);
            } else if (value instanceof Boolean) {
                sb.append(((Boolean) value) ? 1 : 0);
            } else {
                sb.append(android.database.DatabaseUtils.sqlEscapeString(String.valueOf(value)));
            }
        }
        return sb.append(')').toString();
    }

    private static List<Object> flatten(Object[] values) {
        List<Object> list = new ArrayList<Object>();
        if (values == null) {
            return list;
        }
        for (Object value : values) {
            if (value != null && value.getClass().isArray()) {
                int n = Array.getLength(value);
                for (int i = 0; i < n; i++) {
                    list.add(Array.get(value, i));
                }
            } else {
                list.add(value);
            }
        }
        return list;
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value);
        } else if (value instanceof Float) {
            values.put(column, (Float) value);
        } else if (value instanceof Double) {
            values.put(column, (Double) value);
        } else if (value instanceof Short) {
            values.put(column, (Short) value);
        } else if (value instanceof Byte) {
            values.put(column, (Byte) value);
        } else if (value instanceof byte[]) {
            values.put(column, (byte[]) value);
        } else {
            values.put(column, value.toString());
        }
    }

    // ---- writes ----

    /** Inserts the object; returns the new row id, or -1. */
    public long insert(Object object) {
        return getDatabase().insert(getTableName(), null, toValues(object));
    }

    public long saveEntity(Object object) {
        return insert(object);
    }

    /** Inserts every object in one transaction; returns how many went in. */
    public int insertAll(List<?> objects) {
        SQLiteDatabase db = getDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (Object object : objects) {
                if (db.insert(getTableName(), null, toValues(object)) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /** Writes the object's values into the rows the where clause picks; returns the row count. */
    public int update(Object object, String where) {
        return getDatabase().update(getTableName(), toValues(object), where, null);
    }

    /** Sets the given columns to the given values in the rows the where clause picks. */
    public int update(String where, String[] columns, Object[] values) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < columns.length; i++) {
            put(cv, columns[i], values[i]);
        }
        return getDatabase().update(getTableName(), cv, where, null);
    }

    public int updateColumns(String where, String[] columns, Object[] values) {
        return update(where, columns, values);
    }

    public int updateColumn(String column, Object value, String where) {
        return update(where, new String[] { column }, new Object[] { value });
    }

    /** Sets one column in the rows whose key column is one of the given values. */
    public int updateColumn(String column, Object value, String keyColumn, Object[] keys) {
        return updateColumn(column, value, whereIn(keyColumn, keys));
    }

    public int delete(String where) {
        return getDatabase().delete(getTableName(), where, null);
    }

    public int deleteWhere(String where) {
        return delete(where);
    }

    public int deleteIn(String column, Object[] values) {
        return delete(whereIn(column, values));
    }

    public int deleteAll() {
        return delete(null);
    }

    public int clear() {
        return deleteAll();
    }

    // ---- reads ----

    public Cursor rawQuery(String sql) {
        return getDatabase().rawQuery(sql, null);
    }

    public Cursor queryColumns(String[] columns, String where, String groupBy, String having, String orderBy) {
        return getDatabase().query(getTableName(), columns, where, null, groupBy, having, orderBy);
    }

    public Cursor queryCursor(String where, String groupBy, String having, String orderBy) {
        return queryColumns(null, where, groupBy, having, orderBy);
    }

    public Cursor queryAllCursor() {
        return queryCursor(null, null, null, null);
    }

    /** Reads every row of the cursor with fromCursor and closes it. */
    protected List readAll(Cursor cursor) {
        List<Object> list = new ArrayList<Object>();
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public List query(String where, String groupBy, String having, String orderBy) {
        return readAll(queryCursor(where, groupBy, having, orderBy));
    }

    public List queryList(String where, String groupBy, String having, String orderBy) {
        return query(where, groupBy, having, orderBy);
    }

    /** At most limit rows, after skipping offset rows. */
    public List queryPage(String where, String groupBy, String having, String orderBy, int limit, int offset) {
        Cursor cursor = getDatabase().query(getTableName(), null, where, null, groupBy, having, orderBy,
                offset + "," + limit);
        return readAll(cursor);
    }

    /** At most limit rows. */
    public List query(String where, String groupBy, String having, String orderBy, int limit) {
        return queryPage(where, groupBy, having, orderBy, limit, 0);
    }

    public List queryAll() {
        return query(null, null, null, null);
    }

    /** The first row the where clause picks, or null. */
    public Object queryFirst(String where) {
        List list = queryPage(where, null, null, null, 1, 0);
        return list.isEmpty() ? null : list.get(0);
    }
}
