package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.priravan.market.app.AppUpdatePushService;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.PluginInfo;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.WebPageActivity;
import com.priravan.market.ui.WebPageBaseActivity;
import com.priravan.market.util.BuildOption;
import com.azyx.play.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;

public class PluginManager2
{
    public static abstract interface PackageListener
    {
        public abstract void onPackageChanged(String packageName);
    }
    
    public static abstract interface PluginListener
    {
        public abstract void onPluginChanged(PluginInfo pluginInfo);
    }
    
    private static PluginManager2 instance;

    private AtomicBoolean updating = new AtomicBoolean();
    private Context context;
    private PluginLoader pluginFiles = null;
    private Map<String, PluginInfo> plugins = new HashMap();
    private List<PluginManager2.PluginListener> pluginListeners;
    private List<PluginManager2.PackageListener> packageListeners;
    AtomicBoolean nativeLibsLoaded = new AtomicBoolean(false);
    private ReentrantLock designLock = new ReentrantLock();
    private AtomicBoolean designInitStarted = new AtomicBoolean(false);

    public static synchronized PluginManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new PluginManager2(context);
        }
        return instance;
    }

    public PluginInfo getPluginInfo(String packageName) {
        synchronized (this.plugins) {
            return this.plugins.get(packageName);
        }
    }

    private PluginManager2(Context context) {
        this.context = context;

        this.pluginFiles = PluginLoader.getInstance(this.context);

        this.pluginListeners = new LinkedList();
        this.packageListeners = new LinkedList();
    }

    public void init() {
        BaseModel.globallyEnabled = AppPreferenceStore.getInstance(this.context).isAllowAnalyzeAds();

        loadH5Plugin();
        loadPushPlugin();
    }

    private void notifyPackageChanged(String pkg)
    {
        List list = new LinkedList();

        synchronized (this.packageListeners)
        {
            list.addAll(this.packageListeners);
        }

        PackageListener listener;
        for (Iterator localIterator = list.iterator(); localIterator.hasNext();)
        {
            listener = (PackageListener)localIterator.next();

            listener.onPackageChanged(pkg);
        }
        list.clear();
    }

    public void addPluginListener(PluginListener listener)
    {
        synchronized (this.pluginListeners)
        {
            if ((listener != null) && (!this.pluginListeners.contains(listener)))
                this.pluginListeners.add(listener);
        }
    }

    public void removePluginListener(PluginListener listener) {
        synchronized (this.pluginListeners) {
            this.pluginListeners.remove(listener);
        }
    }

    private void notifyPluginChanged(PluginInfo info)
    {
        List list = new LinkedList();

        synchronized (this.pluginListeners)
        {
            list.addAll(this.pluginListeners);
        }

        Iterator localIterator = list.iterator();
        while (localIterator.hasNext())
        {
            PluginListener listener = (PluginListener)localIterator.next();
            listener.onPluginChanged(info);
        }
        list.clear();
    }

    public boolean hasPlugin(String pluginName) {
        boolean loaded = false;
        try {
            loaded = this.pluginFiles.isPluginLoaded(pluginName);
        }
        catch (Throwable localThrowable) {
        }
        return loaded;
    }

    public String getPluginPath(String pluginName) {
        String path = "";
        try {
            path = this.pluginFiles.getPluginPath(pluginName);
        }
        catch (Throwable localThrowable) {
        }
        return path;
    }

    public void reloadPlugin(String pluginName) {
        if ("com.priravan.plugin.push".equals(pluginName))
            loadPushPlugin();
        else if ("com.priravan.plugin.snareden".equals(pluginName)) {
        }
        else if ("com.priravan.plugin.h5web".equals(pluginName))
            loadH5Plugin();
    }

    private void loadPushPlugin()
    {
        if (this.pluginFiles.isPluginLoaded("com.priravan.plugin.push")) {
            invokePluginMethod("com.priravan.plugin.push", "onDestroy", null, null);

            String str = "onDestroy ";
            Logger.debug("loadPushPlugin " + str);

            this.pluginFiles.unload("com.priravan.plugin.push");
        }

        checkPlugin("com.priravan.plugin.push", R.raw.plugin_push);

        this.pluginFiles.load("com.priravan.plugin.push", null, null);

        notifyPackageChanged("com.priravan.plugin.push");

        Class[] arrayOfClass = { Object.class, Object.class, Object.class, Object.class, Class.class };

        Object[] arrayOfObject = new Object[5];
        arrayOfObject[0] = AppPreferenceStore.getInstance(this.context);
        arrayOfObject[1] = PrefsCache.getInstance(this.context);
        arrayOfObject[2] = NotificationDispatcher.getInstance(this.context);
        arrayOfObject[3] = PushManager2.getInstance(this.context);
        arrayOfObject[4] =  BuildOption.class;

        invokePluginMethod("com.priravan.plugin.push", "setParams", arrayOfClass, arrayOfObject);

        Logger.debug("loadPushPlugin " + "setParams ");
    }

    private void loadDesignPlugin()
    {   
        String str1;
        Object object = null;
        
        if (this.pluginFiles.isPluginLoaded("com.priravan.plugin.design"))
        {
            object = invokePluginMethod("com.priravan.plugin.design", "getAdsKeymap", null, null);

            invokePluginMethod("com.priravan.plugin.design", "onDestroy", null, null);

            str1 = "onDestroy ";
            Logger.debug("loadPushPlugin " + str1);

            this.pluginFiles.unload("com.priravan.plugin.design");

            checkPlugin("com.priravan.plugin.design", R.raw.plugin_design);
        }
        else
        {
            // download id under which the device sign plugin is fetched
            DownloadInfo dlInfo = SilentDownloadManager.getInstance(this.context).getDownloadInfo(-9223372032559808509L);

            Logger.debug(" get device sign plugin download info " + dlInfo);

            if (dlInfo != null)
            {
                installPlugin(dlInfo.getFilePath(), dlInfo.getPackageName());

                Logger.debug(" device sign plugin copy complete!");

                SilentDownloadManager.getInstance(this.context).deleteDownload(-9223372032559808509L, true);
            }

            checkPlugin("com.priravan.plugin.design", R.raw.plugin_design);
        }

        str1 = (String)invokePluginMethod("com.priravan.plugin.push", "getProperLibPath", null, null);
        if (str1 != null) {
            copyNativeLibs("com.priravan.plugin.design", str1);
        }

        this.pluginFiles.load("com.priravan.plugin.design", null, null);

        Class[] arrayOfClass = { Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Class.class, Class.class, Class.class,
                boolean.class };

        Object[] arrayOfObject = new Object[10];
        arrayOfObject[0] = AppPreferenceStore.getInstance(this.context);
        arrayOfObject[1] = PrefsCache.getInstance(this.context);

        arrayOfObject[2] = NotificationDispatcher.getInstance(this.context);
        arrayOfObject[3] = PushManager2.getInstance(this.context);
        arrayOfObject[4] = Codec.getInstance(this.context);
        arrayOfObject[5] = object;
        arrayOfObject[6] = MainActivity.class;
        arrayOfObject[7] =  BuildOption.class;
        arrayOfObject[8] = AzplayStorage.class;
        arrayOfObject[9] = Boolean.valueOf(Logger.isDebug());

        invokePluginMethod("com.priravan.plugin.design", "setParams",arrayOfClass, arrayOfObject);

        notifyPackageChanged("com.priravan.plugin.design");

        Logger.debug("loadDeSignPlugin " + "setParams ");
    }

    private void copyNativeLibs(String pluginName, String path)
    {
        String libPath = this.pluginFiles.getLibDir(pluginName);
        if (this.nativeLibsLoaded.compareAndSet(false, true))
        {
            synchronized (this.nativeLibsLoaded)
            {
                FileUtils.clearDirectory(libPath);
            }
        }

        String pluginPath = getPluginPath(pluginName);

        List list = new ArrayList();
        try
        {
            ZipFile zipFile = new ZipFile(pluginPath);
            Enumeration enumeration = zipFile.entries();
            while (enumeration.hasMoreElements())
            {
                ZipEntry zipEntry = (ZipEntry)enumeration.nextElement();
                String name = zipEntry.getName();
                if ((name != null) && (name.startsWith(path))) {
                    list.add(zipEntry);
                }
            }
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                ZipEntry entry = (ZipEntry)iterator.next();

                InputStream is = zipFile.getInputStream(entry);

                File file = new File(libPath + getFileName(entry.getName()));

                file.mkdirs();

                FileUtils.writeToFile(is, file.getAbsolutePath(),true);

                Logger.debug("copy jni lib to " + file.getAbsolutePath() + ", ret " + file.exists());
            }
        }
        catch (IOException e)
        {
            Logger.error(e);
        }
    }

    private String getFileName(String path)
    {
        if (!StringUtils2.isEmpty(path))
        {
            int index = path.lastIndexOf('/');
            if (path.length() > index)
                return path.substring(index);
        }
        return null;
    }

    private void loadH5Plugin()
    {
        if (this.pluginFiles.isPluginLoaded("com.priravan.plugin.h5web"))
        {
            invokePluginMethod("com.priravan.plugin.h5web", "onDestroy", null, null);

            this.pluginFiles.unload("com.priravan.plugin.h5web");
        }

        checkPlugin("com.priravan.plugin.h5web", R.raw.plugin_h5);

        this.pluginFiles.load("com.priravan.plugin.h5web", null, null);

        Class[] arrayOfClass = new Class[12];
        arrayOfClass[0] = Object.class;
        arrayOfClass[1] = Object.class;
        arrayOfClass[2] = Object.class;
        arrayOfClass[3] = Object.class;
        arrayOfClass[4] = Object.class;
        arrayOfClass[5] = Object.class;
        arrayOfClass[6] = Class.class;
        arrayOfClass[7] = Class.class;
        arrayOfClass[8] = Class.class;
        arrayOfClass[9] = Class.class;
        arrayOfClass[10] = Class.class;
        arrayOfClass[11] = Class.class;

        Object[] arrayOfObject = new Object[12];
        arrayOfObject[0] = AppPreferenceStore.getInstance(this.context);
        arrayOfObject[1] = PrefsCache.getInstance(this.context);
        arrayOfObject[2] = TipManager.getInstance(this.context);
        arrayOfObject[3] = NoContentImageCache.getInstance(this.context);
        arrayOfObject[4] = MarketApplication.getInstance();
        arrayOfObject[5] = Codec.getInstance(this.context);
        arrayOfObject[6] =  BuildOption.class;
        arrayOfObject[7] = WebPageActivity.class;
        arrayOfObject[8] = AnzhiJavaScriptInterface.class;
        arrayOfObject[9] = WebPageBaseActivity.WebPageDownloadListener.class;
        arrayOfObject[10] = ProtocolRequest.class;
        arrayOfObject[11] = OpPathLabels.class;

        invokePluginMethod("com.priravan.plugin.h5web", "setParams", arrayOfClass, arrayOfObject);

        notifyPackageChanged("com.priravan.plugin.h5web");

        Logger.debug("loadH5Plugin " + "setParams ");
    }

    private boolean checkPlugin(String pluginName, int pluginId)
    {
        String pluginPath = this.pluginFiles.getPluginPath(pluginName);
        if (!StringUtils2.isEmpty(pluginPath))
        {
            File pluginFile = new File(pluginPath);
            if (pluginFile.exists())
            {
                try
                {
                    String sign = DeviceUtils.getSignature(pluginPath);
                    if (!"1125943345,-1385904817".equals(sign))
                    {
                        copyRawPlugin(pluginFile, pluginName, pluginId);

                        Logger.debug(pluginName + " invaid sign str " + sign + ", use the default plugin!");
                    }
                    else
                    {
                        PackageInfo pluginInfo = null;
                        PackageManager packageManager = this.context.getPackageManager();
                        try
                        {
                            String path = pluginFile.getAbsolutePath();
                            pluginInfo = packageManager.getPackageArchiveInfo(path, 128);
                        }
                        catch (Throwable e1)
                        {
                            Logger.error(e1);
                        }

                        int versionCode = getExpectedVersion(pluginName);

                        if ((pluginInfo == null) || (pluginInfo.versionCode < versionCode))
                        {
                            copyRawPlugin(pluginFile, pluginName, pluginId);

                            Logger.debug(pluginName + " update plugin from local vc " + versionCode + ", lower vc " + (pluginInfo == null ? -1 : pluginInfo.versionCode));
                        }
                    }
                }
                catch (Exception e)
                {
                    Logger.error(e);

                    copyRawPlugin(pluginFile, pluginName, pluginId);

                    Logger.debug(pluginName + " sign check failed, use the default plugin!");
                }
            }
            else
            {
                copyRawPlugin(pluginFile, pluginName, pluginId);
            }
        }
        return false;
    }

    private int getExpectedVersion(String pluginName)
    {
        int i = -1;

        if ("com.priravan.plugin.push".equals(pluginName))
            i = 3;
        else if ("com.priravan.plugin.snareden".equals(pluginName)) {
            i = 7;
        }
        else if ("com.priravan.plugin.h5web".equals(pluginName))
            i = 7;
        else if ("com.priravan.plugin.design".equals(pluginName)) {
            i = 2;
        }

        return i;
    }

    private void copyRawPlugin(File file, String pluginName, int pluginId)
    {
        InputStream localInputStream = null;
        FileOutputStream localFileOutputStream = null;

        File localFile = new File(this.pluginFiles.getPluginPath(pluginName) + ".raw");
        try
        {
            localInputStream = this.context.getResources().openRawResource(pluginId);
            localFileOutputStream = new FileOutputStream(localFile);

            byte[] arrayOfByte = new byte[4096];
            int i = 0;
            while (true)
            {
                i = localInputStream.read(arrayOfByte);
                if (i == -1)
                    break;
                localFileOutputStream.write(arrayOfByte, 0, i);
            }
        }
        catch (Throwable localThrowable)
        {
            try
            {
                if (localFileOutputStream != null)
                    localFileOutputStream.close();
            }
            catch (IOException ignored)
            {
            }
        }
        finally
        {
            try
            {
                if (localFileOutputStream != null)
                    localFileOutputStream.close();
            }
            catch (IOException ignored)
            {
            }
        }
        if (localFile.exists())
        {
            file.delete();

            FileUtils.deleteRecursively(this.pluginFiles.getCacheDir(pluginName));

            FileUtils.copyFile(localFile, file);

            Logger.debug(pluginName + "," + "copyRaw2PluginDir done! ");
        }
    }

    public void addAds(JSONArray jsonArray, int i)
    {
        if (this.designInitStarted.get())
        {
            this.designLock.lock();
            try
            {
                invokePluginMethod("com.priravan.plugin.design", "addAdsInfo", new Class[] { JSONArray.class, Integer.TYPE }, new Object[] { jsonArray, Integer.valueOf(i) });
            }
            finally
            {
                this.designLock.unlock();
            }
        }
        else
        {
            if (!this.pluginFiles.isPluginLoaded("com.priravan.plugin.design")) {
                loadDesignPlugin();
            }
            invokePluginMethod("com.priravan.plugin.design", "addAdsInfo", new Class[] { JSONArray.class, Integer.TYPE }, new Object[] { jsonArray, Integer.valueOf(i) });
        }
    }

    public void updatePlugins(List<PluginInfo> pluginInfos)
    {
        if ((pluginInfos != null) && (pluginInfos.size() != 0))
        {
            if (this.updating.getAndSet(true) == false)
            {
                Iterator itr = pluginInfos.iterator();
                while (itr.hasNext())
                {
                    PluginInfo localPluginInfo = (PluginInfo)itr.next();

                    DownloadInfo downloadInfo = AppDownloadManager.getInstance(this.context).getDownloadInfo(localPluginInfo.getId());

                    if (downloadInfo != null)
                    {
                        if (TextUtils.equals(downloadInfo.getVersionKey(), localPluginInfo.getPluginVersionKey()))
                        {
                            if ((downloadInfo.getState() == 1) || (downloadInfo.getState() == 2) || (downloadInfo.getState() == 9))
                                Logger.logInfo(" The plugin is downloading , ignore cur request!");
                            else
                            {
                                AppDownloadManager.getInstance(this.context).removeTask(localPluginInfo.getId(), true);
                                downloadInfo = null;
                            }
                        }
                        else {
                            AppDownloadManager.getInstance(this.context).removeTask(localPluginInfo.getId(), true);
                            downloadInfo = null;
                        }
                    }
                    if ((downloadInfo == null) && (((localPluginInfo.needsUpdate()) || (localPluginInfo.needsSilentUpdate())))) {
                        SilentDownloadManager.getInstance(this.context).downloadSilently(localPluginInfo, false);
                    }
                    synchronized (this.plugins)
                    {
                        this.plugins.put(localPluginInfo.getPackageName(), localPluginInfo);
                    }
                }
                this.updating.set(false);
            }
            else
            {
                Logger.logInfo(" The plugin is updating , ignore cur request!");
            }
        }
    }

    public boolean onPluginDownloaded(DownloadInfo downloadInfo, boolean bool)
    {
        synchronized (this.plugins)
        {
            PluginInfo localPluginInfo = this.plugins.get(downloadInfo.getPackageName());
            if (localPluginInfo != null)
                if (!TextUtils.equals(localPluginInfo.getPluginVersionKey(), downloadInfo.getVersionKey())) {
                    Logger.debug("onPluginDownloaded  igored downloaded plugin, maybe expired plugin! " + localPluginInfo.getPluginVersionKey() + "," + downloadInfo.getVersionKey());
                    return true;
                }
                else
                {
                    this.plugins.remove(downloadInfo.getPackageName());
                }
        }
        String str = "com.priravan.plugin.push";
        if (str.equals(downloadInfo.getPackageName()))
        {
            this.context.stopService(new Intent(this.context, AppUpdatePushService.class));
        }
        else {
            str = "com.priravan.plugin.snareden";
            if (str.equals(downloadInfo.getPackageName())) {
            }
            else {
                str = "com.priravan.plugin.h5web";
                if ((MarketBaseActivity.pendingRequestCount > 0) && (str.equals(downloadInfo.getPackageName()))) {
                    return false;
                }

                str = "com.priravan.plugin.design";
                if (str.equals(downloadInfo.getPackageName()))
                {

                }
            }

        }

        boolean ret = installPlugin(downloadInfo.getFilePath(), downloadInfo.getPackageName());

        str = "com.priravan.plugin.push";
        if (str.equals(downloadInfo.getPackageName()))
        {
            this.context.startService(new Intent(this.context, AppUpdatePushService.class));
        }
        else {
            str = "com.priravan.plugin.snareden";
            if (str.equals(downloadInfo.getPackageName())) {
            }
            else {
                str = "com.priravan.plugin.h5web";
                if (!str.equals(downloadInfo.getPackageName()))
                {
                    str = "com.priravan.plugin.design";
                    if (str.equals(downloadInfo.getPackageName()))
                    {
                        if (this.designInitStarted.compareAndSet(false, true))
                        {
                            this.designLock.lock();
                            try
                            {
                                Logger.debug("udpating Design plugin ... ");

                                loadDesignPlugin();

                                Logger.debug("udpate " + "Design" + " plugin completed! ");
                            }
                            finally
                            {
                                this.designLock.unlock();
                            }
                        }
                    }
                }

            }
        }
        return ret;
    }

    public boolean installPlugin(String pluginPath, String pluginId)
    {
        boolean flag = true;
        if ((StringUtils2.isEmpty(pluginPath)) || (StringUtils2.isEmpty(pluginId))) {
            flag = false;
        }else
        {
            File sourceFile = new File(pluginPath);

            File pluginFile = new File(this.pluginFiles.getPluginPath(pluginId));

            pluginFile.delete();

            FileUtils.deleteRecursively(this.pluginFiles.getCacheDir(pluginId));

            boolean copied = FileUtils.copyFile(sourceFile, pluginFile);

            reloadPlugin(pluginId);

            notifyPluginChanged(getPluginInfo(pluginId));

            Logger.debug("onPluginDownloaded " + "copy to plugin dir " + pluginFile.getAbsolutePath() + " ,ret " + copied);

            flag = true;
        }

        return flag;
    }

    public String getSN(boolean paramBoolean) {
        return (String)invokePluginMethod("com.priravan.plugin.push", "getSN", new Class[] { Boolean.TYPE }, new Object[] { Boolean.valueOf(paramBoolean) });
    }

    public boolean isFirmwareSupported(int minSdk, String minRelease)
    {
        if (this.pluginFiles.isPluginLoaded("com.priravan.plugin.push")) {
            JSONArray localJSONArray = new JSONArray();
            localJSONArray.put(minSdk).put(minRelease);

            Object supported = invokePluginMethod("com.priravan.plugin.push", "isFirmwareSupported", new Class[] { JSONArray.class }, new Object[] { localJSONArray });

            if (supported != null) {
                return ((Boolean)supported).booleanValue();
            }
            Logger.debug("isFirmwareSupported from plugin is null!");
            if (Build.VERSION.SDK_INT < minSdk) {
                return false;
            }

            if ((Build.VERSION.SDK_INT == minSdk) && (!StringUtils2.isEmpty(minRelease)) && (minRelease.compareTo(Build.VERSION.RELEASE) > 0)) {
                return false;
            }

        }
        else
        {
            if (Build.VERSION.SDK_INT < minSdk) {
                return false;
            }

            if ((Build.VERSION.SDK_INT == minSdk) && (!StringUtils2.isEmpty(minRelease)) && (minRelease.compareTo(Build.VERSION.RELEASE) > 0)) {
                return false;
            }

        }

        return true;
    }

    public JSONArray buildPluginInfo(String pluginName, int bundledVersionCode, int rawResId)
    {
        String pluginPath = this.pluginFiles.getPluginPath(pluginName);
        if (pluginPath != null)
        {
            File localFile = new File(pluginPath);
            JSONArray localJSONArray;
            if (!localFile.exists()) {
                localJSONArray = new JSONArray();
                localJSONArray.put(pluginName).put(bundledVersionCode).put(FileHashUtils.hashStream(this.context.getResources().openRawResource(rawResId)));
                return localJSONArray;
            }
            PackageInfo localPackageInfo = this.context.getPackageManager().getPackageArchiveInfo(pluginPath, 0);
            if (localPackageInfo != null)
            {
                localJSONArray = new JSONArray();
                localJSONArray.put(pluginName).put(localPackageInfo.versionCode).put(FileHashUtils.hashFile(localFile));

                return localJSONArray;
            }
        }

        return null;
    }

    public String getDeviceSign() {
        Object localObject = null;
        if (this.designInitStarted.get())
        {
            this.designLock.lock();
            try
            {
                localObject = invokePluginMethod("com.priravan.plugin.design", "getDSignStr", null, null);
            }
            finally
            {
                this.designLock.unlock();
            }

        }
        else
        {
            if (!this.pluginFiles.isPluginLoaded("com.priravan.plugin.design")) {
                loadDesignPlugin();
            }
            localObject = invokePluginMethod("com.priravan.plugin.design", "getDSignStr", null, null);
        }

        return (String)localObject;
    }

    public void postAdsRequest() {
        TaskRunner.post(new Runnable()
        {
            public void run() {
                PluginManager2.this.addAds(null, 0);
            }
        });
    }

    public void triggerPostAds()
    {
        if (this.designInitStarted.get())
        {
            this.designLock.lock();
            try
            {
                invokePluginMethod("com.priravan.plugin.design", "startPostAds", null, null);
            }
            finally
            {
                this.designLock.unlock();
            }

        }
        else
        {
            if (!this.pluginFiles.isPluginLoaded("com.priravan.plugin.design")) {
                loadDesignPlugin();
            }
            invokePluginMethod("com.priravan.plugin.design", "startPostAds", null, null);
        }
    }

    public <T> T invokePluginMethod(String pluginName, String methodName, Class<?>[] types, Object[] params)
    {
        Object localObject = null;
        try
        {
            Class clazz = this.pluginFiles.getPluginClass(pluginName);
            if (clazz == null)
            {
                Logger.debug(" receiver is null when invoke " + pluginName + ", methodName " + methodName);
            }
            else
            {
                Method method = findMethod(clazz, methodName, types);
                if (method == null)
                {
                    Logger.error(new Exception("invoke plugin method: " + methodName + " is not found!"));
                    for (Method candidate : clazz.getMethods()) {
                        if (methodName.equals(candidate.getName())) {
                            Class[] paramTypes = candidate.getParameterTypes();
                            StringBuilder localStringBuilder = new StringBuilder();
                            if (paramTypes != null) {
                                for (Class localClass : paramTypes) {
                                    localStringBuilder.append(localClass.getName()).append(",");
                                }
                            }

                            Logger.debug("match methodname,but params type " + localStringBuilder.toString());
                            break;
                        }
                        Logger.debug("support method : " + candidate.getName());
                    }
                }
                else
                {
                    method.setAccessible(true);

                    Object receiver = this.pluginFiles.getPluginInstance(pluginName);

                    localObject = method.invoke(receiver, params);
                }
            }
        }
        catch (Throwable localThrowable)
        {
            Logger.error(localThrowable);
        }

        return (T)localObject;
    }

    protected Method findMethod(Class<?> clazz, String methodName, Class<?>[] methodParams)
    {
        Method localMethod = null;
        if(clazz == null)
        {
            Logger.debug(" class is null  when get method!");
        }else
        {
            try
            {
                localMethod = clazz.getDeclaredMethod(methodName, methodParams);
            }
            catch(Throwable throwable) {
                try{
                    localMethod = clazz.getMethod(methodName, methodParams);
                } catch(Throwable throwable1)
                {
                    if(clazz.getSuperclass() != null)
                        localMethod = findMethod(clazz.getSuperclass(), methodName, methodParams);
                }
            }
        }
        return localMethod;
    }
}
