/*
 * Hosts a separately loaded web plugin and forwards lifecycle, key, touch, result and share
 * callbacks to it by reflection. onCreate reads the intent extras and then does one of two things:
 * if the plugin is already loaded it wires it up at once, and otherwise it registers as a listener
 * and asks for a reload. onPluginLoaded hands the plugin this activity, the handler and the saved
 * state, then puts the plugin's root view into rootLayout, which is the content view. Every
 * forwarded call goes through invokePluginMethod, which turns a missing method or any failure into
 * a logged null.
 */
package com.priravan.market.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.DownloadInfo;
import com.priravan.plugin.framework.BySDKLibInvoke;
import com.azyx.play.R;
import com.sina.weibo.sdk.api.TextObject;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MenuItem;
import unnamed.ActionBarLayout;
import unnamed.PluginLoader;
import unnamed.Logger;
import unnamed.Logger;
import unnamed.StringUtils2;
import unnamed.OpPathLabels;
import unnamed.TaskRunner;
import unnamed.PluginManager2;
import unnamed.ShareDialogHelper;
import unnamed.SilentDownloadManager;
import unnamed.WebLoadComplete;
import unnamed.TitleActionBar;

public class WebPageH5Activity extends ActionBarActivity implements PluginLoader.PluginListener, TitleActionBar.OnNavigationListener {
    

    private String extraUrl;
    private String extraId;
    /**
     * Bit flags from the intent: 0x1 selects full screen (no action bar, no translucent status
     * bar) and 0x4 forces landscape.
     */
    private int extraFlag;
    private RelativeLayout rootLayout;
    private TextView titleView;
    private PluginLoader pluginManager;
    /**
     * Set only when this instance triggered the plugin load, so onDestroy unloads only what it
     * started.
     */
    private boolean needsPluginLoad;
    /**
     * Kept because onPluginLoaded may run later, from the listener callback, and still has to pass
     * the creation bundle to the plugin's onCreate.
     */
    private Bundle savedState;
    /**
     * Cached after the first non-null fetch, so the plugin's getRootView runs only until it yields
     * a view.
     */
    private View rootView;
    private String title;
    private ShareDialogHelper webHelper = null;

    /**
     * These stay null until share() fills them, and they are read later when a share target asks
     * for its title or summary.
     */
    protected String shareTitle;
    protected String shareAuthor;
    protected String shareContent;
    protected String shareFooter;
    protected String shareTag;

    /**
     * Key for every plugin lookup, load, unload and listener registration; onCreate passes the
     * same literal to onPluginLoaded.
     */
    public String getPluginPackage() {
        return "com.priravan.plugin.h5web";
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public int getScreenOrientation() {
        // Example: a flag of 5 (0x1 | 0x4) gives landscape plus full screen, while a flag of 1
        // falls through to the base orientation.
        if ((extraFlag & 0x4) == 0x04) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            return super.getScreenOrientation();
        }
    }

    @Override
    protected boolean supportsTranslucentStatusBar() {
        return !isFullScreen();
    }

    /**
     * Returns null while the plugin is not loaded or if getRootView cannot be invoked; a later
     * call retries in that case.
     */
    public final View getPluginView() {
        if(rootView == null) {
            if(pluginManager.isPluginLoaded(getPluginPackage())) {
                rootView = invokePluginMethod("getRootView", null, null);
            }
        }
        return rootView;
    }

    @Override
    public void onPluginLoaded(String packageName) {
        // Activity and handler are set before the plugin's onCreate so it can use them while
        // creating, and the view is attached only after onCreate has run.
        invokePluginMethod("setActivity", new Class[] {Activity.class}, new Object[] {this});
        invokePluginMethod("setHandler", new Class[] {Handler.class}, new Object[] {getHandler()});
        invokePluginMethod("onCreate", new Class[] {Bundle.class}, new Object[] {savedState});
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(getPluginView(), params);
    }

    public boolean isPluginHandled() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras, the plugin loader and rootLayout are filled before super.onCreate so
        // getScreenOrientation, isFullScreen, createContentView and createActionBar have their
        // inputs should the base class call them during creation.
        Intent i = getIntent();
        extraId = i.getStringExtra("EXTRA_ID");
        extraUrl = i.getStringExtra("EXTRA_URL");
        extraFlag = i.getIntExtra("EXTRA_FLAG", 0);
        Logger.logDebug("mFlag:" + extraFlag);

        pluginManager = PluginLoader.getInstance(this);
        rootLayout = new RelativeLayout(this);
        title = getIntent().getStringExtra("EXTRA_TITLE");

