package com.priravan.market.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.ScreenProbe.data;
import static unnamed.ScreenProbe.dataNames;
import static unnamed.ScreenProbe.listIn;
import static unnamed.ScreenProbe.showsOneOf;
import static unnamed.ScreenProbe.texts;
import static unnamed.ScreenProbe.viewShowing;
import static unnamed.ScreenProbe.waitUntil;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.azyx.play.R;
import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.model.AppInfo;

import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import unnamed.FormatUtils;
import unnamed.MarketServerRule;

/**
 * Lists the home screen leads to, against the market server's stand-in (stubs/marketserver): the
 * rankings rows with their sizes, a rankings tab's second page, a game's open-test notice on
 * its details screen opening the list of open tests, and the subject an app's details screen names
 * opening its screen (a native subject filled, a web subject's page).
 */
@RunWith(RobolectricTestRunner.class)
public class ListsJobsTest {
    @Rule
    public final MarketServerRule server = new MarketServerRule();

    /** The app of data.json whose name is one of the texts. */
    private static JSONObject appNamed(List<String> texts) throws Exception {
        JSONArray all = data().getJSONArray("apps");
        for (int i = 0; i < all.length(); i++) {
            if (texts.contains(all.getJSONObject(i).getString("name"))) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void rankingsRowsShowTheirSizes() throws Exception {
        final View page = (View) BrowseJobsTest.homeWithTab(1).getPages()[1];
        final List<String> apps = dataNames("apps", "name");
        assertTrue(waitUntil(() -> showsOneOf(page, apps)));
        // the first row shows the size of its app as search shows it
        View row = listIn(page).getChildAt(0);
        JSONObject app = appNamed(texts(row));
        assertTrue("row shows: " + texts(row), texts(row).toString().contains(FormatUtils.formatSizeBytes(app.getLong("size"))));
    }

    @Test
    public void rankingsPageTwoListsTheTabsApps() throws Exception {
        final View page = (View) BrowseJobsTest.homeWithTab(1).getPages()[1];
        final List<String> apps = dataNames("apps", "name");
        assertTrue(waitUntil(() -> showsOneOf(page, apps)));
        // the first tab ranks all apps by downloads: its second page ends with the least downloaded
        final ListView list = listIn(page);
        String last = null;
        long fewest = Long.MAX_VALUE;
        JSONArray all = data().getJSONArray("apps");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getLong("dl") < fewest) {
                fewest = all.getJSONObject(i).getLong("dl");
                last = all.getJSONObject(i).getString("name");
            }
        }
        // scrolled to its end, the list asks for its second page
        list.setSelection(list.getCount() - 1);
        assertTrue(waitUntil(() -> list.getCount() >= apps.size()));
        list.setSelection(apps.size() - 1);
        final String lastName = last;
        assertTrue(waitUntil(() -> texts(list).contains(lastName)));
    }

