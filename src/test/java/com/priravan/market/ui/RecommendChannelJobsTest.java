package com.priravan.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ScreenProbe.shows;
import static unnamed.ScreenProbe.waitUntil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.azyx.play.GoApkLoginAndRegister;
import com.azyx.play.R;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import marketserver.MarketServer;
import unnamed.AdGallery;
import unnamed.AppPreferenceStore;
import unnamed.Codec;
import unnamed.MarketServerRule;
import unnamed.RecommendChannelPage;
import unnamed.RecommendColumnDao;
import unnamed.ScreenProbe;

/**
 * The recommend channel, home tab 4 from the start after the one whose config turned it on (the
 * stand-in's data turned so before the start): its title, columns, carousel and threads, which
 * open their threads, the columns chosen in its editor, and the hot-topic shortcut that opens it,
 * also before tab 4 was opened and from a cold start.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendChannelJobsTest {
    @Rule
    public final MarketServerRule server = new MarketServerRule(RecommendColumnDao.class);
    private final Context context = RuntimeEnvironment.getApplication();
    private MarketServer channelOn;
    private String title;

    @Before
    public void turnTheChannelOn() throws Exception {
        JSONObject data = ScreenProbe.data();
        JSONObject config = data.getJSONObject("settings").getJSONObject("GET_CONFIG_BRANCH_2");
        title = config.getString("RECOMMEND_TAB_TITLE");
        config.put("RECOMMEND_CHANNEL_OPEN", 1).put("HOT_TOPIC_SHORTCUT_ENABLED", 1);
        // no install recommendations, which would keep the next start's splash up
        data.getJSONObject("recommend_install").put("groups", new JSONArray());
        File dataFile = new File(context.getFilesDir(), "data.json");
        Files.write(dataFile.toPath(), data.toString().getBytes("UTF-8"));
        channelOn = MarketServer.startServer(0, dataFile.getPath());
        System.setProperty(Codec.SERVER_PROPERTY, channelOn.getBaseUrl());
    }

    @After
    public void stopServer() {
        channelOn.stop();
    }

    private ActivityController<MainActivity> running;

    /** A start of the home screen, the one before closed. */
    private MainActivity start() {
        if (running != null) {
            running.pause().stop().destroy();
        }
        running = Robolectric.buildActivity(MainActivity.class).setup();
        return running.get();
    }

    /** The home screen of a start after the one that kept the config, its tab 4 opened. */
    private MainActivity openChannel() throws Exception {
        if (!AppPreferenceStore.getInstance(context).isRecommendChannelOpen()) {
            start();
            assertTrue(waitUntil(() -> AppPreferenceStore.getInstance(context).isRecommendChannelOpen()));
        }
        MainActivity home = start();
        assertTrue(waitUntil(() -> home.findViewById(R.id.navi_bar) != null));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.navi_bar)).getChildAt(0);
        assertTrue(shows(tabs.getChildAt(3), title));
        tabs.getChildAt(3).performClick();
        return home;
    }

    /** The first view of that type under the view, or null. */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The post screen that intent starts, once it has loaded the page of that thread. */
    private static void opensThread(Intent intent, long id) throws Exception {
        assertEquals(PostDetailsActivity.class.getName(), intent.getComponent().getClassName());
        PostDetailsActivity thread = Robolectric.buildActivity(PostDetailsActivity.class, intent).setup().get();
        assertTrue(waitUntil(() -> thread.getCurrentPageView() != null
                && String.valueOf(thread.getCurrentPageView().getUrl()).contains("/forum/thread/" + id)));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void channelShowsItsColumnsCarouselAndThreadsAndOpensThem() throws Exception {
        MainActivity home = openChannel();
        final View page = (View) home.getPages()[3];
        // the chosen columns; the first one's carousel (the most read threads), blocks and threads
        assertTrue(waitUntil(() -> page.getVisibility() == View.VISIBLE && shows(page, "Strategy")
                && shows(page, "Which one should I try first?")));
        assertFalse(shows(page, "Casual"));
        assertTrue(shows(page, "Most read") && shows(page, "Puzzle corner"));
        AdGallery gallery = find(page, AdGallery.class);
        assertTrue(shows((View) gallery.getParent(), "My best lap time"));

        // a thread row opens its page
        View row = ScreenProbe.viewShowing(page, "Which one should I try first?");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        opensThread(shadowOf(home).getNextStartedActivity(), 9009);

        // a carousel item opens its target, the most read thread
        long now = SystemClock.uptimeMillis();
        float x = gallery.getWidth() / 2f, y = gallery.getHeight() / 2f;
        gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        opensThread(shadowOf(home).getNextStartedActivity(), 9013);

        // the operation item jumps to its forum's column (the config's feature_flag_always_on)
        ScreenProbe.viewShowing(page, "Puzzle corner").performClick();
        assertEquals(3, ((RecommendChannelPage) page).getSelection());
    }

    /** Taps the channel's tab of that column and returns its page. */
    private static View tapColumn(RecommendChannelPage channel, String name) throws Exception {
        View tab = ScreenProbe.viewShowing(channel.getTabBar(), name);
        while (tab.getParent().getParent() != channel.getTabBar()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        // the pager slides there as frames are drawn
        Canvas frame = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            channel.draw(frame);
        }
        return (View) channel.getPageAdapter().getItem(channel.getSelection());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void eachColumnListsItsOwnForumsThreads() throws Exception {
        RecommendChannelPage channel = (RecommendChannelPage) openChannel().getPages()[3];
        assertTrue(waitUntil(() -> shows(channel, "Which one should I try first?")));
        // a column with no forum lists every thread; one with forums, theirs only
        View photography = tapColumn(channel, "Photography");
        assertTrue(waitUntil(() -> shows(photography, "Most read")));
        String[] forums = {"Puzzle corner", "Racing garage", "Strategy room"};
        String[] columns = {"Puzzle", "Racing", "Strategy"};
        for (int i = 0; i < columns.length; i++) {
            View column = tapColumn(channel, columns[i]);
            String forum = forums[i];
            assertTrue(waitUntil(() -> shows(column, forum)));
            for (String other : forums) {
                assertEquals(other.equals(forum), shows(column, other));
            }
            assertFalse(shows(column, "Most read"));
        }
        // back on the first column, its carousel and threads
        View tools = tapColumn(channel, "Tools");
        assertTrue(shows(tools, "Which one should I try first?") && find(tools, AdGallery.class) != null);
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void columnChosenInTheEditorLoadsAndIsKeptAcrossARestart() throws Exception {
        // Reading not chosen: 5 columns, the fewest the editor keeps
        channelOn.data().getJSONArray("categories").getJSONObject(1).put("column", new JSONArray("[0,1]"));
        MainActivity home = openChannel();
        final View page = (View) home.getPages()[3];
        assertTrue(waitUntil(() -> shows(page, "Strategy")));
        assertFalse(shows(page, "Music"));
        // the editor refuses to remove one more, and says how many it keeps
        page.findViewById(R.id.expandButton).performClick();
        page.findViewById(R.id.editButton).performClick();
        GridView chosen = page.findViewById(R.id.dragGrid);
        assertTrue(waitUntil(() -> chosen.getChildCount() == 5));
        chosen.performItemClick(chosen.getChildAt(2), 2, 0);
        assertTrue(waitUntil(() -> "至少保留5个栏目".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(5, chosen.getAdapter().getCount());
        page.findViewById(R.id.editButton).performClick();
        // the editor lists the columns not chosen; a tap on one moves it to the chosen ones
        GridView others = page.findViewById(R.id.otherGrid);
        assertTrue(waitUntil(() -> others.getChildCount() > 1));
        View music = ScreenProbe.viewShowing(others, "Music");
        while (music.getParent() != others) {
            music = (View) music.getParent();
        }
        others.performItemClick(music, others.getPositionForView(music), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(waitUntil(() -> shows(chosen, "Music")));
        page.findViewById(R.id.expandButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // its tab shows its threads, every thread (no forum names it)
        View musicPage = tapColumn((RecommendChannelPage) page, "Music");
        assertTrue(waitUntil(() -> shows(musicPage, "Most read")));

        // the next start shows it among the channel's columns
        assertTrue(waitUntil(() -> RecommendColumnDao.getInstance(context).queryAll().size() > 0));
        final View next = (View) openChannel().getPages()[3];
        assertTrue(waitUntil(() -> shows(next, "Strategy") && shows(next, "Music")));
    }

    @Test
    public void hotTopicShortcutIsSentAndOpensTheChannel() throws Exception {
        // the app running, its tab 4 not opened yet
        start();
        assertTrue(waitUntil(() -> AppPreferenceStore.getInstance(context).isRecommendChannelOpen()));
        MainActivity home = start();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        String name = home.getString(R.string.hot_topic);
        assertTrue(waitUntil(() -> shortcut(app, name) != null));
        // the launcher starts the shortcut's intent
        Intent tap = shortcut(app, name).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        Robolectric.buildActivity(MarketCooperateChannelShortcutActivity.class, tap).setup();
        assertTrue(waitUntil(() -> home.getCurrentPage() == home.getPages()[3]
                && shows((View) home.getPages()[3], "Strategy")));
        // a cold start: the shortcut starts the home screen with its intent
        running.pause().stop().destroy();
        Robolectric.buildActivity(MarketCooperateChannelShortcutActivity.class, tap).setup();
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity cold = Robolectric.buildActivity(GoApkLoginAndRegister.class, launch).setup().get();
        assertTrue(waitUntil(() -> cold.getCurrentPage() == cold.getPages()[3]
                && shows((View) cold.getPages()[3], "Strategy")));
    }

    /** The shortcut sent under that name, or null. */
    private static Intent shortcut(ShadowApplication app, String name) {
        for (Intent sent : new ArrayList<Intent>(app.getBroadcastIntents())) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())
                    && name.equals(sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME))) {
                return sent;
            }
        }
        return null;
    }
}
