/*
 * Maps AnalysisRecord objects to the "analysis1" table, with columns _id, date, time, pkg, content
 * and ltms. One lazily created instance shares the analysis database helper. Reads and writes
 * mirror each other: date holds the record's name, time holds its timestamp, and content holds its
 * packed url string.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;

/**
 * 应用统计, 对应analysis1表
 */
public class PkgEventDao extends BaseDao {

	private Context context;
	
	public static PkgEventDao instance;

	@Override
	protected String getTableName() {
		return "analysis1";
	}

	@Override
	protected ColumnDefinition[] getColumns() {
		return columns;
	}

	@Override
	public Object readItem(Cursor cursor) {
		return fromCursor(cursor);
	}

	@Override
	protected ContentValues toValues(Object object) {
		return toContentValues((AnalysisRecord)object);
	}

	@Override
	protected int getTableVersion() {
		return 2;
	}

	/**
	 * When the stored version is below 3, this deletes every row and then adds the ltms column
	 * with default 0. A failure in either step is only logged, and the info line is logged either
	 * way.
	 */
	@Override
	protected void onUpgrade(SQLiteDatabase db, int oldv, int newv) {
		if (oldv < 3) {
			try {
				db.delete("analysis1", null, null);
				db.execSQL("alter table " + "analysis1" + " add ltms integer not null default 0");
			} catch (Exception e) {
				Logger.error(e);
			}
			Logger.info("Delete old l i data!");
		}
	}

	/**
	 * The ltms column defaults to 0, which matches what the upgrade step adds to older tables.
	 */
	private ColumnDefinition[] columns = new ColumnDefinition[] {
            ColumnDefinition.integerPrimaryKey("_id", true),
            ColumnDefinition.textColumnWithFlags("date", false, true).setEnabled(true),
            ColumnDefinition.textColumnWithFlags("time", false, true),
            ColumnDefinition.textColumn("pkg"), ColumnDefinition.textColumn("content"),
			ColumnDefinition.integerColumnWithDefault("ltms", false, true, 0) };

	/**
	 * The first Context passed in is kept, along with the helper built from it; later calls ignore
	 * their argument.
	 */
	public static synchronized PkgEventDao getInstance(Context context) {
		if (instance == null) {
			AbstractDBHelper helper = AnalysisDbHelper.getInstance(context);
			instance = new PkgEventDao(helper, context);
		}
		return instance;
	}

	private PkgEventDao(AbstractDBHelper dbHelper, Context context) {
		super(dbHelper);
		this.context = context;
	}

	/**
	 * Rebuilds a record field by field. The content column goes through setUrl, so malformed text
	 * leaves the packed fields at their defaults.
	 */
	public AnalysisRecord fromCursor(Cursor cursor) {
		AnalysisRecord item = new AnalysisRecord();
		item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		item.setName(cursor.getString(cursor.getColumnIndex("date")));
		item.setTimestamp(cursor.getInt(cursor.getColumnIndex("time")));
		item.setPkg(cursor.getString(cursor.getColumnIndex("pkg")));
		item.setUrl(cursor.getString(cursor.getColumnIndex("content")));
		item.setLastTimeMs(cursor.getLong(cursor.getColumnIndex("ltms")));
		return item;
	}

	/**
	 * The _id column is omitted, so only the other five columns are written from the record.
	 */
	protected ContentValues toContentValues(AnalysisRecord item){
		ContentValues values = new ContentValues();
		values.put("date", item.getName());
		values.put("time", item.getTimestamp());
		values.put("pkg", item.getPkg());
		values.put("content", item.getUrl());
		values.put("ltms", item.getLastTimeMs());
		return values;
	}
}
