package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.LaunchActionInfo;
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.model.LaunchSearchInfo;
import com.priravan.market.model.LaunchWebInfo;
import com.priravan.market.ui.ActionWebPageActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SearchActivity;
import com.priravan.market.ui.WebPageActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the launch definitions that banners, pushes, splashes, ads and web pages carry into
 * launch infos and opens the screen each one names.
 * <p>
 * A launch definition is a JSON object: TYPE (the page it opens), NAME, DESC, EXTRA1 to EXTRA3,
 * ID (kept so that {@link #getLaunchInfo(long)} finds it again), LOCAL_CUSTOM_TITLE (a title the
 * list gives the entry; it replaces NAME), and by TYPE: 65552 web page (URL, FLAGS), 1507328
 * activity page (URL, ACTION, ACTION_TYPE), 6291456 search (KEYWORD), 17825792 app details
 * (APP_ID, APP_NAME, TAB_TYPE, PACKAGE_NAME, VERSION_CODE); the home tabs that MainActivity
 * switches to take no more fields.
 */
public class LaunchManager {

    public static final int TYPE_WEB = 65552;
    public static final int TYPE_ACTION = 1507328;
    public static final int TYPE_SEARCH = 6291456;
    public static final int TYPE_APP_DETAIL = 17825792;

    /** The home tabs and pages that MainActivity opens for a launch info it is handed. */
    private static final int[] MAIN_TYPES = { 1114112, 1245184, 2031616, 4259840, 4325376,
            4915200, 4980736, 42008576, 42074112, 42139648, 56426496 };

    private static LaunchManager instance;

    private final Map<Long, LaunchBaseInfo> launchInfos = new HashMap<Long, LaunchBaseInfo>();

    public static synchronized LaunchManager getInstance() {
        if (instance == null) {
            instance = new LaunchManager();
        }
        return instance;
    }

    /**
     * The launch info of a definition given as JSON text; null when it is empty or no JSON.
     */
    public LaunchBaseInfo parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return parse(new JSONObject(json));
        } catch (JSONException e) {
            Logger.logError(e);
            return null;
        }
    }

    /**
     * The launch info of a definition; null for a null object.
     */
    public LaunchBaseInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        int type = json.optInt("TYPE");
        LaunchBaseInfo info;
        switch (type) {
            case TYPE_WEB:
                LaunchWebInfo web = new LaunchWebInfo();
                web.setFlags(json.optInt("FLAGS"));
                info = web;
                break;
            case TYPE_ACTION:
                LaunchActionInfo action = new LaunchActionInfo();
                action.setAction(json.optString("ACTION"));
                action.setActionType(json.optInt("ACTION_TYPE"));
                info = action;
                break;
            case TYPE_SEARCH:
                LaunchSearchInfo search = new LaunchSearchInfo();
                search.setKeyword(json.optString("KEYWORD"));
                info = search;
                break;
            case TYPE_APP_DETAIL:
                LaunchAppDetailInfo detail = new LaunchAppDetailInfo();
                detail.setAppId(json.optLong("APP_ID"));
                detail.setAppName(json.optString("APP_NAME"));
                detail.setTabType(json.optInt("TAB_TYPE"));
                // the app it opens, as the exit ad checks it before the launch
                BaseItemInfo app = new BaseItemInfo();
                app.setAppId(detail.getAppId());
                app.setAppName(detail.getAppName());
                app.setPackageName(json.optString("PACKAGE_NAME"));
                app.setVersionCode(json.optInt("VERSION_CODE"));
                detail.setAdsInfo(app);
                info = detail;
                break;
            default:
                info = new LaunchBaseInfo();
                break;
        }
        info.setType(type);
        String title = json.optString("LOCAL_CUSTOM_TITLE");
        info.setName(TextUtils.isEmpty(title) ? json.optString("NAME") : title);
        info.setDesc(json.optString("DESC"));
        info.setExtra1(json.optString("EXTRA1", null));
        info.setExtra2(json.optString("EXTRA2", null));
        info.setExtra3(json.optString("EXTRA3", null));
        info.setTrackTag(json.optInt("FLG"));
        String url = json.optString("URL", null);
        if (url != null) {
            info.setInfo(info.getName(), url, info.getDesc());
        }
        if (json.has("ID")) {
            synchronized (launchInfos) {
                launchInfos.put(json.optLong("ID"), info);
            }
        }
        return info;
    }

    /**
     * The launch info parsed before under this id; null when there is none.
     */
    public LaunchBaseInfo getLaunchInfo(long id) {
        synchronized (launchInfos) {
            return launchInfos.get(id);
        }
    }

    /**
     * Whether launch infos of this type open a screen here.
     */
    public boolean isSupported(int type) {
        if (type == TYPE_WEB || type == TYPE_ACTION || type == TYPE_SEARCH
                || type == TYPE_APP_DETAIL) {
            return true;
        }
        for (int mainType : MAIN_TYPES) {
            if (mainType == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether an entry with this launch info is left out: the info opens nothing here. An entry
     * without a launch info has nothing to hide.
     */
    public boolean isLaunchHidden(Context context, LaunchBaseInfo info) {
        return info != null && !isSupported(info.getType());
    }

    public void launch(LaunchBaseInfo info, Context context, int from) {
        launch(info, context, from, null);
    }

    /**
     * Launch from the entry at a position of a list.
     */
    public boolean launch(LaunchBaseInfo info, int position, MarketBaseActivity activity, int from,
            String extra) {
        return launch(info, activity, from, extra);
    }

    /**
     * Launch of a target given as text: a launch definition in JSON, else a web address.
     */
    public boolean launch(String target, MarketBaseActivity activity, int from, String extra) {
        if (TextUtils.isEmpty(target)) {
            return false;
        }
        if (target.trim().startsWith("{")) {
            return launch(parse(target), activity, from, extra);
        }
        LaunchWebInfo web = new LaunchWebInfo();
        web.setType(TYPE_WEB);
        web.setInfo(null, target, null);
        return launch(web, activity, from, extra);
    }

    /**
     * Opens the screen the launch info names.
     *
     * @param from where the launch comes from, handed to the screen
     * @param extra what the caller adds (an id, a title or a key), handed to the screen
     * @return false when the info opens nothing here
     */
    public boolean launch(LaunchBaseInfo info, Context context, int from, String extra) {
        if (info == null || context == null || !isSupported(info.getType())) {
            return false;
        }
        Intent intent = new Intent();
        switch (info.getType()) {
            case TYPE_WEB:
                intent.setClass(context, WebPageActivity.class);
                intent.putExtra("EXTRA_URL", info.getUrl());
                intent.putExtra("EXTRA_TITLE", info.getName());
                intent.putExtra("EXTRA_ID", extra);
                intent.putExtra("EXTRA_FROM", from);
                break;
            case TYPE_ACTION:
                intent.setClass(context, ActionWebPageActivity.class);
                intent.putExtra("ACTION_URL", info.getUrl());
                intent.putExtra("ACTION_NAME", info.getName());
                intent.putExtra("ACTION_FROM", from);
                intent.putExtra("EXTRA_FROM", from);
                break;
            case TYPE_SEARCH:
                intent.setClass(context, SearchActivity.class);
                if (info instanceof LaunchSearchInfo) {
                    intent.putExtra("SEARCH_KEYWORDS", ((LaunchSearchInfo) info).getKeyword());
                }
                intent.putExtra("EXTRA_IS_FROM_LAUNCH", true);
                break;
            case TYPE_APP_DETAIL:
                intent.setClass(context, AppDetailsActivity.class);
                AppInfo app = new AppInfo();
                if (info instanceof LaunchAppDetailInfo) {
                    LaunchAppDetailInfo detail = (LaunchAppDetailInfo) info;
                    app.setAppId(detail.getAppId());
                    app.setName(detail.getAppName());
                    intent.putExtra("EXETRA_DATA_TABINDEX", detail.getTabType());
                }
                intent.putExtra("EXTRA_DATA", app);
                intent.putExtra("EXTRA_FROM_WHERE", from);
                break;
            default:
                intent.setClass(context, MainActivity.class);
                intent.putExtra("EXTRA_FORCE_SWITCH", true);
                intent.putExtra("EXTRA_LAUNCH_INFO", info);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
        }
        startActivity(context, intent);
        return true;
    }

    /**
     * Counts that a channel page was shown, with the parameters it was opened with.
     */
    public void launch(MarketBaseActivity activity, BaseChannelView channel, Object... params) {
        StringBuilder value = new StringBuilder(channel.getClass().getSimpleName());
        if (params != null) {
            for (Object param : params) {
                value.append(',').append(param);
            }
        }
        TableAnalysisDao.getInstance().record("channel_launch", value.toString());
    }

    /**
     * Starts the activity; from a context that is no activity it starts in a new task.
     */
    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }
}
