/*
 * Hosts a page supplied by the plugin package com.priravan.plugin.h5web inside an activity with an
 * action bar. If the plugin is already loaded, it is attached at once; if not, the activity
 * registers as a listener and starts a download, and onPluginLoaded attaches the plugin later.
 * Attaching gives the plugin this activity and the UI handler, calls its onCreate with the saved
 * state, and then adds its root view to the empty root layout. After that, lifecycle, key, touch
 * and result callbacks are passed on by name through reflection. For input events, the plugin's
 * boolean answer decides whether the base class still handles the event.
 */
package com.priravan.market.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.azyx.play.R;

import java.lang.reflect.Method;

import unnamed.AccountManager;
import unnamed.ErrorReporter;
import unnamed.PagingHost;
import unnamed.PluginLoader;
import unnamed.PluginRegistry;
import unnamed.ActionBarLayout;

/**
 * 授权管理类
 **/

public class AuthorizationActivity extends ActionBarActivity implements PluginLoader.PluginListener {

    private RelativeLayout rootLayout;
    private PagingHost toolbar;
    /**
     * Kept so that onPluginLoaded, which may run after a download finishes, passes the same bundle
     * to the plugin's onCreate.
     */
    private Bundle savedState;
    private PluginLoader pluginManager;
    /**
     * Set only when a listener was registered, so onDestroy unregisters only in that case.
     */
    private boolean registered;

    @Override
    public View createContentView() {
        return rootLayout;
    }

