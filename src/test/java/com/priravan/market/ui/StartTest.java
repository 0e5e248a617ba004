package com.priravan.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.ScreenProbe.collectTexts;
import static unnamed.ScreenProbe.data;
import static unnamed.ScreenProbe.dataNames;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.azyx.play.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.ui.widget.ImageFrame;

import unnamed.ScreenProbe;

import marketserver.MarketServer;

/**
 * The program's start: Robolectric builds MarketApplication from the manifest, then the launcher
 * activity goes to resumed; the texts its window shows are printed and a PNG of it is saved under
 * target/. Also the start command (README): -Dstart.activity=CLASS and -Dstart.extras=k=v,k=v.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startReachesResumedActivity() throws Exception {
        MarketServer server = MarketServer.startServer(0, null);
        System.setProperty("market.server", server.getBaseUrl());
        try {
            start();
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private void start() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MarketApplication);
        String name = System.getProperty("start.activity", MainActivity.class.getName());
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), name);
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup();
        Activity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        boolean home = name.equals(MainActivity.class.getName());
        List<String> appNames = dataNames("apps", "name");
        // the home screen's requests answer on background threads and post back to the main looper
        StringBuilder texts = new StringBuilder();
        long deadline = System.currentTimeMillis() + 15000;
        for (int i = 0; i < 30 || home && shownApp(texts, appNames) == null
                && System.currentTimeMillis() < deadline; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            texts.setLength(0);
            collectTexts(root, texts);
        }
        assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
        System.out.println("== " + name + " shows:\n" + texts);
        if (home) {
            // the featured list is filled from the stand-in's data
            assertNotNull("no app of data.json on the home screen", shownApp(texts, appNames));
            // the first row shows each of its lines once and gets its icon loaded from the stand-in
            ViewGroup row = (ViewGroup) root.findViewById(R.id.item_icon_container).getParent();
            StringBuilder rowTexts = new StringBuilder();
            collectTexts(row, rowTexts);
            List<String> lines = Arrays.asList(rowTexts.toString().split("\n"));
            assertEquals("row shows: " + lines, lines.size(), new HashSet<String>(lines).size());
            ImageView icon = (ImageView) ((ViewGroup) root.findViewById(R.id.item_icon_container)).getChildAt(0);
            while (!(icon.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < deadline + 10000) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            assertTrue("no icon in the first row", icon.getDrawable() instanceof BitmapDrawable);
            // the app that data.json gives as a picture banner (type 21, mold 4) shows its title
            // and gets its picture loaded from the stand-in
            String banner = bannerTitleOfData();
            View title = ScreenProbe.viewShowing(root, banner);
            assertNotNull("no banner \"" + banner + "\" on the home screen", title);
            ImageView picture = ((ImageFrame) ((ViewGroup) title.getParent()).getChildAt(1)).getIconView();
            while (picture.getDrawable() == null && System.currentTimeMillis() < deadline + 10000) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            assertNotNull("no picture in the banner", picture.getDrawable());
        }

        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", name.substring(name.lastIndexOf('.') + 1) + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + png.getAbsolutePath());
    }

    /** The app names of the data file that the stand-in answers from. */

    /** The title of data.json's type-21 banner. */
    private static String bannerTitleOfData() throws Exception {
        JSONArray banners = data().getJSONArray("banners");
        for (int i = 0; i < banners.length(); i++) {
            if (banners.getJSONObject(i).optInt("type") == 21) {
                return banners.getJSONObject(i).getString("title");
            }
        }
        return null;
    }

    private static String shownApp(CharSequence texts, List<String> appNames) {
        for (String line : texts.toString().split("\n")) {
            if (appNames.contains(line)) {
                return line;
            }
        }
        return null;
    }
}
