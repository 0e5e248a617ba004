package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class DataCache {

    public interface ChangeListener {
        public void onDataChanged();
    }

    public static DataCache instance;

    private Context context;
    private Map<String, StatusRecord> items;
    private AtomicBoolean dirty;
    private List<ChangeListener> listeners;
    private StatusInfoDatabase database = null;

    public static synchronized DataCache getInstance(Context context) {
        if (instance == null)
            instance = new DataCache(context);
        return instance;
    }

    private DataCache(Context context) {
        this.context = context;

        this.items = new HashMap();
        this.dirty = new AtomicBoolean(false);
        this.listeners = new ArrayList();
    }

    public StatusInfoDatabase getDatabase() {
        if (this.database == null) {
            this.database = StatusInfoDatabase.getInstance(this.context);
        }
        return this.database;
    }

    public void addListener(ChangeListener listener) {
        synchronized (this.listeners) {
            if (listener != null) {
                if (!this.listeners.contains(listener))
                    this.listeners.add(listener);
            }
        }
    }

    public void removeListener(ChangeListener listener)
    {
        synchronized (this.listeners)
        {
            if (listener != null)
                this.listeners.remove(listener);
        }
    }

    public void save(final StatusRecord info) {
        if ((info == null) || (info.getCode() == 0)) {
            return;
        }

        TaskRunner.execute(new Runnable()
        {
            public void run() {
                synchronized (DataCache.this.items) {
                    long id = DataCache.this.getDatabase().insert(info);
                    if (id > 0L) {
                        DataCache.this.items.put(String.valueOf(info
                                .getCode()), info);
                        DataCache.this.dirty.set(false);
                    }
                }
            }
        });
    }

    public void saveOrUpdate(final StatusRecord info) {
        if (info == null) {
            return;
        }

        if (info.getAppId() != 0L) {
            TaskRunner.execute(new Runnable()
            {
                public void run() {
                    synchronized (DataCache.this.items) {
                        long nId = DataCache.this.getDatabase().insert(info);
                        if (nId > 0L) {
                            DataCache.this.items.put(String.valueOf(info.getAppId()), info);
                            DataCache.this.notifyListeners();
                            DataCache.this.dirty.set(false);
                        }
                    }
                }
            });
        }
        else {
            final int nCode = info.getCode();
            if (nCode != 0)
                TaskRunner.execute(new Runnable()
                {
                    public void run()
                    {
                        synchronized (DataCache.this.items) {
                        StatusRecord statusinfo = DataCache.this.items.get(String.valueOf(nCode));
                        if (statusinfo != null)
                        {
                            // an entry with this code already exists, so update it in place
                            synchronized (DataCache.this.items)
                            {
                                long l = DataCache.this.getDatabase().update(info, "code=" + nCode);
                                if (l > 0L)
                                {
                                    DataCache.this.items.put(String.valueOf(nCode), info);
                                    DataCache.this.notifyListeners();
                                    DataCache.this.dirty.set(false);
                                }
                            }
                        } else
                        {
                            synchronized (DataCache.this.items)
                            {
                                long rowId = DataCache.this.getDatabase().insert(info);
                                if (rowId > 0L)
                                {
                                    DataCache.this.items.put(String.valueOf(info.getCode()), info);
                                    DataCache.this.notifyListeners();
                                    DataCache.this.dirty.set(false);
                                }
                            }
                        }
                        }
                    }
                });
        }
    }

    public Map<String, StatusRecord> getItems() {
        synchronized (this.dirty) {
            return items;
        }
    }

    public void reload() {
        synchronized (this.dirty) {
            if (!dirty.get()) {
            List<StatusRecord> lists = getDatabase().queryAll();
            if ((lists != null) && (lists.size() > 0)) {
                synchronized (items) {
                    replaceItems(lists);
                }

            } else {
                synchronized (items) {
                    items.clear();
                }
            }
            dirty.set(true);
            }
        }
    }

    private void replaceItems(List<StatusRecord> lists) {
        if (dirty.get() || (items.size() == lists.size())) {
            return;
        }

        items.clear();
        for (StatusRecord item : lists) {
            if (item.getCode() != 0) {
                items.put(String.valueOf(item.getCode()), item);
            } else if (item.getAppId() != 0L) {
                items.put(String.valueOf(item.getAppId()), item);
            }
        }
        
        notifyListeners();
    }

    private void notifyListeners() {
        if (listeners != null) {
            List<ChangeListener> snapshot;
            synchronized (listeners) {
                snapshot = new ArrayList<ChangeListener>(listeners);
            }
            for (DataCache.ChangeListener listener : snapshot)
                listener.onDataChanged();
        }
    }

}
