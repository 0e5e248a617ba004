package unnamed;

import android.content.ContentValues;
import android.content.Context;

/**
 * Saves changes to the stored praise records (the FeatureInfo rows of read_record that
 * CommentManager reads).
 */
public class DbManeger {

    private static DbManeger instance;

    private final Context context;

    private DbManeger(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DbManeger getInstance(Context context) {
        if (instance == null) {
            instance = new DbManeger(context);
        }
        return instance;
    }

    /** Writes the record's count into the stored row with the same id, key and type. */
    public void saveFeature(FeatureInfo info) {
        ContentValues values = new ContentValues();
        values.put("hsize", info.getSize());
        ReadRecordRepository.getInstance(context).getDatabase().update("read_record", values,
                "hid = ? and hpkg = ? and htype = ?",
                new String[] { String.valueOf(info.getTime()), info.getName(), String.valueOf(info.getType()) });
    }
}
