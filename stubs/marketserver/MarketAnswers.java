package marketserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the market server: the answer to each request KEY, computed from the request and
 * {@link MarketData}. Every answer holds KEY (the request's), CODE (200 when done) and TMS (the
 * server's clock in seconds), and the fields the request's handleBody reads. A KEY it doesn't know
 * gets CODE 404, which BaseRequest.processResponse returns without parsing.
 */
public class MarketAnswers {

    /** Fills the answer to one request and gives its CODE. */
    interface Answer {
        int fill(Call call, JSONObject out) throws JSONException;
    }

    /** Sort orders of the app lists. */
    private static final Comparator<JSONObject> BY_RATING = new Comparator<JSONObject>() {
        @Override
        public int compare(JSONObject a, JSONObject b) {
            int c = b.optInt("rating") - a.optInt("rating");
            return c != 0 ? c : Long.compare(b.optLong("dl"), a.optLong("dl"));
        }
    };
    private static final Comparator<JSONObject> BY_DOWNLOADS = new Comparator<JSONObject>() {
        @Override
        public int compare(JSONObject a, JSONObject b) {
            return Long.compare(b.optLong("dl"), a.optLong("dl"));
        }
    };
    private static final Comparator<JSONObject> BY_UPDATE = new Comparator<JSONObject>() {
        @Override
        public int compare(JSONObject a, JSONObject b) {
            return b.optString("updated").compareTo(a.optString("updated"));
        }
    };

    /** What the app list keys append after each app array. */
    private enum Tail { TAGS, RANK, RANK_TEXT, CATEGORY, HIT, LABEL }

    private final MarketData data;
    private final Map<String, Answer> answers = new HashMap<String, Answer>();

    MarketAnswers(MarketData data) {
        this.data = data;
        registerSession();
        registerAppLists();
        registerSearch();
        registerDetails();
        registerGifts();
        registerAccount();
        registerForum();
        registerActions();
        registerPushAndAds();
        registerReports();
    }

    /** One request as the server sees it. */
    class Call {
        final JSONObject request;
        final String sid;

        Call(JSONObject request, String sid) {
            this.request = request;
            this.sid = sid;
        }

        String key() {
            return request.optString("KEY");
        }

        /** LIST_INDEX_START, else START, else (PAGE - 1) * SIZE. */
        int start() {
            if (request.has("LIST_INDEX_START")) {
                return Math.max(0, request.optInt("LIST_INDEX_START"));
            }
            if (request.has("START")) {
                return Math.max(0, request.optInt("START"));
            }
            if (request.has("PAGE")) {
                return Math.max(0, request.optInt("PAGE") - 1) * size();
            }
            return 0;
        }

        int size() {
            int size = request.optInt("LIST_INDEX_SIZE", request.optInt("SIZE", 20));
            return size > 0 ? size : 20;
        }

        JSONObject account() {
            return data.account(sid);
        }
    }

    /**
     * The answer to a request, enciphering aside.
     *
     * @param sid the X-Sid header, null when none
     */
    JSONObject answer(JSONObject request, String sid) {
        JSONObject out = new JSONObject();
        String key = request.optString("KEY");
        try {
            out.put("KEY", key);
            out.put("TMS", System.currentTimeMillis() / 1000);
            Answer answer = answers.get(key);
            if (answer == null) {
                out.put("CODE", 404);
                out.put("MSG", "Unknown request " + key);
            } else {
                out.put("CODE", answer.fill(new Call(request, sid), out));
            }
        } catch (JSONException e) {
            try {
                out.put("CODE", 500);
                out.put("MSG", String.valueOf(e.getMessage()));
            } catch (JSONException ignored) {
                // out holds KEY already
            }
        }
        return out;
    }

    private void put(Answer answer, String... keys) {
        for (String key : keys) {
            answers.put(key, answer);
        }
    }

    private static <T> List<T> page(List<T> items, Call call) {
        int start = Math.min(call.start(), items.size());
        return items.subList(start, Math.min(items.size(), start + call.size()));
    }

    /** LIST_NEXT_INDEX_START when more follow. */
    private static void putNext(JSONObject out, Call call, int total) throws JSONException {
        int next = call.start() + call.size();
        if (next < total) {
            out.put("LIST_NEXT_INDEX_START", next);
        }
    }

    private static String now() {
        return timeIn(0);
    }

    /** The time the given milliseconds from now, as now() writes it. */
    private static String timeIn(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(System.currentTimeMillis() + millis));
    }

    private static boolean contains(String text, String word) {
        return text != null && text.toLowerCase(Locale.US).contains(word);
    }

    // ---------------------------------------------------------------- session and batches

    private void registerSession() {
        // LOGIN_NEW: ACCOUNT is the login token of an earlier USER_LOGIN, SID the one held.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                String sid = call.request.optString("SID", "");
                if (sid.length() == 0 || "null".equals(sid)) {
                    sid = "sid-" + UUID.randomUUID();
                    data.guests.add(sid);
                }
                String token = call.request.optString("ACCOUNT", "");
                for (JSONObject account : new ArrayList<JSONObject>(data.accounts.values())) {
                    if (token.length() > 0 && token.equals(account.optString("token"))) {
                        data.logins.put(sid, account.optString("account"));
                    }
                }
                out.put("SID", sid);
                out.put("SEED", Long.toHexString(sid.hashCode() & 0xFFFFFFFFL));
                out.put("SUPPLIER_ID", "");
                return 200;
            }
        }, "LOGIN_NEW");
        // BATCH_REQUEST and its kin: one answer per request of REQUESTS, in order.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONArray requests = call.request.optJSONArray("REQUESTS");
                JSONArray responses = new JSONArray();
                for (int i = 0; requests != null && i < requests.length(); i++) {
                    JSONObject part = requests.optJSONObject(i);
                    responses.put(part == null ? new JSONObject() : answer(part, call.sid));
                }
                out.put("RESPONSES", responses);
                return 200;
            }
        }, "BATCH_REQUEST", "GET_UNLOGIN_INFO", "GET_UNLOGIN_LOTTERYDRAWINFO");
    }

    // ---------------------------------------------------------------- app lists

    /** Apps of a list: by CATEGORY_ID/CATEGORY/TAB_ID, TAG_ID/TAG_IDS/TAGS_ID, games only. */
    private List<JSONObject> select(Call call, boolean gamesOnly, Comparator<JSONObject> order) {
        JSONObject r = call.request;
        int category = r.optInt("CATEGORY_ID", r.optInt("CATEGORY", 0));
        String tags = r.optString("TAG_IDS", r.optString("TAGS_ID", r.optString("TAG_ID", "")));
        List<JSONObject> apps = new ArrayList<JSONObject>();
        for (JSONObject app : data.apps()) {
            if (gamesOnly && !data.isGame(app)) {
                continue;
            }
            if (category > 0 && category != app.optInt("cat")) {
                continue;
            }
            if (!hasTag(app, tags)) {
                continue;
            }
            apps.add(app);
        }
        Collections.sort(apps, order);
        return apps;
    }

    /** True when no tag is asked for or the app has one of them ("3", "[3,5]" or "3,5"). */
    private static boolean hasTag(JSONObject app, String tags) {
        String list = tags.replace("[", "").replace("]", "").replace("\"", "").trim();
        if (list.length() == 0 || "0".equals(list) || "-1".equals(list)) {
            return true;
        }
        JSONArray own = app.optJSONArray("tags");
        for (String tag : list.split(",")) {
            for (int i = 0; own != null && i < own.length(); i++) {
                if (tag.trim().equals(String.valueOf(own.optInt(i)))) {
                    return true;
                }
            }
        }
        return false;
    }

    JSONArray appRows(List<JSONObject> apps, int firstRank, Tail tail, String query)
            throws JSONException {
        JSONArray rows = new JSONArray();
        int rank = firstRank;
        for (JSONObject app : apps) {
            JSONArray row = data.appRow(app);
            if (tail == Tail.RANK) {
                row.put(++rank);
            } else if (tail == Tail.RANK_TEXT) {
                row.put(String.valueOf(++rank)).put(rank <= 3 ? 1 : 0);
            } else if (tail == Tail.CATEGORY) {
                JSONObject category = data.category(app.optInt("cat"));
                row.put(category == null ? "" : category.optString("name"));
            } else if (tail == Tail.HIT) {
                row.put(query != null && contains(app.optString("name"), query) ? 1 : 0)
                        .put("market");
            } else if (tail == Tail.LABEL) {
                row.put(data.isGame(app) ? "Game" : "App");
            }
            rows.put(row);
        }
        return rows;
    }

    /**
     * BANNER rows of the data file, for a list's first page: type 13, an app set; type 21 with
     * contents of mold 4, an app as a picture banner [21, title, position, time, app, display
     * type, launch (the app's details), [4, app id, picture]].
     */
    JSONArray bannerRows() throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject banner : data.list("banners")) {
            if (banner.optInt("type") == 21) {
                JSONObject app = data.app(banner.optLong("app"));
                if (app != null) {
                    rows.put(new JSONArray().put(21).put(banner.optString("title"))
                            .put(banner.optInt("position")).put(System.currentTimeMillis() / 1000)
                            .put(data.appRow(app)).put(0)
                            .put(new JSONObject().put("TYPE", 17825792).put("APP_ID", app.optLong("id"))
                                    .put("APP_NAME", app.optString("name")))
                            .put(new JSONArray().put(banner.optInt("mold")).put(app.optString("id"))
                                    .put(data.iconUrl(app))));
                }
                continue;
            }
            JSONArray apps = new JSONArray();
            JSONArray ids = banner.optJSONArray("apps");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject app = data.app(ids.optLong(i));
                if (app != null) {
                    apps.put(data.appRow(app));
                }
            }
            rows.put(new JSONArray().put(banner.optInt("type")).put(banner.optString("title"))
                    .put(banner.optInt("position")).put(System.currentTimeMillis() / 1000)
                    .put(apps).put(banner.optString("label")).put(banner.optString("summary")));
            rows.getJSONArray(rows.length() - 1).put(3, banner.optString("headline"));
        }
        return rows;
    }

    /**
     * An app list answer: DATA (paged), COUNT (the page size) and SIZE (the rows of this page, where
     * a first page's next one starts), LIST_NEXT_INDEX_START, BANNER.
     */
    private Answer appList(final boolean gamesOnly, final Comparator<JSONObject> order,
            final Tail tail, final boolean banners) {
        return new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                List<JSONObject> apps = select(call, gamesOnly, order);
                out.put("DATA", appRows(page(apps, call), call.start(), tail, null));
                out.put("COUNT", call.size());
                out.put("SIZE", page(apps, call).size());
                putNext(out, call, apps.size());
                if (banners && call.start() == 0) {
                    out.put("BANNER", bannerRows());
                }
                return 200;
            }
        };
    }

    private void registerAppLists() {
        put(appList(false, BY_RATING, Tail.TAGS, true), "FEATURED_PAGE", "FEATURED_LIST_APP",
                "FEATURED_LIST", "FEATURED_MORE", "HOME_TAB_LIST", "WELL_CHOOSEN_LIST",
                "APP_LIST", "APP_FILTER_LIST");
        put(appList(false, BY_RATING, Tail.TAGS, false), "WELL_CHOSEN_APP_LIST",
                "SEARCH_RECOMMEND", "DOWNLOAD_RECOMMEND_LIST", "HOT_APP_BANNERS", "TAG_APPS",
                "TAG_MOREOVER_LIST", "GET_BANNER", "PRIVILEGE_GIFT");
        put(appList(true, BY_DOWNLOADS, Tail.TAGS, false), "ONLINE_GAME_LIST",
                "CONSOLE_GAME_LIST");
        put(appList(true, BY_DOWNLOADS, Tail.CATEGORY, false), "HOT_DEPOT_ALL");
        put(appList(false, BY_DOWNLOADS, Tail.RANK, false), "TOP_LIST_ALL");
        put(appList(false, BY_UPDATE, Tail.RANK, false), "HOME_SOARING");
        // RECOMMEND_LIST_DISCOVERY: the discover tab's list, which reads BANNER on every page.
        final Answer discover = appList(false, BY_RATING, Tail.TAGS, true);
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                int code = discover.fill(call, out);
                if (!out.has("BANNER")) {
                    out.put("BANNER", new JSONArray());
                }
                return code;
            }
        }, "RECOMMEND_LIST_DISCOVERY");
        // RANK_APP_LIST: TAB_ID 1 all apps, 2 games, other tabs a category.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                int tab = call.request.optInt("TAB_ID");
                if (tab > 2) {
                    call.request.put("CATEGORY_ID", tab);
                }
                List<JSONObject> apps = select(call, tab == 2, BY_DOWNLOADS);
                out.put("DATA", appRows(page(apps, call), call.start(), Tail.RANK_TEXT, null));
                out.put("TAB_ID", tab);
                out.put("STYLE", 0);
                putNext(out, call, apps.size());
                return 200;
            }
        }, "RANK_APP_LIST");
        // CUSTOM_APP_BANNER_LIST: the rankings as RANK_APP_LIST ranks them (TAB_ID -1 the first
        // tab, an id of no tab none), rows [1 (an app), app row]; TAB_NEED 1 adds the tabs as
        // TAB [id, name, count].
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                int tab = call.request.optInt("TAB_ID") == -1 ? 1 : call.request.optInt("TAB_ID");
                if (tab > 2) {
                    call.request.put("CATEGORY_ID", tab);
                }
                List<JSONObject> apps = tab < 1 ? new ArrayList<JSONObject>() : select(call, tab == 2, BY_DOWNLOADS);
                JSONArray rows = new JSONArray();
                for (JSONObject app : page(apps, call)) {
                    rows.put(new JSONArray().put(1).put(data.appRow(app)));
                }
                out.put("DATA", rows);
                putNext(out, call, apps.size());
                if (call.request.optInt("TAB_NEED") == 1) {
                    out.put("TAB", new JSONArray()
                            .put(new JSONArray().put(1).put("Apps").put(data.apps().size()))
                            .put(new JSONArray().put(2).put("Games").put(select(call, true, BY_DOWNLOADS).size()))
                            .toString());
                }
                return 200;
            }
        }, "CUSTOM_APP_BANNER_LIST");
        // TAG_APP_LIST: a category's apps, with its tags as TAG_LIST [id, name, description, type].
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                List<JSONObject> apps = select(call, false, BY_DOWNLOADS);
                out.put("DATA", appRows(page(apps, call), call.start(), Tail.TAGS, null));
                putNext(out, call, apps.size());
                JSONArray tags = new JSONArray();
                for (JSONObject tag : tagsOf(select(withoutTag(call), false, BY_DOWNLOADS))) {
                    tags.put(new JSONArray().put(tag.optInt("id")).put(tag.optString("name"))
                            .put(tag.optString("description")).put(tag.optInt("type")));
                }
                out.put("TAG_LIST", tags);
                return 200;
            }
        }, "TAG_APP_LIST");
        // SOFT_CATEGORY_LIST_TAG: CATEGORY_GROUP [id, name, icon, [[tag id, name, icon, type]], type].
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                int type = call.request.optInt("CATE_TYPE");
                JSONArray groups = new JSONArray();
                for (JSONObject category : data.list("categories")) {
                    if (type > 0 && category.optInt("type") != type) {
                        continue;
                    }
                    JSONObject filter = new JSONObject().put("CATEGORY_ID", category.optInt("id"));
                    JSONArray tags = new JSONArray();
                    for (JSONObject tag : tagsOf(select(new Call(filter, null), false, BY_RATING))) {
                        tags.put(new JSONArray().put(tag.optInt("id")).put(tag.optString("name"))
                                .put(data.imageUrl("tag", tag.optInt("id"))).put(tag.optInt("type")));
                    }
                    groups.put(new JSONArray().put(category.optInt("id")).put(category.optString("name"))
                            .put(data.imageUrl("category", category.optInt("id"))).put(tags)
                            .put(category.optInt("type")));
                }
                out.put("CATEGORY_GROUP", groups);
                return 200;
            }
        }, "SOFT_CATEGORY_LIST_TAG");
        // COLUMN_LIST: the categories as channels [id, name, type, chosen, editable] (the
        // category's "column" [chosen, editable]).
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONArray rows = new JSONArray();
                for (JSONObject category : data.list("categories")) {
                    JSONArray column = category.optJSONArray("column");
                    rows.put(new JSONArray().put(category.optInt("id")).put(category.optString("name"))
                            .put(category.optInt("type")).put(column == null ? 0 : column.optInt(0))
                            .put(column == null ? 1 : column.optInt(1)));
                }
                out.put("DATA", rows);
                return 200;
            }
        }, "COLUMN_LIST");
        // RECOMMEND_THREAD_LIST: a channel's rows (CID a category), newest first: the threads of
        // the forums whose "column" it is, each forum's block first [-104, name, icon,
        // description, tags]; a channel no forum names lists every thread, after a daily block
        // [-101, title, [2 rows]], a titled list [-102, title, rows] of the most read and an
        // operation item [-103, item] that jumps to the first forum's channel.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                int column = call.request.optInt("CID");
                JSONArray blocks = new JSONArray();
                List<String> forums = new ArrayList<String>();
                for (JSONObject forum : data.list("forums")) {
                    if (forum.optInt("column") == column) {
                        forums.add(forum.optString("id"));
                        blocks.put(new JSONArray().put(-104).put(forum.optString("name"))
                                .put(data.imageUrl("forum", forum.optString("id"))).put(forum.optString("description"))
                                .put(new JSONArray().put(forum.optInt("themes") + " threads").put(forum.optInt("posts") + " posts")));
                    }
                }
                List<JSONObject> posts = new ArrayList<JSONObject>();
                for (JSONObject post : new ArrayList<JSONObject>(data.posts)) {
                    if (forums.isEmpty() || forums.contains(post.optString("forum"))) {
                        posts.add(0, post);
                    }
                }
                if (forums.isEmpty()) {
                    List<JSONObject> read = mostRead();
                    JSONObject first = data.list("forums").get(0);
                    blocks.put(new JSONArray().put(-101).put("Daily picks").put(new JSONArray()
                            .put(data.postRow(read.get(0))).put(data.postRow(read.get(1)))));
                    blocks.put(new JSONArray().put(-102).put("Most read").put(new JSONArray()
                            .put(data.postRow(read.get(2))).put(data.postRow(read.get(3)))));
                    blocks.put(new JSONArray().put(-103).put(new JSONObject().put("DISPLAY_TYPE", 2)
                            .put("TEXT", first.optString("name")).put("DATA", new JSONObject()
                                    .put("OPERATION_TYPE", 1).put("ID", first.optInt("column"))).toString()));
                }
                JSONArray rows = call.start() == 0 ? blocks : new JSONArray();
                for (JSONObject post : page(posts, call)) {
                    rows.put(data.postRow(post));
                }
                out.put("DATA", rows);
                return 200;
            }
        }, "RECOMMEND_THREAD_LIST");
        // RECOMMEND_IMAGE2: the channel's carousel, the three most read threads [title, picture,
        // thread id, thread page].
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                List<JSONObject> posts = mostRead();
                JSONArray rows = new JSONArray();
                for (JSONObject post : posts.subList(0, Math.min(3, posts.size()))) {
                    rows.put(new JSONArray().put(post.optString("title"))
                            .put(data.imageUrl("banner", "thread-" + post.optLong("id"))).put(post.optLong("id"))
                            .put(data.getBaseUrl() + "/forum/thread/" + post.optLong("id")));
                }
                out.put("DATA", rows);
                return 200;
            }
        }, "RECOMMEND_IMAGE2");
        // GET_RECOMMEND_NEW and its kin: recommendation rows of type 1 [1, title, pinyin, package,
        // start time, extra, app array, summary, search key, subtitle].
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                boolean games = "GET_RECOMMEND_GAME".equals(call.key())
                        || "BBS_GET_RECOMMEND_NEW".equals(call.key());
                JSONArray rows = new JSONArray();
                for (JSONObject app : page(select(call, games, BY_RATING), call)) {
                    rows.put(new JSONArray().put(1).put(app.optString("name")).put("")
                            .put(app.optString("pkg")).put(System.currentTimeMillis() / 1000)
                            .put("").put(data.appRow(app)).put(app.optString("brief"))
                            .put(app.optString("name")).put(app.optString("brief")));
                }
                out.put("DATA", rows);
                return 200;
            }
        }, "GET_RECOMMEND_NEW", "GET_RECOMMEND_GAME", "GET_RECOMMEND_APP", "BBS_GET_RECOMMEND_NEW");
        // MAIN_PAGE_TAB: the tabs beside the home page; this catalogue has none.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                out.put("DATA_GAME", "");
                out.put("DATA_COORPERATE", "");
                return 200;
            }
        }, "MAIN_PAGE_TAB");
    }

    private Call withoutTag(Call call) throws JSONException {
        JSONObject request = new JSONObject(call.request.toString());
        request.remove("TAG_ID");
        return new Call(request, call.sid);
    }

    /** The tags the given apps carry, in data file order. */
    private List<JSONObject> tagsOf(List<JSONObject> apps) {
        List<JSONObject> tags = new ArrayList<JSONObject>();
        for (JSONObject tag : data.list("tags")) {
            for (JSONObject app : apps) {
                if (hasTag(app, tag.optString("id"))) {
                    tags.add(tag);
                    break;
                }
            }
        }
        return tags;
    }

    // ---------------------------------------------------------------- search

    /** Apps whose name, package, brief, category or tags hold the query (lower case). */
    private List<JSONObject> search(String query) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        String word = query == null ? "" : query.trim().toLowerCase(Locale.US);
        if (word.length() == 0) {
            return found;
        }
        for (JSONObject app : data.apps()) {
            JSONObject category = data.category(app.optInt("cat"));
            if (contains(app.optString("name"), word) || contains(app.optString("pkg"), word)
                    || contains(app.optString("brief"), word)
                    || (category != null && contains(category.optString("name"), word))
                    || contains(data.tagNames(app).toString(), word)) {
                found.add(app);
            }
        }
        Collections.sort(found, BY_DOWNLOADS);
        return found;
    }

    /** Apps whose developer is the given author, most downloaded first. */
    private List<JSONObject> byAuthor(String author) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject app : data.apps()) {
            if (app.optString("dev").equalsIgnoreCase(author.trim())) {
                found.add(app);
            }
        }
        Collections.sort(found, BY_DOWNLOADS);
        return found;
    }

    /** The news of the data file about the given apps, newest first. */
    private List<JSONObject> newsOf(List<JSONObject> apps) {
        List<JSONObject> news = new ArrayList<JSONObject>();
        for (JSONObject item : data.list("news")) {
            for (JSONObject app : apps) {
                if (item.optLong("app") == app.optLong("id")) {
                    news.add(item);
                }
            }
        }
        Collections.sort(news, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("time").compareTo(a.optString("time"));
            }
        });
        return news;
    }

    /** The apps the news are about, each once. */
    private List<JSONObject> newsApps(List<JSONObject> news) {
        List<JSONObject> apps = new ArrayList<JSONObject>();
        for (JSONObject item : news) {
            JSONObject app = data.app(item.optLong("app"));
            if (app != null && !apps.contains(app)) {
                apps.add(app);
            }
        }
        return apps;
    }

    private String newsUrl(JSONObject item) {
        return data.getBaseUrl() + "/news/" + item.optLong("id");
    }

    /** A news entry's day in seconds, as TMS. */
    private static long newsTime(JSONObject item) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(item.optString("time")).getTime() / 1000;
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    private void registerSearch() {
        // SEARCH_FUZZY_QUERY: apps of SEARCH_QUERY (QUERY_CONDITION "3": apps of that author)
        // but the app PACKAGE_NAME names; each app array ends with [hit, source].
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                String query = call.request.optString("SEARCH_QUERY");
                List<JSONObject> found = "3".equals(call.request.optString("QUERY_CONDITION"))
                        ? byAuthor(query) : search(query);
                found.remove(data.appByPackage(call.request.optString("PACKAGE_NAME")));
                out.put("DATA", appRows(page(found, call), call.start(), Tail.HIT,
                        query.trim().toLowerCase(Locale.US)));
                putNext(out, call, found.size());
                out.put("FILTER_INSTALLED", 0);
                out.put("RESULT_FOR_TYPE", 0);
                out.put("TIPS", found.isEmpty() ? "Nothing found for \"" + query + "\"" : "");
                if (found.isEmpty()) {
                    List<JSONObject> popular = new ArrayList<JSONObject>(data.apps());
                    Collections.sort(popular, BY_DOWNLOADS);
                    JSONArray recommend = appRows(popular.subList(0, Math.min(4, popular.size())),
                            0, Tail.HIT, null);
                    out.put("RECOMMEND", recommend.toString());
                }
                // MEDIA_DATA: on the first page, one news card (type 1, at position 2) with the
                // news of the apps found: [type, position, more, rows of [title, url, image,
                // source, time, summary, tag, app id]], and the apps they are about
                List<JSONObject> news = newsOf(found);
                if (!news.isEmpty() && call.start() == 0) {
                    JSONArray rows = new JSONArray();
                    for (JSONObject item : news.subList(0, Math.min(3, news.size()))) {
                        rows.put(new JSONArray().put(item.optString("title")).put(newsUrl(item))
                                .put(data.imageUrl("news", item.optLong("id"))).put(item.optString("source"))
                                .put(newsTime(item)).put(item.optString("summary")).put("").put(item.optLong("app")));
                    }
                    JSONArray card = new JSONArray().put(1).put(2).put(news.size() > 3 ? 1 : 0).put(rows);
                    out.put("MEDIA_DATA", new JSONObject().put("SOURCE_LIST", appRows(newsApps(news), 0, Tail.TAGS, null))
                            .put("DATA", new JSONArray().put(card)).toString());
                }
                return 200;
            }
        }, "SEARCH_FUZZY_QUERY");
        // SEARCH_NEWS_LIST: the news of the apps SEARCH_QUERY finds, paged: DATA rows [id, title,
        // image, summary, time, source, url, app id]; SOURCE_LIST the apps they are about.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                List<JSONObject> news = newsOf(search(call.request.optString("SEARCH_QUERY")));
                List<JSONObject> shown = page(news, call);
                JSONArray rows = new JSONArray();
                for (JSONObject item : shown) {
                    rows.put(new JSONArray().put(item.optString("id")).put(item.optString("title"))
                            .put(data.imageUrl("news", item.optLong("id"))).put(item.optString("summary"))
                            .put(newsTime(item)).put(item.optString("source")).put(newsUrl(item))
                            .put(item.optLong("app")));
                }
                out.put("SOURCE_LIST", appRows(newsApps(shown), 0, Tail.TAGS, null).toString());
                out.put("DATA", rows.toString());
                putNext(out, call, news.size());
                return 200;
            }
        }, "SEARCH_NEWS_LIST");
        // Keyword lists from the data file's keywords.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONArray keywords = data.root().optJSONArray("keywords");
                JSONArray rows = new JSONArray();
                for (int i = 0; keywords != null && i < keywords.length(); i++) {
                    String keyword = keywords.optString(i);
                    if ("TOP_KEYWORDS".equals(call.key())) {
                        rows.put(keyword);
                    } else if ("DEFAULT_KEYWORDS".equals(call.key())) {
                        rows.put(new JSONArray().put(keyword).put(search(keyword).size()));
                    } else if ("SEARCH_SUGGEST_KEYWORDS".equals(call.key())) {
                        rows.put(new JSONArray().put(keyword).put(""));
                    } else {
                        rows.put(new JSONArray().put(keyword).put(1).put("").put(""));
                    }
                }
                out.put("DATA", rows);
                out.put("TIMESTAMP", String.valueOf(keywords == null ? 0 : keywords.toString().hashCode()));
                return 200;
            }
        }, "SEARCH_HOT_KEYWORDS", "TOP_KEYWORDS", "DEFAULT_KEYWORDS", "SEARCH_SUGGEST_KEYWORDS");
        // INSTANT_SEARCH_SUGGEST: names that hold SUGGEST_STRING; the first apps as HIT_ITEMS.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                String text = call.request.optString("SUGGEST_STRING");
                List<JSONObject> found = search(text);
                JSONArray names = new JSONArray();
                for (JSONObject app : found) {
                    names.put(app.optString("name"));
                }
                out.put("DATA", names.toString());
                out.put("SUGGEST_STRING", text);
                out.put("SUGGEST_COLOR", "#3d8ee8");
                out.put("DESCRIBE_COLOR", "#999999");
                out.put("HIT_ITEMS", appRows(found.subList(0, Math.min(2, found.size())), 0,
                        Tail.LABEL, null).toString());
                return 200;
            }
        }, "INSTANT_SEARCH_SUGGEST");
        // SEARCH_SUGGEST: apps of the same category as PACKAGE_NAME.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONObject app = data.appByPackage(call.request.optString("PACKAGE_NAME"));
                List<JSONObject> same = new ArrayList<JSONObject>();
                for (JSONObject other : data.apps()) {
                    if (app != null && other != app && other.optInt("cat") == app.optInt("cat")) {
                        same.add(other);
                    }
                }
                out.put("DATA", appRows(same, 0, Tail.TAGS, null).toString());
                return 200;
            }
        }, "SEARCH_SUGGEST");
        // GIFT_SUGGEST: gift names that hold KEYWORD.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                String word = call.request.optString("KEYWORD").toLowerCase(Locale.US);
                JSONArray names = new JSONArray();
                for (JSONObject gift : data.list("gifts")) {
                    if (word.length() > 0 && contains(gift.optString("name"), word)) {
                        names.put(gift.optString("name"));
                    }
                }
                out.put("DATA", names);
                return 200;
            }
        }, "GIFT_SUGGEST");
    }

    // ---------------------------------------------------------------- details and comments

    /** The fields the detail requests read; CODE 410 (gone) for an app not in the catalogue. */
    private int detail(JSONObject app, JSONObject out) throws JSONException {
        if (app == null) {
            return 410;
        }
        JSONObject category = data.category(app.optInt("cat"));
        int comments = commentsOf(app.optLong("id")).size();
        out.put("ID", app.optLong("id"));
        out.put("SOFT_NAME", app.optString("name"));
        out.put("PACKAGENAME", app.optString("pkg"));
        out.put("DEVELOPER", app.optString("dev"));
        out.put("SOFT_STAR", String.valueOf(app.optInt("rating")));
        out.put("COMMENT_COUNT", String.valueOf(comments));
        out.put("SOFT_FEES", "0");
        out.put("SOFT_DOWNLOAD_REGION", MarketData.countText(app.optLong("dl")));
        out.put("SOFT_HISTORY_COUNT", "0");
        out.put("ICON", data.iconUrl(app));
        out.put("BIG_ICON", data.iconUrl(app));
        out.put("CORNER_ICON", "");
        out.put("CERTIFICATION_STATUS", 1);
        out.put("DOWNLOAD_URL", data.downloadUrl(app));
        out.put("SIGNATURE", "");
        out.put("VERSION_NAME", app.optString("vn"));
        out.put("VERSION_CODE", app.optInt("vc"));
        out.put("SIZE", app.optLong("size"));
        out.put("DESCRIPTION", app.optString("desc"));
        out.put("UPDATE_TIME", app.optString("updated"));
        out.put("CHANGE_LOG", app.optString("log"));
        out.put("DOWNLOAD_COUNT", app.optLong("dl"));
        out.put("CATEGORY_NAME", category == null ? "" : category.optString("name"));
        out.put("LANGUAGE", "English");
        for (JSONObject test : data.list("servers")) {
            if (test.optLong("app") == app.optLong("id") && test.optInt("type") == 2) {
                out.put("OPEN_TEST_INFO", test.optString("desc"));
            }
        }
        out.put("SCREENSHOTS", new JSONArray(data.screenshotUrls(app)));
        out.put("TAGS", data.tagRows(app));
        // the first tag is the main one; the author's apps are counted; the permissions are those
        // of data.json for the app's category (or for every app)
        if (data.tagRows(app).length() > 0) {
            out.put("MAIN_TAG", data.tagRows(app).get(0));
        }
        out.put("AUTHOR_APP_COUNT", byAuthor(app.optString("dev")).size());
        // every app of data.json can be followed (FOLLOW_APP takes it)
        out.put("FOLLOW_FLAG", 1);
        JSONArray actions = new JSONArray();
        for (JSONObject action : data.list("actions")) {
            if (action.optLong("app") == app.optLong("id")) {
                actions.put(new JSONArray().put(action.optLong("id")).put(action.optString("title"))
                        .put(data.getBaseUrl() + action.optString("path")));
            }
        }
        out.put("ACTIVITIES", actions);
        JSONArray permissions = new JSONArray();
        for (JSONObject permission : data.list("permissions")) {
            JSONArray cats = permission.optJSONArray("cats");
            boolean held = cats == null;
            for (int i = 0; cats != null && i < cats.length(); i++) {
                held |= cats.optInt(i) == app.optInt("cat");
            }
            if (held) {
                permissions.put(new JSONArray().put(permission.optInt("type")).put(permission.optString("title"))
                        .put(permission.optString("summary")));
            }
        }
        out.put("PERMISSIONS", permissions);
        // the app's gifts, as GIFT_LIST's rows
        JSONArray gifts = new JSONArray();
        for (JSONObject gift : data.list("gifts")) {
            if (gift.optLong("app") == app.optLong("id")) {
                gifts.put(data.giftRow(gift));
            }
        }
        out.put("GIFTS", gifts);
        // an app that data.json gives a forum: the forum and its threads as the forum lists them
        JSONObject forum = data.find("forums", "id", app.optString("forum"));
        if (forum != null) {
            JSONArray posts = new JSONArray();
            synchronized (data.posts) {
                for (JSONObject post : data.posts) {
                    if (post.optLong("forum") == forum.optLong("id")) {
                        posts.put(new JSONArray().put(String.valueOf(post.optLong("id"))).put(post.optString("title"))
                                .put(post.optString("summary")).put(post.optString("author"))
                                .put(MarketData.countText(post.optLong("users")))
                                .put(post.has("replies") ? post.getJSONArray("replies").length() : 0)
                                .put(data.getBaseUrl() + "/forum/thread/" + post.optLong("id")));
                    }
                }
            }
            out.put("FORUM_ID", forum.optLong("id"));
            out.put("FORUM_TITLE", forum.optString("name"));
            out.put("FORUMS", posts);
        }
        out.put("AD_FLAGS", 0);
        out.put("AD", 0);
        return 200;
    }

    private List<JSONObject> commentsOf(long appId) {
        List<JSONObject> result = new ArrayList<JSONObject>();
        synchronized (data.comments) {
            for (JSONObject comment : data.comments) {
                if (comment.optLong("app") == appId) {
                    result.add(comment);
                }
            }
        }
        Collections.reverse(result);
        return result;
    }

    /** A page of the comments as one section "Latest" in DATA, with the next offset. */
    private void putCommentSection(JSONObject out, Call call, List<JSONObject> comments) throws JSONException {
        JSONArray entries = new JSONArray();
        for (JSONObject comment : page(comments, call)) {
            entries.put(commentEntry(comment));
        }
        out.put("DATA", new JSONObject()
                .put("GROUP_INFO", new JSONArray().put(new JSONArray().put(1).put("Latest").put(1)))
                .put("COMMENTS", entries));
        putNext(out, call, comments.size());
    }

    /** A comment as CommentSectionList.parseComment reads it: COMMENT, USER, REPLAY. */
    private JSONObject commentEntry(JSONObject comment) throws JSONException {
        JSONObject user = data.user(comment.optLong("user"));
        String nick = user != null ? user.optString("nick") : comment.optString("nick", "Guest");
        JSONArray replies = new JSONArray();
        JSONArray stored = comment.optJSONArray("replies");
        for (int i = 0; stored != null && i < stored.length(); i++) {
            JSONObject reply = stored.getJSONObject(i);
            replies.put(new JSONArray().put(0).put(reply.optString("nick")).put("").put(0)
                    .put(reply.optString("time")).put(reply.optString("device"))
                    .put(reply.optString("version")).put(reply.optString("content")).put(0));
        }
        return new JSONObject().put("TYPE", 1)
                .put("COMMENT", new JSONArray().put(comment.optLong("id")).put(comment.optString("content"))
                        .put(comment.optString("time")).put(comment.optString("version"))
                        .put(String.valueOf(comment.optInt("rating"))).put(String.valueOf(comment.optInt("likes")))
                        .put(comment.optString("device")).put(0).put(""))
                .put("USER", new JSONArray().put(comment.optLong("user")).put(nick)
                        .put(data.imageUrl("avatar", nick)).put(0))
                .put("REPLAY", replies);
    }

    private void registerDetails() {
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONObject app = "SOFT_DETAIL_PKGNAME".equals(call.key())
                        ? data.appByPackage(call.request.optString("PACKAGE_NAME"))
                        : data.app(call.request.optLong("ID"));
                return detail(app, out);
            }
        }, "SOFT_DETAIL", "SOFT_DETAIL_PKGNAME", "SOFT_DETAIL_CATEGORY");
        // NEW_SERVICE_LIST_NEW: the servers of data.json of TYPE (1 new servers, 2 open tests) as
        // GROUP [group, count] and DATA rows [app row..., id, name, ordered, area, open time,
        // open flag, open state, group, description, gift, activity, order, platform, extras].
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                Map<String, Integer> groups = new LinkedHashMap<String, Integer>();
                JSONArray rows = new JSONArray();
                for (JSONObject server : data.list("servers")) {
                    if (server.optInt("type") != call.request.optInt("TYPE")) {
                        continue;
                    }
                    Integer count = groups.get(server.optString("group"));
                    groups.put(server.optString("group"), count == null ? 1 : count + 1);
                    JSONArray row = data.appRow(data.app(server.optLong("app")));
                    row.put(server.optLong("id")).put(server.optString("name")).put(0).put(server.optString("area"))
                            .put(server.optString("open")).put(1).put(1).put(server.optString("group"))
                            .put(server.optString("desc")).put(0).put(0).put(rows.length()).put("Android")
                            .put(new JSONObject());
                    rows.put(row);
                }
                JSONArray groupRows = new JSONArray();
                for (Map.Entry<String, Integer> group : groups.entrySet()) {
                    groupRows.put(new JSONArray().put(group.getKey()).put(group.getValue()));
                }
                out.put("GROUP", groupRows);
                out.put("DATA", rows);
                return rows.length() == 0 ? 204 : 200;
            }
        }, "NEW_SERVICE_LIST_NEW");
        // SOFT_UPDATE: the app row of each sent package whose version code in the data file is
        // higher than the one sent.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONArray sent = call.request.optJSONArray("DATA");
                JSONArray rows = new JSONArray();
                for (int i = 0; sent != null && i < sent.length(); i++) {
                    JSONObject installed = sent.getJSONObject(i);
                    JSONObject app = data.appByPackage(installed.optString("PKGNAME"));
                    if (app != null && app.optInt("vc") > installed.optInt("VERSION_CODE")) {
                        rows.put(data.appRow(app));
                    }
                }
                out.put("DATA", rows);
                return 200;
            }
        }, "SOFT_UPDATE");
        // DETAIL_RECOMMEND: apps of the same category and of the same tags; DATA_SUBJECT the first
        // subject that lists the app [type, id, title, its page, app rows].
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONObject app = data.app(call.request.optLong("ID"));
                if (app == null) {
                    app = data.appByPackage(call.request.optString("PACKAGE_NAME"));
                }
                List<JSONObject> byCategory = new ArrayList<JSONObject>();
                List<JSONObject> byTag = new ArrayList<JSONObject>();
                for (JSONObject other : data.apps()) {
                    if (app == null || other.optLong("id") == app.optLong("id")) {
                        continue;
                    }
                    if (other.optInt("cat") == app.optInt("cat")) {
                        byCategory.add(other);
                    } else if (hasTag(other, app.optJSONArray("tags").toString())) {
                        byTag.add(other);
                    }
                }
                out.put("DATA_CATEGORY", appRows(byCategory, 0, Tail.TAGS, null));
                out.put("DATA_TAG", appRows(byTag.subList(0, Math.min(8, byTag.size())), 0, Tail.TAGS, null));
                for (JSONObject subject : data.list("subjects")) {
                    if (app != null && subjectApps(subject).contains(app)) {
                        out.put("DATA_SUBJECT", new JSONArray().put(subject.optInt("type")).put(subject.optLong("id"))
                                .put(subject.optString("title")).put(data.getBaseUrl() + "/wap/subject/" + subject.optLong("id"))
                                .put(appRows(subjectApps(subject), 0, Tail.TAGS, null)));
                        break;
                    }
                }
                return 200;
            }
        }, "DETAIL_RECOMMEND");
        // SOFT_COMMENTS_LIST_NEW: the app's comments, newest first, in one section.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                long id = call.request.optLong("ID");
                JSONObject app = data.app(id);
                if (app == null) {
                    app = data.appByPackage(call.request.optString("PKG"));
                    id = app == null ? id : app.optLong("id");
                }
                List<JSONObject> comments = commentsOf(id);
                int sum = 0;
                for (JSONObject comment : comments) {
                    sum += comment.optInt("rating");
                }
                out.put("USER_MARK_GRADE", comments.isEmpty() ? 0 : (double) sum / comments.size());
                out.put("MARK_GRADE_USER_NUMS", comments.size());
                putCommentSection(out, call, comments);
                return 200;
            }
        }, "SOFT_COMMENTS_LIST_NEW");
        // SUBJECT_LIST_DISCOVERY: the subjects as rows [type, id, title, icon, image, update time,
        // views, likes, summary, comment count, description].
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                List<JSONObject> subjects = data.list("subjects");
                JSONArray rows = new JSONArray();
                for (JSONObject subject : page(subjects, call)) {
                    JSONArray comments = subject.optJSONArray("comments");
                    rows.put(new JSONArray().put(subject.optInt("type")).put(subject.optLong("id"))
                            .put(subject.optString("title")).put(data.imageUrl("subject", subject.optLong("id")))
                            .put(data.imageUrl("subject", subject.optLong("id"))).put(subject.optString("updated"))
                            .put(String.valueOf(subject.optInt("views"))).put(String.valueOf(subject.optInt("likes")))
                            .put(subject.optString("summary")).put(comments == null ? 0 : comments.length())
                            .put(subject.optString("desc")));
                }
                out.put("DATA", rows.toString());
                putNext(out, call, subjects.size());
                return 200;
            }
        }, "SUBJECT_LIST_DISCOVERY");
        // SUBJECT_DETAIL_LIST_DISCOVERY: subject SUBJECT_ID's apps as one DATA entry of TYPE 1,
        // its counts and description at the top.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONObject subject = data.find("subjects", "id", call.request.optString("SUBJECT_ID"));
                JSONArray entries = new JSONArray();
                if (subject != null) {
                    entries.put(new JSONObject().put("TYPE", 1).put("INFO", appRows(page(subjectApps(subject), call), 0, Tail.TAGS, null)));
                    JSONArray comments = subject.optJSONArray("comments");
                    out.put("UPDATE_TIME", subject.optString("updated"));
                    out.put("VIEW_CNT", String.valueOf(subject.optInt("views")));
                    out.put("LIKE_CNT", subject.optInt("likes"));
                    out.put("SUBJECT_DESC", subject.optString("desc"));
                    out.put("COMMENT_CNT", comments == null ? 0 : comments.length());
                }
                out.put("DATA", entries.toString());
                return 200;
            }
        }, "SUBJECT_DETAIL_LIST_DISCOVERY");
        // SUBJECT_DETAIL_COMMENTS_LIST: the comments of subject ID in one section.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONObject subject = data.find("subjects", "id", call.request.optString("ID"));
                JSONArray stored = subject == null ? null : subject.optJSONArray("comments");
                List<JSONObject> comments = new ArrayList<JSONObject>();
                for (int i = 0; stored != null && i < stored.length(); i++) {
                    comments.add(stored.getJSONObject(i));
                }
                putCommentSection(out, call, comments);
                return 200;
            }
        }, "SUBJECT_DETAIL_COMMENTS_LIST");
        // SOFT_COMMENT_REPLY_NEW: a new comment on app ID, or with COMMENT_ID a reply to one.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONObject r = call.request;
                JSONObject account = call.account();
                String nick = r.optString("COMMENT_USER_NICK_NAME", "");
                if (nick.length() == 0 || "null".equals(nick)) {
                    nick = account != null ? account.optString("nick") : "Guest";
                }
                long commentId = r.optLong("COMMENT_ID");
                long id = data.newId();
                if (commentId > 0) {
                    JSONObject target = null;
                    synchronized (data.comments) {
                        for (JSONObject comment : data.comments) {
                            if (comment.optLong("id") == commentId) {
                                target = comment;
                            }
                        }
                    }
                    if (target == null) {
                        out.put("MSG", "No such comment");
                        return 410;
                    }
                    synchronized (target) {
                        JSONArray replies = target.optJSONArray("replies");
                        if (replies == null) {
                            replies = new JSONArray();
                            target.put("replies", replies);
                        }
                        replies.put(new JSONObject().put("id", id).put("nick", nick).put("time", now())
                                .put("tms", System.currentTimeMillis())
                                .put("content", r.optString("COMMENT_CONTENT"))
                                .put("version", r.optString("LOCAL_VNAME")).put("device", ""));
                    }
                } else {
                    JSONObject app = data.app(r.optLong("ID"));
                    if (app == null) {
                        out.put("MSG", "No such app");
                        return 410;
                    }
                    Integer grade = data.grades.get(app.optString("id"));
                    data.comments.add(new JSONObject().put("id", id).put("app", app.optLong("id"))
                            .put("user", account != null ? account.optLong("id") : 0).put("nick", nick)
                            .put("content", r.optString("COMMENT_CONTENT")).put("time", now())
                            .put("rating", grade == null ? 5 : grade).put("likes", 0)
                            .put("device", "").put("version", r.optString("LOCAL_VNAME")));
                }
                out.put("ID", String.valueOf(id));
                out.put("MSG", "Thanks for your comment");
                out.put("ANONYMOUSNICK", nick);
                out.put("APPVERSIONNAME", r.optString("LOCAL_VNAME"));
                return 200;
            }
        }, "SOFT_COMMENT_REPLY_NEW");
        // SOFT_COMMENT_DETAIL_LIST: comment COMMENT_ID and its user in COMMENT_INFO, and a page of
        // its replies (those clients sent) in REPLY_INFOS as SoftCommentDetailList.parseReply reads them.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONObject target = null;
                synchronized (data.comments) {
                    for (JSONObject comment : data.comments) {
                        if (comment.optLong("id") == call.request.optLong("COMMENT_ID")) {
                            target = comment;
                        }
                    }
                }
                if (target == null) {
                    out.put("MSG", "No such comment");
                    return 410;
                }
                List<JSONObject> replies = new ArrayList<JSONObject>();
                synchronized (target) {
                    JSONArray stored = target.optJSONArray("replies");
                    for (int i = 0; stored != null && i < stored.length(); i++) {
                        replies.add(stored.getJSONObject(i));
                    }
                }
                JSONArray rows = new JSONArray();
                for (JSONObject reply : page(replies, call)) {
                    rows.put(new JSONArray().put("0").put(reply.optString("nick"))
                            .put(data.imageUrl("avatar", reply.optString("nick"))).put(0)
                            .put(String.valueOf(reply.optLong("id"))).put(reply.optString("time"))
                            .put(reply.optString("device")).put(reply.optString("version"))
                            .put(reply.optString("content")).put(1).put(""));
                }
                JSONObject entry = commentEntry(target);
                out.put("DATA", new JSONObject().put("REPLY_INFOS", rows).put("COMMENT_INFO",
                        new JSONObject().put("COMMENT", entry.get("COMMENT")).put("USER", entry.get("USER"))));
                putNext(out, call, replies.size());
                return 200;
            }
        }, "SOFT_COMMENT_DETAIL_LIST", "USER_MESSAGE_DETAIL_LIST");
        // SOFT_MARK_GRADE: the rating SOFT_STAR given to app ID, used by the next comment.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                data.grades.put(call.request.optString("ID"), call.request.optInt("SOFT_STAR"));
                return 200;
            }
        }, "SOFT_MARK_GRADE");
    }

    // ---------------------------------------------------------------- gifts and prizes

    private List<JSONObject> giftsFor(Call call) {
        JSONObject r = call.request;
        JSONArray names = r.optJSONArray("NAMES");
        JSONObject app = data.app(r.optLong("ID"));
        List<JSONObject> gifts = new ArrayList<JSONObject>();
        for (JSONObject gift : data.list("gifts")) {
            JSONObject owner = data.app(gift.optLong("app"));
            if (names != null && (owner == null || !names.toString().contains("\"" + owner.optString("pkg") + "\""))) {
                continue;
            }
            if (names == null && app != null && gift.optLong("app") != app.optLong("id")) {
                continue;
            }
            gifts.add(gift);
        }
        return gifts;
    }

    /** Hands out the code of a gift, once per gift. */
    private String takeGift(JSONObject gift) {
        String id = gift.optString("id");
        synchronized (data.giftCodes) {
            String code = data.giftCodes.get(id);
            if (code == null) {
                code = Long.toString(Math.abs((id + data.newId()).hashCode()), 36).toUpperCase(Locale.US);
                data.giftCodes.put(id, code);
            }
            return code;
        }
    }

    private JSONArray prizeRow(JSONObject prize) {
        return new JSONArray().put(prize.optLong("id")).put(prize.optString("title"))
                .put(data.imageUrl("prize", prize.optLong("id"))).put(prize.optLong("points"))
                .put(prize.optInt("count")).put(prize.optInt("count") > 0 ? "1" : "0")
                .put(prize.optLong("id")).put(prize.optString("desc")).put("")
                .put("").put("").put("").put(prize.optString("value"));
    }

    private void registerGifts() {
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                List<JSONObject> gifts = giftsFor(call);
                JSONArray rows = new JSONArray();
                for (JSONObject gift : page(gifts, call)) {
                    rows.put(data.giftRow(gift));
                }
                out.put("DATA", rows);
                out.put("HAS_MORE", call.start() + call.size() < gifts.size() ? 1 : 0);
                out.put("TIMESTEMP", String.valueOf(System.currentTimeMillis() / 1000));
                return 200;
            }
        }, "GIFT_LIST", "RECOMMEND_GIFTS");
        // GIFT_DETAIL: the gift of ID as a GIFT_LIST row; 404 when there is none.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONObject gift = data.gift(call.request.optString("ID"));
                if (gift == null) {
                    return 404;
                }
                out.put("DATA", data.giftRow(gift));
                out.put("TIMESTEMP", String.valueOf(System.currentTimeMillis() / 1000));
                return 200;
            }
        }, "GIFT_DETAIL");
        // GET_GIFT_STATUS: [id, state, text] of each gift in IDS, as giftRow states it.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONArray ids = call.request.optJSONArray("IDS");
                JSONArray rows = new JSONArray();
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    JSONObject gift = data.gift(ids.optString(i));
                    if (gift != null) {
                        JSONArray row = data.giftRow(gift);
                        rows.put(new JSONArray().put(ids.optInt(i)).put(row.get(6)).put(row.get(14)));
                    }
                }
                out.put("DATA", rows);
                return 200;
            }
        }, "GET_GIFT_STATUS");
        // GET_GIFT / GET_GIFT_CODE: the gift's code, kept for MY_GIFTS.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                String id = call.request.optString("GIFT_ID", call.request.optString("GRAB_ID"));
                JSONObject gift = data.gift(id);
                if (gift == null) {
                    out.put("IS_SUCESSFUL", 0);
                    out.put("STATE", -1);
                    out.put("MSG", "No such gift");
                    out.put("MESSAGE", "No such gift");
                    return 200;
                }
                String code = takeGift(gift);
                int left = gift.optInt("total") - gift.optInt("obtained") - 1;
                out.put("IS_SUCESSFUL", 1);
                out.put("IS_OBTAIN", 1);
                out.put("GAME_KEY", code);
                out.put("CODE_TEXT", code);
                out.put("OBTAIN_TIME", System.currentTimeMillis() / 1000);
                out.put("SURPLUS", String.valueOf(Math.max(0, left)));
                // STATE as GET_GIFT_CODE's client reads it: 0 a new code, 1 none left.
                out.put("STATE", left >= 0 ? 0 : 1);
                out.put("MESSAGE", "Your code: " + code);
                out.put("MSG", "Your code: " + code);
                return 200;
            }
        }, "GET_GIFT", "GET_GIFT_CODE");
        // MY_GIFTS: DATA holds the ids the client has; DATA_A the gifts taken that it lacks.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                String held = String.valueOf(call.request.optJSONArray("DATA"));
                JSONArray added = new JSONArray();
                for (Map.Entry<String, String> taken : new HashMap<String, String>(data.giftCodes).entrySet()) {
                    JSONObject gift = data.gift(taken.getKey());
                    if (gift != null && !held.contains("\"" + taken.getKey() + "\"")) {
                        JSONArray row = data.giftRow(gift);
                        JSONArray mine = new JSONArray();
                        for (int i = 0; i < 9; i++) {
                            mine.put(row.get(i));
                        }
                        mine.put(6, "1");
                        added.put(mine);
                    }
                }
                out.put("DATA_A", added);
                out.put("DATA_D", new JSONArray());
                return 200;
            }
        }, "MY_GIFTS");
        // GIFT_SEARCH_RESULT: games [id, url, name, icon, new gifts, gift count, summary] and gifts;
        // a game's gifts are all new (giftRow releases each gift the moment it answers).
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                String word = call.request.optString("SEARCH_QUERY").toLowerCase(Locale.US);
                JSONArray games = new JSONArray();
                JSONArray gifts = new JSONArray();
                for (JSONObject app : search(word)) {
                    List<JSONObject> own = giftsFor(new Call(new JSONObject().put("ID", app.optLong("id")), null));
                    if (own.isEmpty()) {
                        continue;
                    }
                    games.put(new JSONArray().put(app.optLong("id")).put("").put(app.optString("name"))
                            .put(data.iconUrl(app)).put(own.size()).put(own.size())
                            .put(app.optString("brief")));
                    for (JSONObject gift : own) {
                        gifts.put(data.giftRow(gift));
                    }
                }
                out.put("GAME_DATA", games);
                out.put("GIFT_DATA", gifts);
                return 200;
            }
        }, "GIFT_SEARCH_RESULT");
        // GIFT_PAGE: the games with gifts [id, name, icon, summary, url, new gifts, gift count,
        // package]; as in GIFT_SEARCH_RESULT, all of a game's gifts are new.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                List<JSONObject> games = new ArrayList<JSONObject>();
                for (JSONObject gift : data.list("gifts")) {
                    JSONObject app = data.app(gift.optLong("app"));
                    if (app != null && !games.contains(app)) {
                        games.add(app);
                    }
                }
                JSONArray rows = new JSONArray();
                for (JSONObject app : page(games, call)) {
                    int own = giftsFor(new Call(new JSONObject().put("ID", app.optLong("id")), null)).size();
                    rows.put(new JSONArray().put(app.optLong("id")).put(app.optString("name"))
                            .put(data.iconUrl(app)).put(app.optString("brief")).put("")
                            .put(own).put(own)
                            .put(app.optString("pkg")));
                }
                out.put("DATA", rows);
                return 200;
            }
        }, "GIFT_PAGE");
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONArray rows = new JSONArray();
                for (JSONObject prize : page(data.list("prizes"), call)) {
                    rows.put(prizeRow(prize));
                }
                out.put("DATA", rows);
                return 200;
            }
        }, "GET_PRIZE_LIST", "GET_UNLOGIN_PRIZE_LIST", "GET_UNLOGIN_TODAY_PRIZE");
        // The prize draw (versioned API: answers under "data").
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONObject draw = data.root().optJSONObject("draw");
                out.put("data", new JSONObject().put("payPoints", draw.optInt("payPoints"))
                        .put("giftDesc", draw.optString("giftDesc")).put("remark", draw.optString("remark"))
                        .put("display", draw.optBoolean("display")));
                return 200;
            }
        }, "userdraw/getEveryDrawInfo");
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                out.put("data", new JSONObject().put("times", drawsLeft(call.account())));
                return 200;
            }
        }, "userdraw/getUserDrawTimes");
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONObject account = call.account();
                JSONObject draw = data.root().optJSONObject("draw");
                if (account == null) {
                    out.put("MSG", "Log in to draw");
                    return 401;
                }
                synchronized (account) {
                    int cost = draw.optInt("payPoints");
                    if (drawsLeft(account) <= 0 || account.optInt("points") < cost) {
                        out.put("MSG", "No draws left");
                        return 300;
                    }
                    List<JSONObject> prizes = data.list("prizes");
                    int drawn = account.optInt("draws");
                    JSONObject prize = prizes.get((int) ((account.optLong("id") + drawn) % prizes.size()));
                    account.put("draws", drawn + 1);
                    // a prize of type 1 is points (its value), added to the account at once
                    int gained = prize.optInt("type") == 1 ? prize.optInt("value") : 0;
                    account.put("points", account.optInt("points") - cost + gained);
                    addPoints(account, -cost, "Prize draw");
                    if (gained > 0) {
                        addPoints(account, gained, "Prize " + prize.optString("title"));
                    }
                    long userGiftId = data.newId();
                    // the prize keeps for its days in data.json after the draw, then is overdue
                    JSONObject detail = new JSONObject().put("cardNo", prize.optInt("type") == 2 ? "P" + userGiftId : "")
                            .put("secrects", "").put("startDate", now())
                            .put("endDate", timeIn(prize.optInt("days") * 86400000L))
                            .put("softPack", prize.has("app") ? data.app(prize.optLong("app")).optString("pkg") : "")
                            .put("cardValue", prize.optInt("value"));
                    JSONObject won = new JSONObject().put("userGiftId", userGiftId)
                            .put("giftId", prize.optLong("id")).put("giftName", prize.optString("title"))
                            .put("giftType", prize.optInt("type")).put("giftImage", data.imageUrl("prize", prize.optLong("id")))
                            .put("drawTime", now()).put("account", account.optString("account"))
                            .put("giftObject", detail);
                    data.userGifts.add(won);
                    out.put("data", new JSONObject(won.toString()).put("curPoints", account.optInt("points"))
                            .put("giftDetail", new JSONObject(detail.toString()).put("points", gained)));
                }
                return 200;
            }
        }, "userdraw/userDrawGift");
        // GET_RECENT_WINNERS: the prizes drawn so far, latest first [user, prize, time].
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONArray rows = new JSONArray();
                synchronized (data.userGifts) {
                    for (int i = data.userGifts.size() - 1; i >= 0; i--) {
                        JSONObject won = data.userGifts.get(i);
                        rows.put(new JSONArray().put(won.optString("account")).put(won.optString("giftName"))
                                .put(won.optString("drawTime")));
                    }
                }
                out.put("DATA", rows);
                return 200;
            }
        }, "GET_RECENT_WINNERS");
        // A prize redeemed for its points: data as a draw, with status and availability.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONObject account = call.account();
                JSONObject prize = null;
                long id = call.request.optJSONObject("data") == null ? 0
                        : call.request.optJSONObject("data").optLong("prizeId");
                for (JSONObject p : data.list("prizes")) {
                    if (p.optLong("id") == id) {
                        prize = p;
                    }
                }
                if (account == null) {
                    out.put("MSG", "Log in to redeem");
                    return 401;
                }
                if (prize == null) {
                    out.put("MSG", "No such prize");
                    return 404;
                }
                synchronized (account) {
                    int cost = prize.optInt("points");
                    if (account.optInt("points") < cost) {
                        out.put("MSG", "Not enough points");
                        return 300;
                    }
                    account.put("points", account.optInt("points") - cost);
                    addPoints(account, -cost, "Prize " + prize.optString("title"));
                    out.put("data", new JSONObject().put("giftId", id).put("giftType", prize.optInt("type"))
                            .put("giftName", prize.optString("title"))
                            .put("giftImage", data.imageUrl("prize", id))
                            .put("curPoints", account.optInt("points")).put("status", "1")
                            .put("available", true));
                }
                return 200;
            }
        }, "userdraw/redeemPrize");
        // The logged-in account's wealth (versioned API: data).
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONObject account = call.account();
                String now = now();
                int won = 0;
                synchronized (data.userGifts) {
                    for (JSONObject gift : data.userGifts) {
                        if (account != null && account.optString("account").equals(gift.optString("account"))
                                && gift.getJSONObject("giftObject").optString("endDate").compareTo(now) > 0) {
                            won++;
                        }
                    }
                }
                // the gifts taken, as the gift list holds them (the number box)
                int taken = 0;
                for (String id : new ArrayList<String>(data.giftCodes.keySet())) {
                    JSONObject gift = data.gift(id);
                    if (account != null && gift != null && data.app(gift.optLong("app")) != null) {
                        taken++;
                    }
                }
                // the account panel's items by AccountInfoType code: the prizes not overdue (0), as
                // 我的奖品 lists them; the number box is total less available (the prizes)
                JSONArray items = new JSONArray()
                        .put(new JSONObject().put("type", 0).put("name", "Prizes").put("value", won));
                out.put("data", new JSONObject()
                        .put("points", account == null ? 0 : account.optInt("points"))
                        .put("total", won + taken).put("available", won).put("wealth", 0).put("list", items));
                return 200;
            }
        }, "userWealth/getUserWealth");
        // The prizes drawn by the logged-in account (versioned API: data.list): the prize list's
        // data.type 1 lists the overdue ones (endDate passed), 0 the others; the gift list all of
        // them and the gifts taken, with the server's time, against which the client drops the
        // overdue ones; hasTimeoutData and hasOverdue tell whether some are overdue.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONObject account = call.account();
                JSONObject asked = call.request.optJSONObject("data");
                int type = "userGift/getUserGiftsList".equals(call.key()) || asked == null ? -1 : asked.optInt("type");
                String now = now();
                JSONArray list = new JSONArray();
                boolean overdue = false;
                synchronized (data.userGifts) {
                    for (JSONObject won : data.userGifts) {
                        if (account != null && account.optString("account").equals(won.optString("account"))) {
                            boolean over = won.getJSONObject("giftObject").optString("endDate").compareTo(now) <= 0;
                            overdue |= over;
                            if (type == -1 || over == (type == 1)) {
                                list.put(new JSONObject(won.toString()).put("giftFrom", 1).put("status", 1)
                                        .put("sendStatus", 0));
                            }
                        }
                    }
                }
                // the gift list also holds the gifts taken (type 2 from source 2) with their codes
                for (Map.Entry<String, String> taken : new HashMap<String, String>(data.giftCodes).entrySet()) {
                    JSONObject gift = data.gift(taken.getKey());
                    JSONObject app = gift == null ? null : data.app(gift.optLong("app"));
                    if (account != null && app != null && "userGift/getUserGiftsList".equals(call.key())) {
                        list.put(new JSONObject().put("userGiftId", gift.optLong("id")).put("giftId", gift.optLong("id"))
                                .put("giftName", gift.optString("name")).put("giftType", 2).put("giftFrom", 2)
                                .put("giftImage", data.iconUrl(app)).put("status", 1).put("sendStatus", 0)
                                .put("useWay", gift.optString("usage")).put("giftObject", new JSONObject()
                                        .put("cardNo", taken.getValue()).put("secrects", "").put("startDate", "")
                                        .put("endDate", gift.optString("expiry") + " 23:59").put("softPack", app.optString("pkg"))));
                    }
                }
                out.put("data", new JSONObject().put("list", list).put("hasTimeoutData", overdue)
                        .put("hasOverdue", overdue).put("hasIncrData", false)
                        .put("serviceTime", now).put("updateTime", now));
                return 200;
            }
        }, "userGift/getUserPrizeList", "userGift/getUserGiftsList");
        // userGift/clean: drops the account's overdue prizes; data.ret true when done.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONObject account = call.account();
                if (account == null) {
                    out.put("MSG", "Not logged in");
                    return 401;
                }
                String now = now();
                synchronized (data.userGifts) {
                    for (Iterator<JSONObject> it = data.userGifts.iterator(); it.hasNext();) {
                        JSONObject won = it.next();
                        if (account.optString("account").equals(won.optString("account"))
                                && won.getJSONObject("giftObject").optString("endDate").compareTo(now) <= 0) {
                            it.remove();
                        }
                    }
                }
                out.put("data", new JSONObject().put("ret", true));
                return 200;
            }
        }, "userGift/clean");
        // PRIZE_PHONE: the phone number a drawn prize (PRIZE_ID, its gift id) goes to, kept as its
        // telephone; RESULT 0 when kept, -1 when the account drew no such prize.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONObject account = call.account();
                JSONObject prize = null;
                synchronized (data.userGifts) {
                    for (JSONObject won : data.userGifts) {
                        if (account != null && account.optString("account").equals(won.optString("account"))
                                && won.optLong("giftId") == call.request.optLong("PRIZE_ID")) {
                            prize = won;
                        }
                    }
                }
                if (prize == null) {
                    out.put("RESULT", -1);
                    out.put("MSG", "No such prize");
                    return 200;
                }
                prize.put("telephone", call.request.optString("PHONE"));
                out.put("RESULT", 0);
                out.put("MSG", "The prize goes to " + call.request.optString("PHONE"));
                return 200;
            }
        }, "PRIZE_PHONE");
        // Apps to show beside a detail page or after a download.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                List<JSONObject> apps = page(besides(call), call);
                if ("DOWNLOAD_RECOMMEND".equals(call.key())) {
                    out.put("DATA", appRows(apps, 0, Tail.TAGS, null));
                    out.put("TIP", new JSONArray());
                } else {
                    out.put("DATA_LIKE", appRows(apps, 0, Tail.TAGS, null));
                    out.put("TIMESTAMP", System.currentTimeMillis() / 1000);
                }
                return 200;
            }
        }, "MAYBE_LIKE", "MAYBE_LIKE_BACK_UP", "DOWNLOAD_RECOMMEND");
        // GET_HISTORY_VERSIONS: the app's current version only [id, icon, name, package, version
        // name, size text, version code, update time, downloads text, push, remark, change log].
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONObject app = data.app(call.request.optLong("ID"));
                JSONArray rows = new JSONArray();
                if (app != null) {
                    rows.put(new JSONArray().put(app.optLong("id")).put(data.iconUrl(app))
                            .put(app.optString("name")).put(app.optString("pkg")).put(app.optString("vn"))
                            .put(MarketData.sizeText(app.optLong("size"))).put(app.optInt("vc"))
                            .put(app.optString("updated")).put(MarketData.countText(app.optLong("dl"))).put(new JSONArray())
                            .put("").put(app.optString("log")));
                }
                out.put("DATA", rows);
                out.put("TIP", "");
                return 200;
            }
        }, "GET_HISTORY_VERSIONS");
    }

    /** Apps beside the one of PACKAGE_NAME or ID: the same category first, then the most downloaded. */
    private List<JSONObject> besides(Call call) {
        JSONObject app = data.appByPackage(call.request.optString("PACKAGE_NAME"));
        if (app == null) {
            app = data.app(call.request.optLong("ID"));
        }
        List<JSONObject> same = new ArrayList<JSONObject>();
        List<JSONObject> others = new ArrayList<JSONObject>();
        for (JSONObject other : data.apps()) {
            if (app != null && other.optLong("id") == app.optLong("id")) {
                continue;
            }
            (app != null && other.optInt("cat") == app.optInt("cat") ? same : others).add(other);
        }
        Collections.sort(same, BY_DOWNLOADS);
        Collections.sort(others, BY_DOWNLOADS);
        same.addAll(others);
        return same;
    }

    private int drawsLeft(JSONObject account) {
        JSONObject draw = data.root().optJSONObject("draw");
        return account == null ? draw.optInt("times") : Math.max(0, draw.optInt("times") - account.optInt("draws"));
    }

    private void addPoints(JSONObject account, int points, String content) throws JSONException {
        data.pointLog.add(new JSONObject().put("account", account.optString("account")).put("time", now())
                .put("content", content).put("type", points >= 0 ? 1 : 2).put("points", points));
    }

    // ---------------------------------------------------------------- account

    private void fillLogin(JSONObject account, String sid, JSONObject out) throws JSONException {
        out.put("ACCOUNT", account.optString("account"));
        out.put("SID", sid);
        out.put("UID", account.optString("id"));
        out.put("USER_TOKEN", account.optString("token"));
        out.put("THIRD_LOGIN_TYPE", 0);
        out.put("USER_NAME", account.optString("account"));
        out.put("CANUPDATE_ACCOUNT", account.optBoolean("canUpdateAccount") ? 1 : 0);
    }

    /** A new account, kept under its name. */
    private JSONObject addAccount(String name, String password) throws JSONException {
        JSONObject account = new JSONObject().put("id", data.newId()).put("account", name)
                .put("password", password).put("nick", name)
                .put("points", 0).put("token", UUID.randomUUID().toString());
        data.accounts.put(name, account);
        return account;
    }

    /** The apps a subject of data.json lists. */
    private List<JSONObject> subjectApps(JSONObject subject) {
        List<JSONObject> apps = new ArrayList<JSONObject>();
        JSONArray ids = subject.optJSONArray("apps");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            apps.add(data.app(ids.optLong(i)));
        }
        return apps;
    }

    /**
     * A subject's page (/wap/subject/&lt;id&gt;), as a web subject's screen shows it: its title and
     * description, then its apps, which the page asks the screen's bridge for
     * (AnzhiActivitys.getSubjectDetail, the SUBJECT_DETAIL_LIST_DISCOVERY answer).
     */
    private String subjectPage(String id) {
        JSONObject subject = data.find("subjects", "id", id);
        return subject == null ? null : "<html><head><title>" + html(subject.optString("title")) + "</title></head><body><h1>"
                + html(subject.optString("title")) + "</h1><p>" + html(subject.optString("desc")) + "</p><ul id=\"apps\"></ul><script>\n"
                + "var answer = JSON.parse(AnzhiActivitys.getSubjectDetail(0, 20) || '{\"DATA\":\"[]\"}');\n"
                + "JSON.parse(answer.DATA).forEach(function (entry) {\n"
                + "  (entry.INFO || []).forEach(function (app) {\n"
                + "    var item = document.createElement('li'); item.textContent = app[2];\n"
                + "    document.getElementById('apps').appendChild(item);\n"
                + "  });\n"
                + "});\n</script></body></html>";
    }

    /**
     * The feedback pages (/wap/feedback/&lt;page&gt;, the addresses the config sends), whose scripts
     * call the screens' bridges: commit, a form handing its text to AnzhiActivitys.commitFeedback;
     * list, the feedback the screen keeps (getAllMessage), a row opening its detail (inDetail);
     * detail, the messages the screen got (getDetail, rows under DATA); help, a text. Null for
     * another page.
     */
    private static String feedbackPage(String page) {
        String script;
        if ("commit".equals(page)) {
            script = "<form onsubmit=\"AnzhiActivitys.commitFeedback(JSON.stringify({CONTENT: this.content.value}),"
                    + " 'Feedback sent', 'Feedback not sent'); return false;\"><p><textarea name=\"content\"></textarea></p>"
                    + "<p><input type=\"submit\" value=\"Send\"></p></form>";
        } else if ("list".equals(page)) {
            script = "<ul id=\"list\"></ul><script>\n"
                    + "JSON.parse(AnzhiActivitys.getAllMessage() || '{\"DATA\":[]}').DATA.forEach(function (row) {\n"
                    + "  var item = document.createElement('li'); item.textContent = row[1] + ' ' + row[4];\n"
                    + "  item.onclick = function () { AnzhiActivitys.inDetail(2, parseInt(row[0], 10)); };\n"
                    + "  document.getElementById('list').appendChild(item);\n});\n</script>";
        } else if ("detail".equals(page)) {
            script = "<ul id=\"messages\"></ul><script>\nfunction refresh() {\n"
                    + "  var messages = JSON.parse(AnzhiActivitys.getDetail(2, 0) || '{\"DATA\":[]}'), list = document.getElementById('messages');\n"
                    + "  list.innerHTML = ''; messages.DATA.forEach(function (row) {\n"
                    + "    var item = document.createElement('li'); item.textContent = row[0]; list.appendChild(item);\n"
                    + "  });\n  if (!list.firstChild) { setTimeout(refresh, 500); }\n}\nrefresh();\n</script>";
        } else if ("help".equals(page)) {
            script = "<p>Write what went wrong and send it; the answers are listed under feedback.</p>";
        } else {
            return null;
        }
        return "<html><head><title>Feedback</title></head><body><h1>Feedback</h1>" + script + "</body></html>";
    }

    /**
     * The account server's pages (/wap/&lt;page&gt;) as plain forms: register (account, password),
     * reset_password (account, the number bound to it, a new password) and bind (account, password,
     * the number to bind). A form sent (form not null) is done on the accounts kept here; its answer
     * page closes the screen through the screen's bridge (AnzhiActivitys.closePage), and a form not
     * done comes back with what was wrong; subject/&lt;id&gt; is a subject's page, feedback/&lt;page&gt;
     * a feedback page ({@link #feedbackPage}). Null for a page it
     * doesn't have.
     */
    String wapPage(String page, Map<String, String> form) {
        if (page.startsWith("subject/")) {
            return subjectPage(page.substring("subject/".length()));
        }
        if (page.startsWith("feedback/")) {
            return feedbackPage(page.substring("feedback/".length()));
        }
        String[][] pages = {{"register", "Register", "account", "password"},
                {"reset_password", "Reset the password", "account", "mobile", "password"},
                {"bind", "Bind a phone number", "account", "password", "mobile"}};
        for (String[] fields : pages) {
            if (!fields[0].equals(page)) {
                continue;
            }
            StringBuilder out = new StringBuilder("<html><head><title>").append(fields[1])
                    .append("</title></head><body><h1>").append(fields[1]).append("</h1>");
            if (form != null) {
                String name = form.getOrDefault("account", "").trim();
                String password = form.getOrDefault("password", "");
                String mobile = form.getOrDefault("mobile", "").trim();
                String done;
                try {
                    synchronized (data.accounts) {
                        JSONObject account = data.accounts.get(name);
                        if ("register".equals(page)) {
                            boolean ok = account == null && name.length() > 0 && password.length() > 0;
                            done = ok ? "Registered " + addAccount(name, password).optString("account") : null;
                        } else if ("reset_password".equals(page)) {
                            boolean ok = account != null && mobile.length() > 0 && password.length() > 0
                                    && mobile.equals(account.optString("mobile"));
                            done = ok ? "Password changed for " + account.put("password", password).optString("account") : null;
                        } else {
                            boolean ok = account != null && account.optString("password").equals(password)
                                    && mobile.length() > 0;
                            done = ok ? "Number bound to " + account.put("mobile", mobile).optString("account") : null;
                        }
                    }
                } catch (JSONException e) {
                    done = null;
                }
                if (done != null) {
                    return out.append("<p>").append(html(done)).append("</p><script>")
                            .append("AnzhiActivitys.closePage();</script></body></html>").toString();
                }
                out.append("<p>").append("register".equals(page) ? "The account is taken or a field is empty."
                        : "reset_password".equals(page) ? "No account with that number, or no new password."
                        : "Wrong account or password, or no number.").append("</p>");
            }
            out.append("<form method=\"post\">");
            for (int i = 2; i < fields.length; i++) {
                out.append("<p><label>").append(fields[i]).append(" <input name=\"").append(fields[i])
                        .append("\" type=\"").append("password".equals(fields[i]) ? "password" : "text")
                        .append("\"></label></p>");
            }
            return out.append("<p><input type=\"submit\" value=\"OK\"></p></form></body></html>").toString();
        }
        return null;
    }

    private void registerAccount() {
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONObject account = data.accounts.get(call.request.optString("ACCOUNT"));
                if (account == null || !account.optString("password").equals(call.request.optString("PASSWORD"))) {
                    out.put("MSG", "Wrong account or password");
                    return 402;
                }
                if (!account.has("token")) {
                    account.put("token", UUID.randomUUID().toString());
                }
                String sid = call.sid == null ? "sid-" + UUID.randomUUID() : call.sid;
                data.logins.put(sid, account.optString("account"));
                fillLogin(account, sid, out);
                return 200;
            }
        }, "USER_LOGIN");
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                String sid = call.request.optString("SID", call.sid);
                JSONObject account = data.account(sid);
                // a guest (no session, or one opened without an account) logs in as nobody, as the
                // forum's thread screen does before it loads a thread
                boolean guest = "USER_LOGIN_SID".equals(call.key()) && (sid == null || data.guests.contains(sid));
                if (account == null && !guest) {
                    out.put("MSG", "Not logged in");
                    return 402;
                }
                account = account == null ? new JSONObject() : account;
                fillLogin(account, sid, out);
                // the profile screen logs in again with the password read from this answer
                out.put("PASSWORD", account.optString("password"));
                return 200;
            }
        }, "USER_LOGIN_SID", "USER_SESSION_VALIDATE");
        // USER_REGISTER: a new account; its password is MESSAGE_CODE, where the client's
        // registration puts it (no SMS is sent here, so the code typed is not checked).
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                String name = call.request.optString("ACCOUNT");
                if (name.length() == 0 || data.accounts.containsKey(name)) {
                    out.put("MSG", name.length() == 0 ? "No account given" : "Account exists");
                    return 402;
                }
                JSONObject account = addAccount(name, call.request.optString("MESSAGE_CODE"));
                String sid = call.sid == null ? "sid-" + UUID.randomUUID() : call.sid;
                data.logins.put(sid, name);
                fillLogin(account, sid, out);
                return 200;
            }
        }, "USER_REGISTER", "USER_ONCE_REGISTER");
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONObject account = call.account();
                if (account == null || !account.optString("password").equals(call.request.optString("PASSWORD"))) {
                    out.put("MSG", "Wrong password");
                    return 402;
                }
                account.put("password", call.request.optString("NEW_PASSWORD"));
                out.put("MSG", "Password changed");
                return 200;
            }
        }, "USER_CHANGE_PASSWORD");
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONObject account = call.account();
                if (account == null) {
                    out.put("MSG", "Not logged in");
                    return 402;
                }
                JSONObject r = call.request;
                if (r.has("NICK_NAME")) {
                    account.put("nick", r.optString("NICK_NAME"));
                }
                if (r.has("MOBILE")) {
                    account.put("mobile", r.optString("MOBILE"));
                }
                if (r.has("QQ")) {
                    account.put("qq", r.optString("QQ"));
                }
                if (r.has("LOGIN_NAME")) {
                    // the account is renamed: the new name logs in, the old one no longer does
                    String old = account.optString("account"), name = r.optString("LOGIN_NAME");
                    if (data.accounts.containsKey(name)) {
                        out.put("MSG", "Account exists");
                        return 402;
                    }
                    data.accounts.put(name, data.accounts.remove(old));
                    data.logins.replaceAll((sid, login) -> login.equals(old) ? name : login);
                    for (List<JSONObject> rows : Arrays.asList(data.userGifts, data.pointLog, data.posts)) {
                        synchronized (rows) {
                            for (JSONObject row : rows) {
                                if (old.equals(row.optString("account"))) {
                                    row.put("account", name);
                                }
                            }
                        }
                    }
                    account.put("account", name);
                }
                fillLogin(account, call.sid, out);
                out.put("MSG", "Saved");
                return 200;
            }
        }, "USER_UPDATE_INFO", "USER_UPDATE_LOGIN_NAME");
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                String phone = call.request.optString("TELEPHONE");
                out.put("CODE_MSG", phone.length() == 0 ? "No number given"
                        : "Code sent to " + phone + ": " + Math.abs(phone.hashCode() % 1000000));
                return 200;
            }
        }, "USER_GET_CODE");
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                if (call.sid != null) {
                    data.logins.remove(call.sid);
                }
                return 200;
            }
        }, "LOGOUT");
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONObject account = call.account();
                List<JSONObject> mine = new ArrayList<JSONObject>();
                synchronized (data.pointLog) {
                    for (JSONObject entry : data.pointLog) {
                        if (account != null && account.optString("account").equals(entry.optString("account"))) {
                            mine.add(entry);
                        }
                    }
                }
                JSONArray rows = new JSONArray();
                for (JSONObject entry : page(mine, call)) {
                    rows.put(new JSONArray().put(entry.optString("time")).put(entry.optString("content"))
                            .put(entry.optInt("type")).put(entry.optInt("points")));
                }
                out.put("DATA", rows);
                return 200;
            }
        }, "POINT_DETAIL");
        // GET_RECENT_GAME: COUNTS [all, recent, gifts], DATA the games whose gifts were taken.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONArray rows = new JSONArray();
                for (String giftId : new ArrayList<String>(data.giftCodes.keySet())) {
                    JSONObject gift = data.gift(giftId);
                    JSONObject app = gift == null ? null : data.app(gift.optLong("app"));
                    if (app != null) {
                        rows.put(new JSONArray().put(app.optString("pkg")).put(app.optString("name"))
                                .put(data.iconUrl(app)).put(System.currentTimeMillis()));
                    }
                }
                out.put("COUNTS", new JSONArray().put(rows.length()).put(rows.length()).put(data.giftCodes.size()));
                out.put("DATA", rows);
                return 200;
            }
        }, "GET_RECENT_GAME");
        // FEEDBACK_COMMIT and the feedback list, detail and replies.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONObject sent = call.request.optJSONObject("DATA");
                String text = sent != null ? sent.optString("CONTENT") : String.valueOf(call.request.opt("DATA"));
                long id = data.newId();
                data.feedback.add(new JSONObject().put("id", id).put("title", text.length() > 40 ? text.substring(0, 40) : text)
                        .put("time", now()).put("messages", new JSONArray().put(new JSONArray().put(text).put("").put(now()).put(0).put("").put(""))));
                out.put("ID", String.valueOf(id));
                return 200;
            }
        }, "FEEDBACK_COMMIT");
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONArray rows = new JSONArray();
                synchronized (data.feedback) {
                    for (JSONObject item : data.feedback) {
                        JSONArray messages = item.optJSONArray("messages");
                        rows.put(new JSONArray().put(item.optString("id")).put(item.optString("title"))
                                .put(messages.length() - 1).put(0).put(item.optString("time")).put(0)
                                .put(messages.optJSONArray(messages.length() - 1).optString(0)));
                    }
                }
                out.put("DATA", rows);
                return 200;
            }
        }, "FEEDBACK_LIST");
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONObject item = feedback(call.request.optString("MSG_ID"));
                if (item == null) {
                    return 410;
                }
                if ("FEEDBACK_REPLY".equals(call.key())) {
                    item.getJSONArray("messages").put(new JSONArray().put(call.request.optString("CONTENT")).put("").put(now()).put(0).put("").put(""));
                    item.put("time", now());
                    out.put("ID", item.optString("id"));
                    out.put("TIME", item.optString("time"));
                } else {
                    out.put("DATA", item.optJSONArray("messages"));
                }
                return 200;
            }
        }, "FEEDBACK_DETAIL", "FEEDBACK_REPLY");
        // Follows: FOLLOW_APP (FOLLOW_TYPE 0 drops it), the follow list and its package deltas.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                String pkg = call.request.optString("PACKAGE_NAME");
                if (call.request.optInt("FOLLOW_TYPE", 1) == 0) {
                    data.follows.remove(pkg);
                } else if (data.appByPackage(pkg) != null) {
                    data.follows.add(pkg);
                }
                return 200;
            }
        }, "FOLLOW_APP");
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                List<JSONObject> apps = new ArrayList<JSONObject>();
                JSONArray packages = new JSONArray();
                for (String pkg : new ArrayList<String>(data.follows)) {
                    apps.add(data.appByPackage(pkg));
                    packages.put(pkg);
                }
                if ("MY_FOLLOW_APP".equals(call.key())) {
                    out.put("DATA_A", packages.toString());
                    out.put("DATA_D", "[]");
                } else {
                    out.put("DATA", appRows(apps, 0, Tail.TAGS, null).toString());
                }
                out.put("TIMESTAMP", System.currentTimeMillis() / 1000);
                return 200;
            }
        }, "FOLLOW_APP_LIST", "MY_FOLLOW_APP");
        // USER_MESSAGE: one notice per app comment of the login that has replies, level 1 (the
        // app's comment, which the client opens in its comment screen): [app id, app name, url (the
        // app's package), icon, reply count, comment id, last reply, visible, title, subtitle, level,
        // last reply's time in ms].
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                List<JSONObject> replied = repliedComments(call.account());
                JSONArray rows = new JSONArray();
                for (JSONObject comment : page(replied, call)) {
                    JSONObject app = data.app(comment.optLong("app"));
                    JSONArray replies = comment.optJSONArray("replies");
                    JSONObject last = replies.getJSONObject(replies.length() - 1);
                    rows.put(new JSONArray().put(app.optLong("id")).put(app.optString("name")).put(app.optString("pkg"))
                            .put(data.iconUrl(app)).put(replies.length())
                            .put(comment.optLong("id")).put(last.optString("nick") + ": " + last.optString("content"))
                            .put(1).put(comment.optString("content")).put(last.optString("time")).put(1)
                            .put(last.optLong("tms")));
                }
                out.put("DATA", rows);
                return 200;
            }
        }, "USER_MESSAGE");
        // REQ_GAME_PUSH: for a login, the new-message row [0, 3, "1"] when a reply to its comments
        // is newer than LAST_TMS (the newest one its message list has loaded), else [0, 3, "0"].
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONArray rows = new JSONArray();
                if (call.account() != null) {
                    boolean news = false;
                    for (JSONObject comment : repliedComments(call.account())) {
                        JSONArray replies = comment.optJSONArray("replies");
                        news |= replies.getJSONObject(replies.length() - 1).optLong("tms") > call.request.optLong("LAST_TMS");
                    }
                    rows.put(new JSONArray().put(0).put(3).put(news ? "1" : "0"));
                }
                out.put("DATA", rows);
                return 200;
            }
        }, "REQ_GAME_PUSH");
    }

    /** The account's comments that have replies, the newest first. */
    private List<JSONObject> repliedComments(JSONObject account) {
        List<JSONObject> replied = new ArrayList<JSONObject>();
        for (JSONObject comment : new ArrayList<JSONObject>(data.comments)) {
            if (account != null && comment.optLong("user") == account.optLong("id")
                    && comment.optJSONArray("replies") != null) {
                replied.add(0, comment);
            }
        }
        return replied;
    }

    private JSONObject feedback(String id) {
        synchronized (data.feedback) {
            for (JSONObject item : data.feedback) {
                if (item.optString("id").equals(id)) {
                    return item;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- forum

    private List<JSONObject> forumsOfType(int type) {
        List<JSONObject> forums = new ArrayList<JSONObject>();
        for (JSONObject forum : data.list("forums")) {
            if (type <= 0 || forum.optInt("type") == type) {
                forums.add(forum);
            }
        }
        return forums;
    }

    private JSONArray forumRows(List<JSONObject> forums) {
        JSONArray rows = new JSONArray();
        for (JSONObject forum : forums) {
            rows.put(data.forumRow(forum));
        }
        return rows;
    }

    private JSONObject post(long id) {
        synchronized (data.posts) {
            for (JSONObject post : data.posts) {
                if (post.optLong("id") == id) {
                    return post;
                }
            }
        }
        return null;
    }

    /** The threads, the most read first. */
    private List<JSONObject> mostRead() {
        List<JSONObject> posts = new ArrayList<JSONObject>(data.posts);
        Collections.sort(posts, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optInt("users") - a.optInt("users");
            }
        });
        return posts;
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * The page of thread id that the post screen shows: its title, text and the replies of page
     * (20 a page, oldest first), and the script that hands the screen the thread's ids
     * (BBSActivitys.setPostInfo). Null for a thread it doesn't know.
     */
    String threadPage(String id, int page) {
        JSONObject post = id.matches("\\d{1,18}") ? post(Long.parseLong(id)) : null;
        if (post == null) {
            return null;
        }
        StringBuilder out = new StringBuilder("<html><head><title>").append(html(post.optString("title")))
                .append("</title></head><body><h1>").append(html(post.optString("title"))).append("</h1><p>")
                .append(html(post.optString("author"))).append(": ").append(html(post.optString("summary")))
                .append("</p><ul>");
        List<JSONObject> replies = new ArrayList<JSONObject>();
        synchronized (post) {
            JSONArray all = post.optJSONArray("replies");
            for (int i = 0; all != null && i < all.length(); i++) {
                replies.add(all.optJSONObject(i));
            }
        }
        int size = 20;
        for (JSONObject reply : replies.subList(Math.min(replies.size(), (Math.max(page, 1) - 1) * size),
                Math.min(replies.size(), Math.max(page, 1) * size))) {
            out.append("<li>").append(html(reply.optString("author"))).append(": ")
                    .append(html(reply.optString("content"))).append("</li>");
        }
        boolean favourite = false;
        for (JSONObject fav : new ArrayList<JSONObject>(data.favourites)) {
            favourite |= fav.optLong("tid") == post.optLong("id");
        }
        try {
            JSONObject info = new JSONObject().put("FID", post.optString("forum")).put("TID", post.optString("id"))
                    .put("POST_TITLE", post.optString("title")).put("FAV_ID", favourite ? post.optString("id") : "0")
                    .put("PAGE_COUNT", Math.max(1, (replies.size() + size - 1) / size)).put("PAGE_SIZE", size)
                    .put("TOTAL_REPLY_COUNT", replies.size()).put("ORDER_TYPE", 1).put("ALLOWPOST", 1)
                    .put("SHAREURL", data.getBaseUrl() + "/forum/thread/" + post.optLong("id"));
            out.append("</ul><script>BBSActivitys.setPostInfo('")
                    .append(info.toString().replace("'", "\\u0027").replace("<", "\\u003c"))
                    .append("');</script></body></html>");
        } catch (JSONException e) {
            return null;
        }
        return out.toString();
    }

    /**
     * The web page at path that the data file names (an action's path, or /news/&lt;id&gt; of a news
     * entry): its title, summary and the script that asks the page's bridge
     * (AnzhiActivitys.getAppInfo) for the action's app. Null for a path it doesn't name.
     */
    String namedPage(String path) {
        JSONObject action = path.startsWith("/news/") ? data.find("news", "id", path.substring("/news/".length()))
                : data.find("actions", "path", path);
        if (action == null) {
            return null;
        }
        JSONObject app = data.app(action.optLong("app"));
        return "<html><head><title>" + html(action.optString("title")) + "</title></head><body><h1>"
                + html(action.optString("title")) + "</h1><p>" + html(action.optString("summary"))
                + "</p><p id=\"app\"></p><script>var app = JSON.parse(AnzhiActivitys.getAppInfo('"
                + (app == null ? "" : app.optString("pkg")) + "', 0) || '[]');"
                + "document.getElementById('app').textContent = app[2] || '';</script></body></html>";
    }

    private void registerForum() {
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                List<JSONObject> posts = new ArrayList<JSONObject>(data.posts);
                Collections.sort(posts, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return b.optInt("users") - a.optInt("users");
                    }
                });
                JSONArray recommend = new JSONArray();
                for (JSONObject post : posts.subList(0, Math.min(2, posts.size()))) {
                    recommend.put(data.postRow(post));
                }
                out.put("RECOMMEND", recommend);
                out.put("HOT_ONLINE_GAME", forumRows(forumsOfType(1)));
                out.put("HOT_SINGLE_GAME", forumRows(forumsOfType(2)));
                out.put("NEW_GAME", forumRows(forumsOfType(3)));
                return 200;
            }
        }, "GAME_FORUM");
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                out.put("DATA", forumRows(page(forumsOfType(call.request.optInt("TYPE")), call)));
                return 200;
            }
        }, "GAME_FORUM_MORE");
        // Thread lists (PagedListRequest rows), newest first; USER_ID picks an author, FID a forum
        // and CID a forum's column. A thread sent with no column (no TYPEID) is listed under its
        // forum's first column, the tab the forum's screen opens on.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                String author = call.request.optString("USER_ID", "");
                String forum = call.request.optString("FID", "");
                String column = call.request.optString("CID", "");
                String first = "";
                for (JSONObject category : data.list("forum_categories")) {
                    if (first.length() == 0 && forum.equals(category.optString("forum"))) {
                        first = category.optString("id");
                    }
                }
                JSONObject account = data.account(call.sid);
                if ("USER_THREAD_LIST".equals(call.key()) && author.length() == 0 && account != null) {
                    author = account.optString("nick");
                }
                List<JSONObject> posts = new ArrayList<JSONObject>();
                synchronized (data.posts) {
                    for (JSONObject post : data.posts) {
                        if ((author.length() == 0 || author.equals(post.optString("author"))
                                || author.equals(post.optString("account")))
                                && (forum.length() == 0 || forum.equals(post.optString("forum")))
                                && (column.length() == 0 || column.equals(post.optString("category"))
                                        || (column.equals(first) && post.optLong("category") == 0))) {
                            posts.add(0, post);
                        }
                    }
                }
                JSONArray rows = new JSONArray();
                for (JSONObject post : page(posts, call)) {
                    rows.put(data.postRow(post));
                }
                out.put("DATA", rows);
                out.put("PAGE_COUNT", (posts.size() + call.size() - 1) / call.size());
                return 200;
            }
        }, "USER_THREAD_LIST", "USER_THREAD_REPLY_LIST", "PLAY_PHONE_LIST", "THEME_THREAD_LIST");
        // The user's own threads and comments [tid, title, author, content, time, url].
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONObject account = call.account();
                JSONArray rows = new JSONArray();
                if (account == null) {
                    out.put("MSG", "Not logged in");
                } else if ("USER_POST_LIST".equals(call.key())) {
                    List<JSONObject> mine = new ArrayList<JSONObject>();
                    for (JSONObject post : new ArrayList<JSONObject>(data.posts)) {
                        if (account.optString("account").equals(post.optString("account"))) {
                            mine.add(0, post);
                        }
                    }
                    for (JSONObject post : page(mine, call)) {
                        rows.put(new JSONArray().put(post.optLong("id")).put(post.optString("title"))
                                .put(post.optString("author")).put(post.optString("summary"))
                                .put(post.optString("date")).put(data.postRow(post).optString(8)));
                    }
                } else {
                    for (JSONObject comment : new ArrayList<JSONObject>(data.comments)) {
                        if (comment.optLong("user") == account.optLong("id")) {
                            JSONObject app = data.app(comment.optLong("app"));
                            rows.put(new JSONArray().put(comment.optLong("id"))
                                    .put(app == null ? "" : app.optString("name"))
                                    .put(account.optString("nick")).put(comment.optString("content"))
                                    .put(comment.optString("time")).put(""));
                        }
                    }
                }
                out.put("DATA", rows);
                return 200;
            }
        }, "USER_POST_LIST", "USER_COMMENT_LIST");
        // THEME_CATEGORY_LIST: forum FID, its thread and post counts and its columns (the data
        // file's forum_categories), DATA [id, name, type].
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONObject forum = data.find("forums", "id", call.request.optString("FID"));
                if (forum == null) {
                    out.put("MSG", "No such forum");
                    return 300;
                }
                JSONArray rows = new JSONArray();
                for (JSONObject category : data.list("forum_categories")) {
                    if (category.optLong("forum") == forum.optLong("id")) {
                        rows.put(new JSONArray().put(category.optInt("id")).put(category.optString("name"))
                                .put(category.optInt("type")));
                    }
                }
                out.put("ID", forum.optInt("id"));
                out.put("TITLE", forum.optString("name"));
                out.put("ICON", data.imageUrl("forum", forum.optString("id")));
                out.put("DESCRIPTION", forum.optString("description"));
                out.put("TYPE", forum.optInt("type"));
                out.put("THEME_COUNT", String.valueOf(forum.optInt("themes")));
                out.put("POST_COUNT", String.valueOf(forum.optInt("posts")));
                out.put("CATEGORY_COUNT", rows.length());
                out.put("DATA", rows);
                return 200;
            }
        }, "THEME_CATEGORY_LIST");
        // CHK_PERMISSION: STATE 1 when the login may post in forum FID, else 0 with MSG.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                boolean forum = data.find("forums", "id", call.request.optString("FID")) != null;
                boolean allowed = forum && call.account() != null;
                out.put("STATE", allowed ? 1 : 0);
                out.put("MSG", allowed ? "" : forum ? "Log in to post" : "No such forum");
                return 200;
            }
        }, "CHK_PERMISSION");
        // NEWTHREAD_VIEW: what forum FID allows in a new thread; THREAD_TYPES [id, name], its columns.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONObject forum = data.find("forums", "id", call.request.optString("FID"));
                if (forum == null) {
                    out.put("MSG", "No such forum");
                    return 300;
                }
                out.put("ALLOWPOSTIMAGE", forum.optInt("allow_images"));
                out.put("ALLOWIMGTYPE", forum.optString("image_types"));
                out.put("ALLOWIMGSIZE", forum.optInt("image_size"));
                JSONArray types = new JSONArray();
                for (JSONObject category : data.list("forum_categories")) {
                    if (category.optLong("forum") == forum.optLong("id")) {
                        types.put(new JSONArray().put(category.optString("id")).put(category.optString("name")));
                    }
                }
                out.put("THREAD_TYPES", types);
                return 200;
            }
        }, "NEWTHREAD_VIEW");
        // NEWTHREAD: a thread SUBJECT/MESSAGE in forum FID; REPLYPOST: a reply to TID.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONObject account = call.account();
                if (account == null) {
                    out.put("MSG", "Log in to post");
                    return 401;
                }
                JSONObject r = call.request;
                if ("REPLYPOST".equals(call.key())) {
                    JSONObject post = post(r.optLong("TID"));
                    if (post == null) {
                        out.put("MSG", "No such thread");
                        return 410;
                    }
                    post.put("users", post.optInt("users") + 1);
                    synchronized (post) {
                        JSONArray replies = post.optJSONArray("replies");
                        post.put("replies", (replies == null ? new JSONArray() : replies)
                                .put(new JSONObject().put("author", account.optString("nick"))
                                        .put("content", r.optString("CONTENT")).put("date", now())));
                    }
                    out.put("MSG", "Reply posted");
                } else {
                    data.posts.add(new JSONObject().put("id", data.newId()).put("forum", r.optLong("FID"))
                            .put("category", r.optLong("TYPEID"))
                            .put("title", r.optString("SUBJECT")).put("summary", r.optString("MESSAGE"))
                            .put("author", account.optString("nick")).put("account", account.optString("account"))
                            .put("date", now()).put("users", 1));
                    out.put("MSG", "Thread posted");
                }
                return 200;
            }
        }, "NEWTHREAD", "REPLYPOST");
        // Favourite threads: ADD_FAV (TID; FAV_ID, the thread's id, as its page gives it), DEL_FAV
        // (IDS), FAV_LIST [tid, title, date, url, type].
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                long tid = call.request.optLong("TID");
                out.put("FAV_ID", String.valueOf(tid));
                for (JSONObject fav : new ArrayList<JSONObject>(data.favourites)) {
                    if (fav.optLong("tid") == tid) {
                        out.put("MSG", "Already in favourites");
                        return 200;
                    }
                }
                data.favourites.add(new JSONObject().put("tid", tid).put("date", now()));
                out.put("MSG", "Added to favourites");
                return 200;
            }
        }, "ADD_FAV");
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                String ids = "," + String.valueOf(call.request.opt("IDS")).replaceAll("[\\[\\]\" ]", "") + ",";
                for (JSONObject fav : new ArrayList<JSONObject>(data.favourites)) {
                    if (ids.contains("," + fav.optLong("tid") + ",")) {
                        data.favourites.remove(fav);
                    }
                }
                return 200;
            }
        }, "DEL_FAV");
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONArray rows = new JSONArray();
                for (JSONObject fav : page(new ArrayList<JSONObject>(data.favourites), call)) {
                    JSONObject post = post(fav.optLong("tid"));
                    rows.put(new JSONArray().put(fav.optLong("tid"))
                            .put(post == null ? "" : post.optString("title")).put(fav.optString("date"))
                            .put(data.getBaseUrl() + "/forum/thread/" + fav.optLong("tid")).put(1));
                }
                out.put("DATA", rows);
                out.put("MSG", "");
                return 200;
            }
        }, "FAV_LIST");
        // VOTE: one CHOICE per thread and login; a second vote gets CODE 300 with MSG.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                String voter = call.sid + "/" + call.request.optString("TID");
                synchronized (data.votes) {
                    if (data.votes.containsKey(voter)) {
                        out.put("MSG", "You have voted already");
                        return 300;
                    }
                    data.votes.put(voter, call.request.optInt("CHOICE"));
                }
                out.put("MSG", "Vote counted");
                return 200;
            }
        }, "VOTE");
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONObject post = post(call.request.optLong("TID"));
                if (post != null) {
                    post.put("likes", post.optInt("likes") + 1);
                }
                return post == null ? 410 : 200;
            }
        }, "POST_ZAN");
    }

    // ---------------------------------------------------------------- actions and videos

    /**
     * An action row as ActivityList reads it: id, title, icon, url, status, package, summary,
     * begin and end (seconds), detail url.
     */
    private JSONArray actionRow(JSONObject action) {
        JSONObject app = data.app(action.optLong("app"));
        return new JSONArray().put(action.optLong("id")).put(action.optString("title"))
                .put(data.imageUrl("action", action.optLong("id")))
                .put(data.getBaseUrl() + action.optString("path"))
                .put(action.optInt("status")).put(app == null ? "" : app.optString("pkg"))
                .put(action.optString("summary")).put(action.optLong("begin")).put(action.optLong("end"))
                .put("");
    }

    private void registerActions() {
        // ACTIVITY_LIST: the data file's actions, paged.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                List<JSONObject> actions = data.list("actions");
                JSONArray rows = new JSONArray();
                for (JSONObject action : page(actions, call)) {
                    rows.put(actionRow(action));
                }
                out.put("DATA", rows);
                putNext(out, call, actions.size());
                return 200;
            }
        }, "ACTIVITY_LIST");
        // GET_ACTION_DETAIL: the title and page of action ACTIONID (a shared action).
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONObject action = data.find("actions", "id", call.request.optString("ACTIONID"));
                if (action == null) {
                    out.put("MSG", "No such action");
                    return 410;
                }
                out.put("ACTION_TITLE", action.optString("title"));
                out.put("ACTION_URL", data.getBaseUrl() + action.optString("path"));
                return 200;
            }
        }, "GET_ACTION_DETAIL");
        // GET_APP_INFO (a web page's bridge): the app of PACKAGE_NAME (else ID) as DATA, the array
        // AppBannerParser.fillAppInfo reads.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONObject app = data.appByPackage(call.request.optString("PACKAGE_NAME"));
                app = app != null ? app : data.app(call.request.optLong("ID"));
                if (app == null) {
                    out.put("MSG", "No such app");
                    return 410;
                }
                out.put("DATA", data.appRow(app));
                return 200;
            }
        }, "GET_APP_INFO");
        // GET_PLUGIN (the partner cleaner's download): the app of PKG_NAME that the data file lists
        // under "plugins", DATA its app row and the plugin's fields PluginRequest reads from the end:
        // its type, five fields a type 0 leaves unread, and its opt flag (4: offered while not installed).
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONObject plugin = data.find("plugins", "pkg", call.request.optString("PKG_NAME"));
                JSONObject app = plugin == null ? null : data.appByPackage(plugin.optString("pkg"));
                if (app == null) {
                    out.put("MSG", "No such plugin");
                    return 410;
                }
                out.put("DATA", data.appRow(app).put(plugin.optInt("type")).put(0).put(0).put(0).put(0).put(0)
                        .put(plugin.optInt("opt")));
                return 200;
            }
        }, "GET_PLUGIN");
        // SEARCH_VIDEO_LIST: videos whose title or app name holds SEARCH_QUERY, a group per app
        // (paged by groups); SOURCE_LIST the groups' apps, each row led by its package name.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                String word = call.request.optString("SEARCH_QUERY").trim().toLowerCase(Locale.US);
                Map<Long, JSONArray> groups = new LinkedHashMap<Long, JSONArray>();
                for (JSONObject video : data.list("videos")) {
                    JSONObject app = data.app(video.optLong("app"));
                    if (word.length() == 0 || app == null || !(contains(video.optString("title"), word)
                            || contains(app.optString("name"), word))) {
                        continue;
                    }
                    if (!groups.containsKey(app.optLong("id"))) {
                        groups.put(app.optLong("id"), new JSONArray());
                    }
                    groups.get(app.optLong("id")).put(new JSONArray().put(video.optString("id"))
                            .put(video.optString("title")).put(video.optInt("comments"))
                            .put(data.imageUrl("video", video.optString("id")))
                            .put(video.has("tags") ? video.getJSONArray("tags") : new JSONArray())
                            .put(String.valueOf(video.optInt("likes"))).put(video.optLong("added"))
                            .put(String.valueOf(video.optInt("plays"))));
                }
                List<Long> apps = page(new ArrayList<Long>(groups.keySet()), call);
                JSONArray rows = new JSONArray();
                JSONArray sources = new JSONArray();
                for (Long id : apps) {
                    rows.put(groups.get(id));
                    JSONObject app = data.app(id);
                    sources.put(data.appRow(app).put(0, app.optString("pkg")));
                }
                out.put("DATA", rows);
                out.put("SOURCE_LIST", sources);
                putNext(out, call, groups.size());
                return 200;
            }
        }, "SEARCH_VIDEO_LIST");
    }

    // ---------------------------------------------------------------- push and ads

    private void registerPushAndAds() {
        // GET_PUSH: the data file's pushes as PushProtocol reads its DATA rows, each shown even
        // when the market isn't running; an app push names its app, a bulletin its button and
        // the action it opens (action type 3).
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONArray rows = new JSONArray();
                for (JSONObject push : data.list("pushes")) {
                    JSONObject app = data.app(push.optLong("app"));
                    JSONObject action = data.find("actions", "id", push.optString("action"));
                    rows.put(new JSONArray().put(push.optLong("id")).put(push.optInt("type"))
                            .put(push.optString("title")).put(push.optString("content"))
                            .put(app == null ? "" : app.optString("pkg")).put(app == null ? "" : app.optString("name"))
                            .put(app == null ? 0 : app.optLong("id")).put(app == null ? 0 : app.optInt("vc"))
                            .put(app == null ? 0 : app.optLong("size")).put("msg-" + push.optLong("id"))
                            .put(app == null ? "" : data.iconUrl(app)).put("").put("").put("").put("")
                            .put(push.optLong("id")).put(1)
                            .put(0).put("").put(push.optString("button")).put(action == null ? 0 : 3)
                            .put(action == null ? 0 : action.optLong("id")).put(action == null ? "" : action.optString("title"))
                            .put(action == null ? "" : data.getBaseUrl() + action.optString("path")).put(0));
                }
                out.put("DATA", rows);
                out.put("COMMANDS", new JSONArray());
                return 200;
            }
        }, "GET_PUSH");
        // BACK_AD: the data file's exit ads, each with its picture on this server, shown between
        // its begin and end (seconds); its click launches its app's details (kept under the ad's id).
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONArray rows = new JSONArray();
                for (JSONObject ad : data.list("back_ads")) {
                    JSONObject app = data.app(ad.optLong("app"));
                    rows.put(new JSONObject().put("AD_ID", ad.optLong("id"))
                            .put("AD_URL", data.imageUrl("ad", ad.optLong("id"))).put("AD_WIFIURL", "")
                            .put("AD_TEXT", ad.optString("text")).put("AD_BTN_TEXT", ad.optString("button"))
                            .put("START", ad.optLong("begin")).put("END", ad.optLong("end"))
                            .put("AD_CLICK", app == null ? "" : new JSONObject().put("ID", ad.optLong("id")).put("TYPE", 17825792)
                                    .put("APP_ID", app.optLong("id")).put("APP_NAME", app.optString("name"))
                                    .put("PACKAGE_NAME", app.optString("pkg")).put("VERSION_CODE", app.optInt("vc")))
                            .put("DISPLAY_FREQUENCY", ad.optInt("frequency")).put("AD_LEVEL", ad.optInt("level"))
                            .put("COOPERATE_ID", 0).put("AD_TYPE", 0));
                }
                out.put("DATA", rows);
                return 200;
            }
        }, "BACK_AD");
        // COORPERATE_SPLASH: the data file's partner splash, DATA [picture (on this server), seconds,
        // skippable, link, logo shown, logo, close button, its place, link type, title].
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONObject splash = data.root().getJSONObject("partner_splash");
                out.put("DATA", new JSONArray().put(data.imageUrl("splash", splash.optLong("id")))
                        .put(splash.optInt("seconds")).put(0).put("").put(0).put("").put("").put(0).put(0)
                        .put(splash.optString("title")));
                return 200;
            }
        }, "COORPERATE_SPLASH");
        // RECOMMEND_INSTALL: the data file's install recommendations, its groups of apps (each
        // app row then its position and 1, checked), three columns, shown again after INTERVAL ms.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONObject recommend = data.root().getJSONObject("recommend_install");
                out.put("TITLE", recommend.optString("title")).put("INTRUDUCTION", recommend.optString("intro"))
                        .put("TIP", recommend.optString("tip")).put("COLUMN_NUM", 3)
                        .put("DISPLAY_INTERVAL", recommend.optLong("interval"));
                JSONArray groups = new JSONArray();
                JSONArray list = recommend.getJSONArray("groups");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject group = list.getJSONObject(i);
                    JSONArray apps = new JSONArray();
                    JSONArray ids = group.getJSONArray("apps");
                    for (int j = 0; j < ids.length(); j++) {
                        apps.put(data.appRow(data.app(ids.getLong(j))).put(j).put(1));
                    }
                    groups.put(new JSONObject().put("PARENT_GROUP", group.optString("name")).put("CID", group.optInt("id"))
                            .put("PAGE_INFO", new JSONArray().put(data.imageUrl("recommend", group.optInt("id")))
                                    .put("#1aad19").put(""))
                            .put("FILTER", 0).put("CHILD_GROUP", apps));
                }
                out.put("DATA", groups);
                return 200;
            }
        }, "RECOMMEND_INSTALL");
    }

    // ---------------------------------------------------------------- reports

    /**
     * Requests that only report to the server: taken and answered with CODE 200. The settings
     * requests (GET_CONFIG...) answer with the fields the data file's "settings" holds for their
     * key (a path there as an address of this server); MARKET_UPDATE offers the data file's "market_update", else the client's own version.
     */
    private void registerReports() {
        JSONObject settings = data.root().optJSONObject("settings");
        for (Iterator<String> keys = settings == null ? null : settings.keys();
                keys != null && keys.hasNext();) {
            final String key = keys.next();
            put(new Answer() {
                @Override
                public int fill(Call call, JSONObject out) throws JSONException {
                    JSONObject fields = data.root().getJSONObject("settings").getJSONObject(key);
                    for (Iterator<String> names = fields.keys(); names.hasNext();) {
                        String name = names.next();
                        Object value = fields.get(name);
                        // a path ("/wap/...") is a page of this server, sent with its address
                        out.put(name, String.valueOf(value).startsWith("/") ? data.getBaseUrl() + value : value);
                    }
                    return 200;
                }
            }, key);
        }
        // SKIN_LIST_REQ: the data file's skins, DATA a JSON text of rows [id, name, package, icon,
        // version, size, file, preview, skin id, description]; a skin's file is a placeholder picture.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONArray rows = new JSONArray();
                for (JSONObject skin : data.list("skins")) {
                    String file = "/img/skin/" + skin.optString("pkg") + ".png";
                    long size;
                    try {
                        size = MarketServer.placeholderPng(file).length;
                    } catch (java.io.IOException e) {
                        throw new JSONException(e.toString());
                    }
                    rows.put(new JSONArray().put(skin.optLong("id")).put(skin.optString("name"))
                            .put(skin.optString("pkg")).put(data.imageUrl("skin", skin.optString("id")))
                            .put(skin.optInt("vc")).put(size).put(data.getBaseUrl() + file)
                            .put(data.imageUrl("skin", skin.optString("id") + "-preview"))
                            .put(skin.optString("pkg")).put(skin.optString("desc")));
                }
                out.put("TIMESTAMP", 1);
                out.put("DATA", rows.toString());
                return 200;
            }
        }, "SKIN_LIST_REQ");
        // REQ_DOWNLOAD: where the app's file is, or the skin's (its file as SKIN_LIST_REQ gives it).
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONObject app = data.app(call.request.optLong("ID"));
                JSONObject skin = data.find("skins", "id", call.request.optString("ID"));
                if (app == null && skin != null) {
                    String file = "/img/skin/" + skin.optString("pkg") + ".png";
                    try {
                        out.put("SIZE", MarketServer.placeholderPng(file).length);
                    } catch (java.io.IOException e) {
                        throw new JSONException(e.toString());
                    }
                    out.put("DOWNLOAD_URL", data.getBaseUrl() + file);
                    return 200;
                }
                if (app == null) {
                    return 404;
                }
                out.put("DOWNLOAD_URL", data.downloadUrl(app));
                out.put("SIZE", app.optLong("size"));
                return 200;
            }
        }, "REQ_DOWNLOAD");
        // MARKET_UPDATE: the data file's "market_update" when it names a newer version, as a
        // delta when the client allows one and its installed file is the patch's base (BASE_MD5).
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONObject update = data.root().optJSONObject("market_update");
                if (update == null || update.optInt("VERSION_CODE") <= call.request.optInt("VERSION_CODE")) {
                    out.put("VERSION_CODE", call.request.optInt("VERSION_CODE"));
                    out.put("PACKAGE_NAME", call.request.optString("PKGNAME"));
                    return 200;
                }
                for (Iterator<String> names = update.keys(); names.hasNext();) {
                    String name = names.next();
                    out.put(name, update.get(name));
                }
                boolean delta = call.request.optInt("ALLOW_DELTA") == 1
                        && update.optString("BASE_MD5").equalsIgnoreCase(call.request.optString("APK_MD5"));
                out.put("IS_DELTA", delta ? 1 : 0);
                out.put("INTEGRATE_URL", update.optString(delta ? "DELTA_URL" : "INTEGRATE_URL"));
                return 200;
            }
        }, "MARKET_UPDATE");
        // SUBMIT_PREFERENCES: the app taken as a favourite, DATA its app row as text. Like
        // DEL_PREFERENCES it keeps no list here: the client keeps its favourites itself.
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) throws JSONException {
                JSONObject app = data.app(call.request.optLong("ID"));
                if (app == null) {
                    app = data.appByPackage(call.request.optString("PACKAGE_NAME"));
                }
                out.put("DATA", app == null ? "" : data.appRow(app).toString());
                return 200;
            }
        }, "SUBMIT_PREFERENCES");
        put(new Answer() {
            @Override
            public int fill(Call call, JSONObject out) {
                return 200;
            }
        }, "DEVICE_DNA", "DEVICE_INFO", "ANALYTICS_REPORT", "STAT_REPORT", "FORUM_STAT_REPORT",
                "ERROR_REPORT", "CONN_FAILURE_REPORT", "MKDIR_FAILURE_REPORT", "ADS_REPORT",
                "NOTIFY_USE_CACHE", "POST_ACTIVITY", "POST_AUTO_INSTALL_SWITCH",
                "POST_CLEAN_OPERATION", "POST_DOWNLOAD_STATE", "POST_HOOK_MARKET_ANALYSIS",
                "POST_LAUNCH_RESULT", "POST_NET_ANALYSIS_INFO", "POST_ROM_INFO",
                "POST_THIRDPART_DOWNLOAD_INFO", "POST_THIRDPART_DOWNLOAD_STATE",
                "POST_THIRDPART_DOWNLOAD",
                "POST_WEB_LOAD_COMPLETE", "ONLINE_ANALYSIS", "ONLINE_VIDEO_ANALYSIS",
                "RECEIPT_GAME_PUSH", "RECEIPT_MARKET_UPDATE", "RECEIPT_PUSH", "SOFT_PROBLEMS",
                "SUBMIT_CHANNEL", "COOPERATE_SCAN_RECORD", "GIVE_HIGH_OPINION", "DEL_PREFERENCES",
                "FEEDBACK_SYNC", "USER_MESSAGE_DELETE");
    }
}
