/*
 * Stores the user's recommendation channels in the recommend_column table through a lazily created
 * singleton. Each ChannelItem maps to one row, with its editable and selected flags stored as 1 or
 * 0. queryAll returns the rows sorted by column_order ascending.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;

import java.util.List;

public class RecommendColumnDao
  extends BaseDao
{
  private static RecommendColumnDao instance;
  private ColumnDefinition[] columns = {
    ColumnDefinition.integerColumn("column_id"), 
    ColumnDefinition.textColumn("column_name"), 
    ColumnDefinition.integerColumn("column_editable"), 
    ColumnDefinition.integerColumn("column_selected"), ColumnDefinition.integerColumn("column_order") };
  
  private RecommendColumnDao(AbstractDBHelper paramAbstractDBHelper)
  {
    super(paramAbstractDBHelper);
  }
  
  /**
   * synchronized, so concurrent first calls build a single instance on the shared AppDbHelper.
   */
  public static synchronized RecommendColumnDao getInstance(Context paramContext)
  {
    if (instance == null) {
      instance = new RecommendColumnDao(AppDbHelper.getInstance(paramContext));
    }
    return instance;
  }
  
  public ChannelItem cursorToColumn(Cursor paramCursor)
  {
    ChannelItem localChannelItem = new ChannelItem();
    localChannelItem.setId(paramCursor.getInt(paramCursor.getColumnIndex("column_id")));
    localChannelItem.setName(paramCursor.getString(paramCursor.getColumnIndex("column_name")));
    // Any stored value above 0 reads as true; columnToValues only writes 1 or 0.
    localChannelItem.setEditable(paramCursor.getInt(paramCursor.getColumnIndex("column_editable")) > 0);
    localChannelItem.setSelected(paramCursor.getInt(paramCursor.getColumnIndex("column_selected")) > 0);
    localChannelItem.setOrder(paramCursor.getInt(paramCursor.getColumnIndex("column_order")));
    return localChannelItem;
  }
  
  protected ContentValues columnToValues(ChannelItem paramChannelItem)
  {
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("column_id", Integer.valueOf(paramChannelItem.getId()));
    localContentValues.put("column_name", paramChannelItem.getName());
    // Booleans become 1 or 0 because SQLite has no boolean type.
    localContentValues.put("column_editable", Integer.valueOf(paramChannelItem.isEditable() ? 1 : 0));
    localContentValues.put("column_selected", Integer.valueOf(paramChannelItem.isSelected() ? 1 : 0));
    localContentValues.put("column_order", Integer.valueOf(paramChannelItem.getOrder()));
    return localContentValues;
  }
  
  @Override
  protected void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2) {}
  
  @Override
  protected String getTableName()
  {
    return "recommend_column";
  }
  
  @Override
  protected ColumnDefinition[] getColumnDefs()
  {
    return columns;
  }
  
  @Override
  protected int getVersion()
  {
    return 30;
  }
  
  @Override
  public List<ChannelItem> queryAll()
  {
    // Ascending column_order gives the list order. Rows with equal order values come back in no
    // order that SQL guarantees.
    return query(null, null, null, "column_order asc");
  }

  @Override
  public Object fromCursor(Cursor paramCursor)
  {
    return cursorToColumn(paramCursor);
  }

  @Override
  protected ContentValues toContentValues(Object paramObject)
  {
    return columnToValues((ChannelItem) paramObject);
  }

}