    @Test
    public void openTestOfAGameOpensTheOpenTestList() throws Exception {
        // the details screen as a web page opens it: by package name, data type 2
        JSONObject test = data().getJSONArray("servers").getJSONObject(0);
        JSONObject game = appOfId(test.getLong("app"));
        AppInfo info = new AppInfo();
        info.setPackageName(game.getString("pkg"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailsActivity.class)
                .putExtra("EXTRA_DATA", info).putExtra("EXTRA_DATA_TYPE", 2);
        final AppDetailsActivity details = Robolectric.buildActivity(AppDetailsActivity.class, intent).setup().get();
        final String notice = test.getString("desc");
        assertTrue(waitUntil(() -> viewShowing(details.getWindow().getDecorView(), notice) != null));

        // a tap on the notice opens the open-test list, which lists the games' tests
        tap(viewShowing(details.getWindow().getDecorView(), notice));
        final NewServerActivity list = Robolectric.buildActivity(NewServerActivity.class,
                Shadows.shadowOf(details).getNextStartedActivity()).setup().get();
        JSONObject other = data().getJSONArray("servers").getJSONObject(1);
        final List<String> tests = Arrays.asList(game.getString("name"), notice,
                appOfId(other.getLong("app")).getString("name"), other.getString("desc"));
        assertTrue(waitUntil(() -> texts(list.getWindow().getDecorView()).containsAll(tests)));
        // few tests: featured apps follow them as recommended rows; the list scrolls to its end, an app's row
        final ListView rows = listIn(list.getWindow().getDecorView());
        assertTrue(waitUntil(() -> {
            rows.setSelection(rows.getCount() - 1);
            return rows.getLastVisiblePosition() == rows.getCount() - 1;
        }));
        assertNotNull(appNamed(texts(rows.getChildAt(rows.getChildCount() - 1))));
    }

    /** A subject's first app's details, as a home row opens them; its recommend tab's subject row tapped. */
    private Intent subjectOfAppTapped(JSONObject subject) throws Exception {
        JSONObject app = appOfId(subject.getJSONArray("apps").getLong(0));
        AppInfo info = new AppInfo();
        info.setAppId(app.getLong("id"));
        info.setPackageName(app.getString("pkg"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailsActivity.class)
                .putExtra("EXTRA_DATA", info).putExtra("EXTRA_DATA_TYPE", 1);
        final AppDetailsActivity details = Robolectric.buildActivity(AppDetailsActivity.class, intent).setup().get();
        final String featured = details.getString(R.string.tab_featured);
        assertTrue(waitUntil(() -> viewShowing(details.getWindow().getDecorView(), featured) != null));
        tap(viewShowing(details.getWindow().getDecorView(), featured));
        final String joined = details.getString(R.string.joined_subject_apps) + subject.getString("title");
        assertTrue(waitUntil(() -> viewShowing(details.getWindow().getDecorView(), joined) != null));
        tap(viewShowing(details.getWindow().getDecorView(), joined));
        return Shadows.shadowOf(details).getNextStartedActivity();
    }

    @Test
    public void subjectOfAnAppOpensFilled() throws Exception {
        JSONObject subject = data().getJSONArray("subjects").getJSONObject(1);
        final SpecialSubDetailNewActivity page = Robolectric.buildActivity(SpecialSubDetailNewActivity.class,
                subjectOfAppTapped(subject)).setup().get();
        // the subject's screen lists its apps from the stand-in
        final String first = appOfId(subject.getJSONArray("apps").getLong(0)).getString("name");
        assertTrue(waitUntil(() -> texts(page.getWindow().getDecorView()).contains(first)));
    }

    @Test
    public void webSubjectOfAnAppOpensItsPage() throws Exception {
        JSONObject subject = data().getJSONArray("subjects").getJSONObject(2);
        final SpecialSubDetailNewWapActivity page = Robolectric.buildActivity(SpecialSubDetailNewWapActivity.class,
                subjectOfAppTapped(subject)).setup().get();
        // the screen loads the subject's page (the page its downloads name as their source)
        final String url = server.getBaseUrl() + "/wap/subject/" + subject.getLong("id");
        assertTrue(waitUntil(() -> url.equals(page.getSourceTag())));
        // the page is served, and lists the subject's apps as the screen's bridge hands them
        String html = new String(new URL(url).openStream().readAllBytes(), "UTF-8");
        assertTrue(html, html.contains(subject.getString("title")) && html.contains("getSubjectDetail"));
        WebView web = page.getWebFrame().getWebView();
        String apps = ((SpecialSubDetailNewWapActivity.JavaScriptInterface) Shadows.shadowOf(web)
                .getJavascriptInterface(AnzhiJavaScriptInterface.INTERFACE_NAME)).getSubjectDetail(0, 20);
        assertTrue(apps, apps.contains(appOfId(subject.getJSONArray("apps").getLong(1)).getString("name")));
    }

    @Test
    public void webSubjectHandsALaterPageOfItsApps() throws Exception {
        JSONObject subject = data().getJSONArray("subjects").getJSONObject(2);
        final SpecialSubDetailNewWapActivity page = Robolectric.buildActivity(SpecialSubDetailNewWapActivity.class,
                subjectOfAppTapped(subject)).setup().get();
        // the bridge's page from offset 2 holds the subject's third app
        String apps = ((SpecialSubDetailNewWapActivity.JavaScriptInterface) Shadows.shadowOf(page.getWebFrame().getWebView())
                .getJavascriptInterface(AnzhiJavaScriptInterface.INTERFACE_NAME)).getSubjectDetail(2, 1);
        assertTrue(apps, apps.contains(appOfId(subject.getJSONArray("apps").getLong(2)).getString("name")));
    }

    /** Taps the view or the nearest of its parents that takes taps. */
    private static void tap(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static JSONObject appOfId(long id) throws Exception {
        JSONArray all = data().getJSONArray("apps");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getLong("id") == id) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }
}
