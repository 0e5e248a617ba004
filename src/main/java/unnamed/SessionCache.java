package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * The account last logged in, with its session, kept as a small file in the azplay directory of
 * the shared storage, where the market finds it again after a reinstall. Holds one account.
 */
public class SessionCache {

    private static SessionCache instance;

    private final Context context;

    private SessionCache(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SessionCache getInstance(Context context) {
        if (instance == null) {
            instance = new SessionCache(context);
        }
        return instance;
    }

    private String getPath() {
        return AzplayStorage.getAzplayRootDirectory() + "account.dat";
    }

    /** The stored account, or null when none is stored or the file cannot be read. */
    public synchronized AppDetailInfo getSharedAccount() {
        String text = FileUtils.readString(getPath());
        if (StringUtils2.isEmpty(text)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            AppDetailInfo info = new AppDetailInfo();
            info.setPackageName(json.optString("loginName", null));
            info.setIconUrl(json.optString("account", null));
            info.setDownloadUrl(json.optString("extra", null));
            info.setSize(json.optLong("loginTime"));
            info.setTitle(json.optString("pid", null));
            info.setScreenshotUrl(json.optString("sid", null));
            info.setTag(json.optString("tag", null));
            info.setCategory(json.optInt("category"));
            return info;
        } catch (JSONException e) {
            Logger.error(e);
            return null;
        }
    }

    /** Stores the account in place of the one stored before. */
    public synchronized void saveAccount(AppDetailInfo info) {
        try {
            JSONObject json = new JSONObject();
            json.put("loginName", info.getPackageName());
            json.put("account", info.getIconUrl());
            json.put("extra", info.getDownloadUrl());
            json.put("loginTime", info.getSize());
            json.put("pid", info.getTitle());
            json.put("sid", info.getScreenshotUrl());
            json.put("tag", info.getTag());
            json.put("category", info.getCategory());
            FileUtils.writeString(json.toString(), getPath(), false);
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    /** The session of the stored account, or null. */
    public String getSid() {
        AppDetailInfo info = getSharedAccount();
        return info == null ? null : info.getScreenshotUrl();
    }

    /**
     * The session stored for this login name (and account, when given), or null when the stored
     * account is another one.
     */
    public String getLatestSid(String account, String loginName) {
        AppDetailInfo info = getSharedAccount();
        if (info == null || loginName == null || !loginName.equals(info.getPackageName())) {
            return null;
        }
        if (account != null && info.getIconUrl() != null && !account.equals(info.getIconUrl())) {
            return null;
        }
        return info.getScreenshotUrl();
    }

    /** Forgets the stored account when it is the one of this login name. */
    public synchronized void removeAccount(String loginName) {
        AppDetailInfo info = getSharedAccount();
        if (info != null && loginName != null && loginName.equals(info.getPackageName())) {
            new File(getPath()).delete();
        }
    }
}