    @Override
    public ActionBarLayout createActionBar() {
        toolbar = new PagingHost(this);
        toolbar.setTitle(loadString(R.string.authorization_txt));
        // 隐藏标题栏上的选项按钮
        toolbar.setOptionVisibility(-1, View.GONE);
        toolbar.setOptionVisibility(-4, View.GONE);
        toolbar.setOptionVisibility(-9, View.GONE);
        toolbar.setOnNavigationListener(new PagingHost.OnNavigationListener() {
                    @Override
                    public void onNavigationBack() {
                        finish();
                    }
                }
        );
        return toolbar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        pluginManager = PluginLoader.getInstance(this);
        // The root layout is created before super.onCreate so it is not null when
        // createContentView returns it; it starts empty and later holds the plugin's root view.
        rootLayout = new RelativeLayout(this);
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        // The literal package name passed below matches what getPluginPackageName returns, and
        // onPluginLoaded does not read its argument.
        if (pluginManager.isPluginLoaded(getPluginPackageName())) {
            // 插件已安装，则加载界面
            onPluginLoaded("com.priravan.plugin.h5web");
        } else {
            registered = true;
            //未安装则注册插件
            pluginManager.registerListener(getPluginPackageName(), this);
            //并开始下载
            PluginRegistry registry = PluginRegistry.getInstance(this);
            // When the download completes, onPluginLoaded is the PluginListener callback that was
            // registered just above.
            registry.startDownload(this.getPluginPackageName());
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Each callback passed on to the plugin is guarded by isPluginLoaded, so until the plugin
        // loads, only the base class sees the callback.
        if (pluginManager.isPluginLoaded(getPluginPackageName())) {
            invokePluginMethod("onStart", null, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (pluginManager.isPluginLoaded(getPluginPackageName())) {
            invokePluginMethod("onResume", null, null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (pluginManager.isPluginLoaded(getPluginPackageName())) {
            // setActivity and setHandler are sent again before onNewIntent, so the plugin is bound
            // to this instance when it handles the intent.
            invokePluginMethod("setActivity", new Class<?>[]{Activity.class}, new Object[]{this});
            invokePluginMethod("setHandler", new Class<?>[]{Handler.class}, new Object[]{getUiHandler()});
            invokePluginMethod("onNewIntent", new Class<?>[]{Intent.class}, new Object[]{intent});
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (pluginManager.isPluginLoaded(getPluginPackageName())) {
            invokePluginMethod("onPause", null, null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (pluginManager.isPluginLoaded(getPluginPackageName())) {
            invokePluginMethod("onStop", null, null);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean processed = false;

        if (pluginManager.isPluginLoaded(getPluginPackageName())) {
            // invokePluginMethod returns null when the method is missing or throws, and the null
            // check stops that result from being unboxed. For example, a plugin answer of false
            // still lets super.onKeyUp run, while true skips it.
            Boolean r = invokePluginMethod("onKeyUp",
                    new Class<?>[]{
                    int.class,
                            KeyEvent.class,
                    },
                    new Object[]{
                            keyCode,
                            event,
                    });
            if (r != null && r) {
                processed = true;
            }
        }

        // If plugin doesn't process the event, call base class instead.
        if (!processed) {
            return super.onKeyUp(keyCode, event);
        } else {
            return true;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean processed = false;

        if (pluginManager.isPluginLoaded(getPluginPackageName())) {
            // When the plugin reports the key as handled, super.dispatchKeyEvent is skipped, so
            // the window's views and this activity's key callbacks do not receive the event.
            Boolean r = invokePluginMethod(
                    "dispatchKeyEvent",
                    new Class<?>[]{KeyEvent.class},
                    new Object[]{event});
            if (r != null && r) {
                processed = true;
            }
        }

        if (!processed) {
            return super.dispatchKeyEvent(event);
        } else {
            return true;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean processed = false;

        if (pluginManager.isPluginLoaded(getPluginPackageName())) {
            Boolean r = invokePluginMethod(
                    "dispatchTouchEvent",
                    new Class<?>[]{MotionEvent.class},
                    new Object[]{event});
            if (r != null && r) {
                processed = true;
            }
        }

        // The touch event follows the same rule: the activity's own views receive it only when the
        // plugin returns false or null.
        if (!processed) {
            return super.dispatchTouchEvent(event);
        } else {
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles the result first, and then the plugin receives the same three
        // values.
        super.onActivityResult(requestCode, resultCode, data);

        if (pluginManager.isPluginLoaded(getPluginPackageName())) {
            invokePluginMethod("onActivityResult",
                    new Class<?>[]{
                            int.class,
                            int.class,
                            Intent.class,
                    },
                    new Object[]{
                            requestCode,
                            resultCode,
                            data,
                    });
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (pluginManager.isPluginLoaded(getPluginPackageName())) {
            invokePluginMethod("onAttachedToWindow", null, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (pluginManager.isPluginLoaded(getPluginPackageName())) {
            invokePluginMethod("onActivityDestroy", null, null);

            // If plugin exists and the activity is associated with plugin as owner. After views
            // are destroyed, we reset the owner.
            Activity owner = invokePluginMethod("getActivity", null, null);
            // Activity does not override hashCode, so this compares against this instance's
            // identity hash. The plugin's owner is cleared only if it still points here, so a
            // newer instance that has already taken ownership keeps it.
            if (owner != null && owner.hashCode() == this.hashCode()) {
                invokePluginMethod("setActivity", new Class<?>[]{Activity.class}, new Object[]{null});
                invokePluginMethod("setHandler", new Class<?>[]{Handler.class}, new Object[]{null});
            }
        }

        if (registered) {
            pluginManager.unregisterListener(getPluginPackageName());
        }

        // Detaches the action bar from AccountManager when the page is destroyed.
        AccountManager am = AccountManager.getInstance(this);
        am.unregister(toolbar);
    }

    @Override
    public void onPluginLoaded(String packageName) {

        // Set this activity as owner of the plugin.
        invokePluginMethod("setActivity", new Class<?>[]{Activity.class}, new Object[]{this});
        invokePluginMethod("setHandler", new Class<?>[]{Handler.class}, new Object[]{getUiHandler()});

        // Call onCreate method.
        invokePluginMethod("onCreate", new Class<?>[]{Bundle.class}, new Object[]{savedState});

        // After calling plugin's onCreate method, the plugin's contentView is ready. We can
        // add an extra layout to the rootView and set plugin's view as a child.

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        rootLayout.addView(getPluginRootView(), params);
    }

    public final View getPluginRootView() {
        if (pluginManager.isPluginLoaded(getPluginPackageName())) {
            return invokePluginMethod("getRootView", null, null);
        } else {
            return null;
        }
    }

    /**
     * 调用插件实现的方法
     * @param name 方法名
     * @return 调用后的返回值
     */
    public <T> T invokePluginMethod(String name, Class<?>[] parameterTypes, Object[] args) {
        // Finds the method on the plugin's class and invokes it on the plugin instance. A missing
        // method or any exception is reported and null is returned. Passing null parameter types
        // or null args works for methods with no arguments. The cast to T is unchecked, so a wrong
        // T fails with ClassCastException at the caller, outside this try block.
        try {
            Method m = findPluginMethod(pluginManager.getPluginClass(getPluginPackageName()), name, parameterTypes);
            if (m != null) {
                // This is needed for private or protected methods found through getDeclaredMethod.
                m.setAccessible(true);
                return (T) m.invoke(pluginManager.getPluginInstance(getPluginPackageName()), args);
            } else {
                ErrorReporter.report(new Exception("invoke plugin method: " + name + " is not found!"));
            }
        } catch (Exception exception) {
            ErrorReporter.report(exception);
        }
        return null;
    }

    /**
     * 找到插件实现的方法，找不到时到父类中查找
     */
    protected Method findPluginMethod(Class<?> cls, String name, Class<?>[] parameterTypes) {
        // The search order is: methods declared on this class at any access level, then public
        // methods including inherited ones, then the superclass, recursively. For example, a
        // protected onStart declared in the plugin's base class is found by the recursive step.
        // The search returns null once it passes Object.
        if (cls == null) {
            return null;
        }
        try {
            return cls.getDeclaredMethod(name, parameterTypes);
        } catch (Exception exception) {
            // continue
        }
        try {
            return cls.getMethod(name, parameterTypes);
        } catch (Exception exception) {
            // continue
        }
        if (cls.getSuperclass() == null) {
            return null;
        } else {
            return findPluginMethod(cls.getSuperclass(), name, parameterTypes);
        }
    }

    /** 插件包的名字 */
    public String getPluginPackageName() {
        // Every load check, listener registration, download and reflective lookup in this class
        // uses this name.
        return "com.priravan.plugin.h5web";
    }
}
