package com.priravan.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ScreenProbe.listIn;
import static unnamed.ScreenProbe.shows;
import static unnamed.ScreenProbe.viewShowing;
import static unnamed.ScreenProbe.waitUntil;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.azyx.play.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;

import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppDownloadManager;
import unnamed.AppItemViewHolder;
import unnamed.DownloadDatabase;
import unnamed.DownloadOptionView;
import unnamed.FormatUtils;
import unnamed.MarketServerRule;
import unnamed.RangeFileServer;

/**
 * The manage jobs through the program's screens: the download manager that the home screen's
 * download icon opens over the 管理 tab, with a running download paused, resumed and deleted from
 * its row; the installed apps, the update list and the package screen (its row labelled with it)
 * that the 管理 page's rows open, an app uninstalled from its row.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final MarketServerRule market = new MarketServerRule(AppManager.class, AppDownloadManager.class);

    /** The row of the list that shows the download of the id, or null. */
    private static DownloadOptionView rowOf(ViewGroup list, long id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof DownloadOptionView
                    && ((DownloadInfo) ((DownloadOptionView) tag).getData()).getAid() == id) {
                return (DownloadOptionView) tag;
            }
        }
        return null;
    }

    /** The home screen with its 管理 tab tapped. */
    private static MainActivity manageTab() throws Exception {
        final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitUntil(() -> home.findViewById(R.id.navi_bar) != null));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.navi_bar)).getChildAt(0);
        tabs.getChildAt(4).performClick();
        assertEquals(View.VISIBLE, ((View) home.getPages()[4]).getVisibility());
        return home;
    }

    /** The intent that the row of the 管理 tab's page opens. */
    private static Intent openedFromManagePage(int row) throws Exception {
        MainActivity home = manageTab();
        final View page = (View) home.getPages()[4];
        assertTrue(waitUntil(() -> page.findViewById(row) != null));
        page.findViewById(row).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void downloadManagerOfTheManageTabPausesResumesAndDeletesARunningDownload() throws Exception {
        final byte[] body = new byte[40000];
        final CountDownLatch go = new CountDownLatch(1);
        RangeFileServer files = new RangeFileServer().serve("/notes.apk", body, 1000, go);
        try {
            // The 管理 tab of the home screen; its action bar's download icon opens the downloads.
            MainActivity home = manageTab();
            home.getActionBarLayout().getActionView(-4).performClick();
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(DownloadActivity.class.getName(), opened.getComponent().getClassName());

            AppInfo notes = new AppInfo();
            notes.setId(6161L);
            notes.setName("Pocket Notes");
            notes.setPackageName("org.sample.app.notes");
            notes.setVersionName("1.0");
            notes.setVersionCode(1);
            notes.setFileSize(body.length);
            notes.setDownloadUrl(files.url("/notes.apk"));
            final AppDownloadManager downloads = AppDownloadManager.getInstance(context);
            assertTrue(downloads.startAppDownload(notes, false, false));
            assertTrue(waitUntil(() -> downloads.getDownloadInfo(6161L) != null
                    && downloads.getDownloadInfo(6161L).getState() == 1
                    && downloads.getDownloadInfo(6161L).getCurrentBytes() > 0));

            final DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class, opened).setup().get();
            final View window = screen.getWindow().getDecorView();
            assertTrue(waitUntil(() -> listIn(window) != null && rowOf(listIn(window), 6161L) != null));
            final ListView list = listIn(window);
            assertTrue(shows(window, "Pocket Notes"));
            assertEquals(1, rowOf(list, 6161L).getState());

            // The row's button pauses the download: the manager records it paused, and the row
            // offers to resume and shows the bytes it has of the whole.
            rowOf(list, 6161L).getStateButton().performClick();
            assertTrue(waitUntil(() -> downloads.getDownloadInfo(6161L).getState() == 3
                    && rowOf(list, 6161L).getState() == 6));
            assertTrue(shows(window, screen.getString(R.string.resume)));
            assertTrue(shows(window, FormatUtils.formatTwoDecimals((int) downloads.getDownloadInfo(6161L).getCurrentBytes())
                    + "/" + FormatUtils.formatTrim(body.length)));

            // The same button resumes it; the download then runs to its end.
            go.countDown();
            rowOf(list, 6161L).getStateButton().performClick();
            // This phone has no memory card: the market asks before it downloads to the phone.
            assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
            viewShowing(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.ok)).performClick();
            assertTrue(waitUntil(() -> downloads.getDownloadInfo(6161L).getState() == 5));
            assertTrue(waitUntil(() -> rowOf(list, 6161L) != null && rowOf(list, 6161L).getState() == 2));

            // The row's delete asks in its dialog; confirmed, the download leaves the list and the database.
            View row = rowOf(list, 6161L).getRootView();
            list.performItemClick(row, list.getPositionForView(row), 0);
            row.findViewById(R.id.lay_delete).performClick();
            Intent ask = shadowOf(screen).getNextStartedActivity();
            assertEquals(DeleteDownloadDialog.class.getName(), ask.getComponent().getClassName());
            DeleteDownloadDialog dialog = Robolectric.buildActivity(DeleteDownloadDialog.class, ask).setup().get();
            viewShowing(dialog.getWindow().getDecorView(), dialog.getString(R.string.delete)).performClick();
            assertTrue(waitUntil(() -> downloads.getDownloadInfo(6161L) == null
                    && DownloadDatabase.getInstance(context).countById(6161L) == 0
                    && !shows(window, "Pocket Notes")));
        } finally {
            files.stop();
        }
    }

    @Test
    public void runningDownloadsRowOfTheManagerShowsItsCancelWhenTapped() throws Exception {
        RangeFileServer files = new RangeFileServer().serve("/notes.apk", new byte[40000], 1000, new CountDownLatch(1));
        try {
            AppInfo notes = new AppInfo();
            notes.setId(6162L);
            notes.setName("Pocket Notes");
            notes.setPackageName("org.sample.app.notes");
            notes.setFileSize(40000);
            notes.setDownloadUrl(files.url("/notes.apk"));
            assertTrue(AppDownloadManager.getInstance(context).startAppDownload(notes, false, false));
            DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
            final View window = screen.getWindow().getDecorView();
            assertTrue(waitUntil(() -> listIn(window) != null && rowOf(listIn(window), 6162L) != null));
            ListView list = listIn(window);
            View row = rowOf(list, 6162L).getRootView();
            list.performItemClick(row, list.getPositionForView(row), 0);
            assertTrue(row.findViewById(R.id.lay_cancel).isShown());
        } finally {
            files.stop();
        }
    }

    @Test
    public void installedAppsListThePhonesAppsAndTheRowsButtonUninstalls() throws Exception {
        PackageInfo notes = new PackageInfo();
        notes.packageName = "org.sample.app.notes";
        notes.versionName = "3.1";
        notes.versionCode = 31;
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        notes.applicationInfo.nonLocalizedLabel = "Pocket Notes";
        notes.applicationInfo.sourceDir = "/data/app/org.sample.app.notes/base.apk";
        shadowOf(context.getPackageManager()).installPackage(notes);

        Intent opened = openedFromManagePage(R.id.rl_local_app_manage);
        AppInstalledActivity screen = Robolectric.buildActivity(AppInstalledActivity.class, opened).setup().get();
        final View window = screen.getWindow().getDecorView();
        assertTrue(waitUntil(() -> shows(window, "Pocket Notes")));

        // The row's uninstall button asks the system to uninstall the app.
        View row = viewShowing(window, "Pocket Notes");
        while (!(row.getTag() instanceof AppItemViewHolder)) {
            row = (View) row.getParent();
        }
        ((AppItemViewHolder<?>) row.getTag()).getOpView().performClick();
        Intent uninstall = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:org.sample.app.notes"), uninstall.getData());
    }

    @Test
    public void packageRowOfTheManagePageIsLabelledWithTheScreenItOpens() throws Exception {
        Intent opened = openedFromManagePage(R.id.rl_manage);
        assertEquals(LocalPackageActivity.class.getName(), opened.getComponent().getClassName());
        View row = ((View) MainActivity.getInstance().getPages()[4]).findViewById(R.id.rl_manage);
        assertTrue(shows(row, context.getString(R.string.local_package_title)));
    }

    /** A start of the home screen, with its install recommendations closed where they show over its splash. */
    private static MainActivity start() throws Exception {
        final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitUntil(() -> home.isDialogDismissed() || shadowOf(home).peekNextStartedActivity() != null));
        Intent recommend = shadowOf(home).getNextStartedActivity();
        if (recommend != null && RecommendInstallActivity.class.getName().equals(recommend.getComponent().getClassName())) {
            Robolectric.buildActivity(RecommendInstallActivity.class, recommend).setup().pause().stop().destroy();
        }
        assertTrue(waitUntil(home::isDialogDismissed));
        return home;
    }

    @Test
    public void autoInstallBarShowsAtTheFirstStartOnly() throws Exception {
        String closed = context.getString(R.string.auto_install_service_closed);
        assertTrue(shows(start().getWindow().getDecorView(), closed));
        assertFalse(shows(start().getWindow().getDecorView(), closed));
    }

    /**
     * With no installed app older than the server's version, the update list, once the start's
     * update check has ended, shows that it has none.
     */
    @Test
    public void updateListOpenedFromTheManagePageShowsItHasNoUpdates() throws Exception {
        Intent opened = openedFromManagePage(R.id.rl_update);
        AppUpdateActivity screen = Robolectric.buildActivity(AppUpdateActivity.class, opened).setup().get();
        final View window = screen.getWindow().getDecorView();
        final String none = screen.getString(R.string.update_no_content);
        assertTrue(waitUntil(() -> shows(window, none)));
        assertTrue(AppManager.getInstance(context).isUpdateLoaded());
    }
}