        if(isFullScreen()) {
            // The fullscreen window flag is added before super.onCreate, while the window is still
            // being set up.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        webHelper = new ShareDialogHelper(this);
        // Paired with the decrement in onDestroy, which installs a pending plugin download only
        // once this count drops below 1.
        pendingRequestCount++;
        // Paired with removeBackward of the same id in onDestroy.
        OpPathLabels.appendId(55050240L);
        savedState = savedInstanceState;
        if (pluginManager.isPluginLoaded(getPluginPackage())) {
            onPluginLoaded("com.priravan.plugin.h5web");
        } else {
            needsPluginLoad = true;
            // The listener is registered before the reload is requested, so a load that completes
            // quickly still reaches onPluginLoaded.
            pluginManager.registerListener(getPluginPackage(), this);
            PluginManager2.getInstance(this).reloadPlugin(getPluginPackage());
        }
    }

    private boolean isFullScreen() {
        return (extraFlag & 0x1) == 0x1;
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle forward is guarded so nothing is sent to the plugin before it exists.
        if(pluginManager.isPluginLoaded(getPluginPackage())) {
            invokePluginMethod("onStart", null, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(pluginManager.isPluginLoaded(getPluginPackage())) {
            invokePluginMethod("onResume", null, null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(pluginManager.isPluginLoaded(getPluginPackage())) {
            // Activity and handler are handed over again before the new intent, because the plugin
            // may be pointing at another instance of this activity.
            invokePluginMethod("setActivity", new Class[] {Activity.class}, new Object[] {this});
            invokePluginMethod("setHandler", new Class[] {Handler.class}, new Object[] {getHandler()});
            invokePluginMethod("onNewIntent", new Class[] {Intent.class}, new Object[] {intent});
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(pluginManager.isPluginLoaded(getPluginPackage())) {
            invokePluginMethod("onPause", null, null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(pluginManager.isPluginLoaded(getPluginPackage())) {
            invokePluginMethod("onStop", null, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pendingRequestCount--;
        if(pluginManager.isPluginLoaded(getPluginPackage())) {
            // The plugin's activity and handler are cleared only if it still points at this
            // instance (compared by hashCode), so a newer instance that re-registered stays
            // attached.
            invokePluginMethod("onActivityDestroy", null, null);
            Activity currentActivity = invokePluginMethod("getActivity", null, null);
            if(currentActivity != null && currentActivity.hashCode() == hashCode()) {
                invokePluginMethod("setActivity", new Class[] {Activity.class}, new Object[] {null});
                invokePluginMethod("setHandler", new Class[] {Handler.class}, new Object[] {null});
            }
        }
        // Undoes the path label appended in onCreate.
        OpPathLabels.removeBackward(55050240L, true);
        OpPathLabels.removeToLastUiNode();
        OpPathLabels.beginBackward();
        if(needsPluginLoad) {
            pluginManager.unload(getPluginPackage());
        }
        final DownloadInfo downloadInfo = SilentDownloadManager.getInstance(this).getDownloadInfo(-9223372032559808510L);
        // When no instance is left and a download record exists, the plugin is installed from that
        // record in the background and the record is then deleted; downloadInfo is final so the
        // Runnable can capture it.
        if(pendingRequestCount < 1 && downloadInfo != null) {
            TaskRunner.runInBackground(new Runnable() {

                @Override
                public void run() {
                    PluginManager2.getInstance(WebPageH5Activity.this).installPlugin(
                            downloadInfo.getUrl(), downloadInfo.getVersion());
                    SilentDownloadManager.getInstance(WebPageH5Activity.this).deleteDownload(-9223372032559808510L, true);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (pluginManager.isPluginLoaded(getPluginPackage())) {
            // The plugin gets the event first; a null result (lookup failure or void) or false
            // falls through to the base handling.
            Boolean evtHandled = invokePluginMethod("onKeyDown", new Class[] {
                    int.class, KeyEvent.class
            }, new Object[] { keyCode, event });
            if (evtHandled != null && evtHandled) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (pluginManager.isPluginLoaded(getPluginPackage())) {
            Boolean evtHandled = invokePluginMethod("onKeyUp", new Class[] {
                    int.class, KeyEvent.class
            }, new Object[] { keyCode, event });
            if (evtHandled != null && evtHandled) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pluginManager.isPluginLoaded(getPluginPackage())) {
            invokePluginMethod("onAttachedToWindow", null, null);
        }
    }
    
    /**
     * Share fields are kept so getSummary, getShareTitle and buildShareObject can build per-target
     * text later.
     */
    public void share(String title, String author, String content, String thumbUrl, String shareUrl) {
        this.shareTitle = title;
        this.shareAuthor = author;
        this.shareContent = content;
        // thumbUrl is stored as shareFooter and appended to the text in buildShareObject; shareUrl
        // is stored as shareTag.
        this.shareFooter = thumbUrl;
        this.shareTag = shareUrl;
        webHelper.setShareDataAndShow(title, author, content, thumbUrl, shareUrl, this, this);
    } 
    
    @Override
    public String getSummary(int appId) {
        // Target 1 gets the combined TextObject text, targets 2, 3, 4 and 6 get the raw
        // shareContent, and every other target gets the base class summary.
        switch (appId) {
        case 1:
                return buildShareObject().text;
          case 2:
          case 3:
          case 4:
          case 6:
              return shareContent;
        default:
            return super.getSummary(appId);
        }
    }
    

    @Override
    public String getShareTitle(int appId) {
        switch (appId) {
        case 1:
        {
            return buildShareObject().title;
        }
          case 2:
          case 3:
          case 4:
          case 6:
          {
              String title = null;
              // useTextTitle always returns true, so this branch is taken: the title view's text,
              // or the intent title when no title view was built, for example in full screen.
              if (useTextTitle()) {
                  title = "" + (titleView != null ? titleView.getText() : getIntentTitle());
              } else if (!StringUtils2.isEmpty(shareTitle)) {
                  title = shareTitle;
              } else {
                  title = ((TitleActionBar) actionBar).getTitleString();
              }
              
              return title;
          }
        default:
            return super.getShareTitle(appId);
        }
    }
    
    /**
     * Example on the path taken: with title view text "News", shareContent "Body" and shareFooter
     * "F", title is "News" and text is "BodyF"; the other branch would also prepend shareTitle to
     * the text.
     */
    private TextObject buildShareObject() {
        TextObject textObject = new TextObject();
        if (useTextTitle()) {   
            textObject.title = "" + (titleView != null ? titleView.getText() : getIntentTitle());
            textObject.text = shareContent + shareFooter;
          } else {
              if (!StringUtils2.isEmpty(shareTitle)) {
                  textObject.title = shareTitle;
                  textObject.text = shareTitle + shareContent + shareFooter;
              } else {
                  textObject.title = ((TitleActionBar) actionBar).getTitleString();
                  textObject.text = shareContent + shareFooter;
              }
          }
        return textObject;
    }

    

    @Override
    public void onShareResult(int resultType, int appId) {
        // Only result types 1 to 3 are reported to the plugin, but super.onShareResult runs for
        // every type.
        switch (resultType) {
            case 1:
            case 2:
            case 3:
                reportShareResult(resultType, appId);
                break;
            }
            super.onShareResult(resultType, appId);
    }

    public void reportShareResult(int resultType, int appId) {
        // A JSONException is logged, and the plugin still gets the object with whatever fields
        // were added.
        JSONObject data = new JSONObject();
        try {
            data.put("appType", appId);
            data.put("resultType", resultType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Any failure to find or call the plugin method is logged inside invokePluginMethod rather
        // than thrown.
        invokePluginMethod("onSharedResult", new Class[] {JSONObject.class}, new Object[] {data});
    }
    

    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Same plugin-first rule as onKeyDown; only a true result consumes the event.
        if (pluginManager.isPluginLoaded(getPluginPackage())) {
            Boolean evtHandled = invokePluginMethod("dispatchKeyEvent", new Class[] {
                    KeyEvent.class
            }, new Object[] { event });
            if (evtHandled != null && evtHandled) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (pluginManager.isPluginLoaded(getPluginPackage())) {
            Boolean evtHandled = invokePluginMethod("dispatchTouchEvent", new Class[] {
                    MotionEvent.class
            }, new Object[] { event });
            if (evtHandled != null && evtHandled) {
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class runs first, then the share helper, then the plugin, so all three see
        // every result.
        super.onActivityResult(requestCode, resultCode, data);
        if (webHelper != null) {
            webHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (pluginManager.isPluginLoaded(getPluginPackage())) {
            invokePluginMethod("onActivityResult", new Class[] {
                       int.class, int.class, Intent.class 
            }, new Object[] { requestCode, resultCode, data });
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T invokePluginMethod(String methodName, Class<?>[] parameterTypes, Object[] params) {
        try {
            Method mth = findMethod(pluginManager.getPluginClass(getPluginPackage()), methodName, parameterTypes);
            if (mth != null) {
                // Needed because findMethod may return a non-public declared method.
                mth.setAccessible(true);
                return (T) mth.invoke(pluginManager.getPluginInstance(getPluginPackage()), params);
            }
            Logger.logException(new Exception("invoke plugin method: " + methodName + " is not found!"));
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    /**
     * Lookup order is a declared method of any access on cls, then a public method including
     * inherited ones, then a recursive search of the superclass. The result is null if cls is null
     * or nothing matches, and null pTypes means no parameters.
     */
    protected Method findMethod(Class<?> cls, String methodName, Class<?>[] pTypes) {
        Method mth = null;
        if (cls != null) {
            try {
                mth = cls.getDeclaredMethod(methodName, pTypes);
            } catch (Exception e) {
                try {
                    mth = cls.getMethod(methodName, pTypes);
                } catch (Exception e1) {
                    if (cls.getSuperclass() != null) {
                        mth = findMethod(cls.getSuperclass(), methodName, pTypes);
                    }
                }
            }
        }
        return mth;
    }

    @BySDKLibInvoke
    public void onLoadComplete(String parameter) {
        WebLoadComplete req = new WebLoadComplete(this);
        req.setPath(OpPathLabels.getPath());
        // Sends extraUrl and extraId with the current path; the returned code is only logged.
        int code = req.setInput(extraUrl, 0, extraId, 1).send();

        Logger.logDebug("WebPageH5Activity ->> onLoadComplete request code=" + code + "  ->> isH5=true");
    }

    @Override
    public View createContentView() {
        // Filled with the plugin view later, in onPluginLoaded.
        return rootLayout;
    }

    protected View createCustomActionBarView() {
        LinearLayout holder = new LinearLayout(this);
        holder.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Builds a back control that finishes the activity, plus a single-line title that shows a
        // loading text until refreshTitle replaces it.
        Drawable leftArrowImg = loadDrawable(R.drawable.ic_act_stop);
        // Bounds have to be set because setCompoundDrawables draws with the drawable's own bounds,
        // unlike the WithIntrinsicBounds variant.
        leftArrowImg.setBounds(0, 0, leftArrowImg.getIntrinsicWidth(), leftArrowImg.getIntrinsicHeight());
        TextView leftArrowView = new TextView(this);
        leftArrowView.setCompoundDrawables(leftArrowImg, null, null, null);
        leftArrowView.setBackgroundDrawable(loadDrawable(R.drawable.actionbar_navi));

        leftArrowView.setPadding(dpToPx(10.0f), 0, dpToPx(3.0f), 0);
        leftArrowView.setGravity(Gravity.CENTER_VERTICAL);
        holder.addView(leftArrowView, lp);
        leftArrowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishAndReturn();
            }
        });
        titleView = new TextView(this);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setTextColor(loadColor(R.color.txt_action_bar));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.action_title_text_size));
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setText(loadString(R.string.inner_embed_browse_loading_title));
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        titleParams.leftMargin = dpToPx(8.0f);
        holder.addView(titleView, titleParams);
        return holder;
    }

    private boolean useTextTitle() {
        // Fixed at true, so every title-related branch uses titleView and never the action bar's
        // own title.
        return true;
    }

    @Override
    public ActionBarLayout createActionBar() {
        ActionBarLayout actionBar = null;
        // In full screen no action bar is built and null is returned, which disables the
        // actionBar-dependent paths such as setRefreshViewEnabled.
        if(!isFullScreen()) {
            actionBar = new TitleActionBar(this) {

                @Override
                public View createLeftView() {
                    if(useTextTitle()) {
                        return createCustomActionBarView();
                    }
                    return super.createLeftView();
                }
            };
            // Does nothing if titleView has not been created by this point.
            refreshTitle(getIntentTitle(), 0);
            // Adds the reload item with id -7, the same id onActionItemClick and
            // setRefreshViewEnabled match on, and hides the items -4 and -1.
            actionBar.addActionItem(new MenuItem(-7, -7, 
                    Integer.valueOf(R.drawable.ic_act_reload_selector), null,
                    2, null));
            TitleActionBar taBar = (TitleActionBar) actionBar;
            taBar.setOnNavigationListener(this);
            taBar.setActionVisibility(-4, View.GONE);
            taBar.setActionVisibility(-1, View.GONE);
        }
        return actionBar;
    }

    @BySDKLibInvoke
    public void refreshTitle(String title, int canBack) {
        // A null or empty title is ignored and the current text stays.
        if (!StringUtils2.isEmpty(title)) {
            if (useTextTitle()) {
                if (titleView != null) {
                    titleView.setText(title);
                }
            } else if (actionBar != null) {
                ((TitleActionBar) actionBar).setTitle(title);
            }
        }
    }

    @BySDKLibInvoke
    public void setRefreshViewEnabled(boolean enabled) {
        if (useTextTitle() && actionBar != null) {
            actionBar.setActionEnabled(-7, enabled);
        }
    }

    @Override
    public void onActionItemClick(View v) {
        // Relies on each action item view carrying its MenuItem as the tag.
        MenuItem item = (MenuItem) v.getTag();
        if (item.getSortOrder() == -7) {
            invokePluginMethod("onClickReload", null, null);
        } else {
            super.onActionItemClick(v);
        }
    }

    private String getIntentTitle() {
        return title;
    }

    // 浏览器回退
    @Override
    public void onNavigate() {
        // Only a true result from the plugin keeps the activity open; null or false finishes it.
        Boolean b = invokePluginMethod("onClickGoBack", null, null);
        if(b == null || !b) {
            finishAndReturn();
        }
    }


}
