package com.priravan.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.ScreenProbe.data;
import static unnamed.ScreenProbe.listIn;
import static unnamed.ScreenProbe.shows;
import static unnamed.ScreenProbe.showsOneOf;
import static unnamed.ScreenProbe.viewShowing;
import static unnamed.ScreenProbe.waitUntil;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.azyx.play.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import unnamed.KeywordCache;
import unnamed.MarketServerRule;

/**
 * Search from the home screen's search bar, against the market server's stand-in: the bar's hint
 * keyword is handed on and searched, a hot word shows and a tap searches it, and a second search
 * on the same screen lists its apps too, and the news card among the results opens the news list.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    @Rule
    public final MarketServerRule server = new MarketServerRule(KeywordCache.class);

    private String hint;

    /** The home screen until its search bar shows a keyword of data.json, then a tap on the bar. */
    private SearchActivityFromMain searchFromHome() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> keywords = new ArrayList<String>();
        JSONArray words = data().getJSONArray("keywords");
        for (int i = 0; i < words.length(); i++) {
            keywords.add(words.getString(i));
        }
        assertTrue(waitUntil(() -> home.findViewById(R.id.action_search) != null && keywords.contains(
                String.valueOf(((TextView) home.findViewById(R.id.action_search)).getHint()))));
        TextView bar = (TextView) home.findViewById(R.id.action_search);
        hint = bar.getHint().toString();
        bar.performClick();
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(SearchActivityFromMain.class, intent).setup().get();
    }

    /** The names of the apps the stand-in finds for a keyword (name, brief or category). */
    private static List<String> appsFor(String keyword) throws Exception {
        List<String> names = new ArrayList<String>();
        JSONObject data = data();
        JSONArray apps = data.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            String category = data.getJSONArray("categories").getJSONObject(app.getInt("cat") - 1).getString("name");
            if ((app.getString("name") + app.getString("brief") + category).toLowerCase(Locale.US).contains(keyword)) {
                names.add(app.getString("name"));
            }
        }
        return names;
    }

    /** The search screen's result list when it is on screen, else null. */
    static ListView resultList(View view) {
        if (view instanceof ListView && view.isShown()) {
            ListAdapter adapter = ((ListView) view).getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            if (adapter instanceof SearchActivity.SearchResultAdapter) {
                return (ListView) view;
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = resultList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static boolean resultsShow(View view, List<String> names) {
        ListView list = resultList(view);
        return list != null && showsOneOf(list, names);
    }

    @Test
    public void searchBarHandsOnItsKeywordAndGoSearchesIt() throws Exception {
        SearchActivityFromMain search = searchFromHome();
        assertEquals(hint, search.getIntent().getStringExtra("SEARCH_KEYWORDS"));
        assertEquals(hint, ((EditText) search.findViewById(R.id.et_input)).getHint().toString());
        search.findViewById(R.id.bt_search_go).performClick();
        List<String> found = appsFor(hint);
        assertTrue(waitUntil(() -> resultsShow(search.getWindow().getDecorView(), found)));
    }

    /** A tap on the hot word the search screen shows for word. */
    private static void tapHotWord(View root, String word) throws Exception {
        assertTrue(waitUntil(() -> viewShowing(root, word) != null));
        View item = viewShowing(root, word);
        assertEquals(R.id.tx_hot, item.getId());
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
    }

    @Test
    public void hotWordShowsAndATapSearchesIt() throws Exception {
        View root = searchFromHome().getWindow().getDecorView();
        tapHotWord(root, "racing");
        List<String> found = appsFor("racing");
        assertTrue(waitUntil(() -> resultsShow(root, found)));
    }

    @Test
    public void secondSearchOnTheSameScreenListsItsApps() throws Exception {
        SearchActivityFromMain search = searchFromHome();
        View root = search.getWindow().getDecorView();
        EditText input = (EditText) search.findViewById(R.id.et_input);
        for (String word : new String[] {"sudoku", "camera"}) {
            List<String> found = appsFor(word);
            // typed, then the go button tapped once the screen has shown its suggestions
            input.setText(word);
            assertTrue(word, waitUntil(() -> showsOneOf(root, found)));
            // the apps suggested above the words show their names
            ListView suggestions = listIn(search.findViewById(R.id.auto_keywords_layout));
            assertTrue(word, waitUntil(() -> suggestions.getChildCount() > 0 && shows(suggestions.getChildAt(0), found.get(0))));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            search.findViewById(R.id.bt_search_go).performClick();
            assertTrue(word, waitUntil(() -> resultsShow(root, found)));
        }
    }

    @Test
    public void suggestedAppOpensItsDetails() throws Exception {
        SearchActivityFromMain search = searchFromHome();
        ((EditText) search.findViewById(R.id.et_input)).setText("pipe");
        View suggestions = search.findViewById(R.id.auto_keywords_layout);
        assertTrue(waitUntil(() -> viewShowing(suggestions, "Pipe Flow") != null));
        View row = viewShowing(suggestions, "Pipe Flow");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent intent = Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(AppDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Pipe Flow", ((com.priravan.market.model.AppInfo) intent.getParcelableExtra("EXTRA_DATA")).getAppName());
    }

    @Test
    public void newsCardOfTheResultsOpensTheNewsList() throws Exception {
        SearchActivityFromMain search = searchFromHome();
        View root = search.getWindow().getDecorView();
        tapHotWord(root, "racing");
        // a news card among the results: its tag, and its title with the keyword cut to five letters
        String tag = search.getString(R.string.news);
        assertTrue(waitUntil(() -> resultList(root) != null && viewShowing(resultList(root), tag) != null));
        assertNotNull(viewShowing(resultList(root), search.getString(R.string.news_label_title, "racin\u2026")));
        // a row shows its title and its app, whose part opens the app's details
        View title = viewShowing(resultList(root), "Kart Alley season two starts");
        ((View) viewShowing((View) title.getParent(), "Kart Alley").getParent()).performClick();
        assertEquals(AppDetailsActivity.class.getName(), Shadows.shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        // its header row opens the news of the keyword
        ((View) viewShowing(resultList(root), tag).getParent()).performClick();
        Intent intent = Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals("racing", intent.getStringExtra("EXTRA_SEARCH_KEY"));
        NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class, intent).setup().get();
        // which lists the news of data.json about the apps found
        List<String> found = appsFor("racing");
        int expected = 0;
        JSONArray apps = data().getJSONArray("apps");
        JSONArray items = data().getJSONArray("news");
        for (int i = 0; i < items.length(); i++) {
            for (int j = 0; j < apps.length(); j++) {
                JSONObject app = apps.getJSONObject(j);
                if (app.getLong("id") == items.getJSONObject(i).getLong("app") && found.contains(app.getString("name"))) {
                    expected++;
                }
            }
        }
        int count = expected;
        View newsRoot = news.getWindow().getDecorView();
        assertTrue(waitUntil(() -> listIn(newsRoot) != null && listIn(newsRoot).getAdapter().getCount() == count));
        // its rows show their titles and apps, and a row opens its page, which the stand-in serves
        assertTrue(shows(newsRoot, "Kart Alley season two starts\nEight new karts.\nKart Alley\n"));
        listIn(newsRoot).performItemClick(null, 0, 0);
        Intent pageIntent = Shadows.shadowOf(news).getNextStartedActivity();
        HttpURLConnection page = (HttpURLConnection) new URL(pageIntent.getStringExtra("EXTRA_URL")).openConnection();
        assertEquals(200, page.getResponseCode());
        // which keeps the row's app (the config's COOPERATE_WEB_CHANNEL_DEFAULT): scrolled down, the
        // page shows the app's row under it
        AreaListWebPageActivity web = Robolectric.buildActivity(AreaListWebPageActivity.class, pageIntent).setup().get();
        web.getWebFrame().getWebView().scrollTo(0, 5000);
        assertTrue(waitUntil(() -> shows(web.getBottomView(), "Kart Alley")));
        // whose 下载 stands out from its button's fill
        TextView download = (TextView) viewShowing(web.getBottomView(), web.getString(R.string.download));
        int fill = ((GradientDrawable) download.getBackground().getCurrent()).getColor().getDefaultColor();
        assertTrue(Math.abs(Color.luminance(fill) - Color.luminance(download.getCurrentTextColor())) > 0.5);
    }
}
