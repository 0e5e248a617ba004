package com.priravan.market.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ScreenProbe.data;
import static unnamed.ScreenProbe.dataNames;
import static unnamed.ScreenProbe.shows;
import static unnamed.ScreenProbe.showsOneOf;
import static unnamed.ScreenProbe.viewShowing;
import static unnamed.ScreenProbe.waitUntil;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.azyx.play.R;
import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.FavoritesInfo;
import com.priravan.market.model.FeedbackInfo;
import com.priravan.market.model.TagInfo;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPreferenceStore;
import unnamed.Codec;
import unnamed.FeedbackCache;
import unnamed.LoadingDialog;
import unnamed.MarketServerRule;
import unnamed.TextLabelView;

/**
 * Screens still without a job test, against the market server's stand-in (stubs/marketserver) on
 * 127.0.0.1: the home screen's fourth tab, feedback sent from its page (at the config's address),
 * listed and opened, the favourites screen and
 * the settings screen's update check.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreScreenJobsTest {
    @Rule
    public final MarketServerRule server = new MarketServerRule();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fourthTabIsTheDiscoverPageFilledFromTheServer() throws Exception {
        final List<String> apps = dataNames("apps", "name");
        final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitUntil(() -> showsOneOf(home.getWindow().getDecorView(), apps)));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.navi_bar)).getChildAt(0);
        assertTrue(shows(tabs.getChildAt(3), home.getString(R.string.tab_discover_recommend)));
        tabs.getChildAt(3).performClick();
        final View page = (View) home.getPages()[3];
        assertTrue(waitUntil(() -> page.getVisibility() == View.VISIBLE && showsOneOf(page, apps)));

        // a tag of an app's row opens a list of the apps with that tag, titled with its name
        View label = labelIn(page);
        TagInfo tag = (TagInfo) label.getTag();
        label.performClick();
        final CategoryDetailActivity tagged = Robolectric.buildActivity(CategoryDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final List<String> ofTag = new ArrayList<String>();
        List<String> others = new ArrayList<String>();
        JSONArray all = data().getJSONArray("apps");
        for (int i = 0; i < all.length(); i++) {
            boolean has = all.getJSONObject(i).getJSONArray("tags").toString().matches(".*[\\[,]" + tag.getId() + "[,\\]].*");
            (has ? ofTag : others).add(all.getJSONObject(i).getString("name"));
        }
        assertTrue(waitUntil(() -> showsOneOf(tagged.getWindow().getDecorView(), ofTag)));
        assertTrue(shows(tagged.getWindow().getDecorView(), tag.getName()));
        assertFalse(showsOneOf(tagged.getWindow().getDecorView(), others));
    }

    /** The first tag label shown under the view, or null. */
    private static View labelIn(View view) {
        if (view instanceof TextLabelView && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = labelIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A feedback screen started as its caller starts it, once its page is asked for at the config's address. */
    private <T extends WebPageBaseActivity> T openPage(Class<T> type, Intent intent, String path) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        WebView webView = controller.get().getWebFrame().getWebView();
        // on resume the page is called (javascript:anzhiOnResume()), so the address is read before
        assertTrue(waitUntil(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).startsWith(server.getBaseUrl() + path)));
        page = fetch(shadowOf(webView).getLastLoadedUrl());
        return controller.start().resume().visible().get();
    }

    private String page;

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static AnzhiJavaScriptInterface bridge(WebPageBaseActivity screen) {
        return (AnzhiJavaScriptInterface) shadowOf(screen.getWebFrame().getWebView())
                .getJavascriptInterface(AnzhiJavaScriptInterface.INTERFACE_NAME);
    }

    @Test
    public void feedbackSentFromItsScreenIsStoredOnTheServer() throws Exception {
        // the start keeps the feedback pages' addresses from the config
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitUntil(() -> !AppPreferenceStore.getInstance(context).getReqCommitFeedbackUrl().isEmpty()));
        // as the personal page's feedback row opens it
        final FeedbackCommitActivity screen = openPage(FeedbackCommitActivity.class,
                new Intent(context, FeedbackCommitActivity.class), "/wap/feedback/commit");
        // the form's send button hands the typed message to the page's bridge
        assertTrue(page.contains("AnzhiActivitys.commitFeedback(JSON.stringify({CONTENT: "));
        ((FeedbackCommitActivity.JavaScriptInterface) bridge(screen)).commitFeedback(
                new JSONObject().put("CONTENT", "Search misses my app").toString(), "sent", "not sent");
        assertTrue(waitUntil(() -> "sent".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(screen.isFinishing());
        FeedbackCache cache = FeedbackCache.getInstance(context);
        cache.refreshUnread("");
        boolean stored = false;
        for (FeedbackInfo info : cache.getInfos()) {
            stored |= String.valueOf(info.getLastMessage()).contains("Search misses my app");
        }
        assertTrue(stored);

        // with feedback kept, the row opens the list, whose page lists it and opens its detail
        FeedbackListActivity list = openPage(FeedbackListActivity.class,
                new Intent(context, FeedbackListActivity.class), "/wap/feedback/list");
        FeedbackListActivity.JavaScriptInterface listBridge = (FeedbackListActivity.JavaScriptInterface) bridge(list);
        assertTrue(page.contains("AnzhiActivitys.getAllMessage()") && page.contains("AnzhiActivitys.inDetail(2, "));
        JSONArray row = new JSONObject(listBridge.getAllMessage()).getJSONArray("DATA").getJSONArray(0);
        assertTrue(row.getString(1).contains("Search misses my app"));
        listBridge.inDetail(2, row.getInt(0));
        FeedbackDetailActivity detail = openPage(FeedbackDetailActivity.class,
                shadowOf(list).getNextStartedActivity(), "/wap/feedback/detail?type=2");
        assertTrue(page.contains("AnzhiActivitys.getDetail("));
        assertTrue(waitUntil(() -> ((FeedbackDetailActivity.FeedbackDetailJavaInterface) bridge(detail))
                .getDetail(2, row.optInt(0)).contains("Search misses my app")));
        // once its page is loaded, a reply sent from the detail's bar is handed to the page at once
        WebView web = detail.getWebFrame().getWebView();
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        View send = viewShowing(detail.getWindow().getDecorView(), detail.getString(R.string.msg_send));
        ((EditText) ((ViewGroup) send.getParent()).getChildAt(1)).setText("Still missing");
        send.performClick();
        assertTrue(waitUntil(() -> ((FeedbackDetailActivity.FeedbackDetailJavaInterface) bridge(detail))
                .getDetail(2, row.optInt(0)).contains("Still missing")));
    }

    @Test
    public void feedbackNotSentLeavesItsFormOpenAndUsable() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitUntil(() -> !AppPreferenceStore.getInstance(context).getReqCommitFeedbackUrl().isEmpty()));
        final FeedbackCommitActivity screen = openPage(FeedbackCommitActivity.class,
                new Intent(context, FeedbackCommitActivity.class), "/wap/feedback/commit");
        // the server can't be reached when the form is sent
        System.setProperty(Codec.SERVER_PROPERTY, "http://127.0.0.1:1");
        ((FeedbackCommitActivity.JavaScriptInterface) bridge(screen)).commitFeedback(
                new JSONObject().put("CONTENT", "Search misses my app").toString(), "sent", "not sent");
        assertTrue(waitUntil(() -> "not sent".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(screen.isFinishing());
        // the loading dialog shown while sending is closed, so the form can be sent again
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog
                && !ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void favouritesScreenListsAFavouriteAndItsDeleteRemovesIt() throws Exception {
        final AppManager apps = AppManager.getInstance(context);
        FavoritesInfo info = new FavoritesInfo();
        info.setId(1001L);
        info.setPackageName("org.sample.app.notes");
        info.setAppName("Pocket Notes");
        // as the details page's favourite button does
        apps.addFavorite(null, info, "");
        assertTrue(waitUntil(() -> apps.isFavorite("org.sample.app.notes")));

        // as the personal page opens it
        final MyFavoritesActivity screen = Robolectric.buildActivity(MyFavoritesActivity.class,
                new Intent(context, MyFavoritesActivity.class)).setup().get();
        assertTrue(waitUntil(() -> shows(screen.getWindow().getDecorView(), "Pocket Notes")));
        assertTrue(shows(screen.getWindow().getDecorView(), screen.getString(R.string.do_not_install) + "(1)"));

        // the row's delete option asks first; its OK removes the favourite from the server and the list
        screen.findViewById(R.id.lay_delete).performClick();
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        viewShowing(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.ok)).performClick();
        assertTrue(waitUntil(() -> !apps.isFavorite("org.sample.app.notes")));
        assertTrue(waitUntil(() -> !shows(screen.getWindow().getDecorView(), "Pocket Notes")));
    }

    @Test
    public void settingsUpdateCheckAsksTheServerAndTellsThereIsNoUpdate() throws Exception {
        // as the manage tab's settings row opens it
        final SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(context, SettingsActivity.class)).setup().get();
        screen.findViewById(R.id.rl_check_update).performClick();
        assertTrue(waitUntil(() -> screen.getString(R.string.toast_no_update).equals(ShadowToast.getTextOfLatestToast())));
    }
}
