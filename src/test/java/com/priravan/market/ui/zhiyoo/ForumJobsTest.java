package com.priravan.market.ui.zhiyoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ScreenProbe.waitUntil;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.azyx.play.R;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.widget.zhiyoo.ImageEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.AccountManager2;
import unnamed.Codec;
import unnamed.DraftSender;
import unnamed.MarketServerRule;
import unnamed.ScreenProbe;
import unnamed.ThemeThreadListRequest;
import unnamed.ThreadListData;

/**
 * The game forum against the market server's stand-in (stubs/marketserver) on 127.0.0.1: the
 * forum page shows the forums and posts of the server's data, a forum's details show its counts
 * and list each column's threads under its tab, whose page a guest reads, a reply sent from a thread's screen is listed back
 * on the thread's page, a thread sent under a column from the send-post screen that the forum's button
 * opens is listed back on the user's own posts and under its column's tab, and a picture chosen in the post's gallery is put in it.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumJobsTest {
    // the client's codec too: it reads the preferences of the test that made it, so a guest here would
    // send the session an earlier test logged in with
    @Rule
    public final MarketServerRule server = new MarketServerRule(Codec.class);

    /** The page at url, as a web view gets it. */
    private static String fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Whether a shown text view of the window holds text. */
    private static boolean shows(Activity activity, String text) {
        return ScreenProbe.shows(activity.getWindow().getDecorView(), text);
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void forumPageShowsTheServersForumsAndPosts() throws Exception {
        Activity forum = Robolectric.buildActivity(GameForumActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GameForumActivity.class)).setup().get();
        assertTrue(waitUntil(() -> shows(forum, "Puzzle corner")));
        assertTrue(shows(forum, "Strategy room"));
        assertTrue(shows(forum, "My best lap time"));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void forumDetailsListThatForumsThreads() throws Exception {
        // as a forum row of the forum page opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumDetailsActivity.class);
        intent.putExtra("FORUM_ID", "201");
        intent.putExtra("FORUM_TITLE", "Puzzle corner");
        Activity details = Robolectric.buildActivity(ForumDetailsActivity.class, intent).setup().get();
        // the first column's threads, under the forum's thread and post counts
        assertTrue(waitUntil(() -> shows(details, "My best lap time")));
        assertTrue(shows(details, details.getString(R.string.forum_theme_count, "120")));
        assertTrue(shows(details, details.getString(R.string.forum_post_count, "1800")));
        assertFalse(shows(details, "How do I pass level 30?"));
        assertFalse(shows(details, "Which one should I try first?"));
        // the next column's tab lists that column's threads
        openTab(details, "Questions");
        assertTrue(waitUntil(() -> shows(details, "How do I pass level 30?")));
        // a guest taps a thread: its page loads
        View row = ScreenProbe.viewShowing(details.getWindow().getDecorView(), "How do I pass level 30?");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        PostDetailsActivity thread = Robolectric.buildActivity(PostDetailsActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        assertTrue(waitUntil(() -> thread.getCurrentPageView() != null && String.valueOf(thread.getCurrentPageView().getUrl())
                .contains("/forum/thread/900")));
    }

    @Test
    public void replySentFromAThreadIsListedBackInIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("200", AccountManager2.loginWithAccount(context, "demo", "demo123", null)[0]);
        // the first row of the forum's thread list, as the forum details screen gets it
        ThreadListData rows = new ThreadListData();
        ThemeThreadListRequest list = new ThemeThreadListRequest(context);
        list.setParams(0, 20, 201L, 301, 1, false);
        list.setResultHolder(rows);
        assertEquals(200, list.send());
        CommonInfo thread = rows.getInfoList().get(0);
        Intent intent = new Intent(context, PostDetailsActivity.class);
        intent.putExtra("POST_INFO", thread);
        PostDetailsActivity details = Robolectric.buildActivity(PostDetailsActivity.class, intent).setup().get();
        assertTrue(waitUntil(() -> details.getCurrentPageView() != null
                && String.valueOf(details.getCurrentPageView().getUrl()).startsWith(thread.getUrl() + "?")));
        String page = fetch(details.getCurrentPageView().getUrl());
        assertTrue(page.contains(thread.getTitle()));
        // the thread's page, loaded from the server, is given no access to the phone's files
        assertFalse(details.getCurrentPageView().getWebView().getSettings().getAllowFileAccess());
        // the page's script hands the screen the thread's ids
        WebPagePagingActivity.PagingJavaScriptInterface bridge = (WebPagePagingActivity.PagingJavaScriptInterface)
                shadowOf(details.getCurrentPageView().getWebView()).getJavascriptInterface("BBSActivitys");
        bridge.setPostInfo(page.substring(page.indexOf("setPostInfo('") + 13, page.indexOf("');</script>")));
        assertTrue(waitUntil(() -> details.findViewById(R.id.click_to_reply) != null));

        // the thread's own reply button names no reply target: the hint is the reply to the poster
        details.findViewById(R.id.click_to_reply).performClick();
        EditText input = details.findViewById(R.id.reply_input);
        assertTrue(waitUntil(input::isShown));
        ShadowLooper.idleMainLooper();
        assertEquals(details.getString(R.string.message_hint_reply), String.valueOf(input.getHint()));
        // a reply under 5 characters is refused with the range a reply must keep to
        input.setText("ok");
        details.findViewById(R.id.click_reply_post).performClick();
        assertEquals("回复内容需为5到1000个字", ShadowToast.getTextOfLatestToast());
        input.setText("Try the left column first.");
        String[] sent = new String[1];
        DraftSender.getInstance(details).addListener((status, type, target) -> sent[0] = status + " " + target);
        details.findViewById(R.id.click_reply_post).performClick();
        assertTrue(waitUntil(() -> sent[0] != null));
        assertEquals("200 " + thread.getId(), sent[0]);
        assertTrue(fetch(details.getCurrentPageView().getUrl()).contains("Try the left column first."));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void sentThreadIsListedInMyPosts() throws Exception {
        assertEquals("200", AccountManager2.loginWithAccount(RuntimeEnvironment.getApplication(),
                "demo", "demo123", null)[0]);
        // the send-post button of the forum's details opens the send-post screen for that forum
        Intent forum = new Intent(RuntimeEnvironment.getApplication(), ForumDetailsActivity.class);
        forum.putExtra("FORUM_ID", "201");
        forum.putExtra("FORUM_TITLE", "Puzzle corner");
        ForumDetailsActivity details = Robolectric.buildActivity(ForumDetailsActivity.class, forum).setup().get();
        assertTrue(waitUntil(() -> details.getTitleBar().getActionView(R.id.send_post).getVisibility() == View.VISIBLE));
        details.getTitleBar().getActionView(R.id.send_post).performClick();
        // the server's posting check answers first
        Intent[] started = new Intent[1];
        assertTrue(waitUntil(() -> (started[0] = shadowOf(details).getNextStartedActivity()) != null));
        Intent intent = started[0];
        assertEquals(SendPostActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(201, intent.getIntExtra("FID", 0));
        SendPostActivity send = Robolectric.buildActivity(SendPostActivity.class, intent).setup().get();
        assertTrue(waitUntil(() -> send.findViewById(R.id.title_et) != null
                && send.getTitleBar().getActionView(10).getVisibility() == View.VISIBLE));
        // the forum's columns are offered: the thread is sent under Questions
        send.findViewById(R.id.sort_btn).performClick();
        ListView columns = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < columns.getAdapter().getCount(); i++) {
            View column = columns.getAdapter().getView(i, null, columns);
            if (ScreenProbe.shows(column, "Questions")) {
                column.performClick();
            }
        }
        assertEquals("Questions", ((TextView) send.findViewById(R.id.sort_et)).getText().toString());
        ((EditText) send.findViewById(R.id.title_et)).setText("Level 31 is harder");
        ((EditText) send.findViewById(R.id.image_et)).setText("Slide the blocks left first.");
        int[] sent = new int[1];
        DraftSender.getInstance(send).addListener((status, type, target) -> sent[0] = status);
        send.getTitleBar().getActionView(10).performClick();
        assertTrue(send.isFinishing());
        assertTrue(waitUntil(() -> sent[0] != 0));
        assertEquals(200, sent[0]);

        Activity mine = Robolectric.buildActivity(MyPostActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyPostActivity.class)).setup().get();
        assertTrue(waitUntil(() -> shows(mine, "Level 31 is harder")));
        // it is listed under its column's tab
        Activity listed = Robolectric.buildActivity(ForumDetailsActivity.class, forum).setup().get();
        assertTrue(waitUntil(() -> shows(listed, "My best lap time")));
        assertFalse(shows(listed, "Level 31 is harder"));
        openTab(listed, "Questions");
        assertTrue(waitUntil(() -> shows(listed, "Level 31 is harder")));
    }

    @Test
    public void imageChosenInTheGalleryIsPutInThePost() throws Exception {
        assertEquals("200", AccountManager2.loginWithAccount(RuntimeEnvironment.getApplication(),
                "demo", "demo123", null)[0]);
        // a picture of the phone's media store
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues media = new ContentValues();
        media.put(MediaStore.Images.Media.DISPLAY_NAME, "lap.png");
        media.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        media.put(MediaStore.Images.Media.SIZE, 100);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media);
        String picture;
        try (Cursor row = resolver.query(uri, null, null, null, null)) {
            row.moveToFirst();
            picture = row.getString(row.getColumnIndex(MediaStore.Images.Media.DATA));
        }
        new File(picture).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendPostActivity.class);
        intent.putExtra("FID", 201);
        SendPostActivity send = Robolectric.buildActivity(SendPostActivity.class, intent).setup().get();
        assertTrue(waitUntil(() -> send.findViewById(R.id.gallery_part) != null
                && send.getTitleBar().getActionView(10).getVisibility() == View.VISIBLE));

        // the forum allows pictures: its gallery lists the phone's, after the camera's cell
        send.findViewById(R.id.gallery_part).performClick();
        Intent toGallery = shadowOf(send).getNextStartedActivity();
        CustomGalleryActivity gallery = Robolectric.buildActivity(CustomGalleryActivity.class, toGallery).setup().get();
        GridView grid = gallery.findViewById(R.id.id_gridView);
        assertTrue(waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
        grid.performItemClick(null, 1, 1);
        Intent toPreview = shadowOf(gallery).getNextStartedActivity();
        PostImagePreviewActivity preview = Robolectric.buildActivity(PostImagePreviewActivity.class, toPreview)
                .setup().get();
        preview.findViewById(R.id.iv_choose).performClick();
        preview.findViewById(R.id.finish_btn).performClick();
        assertTrue(preview.isFinishing());

        shadowOf(gallery).receiveResult(toPreview, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        assertTrue(gallery.isFinishing());
        shadowOf(send).receiveResult(toGallery, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        ImageEditText text = send.findViewById(R.id.image_et);
        assertTrue(waitUntil(() -> text.getAllImagePath().contains(picture)));
    }

    /** Taps the forum screen's column tab that shows the title. */
    private static void openTab(Activity screen, String title) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.tab_bar)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (ScreenProbe.shows(tabs.getChildAt(i), title)) {
                tabs.getChildAt(i).performClick();
            }
        }
    }
}
