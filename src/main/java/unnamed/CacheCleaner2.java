package unnamed;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * A request result kept as a file in the cache directory under its name. The file holds the
 * refresh time (server time, milliseconds) on its first line, the interval it stays fresh
 * (milliseconds) on the second and the content after them.
 */
public class CacheCleaner2 implements BaseRequest.CacheEntry {

    private final File file;
    private boolean loaded;
    private long lastRefreshTime;
    private long expireInterval;
    private String content;

    public CacheCleaner2(Context context, String name) {
        this.file = new File(AzplayStorage.getCacheDirectory(context), name);
    }

    /**
     * Reads the file once; a missing or broken file leaves the entry empty.
     */
    public synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        if (!file.exists()) {
            return;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            long refreshTime = Long.parseLong(reader.readLine().trim());
            long interval = Long.parseLong(reader.readLine().trim());
            StringBuilder builder = new StringBuilder();
            char[] chars = new char[1024];
            int count;
            while ((count = reader.read(chars)) != -1) {
                builder.append(chars, 0, count);
            }
            lastRefreshTime = refreshTime;
            expireInterval = interval;
            content = builder.toString();
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Logger.logException(e);
                }
            }
        }
    }

    @Override
    public String getContent() {
        load();
        return content;
    }

    public String read() {
        return getContent();
    }

    public String getCachedData() {
        return getContent();
    }

    @Override
    public synchronized boolean save(long elapsedTime, long expiredInterval, String content) {
        if (content == null) {
            return false;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.write(elapsedTime + "\n" + expiredInterval + "\n");
            writer.write(content);
            writer.close();
            this.lastRefreshTime = elapsedTime;
            this.expireInterval = expiredInterval;
            this.content = content;
            this.loaded = true;
            return true;
        } catch (IOException e) {
            Logger.logException(e);
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Logger.logException(e);
                }
            }
        }
    }

    @Override
    public synchronized boolean delete() {
        content = null;
        lastRefreshTime = 0;
        expireInterval = 0;
        loaded = true;
        return !file.exists() || file.delete();
    }

    public boolean clear() {
        return delete();
    }

    @Override
    public boolean isAvailable() {
        return getContent() != null;
    }

    public boolean hasCache() {
        return isAvailable();
    }

    /**
     * True when the fresh interval has passed since the refresh time, by the server's clock.
     */
    @Override
    public boolean isExpired() {
        load();
        return BaseRequest.getServerElapsed() > lastRefreshTime + expireInterval;
    }

    public long getLastRefreshTime() {
        load();
        return lastRefreshTime;
    }

    public long getCreateTime() {
        return getLastRefreshTime();
    }

    public long getExpireInterval() {
        load();
        return expireInterval;
    }
}
