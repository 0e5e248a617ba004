/*
 * Records which posts have been loaded, in the post_loaded table and in a set of real_pid values
 * that loadPidCache fills from the table once. isLoaded answers from that set. savePost uses it to
 * pick one of three writes: an update of the row matched by real_pid, completion of a row matched
 * by pid (the hash of the post URL), or an insert. After a successful new write, savePost adds the
 * id to the set.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;

import java.util.HashSet;
import java.util.List;

public class PostLoadedDao extends BaseDao
{
  /**
   * Null until the first loadPidCache call; savePost reaches it through isLoaded, which fills it
   * first.
   */
  public HashSet<Long> loadedPids;
  private AppDbHelper helper;
  private static PostLoadedDao instance;
  
  private PostLoadedDao(AbstractDBHelper paramAbstractDBHelper)
  {
    super(paramAbstractDBHelper);
    this.helper = ((AppDbHelper)paramAbstractDBHelper);
  }
  
  public static synchronized PostLoadedDao getInstance(Context paramContext)
  {
    if (instance == null)
    {
      AppDbHelper localAppDbHelper = AppDbHelper.getInstance(paramContext);
      instance = new PostLoadedDao(localAppDbHelper);
    }
    return instance;
  }
  
  // Fills the pid cache once, keeping at most the newest 10000 rows in the table.
  public void loadPidCache()
  {
    if (loadedPids == null)
    {
      loadedPids = new HashSet<>();
      Cursor localCursor = queryCursor("real_pid IS NOT NULL", null, 
        null, "_id");
      if ((localCursor != null) && (localCursor != null))
      {
        int i = localCursor.getCount();
        if (i > 0)
        {
          // i becomes the number of rows over the limit. With 10250 rows, i is 250 and move(250)
          // from before the first row lands on the 250th row. Deleting every _id up to its value
          // removes the 250 oldest rows, leaving 10000, and the cursor is then reopened.
          i -= 10000;
          if (i > 0)
          {
            localCursor.move(i);
            delete("_id<=" + (long) localCursor.getInt(localCursor.getColumnIndex("_id")));
            localCursor.close();
            localCursor = queryCursor("real_pid IS NOT NULL", null, null, "_id");
          }
          while (localCursor.moveToNext()) {
            loadedPids.add(Long.valueOf(localCursor.getLong(localCursor.getColumnIndex("real_pid"))));
          }
          localCursor.close();
        }
        else
        {
          // An empty table leaves an empty but non-null set, so the load is not tried again.
          localCursor.close();
        }
      }
    }
  }

  /**
   * Returns null for a null cursor; real_pid is read as an int.
   */
  public FavoriteItem cursorToPost(Cursor paramCursor)
  {
    if (paramCursor == null) {
      return null;
    }
    FavoriteItem localFavoriteItem = new FavoriteItem();
    localFavoriteItem.setPostId(paramCursor.getInt(paramCursor.getColumnIndex("real_pid")));
    localFavoriteItem.setTitle(paramCursor.getString(paramCursor.getColumnIndex("title")));
    localFavoriteItem.setDate(paramCursor.getString(paramCursor.getColumnIndex("date")));
    localFavoriteItem.setPostUrl(paramCursor.getString(paramCursor.getColumnIndex("posturl")));
    return localFavoriteItem;
  }
  
  public boolean isLoaded(long postId)
  {
    loadPidCache();
    return loadedPids.contains(Long.valueOf(postId));
  }
  
  /**
   * Returns 1 after a successful write and -1 otherwise. synchronized serializes saves made
   * through this instance.
   */
  public synchronized long savePost(FavoriteItem item)
  {
	long postId = item.getPostId();
    if (isLoaded(postId))
    {
      // For a known post, date and URL are refreshed and isshow is set to 1. If no row changes,
      // the method falls through to -1.
      if (update("real_pid=" + postId,
        new String[] { "date", "isshow", "posturl" }, new Object[] { item
        .getDate(), Integer.valueOf(1), item.getPostUrl() }) > 0L) {
        return 1L;
      }
    }
    else
    {
  	// pid holds the hashCode of the post URL (see postToValues), so the URL must be non-null.
  	String pidSelection = "pid=" + item.getPostUrl().hashCode();
      List<FavoriteItem> localList = query(pidSelection, (String)null, (String)null, (String)null);
      long written;
      if ((localList != null) && (localList.size() == 1))
      {
        String storedUrl = localList.get(0).getPostUrl();
        // A single match with an empty stored URL is completed, including real_pid. A match that
        // already has a URL is left alone and counts as no write. Zero or several matches go to an
        // insert.
        if ((storedUrl == null) || (storedUrl.length() == 0)) {
          written = update(pidSelection, new String[] { "date", "isshow", "title", "posturl", "real_pid" }, new Object[] { item
        		.getDate(), Integer.valueOf(1), 
            item.getTitle(), item.getPostUrl(), Long.valueOf(item.getPostId())
          });
        } else {
          written = 0L;
        }
      }
      else
      {
        written = super.saveEntity(item);
      }
      // After a write the id joins the set, and 1 is returned only if it was not already there.
      return written > 0L ? (loadedPids.add(Long.valueOf(postId)) ? 1L : -1L) : -1L;
    }
    return -1L;
  }
  
  @Override
  protected void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int oldVersion, int newVersion) {}
  
  @Override
  protected String getTableName()
  {
    return "post_loaded";
  }
  
  @Override
  protected ColumnDefinition[] getColumnDefs()
  {
    return new ColumnDefinition[] { 
      ColumnDefinition.integerColumnWithFlags("pid", true, true), 
      ColumnDefinition.integerPrimaryKey("_id", true), 
      ColumnDefinition.textColumn("title"), ColumnDefinition.textColumn("date"), 
      ColumnDefinition.textColumn("posturl"), 
      ColumnDefinition.integerColumn("isshow"), 
      ColumnDefinition.integerColumn("real_pid") };
  }
  
  @Override
  protected int getVersion()
  {
    return 22;
  }

  @Override
  public long saveEntity(Object paramObject)
  {
    return savePost((FavoriteItem) paramObject);
  }

  @Override
  public Object fromCursor(Cursor paramCursor)
  {
    return cursorToPost(paramCursor);
  }

  @Override
  protected ContentValues toContentValues(Object paramObject)
  {
    return postToValues((FavoriteItem) paramObject);
  }

  
  protected ContentValues postToValues(FavoriteItem paramFavoriteItem)
  {
    ContentValues localContentValues = new ContentValues();
    // The URL's int hashCode, the same value savePost builds its pid selection from.
    localContentValues.put("pid", Integer.valueOf(paramFavoriteItem.getPostUrl().hashCode()));
    localContentValues.put("title", paramFavoriteItem.getTitle());
    localContentValues.put("date", paramFavoriteItem.getDate());
    localContentValues.put("posturl", paramFavoriteItem.getPostUrl());
    localContentValues.put("isshow", Long.valueOf(paramFavoriteItem.getShowState()));
    localContentValues.put("real_pid", Long.valueOf(paramFavoriteItem.getPostId()));
    return localContentValues;
  }
}
