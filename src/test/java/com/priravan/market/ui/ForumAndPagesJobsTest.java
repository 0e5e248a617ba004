package com.priravan.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ScreenProbe.shows;
import static unnamed.ScreenProbe.texts;
import static unnamed.ScreenProbe.viewShowing;
import static unnamed.ScreenProbe.waitUntil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.azyx.play.R;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.zhiyoo.ForumDetailsActivity;
import com.priravan.market.ui.zhiyoo.GameForumActivity;
import com.priravan.market.ui.zhiyoo.MyFavoritePost;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;
import com.priravan.market.ui.zhiyoo.SendPostActivity;
import com.priravan.market.ui.zhiyoo.WebPagePagingActivity;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AccountManager2;
import unnamed.AppDbHelper;
import unnamed.DraftSender;
import unnamed.HistoryForumDao;
import unnamed.MarketServerRule;
import unnamed.ThemeThreadListRequest;
import unnamed.ThreadListData;

/**
 * The forum's recent rows, favourite threads, threads without a column and emoji, the favourites'
 * headers, messages, feedback pages and launch-info web pages, against the market server's
 * stand-in (stubs/marketserver) on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumAndPagesJobsTest {
    @Rule
    public final MarketServerRule server = new MarketServerRule(AppDbHelper.class, HistoryForumDao.class);
    private final Context context = RuntimeEnvironment.getApplication();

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
}
