package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dalvik.system.DexClassLoader;

/**
 * Loads the plugin packages (push, design, h5web) that PluginManager2 puts in place: each plugin
 * is an APK under the app's plugin folder whose entry is the application class its manifest
 * names. A loaded plugin keeps its class and one instance of it until it is unloaded.
 */
public class PluginLoader {

    /**
     * A screen that waits for a plugin; it hears on the main thread when the plugin is loaded.
     */
    public interface PluginListener {
        void onPluginLoaded(String packageName);
    }

    private static PluginLoader instance;

    private final Context context;
    private final Map<String, Class<?>> classes = new HashMap<String, Class<?>>();
    private final Map<String, Object> instances = new HashMap<String, Object>();
    private final Map<String, List<PluginListener>> waiting = new HashMap<String, List<PluginListener>>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PluginLoader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PluginLoader getInstance(Context context) {
        if (instance == null) {
            instance = new PluginLoader(context);
        }
        return instance;
    }

    /** Where the plugin's package lies. */
    public String getPluginPath(String pluginName) {
        return context.getDir("plugins", Context.MODE_PRIVATE).getAbsolutePath() + File.separator
                + pluginName + ".apk";
    }

    /** Where the plugin's optimised code is kept. */
    public String getCacheDir(String pluginName) {
        return context.getDir("plugin_cache", Context.MODE_PRIVATE).getAbsolutePath() + File.separator
                + pluginName;
    }

    /** Where the plugin's native libraries lie; ends with a separator. */
    public String getLibDir(String pluginName) {
        return context.getDir("plugin_lib", Context.MODE_PRIVATE).getAbsolutePath() + File.separator
                + pluginName + File.separator;
    }

    public synchronized boolean isPluginLoaded(String pluginName) {
        return classes.containsKey(pluginName);
    }

    /**
     * Loads the plugin's package and makes one instance of its entry class, then tells the
     * screens waiting for it.
     *
     * @param parent the class loader the plugin's classes fall back to; null for the app's
     * @param entryClass the plugin's entry class; null for the application class of its manifest
     * @return whether the plugin is loaded afterwards
     */
    public boolean load(String pluginName, ClassLoader parent, String entryClass) {
        String path = getPluginPath(pluginName);
        if (!new File(path).isFile()) {
            Logger.debug("plugin package missing: " + path);
            return false;
        }
        try {
            if (entryClass == null) {
                PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path,
                        PackageManager.GET_META_DATA);
                if (info == null || info.applicationInfo == null || info.applicationInfo.className == null) {
                    Logger.debug("plugin names no entry class: " + path);
                    return false;
                }
                entryClass = info.applicationInfo.className;
            }
            File cacheDir = new File(getCacheDir(pluginName));
            cacheDir.mkdirs();
            DexClassLoader loader = new DexClassLoader(path, cacheDir.getAbsolutePath(),
                    getLibDir(pluginName), parent != null ? parent : context.getClassLoader());
            Class<?> clazz = loader.loadClass(entryClass);
            Object receiver = clazz.newInstance();
            List<PluginListener> listeners;
            synchronized (this) {
                classes.put(pluginName, clazz);
                instances.put(pluginName, receiver);
                listeners = waiting.remove(pluginName);
            }
            notifyLoaded(pluginName, listeners);
            return true;
        } catch (Throwable e) {
            Logger.error(e);
            return false;
        }
    }

    public synchronized void unload(String pluginName) {
        classes.remove(pluginName);
        instances.remove(pluginName);
    }

    /**
     * Tells the listener once the plugin is loaded; at once when it already is.
     */
    public void registerListener(String pluginName, PluginListener listener) {
        synchronized (this) {
            if (!classes.containsKey(pluginName)) {
                List<PluginListener> listeners = waiting.get(pluginName);
                if (listeners == null) {
                    listeners = new ArrayList<PluginListener>();
                    waiting.put(pluginName, listeners);
                }
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
                return;
            }
        }
        List<PluginListener> listeners = new ArrayList<PluginListener>();
        listeners.add(listener);
        notifyLoaded(pluginName, listeners);
    }

    /**
     * Forgets the screens still waiting for the plugin.
     */
    public synchronized void unregisterListener(String pluginName) {
        waiting.remove(pluginName);
    }

    public synchronized Class<?> getPluginClass(String pluginName) {
        return classes.get(pluginName);
    }

    public synchronized Object getPluginInstance(String pluginName) {
        return instances.get(pluginName);
    }

    private void notifyLoaded(final String pluginName, final List<PluginListener> listeners) {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (PluginListener listener : listeners) {
                    listener.onPluginLoaded(pluginName);
                }
            }
        });
    }
}
