/*
 * Asks the server whether a newer build of this app and its bundled plugins exists, and turns the
 * reply into an update record plus a background plugin update. buildBody reports how the app is
 * installed, its install timestamp, its APK path and whether native patching is loaded. When asked
 * to use installed info and the APK path is known, it also sends the APK's MD5, its signature and
 * plugin descriptions, and marks delta updates as allowed. allowDelta is set in buildBody and read
 * again in handleBody, so both must run on the same instance in that order. handleBody fills the
 * MarketUpdateInfo passed as the first output argument.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.model.MarketUpdateInfo;
import com.priravan.market.model.PluginInfo;
import com.priravan.market.util.BSDiff;
import com.priravan.market.util.BuildOption;
import com.azyx.play.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfUpdateRequest extends BaseRequest {

    /**
     * True only after buildBody found the installed APK's path and sent ALLOW_DELTA 1.
     */
    private boolean allowDelta;

    /**
     * Fixed at construction. False skips APK hashing, signature and plugin reporting altogether.
     */
    private boolean useInstalledInfo;

    public SelfUpdateRequest(final Context context, final String path, final boolean useInstalledInfo) {
        super(context, path);
        this.useInstalledInfo = useInstalledInfo;
    }

    @Override
    protected int getVersion() {
        return 5;
    }

    @Override
    public String getKey() {
        return "MARKET_UPDATE";
    }

    @Override
    protected JSONObject buildBody(final JSONObject reqContent, final Object[] args) throws JSONException {
        reqContent.put("SUPPLIERS", LoginNewRequest.getSupplierId());
        reqContent.put("VERSION_CODE", MarketApplication.getVersionCode());
        reqContent.put("FIRMWARE", "345678");
        reqContent.put("TYPE", "app");

        reqContent.put("SYNC", clearUserData(context));
        reqContent.put("PKGNAME", context.getPackageName());
        // INSTALL_TIME is the value from getCacheFilePrefix, not an install time from the package
        // manager.
        reqContent.put("INSTALL_TIME", getCacheFilePrefix());//tms
        reqContent.put("INSTALL_PATH", getApkPath());

        // The update state is saved as reported before the request goes out.
        AppPreferenceStore.getInstance(context).saveReportedUpdateState(
                AppPreferenceStore.getInstance(context).getUpdateState());

        // REQ_ATC_TMS is sent only while no ATC_TMS value is stored. handleBody stores one when
        // the reply carries a positive value, and that stops this flag on later requests.
        if (AppPreferenceStore.getInstance(context).getActTms() == 0) {
            reqContent.put("REQ_ATC_TMS", 1);
        }

        if (AppPreferenceStore.getInstance(context).hasFeatureFlag262144()) {
            reqContent.put("DESI ", PluginManager2.getInstance(context).getDeviceSign());
        }
        if (BSDiff.isNativeLoaded()) {
            reqContent.put("NATIVE_LOADED", 1);
        } else {
            reqContent.put("NATIVE_LOADED", 0);
        }

        if (useInstalledInfo) {
            InstalledAppInfo selfInfo = AppManager.getInstance(context).getInstalled(context.getPackageName());

            ApplicationInfo mAppInfo = selfInfo != null ? selfInfo.getApplicationInfo() : null;
            if (mAppInfo != null) {
                String apk = mAppInfo.publicSourceDir;
                if (null != apk) {
                    File apkFile = new File(apk);
                    // Delta becomes allowed as soon as the path is known, even if hashing below
                    // throws. The catch only logs, and the method still returns with ALLOW_DELTA
                    // 1.
                    allowDelta = true;
                    reqContent.put("ALLOW_DELTA", 1);

                    CommentZipFile zipFile = null;
                    try {
                        // Without the comment option, the whole APK file is hashed.
                        if (!BuildOption.READ_APK_COMMENT) {
                            reqContent.put("APK_MD5", FileHashUtils.getFileMd5(apkFile));
                        } else {
                            // the second line of the apk's zip comment may carry its MD5
                            zipFile = new CommentZipFile(apkFile);
                            String comment = zipFile.readComment();
                            Logger.warn(comment + "----------- zip comment");
                            // A comment of "x\nabc" splits into x and abc and sends abc. A comment
                            // with no line break, or with an empty second part, falls back to
                            // hashing the file. split drops trailing empty strings, so "x\n" gives
                            // one part and also falls back.
                            if (comment != null && comment.contains("\n")) {
                                String[] commentParts = comment.split("\n");
                                if (commentParts.length < 2 || StringUtils2.isEmpty(commentParts[1])) {
                                    reqContent.put("APK_MD5", FileHashUtils.getFileMd5(apkFile));
                                } else {
                                    reqContent.put("APK_MD5", commentParts[1]);
                                }
                            } else {
                                reqContent.put("APK_MD5", FileHashUtils.getFileMd5(apkFile));
                            }
                        }

                        reqContent.put("SIGN", DeviceUtils.getApkSignature(apk));


                        // PLUGIN_DATA describes the three bundled plugins, each built from its own
                        // raw resource.
                        JSONArray plugins = new JSONArray();

                        plugins.put(PluginManager2.getInstance(context).buildPluginInfo("com.priravan.plugin.push", 3, R.raw.plugin_push));
                        plugins.put(PluginManager2.getInstance(context).buildPluginInfo("com.priravan.plugin.h5web", 7, R.raw.plugin_h5));
                        plugins.put(PluginManager2.getInstance(context).buildPluginInfo("com.priravan.plugin.design", 2, R.raw.plugin_design));
                        if (context.getResources().getBoolean(R.bool.enable_accessibility)) {
                            if (AppPreferenceStore.getInstance(context).hasFeatureFlag8192()) {
                            }
                        }

                        reqContent.put("PLUGIN_DATA", plugins);
                    } catch (Throwable t) {
                        Logger.error(t);
                    } finally {
                        // The zip file is opened only on the comment path, so it is closed only
                        // when it was actually created.
                        if (null != zipFile) {
                            try {
                                zipFile.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Returning here keeps the ALLOW_DELTA 0 branch below for cases where no APK
                    // path was available.
                    return reqContent;
                }
            }
        }

        allowDelta = false;
        reqContent.put("ALLOW_DELTA", 0);
        return reqContent;
    }

    @Override
    protected int handleBody(int status, final JSONObject resContent, final Object[] args) throws JSONException {
        if (resContent != null) {
            final MarketUpdateInfo appInfo = (MarketUpdateInfo) args[0];
            // Any reply body sets the status to 200, whatever status came in. Parse errors below
            // are logged and do not change it.
            status = 200;
            try {
                appInfo.setVersionCode(resContent.optInt("VERSION_CODE"));
                // The id is the negated version code, so version 120 gives id -120.
                appInfo.setId(-appInfo.getVersionCode());
                appInfo.setVersionName(resContent.optString("VERSION_NAME"));
                appInfo.setDescription(resContent.optString("DESCRIBE"));
                appInfo.setIconUrl(resContent.optString("ICON_URL"));
                appInfo.setForceUpdate(resContent.optInt("ENFORCE") == 1);
                appInfo.setEnforceDescription(resContent.optString("ENFORCE_DESCRIBE"));
                appInfo.setDelta(resContent.optInt("IS_DELTA") == 1);

                // A delta reply is kept even when delta was not allowed; the mismatch is only
                // logged.
                if (!allowDelta && appInfo.isDelta()) {
                    Logger.warn("Market Self-Update got delta download info while we don't allow delta download");
                }

                appInfo.setIntegrateUrl(resContent.optString("INTEGRATE_URL"));
                appInfo.setTotalSize(resContent.optLong("TOTAL_SIZE"));

                // Delta size and target MD5 are read only for a delta update. For a full update
                // both stay at their defaults.
                if (appInfo.isDelta()) {
                    appInfo.setDeltaSize(resContent.optInt("DELTA_SIZE"));
                    appInfo.setTargetMd5(resContent.optString("TARGET_MD5"));
                }

                appInfo.setName(context.getString(R.string.app_name));
                appInfo.setPackageName(context.getPackageName());

                appInfo.setSilentDownload(resContent.optInt("SILENT_DOWNLOAD") == 1);
                // ATC_TMS is stored only when it is positive, so a missing or zero value leaves
                // the saved one unchanged.
                if (resContent.optLong("ATC_TMS", 0L) > 0){
                    AppPreferenceStore.getInstance(context).setActTms(resContent.optLong("ATC_TMS"));
                }

                JSONArray pluginJArray = resContent.optJSONArray("PLUGIN_DATA");

                // deal with plugin update;
                if (pluginJArray != null) {
                    final List<PluginInfo> pluginInfos = new ArrayList<PluginInfo>(pluginJArray.length());
                    for (int i = 0; i < pluginJArray.length(); i++) {
                        JSONObject jsonObject = pluginJArray.optJSONObject(i);
                        PluginInfo pluginInfo = new PluginInfo();
                        pluginInfo.setPackageName(jsonObject.optString("PACKAGE_NAME"));

                        // Recognised plugin packages get fixed ids and display names. Any other
                        // package keeps the PluginInfo defaults for both.
                        if ("com.priravan.plugin.push".equals(pluginInfo.getPackageName())) {
                            pluginInfo.setId(-9223372032559808512L);
                            pluginInfo.setName("P_PUSH");
                        } else if ("com.priravan.plugin.snareden".equals(pluginInfo.getPackageName())) {
                            pluginInfo.setId(-9223372032559808511L);
                            pluginInfo.setName("红包助手");
                        } else if ("com.priravan.plugin.h5web".equals(pluginInfo.getPackageName())) {
                            pluginInfo.setId(-9223372032559808510L);
                            pluginInfo.setName("hweb");
                        } else if ("com.priravan.plugin.design".equals(pluginInfo.getPackageName())) {
                            pluginInfo.setId(-9223372032559808509L);
                            pluginInfo.setName("design");
                        }
                        pluginInfo.setVersionCode(jsonObject.optInt("VERSION_CODE"));
                        pluginInfo.setVersionName(jsonObject.optString("VERSION_NAME"));
                        pluginInfo.setEnforce(jsonObject.optInt("ENFORCE") == 1);
                        pluginInfo.setDelta(false);
                        if (!allowDelta && appInfo.isDelta()) {
                            Logger.warn(
                                    "Market Self-Update got delta download info while we don't allow delta download");
                        }

                        pluginInfo.setIntegrateUrl(jsonObject.optString("INTEGRATE_URL"));
                        pluginInfo.setTotalSize(jsonObject.optLong("TOTAL_SIZE"));

                        if (pluginInfo.isDelta()) {
                            pluginInfo.setDeltaSize(jsonObject.optInt("DELTA_SIZE"));
                        }

                        // Unlike the app record, a plugin's target MD5 is read whether or not the
                        // plugin is a delta.
                        pluginInfo.setTargetMd5(jsonObject.optString("TARGET_MD5"));
                        pluginInfo.setSilentDownload(jsonObject.optInt("SILENT_DOWNLOAD") == 1);
                        pluginInfo.setType(5);

                        pluginInfos.add(pluginInfo);

                        Logger.logInfo(" parse plugin info " + pluginInfo.getPackageName());
                    }

                    // The complete list is built before the background task starts, so the plugin
                    // update always sees every parsed entry.
                    TaskRunner.execute(new Runnable() {
                        @Override
                        public void run() {
                            PluginManager2.getInstance(context).updatePlugins(pluginInfos);
                        }
                    });
                }
            } catch (Exception e) {
                Logger.error("MARKET UPDATE ERROR!", e);
            }
        }

        return status;
    }

    /**
     * Classifies this app's install. It returns 1 for an updated system app, checked first because
     * such apps also carry FLAG_SYSTEM; 2 for a non-system app; 0 for a system app that has not
     * been updated; and -1 when the package info cannot be read.
     */
    public static int clearUserData(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null && packageInfo.applicationInfo != null) {
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                    return 1;
                }
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)
                        == 0) {
                    return 2;
                }
                return 0;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return -1;
    }

    /**
     * Returns the APK file's last-modified time in milliseconds when this process cannot write the
     * file, and -2 when it can. It returns -1 when the lookup throws and 0 when the package info
     * has no application info.
     */
    public long getCacheFilePrefix() {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null && packageInfo.applicationInfo != null) {
                File homeDir = new File(packageInfo.applicationInfo.sourceDir);
                if (!homeDir.canWrite()) {
                    return homeDir.lastModified();
                }
                return -2;
            }
        } catch (Exception e) {
            Logger.error(e);
            return -1;
        }
        return 0;
    }

    /**
     * Returns the installed APK path (sourceDir), or an empty string when it cannot be read.
     */
    public String getApkPath() {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null && packageInfo.applicationInfo != null) {
                return packageInfo.applicationInfo.sourceDir;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return "";
    }

}
