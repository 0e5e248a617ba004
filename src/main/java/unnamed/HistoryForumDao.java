/*
 * Keeps recently visited forums in the historyforum table through a lazily created singleton.
 * saveForum finds a forum by forum_id and refreshes its row, or trims the oldest rows and inserts
 * a new one. queryAll reads rows back newest first. Both hold the static lock, so a save and a
 * read never interleave. saveEntity, fromCursor and toContentValues route the generic overrides to
 * the ForumInfo-typed methods.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.model.zhiyoo.ForumInfo;

import java.util.List;

public class HistoryForumDao
  extends BaseDao
{
  private static final Object lock = new Object();
  private static HistoryForumDao instance;
  private ColumnDefinition[] columns = { ColumnDefinition.integerPrimaryKey("_id", true), 
    ColumnDefinition.textColumn("forum_id"), 
    ColumnDefinition.textColumn("icon_url"), 
    ColumnDefinition.textColumn("title"), 
    ColumnDefinition.textColumn("theme_count"), 
    ColumnDefinition.textColumn("post_count"), 
    ColumnDefinition.integerColumn("last_access_time") };
  
  public HistoryForumDao(AbstractDBHelper paramAbstractDBHelper)
  {
    super(paramAbstractDBHelper);
  }
  
  public static synchronized HistoryForumDao getInstance(Context paramContext)
  {
    if (instance == null)
    {
      AppDbHelper localAppDbHelper = AppDbHelper.getInstance(paramContext);
      instance = new HistoryForumDao(localAppDbHelper);
    }
    return instance;
  }
  
  /**
   * Reads the five text columns by name, throwing if one is absent, and marks the result as coming
   * from history. _id and last_access_time are not read.
   */
  public ForumInfo cursorToForum(Cursor paramCursor)
  {
    ForumInfo localForumInfo = new ForumInfo();
    localForumInfo.setForumId(paramCursor.getString(paramCursor.getColumnIndexOrThrow("forum_id")));
    localForumInfo.setIconUrl(paramCursor.getString(paramCursor.getColumnIndexOrThrow("icon_url")));
    localForumInfo.setTitle(paramCursor.getString(paramCursor.getColumnIndexOrThrow("title")));
    localForumInfo.setThemeCount(paramCursor.getString(paramCursor.getColumnIndexOrThrow("theme_count")));
    localForumInfo.setPostCount(paramCursor.getString(paramCursor.getColumnIndexOrThrow("post_count")));
    localForumInfo.setFromHistory(true);
    return localForumInfo;
  }
  
  protected ContentValues forumToValues(ForumInfo paramForumInfo)
  {
    // Sized for six values, one fewer than the seven columns, because _id is left for the
    // database. last_access_time is stamped with the current time on every conversion.
    ContentValues localContentValues = new ContentValues(this.columns.length - 1);
    localContentValues.put("forum_id", paramForumInfo.getForumId());
    localContentValues.put("icon_url", paramForumInfo.getIconUrl());
    localContentValues.put("title", paramForumInfo.getTitle());
    localContentValues.put("theme_count", paramForumInfo.getThemeCount());
    localContentValues.put("post_count", paramForumInfo.getPostCount());
    localContentValues.put("last_access_time", Long.valueOf(System.currentTimeMillis()));
    return localContentValues;
  }
  
  @Override
  protected String getTableName()
  {
    return "historyforum";
  }
  
  @Override
  protected ColumnDefinition[] getColumnDefs()
  {
    return this.columns;
  }
  
  @Override
  protected int getVersion()
  {
    return 22;
  }
  
  @Override
  protected void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int oldVersion, int newVersion) {}
  
  @Override
  public List<ForumInfo> queryAll()
  {
    synchronized (lock)
    {
      // Descending last_access_time puts the most recently saved or refreshed forum first. 4 and 0
      // are the paging arguments passed to queryPage.
      List<ForumInfo> list = queryPage(null, 
        null, 
        null, 
        "last_access_time DESC", 
        4, 
        0);
      return list;
    }
  }
  
  public long saveForum(ForumInfo paramForumInfo)
  {
    synchronized (lock)
    {
      String forumId = paramForumInfo.getForumId();
      // sqlEscapeString quotes the id, so a quote inside it cannot break the clause. A null id
      // gives forum_id = NULL, which in SQL matches no row, so that save always takes the insert
      // path.
      String str = "forum_id = " + (forumId == null ? "NULL" : DatabaseUtils.sqlEscapeString(forumId));
      List<ForumInfo> localList = query(str, 
        (String)null, 
        (String)null, 
        (String)null);
      long l;
      if (localList.size() > 0) {
        // For an existing forum, only the display fields and the access time are rewritten, which
        // moves it to the front of queryAll.
        l = update(str, new String[] {"icon_url", "title", "theme_count", "post_count", "last_access_time" }, new Object[] {paramForumInfo.getIconUrl(), paramForumInfo.getTitle(), paramForumInfo.getThemeCount(), paramForumInfo.getPostCount(), 
          Long.valueOf(System.currentTimeMillis()) });
      } else {
        // Trimming runs before the insert. With 15 rows stored the 3 oldest go, leaving 12, and
        // the insert makes 13.
        trimHistory();
        // super is needed because this class's saveEntity calls back into saveForum.
        l = super.saveEntity(paramForumInfo);
      }
      return l;
    }
  }
  
  // Drops the 3 oldest entries once the history holds 15 or more forums.
  private void trimHistory()
  {
    String[] arrayOfString = new String[1];
    arrayOfString[0] = "Count(*)";
    Cursor localCursor = queryColumns(arrayOfString,
      null, 
      null, 
      null, 
      null);
    // Count(*) returns exactly one row, so for an empty table this reads 0.
    localCursor.moveToFirst();
    int i = localCursor.getInt(0);
    localCursor.close();
    if (i >= 15) {
      delete("_id IN (SELECT _id FROM historyforum ORDER BY last_access_time LIMIT 3)");
    }
  }

  @Override
  public long saveEntity(Object paramObject)
  {
    return saveForum((ForumInfo) paramObject);
  }

  @Override
  public Object fromCursor(Cursor paramCursor)
  {
    return cursorToForum(paramCursor);
  }

  @Override
  protected ContentValues toContentValues(Object paramObject)
  {
    return forumToValues((ForumInfo) paramObject);
  }
}
