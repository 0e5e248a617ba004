package com.priravan.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ScreenProbe.collectTexts;
import static unnamed.ScreenProbe.waitUntil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.azyx.play.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.GiftInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.AccountManager2;
import unnamed.AppPreferenceStore;
import unnamed.AppStateManager;
import unnamed.DrawGift;
import unnamed.DrawGiftRequest;
import unnamed.GiftDatabase;
import unnamed.JsonRecordInfo;
import unnamed.MarketServerRule;
import unnamed.SessionState;

/**
 * The gift and account jobs through the screens a user reaches them by, against the market
 * server's stand-in (stubs/marketserver) on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftsAndAccountScreensTest {
    @Rule
    public final MarketServerRule server = new MarketServerRule();
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @After
    public void stopServer() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        // the account's stores outlive each test's application: the next tests begin logged out
        AppPreferenceStore.getInstance(RuntimeEnvironment.getApplication()).clearUserInfo();
        AppStateManager.getInstance().clearUserWealth();
        SessionState.getInstance(RuntimeEnvironment.getApplication()).clear();
    }

    @Test
    public void giftHomeListsGamesAndAGameItsGifts() throws Exception {
        GiftHomeActivity home = open(GiftHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GiftHomeActivity.class));
        assertTrue(texts(home), waitUntil(() -> texts(home).contains("Sudoku Garden\n")));
        // each game has one gift: one new, not its rating
        assertTrue(texts(home), texts(home).contains(
                RuntimeEnvironment.getApplication().getString(R.string.gift_home_game_delta, 1) + "\n"));

        // the game's cell in the grid, tapped
        GridView grid = find(home.getWindow().getDecorView(), GridView.class);
        int position = 0;
        while (!(grid.getAdapter().getItem(position) instanceof JsonRecordInfo) || !"Sudoku Garden".equals(
                ((JsonRecordInfo) grid.getAdapter().getItem(position)).getName())) {
            position++;
        }
        grid.performItemClick(null, position, position);
        Intent more = shadowOf(home).getNextStartedActivity();
        assertEquals(GiftMoreActivity.class.getName(), more.getComponent().getClassName());
        GiftMoreActivity gifts = open(GiftMoreActivity.class, more);
        assertTrue(texts(gifts), waitUntil(() -> texts(gifts).contains("Sudoku Garden starter pack\n")));

        // the gift tapped in the list opens its details
        ListView list = find(gifts.getWindow().getDecorView(), ListView.class);
        int first = list.getHeaderViewsCount();
        list.performItemClick(null, first, first);
        GiftDetailActivity detail = open(GiftDetailActivity.class, shadowOf(gifts).getNextStartedActivity());
        assertTrue(texts(detail), waitUntil(() -> texts(detail).contains("Sudoku Garden starter pack\n")));
    }

    @Test
    public void giftFoundFromGiftHomeIsTakenAndShowsItsCode() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("200", AccountManager2.loginWithAccount(context, "demo", "demo123", null)[0]);
        // a gift is taken for a game on the phone
        PackageInfo game = new PackageInfo();
        game.packageName = "org.sample.game.wordweaver";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.sourceDir = "/data/app/" + game.packageName + "/base.apk";
        shadowOf(context.getPackageManager()).installPackage(game);
        AppManager.getInstance(context).addPackage(game.packageName, false);
        // the gift home's search opens the results, whose gift opens its details
        Intent search = new Intent(context, GiftsSearchResultActivity.class);
        search.putExtra("EXTRA_SEARCH_TEXT", "weaver");
        GiftsSearchResultActivity results = open(GiftsSearchResultActivity.class, search);
        assertTrue(texts(results), waitUntil(() -> texts(results).contains("Word Weaver starter pack\n")));
        ListView list = find(results.getWindow().getDecorView(), ListView.class);
        int position = list.getHeaderViewsCount();
        list.performItemClick(null, position, position);
        Intent details = shadowOf(results).getNextStartedActivity();
        GiftDetailActivity detail = open(GiftDetailActivity.class, details);
        assertTrue(texts(detail), waitUntil(() -> texts(detail).contains("Word Weaver starter pack\n")));

        detail.findViewById(R.id.txt_gift_detail_op).performClick();
        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(texts(detail), waitUntil(() -> {
            GiftInfo kept = (GiftInfo) GiftDatabase.getInstance(context).findGift("gid='3003'");
            return kept != null && !TextUtils.isEmpty(kept.getGiftCode())
                    && kept.getGiftCode().equals(String.valueOf(clip.getText()));
        }));
    }

    @Test
    public void loginScreenLogsTheUserIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AccountTransactionsActivity login = open(AccountTransactionsActivity.class, loginIntent(context));
        logIn(login, "demo", "demo123");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        AppPreferenceStore prefs = AppPreferenceStore.getInstance(context);
        assertEquals("demo", prefs.getLandToken());
        assertEquals(1, prefs.getLoginState());
    }

    @Test
    public void giftPageShowsTheGiftAsReloadedAfterTheLoginItOpened() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, GiftDetailActivity.class);
        intent.putExtra(GiftDetailActivity.giftRequestTypeKey, 2);
        intent.putExtra(GiftDetailActivity.giftIdDetailKey, "3005");
        GiftDetailActivity detail = open(GiftDetailActivity.class, intent);
        assertTrue(texts(detail), waitUntil(() -> texts(detail).contains("Desert Drift starter pack\n")));
        // the gift's deadline moves on the server while the user logs in from its page
        org.json.JSONArray gifts = server.data().getJSONArray("gifts");
        for (int i = 0; i < gifts.length(); i++) {
            if (gifts.getJSONObject(i).optLong("id") == 3005) {
                gifts.getJSONObject(i).put("expiry", "2031-06-30");
            }
        }
        detail.findViewById(R.id.txt_gift_detail_op).performClick();
        Intent loginPage = shadowOf(detail).getNextStartedActivity();
        AccountTransactionsActivity login = open(AccountTransactionsActivity.class, loginPage);
        logIn(login, "demo", "demo123");
        shadowOf(detail).receiveResult(loginPage, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertTrue(texts(detail), waitUntil(() -> texts(detail).contains(
                context.getString(R.string.gift_list_deadline, "2031-06-30") + "\n")));
    }

    @Test
    public void userRegisteredOnTheRegisterPageLogsInWithItsPassword() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AccountTransactionsActivity login = open(AccountTransactionsActivity.class, loginIntent(context));
        findText(login.getWindow().getDecorView(), context.getString(R.string.register)).performClick();
        ShadowActivity.IntentForResult registerPage = shadowOf(login).getNextStartedActivityForResult();
        CellPhoneNumRegisterActivity register = open(CellPhoneNumRegisterActivity.class, registerPage.intent);
        // number, the code it was sent (no SMS here: any six digits), then the password
        List<EditText> fields = all(register.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText("13900000017");
        register.findViewById(R.id.account_center_immediately_pullcode).performClick();
        assertTrue(waitUntil(() -> context.getString(R.string.valicode_haspushed).equals(
                String.valueOf(ShadowToast.getTextOfLatestToast()))));
        fields.get(1).setText("482913");
        fields.get(2).setText("garden42");
        register.findViewById(49).performClick();
        assertTrue(waitUntil(register::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        // back on the login page with the new number filled in
        shadowOf(login).receiveResult(registerPage.intent, Activity.RESULT_OK,
                shadowOf(register).getResultIntent());
        List<EditText> loginFields = all(login.getWindow().getDecorView(), EditText.class);
        assertEquals("13900000017", loginFields.get(0).getText().toString());
        logIn(login, "13900000017", "garden42");
        assertEquals("13900000017", AppPreferenceStore.getInstance(context).getLandToken());
    }

    @Test
    public void logoutClearsTheSession() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("200", AccountManager2.loginWithAccount(context, "demo", "demo123", null)[0]);
        assertFalse(SessionState.getInstance(context).isGuest());
        // the personal information page's logout entry
        AccountLogoutActivity logout = open(AccountLogoutActivity.class,
                new Intent(context, AccountLogoutActivity.class));
        findText(logout.getWindow().getDecorView(), context.getString(R.string.ok)).performClick();
        AppPreferenceStore prefs = AppPreferenceStore.getInstance(context);
        assertTrue(logout.isFinishing());
        assertTrue(prefs.hasNoLandToken());
        assertEquals(0, prefs.getLoginState());
        assertTrue(SessionState.getInstance(context).isGuest());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pointsReadOnThePersonalPageAreShownAndSpentByTheLottery() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the personal page, as the home screen's account entry opens it, logged in by its button
        AccountPersonalActivity personal = open(AccountPersonalActivity.class,
                new Intent(context, AccountPersonalActivity.class));
        assertTrue(texts(personal), waitUntil(() -> texts(personal).contains("我的收藏\n")));
        personal.findViewById(260).performClick();
        logIn(open(AccountTransactionsActivity.class, shadowOf(personal).getNextStartedActivity()), "demo", "demo123");
        // the page reads the points as it does when it opens, and shows the name in a colour other than its box's
        assertTrue(waitUntil(() -> AppStateManager.getInstance().getPoints() == 1200));
        TextView name = personal.findViewById(265);
        assertTrue(texts(personal), waitUntil(() -> "demo".contentEquals(name.getText())));
        assertFalse(((GradientDrawable) name.getBackground()).getColor().getDefaultColor() == name.getCurrentTextColor());
        // the wealth panel shows the prizes won (none yet), not its placeholder
        assertTrue(texts(personal), waitUntil(() -> texts(personal).contains("奖品\n0\n")));
        LotteryActivity lottery = open(LotteryActivity.class, new Intent(context, LotteryActivity.class));
        assertTrue(texts(lottery), waitUntil(() -> texts(lottery).contains(
                context.getString(R.string.lottery_title_menu, 1200L))));
        // its own read of the wealth, once loaded, gives the points and counts no prize
        assertTrue(texts(lottery), waitUntil(() -> texts(lottery).contains(
                context.getString(R.string.lottery_start_after_first, 20))));
        assertEquals(0, AppStateManager.getInstance().getPendingPoints());

        spin(lottery);
        // the account's first prize is a gift (type 2): its page opens, and the label shows the points left
        assertEquals(MarketPrizeGiftDialog.class.getName(),
                shadowOf(lottery).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1200 - 20, AppStateManager.getInstance().getPoints());
        assertTrue(texts(lottery), waitUntil(() -> texts(lottery).contains(
                context.getString(R.string.lottery_title_menu, 1200L - 20))));
        // the other two draws spent elsewhere, a refused draw leaves the points as they were
        for (int i = 0; i < 2; i++) {
            assertEquals(200, new DrawGiftRequest(context).setInput().setOutput(new DrawGift()).request());
        }
        spin(lottery);
        assertEquals("No draws left", ShadowToast.getTextOfLatestToast());
        assertEquals(1200 - 20, AppStateManager.getInstance().getPoints());
    }

    /** Taps the lottery's start; the wheels spin for some seconds of the looper's clock, moving as frames are drawn. */
    private static void spin(LotteryActivity lottery) throws Exception {
        lottery.findViewById(R.id.tvStart).performClick();
        Canvas frame = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        long deadline = System.currentTimeMillis() + 20000;
        while (!lottery.findViewById(R.id.tvStart).isEnabled() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            lottery.getWindow().getDecorView().draw(frame);
            Thread.sleep(20);
        }
    }

    /** The login page as a gift's details page opens it for a user who is not logged in. */
    private static Intent loginIntent(Context context) {
        Intent intent = new Intent(context, AccountTransactionsActivity.class);
        intent.putExtra("PAGE_TYPE", 2);
        intent.putExtra("GIFT_ID", "3001");
        intent.putExtra("GIFT_PACKAGE_NAME", "org.sample.game.blockslide");
        return intent;
    }

    /** Types the account and password into the login page and taps its button. */
    private static void logIn(AccountTransactionsActivity login, String account, String password)
            throws Exception {
        List<EditText> fields = all(login.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText(account);
        fields.get(1).setText(password);
        all(login.getWindow().getDecorView(), Button.class).get(0).performClick();
        assertTrue(waitUntil(login::isFinishing));
    }

    /** Starts the screen as Android does and keeps it to be closed after the test. */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        return all(root, type).get(0);
    }

    /** The views of that type under root, in layout order. */
    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    private static TextView findText(View root, String text) {
        for (TextView view : all(root, TextView.class)) {
            if (text.contentEquals(view.getText())) {
                return view;
            }
        }
        return null;
    }

    private static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }
}
