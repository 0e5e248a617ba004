package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.ScreenProbe.waitUntil;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.FavoritesInfo;
import com.priravan.market.model.FeedbackInfo;
import com.priravan.market.model.GiftInfo;

import java.io.File;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The account's jobs against the market server's stand-in (stubs/marketserver) on 127.0.0.1:
 * login, a prize draw, a gift code, favourites, feedback and the market's update check.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    @Rule
    public final MarketServerRule server = new MarketServerRule();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loginWithAccountAndPasswordKeepsTheSession() throws Exception {
        String[] result = AccountManager2.loginWithAccount(context, "demo", "demo123", null);
        assertEquals("200", result[0]);
        AppPreferenceStore prefs = AppPreferenceStore.getInstance(context);
        assertEquals("demo", prefs.getLandToken());
        assertEquals(1, prefs.getLoginState());
        File shared = new File(Environment.getExternalStorageDirectory(), "azplay/account.dat");
        assertTrue(waitUntil(() -> shared.exists()));
    }

    @Test
    public void prizeDrawOfALoggedInUserSpendsItsPoints() {
        assertEquals("200", AccountManager2.loginWithAccount(context, "demo", "demo123", null)[0]);
        DrawGift prize = new DrawGift();
        assertEquals(200, new DrawGiftRequest(context).setInput().setOutput(prize).request());
        assertFalse(TextUtils.isEmpty(prize.getName()));
        assertEquals(1200 - 20, prize.getRemainPoints());
    }

    @Test
    public void obtainedGiftIsKeptWithItsCode() {
        GiftInfo gift = new GiftInfo();
        gift.setGiftId("3002");
        GiftManager.getInstance(context).obtainGift(1, gift, false, "", null, 0);
        GiftInfo kept = (GiftInfo) GiftDatabase.getInstance(context).findGift("gid='3002'");
        assertNotNull(kept);
        assertFalse(TextUtils.isEmpty(kept.getGiftCode()));
    }

    @Test
    public void favouriteIsAddedAndRemoved() throws Exception {
        final AppManager apps = AppManager.getInstance(context);
        FavoritesInfo info = new FavoritesInfo();
        info.setId(1001L);
        info.setPackageName("org.sample.app.notes");
        apps.addFavorite(null, info, "");
        assertTrue(waitUntil(() -> apps.isFavorite("org.sample.app.notes")));
        apps.removeFavorite(info, "");
        assertTrue(waitUntil(() -> !apps.isFavorite("org.sample.app.notes")));
    }

    @Test
    public void committedFeedbackIsListed() throws Exception {
        JSONObject feedback = new JSONObject().put("CONTENT", "The download stops at 50%");
        assertEquals(200, new FeedbackCommitRequest(context).setInput(feedback).send());
        FeedbackCache cache = FeedbackCache.getInstance(context);
        cache.refreshUnread("");
        boolean listed = false;
        for (FeedbackInfo info : cache.getInfos()) {
            listed |= String.valueOf(info.getLastMessage()).contains("The download stops at 50%");
        }
        assertTrue(listed);
    }

    @Test
    public void updateCheckFindsNoNewerMarket() {
        AppManager apps = AppManager.getInstance(context);
        assertEquals(200, apps.checkMarketUpdate(true));
        assertNull(apps.getMarketUpdate());
    }
}
