/*
 * Maps TimedRecord objects to the "analysis3" table, with columns _id, t_t, pkg, content and ltms.
 * One lazily created instance shares the analysis database helper. The content column holds the
 * record's packed "recordTime,type,count" string. For a stored version below 3, the upgrade wipes
 * the table and then adds ltms.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;

/**
 * 打点记录, 对应analysis3
 */
public class TimeEventDao extends BaseDao {
	@Override
	public Object readItem(Cursor cursor) {
		return fromCursor(cursor);
	}

	@Override
	protected ContentValues toValues(Object object) {
		return toContentValues((TimedRecord)object);
	}

	@Override
	protected String getTableName() {
		return "analysis3";
	}

	@Override
	protected ColumnDefinition[] getColumns() {
		return columns;
	}

	@Override
	protected int getTableVersion() {
		return 2;
	}

	/**
	 * Rows are deleted before the column is added. A failure in either step is only logged, and
	 * the info line is logged regardless.
	 */
	@Override
	protected void onUpgrade(SQLiteDatabase db, int oldv, int newv) {
		if (oldv < 3) {
			try {
				db.delete("analysis3", null, null);
				db.execSQL("alter table " + "analysis3" + " add ltms integer not null default 0");
			} catch (Exception e) {
				Logger.error(e);
			}
			Logger.info("Delete old t i data!");
		}
	}
	public static TimeEventDao instance;

	private ColumnDefinition[] columns = new ColumnDefinition[] {
            ColumnDefinition.integerPrimaryKey("_id", true), ColumnDefinition.integerColumn("t_t"),
            ColumnDefinition.textColumn("pkg"), ColumnDefinition.textColumn("content"),
			ColumnDefinition.integerColumnWithDefault("ltms", false, true, 0)};

	/**
	 * Only the first Context passed in is used to obtain the shared database helper; later calls
	 * ignore their argument.
	 */
	public static synchronized TimeEventDao getInstance(Context context) {
		if (instance == null) {
			AbstractDBHelper helper = AnalysisDbHelper.getInstance(context);
			instance = new TimeEventDao(helper);
		}
		return instance;
	}

	private TimeEventDao(AbstractDBHelper dbHelper) {
		super(dbHelper);
	}

	/**
	 * The content column goes through setUrl, so text that is not exactly three comma-separated
	 * numbers leaves those fields at their defaults.
	 */
	public TimedRecord fromCursor(Cursor cursor) {
		TimedRecord item = new TimedRecord();
		item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		item.setTTime(cursor.getLong(cursor.getColumnIndex("t_t")));
		item.setPkg(cursor.getString(cursor.getColumnIndex("pkg")));
		item.setUrl(cursor.getString(cursor.getColumnIndex("content")));
		item.setLtms(cursor.getLong(cursor.getColumnIndex("ltms")));
		return item;
	}

	/**
	 * Written without _id; t_t, pkg, content and ltms come from the record.
	 */
	protected ContentValues toContentValues(TimedRecord item){
		ContentValues values = new ContentValues();
		values.put("t_t", item.getTTime());
		values.put("pkg", item.getPkg());
		values.put("content", item.getUrl());
		values.put("ltms", item.getLtms());
		return values;
	}

}
