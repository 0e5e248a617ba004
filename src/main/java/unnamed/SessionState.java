package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.priravan.market.model.RecentGameInfo;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * State of the current market session: whether the user is a guest, logged in and verified,
 * which installed packages are games, the recent games and the shortcuts made by web pages.
 * Game types, launch times and shortcuts are kept in preferences; the rest lives as long as the
 * process.
 */
public class SessionState {

    private static final String PREFS = "session_state";
    private static final String GAME_TYPE = "game_type_";
    private static final String LAUNCH_TIME = "launch_time_";
    private static final String SHORTCUTS = "shortcuts";
    private static final String MY_GAME_SHORTCUT = "my_game_shortcut";

    private static SessionState instance;

    private final Context context;
    private final SharedPreferences prefs;
    private final Map<String, Integer> pendingGameTypes = new HashMap<String, Integer>();
    private final List<SessionListener> sessionListeners = new CopyOnWriteArrayList<SessionListener>();
    private final List<RecentGamesListener> gamesListeners = new CopyOnWriteArrayList<RecentGamesListener>();
    private final List<RecentGameInfo> recentGames = new ArrayList<RecentGameInfo>();

    private volatile boolean guest = true;
    private volatile boolean loggedIn;
    private volatile boolean verified;
    private volatile boolean noRecentGames;

    private SessionState(Context context) {
        this.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        this.prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized SessionState getInstance(Context context) {
        if (instance == null) {
            instance = new SessionState(context);
        }
        return instance;
    }

    public boolean isGuest() {
        return guest;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /**
     * Same as {@link #setLoggedIn}.
     */
    public void setActive(boolean active) {
        setLoggedIn(active);
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    /**
     * Same as {@link #setVerified}.
     */
    public void setValid(boolean valid) {
        setVerified(valid);
    }

    /**
     * Forgets the user's recent games and tells the session listeners.
     */
    public void reset() {
        synchronized (recentGames) {
            recentGames.clear();
        }
        noRecentGames = false;
        guest = true;
        for (SessionListener listener : sessionListeners) {
            listener.onSessionCleared();
        }
        notifyGamesChanged();
    }

    /**
     * Same as {@link #reset}.
     */
    public void clear() {
        reset();
    }

    public void addListener(SessionListener listener) {
        sessionListeners.add(listener);
    }

    public void removeListener(SessionListener listener) {
        sessionListeners.remove(listener);
    }

    public void addListener(RecentGamesListener listener) {
        gamesListeners.add(listener);
    }

    public void removeListener(RecentGamesListener listener) {
        gamesListeners.remove(listener);
    }

    /**
     * Notes a package's game type (1 game, 2 other game); {@link #commitGameTypes} stores them.
     */
    public void setGameType(String packageName, int type) {
        synchronized (pendingGameTypes) {
            pendingGameTypes.put(packageName, type);
        }
    }

    public void commitGameTypes() {
        SharedPreferences.Editor editor = prefs.edit();
        synchronized (pendingGameTypes) {
            for (Map.Entry<String, Integer> entry : pendingGameTypes.entrySet()) {
                editor.putInt(GAME_TYPE + entry.getKey(), entry.getValue());
            }
            pendingGameTypes.clear();
        }
        editor.apply();
    }

    /**
     * Stores one package's game type at once and tells the session listeners.
     */
    public void setGameAppFlag(String packageName, int type) {
        prefs.edit().putInt(GAME_TYPE + packageName, type).apply();
        for (SessionListener listener : sessionListeners) {
            listener.onSessionChanged(packageName);
        }
    }

    public List<RecentGameInfo> getRecentGames() {
        synchronized (recentGames) {
            return new ArrayList<RecentGameInfo>(recentGames);
        }
    }

    /**
     * Replaces the recent games the server reported and tells the listeners.
     */
    public void setRecentGames(List<RecentGameInfo> games) {
        synchronized (recentGames) {
            recentGames.clear();
            recentGames.addAll(games);
        }
        notifyGamesChanged();
    }

    public void setNoRecentGames(boolean noRecentGames) {
        this.noRecentGames = noRecentGames;
    }

    /**
     * The installed packages typed as games, last launched first.
     */
    public List<RecentGameInfo> getLocalGames() {
        List<RecentGameInfo> games = new ArrayList<RecentGameInfo>();
        PackageManager pm = context.getPackageManager();
        for (String key : prefs.getAll().keySet()) {
            if (!key.startsWith(GAME_TYPE)) {
                continue;
            }
            String packageName = key.substring(GAME_TYPE.length());
            try {
                pm.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            RecentGameInfo info = new RecentGameInfo();
            info.setPackageName(packageName);
            info.setLastPlayTime(prefs.getLong(LAUNCH_TIME + packageName, 0L));
            games.add(info);
        }
        Collections.sort(games, new Comparator<RecentGameInfo>() {
            @Override
            public int compare(RecentGameInfo a, RecentGameInfo b) {
                return Long.compare(b.getLastPlayTime(), a.getLastPlayTime());
            }
        });
        return games;
    }

    /**
     * Records a game's launch; a recent game moves to the front.
     */
    public void updateLaunchTime(String packageName, long time) {
        prefs.edit().putLong(LAUNCH_TIME + packageName, time).apply();
        synchronized (recentGames) {
            for (int i = 0; i < recentGames.size(); i++) {
                RecentGameInfo info = recentGames.get(i);
                if (packageName.equals(info.getPackageName())) {
                    info.setLastPlayTime(time);
                    recentGames.remove(i);
                    recentGames.add(0, info);
                    break;
                }
            }
        }
        notifyGamesChanged();
    }

    private void notifyGamesChanged() {
        List<RecentGameInfo> games = getRecentGames();
        for (RecentGamesListener listener : gamesListeners) {
            listener.onRecentGamesChanged(games);
        }
    }

    public void setMyGameShortcutCreated(boolean created) {
        prefs.edit().putBoolean(MY_GAME_SHORTCUT, created).apply();
    }

    /**
     * Keeps a shortcut a web page made: its name, type, launch JSON and icon URL.
     */
    public void saveShortcut(String name, int type, String json, String iconUrl) {
        try {
            JSONArray shortcuts = new JSONArray(prefs.getString(SHORTCUTS, "[]"));
            JSONArray shortcut = new JSONArray();
            shortcut.put(name).put(type).put(json).put(iconUrl);
            shortcuts.put(shortcut);
            prefs.edit().putString(SHORTCUTS, shortcuts.toString()).apply();
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * Told when a package's game state changes or the session is cleared.
     */
    public interface SessionListener {
        void onSessionChanged(String packageName);

        void onSessionCleared();
    }

    public interface RecentGamesListener {
        void onRecentGamesChanged(List<RecentGameInfo> games);
    }
}
