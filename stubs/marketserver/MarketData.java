package marketserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the market server: its catalogue and what clients send. The catalogue (apps,
 * categories, tags, comments, gifts, forums, posts, prizes, an account) is read from a data file;
 * comments, favourites, follows, votes, feedback, gifts taken, draws and logins sent by clients
 * are kept in memory. It also writes the rows the client's parsers read (AppBannerParser's app
 * array and the others) with image URLs on this server's own address.
 */
public class MarketData {

    /** Data file below the project's root. */
    static final String DEFAULT_FILE = "stubs/marketserver/data.json";
    /** Data file on the class path. */
    static final String RESOURCE = "/marketserver/data.json";

    private final JSONObject root;
    private volatile String baseUrl = "http://127.0.0.1";

    final List<JSONObject> comments = Collections.synchronizedList(new ArrayList<JSONObject>());
    final List<JSONObject> posts = Collections.synchronizedList(new ArrayList<JSONObject>());
    final List<JSONObject> feedback = Collections.synchronizedList(new ArrayList<JSONObject>());
    final List<JSONObject> favourites = Collections.synchronizedList(new ArrayList<JSONObject>());
    final List<JSONObject> pointLog = Collections.synchronizedList(new ArrayList<JSONObject>());
    final List<JSONObject> userGifts = Collections.synchronizedList(new ArrayList<JSONObject>());
    final Set<String> follows = Collections.synchronizedSet(new LinkedHashSet<String>());
    final Map<String, Integer> votes = Collections.synchronizedMap(new LinkedHashMap<String, Integer>());
    final Map<String, Integer> grades = Collections.synchronizedMap(new LinkedHashMap<String, Integer>());
    /** Accounts by name: the data file's one and those registered since. */
    final Map<String, JSONObject> accounts = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    /** The account each login's SID stands for; anonymous SIDs are absent. */
    final Map<String, String> logins = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** The SIDs of sessions opened without an account (guests). */
    final Set<String> guests = Collections.synchronizedSet(new LinkedHashSet<String>());
    /** Gift codes handed out, by gift id. */
    final Map<String, String> giftCodes = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private long nextId = 100000;

    MarketData(JSONObject root) throws JSONException {
        this.root = root;
        for (JSONObject c : list("comments")) {
            comments.add(c);
        }
        for (JSONObject p : list("posts")) {
            posts.add(p);
        }
        JSONObject account = root.getJSONObject("account");
        accounts.put(account.getString("account"), account);
    }

    /**
     * Reads the data file: the given path, else {@link #DEFAULT_FILE} below the working
     * directory, else {@link #RESOURCE} on the class path.
     */
    public static MarketData load(String path) throws IOException {
        InputStream in = null;
        File file = new File(path != null ? path : DEFAULT_FILE);
        if (file.isFile()) {
            in = new FileInputStream(file);
        } else if (path == null) {
            in = MarketData.class.getResourceAsStream(RESOURCE);
        }
        if (in == null) {
            throw new IOException("No data file: " + file.getAbsolutePath());
        }
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return new MarketData(new JSONObject(new String(buffer.toByteArray(), "UTF-8")));
        } catch (JSONException e) {
            throw new IOException("Bad data file: " + e.getMessage());
        } finally {
            in.close();
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    synchronized long newId() {
        return ++nextId;
    }

    JSONObject root() {
        return root;
    }

    /** The objects of a top-level array of the data file. */
    List<JSONObject> list(String name) {
        List<JSONObject> result = new ArrayList<JSONObject>();
        JSONArray array = root.optJSONArray(name);
        for (int i = 0; array != null && i < array.length(); i++) {
            result.add(array.optJSONObject(i));
        }
        return result;
    }

    List<JSONObject> apps() {
        return list("apps");
    }

    JSONObject app(long id) {
        return find("apps", "id", String.valueOf(id));
    }

    JSONObject appByPackage(String pkg) {
        return find("apps", "pkg", pkg);
    }

    JSONObject category(int id) {
        return find("categories", "id", String.valueOf(id));
    }

    JSONObject tag(int id) {
        return find("tags", "id", String.valueOf(id));
    }

    JSONObject user(long id) {
        return find("users", "id", String.valueOf(id));
    }

    JSONObject gift(String id) {
        return find("gifts", "id", id);
    }

    JSONObject find(String name, String field, String value) {
        for (JSONObject item : list(name)) {
            if (item != null && item.optString(field).equals(value)) {
                return item;
            }
        }
        return null;
    }

    boolean isGame(JSONObject app) {
        JSONObject category = category(app.optInt("cat"));
        return category != null && category.optInt("type") == 2;
    }

    // ---------------------------------------------------------------- URLs on this server

    String iconUrl(JSONObject app) {
        return baseUrl + "/img/icon/" + app.optString("pkg") + ".png";
    }

    String imageUrl(String kind, Object name) {
        return baseUrl + "/img/" + kind + "/" + name + ".png";
    }

    List<String> screenshotUrls(JSONObject app) {
        List<String> urls = new ArrayList<String>();
        for (int i = 1; i <= app.optInt("shots"); i++) {
            urls.add(baseUrl + "/img/shot/" + app.optString("pkg") + "-" + i + ".png");
        }
        return urls;
    }

    /** No packages are served; a download of this URL gets 404. */
    String downloadUrl(JSONObject app) {
        return baseUrl + "/file/" + app.optString("pkg") + "-" + app.optInt("vc") + ".apk";
    }

    // ---------------------------------------------------------------- rows the parsers read

    static String sizeText(long bytes) {
        return String.format(Locale.US, "%.1fMB", bytes / 1048576.0);
    }

    static String countText(long count) {
        return count >= 10000 ? (count / 10000) + "0k+" : String.valueOf(count);
    }

    JSONArray tagNames(JSONObject app) {
        JSONArray names = new JSONArray();
        JSONArray ids = app.optJSONArray("tags");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject tag = tag(ids.optInt(i));
            if (tag != null) {
                names.put(tag.optString("name"));
            }
        }
        return names;
    }

