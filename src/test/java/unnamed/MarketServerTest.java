package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The client's own Codec and requests against the market server's stand-in (stubs/marketserver),
 * started in-process on 127.0.0.1: key exchange and LOGIN_NEW, a search that finds an app of its
 * data, and an unknown key answered with CODE 404.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketServerTest {
    @Rule
    public final MarketServerRule server = new MarketServerRule();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loginSearchAndUnknownKeyGoThroughTheCodec() {
        assertEquals(200, new LoginNewRequest(context).setInput(null, null).send());
        assertNotNull(AppPreferenceStore.getInstance(context).getSid());

        List<Object> apps = new ArrayList<Object>();
        Object[] output = new Object[] {apps, new ArrayList<Object>(), null, null, new HashMap<Object, Object>(),
                new ArrayList<Object>(), new ArrayList<Object>(), null, new ArrayList<Object>(),
                new AtomicInteger(), new ArrayList<Object>()};
        SearchFuzzyQueryRequest search = new SearchFuzzyQueryRequest(context);
        search.setInput(0, 10, "sudoku", 0, 0).setOutput(output);
        assertEquals(200, search.send());
        assertFalse(apps.isEmpty());
        assertEquals("org.sample.game.sudoku", ((AppInfo) apps.get(0)).getPackageName());

        BaseRequest unknown = new BaseRequest(context) {
            @Override
            public String getKey() {
                return "NO_SUCH_KEY";
            }

            @Override
            protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
                return body;
            }

            @Override
            protected int handleBody(int code, JSONObject body, Object[] output) {
                return code;
            }
        };
        assertEquals(404, unknown.send());
    }
}
