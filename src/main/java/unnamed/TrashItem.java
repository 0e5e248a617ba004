/*
 * Describes one piece of trash by path, size and type, and removes it: app caches are cleared by
 * package name, other items are deleted through TrashCleanGuard, and the item is then marked as
 * cleaned.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.Serializable;

/**
 * 一个垃圾文件项
 *
 */
public class TrashItem implements Serializable {
    public String path;
    public long size;
    public TrashType type;

    // 以下字段只用于缓存
    public String cacheDir;
    public String packageName;
    // 清理标志
    private boolean cleaned;

    public String getPath() {
        return type == TrashType.APP_CACHE ? cacheDir : path;
    }

    public void clean(Context context) {
        if (type == TrashType.APP_CACHE) {
            AppCacheScanner.clearAppCache(context, this.packageName);
        } else {
            TrashCleanGuard.deleteWithReport(new File(this.path));
        }
        // 要在这个标志之前清理
        cleaned = true;
    }

    public boolean isCleaned() {
        return cleaned;
    }

}
