package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ScreenProbe.shows;
import static unnamed.ScreenProbe.waitUntil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.azyx.play.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.ActionWebPageActivity;
import com.priravan.market.ui.AppCommentDetailActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.CategoryDetailActivity;
import com.priravan.market.ui.DetailHistoryActivity;
import com.priravan.market.ui.DetailPermissionActivity;
import com.priravan.market.ui.GiftMoreActivity;
import com.priravan.market.ui.MyFollowActivity;
import com.priravan.market.ui.NewAreaListActivity;
import com.priravan.market.ui.SameAuthorActivity;
import com.priravan.market.ui.TagMoreAppsActivity;
import com.priravan.market.ui.zhiyoo.ForumDetailsActivity;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;


import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The jobs of an app's details as a home row opens them (EXTRA_DATA_TYPE 1, the app's id) against
 * the market server's stand-in: the recommend tab and its tag panel, the same-author button (the
 * author's other apps), the community tab's forum and a thread it lists, read by a guest, a game's
 * gifts and their more row, the follow button, the action rows, the permissions, the history versions
 * and, from the comment tab, a comment's details and a reply sent there.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDetailsJobsTest {
    // the client's codec too: it reads the preferences of the test that made it, so a guest here would
    // send the session an earlier test logged in with
    @Rule
    public final MarketServerRule server = new MarketServerRule(Codec.class);
    private final Context context = RuntimeEnvironment.getApplication();

    /** The details screen as a home row opens it (FeatureListAdapter), loaded. */
    private AppDetailsActivity openFromHomeRow(long id, String packageName, String name) throws Exception {
        AppInfo info = new AppInfo();
        info.setAppId(id);
        info.setPackageName(packageName);
        info.setName(name);
        Intent intent = new Intent(context, AppDetailsActivity.class);
        intent.putExtra("EXTRA_DATA_TYPE", 1);
        intent.putExtra("EXTRA_DATA", info);
        final AppDetailsActivity activity = Robolectric.buildActivity(AppDetailsActivity.class, intent).setup().get();
        assertTrue(waitUntil(() -> activity.getDetailPager() != null && shows(activity.getWindow().getDecorView(), name)));
        return activity;
    }


    /** Same author: the button names the developer and lists the developer's other apps. */
    @Test
    public void sameAuthorButtonListsTheAuthorsOtherApps() throws Exception {
        final AppDetailsActivity activity = openFromHomeRow(1005, "org.sample.app.batterywatch", "Battery Watch");
        View button = activity.findViewById(R.id.relative_other_layout);
        assertTrue(waitUntil(() -> shows(button, "Cobalt Apps的其他作品") && button.isEnabled()));
        button.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        final SameAuthorActivity same = Robolectric.buildActivity(SameAuthorActivity.class, intent).setup().get();
        assertTrue(waitUntil(() -> shows(same.getWindow().getDecorView(), "Snap Studio")));
        // but not the app it was opened from
        assertFalse(shows(same.getWindow().getDecorView(), "Battery Watch"));
    }

    /** Community tab: an app with a forum shows its threads, a thread row opens it, the more row the forum. */
    @Test
    public void communityTabShowsTheForumAndOpensIt() throws Exception {
        final AppDetailsActivity activity = openFromHomeRow(1019, "org.sample.game.blockslide", "Block Slide");
        tap(activity.getWindow().getDecorView(), activity.getString(R.string.tab_community));
        assertTrue(waitUntil(() -> showsIn(activity, R.id.layout_forum, "Bug with the sound settings")));
        assertTrue(showsIn(activity, R.id.layout_forum, "回复：0"));
        // a thread row opens the thread's page, also for a guest
        tap(activity.findViewById(R.id.layout_forum), "Bug with the sound settings");
        Intent thread = shadowOf(activity).getNextStartedActivity();
        final PostDetailsActivity post = Robolectric.buildActivity(PostDetailsActivity.class, thread).setup().get();
        assertTrue(waitUntil(() -> post.getCurrentPageView() != null && String.valueOf(post.getCurrentPageView().getUrl())
                .startsWith(server.getBaseUrl() + "/forum/thread/9002?")));
        activity.findViewById(R.id.layout_forum).findViewById(R.id.layout_forum_style).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForumDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("201", intent.getStringExtra("FORUM_ID"));
        assertEquals("Puzzle corner", intent.getStringExtra("FORUM_TITLE"));
    }

    /** Gifts: a game's details list its gifts, and the section's more row opens them all. */
    @Test
    public void giftSectionListsTheGamesGiftsAndMoreOpensThem() throws Exception {
        final AppDetailsActivity activity = openFromHomeRow(1019, "org.sample.game.blockslide", "Block Slide");
        assertTrue(waitUntil(() -> showsIn(activity, R.id.layout_gift, "Block Slide starter pack")));
        activity.findViewById(R.id.layout_gift_style).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        final GiftMoreActivity more = Robolectric.buildActivity(GiftMoreActivity.class, intent).setup().get();
        // all four, the three the details list and one more
        assertTrue(waitUntil(() -> shows(more.getWindow().getDecorView(), "Block Slide starter pack")
                && ScreenProbe.listIn(more.getWindow().getDecorView()).getAdapter().getCount() == 4));
    }

    /** More areas: their panel, once released, no longer hears of its app's package. */
    @Test
    public void moreAreasPanelReleasedHearsNoMorePackageEvents() throws Exception {
        AppInfo app = new AppInfo();
        app.setAppId(1019);
        app.setPackageName("org.sample.game.blockslide");
        app.setName("Block Slide");
        // as the introduction's more button opens it
        NewAreaListActivity areas = Robolectric.buildActivity(NewAreaListActivity.class, new Intent(context,
                NewAreaListActivity.class).putExtra("EXTRA_DATA", app).putExtra("EXTRA_MORE_TYPE", 5)).setup().get();
        AppDetailPanel panel = (AppDetailPanel) firstOf(areas.getWindow().getDecorView(), AppDetailPanel.class);
        panel.registerListeners();
        panel.release();
        // a panel still listening would refresh here on its dropped screen and fail
        AppManager.getInstance(context).removePackage("org.sample.game.blockslide", false);
    }

    /** Permissions: the button opens the list of the app's permissions. */
    @Test
    public void permissionButtonOpensThePermissions() throws Exception {
        final AppDetailsActivity activity = openFromHomeRow(1010, "org.sample.app.snapstudio", "Snap Studio");
        // an app without gifts takes a result (as from the login its follow asks for), its gift section hidden
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
        assertFalse(activity.findViewById(R.id.layout_gift).isShown());
        View button = activity.findViewById(R.id.btn_permission);
        assertTrue(waitUntil(button::isShown));
        button.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        final DetailPermissionActivity list = Robolectric.buildActivity(DetailPermissionActivity.class, intent).setup().get();
        assertTrue(waitUntil(() -> shows(list.getWindow().getDecorView(), "Take pictures and videos")));
    }

    /** History versions: a row shows the size and the downloads as the app rows do. */
    @Test
    public void historyVersionsShowSizeAndDownloadsAsText() throws Exception {
        final AppDetailsActivity activity = openFromHomeRow(1005, "org.sample.app.batterywatch", "Battery Watch");
        // the button names the list it opens
        assertEquals(activity.getString(R.string.btn_view_history), ((TextView) activity.findViewById(R.id.btn_history)).getText().toString());
        activity.findViewById(R.id.btn_history).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        final DetailHistoryActivity history = Robolectric.buildActivity(DetailHistoryActivity.class, intent).setup().get();
        assertTrue(waitUntil(() -> shows(history.getWindow().getDecorView(), "24.1MB")));
        assertTrue(shows(history.getWindow().getDecorView(), "1800k+" + history.getString(R.string.downloadnums)));
    }

    /** History versions: a version whose download is paused offers to resume it in its row. */
    @Test
    public void historyVersionWithAPausedDownloadOffersToResume() throws Exception {
        RangeFileServer files = new RangeFileServer().serve("/flashlight.apk", new byte[20000], 1000, new CountDownLatch(1));
        try {
            AppInfo app = new AppInfo();
            app.setId(1002L);
            app.setName("Quiet Flashlight");
            app.setPackageName("org.sample.app.flashlight");
            app.setVersionName("2.9");
            app.setVersionCode(19);
            app.setFileSize(20000);
            app.setDownloadUrl(files.url("/flashlight.apk"));
            final AppDownloadManager downloads = AppDownloadManager.getInstance(context);
            assertTrue(downloads.startAppDownload(app, false, false));
            assertTrue(files.asked.await(30, TimeUnit.SECONDS));
            assertTrue(downloads.pauseTaskById(1002L));
            assertTrue(waitUntil(() -> downloads.getDownloadInfo(1002L).getState() == 3));

            final AppDetailsActivity activity = openFromHomeRow(1002, "org.sample.app.flashlight", "Quiet Flashlight");
            activity.findViewById(R.id.btn_history).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            final DetailHistoryActivity history = Robolectric.buildActivity(DetailHistoryActivity.class, intent).setup().get();
            assertTrue(waitUntil(() -> shows(history.getWindow().getDecorView(), history.getString(R.string.resume))));
        } finally {
            files.stop();
        }
    }

    /** Comment details: a comment's reply count opens them, the header shows it, a reply sent there is listed. */
    @Test
    public void replyCountOpensCommentDetailsWhereAReplyIsListed() throws Exception {
        final AppDetailsActivity activity = openFromHomeRow(1001, "org.sample.app.notes", "Pocket Notes");
        tap(activity.getWindow().getDecorView(), activity.getString(R.string.tab_comments));
        final View list = activity.getDetailPager().getDetailCommentView().createView();
        assertTrue(waitUntil(() -> shows(list, "Simple and fast.")));
        list.findViewById(R.id.comment_txt_reply_num).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        final AppCommentDetailActivity details = Robolectric.buildActivity(AppCommentDetailActivity.class, intent).setup().get();
        final View screen = details.getWindow().getDecorView();
        assertTrue(waitUntil(() -> shows(screen, "Simple and fast.")));
        ((EditText) details.findViewById(R.id.comment_content)).setText("Same here, syncs fine");
        details.findViewById(R.id.comment_send).performClick();
        assertTrue(waitUntil(() -> shows(ScreenProbe.listIn(screen), "Same here, syncs fine")));
    }

    /** Recommend tab: once loaded, its tag panel's more row opens the apps of the app's tags. */
    @Test
    public void recommendTabTagPanelOpensTheTagsApps() throws Exception {
        final AppDetailsActivity activity = openFromHomeRow(1005, "org.sample.app.batterywatch", "Battery Watch");
        assertTrue(tap(activity.getWindow().getDecorView(), activity.getString(R.string.tab_featured)));
        assertTrue(waitUntil(() -> showsIn(activity, R.id.layout_tag_app_more, activity.getString(R.string.banner_more))));
        activity.findViewById(R.id.layout_tag_app_style).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        final TagMoreAppsActivity more = Robolectric.buildActivity(TagMoreAppsActivity.class, intent).setup().get();
        assertTrue(waitUntil(() -> shows(more.getWindow().getDecorView(), "Trail Map")));
    }

    /** Follow: a logged-in user's follow button adds the app to the follows. */
    @Test
    public void followButtonAddsTheAppToMyFollows() throws Exception {
        assertEquals("200", AccountManager2.loginWithAccount(context, "demo", "demo123", null)[0]);
        final AppDetailsActivity activity = openFromHomeRow(1010, "org.sample.app.snapstudio", "Snap Studio");
        final View follow = activity.findViewById(R.id.txt_app_follow);
        assertTrue(waitUntil(follow::isShown));
        follow.performClick();
        assertTrue(waitUntil(() -> shows(follow, activity.getString(R.string.app_follow_cancel))));
        final MyFollowActivity follows = Robolectric.buildActivity(MyFollowActivity.class,
                new Intent(context, MyFollowActivity.class)).setup().get();
        assertTrue(waitUntil(() -> shows(follows.getWindow().getDecorView(), "Snap Studio")));
    }

    /** Actions: the details list the app's actions; a row opens the action's page. */
    @Test
    public void actionRowOpensTheActionsPage() throws Exception {
        final AppDetailsActivity activity = openFromHomeRow(1019, "org.sample.game.blockslide", "Block Slide");
        assertTrue(waitUntil(() -> showsIn(activity, R.id.layout_activity_one, "Spring draw")));
        activity.findViewById(R.id.layout_activity_one).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActionWebPageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "/action/7", intent.getStringExtra("ACTION_URL"));
    }

    /** Introduction: a tag of the app (none is its hot tag) opens that tag's apps. */
    @Test
    public void introductionTagOpensTheTagsApps() throws Exception {
        final AppDetailsActivity activity = openFromHomeRow(1001, "org.sample.app.notes", "Pocket Notes");
        final View[] tag = new View[1];
        assertTrue(waitUntil(() -> (tag[0] = firstOf(activity.getWindow().getDecorView(),
                AppIntroductionPage.WrappedTextView.class)) != null));
        tag[0].performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("EXTRA_TAG_ID", 0));
    }

    private static View firstOf(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = firstOf(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** True when the activity's view of the given id is on screen and shows the text. */
    private static boolean showsIn(Activity activity, int id, String text) {
        View view = activity.findViewById(id);
        return view != null && view.isShown() && shows(view, text);
    }

    /** Taps the clickable view that holds the given text. */
    private static boolean tap(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            View target = view;
            while (!target.hasOnClickListeners()) {
                target = (View) target.getParent();
            }
            return target.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
