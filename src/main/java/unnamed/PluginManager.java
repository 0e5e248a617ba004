/*
 * Process-wide holder of the application context. init sets the environment to prod and starts the
 * SDK. trackUpdate reports an event when the package's module is enabled, then passes the update
 * check for that package to TaskRunner.
 */
package unnamed;

import android.content.Context;

public class PluginManager {
    private static volatile PluginManager instance = null;
    private Context appContext;

    private PluginManager(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking on a volatile field builds one instance; once it exists, the context
     * argument of later calls is ignored.
     */
    public static PluginManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PluginManager.class) {
                if (instance == null) {
                    instance = new PluginManager(context);
                }
            }
        }
        return instance;
    }

    public void init() {
        Environment2.setEnvironment("prod");
        SdkInitializer.init(appContext, false);
    }

    public void trackUpdate(final String pkgName, final boolean auto) {
        if (ModuleManager.getInstance(appContext).isModuleEnabled(ModuleManager.parseModuleId(pkgName))) {
            StatsReporter.getInstance(appContext).reportEvent("ye_db_au", pkgName, 1);
        }
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                UpdateManager.getInstance(appContext).checkUpdate(pkgName, true, auto);
            }
        });
    }
}
