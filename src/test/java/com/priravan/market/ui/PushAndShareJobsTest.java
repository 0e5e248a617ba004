package com.priravan.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ScreenProbe.shows;
import static unnamed.ScreenProbe.viewShowing;
import static unnamed.ScreenProbe.waitUntil;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.azyx.play.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.app.MarketService;
import com.priravan.market.app.PushService;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import unnamed.ActivityResultHub;
import unnamed.AppDownloadManager;
import unnamed.AppPreferenceStore;
import unnamed.BackAdManager;
import unnamed.BaseMarketDialog;
import unnamed.MarketServerRule;
import unnamed.NotificationDispatcher;
import unnamed.PushManager2;
import unnamed.PushProtocol;
import unnamed.ScreenProbe;

/**
 * Push, the exit ad, sharing and the install recommendations, from the start: pushes fetched on a
 * network change under the server's config post their notifications, the bulletin's opens its
 * dialog and the app push's its app's details; back on the home screen shows the exit ad, whose
 * button opens its app; the details screen's share grid lists its targets, each tap reaching its
 * SDK; the recommendations open at the next start, install-all starts their downloads and, closed,
 * they leave the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndShareJobsTest {
    private final MarketApplication app = (MarketApplication) RuntimeEnvironment.getApplication();

    @Rule
    public final MarketServerRule market = new MarketServerRule(AppPreferenceStore.class, AppManager.class,
            AppDownloadManager.class, PushManager2.class, PushProtocol.class, NotificationDispatcher.class,
            BackAdManager.class);

    @Before
    public void freshManagers() throws Exception {
        // As the application's start does, now with this test's application.
        NotificationDispatcher.getInstance(app).registerListeners();
        // no market screen is open yet: those of earlier tests are forgotten
        Field screens = MarketBaseActivity.class.getDeclaredField("activityStack");
        screens.setAccessible(true);
        ((List<?>) screens.get(null)).clear();
        Field home = MainActivity.class.getDeclaredField("sInstance");
        home.setAccessible(true);
        home.set(null, null);
    }

    /** The next screen of that class the activity started; others started meanwhile are passed over. */
    private static Intent started(Activity from, Class<?> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        assertTrue(waitUntil(() -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && type.getName().equals(next.getComponent().getClassName())) {
                found[0] = next;
            }
            return found[0] != null;
        }));
        return found[0];
    }

    /** The next service of that class, at that push level where it has one, the application started. */
    private Intent startedService(Class<?> type, int level) throws InterruptedException {
        Intent[] found = new Intent[1];
        assertTrue(waitUntil(() -> {
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && type.getName().equals(next.getComponent().getClassName())
                    && next.getIntExtra("EXTRA_PUSH_LEVEL", level) == level) {
                found[0] = next;
            }
            return found[0] != null;
        }));
        return found[0];
    }

    /** Taps the notification posted for the push: its intent goes to the market service. */
    private void tap(NotificationManager manager, JSONObject push) throws Exception {
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (push.getString("title").equals(String.valueOf(notification.tickerText))) {
                Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
                Robolectric.buildService(MarketService.class, tap).create().startCommand(0, 2);
            }
        }
    }

    @Test
    public void fetchedPushesPostNotificationsAndTheBulletinOpensItsDialog() throws Exception {
        // the start fetches the config, under whose push level a network change fetches the pushes
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(app, MainActivity.class)).setup().get();
        assertTrue(waitUntil(() -> AppPreferenceStore.getInstance(app).getPushLevel() != 0));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Robolectric.buildService(MarketService.class, startedService(MarketService.class, 0)).create().startCommand(0, 1);
        Robolectric.buildService(PushService.class, startedService(PushService.class, 2)).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(waitUntil(() -> shadowOf(manager).getAllNotifications().size() >= 2));

        // the bulletin's tap goes through the market service to the home screen, which opens it
        JSONArray pushes = ScreenProbe.data().getJSONArray("pushes");
        tap(manager, pushes.getJSONObject(0));
        Activity shown = Robolectric.buildActivity(MarketBulletinDialog.class,
                started(main, MarketBulletinDialog.class)).setup().get();
        assertTrue(shows(shown.getWindow().getDecorView(), pushes.getJSONObject(0).getString("content")));
        assertTrue(shows(shown.getWindow().getDecorView(), pushes.getJSONObject(0).getString("button")));
        // the app push's expanded view holds its detail and install buttons
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (pushes.getJSONObject(1).getString("title").equals(String.valueOf(notification.tickerText))) {
                View expanded = notification.bigContentView.apply(app, new android.widget.FrameLayout(app));
                assertTrue(shows(expanded, app.getString(R.string.notification_detail)));
                assertTrue(shows(expanded, app.getString(R.string.notification_install)));
            }
        }
        // the app push's tap opens its app's details, loaded from the server
        tap(manager, pushes.getJSONObject(1));
        AppDetailsActivity details = Robolectric.buildActivity(AppDetailsActivity.class,
                started(main, AppDetailsActivity.class)).setup().get();
        assertTrue(waitUntil(() -> details.getDetailPager() != null && "Block Slide".equals(details.getAppInfo().getAppName())));
        // and shows them: its name in the header, its description on the intro page
        assertTrue(waitUntil(() -> shows(details.findViewById(R.id.txt_app_name), "Block Slide")
                && shows(details.getWindow().getDecorView(), "Block Slide is a sample game")));
    }

    /** In the start command's graphics mode, where decoding a file needs java.io opened (pom.xml). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backOnTheHomeScreenShowsTheExitAdWithItsTextAndButton() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(app, MainActivity.class)).setup().get();
        // the home screen has the server's exit ad picked, its picture on disk
        Field picked = BackAdManager.class.getDeclaredField("couldDisplay");
        picked.setAccessible(true);
        assertTrue(waitUntil(() -> {
            try {
                return ((AtomicBoolean) picked.get(BackAdManager.getInstance())).get();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent exit = started(main, ExitADActivity.class);
        Activity ad = Robolectric.buildActivity(ExitADActivity.class, exit).setup().get();
        JSONObject data = ScreenProbe.data().getJSONArray("back_ads").getJSONObject(0);
        assertTrue(shows(ad.getWindow().getDecorView(), data.getString("text")));
        assertTrue(shows(ad.getWindow().getDecorView(), data.getString("button")));
        // its button opens the ad's app
        viewShowing(ad.getWindow().getDecorView(), data.getString("button")).performClick();
        AppDetailsActivity details = Robolectric.buildActivity(AppDetailsActivity.class,
                started(ad, AppDetailsActivity.class)).setup().get();
        assertTrue(waitUntil(() -> shows(details.getWindow().getDecorView(), "Sudoku Garden")));
    }

    @Test
    public void shareGridOfAppDetailsShowsTheTargetsAndEachTapReachesItsSdk() throws Exception {
        // the market's start fetches the config that turns sharing on
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).setClass(app, MainActivity.class)).setup();
        assertTrue(waitUntil(() -> AppPreferenceStore.getInstance(app).isShareAppEnabled(16)));
        // WeChat, QQ and Weibo are on the phone
        for (String pkg : new String[] {"com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo"}) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = pkg;
            installed.applicationInfo = new ApplicationInfo();
            installed.applicationInfo.packageName = pkg;
            installed.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
            shadowOf(app.getPackageManager()).installPackage(installed);
            AppManager.getInstance(app).addPackage(pkg, false);
        }
        // the details screen as a web page opens it
        AppInfo info = new AppInfo();
        info.setPackageName("org.sample.app.notes");
        Intent intent = new Intent(app, AppDetailsActivity.class).putExtra("EXTRA_DATA", info).putExtra("EXTRA_DATA_TYPE", 2);
        AppDetailsActivity details = Robolectric.buildActivity(AppDetailsActivity.class, intent).setup().get();
        assertTrue(waitUntil(() -> details.getDetailPager() != null));

        int[] titles = {R.string.weixin_friend_title, R.string.weixin_friend_circle_title, R.string.qqfriend_title,
                R.string.qqzone_title, R.string.weibo_title};
        int[] types = {3, 4, 6, 2};
        for (int i = 0; i < titles.length; i++) {
            ActivityResultHub.shareType = -1;
            details.findViewById(R.id.share_btn).performClick();
            assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof BaseMarketDialog
                    && ShadowDialog.getLatestDialog().isShowing()));
            GridView grid = (GridView) ((BaseMarketDialog) ShadowDialog.getLatestDialog()).getContentView().getContentView();
            assertEquals(titles.length, grid.getAdapter().getCount());
            View item = grid.getAdapter().getView(i, null, grid);
            assertTrue(shows(item, app.getString(titles[i])));
            grid.performItemClick(item, i, i);
            if (i < types.length) {
                // WeChat and QQ are sent the share, which their SDKs don't pass on
                int type = types[i];
                assertTrue(waitUntil(() -> ActivityResultHub.shareType == type));
            } else {
                // Weibo's SDK finds no Weibo that takes it: the screen asks for its share-failed
                // dialog (20), which Robolectric's showDialog builds through onCreateDialog(int) alone
                assertEquals(20, (int) shadowOf(details).getLastShownDialogId());
            }
        }
    }

    @Test
    public void installRecommendationsOpenAtTheNextStartAndAnInstallStartsItsDownload() throws Exception {
        // the first start fetches the recommendations, which show from the next start on
        Intent launch = new Intent(Intent.ACTION_MAIN).setClass(app, MainActivity.class);
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        assertTrue(waitUntil(() -> AppPreferenceStore.getInstance(app).shouldShowRecommendInstall()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ActivityController<RecommendInstallActivity> shown = Robolectric.buildActivity(RecommendInstallActivity.class,
                started(main, RecommendInstallActivity.class)).setup();
        Activity recommend = shown.get();
        JSONObject group = ScreenProbe.data().getJSONObject("recommend_install").getJSONArray("groups").getJSONObject(0);
        long first = group.getJSONArray("apps").getLong(0);
        // the grid holds the group's apps
        GridView grid = (GridView) ((ViewGroup) recommend.findViewById(R.id.lay_container)).getChildAt(0);
        assertEquals(group.getJSONArray("apps").length(), grid.getAdapter().getCount());
        // a phone whose storage has room for the apps
        File storage = Environment.getExternalStorageDirectory();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "internal", storage, "internal", UserHandle.of(0), Environment.MEDIA_MOUNTED).build());
        ShadowStatFs.registerStats(storage, 1 << 20, 1 << 20, 1 << 20);
        recommend.findViewById(R.id.btn_install_all).performClick();
        assertTrue(waitUntil(() -> AppDownloadManager.getInstance(app).getDownloadInfo(first) != null));
        // closed, they take the start's splash with them: the home screen shows
        assertFalse(main.isDialogDismissed());
        shown.pause().stop().destroy();
        assertTrue(main.isDialogDismissed());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void partnerSplashOfNoSecondsGivesWayToTheHomeScreen() throws Exception {
        // a partner splash that the server gives no seconds, and no install recommendations
        market.data().getJSONObject("settings").getJSONObject("GET_CONFIG").put("FEATURE_FLAGS", 131072);
        market.data().getJSONObject("partner_splash").put("seconds", 0);
        market.data().getJSONObject("recommend_install").put("groups", new JSONArray());
        Intent launch = new Intent(Intent.ACTION_MAIN).setClass(app, MainActivity.class);
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        assertTrue(waitUntil(() -> AppPreferenceStore.getInstance(app).hasFeatureFlag131072()));
        // the next start's splash, the partner's, gives way to the home screen at once
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue(waitUntil(() -> main.isDialogDismissed()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void partnerSplashTurnedOnByTheConfigShowsAtTheNextStart() throws Exception {
        // the config turns the partner splash on: the first start keeps it
        market.data().getJSONObject("settings").getJSONObject("GET_CONFIG").put("FEATURE_FLAGS", 131072);
        Intent launch = new Intent(Intent.ACTION_MAIN).setClass(app, MainActivity.class);
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        assertTrue(waitUntil(() -> AppPreferenceStore.getInstance(app).hasFeatureFlag131072()));
        // the next start's splash shows the partner's picture (the stand-in's, 48 pixels wide)
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ImageView splash = (ImageView) main.findViewById(R.id.splash_image);
        assertTrue(waitUntil(() -> splash.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) splash.getDrawable()).getBitmap() != null
                && ((BitmapDrawable) splash.getDrawable()).getBitmap().getWidth() == 48));
        assertFalse(main.isDialogDismissed());
    }
}