    /**
     * [[name, id, type, weight]...] as AppBannerParser.parseTagInfos reads them: type 0 a tag (1 would
     * be a category).
     */
    JSONArray tagRows(JSONObject app) {
        JSONArray rows = new JSONArray();
        JSONArray ids = app.optJSONArray("tags");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject tag = tag(ids.optInt(i));
            if (tag != null) {
                rows.put(new JSONArray().put(tag.optString("name")).put(tag.optInt("id"))
                        .put(0).put(ids.length() - i));
            }
        }
        return rows;
    }

    /**
     * The app array of AppBannerParser.fillAppInfo (slots 0-42), with the tag rows last as
     * parseAppInfoFull reads them.
     */
    JSONArray appRow(JSONObject app) throws JSONException {
        JSONObject category = category(app.optInt("cat"));
        JSONArray row = new JSONArray();
        row.put(app.optLong("id"));
        row.put(iconUrl(app));
        row.put(app.optString("name"));
        row.put(String.valueOf(app.optInt("rating")));
        row.put(sizeText(app.optLong("size")));
        row.put(downloadUrl(app));
        row.put(app.optString("brief"));
        row.put(app.optString("pkg"));
        row.put(app.optInt("cat"));
        row.put(app.optLong("size"));
        row.put(0);
        row.put(countText(app.optLong("dl")));
        row.put("");
        row.put(app.optInt("vc"));
        row.put(app.optString("vn"));
        row.put(app.optString("log"));
        row.put(tagNames(app));
        row.put(0);
        row.put("");
        row.put("");
        row.put(0);
        row.put("");
        row.put(1);
        row.put(app.optString("brief"));
        row.put(JSONObject.NULL);
        row.put(0);
        row.put(new JSONArray());
        row.put("0,0");
        row.put(0);
        row.put(category == null ? "" : category.optString("name"));
        row.put(0);
        row.put(0);
        row.put("");
        row.put(0);
        row.put(app.optString("brief"));
        row.put(app.optString("dev"));
        row.put("");
        row.put(0);
        row.put(0);
        row.put(app.optLong("id"));
        row.put(0);
        row.put(new JSONArray());
        row.put(new JSONArray());
        row.put(tagRows(app));
        return row;
    }

    /** GiftListRequest.parseGiftInfo's row. */
    JSONArray giftRow(JSONObject gift) {
        JSONObject app = app(gift.optLong("app"));
        String code = giftCodes.get(gift.optString("id"));
        JSONArray row = new JSONArray();
        row.put(gift.optString("id"));
        row.put(app == null ? "" : iconUrl(app));
        row.put(gift.optString("name"));
        row.put(gift.optString("content"));
        row.put(code == null ? "" : code);
        row.put(gift.optString("usage"));
        // state: 1 to be taken, 4 taken (its code is copied)
        row.put(code == null ? 1 : 4);
        row.put(System.currentTimeMillis() / 1000);
        row.put(gift.optString("expiry"));
        row.put(app == null ? "" : app.optString("pkg"));
        row.put(app == null ? "" : app.optString("name"));
        row.put(String.valueOf(gift.optInt("total")));
        row.put(String.valueOf(gift.optInt("obtained") + (code == null ? 0 : 1)));
        row.put(code == null ? 0 : 1);
        row.put(code == null ? "Get" : "Copy");
        return row;
    }

    /** ForumInfo(JSONArray): id, title, icon, theme count, post count, description, type. */
    JSONArray forumRow(JSONObject forum) {
        return new JSONArray().put(forum.optString("id")).put(forum.optString("name"))
                .put(imageUrl("forum", forum.optString("id")))
                .put(String.valueOf(forum.optInt("themes"))).put(String.valueOf(forum.optInt("posts")))
                .put(forum.optString("description")).put(forum.optInt("type"));
    }

    /**
     * PagedListRequest.parseBaseFields: id, title, author, date, user count, summary, icon,
     * image, url, forum name, label.
     */
    JSONArray postRow(JSONObject post) {
        JSONObject forum = find("forums", "id", post.optString("forum"));
        return new JSONArray().put(post.optLong("id")).put(post.optString("title"))
                .put(post.optString("author")).put(post.optString("date"))
                .put(String.valueOf(post.optInt("users"))).put(post.optString("summary"))
                .put(imageUrl("avatar", post.optString("author"))).put("")
                .put(baseUrl + "/forum/thread/" + post.optLong("id"))
                .put(forum == null ? "" : forum.optString("name")).put("");
    }

    /** The account a login's SID stands for, or null when anonymous. */
    JSONObject account(String sid) {
        String name = sid == null ? null : logins.get(sid);
        return name == null ? null : accounts.get(name);
    }
}
