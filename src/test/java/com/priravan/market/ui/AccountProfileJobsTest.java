package com.priravan.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ScreenProbe.collectTexts;
import static unnamed.ScreenProbe.viewShowing;
import static unnamed.ScreenProbe.waitUntil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.azyx.play.R;
import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.FollowsInfo;
import com.priravan.market.model.GiftInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.AccountManager2;
import unnamed.AppPreferenceStore;
import unnamed.AppStateManager;
import unnamed.DrawGift;
import unnamed.DrawGiftRequest;
import unnamed.GiftManager;
import unnamed.MarketServerRule;
import unnamed.ScreenProbe;
import unnamed.SessionState;

/**
 * The account's profile jobs through its screens, against the market server's stand-in
 * (stubs/marketserver) on 127.0.0.1: the profile screen, password change, logout, the account web
 * pages (register, account safety, password reset), prizes, the gifts taken in the number box and
 * a gift's expiry.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountProfileJobsTest {
    @Rule
    public final MarketServerRule server = new MarketServerRule();
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private String pageUrl;

    @After
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        AppPreferenceStore.getInstance(context).clearUserInfo();
        AppStateManager.getInstance().clearUserWealth();
        SessionState.getInstance(context).clear();
    }

    @Test
    public void profileScreenShowsTheAccount() throws Exception {
        PersoninformationActivity profile = openProfile("demo");
        assertTrue(texts(profile), shows(profile, context.getString(R.string.change_login_password)));
        // this account may not change its user name
        profile.findViewById(R.id.my_lin_username).performClick();
        assertEquals("用户名不能修改", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutWithTheProfileOpenClosesIt() throws Exception {
        PersoninformationActivity profile = openProfile("demo");
        profile.findViewById(R.id.my_logout).performClick();
        AccountLogoutActivity logout = open(AccountLogoutActivity.class, shadowOf(profile).getNextStartedActivity());
        viewShowing(logout.getWindow().getDecorView(), context.getString(R.string.ok)).performClick();
        assertTrue(waitUntil(profile::isFinishing));
        assertTrue(AppPreferenceStore.getInstance(context).hasNoLandToken());
    }

    @Test
    public void changedPasswordIsNeededForTheNextLogin() throws Exception {
        PersoninformationActivity profile = openProfile("demo");
        profile.findViewById(R.id.my_lin_reset_psw).performClick();
        ChangePasswordActivity change = open(ChangePasswordActivity.class, shadowOf(profile).getNextStartedActivity());
        change.findViewById(R.id.tv_commit).performClick();
        assertEquals(context.getString(R.string.anzhi_user_old_pwd_is_null), ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.et_old_pwd)).setText("demo123");
        ((EditText) change.findViewById(R.id.et_new_pwd)).setText("garden77");
        ((EditText) change.findViewById(R.id.et_confirm_pwd)).setText("garden77");
        change.findViewById(R.id.tv_commit).performClick();
        assertTrue(waitUntil(() -> context.getString(R.string.change_password_success)
                .equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // the login page it opens holds the account kept at login
        assertTrue(waitUntil(() -> shadowOf(change).peekNextStartedActivity() != null));
        assertEquals("demo", shadowOf(change).getNextStartedActivity().getStringExtra("login_account"));
        assertFalse("200".equals(AccountManager2.loginWithAccount(context, "demo", "demo123", null)[0]));
        logIn("demo", "garden77");
    }

    @Test
    public void userNameRowRenamesAnAccountThatMayDoSo() throws Exception {
        // the stand-in's account may change its user name
        server.data().getJSONObject("account").put("canUpdateAccount", true);
        logIn("demo", "demo123");
        // the home screen's avatar opens the personal page, its avatar the profile
        MainActivity home = open(MainActivity.class, new Intent(context, MainActivity.class));
        assertTrue(waitUntil(() -> home.findViewById(R.id.action_left_icon_lay) != null));
        home.findViewById(R.id.action_left_icon_lay).performClick();
        AccountPersonalActivity personal = open(AccountPersonalActivity.class, shadowOf(home).getNextStartedActivity());
        personal.findViewById(R.id.layout_gravatar).performClick();
        PersoninformationActivity profile = open(PersoninformationActivity.class,
                shadowOf(personal).getNextStartedActivity());
        assertTrue(texts(profile), waitUntil(() -> userName(profile).equals("demo")));
        profile.findViewById(R.id.my_lin_username).performClick();
        Intent opened = shadowOf(profile).getNextStartedActivity();
        assertNotNull(ShadowToast.getTextOfLatestToast(), opened);
        PersoninformationResetUserName rename = open(PersoninformationResetUserName.class, opened);
        GiftsAndAccountScreensTest.all(rename.getWindow().getDecorView(), EditText.class).get(0).setText("lumen_fox");
        GiftsAndAccountScreensTest.all(rename.getWindow().getDecorView(), Button.class).get(0).performClick();
        assertTrue(waitUntil(rename::isFinishing));
        // an account that logs in by its user name is sent to the login page with the new name
        assertTrue(waitUntil(profile::isFinishing));
        assertEquals("lumen_fox", shadowOf(profile).getNextStartedActivity().getStringExtra("login_account"));
        assertFalse("200".equals(AccountManager2.loginWithAccount(context, "demo", "demo123", null)[0]));
        assertEquals("lumen_fox", userName(openProfile("lumen_fox")));
    }

    @Test
    public void nickNameRowSendsANameThatIsNotEmpty() throws Exception {
        PersoninformationActivity profile = openProfile("demo");
        profile.findViewById(R.id.my_lin_nick_name).performClick();
        PersoninformationResetNickName nick = open(PersoninformationResetNickName.class,
                shadowOf(profile).getNextStartedActivity());
        EditText field = GiftsAndAccountScreensTest.all(nick.getWindow().getDecorView(), EditText.class).get(0);
        View commit = viewShowing(nick.getWindow().getDecorView(), context.getString(R.string.ok));
        field.setText(" ");
        commit.performClick();
        assertEquals(context.getString(R.string.person_information_nickname_toast), ShadowToast.getTextOfLatestToast());
        field.setText("Sunny Fox");
        commit.performClick();
        assertTrue(waitUntil(nick::isFinishing));
        assertEquals("Sunny Fox", server.data().getJSONObject("account").getString("nick"));
        assertTrue(waitUntil(() -> "Sunny Fox".equals(((TextView) profile.findViewById(R.id.my_nick_name)).getText().toString())));
        // the user name stays, also on the profile opened again
        assertEquals("demo", userName(profile));
        assertEquals("demo", userName(openProfile("demo")));
    }

    @Test
    public void giftDetailsShowTheExpiryOfTheList() throws Exception {
        Intent search = new Intent(context, GiftsSearchResultActivity.class);
        search.putExtra("EXTRA_SEARCH_TEXT", "weaver");
        GiftsSearchResultActivity results = open(GiftsSearchResultActivity.class, search);
        assertTrue(texts(results), waitUntil(() -> shows(results, "有效期至：2030-12-31")));
        ListView list = GiftsAndAccountScreensTest.all(results.getWindow().getDecorView(), ListView.class).get(0);
        list.performItemClick(null, list.getHeaderViewsCount(), list.getHeaderViewsCount());
        GiftDetailActivity detail = open(GiftDetailActivity.class, shadowOf(results).getNextStartedActivity());
        assertTrue(texts(detail), waitUntil(() -> shows(detail, "有效期至：2030-12-31")));
    }

    @Test
    public void guestPersonalPageShowsItsFeedbackRow() throws Exception {
        AccountPersonalActivity personal = open(AccountPersonalActivity.class,
                new Intent(context, AccountPersonalActivity.class));
        assertTrue(texts(personal), waitUntil(() -> shows(personal, "意见反馈")));
    }

    @Test
    public void drawnPrizesAreListedAndTheOverdueOnesCleared() throws Exception {
        logIn("demo", "demo123");
        // the first prize keeps for 30 days, the second is overdue at once (data.json)
        for (int i = 0; i < 2; i++) {
            assertEquals(200, new DrawGiftRequest(context).setInput().setOutput(new DrawGift()).request());
        }
        // my prizes, as the personal page's 奖品 entry opens them
        AccountPersonalActivity personal = open(AccountPersonalActivity.class,
                new Intent(context, AccountPersonalActivity.class));
        assertTrue(texts(personal), waitUntil(() -> shows(personal, "奖品")));
        tap(viewShowing(personal.getWindow().getDecorView(), "奖品"));
        NumBoxActivity box = open(NumBoxActivity.class, shadowOf(personal).getNextStartedActivity());
        assertTrue(texts(box), waitUntil(() -> shows(box, "Block Slide gift pack")));
        assertFalse(texts(box), shows(box, "Word Weaver gift pack"));
        // the box's overdue entry shows, as the user has overdue prizes, and opens them
        assertTrue(texts(box), waitUntil(() -> shows(box, context.getString(R.string.action_menu_overdue))));
        tap(viewShowing(box.getWindow().getDecorView(), context.getString(R.string.action_menu_overdue)));
        OverduePrizeActivity overdue = open(OverduePrizeActivity.class, shadowOf(box).getNextStartedActivity());
        assertTrue(texts(overdue), waitUntil(() -> shows(overdue, "Word Weaver gift pack")));
        tap(viewShowing(overdue.getWindow().getDecorView(), context.getString(R.string.action_menu_clear)));
        ShadowLooper.idleMainLooper();
        viewShowing(ShadowDialog.getLatestDialog().getWindow().getDecorView(), context.getString(R.string.ok)).performClick();
        assertTrue(waitUntil(overdue::isFinishing));
        assertEquals(1001, shadowOf(overdue).getResultCode());
    }

    @Test
    public void personalPageCountsAreThoseOfTheListsTheyOpen() throws Exception {
        MainActivity home = open(MainActivity.class, new Intent(context, MainActivity.class));
        logIn("demo", "demo123");
        // three gifts taken, three prizes drawn (the second overdue at once, data.json)
        for (String id : new String[] {"3001", "3002", "3003"}) {
            GiftInfo gift = new GiftInfo();
            gift.setGiftId(id);
            GiftManager.getInstance(context).obtainGift(1, gift, false, "", null, 0);
        }
        for (int i = 0; i < 3; i++) {
            assertEquals(200, new DrawGiftRequest(context).setInput().setOutput(new DrawGift()).request());
        }
        // the personal page, as the home screen's avatar opens it
        assertTrue(waitUntil(() -> home.findViewById(R.id.action_left_icon_lay) != null));
        home.findViewById(R.id.action_left_icon_lay).performClick();
        AccountPersonalActivity personal = open(AccountPersonalActivity.class, shadowOf(home).getNextStartedActivity());
        assertTrue(texts(personal), waitUntil(() -> texts(personal).contains("奖品\n2\n存号箱\n3\n关注\n0\n")));
        // three apps followed, as their details' follow button does
        JSONArray apps = ScreenProbe.data().getJSONArray("apps");
        FollowsInfo info = null;
        for (int i = 0; i < 3; i++) {
            info = new FollowsInfo();
            info.setId(apps.getJSONObject(i).getLong("id"));
            info.setPackageName(apps.getJSONObject(i).getString("pkg"));
            AppManager.getInstance(context).followApp(null, info, "", null);
        }
        assertTrue(texts(personal), waitUntil(() -> texts(personal).contains("关注\n3\n")));
        // and one of them no more
        AppManager.getInstance(context).removeFollow(info, "");
        assertTrue(texts(personal), waitUntil(() -> texts(personal).contains("关注\n2\n")));
        // 我的奖品 lists the two prizes, and its load leaves the counts as they are
        tap(viewShowing(personal.getWindow().getDecorView(), "奖品"));
        NumBoxActivity prizes = open(NumBoxActivity.class, shadowOf(personal).getNextStartedActivity());
        assertTrue(texts(prizes), waitUntil(() -> shows(prizes, "Block Slide gift pack") && shows(prizes, "Sudoku Garden gift pack")));
        ShadowLooper.idleMainLooper();
        assertTrue(texts(personal), texts(personal).contains("奖品\n2\n存号箱\n3\n关注\n2\n"));
        tap(viewShowing(personal.getWindow().getDecorView(), "存号箱"));
        NumBoxActivity box = open(NumBoxActivity.class, shadowOf(personal).getNextStartedActivity());
        assertTrue(texts(box), waitUntil(() -> shows(box, "Block Slide starter pack") && shows(box, "Word Weaver starter pack")));
        tap(viewShowing(personal.getWindow().getDecorView(), "关注"));
        MyFollowActivity follows = open(MyFollowActivity.class, shadowOf(personal).getNextStartedActivity());
        assertTrue(texts(follows), waitUntil(() -> ScreenProbe.listIn(follows.getWindow().getDecorView()).getCount() == 2));
    }

    @Test
    @Config(qualifiers = "land-hdpi")
    public void numberBoxInLandscapeKeepsItsTabs() throws Exception {
        logIn("demo", "demo123");
        for (String id : new String[] {"3001", "3002"}) {
            GiftInfo gift = new GiftInfo();
            gift.setGiftId(id);
            GiftManager.getInstance(context).obtainGift(1, gift, false, "", null, 0);
        }
        NumBoxActivity box = open(NumBoxActivity.class, new Intent(context, NumBoxActivity.class).putExtra("EXTRA_TYPE", 1));
        assertTrue(texts(box), waitUntil(() -> shows(box, "Block Slide starter pack")));
        // its tabs stay on the screen, at its bottom
        View bar = box.findViewById(R.id.tab_bar);
        assertTrue(bar != null && bar.isShown());
    }

    @Test
    public void accountRegisteredOnTheWapPageLogsIn() throws Exception {
        // as the number registration hands over to it when the number can't be registered
        WapRegisterActivity register = openPage(WapRegisterActivity.class);
        assertTrue(page(pageUrl, null).contains("<form method=\"post\">"));
        // the form's submit: the answer page closes the screen through its bridge
        assertTrue(page(pageUrl, "account=fern&password=moss42").contains("AnzhiActivitys.closePage();"));
        bridge(register).closePage();
        assertTrue(register.isFinishing());
        logIn("fern", "moss42");
    }

    @Test
    public void numberBoundOnTheSafetyPageResetsThePassword() throws Exception {
        // as the personal page's 账号安全 row opens it
        WapBindActivity bind = openPage(WapBindActivity.class);
        assertTrue(page(pageUrl, "account=demo&password=demo123&mobile=13800000001").contains("closePage();"));
        bridge(bind).closePage();
        // as the login page's reset link opens it: a number not bound to the account resets nothing
        openPage(WapResetPasswordActivity.class);
        assertFalse(page(pageUrl, "account=demo&mobile=13800000002&password=fern88").contains("closePage();"));
        assertTrue(page(pageUrl, "account=demo&mobile=13800000001&password=fern88").contains("closePage();"));
        logIn("demo", "fern88");
    }

    /** Logs in, then taps the avatar of the personal page, as the home screen's account entry opens it. */
    private PersoninformationActivity openProfile(String account) throws Exception {
        logIn(account, "demo123");
        AccountPersonalActivity personal = open(AccountPersonalActivity.class,
                new Intent(context, AccountPersonalActivity.class));
        personal.findViewById(R.id.layout_gravatar).performClick();
        PersoninformationActivity profile = open(PersoninformationActivity.class,
                shadowOf(personal).getNextStartedActivity());
        assertTrue(texts(profile), waitUntil(() -> userName(profile).equals(account)));
        return profile;
    }

    /** The profile's 用户名 row, empty while the profile loads. */
    private static String userName(PersoninformationActivity profile) {
        TextView row = profile.findViewById(R.id.my_user_name);
        return row == null ? "" : row.getText().toString();
    }

    /** Logs in on the login page as a user does. */
    private void logIn(String account, String password) throws Exception {
        AccountTransactionsActivity login = open(AccountTransactionsActivity.class,
                new Intent(context, AccountTransactionsActivity.class));
        List<EditText> fields = GiftsAndAccountScreensTest.all(login.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText(account);
        fields.get(1).setText(password);
        GiftsAndAccountScreensTest.all(login.getWindow().getDecorView(), Button.class).get(0).performClick();
        assertTrue(waitUntil(login::isFinishing));
    }

    /** Starts an account web page as its callers do (no extras), keeping the address it loads. */
    private <T extends WebPageBaseActivity> T openPage(Class<T> type) throws Exception {
        ActivityController<T> screen = Robolectric.buildActivity(type, new Intent(context, type)).create();
        screens.add(screen);
        WebView view = screen.get().getWebFrame().getWebView();
        // on resume the page is called (javascript:anzhiOnResume()), so the address is read before
        assertTrue(waitUntil(() -> String.valueOf(shadowOf(view).getLastLoadedUrl()).contains("/wap/")));
        pageUrl = shadowOf(view).getLastLoadedUrl();
        return screen.start().resume().visible().get();
    }

    private static AnzhiJavaScriptInterface bridge(WebPageBaseActivity page) {
        return (AnzhiJavaScriptInterface) shadowOf(page.getWebFrame().getWebView())
                .getJavascriptInterface(AnzhiJavaScriptInterface.INTERFACE_NAME);
    }

    /** The page at url as a web view gets it, or with form its form as its submit button sends it. */
    private static String page(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Starts the screen as Android does and keeps it to be closed after the test. */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Taps the view, or the nearest of its parents that takes taps. */
    private static void tap(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static boolean shows(Activity activity, String text) {
        return ScreenProbe.shows(activity.getWindow().getDecorView(), text);
    }

    private static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }
}
