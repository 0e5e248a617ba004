/*
 * Supplies the fixed SDK version name and API level that QueryStringBuilder sends.
 */
package unnamed;

public class SdkVersion {
    public static String getVersionName() {
        return "1.4.0";
    }

    public static int getApiVersion() {
        return 5;
    }
}
