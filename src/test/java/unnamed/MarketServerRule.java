package unnamed;

import java.lang.reflect.Field;

import marketserver.MarketServer;

import org.junit.rules.ExternalResource;

/**
 * The market server's stand-in (stubs/marketserver) on 127.0.0.1 for each test, with the app pointed
 * at it through its setting. The program's managers named here are kept from the first test that
 * made them, with that test's application: each test drops them, so they take its own (the settings,
 * the preferences, the database and its downloads always). The time of
 * the last tap outlives a test too, while each test's clock starts anew: it is forgotten.
 */
public class MarketServerRule extends ExternalResource {
    private final Class<?>[] singletons;
    private MarketServer server;

    public MarketServerRule(Class<?>... singletons) {
        this.singletons = singletons;
    }

    @Override
    protected void before() throws Throwable {
        Class<?>[] always = {AppPreferenceStore.class, SettingsManager.class, AppDbHelper.class, DownloadDatabase.class};
        for (Class<?> type : java.util.stream.Stream.concat(java.util.Arrays.stream(always),
                java.util.Arrays.stream(singletons)).toArray(Class<?>[]::new)) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            // The stores are made anew with this test's application at once, under their own lock, so
            // that a thread an earlier test left running can't make them again with its application.
            synchronized (type) {
                instance.set(null, null);
                if (java.util.Arrays.asList(always).contains(type)) {
                    type.getMethod("getInstance", android.content.Context.class).invoke(null,
                            org.robolectric.RuntimeEnvironment.getApplication());
                }
            }
        }
        Field lastClick = ClickThrottle.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        server = MarketServer.startServer(0, null);
        System.setProperty(Codec.SERVER_PROPERTY, server.getBaseUrl());
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty(Codec.SERVER_PROPERTY);
    }

    /** The stand-in's data (MarketServer.data()), for a test to change before the start. */
    public org.json.JSONObject data() {
        return server.data();
    }

    public String getBaseUrl() {
        return server.getBaseUrl();
    }
}
