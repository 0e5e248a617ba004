package com.priravan.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ScreenProbe.shows;
import static unnamed.ScreenProbe.texts;
import static unnamed.ScreenProbe.viewShowing;
import static unnamed.ScreenProbe.waitUntil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.azyx.play.R;
import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.zhiyoo.EmojiDownloadDialog;
import com.priravan.market.ui.zhiyoo.ForumDetailsActivity;
import com.priravan.market.ui.zhiyoo.GameForumActivity;
import com.priravan.market.ui.zhiyoo.MyFavoritePost;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;
import com.priravan.market.ui.zhiyoo.SendPostActivity;
import com.priravan.market.ui.zhiyoo.WebPagePagingActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import unnamed.AccountManager2;
import unnamed.AppDownloadManager;
import unnamed.CommentReplyRequest;
import unnamed.CompleteNotifier;
import unnamed.AppDbHelper;
import unnamed.EmojiManager;
import unnamed.FormatUtils;
import unnamed.GamePushManager;
import unnamed.HideDownloadDao;
import unnamed.HistoryForumDao;
import unnamed.MarketServerRule;
import unnamed.ScreenProbe;
import unnamed.SilentDownloadManager;
import unnamed.ThemeThreadListRequest;
import unnamed.ThreadListData;

/**
 * The forum's recent rows, favourite threads, emoji and the emoji skin's download dialog, the favourites'
 * headers, messages, feedback pages and launch-info web pages, against the market server's
 * stand-in (stubs/marketserver) on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumAndPagesJobsTest {
    @Rule
    public final MarketServerRule server = new MarketServerRule(AppDbHelper.class, HistoryForumDao.class,
            AppManager.class, EmojiManager.class, SilentDownloadManager.class, HideDownloadDao.class, AppDownloadManager.class,
            CompleteNotifier.class, GamePushManager.class);
    private final Context context = RuntimeEnvironment.getApplication();

    /** The page at url, as a web view gets it. */
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The forum's details as a forum row opens them, with its first column's threads shown. */
    private ForumDetailsActivity openForum(Intent intent, String shown) throws Exception {
        ForumDetailsActivity details = Robolectric.buildActivity(ForumDetailsActivity.class, intent).setup().get();
        assertTrue(waitUntil(() -> shows(decor(details), shown)));
        return details;
    }

    private Intent forumIntent() {
        Intent intent = new Intent(context, ForumDetailsActivity.class);
        intent.putExtra("FORUM_ID", "201");
        intent.putExtra("FORUM_TITLE", "Puzzle corner");
        return intent;
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void recentForumRowReopensItsForum() throws Exception {
        openForum(forumIntent(), "My best lap time");
        openForum(forumIntent(), "My best lap time");
        GameForumActivity forum = Robolectric.buildActivity(GameForumActivity.class,
                new Intent(context, GameForumActivity.class)).setup().get();
        String recent = forum.getString(R.string.label_game_forum_history);
        assertTrue(waitUntil(() -> shows(decor(forum), recent)));
        // one recent row beside the forum's row of its kind
        assertEquals(2, Collections.frequency(texts(decor(forum)), "Puzzle corner"));
        // the first row titled so is the recent one, above the kinds' groups
        View row = viewShowing(decor(forum), "Puzzle corner");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent reopened = shadowOf(forum).getNextStartedActivity();
        assertEquals("201", reopened.getStringExtra("FORUM_ID"));
        openForum(reopened, "My best lap time");
    }

    /** The thread row showing title in the forum's details, tapped: the thread's screen it starts. */
    private PostDetailsActivity openThread(ForumDetailsActivity forum, String title) throws Exception {
        View row = viewShowing(decor(forum), title);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Intent intent = shadowOf(forum).getNextStartedActivity();
        PostDetailsActivity details = Robolectric.buildActivity(PostDetailsActivity.class, intent).setup().get();
        assertTrue(waitUntil(() -> details.getCurrentPageView() != null
                && details.getCurrentPageView().getUrl() != null));
        // the page's script hands the screen the thread's ids, as the stand-in's page does
        String page = fetch(details.getCurrentPageView().getUrl());
        WebPagePagingActivity.PagingJavaScriptInterface bridge = (WebPagePagingActivity.PagingJavaScriptInterface)
                shadowOf(details.getCurrentPageView().getWebView()).getJavascriptInterface("BBSActivitys");
        bridge.setPostInfo(page.substring(page.indexOf("setPostInfo('") + 13, page.indexOf("');</script>")));
        assertTrue(waitUntil(() -> details.findViewById(R.id.click_fav) != null));
        return details;
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void favouriteThreadIsListedAndDeleted() throws Exception {
        assertEquals("200", AccountManager2.loginWithAccount(context, "demo", "demo123", null)[0]);
        PostDetailsActivity thread = openThread(openForum(forumIntent(), "My best lap time"), "My best lap time");
        thread.findViewById(R.id.click_fav).performClick();
        String added = thread.getString(R.string.detail_post_add_ok);
        assertTrue(waitUntil(() -> added.equals(ShadowToast.getTextOfLatestToast())));

        // as the forum's menu opens it
        MyFavoritePost favourites = Robolectric.buildActivity(MyFavoritePost.class,
                new Intent(context, MyFavoritePost.class)).setup().get();
        assertTrue(waitUntil(() -> shows(decor(favourites), "My best lap time")));
        // the delete action, select all, then the delete button
        favourites.getActionBarLayout().getActionView(1).performClick();
        favourites.findViewById(R.id.favorite_post_check).performClick();
        favourites.findViewById(R.id.favorite_post_delete_bt).performClick();
        assertTrue(waitUntil(() -> !shows(decor(favourites), "My best lap time")));
    }

    private SendPostActivity openSendPost() throws Exception {
        Intent intent = new Intent(context, SendPostActivity.class);
        intent.putExtra("FID", 201);
        SendPostActivity send = Robolectric.buildActivity(SendPostActivity.class, intent).setup().get();
        assertTrue(waitUntil(() -> send.findViewById(R.id.expression_part) != null
                && send.getTitleBar().getActionView(10).getVisibility() == View.VISIBLE));
        return send;
    }

    @Test
    public void backOnATypedPostAsksBeforeDroppingIt() throws Exception {
        assertEquals("200", AccountManager2.loginWithAccount(context, "demo", "demo123", null)[0]);
        SendPostActivity send = openSendPost();
        ((EditText) send.findViewById(R.id.title_et)).setText("Level 31 is harder");
        // back asks first: the typed post stays until the user confirms
        send.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        send.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(send.isFinishing());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void emojiFromThePanelGoesIntoThePost() throws Exception {
        assertEquals("200", AccountManager2.loginWithAccount(context, "demo", "demo123", null)[0]);
        AppManager apps = AppManager.getInstance(context);
        // on Wi-Fi, where skins are fetched unseen
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // the first visit gets the skin list, the next one the emoji skin's file, unseen
        openSendPost();
        assertTrue(waitUntil(() -> apps.getEmojiTheme() != null));
        SendPostActivity send = openSendPost();
        assertTrue(waitUntil(() -> apps.getThemeFile(apps.getEmojiTheme()) != null));

        send.findViewById(R.id.expression_part).performClick();
        View panel = send.findViewById(R.id.emoji_view);
        // the panel opens 200 ms after the emoji are loaded
        assertTrue(waitUntil(() -> {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return panel.isShown();
        }));
        GridView grid = gridIn(panel);
        grid.getChildAt(0).performClick();
        assertTrue(((EditText) send.findViewById(R.id.image_et)).getText().toString().contains("[smile]"));
    }

    @Test
    public void emojiDialogDownloadsTheSkin() throws Exception {
        AppManager apps = AppManager.getInstance(context);
        apps.refreshAll(); // the skin list, as the emoji loader gets it
        // as the send-post screen opens it while the emoji skin's file is not there
        EmojiDownloadDialog dialog = Robolectric.buildActivity(EmojiDownloadDialog.class,
                new Intent(context, EmojiDownloadDialog.class)).setup().get();
        viewShowing(decor(dialog), dialog.getString(R.string.emoji_download_btn_start,
                FormatUtils.formatSizeBytes(apps.getEmojiTheme().getSize()))).performClick();
        // downloaded, the dialog goes on to load the emoji
        assertTrue(waitUntil(() -> shows(decor(dialog), "正在加载表情资源")));
        // the emoji loaded from the downloaded file, the dialog closes
        assertTrue(waitUntil(dialog::isFinishing));
    }

    private static GridView gridIn(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView found = gridIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The logged-in user's comment on an app, and a reply to it, as the comment screens send them. */
    private void commentAndItsReply() throws Exception {
        assertEquals("200", AccountManager2.loginWithAccount(context, "demo", "demo123", null)[0]);
        StringBuilder id = new StringBuilder();
        assertEquals(200, new CommentReplyRequest(context).setInput("Syncs fine on my tablet.", 1001L, 1, "1.0",
                "1", 0L, 1).setOutput(null, id).send());
        assertEquals(200, new CommentReplyRequest(context).setInput("Which tablet is it?", 1001L, 1, "1.0",
                "1", Long.parseLong(id.toString()), 1).setOutput(null, new StringBuilder()).send());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void messageOpensTheCommentItTellsOf() throws Exception {
        commentAndItsReply();

        MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class,
                new Intent(context, MyMessageActivity.class)).setup().get();
        assertTrue(waitUntil(() -> shows(decor(messages), "Which tablet is it?")));
        ListView list = ScreenProbe.listIn(decor(messages));
        View row = viewShowing(decor(messages), "Syncs fine on my tablet.");
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        list.performItemClick(row, list.getPositionForView(row), 0);
        Intent intent = shadowOf(messages).getNextStartedActivity();
        assertEquals(AppCommentDetailActivity.class.getName(), intent.getComponent().getClassName());
        AppCommentDetailActivity thread = Robolectric.buildActivity(AppCommentDetailActivity.class, intent).setup().get();
        assertTrue(waitUntil(() -> shows(decor(thread), "Which tablet is it?")));
        assertTrue(shows(decor(thread), "Syncs fine on my tablet."));
    }

    @Test
    public void messagesReadLeaveTheBubbleOffAtTheNextFetch() throws Exception {
        commentAndItsReply();
        // the home screen's push fetch finds the reply new: the avatar shows the bubble
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitUntil(() -> home.findViewById(R.id.action_left_icon_lay) != null));
        ViewGroup avatar = home.findViewById(R.id.action_left_icon_lay);
        assertTrue(GamePushManager.getInstance(context).runPushCheck());
        assertTrue(waitUntil(() -> avatar.getChildAt(2).getVisibility() == View.VISIBLE));
        // the avatar opens the personal page, its message icon 我的消息
        avatar.performClick();
        AccountPersonalActivity personal = Robolectric.buildActivity(AccountPersonalActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        personal.findViewById(6).performClick();
        MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class,
                shadowOf(personal).getNextStartedActivity()).setup().get();
        assertTrue(waitUntil(() -> shows(decor(messages), "Which tablet is it?")));
        // read, they are not new at the next fetch
        assertTrue(GamePushManager.getInstance(context).runPushCheck());
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, avatar.getChildAt(2).getVisibility());
    }

    @Test
    public void actionPageIsServedAndItsBridgeGetsTheAppInfo() throws Exception {
        // as an action row opens its page (ACTION_URL is the data file's path on the server)
        String url = server.getBaseUrl() + "/action/7";
        Intent intent = new Intent(context, ActionWebPageActivity.class);
        intent.putExtra("ACTION_URL", url);
        intent.putExtra("ACTION_NAME", "Spring draw");
        intent.putExtra("ACTION_FROM", 3);
        intent.putExtra("ACTION_ID", 7L);
        ActionWebPageActivity page = Robolectric.buildActivity(ActionWebPageActivity.class, intent).create().get();
        WebView webView = page.getWebFrame().getWebView();
        assertTrue(waitUntil(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).startsWith(url)));
        String html = fetch(shadowOf(webView).getLastLoadedUrl());
        assertTrue(html.contains("Spring draw"));
        // the page's script asks its bridge for the action's app
        AnzhiJavaScriptInterface bridge = (AnzhiJavaScriptInterface) shadowOf(webView).getJavascriptInterface("AnzhiActivitys");
        assertTrue(html.contains("AnzhiActivitys.getAppInfo('org.sample.game.blockslide'"));
        assertTrue(bridge.getAppInfo("org.sample.game.blockslide", 0L).contains("Block Slide"));
    }
}
