package com.priravan.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ScreenProbe.waitUntil;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.azyx.play.R;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.MarketServerRule;

/**
 * The action list against the market server's stand-in (stubs/marketserver) on 127.0.0.1: a row and its
 * join label each open the action's page with the title, page and id the server sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionListJobTest {
    @Rule
    public final MarketServerRule server = new MarketServerRule();

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void tappedActionRowAndItsJoinLabelOpenThatActionsPage() throws Exception {
        JSONObject action = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/marketserver/data.json")),
                "UTF-8")).getJSONArray("actions").getJSONObject(0);
        final ActionListActivity screen = Robolectric.buildActivity(ActionListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ActionListActivity.class)).setup().get();
        final ListView list = listIn(screen.getWindow().getDecorView());
        final int first = list.getHeaderViewsCount();
        assertTrue(waitUntil(() -> list.getCount() > first && list.getChildCount() > first));
        list.performItemClick(list.getChildAt(first), first, list.getItemIdAtPosition(first));
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActionWebPageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + action.getString("path"), started.getStringExtra("ACTION_URL"));
        assertEquals(action.getLong("id"), started.getLongExtra("ACTION_ID", 0L));
        assertEquals(action.getString("title"), started.getStringExtra("ACTION_NAME"));

        // the row's own join label opens the same page
        list.getChildAt(first).findViewById(R.id.act_state).performClick();
        Intent joined = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActionWebPageActivity.class.getName(), joined.getComponent().getClassName());
        assertEquals(started.getStringExtra("ACTION_URL"), joined.getStringExtra("ACTION_URL"));
        assertEquals(action.getLong("id"), joined.getLongExtra("ACTION_ID", 0L));
        assertEquals(action.getString("title"), joined.getStringExtra("ACTION_NAME"));
    }
}
