package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ScreenProbe.listIn;
import static unnamed.ScreenProbe.shows;
import static unnamed.ScreenProbe.waitUntil;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.azyx.play.R;
import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.ScreenshotsActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * App details and comments against the market server's stand-in (stubs/marketserver) on
 * 127.0.0.1: the details screen filled from the server, a package the server doesn't know, a
 * comment posted and listed back, and the comment list a web page reads through the bridge; from
 * the details screen as a user uses it, a screenshot opened in the viewer, the favourite button,
 * a comment sent from the comment tab, and the download button.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDetailsAndCommentsTest {
    @Rule
    public final MarketServerRule server = new MarketServerRule();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The details screen as a web page opens it (AnzhiJavaScriptInterface.inDetail): by package
     * name alone, data type 2, so the name it shows comes from the server.
     */
    private AppDetailsActivity openDetails(String packageName) {
        AppInfo info = new AppInfo();
        info.setPackageName(packageName);
        Intent intent = new Intent(context, AppDetailsActivity.class);
        intent.putExtra("EXTRA_DATA", info);
        intent.putExtra("EXTRA_DATA_TYPE", 2);
        return Robolectric.buildActivity(AppDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void detailsScreenShowsTheAppLoadedFromTheServer() throws Exception {
        final AppDetailsActivity activity = openDetails("org.sample.app.notes");
        assertTrue(waitUntil(() -> shows(activity.getWindow().getDecorView(), "Pocket Notes")));
    }

    @Test
    public void packageTheServerDoesNotKnowClosesTheScreenWithANotice() throws Exception {
        final AppDetailsActivity activity = openDetails("org.sample.no.such.app");
        assertTrue(waitUntil(activity::isFinishing));
        assertEquals(activity.getString(R.string.toast_software_not_included_or_removed),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postedCommentIsListedFirst() {
        StringBuilder id = new StringBuilder();
        CommentReplyRequest post = new CommentReplyRequest(context);
        post.setInput("Syncs fine between my phones", 1001L, 0, "", 1, 0, 1);
        assertEquals(200, post.setOutput(new CommentResult(), id).send());

        List<AppCommentListInfo> sections = new ArrayList<AppCommentListInfo>();
        CommentsListRequest list = new CommentsListRequest(context);
        list.setInput(1001L, "org.sample.app.notes", 0, 20).setOutput(sections, new ScaleConfig(), 0);
        assertEquals(200, list.execute());
        AppCommentInfo first = (AppCommentInfo) sections.get(0).getComments().get(0);
        assertEquals(Long.parseLong(id.toString()), first.getCommentId());
        assertEquals("Syncs fine between my phones", first.getContent());
    }

    @Test
    public void pageReadsTheCommentListThroughTheJavaScriptBridge() {
        MarketBaseActivity page = Robolectric.buildActivity(MarketBaseActivity.class).create().get();
        String json = new AnzhiJavaScriptInterface(page).getCommentList("SOFT_COMMENTS_LIST_NEW", "1001",
                "org.sample.app.notes", 0, 10, "onComments");
        assertTrue(json, json.contains("Simple and fast."));
    }

    @Test
    public void commentTabScrolledToItsEndListsItsNextPage() throws Exception {
        // more comments than the tab's first page of 20
        for (int i = 0; i < 25; i++) {
            CommentReplyRequest post = new CommentReplyRequest(context);
            post.setInput("Note number " + i, 1001L, 0, "", 1, 0, 1);
            assertEquals(200, post.setOutput(new CommentResult(), new StringBuilder()).send());
        }
        final AppDetailsActivity activity = openDetails("org.sample.app.notes");
        assertTrue(waitUntil(() -> activity.getDetailPager() != null));
        tap(activity.getDetailPager(), activity.getString(R.string.tab_comments));
        final ListView list = listIn(activity.getDetailPager().getDetailCommentView().createView());
        assertTrue(waitUntil(() -> shows(list, "Note number ")));
        final LoadMoreAdapter comments = (LoadMoreAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        final int shown = list.getCount();
        // the next page is read off the UI thread, held until the list has asked for it
        CountDownLatch asked = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                asked.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        list.setSelection(shown - 1);
        assertTrue(waitUntil(comments::isLoading));
        CountDownLatch read = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(read::countDown);
        asked.countDown();
        assertTrue(read.await(30, TimeUnit.SECONDS));
        // until the list is told of the page, its adapter counts the rows it was told of, as a
        // layout of the list requires
        assertEquals("rows of the adapter before the list is told", list.getCount(), list.getAdapter().getCount());
        assertTrue(waitUntil(() -> list.getCount() > shown));
    }

    @Test
    public void tappedScreenshotOpensTheViewerAtThatPicture() throws Exception {
        final AppDetailsActivity activity = openDetails("org.sample.app.notes");
        assertTrue(waitUntil(() -> activity.getDetailPager() != null));
        final ViewGroup strip = (ViewGroup) ((ViewGroup) activity.getDetailPager().getAppIntroductionView()
                .getScreenshotsScroll()).getChildAt(0);
        // each thumb is a frame whose picture arrives from the server
        assertTrue(waitUntil(() -> strip.getChildCount() == 2 && pictureOf((ViewGroup) strip.getChildAt(1)) != null));
        strip.getChildAt(1).performClick();

        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScreenshotsActivity.class.getName(), viewer.getComponent().getClassName());
        String shots = server.getBaseUrl() + "/img/shot/org.sample.app.notes-";
        assertEquals(Arrays.asList(shots + "1.png", shots + "2.png"),
                Arrays.asList(viewer.getStringArrayExtra("EXTRA_3G_PIC")));
        ScreenshotsActivity screenshots = Robolectric.buildActivity(ScreenshotsActivity.class, viewer).setup().get();
        ViewPager pager = (ViewPager) ((ViewGroup) screenshots.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void viewerOnMobileDataShowsTheThumbKeptOnThePhone() throws Exception {
        // on mobile data the viewer fetches no picture: the thumb the phone keeps as a screenshot stands in
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(mobile).setExtraInfo("cmnet");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
        // a phone with its storage mounted, where screenshots are kept apart from icons
        File storage = Environment.getExternalStorageDirectory();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(context.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "internal", storage, "internal", UserHandle.of(0), Environment.MEDIA_MOUNTED).build());
        String thumb = server.getBaseUrl() + "/img/thumb/org.sample.app.notes-1.png";
        File kept = new File(AzplayStorage.getScreenshotPath(context, String.valueOf(thumb.hashCode())));
        kept.getParentFile().mkdirs();
        try (InputStream in = new URL(thumb).openStream()) {
            Files.write(kept.toPath(), in.readAllBytes());
        }
        Intent intent = new Intent(context, ScreenshotsActivity.class)
                .putExtra("EXTRA_3G_PIC", new String[] {server.getBaseUrl() + "/img/shot/org.sample.app.notes-1.png"})
                .putExtra("EXTRA_THUMBS", new String[] {thumb});
        ScreenshotsActivity screenshots = Robolectric.buildActivity(ScreenshotsActivity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) ((ViewGroup) screenshots.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(waitUntil(() -> pager.getChildCount() == 1 && ((ImageView) pager.getChildAt(0)).getDrawable() != null));
    }

    @Test
    public void favouriteButtonAddsAndRemovesTheApp() throws Exception {
        assertEquals("200", AccountManager2.loginWithAccount(context, "demo", "demo123", null)[0]);
        final AppDetailsActivity activity = openDetails("org.sample.app.notes");
        assertTrue(waitUntil(() -> activity.getDetailPager() != null));
        final AppManager apps = AppManager.getInstance(context);
        final View add = activity.findViewById(R.id.add_fav_btn);
        final View remove = activity.findViewById(R.id.del_fav_btn);
        add.performClick();
        assertTrue(waitUntil(() -> apps.isFavorite("org.sample.app.notes")
                && remove.getVisibility() == View.VISIBLE && remove.isClickable()));
        remove.performClick();
        assertTrue(waitUntil(() -> !apps.isFavorite("org.sample.app.notes")
                && add.getVisibility() == View.VISIBLE && add.isClickable()));
    }

    @Test
    public void commentSentFromTheCommentTabIsListedThere() throws Exception {
        // the comment input is offered for an app on the phone
        PackageInfo installed = new PackageInfo();
        installed.packageName = "org.sample.app.converter";
        installed.setLongVersionCode(90);
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        installed.applicationInfo.sourceDir = "/data/app/" + installed.packageName + "/base.apk";
        shadowOf(context.getPackageManager()).installPackage(installed);
        AppManager.getInstance(context).addPackage(installed.packageName, false);
        final AppDetailsActivity activity = openDetails("org.sample.app.converter");
        assertTrue(waitUntil(() -> activity.getDetailPager() != null));
        tap(activity.getDetailPager(), activity.getString(R.string.tab_comments));
        View input = activity.findViewById(R.id.comment_content);
        assertTrue(waitUntil(() -> input.isShown()));
        // the tab's first load has landed (a comment sent before would be listed, then replaced by it)
        assertTrue(waitUntil(() -> shows(activity.getDetailPager().getDetailCommentView().createView(), "Works well, no ads.")));
        ((EditText) input).setText("Lost nothing after the update");
        activity.findViewById(R.id.comment_send).performClick();
        final View list = activity.getDetailPager().getDetailCommentView().createView();
        assertTrue(waitUntil(() -> shows(list, "Lost nothing after the update")));
        // under the name the server answered for the sender, with the list's date
        assertTrue(shows(list, "Guest \n" + new SimpleDateFormat("yyyy-MM-dd ").format(new Date())));
    }

    @Test
    public void downloadButtonHandsTheAppToTheDownloadManager() throws Exception {
        // a phone whose storage has room for the app
        File storage = Environment.getExternalStorageDirectory();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(context.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "internal", storage, "internal", UserHandle.of(0), Environment.MEDIA_MOUNTED).build());
        ShadowStatFs.registerStats(storage, 1 << 20, 1 << 20, 1 << 20);
        // what the manager records, as its listeners hear it (a failed download changes it later)
        final List<String> recorded = new CopyOnWriteArrayList<String>();
        AppDownloadManager.getInstance(context).addCountListener((count, task, processing) -> {
            if (task != null && recorded.isEmpty()) {
                recorded.add(task.getAppId() + " " + task.getPackageName() + " " + task.getDownloadUrl());
            }
        });
        final AppDetailsActivity activity = openDetails("org.sample.app.notes");
        assertTrue(waitUntil(() -> activity.getDetailPager() != null));
        activity.findViewById(R.id.btn_download).performClick();
        assertTrue(waitUntil(() -> !recorded.isEmpty()));
        assertEquals("1001 org.sample.app.notes " + server.getBaseUrl() + "/file/org.sample.app.notes-90.apk",
                recorded.get(0));
    }

    /** Taps the clickable view that holds the given text. */
    private static boolean tap(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            View tab = view;
            while (!tab.hasOnClickListeners()) {
                tab = (View) tab.getParent();
            }
            return tab.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static Object pictureOf(ViewGroup thumb) {
        return ((ImageView) ((ViewGroup) thumb.getChildAt(0)).getChildAt(0)).getDrawable();
    }
}
