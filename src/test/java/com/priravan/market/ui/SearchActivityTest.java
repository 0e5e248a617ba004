package com.priravan.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.ScreenProbe.collectTexts;
import static unnamed.ScreenProbe.shows;
import static unnamed.ScreenProbe.waitUntil;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.azyx.play.R;

import unnamed.MarketServerRule;

/**
 * The search screen, opened as the home screen's search entry opens it, shows the app of the
 * stand-in's data whose name holds the keyword.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public final MarketServerRule server = new MarketServerRule();

    @Test
    public void keywordShowsMatchingApp() throws Exception {
        // the intent MainActivity.openSearch builds
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivityFromMain.class);
        intent.putExtra("SEARCH_KEYWORDS", "");
        intent.putExtra("EXTRA_EXCUTE_ANIMATION", false);
        SearchActivityFromMain activity = Robolectric.buildActivity(SearchActivityFromMain.class, intent).setup().get();
        idle(1000);

        // typed, then the go button tapped once the screen has shown its suggestions
        View root = activity.getWindow().getDecorView();
        ((EditText) activity.findViewById(R.id.et_input)).setText("sudoku");
        assertTrue(waitUntil(() -> shows(root, "Sudoku Garden")));
        activity.findViewById(R.id.bt_search_go).performClick();
        assertTrue(waitUntil(() -> SearchJobsTest.resultList(root) != null && shows(root, "Sudoku Garden")));

        // its row in the result list (the suggestions under it have rows too) names the app once (the line under it is the app's brief) and shows its size and
        // the download count the server sent
        StringBuilder row = new StringBuilder();
        collectTexts((View) SearchJobsTest.resultList(root).findViewById(R.id.item_icon_container).getParent(), row);
        assertEquals("row shows: " + row, 1, row.toString().split("Sudoku Garden\n", -1).length - 1);
        assertTrue("row shows: " + row, row.indexOf("46.4M") >= 0);
        assertTrue("row shows: " + row, row.indexOf("660k+" + activity.getString(R.string.downloadnums)) >= 0);
    }

    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        } while (System.currentTimeMillis() < end);
    }
}
