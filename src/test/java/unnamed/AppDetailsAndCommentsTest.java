package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.ScreenProbe.shows;
import static unnamed.ScreenProbe.waitUntil;

import android.content.Context;
import android.content.Intent;

import com.azyx.play.R;
import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.List;

import marketserver.MarketServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * App details and comments against the market server's stand-in (stubs/marketserver) on
 * 127.0.0.1: the details screen filled from the server, a package the server doesn't know, a
 * comment posted and listed back, and the comment list a web page reads through the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDetailsAndCommentsTest {
    private MarketServer server;
    private Context context;

    @Before
    public void startServer() throws Exception {
        server = MarketServer.startServer(0, null);
        System.setProperty(Codec.SERVER_PROPERTY, server.getBaseUrl());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(Codec.SERVER_PROPERTY);
    }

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
}
