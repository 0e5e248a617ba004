package com.priravan.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ScreenProbe.shows;
import static unnamed.ScreenProbe.waitUntil;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.azyx.play.R;
import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.FollowsInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.FastScrollWebLayout;
import unnamed.MarketServerRule;
import unnamed.SessionState;

/**
 * Web pages with the JavaScript bridge and follows against the market server's
 * stand-in (stubs/marketserver) on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageFollowsMessagesTest {
    @Rule
    public final MarketServerRule server = new MarketServerRule();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void webPageLoadsItsUrlAndItsBridgeOpensAppDetails() throws Exception {
        String url = server.getBaseUrl() + "/pages/event.html";
        // as AppNavigator.openWebPage builds it
        Intent intent = new Intent(context, WebPageActivity.class);
        intent.putExtra("EXTRA_URL", url);
        intent.putExtra("EXTRA_TITLE", "Event");
        // on resume the page calls javascript:anzhiOnResume(), so the URL is read before that
        ActivityController<WebPageActivity> controller =
                Robolectric.buildActivity(WebPageActivity.class, intent).create();
        final WebPageActivity page = controller.get();
        assertTrue(waitUntil(() -> String.valueOf(
                shadowOf(page.getWebFrame().getWebView()).getLastLoadedUrl()).startsWith(url + "?sid=")));
        WebView webView = page.getWebFrame().getWebView();
        controller.start().resume().visible();

        Object bridge = shadowOf(webView).getJavascriptInterface("AnzhiActivitys");
        ((AnzhiJavaScriptInterface) bridge).inDetail("org.sample.app.notes", 7L, 1);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(AppDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("org.sample.app.notes",
                ((AppInfo) started.getParcelableExtra("EXTRA_DATA")).getPackageName());
    }

    @Test
    public void dragAtTheTopRightOfAShortPageIsNotTakenByTheHiddenThumb() throws Exception {
        Intent intent = new Intent(context, WebPageActivity.class);
        intent.putExtra("EXTRA_URL", server.getBaseUrl() + "/pages/event.html");
        intent.putExtra("EXTRA_TITLE", "Event");
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        FastScrollWebLayout layout = page.getWebFrame().getFastScrollWebView();
        View thumb = layout.getChildAt(1);
        assertEquals(View.GONE, thumb.getVisibility()); // the page is short, so no thumb is shown
        float x = thumb.getLeft() + 1;
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, thumb.getTop() + 1, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, 200, 0));
        assertEquals(View.GONE, thumb.getVisibility()); // the drag went to the page, not to the thumb
    }

    @Test
    public void actionPageLoadsWithItsActionIdAndItsBridgeAsksAGuestToLogIn() throws Exception {
        String url = server.getBaseUrl() + "/pages/action.html";
        // as the market bulletin opens an action
        Intent intent = new Intent(context, ActionWebPageActivity.class);
        intent.putExtra("ACTION_URL", url);
        intent.putExtra("ACTION_NAME", "Spring event");
        intent.putExtra("ACTION_FROM", 3);
        intent.putExtra("ACTION_ID", 42L);
        ActivityController<ActionWebPageActivity> controller =
                Robolectric.buildActivity(ActionWebPageActivity.class, intent).create();
        final ActionWebPageActivity page = controller.get();
        assertTrue(waitUntil(() -> String.valueOf(
                shadowOf(page.getWebFrame().getWebView()).getLastLoadedUrl()).contains("&aid=42&")));
        WebView webView = page.getWebFrame().getWebView();
        controller.start().resume().visible();

        SessionState.getInstance(context).reset(); // a guest, whoever logged in before
        ((AnzhiJavaScriptInterface) shadowOf(webView).getJavascriptInterface("AnzhiActivitys")).login();
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(AccountTransactionsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(8, started.getIntExtra("PAGE_TYPE", 0));
    }

    @Test
    public void followedAppIsListedOnMyFollows() throws Exception {
        final AppManager apps = AppManager.getInstance(context);
        FollowsInfo info = new FollowsInfo();
        info.setId(1001L);
        info.setPackageName("org.sample.app.notes");
        // as the forum banner's follow button does
        apps.followApp(null, info, "", null);
        assertTrue(waitUntil(() -> apps.isFollowing("org.sample.app.notes")));
        apps.clearFollows();

        final MyFollowActivity screen = Robolectric.buildActivity(MyFollowActivity.class,
                new Intent(context, MyFollowActivity.class)).setup().get();
        assertTrue(waitUntil(() -> shows(screen.getWindow().getDecorView(), "Pocket Notes")));
        assertTrue(apps.isFollowing("org.sample.app.notes"));
        // its row shows the app's size and gets its icon
        assertTrue(shows(screen.getWindow().getDecorView(), "44.5M"));
        final ImageView icon = (ImageView) ((ViewGroup) screen.findViewById(R.id.item_icon_container)).getChildAt(0);
        assertTrue(waitUntil(() -> icon.getDrawable() instanceof BitmapDrawable));
    }
}
