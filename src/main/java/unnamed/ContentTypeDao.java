/*
 * Maps TypeRecord objects to the "analysis2" table, with columns _id, t and content. It keeps one
 * lazily created instance on the shared analysis database helper. The type goes in plainly, while
 * the record's url string is encrypted before it is written and decrypted when it is read.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;

public class ContentTypeDao extends BaseDao {
	/**
	 * Generic read hook of BaseDao; it defers to the typed fromCursor.
	 */
	@Override
	public Object readItem(Cursor cursor) {
		return fromCursor(cursor);
	}

	/**
	 * Generic write hook; the cast means only TypeRecord objects may be passed for this table.
	 */
	@Override
	protected ContentValues toValues(Object object) {
		return toContentValues((TypeRecord)object);
	}

	@Override
	protected String getTableName() {
		return "analysis2";
	}

	@Override
	protected ColumnDefinition[] getColumns() {
		return columns;
	}

	@Override
	protected int getTableVersion() {
		return 2;
	}

	@Override
	protected void onUpgrade(SQLiteDatabase db, int oldv, int newv) {

	}
	
	public static ContentTypeDao instance;

	/**
	 * Column order and flags are handed to BaseDao through getColumns; column t is the one built
	 * with extra flags and enabled.
	 */
	private ColumnDefinition[] columns = new ColumnDefinition[] {
            ColumnDefinition.integerPrimaryKey("_id", true),
            ColumnDefinition.integerColumnWithFlags("t", false, true).setEnabled(true),
            ColumnDefinition.textColumn("content") };

	/**
	 * The first Context passed in chooses the database helper; later calls ignore their argument.
	 */
	public static synchronized ContentTypeDao getInstance(Context context) {
		if (instance == null) {
			AbstractDBHelper helper = AnalysisDbHelper.getInstance(context);
			instance = new ContentTypeDao(helper);
		}
		return instance;
	}

	private ContentTypeDao(AbstractDBHelper dbHelper) {
		super(dbHelper);
	}

	/**
	 * The type comes from column t and the rest of the record from content, decrypted with the
	 * key toContentValues encrypts it with.
	 */
	public TypeRecord fromCursor(Cursor cursor) {
		TypeRecord item = new TypeRecord(cursor.getInt(cursor.getColumnIndex("t")));
		item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		item.setUrl(CipherUtils.decrypt(cursor.getString(cursor.getColumnIndex("content")), "REPLACE_WITH_24_CHAR_KEY"));
		return item;
	}

	/**
	 * The _id column is not written here, and the content column holds the url encrypted with the
	 * same key literal that fromCursor decrypts with.
	 */
	protected ContentValues toContentValues(TypeRecord item){
		ContentValues values = new ContentValues();
		values.put("t", item.getType());
		values.put("content", CipherUtils.encrypt(item.getUrl(), "REPLACE_WITH_24_CHAR_KEY"));
		return values;
	}
}
