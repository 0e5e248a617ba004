/*
 * Calls PackageManager.getPackageSizeInfo by reflection because it is not part of the public
 * Android API; the Method is looked up once when the class loads and stays null if it doesn't
 * exist.
 */
package unnamed;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;

public class PackageSizeReflector {

    private static Method getSizeInfoMethod;

    static {
        try {
            getSizeInfoMethod = PackageManager.class.getMethod(
                    "getPackageSizeInfo", String.class,
                    IPackageStatsObserver.class);
        } catch (NoSuchMethodException e) {
            getSizeInfoMethod = null;
        }
    }

    public static void requestPackageSize(PackageManager packageManager,
            String packageName, IPackageStatsObserver.Stub observer) {
        // When the method wasn't found or the call fails, the failure is swallowed: the caller
        // gets no error and may get no callback.
        try {
            if (getSizeInfoMethod != null) {
                getSizeInfoMethod.invoke(packageManager, packageName, observer);
            }
        } catch (Exception e) {
            // Reflection failure
        }
    }

}
